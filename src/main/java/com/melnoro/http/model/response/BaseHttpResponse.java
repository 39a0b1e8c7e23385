/*
 * Holds the error fields common to server replies; JYTFile and User extend it, so one Gson parse
 * fills both the data and any error.
 */
package com.melnoro.http.model.response;

import java.io.Serializable;

/*
 * 服务器返回的公共部分：出错时带 errorCode 和 errorMessage
 */
public class BaseHttpResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private String errorCode;
	private String errorMessage;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
