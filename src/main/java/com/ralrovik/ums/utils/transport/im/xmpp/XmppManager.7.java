package com.ralrovik.ums.utils.transport.im.xmpp;

import android.content.Intent;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.model.UserInfoModel;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.model.UserImAccountInfo;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.Base64;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.LoginDBHelper;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.CommonMethods;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Connector;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StreamErrorListener;

/**
 *This class is the agent of service connection.
 */
public class XmppManager implements StreamErrorListener {

    private PacketCollector mCollector;

    private ConnectionConfiguration mconfig;

    private List<Connector> mConnectorList;
    
    Thread reLoginAll =null;

    private static int currConnSeq = 0;

    class Listener implements StreamErrorListener {

        private int connSeq;

        public Listener(int connSeq) {
            this.connSeq = connSeq;
        }

        public void processStreamError() {
            LogUtil.i("XmppManager", "processStreamError, connSeq: " + connSeq + ", " +
                "currConnSeq: " + currConnSeq);
            // only react to errors of the current connection
            if (currConnSeq == connSeq) {
                XmppManager.getInstance().processStreamError();
            }
        }
    }

    private Map<String, String> accountMap = new HashMap<String, String>();

    private String curConnectionID = null;

    private boolean isReLoginAll = false;

    private boolean loginState = false;

    private boolean signOutFlag = false;
    
    public String xmppSendunBindThirdAccount(
            ActionHandlerListener listener, 
            XMPPConnection conn,
            String to) {
        
        IQ thirdLogoutIQ = XmppPackaged.getInstance().delete3rdBindAccount(conn,to,CommonMethods.myStandardAccount(AASManager.getInstence().getUserInfo().getUserAccount()),"gateway.example");
        String loginback1 = thirdLogoutIQ.getPacketID();
        return loginback1;

    }

    public String xmppSendUpdatePresence(ActionHandlerListener listener, XMPPConnection conn,
            Presence.Type type, Presence.Mode show, String status, String freetext, String to, String imtype) {

        ActionHandlerListener.ActionTypes action = ActionHandlerListener.ActionTypes.IM_UPDATE_PRESENCE;

        if (!loginState) {
            if (listener != null) {
                listener.actionFailure(action,ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, imtype);
            }         
            return null;
        } else {

            StringBuilder sb = new StringBuilder();
            if (show != null) {
                sb.append("<show>").append(show.name()).append("</show>");
            }
            if (!StringUtil.isNullOrEmpty(status)) {
                sb.append("<status>").append(convertXMLString(status)).append("</status>");
            }
            if (!StringUtil.isNullOrEmpty(freetext)) {
                sb.append("<freetext>").append(convertXMLString(freetext)).append("</freetext>");
            }
            LogUtil.i("XmppManager", "xmppSendUpdatePresence:SHOW="+show+":CRUUENT STATUS="
                    +NotifyActionManager.getInstence().getMyState(imtype));
            if (NotifyActionManager.getInstence().getMyState(imtype).equals("Online")||
                    NotifyActionManager.getInstence().getMyState(imtype).equals("Busy")||
                    NotifyActionManager.getInstence().getMyState(imtype).equals("Away")) {
                if (show != null && type != null && type.equals(Presence.Type.available) &&
                    (show.equals(Presence.Mode.available)||
                     show.equals(Presence.Mode.dnd)||
                     show.equals(Presence.Mode.away))) {

                    try {
                            XmppPackaged.getInstance().updatePresence(conn, type, sb.toString(), 
                                       CommonMethods.myStandardAccount(AASManager.getInstence().getUserInfo().getUserAccount()), to);
                        
                        if (listener != null) {
                            listener.actionSuccess(action,imtype);
                        }
                    } catch (Exception e) {
                        LogUtil.e("XmppManager", "xmppSendUpdatePresence Exception: ", e);
                        if (listener != null) {
                            listener.actionFailure(action,ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, imtype);
                        }
                        LogUtil.i("XmppManager", "update presence failed");
                    }
                } else if (type != null && type.equals(Presence.Type.unavailable)) {
                    try {
                            XmppPackaged.getInstance().logout3rdAccount(conn, to);
                        if (listener != null) {
                            listener.actionSuccess(action,imtype);
                        }
                    } catch (Exception e) {
                        LogUtil.e("XmppManager", " xmppSendUpdatePresence Exception: ", e);
                        if (listener != null) {
                            listener.actionFailure(action,ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, imtype);
                        }

                        LogUtil.i("XmppManager", "logout 3rd account failed");
                    }

                }
            } else if (NotifyActionManager.getInstence().getMyState(imtype).equals("Leave")){ 

                UserImAccountInfo imInfo = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).
                getThirdAccountInfoByType(imtype);

                try {
                    imInfo.setImPassword(LoginDBHelper.parsePassword(imInfo.getImPassword()));
                } catch (Exception e1) {
                    LogUtil.e("XmppManager", "xmppSendUpdatePresence Exception: ", e1);
                }

                if (show != null && type != null && type.equals(Presence.Type.available) &&
                   (show.equals(Presence.Mode.available))) {
                    try {
                        UserInfoModel userInfo = AASManager.getInstence().getUserInfo();
                        IQ thirdLoginIQ1 = XmppPackaged.getInstance().
                        bind3rdAccount(conn, imInfo.getImAccount(), imInfo.getImPassword(),
                                       userInfo.getUserid(), ChatUtil.myStandardAccount(userInfo.getUserAccount()), to);
                               
                         String loginback2 = thirdLoginIQ1.getPacketID();
                         return loginback2;
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.actionFailure(action,ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, imtype);
                            return null;
                        }
                        LogUtil.e("XmppManager", " xmppSendUpdatePresence Exception: ", e);
                    }
                } else if (show != null && type != null && type.equals(Presence.Type.available) &&
                       (show.equals(Presence.Mode.dnd))) {
                    try {
                        UserInfoModel userInfo = AASManager.getInstence().getUserInfo();
                        IQ thirdLoginIQ2 = XmppPackaged.getInstance().
                        bind3rdAccount(conn, imInfo.getImAccount(), imInfo.getImPassword(),
                                       userInfo.getUserid(), ChatUtil.myStandardAccount(userInfo.getUserAccount()), to);
                        String loginback3 = thirdLoginIQ2.getPacketID();
                        return loginback3;
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.actionFailure(action,ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, imtype);
                            return null;
                        }
                        LogUtil.e("XmppManager", " xmppSendUpdatePresence Exception: ", e);
                    }
                }
            }

        }
        return null;
    }

    private synchronized SubXMPPConnection createNewXMPPConnection() throws XMPPException {
        RalroVikDroid.setCurrentAcionTime(System.currentTimeMillis());
        mconfig = new ConnectionConfiguration(SettingManager.getInstance().getXMPP_HOST(),
        SettingManager.getInstance().getXMPP_PORT());
        mconfig.setServiceName("service.example");
        mconfig.setDriver("mobile");
        currConnSeq ++;
        mconfig.setStreamErrorListener(new Listener(currConnSeq));

        mconfig.setJid(AASManager.getInstence().getUserInfo().getUserAccount() + "@" + "service.example");
        String authStr =  mconfig.getDriver() + ":" + mconfig.getJid() + ":" + AASManager.getInstence().getUserInfo().getToken();

        LogUtil.i("XmppManager", "authStr built for jid = " + mconfig.getJid());
        String authStr1 = new String(Base64.encode(authStr.getBytes()));
        mconfig.setToken(authStr1);
        if (HttpUtil.isServerCertificate) {
            mconfig.setVerifyChainEnabled(true);
            mconfig.setVerifyRootCAEnabled(true);
            mconfig.setNotMatchingDomainCheckEnabled(true);
            mconfig.setExpiredCertificatesCheckEnabled(true);
        }
        if (!HttpUtil.isTLSNeed) {
            mconfig.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        }

        SmackConfiguration.setKeepAliveInterval(-1);
        mconfig.setReconnectionAllowed(false);
        mconfig.setRosterLoadedAtLogin(false);

        SmackConfiguration.setPacketReplyTimeout(15000);
       

        mconfig.setSendPresence(false);

        mconfig.setSocketFactory(null);

        SubXMPPConnection conn = new SubXMPPConnection(mconfig);

        if (signOutFlag) {
            LogUtil.d("XmppManager", " signOutFlag = true, throw XMPPException ");
            throw new XMPPException();
        }

        
        LogUtil.d("XmppManager", " start conn.connect()");
        setCollector(conn);


        conn.connect();

        conn.addConnectionListener(connectionListener);
        // wait up to 30 seconds for authentication
        for(int i =0; i<30; i++)
        {
            try
            {
                Thread.sleep(1000L);
                LogUtil.i("XmppManager", " createNewXMPPConnection con.isAuthenticated = "+ conn.isAuthenticated());
                
                if(signOutFlag || conn.isAuthenticated())
                {
                    setXmppErrorFlag(false);
                    curConnectionID = conn.getConnectionID();

                    final Intent netIntent = new Intent();
                    netIntent.setAction("com.ralrovik.ums.action.networkchange");
                    netIntent.putExtra("xmppstatus", 4);
                    RalroVikDroid.getContext().sendBroadcast(netIntent);
                    LogUtil.i("XmppManager", "createNewXMPPConnection sendBroadcat NETWORK_CHANGE_ACTION XMPP_STATE_LOGIN_SUCC");

                    ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(false);
                    
                    LogUtil.i("XmppManager", " createNewXMPPConnection curConnectionID = "+ curConnectionID);
                    break;
                }

            }
            catch (InterruptedException  e)
            {
                LogUtil. e("XmppManager", "creatNewXmppConnection InterruptedException: ", e);
            }
        }
        
        RalroVikDroid.printCurrentActionTime("IM_LOGIN_XMPP web:", System.currentTimeMillis());
        
        return conn;

    }


    private void DeleteAccountMap(String to) {
        String type = SnsStatusUtils.switchIMType(to);

        accountMap.remove(type);


    }

    private void InsertAccountMap(String to,String account) {
        String type = SnsStatusUtils.switchIMType(to);
        if (accountMap.get(type) == null) {
            accountMap.put(type, account);
        }
        if (accountMap.get(type)!= null && (!accountMap.get(type).equals(account))) {
            accountMap.remove(type);
            accountMap.put(type, account);
        }


    }

    private  class reLoginAllRun implements Runnable {

        public void run() {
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
            NotifyActionManager.getInstence().changStatus("deafault", SnsStatusUtils.getOnlinePresence());
            return;
        }
    }
    
    private void ReLoginAllIMService() {

        if (!isReLoginAll) {
            reLoginAll = new Thread(new reLoginAllRun());
            reLoginAll.setName("reLoginAll");
            if (reLoginAll != null && (!reLoginAll.isAlive())) {
                reLoginAll.start();
            }
        }
    }

    private void setCollector(SubXMPPConnection conn) {

        if (conn != null) {
            PacketFilter filter = new AndFilter();
            mCollector = conn.createPacketCollector(filter);
        }

    }
    
    class AddThirdFriendRequestRunnable implements Runnable {

        private String attashMsg;

        private String friendAccount;

        private ActionHandlerListener listener;

        private ActionHandlerListener.ActionTypes action;
        
        public  AddThirdFriendRequestRunnable(ActionHandlerListener listener, ActionHandlerListener.ActionTypes action,String friendAccount,String attashMsg) {
            this.listener = listener;
            this.action = action;
            this.friendAccount = convertXMLString(friendAccount);
            this.attashMsg = convertXMLString(attashMsg);
        }

        public void run() {
            SubXMPPConnection conn = null;
            boolean isFree = false;
            IQ AddThirdFriendResponse = null;
            PacketCollector AddThirdFriendCollector = null;
            try {
                conn = getXMPPConnection();
                
                IQ AddThirdFriendRequest = XmppPackaged.getInstance()
                .add3rdFriend(
                conn, attashMsg, CommonMethods
                .myStandardAccount(AASManager
                .getInstence()
                .getUserInfo()
                .getUserAccount()
                ), friendAccount);
                
                freeXMPPConnection(conn);
                isFree = true;

                 AddThirdFriendCollector = conn.createPacketCollector(
                            new PacketIDFilter(AddThirdFriendRequest
                            .getPacketID()));
                 
                  AddThirdFriendResponse = (IQ) AddThirdFriendCollector
                            .nextResult(SmackConfiguration.getPacketReplyTimeout());
                  
                  AddThirdFriendCollector.cancel();
                  
                     if (AddThirdFriendResponse != null && AddThirdFriendResponse.getType().toString().equals("result")) {
                    LogUtil.i("XmppManager", "add 3rd friend success");
                    listener.actionSuccess(action, null);

                } else {
                    LogUtil.i("XmppManager", "add 3rd friend failed");
                    listener.actionFailure(action,ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION,null);
                }

            } catch (Exception e) {
                LogUtil.e("XmppManager", " AddThirdFriendRequestRunnable Exception: ", e);
                listener.actionFailure(action,ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION,null);
                LogUtil.i("XmppManager", "add 3rd friend failed");
            } finally {
                if (!isFree) {
                    freeXMPPConnection(conn);
                }
            }

        }
        
    }
    
    class DelThirdFriendRequestRunnable implements Runnable {

        private String to;

        private String friendAccount;

        private ActionHandlerListener listener;

        private ActionHandlerListener.ActionTypes action;
        
        public  DelThirdFriendRequestRunnable (ActionHandlerListener listener, ActionHandlerListener.ActionTypes action,String friendAccount,String to) {
            this.listener = listener;
            this.action = action;
            this.friendAccount = friendAccount;
            this.to = to;
        }

        public void run() {
            SubXMPPConnection conn = null;
            boolean isFree = false;
            IQ delete3rdFriendResponse = null;
            PacketCollector delete3rdFriendCollector = null;
            try {
                conn = getXMPPConnection();

                IQ delete3rdFriendRequest = XmppPackaged.getInstance()
                .delete3rdFriend(
                conn,friendAccount, CommonMethods
                .myStandardAccount(AASManager
                .getInstence()
                .getUserInfo()
                .getUserAccount()
                ), to);

                freeXMPPConnection(conn);
                isFree = true;

                delete3rdFriendCollector = conn.createPacketCollector(
                            new PacketIDFilter(delete3rdFriendRequest
                            .getPacketID()));
                 
                  delete3rdFriendResponse = (IQ) delete3rdFriendCollector
                            .nextResult(SmackConfiguration.getPacketReplyTimeout());
                  
                  delete3rdFriendCollector.cancel();

                if (delete3rdFriendResponse != null && (delete3rdFriendResponse.getType().toString().equals("result") || 
                        delete3rdFriendResponse.getType().toString().equals("unsubscribed"))) {
                    listener.actionSuccess(action, null);
                } else {
                    listener.actionFailure(action,ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION,null);
                  
                }

            } catch (Exception e) {
                LogUtil.e("XmppManager", "DelThirdFriendRequestRunnable Exception: ", e);
                listener.actionFailure(action,ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION,null);
                    LogUtil.i("XmppManager", "delete 3rd friend failed");
            } finally {
                if (!isFree) {
                    freeXMPPConnection(conn);
                }
            }
        }

    }
    
    class GetConnectorRequestRunnable implements Runnable {

        private ActionHandlerListener listener;

        private ActionHandlerListener.ActionTypes action;
        
        public  GetConnectorRequestRunnable(ActionHandlerListener listener, ActionHandlerListener.ActionTypes action) {
            this.listener = listener;
            this.action = action;
        }

        public void run() {
          
             
            
           AASManager aasManager = AASManager.getInstence();
           UserInfoModel userInfoModel = aasManager.getUserInfo();
           String currentAcount = ChatUtil.myStandardAccount(userInfoModel.getUserAccount());
            
            SubXMPPConnection conn = null;
            boolean isFree = false;
            IQ connectorResponse = null;
            PacketCollector connectorcCollector = null;
            try {
                conn = getXMPPConnection();
                
                IQ connectorIQ = XmppPackaged.getInstance().
                infoQuery(conn, "<query xmlns =\"rcs:disc\"/>", currentAcount, "gateway.example", IQ.Type.GET);

                freeXMPPConnection(conn);
                isFree = true;

                connectorcCollector = conn.createPacketCollector(
                            new PacketIDFilter(connectorIQ
                            .getPacketID()));
                 
                  connectorResponse = (IQ) connectorcCollector
                            .nextResult(SmackConfiguration.getPacketReplyTimeout());
                  connectorcCollector.cancel();

                if (connectorResponse != null  && !(connectorResponse.getType().toString().equals("error"))) {
                   
                    List<Connector> tmpConnectorList = 
                        XmppPacketListener.getInstance().parserConnector(connectorResponse);
                    for (Connector con:tmpConnectorList) {
                        Connector tempcon = new Connector();
                        tempcon.setBind(con.getBind());
                        tempcon.setFrom(con.getFrom());
                        tempcon.setTo(con.getTo());
                        tempcon.setJid(con.getJid());
                        tempcon.setName(con.getName());
                        mConnectorList.add(tempcon);
                    }
                    
                    listener.actionSuccess(action, null);
                    LogUtil.i("XmppManager", "get connector success");
                } else {
                    LogUtil.i("XmppManager", "get connector failed");
                    listener.actionFailure(action,ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
                }

            } catch (Exception e) {
                LogUtil.e("XmppManager", " getconnector Exception: ", e);
                listener.actionFailure(action,ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
                LogUtil.i("XmppManager", "get connector failed");
            } finally {
                if (!isFree) {
                    freeXMPPConnection(conn);
                }
            }
        }

    }

    static class CreateChatMessageListener implements MessageListener {

        public void processMessage(
        Chat chat,
        Message message) {
            
        }
    }

    
}
