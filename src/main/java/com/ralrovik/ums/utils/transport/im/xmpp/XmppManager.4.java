package com.ralrovik.ums.utils.transport.im.xmpp;

import android.content.Intent;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.model.UserImAccountInfo;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.RequestFriendProfileMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.RequestIsUmsUser;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.SetProfileMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.ThirdAddFriendRespMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.UnBindThirdAccountMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.UpdatePresenceMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.XmppMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.IQ3rdAddProvider;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.IQAvatarVersionProvider;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.IQConnectorProvider;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.IQFacebookResult;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.IQFriendListIconProvider;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.IQFriendListProvider;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.IQInfoProvider;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.IQQueryBindProvider;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.multiEndNotify;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Profile;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import com.ralrovik.ums.utils.transport.sns.service.SnsHeadPhotoManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StreamErrorListener;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * Drives the XMPP session: background relogin with up to three attempts, IQ provider registration,
 * queuing of outgoing requests, and fan-out of presence events to message listeners.
 */
public class XmppManager implements StreamErrorListener {

    public void reconLoginXmppServer(final ActionHandlerListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                isReconning = true;
                String mUserId;
                boolean mRet = false;
                int reConnectCount = 0;
                int times = 0;

                if (mPresenceMap != null) {
                    mPresenceMap.clear();
                }

                if (mGtalkPresenceVersionMap != null) {
                    mGtalkPresenceVersionMap.clear();
                }

                if (connectionQueue != null) {
                    try {
                        // This waits up to 15 s for a pooled connection so it can announce
                        // unavailable before disconnecting. The queue is dropped afterwards
                        // whether or not a connection arrived.
                        SubXMPPConnection conn = connectionQueue.poll(15000, TimeUnit.MILLISECONDS);
                        if (conn != null) {
                            Presence presence = new Presence(Presence.Type.unavailable);
                            presence.setFrom(ChatUtil.myStandardAccount(AASManager.getInstence().getUserInfo()
                                    .getUserAccount()));
                            presence.setTo("xmpp-gateway.example");
                            conn.disconnect(presence);
                            Thread.sleep(200);
                        }
                    } catch (InterruptedException e) {
                        LogUtil.e("XmppManager", " reconlogin xmpp InterruptedException: ", e);
                    } catch (Exception e) {
                        LogUtil.e("XmppManager", " reconlogin xmpp Exception: ", e);
                    }

                    connectionQueue = null;
                }

                // Providers are registered before getXMPPConnection so IQ replies that arrive
                // during login are parsed. Smack keys them by element name plus namespace, so
                // "publish" and "query" under rcs:avatar are separate entries.
                multiEndNotify mmultiEndNotify = new multiEndNotify();
                ProviderManager.getInstance().addIQProvider("query", "rcs:multi-end:notify", mmultiEndNotify);

                IQ3rdAddProvider iq3rdAddProvider = new IQ3rdAddProvider();
                ProviderManager.getInstance().addIQProvider("query", "rcs:roster", iq3rdAddProvider);

                IQConnectorProvider iQConnectorProvider = new IQConnectorProvider();
                ProviderManager.getInstance().addIQProvider("query", "rcs:disc", iQConnectorProvider);

                IQQueryBindProvider iqQueryBindProvider = new IQQueryBindProvider();
                ProviderManager.getInstance().addIQProvider("query", "rcs:register", iqQueryBindProvider);

                IQFriendListProvider iQFriendListProvider = new IQFriendListProvider();
                ProviderManager.getInstance().addIQProvider("query", "jabber:iq:roster", iQFriendListProvider);

                IQFriendListIconProvider iQFriendListIconProvider = new IQFriendListIconProvider();
                ProviderManager.getInstance().addIQProvider("publish", "rcs:avatar", iQFriendListIconProvider);

                IQAvatarVersionProvider iQAvatarVesionprovider = new IQAvatarVersionProvider();
                ProviderManager.getInstance().addIQProvider("query", "rcs:avatar", iQAvatarVesionprovider);

                IQInfoProvider iQInfoProvider = new IQInfoProvider();
                ProviderManager.getInstance().addIQProvider("query", "rcs:vcard", iQInfoProvider);

                IQFacebookResult iQFacebookResult = new IQFacebookResult();
                ProviderManager.getInstance().addIQProvider("query", "rcs:register:oauth", iQFacebookResult);

                mUserId = AASManager.getInstence().getUserInfo().getUserid();

                String time = AASManager.getInstence().getUserInfo().getExpireTime();
                if (time != null) {
                    try {
                        // A missing or non-numeric expire time leaves times at 0. The value is
                        // only logged here.
                        times = Integer.parseInt(time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                LogUtil.i("XmppManager", " reconLoginXmppServer times = " + times);
                LogUtil.i("XmppManager", " reconLoginXmppServer mUserId = " + mUserId);

                if (heartbeat != null) {
                    heartbeat.setInterrupt(true);
                }
                // A fresh Heartbeat is built on every reconnect because a Thread can be started
                // only once. It is started only after authentication succeeds, and the old one is
                // only flagged to stop.
                heartbeat = new Heartbeat();
                heartbeat.setName("heart beat thread");

                SubXMPPConnection conn = null;
                boolean isFree = false;

                // Up to three attempts; each attempt ends with a one second pause
                while (ConnectedFlag && reConnectCount < 3) {

                    FileLog("XMPP relogin run>>>> mconfig=null?? is " + (mconfig == null));
                    isFree = false;

                    try {
                        RalroVikDroid.printCurrentActionTime("reconLoginXmppServer start:", System.currentTimeMillis());

                        reConnectCount++;

                        conn = getXMPPConnection();
                        mRet = conn.isAuthenticated();
                        freeXMPPConnection(conn);
                        isFree = true;

                        LogUtil.d("XmppManager", "reconLoginXmppServer >>> XMPP relogin authenticate finished ,"
                                + "conn.isAuthenticated() =  " + mRet);
                        FileLog("XMPP relogin authenticate finished ,conn.isAuthenticated() =  "
                                + mRet);

                        // The continue still passes through finally, so a failed authentication
                        // also waits the one second before the next attempt.
                        if (!mRet) {
                            continue;
                        }

                        loginState = true;
                        if (heartbeat != null && !heartbeat.isAlive()) {
                            heartbeat.start();
                        }
                        FileLog("XMPP relogin success>>>>");
                        LogUtil.i("XmppManager", "XMPP relogin success>>>>");

                        Intent netIntent = new Intent();
                        netIntent.setAction("com.ralrovik.ums.action.networkchange");
                        // Receivers tell the outcome apart by xmppstatus: 4 is sent on success and
                        // 3 on failure below.
                        netIntent.putExtra("xmppstatus", 4);
                        netIntent.putExtra("xmpprelogin", 123);

                        RalroVikDroid.getContext().sendBroadcast(netIntent);
                        // Each third-party service is re-logged in only after the main session is
                        // authenticated, then UMS presence is announced as available.
                        autoLogingtalk(null, true);
                        autoLoginOD(null, true);
                        autoLoginVK(null, true);
                        autoLoginmailru(null, true);
                        autoLoginmultifon(null, true);
                        autoLoginFacebook(null, true);
                        autoLoginIcq(null, true);
                        getInstance().initUpdateUmsPresence(null, Presence.Type.available, Presence.Mode.available, "I'm ready");
                        break;
                    } catch (XMPPException e) {
                        LogUtil.e("XmppManager", " reconlogin xmpp XMPPException: ", e);
                        loginState = false;
                        if (heartbeat != null) {
                            heartbeat.setInterrupt(true);
                        }
                    } catch (IllegalStateException e) {
                        LogUtil.i("XmppManager", " reconLoginXmppServer Not connect to Server Exception !!!!");
                        LogUtil.e("XmppManager", " reconlogin xmpp IllegalStateException: ", e);
                        loginState = false;
                        if (heartbeat != null) {
                            heartbeat.setInterrupt(true);
                        }
                    } catch (Exception e) {
                        LogUtil.i("XmppManager", " reconLoginXmppServer Exception !!!!");
                        LogUtil.e("XmppManager", " reconlogin xmpp InterruptedException: ", e);
                        loginState = false;
                        if (heartbeat != null) {
                            heartbeat.setInterrupt(true);
                        }
                    } finally {
                        // isFree records whether this attempt already returned the connection, so
                        // the pool gets it back once rather than twice when the try body got as
                        // far as the free call.
                        if (!isFree) {
                            freeXMPPConnection(conn);
                        }
                        // This runs in finally and checks mRet, not loginState. Once any attempt
                        // authenticated, the default status is set online even if a later
                        // auto-login step in that attempt threw.
                        if (mRet) {
                            NotifyActionManager.getInstence().changStatus("deafault",
                                    SnsStatusUtils.getOnlinePresence());
                        }

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            LogUtil.e("XmppManager", " reconlogin xmpp InterruptedException: ", e);
                        }
                    }
                }

                // This is cleared before the failure broadcast, so listeners reacting to status 3
                // see no reconnect in progress.
                isReconning = false;

                if (!mRet) {
                    LogUtil.d("XmppManager", "reconLoginXmppServer:failed");
                    isConnectCheckOut();

                    NotifyActionManager.getInstence().changStatus("deafault",
                            SnsStatusUtils.getOfflinePresence());

                    Intent netIntent = new Intent();
                    netIntent.setAction("com.ralrovik.ums.action.networkchange");
                    netIntent.putExtra("xmppstatus", 3);
                    RalroVikDroid.getContext().sendBroadcast(netIntent);
                }
            }
        }).start();
    }

    public void requestFriendProfile(ActionHandlerListener listener, String friendAccount, Profile profile) {

        RequestFriendProfileMessage requestFriendProfileMessage = new RequestFriendProfileMessage(listener);
        requestFriendProfileMessage.setAccount(friendAccount);
        requestFriendProfileMessage.setProfile(profile);
        xmppWriteQueue.add(requestFriendProfileMessage);

    }

    public void requestIsUmsUser(ActionHandlerListener listener, List<String> userList, Map<String, Integer> retMap) {
        RequestIsUmsUser request = new RequestIsUmsUser(listener);
        request.setUserList(userList);
        request.setRetMap(retMap);
        xmppWriteQueue.add(request);
    }

    public void requestSetProfile(ActionHandlerListener listener, String jid, Profile profile) {
        SetProfileMessage setprofilemessage = new SetProfileMessage(listener);
        setprofilemessage.setAccount(jid);
        setprofilemessage.setProfile(profile);
        xmppWriteQueue.add(setprofilemessage);
    }

    /**
     * This LinkedBlockingQueue is unbounded, so add never blocks or fails for capacity. The
     * request methods only enqueue, and their results reach the listener through the queued
     * message, not from the method itself.
     */
    public BlockingQueue<XmppMessage> xmppWriteQueue = new LinkedBlockingQueue<XmppMessage>();
    /**
     * Defaults to 5 minutes in milliseconds.
     */
    private static int heartbeatTime = 5 * 60 * 1000;
    private boolean ConnectedFlag = true;
    private BlockingQueue<SubXMPPConnection> connectionQueue = null;
    private boolean isReconning = false;

    private boolean loginState = false;
    private ConnectionConfiguration mconfig;

    private ArrayList<OnMessageListener> mOnMessageListenerList;

    private Heartbeat heartbeat;
    private Map<String, Presence> mPresenceMap;

    private Map<String, String> mGtalkPresenceVersionMap = null;

    public void setConnectedFlag(boolean connectedFlag) {
        ConnectedFlag = connectedFlag;
    }

    public void setHeartBeatTime(int heartBeat) {
        LogUtil.i("XmppManager", "Set heartBeat time ===" + heartBeat);
        // The input is in seconds and the field holds milliseconds, for example 300 becomes
        // 300000. The field is static, so the value is shared by every instance, and inputs above
        // 2147483 overflow int.
        heartbeatTime = heartBeat * 1000;
    }

    public void setOnMessageListener(OnMessageListener listener) {
        // Listeners are compared by identity, not equals, so the same object is added only once.
        // Repeated calls add listeners rather than replace them.
        if (mOnMessageListenerList == null) {
            mOnMessageListenerList = new ArrayList<OnMessageListener>();
        }

        boolean iscontain = false;
        for (int i = 0; i < mOnMessageListenerList.size(); i++) {
            if (listener == mOnMessageListenerList.get(i)) {
                iscontain = true;
                break;
            }
        }

        if (!iscontain) {
            mOnMessageListenerList.add(listener);
        }

    }

    public void setPreference(ActionHandlerListener listener, String jid, String logintype, String prefer_icon,
            String prefer_voice, String prefer_video, String prefer_share, String prefer_groupchat) {

        // Each call starts its own thread, so concurrent calls are not ordered relative to each
        // other.
        new Thread(new SetPreferRunnable(listener, ActionHandlerListener.ActionTypes.IM_SET_PREFER, jid, logintype,
                prefer_icon, prefer_voice, prefer_video, prefer_share, prefer_groupchat)).start();
    }

    private boolean signOutFlag = false;
    private boolean xmppErrorFlag = false;

    public void setSignOutFlag(boolean signOutFlag) {
        this.signOutFlag = signOutFlag;
    }

    public void setXmppErrorFlag(boolean xmppErrorFlag) {
        this.xmppErrorFlag = xmppErrorFlag;
    }

    public void syncIMList(final ActionHandlerListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs on a background thread, and listener must not be null. SYNC_IMLIST success
                // is reported with an empty string whatever xmppConnector and xmppBindParam did.
                xmppConnector(null);
                xmppBindParam(null);
                listener.actionSuccess(ActionHandlerListener.ActionTypes.SYNC_IMLIST, "");
            }

        }).start();
    }

    public void ThirdAddFriendResp(ActionHandlerListener listener, String id, String authinfo, String from,
            String jid, Boolean operation) {
        ThirdAddFriendRespMessage thirdAddFriendResponseMessage = new ThirdAddFriendRespMessage(listener);
        thirdAddFriendResponseMessage.setId(id);
        thirdAddFriendResponseMessage.setAuthinfo(authinfo);
        thirdAddFriendResponseMessage.setFrom(from);
        thirdAddFriendResponseMessage.setJid(jid);
        thirdAddFriendResponseMessage.setOperation(operation);
        xmppWriteQueue.add(thirdAddFriendResponseMessage);
    }

    public void UnbindDbAction(String server) {

        // imType must not be null, since it names the image folder and equals is called on it.
        String imType = SnsStatusUtils.switchIMType(server);

        SnsHeadPhotoManager headManager = SnsHeadPhotoManager.getInstance();

        // The account info is read before delThirdAccountInfoByType removes the row, because its
        // IM account is needed for the contact-table update below.
        UserImAccountInfo userImAccountInfo = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext())
                .getThirdAccountInfoByType(imType);

        boolean haveSDCard = SnsHeadPhotoManager.havaSDCard();
        // Cached head images for this IM type live on the SD card when one is present, otherwise
        // in the app's internal folder.
        if (haveSDCard) {
            headManager.delFolder("sdcard/ralrovik/.head_image/" + imType);
        } else {
            headManager.delFolder("data/data/com.ralrovik.ums/head_image/" + imType);
        }

        ImageLoader.getInstance().removeImageByType(imType);

        if (userImAccountInfo != null && userImAccountInfo.getImAccount() != null) {
            OneboxController.getInstance()
                    .unbindThirdAccountUpdateConTableData(
                            SnsStatusUtils.converToStandAccount(userImAccountInfo.getImAccount(), imType), imType);
        }

        ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteIMFriendByType(imType);

        ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType(imType);

        ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).delThirdAccountInfoByType(imType);

        // If the removed service supplied the last head picture, the head source falls back to
        // "ums".
        if (imType.equals(SNSManager.getInstence().getLastHeadModifySnsType())) {
            SNSManager.getInstence().setLastHeadModifySnsType("ums");
        }

        if (SNSManager.getInstence().getLinkedSNS().contains(imType)) {
            SNSManager.getInstence().removeLinkedService(imType);
        }

        NotifyActionManager.getInstence().changeContactAction(5);
        NotifyActionManager.getInstence().changeContactAction(10);

        // Last of all, the unbound service is shown as offline.
        Presence newP = SnsStatusUtils.getOfflinePresence();
        NotifyActionManager.getInstence().changStatus(imType, newP);
    }

    public void unBindThirdAccount(ActionHandlerListener listener, String serverDomain) {

        UnBindThirdAccountMessage unBindThirdAccountMessage = new UnBindThirdAccountMessage(listener);
        unBindThirdAccountMessage.setTo(serverDomain);
        xmppWriteQueue.add(unBindThirdAccountMessage);
    }

    public void UpdateGtalkOfflinePresence() {
        if (mOnMessageListenerList != null) {
            if (mOnMessageListenerList.size() > 0) {
                for (int i = 0; i < mOnMessageListenerList.size(); i++) {
                    // Each registered listener gets code 13 with no payload. The online
                    // counterpart below sends 14.
                    mOnMessageListenerList.get(i).processMessage(13, null);
                }
            }
        }

    }

    public void UpdateGtalkOnlinePresence() {
        if (mOnMessageListenerList != null) {
            if (mOnMessageListenerList.size() > 0) {
                for (int i = 0; i < mOnMessageListenerList.size(); i++) {
                    mOnMessageListenerList.get(i).processMessage(14, null);
                }
            }
        }

    }

    public void updatePresence(ActionHandlerListener listener, SubXMPPConnection conn, Presence.Type type,
            Presence.Mode show, String status, String freetext, String to, String imtype) {
        UpdatePresenceMessage updatePresenceMessage = new UpdatePresenceMessage(listener);
        updatePresenceMessage.setType(type);
        updatePresenceMessage.setShow(show);
        updatePresenceMessage.setStatus(status);
        updatePresenceMessage.setFreetext(freetext);
        updatePresenceMessage.setTo(to);
        updatePresenceMessage.setImtype(imtype);

        xmppWriteQueue.add(updatePresenceMessage);
    }

}
