/*
 * Sends each server call as an HTTP GET through HttpUtil to its own endpoint path on a single
 * fixed service, from a shared instance. Every method turns the BaseHttpRequest into a parameter
 * map with HttpUtil.getObject, sends it with the stored context, logs the raw reply and returns it
 * unparsed. Callers obtain the instance from getInstance and should call setHttpContext before any
 * request, since the context is passed along with each call.
 */
package com.melnoro.http.impl;

import android.content.Context;

import com.melnoro.http.intf.IHttpDefault;
import com.melnoro.http.model.request.BaseHttpRequest;
import com.melnoro.util.Loger;
import com.melnoro.util.httputil.HttpUtil;

import java.util.HashMap;

/*
 * 默认请求实现类
 */
public class HttpDefaultImpl implements IHttpDefault{
	/**
	 * Created on the first getInstance call; the private constructor leaves that as the only way
	 * to obtain an instance.
	 */
	private static HttpDefaultImpl instance;
	/**
	 * Because the instance is shared, this context is whatever the last setHttpContext call
	 * stored, for every caller; it is null until then.
	 */
	Context httpContext;
	/**
	 * Log tag for the response lines written after each call.
	 */
	private String TAG = HttpDefaultImpl.class.getName();
	
	private HttpDefaultImpl(){
		
	}
	
	public static HttpDefaultImpl getInstance(){
		if(null == instance){
			instance = new HttpDefaultImpl();
		}
		return instance;
	}
	
	public Context getHttpContext() {
		return httpContext;
	}

	public void setHttpContext(Context httpContext) {
		this.httpContext = httpContext;
	}


	@Override
	public String register(BaseHttpRequest request) {
		// The request's fields become the GET parameters. The response string is logged at info
		// level and returned as is, so parsing and error handling are left to the caller.
		HashMap<String, Object> requestMap = HttpUtil.getObject(request);
		String res = HttpUtil.httpGet(requestMap, "http://server.example:28925/services/execute/Register", getHttpContext());	
		Loger.i(TAG, "register res:" + res);
		return res;
	}

	@Override
	public String login(BaseHttpRequest request) {
		HashMap<String, Object> requestMap = HttpUtil.getObject(request);
		String res = HttpUtil.httpGet(requestMap, "http://server.example:28925/services/execute/Login", getHttpContext());
		Loger.i(TAG, "login res:" + res);
		return res;
	}

	@Override
	public String getDocuments(BaseHttpRequest request) {
		HashMap<String, Object> requestMap = HttpUtil.getObject(request);
		String res = HttpUtil.httpGet(requestMap, "http://server.example:28925/services/execute/GetDocuments", getHttpContext());
		Loger.i(TAG, "getDocuments res:" + res);
		return res;
	}

	@Override
	public String getPageURL(BaseHttpRequest request) {
		HashMap<String, Object> requestMap = HttpUtil.getObject(request);
		String res = HttpUtil.httpGet(requestMap, "http://server.example:28925/services/execute/GetPageURL", getHttpContext());
		Loger.i(TAG, "getPageURL res:" + res);
		return res;
	}

	@Override
	public String remove(BaseHttpRequest request) {
		HashMap<String, Object> requestMap = HttpUtil.getObject(request);
		String res = HttpUtil.httpGet(requestMap, "http://server.example:28925/services/execute/Remove", getHttpContext());
		Loger.i(TAG, "remove res:" + res);
		return res;
	}

	@Override
	public String setTitle(BaseHttpRequest request) {
		HashMap<String, Object> requestMap = HttpUtil.getObject(request);
		String res = HttpUtil.httpGet(requestMap, "http://server.example:28925/services/execute/SetTitle", getHttpContext());
		Loger.i(TAG, "setTitle res:" + res);
		return res;
	}

	@Override
	public String getUnclaimedDocument(BaseHttpRequest request) {
		HashMap<String, Object> requestMap = HttpUtil.getObject(request);
		String res = HttpUtil.httpGet(requestMap, "http://server.example:28925/services/execute/GetUnclaimedDocument", getHttpContext());
		Loger.i(TAG, "getUnclaimedDocument res:" + res);
		return res;
	}

	@Override
	public String saveDocument(BaseHttpRequest request) {
		HashMap<String, Object> requestMap = HttpUtil.getObject(request);
		String res = HttpUtil.httpGet(requestMap, "http://server.example:28925/services/execute/SaveDocument", getHttpContext());
		Loger.i(TAG, "saveDocument res:" + res);
		return res;
	}

	@Override
	public String getSystemInfo(BaseHttpRequest request) {
		HashMap<String, Object> requestMap = HttpUtil.getObject(request);
		String res = HttpUtil.httpGet(requestMap, "http://server.example:28925/services/execute/GetSystemInfo", getHttpContext());
		Loger.i(TAG, "getSystemInfo res:" + res);
		return res;
	}

	@Override
	public String shareToCom(BaseHttpRequest request) {
		HashMap<String, Object> requestMap = HttpUtil.getObject(request);
		String res = HttpUtil.httpGet(requestMap, "http://server.example:28925/services/execute/corp.ShareToCorp", getHttpContext());
		Loger.i(TAG, "shareToCom res:" + res);
		return res;
	}
	
}
