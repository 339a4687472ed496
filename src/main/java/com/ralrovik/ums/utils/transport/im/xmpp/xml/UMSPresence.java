/*
 * Holds one app user's presence as eight strings with getters and setters: the packet's from, type
 * and ask, the person data nick, logo and sign, and show and status. Nothing is parsed or checked,
 * so any field may be null.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.xml;

/**
 * Presence of an app user: show, status and the person extension (nick, logo, sign).
 */
public class UMSPresence {

    private String from;
    private String type;
    private String ask;
    /**
     * nick, logo and sign match the three attributes that PersencePerson writes; logo is a string,
     * not an image.
     */
    private String nick;
    private String logo;
    private String sign;
    /**
     * show and status are raw text and are not mapped to a presence mode here.
     */
    private String show;
    private String status;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAsk() {
        return ask;
    }

    public void setAsk(String ask) {
        this.ask = ask;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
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
}
