package com.ralrovik.ums.utils.transport.syncml.pim.bean;

/**
 * Модель объекта, предназначенного для хранения данных, полученных от сервера после синхронизации /同步后，从服务器返回的数据对象，用于保存
 *
 */
public class VcardInfo {
/**
 * Both strings start as "", so their getters stay non-null unless a setter stores null.
 */
private String strContactsUID = "";//联系人Id UID
	
	private String strVcardInfo = "";//联系人信息
	
	/**
	 * 返回UID值
	 * @return strContactsUID
	 */
	public String getStrContactsUID() {
		return strContactsUID;
	}
	/**
	 * 设置strContactsUID值
	 * @param contactsUID strContactsUID
	 */
	public void setStrContactsUID(String contactsUID) {
		strContactsUID = contactsUID;
	}
	/**
	 * 返回Vcard值
	 * @return strVcardInfo
	 */
	public String getStrVcardInfo() {
		return strVcardInfo;
	}
	/**
	 * 设置strVcardInfo值
	 * @param vcardInfo strVcardInfo
	 */
	public void setStrVcardInfo(String vcardInfo) {
		strVcardInfo = vcardInfo;
	}
	/**
	 * Unlike the strings, contact is null until setContact is called.
	 */
	private ContactBean contact;

	public ContactBean getContact() {
		return contact;
	}
	public void setContact(ContactBean contact) {
		this.contact = contact;
	}

}
