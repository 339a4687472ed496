/*
 * Starts an XMPP login by handing its listener to XmppManager. The connection argument of
 * sendMessage is not passed along, no packet ID is stored, and processResponse ignores every
 * reply, so this class reports nothing itself.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.msg;

import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ActionTypes;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;

public class LoginMessage extends XmppMessage {

    private ActionHandlerListener listener;
    ActionTypes action = ActionTypes.IM_LOGIN_XMPP;

    public LoginMessage(ActionHandlerListener listener) {
        this.listener = listener;
        setTime(System.currentTimeMillis());
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.LOGIN;

    }

    @Override
    public void sendMessage(XMPPConnection connection) {
        XmppManager.getInstance().xmppSendlogin(listener);
    }

    @Override
    public void processResponse(Packet packet) {
    }

}
