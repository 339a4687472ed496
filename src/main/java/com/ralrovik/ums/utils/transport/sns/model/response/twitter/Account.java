/*
 * Holds the display name and user id of one receiver; To gathers these in its accounts list, and
 * both fields stay null until their setters run.
 */
package com.ralrovik.ums.utils.transport.sns.model.response.twitter;

/**
 * One account of a "to" list.
 */
public class Account {

    private String displayName;
    private String userId;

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
}
