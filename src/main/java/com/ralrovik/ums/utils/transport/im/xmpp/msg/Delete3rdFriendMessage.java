/*
 * Removes a friend from a third-party IM service and reports the result with the friend account
 * and service type packed into one string. sendMessage passes both to XmppManager and stores the
 * returned packet ID, which processResponse uses to match the reply. Replies of type result or
 * unsubscribed count as success, error counts as failure, and a null packet counts as a server
 * failure. Both callbacks receive the string built by formMsgString, which listeners can unpack
 * with splitMsgString.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.msg;

import android.util.Pair;

import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ActionTypes;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ErrorTypes;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class Delete3rdFriendMessage extends XmppMessage {
    /**
     * Marker placed between the account and the IM type; splitMsgString splits at the first place
     * it occurs.
     */
    public static String SEPARATOR = "@Delete3#$";

    private String friendaccount;
    private String to;

    private ActionHandlerListener listener;
    ActionTypes action = ActionTypes.IM_DEL_THIRD_FRIEND;

    public Delete3rdFriendMessage(ActionHandlerListener listener) {
        this.listener = listener;
        setTime(System.currentTimeMillis());
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.DEL3RD_FRIEND;
    }

    @Override
    public void sendMessage(XMPPConnection connection) {
        String sendID = XmppManager.getInstance().xmppSendDelete3rdFriend(
                listener, connection, friendaccount, to);
        setId(sendID);
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFriendaccount() {
        return friendaccount;
    }

    public void setFriendaccount(String friendaccount) {
        this.friendaccount = friendaccount;
    }

    @Override
    public void processResponse(Packet packet) {
        // Built before the null check, so the failure callback for a missing packet also carries
        // the account and type.
        String msg = formMsgString(friendaccount, to);
        if (packet != null) {
            IQ iq = (IQ) packet;
            // A matching reply of any type other than result, unsubscribed or error triggers no
            // callback.
            if (iq != null && iq.getPacketID().equals(getId()) &&
                    (iq.getType().toString().equals("result")
                            || iq.getType().toString().equals("unsubscribed"))) {
                LogUtil.i("XmppManager", "delete 3rd friend success");
                listener.actionSuccess(action, msg);

            } else if (iq != null && iq.getPacketID().equals(getId()) &&
                    iq.getType().toString().equals("error")) {
                LogUtil.i("XmppManager", "delete 3rd friend failed");
                listener.actionFailure(action,
                        ErrorTypes.ERROR_SERVER_EXCEPTION, msg);
            }
        } else {
            if (listener != null) {
                LogUtil.i("XmppManager", "delete 3rd friend failed");
                listener.actionFailure(action, ErrorTypes.ERROR_SERVER_EXCEPTION, msg);
            }
        }
    }

    /**
     * A null account or type is appended as the four-character text "null".
     */
    public static String formMsgString(String account, String imtype) {
        StringBuilder sb = new StringBuilder();
        sb.append(account);
        sb.append(SEPARATOR);
        sb.append(imtype);

        return sb.toString();
    }

    /**
     * Reverses formMsgString. For example, "user1@Delete3#$msn" yields the pair ("user1", "msn"),
     * and a string without the separator yields null.
     */
    public static Pair<String, String> splitMsgString(String msg) {
        String account;
        String imtype;
        Pair<String, String> result = null;

        int idx = msg.indexOf(SEPARATOR);
        if (idx != -1) {
            account = msg.substring(0, idx);
            imtype = msg.substring(idx + SEPARATOR.length());

            result = new Pair<String, String>(account, imtype);
        }

        return result;
    }
}
