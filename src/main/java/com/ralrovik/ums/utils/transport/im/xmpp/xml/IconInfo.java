/*
 * Holds the avatar data of a friend as six strings with getters and setters; it decodes nothing.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.xml;

/**
 * Avatar data of a friend (rcs:avatar publish).
 */
public class IconInfo {

    private String from;
    private String to;
    private String jid;
    private String version;
    /**
     * The image type is text, stored separately from the image data.
     */
    private String icontype;
    /**
     * The image itself is kept as a single string, and any decoding is done by the reader.
     */
    private String icondata;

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

    public String getIcontype() {
        return icontype;
    }

    public void setIcontype(String icontype) {
        this.icontype = icontype;
    }

    public String getIcondata() {
        return icondata;
    }

    public void setIcondata(String icondata) {
        this.icondata = icondata;
    }
}
