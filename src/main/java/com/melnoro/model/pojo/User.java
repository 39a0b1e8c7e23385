/*
 * An account as the server describes it, parsed by Gson. The tests read userNumber and password
 * back from the saved login JSON, and WXShareUtil sends userID as the sharer.
 */
package com.melnoro.model.pojo;

import com.melnoro.http.model.response.BaseHttpResponse;

public class User extends BaseHttpResponse {
	private static final long serialVersionUID = 1L;
	private String userID;
	private String userNumber;
	private String password;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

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
}
