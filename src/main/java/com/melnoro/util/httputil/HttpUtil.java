/*
 * Sends requests to remote services over plain HTTP GET/POST and over SOAP, and flattens objects
 * into key/value maps for use as request parameters. The static request methods check connectivity
 * through isNetWorkConnected and return a String. On failure that String is a short error text
 * such as "NetWork error!" or an exception class name, so callers cannot tell it apart from a
 * server reply by type alone. Each GET/POST call creates and shuts down its own DefaultHttpClient.
 * The instance fields set up by init are independent of those calls and are shut down by release.
 */
package com.melnoro.util.httputil;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.melnoro.util.Loger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParamBean;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParamBean;
import org.apache.http.protocol.HTTP;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class HttpUtil {
	private static final String TAG = HttpUtil.class.getSimpleName();
	/** HttpClient 连接超时时间 */
	private static final int connTimeout = 20000;
	/**
	 * These three fields are null until init runs; release only shuts down httpManager, and only
	 * if init has already created it.
	 */
	private SchemeRegistry schemeRegistry;
	private HttpParams httpParams;
	private ThreadSafeClientConnManager httpManager;

	/**
	 * 初始化 HttpClient
	 */
	public void init() {
		// Registers both schemes so the pooled manager can route http on port 80 and https on port
		// 443, using the default SSL socket factory.
		schemeRegistry = new SchemeRegistry();
		// http scheme
		schemeRegistry.register(new Scheme("http",
				PlainSocketFactory.getSocketFactory(), 80));
		// https scheme
		schemeRegistry.register(new Scheme("https",
				SSLSocketFactory.getSocketFactory(), 443));

		httpParams = new BasicHttpParams();
		// set default connection params
		HttpProtocolParamBean protocalBean = new HttpProtocolParamBean(
				httpParams);
		protocalBean.setVersion(HttpVersion.HTTP_1_1);
		protocalBean.setContentCharset("UTF-8");
		// With expect-continue on, a request with a body first sends headers and waits for the
		// server's 100-continue before sending the body.
		protocalBean.setUseExpectContinue(true);

		HttpConnectionParamBean connBean = new HttpConnectionParamBean(
				httpParams);
		// Both the connect timeout and the socket read timeout use connTimeout, 20000 ms.
		connBean.setConnectionTimeout(connTimeout);
		connBean.setSoTimeout(connTimeout);

		// 创建支持多线程的连接管理器
		httpManager = new ThreadSafeClientConnManager(httpParams,
				schemeRegistry);
	}

	/**
	 * 设置http访问代理
	 * 
	 * @param httpContext
	 * @param client
	 */
	public void setHttpProxy(Context httpContext, HttpClient client) {
		// Silently does nothing when either argument is missing, so callers get no signal that no
		// proxy was applied.
		if (client == null || httpContext == null)
			return;
		// A null result (Wi-Fi enabled, no APN row, or empty proxy column) leaves the client's
		// existing proxy setting unchanged.
		HttpHost proxy = getHttpProxy(httpContext);
		if (proxy != null)
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					proxy);
	}

	/**
	 * 获取http访问代理
	 * 
	 * @param httpContext
	 * @return
	 */
	public HttpHost getHttpProxy(Context httpContext) {
		// A proxy is looked up only while Wi-Fi is switched off, on the assumption that traffic
		// then goes over the mobile carrier's preferred APN.
		WifiManager wifiManager = (WifiManager) httpContext
				.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			Uri uri = Uri.parse("content://telephony/carriers/preferapn");
			Cursor mCursor = httpContext.getContentResolver().query(uri, null,
					null, null, null);
			if (mCursor != null) {
				// 游标移至第一条记录，当然也只有一条；没有记录就没有代理。
				String proxyStr = mCursor.moveToNext() ? mCursor.getString(mCursor
						.getColumnIndex("proxy")) : null;
				// A proxy column that holds only whitespace counts as no proxy. The cursor is
				// closed on both the return and fall-through paths.
				if (proxyStr != null && proxyStr.trim().length() > 0) {
					HttpHost proxy = new HttpHost(proxyStr, 80, "http");
					mCursor.close();
					return proxy;
				}
				mCursor.close();
			}
		}
		return null;
	}

	/**
	 * 关闭连接管理器并释放资源
	 */
	public void release() {
		// Safe to call before init; after shutdown, the manager must not be reused without calling
		// init again.
		if (httpManager != null)
			httpManager.shutdown();
	}

	/**
	 * 网络是否连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and that case is reported
		// as not connected.
		NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isConnected();
		}
		return false;
	}

	/**
	 * soap 协议通讯
	 * 
	 * @param map
	 * @param MethodName
	 * @param context
	 * @return
	 */
	public static String soap(HashMap<String, Object> map, String MethodName,
			Context context) {
		// Stays null if the call succeeds but the envelope carries no response.
		String status = null;
		if (HttpUtil.isNetWorkConnected(context)) {
			// Each map entry becomes a SOAP parameter under the same namespace as the SOAPAction
			// built below. Iteration order follows HashMap order, not insertion order.
			SoapObject paramsoap = new SoapObject("http://tempuri.org/",
					MethodName);
			Set<String> keys = map.keySet();
			for (String key : keys) {
				paramsoap.addProperty(key, map.get(key));
				Loger.i(TAG, key + ":" + map.get(key));
			}

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = paramsoap;
			// dotNet mode makes ksoap2 serialize parameters in the form a .NET (ASMX-style)
			// service expects.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(paramsoap);

			// Registers base64 marshalling so byte[] values in the map can be serialized.
			new org.ksoap2.serialization.MarshalBase64().register(envelope); // 编码转换
			AndroidHttpTransport httpTransport = new AndroidHttpTransport(
					"http://server.example:28925/services/execute/", connTimeout);
			// debug must be on for requestDump and responseDump to be filled, and the two log
			// lines below depend on them.
			httpTransport.debug = true;
			try {
				// The SOAPAction is the namespace plus the method name, so it must match the
				// service's operation exactly.
				httpTransport.call("http://tempuri.org/" + MethodName, envelope);
				Loger.d(TAG, "DUMP>> " + httpTransport.requestDump);
				Loger.d(TAG, "DUMP<< " + httpTransport.responseDump);
				// getResponse can throw a SoapFault, an IOException subtype, which then lands in
				// the IOException branch below.
				if (envelope.getResponse() != null) {
					status = ((SoapObject) envelope.bodyIn).getProperty(
							"ExecuteCommandResult").toString();
					// Drops the first and last character of the result text, so "xABCy" becomes
					// "ABC". A result shorter than two characters makes substring throw.
					status = status.substring(1, status.length() - 1);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return "IOException";
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				return "XmlPullParserException";
			}
		} else {
			return "NetWork error!";
		}
		return status;
	}

	/**
	 * soap请求方式
	 * 
	 * @param parameters
	 * @param method
	 * @return
	 */
	public static String soap(ArrayList<NameValuePair> parameters,
			String method, Context context) {
		// Same flow as the map-based overload, except that parameters come from an ordered list
		// and the envelope's encodingStyle is set to UTF-8.
		String result = null;
		if (HttpUtil.isNetWorkConnected(context)) {
			SoapObject paramsoap = new SoapObject("http://tempuri.org/", method);
			for (NameValuePair params : parameters) {
				paramsoap.addProperty(params.getName(), params.getValue());
				Loger.i(TAG, params.getName() + ":" + params.getValue());
			}
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			envelope.bodyOut = paramsoap;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(paramsoap);
			// This overload alone sets encodingStyle; the map-based soap leaves the envelope
			// default in place.
			envelope.encodingStyle = HTTP.UTF_8;

			new org.ksoap2.serialization.MarshalBase64().register(envelope); // 编码转换

			AndroidHttpTransport httpTransport = new AndroidHttpTransport(
					"http://server.example:28925/services/execute/", connTimeout);
			httpTransport.debug = true;
			try {
				httpTransport.call("http://tempuri.org/" + method, envelope);
				Loger.d(TAG, "DUMP>> " + httpTransport.requestDump);
				Loger.d(TAG, "DUMP<< " + httpTransport.responseDump);
				if (envelope.getResponse() != null) {
					result = ((SoapObject) envelope.bodyIn).getProperty(
							"ExecuteCommandResult").toString();
					result = result.substring(1, result.length() - 1);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return "IOException";
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				return "XmlPullParserException";
			}
		} else {
			return "NetWork error!";
		}
		return result;
	}

	/**
	 * httpGet协议。通用接口
	 * 
	 * @param url 请求参数类型为 ?key1=value1&key2=value2 形式。
	 * @return
	 */
	public static String httpGet(String url) {
		// Returned unchanged as "" when the request throws, so an empty string means failure or an
		// empty body.
		String result = "";
		Log.i(TAG, "客户端发送的请求地址:" + url);
		// Unlike httpPost, no connectivity check is made here; an offline device surfaces as an
		// IOException.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connTimeout);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, connTimeout);

		HttpGet httpget = new HttpGet(url);
		// BasicResponseHandler throws HttpResponseException, a ClientProtocolException, for status
		// codes 300 and above. Such responses therefore also return "".
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		try {
			result = httpclient.execute(httpget, responseHandler);
			Log.d(TAG, ">>服务器返回的结果信息");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.e(TAG, "ClientProtocolException客户端获取HTTP请求信息出错\n" + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "IOException客户端获取HTTP请求信息出错\n" + e.getMessage());
		} finally {
			// Each call builds its own client, and shutting its manager down here releases the
			// connection whether or not the request succeeded.
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * http get 请求协议。
	 * 
	 * @param requestMap 请求参数
	 * @param url 请求地址
	 * @return
	 */
	public static String httpGet(HashMap<String, Object> requestMap,
			String url, Context context) {
		// Validation failures come back as message text in place of a response body.
		String res = null;
		if (url == null)
			res = "url 不能为空";
		else if (context == null)
			res = "context 不能为空";
		else {
			// Values are appended as their String.valueOf text with no escaping. With url "base"
			// and map {a=1, b=2} the result is "base?a=1&b=2" or "base?b=2&a=1", depending on
			// HashMap order.
			StringBuffer sbUrl = new StringBuffer(url);
			// A null or empty map leaves the url unchanged and adds no "?".
			if (!(requestMap == null || requestMap.keySet().size() <= 0)) {
				sbUrl.append("?");
				Iterator<String> iter = requestMap.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					sbUrl.append(key);
					sbUrl.append("=");
					sbUrl.append(String.valueOf(requestMap.get(key)));
					sbUrl.append("&");
				}
				// Removes the trailing "&" left by the loop.
				sbUrl.deleteCharAt(sbUrl.length() - 1);
			}
			Loger.i(TAG, "urlWithData:" + sbUrl.toString());
			// The context is only null-checked here; the delegate never uses it and performs no
			// connectivity check.
			res = httpGet(sbUrl.toString());
		}
		return res;
	}

	/**
	 * http post请求协议
	 * 
	 * @param requestMap  请求参数
	 * @param url 请求地址
	 * @return
	 */
	public static String httpPost(HashMap<String, Object> requestMap,
			String url, Context context) {
		String res = null;
		// Unlike httpGet, a null map is rejected here rather than treated as "no parameters".
		if (requestMap == null)
			res = "requestMap 不能为空";
		else if (url == null)
			res = "url 不能为空";
		else if (context == null)
			res = "context 不能为空";
		else {
			Loger.d(TAG, "requestMap:" + requestMap.toString());
			// Values become String.valueOf text, so a null map value is sent as the string "null".
			ArrayList<NameValuePair> parameters = toNameValuePairs(requestMap);
			res = httpPost(parameters, url, context);
		}
		return res;
	}

	/**
	 * httpPost方式通讯接口
	 * 
	 * @param parameters
	 * @param url
	 * @return
	 */
	public static String httpPost(ArrayList<NameValuePair> parameters,
			String url, Context context) {
		Loger.d(TAG, "httpPost");
		Loger.d(TAG, "url:" + url);
		Loger.d(url, "parameters:" + parameters.toString() + " size:"
				+ parameters.size());

		// Accumulates either the body, the status line of a non-200 reply, or a single error word.
		// All three are returned the same way.
		StringBuilder responseData = new StringBuilder();
		// This check is skipped in no case, so the network error text comes back without any
		// request attempt.
		if (!HttpUtil.isNetWorkConnected(context)) {
			responseData.append("NetWork error!");
		} else {
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connTimeout);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, connTimeout);

			HttpPost httpPost = new HttpPost(url);

			// 注册 https 协议（使用系统默认证书校验）
			HttpUtil.trustAllCertification(client);
			try {

				/* 添加请求参数到请求对象 */
				httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
				/* 发送请求并等待响应 */
				HttpResponse httpResponse = client.execute(httpPost);
				/* 若状态码为200 ok */
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					/* 读返回数据 */
					HttpEntity entity = httpResponse.getEntity();
					// Each line read gets a "\n" appended, so a body "a\r\nb" comes back as
					// "a\nb\n" with a trailing newline.
					if (entity != null) {
						BufferedReader bis = new BufferedReader(
								new InputStreamReader(entity.getContent(),
										HTTP.UTF_8), 8192);
						String line;
						while ((line = bis.readLine()) != null) {
							responseData.append(line + "\n");
						}
						bis.close();
					}
				} else {
					Loger.d(url, "HttpPost Method failed: "
							+ httpResponse.getStatusLine());
					// For a non-200 reply the caller receives the status line text, e.g. "HTTP/1.1
					// 404 Not Found", instead of a body.
					responseData.append(httpResponse.getStatusLine());
					// Aborting releases the connection without reading the unused entity.
					httpPost.abort();
				}
			} catch (UnsupportedEncodingException e) {
				Loger.d(TAG, "UnsupportedEncodingException");
				responseData.append("UnsupportedEncodingException");
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				Loger.d(TAG, "ClientProtocolException");
				responseData.append("ClientProtocolException");
				e.printStackTrace();
			} catch (IOException e) {
				Loger.d(TAG, "IOException");
				responseData.append("IOException");
				e.printStackTrace();
			} finally {
				// Shuts down this call's client in every path, including after an exception.
				client.getConnectionManager().shutdown();
			}
		}
		return responseData.toString();
	}

	/** 参数转换 */
	public static ArrayList<NameValuePair> toNameValuePairs(
			HashMap<String, Object> map) {
		// The pairs follow HashMap iteration order, and each value is converted with
		// String.valueOf.
		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		Set<String> keys = map.keySet();
		for (String key : keys) {
			BasicNameValuePair basicNameValuePair = new BasicNameValuePair(key,
					String.valueOf(map.get(key)));
			parameters.add(basicNameValuePair);
		}
		return parameters;
	}

	/**
	 * 获取对象值。
	 * 
	 * @param value
	 * @return
	 */
	public static HashMap<String, Object> getObject(Object value) {
		// An empty map is returned for null input as well as for objects with no readable non-null
		// properties.
		HashMap<String, Object> objmap = new HashMap<String, Object>();
		if (value != null) {
			// This flag ends up reflecting only the last field examined, and it only feeds the log
			// line at the end.
			boolean isChangeAccessible = false;

			Class<? extends Object> clazz = value.getClass();
			Field[] fields = clazz.getDeclaredFields();

			int i = 0;
			for (i = 0; i < fields.length; i++) {
				try {
					Field f = fields[i];

					if (f.isAccessible()) {
						isChangeAccessible = false;
					} else {
						isChangeAccessible = true;

					}
					f.setAccessible(true);
					String name = f.getName();
					// Builds the getter suffix by upper-casing the first letter, e.g. field
					// "count" maps to getCount. A zero-length name would throw here, but field
					// names are never empty.
					String upName = name.substring(0, 1).toUpperCase()
							+ name.substring(1, name.length());
					// Compares the capitalized name, so this skips the field serialVersionUID.
					if (!upName.equals("SerialVersionUID")) {
						Method m;
						try {
							// Only a getter declared on this exact class is found, not an
							// inherited one. A field without a matching getter is skipped after
							// the exception is logged.
							m = clazz.getDeclaredMethod("get" + upName);
							try {
								// A private getter fails here with IllegalAccessException, caught
								// by the outer handler. That field is then skipped, since
								// setAccessible above was applied to the field and not to the
								// method.
								Object obj = m.invoke(value);
								// obj不空才添加。
								if (null != obj) {
									objmap.put(name, obj);
								}
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

			}
			// Covers one level up only, and runs after the own-class loop, so a superclass field
			// with the same name overwrites the subclass entry.
			Class<?> theSuperclass = clazz.getSuperclass();
			Field[] fields_s = theSuperclass.getDeclaredFields();
			for (i = 0; i < fields_s.length; i++) {
				try {
					Field f = fields_s[i];

					if (f.isAccessible()) {
						isChangeAccessible = false;
					} else {
						isChangeAccessible = true;

					}
					f.setAccessible(true);
					String name = f.getName();
					String upName = name.substring(0, 1).toUpperCase()
							+ name.substring(1, name.length());
					if (!upName.equals("SerialVersionUID")) {
						Method m;
						try {
							// Looks up the getter on the superclass itself, but invokes it on the
							// subclass instance value.
							m = theSuperclass.getDeclaredMethod("get" + upName);
							try {
								Object obj = m.invoke(value);
								// obj不空才添加。
								if (null != obj) {
									objmap.put(name, obj);
								}
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			Loger.d(TAG, "-----isChangeAccessible:" + isChangeAccessible);
			return objmap;
		}
		return objmap;
	}

	/**
	 * 获取对象值
	 * 
	 * @param value
	 * @return
	 */
	public static HashMap<String, String> getObject_Old(Object value) {

		// Values are stored as strings, and the two halves read them differently. Own fields are
		// read directly, while superclass fields go through getters.
		HashMap<String, String> objmap = new HashMap<String, String>();
		if (value != null) {
			boolean isChangeAccessible = false;

			Class<? extends Object> clazz = value.getClass();
			Field[] fields = clazz.getDeclaredFields();

			int i = 0;
			for (i = 0; i < fields.length; i++) {
				try {
					if (fields[i].isAccessible()) {
						isChangeAccessible = false;
					} else {
						isChangeAccessible = true;

					}
					fields[i].setAccessible(true);
					// Reads the field directly rather than calling a getter, and skips null
					// values. Each kept value is stored via toString.
					if (!fields[i].getName().equals("serialVersionUID")
							&& fields[i].get(value) != null) {
						objmap.put(fields[i].getName(), fields[i].get(value)
								.toString());
					}

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}

			// Same superclass walk as getObject, but with String.valueOf. A getter that returns
			// null is therefore stored as the string "null" instead of being skipped.
			Class<?> theSuperclass = clazz.getSuperclass();
			Field[] fields_s = theSuperclass.getDeclaredFields();
			for (i = 0; i < fields_s.length; i++) {
				try {
					Field f = fields_s[i];

					if (f.isAccessible()) {
						isChangeAccessible = false;
					} else {
						isChangeAccessible = true;

					}
					f.setAccessible(true);
					String name = f.getName();
					String upName = name.substring(0, 1).toUpperCase()
							+ name.substring(1, name.length());
					if (!upName.equals("SerialVersionUID")) {
						Method m;
						try {
							m = theSuperclass.getDeclaredMethod("get" + upName);
							try {
								String nameValue = String.valueOf(m.invoke(value));
								objmap.put(name, nameValue);
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			Loger.d(TAG, "-----isChangeAccessible:" + isChangeAccessible);
			return objmap;
		}
		return objmap;
	}
	
	/**
	 * 注册 https 协议，使用系统默认证书校验
	 * 
	 * @param httpClient
	 */
	public static void trustAllCertification(HttpClient httpClient) {
		// 使用系统默认证书校验
		Scheme sch = new Scheme("https", SSLSocketFactory.getSocketFactory(), 443);
		// Registers on the client's own connection manager, replacing any existing "https" scheme
		// with the default SSL socket factory, which keeps the platform's standard certificate and
		// host checks.
		httpClient.getConnectionManager().getSchemeRegistry().register(sch);
	}
}
