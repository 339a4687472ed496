/*
 * Sends the caller's Profile as an update for an account and reports the outcome to the listener.
 * sendMessage stores the ID from XmppManager, and processResponse compares the reply's packet ID
 * with it. For that reason setAccount and setProfile must be called before sending, and the send
 * must come before replies are handled. A "result" reply with that ID calls actionSuccess with no
 * payload. The same ID with another type, or a null packet when a listener exists, calls
 * actionFailure with a server-exception error, and replies with another ID are ignored.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.msg;

import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Profile;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class SetProfileMessage extends XmppMessage {

    private String account;
    private Profile profile;
    ActionHandlerListener.ActionTypes action = ActionHandlerListener.ActionTypes.IM_SET_PROFILE;
    private ActionHandlerListener listener = null;

    public SetProfileMessage(ActionHandlerListener listener) {
        this.listener = listener;
        setTime(System.currentTimeMillis());
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.SET_PROFILE;
    }

    @Override
    public void sendMessage(XMPPConnection conn) {
        // Both fields are passed as they stand when this runs, and the returned ID is what replies
        // are matched against.
        setId(XmppManager.getInstance().xmppSendSetProfile(conn, account, profile));
    }

    @Override
    public void processResponse(Packet packet) {
        if(packet != null) {
            IQ response = (IQ) packet;
            if(response != null && response.getPacketID().equals(getId()) && response.getType().toString().equals("result")) {
                LogUtil.i("XmppManager", "setprofile success");
                listener.actionSuccess(action, null);
            }else if(response != null && response.getPacketID().equals(getId()) && !response.getType().toString().equals("result")){
                LogUtil.i("XmppManager", "setprofile failed");
                listener.actionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
            }
        } else{
            if(listener != null){
                LogUtil.i("XmppManager", "setprofile failed");
                listener.actionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
            }
        }
    }

}
