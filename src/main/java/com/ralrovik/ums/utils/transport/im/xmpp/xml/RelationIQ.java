/*
 * Holds a friend's relation change as three strings: from, to and the new subscription value, with
 * no checks.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.xml;

/**
 * A relation change of a friend (rcs:roster set with a subscription).
 */
public class RelationIQ {

    private String from;
    private String to;
    /**
     * This is raw subscription text, and no fixed set of values is enforced.
     */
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

    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }
}
