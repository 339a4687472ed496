/*
 * Serializable pair of a long result code and an SNS type string; resultCode starts at 0 until
 * set.
 */
package com.ralrovik.ums.sns.model;

import java.io.Serializable;

public class TextFeedInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private long resultCode;
	private String snsType;

	public long getResultCode() {
		return resultCode;
	}

	public void setResultCode(long resultCode) {
		this.resultCode = resultCode;
	}

	public String getSnsType() {
		return snsType;
	}

	public void setSnsType(String snsType) {
		this.snsType = snsType;
	}

}
