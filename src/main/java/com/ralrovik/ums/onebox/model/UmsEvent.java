/*
 * Mutable holder of one event row; every field is a string and is stored exactly as set, with no
 * checks.
 */
package com.ralrovik.ums.onebox.model;

/**
 * A friend-request event (table of UmsEventDbHelper).
 */
public class UmsEvent {

    private String msgId;
    private String userId;
    private String sender;
    private String receiver;
    private String thirdType;
    /**
     * Kept as given; this class neither reads nor validates it.
     */
    private String authInfo;
    /**
     * The accessors keep the spelling groudId, so callers must use getGroudId and setGroudId.
     */
    private String groudId;
    /**
     * localTime and serverTime are separate strings; nothing here relates them or parses them.
     */
    private String localTime;
    private String serverTime;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getThirdType() {
        return thirdType;
    }

    public void setThirdType(String thirdType) {
        this.thirdType = thirdType;
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    public String getGroudId() {
        return groudId;
    }

    public void setGroudId(String groudId) {
        this.groudId = groudId;
    }

    public String getLocalTime() {
        return localTime;
    }

    public void setLocalTime(String localTime) {
        this.localTime = localTime;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }
}
