/*
 * Carries the outcome of a contact operation: a Result, the related contact IDs and three separate
 * version strings, all read and written through plain accessors with no logic.
 */
package com.ralrovik.ums.contact.model;

import java.util.List;

public class ContactResult {
	/**
	 * Stays null until setResult is called, because no default Result is created.
	 */
	private Result result;
	/**
	 * 级联联系人id，contactList
	 */
	private List<String> contactIDs;
	/**
	 * The three version strings are independent fields. Nothing here keeps them in step with each
	 * other or with contactIDs.
	 */
	private String addrBookVersion;
	private String contactsVersion;
	private String contactListVersion;

	/**
	 * @return the contactIDs
	 */
	public List<String> getContactIDs() {
		return contactIDs;
	}

	/**
	 * @param contactIDs
	 *            the contactIDs to set
	 */
	public void setContactIDs(List<String> contactIDs) {
		// Stores the caller's list reference as is, so later changes to that list show through
		// getContactIDs.
		this.contactIDs = contactIDs;
	}

	/**
	 * @return the result
	 */
	public Result getResult() {
		return result;
	}

	/**
	 * @param result
	 *            the result to set
	 */
	public void setResult(Result result) {
		this.result = result;
	}

	public String getAddrBookVersion() {
		return addrBookVersion;
	}

	public void setAddrBookVersion(String addrBookVersion) {
		this.addrBookVersion = addrBookVersion;
	}

	public String getContactsVersion() {
		return contactsVersion;
	}

	public void setContactsVersion(String contactsVersion) {
		this.contactsVersion = contactsVersion;
	}

	public String getContactListVersion() {
		return contactListVersion;
	}

	public void setContactListVersion(String contactListVersion) {
		this.contactListVersion = contactListVersion;
	}

}
