package com.ralrovik.ums.utils.transport.syncml.pim.bean;

/**
 * Holds one add command from the server. The id, data and URI start as "" and moreData starts as
 * false.
 */
public class ServerAddDataInfo {
	private String strCmdID = "";

	private String strAddData = "";

	private String strURI = "";
	
	private boolean moreData = false;

	/**
	 * @return the strAddData
	 */
	public String getStrAddData() {
		return strAddData;
	}

	/**
	 * @param addData
	 *            the strAddData to set
	 */
	public void setStrAddData(String addData) {
		strAddData = addData;
	}

	/**
	 * @return the strURI
	 */
	public String getStrURI() {
		return strURI;
	}

	/**
	 * @param strURI
	 *            the strURI to set
	 */
	public void setStrURI(String strURI) {
		this.strURI = strURI;
	}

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
	 * @return the moreData
	 */
	public boolean getBMoreData() {
		// The flag is reached only through the getBMoreData and setBMoreData names. No isMoreData
		// accessor exists.
		return moreData;
	}

	/**
	 * @param isMore
	 *            the moreData to set
	 */
	public void setBMoreData(boolean isMore) {
		moreData = isMore;
	}
}
