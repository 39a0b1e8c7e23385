/*
 * Response object that adds a list of JYTFile documents to the fields inherited from
 * BaseHttpResponse; the list stays null unless set.
 */
package com.melnoro.model.pojo;

import com.melnoro.http.model.response.BaseHttpResponse;

import java.util.List;

public class JYTFileList extends BaseHttpResponse{
	private static final long serialVersionUID = 1028008331623735140L;
	private List<JYTFile> documents;

	public List<JYTFile> getDocuments() {
		return documents;
	}

	public void setDocuments(List<JYTFile> documents) {
		this.documents = documents;
	}
}
