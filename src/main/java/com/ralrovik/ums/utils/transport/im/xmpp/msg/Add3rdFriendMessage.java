/*
 * Sends a request to add a friend on a third-party IM service and reports the outcome to an
 * ActionHandlerListener. The constructor stamps the creation time. sendMessage hands the building
 * and sending to XmppManager and keeps the returned packet ID. processResponse later matches a
 * reply IQ against that ID: a matching reply of type result is reported as success, and any other
 * matching type as a server error. A null packet is also reported as a server error, but only when
 * a listener was supplied.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.msg;

import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ActionTypes;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ErrorTypes;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class Add3rdFriendMessage extends XmppMessage {
    private String to;
    private String attachMsg;

    private ActionHandlerListener listener;
    /**
     * Action tag passed with both the success and the failure callback, so the listener can tell
     * which request finished.
     */
    ActionTypes action = ActionTypes.IM_ADD_THIRD_FRIEND;

    public Add3rdFriendMessage(ActionHandlerListener listener) {
        this.listener = listener;
        setTime(System.currentTimeMillis());
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.ADD3RD_FRIEND;
    }

    @Override
    public void sendMessage(XMPPConnection connection) {
        String sendID = XmppManager.getInstance().xmppSendAdd3rdFriend(
                listener, connection, to, attachMsg);

        // processResponse compares the reply's packet ID with the ID stored here; a reply carrying
        // a different ID triggers no callback at all.
        setId(sendID);
    }

    @Override
    public void processResponse(Packet packet) {
       
		if (packet != null) {
			IQ iq = (IQ) packet;
			if (iq != null && iq.getPacketID().equals(getId())
					&& iq.getType().toString().equals("result")) {
				LogUtil.i("XmppManager", "add 3rd friend success");
				listener.actionSuccess(action, null);

			} else if (iq != null && iq.getPacketID().equals(getId())
					&& !iq.getType().toString().equals("result")) {
				LogUtil.i("XmppManager", "add 3rd friend failed");
				listener.actionFailure(action, ErrorTypes.ERROR_SERVER_EXCEPTION, null);
			}
		} else {
			if (listener != null) {
				LogUtil.i("XmppManager", "add 3rd friend failed");
				listener.actionFailure(action, ErrorTypes.ERROR_SERVER_EXCEPTION, null);
			}
		}
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getAttachMsg() {
        return attachMsg;
    }

    public void setAttachMsg(String attachMsg) {
        this.attachMsg = attachMsg;
    }
}
