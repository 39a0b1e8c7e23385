/*
 * Carries the parameters of one server call. Every field starts null, and a caller sets only the
 * fields its call needs: loadDocuments sets yuntuSession and info, while claimDocument sets only
 * token.
 */
package com.melnoro.http.model.request;

/*
 * 请求参数：HttpUtil.getObject 按 get + 字段名 取出非空的字段
 */
public class BaseHttpRequest {
	private String userNumber;
	private String password;
	private String token;
	private String title;
	private String userID;
	/**
	 * The logged-in session, taken from MyApplication.getYuntuSession by the callers shown.
	 */
	private String yuntuSession;
	/**
	 * Phone information JSON sent with the document-list request.
	 */
	private String info;

	public String getUserNumber() {
		return userNumber;
	}

	public void setUserNumber(String userNumber) {
		this.userNumber = userNumber;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getYuntuSession() {
		return yuntuSession;
	}

	public void setYuntuSession(String yuntuSession) {
		this.yuntuSession = yuntuSession;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
