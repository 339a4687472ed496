package com.ralrovik.ums.contact.model;

/**
 * An account with the time of the profile the client holds for it.
 */
public class AccountWithTimestampObj {

    private String userAccount;
    private String timeStamp;

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
