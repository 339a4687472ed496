/*
 * Serializable pair of strings, an op and a refresh tag, set and read through plain accessors with
 * no checks.
 */
package com.ralrovik.ums.sns.model;

import java.io.Serializable;

public class RefreshMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String op;
	private String refreshTag;

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public String getRefreshTag() {
		return refreshTag;
	}

	public void setRefreshTag(String refreshTag) {
		this.refreshTag = refreshTag;
	}

}
