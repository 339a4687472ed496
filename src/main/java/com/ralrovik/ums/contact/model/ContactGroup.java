/*
 * Holds one contact group on top of PersonGroup: version strings, a note, the member ContactBean
 * list and a checked flag. setChecked pushes that flag down to every member that is in the list at
 * the time of the call.
 */
package com.ralrovik.ums.contact.model;

import com.ralrovik.ums.base.PersonGroup;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人组类，继承PersonGroup新增该组下所有联系人的list
 */
public class ContactGroup extends PersonGroup implements Serializable {
	private static final long serialVersionUID = 1L;
	private String addressBookVersion;
	private String friendGroupNote;
	private List<ContactBean> contactList;
	private boolean checked;// 是否选中
	private String contactListsVersion;

	public List<ContactBean> getContactList() {
		return contactList;
	}

	public void setContactList(List<ContactBean> contactList) {
		this.contactList = contactList;
	}

	public String getAddressBookVersion() {
		return addressBookVersion;
	}

	public void setAddressBookVersion(String addressBookVersion) {
		this.addressBookVersion = addressBookVersion;
	}

	public String getFriendGroupNote() {
		return friendGroupNote;
	}

	public void setFriendGroupNote(String friendGroupNote) {
		this.friendGroupNote = friendGroupNote;
	}

	/**
	 * Creates the list on first use, so a group that never received setContactList can still
	 * collect members. Setters elsewhere store the caller's list reference without copying it.
	 */
	public void addContactModel(ContactBean contact) {
		if (contactList == null) {
			contactList = new ArrayList<ContactBean>();
		}
		contactList.add(contact);
	}

	/**
	 * @return the checked
	 */
	public boolean isChecked() {
		return checked;
	}

	public String getContactListsVersion() {
		return contactListsVersion;
	}

	public void setContactListsVersion(String contactListsVersion) {
		this.contactListsVersion = contactListsVersion;
	}

	/**
	 * 设置选中状态，并同步到组内所有联系人
	 *
	 * @param checked
	 *            the checked to set
	 */
	public void setChecked(boolean checked) {

		// The group's own flag is stored before the cascade, so it is updated even when the group
		// has no members.
		this.checked = checked;
		// A null or empty list skips the loop. Contacts added later through addContactModel keep
		// their own checked value until setChecked runs again.
		if (contactList != null && contactList.size() > 0) {
			for (ContactBean each : contactList) {
				each.setChecked(checked);
			}
		}
	}
}
