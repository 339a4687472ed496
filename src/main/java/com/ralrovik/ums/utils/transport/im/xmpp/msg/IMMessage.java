/*
 * Wraps a chat Message and its receiver account for sending through XmppManager, and stores the
 * packet ID that comes back. It has no listener and ignores replies. It overrides isTimeout to
 * return false, so the timeout check reports false for it no matter how old it is.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.msg;

import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class IMMessage extends XmppMessage {

    private String receiverAccount;
    /**
     * sendMessage reads this together with receiverAccount, so both should be set before sending.
     */
    private Message message;

    @Override
    public MessageType getMessageType() {
        return MessageType.IMMESSAGE;
    }

    @Override
    public void sendMessage(XMPPConnection connection) {
        String sendID = XmppManager.getInstance().xmppSendIMMessage(
                connection, receiverAccount, message);
        setId(sendID);
    }

    @Override
    public void processResponse(Packet packet) {
    }

    @Override
    public boolean isTimeout() {
        return false;
    }

    public String getReceiverAccount() {
        return receiverAccount;
    }

    public void setReceiverAccount(String account) {
        receiverAccount = account;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
}
