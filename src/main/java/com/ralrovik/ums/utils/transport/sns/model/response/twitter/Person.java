/*
 * Holds one serializable profile: a nested Location, a set of string attributes, three int counts
 * and a verified flag, all read and written through plain accessors. Nothing here checks or
 * converts a value, so any string may be null and any number reads 0 until set.
 */
package com.ralrovik.ums.utils.transport.sns.model.response.twitter;

import java.io.Serializable;

/**
 * Twitter profile.
 */
public class Person implements Serializable {

    /**
     * Set to 1 so serialized profiles stay readable after compatible field changes; a new value
     * makes older data fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Its class is Serializable too; without that, serializing a Person whose location is set
     * would throw NotSerializableException. It is null unless set, so callers check it before
     * reading its parts.
     */
    private Location location;
    private String displayName;
    private String status;
    /**
     * Held as a string, so ids are compared with equals, not ==.
     */
    private String userId;
    private String thumbnailUrl;
    /**
     * Kept apart from displayName; neither is derived from the other.
     */
    private String screenName;
    private String profileUrl;
    private String aboutMe;
    private String gender;
    /**
     * One plain string, not a list of photos; nothing here splits or checks it.
     */
    private String photos;
    private String groupId;
    private String msUserType;
    private String profileSong;
    private String profileVideo;
    private String scaredOf;
    private String sexualOrientation;
    /**
     * Primitive ints default to 0, so an age or count that was never set cannot be told apart from
     * a real 0. A caller that needs that distinction must track it separately.
     */
    private int age;
    private int followersCount;
    private int friendCount;
    /**
     * False until set, so a missing value reads as not verified.
     */
    private boolean verified;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPhotos() {
        return photos;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMsUserType() {
        return msUserType;
    }

    public void setMsUserType(String msUserType) {
        this.msUserType = msUserType;
    }

    public String getProfileSong() {
        return profileSong;
    }

    public void setProfileSong(String profileSong) {
        this.profileSong = profileSong;
    }

    public String getProfileVideo() {
        return profileVideo;
    }

    public void setProfileVideo(String profileVideo) {
        this.profileVideo = profileVideo;
    }

    public String getScaredOf() {
        return scaredOf;
    }

    public void setScaredOf(String scaredOf) {
        this.scaredOf = scaredOf;
    }

    public String getSexualOrientation() {
        return sexualOrientation;
    }

    public void setSexualOrientation(String sexualOrientation) {
        this.sexualOrientation = sexualOrientation;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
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

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
