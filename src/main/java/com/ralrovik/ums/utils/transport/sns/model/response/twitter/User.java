/*
 * Names one party of a Message with three strings: account, display name and user id. Message uses
 * it both for its sender and in its receiver list.
 */
package com.ralrovik.ums.utils.transport.sns.model.response.twitter;

/**
 * Sender or receiver of a direct message.
 */
public class User {

    /**
     * Each field stays null until set.
     */
    private String account;
    private String displayName;
    private String userId;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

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
