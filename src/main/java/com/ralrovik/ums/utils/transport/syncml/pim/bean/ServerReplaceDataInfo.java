package com.ralrovik.ums.utils.transport.syncml.pim.bean;

/**
 * Holds one replace command with the same fields as the add holder except moreData. All three
 * start as "".
 */
public class ServerReplaceDataInfo {
	private String strCmdID = "";

	private String strReplaceData = "";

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
	 * @return the strReplaceData
	 */
	public String getStrReplaceData() {
		return strReplaceData;
	}

	/**
	 * @param replaceData
	 *            the strReplaceData to set
	 */
	public void setStrReplaceData(String replaceData) {
		strReplaceData = replaceData;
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
