/*
 * ListProfileObj is a plain holder filled field by field with no checks. Every value, including
 * lastUpdate, is kept as a string and stays null until set.
 */
package com.ralrovik.ums.contact.model;

/**
 * One entry of the friends' profile list (GET /v1/profiles/all/friends/v2).
 */
public class ListProfileObj {

    private String account;
    private String userId;
    private String photoUrl;
    private String note;
    private String lastUpdate;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Nothing is parsed here: lastUpdate comes back exactly as it was set, so any comparison by
     * time has to read the string's format itself.
     */
    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
