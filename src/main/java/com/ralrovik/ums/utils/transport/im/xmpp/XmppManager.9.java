package com.ralrovik.ums.utils.transport.im.xmpp;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.model.UserInfoModel;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.model.UserImAccountInfo;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.LoginDBHelper;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.CommonMethods;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StreamErrorListener;

/**
 * This class holds the login and sign-out flags that gate the presence runnables below. As a
 * StreamErrorListener it receives XMPP stream errors.
 */
public class XmppManager implements StreamErrorListener {

    private boolean isReLoginAll = false;

    private boolean loginState = false;

    private boolean signOutFlag = false;

    /**
     * This holds the last IQ reply received by either avatar runnable.
     */
    private IQ mFriendListIconResponse;

    /**
     * Updates the presence of a third-party account according to its current state.
     */
    class UpdatePresenceRunnable implements Runnable {

        private ActionHandlerListener.ActionTypes action;

        private Presence.Type type;

        private Presence.Mode show;

        private String status;

        private String freetext;

        private String to;

        private ActionHandlerListener listener;

        private SubXMPPConnection conn;

        private String imtype;

        public UpdatePresenceRunnable(ActionHandlerListener listener,
                                      SubXMPPConnection conn, ActionHandlerListener.ActionTypes action, Presence.Type type, Presence.Mode show,
                                      String status, String freetext, String to, String imtype) {
            this.listener = listener;
            this.action = action;
            this.type = type;
            this.show = show;
            // Status and freetext go through convertXMLString here because they are appended into
            // the XML fragment built in run().
            this.status = convertXMLString(status);
            this.freetext = convertXMLString(freetext);
            this.to = to;
            this.conn = conn;
            this.imtype = imtype;
        }

        @Override
        public void run() {

            // Nothing is sent while loginState is false. The listener, if any, gets
            // ERROR_SERVER_EXCEPTION.
            if (loginState == false) {
                if (listener != null) {
                    listener.actionFailure(action,
                            ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, imtype);
                }
                return;
            }

            // Only the parts that are present go into the fragment. For example, show dnd with
            // empty status and freetext gives "<show>dnd</show>".
            StringBuilder sb = new StringBuilder();
            if (show != null) {
                sb.append("<show>").append(show.name()).append("</show>");
            }

            if (!StringUtil.isNullOrEmpty(status)) {
                sb.append("<status>").append(status).append("</status>");
            }

            if (!StringUtil.isNullOrEmpty(freetext)) {
                sb.append("<freetext>").append(freetext).append("</freetext>");
            }

            // Only the states Online, Busy and Away take the update or logout path, and only Leave
            // takes the rebind path. Any other state does nothing, and the listener is never
            // called.
            LogUtil.i("XmppManager",
                    "UpdatePresenceRunnable:SHOW=" + show + ":CRUUENT STATUS="
                            + NotifyActionManager.getInstence().getMyState(imtype));
            //首先判断3rd账号的状态
            if (NotifyActionManager.getInstence().getMyState(imtype).equals("Online")
                    || NotifyActionManager.getInstence().getMyState(imtype).equals("Busy")
                    || NotifyActionManager.getInstence().getMyState(imtype).equals("Away")) {

                // 3rd account is online, busy or away: only the presence is updated
                if (show != null && type != null && type.equals(Presence.Type.available) && (show.equals(Presence.Mode.available) || show.equals(Presence.Mode.dnd) || show.equals(Presence.Mode.away))) {
                    // A presence update is sent only for type available with show available, dnd
                    // or away. After a success with a listener present, the method returns here.
                    // Without a listener it falls through to the unavailable check, which only
                    // logs, because type is available.
                    try {
                        XmppPackaged.getInstance().updatePresence(
                                conn,
                                type,
                                sb.toString(),
                                CommonMethods.myStandardAccount(AASManager
                                        .getInstence().getUserInfo().getUserAccount()), to);
                        if (listener != null) {
                            listener.actionSuccess(action, imtype);
                            return;
                        }

                    } catch (Exception e) {
                        LogUtil.e("XmppManager", " UpdatePresenceRunnable Exception: ", e);
                        if (listener != null) {
                            listener.actionFailure(action,
                                    ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, imtype);
                            return;
                        } else {
                            LogUtil.i("XmppManager", "update presence failed");
                        }
                    }
                } else {
                    LogUtil.i(
                            "XmppManager",
                            " 11111111111111111111111111111111111111111111111111111 show is "
                                    + show + " type is " + type);
                }

                // Type unavailable logs the third-party account out through an IQ and waits for
                // its reply. Any other type only logs.
                if (type != null && type.equals(Presence.Type.unavailable)) {
                    try {
                        IQ iq = XmppPackaged.getInstance().logout3rdAccount(
                                conn, to);
                        // The collector filters on this IQ's packet ID, so only the reply to this
                        // request is taken. nextResult waits up to SmackConfiguration's reply
                        // timeout and returns null if nothing arrives.
                        PacketCollector logout3rdCollector = conn
                                .createPacketCollector(new PacketIDFilter(iq
                                        .getPacketID()));
                        IQ logout3rdResponse = (IQ) logout3rdCollector
                                .nextResult(SmackConfiguration
                                        .getPacketReplyTimeout());
                        // Cancelling removes the collector from the connection. Otherwise it would
                        // keep collecting packets after this wait.
                        logout3rdCollector.cancel();
                        // A timeout (null) and an error reply are both treated as failure.
                        if (logout3rdResponse == null
                                || logout3rdResponse.getType().toString()
                                .equals("error")) {
                            if (listener != null) {
                                listener.actionFailure(action,
                                        ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, imtype);
                            } else {
                                LogUtil.i("XmppManager", "logout 3rd account failed");
                            }
                        } else {
                            LogUtil.i("XmppManager", "logout 3rd account success");
                            if (listener != null) {
                                listener.actionSuccess(action, imtype);
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e("XmppManager", "UpdatePresenceRunnable Exception: ", e);
                        if (listener != null) {
                            listener.actionFailure(action,
                                    ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, imtype);
                        } else {
                            LogUtil.i("XmppManager", "logout 3rd account failed");
                        }
                    }
                } else {
                    LogUtil.i("XmppManager", "UpdatePresenceRunnable type is " + type);
                }
            } else if (NotifyActionManager.getInstence().getMyState(imtype).equals("Leave")) {

                //如果3rd账号的状态是在离开状态
                UserImAccountInfo imInfo = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).getThirdAccountInfoByType(imtype);
                try {
                    // The stored password is replaced by the result of
                    // LoginDBHelper.parsePassword. If that throws, the stored value is kept and is
                    // still used for the bind below.
                    imInfo.setImPassword(LoginDBHelper.parsePassword(imInfo.getImPassword()));
                } catch (Exception e1) {
                    LogUtil.e("XmppManager", "UpdatePresenceRunnable Exception: ", e1);
                }

                // In the Leave state, show available only rebinds the account. Show dnd rebinds
                // and then updates presence. Any other show or type does nothing and does not call
                // the listener.
                if (show != null && type != null && type.equals(Presence.Type.available) && show.equals(Presence.Mode.available)) {
                    try {
                        UserInfoModel userInfo = AASManager.getInstence().getUserInfo();
                        // The account and password go through convertXMLString, the same as status
                        // and freetext.
                        IQ iq = XmppPackaged.getInstance().bind3rdAccount(conn, convertXMLString(imInfo.getImAccount()), convertXMLString(imInfo.getImPassword()),
                                userInfo.getUserid(), ChatUtil.myStandardAccount(userInfo.getUserAccount()), to);
                        PacketCollector bind3rdAccountCollector = conn
                                .createPacketCollector(new PacketIDFilter(iq.getPacketID()));
                        IQ bind3rdAccountResponse =
                                (IQ) bind3rdAccountCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                        bind3rdAccountCollector.cancel();
                        if (bind3rdAccountResponse == null ||
                                bind3rdAccountResponse.getType().toString().equals("error")) {
                            if (listener != null) {
                                listener.actionFailure(action,
                                        ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, imtype);
                            } else {
                                LogUtil.i("XmppManager", "logout 3rd account failed");
                            }
                        } else {
                            IQ.Type typeData = bind3rdAccountResponse.getType();
                            // Only RESULT counts as success. Any other reply type that is not
                            // error is also reported as a failure.
                            if (IQ.Type.RESULT.equals(typeData)) {
                                if (listener != null) {
                                    listener.actionSuccess(action, imtype);
                                }

                            } else {
                                if (listener != null) {
                                    listener.actionFailure(action,
                                            ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, imtype);
                                } else {
                                    LogUtil.i("XmppManager", "logout 3rd account failed");
                                }
                            }
                        }

                    } catch (Exception e) {
                        if (listener != null) {
                            listener.actionFailure(action,
                                    ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, imtype);
                        } else {
                            LogUtil.e("XmppManager", "UpdatePresenceRunnable Exception: ", e);
                        }
                    }
                } else if (show != null && type != null && type.equals(Presence.Type.available) && show.equals(Presence.Mode.dnd)) {
                    try {
                        UserInfoModel userInfo = AASManager.getInstence().getUserInfo();
                        IQ iq = XmppPackaged.getInstance().bind3rdAccount(conn, convertXMLString(imInfo.getImAccount()), convertXMLString(imInfo.getImPassword()),
                                userInfo.getUserid(), ChatUtil.myStandardAccount(userInfo.getUserAccount()), to);
                        PacketCollector bind3rdAccountCollector = conn
                                .createPacketCollector(new PacketIDFilter(iq.getPacketID()));
                        IQ bind3rdAccountResponse =
                                (IQ) bind3rdAccountCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                        bind3rdAccountCollector.cancel();
                        if (bind3rdAccountResponse == null ||
                                bind3rdAccountResponse.getType().toString().equals("error")) {
                            if (listener != null) {
                                listener.actionFailure(action,
                                        ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, imtype);
                            } else {
                                LogUtil.i("XmppManager", "logout 3rd account failed");
                            }
                        } else {
                            IQ.Type typeData = bind3rdAccountResponse.getType();
                            if (IQ.Type.RESULT.equals(typeData)) {
                                // Presence is sent only after the bind reply is RESULT, so a
                                // failed or timed-out bind never publishes dnd.
                                XmppPackaged.getInstance().updatePresence(
                                        conn,
                                        type,
                                        sb.toString(),
                                        CommonMethods.myStandardAccount(AASManager
                                                .getInstence().getUserInfo().getUserAccount()), to);
                                if (listener != null) {
                                    listener.actionSuccess(action, imtype);
                                }

                            } else {
                                if (listener != null) {
                                    listener.actionFailure(action,
                                            ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, imtype);
                                } else {
                                    LogUtil.i("XmppManager", "logout 3rd account failed");
                                }
                            }
                        }


                    } catch (Exception e) {
                        if (listener != null) {
                            listener.actionFailure(action,
                                    ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, imtype);
                        } else {
                            LogUtil.e("XmppManager", "UpdatePresenceRunnable Exception: ", e);
                        }
                    }

                }
            }
        }
    }


    /**
     * This requests an avatar and keeps the reply in mFriendListIconResponse without calling the
     * listener.
     */
    class getAvatarRequestRunnable implements Runnable {


        private ActionHandlerListener.ActionTypes action;

        private ActionHandlerListener listener;

        private String jid;

        private String version;

        private String to;

        public getAvatarRequestRunnable(ActionHandlerListener listener,
                                        ActionHandlerListener.ActionTypes action, String jid, String to, String version) {
            this.action = action;
            this.listener = listener;
            this.jid = jid;
            this.to = to;
            this.version = version;
        }

        @Override
        public void run() {
            SubXMPPConnection conn = null;
            // isFree makes sure the connection is returned only once, either in the try block or
            // in finally.
            boolean isFree = false;
            try {
                conn = getXMPPConnection();
                IQ iq = XmppPackaged.getInstance().updateAvatar(conn, jid, to, version);
                freeXMPPConnection(conn);
                isFree = true;

                PacketCollector friendListIconCollector = conn
                        .createPacketCollector(new PacketIDFilter(iq
                                .getPacketID()));
                // The reply is stored only in the shared field mFriendListIconResponse and is not
                // reported to the listener. If an exception is thrown, nothing is reported either.
                mFriendListIconResponse = (IQ) friendListIconCollector
                        .nextResult(SmackConfiguration.getPacketReplyTimeout());
                friendListIconCollector.cancel();
            } catch (Exception e) {
                LogUtil.e("XmppManager", "getavatar Exception: ", e);
                LogUtil.i("XmppManager", "get friend profile failed");
                return;
            } finally {
                if (!isFree) {
                    freeXMPPConnection(conn);
                }
            }
        }
    }


    /**
     * This publishes avatar data and reports the reply to the listener. A timeout or error reply
     * counts as failure.
     */
    class publishAvatarRequestRunnable implements Runnable {


        private ActionHandlerListener.ActionTypes action;

        private ActionHandlerListener listener;

        private String jid;

        private String to;

        private String version;

        private String data;

        public publishAvatarRequestRunnable(ActionHandlerListener listener,
                                            ActionHandlerListener.ActionTypes action, String jid, String to, String version, String data) {
            this.action = action;
            this.listener = listener;
            this.jid = jid;
            this.to = to;
            this.version = version;
            this.data = data;
        }

        @Override
        public void run() {
            SubXMPPConnection conn = null;
            boolean isFree = false;
            try {
                conn = getXMPPConnection();
                IQ iq = XmppPackaged.getInstance().publishAvatar(conn, jid, to, version, data);
                PacketCollector publishAvatarCollector = conn
                        .createPacketCollector(new PacketIDFilter(iq
                                .getPacketID()));
                // This writes the same field as getAvatarRequestRunnable, so the field holds the
                // last reply from either runnable.
                mFriendListIconResponse = (IQ) publishAvatarCollector
                        .nextResult(SmackConfiguration.getPacketReplyTimeout());
                publishAvatarCollector.cancel();
                freeXMPPConnection(conn);
                isFree = true;
                if (mFriendListIconResponse == null ||
                        mFriendListIconResponse.getType().toString().equals("error")) {
                    LogUtil.i("XmppManager", "publishAvatarRequestRunnable failed");
                    // listener is called here without a null check, so callers must pass a
                    // non-null listener.
                    listener.actionFailure(action,
                            ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
                } else {
                    LogUtil.i("XmppManager", "publishAvatarRequestRunnable success");
                    listener.actionSuccess(action, null);
                }
            } catch (Exception e) {
                // If an exception is thrown, the listener is not called. Only a received reply or
                // a timeout produces a callback.
                LogUtil.e("XmppManager", "public avatar Exception: ", e);
                LogUtil.i("XmppManager", "publishAvatarRequestRunnable failed");
                return;
            } finally {
                if (!isFree) {
                    freeXMPPConnection(conn);
                }
            }
        }
    }

    /**
     * This sends the user's own presence unless the user has signed out.
     */
    class initUpdateUmsPresenceRunnable implements Runnable {

        private ActionHandlerListener.ActionTypes action;

        private Presence.Type type;

        private Presence.Mode show;

        private String status;

        private ActionHandlerListener listener;

        public initUpdateUmsPresenceRunnable(ActionHandlerListener listener,
                                             ActionHandlerListener.ActionTypes action, Presence.Type type, Presence.Mode show, String status) {
            this.listener = listener;
            this.action = action;
            this.show = show;
            this.status = convertXMLString(status);
            this.type = type;
        }

        @Override
        public void run() {
            // This builds the same fragment as UpdatePresenceRunnable, but without freetext.
            StringBuilder sb = new StringBuilder();
            if (show != null) {
                sb.append("<show>").append(show.name()).append("</show>");
            }

            if (!StringUtil.isNullOrEmpty(status)) {
                sb.append("<status>").append(status).append("</status>");
            }

            SubXMPPConnection conn = null;
            boolean isFree = false;
            try {
                // After sign-out, this fails at once without taking a connection. isFree is set so
                // that finally does not free the null connection.
                if (signOutFlag) {
                    if (listener != null) {
                        listener.actionFailure(action,
                                ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
                    }
                    isFree = true;
                } else {
                    conn = getXMPPConnection();
                    // The presence is sent for the user's own standard account and has no
                    // recipient, unlike the per-service update.
                    XmppPackaged.getInstance().initUmsPresence(
                            conn,
                            type,
                            sb.toString(),
                            CommonMethods.myStandardAccount(AASManager
                                    .getInstence().getUserInfo().getUserAccount()));
                    freeXMPPConnection(conn);
                    isFree = true;
                    if (listener != null) {
                        listener.actionSuccess(action, null);
                    }
                }
            } catch (Exception e) {
                LogUtil.e("XmppManager", " initUpdateUmsPresenceRunnable Exception: ", e);
                if (listener != null) {
                    listener.actionFailure(action,
                            ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
                } else {
                    LogUtil.i("XmppManager", "update presence failed");
                }
            } finally {
                if (!isFree) {
                    freeXMPPConnection(conn);
                }
            }
        }

    }

    /**
     * This reconnects and binds, then logs every third-party service in again.
     */
    private class reLoginAllRun implements Runnable {
        @Override
        public void run() {
            // isReLoginAll is true while this sequence runs. The connection is made and bound
            // before the service logins, which all run on this thread one after another, each with
            // no listener.
            isReLoginAll = true;
            xmppConnector(null);
            xmppBindParam(null);
            autoLogingtalk(null, false);
            autoLoginOD(null, false);
            autoLoginVK(null, false);
            autoLoginmailru(null, false);
            autoLoginmultifon(null, false);
            autoLoginFacebook(null, false);
            autoLoginIcq(null, false);
            isReLoginAll = false;
            // The overall status is changed only after every service login call has returned.
            NotifyActionManager.getInstence().changStatus(
                    "deafault", SnsStatusUtils.getOnlinePresence());
        }
    }

}
