/*
 * Plain holder of a return code and a description, both strings that stay null until a parser sets
 * them.
 */
package com.ralrovik.ums.more.packageset.model;

/**
 * Result of a package subscribe or unsubscribe.
 */
public class SubChangeXML {

	private String retCode;
	private String retDesc;

	public String getRetCode() {
		return retCode;
	}
	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}
	public String getRetDesc() {
		return retDesc;
	}
	public void setRetDesc(String retDesc) {
		this.retDesc = retDesc;
	}
}
