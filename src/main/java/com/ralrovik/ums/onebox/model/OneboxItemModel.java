/*
 * Holds one row of a message box summary: a display name, unread and total counts, a contact id, a
 * chat type, a service type and several short text fields. All of them are set and read through
 * plain accessors with no logic between them.
 */
package com.ralrovik.ums.onebox.model;

/**
 * 
 * Description: OneboxItemModel.
 * 
 */
public class OneboxItemModel {
    /**
     * Every String field except serviceType starts as "", so readers of those fields need no null
     * check; serviceType starts as null.
     */
    private String displayName = "";
    private int unreadCount;
    /**
     * Starts at -1 rather than 0 until a contact id is set.
     */
    private long contactID = -1;
    private int chatType;
    private String mType = "";
    private String usr = "";
    private String ttl = "";
    private String txt = "";
    private String t = "";
	private String serviceType;
	private int allCount;

    public int getAllCount ()
    {
        return allCount;
    }
     
    public void setAllCount (int allCount )
    {
        this.allCount = allCount;
    }
    
    public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getContactID() {
        return contactID;
    }

    public void setContactID(long contactID) {
        this.contactID = contactID;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public String getUsr() {
        return usr;
    }

    public void setUsr(String usr) {
        this.usr = usr;
    }

    public String getTtl() {
        return ttl;
    }

    public void setTtl(String ttl) {
        this.ttl = ttl;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

}
