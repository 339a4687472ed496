/*
 * Holds the fields of one user profile as a plain JavaBean. Every field is private and starts
 * null, and is read and written only through its getter and setter, with no checks, conversion or
 * derived values. The class implements Serializable, so an instance can be written whole through
 * Java serialization; each of its fields is a String, a Date or an enum, and all three of those
 * are serializable.
 */
package com.ralrovik.ums.contact.model;

import java.io.Serializable;

import com.ralrovik.ums.base.Person;

import java.util.Date;

/**
 * The user's own profile (CAB /v1/profiles/me), cached by MyProfileDbHelper.
 */
public class MyProfile implements Serializable {

    /**
     * Kept fixed so that streams written earlier can still be read. With an equal UID, Java
     * serialization fills fields added since then with null and drops fields that were removed,
     * but a field whose type changes makes reading fail.
     */
    private static final long serialVersionUID = 1L;

    private String userId;
    private String userAccount;
    private String firstName;
    private String displayName;
    /**
     * The getter returns this Date object itself, not a copy, so a caller that changes it through
     * setTime changes this profile too.
     */
    private Date birthDay;
    /**
     * Uses the Sex enum nested in the base Person class; it is null until a value is set.
     */
    private Person.Sex sex;
    private String city;
    private String province;
    private String compony;
    private String school;
    private String signature;
    private String homepage;
    private String myEmailAddress;
    private String myMobilePhone;
    private String photoBase;
    private String photoUrl;
    private String photoType;
    private String privacy;
    /**
     * etag and lastUpdate are kept as opaque text; nothing here parses, compares or updates them.
     */
    private String etag;
    private String lastUpdate;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Date getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(Date birthDay) {
        this.birthDay = birthDay;
    }

    public Person.Sex getSex() {
        return sex;
    }

    public void setSex(Person.Sex sex) {
        this.sex = sex;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCompony() {
        return compony;
    }

    public void setCompony(String compony) {
        this.compony = compony;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getHomepage() {
        return homepage;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public String getMyEmailAddress() {
        return myEmailAddress;
    }

    public void setMyEmailAddress(String myEmailAddress) {
        this.myEmailAddress = myEmailAddress;
    }

    public String getMyMobilePhone() {
        return myMobilePhone;
    }

    public void setMyMobilePhone(String myMobilePhone) {
        this.myMobilePhone = myMobilePhone;
    }

    public String getPhotoBase() {
        return photoBase;
    }

    public void setPhotoBase(String photoBase) {
        this.photoBase = photoBase;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * This class has no setter for photoType, so on an instance filled through the setters this
     * returns null.
     */
    public String getPhotoType() {
        return photoType;
    }
}
