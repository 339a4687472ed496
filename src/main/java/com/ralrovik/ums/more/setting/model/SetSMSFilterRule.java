package com.ralrovik.ums.more.setting.model;

import java.util.List;

/**
 * Filter rules (forward or copy) of one service id, sent with one action; also the result of a
 * rule query or change.
 */
public class SetSMSFilterRule {

	private String svcId;
	private String action;
	private List<RuleProperty> property;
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
	public List<RuleProperty> getProperty() {
		return property;
	}
	public void setProperty(List<RuleProperty> property) {
		this.property = property;
	}
	public String getRetCode() {
		return retCode;
	}
	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}
}
