/*
 * Holds one auto-reply request and its outcome in a single mutable object. The caller fills svcId,
 * action and the reply list, and retCode and desc carry the outcome on the same instance. The list
 * is kept by reference, so later changes to it by the caller show here too.
 */
package com.ralrovik.ums.more.setting.model;

import java.util.List;

/**
 * Auto-reply service request and result: service id, action and the group replies.
 */
public class SetReplyService {

	private String svcId;
	private String action;
	private List<ReplyProperty> propertys;
	private String retCode;
	private String desc;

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
	public List<ReplyProperty> getPropertys() {
		return propertys;
	}
	public void setPropertys(List<ReplyProperty> propertys) {
		this.propertys = propertys;
	}
	public String getRetCode() {
		return retCode;
	}
	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
}
