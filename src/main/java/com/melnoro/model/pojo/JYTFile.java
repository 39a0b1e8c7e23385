/*
 * One document as the server describes it, parsed by Gson. token identifies it in requests and
 * share messages, title and thumbURL fill its list row, and url is where its PDF opens from.
 */
package com.melnoro.model.pojo;

import com.melnoro.http.model.response.BaseHttpResponse;

public class JYTFile extends BaseHttpResponse {
	private static final long serialVersionUID = 1L;
	private String token;
	private String title;
	private String thumbURL;
	private String url;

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

	public String getThumbURL() {
		return thumbURL;
	}

	public void setThumbURL(String thumbURL) {
		this.thumbURL = thumbURL;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
