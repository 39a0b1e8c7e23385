/*
 * Serializable wrapper around a list of QiyeAccount entries; the list starts null, and the getter
 * returns the stored list itself, not a copy.
 */
package com.melnoro.model.pojo;

import java.io.Serializable;
import java.util.List;

public class QiyeAccountList implements Serializable {
	private static final long serialVersionUID = -1235860835274113661L;
	private List<QiyeAccount> qiyeAccount;

	public List<QiyeAccount> getQiyeAccount() {
		return qiyeAccount;
	}

	public void setQiyeAccount(List<QiyeAccount> qiyeAccount) {
		this.qiyeAccount = qiyeAccount;
	}

}
