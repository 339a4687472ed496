package com.ralrovik.ums.more.setting.model;

import java.util.List;

import com.ralrovik.ums.onebox.model.ServiceItem;

/**
 * Result of the service status query: the status of each subscribed service id.
 */
public class QueryMsgServiceStatusXML {

	private String retCode;
	private List<ServiceItem> items;

	public String getRetCode() {
		return retCode;
	}
	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}
	public List<ServiceItem> getItems() {
		return items;
	}
	public void setItems(List<ServiceItem> items) {
		this.items = items;
	}
}
