/*
 * Runs the app's single XMPP session and the third-party IM accounts bound through it, on top of
 * the Smack client library. One connection at a time is leased through a one-slot blocking queue:
 * getXMPPConnection takes or creates it, and freeXMPPConnection puts it back once its hold count
 * reaches zero, so every get must be paired with exactly one free. The public request methods
 * mostly just queue an XmppMessage on xmppWriteQueue, while the xmppSend* methods build packets on
 * a given connection and return packet IDs for matching replies. Login runs in a fixed order:
 * connect, connector discovery, bind-parameter reconciliation, per-type auto login. A heartbeat
 * thread and the stream-error and connection listeners then drive the retry and kick-off
 * broadcasts.
 */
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
import com.ralrovik.ums.utils.transport.im.xmpp.msg.Add3rdFriendMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.XmppMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Binding;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Connector;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Profile;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StreamErrorListener;
import org.xmlpull.v1.XmlPullParser;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.Bind3rdAccountMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.Bind3rdAccountOauthMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.Delete3rdFriendMessage;
import java.util.concurrent.TimeUnit;
import android.content.Intent;
import android.os.Environment;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.GetAvatarMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.InitUmsPresenceMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.LoginMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.Logout3rdMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.PublishAvatarMessage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import org.xmlpull.v1.XmlPullParserFactory;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.RequestFriendProfileMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.RequestIsUmsUser;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.SetProfileMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.ThirdAddFriendRespMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.UnBindThirdAccountMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.UpdatePresenceMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.IQ3rdAddProvider;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.IQAvatarVersionProvider;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.IQConnectorProvider;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.IQFacebookResult;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.IQFriendListIconProvider;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.IQFriendListProvider;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.IQInfoProvider;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.IQUserQueryProvider;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.IQQueryBindProvider;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.multiEndNotify;
import com.ralrovik.ums.utils.transport.sns.service.SnsHeadPhotoManager;
import com.ralrovik.ums.utils.transport.syncml.pim.ConstValue;
import org.jivesoftware.smack.provider.ProviderManager;
import com.ralrovik.ums.sns.utils.SnsIcoUtils;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.transport.im.CommonMethods;
import com.ralrovik.ums.utils.transport.im.xmpp.provider.PresencePersonParser;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import com.ralrovik.ums.utils.Base64;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.SettingManager;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ActionTypes;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ErrorTypes;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.HeartBeatMessage;
import org.jivesoftware.smack.packet.IQ.Type;

/**
 * Manages the XMPP connection and the binding of third-party IM accounts.
 */
public class XmppManager implements StreamErrorListener {

	private static final String TAG = "XmppManager";

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and createInstance
	 * has nothing to do. Every caller shares the pool, flags and maps below.
	 */
	private static XmppManager instance = new XmppManager();
	private static final int HEART_BEAT_TIMEOUT = 3;
	private static final int RECONNECT_TIME = 3;
	private static final int QUERY_BIND_PARAM_TIMEOUT = 30000;
	/**
	 * Used in milliseconds as the reply wait by some of the auto-login methods. At 15000 ms it
	 * equals the packet reply timeout that createNewXMPPConnection sets in Smack.
	 */
	private static final int GET_XMPP_CONNECTION_TIMEOUT = 15000;
	private static final int XMPP_CONNECT_WAIT = 30;
	private static final int DISCONN_HEARTBEAT_TIME = 5000;

	/**
	 * The connection most recently handed out or freed. It is public and is also read directly by
	 * logoutXmppServer, so it can point to a connection that another thread is currently leasing.
	 */
	public SubXMPPConnection mConnection;
	/**
	 * Message listeners called by UpdateGtalkOnlinePresence and UpdateGtalkOfflinePresence. The
	 * list is created lazily, and setOnMessageListener keeps duplicate references out of it.
	 * Logout sets it back to null.
	 */
	private ArrayList<OnMessageListener> mOnMessageListenerList;
	/**
	 * Connector list from the last successful xmppConnector reply, which xmppBindParam walks. A
	 * failed or timed-out query leaves the previous list in place.
	 */
	private List<Connector> mtmpConnectorList = null;
	/**
	 * Caller-owned list that GetConnectorRequestRunnable appends copies into. It is replaced on
	 * every getConnector call and never cleared here.
	 */
	private List<Connector> mConnectorList;
	/**
	 * Collector over every packet of the newest connection. setCollector creates it before connect
	 * so no early packet is missed, and logoutXmppServer drops it.
	 */
	private PacketCollector mCollector;
	
	/**
	 * Last friend-profile reply, written by GetProfileRequestRunnable. The field is shared, so
	 * overlapping profile requests overwrite each other's value.
	 */
	private IQ mFriendProfileResponse;
	private IQ mFriendListIconResponse; // the last IQ reply received by either avatar runnable

	/**
	 * Caller-owned Binding that QueryBindParamRequestRunnable fills in place. queryBindParam sets
	 * it just before starting the thread.
	 */
	private Binding mBind;
	/**
	 * Presence per contact key, where the key is the sender cut after the connector suffix. It is
	 * recreated with each new connection and cleared on login, relogin and putFriendsLeaveStatus.
	 */
	private Map<String, Presence> mPresenceMap;
	/**
	 * Profile that GetProfileRequestRunnable copies a parsed reply into by calling its setters. If
	 * it is null when a reply arrives, the copy throws and that request's listener gets a failure.
	 */
	private Profile mProfile;
	/**
	 * Configuration of the newest connection, kept so clearStreamErrorListener can detach its
	 * stream error listener.
	 */
	private ConnectionConfiguration mconfig;

	/**
	 * gtalkBind through vkBind are written by xmppBindParam from the server's bind-parameter
	 * reply. The matching autoLogin method reads its field and then resets it to null. A
	 * non-relogin auto login only proceeds while its field holds a username and a from address.
	 * autoLoginFacebook only resets facebookBind.
	 */
	private Binding facebookBind = null;
	private Binding gtalkBind = null;
	private Binding icqBind = null;
	private Binding mailruBind = null;
	private Binding multifonBind = null;
	private Binding odBind = null;
	private Binding vkBind = null;

	/**
	 * Auto-login flags per type. Each autoLogin method rereads its flag from the database before
	 * deciding, and xmppBindParam also sets them from stored records. The value logged at the
	 * start of each autoLogin method is therefore the previous one.
	 */
	private boolean mIsMultifonAutoLogin = false;
	private boolean mIsODAutoLogin = false;
	private boolean mIsVKAutoLogin = false;

	/**
	 * Timestamp format for FileLog file names and line prefixes. The same object is also the lock
	 * that guards mLogPath and the file writes.
	 */
	private SimpleDateFormat fmt = new SimpleDateFormat("yy-MM-dd_HH-mm-ss_SSS");
	/**
	 * XML pull parser for parserAddFriendResp. That method sets it back to null in finally, so
	 * every call creates a fresh parser.
	 */
	private XmlPullParser parser = null;
	/**
	 * Counts consecutive heartbeats without a RESULT reply. xmppSendHeartBeat resets it on RESULT
	 * and increments it otherwise. The Heartbeat thread broadcasts a retry and stops when the
	 * count equals 3.
	 */
	private int heartBeatNoResponseCount = 0;
	private int tokenTimeoutCount = 0;
	/**
	 * True while the reconLoginXmppServer thread is running.
	 */
	private boolean isReconning = false;
	/**
	 * Set by processStreamError and setSignOutFlag, and cleared by xmppSendlogin. While it is
	 * true, auto logins, connector queries and bind-parameter checks return early, the initial
	 * presence fails, and createNewXMPPConnection refuses to connect.
	 */
	private boolean signOutFlag = false;
	private boolean xmppErrorFlag = false;
	
	public String facebookuserid = "userid";
	public BlockingQueue<XmppMessage> waitResponseQueue = new LinkedBlockingQueue<XmppMessage>();
	/**
	 * Unbounded queue of pending requests. add never blocks, so every public request method
	 * returns at once. processStreamError clears it, dropping every request not yet taken from it.
	 */
	public BlockingQueue<XmppMessage> xmppWriteQueue = new LinkedBlockingQueue<XmppMessage>();
	
	
	/**
	 * Gates FileLog: while false, FileLog returns immediately and writes nothing.
	 */
	boolean debug = false;
	/**
	 * Current log file path. It is chosen on the first write and reset to null once the file
	 * reaches 10 MB, so the next write starts a new file.
	 */
	String mLogPath = null;
	Thread reLoginAll = null;

	/**
	 * Set while reLoginAllRun runs, so ReLoginAllIMService does not start a second pass during it.
	 */
	private boolean isReLoginAll = false;
	/**
	 * True once login or relogin found the connection authenticated. Presence updates fail while
	 * it is false. Logout only sends the unavailable presence and disconnects when it is true.
	 */
	private boolean loginState = false;

	// 心跳间隔（单位：ms）
	private static int heartbeatTime = 300000;

	// 心跳任务
	private Heartbeat heartbeat;
	/**
	 * Incremented for each new connection. Each stream error Listener keeps the value of its own
	 * connection, so only errors from the newest connection reach processStreamError.
	 */
	private static int currConnSeq = 0;

	
	/**
	 * Third-party account name per IM type, with the type derived by SnsStatusUtils.switchIMType.
	 * Entries are added on bind and removed on logout or kick. logoutXmppServer walks the map to
	 * choose which connectors to log out.
	 */
	private Map<String, String> accountMap = new HashMap<String, String>();
	/**
	 * Network flag, set from outside through setConnectedFlag. It starts true, and login and
	 * relogin only loop while it holds.
	 */
	private boolean ConnectedFlag = true;

	// Reconnects when the connection is closed by an error while still flagged as connected
	private ConnectionListener connectionListener = new ConnectionListener() {
		@Override
		public void connectionClosed() {
			LogUtil.i(TAG, "connectionClosed");
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			e.printStackTrace();
			LogUtil.i(TAG, "connectionClosedOnError");
			// Calling freeXMPPConnection(getXMPPConnection()) here discards the pool. The closed
			// connection is polled from the queue and fails isConnected, so the queue is set to
			// null and an XMPPException is thrown and printed. The next getXMPPConnection then
			// builds a fresh connection. If another thread holds the connection, the poll first
			// waits up to 15 s. If no queue exists, a new connection is created and freed right
			// away.
			if (XmppManager.this.isConnectedFlag()) {
				try {
					XmppManager.this.freeXMPPConnection(XmppManager.this.getXMPPConnection());
				} catch (XMPPException ex) {
					ex.printStackTrace();
				}
			}
		}

		@Override
		public void reconnectingIn(int seconds) {
		}

		@Override
		public void reconnectionFailed(Exception e) {
			LogUtil.i(TAG, "connectionClosed");
		}

		@Override
		public void reconnectionSuccessful() {
		}
	};
	
	private XmppManager() {
	}
	
	public static XmppManager getInstance() {
		return instance;
	}
	
	/**
	 * Does nothing, because the instance is created when the class loads.
	 */
	public static void createInstance() {
	}

	/**
	 * One-slot pool for the current connection. null means no connection exists yet, an empty
	 * queue means the connection is leased, and one element means it is free. disconnect, login
	 * and relogin set the field to null to force a new connection.
	 */
	private BlockingQueue<SubXMPPConnection> connectionQueue = null;
	/**
	 * ID of the connection that last authenticated in createNewXMPPConnection.
	 */
	private String curConnectionID = null;

	
	/**
	 * Only queues the add-friend request and returns. The result reaches the caller through the
	 * listener carried by the message.
	 */
	public void add3rdFriend(final ActionHandlerListener listener, final String friendAccount, final String attachMessage) {
		Add3rdFriendMessage message = new Add3rdFriendMessage(listener);
		message.setTo(friendAccount);
		message.setAttachMsg(attachMessage);
		xmppWriteQueue.add(message);
	}
	
	/**
	 * Maps a presence resource (the text after the connector suffix) to its contact key. A contact
	 * therefore stays present while any of its resources is online; see putOrUdateFriendStatus.
	 */
	private Map<String, String> mGtalkPresenceVersionMap = null;
	
	private boolean mIsFacebookAutoLogin = false;
	/**
	 * Auto login over OAuth. Unlike the password types, it ignores isReconnLogin and the bind
	 * field and proceeds whenever the facebook SNS is bound and auto login is stored as on. It
	 * binds with the main user account and an empty password. Any non-error reply counts as
	 * success, and it sets online presence directly instead of going through autoUpdateStatus.
	 */
	public void autoLoginFacebook(final ActionHandlerListener listener, final boolean isReconnLogin)
	{
        LogUtil.i(TAG," mIsFacebookAutoLogin = "+mIsFacebookAutoLogin);
        // Reread from the database on every call; the log line above prints the previous value.
        mIsFacebookAutoLogin = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).isAutoLoginIn("facebook.im");     

		IQ iq ;
		 SubXMPPConnection conn = null;
		boolean isFC = false;
		if (SNSManager.getInstence().checkIsBingSNS("facebook")
				&& mIsFacebookAutoLogin) {
			boolean isFree = false;
			try {
				// Returning here skips the status update and leaves the bind field as it was. The
				// finally block frees nothing because conn is still null.
				if(signOutFlag){
					return;
				}
				conn = getXMPPConnection();
				 UserInfoModel model = AASManager.getInstence().getUserInfo();
				iq = XmppPackaged.getInstance().bind3rdAccountOauth(
						 conn,
						 AASManager.getInstence().getUserInfo().getUserAccount(),
						 "",
						 model.getUserid(),
						ChatUtil.myStandardAccount(model.getUserAccount()), "facebook.im-connector.com");
				// Released before the wait so other threads can lease the connection during the
				// wait of up to 15 s. isFree keeps finally from releasing it a second time.
				freeXMPPConnection(conn);
				isFree = true;

				PacketCollector collector = conn.createPacketCollector(
						new PacketIDFilter(iq.getPacketID()));
				 IQ response = (IQ) collector.nextResult(GET_XMPP_CONNECTION_TIMEOUT);
				//等待获取服务器是否绑定成功响应
				collector.cancel();
				// Success needs a reply whose type is not error. A timeout gives null and counts
				// as failure.
				if (response != null
						&& !response.getType().toString().equals("error")) {
					isFC = true;
				}
			} catch (XMPPException e) {
				LogUtil.e(TAG, "autologin im XMPPException: ", e);
			} finally {
				if (!isFree) {
					freeXMPPConnection(conn);
				}
			}
		}
		// The outcome is written both to the UI status and to the stored connect flag, so the
		// screen state matches the database.
		if(isFC)
		{
			NotifyActionManager.getInstence().changStatus("facebook.im",  SnsStatusUtils.getOnlinePresence());
			ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(
					true,"facebook.im");
		}
		else
		{
			NotifyActionManager.getInstence().changStatus("facebook.im",  SnsStatusUtils.getOfflinePresence());
			ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(
					false,"facebook.im");
		}
		facebookBind = null;
		
    	}

	
	private boolean mIsGtalkAutoLogin = false;
	/**
	 * Password auto login for the "googletalk" type. It proceeds only when auto login is stored as
	 * on and either this is a relogin or xmppBindParam left a bind with a username and a from
	 * address. A relogin therefore needs no fresh bind query. The stored account and the decoded
	 * password must both be non-empty; otherwise the method falls through to the offline branch.
	 */
	public void autoLogingtalk(final ActionHandlerListener listener, final boolean isReconnLogin)
	{
		LogUtil.i(TAG," mIsGtalkAutoLogin = "+mIsGtalkAutoLogin);
		mIsGtalkAutoLogin = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).isAutoLoginIn("googletalk");
    	
		IQ iq ;
		 SubXMPPConnection conn = null;
		boolean isFC = false;
		// Example: on a first login with gtalkBind null and isReconnLogin false, the bind is
		// skipped and the method goes straight to the offline branch.
		if (mIsGtalkAutoLogin && (isReconnLogin || (gtalkBind != null && gtalkBind.getUsername() != null && gtalkBind.getFrom() != null))) {
			boolean isFree = false;
			try {
				if(signOutFlag){
					return;
				}
				UserImAccountInfo imUserAccount=ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).getThirdAccountInfoByType("googletalk");
				
				String imAccount=null;
				String imPassword=null;
				// parsePassword decodes the stored value. A record with either field empty leaves
				// both locals null, which blocks the bind below.
				if (imUserAccount != null && !StringUtil.isNullOrEmpty(imUserAccount.getImAccount()) && !StringUtil.isNullOrEmpty(imUserAccount.getImPassword())) {
					imAccount=imUserAccount.getImAccount();
					imPassword=LoginDBHelper.parsePassword(imUserAccount.getImPassword());
				}
				
				if(!StringUtil.isNullOrEmpty(imAccount) && !StringUtil.isNullOrEmpty(imPassword))
				{
					// Recorded before the send, so logoutXmppServer will log this type out even if
					// the bind fails.
					InsertAccountMap("google.im-connector.com", imAccount);
	                conn = getXMPPConnection();
					 UserInfoModel model = AASManager.getInstence().getUserInfo();
					// The bind goes to the from address the server gave in the bind parameters
					// when one is known, and otherwise to the type's fixed connector domain.
					// Account and password are XML-escaped before they go into the packet.
					if(gtalkBind != null && gtalkBind.getFrom() != null)
						iq = XmppPackaged.getInstance().bind3rdAccount(
								 conn,
								convertXMLString(imAccount), convertXMLString(imPassword), model.getUserid(),
								ChatUtil.myStandardAccount(model.getUserAccount()), gtalkBind.getFrom());
					else
						iq = XmppPackaged.getInstance().bind3rdAccount(
								 conn,
								convertXMLString(imAccount), convertXMLString(imPassword), model.getUserid(),
								ChatUtil.myStandardAccount(model.getUserAccount()), "google.im-connector.com");
					freeXMPPConnection(conn);
					isFree = true;

					PacketCollector collector = conn.createPacketCollector(
							new PacketIDFilter(iq.getPacketID()));
					 IQ response = (IQ) collector.nextResult(GET_XMPP_CONNECTION_TIMEOUT);
					//等待获取服务器是否绑定成功响应
					collector.cancel();
					// Success needs a reply of type RESULT. A timeout, an error or any other type
					// leaves isFC false.
					if (response != null
							&& !response.getType().toString().equals("error")) {
						if (IQ.Type.RESULT.equals(response.getType())) {
							isFC = true;
						}
					}
				}
			}catch(Exception e) {
				LogUtil.e(TAG, "autologin im Exception: ", e);
				LogUtil.i(TAG,"bind 3rd account failed");
			} finally {
				if (!isFree) {
					freeXMPPConnection(conn);
				}
			}
		}
		if(isFC)
		{
			// autoUpdateStatus queues a presence update carrying the stored signature and returns
			// an online presence for the UI.
			NotifyActionManager.getInstence().changStatus("googletalk",  autoUpdateStatus("googletalk"));
			ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(
					true,"googletalk");
		}
		else
		{
			NotifyActionManager.getInstence().changStatus("googletalk",  SnsStatusUtils.getOfflinePresence());
			ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(
					false,"googletalk");
		}
		// Cleared so that the next non-relogin auto login needs a fresh bind query.
		gtalkBind = null;
    	
	}

	
	private boolean mIsIcqAutoLogin = false;
	/**
	 * Same flow as autoLogingtalk, for the "icq.im" type. The reply wait uses Smack's packet reply
	 * timeout, which createNewXMPPConnection sets to 15000 ms.
	 */
	public void autoLoginIcq(final ActionHandlerListener listener, final boolean isReconnLogin)
	{
      LogUtil.i(TAG," mIsIcqAutoLogin = "+mIsIcqAutoLogin);
      mIsIcqAutoLogin = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).isAutoLoginIn("icq.im");     
      
		IQ iq ;
		 SubXMPPConnection conn = null;
		boolean isFC = false;
		if (mIsIcqAutoLogin && (isReconnLogin || (icqBind != null && icqBind.getUsername() != null && icqBind.getFrom() != null)) ) {
			boolean isFree = false;
			try {
				if(signOutFlag){
					return;
				}
				UserImAccountInfo imUserAccount=ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).getThirdAccountInfoByType("icq.im");
				
				String imAccount=null;
				String imPassword=null;
				if (imUserAccount != null && !StringUtil.isNullOrEmpty(imUserAccount.getImAccount()) && !StringUtil.isNullOrEmpty(imUserAccount.getImPassword())) {
					imAccount=imUserAccount.getImAccount();
					imPassword=LoginDBHelper.parsePassword(imUserAccount.getImPassword());
				}
				
				if(!StringUtil.isNullOrEmpty(imAccount) && !StringUtil.isNullOrEmpty(imPassword))
				{
					InsertAccountMap("icq.im-connector.com", imAccount);
	                conn = getXMPPConnection();
					 UserInfoModel model = AASManager.getInstence().getUserInfo();
					if(icqBind != null && icqBind.getFrom() != null)
						iq = XmppPackaged.getInstance().bind3rdAccount(
								 conn,
								convertXMLString(imAccount), convertXMLString(imPassword), model.getUserid(),
								ChatUtil.myStandardAccount(model.getUserAccount()), icqBind.getFrom());
					else
						iq = XmppPackaged.getInstance().bind3rdAccount(
								 conn,
								convertXMLString(imAccount), convertXMLString(imPassword), model.getUserid(),
								ChatUtil.myStandardAccount(model.getUserAccount()), "icq.im-connector.com");
					freeXMPPConnection(conn);
					isFree = true;

					PacketCollector collector = conn.createPacketCollector(
							new PacketIDFilter(iq.getPacketID()));
					 IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					//等待获取服务器是否绑定成功响应
					collector.cancel();
					if (response != null
							&& !response.getType().toString().equals("error")) {
						if (IQ.Type.RESULT.equals(response.getType())) {
							isFC = true;
						}
					}
				}
			}catch(Exception e) {
				LogUtil.e(TAG, "autologin im Exception: ", e);
				LogUtil.i(TAG,"bind 3rd account failed");
			} finally {
				if (!isFree) {
					freeXMPPConnection(conn);
				}
			}
		}
		if(isFC)
		{
			NotifyActionManager.getInstence().changStatus("icq.im",  autoUpdateStatus("icq.im"));
			ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(
					true,"icq.im");
		}
		else
		{
			NotifyActionManager.getInstence().changStatus("icq.im",  SnsStatusUtils.getOfflinePresence());
			ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(
					false,"icq.im");
		}
		icqBind = null;
    	
	}

	
	private boolean mIsMailruAutoLogin = false;
	/**
	 * Same flow as autoLogingtalk, for the "mail.ru.im" type. By default it binds to that type's
	 * fixed connector domain and waits up to 15 s.
	 */
	public void autoLoginmailru(final ActionHandlerListener listener, final boolean isReconnLogin)
	{
        LogUtil.i(TAG," mIsMailruAutoLogin = "+mIsMailruAutoLogin);
        mIsMailruAutoLogin = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).isAutoLoginIn("mail.ru.im");     

		IQ iq ;
		 SubXMPPConnection conn = null;
		boolean isFC = false;
		if (mIsMailruAutoLogin && (isReconnLogin || (mailruBind != null && mailruBind.getUsername() != null && mailruBind.getFrom() != null)) ) {
			boolean isFree = false;
			try {
				if(signOutFlag){
					return;
				}
				UserImAccountInfo imUserAccount=ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).getThirdAccountInfoByType("mail.ru.im");
				
				String imAccount=null;
				String imPassword=null;
				if (imUserAccount != null && !StringUtil.isNullOrEmpty(imUserAccount.getImAccount()) && !StringUtil.isNullOrEmpty(imUserAccount.getImPassword())) {
					imAccount=imUserAccount.getImAccount();
					imPassword=LoginDBHelper.parsePassword(imUserAccount.getImPassword());
				}
				
				if(!StringUtil.isNullOrEmpty(imAccount) && !StringUtil.isNullOrEmpty(imPassword))
				{
					InsertAccountMap("mrim.im-connector.com", imAccount);
	                conn = getXMPPConnection();
					 UserInfoModel model = AASManager.getInstence().getUserInfo();
					if(mailruBind != null && mailruBind.getFrom() != null)
						iq = XmppPackaged.getInstance().bind3rdAccount(
								 conn,
								convertXMLString(imAccount), convertXMLString(imPassword), model.getUserid(),
								ChatUtil.myStandardAccount(model.getUserAccount()), mailruBind.getFrom());
					else
						iq = XmppPackaged.getInstance().bind3rdAccount(
								 conn,
								convertXMLString(imAccount), convertXMLString(imPassword), model.getUserid(),
								ChatUtil.myStandardAccount(model.getUserAccount()), "mrim.im-connector.com");
					freeXMPPConnection(conn);
					isFree = true;

					PacketCollector collector = conn.createPacketCollector(
							new PacketIDFilter(iq.getPacketID()));
					 IQ response = (IQ) collector.nextResult(GET_XMPP_CONNECTION_TIMEOUT);
					//等待获取服务器是否绑定成功响应
					collector.cancel();
					if (response != null
							&& !response.getType().toString().equals("error")) {
						if (IQ.Type.RESULT.equals(response.getType())) {
							isFC = true;
						}
					}
				}
			}catch(Exception e) {
				LogUtil.e(TAG, "autologin im Exception: ", e);
				LogUtil.i(TAG,"bind 3rd account failed");
			} finally {
				if (!isFree) {
					freeXMPPConnection(conn);
				}
			}
		}
		if(isFC)
		{
			NotifyActionManager.getInstence().changStatus("mail.ru.im",  autoUpdateStatus("mail.ru.im"));
			ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(
					true,"mail.ru.im");
		}
		else
		{
			NotifyActionManager.getInstence().changStatus("mail.ru.im",  SnsStatusUtils.getOfflinePresence());
			ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(
					false,"mail.ru.im");
		}
		mailruBind = null;
    	
	}

	

    /**消息发送队列*/

    /**xmpp的连接配置**/





    /**
     * multifon自动登陆
     * @param listener
     * @param isReconLogin
     */
    public void autoLoginmultifon(ActionHandlerListener listener, boolean isReconLogin) {
        SubXMPPConnection conn = null;
		boolean flag = false;
		LogUtil.i("XmppManager", " mIsMultifonAutoLogin = "+mIsMultifonAutoLogin);
		mIsMultifonAutoLogin = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).isAutoLoginIn("multifon.im");

		// Same gate as the other password types: auto login must be stored as on, and either this
		// is a relogin or xmppBindParam left a bind with a username and a from address.
		if (mIsMultifonAutoLogin
				&& (isReconLogin || (multifonBind != null && multifonBind.getUsername() != null && multifonBind
						.getFrom() != null))) {
			boolean isFree = false;
			try {
				if(signOutFlag == true){
					return;
				} else {
					UserImAccountInfo userImAccount = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).
							getThirdAccountInfoByType("multifon.im");
					String password = null;
					String username = null;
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
						// Waits up to 15 s. Only a non-null RESULT reply sets the flag.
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
		// Same gate and flow as autoLoginmultifon, for the "odnoklassniki.im" type and its fixed
		// connector domain.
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
						// Waits up to 15 s after the release above. A timeout or error reply leads
						// to the offline branch.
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
     * Same gate and flow as the other password types, for the "vkontakte.im" type. The bind goes
     * to vkBind's from address when known, and otherwise to the fixed connector domain.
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
     * Queues a presence update for one third-party type. The stored signature is used as both
     * status and freetext, and the update is addressed to the XMPP type from
     * SnsStatusUtils.switchXMPPType. The online presence is returned whatever happens, even when
     * no connection could be leased; callers pass it to the UI.
     */
    public Presence autoUpdateStatus(String accountType){    
    	Presence presence = SnsStatusUtils.getOnlinePresence();
    	SubXMPPConnection conn = null;
        boolean isFree = false;
        try {
            // The lease is held only while the update is queued; updatePresence itself only adds a
            // message to the write queue.
            conn = getXMPPConnection();

            String status = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).queryUserSignByType(accountType);
            
            updatePresence(null, conn, presence.getType(), presence.getMode(), status, status, SnsStatusUtils.switchXMPPType(accountType), accountType);
            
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
     * Only queues the password bind and returns; account and password are stored in the message as
     * given.
     */
    public void bind3rdAccount(ActionHandlerListener listener, String account, String password, String to)    {
    	Bind3rdAccountMessage bMsg = new Bind3rdAccountMessage(listener);
    	bMsg.setAccount(account);
    	bMsg.setPassword(password);
    	bMsg.setTo(to);
	    xmppWriteQueue.add(bMsg);
    }
    
	/**
	 * The parameter order differs from the setters below: account, then userid, then password.
	 */
	public void bind3rdAccountOauth(ActionHandlerListener listener, String account,
			String userid, String password, String to) {
		Bind3rdAccountOauthMessage oMsg = new Bind3rdAccountOauthMessage(listener);
		oMsg.setAccount(account);
		oMsg.setPassword(password);
		oMsg.setUserid(userid);
		oMsg.setTo(to);
		xmppWriteQueue.add(oMsg);
    }
    
    /**
     * Detaches the stream error listener from the newest configuration only. Connections created
     * later get a new Listener.
     */
    public void clearStreamErrorListener() {
        if(mconfig != null){
            mconfig.setStreamErrorListener(null);
        }
    } 

    /**
     * Undoes the five XML entities. &amp; is decoded last so that an escaped entity stays escaped
     * one level: "&amp;lt;" becomes "&lt;", not "<". Null gives an empty string.
     */
    public String convert2XMLString(String str){
    	if(str == null){
    		return "";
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
    	if(str.contains("&amp;")){
    		str = str.replaceAll("&amp;", "&");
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
		// privateType is a service address; it is mapped to the stored IM type before the lookup.
		String type = SnsStatusUtils.switchIMType(privateType);
    	UserImAccountInfo resultImUserCon = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).
				getThirdAccountInfoByType(type);
    	// Nothing changes when no account is stored for the type, the stored record has no account
    	// name, or the name already matches. Only a real change of account clears data.
    	if(resultImUserCon == null){
    		return;
    	} else if(resultImUserCon.getImAccount() == null){
    		return;
    	} else if(resultImUserCon.getImAccount().equals(account)){
    		return;
    	}
    	
    	// The new account is stored with its password obscured. A failure here is only printed,
    	// and the old account's data is still cleared below.
    	try {
    		ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).
    			updateThirdAccountInfo(true, type, account, LoginDBHelper.obscurePassword(account, password));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	// resultImUserCon was read before the update, so these calls still target the old
    	// account's contacts, friends and links.
    	OneboxController.getInstance().unbindThirdAccountUpdateConTableData(resultImUserCon.getImAccount(), resultImUserCon.getImType());
    	ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteAllThirdFriendForAccount(resultImUserCon.getImAccount());
    	ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType(type);
		NotifyActionManager.getInstence().changeContactAction(3, true, true);
    } 
    
    /**
     * Escapes the five XML special characters in values that go into hand-built IQ XML, such as
     * third-party accounts, passwords and presence text. Example: R&D <x> becomes R&amp;D
     * &lt;x&gt;. Null gives an empty string, so a missing password is sent as empty.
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
        // Matches by reference and removes only the first match. A null or empty list is left as
        // it is.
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
        // The queue is detached at once, so any getXMPPConnection after this call builds a new
        // connection while the old one is shut down in the background.
        final BlockingQueue<SubXMPPConnection> queue = connectionQueue;
        connectionQueue = null;
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    LogUtil.i("XmppManager", "disconnect -- take xmpp connection");
                    SubXMPPConnection conn;
                    if (queue != null) {
                        // Waits up to 30 s for the current holders to free the connection back
                        // into the queue. If nothing comes back in time, the thread ends without
                        // disconnecting.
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
        // A daemon thread, so a pending shutdown wait does not keep the process alive.
        t.setDaemon(true);
        t.setName("xmpp disconnection thread");
        t.start();
    }

	

	
	/**
	 * Appends one timestamped line to an XMPP log file on external storage, but only when debug is
	 * true and storage is mounted. A file's name carries the time of its first line. Once the file
	 * reaches 10 MB (10 × 1024 × 1024 = 10485760 bytes), mLogPath is reset so the next call starts
	 * a new file.
	 */
	public void FileLog(String log) {
		if(!debug) {
			return;
		}
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				return;
		}
			
		File fileDir = new File(LogUtil.SAVE_LOG_DIR_PATH);
			
		if (!fileDir.exists()) {
			// mkdir creates only the last directory level. If it fails, the line is dropped.
			if (!fileDir.mkdir())
				return;
		}
			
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
				// Each call opens the file in append mode, writes one line and closes it. The line
				// ends with a carriage return before the writer's own line break.
				out.println(time+":"+log+'\r');
				out.flush();
				out.close();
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

	

	
	
		
	
	
	
	
	
	
	
	/**
	 * Ends one lease. It decrements the hold count, and when the count reaches zero it puts the
	 * connection back into its queue, where the next getXMPPConnection can poll it. Null is
	 * ignored. Every getXMPPConnection needs exactly one matching call, which is why callers track
	 * isFree. Example: a new connection starts with count 1; one free brings it to 0 and offers it
	 * to the empty one-slot queue.
	 */
	public void freeXMPPConnection(SubXMPPConnection conn){
		if(conn != null){
			conn.removeOneHoldConnectionThread();
			LogUtil.i("XmppManager", "freeXMPPConnection--start free connection,conn.getHoldConnectionThreadAmount="+conn.getHoldConnectionThreadAmount());				
			if(conn.getHoldConnectionThreadAmount() == 0 && conn.getQueue() != null){
				LogUtil.i("XmppManager", "freeXMPPConnection--offer(conn)");	
				conn.getQueue().offer(conn);				
			}
			LogUtil.i("XmppManager", "freeXMPPConnection--end free connection");				
		}
		//in case the mConnection is not set to the rightconn
		if(conn != null && conn != mConnection && mConnection != null){
			mConnection = conn;
		}
	}
	
	/**
	 * get the account of given snstype
	 *
	 */
	public String getAccount(String snsType) {
		// Returns null for a type with no recorded account.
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
		// The caller's list is kept and filled by the new thread. The listener receives the result
		// there and must not be null.
		mConnectorList = connectorList;

		Thread thread = new Thread(new GetConnectorRequestRunnable(actionHandler, ActionHandlerListener.ActionTypes.IM_GET_CONNECTOR));
		thread.start();
	}
	
	/**
	 * get the status of a friend
	 *
	 */
	public Presence getFriendStatus(String jid) {
		// Returns the last stored presence for the contact key. It returns null when there is
		// none, or before the first connection has created the map.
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
		// With a pool, the method waits up to 15 s for the free connection. A connected one gets
		// one more hold and is returned. A disconnected one is dropped together with the whole
		// queue, so the next call builds a new connection. The method is synchronized, so while
		// one caller waits here the others block on the lock.
		if(connectionQueue != null){
			// There is a connection
			try {
				LogUtil.i("XmppManager", "get old connection");
				mConnection = connectionQueue.poll(15000,TimeUnit.MILLISECONDS);
				
				
				if(mConnection != null){
					if (!mConnection.isConnected() ) {
						LogUtil.d("XmppManager", " getXMPPConnection(),!mConnection.isConnected()  throw XMPPException ");
						connectionQueue = null;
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
						
			// Every failure of the pool branch ends here: a timeout, an interrupt, or the
			// disconnected case, whose throw above is swallowed by the catch.
			throw new XMPPException();

		} else {
			// There is not a connection,need create a new one			
			LogUtil.i("XmppManager", "create new connection----------");
			// Without a pool, a new connection is built and logged in, which can take about 30 s,
			// and a fresh one-slot queue is created. Presence maps are reset here because presence
			// from an older session no longer applies.
			SubXMPPConnection connection = null;
			try {
				connection = createNewXMPPConnection();									
			}catch (XMPPException e) {
				throw e;
			}

			mConnection = connection;
			connectionQueue = new ArrayBlockingQueue<SubXMPPConnection>(1);
			mConnection.setQueue(connectionQueue);
			mPresenceMap = new HashMap<String, Presence>();
			mGtalkPresenceVersionMap = new HashMap<String, String>();
			if (mOnMessageListenerList == null) {
				mOnMessageListenerList = new ArrayList<OnMessageListener>();
			}
			LogUtil.i("XmppManager", "connect successful!");
			// Count 1 marks the caller's lease. The connection enters the queue only on the
			// matching freeXMPPConnection.
			mConnection.setHoldConnectionThreadAmount(1);
			return mConnection;
		}
	}
	
	
	/**
	 * queue an initial UMS presence update
	 *
	 */
	public void initUpdateUmsPresence(final ActionHandlerListener actionHandler, Presence.Type type, Presence.Mode show, String status) {
		// Queues the initial presence. Login and relogin call it with available and a fixed status
		// text.
		InitUmsPresenceMessage initUpdateUmsPresenceMsg = new InitUmsPresenceMessage(actionHandler);
		initUpdateUmsPresenceMsg.setType(type);
		initUpdateUmsPresenceMsg.setShow(show);
		initUpdateUmsPresenceMsg.setStatus(status);
		
		xmppWriteQueue.add(initUpdateUmsPresenceMsg);
	}	
	
	public void isConnectCheckOut() {
		// Marks every type in SNSManager's IM_LIST as not connected in the database. It is used
		// when login or relogin fails and on network loss.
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

	/**
	 * Returns the same flag as isConnectedFlag.
	 */
	public boolean isNetworkConnected() {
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
		// Maps the service address to its IM type before marking that type as linked.
		String imType = SnsStatusUtils.switchIMType(snsType);
		SNSManager.getInstence().addLinkedService(imType);
	}
	
	/**
	 * login XMPP server
	 *
	 */
	public void loginXmppServer(final ActionHandlerListener actionHandler) {					
		// Only queues a LoginMessage; the login itself runs when the write queue is drained.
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
		// Success is reported before any step runs, so the listener hears success even if a later
		// step fails. A failure callback can still follow from the disconnect block below.
		if (actionHandler != null) {
			actionHandler.actionSuccess(ActionHandlerListener.ActionTypes.IM_LOGOUT_XMPP, null);
		}
		mCollector = null;

		try {
			// Uses the current mConnection reference directly instead of leasing it. One logout is
			// sent per type recorded in accountMap; keys outside the seven known types are
			// skipped.
			SubXMPPConnection conn = mConnection;
			if (conn != null) {
				String serServiceName = "";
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
				accountMap.clear();
			}
			// All stored connect flags are cleared, not only those of the types logged out above.
			ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(false);
			
			Thread.sleep(100);
		} catch (final Exception e) {
			LogUtil.e("XmppManager", "error, exception is: ");
			LogUtil.e("XmppManager", "loginxmpp server Exception: ", e);
		}

		LogUtil.i("logoutXmpp Server ", "loginState = "+loginState);
		// The unavailable presence and disconnect only happen after a successful login. Otherwise
		// only the local state below is reset.
		if (loginState) {
			try {
				if (heartbeat != null) {
					// The flag stops the loop, and the interrupt ends its current sleep early.
					heartbeat.setInterrupt(true);
					heartbeat.interrupt();
				}
				
		        // UMS offline
				LogUtil.i("logoutXmpp Server ", "loginState = "+loginState);
		        StringBuilder sb = new StringBuilder(); 
				// The presence carries an ext element with logout='true', supplied by overriding
				// getExtensionsXML.
				sb.append("<ext logout='true' />");  
				final String param = sb.toString();
				Presence presence = new Presence(Presence.Type.unavailable){
					@Override
					public String getExtensionsXML() {
						return param;
					}
				};
				presence.setFrom(ChatUtil.myStandardAccount(AASManager.getInstence().getUserInfo().getUserAccount()));
				presence.setTo("im-connector.com");		
				LogUtil.d("XmppManager", "logout : " + presence.toXML() );
				// disconnect returns at once; the connection is closed on a background thread once
				// it is free.
				disconnect(presence);
				
			} catch (final Exception e) {
				if (actionHandler != null) {
					actionHandler.actionFailure(ActionHandlerListener.ActionTypes.IM_LOGOUT_XMPP,
						ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
				}
				LogUtil.e("XmppManager", "loginxmpp server Exception: ", e);
			}
		}
		
				// Reset whether or not the disconnect happened.
				loginState = false;
		
		if (mOnMessageListenerList != null) {
			mOnMessageListenerList.clear() ;
		}
		// The whole list is dropped; setOnMessageListener creates a new one on the next
		// registration.
		mOnMessageListenerList = null ;
		tokenTimeoutCount = 0;
	}


	/**
	 * Marks all third-party types disconnected, clears loginState and stops the heartbeat. The
	 * connection and the pool are left untouched.
	 */
	public void networkDisconnect() {		
		FileLog("XmppManager networkDisconnect is called >>>>");		
		isConnectCheckOut();
		loginState = false;
		if (heartbeat != null && heartbeat.isAlive()) {
			heartbeat.setInterrupt(true);
			if (heartbeat != null) {			
				heartbeat.interrupt();
			}
		}
		heartbeat = null;		
	}
	
	/**
	 * Returns the text of the last user_jid element in the IQ's child XML. It returns an empty
	 * string when there is no such element and null when the IQ has no child XML. A parse error is
	 * printed, and whatever was read before it is returned.
	 */
	public String parserAddFriendResp(final IQ param) {
		String friend = "";
		String tag = null;
		try {
			if (parser == null)
				parser = XmlPullParserFactory.newInstance().newPullParser();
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
			// The parser is dropped on every path, so each call starts a fresh one.
			parser = null;
		}
		return friend;
	}
	
	/**
	 * Handles the server ending one third-party session. The type's account entry is removed so
	 * logout skips it, and the stored connect flag and UI status go offline. A broadcast then
	 * names the kicked type in kicktype; the synctype extra is the same for every type.
	 */
	public void processServerKickThird(String from) {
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

	@Override
	public void processStreamError() {
        // signOutFlag is set first so that loops and auto logins on other threads stop and
        // createNewXMPPConnection refuses to reconnect. Clearing the write queue then drops every
        // request not yet taken.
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
		// mBind is shared. A second call before the first thread finishes makes both threads fill
		// the second Binding.
		mBind = bind;

		Thread thread = new Thread(new QueryBindParamRequestRunnable(actionHandler, ActionHandlerListener.ActionTypes.IM_QUERY_BIND_PARAM, serviceType));
		thread.start();
	}
	
	/**
	 * Forgets every contact presence and resource, so getFriendStatus returns null for everyone
	 * until new presence arrives.
	 */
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
		// Creates the maps if no connection has done so yet.
		if (mPresenceMap == null) {
			mPresenceMap = new HashMap<String, Presence>();
		}
		if (mGtalkPresenceVersionMap == null) {
			mGtalkPresenceVersionMap = new HashMap<String, String>();
		}
		if (presence.getFrom() != null) {
			LogUtil.e("presence From", presence.getFrom() + "  Status:"+presence.getMode());
			// The key is the sender cut right after the first connector suffix. Anything after
			// that, minus one separator character, is treated as a resource. Example: a sender of
			// key K followed by "/r1" gives key K and resource r1.
			String key = presence.getFrom().substring(0, presence.getFrom().indexOf("im-connector.com") + "im-connector.com".length());
			if (!key.equals(presence.getFrom())) {
				String gtalkversion = presence.getFrom().substring(presence.getFrom().indexOf("im-connector.com") + "im-connector.com".length() + 1);
				LogUtil.i("gtalkversion", " jid = " + key + " gtalkversion = " + gtalkversion);
				// Resources are tracked by name. A new resource is registered and its presence
				// stored. A known resource with no mode is unregistered; with a mode, its presence
				// replaces the stored one. Example: r1 and r2 are both online for K. When r1
				// leaves, K stays present with the last stored presence. When r2 leaves, K has no
				// resource left and is removed below.
				if (!mGtalkPresenceVersionMap.containsKey(gtalkversion)) {
					mGtalkPresenceVersionMap.put(gtalkversion, key);
					mPresenceMap.put(key, presence);
				} else {
					if (presence.getMode() == null) {
						mGtalkPresenceVersionMap.remove(gtalkversion);
					} else {
						mPresenceMap.put(key, presence);
					}
				}
				
				// Drops the contact only when no resource maps to it any more.
				if (!mGtalkPresenceVersionMap.containsValue(key)) {
					mPresenceMap.remove(key);
				}
			} else {
				// Without a resource, a presence with a mode is stored and one without a mode
				// removes the contact.
				if (presence.getMode() != null) {
					mPresenceMap.put(key, presence);
				} else {
					mPresenceMap.remove(key);
				}
			}
		}
	}



    /**
     * Rebuilds the session on a new thread after a connection loss. The old connection is shut
     * down, IQ providers are registered, and up to three attempts are made to get an authenticated
     * connection while the network flag holds. On success the heartbeat restarts and every
     * third-party type is bound again with isReconnLogin true, so no bind-parameter query is
     * needed. Unlike xmppSendlogin, it does not clear signOutFlag.
     */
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

                // Takes the free connection, waiting up to 15 s if it is leased, and closes it
                // with an unavailable presence. The queue is then dropped so the first attempt
                // below builds a new connection.
                if (connectionQueue != null) {
                    try {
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

                multiEndNotify mmultiEndNotify = new multiEndNotify();
                // Providers map the child element and namespace of incoming IQs to parsers.
                // Registering again replaces the earlier entry for the same pair, so repeated
                // relogins just replace them.
                ProviderManager.getInstance().addIQProvider("query", "rcs:mutli-end:notify", mmultiEndNotify);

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

                ProviderManager.getInstance().addIQProvider("query", "rcs:imp:user:query", new IQUserQueryProvider());

                mUserId = AASManager.getInstence().getUserInfo().getUserid();

                // Expire time from the account info. A non-numeric value leaves times at 0 and is
                // only printed; the value is used only in the log line.
                String time = AASManager.getInstence().getUserInfo().getExpireTime();
                if (time != null) {
                    try {
                        times = Integer.parseInt(time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                LogUtil.i("XmppManager", " reconLoginXmppServer times = " + times);
                LogUtil.i("XmppManager", " reconLoginXmppServer mUserId = " + mUserId);

                // The previous heartbeat is told to stop. The new one starts only after a
                // successful attempt, and isAlive guards that start because a Thread can be
                // started only once.
                if (heartbeat != null) {
                    heartbeat.setInterrupt(true);
                }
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

                        // The first attempt creates and logs in a new connection. If it is not yet
                        // authenticated, it is freed into the queue, and the next attempt polls it
                        // back and checks again instead of building another.
                        conn = getXMPPConnection();
                        mRet = conn.isAuthenticated();
                        freeXMPPConnection(conn);
                        isFree = true;

                        LogUtil.d("XmppManager", "reconLoginXmppServer >>> XMPP relogin authenticate finished ,"
                                + "conn.isAuthenticated() =  " + mRet);
                        FileLog("XMPP relogin authenticate finished ,conn.isAuthenticated() =  "
                                + mRet);

                        // continue still runs the finally block, including the one-second pause.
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
                        // xmppstatus 4 is the same value createNewXMPPConnection broadcasts on
                        // authentication. The added xmpprelogin extra marks this broadcast as
                        // coming from a relogin.
                        netIntent.putExtra("xmppstatus", 4);
                        netIntent.putExtra("xmpprelogin", 123);

                        RalroVikDroid.getContext().sendBroadcast(netIntent);
                        // Relogin passes true, so each type binds from its stored account without
                        // a fresh bind-parameter query. Each call can block up to about 15 s on
                        // its reply.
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
                        if (!isFree) {
                            freeXMPPConnection(conn);
                        }
                        // Also runs on the successful attempt, after the break.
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

                isReconning = false;

                // Reached after three failed attempts, or when the network flag was already false.
                // Everything is then marked offline and xmppstatus 3 is broadcast.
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






    public void setConnectedFlag(boolean connectedFlag) {
        ConnectedFlag = connectedFlag;
    }

    /**
     * Takes seconds and stores milliseconds in the static interval: 300 gives 300000 ms, the
     * default of five minutes. The running Heartbeat reads the value before each sleep, so a
     * change applies from its next cycle.
     */
    public void setHeartBeatTime(int heartBeat) {
        LogUtil.i("XmppManager", "Set heartBeat time ===" + heartBeat);
        heartbeatTime = heartBeat * 1000;
    }

    /**
     * Compares by reference, so the same listener object is added only once however often it
     * registers.
     */
    public void setOnMessageListener(OnMessageListener listener) {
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

        // Runs on its own thread; the listener is called from that thread and must not be null.
        new Thread(new SetPreferRunnable(listener, ActionHandlerListener.ActionTypes.IM_SET_PREFER, jid, logintype,
                prefer_icon, prefer_voice, prefer_video, prefer_share, prefer_groupchat)).start();
    }


    public void setSignOutFlag(boolean signOutFlag) {
        this.signOutFlag = signOutFlag;
    }

    public void setXmppErrorFlag(boolean xmppErrorFlag) {
        this.xmppErrorFlag = xmppErrorFlag;
    }

    /**
     * Refreshes the connector list and reconciles stored accounts on a new thread, then always
     * reports success because neither step reports its own failure. The listener must not be null.
     */
    public void syncIMList(final ActionHandlerListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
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

    /**
     * Removes everything stored for one third-party type after the server confirmed the unbind.
     * That covers cached head images, the old account's contact-table links, friends, friend links
     * and the account record. The type is then cleared as last head source and as a linked
     * service, and shown offline.
     */
    public void UnbindDbAction(String server) {

        String imType = SnsStatusUtils.switchIMType(server);

        SnsHeadPhotoManager headManager = SnsHeadPhotoManager.getInstance();

        // Read before the deletions below, because the contact-table update needs the old account
        // name.
        UserImAccountInfo userImAccountInfo = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext())
                .getThirdAccountInfoByType(imType);

        boolean haveSDCard = SnsHeadPhotoManager.havaSDCard();
        // Head images are cached on the SD card when one exists and otherwise in the app's data
        // directory. This type's folder is removed from whichever place is in use.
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

        // If this type supplied the last changed head image, the source falls back to "ums".
        if (imType.equals(SNSManager.getInstence().getLastHeadModifySnsType())) {
            SNSManager.getInstence().setLastHeadModifySnsType("ums");
        }

        if (SNSManager.getInstence().getLinkedSNS().contains(imType)) {
            SNSManager.getInstence().removeLinkedService(imType);
        }

        NotifyActionManager.getInstence().changeContactAction(5);
        NotifyActionManager.getInstence().changeContactAction(10);

        Presence newP = SnsStatusUtils.getOfflinePresence();
        NotifyActionManager.getInstence().changStatus(imType, newP);
    }

    public void unBindThirdAccount(ActionHandlerListener listener, String serverDomain) {

        UnBindThirdAccountMessage unBindThirdAccountMessage = new UnBindThirdAccountMessage(listener);
        unBindThirdAccountMessage.setTo(serverDomain);
        xmppWriteQueue.add(unBindThirdAccountMessage);
    }

    /**
     * Calls every registered listener in registration order with OFFLINE_ACTION and no data.
     */
    public void UpdateGtalkOfflinePresence() {
        if (mOnMessageListenerList != null) {
            if (mOnMessageListenerList.size() > 0) {
                for (int i = 0; i < mOnMessageListenerList.size(); i++) {
                    mOnMessageListenerList.get(i).processMessage(ConstValue.OFFLINE_ACTION, null);
                }
            }
        }

    }

    /**
     * Calls every registered listener in registration order with ONLINE_ACTION and no data.
     */
    public void UpdateGtalkOnlinePresence() {
        if (mOnMessageListenerList != null) {
            if (mOnMessageListenerList.size() > 0) {
                for (int i = 0; i < mOnMessageListenerList.size(); i++) {
                    mOnMessageListenerList.get(i).processMessage(ConstValue.ONLINE_ACTION, null);
                }
            }
        }

    }

    public void updatePresence(ActionHandlerListener listener, SubXMPPConnection conn, Presence.Type type,
            Presence.Mode show, String status, String freetext, String to, String imtype) {
        // Only queues the update. The conn argument is not stored in the message.
        UpdatePresenceMessage updatePresenceMessage = new UpdatePresenceMessage(listener);
        updatePresenceMessage.setType(type);
        updatePresenceMessage.setShow(show);
        updatePresenceMessage.setStatus(status);
        updatePresenceMessage.setFreetext(freetext);
        updatePresenceMessage.setTo(to);
        updatePresenceMessage.setImtype(imtype);

        xmppWriteQueue.add(updatePresenceMessage);
    }


    /**
     * Queries the bind parameters of every connector in the temporary connector list and
     * brings the stored third-party IM accounts, friends and links in line with them.
     */
    public void xmppBindParam(ActionHandlerListener listener){
        SubXMPPConnection conn = null;
        if(mtmpConnectorList != null && mtmpConnectorList.size() > 0){
            for (Connector connector : mtmpConnectorList) {
                // A sign-out stops the walk at the next connector and returns without the final
                // contact refresh.
                if(!signOutFlag){
                    boolean flag = false;
                    // Connectors without a jid or a bind value are skipped. A bind value of "1" is
                    // treated as bound and triggers a bind-parameter query; any other value is
                    // treated as unbound and clears local data for that type.
                    if((connector != null) && (!StringUtil.isNullOrEmpty(connector.getJid()) && !StringUtil.isNullOrEmpty(connector.getBind()))){
                        LogUtil.i("XmppManager","xmppBindParam connector.getJid() = " + connector.getJid()
                                + "connector.getBind()= " +connector.getBind() );
                        if(connector.getJid().equals("google.im-connector.com")){
                            LogUtil.i("XmppManager","xmppBindParam get gtalk connector is ok  !! ");
                            if(connector.getBind().equals("1"))
                            {
                                LogUtil.i("XmppManager","xmppBindParam ADD GOOGLE TALK");
                                try {
									// This branch frees the connection before waiting, as the
									// auto-login methods do. The later connector branches hold it
									// through the whole wait of up to 30 s.
									conn = getXMPPConnection();
	                                IQ bingIq = XmppPackaged.getInstance().infoQuery(conn,XmppPackaged.QUERY_BIND_PARAM, ChatUtil.myStandardAccount(AASManager.getInstence().getUserInfo().getUserAccount()), "google.im-connector.com", IQ.Type.GET);
	                                freeXMPPConnection(conn);
	                                flag = true;
	                                PacketCollector bindCollector = conn.createPacketCollector(new PacketIDFilter(bingIq.getPacketID()));
	                                IQ bindResponse = (IQ)bindCollector.nextResult(30000);
	                                bindCollector.cancel();
	                                if (bindResponse != null && !"error".equals(bindResponse.getType().toString())) {
	                                    String bindResponseXml = bindResponse.getChildElementXML();
	                                    if (!StringUtil.isNullOrEmpty(bindResponseXml)) {
	                                        LogUtil.i("XmppManager","query bind param XML--->" + bindResponseXml);
	                                        // Stored in gtalkBind for autoLogingtalk, which uses
	                                        // its username to pass the gate and its from address
	                                        // as the bind target.
	                                        gtalkBind = XmppPacketListener.getInstance().parserBinding(bindResponse);
	                                        if ((gtalkBind != null) && (!StringUtil.isNullOrEmpty(gtalkBind.getUsername()))) {
	                                            ThirdServiceUserAccountDbHelper mUserAccountDbHelper = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext());
	                                            UserImAccountInfo userGtalkAccountInfo = mUserAccountDbHelper.getThirdAccountInfoByType("googletalk");
	                                            // With no stored record, one is created for the
	                                            // bound username with auto sign-in on. A stored
	                                            // record with a different username is replaced after
	                                            // its friends and links are deleted. A matching
	                                            // record is kept, and only its auto-login flag is
	                                            // read.
	                                            if(userGtalkAccountInfo == null) {
	                                            	userGtalkAccountInfo = new UserImAccountInfo();
	                                            	userGtalkAccountInfo.setImAccount(gtalkBind.getUsername());
													userGtalkAccountInfo.setImType("googletalk");
	                                            	userGtalkAccountInfo.setAutoSignIn(true);
	                                            	mUserAccountDbHelper.insertOrUpdateThirdAccount(userGtalkAccountInfo);
	                                            }else{
	                                                mIsGtalkAutoLogin = userGtalkAccountInfo.isAutoSignIn();
	                                            	if(!gtalkBind.getUsername().equals(userGtalkAccountInfo.getImAccount())){
			                                            ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByType("googletalk");
			                                            ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType("googletalk");
			                                            mUserAccountDbHelper.delThirdAccountInfoByType("googletalk");
			                                            
			                                            userGtalkAccountInfo = new UserImAccountInfo();
		                                            	userGtalkAccountInfo.setImAccount(gtalkBind.getUsername());
														userGtalkAccountInfo.setImType("googletalk");
		                                            	userGtalkAccountInfo.setAutoSignIn(true);
		                                            	mUserAccountDbHelper.insertOrUpdateThirdAccount(userGtalkAccountInfo);
	                                            	}
	                                            }
	                                            SNSManager.getInstence().addLinkedService("googletalk");
	                                        }
	                                    }
	                                } else {
	                                    LogUtil.i("XmppManager"," loginxmppserver query bind param failed, bindResponseXml is null");
	                                }
								} catch (Exception e) {
									LogUtil.e("XmppManager", "xmppBindParam Exception: ", e);
									LogUtil.i("XmppManager","query bind param failed");
								}finally{
									if(!flag)
										freeXMPPConnection(conn);
								}
                            } else {
                                // Unbound on the server: the link, the account record, friends and
                                // links for "googletalk" are all removed locally.
                                if(SNSManager.getInstence().getLinkedSNS().contains("googletalk")) {
                                    SNSManager.getInstence().removeLinkedService("googletalk");
                                }
                                ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).delThirdAccountInfoByType("googletalk");
                                ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByType("googletalk");
                                ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType("googletalk");
                            }
                        }else if(connector.getJid().equals("odnoklassniki.im-connector.com")){
                            LogUtil.i("XmppManager"," xmppBindParam get od connector is ok  !! ");
                            if(connector.getBind().equals("1"))
                            {
                                LogUtil.i("XmppManager"," xmppBindParam ADD TYPE_ODNOKLASSNIKI");
                                flag = false;
								try {
									// Holds the lease while waiting up to 30 s for the reply, then
									// frees it; flag then stops finally from freeing it again.
									conn = getXMPPConnection();
	                                IQ bingIq = XmppPackaged.getInstance().infoQuery(conn, XmppPackaged.QUERY_BIND_PARAM, ChatUtil.myStandardAccount(AASManager.getInstence().getUserInfo().getUserAccount()), "odnoklassniki.im-connector.com", IQ.Type.GET);
	                                PacketCollector bindCollector = conn.createPacketCollector(new PacketIDFilter(bingIq.getPacketID()));
	                                IQ bindResponse = (IQ)bindCollector.nextResult(30000);
	                                bindCollector.cancel();
	                                freeXMPPConnection(conn);
	                                flag = true;
	                                if (bindResponse != null && !"error".equals(bindResponse.getType().toString())) {
	                                    String bindResponseXml = bindResponse.getChildElementXML();
	                                    if (!StringUtil.isNullOrEmpty(bindResponseXml)) {
	                                        LogUtil.i("XmppManager","query bind param XML--->" + bindResponseXml);
	                                        odBind = XmppPacketListener.getInstance().parserBinding(bindResponse);
	                                        if ((odBind != null) && (!StringUtil.isNullOrEmpty(odBind.getUsername()))){
	                                            ThirdServiceUserAccountDbHelper mUserAccountDbHelper = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext());
	                                            UserImAccountInfo userOdAccountInfo = mUserAccountDbHelper.getThirdAccountInfoByType("odnoklassniki.im");
	                                            // Unlike the other types, a changed username keeps
	                                            // the stored auto-login choice instead of forcing it
	                                            // on. Whenever a record already existed, this type's
	                                            // friends and links are deleted and contact links
	                                            // updated, even when the username matches.
	                                            if(userOdAccountInfo == null) {
	                                            	userOdAccountInfo = new UserImAccountInfo();
	                                            	userOdAccountInfo.setImAccount(odBind.getUsername());
													userOdAccountInfo.setImType("odnoklassniki.im");
	                                            	userOdAccountInfo.setAutoSignIn(true);
	                                            	mUserAccountDbHelper.insertOrUpdateThirdAccount(userOdAccountInfo);
	                                            }else {
	                                            	mIsODAutoLogin = userOdAccountInfo.isAutoSignIn();
	                                            	if(!odBind.getUsername().equals(userOdAccountInfo.getImAccount())){
	                                            		
	                                            		mUserAccountDbHelper.delThirdAccountInfoByType("odnoklassniki.im");
	                                            		
	                                            		userOdAccountInfo = new UserImAccountInfo();
		                                            	userOdAccountInfo.setImAccount(odBind.getUsername());
														userOdAccountInfo.setImType("odnoklassniki.im");
		                                            	userOdAccountInfo.setAutoSignIn(mIsODAutoLogin);
		                                            	mUserAccountDbHelper.insertOrUpdateThirdAccount(userOdAccountInfo);
	                                            	}

	                                                ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByType("odnoklassniki.im");
	                                                ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType("odnoklassniki.im");
													ContactDbHelper.getInstance(RalroVikDroid.getContext()).updateContactLinkInfos("odnoklassniki.im");
												}
	                                            SNSManager.getInstence().addLinkedService("odnoklassniki.im");
	                                        }
	                                    }
	                                }else {
	                                    LogUtil.i("XmppManager"," loginxmppserver query bind param failed, bindResponseXml is null");
	                                }
								} catch (Exception e) {
									LogUtil.e("XmppManager", "xmppBindParam Exception: ", e);
									LogUtil.i("XmppManager","query bind param failed");
								}finally{
									if(!flag)
										freeXMPPConnection(conn);
								}
                            }else
                            {
                                // The account record and the link are only removed when the linked
                                // list does not contain the plain "odnoklassniki" name. Friends
                                // and links are deleted in every case.
                                if(!SNSManager.getInstence().getLinkedSNS().contains("odnoklassniki")){
                                    if(SNSManager.getInstence().getLinkedSNS().contains("odnoklassniki.im")) {
                                        SNSManager.getInstence().removeLinkedService("odnoklassniki.im");
                                    }
                                    ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).delThirdAccountInfoByType("odnoklassniki.im");
                                }
                                ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByType("odnoklassniki.im");
                                ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType("odnoklassniki.im");
                            }
                        }else if(connector.getJid().equals("vkontakte.im-connector.com")){
                            LogUtil.i("XmppManager"," xmppBindParam get vk connector is ok  !! ");
                            if(connector.getBind().equals("1"))
                            {
                                LogUtil.i("XmppManager"," xmppBindParam ADD TYPE_VKONTAKTE");
                                flag = false;
								try {
									conn = getXMPPConnection();
	                                IQ bingIq = XmppPackaged.getInstance().infoQuery(conn, XmppPackaged.QUERY_BIND_PARAM, ChatUtil.myStandardAccount(AASManager.getInstence().getUserInfo().getUserAccount()), "vkontakte.im-connector.com", IQ.Type.GET);
	                                PacketCollector bindCollector = conn.createPacketCollector(new PacketIDFilter(bingIq.getPacketID()));
	                                IQ bindResponse = (IQ)bindCollector.nextResult(30000);
	                                bindCollector.cancel();
	                                freeXMPPConnection(conn);
	                                flag = true;
	                                if (bindResponse != null && !"error".equals(bindResponse.getType().toString())) {
	                                    String bindResponseXml = bindResponse.getChildElementXML();
	                                    if (!StringUtil.isNullOrEmpty(bindResponseXml)) {
	                                        LogUtil.i("XmppManager","query bind param XML--->" + bindResponseXml);
	                                        vkBind = XmppPacketListener.getInstance().parserBinding(bindResponse);
	                                        // A binding with a username removes any linked
	                                        // "vkontakte.im" account together with its friends and
	                                        // links, and stores no new account. It then sends a
	                                        // broadcast once, guarded by a stored shown flag.
	                                        if ((vkBind != null) && (!StringUtil.isNullOrEmpty(vkBind.getUsername()))){
	                                        	if(SNSManager.getInstence().getLinkedSNS().contains("vkontakte.im")) {
	                                                SNSManager.getInstence().removeLinkedService("vkontakte.im");
													ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).delThirdAccountInfoByType("vkontakte.im");
													ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByType("vkontakte.im");
													ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType("vkontakte.im");
	                                            }
	                                        	boolean hadShowNotification = SnsIcoUtils.getInstance(RalroVikDroid.getContext()).getVkHadShowNotification();
		                                		if(!hadShowNotification){
		                               		        SnsIcoUtils.getInstance(RalroVikDroid.getContext()).setVkUnavailableNotification(true);
		                               		        Intent intent = new Intent("com.megfon.ums.vk_unavailable");
		                               		        RalroVikDroid.getContext().sendBroadcast(intent);
												}
	                                            
	                                        }
	                                    }
	                                }else {
	                                    LogUtil.i("XmppManager"," loginxmppserver query bind param failed, bindResponseXml is null");
	                                }
								} catch (Exception e) {
									LogUtil.e("XmppManager", "xmppBindParam Exception: ", e);
									LogUtil.i("XmppManager","query bind param failed");
								}finally{
									if(!flag)
										freeXMPPConnection(conn);
								}
                            }else
                            {
                                if(SNSManager.getInstence().getLinkedSNS().contains("vkontakte.im")) {
                                    SNSManager.getInstence().removeLinkedService("vkontakte.im");
                                }
                                ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).delThirdAccountInfoByType("vkontakte.im");
                                ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByType("vkontakte.im");
                                ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType("vkontakte.im");
                            }
                        }else if(connector.getJid().equals("mrim.im-connector.com")){
                            LogUtil.i("XmppManager"," xmppBindParam get mail.ru connector is ok  !! ");
                            if(connector.getBind().equals("1"))
                            {
                                LogUtil.i("XmppManager"," xmppBindParam ADD TYPE_MAIL_RU");
                                flag = false;
								try {
									conn = getXMPPConnection();
	                                IQ bingIq = XmppPackaged.getInstance().infoQuery(conn, XmppPackaged.QUERY_BIND_PARAM, ChatUtil.myStandardAccount(AASManager.getInstence().getUserInfo().getUserAccount()), "mrim.im-connector.com", IQ.Type.GET);
	                                PacketCollector bindCollector = conn.createPacketCollector(new PacketIDFilter(bingIq.getPacketID()));
	                                IQ bindResponse = (IQ)bindCollector.nextResult(30000);
	                                bindCollector.cancel();
	                                freeXMPPConnection(conn);
	                                flag = true;
	                                if (bindResponse != null && !"error".equals(bindResponse.getType().toString())) {
	                                    String bindResponseXml = bindResponse.getChildElementXML();
	                                    if (!StringUtil.isNullOrEmpty(bindResponseXml)) {
	                                        LogUtil.i("XmppManager","query bind param XML--->" + bindResponseXml);
	                                        mailruBind = XmppPacketListener.getInstance().parserBinding(bindResponse);
	                                        // Same reconciliation as for "googletalk", for
	                                        // "mail.ru.im": create if missing, replace with auto
	                                        // sign-in on if the username changed, then mark as
	                                        // linked.
	                                        if ((mailruBind != null) && (!StringUtil.isNullOrEmpty(mailruBind.getUsername()))){
	                                            ThirdServiceUserAccountDbHelper mUserAccountDbHelper = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext());
	                                            UserImAccountInfo userMailruAccountInfo = mUserAccountDbHelper.getThirdAccountInfoByType("mail.ru.im");
	                                            if(userMailruAccountInfo == null) {
													userMailruAccountInfo = new UserImAccountInfo();
	                                            	userMailruAccountInfo.setImAccount(mailruBind.getUsername());
													userMailruAccountInfo.setImType("mail.ru.im");
	                                            	userMailruAccountInfo.setAutoSignIn(true);
	                                            	mUserAccountDbHelper.insertOrUpdateThirdAccount(userMailruAccountInfo);
	                                            }else {
                                                    mIsMailruAutoLogin = userMailruAccountInfo.isAutoSignIn();
	                                            	if(!mailruBind.getUsername().equals(userMailruAccountInfo.getImAccount())){
			                                            ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByType("mail.ru.im");
			                                            ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType("mail.ru.im");
			                                            mUserAccountDbHelper.delThirdAccountInfoByType("mail.ru.im");
														userMailruAccountInfo = new UserImAccountInfo();
														userMailruAccountInfo.setImAccount(mailruBind.getUsername());
														userMailruAccountInfo.setImType("mail.ru.im");
														userMailruAccountInfo.setAutoSignIn(true);
														mUserAccountDbHelper.insertOrUpdateThirdAccount(userMailruAccountInfo);
	                                            	}
	                                            }
	                                            SNSManager.getInstence().addLinkedService("mail.ru.im");
	                                        }
	                                    }else {
	                                        LogUtil.i("XmppManager"," loginxmppserver query bind param failed, bindResponseXml is null");
	                                    }
	                                }
								} catch (Exception e) {
									LogUtil.e("XmppManager", "xmppBindParam Exception: ", e);
									LogUtil.i("XmppManager","query bind param failed");
								}finally{
									if(!flag)
										freeXMPPConnection(conn);
								}
                            }else
                            {
                                if(SNSManager.getInstence().getLinkedSNS().contains("mail.ru.im")) {
                                    SNSManager.getInstence().removeLinkedService("mail.ru.im");
                                }
								ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).delThirdAccountInfoByType("mail.ru.im");
                                ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByType("mail.ru.im");
                                ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType("mail.ru.im");
                            }
                        }else if(connector.getJid().equals("multifon.im-connector.com")){
                            // For this connector a bind value other than "1" changes nothing
                            // locally.
                            if(connector.getBind().equals("1"))
                            {
                                LogUtil.i("XmppManager"," xmppBindParam get multifon connector is ok  !! ");
                                if(connector.getBind().equals("1"))
                                {
                                    LogUtil.i("XmppManager"," xmppBindParam ADD TYPE_MULTIFON");
                                    flag = false;
									try {
										conn = getXMPPConnection();
	                                    IQ bingIq = XmppPackaged.getInstance().infoQuery(conn, XmppPackaged.QUERY_BIND_PARAM, ChatUtil.myStandardAccount(AASManager.getInstence().getUserInfo().getUserAccount()), "multifon.im-connector.com", IQ.Type.GET);
	                                    PacketCollector bindCollector = conn.createPacketCollector(new PacketIDFilter(bingIq.getPacketID()));
	                                    IQ bindResponse = (IQ)bindCollector.nextResult(30000);
	                                    bindCollector.cancel();
	                                    freeXMPPConnection(conn);
	                                    flag = true;
	                                    if (bindResponse != null && !"error".equals(bindResponse.getType().toString())) {
	                                        String bindResponseXml = bindResponse.getChildElementXML();
	                                        if (!StringUtil.isNullOrEmpty(bindResponseXml)) {
	                                            LogUtil.i("XmppManager","query bind param XML--->" + bindResponseXml);
	                                            multifonBind = XmppPacketListener.getInstance().parserBinding(bindResponse);
	                                            // Same reconciliation as for "googletalk", for
	                                            // "multifon.im"; the result also stays in
	                                            // multifonBind for autoLoginmultifon.
	                                            if ((multifonBind != null) && (!StringUtil.isNullOrEmpty(multifonBind.getUsername()))){
	                                                ThirdServiceUserAccountDbHelper mUserAccountDbHelper = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext());
	                                                UserImAccountInfo userMultifonAccountInfo = mUserAccountDbHelper.getThirdAccountInfoByType("multifon.im");
	                                                if(userMultifonAccountInfo == null) {
														userMultifonAccountInfo = new UserImAccountInfo();
	                                                	userMultifonAccountInfo.setImAccount(multifonBind.getUsername());
														userMultifonAccountInfo.setImType("multifon.im");
	                                                	userMultifonAccountInfo.setAutoSignIn(true);
	                                                	mUserAccountDbHelper.insertOrUpdateThirdAccount(userMultifonAccountInfo);
	                                                }else {
                                                        mIsMultifonAutoLogin = userMultifonAccountInfo.isAutoSignIn();
	                                                	if(!multifonBind.getUsername().equals(userMultifonAccountInfo.getImAccount())){
			                                                ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByType("multifon.im");
			                                                ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType("multifon.im");
			                                                mUserAccountDbHelper.delThirdAccountInfoByType("multifon.im");
															userMultifonAccountInfo = new UserImAccountInfo();
															userMultifonAccountInfo.setImAccount(multifonBind.getUsername());
															userMultifonAccountInfo.setImType("multifon.im");
															userMultifonAccountInfo.setAutoSignIn(true);
															mUserAccountDbHelper.insertOrUpdateThirdAccount(userMultifonAccountInfo);
	                                                	}
	                                                }
	                                                SNSManager.getInstence().addLinkedService("multifon.im");
	                                            }
	                                        }
	                                    }else {
	                                        LogUtil.i("XmppManager"," loginxmppserver query bind param failed, bindResponseXml is null");
	                                    }
									} catch (Exception e) {
										LogUtil.e("XmppManager", "xmppBindParam Exception: ", e);
										LogUtil.i("XmppManager","query bind param failed");
									}finally{
										if(!flag)
											freeXMPPConnection(conn);
									}
                                }else
                                {
                                    if(SNSManager.getInstence().getLinkedSNS().contains("multifon.im")) {
                                        SNSManager.getInstence().removeLinkedService("multifon.im");
                                    }
					                ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).delThirdAccountInfoByType("multifon.im");
                                    ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByType("multifon.im");
                                    ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType("multifon.im");
                                }
                            }
                        }else if(connector.getJid().equals("icq.im-connector.com")){
                            LogUtil.i("XmppManager"," xmppBindParam get icq connector is ok  !! ");
                            if(connector.getBind().equals("1"))
                            {
                                LogUtil.i("XmppManager"," xmppBindParam ADD TYPE_ICQ_IM");
                                flag = false;
								try {
									conn = getXMPPConnection();
	                                IQ bingIq = XmppPackaged.getInstance().infoQuery(conn, XmppPackaged.QUERY_BIND_PARAM, ChatUtil.myStandardAccount(AASManager.getInstence().getUserInfo().getUserAccount()), "icq.im-connector.com", IQ.Type.GET);
	                                PacketCollector bindCollector = conn.createPacketCollector(new PacketIDFilter(bingIq.getPacketID()));
	                                IQ bindResponse = (IQ)bindCollector.nextResult(30000);
	                                bindCollector.cancel();
	                                freeXMPPConnection(conn);
	                                flag = true;
	                                if (bindResponse != null && !"error".equals(bindResponse.getType().toString())) {
	                                    String bindResponseXml = bindResponse.getChildElementXML();
	                                    if (!StringUtil.isNullOrEmpty(bindResponseXml)) {
	                                        LogUtil.i("XmppManager","query bind param XML--->" + bindResponseXml);
	                                        icqBind = XmppPacketListener.getInstance().parserBinding(bindResponse);
	                                        // Same reconciliation as for "googletalk", for
	                                        // "icq.im"; the result also stays in icqBind for
	                                        // autoLoginIcq.
	                                        if ((icqBind != null) && (!StringUtil.isNullOrEmpty(icqBind.getUsername()))){
	                                            ThirdServiceUserAccountDbHelper mUserAccountDbHelper = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext());
	                                            UserImAccountInfo userIcqAccountInfo = mUserAccountDbHelper.getThirdAccountInfoByType("icq.im");
	                                            if(userIcqAccountInfo == null) {
													userIcqAccountInfo = new UserImAccountInfo();
	                                            	userIcqAccountInfo.setImAccount(icqBind.getUsername());
													userIcqAccountInfo.setImType("icq.im");
	                                            	userIcqAccountInfo.setAutoSignIn(true);
	                                            	mUserAccountDbHelper.insertOrUpdateThirdAccount(userIcqAccountInfo);
	                                            }else {
                                                    mIsIcqAutoLogin = userIcqAccountInfo.isAutoSignIn();
	                                            	if(!icqBind.getUsername().equals(userIcqAccountInfo.getImAccount())){
			                                            ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByType("icq.im");
			                                            ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType("icq.im");
			                                            mUserAccountDbHelper.delThirdAccountInfoByType("icq.im");
			                                            
			                                            userIcqAccountInfo = new UserImAccountInfo();
		                                            	userIcqAccountInfo.setImAccount(icqBind.getUsername());
														userIcqAccountInfo.setImType("icq.im");
		                                            	userIcqAccountInfo.setAutoSignIn(true);
		                                            	mUserAccountDbHelper.insertOrUpdateThirdAccount(userIcqAccountInfo);
	                                            	}
	                                            }
	                                            SNSManager.getInstence().addLinkedService("icq.im");
	                                        }
	                                    }else {
	                                        LogUtil.i("XmppManager"," loginxmppserver query bind param failed, bindResponseXml is null");
	                                    }
	                                }
								} catch (Exception e) {
									LogUtil.e("XmppManager", "xmppBindParam Exception: ", e);
									LogUtil.i("XmppManager","query bind param failed");
								}finally{
									if(!flag)
										freeXMPPConnection(conn);
								}
                            }else
                            {
                                if(SNSManager.getInstence().getLinkedSNS().contains("icq.im")) {
                                    SNSManager.getInstence().removeLinkedService("icq.im");
                                }
								ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).delThirdAccountInfoByType("icq.im");
                                ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByType("icq.im");
                                ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType("icq.im");
                            }
                        }else if(connector.getJid().equals("facebook.im-connector.com")){
                            LogUtil.i("XmppManager"," xmppBindParam get facebook connector is ok  !! ");
                            // No IQ is sent for this type. When the facebook SNS is bound, the
                            // account comes from the facebook user id held by AASManager. A
                            // changed id replaces the stored account and blanks its password,
                            // while a stored record with an empty account is left as it is.
                            if(SNSManager.getInstence().checkIsBingSNS("facebook")) {
                                if(!StringUtil.isNullOrEmpty(AASManager.getInstence().getFacebookUserId())){
                                    ThirdServiceUserAccountDbHelper mUserAccountDbHelper = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext());
                                    UserImAccountInfo userFacebookImAccountInfo = mUserAccountDbHelper.getThirdAccountInfoByType("facebook.im");
                                    if(userFacebookImAccountInfo == null) {
										userFacebookImAccountInfo = new UserImAccountInfo();
                                        userFacebookImAccountInfo.setImAccount(AASManager.getInstence().getFacebookUserId());
										userFacebookImAccountInfo.setImType("facebook.im");
                                        userFacebookImAccountInfo.setAutoSignIn(true);
                                        mUserAccountDbHelper.insertOrUpdateThirdAccount(userFacebookImAccountInfo);
                                    }else{
                                        mIsFacebookAutoLogin = userFacebookImAccountInfo.isAutoSignIn();
                                        if(!StringUtil.isNullOrEmpty(userFacebookImAccountInfo.getImAccount()) && !AASManager.getInstence().getFacebookUserId().equals(userFacebookImAccountInfo.getImAccount())){
                                            userFacebookImAccountInfo.setImAccount(AASManager.getInstence().getFacebookUserId());
                                            userFacebookImAccountInfo.setImPassword("");
                                            mUserAccountDbHelper.insertOrUpdateThirdAccount(userFacebookImAccountInfo);
                                        }
                                    }
                                    SNSManager.getInstence().addLinkedService("facebook.im");
                                }
                            }else{
                                if(SNSManager.getInstence().getLinkedSNS().contains("facebook.im")) {
                                    SNSManager.getInstence().removeLinkedService("facebook.im");
                                }
                                ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).delThirdAccountInfoByType("facebook.im");
                            }
                            LogUtil.i("XmppManager"," xmppBindParam ADD TYPE_FACEBOOK");
                        }
                    }
                }else{
                    return;
                }
            }
        }
        // Contact action 5 is raised once, after the whole walk.
        NotifyActionManager.getInstence().changeContactAction(5);
    }
    
    

    /**
     * Does nothing with messages arriving on chats opened by xmppSendIMMessage.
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
            // Returns without a query after sign-out; finally then frees nothing because mconn is
            // still null.
            if (signOutFlag) {
                return;
            }
            mconn = getXMPPConnection();
            mRet = XmppPackaged.getInstance().infoQuery(
                    mconn,
                    XmppPackaged.QUERY_INTER_PARAM,
                    currentAcount,
                    "im-connector.com", IQ.Type.GET);
            // Freed before waiting so other threads can use the connection. The collector listens
            // on the same object afterwards.
            freeXMPPConnection(mconn);
            isFree = true;
            PacketCollector mPendingCollector = mconn
                    .createPacketCollector(new PacketIDFilter(
                            mRet.getPacketID()));

            // Waits up to Smack's packet reply timeout. On an error reply or a timeout,
            // mtmpConnectorList keeps its previous value.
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

        // Sends on the caller's connection without leasing it, and returns the packet ID so the
        // reply can be matched. The arguments are not escaped here.
        IQ iq = XmppPackaged.getInstance().add3rdFriend(
                conn,
                attachMessage,
                CommonMethods.myStandardAccount(AASManager.getInstence()
                        .getUserInfo().getUserAccount()), friendAccount);
        LogUtil.i("XmppManager",
                " xmppSendAdd3rdFriend iq.getpacketID = " + iq.getPacketID());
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
        // Records the account for logout before sending. Account and password are XML-escaped,
        // unlike in xmppSendBind3rdAccountOuath.
        InsertAccountMap(to, ddAccount);
        UserInfoModel userInfo = AASManager.getInstence().getUserInfo();
        IQ iq = XmppPackaged.getInstance().bind3rdAccount(conn,
                convertXMLString(ddAccount), convertXMLString(password),
                userInfo.getUserid(),
                ChatUtil.myStandardAccount(userInfo.getUserAccount()), to);
        return iq.getPacketID();

    }

    public String xmppSendBind3rdAccountOuath(XMPPConnection conn,
            String ddAccount, String userId, String password, String to) {
        // Sends the OAuth bind with its arguments as given, without escaping them or recording the
        // account in accountMap.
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
        // Sends on the caller's connection and returns the packet ID for matching the reply.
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
        // Sends the avatar request without waiting for a reply.
        XmppPackaged.getInstance().updateAvatar(conn, curJid, to, version);
    }

    /**
     * send heart bear.
     * 
     * @param conn conn.
     */
    public void xmppSendHeartBeat(XMPPConnection conn) {
        LogUtil.i("XmppManager", "send iq xml stream--->heart beat");
        // Blocks up to 15 s for the heartbeat reply. Example: three timeouts in a row take the
        // counter from 0 to 3, and the Heartbeat thread then broadcasts a retry. Any RESULT in
        // between resets the counter to 0.
        IQ iq = XmppPackaged.getInstance().infoQuery(
                conn,
                XmppPackaged.HEART_BEAT_PARAM,
                ChatUtil.myStandardAccount(AASManager.getInstence()
                        .getUserInfo().getUserAccount()), "ralrovik.ru",
                IQ.Type.GET);
        PacketCollector mHeartBeatCollector = conn
                .createPacketCollector(new PacketIDFilter(
                        iq.getPacketID()));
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
        // Opens a new Chat on every call. A send failure is only printed, and the method always
        // returns null.
        ChatManager chatmanager = conn.getChatManager();
        Chat mChat = chatmanager.createChat(to, new CreateChatMessageListener());
        LogUtil.i("XmppManager", "message = " + message.toXML());
        try {
            mChat.sendMessage(message);
        } catch (XMPPException e) {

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
        // Builds the presence body. Example: mode available with status hi gives
        // <show>available</show><status>hi</status><ext><notifier><clientType>2</clientType></notifier></ext>.
        // Success is reported right after the send, without waiting for a reply.
        StringBuilder param = new StringBuilder();
        if (mode != null) {
            param.append("<show>").append(mode.name()).append("</show>");
        }
        if (!StringUtil.isNullOrEmpty(status)) {
            param.append("<status>").append(StringUtils.escapeForXML(status))
                    .append("</status>");
        }
        param.append("<ext>").append("<notifier><clientType>2</clientType>")
                .append("</notifier>").append("</ext>");
        XmppPackaged.getInstance()
                .initUmsPresence(
                        conn,
                        type,
                        param.toString(),
                        CommonMethods.myStandardAccount(AASManager
                                .getInstence().getUserInfo().getUserAccount()));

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
        // Sends the user-list query on the caller's connection and returns its packet ID.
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
        // Full login, run on the calling thread. It drops any old connection, clears signOutFlag,
        // registers the IQ and presence extension providers, and makes up to three attempts to get
        // an authenticated connection. On success it runs connector discovery, then bind-parameter
        // reconciliation, then every auto login with isReconnLogin false. That order matters:
        // those auto logins only bind when xmppBindParam has left a bind with a username and a
        // from address.
        boolean mRet = false;

        if (mPresenceMap != null) {
            mPresenceMap.clear();
        }
        if (mGtalkPresenceVersionMap != null) {
            mGtalkPresenceVersionMap.clear();
        }
        if (listener != null) {
            // IM_LOGIN_XMPP success is reported before any connection attempt. The real outcome
            // shows only through the broadcasts and status changes below.
            listener.actionSuccess(
                    ActionHandlerListener.ActionTypes.IM_LOGIN_XMPP, null);
        }
        // Any previous connection is closed with an unavailable presence, after waiting up to 15 s
        // for it to be freed. The pool is then dropped so the first attempt connects anew.
        if (connectionQueue != null) {
            try {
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
            connectionQueue = null;
        }
        // Cleared here so a new login works after a stream-error sign-out. From here on,
        // processStreamError can set it again to end the loop.
        signOutFlag = false;
        SubXMPPConnection mConn = null;
        int reConnectCount = 0;
        Intent mNetIntent;
        multiEndNotify mmultiEndNotify = new multiEndNotify();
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
        ProviderManager.getInstance().addIQProvider("query",
                "rcs:imp:user:query", new IQUserQueryProvider());
        PresencePersonParser presenceperson = new PresencePersonParser();
        // Only login registers this presence extension parser. The registration persists in the
        // shared ProviderManager for later relogins.
        ProviderManager.getInstance().addExtensionProvider("person",
                "xmlnsperson", presenceperson);
        String mUserId = AASManager.getInstence().getUserInfo().getUserid();
        int times = 0;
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

        // The old heartbeat is told to stop; the new one starts only after authentication
        // succeeds.
        if (heartbeat != null) {
            heartbeat.setInterrupt(true);
        }
        heartbeat = new Heartbeat();
        heartbeat.setName("heart beat thread");

        // At most three attempts, each followed by a one-second pause. The loop also stops when
        // the network flag drops or a sign-out happens. Example: if the first connection is still
        // authenticating, it is freed into the queue, and the second attempt polls it back and
        // checks again.
        while (ConnectedFlag && reConnectCount < 3 && !signOutFlag) {
            // set once the connection has been handed back to the pool
            boolean isFree = false;
            reConnectCount++;
            try {
                RalroVikDroid.printCurrentActionTime("loginXmppServer start:",
                        System.currentTimeMillis());
                mConn = getXMPPConnection();
                mRet = mConn.isAuthenticated();
                freeXMPPConnection(mConn);
                isFree = true;
                LogUtil.d("XmppManager",
                        new StringBuilder("xmppSendlogin >>> XMPP relogin "
                                + "authenticate finished "
                                + ",conn.isAuthenticated() =  ").append(mRet).toString());
                if (mRet) {
                    loginState = true;
                    if (heartbeat != null) {
                        if (!heartbeat.isAlive()) {
                            heartbeat.start();
                        }
                    }
                    mNetIntent = new Intent();
                    mNetIntent
                            .setAction("com.ralrovik.ums.action.networkchange");
                    mNetIntent.putExtra("xmppstatus", 4);
                    RalroVikDroid.getContext().sendBroadcast(mNetIntent);
                    // xmppConnector fills mtmpConnectorList. xmppBindParam walks that list to fill
                    // the per-type bind fields that the auto logins below test.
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
                    // break still runs finally, which sets the UI status online and pauses for a
                    // second.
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
        // Also reached when no attempt ran because the network flag was false or a sign-out was
        // set.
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
        // The account entry is removed before sending, so logoutXmppServer no longer logs this
        // type out even if this logout fails.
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
        // Sends the avatar data on the caller's connection and returns the packet ID for matching
        // the reply.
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
        // Sends the profile request to the main connector domain on the caller's connection and
        // returns the packet ID.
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
        // The target is fixed to the same connector domain that autoLoginIcq uses by default,
        // whatever the profile's type.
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
        // operation true accepts with subscribed and false declines with unsubscribed. A null
        // operation throws on unboxing.
        String sub;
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
        sb.append(StringUtils.escapeForXML(authinfo));
        sb.append("</auth_info>");
        sb.append("</query>");
        final String parm = sb.toString();
        // Anonymous IQ whose child element is the prebuilt roster query. The auth info is
        // XML-escaped; the operation word is one of two fixed strings.
        IQ iq = new IQ() {

            @Override
            public String getChildElementXML() {
                return parm;
            }
        };

        // Reuses the request's packet ID so that this SET answers that request. from and to are
        // taken as given.
        iq.setPacketID(id);
        iq.setTo(to);
        iq.setFrom(from);
        iq.setType(IQ.Type.SET);
        LogUtil.i("XmppManager", "send iq xml stream--->" + iq.toXML());
        conn.sendPacket(iq);
    }



    


    /**
     * Stream error listener tied to one connection by sequence number. Example: the first
     * connection gets 1, and a relogin builds connection 2. A late error from connection 1 then
     * sees 1 != 2 and is ignored.
     */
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





    
    public String xmppSendunBindThirdAccount(
            ActionHandlerListener listener, 
            XMPPConnection conn,
            String to) {
        
        // Sends the unbind on the caller's connection and returns its packet ID for matching the
        // reply.
        IQ thirdLogoutIQ = XmppPackaged.getInstance().delete3rdBindAccount(conn,to,CommonMethods.myStandardAccount(AASManager.getInstence().getUserInfo().getUserAccount()),"gateway.example");
        return thirdLogoutIQ.getPacketID();

    }

    /**
     * Sends a third-party presence change on the caller's connection without waiting for replies.
     * The branch depends on the type's current UI state. In Online, Busy or Away it sends the
     * presence for available with available, dnd or away, or a logout for unavailable. In Leave it
     * binds the stored account again for available or dnd and returns that bind's packet ID. Every
     * other path returns null.
     */
    public String xmppSendUpdatePresence(ActionHandlerListener listener, XMPPConnection conn,
            Presence.Type type, Presence.Mode show, String status, String freetext, String to, String imtype) {

        ActionHandlerListener.ActionTypes action = ActionHandlerListener.ActionTypes.IM_UPDATE_PRESENCE;

        // Nothing is sent until a login has succeeded.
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
                // Status and freetext are XML-escaped here. show is written as the enum name, so
                // dnd gives <show>dnd</show>.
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
                        
                        // Success is reported as soon as the presence is sent; no reply is
                        // awaited.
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

                // In the Leave state the stored account is bound again. The decoded password
                // replaces the stored one only in this in-memory record. If decoding fails, the
                // stored value is kept and used as it is.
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
                        // Account and password are sent unescaped here, unlike in
                        // UpdatePresenceRunnable. The packet ID is returned so the bind reply can
                        // be matched.
                        IQ thirdLoginIQ = XmppPackaged.getInstance().
                        bind3rdAccount(conn, imInfo.getImAccount(), imInfo.getImPassword(),
                                       userInfo.getUserid(), ChatUtil.myStandardAccount(userInfo.getUserAccount()), to);
                               
                         return thirdLoginIQ.getPacketID();
                    } catch (Exception e) {
                        // With a listener, the failure is reported and null returned. Without one,
                        // the error is only logged and the method falls through to return null.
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
                        IQ thirdLoginIQ = XmppPackaged.getInstance().
                        bind3rdAccount(conn, imInfo.getImAccount(), imInfo.getImPassword(),
                                       userInfo.getUserid(), ChatUtil.myStandardAccount(userInfo.getUserAccount()), to);
                        return thirdLoginIQ.getPacketID();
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

    /**
     * Builds a configuration, connects, and polls up to 30 times at one-second intervals for
     * authentication. It returns the connection whether or not authentication finished, so callers
     * must check isAuthenticated. It is synchronized like getXMPPConnection, which calls it while
     * already holding the same lock.
     */
    private synchronized SubXMPPConnection createNewXMPPConnection() throws XMPPException {
        RalroVikDroid.setCurrentAcionTime(System.currentTimeMillis());
        mconfig = new ConnectionConfiguration(SettingManager.getInstance().getXMPP_HOST(),
        SettingManager.getInstance().getXMPP_PORT());
        mconfig.setServiceName("service.example");
        mconfig.setDriver("mobile");
        // Each connection gets the next sequence number, so Listener can filter out errors from
        // older connections.
        currConnSeq ++;
        mconfig.setStreamErrorListener(new Listener(currConnSeq));

        mconfig.setJid(AASManager.getInstence().getUserInfo().getUserAccount() + "@" + "service.example");
        // The token is the Base64 of driver, jid and AAS token joined by colons, that is "mobile:"
        // + jid + ":" + token. Only the jid is logged.
        String authStr =  mconfig.getDriver() + ":" + mconfig.getJid() + ":" + AASManager.getInstence().getUserInfo().getToken();

        LogUtil.i("XmppManager", "authStr built for jid = " + mconfig.getJid());
        mconfig.setToken(new String(Base64.encode(authStr.getBytes())));
        // The certificate chain, root CA, domain and expiry checks are all switched on by one
        // setting. TLS is turned off entirely when the HTTP settings say it is not needed.
        if (HttpUtil.isServerCertificate) {
            mconfig.setVerifyChainEnabled(true);
            mconfig.setVerifyRootCAEnabled(true);
            mconfig.setNotMatchingDomainCheckEnabled(true);
            mconfig.setExpiredCertificatesCheckEnabled(true);
        }
        if (!HttpUtil.isTLSNeed) {
            mconfig.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        }

        // Smack keep-alive and automatic reconnection are off here. The Heartbeat thread sends
        // heartbeats, and reconLoginXmppServer rebuilds the session.
        SmackConfiguration.setKeepAliveInterval(-1);
        mconfig.setReconnectionAllowed(false);
        mconfig.setRosterLoadedAtLogin(false);

        // Global Smack setting, so every nextResult(getPacketReplyTimeout()) in this class waits
        // up to 15 s.
        SmackConfiguration.setPacketReplyTimeout(15000);
       

        // No presence is sent at login; initUpdateUmsPresence sends the first one afterwards.
        mconfig.setSendPresence(false);

        mconfig.setSocketFactory(null);

        SubXMPPConnection conn = new SubXMPPConnection(mconfig);

        // Checked after the configuration is built but before connecting, so a sign-out during
        // setup prevents the connection.
        if (signOutFlag) {
            LogUtil.d("XmppManager", " signOutFlag = true, throw XMPPException ");
            throw new XMPPException();
        }

        
        LogUtil.d("XmppManager", " start conn.connect()");
        // The catch-all collector is created before connect so it sees packets from the very first
        // one.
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
                
                // A sign-out also ends the wait and takes this branch. On authentication, every
                // stored third-party connect flag is cleared, since each type has to bind again on
                // the new session.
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


    /**
     * Removes the entry by the IM type derived from the service address, matching how
     * InsertAccountMap stores it.
     */
    private void DeleteAccountMap(String to) {
        String type = SnsStatusUtils.switchIMType(to);

        accountMap.remove(type);


    }

    /**
     * Stores the account under the IM type for the given address, replacing a different one; the
     * net effect is always a put. Example: if the type holds account a and b is given, a is
     * removed and b stored.
     */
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

    /**
     * Runs connector discovery, bind reconciliation and all seven auto logins with isReconnLogin
     * false, then shows the default status online whatever the outcome.
     */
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

        // Starts a pass only while none is marked as running; the flag itself is set inside the
        // new thread.
        if (!isReLoginAll) {
            reLoginAll = new Thread(new reLoginAllRun());
            reLoginAll.setName("reLoginAll");
            if (reLoginAll != null && (!reLoginAll.isAlive())) {
                reLoginAll.start();
            }
        }
    }

    /**
     * An AndFilter with no filters accepts every packet, so mCollector collects this connection's
     * whole stream.
     */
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
        
        /**
         * Both values are XML-escaped once here, with null becoming an empty string.
         */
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
                
                // Freed before waiting so other threads can use the connection; the collector then
                // listens on the same object.
                freeXMPPConnection(conn);
                isFree = true;

                 AddThirdFriendCollector = conn.createPacketCollector(
                            new PacketIDFilter(AddThirdFriendRequest
                            .getPacketID()));
                 
                  AddThirdFriendResponse = (IQ) AddThirdFriendCollector
                            .nextResult(SmackConfiguration.getPacketReplyTimeout());
                  
                  AddThirdFriendCollector.cancel();
                  
                     // Only a reply of type result counts as success. Every path calls the
                     // listener, so it must not be null.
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

                // A reply of type result or unsubscribed counts as success; a timeout or any other
                // type is a failure.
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
                infoQuery(conn, XmppPackaged.QUERY_INTER_PARAM, currentAcount, "gateway.example", IQ.Type.GET);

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
                    // New Connector objects are appended, so the caller's list keeps its earlier
                    // entries and shares no objects with the parser's result.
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


    

	/**
	 * Heartbeat loop: it sleeps heartbeatTime, then queues a HeartBeatMessage. It stops when its
	 * flag is set, or after broadcasting a network retry once heartBeatNoResponseCount reaches 3.
	 * The counter is reset when the thread starts.
	 */
	private class Heartbeat extends Thread {
		private boolean hasinterrupt = false;

		@Override
		public void run() {
			LogUtil.i("XmppManager", "keepHeartbeat hasinterrupt=="
					+ hasinterrupt);
			heartBeatNoResponseCount = 0;
			while (!hasinterrupt) {
				// Checked before each sleep. A third miss recorded during the reply wait is
				// therefore noticed at the next check, up to one interval later.
				if (heartBeatNoResponseCount == 3) {
					Intent intent = new Intent();
					intent.setAction("networkRetryAction");
					RalroVikDroid.getContext().sendBroadcast(intent);
					hasinterrupt = true;
				} else {
					try {
						Thread.sleep(heartbeatTime);
					} catch (InterruptedException e) {
						LogUtil.e("XmppManager", " heartbeat InterruptedException: ",e);
					}
					LogUtil.i("XmppManager", "send heart beat");
					xmppWriteQueue.add(new HeartBeatMessage());
				}
			}

		}

		/**
		 * Only sets the flag. Callers also interrupt the thread when the current sleep must be cut
		 * short.
		 */
		public void setInterrupt(boolean interrupt) {
			this.hasinterrupt = interrupt;
		}
	}

	class GetProfileRequestRunnable implements Runnable {
		private ActionHandlerListener listener = null;
		private ActionTypes action = null;
		private String account;

		public GetProfileRequestRunnable(ActionHandlerListener listener,
				ActionTypes action, String account) {
			this.account = account;
			this.action = action;
			this.listener = listener;
		}

		@Override
		public void run() {
			SubXMPPConnection conn = null;
			boolean isFree = false;
			try {
				// Holds the lease while waiting for the reply and frees it afterwards.
				conn = getXMPPConnection();
				IQ iq = XmppPackaged.getInstance().requestFriendPrefile(conn,
						account, CommonMethods.myStandardAccount(AASManager
								.getInstence().getUserInfo().getUserAccount()),
						"im-connector.com");
				PacketCollector friendPrefileCollector = conn
						.createPacketCollector(new PacketIDFilter(iq
								.getPacketID()));
				// Wait up to a certain number of seconds for a reply.
				mFriendProfileResponse = (IQ) friendPrefileCollector
						.nextResult(SmackConfiguration.getPacketReplyTimeout());
				friendPrefileCollector.cancel();
				freeXMPPConnection(conn);
				isFree = true;
				if (mFriendProfileResponse != null
						&& !mFriendProfileResponse.getType().toString()
								.equals("error")) {
					LogUtil.i("XmppManager", "get friend profile success");
					// parse the profile xml.
					Profile tmpProfile = XmppPacketListener.getInstance()
							.parserPrefile(mFriendProfileResponse);
					if (null != tmpProfile) {
						mProfile.setJid(tmpProfile.getJid());
						mProfile.setFrom(tmpProfile.getFrom());
						mProfile.setTo(tmpProfile.getTo());
						mProfile.setNICKNAME(tmpProfile.getNICKNAME());
						mProfile.setFIRSTNAME(tmpProfile.getFIRSTNAME());
						mProfile.setLASTNAME(tmpProfile.getLASTNAME());
						mProfile.setBIRTHDAY(tmpProfile.getBIRTHDAY());
						mProfile.setMIDDLENAME(tmpProfile.getMIDDLENAME());
						mProfile.setCOUNTRY(tmpProfile.getCOUNTRY());
						mProfile.setCITY(tmpProfile.getCITY());
						mProfile.setEMAIL(tmpProfile.getEMAIL());
						mProfile.setBIRTHDATE(tmpProfile.getBIRTHDATE());
						mProfile.setFN(tmpProfile.getFN());
						mProfile.setN(tmpProfile.getN());
						mProfile.setGENDER(tmpProfile.getGENDER());
						mProfile.setBDAY(tmpProfile.getBDAY());
						mProfile.setJABBERID(tmpProfile.getJABBERID());
						mProfile.setURL(tmpProfile.getURL());
						mProfile.setADR(tmpProfile.getADR());
						mProfile.setUID(tmpProfile.getUID());
						mProfile.setAimId(tmpProfile.getAimId());
						mProfile.setFirstName(tmpProfile.getFirstName());
						mProfile.setLastName(tmpProfile.getLastName());
						mProfile.setGENDER(tmpProfile.getGENDER());
						mProfile.setFriendlyName(tmpProfile.getFriendlyName());
						mProfile.setURL(tmpProfile.getURL());
						mProfile.setAbout(tmpProfile.getAbout());
						// For a profile with an aim id, the birthday arrives in seconds and is
						// stored in milliseconds, so "86400" becomes "86400000". A non-numeric
						// value throws and ends in a failure callback, with mProfile only partly
						// updated.
						if (!StringUtil.isNullOrEmpty(tmpProfile.getAimId())
								&& tmpProfile.getBIRTHDAY() != null) {
							long timesec = Long.parseLong(tmpProfile
									.getBIRTHDAY()) * 1000;
							String birth = String.valueOf(timesec);
							mProfile.setBIRTHDAY(birth);
						} else {
							mProfile.setBIRTHDAY(tmpProfile.getBIRTHDAY());
						}
						mProfile.setState(tmpProfile.getState());
						mProfile.setCOUNTRY(tmpProfile.getCOUNTRY());
						mProfile.setCITY(tmpProfile.getCITY());
						mProfile.setEMAIL(tmpProfile.getEMAIL());
						mProfile.setChildren(tmpProfile.getChildren());
						mProfile.setReligion(tmpProfile.getReligion());
						mProfile.setSexualOrientation(tmpProfile
								.getSexualOrientation());
						mProfile.setSmoking(tmpProfile.getSmoking());
						mProfile.setHairColor(tmpProfile.getHairColor());
						mProfile.setTz(tmpProfile.getTz());
						mProfile.setOnline(tmpProfile.getOnline());
						mProfile.setPhoto(tmpProfile.getPhoto());
						mProfile.setUserType(tmpProfile.getUserType());
						mProfile.setWebAware(tmpProfile.getWebAware());
						mProfile.setAuthRequired(tmpProfile.getAuthRequired());
					}
					// Success is reported even when the reply parses to no profile.
					listener.actionSuccess(action, null);
				} else {
					LogUtil.i("XmppManager", "get friend profile failed");
					listener.actionFailure(action,
							ErrorTypes.ERROR_SERVER_EXCEPTION, null);
				}
			} catch (Exception e) {
				LogUtil.e("XmppManager", "getprofile Exception: ", e);
				listener.actionFailure(action, ErrorTypes.ERROR_SERVER_EXCEPTION,
						null);
				LogUtil.i("XmppManager", "get friend profile failed");
				
			}finally{
				if (!isFree) {
					freeXMPPConnection(conn);
				}
			}
		}
	}

	class QueryBindParamRequestRunnable implements Runnable {
		private ActionHandlerListener listener = null;
		private ActionTypes action = null;
		private String param;

		public QueryBindParamRequestRunnable(ActionHandlerListener listener,
				ActionTypes action, String param) {
			this.listener = listener;
			this.action = action;
			this.param = param;
		}

		@Override
		public void run() {
			SubXMPPConnection conn = null;
			boolean isFree = false;
			try {
				conn = getXMPPConnection();
				IQ bingIq = XmppPackaged.getInstance().infoQuery(
						conn,
						XmppPackaged.QUERY_BIND_PARAM,
						ChatUtil.myStandardAccount(AASManager.getInstence()
								.getUserInfo().getUserAccount()), param,
						Type.GET);
				// Freed before waiting so other threads can use the connection; the collector then
				// listens on the same object.
				freeXMPPConnection(conn);
				isFree = true;
				PacketCollector bindCollector = conn
						.createPacketCollector(new PacketIDFilter(bingIq
								.getPacketID()));
				// Wait up to a certain number of seconds for a reply.
				IQ bindResponse = (IQ) bindCollector
						.nextResult(SmackConfiguration.getPacketReplyTimeout());
				bindCollector.cancel();
				if (bindResponse != null && !bindResponse.getType().toString()
						.equals("error")) {
					String bindResponseXml = bindResponse.getChildElementXML();
					if (!StringUtil.isNullOrEmpty(bindResponseXml)) {
						LogUtil.i("XmppManager", "query bind param XML--->"
								+ bindResponseXml);
						Binding tempBind = XmppPacketListener.getInstance()
								.parserBinding(bindResponse);
						// The fields are copied into the caller's Binding, so the caller sees them
						// after the callback. A reply that parses to null still reports success.
						if (tempBind != null) {
							mBind.setFrom(tempBind.getFrom());
							mBind.setTo(tempBind.getTo());
							mBind.setPassword(tempBind.getPassword());
							mBind.setUsername(tempBind.getUsername());
							mBind.setInstructions(tempBind.getInstructions());
						}
						listener.actionSuccess(action, null);
					} else {
						listener.actionFailure(action,
								ErrorTypes.ERROR_SERVER_EXCEPTION, null);
					}
				} else {
					listener.actionFailure(action,
							ErrorTypes.ERROR_SERVER_EXCEPTION, null);
				}
			} catch (Exception e) {
				LogUtil.e("XmppManager", " querybindparam Exception: ",e);
				listener.actionFailure(action, ErrorTypes.ERROR_SERVER_EXCEPTION,
						null);
				LogUtil.i("XmppManager", "query bind param failed");
			}finally{
				if (!isFree) {
					freeXMPPConnection(conn);
				}
			}
		}
	}

	class SetPreferRunnable implements Runnable {
		private ActionHandlerListener listener = null;
		private ActionTypes action = null;
		private String jid;
		/**
		 * These defaults are always replaced by the constructor arguments, including null ones.
		 */
		private String logintype = "mobile";
		private String prefer_icon = "0";
		private String prefer_voice = "0";
		private String prefer_video = "0";
		private String prefer_share = "0";
		private String prefer_groupchat = "0";

		public SetPreferRunnable(ActionHandlerListener listener,
				ActionTypes action, String jid, String logintype,
				String prefer_icon, String prefer_voice, String prefer_video,
				String prefer_share, String prefer_groupchat) {
			this.listener = listener;
			this.jid = jid;
			this.logintype = logintype;
			this.prefer_icon = prefer_icon;
			this.prefer_voice = prefer_voice;
			this.prefer_video = prefer_video;
			this.prefer_share = prefer_share;
			this.prefer_groupchat = prefer_groupchat;
		}

		@Override
		public void run() {
			SubXMPPConnection conn = null;
			boolean isFree = false;
			try {
				// Frees the connection before waiting for the reply; any non-error reply counts as
				// success.
				conn = getXMPPConnection();
				IQ iq = XmppPackaged.getInstance().updatePreference(conn, jid,
						logintype, prefer_icon, prefer_voice, prefer_video,
						prefer_share, prefer_groupchat);
				freeXMPPConnection(conn);
				isFree = true;

				PacketCollector SetPreferCollector = conn
						.createPacketCollector(new PacketIDFilter(iq
								.getPacketID()));
				// Wait up to a certain number of seconds for a reply.
				IQ SetPreferResponse = (IQ) SetPreferCollector
						.nextResult(SmackConfiguration.getPacketReplyTimeout());
				SetPreferCollector.cancel();
				if (SetPreferResponse != null
						&& !SetPreferResponse.getType().toString()
								.equals("error")) {
					LogUtil.i("XmppManager", "update updatePreference success");
					listener.actionSuccess(action, null);
				} else {
					LogUtil.i("XmppManager", "update updatePreference failed");
					listener.actionFailure(action,
							ErrorTypes.ERROR_SERVER_EXCEPTION, null);
				}
			} catch (Exception e) {
				LogUtil.e("XmppManager", "setprefer Exception: ", e);
				listener.actionFailure(action, ErrorTypes.ERROR_SERVER_EXCEPTION,
						null);
				LogUtil.i("XmppManager", "update updatePreference failed");
			} finally {
				if (!isFree) {
					freeXMPPConnection(conn);
				}
			}

		}
	}

	class UnbindThirdAccountRequestRunnable implements Runnable {
		private ActionHandlerListener listener = null;
		private ActionTypes action = null;
		private String server;

		public UnbindThirdAccountRequestRunnable(ActionHandlerListener listener,
				ActionTypes action, String server) {
			this.listener = listener;
			this.action = action;
			this.server = server;
		}

		@Override
		public void run() {
			SubXMPPConnection conn = null;
			boolean isFree = false;
			try {
				conn = getXMPPConnection();
				// 条件判断，并赋标志位
				if (server != null && server.equals("google.im-connector.com")) {
					// The per-type counter in SmPacket is set to -1 for the service being unbound.
					// An address that is not listed leaves every counter unchanged.
					SmPacket.gtalkMessageAccount = -1;
				} else if (server != null
						&& server.equals("vkontakte.im-connector.com")) {
					SmPacket.vkMessageAccount = -1;
				} else if (server != null
						&& server
								.equals("odnoklassniki.im-connector.com")) {
					SmPacket.odMessageAccount = -1;
				} else if (server != null
						&& server.equals("mrim.im-connector.com")) {
					SmPacket.mailruMessageAccount = -1;
				} else if (server != null
						&& server.equals("multifon.im-connector.com")) {
					SmPacket.multifonMessageAccount = -1;
				} else if (server != null
						&& server.equals("facebook.im-connector.com")) {
					SmPacket.facebookMessageAccount = -1;
				}
				// The request names the service being unbound. Local data is deleted only after a
				// RESULT reply.
				IQ iq = XmppPackaged
						.getInstance()
						.delete3rdBindAccount(
								conn,
								server,
								CommonMethods.myStandardAccount(AASManager
										.getInstence().getUserInfo()
										.getUserAccount()), "im-connector.com");
				freeXMPPConnection(conn);
				isFree = true;

				PacketCollector delete3rdBindAccountCollector = conn
						.createPacketCollector(new PacketIDFilter(iq
								.getPacketID()));
				// Wait up to a certain number of seconds for a reply.
				IQ delete3rdBindAccountResponse = (IQ) delete3rdBindAccountCollector
						.nextResult(SmackConfiguration.getPacketReplyTimeout());
				delete3rdBindAccountCollector.cancel();
				if (delete3rdBindAccountResponse != null
						&& !delete3rdBindAccountResponse.getType().toString()
								.equals("error")) {
					Type type = delete3rdBindAccountResponse.getType();
					if (Type.RESULT.equals(type)) {// 第三方取消绑定成功后将该第三方账号信息删除
						// UnbindDbAction runs before the success callback, so the listener already
						// sees the local data removed.
						UnbindDbAction(server);
						listener.actionSuccess(action, null);
					} else if (Type.ERROR.equals(type)) {
						listener.actionFailure(action,
								ErrorTypes.ERROR_SERVER_EXCEPTION, null);
					}
				} else {
					listener.actionFailure(action,
							ErrorTypes.ERROR_SERVER_EXCEPTION, null);
				}

			} catch (Exception e) {
				LogUtil.e("XmppManager", " UnbindThirdAccountRequestRunnable Exception: ",e);
				listener.actionFailure(action, ErrorTypes.ERROR_SERVER_EXCEPTION,
						null);
				LogUtil.i("XmppManager", "delete 3rd friend bind account failed");
			}finally{
				if (!isFree) {
					freeXMPPConnection(conn);
				}
			}
		}
	}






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
            // Escaped once here, so the text is already XML-safe when run builds the elements.
            this.status = convertXMLString(status);
            this.freetext = convertXMLString(freetext);
            this.to = to;
            this.conn = conn;
            this.imtype = imtype;
        }

        @Override
        public void run() {

            // Fails at once before login, as xmppSendUpdatePresence does.
            if (loginState == false) {
                if (listener != null) {
                    listener.actionFailure(action,
                            ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, imtype);
                }
                return;
            }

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

            LogUtil.i("XmppManager",
                    "UpdatePresenceRunnable:SHOW=" + show + ":CRUUENT STATUS="
                            + NotifyActionManager.getInstence().getMyState(imtype));
            //首先判断3rd账号的状态
            if (NotifyActionManager.getInstence().getMyState(imtype).equals("Online")
                    || NotifyActionManager.getInstence().getMyState(imtype).equals("Busy")
                    || NotifyActionManager.getInstence().getMyState(imtype).equals("Away")) {

                // 3rd account is online, busy or away: only the presence is updated
                if (show != null && type != null && type.equals(Presence.Type.available) && (show.equals(Presence.Mode.available) || show.equals(Presence.Mode.dnd) || show.equals(Presence.Mode.away))) {
                    try {
                        XmppPackaged.getInstance().updatePresence(
                                conn,
                                type,
                                sb.toString(),
                                CommonMethods.myStandardAccount(AASManager
                                        .getInstence().getUserInfo().getUserAccount()), to);
                        if (listener != null) {
                            // With a listener the method returns after success. Without one it
                            // continues to the unavailable check below, which only logs for an
                            // available type.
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

                // The logout waits for its reply; a timeout or error reply counts as failure.
                if (type != null && type.equals(Presence.Type.unavailable)) {
                    try {
                        IQ iq = XmppPackaged.getInstance().logout3rdAccount(
                                conn, to);
                        PacketCollector logout3rdCollector = conn
                                .createPacketCollector(new PacketIDFilter(iq
                                        .getPacketID()));
                        IQ logout3rdResponse = (IQ) logout3rdCollector
                                .nextResult(SmackConfiguration
                                        .getPacketReplyTimeout());
                        logout3rdCollector.cancel();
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
                // imInfo is null when no account is stored. The decode then throws and is logged,
                // and the bind below throws too and ends in its catch.
                try {
                    imInfo.setImPassword(LoginDBHelper.parsePassword(imInfo.getImPassword()));
                } catch (Exception e1) {
                    LogUtil.e("XmppManager", "UpdatePresenceRunnable Exception: ", e1);
                }

                if (show != null && type != null && type.equals(Presence.Type.available) && show.equals(Presence.Mode.available)) {
                    try {
                        UserInfoModel userInfo = AASManager.getInstence().getUserInfo();
                        // A Leave account is bound again with its stored credentials, which are
                        // escaped here. Only a RESULT reply counts as success.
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
     * Stores the avatar reply in the shared mFriendListIconResponse; no listener is called on any
     * path.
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
            boolean isFree = false;
            try {
                conn = getXMPPConnection();
                IQ iq = XmppPackaged.getInstance().updateAvatar(conn, jid, to, version);
                // Freed before waiting so other threads can use the connection; errors are only
                // logged.
                freeXMPPConnection(conn);
                isFree = true;

                PacketCollector friendListIconCollector = conn
                        .createPacketCollector(new PacketIDFilter(iq
                                .getPacketID()));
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
     * Holds the lease through the wait, then reports failure on a timeout or an error reply.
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
                mFriendListIconResponse = (IQ) publishAvatarCollector
                        .nextResult(SmackConfiguration.getPacketReplyTimeout());
                publishAvatarCollector.cancel();
                freeXMPPConnection(conn);
                isFree = true;
                if (mFriendListIconResponse == null ||
                        mFriendListIconResponse.getType().toString().equals("error")) {
                    LogUtil.i("XmppManager", "publishAvatarRequestRunnable failed");
                    listener.actionFailure(action,
                            ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
                } else {
                    LogUtil.i("XmppManager", "publishAvatarRequestRunnable success");
                    listener.actionSuccess(action, null);
                }
            } catch (Exception e) {
                // If an exception is thrown, the listener is told of a failure, as for a timeout.
                LogUtil.e("XmppManager", "public avatar Exception: ", e);
                listener.actionFailure(action,
                        ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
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
     * Sends the initial presence on a leased connection; status is escaped once in the
     * constructor.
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
            // No ext element is added here, unlike in xmppSendInitUpdateUmsPresence.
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
                // After a sign-out nothing is sent. isFree is set because no lease was taken.
                if (signOutFlag) {
                    if (listener != null) {
                        listener.actionFailure(action,
                                ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
                    }
                    isFree = true;
                } else {
                    conn = getXMPPConnection();
                    XmppPackaged.getInstance().initUmsPresence(
                            conn,
                            type,
                            sb.toString(),
                            CommonMethods.myStandardAccount(AASManager
                                    .getInstence().getUserInfo().getUserAccount()));
                    freeXMPPConnection(conn);
                    isFree = true;
                    // Success follows the send at once; no reply is awaited.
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


}
