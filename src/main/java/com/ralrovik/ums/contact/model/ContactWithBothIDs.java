/*
 * Plain holder pairing one contact's data with its single contact ID and a list of contact-list
 * IDs.
 */
package com.ralrovik.ums.contact.model;

import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.util.List;

public class ContactWithBothIDs {
	/**
	 * A list, so one contact can carry several contact-list IDs. It is null until set.
	 */
	private List<String> contactListID;
	private String contactID;
	private ContactBean contactInfo;

	public String getContactID() {
		return contactID;
	}

	public void setContactID(String contactID) {
		this.contactID = contactID;
	}

	public List<String> getContactListID() {
		return contactListID;
	}

	public void setContactListID(List<String> contactListID) {
		this.contactListID = contactListID;
	}

	public ContactBean getContactInfo() {
		return contactInfo;
	}

	public void setContactInfo(ContactBean contactInfo) {
		this.contactInfo = contactInfo;
	}
}
