package com.ralrovik.ums.utils.transport.im.xmpp;

import android.content.Intent;
import android.os.Environment;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.GetAvatarMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.InitUmsPresenceMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.LoginMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.Logout3rdMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.PublishAvatarMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.XmppMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Binding;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Connector;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StreamErrorListener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 管理与XMPP服务器的连接。
 * 1、getXMPPConnection()方法 ：获取已有的连接，没有连接时创建一个新的连接。
 * 2、createNewXMPPConnection方法：创建一个新的连接
 */
public class XmppManager implements  StreamErrorListener{
	/**
	 * Unbounded queue, so add never blocks and never fails for capacity. The queue-based requests
	 * below only enqueue and return.
	 */
	public BlockingQueue<XmppMessage> xmppWriteQueue = new LinkedBlockingQueue<XmppMessage>();
	boolean debug = false;
	String mLogPath = null;
	private Map<String, String> accountMap = new HashMap<String, String>(); //(sns,account)

	private boolean ConnectedFlag = true;
	

	private BlockingQueue<SubXMPPConnection>  connectionQueue = null;
	private SimpleDateFormat fmt = new SimpleDateFormat("yy-MM-dd_HH-mm-ss_SSS");	
	
	public void FileLog(String log) {
		if(!debug) {
			return;
		}
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				return;
		}
			
		File fileDir = new File(LogUtil.SAVE_LOG_DIR_PATH);
			
		if (!fileDir.exists()) {
			if (!fileDir.mkdir())
				return;
		}
			
		// The time is taken before the lock. It stamps the line and, after a reset, names the next
		// log file.
		String time = fmt.format(System.currentTimeMillis());
		synchronized(fmt) {
			if (mLogPath == null) {
				mLogPath = LogUtil.SAVE_LOG_DIR_PATH + "/Log_XMPP_" + time + ".txt";		
			}
		}
		File file = new File(mLogPath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream fos = new FileOutputStream(file, true);
			PrintWriter out = new PrintWriter(fos);

			synchronized(fmt) {
				out.println(time+":"+log+'\r');
				out.flush();
				out.close();
				// After the file reaches 10 MB (1024*1024*10 = 10,485,760 bytes), the path is
				// cleared so the next write starts a new timestamped file.
				if (file.length() >= 1024*1024*10) {
					mLogPath = null;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isReconning = false;
	
	private boolean loginState = false;

	private ArrayList<OnMessageListener> mOnMessageListenerList;
	
	public SubXMPPConnection mConnection;	
	
	private Map<String, Presence> mPresenceMap;
		
	private PacketCollector mCollector;
	
	private Map<String, String> mGtalkPresenceVersionMap = null;
	
	private Binding mBind;
	
	private List<Connector> mConnectorList;
	
	private XmlPullParser parser = null;
	
	private boolean signOutFlag = false;
	private int tokenTimeoutCount = 0 ;
	
	private Heartbeat heartbeat;
	
	public void freeXMPPConnection(SubXMPPConnection conn){
		if(conn != null){
			conn.removeOneHoldConnectionThread();
			LogUtil.i("XmppManager", "freeXMPPConnection--start free connection,conn.getHoldConnectionThreadAmount="+conn.getHoldConnectionThreadAmount());				
			// The connection goes back to the queue only when its last holder releases it. offer
			// on a full queue returns false without blocking.
			if(conn.getHoldConnectionThreadAmount() == 0 && conn.getQueue() != null){
				LogUtil.i("XmppManager", "freeXMPPConnection--offer(conn)");	
				conn.getQueue().offer(conn);				
			}
			LogUtil.i("XmppManager", "freeXMPPConnection--end free connection");				
		}
		//in case the mConnection is not set to the rightconn
		if(conn != mConnection && mConnection != null){
			mConnection = conn;
		}
	}
	
	/**
	 * get the account of given snstype
	 *
	 */
	public String getAccount(String snsType) {
		return accountMap.get(snsType);
	}
	
	/**
	 * get head portrait
	 */
	public void getAvatar(final ActionHandlerListener actionHandler, String jid, String serviceType, String version) {
		GetAvatarMessage getAvatarMsg = new GetAvatarMessage(actionHandler);
		getAvatarMsg.setJid(jid);
		getAvatarMsg.setTo(serviceType);
		getAvatarMsg.setVersion(version);
		
		xmppWriteQueue.add(getAvatarMsg);
	}

	/**
	 * get IMpacket listener
	 *
	 */
	public PacketCollector getCollector() {
		return mCollector;
	}

	/**
	 * get connector addresses from the server
	 *
	 */
	public void getConnector(final ActionHandlerListener actionHandler, List<Connector> connectorList) {
		mConnectorList = connectorList;

		Thread thread = new Thread(new GetConnectorRequestRunnable(actionHandler, ActionHandlerListener.ActionTypes.IM_GET_CONNECTOR));
		thread.start();
	}
	
	/**
	 * get the status of a friend
	 *
	 */
	public Presence getFriendStatus(String jid) {
		if (mPresenceMap != null && mPresenceMap.containsKey(jid)) {
			return mPresenceMap.get(jid);
		}
		else {
			return null;
		}
	}

	public ArrayList<OnMessageListener> getMessageListener() {
		return mOnMessageListenerList;
	}
	
	/**
	 * get a connection to the XMPP server
	 */
	public synchronized SubXMPPConnection getXMPPConnection() throws XMPPException {
		if(connectionQueue != null){
			// There is a connection
			try {
				LogUtil.i("XmppManager", "get old connection");
				// Waits up to 15000 ms (15 s) for a connection handed back by freeXMPPConnection.
				// The queue holds at most one idle connection.
				mConnection = connectionQueue.poll(15000,TimeUnit.MILLISECONDS);
				
				
				if(mConnection != null){
					if (!mConnection.isConnected() ) {
						LogUtil.d("XmppManager", " getXMPPConnection(),!mConnection.isConnected()  throw XMPPException ");
						throw new XMPPException();
					} else {								
						LogUtil.i("XmppManager", "getXMPPConnection:get old connection successful!");						
						mConnection.addOneHoldConnectionThread();
						return mConnection;
					}							
				}else{
					// get connection failed
					LogUtil.e("XmppManager", "get connection timeout!");
				}
			}catch (Exception e) {
				LogUtil.e("XmppManager", "getXmppConnection InterruptedException!");
			}	
						
			throw new XMPPException();

		} else {
			// There is not a connection,need create a new one			
			LogUtil.i("XmppManager", "create new connection----------");
			SubXMPPConnection connection = null;
			try {
				connection = createNewXMPPConnection();									
			}catch (XMPPException e) {
				throw e;
			}

			mConnection = connection;
			// Capacity 1: the single shared connection sits in the queue only while no thread
			// holds it.
			connectionQueue = new ArrayBlockingQueue<SubXMPPConnection>(1);
			mConnection.setQueue(connectionQueue);
			mPresenceMap = new HashMap<String, Presence>();
			mGtalkPresenceVersionMap = new HashMap<String, String>();
			if (mOnMessageListenerList == null) {
				mOnMessageListenerList = new ArrayList<OnMessageListener>();
			}
			LogUtil.i("XmppManager", "connect successful!");
			// The creating caller already holds this connection, so it starts with one holder and
			// is not in the queue until freed.
			mConnection.setHoldConnectionThreadAmount(1);
			return mConnection;
		}
	}
	
	
	/**
	 * queue an initial UMS presence update
	 *
	 */
	public void initUpdateUmsPresence(final ActionHandlerListener actionHandler, Presence.Type type, Presence.Mode show, String status) {
		InitUmsPresenceMessage initUpdateUmsPresenceMsg = new InitUmsPresenceMessage(actionHandler);
		initUpdateUmsPresenceMsg.setType(type);
		initUpdateUmsPresenceMsg.setShow(show);
		initUpdateUmsPresenceMsg.setStatus(status);
		
		xmppWriteQueue.add(initUpdateUmsPresenceMsg);
	}	
	
	public void isConnectCheckOut() {
		for(int i = 0;i < SNSManager.getInstence().IM_LIST.size();i ++){
			String str = SNSManager.getInstence().IM_LIST.get(i);
			ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(false, str);
		}
	}
	
	public boolean isConnectedFlag() {
		return ConnectedFlag;
	}
	
	public boolean isLoginState() {
		return loginState;
	}

	public boolean isNetworkConnected() {
		// Returns the same flag as isConnectedFlag.
		return ConnectedFlag;
	}	
	
	public boolean isReconning(){
		return isReconning;
	}
	public boolean isSignOutFlag() {
		return signOutFlag;
	}
	
	public boolean isXmppErrorFlag() {
		return xmppErrorFlag;
	}
	
	public void LinkThirdIMType(String snsType) {
		String imType = SnsStatusUtils.switchIMType(snsType);
		SNSManager.getInstence().addLinkedService(imType);
	}
	
	/**
	 * login XMPP server
	 *
	 */
	public void loginXmppServer(final ActionHandlerListener actionHandler) {					
		XmppMessage loginMsg = new LoginMessage(actionHandler);
		xmppWriteQueue.add(loginMsg);
	}

	public void logout3rd(ActionHandlerListener actionHandler, String snsType) {
		Logout3rdMessage logout3rdMsg = new Logout3rdMessage(actionHandler);
		logout3rdMsg.setTo(snsType);
		
		xmppWriteQueue.add(logout3rdMsg);
	}
		
	/**
	 * logout XMPP server
	 */
	public void logoutXmppServer(final ActionHandlerListener actionHandler) {		
		if (actionHandler != null) {
			// Success is reported before any logout work, so the same handler may later also
			// receive actionFailure below.
			actionHandler.actionSuccess(ActionHandlerListener.ActionTypes.IM_LOGOUT_XMPP, null);
		}
		mCollector = null;

		try {
			SubXMPPConnection conn = mConnection;
			if (conn != null) {
				String serServiceName = "";
				// Only the listed service keys are logged out, each against its connector host.
				// Other keys are skipped.
				Iterator iter = accountMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					String key = (String) entry.getKey();
					if ("googletalk".equals(key)) {
						serServiceName = "google.im-connector.com";
					} else if("vkontakte.im".equals(key)) {
						serServiceName = "vkontakte.im-connector.com";
					} else if("odnoklassniki.im".equals(key)) {
						serServiceName = "odnoklassniki.im-connector.com";
					} else if("mail.ru.im".equals(key)) {
						serServiceName = "mrim.im-connector.com";
					} else if("multifon.im".equals(key)) {
						serServiceName = "multifon.im-connector.com";
					}else if("facebook.im".equals(key)) {
						serServiceName = "facebook.im-connector.com";
					}else if("icq.im".equals(key)) {
						serServiceName = "icq.im-connector.com";
					}
					else {
						continue;
					}
					XmppPackaged.getInstance().logout3rdAccount(conn, serServiceName);
				}
				// The account map is cleared only when a connection existed.
				accountMap.clear();
			}
			ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(false);
			
			Thread.sleep(100);
		} catch (final Exception e) {
			LogUtil.e("XmppManager", "error, exception is: ");
			LogUtil.e("XmppManager", "loginxmpp server Exception: ", e);
		}

		LogUtil.i("logoutXmpp Server ", "loginState = "+loginState);
		if (loginState) {
			try {
				if (heartbeat != null) {
					heartbeat.setInterrupt(true);
					heartbeat.interrupt();
				}
				
		        // UMS offline
				LogUtil.i("logoutXmpp Server ", "loginState = "+loginState);
		        StringBuilder sb = new StringBuilder(); 
				sb.append("<ext logout='true' />");  
				final String param = sb.toString();
				// The unavailable presence carries <ext logout='true' /> as its extension XML and
				// is sent as part of disconnecting.
				Presence presence = new Presence(Presence.Type.unavailable){
					@Override
					public String getExtensionsXML() {
						return param;
					}
				};
				presence.setFrom(ChatUtil.myStandardAccount(AASManager.getInstence().getUserInfo().getUserAccount()));
				presence.setTo("im-connector.com");		
				LogUtil.d("XmppManager", "logout : " + presence.toXML() );
				disconnect(presence);
				
			} catch (final Exception e) {
				if (actionHandler != null) {
					actionHandler.actionFailure(ActionHandlerListener.ActionTypes.IM_LOGOUT_XMPP,
						ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
				}
				LogUtil.e("XmppManager", "loginxmpp server Exception: ", e);
			}
		}
		
				// Login state is cleared whether or not the offline presence was sent.
				loginState = false;
		
		if (mOnMessageListenerList != null) {
			mOnMessageListenerList.clear() ;
		}
		// The list is nulled, not just emptied, so getMessageListener returns null until a new
		// connection is created.
		mOnMessageListenerList = null ;
		tokenTimeoutCount = 0;
	}


	public void networkDisconnect() {		
		FileLog("XmppManager networkDisconnect is called >>>>");		
		// Every account in IM_LIST is marked as not connected in the database.
		isConnectCheckOut();
		loginState = false;
		// The heartbeat is interrupted only while it is alive, but the field is cleared in every
		// case.
		if (heartbeat != null && heartbeat.isAlive()) {
			heartbeat.setInterrupt(true);
			if (heartbeat != null) {			
				heartbeat.interrupt();
			}
		}
		heartbeat = null;		
	}
	
	public String parserAddFriendResp(final IQ param) {
		String friend = "";
		String tag = null;
		try {
			if (parser == null)
				parser = XmlPullParserFactory.newInstance().newPullParser();
			// Returns null when the IQ has no child XML, "" when no user_jid element is found, and
			// otherwise the text of the last user_jid.
			if (param.getChildElementXML() == null)
				return null;
			parser.setInput(new ByteArrayInputStream(param
					.getChildElementXML().getBytes()), "utf-8");
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if ("user_jid".equals(tag)) {
						friend = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				default:
					break;
				}
				type = parser.next();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			// The parser is dropped after every call, so each call builds a new one.
			parser = null;
		}
		return friend;
	}
	
	public void processServerKickThird(String from) {
		// The kicked service is removed from the account map, marked disconnected, and shown as
		// offline before the broadcast goes out.
		DeleteAccountMap(from);
		String thirdType = SnsStatusUtils.switchIMType(from);
		ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(false,thirdType);
		Presence newP = SnsStatusUtils.getOfflinePresence();
		NotifyActionManager.getInstence().changStatus(thirdType, newP);
        Intent i = new Intent("com.ralrovik.syncprofle.notify");
        i.putExtra("synctype", "kickoff_mailru");
        i.putExtra("kicktype", thirdType);
        RalroVikDroid.getContext().sendBroadcast(i);
	}

	private boolean xmppErrorFlag = false ;
	@Override
	public void processStreamError() {
        // The sign-out flag is set before disconnecting. Requests still in the write queue are
        // discarded and never sent.
        signOutFlag = true;
        networkDisconnect();
        xmppWriteQueue.clear();
        FileLog("XMPP processStreamError>>>>");
		LogUtil.i("XmppManager", " processStreamError ,send broadcast to kickoff current user");
		Intent intent = new Intent();
		intent.setAction("com.ralrovik.action.kickoff");  
		RalroVikDroid.getContext().sendBroadcast(intent);
	}
	
	/**
	 * publish head portrait
	 */
	public void publishAvatar(final ActionHandlerListener actionHandler, String jid, String serviceType, String version, String avatar) {
		PublishAvatarMessage publishAvatarMsg = new PublishAvatarMessage(actionHandler);
		publishAvatarMsg.setJid(jid);
		publishAvatarMsg.setTo(serviceType);
		publishAvatarMsg.setVersion(version);
		publishAvatarMsg.setData(avatar);
		
		xmppWriteQueue.add(publishAvatarMsg);
	}
	
	/**
	 * queryBindParamRequestThread
	 *
	 */
	public void queryBindParam(final ActionHandlerListener actionHandler, String serviceType, Binding bind) {
		mBind = bind;

		Thread thread = new Thread(new QueryBindParamRequestRunnable(actionHandler, ActionHandlerListener.ActionTypes.IM_QUERY_BIND_PARAM, serviceType));
		thread.start();
	}
	
	public void putFriendsLeaveStatus() {
		if (mPresenceMap != null) {
			mPresenceMap.clear();
		}
		if (mGtalkPresenceVersionMap != null) {
			mGtalkPresenceVersionMap.clear();
		}
	}

	/**
	 * put and udate map of presence
	 *
	 */
	public void putOrUdateFriendStatus(Presence presence) {
		if (mPresenceMap == null) {
			mPresenceMap = new HashMap<String, Presence>();
		}
		if (mGtalkPresenceVersionMap == null) {
			mGtalkPresenceVersionMap = new HashMap<String, String>();
		}
		if (presence.getFrom() != null) {
			LogUtil.e("presence From", presence.getFrom() + "  Status:"+presence.getMode());
			String key = presence.getFrom().substring(0, presence.getFrom().indexOf("im-connector.com") + "im-connector.com".length());
			if (!key.equals(presence.getFrom())) {
				// The +1 skips the single separator character after the marker. A sender with
				// nothing after that separator throws here.
				String gtalkversion = presence.getFrom().substring(presence.getFrom().indexOf("im-connector.com") + "im-connector.com".length() + 1);
				LogUtil.i("gtalkversion", " jid = " + key + " gtalkversion = " + gtalkversion);
				// Each version (resource) maps to its bare key. The first presence from an unknown
				// version is stored even when its mode is null.
				if (!mGtalkPresenceVersionMap.containsKey(gtalkversion)) {
					mGtalkPresenceVersionMap.put(gtalkversion, key);
					mPresenceMap.put(key, presence);
				} else {
					// A null mode from a known version counts as that version leaving, so it is
					// dropped from the version map.
					if (presence.getMode() == null) {
						mGtalkPresenceVersionMap.remove(gtalkversion);
					} else {
						mPresenceMap.put(key, presence);
					}
				}
				
				// The bare key keeps its stored presence only while at least one version still
				// maps to it.
				if (!mGtalkPresenceVersionMap.containsValue(key)) {
					mPresenceMap.remove(key);
				}
			} else {
				// For a sender without a version suffix, a null mode means offline and removes the
				// entry.
				if (presence.getMode() != null) {
					mPresenceMap.put(key, presence);
				} else {
					mPresenceMap.remove(key);
				}
			}
		}
	}


}
