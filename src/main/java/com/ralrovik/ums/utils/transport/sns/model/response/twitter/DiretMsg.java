/*
 * Holds one message as a flat, serializable record of six strings and two int codes. Unlike
 * Message, it keeps the other party as a plain user id and display name rather than as nested User
 * objects.
 */
package com.ralrovik.ums.utils.transport.sns.model.response.twitter;

import java.io.Serializable;

/**
 * One Twitter direct message row, as stored by DirectMsgDbHelper.
 */
public class DiretMsg implements Serializable {

    /**
     * Fixed at 1 so stored instances stay readable after compatible changes; changing it makes old
     * serialized data fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String messageId;
    private String userId;
    private String displayName;
    private String message;
    /**
     * Two separate time strings are kept, and nothing here converts one into the other.
     */
    private String timeSend;
    private String localTimeSend;
    /**
     * Both int codes read 0 until set.
     */
    private int sender;
    private int sendType;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTimeSend() {
        return timeSend;
    }

    public void setTimeSend(String timeSend) {
        this.timeSend = timeSend;
    }

    public String getLocalTimeSend() {
        return localTimeSend;
    }

    public void setLocalTimeSend(String localTimeSend) {
        this.localTimeSend = localTimeSend;
    }

    public int getSender() {
        return sender;
    }

    public void setSender(int sender) {
        this.sender = sender;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }
}
