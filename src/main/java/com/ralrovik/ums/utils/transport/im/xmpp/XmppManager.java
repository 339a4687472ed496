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

/**
 * Manages the XMPP connection and the binding of third-party IM accounts.
 */
public class XmppManager implements StreamErrorListener {

	private static final String TAG = "XmppManager";

	/**
	 * Created eagerly when the class loads, so getInstance always returns the same object.
	 */
	private static XmppManager instance = new XmppManager();
	private static final int HEART_BEAT_TIMEOUT = 3;
	private static final int RECONNECT_TIME = 3;
	private static final int QUERY_BIND_PARAM_TIMEOUT = 30000;
	private static final int GET_XMPP_CONNECTION_TIMEOUT = 15000;
	private static final int XMPP_CONNECT_WAIT = 30;
	private static final int DISCONN_HEARTBEAT_TIME = 5000;

	public SubXMPPConnection mConnection;
	private ArrayList<OnMessageListener> mOnMessageListenerList;
	private List<Connector> mtmpConnectorList = null;
	private List<Connector> mConnectorList;
	private PacketCollector mCollector;
	
	private IQ mFriendProfileResponse;
	private IQ mFriendListIconResponse;

	private Binding mBind;
	private Map<String, Presence> mPresenceMap;
	private Profile mProfile;
	private ConnectionConfiguration mconfig;

	private Binding facebookBind = null;
	private Binding gtalkBind = null;
	private Binding icqBind = null;
	private Binding mailruBind = null;
	private Binding multifonBind = null;
	private Binding odBind = null;
	private Binding vkBind = null;

	private boolean mIsMultifonAutoLogin = false;
	private boolean mIsODAutoLogin = false;
	private boolean mIsVKAutoLogin = false;

	private SimpleDateFormat fmt = new SimpleDateFormat("yy-MM-dd_HH-mm-ss_SSS");
	private XmlPullParser parser = null;
	private int heartBeatNoResponseCount = 0;
	private int tokenTimeoutCount = 0;
	private boolean isReconning = false;
	private boolean signOutFlag = false;
	private boolean xmppErrorFlag = false;
	
	public String facebookuserid = "userid";
	/**
	 * Both queues are unbounded, so add never blocks and never fails for lack of capacity.
	 */
	public BlockingQueue<XmppMessage> waitResponseQueue = new LinkedBlockingQueue<XmppMessage>();
	public BlockingQueue<XmppMessage> xmppWriteQueue = new LinkedBlockingQueue<XmppMessage>();
	
	
	boolean debug = false;
	String mLogPath = null;
	Thread reLoginAll = null;

	private boolean isReLoginAll = false;
	private boolean loginState = false;

	// 心跳间隔（单位：ms）
	private static int heartbeatTime = 300000;

	// 心跳任务
	private Heartbeat heartbeat;
	private static int currConnSeq = 0;

	
	private Map<String, String> accountMap = new HashMap<String, String>();
	/**
	 * Starts true, so an error close is followed by a reconnect attempt until the flag is cleared.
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
			if (XmppManager.this.isConnectedFlag()) {
				try {
					// A failure to reconnect is only printed. This listener makes no further
					// attempt.
					XmppManager.this.getXMPPConnection();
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
	
	public static void createInstance() {
	}

	private BlockingQueue<SubXMPPConnection> connectionQueue = null;
	private String curConnectionID = null;

	
	/**
	 * Nothing is sent here. The message, which carries the listener, is only queued on
	 * xmppWriteQueue for writing later.
	 */
	public void add3rdFriend(final ActionHandlerListener listener, final String friendAccount, final String attachMessage) {
		Add3rdFriendMessage message = new Add3rdFriendMessage(listener);
		message.setTo(friendAccount);
		message.setAttachMsg(attachMessage);
		xmppWriteQueue.add(message);
	}
	
	private Map<String, String> mGtalkPresenceVersionMap = null;
	
	private boolean mIsFacebookAutoLogin = false;
	public void autoLoginFacebook(final ActionHandlerListener listener, final boolean isReconnLogin)
	{
        // The log shows the flag from the previous call; it is refreshed from the database on the
        // next line, so every call re-reads the stored auto-login setting.
        LogUtil.i(TAG," mIsFacebookAutoLogin = "+mIsFacebookAutoLogin);
        mIsFacebookAutoLogin = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).isAutoLoginIn("facebook.im");     

		IQ iq ;
		 SubXMPPConnection conn = null;
		boolean isFC = false;
		// Facebook binds through OAuth and does not look at facebookBind or isReconnLogin. Only a
		// bound SNS account plus the stored auto-login setting start an attempt.
		if (SNSManager.getInstence().checkIsBingSNS("facebook")
				&& mIsFacebookAutoLogin) {
			boolean isFree = false;
			try {
				// Returning here skips the status and database updates below and leaves the bind
				// field as it was. The finally block still runs while conn is still null.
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
				// The connection is handed back right after the request is built. isFree records
				// that so the finally block does not hand it back a second time.
				freeXMPPConnection(conn);
				isFree = true;

				// The collector matches only the reply carrying the same packet ID as the bind
				// request. nextResult waits up to 15000 ms (15 s) and yields null on timeout,
				// which counts as failure.
				PacketCollector collector = conn.createPacketCollector(
						new PacketIDFilter(iq.getPacketID()));
				 IQ response = (IQ) collector.nextResult(GET_XMPP_CONNECTION_TIMEOUT);
				//等待获取服务器是否绑定成功响应
				collector.cancel();
				// For Facebook any reply that is not of type error counts as success. The other
				// services also require type RESULT.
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
		// The pending bind is cleared after every attempt, success or not. A later call then needs
		// a fresh Binding unless it is a reconnect login.
		facebookBind = null;
		
    	}

	
	private boolean mIsGtalkAutoLogin = false;
	public void autoLogingtalk(final ActionHandlerListener listener, final boolean isReconnLogin)
	{
		LogUtil.i(TAG," mIsGtalkAutoLogin = "+mIsGtalkAutoLogin);
		mIsGtalkAutoLogin = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).isAutoLoginIn("googletalk");
    	
		IQ iq ;
		 SubXMPPConnection conn = null;
		boolean isFC = false;
		// An attempt needs auto-login enabled plus either a reconnect login or a pending bind that
		// carries both a username and a sender.
		if (mIsGtalkAutoLogin && (isReconnLogin || (gtalkBind != null && gtalkBind.getUsername() != null && gtalkBind.getFrom() != null))) {
			boolean isFree = false;
			try {
				if(signOutFlag){
					return;
				}
				UserImAccountInfo imUserAccount=ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).getThirdAccountInfoByType("googletalk");
				
				String imAccount=null;
				String imPassword=null;
				// Both the stored account and the stored password must be non-empty. Otherwise
				// nothing is sent and the service ends up marked offline below.
				if (imUserAccount != null && !StringUtil.isNullOrEmpty(imUserAccount.getImAccount()) && !StringUtil.isNullOrEmpty(imUserAccount.getImPassword())) {
					imAccount=imUserAccount.getImAccount();
					imPassword=LoginDBHelper.parsePassword(imUserAccount.getImPassword());
				}
				
				if(!StringUtil.isNullOrEmpty(imAccount) && !StringUtil.isNullOrEmpty(imPassword))
				{
					// The account is recorded under its connector domain before the connection is
					// taken.
					InsertAccountMap("google.im-connector.com", imAccount);
	                conn = getXMPPConnection();
					 UserInfoModel model = AASManager.getInstence().getUserInfo();
					// The bind goes to the sender of the pending bind when there is one. Otherwise
					// it goes to the default connector domain.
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
			// A successful bind takes its presence from autoUpdateStatus for the service, while
			// Facebook always goes online.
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
		gtalkBind = null;
    	
	}

	
	private boolean mIsIcqAutoLogin = false;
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
					 // ICQ waits for the library-wide packet reply timeout rather than the fixed
					 // 15000 ms used for the other services.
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
	public void autoLoginmailru(final ActionHandlerListener listener, final boolean isReconnLogin)
	{
        LogUtil.i(TAG," mIsMailruAutoLogin = "+mIsMailruAutoLogin);
        mIsMailruAutoLogin = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).isAutoLoginIn("mail.ru.im");     

		IQ iq ;
		 SubXMPPConnection conn = null;
		boolean isFC = false;
		// Same gate as for Google Talk and ICQ: auto-login plus either a reconnect login or a
		// complete pending bind.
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
					// The mail.ru account is stored under the mrim connector domain, which is also
					// the default bind target below.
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
		// Cleared after every attempt, like the other bind fields.
		mailruBind = null;
    	
	}

	
}
