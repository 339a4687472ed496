/*
 * Sends the user's initial presence, built from a Presence type, a show mode and a status text,
 * through XmppManager. The listener and the UMS_INIT_UPDATE_PRESENCE action go to XmppManager
 * along with the connection. This class itself makes no callbacks: processResponse is empty and no
 * packet ID is stored.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.msg;

import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ActionTypes;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class InitUmsPresenceMessage extends XmppMessage {
    private Presence.Type type;
    private Presence.Mode show;
    private String status;
    private ActionHandlerListener listener;
    ActionTypes action = ActionTypes.UMS_INIT_UPDATE_PRESENCE;

    public InitUmsPresenceMessage(ActionHandlerListener listener) {
        this.listener = listener;
        setTime(System.currentTimeMillis());
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.INIT_UMS_PRESENCE;

    }

    @Override
    public void sendMessage(XMPPConnection connection) {
        // The three presence fields are read when this call is made, so setters called afterwards
        // do not change the presence already sent.
        XmppManager.getInstance().xmppSendInitUpdateUmsPresence(listener,
                action, connection, type, show, status);

    }

    public Presence.Type getType() {
        return type;
    }

    public void setType(Presence.Type type) {
        this.type = type;
    }

    public Presence.Mode getShow() {
        return show;
    }

    public void setShow(Presence.Mode show) {
        this.show = show;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public void processResponse(Packet packet) {
    }

}
