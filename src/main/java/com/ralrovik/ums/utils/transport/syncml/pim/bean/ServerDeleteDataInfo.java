package com.ralrovik.ums.utils.transport.syncml.pim.bean;

/**
 * Holds one delete command: only a command id and a URI, both "" until set, with no data payload.
 */
public class ServerDeleteDataInfo {
	private String strCmdID = "";

	private String strURI = "";

	/**
	 * @return the strCmdID
	 */
	public String getStrCmdID() {
		return strCmdID;
	}

	/**
	 * @param cmdID
	 *            the strCmdID to set
	 */
	public void setStrCmdID(String cmdID) {
		strCmdID = cmdID;
	}

	/**
	 * @return the strURI
	 */
	public String getStrURI() {
		return strURI;
	}

	/**
	 * @param struri
	 *            the strURI to set
	 */
	public void setStrURI(String struri) {
		strURI = struri;
	}
}
