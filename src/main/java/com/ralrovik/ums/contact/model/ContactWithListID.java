/*
 * Pairs a ContactBean with a list of contact-list IDs. Unlike ContactWithBothIDs, it has no
 * separate contact ID.
 */
package com.ralrovik.ums.contact.model;

import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.util.List;

public class ContactWithListID {
	private List<String> contactListID;
	private ContactBean contactInfo;

	public List<String> getContactListID() {
		return contactListID;
	}

	/**
	 * Keeps the given list reference without copying.
	 */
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
