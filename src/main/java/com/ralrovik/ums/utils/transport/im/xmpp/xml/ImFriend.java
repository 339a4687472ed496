/*
 * Holds one third-party friend from a roster push as eight strings with getters and setters. It
 * keeps what the caller sets and checks nothing.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.xml;

/**
 * A third-party friend from an rcs:roster push.
 */
public class ImFriend {

    private String from;
    private String to;
    /**
     * jid is its own field, set independently of from and to.
     */
    private String jid;
    private String name;
    /**
     * ask and subscription are kept as raw strings, and neither is mapped to a state here.
     */
    private String ask;
    /**
     * The group name and group id are stored apart; setting one leaves the other unchanged.
     */
    private String group;
    private String groupid;
    private String subscription;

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

    public String getAsk() {
        return ask;
    }

    public void setAsk(String ask) {
        this.ask = ask;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }
}
