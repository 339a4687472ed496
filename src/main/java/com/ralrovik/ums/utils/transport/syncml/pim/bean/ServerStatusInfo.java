package com.ralrovik.ums.utils.transport.syncml.pim.bean;

/**
 * Pairs a command name with its data text. Both read as "" until set.
 */
public class ServerStatusInfo {
	private String strCmd = "";

	private String strData = "";

	/**
	 * @return the strCmd
	 */
	public String getStrCmd() {
		return strCmd;
	}

	/**
	 * @param cmd
	 *            the strCmd to set
	 */
	public void setStrCmd(String cmd) {
		strCmd = cmd;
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

}
