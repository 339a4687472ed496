/*
 * Plain holder of the e-mail service's settings. Every scalar value is kept as a string, exactly
 * as read or as it will be sent. The two address lists are null until set. No accessor copies or
 * checks anything, so callers share the list instances they pass in or get back.
 */
package com.ralrovik.ums.more.setting.model;

import java.util.List;

/**
 * The e-mail settings of the account (one "property" of the e-mail service).
 */
public class EmailProperty {

    private String name;
    private String active;
    private String activeNotify;
    private String clipper;
    private String defaultAddrid;
    private String display;
    private String emailAlias;
    /**
     * Start and end times are plain strings; this class checks no format or order between them.
     */
    private String startTime;
    private String endTime;
    private String replyInfo;
    private String signature;
    private String status;
    private String autoReply;
    /**
     * Stored by reference, so changes made through the list a getter returns are seen by everyone
     * holding this object.
     */
    private List<String> filterEmail;
    private List<String> notifyerEmail;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getActiveNotify() {
        return activeNotify;
    }

    public void setActiveNotify(String activeNotify) {
        this.activeNotify = activeNotify;
    }

    public String getClipper() {
        return clipper;
    }

    public void setClipper(String clipper) {
        this.clipper = clipper;
    }

    public String getDefaultAddrid() {
        return defaultAddrid;
    }

    public void setDefaultAddrid(String defaultAddrid) {
        this.defaultAddrid = defaultAddrid;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getEmailAlias() {
        return emailAlias;
    }

    public void setEmailAlias(String emailAlias) {
        this.emailAlias = emailAlias;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getReplyInfo() {
        return replyInfo;
    }

    public void setReplyInfo(String replyInfo) {
        this.replyInfo = replyInfo;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAutoReply() {
        return autoReply;
    }

    /**
     * autoReply and replyInfo are separate fields; nothing in this class keeps them consistent.
     */
    public void setAutoReply(String autoReply) {
        this.autoReply = autoReply;
    }

    public List<String> getFilterEmail() {
        return filterEmail;
    }

    /**
     * Accepts null, in which case getFilterEmail returns null, so callers that iterate the list
     * must check for it first.
     */
    public void setFilterEmail(List<String> filterEmail) {
        this.filterEmail = filterEmail;
    }

    public List<String> getNotifyerEmail() {
        return notifyerEmail;
    }

    public void setNotifyerEmail(List<String> notifyerEmail) {
        this.notifyerEmail = notifyerEmail;
    }
}
