package com.ralrovik.ums.utils.transport.syncml.pim.bean;

import java.util.ArrayList;
import java.util.List;

public class ServerCmdInfo {
	private String strAlertCmdID = "";

	private String strSyncCmdID = "";

	private String strData = "";
	private String strNext = "";

	/**
	 * The constructor always replaces this null with an empty list, so strCmd is null only after
	 * setStrCmd(null).
	 */
	private List<String> strCmd = null;

	private int alertCount = 0;

	private int syncCount = 0;

	private int addCount = 0;

	private int replaceCount = 0;

	/**
	 * The five counters start at 0 and change only through their setters. Nothing here ties them
	 * to the size of strCmd.
	 */
	private int deleteCount = 0;

	/**
	 * @return the addCount
	 */
	public int getAddCount() {
		return addCount;
	}

	/**
	 * @param addCount
	 *            the addCount to set
	 */
	public void setAddCount(int addCount) {
		this.addCount = addCount;
	}

	/**
	 * @return the replaceCount
	 */
	public int getReplaceCount() {
		return replaceCount;
	}

	/**
	 * @param replaceCount
	 *            the replaceCount to set
	 */
	public void setReplaceCount(int replaceCount) {
		this.replaceCount = replaceCount;
	}

	/**
	 * @return the strData
	 */
	public String getStrData() {
		return strData;
	}

	/**
	 * @param data
	 *            the strData to set
	 */
	public void setStrData(String data) {
		strData = data;
	}

	/**
	 * @return the strNext
	 */
	public String getStrNext() {
		return strNext;
	}

	/**
	 * @param next
	 *            the strNext to set
	 */
	public void setStrNext(String next) {
		strNext = next;
	}

	/**
	 * @return the alertCount
	 */
	public int getAlertCount() {
		return alertCount;
	}

	/**
	 * @param alertCount
	 *            the alertCount to set
	 */
	public void setAlertCount(int alertCount) {
		this.alertCount = alertCount;
	}

	/**
	 * The list is allocated here, so getStrCmd on a new instance returns an empty list rather than
	 * null.
	 */
	public ServerCmdInfo() {
		strCmd = new ArrayList<String>();
	}

	/**
	 * @return the strAlertCmdID
	 */
	public String getStrAlertCmdID() {
		return strAlertCmdID;
	}

	/**
	 * @param alertCmdID
	 *            the strAlertCmdID to set
	 */
	public void setStrAlertCmdID(String alertCmdID) {
		strAlertCmdID = alertCmdID;
	}

	/**
	 * @return the strSyncCmdID
	 */
	public String getStrSyncCmdID() {
		return strSyncCmdID;
	}

	/**
	 * @param syncCmdID
	 *            the strSyncCmdID to set
	 */
	public void setStrSyncCmdID(String syncCmdID) {
		strSyncCmdID = syncCmdID;
	}

	/**
	 * @return the syncCount
	 */
	public int getSyncCount() {
		return syncCount;
	}

	/**
	 * @param syncCount
	 *            the syncCount to set
	 */
	public void setSyncCount(int syncCount) {
		this.syncCount = syncCount;
	}

	/**
	 * @return the deleteCount
	 */
	public int getDeleteCount() {
		return deleteCount;
	}

	/**
	 * @param deleteCount
	 *            the deleteCount to set
	 */
	public void setDeleteCount(int deleteCount) {
		this.deleteCount = deleteCount;
	}

	/**
	 * @return the strCmd
	 */
	public List<String> getStrCmd() {
		// Returns the held list itself, not a copy, so changes a caller makes to it show up in
		// this object.
		return strCmd;
	}

	/**
	 * @param strCmd
	 *            the strCmd to set
	 */
	public void setStrCmd(List<String> strCmd) {
		// Keeps the caller's list reference, so later changes through that reference are visible
		// here.
		this.strCmd = strCmd;
	}
}
