/*
 * Mutable holder for the string values and Property of a blacklist service exchange, filled
 * through setters and read back through getters, with no logic of its own.
 */
package com.ralrovik.ums.more.blackmanag.model;

import com.ralrovik.ums.onebox.model.Property;

public class BlacklistServiceXML {
	/**
	 * The string fields start as empty strings, so their getters return "" rather than null until
	 * a setter stores something else.
	 */
	private String strSCCUserName = "";
	private String xmlUserInfo = "";
	private String svcId = "";
	private String action = "";
	private String retCode = "";
	/**
	 * Unlike the strings, property has no default and stays null until setProperty is called.
	 */
	private Property property;
	
	public String getStrSCCUserName() {
		return strSCCUserName;
	}
	public void setStrSCCUserName(String strSCCUserName) {
		this.strSCCUserName = strSCCUserName;
	}
	public String getSvcId() {
		return svcId;
	}
	public void setSvcId(String svcId) {
		this.svcId = svcId;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}	
	public Property getProperty() {
		return property;
	}
	public void setProperty(Property property) {
		this.property = property;
	}

	public String getXmlUserInfo() {
		return xmlUserInfo;
	}
	public void setXmlUserInfo(String xmlUserInfo) {
		this.xmlUserInfo = xmlUserInfo;
	}
	public String getRetCode() {
		return retCode;
	}
	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}	
}
