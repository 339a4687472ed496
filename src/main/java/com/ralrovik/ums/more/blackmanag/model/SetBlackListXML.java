package com.ralrovik.ums.more.blackmanag.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a blacklist change: the overall code and one result code per name sent.
 */
public class SetBlackListXML {

	private String retCode;
	private String retDesc;
	private List<BlackItem> blacks = new ArrayList<BlackItem>();

	public String getRetCode() {
		return retCode;
	}
	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}
	public void setRetDesc(String retDesc) {
		this.retDesc = retDesc;
	}
	public void addBlacks(String code, String name) {
		BlackItem item = new BlackItem();
		item.itemCode = code;
		item.itemName = name;
		blacks.add(item);
	}
	public List<BlackItem> getBlacks() {
		return blacks;
	}

	/** The result code of one name. */
	public static class BlackItem {
		public String itemCode;
		public String itemName;
	}
}
