/*
 * Holds one friend's profile from an external service as plain fields with getters and setters,
 * and adds two helpers. toHeadImageInfo packs the friend's id, service type and photo URL into a
 * HeadImageInfo. The static delFileByType empties one service's head-image folders and touches no
 * instance, so it can run without any ThirdServiceFriend. Because the class is Serializable, every
 * field, selected and time included, is written when an instance is serialized.
 */
package com.ralrovik.ums.contact.model;

import java.io.Serializable;

import com.ralrovik.ums.utils.image.HeadImageInfo;

/**
 * A friend of a linked IM or SNS service as the local cache keeps it (ThirdServiceFriendDbHelper).
 */
public class ThirdServiceFriend implements Serializable {

    /**
     * A fixed UID lets serialized instances be read back as long as field types stay the same;
     * fields added later come back with their defaults.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The int counters start at 0 and the booleans at false until set; none of the setters checks
     * its value.
     */
    private int id;
    /**
     * Stored and returned unchanged as an int; this class gives its values no meaning.
     */
    private int isfriend;
    private int followersCount;
    private int friendCount;
    private String thirdFriendId;
    private String serviceType;
    private String displayName;
    private String firstname;
    private String lastname;
    private String friendlyname;
    private String signature;
    private String about;
    private String address;
    private String aimid;
    private String birthday;
    private String city;
    private String country;
    private String state;
    private String email;
    private String gender;
    private String language;
    private String phoneNumber;
    private String photoUrl;
    private String photobase;
    private String photoVersion;
    private String profileUrl;
    private String odUserId;
    private String simpleSortKey;
    private String data1;
    private String data2;
    private String data3;
    /**
     * favorite and selected are plain flags on the object, so a copy made by serialization keeps
     * them.
     */
    private boolean favorite;
    private boolean selected;
    private long time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsfriend() {
        return isfriend;
    }

    public void setIsfriend(int isfriend) {
        this.isfriend = isfriend;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }

    public String getThirdFriendId() {
        return thirdFriendId;
    }

    public void setThirdFriendId(String thirdFriendId) {
        this.thirdFriendId = thirdFriendId;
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

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getFriendlyname() {
        return friendlyname;
    }

    public void setFriendlyname(String friendlyname) {
        this.friendlyname = friendlyname;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAimid() {
        return aimid;
    }

    public void setAimid(String aimid) {
        this.aimid = aimid;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotobase() {
        return photobase;
    }

    public void setPhotobase(String photobase) {
        this.photobase = photobase;
    }

    public String getPhotoVersion() {
        return photoVersion;
    }

    public void setPhotoVersion(String photoVersion) {
        this.photoVersion = photoVersion;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getOdUserId() {
        return odUserId;
    }

    public void setOdUserId(String odUserId) {
        this.odUserId = odUserId;
    }

    public String getSimpleSortKey() {
        return simpleSortKey;
    }

    public void setSimpleSortKey(String simpleSortKey) {
        this.simpleSortKey = simpleSortKey;
    }

    public String getData1() {
        return data1;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public String getData3() {
        return data3;
    }

    public void setData3(String data3) {
        this.data3 = data3;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * time has a setter but no getter in this class.
     */
    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Builds a new HeadImageInfo on each call from the id, service type and photo URL, in that
     * order, which is the same order SnsProfileActivity uses for its own head image. Since Strings
     * are immutable, later setter calls here do not change an info that was already built.
     */
    public HeadImageInfo toHeadImageInfo() {
        return new HeadImageInfo(thirdFriendId, serviceType, photoUrl);
    }

    /**
     * Deletes the cached head images of one service's friends (after that service is unbound):
     * the files of both folders SnsHeadPhotoManager keeps them in.
     */
    public static void delFileByType(String serviceType) {
        // For a service type x, the two folders are sdcard/ralrovik/.head_image/x and
        // data/data/com.ralrovik.ums/head_image/x; a null type is concatenated as the text null.
        for (String dir : new String[] {"sdcard/ralrovik/.head_image/" + serviceType,
                "data/data/com.ralrovik.ums/head_image/" + serviceType}) {
            // listFiles returns null when the folder is missing, is not a folder or cannot be
            // read, so the null check turns those cases into a no-op.
            java.io.File[] files = new java.io.File(dir).listFiles();
            if (files != null) {
                for (java.io.File f : files) {
                    // The boolean result of delete is ignored, so a file that cannot be deleted
                    // stays without notice. Only top-level entries are visited, so a subfolder is
                    // removed only if it is already empty.
                    f.delete();
                }
            }
        }
    }
}
