/*
 * Handles WeChat callbacks: a plain message request relaunches the app, while an app-extension
 * message has its JSON extra info and thumbnail unpacked and handed to WelcomeActivity, after any
 * open MuPDFActivity is closed.
 */
package com.melnoro.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.artifex.mupdf.MuPDFActivity;
import com.melnoro.WelcomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends WechatHandlerActivity {
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
		startActivity(iLaunchMyself);
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			// These empty defaults survive a parse failure, so WelcomeActivity still starts, with
			// a blank value for any key that was not read.
			String token = "", sharedFromUserID = "";
			try {
				JSONObject jsonobj = new JSONObject(obj.extInfo);
				token = jsonobj.getString("token");
				sharedFromUserID = jsonobj.getString("userID");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Bitmap thumb = null;
			if (msg.thumbData != null) {
				thumb = BitmapFactory.decodeByteArray(msg.thumbData, 0, msg.thumbData.length);
			}
			// Closes the viewer held in the static MuPDFActivity.THIS, if one exists, before the
			// welcome screen starts.
			if (MuPDFActivity.THIS != null) {
				MuPDFActivity.THIS.finish();
			}
			Intent intent = new Intent(this, WelcomeActivity.class);
			intent.putExtra("token", token);
			intent.putExtra("thumb", thumb);
			intent.putExtra("sharedFromUserID", sharedFromUserID);
			startActivity(intent);
			// Finishing takes this entry activity off the back stack once it has passed the
			// message on.
			finish();
		}
	}
}
