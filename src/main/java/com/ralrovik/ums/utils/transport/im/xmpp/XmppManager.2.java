package com.ralrovik.ums.utils.transport.im.xmpp;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.model.UserInfoModel;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.model.UserImAccountInfo;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.LoginDBHelper;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.Bind3rdAccountMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.Bind3rdAccountOauthMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.Delete3rdFriendMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.XmppMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Binding;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StreamErrorListener;

/**
 * Keeps the outgoing XMPP message queue, the pooled connection queue and the per-service
 * auto-login state for the multifon, odnoklassniki and vkontakte accounts.
 */
public class XmppManager implements StreamErrorListener {

    /**消息发送队列*/
    public BlockingQueue<XmppMessage> xmppWriteQueue = new LinkedBlockingQueue<XmppMessage>();

    /**xmpp的连接配置**/
    private ConnectionConfiguration mconfig;

    /**
     * Set to null by disconnect(), which detaches the queue before a background thread closes a
     * connection from it.
     */
    private BlockingQueue<SubXMPPConnection> connectionQueue = null;

    private ArrayList<OnMessageListener> mOnMessageListenerList;

    private boolean mIsMultifonAutoLogin = false;
    private boolean mIsODAutoLogin = false;
    private boolean mIsVKAutoLogin = false;

    private Binding multifonBind = null;
    private Binding odBind = null;
    /**
     * When set, the auto-login methods return before reading stored credentials.
     */
    private boolean signOutFlag = false;
    private Binding vkBind = null;

    /**
     * multifon自动登陆
     * @param listener
     * @param isReconLogin
     */
    public void autoLoginmultifon(ActionHandlerListener listener, boolean isReconLogin) {
        SubXMPPConnection conn = null;
		boolean flag = false;
		// This logs the value from the previous call, because the flag is refreshed from the
		// database only on the next line.
		LogUtil.i("XmppManager", " mIsMultifonAutoLogin = "+mIsMultifonAutoLogin);
		mIsMultifonAutoLogin = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).isAutoLoginIn("multifon.im");

		if (mIsMultifonAutoLogin
				&& (isReconLogin || (multifonBind != null && multifonBind.getUsername() != null && multifonBind
						.getFrom() != null))) {
			boolean isFree = false;
			try {
				if(signOutFlag == true){
					// Returning here skips the status and database update below and leaves
					// multifonBind unchanged. The finally block still runs with conn still null.
					return;
				} else {
					UserImAccountInfo userImAccount = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).
							getThirdAccountInfoByType("multifon.im");
					String password = null;
					String username = null;
					// Both the stored account and the stored password must be non-empty, otherwise
					// no bind request is sent and the account ends up marked offline.
					if(userImAccount != null && StringUtil.isNullOrEmpty(userImAccount.getImAccount()) == false
							&& StringUtil.isNullOrEmpty(userImAccount.getImPassword()) == false){
						username = userImAccount.getImAccount();
						password = LoginDBHelper.parsePassword(userImAccount.getImPassword());
					}
					if (!StringUtil.isNullOrEmpty(username) && !StringUtil.isNullOrEmpty(password)) {
						InsertAccountMap("multifon.im-connector.com", username);

						IQ bind3rdAccountPacket;
						conn = getXMPPConnection();
						UserInfoModel userInfo = AASManager.getInstence().getUserInfo();

						// A from address received in a binding takes priority. Without one, the
						// default connector address is used.
						if(multifonBind != null && multifonBind.getFrom() != null){
							bind3rdAccountPacket = XmppPackaged.getInstance().bind3rdAccount(conn, convertXMLString(username), convertXMLString(password), userInfo.getUserid(), ChatUtil.myStandardAccount(userInfo.getUserAccount()), multifonBind.getFrom());
						}else{
							bind3rdAccountPacket = XmppPackaged.getInstance().bind3rdAccount(conn, convertXMLString(username), convertXMLString(password), userInfo.getUserid(), ChatUtil.myStandardAccount(userInfo.getUserAccount()), "multifon.im-connector.com");
						}
						// 绑定的时候connection要先释放
						freeXMPPConnection(conn);
						isFree = true;

						PacketCollector collector = conn
								.createPacketCollector(new PacketIDFilter(bind3rdAccountPacket.getPacketID()));
						// Waits at most 15 s (15000 ms). A timeout yields null, which is treated
						// as a failed login.
						IQ bindResult = (IQ) collector.nextResult(15000L);
						collector.cancel();

						// Only an IQ of type RESULT counts as success. An error reply, any other
						// type or no reply leaves flag false.
						if (bindResult != null && !bindResult.getType().toString().equals("error")) {
							IQ.Type bindType = bindResult.getType();
							if (IQ.Type.RESULT.equals(bindType)) {
								flag = true;
							}
						}
					}
				}
			} catch (Exception e) {
				LogUtil.e("XmppManager", "autologin im Exception: ", e);
				LogUtil.i("XmppManager", "bind 3rd account failed");
			} finally {
				if (!isFree) {
					freeXMPPConnection(conn);
				}
			}
		}

        // 自动登录请求失败要更新数据库才能更新界面状态  
        if(flag == true){
            NotifyActionManager.getInstence().changStatus(
                    "multifon.im", 
                    autoUpdateStatus("multifon.im"));
            ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(
                    true, "multifon.im");
       } else{
            NotifyActionManager.getInstence().changStatus(
                    "multifon.im", 
                    SnsStatusUtils.getOfflinePresence());
            ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(
                    false, "multifon.im");
       }
       // The binding is consumed here. A later call with isReconLogin false needs a new binding
       // before it sends anything.
       multifonBind = null;
    }     
     
    /**
     * 自动登陆3rd OD 
     */
    public void autoLoginOD(ActionHandlerListener listener, boolean isReconLogin)    {
        
    	SubXMPPConnection conn = null;
        boolean flag = false;
		LogUtil.i("XmppManager", " mIsODAutoLogin = "+mIsODAutoLogin);
		mIsODAutoLogin = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).isAutoLoginIn("odnoklassniki.im");
		if (mIsODAutoLogin
				&& (isReconLogin || (odBind != null
						&& odBind.getUsername() != null && odBind.getFrom() != null))) {
			boolean isFree = false;
			try {
				if(signOutFlag == true){
					return;
				} else {
					UserImAccountInfo userImAccount = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).
							getThirdAccountInfoByType("odnoklassniki.im");
					String password = null;
					String username = null;
					if(userImAccount != null && StringUtil.isNullOrEmpty(userImAccount.getImAccount()) == false
							&& StringUtil.isNullOrEmpty(userImAccount.getImPassword()) == false){
						username = userImAccount.getImAccount();
						password = LoginDBHelper.parsePassword(userImAccount.getImPassword());
					}
					if (!StringUtil.isNullOrEmpty(username) && !StringUtil.isNullOrEmpty(password)) {
						InsertAccountMap("odnoklassniki.im-connector.com", username);
						IQ bind3rdAccountPacket;
						conn = getXMPPConnection();
						UserInfoModel userInfo = AASManager.getInstence().getUserInfo();

						if(odBind != null && odBind.getFrom() != null){
							bind3rdAccountPacket = XmppPackaged.getInstance().bind3rdAccount(conn, convertXMLString(username), convertXMLString(password), userInfo.getUserid(), ChatUtil.myStandardAccount(userInfo.getUserAccount()), odBind.getFrom());
						}else{
							bind3rdAccountPacket = XmppPackaged.getInstance().bind3rdAccount(conn, convertXMLString(username), convertXMLString(password), userInfo.getUserid(), ChatUtil.myStandardAccount(userInfo.getUserAccount()), "odnoklassniki.im-connector.com");
						}
						// 绑定的时候connection要先释放
						freeXMPPConnection(conn);
						isFree = true;

						PacketCollector collector = conn
								.createPacketCollector(new PacketIDFilter(bind3rdAccountPacket.getPacketID()));
						IQ bindResult = (IQ) collector.nextResult(15000L);
						collector.cancel();

						if (bindResult != null && !bindResult.getType().toString().equals("error")) {
							IQ.Type bindType = bindResult.getType();
							if (IQ.Type.RESULT.equals(bindType)) {
								flag = true;
							}
						}
					}
				}
			} catch (Exception e) {
				LogUtil.e("XmppManager", "autologin im Exception: ", e);
				LogUtil.i("XmppManager", "bind 3rd account failed");
			} finally {
				if (!isFree) {
					freeXMPPConnection(conn);
				}
			}
		}

        // 自动登录请求失败要更新数据库才能更新界面状态  
        if(flag == true){
            NotifyActionManager.getInstence().changStatus(
               "odnoklassniki.im", 
               autoUpdateStatus("odnoklassniki.im"));
            ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(
                    true, "odnoklassniki.im");
       } else{
            NotifyActionManager.getInstence().changStatus(
               "odnoklassniki.im", 
               SnsStatusUtils.getOfflinePresence());
            ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(
                    false, "odnoklassniki.im");
       }
       odBind = null;
    }
    
    /**
     * Same flow and rules as autoLoginmultifon, for the vkontakte account.
     */
    public void autoLoginVK(ActionHandlerListener listener, boolean isReconnLogin) {
        SubXMPPConnection conn = null;
        boolean flag = false;
    	LogUtil.i("XmppManager", " mIsVKAutoLogin = "+mIsVKAutoLogin);
    	mIsVKAutoLogin = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).isAutoLoginIn("vkontakte.im");
    	if (mIsVKAutoLogin
    			&& (isReconnLogin || (vkBind != null
    					&& vkBind.getUsername() != null && vkBind.getFrom() != null))) {
    		boolean isFree = false;
    		try {
    			if(signOutFlag == true){
    				return;
    			} else {
    				UserImAccountInfo userImAccount = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).
    						getThirdAccountInfoByType("vkontakte.im");
    				String password = null;
    				String username = null;
    				if(userImAccount != null && StringUtil.isNullOrEmpty(userImAccount.getImAccount()) == false
    						&& StringUtil.isNullOrEmpty(userImAccount.getImPassword()) == false){
    					username = userImAccount.getImAccount();
    					password = LoginDBHelper.parsePassword(userImAccount.getImPassword());
    				}
    				if (!StringUtil.isNullOrEmpty(username) && !StringUtil.isNullOrEmpty(password)) {
    					InsertAccountMap("vkontakte.im-connector.com", username);

    					IQ bind3rdAccountPacket;
    					conn = getXMPPConnection();
    					UserInfoModel userInfo = AASManager.getInstence().getUserInfo();
    					if(vkBind != null && vkBind.getFrom() != null){
    						bind3rdAccountPacket = XmppPackaged.getInstance().bind3rdAccount(conn, convertXMLString(username), convertXMLString(password), userInfo.getUserid(), ChatUtil.myStandardAccount(userInfo.getUserAccount()), vkBind.getFrom());
    					}else{
    						bind3rdAccountPacket = XmppPackaged.getInstance().bind3rdAccount(conn, convertXMLString(username), convertXMLString(password), userInfo.getUserid(), ChatUtil.myStandardAccount(userInfo.getUserAccount()), "vkontakte.im-connector.com");
    					}
    					// 绑定的时候connection要先释放
    					freeXMPPConnection(conn);
    					isFree = true;

    					PacketCollector collector = conn
    							.createPacketCollector(new PacketIDFilter(bind3rdAccountPacket.getPacketID()));
    					IQ bindResult = (IQ) collector.nextResult(15000L);
    					collector.cancel();

    					if (bindResult != null && !bindResult.getType().toString().equals("error")) {
    						IQ.Type bindType = bindResult.getType();
    						if (IQ.Type.RESULT.equals(bindType)) {
    							flag = true;
    						}
    					}
    				}
    			}
    		} catch (Exception e) {
    			LogUtil.e("XmppManager", "autologin im Exception: ", e);
    			LogUtil.i("XmppManager", "bind 3rd account failed");
    		} finally {
    			if (!isFree) {
    				freeXMPPConnection(conn);
    			}
    		}
    	}

        // 自动登录请求失败要更新数据库才能更新界面状态  
        if(flag == true){
               NotifyActionManager.getInstence().changStatus(
        		  "vkontakte.im", 
                  autoUpdateStatus("vkontakte.im"));
               ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(
                       true, "vkontakte.im");
          } else{
               NotifyActionManager.getInstence().changStatus(
            	  "vkontakte.im", 
                  SnsStatusUtils.getOfflinePresence());
               ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(
                       false, "vkontakte.im");
          }
          vkBind = null;
    }
    
    /**
     * Sends the stored signature as the status text for the given account type. It always returns
     * the online presence, even if the update threw XMPPException.
     */
    public Presence autoUpdateStatus(String accountType){    
    	Presence presence = SnsStatusUtils.getOnlinePresence();
    	SubXMPPConnection conn = null;
        boolean isFree = false;
        try {
            conn = getXMPPConnection();

            String status = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).queryUserSignByType(accountType);
            
            updatePresence(null, conn, presence.getType(), presence.getMode(), status, status, SnsStatusUtils.switchXMPPType(accountType), accountType);
            
            // Released inside the try and flagged so that the finally block releases the
            // connection only when this line was not reached.
            freeXMPPConnection(conn);
            isFree = true;
        } catch (XMPPException e) {
            LogUtil.e("XmppManager", "autoupdate presence im XMPPException: ", e);       
        } finally{
            if (!isFree) {
                freeXMPPConnection(conn);
            }
        }
        return presence;
    }

    /**
     * Only queues the request. The method returns before anything is sent. The queue is unbounded,
     * so add() does not fail for lack of capacity.
     */
    public void bind3rdAccount(ActionHandlerListener listener, String account, String password, String to)    {
    	Bind3rdAccountMessage bMsg = new Bind3rdAccountMessage(listener);
    	bMsg.setAccount(account);
    	bMsg.setPassword(password);
    	bMsg.setTo(to);
	    xmppWriteQueue.add(bMsg);
    }
    
	public void bind3rdAccountOauth(ActionHandlerListener listener, String account,
			String userid, String password, String to) {
		Bind3rdAccountOauthMessage oMsg = new Bind3rdAccountOauthMessage(listener);
		oMsg.setAccount(account);
		oMsg.setPassword(password);
		oMsg.setUserid(userid);
		oMsg.setTo(to);
		xmppWriteQueue.add(oMsg);
    }
    
    public void clearStreamErrorListener() {
        // Does nothing when no connection configuration has been set.
        if(mconfig != null){
            mconfig.setStreamErrorListener(null);
        }
    } 

    /**
     * Turns the five XML entities back into characters. A null input returns an empty string.
     */
    public String convert2XMLString(String str){
    	if(str == null){
    		return "";
    	}
    	if(str.contains("&amp;")){
    		str = str.replaceAll("&amp;", "&");
    	}
    	if(str.contains("&gt;")){
    		str = str.replaceAll("&gt;", ">");
    	}
    	if(str.contains("&lt;")){
    		str = str.replaceAll("&lt;", "<");
    	}
    	if(str.contains("&apos;")){
    		str = str.replaceAll("&apos;", "'");
    	}
    	if(str.contains("&quot;")){
    		str = str.replaceAll("&quot;", "\"");
    	}
		LogUtil.i("XmppManager", " convertXMLString str = "+str);
    	return str;
    }     
    
    /**
     * 转换第三方账号
     * @param account 第三方账号id
     * @param password 第三方账号密码
     * @param privateType 第三方服务地址
     */
    public void ConvertThirdAccount(String account, String password, String privateType){
		String type = SnsStatusUtils.switchIMType(privateType);
    	UserImAccountInfo resultImUserCon = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).
				getThirdAccountInfoByType(type);
    	// Returns without any change when there is no stored account, the stored name is null, or
    	// the name is already the given one.
    	if(resultImUserCon == null){
    		return;
    	} else if(resultImUserCon.getImAccount() == null){
    		return;
    	} else if(resultImUserCon.getImAccount().equals(account)){
    		return;
    	}
    	
    	// A failure here is only printed. The cleanup of the old account below still runs.
    	try {
    		ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).
    			updateThirdAccountInfo(true, type, account, LoginDBHelper.obscurePassword(account, password));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	// resultImUserCon was read before the update, so these calls work on the old account name
    	// and type.
    	OneboxController.getInstance().unbindThirdAccountUpdateConTableData(resultImUserCon.getImAccount(), resultImUserCon.getImType());
    	ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteAllThirdFriendForAccount(resultImUserCon.getImAccount());
    	ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType(type);
		NotifyActionManager.getInstence().changeContactAction(3, true, true);
    } 
    
    /**
     * Escapes the five XML special characters before credentials are placed in a bind request. A
     * null input returns an empty string.
     */
    public String convertXMLString(String str){
    	if(str == null){
    		return "";
    	}
    	// '&' must be replaced first. Otherwise the '&' in entities added later would be escaped
    	// again, for example "<" would become "&amp;lt;" instead of "&lt;".
    	if(str.contains("&")){
    		str = str.replaceAll("&", "&amp;");
    	}
    	if(str.contains(">")){
    		str = str.replaceAll(">", "&gt;");
    	}
    	if(str.contains("<")){
    		str = str.replaceAll("<", "&lt;");
    	}
    	if(str.contains("'")){
    		str = str.replaceAll("'", "&apos;");
    	}
    	if(str.contains("\"")){
    		str = str.replaceAll("\"", "&quot;");
    	}
		// The value may be a password, so it is not logged
		LogUtil.i("XmppManager", " convertXMLString done");
    	return str;
    }
    
    /**
     * 删除多媒体的第三方关系
     */
	public void delete3rdFriend(ActionHandlerListener listener,
			String friendaccount, String to) {
		
		Delete3rdFriendMessage xMsg = new Delete3rdFriendMessage(listener);
		xMsg.setFriendaccount(friendaccount);
		xMsg.setTo(to);
		xmppWriteQueue.add(xMsg);
	}

    /**
     * 删除消息监听器
     * @param netWorkIQListener
     */
    public void delOnMessageListener(OnMessageListener netWorkIQListener){
        // The listener is compared by identity, then removed via remove(Object). Only the first
        // entry equal to it goes, and a null or empty list is left alone.
        if (mOnMessageListenerList != null && mOnMessageListenerList.size() > 0) {
            for (int i = 0; i < mOnMessageListenerList.size(); i++) {
                if (netWorkIQListener == mOnMessageListenerList.get(i)) {
                    mOnMessageListenerList.remove(netWorkIQListener);
                    break;
                }
            }
        }
    }

    /**
     * 断开服务器
     * @param presence Presence
     */
    public void disconnect(final Presence presence) {
        LogUtil.i("XmppManager", "disconnect -- start xmpp disconnect");
        // The queue is captured and the field is cleared at once. The closing work runs on a
        // separate thread, so the caller does not block.
        final BlockingQueue<SubXMPPConnection> queue = connectionQueue;
        connectionQueue = null;
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    LogUtil.i("XmppManager", "disconnect -- take xmpp connection");
                    SubXMPPConnection conn;
                    if (queue != null) {
                        // Waits up to 30 s (30000 ms) for a connection to become free. On timeout
                        // poll returns null and nothing is disconnected, but the success message
                        // is still logged.
                        conn = queue.poll(30000L,
                                TimeUnit.MILLISECONDS);
                        if (conn != null) {
                            LogUtil.i("XmppManager", "disconnect -- take xmpp connection successful," +
                                    "conn.getHoldConnectionThreadAmount()=" + conn.getHoldConnectionThreadAmount());
                            conn.disconnect(presence);
                        }
                        LogUtil.i("XmppManager", "disconnect -- disconnection xmpp successful");
                    }
                } catch (InterruptedException e) {
                    LogUtil.e("XmppManager", "disconnect InterruptedException: ", e);
                }
            }
        };
        // As a daemon thread, it does not keep the JVM alive if the application exits while it is
        // still waiting.
        t.setDaemon(true);
        t.setName("xmpp disconnection thread");
        t.start();
    }
}
