/*
 * Bean holding four status values of a sync run as strings: user status, sync mode code, last sync
 * time and contact count.
 */
package com.ralrovik.ums.utils.transport.syncml.pim.bean;

public class OperationInfo {

	/**
	 * 运行状态 0正常
	 */
	private String strUserStatus = "-1";

	/**
	 * 同步信息
	 * 
	 * 1表示刷新,2表示兼容以前老的同步 0不刷新不兼容
	 */
	private String strSyncInfo = "-1";

	/**
	 * 最后一次同步时间(兼容处理信息)
	 */
	private String strSyncTime = "";

	/**
	 * 当前联系人数量（兼容处理信息）
	 */
	private String strCardCount = "0";

	/**
	 * Count and time are stored as text, so a caller that needs a number must parse it; the
	 * default "0" parses to zero, while the default "" for the time does not parse.
	 */
	public String getStrCardCount() {
		return strCardCount;
	}

	public void setStrCardCount(String strCardCount) {
		this.strCardCount = strCardCount;
	}

	public String getStrSyncTime() {
		return strSyncTime;
	}

	public void setStrSyncTime(String strSyncTime) {
		this.strSyncTime = strSyncTime;
	}

	/**
	 * @return the strUserStatus
	 */
	public String getStrUserStatus() {
		return strUserStatus;
	}

	/**
	 * @param strUserStatus
	 *            the strUserStatus to set
	 */
	public void setStrUserStatus(String strUserStatus) {
		this.strUserStatus = strUserStatus;
	}

	public String getStrSyncInfo() {
		return strSyncInfo;
	}

	public void setStrSyncInfo(String strSyncInfo) {
		this.strSyncInfo = strSyncInfo;
	}

	public OperationInfo() {
	}

}
