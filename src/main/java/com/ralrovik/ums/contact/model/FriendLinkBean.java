/*
 * Links a contact ID to a friend ID together with a server type string. All three are set by the
 * constructor and can be replaced afterwards through setters.
 */
package com.ralrovik.ums.contact.model;

public class FriendLinkBean {
	private String contactID;
	private String friendID;
	private String serverType;

	public FriendLinkBean(String cid, String fid, String type) {
		contactID = cid;
		friendID = fid;
		serverType = type;
	}

	public String getContactID() {
		return contactID;
	}

	public void setContactID(String cid) {
		contactID = cid;
	}

	public String getFriendID() {
		return friendID;
	}

	public void setFriendID(String fid) {
		friendID = fid;
	}

	public String getServerType() {
		return serverType;
	}

	/**
	 * Writes serverType, the value that getServerType returns, even though the method name
	 * differs.
	 */
	public void setServer(String type) {
		serverType = type;
	}

}
