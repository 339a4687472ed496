/*
 * Binds a third-party IM account to the user by sending its account name, password and target
 * service through XmppManager, then acts on the server's IQ reply. sendMessage has to run before
 * processResponse, because the reply is matched by the packet ID that sendMessage stores. On a
 * matching non-error reply it clears stored friends of that service type, links and converts the
 * account in XmppManager, marks the service online through NotifyActionManager and reports success
 * with the service name. On a matching error reply it maps the parsed error code or text to a
 * password, locked-account or server failure. A null packet or an unparsable error is reported as
 * a timeout.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.msg;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ActionTypes;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ErrorTypes;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppPacketListener;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.ErrorResponse;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class Bind3rdAccountMessage extends XmppMessage {
    private String to;
    private String account;
    private String password;
    /**
     * Compared with the code parsed from the error reply; a match is reported as a wrong password
     * before any of the text checks run.
     */
    private String NOT_AUTHORIZED_CODE = "401";

    private ActionHandlerListener listener;
    ActionTypes action = ActionTypes.IM_BIND_THIRD_ACCOUNT;


    public Bind3rdAccountMessage(ActionHandlerListener listener) {
        this.listener = listener;
        setTime(System.currentTimeMillis());
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.BIND3RD_ACCOUNT;
    }

    @Override
    public void sendMessage(XMPPConnection connection) {
        String sendID = XmppManager.getInstance().xmppSendBind3rdAccount(listener, connection, account, password, to);
        setId(sendID);
    }

    @Override
    public void processResponse(Packet packet) {
        if (packet != null) {
            IQ iq = (IQ) packet;
            // Any matching reply type other than error counts as success here, not just result.
            if (iq != null && iq.getPacketID().equals(getId()) && !iq.getType().toString().equals("error")) {
                LogUtil.i("XmppManager", "bind 3rd account success");
                // Removes cached friends of this service type, which switchIMType derives from the
                // target, before the account is linked and its presence changed.
                ThirdServiceFriendDbHelper.getInstance(
                        RalroVikDroid.getContext()).deleteFriendByType(
                        SnsStatusUtils.switchIMType(to));
                LogUtil.i("XmppManager", "delete 3rd friends done ");

                XmppManager.getInstance().LinkThirdIMType(to);
                XmppManager.getInstance().ConvertThirdAccount(account, password, to);
                String statusStr = SnsStatusUtils.switchIMType(to);
                NotifyActionManager.getInstence().changStatus(statusStr, SnsStatusUtils.getOnlinePresence());
                listener.actionSuccess(action, to);

            } else if (iq != null && iq.getPacketID().equals(getId()) &&
                    iq.getType().toString().equals("error")) {
                // A null result means the reply held no usable error detail, and that case is
                // reported as ERROR_HTTP_TIMEOUT further down.
                ErrorResponse RegisterError = XmppPacketListener.getInstance().parserErrorType(iq);

                if (RegisterError != null) {
                    String text = RegisterError.getText();
                    String errorCode = RegisterError.getCode();
                    // The checks run in order: code 401 first, then text containing "The
                    // password", then text containing "limit". For example, a reply with code 401
                    // whose text mentions limit still reports ERROR_PASSWORD. Anything else falls
                    // through to a server exception.
                    if (errorCode != null && errorCode.equals(NOT_AUTHORIZED_CODE)) {
                        LogUtil.i("XmppManager", " RegisterError.errorCode = "
                                + errorCode);
                        listener.actionFailure(
                                action, ErrorTypes.ERROR_PASSWORD, to);
                    } else if (text != null && (text.contains("The password"))) {
                        LogUtil.i("XmppManager", " RegisterError.getText = " + text);
                        listener.actionFailure(
                                action, ErrorTypes.ERROR_PASSWORD, to);
                    } else if (text != null && (text.contains("limit"))) {
                        LogUtil.i("XmppManager", " RegisterError.getText = " + text);
                        listener.actionFailure(
                                action, ErrorTypes.ERROR_USERNAME_LOCKED, to);
                    } else {
                        listener.actionFailure(action,
                                ErrorTypes.ERROR_SERVER_EXCEPTION, to);
                    }
                } else {
                    listener.actionFailure(action,
                            ErrorTypes.ERROR_HTTP_TIMEOUT, to);
                }
            }
        } else {
            // A null packet is reported as a timeout, and only when a listener was supplied.
            if (listener != null) {
                LogUtil.i("XmppManager", "bind 3rd account failed");
                listener.actionFailure(action, ErrorTypes.ERROR_HTTP_TIMEOUT, to);
            }
        }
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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }


}
