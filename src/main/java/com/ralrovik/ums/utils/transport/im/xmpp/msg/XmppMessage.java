package com.ralrovik.ums.utils.transport.im.xmpp.msg;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;

/**
 * A request queued on XmppManager.xmppWriteQueue. The write thread sends it; when it got an id it
 * waits in waitResponseQueue until the IQ with that id arrives, or until it times out, when
 * processResponse is called with null.
 */
public abstract class XmppMessage {

    /** How long a message may wait, in the write queue and then for its reply. */
    private static final long TIMEOUT = 30 * 1000L;

    public enum MessageType {
        LOGIN, LOGOUT, HEARTBEAT, IMMESSAGE, ADD3RD_FRIEND, BIND3RD_ACCOUNT, BIND3RD_ACCOUNTOUATH,
        DEL3RD_FRIEND, INIT_UMS_PRESENCE, LOGOUT3RD, PUBLISH_AVATAR, REQUEST_FRIEND_PROFILE,
        REQUEST_IS_UMSUSER, SET_PROFILE, THIRD_ADDFRIEND_RESPONSE, UNBIND_THIRDACCOUNT, UPDATE_PRESENCE,
        GET_AVATAR
    }

    private long time;

    private String id;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isTimeout() {
        return System.currentTimeMillis() - time > TIMEOUT;
    }

    public abstract MessageType getMessageType();

    public abstract void sendMessage(XMPPConnection connection);

    public abstract void processResponse(Packet packet);
}
