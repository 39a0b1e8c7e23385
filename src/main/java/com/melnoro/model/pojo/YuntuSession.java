/*
 * Response object that adds a single session string to the fields inherited from BaseHttpResponse;
 * the string starts null until set.
 */
package com.melnoro.model.pojo;

import com.melnoro.http.model.response.BaseHttpResponse;

public class YuntuSession extends BaseHttpResponse{
	private static final long serialVersionUID = 1L;
	private String yuntuSession;

	public String getYuntuSession() {
		return yuntuSession;
	}

	public void setYuntuSession(String yuntuSession) {
		this.yuntuSession = yuntuSession;
	}
}
