/*
 * Plain holder of the trusted-device reply. The device list starts empty rather than null, so
 * callers can iterate it before any parse. setTrustClientInfoItems can still replace it with null.
 */
package com.ralrovik.ums.more.setting.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the trusted-device list request: the result code and the devices.
 */
public class GetTrustedListXML {
	private String retCode;
	private List<TrustClientInfo> trustClientInfoItems = new ArrayList<TrustClientInfo>();

	public String getRetCode() {
		return retCode;
	}

	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}

	public List<TrustClientInfo> getTrustClientInfoItems() {
		return trustClientInfoItems;
	}

	public void setTrustClientInfoItems(List<TrustClientInfo> trustClientInfoItems) {
		this.trustClientInfoItems = trustClientInfoItems;
	}
}
