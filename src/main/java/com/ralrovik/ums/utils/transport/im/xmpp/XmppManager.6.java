package com.ralrovik.ums.utils.transport.im.xmpp;

import android.content.Intent;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.model.UserInfoModel;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.CommonMethods;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.IQ3rdAddProvider;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.IQAvatarVersionProvider;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.IQConnectorProvider;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.IQFacebookResult;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.IQFriendListIconProvider;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.IQFriendListProvider;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.IQInfoProvider;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.IQQueryBindProvider;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.PresencePersonParser;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.multiEndNotify;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Connector;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Profile;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StreamErrorListener;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Manages the XMPP login, the heart beat and the IQ requests sent to the
 * server.
 */
public class XmppManager implements StreamErrorListener {
    private Heartbeat heartbeat;
    private Map<String, Presence> mPresenceMap;
    private boolean ConnectedFlag = true;
    private BlockingQueue<SubXMPPConnection> connectionQueue = null;
    /**
     * Reset to 0 by a successful ping and increased by each failed one. Nothing in this class
     * reads it.
     */
    private int heartBeatNoResponseCount = 0;
    private boolean loginState = false;
    private Map<String, String> mGtalkPresenceVersionMap = null;
    private List<Connector> mtmpConnectorList = null;
    /**
     * While set, xmppConnector returns at once and the login loop stops. A new login clears it.
     */
    private boolean signOutFlag = false;

    /**
     * Used only to satisfy createChat. Messages arriving on such a chat are dropped.
     */
    static class CreateChatMessageListener implements MessageListener {
        @Override
        public void processMessage(Chat chat, Message message) {

        }
    }

    /**
     * get the connector.
     * 
     * @param listener
     *            listener.
     */
    public void xmppConnector(ActionHandlerListener listener) {
        SubXMPPConnection mconn = null;
        IQ mRet;
        boolean isFree = false;
        AASManager aasManager = AASManager.getInstence();
        UserInfoModel userInfoModel = aasManager.getUserInfo();
        String currentAcount = ChatUtil.myStandardAccount(userInfoModel
                .getUserAccount());
        try {
            // The early return still runs the finally block, with mconn still null.
            if (signOutFlag) {
                return;
            }
            mconn = getXMPPConnection();
            mRet = XmppPackaged.getInstance().infoQuery(
                    mconn,
                    "<query xmlns =\"rcs:disc\"/>",
                    currentAcount,
                    "im-connector.com", IQ.Type.GET);
            freeXMPPConnection(mconn);
            isFree = true;
            PacketCollector mPendingCollector = mconn
                    .createPacketCollector(new PacketIDFilter(
                            mRet.getPacketID()));

            // The connection has already been handed back to the pool, so the reply is read only
            // through this ID-matched collector. A null result means no reply arrived within
            // Smack's packet reply timeout.
            mRet = (IQ) mPendingCollector.nextResult(SmackConfiguration
                    .getPacketReplyTimeout());
            mPendingCollector.cancel();
            if (mRet != null) {
                if (!mRet.getType().toString().equals("error")) {
                    mtmpConnectorList = XmppPacketListener.getInstance()
                            .parserConnector(mRet);
                    LogUtil.i("XmppManager", "get connector success");
                } else {
                    LogUtil.i("XmppManager", "get connector failed");
                }
            } else {
                LogUtil.i("XmppManager", "get connector failed");
            }
        } catch (Exception e) {
            LogUtil.e("XmppManager", "xmppConnector Exception: ", e);
            LogUtil.i("XmppManager", "get connector failed");
        } finally {
            // isFree keeps the connection from being returned to the pool twice when an exception
            // is thrown after the early free.
            if (!isFree) {
                freeXMPPConnection(mconn);
            }
        }
    }

    /**
     * 3rd add friend.
     * 
     * @param listener listener.
     * @param conn conntion.
     * @param friendAccount fri account.
     * @param attachMessage attch message.
     * @return .
     */
    public String
            xmppSendAdd3rdFriend(ActionHandlerListener listener,
                    XMPPConnection conn, String friendAccount,
                    String attachMessage) {

        IQ iq = XmppPackaged.getInstance().add3rdFriend(
                conn,
                attachMessage,
                CommonMethods.myStandardAccount(AASManager.getInstence()
                        .getUserInfo().getUserAccount()), friendAccount);
        LogUtil.i("XmppManager",
                " xmppSendAdd3rdFriend iq.getpacketID = " + iq.getPacketID());
        // Only the packet ID is returned. The reply is not awaited here, and callers match it by
        // this ID.
        return iq.getPacketID();
    }

    /**
     * bind 3rd account.
     * 
     * @param listener listener.
     * @param conn conntion.
     * @param ddAccount add account.
     * @param password password.
     * @param to to.
     * @return .
     */
    public String xmppSendBind3rdAccount(ActionHandlerListener listener,
            XMPPConnection conn, String ddAccount, String password, String to) {
        // The account is recorded before the bind request is sent, so it stays in the map even if
        // the bind fails.
        InsertAccountMap(to, ddAccount);
        UserInfoModel userInfo = AASManager.getInstence().getUserInfo();
        // Account and password go through convertXMLString here, but the OAuth variant below
        // passes them unchanged.
        IQ iq = XmppPackaged.getInstance().bind3rdAccount(conn,
                convertXMLString(ddAccount), convertXMLString(password),
                userInfo.getUserid(),
                ChatUtil.myStandardAccount(userInfo.getUserAccount()), to);
        return iq.getPacketID();

    }

    public String xmppSendBind3rdAccountOuath(XMPPConnection conn,
            String ddAccount, String userId, String password, String to) {
        UserInfoModel userInfo = AASManager.getInstence().getUserInfo();
        IQ iq = XmppPackaged.getInstance().bind3rdAccountOauth(conn,
                ddAccount, password, userInfo.getUserid(),
                ChatUtil.myStandardAccount(userInfo.getUserAccount()), to);
        return iq.getPacketID();
    }

    /**
     * delete 3rd account.
     * 
     * @param listener listener.
     * @param conn conntion.
     * @param friendAccount fri account.
     * @param to to.
     * @return .
     */
    public String
            xmppSendDelete3rdFriend(ActionHandlerListener listener,
                    XMPPConnection conn, String friendAccount, String to) {
        IQ iq = XmppPackaged.getInstance().delete3rdFriend(
                conn,
                friendAccount,
                CommonMethods.myStandardAccount(AASManager.getInstence()
                        .getUserInfo().getUserAccount()), to);
        return iq.getPacketID();
    }

    /**
     * get avatar.
     * 
     * @param conn .
     * @param curJid .
     * @param to .
     * @param version .
     */
    public void xmppSendGetAvatar(XMPPConnection conn, String curJid,
            String to, String version) {
        XmppPackaged.getInstance().updateAvatar(conn, curJid, to, version);
    }

    /**
     * send heart bear.
     * 
     * @param conn conn.
     */
    public void xmppSendHeartBeat(XMPPConnection conn) {
        LogUtil.i("XmppManager", "send iq xml stream--->heart beat");
        IQ iq = XmppPackaged.getInstance().infoQuery(
                conn,
                "<ping xmlns=\"urn:xmpp:ping\"/>",
                ChatUtil.myStandardAccount(AASManager.getInstence()
                        .getUserInfo().getUserAccount()), "ralrovik.ru",
                IQ.Type.GET);
        PacketCollector mHeartBeatCollector = conn
                .createPacketCollector(new PacketIDFilter(
                        iq.getPacketID()));
        // Waits up to 15 seconds for the ping reply. The counter is reset only by a RESULT reply.
        // A timeout, an error reply or a reply with no type each add one.
        IQ heartBeatPrint = (IQ) mHeartBeatCollector.nextResult(15000L);
        mHeartBeatCollector.cancel();
        if (heartBeatPrint != null
                && (heartBeatPrint.getType() != null)
                && IQ.Type.RESULT.equals(heartBeatPrint.getType())) {
            heartBeatNoResponseCount = 0;
        } else {
            heartBeatNoResponseCount++;
        }
    }

    /**
     * .
     * 
     * @param conn .
     * @param to .
     * @param message .
     * @return .
     */
    public String xmppSendIMMessage(XMPPConnection conn, String to,
            Message message) {
        ChatManager chatmanager = conn.getChatManager();
        // A new Chat is created on every send. Its listener ignores incoming messages, so replies
        // are not handled here.
        Chat mChat = chatmanager.createChat(to, new CreateChatMessageListener());
        LogUtil.i("XmppManager", "message = " + message.toXML());
        try {
            mChat.sendMessage(message);
        } catch (XMPPException e) {

            // A failed send is only printed and the method still returns null. It never returns a
            // packet ID.
            e.printStackTrace();
        }

        return null;

    }

    /**
     * send init presence.
     * 
     * @param listener listener.
     * @param action action.
     * @param conn conn.
     * @param type type.
     * @param mode mode.
     * @param status status.
     */
    public void xmppSendInitUpdateUmsPresence(ActionHandlerListener listener,
            ActionHandlerListener.ActionTypes action, XMPPConnection conn,
            Presence.Type type, Presence.Mode mode, String status) {
        StringBuilder param = new StringBuilder();
        if (mode != null) {
            // The show element takes the enum constant name as it stands.
            param.append("<show>").append(mode.name()).append("</show>");
        }
        if (!StringUtil.isNullOrEmpty(status)) {
            param.append("<status>").append(StringUtils.escapeForXML(status))
                    .append("</status>");
        }
        // clientType 2 is always sent, even when no mode or status is given.
        param.append("<ext>").append("<notifier><clientType>2</clientType>")
                .append("</notifier>").append("</ext>");
        XmppPackaged.getInstance()
                .initUmsPresence(
                        conn,
                        type,
                        param.toString(),
                        CommonMethods.myStandardAccount(AASManager
                                .getInstence().getUserInfo().getUserAccount()));

        // Success is reported as soon as the presence is handed to the connection; no reply is
        // awaited.
        if (listener != null) {
            listener.actionSuccess(action, null);
        }
    }

    /**
     * check user.
     * 
     * @param conn conn.
     * @param device device.
     * @return .
     */
    public String xmppSendIsUmsUser(XMPPConnection conn, List<String> device) {
        IQ iq = XmppPackaged.getInstance().requestIsUmsUser(conn, device,
                CommonMethods.myStandardAccount(AASManager.getInstence()
                        .getUserInfo().getUserAccount()), "im-connector.com");
        return iq.getPacketID();
    }

    /**
     * Handle login messages Functional .
     * 
     * @param listener .
     */
    public void xmppSendlogin(ActionHandlerListener listener) {
        boolean mRet = false;

        if (mPresenceMap != null) {
            mPresenceMap.clear();
        }
        if (mGtalkPresenceVersionMap != null) {
            mGtalkPresenceVersionMap.clear();
        }
        // The listener is told of success before any connection is tried. The real outcome is sent
        // only through the networkchange broadcast, with xmppstatus 4 on success and 3 on failure.
        if (listener != null) {
            listener.actionSuccess(
                    ActionHandlerListener.ActionTypes.IM_LOGIN_XMPP, null);
        }
        if (connectionQueue != null) {
            try {
                // Waits up to 15 seconds for one pooled connection and sends unavailable presence
                // as it disconnects. The 200 ms pause gives that packet time to go out before the
                // new login starts.
                SubXMPPConnection connection = connectionQueue.poll(
                        15000L, TimeUnit.MILLISECONDS);
                if (connection != null) {
                    Presence offPresence = new Presence(Presence.Type.unavailable);
                    offPresence
                            .setFrom(ChatUtil.myStandardAccount(AASManager
                                    .getInstence().getUserInfo()
                                    .getUserAccount()));
                    offPresence.setTo("im-connector.com");
                    connection.disconnect(offPresence);
                    Thread.sleep(200);
                }

            } catch (InterruptedException e) {
                LogUtil.e("XmppManager", "xmppSendlogin InterruptedException: ", e);
            } catch (Exception e) {
                LogUtil.e("XmppManager", "xmppSendlogin Exception: ", e);
            }
            // The old queue is dropped even if the disconnect failed.
            connectionQueue = null;
        }
        signOutFlag = false;
        SubXMPPConnection mConn = null;
        int reConnectCount = 0;
        Intent mNetIntent;
        multiEndNotify mmultiEndNotify = new multiEndNotify();
        // The providers are registered again on every login. Smack keys them by element name and
        // namespace, so a second registration replaces the first and does not add a duplicate.
        ProviderManager.getInstance().addIQProvider("query",
                "rcs:mutli-end:notify",
                mmultiEndNotify);
        IQ3rdAddProvider iq3rdAddProvider = new IQ3rdAddProvider();
        ProviderManager.getInstance().addIQProvider("query", "rcs:roster",
                iq3rdAddProvider);
        IQConnectorProvider iQConnectorProvider = new IQConnectorProvider();
        ProviderManager.getInstance().addIQProvider("query", "rcs:disc",
                iQConnectorProvider);
        IQQueryBindProvider iqQueryBindProvider = new IQQueryBindProvider();
        ProviderManager.getInstance().addIQProvider("query",
                "rcs:register", iqQueryBindProvider);
        IQFriendListProvider iQFriendListProvider = new IQFriendListProvider();
        ProviderManager.getInstance().addIQProvider("query",
                "jabber:iq:roster", iQFriendListProvider);
        IQFriendListIconProvider iQFriendListIconProvider = new IQFriendListIconProvider();
        ProviderManager.getInstance().addIQProvider("publish", "rcs:avatar",
                iQFriendListIconProvider);
        IQAvatarVersionProvider iQAvatarVesionprovider = new IQAvatarVersionProvider();
        ProviderManager.getInstance().addIQProvider("query", "rcs:avatar",
                iQAvatarVesionprovider);
        IQInfoProvider iQInfoProvider = new IQInfoProvider();
        ProviderManager.getInstance()
                .addIQProvider("query", "rcs:vcard", iQInfoProvider);

        IQFacebookResult iQFacebookResult = new IQFacebookResult();
        ProviderManager.getInstance().addIQProvider("query",
                "rcs:register:oauth", iQFacebookResult);
        PresencePersonParser presenceperson = new PresencePersonParser();
        ProviderManager.getInstance().addExtensionProvider("person",
                "xmlnsperson", presenceperson);
        String mUserId = AASManager.getInstence().getUserInfo().getUserid();
        int times = 0;
        // If the expire time is missing or not a number, times stays 0. Here it is only logged.
        String time = AASManager.getInstence().getUserInfo().getExpireTime();
        if (time != null) {
            try {
                times = Integer.parseInt(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.i("XmppManager", new StringBuilder(
                " loginXmppServer times = ").append(times).toString());
        LogUtil.i("XmppManager", new StringBuilder(" loginXmppServer mUserId = ")
                .append(mUserId).toString());

        // Stops the heart beat thread of the previous login before replacing it.
        if (heartbeat != null) {
            heartbeat.setInterrupt(true);
        }
        heartbeat = new Heartbeat();
        heartbeat.setName("heart beat thread");

        // Up to three attempts, each followed by a one second pause in the finally block,
        // including the attempt that succeeds and breaks out. The loop also stops early once
        // ConnectedFlag is cleared or signOutFlag is set during a pause.
        while (ConnectedFlag && reConnectCount < 3 && !signOutFlag) {
            // set once the connection has been handed back to the pool
            boolean isFree = false;
            reConnectCount++;
            try {
                RalroVikDroid.printCurrentActionTime("loginXmppServer start:",
                        System.currentTimeMillis());
                mConn = getXMPPConnection();
                mRet = mConn.isAuthenticated();
                // The connection goes back to the pool as soon as its state has been read; the
                // calls after a successful login each take their own connection.
                freeXMPPConnection(mConn);
                isFree = true;
                LogUtil.d("XmppManager",
                        new StringBuilder("xmppSendlogin >>> XMPP relogin "
                                + "authenticate finished "
                                + ",conn.isAuthenticated() =  ").append(mRet).toString());
                if (mRet) {
                    loginState = true;
                    if (heartbeat != null) {
                        // A thread can only be started once, so it is started only if it is not
                        // already running. It is a new Heartbeat created above, so every login
                        // starts a fresh thread.
                        if (!heartbeat.isAlive()) {
                            heartbeat.start();
                        }
                    }
                    mNetIntent = new Intent();
                    mNetIntent
                            .setAction("com.ralrovik.ums.action.networkchange");
                    mNetIntent.putExtra("xmppstatus", 4);
                    RalroVikDroid.getContext().sendBroadcast(mNetIntent);
                    // These run in order on the login thread, so every one of them finishes before
                    // the available presence below is sent.
                    xmppConnector(null);
                    xmppBindParam(null);
                    autoLogingtalk(null,false);
                    autoLoginOD(null,false);
                    autoLoginVK(null,false);
                    autoLoginmailru(null,false);
                    autoLoginmultifon(null, false);
                    autoLoginFacebook(null,false);
                    autoLoginIcq(null, false);
                    XmppManager.getInstance().initUpdateUmsPresence(null,
                            Presence.Type.available, Presence.Mode.available, "I'm ready");
                    break;
                }
            } catch (XMPPException e) {
                LogUtil.e("XmppManager", "xmppSendlogin XMPPException: ", e);
                loginState = false;
                if (heartbeat != null) {
                    heartbeat.setInterrupt(true);
                }
            } catch (IllegalStateException e) {
                LogUtil
                        .i("XmppManager",
                                " loginXmppServer Not connect to Server Exception !!!!");
                LogUtil.e("XmppManager", "xmppSendlogin IllegalStateException: ", e);
                loginState = false;
                if (heartbeat != null) {
                    heartbeat.setInterrupt(true);
                }
            } catch (Exception e) {
                LogUtil.i("XmppManager", " loginXmppServer Exception !!!!");
                LogUtil.e("XmppManager", "xmppSendlogin Exception: ", e);
                loginState = false;
                if (heartbeat != null) {
                    heartbeat.setInterrupt(true);
                }
            } finally {
                if (!isFree) {
                    freeXMPPConnection(mConn);
                }
                // mRet holds the result of the last attempt that reached isAuthenticated(). If a
                // later step of a successful attempt throws, the status is still set online here
                // while loginState is false and the loop tries again.
                if (mRet) {
                    NotifyActionManager.getInstence().changStatus(
                            "deafault",
                            SnsStatusUtils.getOnlinePresence());
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LogUtil.e("XmppManager", "xmppSendlogin InterruptedException: ", e);
                }
            }

        }
        // Reached after all three attempts fail, or when the loop stops early without an
        // authenticated connection.
        if (!mRet) {
            LogUtil.d("XmppManager",
                    "xmppSendlogin:login XmppServer Failure.");
            isConnectCheckOut();
            NotifyActionManager.getInstence().changStatus("deafault",
                    SnsStatusUtils.getOfflinePresence());
            mNetIntent = new Intent();
            mNetIntent
                    .setAction("com.ralrovik.ums.action.networkchange");
            mNetIntent.putExtra("xmppstatus", 3);
            RalroVikDroid.getContext().sendBroadcast(mNetIntent);
        }
    }

    /**
     * 3rd logout.
     * 
     * @param listener listener.
     * @param conn conntion.
     * @param to to.
     * @return .
     */
    public String xmppSendlogout3rd(ActionHandlerListener listener,
            XMPPConnection conn, String to) {
        // The map entry is removed before the logout request is sent.
        DeleteAccountMap(to);
        IQ iq = XmppPackaged.getInstance().logout3rdAccount(conn, to);
        return iq.getPacketID();
    }

    /**
     * publish avatar.
     * 
     * @param conn connection.
     * @param jid jid.
     * @param to to.
     * @param version version.
     * @param data avatar data.
     * @return .
     */
    public String xmppSendPublishAvatar(XMPPConnection conn, String jid,
            String to, String version, String data) {
        IQ iq = XmppPackaged.getInstance()
                .publishAvatar(conn, jid, to, version, data);
        return iq.getPacketID();
    }

    /**
     * request friend profile.
     * 
     * @param conn conntion.
     * @param account account.
     * @return .
     */
    public String xmppSendRequestFriendProfile(XMPPConnection conn, String account) {
        IQ iq = XmppPackaged
                .getInstance()
                .requestFriendPrefile(
                        conn,
                        account,
                        CommonMethods.myStandardAccount(AASManager
                                .getInstence().getUserInfo().getUserAccount()),
                        "im-connector.com");
        return iq.getPacketID();
    }

    /**
     * set profile.
     * 
     * @param conn conntion.
     * @param user user.
     * @param mProfile profile.
     * @return .
     */
    public String xmppSendSetProfile(XMPPConnection conn, String user,
            Profile mProfile) {
        // Unlike the other requests, this one is addressed to the icq subdomain of the connector.
        IQ iq = XmppPackaged
                .getInstance()
                .setProfileRequset(
                        conn,
                        mProfile,
                        user,
                        CommonMethods.myStandardAccount(AASManager
                                .getInstence().getUserInfo().getUserAccount()),
                        "icq.im-connector.com");
        return iq.getPacketID();
    }

    /**
     * third add friend response.
     * 
     * @param conn connection.
     * @param id packet id.
     * @param authinfo auth info.
     * @param from from.
     * @param to to.
     * @param operation operation.
     */
    public void xmppSendThirdAddFriendResp(XMPPConnection conn, String id,
            String authinfo, String from, final String to, Boolean operation) {
        String sub;
        // operation is unboxed here, so a null value throws NullPointerException.
        if (operation) {
            sub = "subscribed";
        } else {
            sub = "unsubscribed";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<query xmlns=\"rcs:roster\">");
        sb.append("<operation_kind>");
        sb.append(sub);
        sb.append("</operation_kind>");
        sb.append("<auth_info>");
        // Only authinfo is escaped; the rest of the query is fixed text.
        sb.append(StringUtils.escapeForXML(authinfo));
        sb.append("</auth_info>");
        sb.append("</query>");
        final String parm = sb.toString();
        IQ iq = new IQ() {

            @Override
            public String getChildElementXML() {
                return parm;
            }
        };

        // Reuses the ID of the incoming request, so the server can match this answer to it.
        iq.setPacketID(id);
        iq.setTo(to);
        iq.setFrom(from);
        iq.setType(IQ.Type.SET);
        LogUtil.i("XmppManager", "send iq xml stream--->" + iq.toXML());
        conn.sendPacket(iq);
    }
}
