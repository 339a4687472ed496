/*
 * Sends a list of accounts to the server and, on a matching "result" reply, records for each
 * account the integer that the parser returns at the same position. sendMessage stores the ID from
 * XmppManager, and processResponse handles only an IQ with that packet ID; other IDs get no
 * callback. Results go into the caller's map from setRetMap, which is filled in place, and success
 * is signalled with no payload. A reply of another type, or a null packet, reports a server error.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.msg;

import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppPacketListener;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Profile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class RequestIsUmsUser extends XmppMessage {

    private List<String> checkUserList;
    private Map<String, Integer> retUmsUser;
    private String account;
    private Profile profile;
    ActionHandlerListener.ActionTypes action = ActionHandlerListener.ActionTypes.IM_GET_IS_UMS_USER;
    private ActionHandlerListener listener = null;

    public RequestIsUmsUser(ActionHandlerListener listener) {
        this.listener = listener;
        setTime(System.currentTimeMillis());
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.REQUEST_IS_UMSUSER;
    }

    @Override
    public void sendMessage(XMPPConnection conn) {
        setId(XmppManager.getInstance().xmppSendIsUmsUser(conn, checkUserList));
    }

    public List<String> getUserList() {
        return checkUserList;
    }

    /**
     * Order matters, because this list is sent as given and later paired with the reply by index.
     */
    public void setUserList(List<String> userList) {
        this.checkUserList = userList;
    }

    public Map<String, Integer> getRetMap() {
        return retUmsUser;
    }

    /**
     * This map receives the results. It has to be set before a "result" reply arrives, and
     * existing keys for the same account are overwritten.
     */
    public void setRetMap(Map<String, Integer> retMap) {
        this.retUmsUser = retMap;
    }

    @Override
    public void processResponse(Packet packet) {
        if (packet != null) {
            IQ response = (IQ) packet;
            if (response != null && response.getPacketID().equals(getId()) && response.getType().toString().equals("result")) {
                // The parser fills this list in place.
                List<Integer> userList = new ArrayList<Integer>();
                XmppPacketListener.getInstance().parserUmsUser(response, userList);

                // results are matched to the checked users by position
                if (userList != null) {
                    // With checked ["a","b","c"] and parsed [1,0], the result is a→1 and b→0, and
                    // c gets no entry. Parsed values beyond the checked list's length are dropped.
                    for (int i = 0; i < userList.size(); i++) {
                        if (i < checkUserList.size())
                            retUmsUser.put(checkUserList.get(i), userList.get(i));
                    }
                }

                listener.actionSuccess(action, null);
            } else if (response != null && response.getPacketID().equals(getId()) && !response.getType().toString().equals("result")) {
                LogUtil.i("XmppManager", "get friend profile failed");
                listener.actionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
            }
        } else {
            if (listener != null) {
                LogUtil.i("XmppManager", "get friend profile failed");
                listener.actionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
            }
        }
    }
}
