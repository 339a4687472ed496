/*
 * Abstract, mutable and Serializable base that holds a message's id, owner, times, text and
 * numeric type and state fields. Subclasses inherit plain accessors with no checks, and no field
 * is derived from another.
 */
package com.ralrovik.ums.onebox.model;

import java.io.Serializable;

/**
 * Fields common to the messages of the inbox (Email extends it).
 */
public abstract class BaseMessage implements Serializable {

    private String msgId;
    /**
     * Both times are plain strings; nothing here parses or compares them.
     */
    private String localTime;
    private String serverTime;
    /**
     * The text and a text file path are kept side by side, and this class does not tie one to the
     * other.
     */
    private String txt;
    private String txtPath;
    private String userId;
    /**
     * The int fields start at 0, so an unset type, flag or status reads as 0.
     */
    private int msgType;
    private int readFlag;
    private int status;
    private int txtType;
    private int than2kb;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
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

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public String getTxtPath() {
        return txtPath;
    }

    public void setTxtPath(String txtPath) {
        this.txtPath = txtPath;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTxtType() {
        return txtType;
    }

    public void setTxtType(int txtType) {
        this.txtType = txtType;
    }

    public int getThan2kb() {
        return than2kb;
    }

    public void setThan2kb(int than2kb) {
        this.than2kb = than2kb;
    }

    /**
     * Fixed at 1, so serialized forms stay readable after compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;
}
