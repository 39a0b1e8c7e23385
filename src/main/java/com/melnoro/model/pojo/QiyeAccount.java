/*
 * Serializable value holder for one account entry with a name, a corp ID and an app ID; every
 * field starts null and changes only through its setter.
 */
package com.melnoro.model.pojo;

import java.io.Serializable;

public class QiyeAccount implements Serializable {
	private static final long serialVersionUID = 1248676820647576593L;
	private String name;
	private String corpID;
	private String appID;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCorpID() {
		return corpID;
	}

	public void setCorpID(String corpID) {
		this.corpID = corpID;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}
}
