/*
 * Holds the values for a message-service status change (action, user name, user info XML, service
 * id and status) plus the returned retCode, through plain accessors.
 */
package com.ralrovik.ums.more.setting.model;

public class ModifyMsgServiceStatusXML {
	
	private String action;
	private String strSCCUserName;
	private String xmlUserInfo;
	
	public String getStrSCCUserName() {
		return strSCCUserName;
	}
	public void setStrSCCUserName(String strSCCUserName) {
		this.strSCCUserName = strSCCUserName;
	}
	public String getXmlUserInfo() {
		return xmlUserInfo;
	}
	public void setXmlUserInfo(String xmlUserInfo) {
		this.xmlUserInfo = xmlUserInfo;
	}
	private String svcId;
	/**
	 * Starts as an empty string, unlike the other fields, which stay null until set.
	 */
	private String svcStatus="";
	private String retCode;
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getSvcId() {
		return svcId;
	}
	public void setSvcId(String svcId) {
		this.svcId = svcId;
	}
	public String getSvcStatus() {
		return svcStatus;
	}
	public void setSvcStatus(String svcStatus) {
		this.svcStatus = svcStatus;
	}
	public String getRetCode() {
		return retCode;
	}
	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}
	
	
	
}
