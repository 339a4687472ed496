package com.ralrovik.ums.utils.transport.im.xmpp.xml;

/**
 * The delay stamp of an offline message.
 */
public class DelayMessageExt {

    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
