package com.ralrovik.ums.more.setting.model;

import java.util.List;

import com.ralrovik.ums.onebox.model.Property;

/**
 * Request and result of a service info query or change: one service id and action with its
 * property (the first of the properties the server returned).
 */
public class ServiceInfoXML {

	private String svcId;
	private String action;
	private String strSCCUserName;
	private Property property;
	private List<Property> propertys;
	private String retCode;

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
	public void setStrSCCUserName(String strSCCUserName) {
		this.strSCCUserName = strSCCUserName;
	}
	public Property getProperty() {
		return property;
	}
	public void setProperty(Property property) {
		this.property = property;
	}
	public void setPropertys(List<Property> propertys) {
		this.propertys = propertys;
	}
	public String getRetCode() {
		return retCode;
	}
	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}
}
