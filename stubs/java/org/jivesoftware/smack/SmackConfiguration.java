// Stand-in (own code): part of the small working replacement of the smack-3 variant the app calls.
package org.jivesoftware.smack;

/** Global settings: the reply timeout, and the keep-alive interval the app sets (this replacement sends none). */
public final class SmackConfiguration {

    private static int packetReplyTimeout = 5000;
    private static int keepAliveInterval = 30000;

    private SmackConfiguration() {
    }

    public static int getPacketReplyTimeout() {
        return packetReplyTimeout <= 0 ? 5000 : packetReplyTimeout;
    }

    public static void setPacketReplyTimeout(int timeout) {
        packetReplyTimeout = timeout;
    }

    public static void setKeepAliveInterval(int interval) {
        keepAliveInterval = interval;
    }
}
