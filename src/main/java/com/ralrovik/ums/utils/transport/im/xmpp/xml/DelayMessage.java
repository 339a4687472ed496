/*
 * Holds one offline message as four strings: sender, receiver, body and the delay stamp.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.xml;

/**
 * An offline message with its delay stamp.
 */
public class DelayMessage {

    private String from;
    private String to;
    private String body;
    /**
     * The stamp stays as text, and turning it into a date is left to the reader; a missing stamp
     * stays null.
     */
    private String stamptime;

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

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getStamptime() {
        return stamptime;
    }

    public void setStamptime(String stamptime) {
        this.stamptime = stamptime;
    }
}
