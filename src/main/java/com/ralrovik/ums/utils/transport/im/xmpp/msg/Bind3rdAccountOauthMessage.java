/*
 * Binds a third-party account using an account name, user ID and password, sending the request
 * through XmppManager and handling the IQ reply. The packet ID returned during sending is stored
 * so that processResponse can recognise the matching reply. A matching non-error reply is parsed
 * with parserAddFriendResp, and the result is written to XmppManager's facebookuserid field before
 * success is reported with the target service. A matching error reply or a null packet is reported
 * as a server failure.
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

public class Bind3rdAccountOauthMessage extends XmppMessage {
    private String to;
    private String account;
    private String userid;
    private String password;

    private ActionHandlerListener listener;
    /**
     * Uses the same IM_BIND_THIRD_ACCOUNT action as the password-based bind message, so listeners
     * receive the same action for both kinds of bind.
     */
    ActionTypes action = ActionTypes.IM_BIND_THIRD_ACCOUNT;


    public Bind3rdAccountOauthMessage(ActionHandlerListener listener) {
        this.listener = listener;
        setTime(System.currentTimeMillis());
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.BIND3RD_ACCOUNTOUATH;

    }

    @Override
    public void sendMessage(XMPPConnection connection) {
        // The listener is not passed to XmppManager here; this class reports the outcome itself in
        // processResponse.
        String sendID = XmppManager.getInstance().xmppSendBind3rdAccountOuath(connection, account, userid, password, to);
        setId(sendID);
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void processResponse(Packet packet) {
        if (packet != null) {
            IQ iq = (IQ) packet;
            if (iq != null && iq.getPacketID().equals(getId()) && !iq.getType().toString().equals("error")) {
                LogUtil.i("XmppManager", "bind 3rd account success");
                // Writes into shared XmppManager state, so later readers of facebookuserid see the
                // value parsed from the latest successful bind reply.
                XmppManager.getInstance().facebookuserid = XmppManager
                        .getInstance().parserAddFriendResp(iq);
                listener.actionSuccess(action, to);

            } else if (iq != null && iq.getPacketID().equals(getId()) &&
                    iq.getType().toString().equals("error")) {
                LogUtil.i("XmppManager", "bind 3rd account failed");
                listener.actionFailure(action,
                        ErrorTypes.ERROR_SERVER_EXCEPTION, to);

            }
        } else {
            if (listener != null) {
                LogUtil.i("XmppManager", "bind 3rd account failed");
                listener.actionFailure(action, ErrorTypes.ERROR_SERVER_EXCEPTION, to);
            }
        }
    }


}
