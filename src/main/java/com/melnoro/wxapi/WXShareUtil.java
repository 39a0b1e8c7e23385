/*
 * Builds a WeChat app-data message for a document and sends it through the given IWXAPI, either to
 * a chat or to the timeline. extInfo carries JSON with the token and, when a user is logged in,
 * the sharer's userID. The title, the share link as the description and the bitmap as a PNG
 * thumbnail complete the message.
 */
package com.melnoro.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;

import com.melnoro.MyApplication;
import com.melnoro.model.pojo.JYTFile;
import com.melnoro.util.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享到微信：消息里带文档的 token 和分享人的 userID，WXEntryActivity 收到后读回
 */
public class WXShareUtil {

	public static void shareToWeixin(IWXAPI api, Activity context, JYTFile data, Bitmap bitmap, boolean timeline) {
		WXAppExtendObject appData = new WXAppExtendObject();
		JSONObject extInfo = new JSONObject();
		// A JSONException skips the rest of the fields, and the message still goes out with
		// whatever was already put.
		try {
			extInfo.put("token", data.getToken());
			if (MyApplication.getUser_2() != null) {
				extInfo.put("userID", MyApplication.getUser_2().getUserID());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		appData.extInfo = extInfo.toString();

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = appData;
		msg.title = data.getTitle();
		// For token d1001 the description is the share prefix followed by d1001.
		msg.description = Utils.getShareUrl(data) + data.getToken();
		ByteArrayOutputStream thumb = new ByteArrayOutputStream();
		// The bitmap must not be null; PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, thumb);
		msg.thumbData = thumb.toByteArray();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp makes each transaction string distinct from one millisecond to the next.
		req.transaction = "appdata" + System.currentTimeMillis();
		req.message = msg;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
