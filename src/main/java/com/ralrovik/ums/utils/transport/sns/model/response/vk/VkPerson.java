/*
 * Holds one profile as plain strings plus a list of Addresses objects from another package. Unlike
 * Person, it is not Serializable and has no nested Location.
 */
package com.ralrovik.ums.utils.transport.sns.model.response.vk;

import com.ralrovik.ums.utils.transport.sns.model.response.od.Addresses;
import java.util.List;

/**
 * VKontakte profile.
 */
public class VkPerson {

    private String displayName;
    private String userId;
    /**
     * Kept apart from photos; neither is derived from the other.
     */
    private String thumbnailUrl;
    private String profileUrl;
    private String gender;
    /**
     * Null until set, not an empty list, so callers check for null before iterating.
     */
    private List<Addresses> addresses;
    /**
     * One string, not a list; nothing here splits it.
     */
    private String photos;
    /**
     * Kept as a raw string with no date parsing here, so its format is whatever the setter
     * received.
     */
    private String birthday;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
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

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public List<Addresses> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<Addresses> addresses) {
        this.addresses = addresses;
    }

    public String getPhotos() {
        return photos;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
