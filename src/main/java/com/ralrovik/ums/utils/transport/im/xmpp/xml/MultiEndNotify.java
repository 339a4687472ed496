/*
 * Holds one change notice made on another end of the same account, as eleven strings with getters
 * and setters. It carries the packet addresses and id, the kind of change and its object, the
 * group data, and presence-like text fields. Nothing is parsed or checked, so any field may be
 * null.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.xml;

/**
 * A roster change made on another end of the same account (rcs:mutli-end:notify).
 */
public class MultiEndNotify {

    private String from;
    private String to;
    private String id;
    /**
     * The kind of change is raw text, not an enum.
     */
    private String notiKind;
    private String operObject;
    private String groupId;
    /**
     * The accessors keep the lower-case r: getGrouprelation and setGrouprelation.
     */
    private String grouprelation;
    private String text;
    /**
     * show, status and freeText are independent strings, and setting any of them does not touch
     * text.
     */
    private String show;
    private String status;
    private String freeText;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNotiKind() {
        return notiKind;
    }

    public void setNotiKind(String notiKind) {
        this.notiKind = notiKind;
    }

    public String getOperObject() {
        return operObject;
    }

    public void setOperObject(String operObject) {
        this.operObject = operObject;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGrouprelation() {
        return grouprelation;
    }

    public void setGrouprelation(String grouprelation) {
        this.grouprelation = grouprelation;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFreeText() {
        return freeText;
    }

    public void setFreeText(String freeText) {
        this.freeText = freeText;
    }
}
