/*
 * Carries one account's public profile as five String fields, each null until its setter is
 * called. The getters return exactly what was set, with no checks or conversion, and unlike
 * MyProfile the class is not Serializable.
 */
package com.ralrovik.ums.contact.model;

/**
 * The public profile of one account (POST /v1/profiles/get/multi).
 */
public class PublicProfileObj {

    /**
     * account and userId are independent; nothing here ties one to the other.
     */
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

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
