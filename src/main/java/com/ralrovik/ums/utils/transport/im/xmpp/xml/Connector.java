/*
 * Describes one connector as five strings with getters and setters. It keeps the values a caller
 * gives it and decides nothing itself.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.xml;

/**
 * A third-party IM connector from the rcs:disc reply; bind "1" means the user has bound it.
 */
public class Connector {

    private String from;
    private String to;
    private String jid;
    private String name;
    /**
     * This is a string, not a boolean, so a check against "1" must use equals. The field can still
     * be null until it is set.
     */
    private String bind;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBind() {
        return bind;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }
}
