/*
 * Holds the fields of an avatar-version notice as six independent strings with getters and
 * setters. It only stores what a caller sets and does no checks.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.xml;

/**
 * A new avatar version of a friend (rcs:avatar set).
 */
public class AvatarVersion {

    private String from;
    private String to;
    private String jid;
    /**
     * The version is text, so two versions compare as strings unless the caller parses them.
     */
    private String version;
    /**
     * The accessors keep the underscore of the field name: getNoti_kind and setNoti_kind.
     */
    private String noti_kind;
    private String text;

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

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getNoti_kind() {
        return noti_kind;
    }

    public void setNoti_kind(String noti_kind) {
        this.noti_kind = noti_kind;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
