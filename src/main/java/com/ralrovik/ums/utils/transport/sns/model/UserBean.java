/*
 * Pairs a user id with a thumbnail address and a type string. All three are strings stored and
 * returned unchanged, and the class does no fetching itself.
 */
package com.ralrovik.ums.utils.transport.sns.model;

/**
 * Network user with a head image to fetch.
 */
public class UserBean {

    private String userid;
    private String thumbnailUrl;
    private String type;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
