/*
 * Sends a request to unbind the account in to, passing the listener to XmppManager along with the
 * connection, and stores the returned ID. processResponse handles only an IQ whose packet ID
 * equals that ID. A "result" reply runs XmppManager's UnbindDbAction for the same to value and
 * then reports success. Another type, or a null packet when a listener exists, reports a server
 * exception.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.msg;

import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class UnBindThirdAccountMessage extends XmppMessage {

    /**
     * Target of the unbind. Set it before sendMessage, because the same value is sent and is later
     * passed to UnbindDbAction.
     */
    private String to;
    ActionHandlerListener.ActionTypes action = ActionHandlerListener.ActionTypes.IM_UNBIND_THIRD_ACCOUNT;
    private ActionHandlerListener listener = null;

    public UnBindThirdAccountMessage(ActionHandlerListener listener) {
        this.listener = listener;
        setTime(System.currentTimeMillis());
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.UNBIND_THIRDACCOUNT;
    }

    @Override
    public void sendMessage(XMPPConnection conn) {
        setId(XmppManager.getInstance().xmppSendunBindThirdAccount(listener,conn,to));
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    @Override
    public void processResponse(Packet packet) {
        if(packet != null) {
            IQ response = (IQ) packet;
            if(response != null && response.getPacketID().equals(getId()) && response.getType().toString().equals("result")) {
                LogUtil.i("XmppManager", "unbind success");
                // This runs before actionSuccess, so if it throws, the listener gets no success
                // callback.
                XmppManager.getInstance().UnbindDbAction(to);
                listener.actionSuccess(action, null);
            }else if(response != null && response.getPacketID().equals(getId()) && !response.getType().toString().equals("result")){
                LogUtil.i("XmppManager", "unbind failed");
                listener.actionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
            }
        } else{
            if(listener != null){
                LogUtil.i("XmppManager", "unbind failed");
                listener.actionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
            }
        }
    } 
}
