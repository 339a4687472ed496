/*
 * Keep-alive message whose sendMessage just asks XmppManager to send a heartbeat on the
 * connection. It stores no packet ID, and its processResponse does nothing with any reply.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.msg;

import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;

public class HeartBeatMessage extends XmppMessage {

    public HeartBeatMessage() {
        setTime(System.currentTimeMillis());
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.HEARTBEAT;
    }

    @Override
    public void sendMessage(XMPPConnection connection) {
        XmppManager.getInstance().xmppSendHeartBeat(connection);
    }

    @Override
    public void processResponse(Packet packet) {
    }

}
