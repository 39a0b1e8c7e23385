/*
 * Static helpers for URL-encoding parameters, checking for mounted storage and building share
 * links.
 */
package com.melnoro.util;

import android.os.Environment;

import com.melnoro.model.pojo.JYTFile;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Utils {

	/**
	 * 按 UTF-8 编码，放进 GET 请求的参数里
	 */
	public static String strEncoder(String str) {
		try {
			// If UTF-8 is refused, the text is sent unencoded rather than failing the request.
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return str;
		}
	}

	/**
	 * 是否有 SD 卡
	 */
	public static boolean isExistedSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 分享链接，后面接文档的 token；扫描二维码时按 "token=" 读回
	 */
	public static String getShareUrl(JYTFile data) {
		// Returns only the prefix; WXShareUtil appends the document's token after it.
		return Cons.SCAN_URL + "/?token=";
	}
}
