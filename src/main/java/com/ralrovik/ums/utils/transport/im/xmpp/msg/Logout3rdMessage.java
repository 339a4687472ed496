/*
 * Logs the user out of one third-party IM service and records that service as disconnected.
 * sendMessage sends the logout through XmppManager and stores the packet ID that processResponse
 * uses to match the reply. A matching result reply is reported as success, while any other
 * matching type or a null packet is reported as a server failure. Whatever the reply,
 * processResponse then marks the account as not connected in ThirdServiceUserAccountDbHelper and
 * sets the service's presence to offline through NotifyActionManager.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.msg;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ActionTypes;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ErrorTypes;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class Logout3rdMessage extends XmppMessage {

    private String to;

    private ActionHandlerListener listener;
    /**
     * Reported as IM_LOGOUT_IM, with the target service as the callback data in both success and
     * failure.
     */
    ActionTypes action = ActionTypes.IM_LOGOUT_IM;

    public Logout3rdMessage(ActionHandlerListener listener) {
        this.listener = listener;
        setTime(System.currentTimeMillis());
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.LOGOUT3RD;
    }

    @Override
    public void sendMessage(XMPPConnection connection) {
        String sendID = XmppManager.getInstance().xmppSendlogout3rd(listener,
                connection, to);
        setId(sendID);
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    @Override
    public void processResponse(Packet packet) {
        if (packet != null) {
            IQ iq = (IQ) packet;
            if (iq != null && iq.getPacketID().equals(getId()) && iq.getType().toString().equals("result")) {
                LogUtil.i("XmppManager", "logout 3rd friend success");
                listener.actionSuccess(action, to);

            } else if (iq != null && iq.getPacketID().equals(getId()) && !iq.getType().toString().equals("result")) {
                LogUtil.i("XmppManager", "logout 3rd friend failed");
                listener.actionFailure(action, ErrorTypes.ERROR_SERVER_EXCEPTION, to);
            }
        } else {
            if (listener != null) {
                LogUtil.i("XmppManager", "logout 3rd friend failed");
                listener.actionFailure(action, ErrorTypes.ERROR_SERVER_EXCEPTION, to);
            }
        }

        // Runs after every branch, including a reply whose ID does not match. The service is
        // therefore shown offline and stored as disconnected even when the server reports a
        // failure.
        String statusStr = SnsStatusUtils.switchIMType(to);
        ThirdServiceUserAccountDbHelper.getInstance(
                RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(
                false, statusStr);

        NotifyActionManager.getInstence().changStatus(statusStr, SnsStatusUtils.getOfflinePresence());

    }
}
