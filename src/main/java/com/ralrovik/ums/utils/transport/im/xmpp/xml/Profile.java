/*
 * Holds a friend's profile as thirty-seven strings with getters and setters and no other logic.
 * Some fields use upper-case names such as FN, N and BDAY, and others use camelCase such as aimId
 * and friendlyName. Each field is filled only by whoever calls its setter, and nothing here copies
 * one field into another.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.xml;

/**
 * A third-party friend's vCard, filled from an rcs:vcard reply.
 */
public class Profile {

    /**
     * This is the friend's own address, kept apart from from and to; all three are set
     * independently.
     */
    private String jid;
    private String from;
    private String to;
    /**
     * The accessor names repeat these field names in upper case, such as getFN, setGENDER and
     * getEMAIL.
     */
    private String FN;
    private String N;
    /**
     * Gender is raw text with no fixed set of values.
     */
    private String GENDER;
    /**
     * BDAY, BIRTHDAY and BIRTHDATE are three distinct fields, and none is derived from another. A
     * reader that wants a birth date may have to check each of them.
     */
    private String BDAY;
    /**
     * JABBERID is a field of its own and is not kept in step with jid.
     */
    private String JABBERID;
    private String URL;
    private String ADR;
    private String UID;
    private String NICKNAME;
    /**
     * FIRSTNAME and firstName, like LASTNAME and lastName, differ only in case and are separate
     * fields. setFIRSTNAME leaves getFirstName unchanged.
     */
    private String FIRSTNAME;
    private String LASTNAME;
    /**
     * The middle name has no camelCase counterpart.
     */
    private String MIDDLENAME;
    private String BIRTHDAY;
    private String BIRTHDATE;
    private String COUNTRY;
    private String CITY;
    private String EMAIL;
    /**
     * From this field on the names are camelCase, and they are set and read through getAimId,
     * setFriendlyName and so on.
     */
    private String aimId;
    private String firstName;
    private String lastName;
    private String friendlyName;
    private String about;
    private String state;
    private String children;
    private String religion;
    private String sexualOrientation;
    private String smoking;
    private String hairColor;
    /**
     * The time zone is held as text and is not parsed.
     */
    private String tz;
    /**
     * online, webAware and authRequired are strings, not booleans, so any value, including null,
     * passes through unchecked.
     */
    private String online;
    /**
     * The photo is held as one string, and nothing here decodes or fetches it.
     */
    private String photo;
    private String userType;
    private String webAware;
    private String authRequired;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFN() {
        return FN;
    }

    public void setFN(String FN) {
        this.FN = FN;
    }

    public String getN() {
        return N;
    }

    public void setN(String N) {
        this.N = N;
    }

    public String getGENDER() {
        return GENDER;
    }

    public void setGENDER(String GENDER) {
        this.GENDER = GENDER;
    }

    public String getBDAY() {
        return BDAY;
    }

    public void setBDAY(String BDAY) {
        this.BDAY = BDAY;
    }

    public String getJABBERID() {
        return JABBERID;
    }

    public void setJABBERID(String JABBERID) {
        this.JABBERID = JABBERID;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getADR() {
        return ADR;
    }

    public void setADR(String ADR) {
        this.ADR = ADR;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getNICKNAME() {
        return NICKNAME;
    }

    public void setNICKNAME(String NICKNAME) {
        this.NICKNAME = NICKNAME;
    }

    public String getFIRSTNAME() {
        return FIRSTNAME;
    }

    public void setFIRSTNAME(String FIRSTNAME) {
        this.FIRSTNAME = FIRSTNAME;
    }

    public String getLASTNAME() {
        return LASTNAME;
    }

    public void setLASTNAME(String LASTNAME) {
        this.LASTNAME = LASTNAME;
    }

    public String getMIDDLENAME() {
        return MIDDLENAME;
    }

    public void setMIDDLENAME(String MIDDLENAME) {
        this.MIDDLENAME = MIDDLENAME;
    }

    public String getBIRTHDAY() {
        return BIRTHDAY;
    }

    public void setBIRTHDAY(String BIRTHDAY) {
        this.BIRTHDAY = BIRTHDAY;
    }

    public String getBIRTHDATE() {
        return BIRTHDATE;
    }

    public void setBIRTHDATE(String BIRTHDATE) {
        this.BIRTHDATE = BIRTHDATE;
    }

    public String getCOUNTRY() {
        return COUNTRY;
    }

    public void setCOUNTRY(String COUNTRY) {
        this.COUNTRY = COUNTRY;
    }

    public String getCITY() {
        return CITY;
    }

    public void setCITY(String CITY) {
        this.CITY = CITY;
    }

    public String getEMAIL() {
        return EMAIL;
    }

    public void setEMAIL(String EMAIL) {
        this.EMAIL = EMAIL;
    }

    public String getAimId() {
        return aimId;
    }

    public void setAimId(String aimId) {
        this.aimId = aimId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getChildren() {
        return children;
    }

    public void setChildren(String children) {
        this.children = children;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public String getSexualOrientation() {
        return sexualOrientation;
    }

    public void setSexualOrientation(String sexualOrientation) {
        this.sexualOrientation = sexualOrientation;
    }

    public String getSmoking() {
        return smoking;
    }

    public void setSmoking(String smoking) {
        this.smoking = smoking;
    }

    public String getHairColor() {
        return hairColor;
    }

    public void setHairColor(String hairColor) {
        this.hairColor = hairColor;
    }

    public String getTz() {
        return tz;
    }

    public void setTz(String tz) {
        this.tz = tz;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getWebAware() {
        return webAware;
    }

    public void setWebAware(String webAware) {
        this.webAware = webAware;
    }

    public String getAuthRequired() {
        return authRequired;
    }

    public void setAuthRequired(String authRequired) {
        this.authRequired = authRequired;
    }
}
