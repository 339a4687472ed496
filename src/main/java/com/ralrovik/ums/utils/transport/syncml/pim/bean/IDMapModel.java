package com.ralrovik.ums.utils.transport.syncml.pim.bean;

/**
 * 
 * 客户端与服务器端Map表标记 JavaBean
 * 
 * 
 */
public class IDMapModel {
	private String strUid = "";
	private String strLocURI = "";

	/**
	 * Pairs one strUid with one strLocURI. Both start as "" and setters store values as given.
	 */
	public IDMapModel() {
	}

	
	/**
	 * @return the strLocURI
	 */
	public String getStrLocURI() {
		return strLocURI;
	}

	/**
	 * @param locURI
	 *            the strLocURI to set
	 */
	public void setStrLocURI(String locURI) {
		strLocURI = locURI;
	}

	/**
	 * @return the strUid
	 */
	public String getStrUid() {
		return strUid;
	}

	/**
	 * @param strUid
	 *            the strUid to set
	 */
	public void setStrUid(String strUid) {
		this.strUid = strUid;
	}

}
