package com.ralrovik.ums.utils.transport.syncml.pim.bean;

/**
 * The no-arg constructor leaves both strings as "" and flag at 0. The field comment gives flag as
 * marking a delete node, but this class never checks which values it holds.
 */
public class FastVcardInfo {
	/**
	 * 联系人的UID
	 */
	private String strContactsUID = "";

	/**
	 * 与上次保存的Vcard是否一致
	 */
	private String strVcardInfo = "";
	
	/**
	 * 是否为删除节点
	 */
	private int flag = 0;

	public FastVcardInfo() {

	}

	/**
	 * Arguments are stored without null checks, so a null passed here replaces the "" default.
	 */
	public FastVcardInfo(String strContactsUID, String strVcardInfo, int flag) {
		this.strContactsUID = strContactsUID;
		this.strVcardInfo = strVcardInfo;
		this.flag = flag;
	}
	
	/**
	 * @return the flag
	 */
	public int getFlag() {
		return flag;
	}

	/**
	 * @param flag the flag to set
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * @return the strContactsUID
	 */
	public String getStrContactsUID() {
		return strContactsUID;
	}

	/**
	 * @param contactsUID
	 *            the strContactsUID to set
	 */
	public void setStrContactsUID(String contactsUID) {
		strContactsUID = contactsUID;
	}

	/**
	 * @return the strVcardInfo
	 */
	public String getStrVcardInfo() {
		return strVcardInfo;
	}

	/**
	 * @param vcardInfo
	 *            the strVcardInfo to set
	 */
	public void setStrVcardInfo(String vcardInfo) {
		strVcardInfo = vcardInfo;
	}

}
