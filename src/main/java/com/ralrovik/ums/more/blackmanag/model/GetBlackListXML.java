/*
 * Plain holder filled from the blacklist reply: return code, description and entries. The entry
 * list stays null until it is set.
 */
package com.ralrovik.ums.more.blackmanag.model;

import java.util.List;

/**
 * Result of the blacklist query.
 */
public class GetBlackListXML {

	private String retCode;
	private String retDesc;
	private List<BlackListItem> blacklistItems;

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
	public List<BlackListItem> getBlacklistItems() {
		return blacklistItems;
	}
	public void setBlacklistItems(List<BlackListItem> blacklistItems) {
		this.blacklistItems = blacklistItems;
	}
}
