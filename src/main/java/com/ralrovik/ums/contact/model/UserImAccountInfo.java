/*
 * Keeps one IM account's login settings and profile details as private fields, all filled through
 * setters with no checks. Only imAccount, imPassword, imType, imSign, autoSignIn and
 * connectService can be read back through getters; the other fourteen fields are write-only in
 * this class. Unlike ThirdServiceFriend, the class is not Serializable.
 */
package com.ralrovik.ums.contact.model;

/**
 * One IM account of the user (ICQ, Facebook chat, ...) with its login and profile fields.
 */
public class UserImAccountInfo {

    /**
     * Every String field starts null, and each setter stores the given value unchanged, empty
     * strings included.
     */
    private String imAccount;
    private String imPassword;
    /**
     * imType is free text; nothing here limits it to particular values.
     */
    private String imType;
    private String imSign;
    private String imName;
    private String imUserId;
    private String nickname;
    private String firstname;
    private String lastname;
    private String gender;
    private String birthday;
    private String city;
    private String country;
    private String state;
    private String website;
    private String about;
    private String icqid;
    /**
     * imTime is a long that starts at 0; it is stored as given and has no getter here.
     */
    private long imTime;
    /**
     * Both flags read false until their setters are called.
     */
    private boolean autoSignIn;
    private boolean connectService;

    public String getImAccount() {
        return imAccount;
    }

    public void setImAccount(String imAccount) {
        this.imAccount = imAccount;
    }

    public String getImPassword() {
        return imPassword;
    }

    public void setImPassword(String imPassword) {
        this.imPassword = imPassword;
    }

    public String getImType() {
        return imType;
    }

    public void setImType(String imType) {
        this.imType = imType;
    }

    public String getImSign() {
        return imSign;
    }

    public void setImSign(String imSign) {
        this.imSign = imSign;
    }

    public boolean isAutoSignIn() {
        return autoSignIn;
    }

    public void setAutoSignIn(boolean autoSignIn) {
        this.autoSignIn = autoSignIn;
    }

    public boolean isConnectService() {
        return connectService;
    }

    public void setConnectService(boolean connectService) {
        this.connectService = connectService;
    }

    public void setImName(String imName) {
        this.imName = imName;
    }

    public void setImUserId(String imUserId) {
        this.imUserId = imUserId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setIcqid(String icqid) {
        this.icqid = icqid;
    }

    public void setImTime(long imTime) {
        this.imTime = imTime;
    }
}
