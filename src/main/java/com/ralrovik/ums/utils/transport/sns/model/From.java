/*
 * Describes the author attached to an Album or Comment by display name, user id and three address
 * or picture strings. All fields are strings set and returned unchanged, and each is null until
 * set.
 */
package com.ralrovik.ums.utils.transport.sns.model;

/**
 * Author of a feed item or comment.
 */
public class From {

    private String displayName;
    private String userId;
    private String thumbnailUrl;
    private String profileUrl;
    /**
     * A single string, not a list, and nothing here splits or parses it.
     */
    private String photos;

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

    public String getPhotos() {
        return photos;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }
}
