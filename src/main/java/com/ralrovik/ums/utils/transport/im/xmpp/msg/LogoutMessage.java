/*
 * Identifies a logout as MessageType.LOGOUT, holds a listener and an IM_LOGOUT_XMPP action tag,
 * and stamps its creation time. Its send and response methods have empty bodies, so this class
 * writes nothing to the connection.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.msg;

import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ActionTypes;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;

public class LogoutMessage extends XmppMessage {

    private ActionHandlerListener listener;
    ActionTypes action = ActionTypes.IM_LOGOUT_XMPP;

    public LogoutMessage(ActionHandlerListener listener) {
        this.listener = listener;
        setTime(System.currentTimeMillis());
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.LOGOUT;

    }

    @Override
    public void sendMessage(XMPPConnection connection) {

    }

    @Override
    public void processResponse(Packet packet) {
    }


}
