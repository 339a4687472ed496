/*
 * Keeps an XMPP session alive for the logged-in user and turns incoming packets into updates of
 * local contact, third-party friend and avatar data. Three threads share the work through queues.
 * The receiver thread pulls packets from the connection's collector into xmppReadQueue and turns
 * "connected" tokens in mNetStatusQueue into AAS re-logins. The reader thread drains
 * xmppReadQueue, answers pending requests in XmppManager's waitResponseQueue and gives each packet
 * an action code; the writer thread sends XmppManager's xmppWriteQueue. Coded packets pass through
 * handleMessage to the handlers here, then to OneboxController and the registered listeners, while
 * broadcasts and login callbacks feed the token queue.
 */
package com.ralrovik.ums.utils.transport.im.xmpp;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.logic.LoginFlowManager;
import com.ralrovik.ums.aas.model.UserLoginHistoryInfo;
import com.ralrovik.ums.aas.utils.LoginUtils;
import com.ralrovik.ums.aas.utils.SettingIpUtils;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.service.AutoSyncService;
import com.ralrovik.ums.onebox.logic.OneboxAlarmManager;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.Constants;
import com.ralrovik.ums.utils.db.LoginDBHelper;
import com.ralrovik.ums.utils.transport.sns.service.SnsAudioPlayerService;
import java.util.concurrent.LinkedBlockingQueue;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.Base64Util;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.AddFriendResp;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.AvatarVersion;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.IconInfo;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.ImFriend;
import com.ralrovik.ums.utils.transport.sns.service.SnsHeadPhotoManager;
import com.ralrovik.ums.utils.transport.syncml.pim.ConstValue;
import com.ralrovik.ums.utils.transport.syncml.pim.PisaController;
import java.util.List;
import org.jivesoftware.smack.packet.IQ;
import com.ralrovik.ums.contact.logic.ContactManager;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.MultiEndNotify;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.RelationIQ;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.UMSPresence;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactData;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import android.os.IBinder;
import android.text.TextUtils;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.ui.DyncPasswdActivity;
import com.ralrovik.ums.utils.transport.syncml.pim.SettingConfig;
import org.jivesoftware.smack.packet.Message;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.DelFriendResp;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.ErrorResponse;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.ThirdAddFriend;
import java.io.ByteArrayInputStream;
import android.app.ActivityManager;
import android.os.Bundle;
import com.ralrovik.ums.mix.MixHelper;
import com.ralrovik.ums.more.KickOffLineActivity;
import com.ralrovik.ums.sns.utils.SnsIcoUtils;
import com.ralrovik.ums.utils.Utils;
import com.ralrovik.ums.utils.db.FeedListDbHelper;
import com.ralrovik.ums.utils.transport.sns.model.BindResult;
import com.ralrovik.ums.utils.transport.sns.service.JSONParse;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import org.json.JSONException;
import org.json.JSONObject;
import com.ralrovik.ums.utils.transport.im.xmpp.msg.XmppMessage;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import org.jivesoftware.smack.packet.APacket;
import org.jivesoftware.smack.sasl.SASLMechanism;

/**
 * The service is passed as the ActionHandlerListener to AAS login, dynamic-password and contact
 * requests. It gets their outcomes in actionSuccess and actionFailure and turns each into the next
 * step: the login flow, an XMPP reconnect, a contact upload, a retry token or a prompt to the
 * user.
 */
public class IMService extends Service implements ActionHandlerListener {
    private static final int XMPP_TIMEOUT = 7;
    private static final String TOKEN_TIME_OUT = "206000019";
	private static final String TAG = IMService.class.getSimpleName();
    private static final String DEFAULT_EMAIL = "default_addrid";
    private static final String EMAIL_PARAM = "service-param";
    private static final String NOTIFY_EMAIL = "notifier_email";
    private static final String ADD_EMAIL = "add-email";
    private static final String MOD_EMAIL = "modi-email";
    private static final String DEL_EMAIL = "del-email";
    private static final String EMAIL_SIGN = "signature";
    private static final String EMAIL_CLIPPER = "clipper";
    private static final String EMAIL_REPLY = "autoreply";
    private static final String NOTIFY_ACTIVE = "active";

    private static final String TYPE_PHONE_OTHER = "7";
    private static final String TYPE_PHONE_HOME = "1";
    private static final String TYPE_PHONE_MAIN = "2";
    private static final String TYPE_PHONE_WORK = "3";
    private Thread xmppReadThread;
    private Thread xmppWriteThread;
    private ArrayList<OnMessageListener> mOnMessageListenerList;
    /**
     * keepReceiver starts false and is set true only in startReceiver, just before the receiver
     * thread starts; keepRead and keepWrite start true. onDestroy clears all three, and each loop
     * ends at its next check of its flag.
     */
    private boolean keepReceiver = false;
    private boolean keepRead = true;
    private boolean keepWrite = true;

    private static final String SIGNOUT = "com.ralrovik.action.widget.signout";
    /**
     * Maps a connector JID domain to the type string used as the friend-table type. A domain
     * missing from this map makes most handlers below drop the packet without touching the
     * database.
     */
    private static final Map<String, String> CONNECTOR_MAP;
    /**
     * Same keys as CONNECTOR_MAP, with "@" plus the domain as value. Handlers find this suffix in
     * a full JID to cut out the node as a display name: for "abc@<domain>" the suffix starts at
     * index 3, so substring(0, 3) gives "abc".
     */
    private static final Map<String,String> CONNECTOR_MAIL_MAP;
    static{
    	CONNECTOR_MAP = new HashMap<String, String>();
    	CONNECTOR_MAP.put("google.im-connector.com", "googletalk");
    	CONNECTOR_MAP.put("odnoklassniki.im-connector.com", "odnoklassniki.im");
    	CONNECTOR_MAP.put("vkontakte.im-connector.com", "vkontakte.im");
    	CONNECTOR_MAP.put("mrim.im-connector.com", "mail.ru.im");
    	CONNECTOR_MAP.put("multifon.im-connector.com", "multifon.im");
    	CONNECTOR_MAP.put("facebook.im-connector.com", "facebook");
    	CONNECTOR_MAP.put("icq.im-connector.com", "icq.im");
    	
    	CONNECTOR_MAIL_MAP = new HashMap<String,String>();
    	CONNECTOR_MAIL_MAP.put("google.im-connector.com", "@google.im-connector.com");
    	CONNECTOR_MAIL_MAP.put("odnoklassniki.im-connector.com", "@odnoklassniki.im-connector.com");
    	CONNECTOR_MAIL_MAP.put("vkontakte.im-connector.com", "@vkontakte.im-connector.com");
    	CONNECTOR_MAIL_MAP.put("mrim.im-connector.com", "@mrim.im-connector.com");
    	CONNECTOR_MAIL_MAP.put("multifon.im-connector.com", "@multifon.im-connector.com");
    	CONNECTOR_MAIL_MAP.put("facebook.im-connector.com", "@facebook.im-connector.com");
    	CONNECTOR_MAIL_MAP.put("icq.im-connector.com", "@icq.im-connector.com");
    }
    /**
     * Read from SettingIpUtils in both onCreate and onStartCommand. When false, onCreate starts
     * its own background AAS login from the saved account; when true, onStartCommand clears the
     * stored flag and may start the login flow instead.
     */
    private boolean isFromLoginWaitting = true;
    private WiFiBroadCastReceiver receiver = new WiFiBroadCastReceiver();
    /**
     * False after startReceiver until the first handleStateChanged call. This way the first
     * connectivity event only updates flags, and only later events, or the receiver thread's own
     * net check, add a relogin token.
     */
    private boolean fristConnectivityAction = false;
    /**
     * Counts failed background RELOGIN attempts; it is reset to 0 on a successful RELOGIN and when
     * the two-minute retry window in actionFailure runs out.
     */
    private int aasCounts = 0;
    /**
     * Static, so it starts at class load. The reader thread refreshes it on every IQ of type
     * result, and the receiver thread refreshes it when it adds a token after 420000 ms (seven
     * minutes) of silence.
     */
    private static long xmppLastPacketTime = System.currentTimeMillis();
    private static long currentTime;
    /**
     * Start of the AAS retry window. It is set when the networkRetryAction broadcast arrives while
     * the connected flag is on. actionFailure retries while less than 120000 ms have passed since
     * then and reports the XMPP link as broken after that.
     */
    private static long aasRetryTime = System.currentTimeMillis();
    private Toast toast;
    /**
     * Set by the receiver thread when the connection drops while XmppManager is in login state.
     * Cleared, together with the xmppstatus 4 broadcast, once the connection is again connected
     * and authenticated, so each break is reported once.
     */
    private boolean xmppBroken = false;
    /**
     * Six random characters made for each AAS login. The same value is later passed to
     * getDyncPasswd and put in the DyncPasswdActivity intent, so those use the string of the most
     * recent login.
     */
    private String randomStr;
    /**
     * Counts receiver passes while XmppManager has no connection object; it starts at 1 and is
     * reset to 1 on every pass that finds a connection.
     */
    private int ismConnectionNull = 1;
    
    private Thread mMessageReceiverThread;
    /**
     * Created in startReceiver together with the reader thread, and only when that thread field is
     * null. Only the receiver thread adds to it and only the reader thread takes from it;
     * onDestroy clears it.
     */
    public BlockingQueue<Packet> xmppReadQueue;
    /**
     * One pull parser is shared by every parse method below. Each method creates it when null and
     * sets it back to null in finally, so every parse starts from a new instance; all of them run
     * on the reader thread.
     */
    private XmlPullParser parser;
    //监控SD卡状态
    private SDBroadCastReceiver sdReceiver = new SDBroadCastReceiver();
    //记录网络状态变化
    private ConcurrentLinkedQueue<String> mNetStatusQueue = new ConcurrentLinkedQueue<String>();
    /**
     * Turns a media-mounted broadcast into the app's profile-change broadcast. The unmounted
     * action is also in the filter registered in onCreate, but it falls through here with no
     * effect.
     */
    class SDBroadCastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {			
			String action = intent.getAction();
			if(Intent.ACTION_MEDIA_MOUNTED.equals(action))
			{
				Intent intentt = new Intent("com.ralrovik.action.ums_profilechange");
				context.sendBroadcast(intentt);
			}
		}
	}
    



    /**
     * Used by the kickoff path: stops the auto-sync and audio player services, cancels every
     * onebox alarm and stops the login-flow listener. It does not stop this service; the kickoff
     * handler calls stopSelf on its own.
     */
    public void stopAllServices() {
        Intent autoSyncService = new Intent(this, AutoSyncService.class);
        stopService(autoSyncService);
        OneboxAlarmManager.getInstence().cancelAllAlarm();
        LoginFlowManager.getInstance(RalroVikDroid.getContext()).cancelListen();
        Intent audioPlayerService = new Intent(this, SnsAudioPlayerService.class);
        stopService(audioPlayerService);
    }

    /**
     * 处理网络状态的变化
     */
    public void handleStateChanged(NetworkInfo status) {
        // A null NetworkInfo, as when the broadcast carries no network extra, is handled the same
        // as a disconnect.
        if (status != null && status.isConnected()) {
            LogUtil.d("IMService", "handleStateChanged:connected");
            Intent netstateintent = new Intent();
            netstateintent.setAction("com.ralrovik.ums.action.networkchange");
            netstateintent.putExtra("xmppstatus", 0);
            sendBroadcast(netstateintent);
            // The queue is a field initializer but is re-created defensively here, because the
            // receiver thread reads it in its loop.
            if (mNetStatusQueue == null) {
                mNetStatusQueue = new ConcurrentLinkedQueue<String>();
            }
            // A token goes in only for connectivity events after the first one since
            // startReceiver. The receiver thread consumes it and runs an AAS RELOGIN, which on
            // success reconnects XMPP.
            if (fristConnectivityAction) {
                mNetStatusQueue.add("connected");
            }
            XmppManager.getInstance().FileLog("IMService:handleStateChanged:net isConn.");
            // This flag gates both worker loops: the receiver reads packets and the writer sends
            // messages only while it is true.
            XmppManager.getInstance().setConnectedFlag(true);
            XmppManager.getInstance().UpdateGtalkOnlinePresence();
        } else {
            XmppManager.getInstance().UpdateGtalkOfflinePresence();
            XmppManager.getInstance().putFriendsLeaveStatus();
            XmppManager.getInstance().networkDisconnect();
            NotifyActionManager.getInstence().changnNetWorkStatus("Leave");
            XmppManager.getInstance().setConnectedFlag(false);
            AASManager.getInstence().stopTimerBeat();
            NotifyActionManager.getInstence().changeContactAction(3,
                    true, false);
            Intent netstateintent = new Intent();
            netstateintent.setAction("com.ralrovik.ums.action.networkchange");
            netstateintent.putExtra("xmppstatus", 1);
            sendBroadcast(netstateintent);
            XmppManager.getInstance().FileLog("IMService:handleStateChanged:connected flase.");
            LogUtil.i("IMService", "handleStateChanged:" + "connected flase ");
        }
        // Set after either branch, so from the second connectivity event on, the connected branch
        // adds relogin tokens.
        fristConnectivityAction = true;
    }


    /**
     * Can be called more than once safely. Each thread is created only when its field is null and
     * started only when it is not alive, so a repeat call does not start a second copy. After
     * onDestroy nulls the fields, a new service instance builds fresh threads.
     */
    private void startReceiver() {
        try {
            // A parser failure here is only printed; every parse method re-creates the parser when
            // it finds it null.
            parser = XmlPullParserFactory.newInstance().newPullParser();
        } catch (XmlPullParserException xppe) {
            xppe.printStackTrace();
        }
        XmppManager xmppManager = XmppManager.getInstance();
        mOnMessageListenerList = xmppManager.getMessageListener();

        if (mMessageReceiverThread == null) {
            mMessageReceiverThread = new Thread(new MessageReceiverRunnable(xmppManager));
        }

        if (mMessageReceiverThread != null && mMessageReceiverThread.isAlive() == false) {
            // keepReceiver must be true before start, or the receiver loop would exit on its first
            // check.
            keepReceiver = true;
            mMessageReceiverThread.setName("message receiver thread");
            mMessageReceiverThread.start();
        }

        if (xmppReadThread == null) {
            // The read queue is made only together with a new reader thread, so an existing queue
            // is never replaced while a running thread still holds it.
            xmppReadQueue = new LinkedBlockingQueue<Packet>();
            xmppReadThread = new Thread(new XmppReadRunnable());
        }

        if (xmppReadThread != null && xmppReadThread.isAlive() == false) {
            xmppReadThread.setName("xmppReadThread");
            xmppReadThread.start();
        }

        if (xmppWriteThread == null) {
            xmppWriteThread = new Thread(new XmppWriteRunnable());
        }

        if (xmppWriteThread != null && xmppWriteThread.isAlive() == false) {
            xmppWriteThread.setName("xmppWriteThread");
            xmppWriteThread.start();
        }
        // Reset so that the first connectivity event after the threads start does not add a
        // relogin token; the receiver thread's own net check covers that first connect.
        fristConnectivityAction = false;

        LogUtil.i("IMService", " startReceiver run ");
        XmppManager.getInstance().FileLog("IMService  startReceiver run>>>>>>>>");
    }


    /**
     * Marks the service as started for AASManager and starts a background login when needed. It
     * then starts the worker threads and registers the network and SD-card receivers; onDestroy
     * undoes the registrations and the started mark.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil.i("IMService", " onCreate  ");
        XmppManager.getInstance().FileLog("IMService onCreate >>>>>>>>>>>");

        AASManager.getInstence().setIMServiceStarted(true);
        isFromLoginWaitting = SettingIpUtils.getInstance(RalroVikDroid.getContext()).isLoginFromWaitting();
        // A login started from the waiting screen is driven by that screen, so only the background
        // case logs in here.
        if (isFromLoginWaitting) {
            LogUtil.i("IMService", "onCreate aas login from loginwaitting >>>>>>>>>>>>>>>>>>>>>");
            XmppManager.getInstance().FileLog("IMService  onCreate aas login from loginwaitting :>account: ");
        } else {
            LogUtil.i("IMService", "aas login in background >>>>>>>>>>>>>>>>>>>>>");
            XmppManager.getInstance().FileLog("IMService  aas login in background:>>>>>>>>>>>>>>>>>>>>>  ");
            // The in-memory login user is used first and the current user row in the login
            // database second. With neither, no login starts and the threads run until a broadcast
            // adds a token.
            UserLoginHistoryInfo loginInfo = LoginUtils.getLoginUser();
            if (loginInfo == null) {
                LogUtil.i("sns", "LoginUtils.getLoginUser() >>>>>>>>>>>>>>>>>>>>> null");
                loginInfo = LoginDBHelper.getInstance(RalroVikDroid.getContext()).getCurrentUserInfo();
            }
            if (loginInfo != null) {
                LogUtil.i("IMService", "aas login info : getAccount "
                        + loginInfo.getAccount());
                XmppManager.getInstance().FileLog("IMService aas login info : getAccount " + loginInfo.getAccount());
                // Skipped while AAS is already logging in, to avoid two logins at once. The result
                // comes back to actionSuccess or actionFailure with action type RELOGIN.
                if (AASManager.getInstence().isLoging() == false) {
                    randomStr = StringUtil.randomString(6);
                    AASManager.getInstence().login(loginInfo.getAccount(),
                            loginInfo.getPassword(),
                            randomStr, this,
                            ActionHandlerListener.ActionTypes.RELOGIN);
                }
            }
        }

        // The threads and xmppReadQueue are set up before the receivers are registered, so
        // broadcast handlers and the token queue already have a consumer when they first run.
        startReceiver();

        // One receiver handles system connectivity changes, the app's kickoff action and the retry
        // action; see WiFiBroadCastReceiver.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.ralrovik.action.kickoff");
        filter.addAction("networkRetryAction");
        registerReceiver(receiver, filter);

        IntentFilter sdfilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        sdfilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry a file: data URI, and an IntentFilter with actions but no data
        // scheme does not match intents that have data, so the scheme is needed for the SD
        // receiver to fire.
        sdfilter.addDataScheme("file");
        registerReceiver(sdReceiver, sdfilter);
    }



	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		 LogUtil.i("IMService", " onStartCommand >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ");
		 XmppManager.getInstance().FileLog("IMService onStartCommand>>>>");
		 AASManager.getInstence().setIMServiceStarted(true);
		 isFromLoginWaitting = SettingIpUtils.getInstance(RalroVikDroid.getContext()).isLoginFromWaitting();
         if (isFromLoginWaitting) {
             LogUtil.i("IMService","onStartCommand aas login from loginwaitting >>>>>>>>>>>>>>>>>>>>>");
             XmppManager.getInstance().FileLog("IMService onStartCommand aas login from loginwaitting"+" :> account: ");
             SettingIpUtils.getInstance(RalroVikDroid.getContext()).setLoginFromWaitting(false);
             PisaController.getInstance().setBStopCompare(false);
             XmppManager.getInstance().FileLog("IMService login actionsuccess,after login xmpp,begin login flow >");
             // If AAS login has not succeeded yet, the login flow is started later from
             // actionSuccess RELOGIN, which checks isLoginFlowCalled.
             if (AASManager.getInstence().isLoginSucceed()) {
                 LoginFlowManager.getInstance(RalroVikDroid.getContext()).initLoginFlow(this);
             }
         }
		super.onStartCommand(intent, flags, startId);
		// 1 is START_STICKY: if the process is killed, the system re-creates the service and calls
		// onStartCommand again with a null intent, which this method never reads.
		return 1;
	}
	/**
	 * Decides whether a pushed avatar version needs a download. For ordinary connector types it
	 * compares the pushed version with the stored one and calls XmppManager.getAvatar with the
	 * stored version when they differ. For the two special-cased types it stores the pushed
	 * version first and downloads only when both versions are set and differ.
	 */
	private void pushAvatarVersion(AvatarVersion mAvatarver,String jid,String type,String jidConnector,XmppManager xmppManager) 
	{
		String versionDb = ThirdServiceFriendDbHelper.getInstance(null).queryImPhotoVersionByFriendIdAndType(jid, type);
		// A missing row is treated as an empty version, so the equals calls below never run on
		// null and empty means nothing is stored.
		if(versionDb == null){
			versionDb = "";
		}
		LogUtil.i("photoversion",versionDb);
			if(!"facebook".equals(type) && !"odnoklassniki".equals(type)) {
                // Example: stored "3", pushed "4" takes the second branch and asks for the new
                // avatar; stored "4", pushed "4" takes the third branch and only refreshes the
                // contact view.
                if (mAvatarver.getVersion() == null && StringUtil.isNullOrEmpty(versionDb)) {
                    LogUtil.i("PUSH_AVATAR_VERSION", "the push avatar is old ,need to get the new one !!");
                    xmppManager.getAvatar(null, mAvatarver.getJid(), jidConnector, versionDb);
                } else if (mAvatarver.getVersion() != null && !mAvatarver.getVersion().equals(versionDb)) {
                    LogUtil.i("PUSH_AVATAR_VERSION", "the push avatar is old ,need to get the new one !!");
                    xmppManager.getAvatar(null, mAvatarver.getJid(), jidConnector, versionDb);
                } else if (mAvatarver.getVersion() != null && mAvatarver.getVersion().equals(versionDb)) {
                    LogUtil.i("PUSH_AVATAR_VERSION", "use the old avatar !!");
                    NotifyActionManager.getInstence().changeContactAction(3, false, true);
                }
			}
            else {
				// versionDb was read before this update, so the check below still compares the old
				// stored value with the new one: stored "2", pushed "5" downloads; stored empty,
				// pushed "5" only records "5".
				ThirdServiceFriendDbHelper.getInstance(null).updateThirdFriendHeadVersion(jid, type, mAvatarver.getVersion());
				if ((!StringUtil.isNullOrEmpty(versionDb)) && (!StringUtil.isNullOrEmpty(mAvatarver.getVersion())) && (!versionDb.equals(mAvatarver.getVersion())) )
				{
					xmppManager.getAvatar(null, mAvatarver.getJid(), jidConnector, versionDb);
				}
        }
	}

    /**
     * Finishes an avatar download. It records the version, writes the image file under a name
     * built from type and friend id, and drops the cached bitmap so the next load reads the new
     * file. It marks the linked contact's link info when its avatar handler is "0" or empty, then
     * refreshes contacts.
     */
    private void getAvatar(String friendId,String type,String avatarVersion,String avatarImd) 
	{
		ThirdServiceFriendDbHelper.getInstance(null).updateThirdFriendHeadVersion(friendId, type, avatarVersion);
		HttpUtil.savePhotoDataToFile(avatarImd, ImageUtil.convertThirdFriendIdToFileName(type, friendId), type);
		HeadImageInfo info = new HeadImageInfo(friendId, type);
	    // Without this eviction ImageLoader would keep showing the old picture, since the file
	    // name does not change between versions.
	    ImageLoader.getInstance().removeImage(info.getKey());
		String contactId = ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).queryContactIDByThirdFriendId(friendId);
		if (!StringUtil.isNullOrEmpty(contactId)) {
   		 	String mAvatarHandler = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getAvatarHandler(contactId);
			// A contact whose avatar handler is set to anything other than "0" or empty keeps it;
			// only unset handlers get their link info updated.
			if ("0".equals(mAvatarHandler) || StringUtil.isNullOrEmpty(mAvatarHandler)) {
				ContactDbHelper.getInstance(RalroVikDroid.getContext()).updateContactLinkInfo(contactId);
			}
	    }     
		NotifyActionManager.getInstence().changeContactAction(3, false, true);
	}

	/**
	 * Dispatches by action code. Codes not listed here, such as MESSAGE_ACTION or
	 * OFFLINEMESSAGE_ACTION, do nothing in this method, but handleMessage still passes them to
	 * OneboxController and the listeners.
	 */
	private void processMessage(int type,Packet message,XmppManager xmppManager) 
	{
		if (message != null) {
			if (type == ConstValue.PUSH_AVATAR_VERSION) {
				processMessageForPushAvatar(message,xmppManager);
			} else if (type == ConstValue.GETAVATAR_ACTION) {
				processMessageForGetAvatar(message,xmppManager);
			} else if (type == ConstValue.ADDFRIENDRESP_ACTION) {
				processMessageForAddFriend(message);
			} else if (type == ConstValue.DELFRIENDRSP_ACTION) {
				processMessageForDelFriend(message);
			} else if (type == ConstValue.FRIENDLIST_ACTION) {
				processMessageForFriendList(message);
			} else if (type == ConstValue.PRESENCE_ACTION) {
				processMessageForPresence(message,xmppManager);
			} else if (type == ConstValue.MULTIEND_ACTION) {
				processMessageForMultiend(message);
			} else if (type == ConstValue.RELATION_ACTION) {
				processMessageForRelation(message);
			} else if (type == ConstValue.SERVER_KICKOFF_THIRDIM) {
				processMessageForServerKickOff(message,xmppManager);
			} else if (type == ConstValue.EVENT_ACTION) {
				processMessageEvent(message);
			}
		}
	}
	/**
	 * Only IQ packets that have a sender are handed on; XmppManager gets the full sender JID.
	 */
	private void processMessageForServerKickOff(Packet message,XmppManager xmppManager) {
		LogUtil.i("IMService" , "Receiver a server kick off message" );

		if( message instanceof IQ ) {
			String mJid = message.getFrom();
			if( mJid != null ) {
				xmppManager.processServerKickThird(mJid);
			}
		}
	}
	
	/**
	 * Handles a pushed list of avatar versions. Entries with a JID and a version go to
	 * pushAvatarVersion with a type chosen by domain. Entries with an empty version clear the
	 * stored version, delete the image file and evict the cache, so the friend shows no picture
	 * until a new version arrives.
	 */
	private void processMessageForPushAvatar(Packet message,XmppManager xmppManager) {
		LogUtil.i("PUSH_AVATAR_VERSION","Receiver PUSH_AVATAR_VERSION ok");
		if( message instanceof IQ ) {
			IQ iq = (IQ)message;
			List<AvatarVersion> mAvatarverList = XmppPacketListener.getInstance().parserAvatarVersion(iq);
			if(mAvatarverList != null){
				for (AvatarVersion mAvatarver: mAvatarverList) {
					if(mAvatarver != null && (!StringUtil.isNullOrEmpty(mAvatarver.getJid())) && 
							(!StringUtil.isNullOrEmpty(mAvatarver.getVersion()))){
						LogUtil.i("PUSH_AVATAR_VERSION"," jid = "+mAvatarver.getJid() + " version = " + mAvatarver.getVersion());
						String JidDomain = mAvatarver.getJid().substring(mAvatarver.getJid().indexOf("@")+1);
						LogUtil.i("PUSH_AVATAR_VERSION","  JidDomain = "+JidDomain);
						
						// For this domain the JID is turned into a user id first, and that id is
						// the key used in the friend table.
						if (JidDomain.equals("facebook.im-connector.com")) {	
							String fbJid = SnsStatusUtils.convertFBJidToUserId(mAvatarver.getJid());
							pushAvatarVersion(mAvatarver,fbJid,"facebook" ,JidDomain,xmppManager);
						
						}else if (JidDomain.equals("odnoklassniki.im-connector.com")) {
							pushAvatarVersion(mAvatarver,mAvatarver.getJid(),"odnoklassniki",JidDomain,xmppManager);	
							
						}
						else {
							// Domains missing from CONNECTOR_MAP are skipped, so their versions
							// are never stored.
							String UserName = CONNECTOR_MAP.get(JidDomain);
							if (UserName != null) {
								pushAvatarVersion(mAvatarver,mAvatarver.getJid(),UserName,JidDomain,xmppManager);
							}
						}
					}else if(StringUtil.isNullOrEmpty(mAvatarver.getVersion())){
						LogUtil.i("PUSH_AVATAR_VERSION"," jid = "+mAvatarver.getJid() + " version = " + mAvatarver.getVersion());
						String JidDomain2 = mAvatarver.getJid().substring(mAvatarver.getJid().indexOf("@")+1);
						LogUtil.i("PUSH_AVATAR_VERSION","  JidDomain = "+JidDomain2);
						
						String fbJid = mAvatarver.getJid();
						if (JidDomain2.equals("facebook.im-connector.com")) {
							fbJid = SnsStatusUtils.convertFBJidToUserId(mAvatarver.getJid());
						}
						String UserName = null;
						
						// Requires an "@" after the first character; a JID starting with "@" or
						// lacking one is left untouched.
						if(mAvatarver.getJid().indexOf("@")>0){
							String ServiceName = mAvatarver.getJid().substring(mAvatarver.getJid().indexOf("@") + 1);
							LogUtil.i("PUSH_AVATAR_VERSION"," jid = "+mAvatarver.getJid() + " version = " + mAvatarver.getVersion() + " domain = " + ServiceName);
                            // The type here comes from SnsStatusUtils.switchIMType, not
                            // CONNECTOR_MAP, so it follows that helper's mapping of domain to
                            // type.
                            UserName = SnsStatusUtils.switchIMType(ServiceName);
							// clear the photo to null
							ThirdServiceFriendDbHelper.getInstance(null).updateThirdFriendHeadVersion(fbJid, UserName, "");
							// del the old file 
							String fileName = ImageUtil.convertThirdFriendIdToFileName(UserName, fbJid);
							LogUtil.i("PUSH_AVATAR_VERSION"," fileName = "+fileName );
							SnsHeadPhotoManager.getInstance().delFile(UserName,fileName);
							// to reload
							HeadImageInfo info = new HeadImageInfo(fbJid, UserName);
						    ImageLoader.getInstance().removeImage(info.getKey());
						    NotifyActionManager.getInstence().changeContactAction(3, false, true);
						}
					}	
				}
			}
		}	
	}
	
	/**
	 * Handles an avatar data reply. The base64 image is decoded, passed through
	 * Base64Util.compressBytes with a limit of 10*1024 (10240) and re-encoded, then stored by
	 * getAvatar under the type chosen from the JID domain, in the same way as
	 * processMessageForPushAvatar.
	 */
	private void processMessageForGetAvatar(Packet message,XmppManager xmppManager) {
		LogUtil.i("IMService", "GETAVATAR_ACTION data");
		if( message instanceof IQ ) {
			IQ iq = (IQ)message;
			IconInfo IconInformation = XmppPacketListener.getInstance().parserIconInfo(iq);
			// Icon data of four characters or fewer is ignored, as is a reply without a JID.
			if (IconInformation != null
					&& IconInformation.getJid() != null
					 && IconInformation.getIcondata() != null
					  && IconInformation.getIcondata().length() > 4)
			{
				byte[] mPhoto = Base64Util.decode(IconInformation.getIcondata());
				mPhoto = Base64Util.compressBytes(mPhoto, 10*1024);
				String mPhotodata = Base64Util.encode(mPhoto);
				
				String JidDomain = IconInformation.getJid().substring(IconInformation.getJid().indexOf("@")+1);
				LogUtil.i("PUSH_AVATAR_VERSION","  JidDomain = "+JidDomain);
				
				if (JidDomain.equals("facebook.im-connector.com")) {
					String fbJid = SnsStatusUtils.convertFBJidToUserId(IconInformation.getJid());
                    getAvatar(fbJid,"facebook",IconInformation.getVersion(),mPhotodata);								
				}else if (JidDomain.equals("odnoklassniki.im-connector.com")) {
                    getAvatar(IconInformation.getJid(),"odnoklassniki",IconInformation.getVersion(),mPhotodata);								
				}
				else {
					String UserName = CONNECTOR_MAP.get(JidDomain);
					if (UserName != null) {
                        getAvatar(IconInformation.getJid(),UserName,IconInformation.getVersion(),mPhotodata);
					}
				}	
			}
		}	
	}
	

	/**
	 * Handles a roster add response. Only responses with a sender and type "result" are used.
	 * "subscribed" inserts or updates the friend, with a name for mapped domains, and
	 * "unsubscribed" deletes it for mapped domains other than the first special-cased one.
	 */
	private void processMessageForAddFriend(Packet message) {
		LogUtil.i("IMService" , "  receiver a addfriend response !!");
		IQ iq = (IQ)message;
		AddFriendResp addfriend = XmppPacketListener.getInstance().parserAddFriendResp(iq);
		if ( addfriend != null && addfriend.getFrom() != null && addfriend.getType().equals("result"))
		{
			if (addfriend.getOperationKind() != null && addfriend.getOperationKind().equals("subscribed"))
			{
				ImFriend friend = new ImFriend();
				friend.setJid(addfriend.getFrom());
				if (friend.getJid() != null)
				{
					String JidDomain = friend.getJid().substring(friend.getJid().indexOf("@")+1);
					LogUtil.i("PUSH_AVATAR_VERSION","  JidDomain = "+JidDomain);
					
					// The two special-cased domains are only logged here; no friend row is written
					// for them.
					if (JidDomain.equals("facebook.im-connector.com"))
					{
						LogUtil.i("IMService" , "  FACEBOOK_IM_CONNECTOR");
					}
					else if(JidDomain.equals("odnoklassniki.im-connector.com"))
					{
						LogUtil.i("IMService" , "  OD_IM_CONNECTOR");
					}
					else if(JidDomain.equals("vkontakte.im-connector.com"))
					{
						ThirdServiceFriendDbHelper.getInstance(this).insertOrUpdateIMFriend(friend, "vkontakte.im");
					}
					else
					{
						String UserName = CONNECTOR_MAP.get(JidDomain);
						if (UserName != null)
						{
							// Example: a sender "u\40h@<domain>" has its suffix at index 4, so the
							// node "u\40h" is cut out and unescaped to "u@h" as the display name.
							int len = addfriend.getFrom().indexOf(CONNECTOR_MAIL_MAP.get(JidDomain));
							String fbName = addfriend.getFrom().substring(0,len);
							// "\40" is the escaped '@' inside the JID node
							fbName = fbName.replace("\\40", "@");
							friend.setName(fbName);
							LogUtil.i("IMService" , " addfriend jid = "+friend.getJid() + " addfriend name = " + friend.getName());
							ThirdServiceFriendDbHelper.getInstance(this).insertOrUpdateIMFriend(friend, UserName);
						}
					}
				}
			}
			else if (addfriend.getOperationKind() != null && addfriend.getOperationKind().equals("unsubscribed"))
			{
				ImFriend friend = new ImFriend();
				friend.setJid(addfriend.getFrom());
				LogUtil.i("IMService" , " addfriend jid = "+friend.getJid() + " addfriend name = " + friend.getName());
				if (friend.getJid() != null)
				{
					String JidDomain = friend.getJid().substring(friend.getJid().indexOf("@")+1);
					LogUtil.i("PUSH_AVATAR_VERSION","  JidDomain = "+JidDomain);
					
					// The unsubscribed branch has no separate case for the second special-cased or
					// the third domain; they are deleted through CONNECTOR_MAP like any mapped
					// domain.
					if (!JidDomain.equals("facebook.im-connector.com"))
					{
						String UserName = CONNECTOR_MAP.get(JidDomain);
						if (UserName != null)
						{
							ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByIdAndType(
									friend.getJid(), UserName);
						}
					}
				}
			}
 		}
	}
	
	/**
	 * Parsed with the add-friend response parser; only a "result" whose operation kind is
	 * "unsubscribed" deletes the friend, and the first special-cased domain is skipped.
	 */
	private void processMessageForDelFriend(Packet message) {
		LogUtil.i("IMService" , "  receiver a delfriend response !!");
		IQ iq = (IQ)message;
		AddFriendResp addfriend = XmppPacketListener.getInstance().parserAddFriendResp(iq);
		if ( addfriend != null && addfriend.getFrom() != null && addfriend.getType().equals("result"))
		{
			if (addfriend.getOperationKind() != null && addfriend.getOperationKind().equals("unsubscribed"))
			{
				ImFriend friend = new ImFriend();
				friend.setJid(addfriend.getFrom());
				if (friend.getJid() != null)
				{
					String JidDomain = friend.getJid().substring(friend.getJid().indexOf("@")+1);
					LogUtil.i("PUSH_AVATAR_VERSION","  JidDomain = "+JidDomain);
					
					if (!JidDomain.equals("facebook.im-connector.com"))
					{
						String UserName = CONNECTOR_MAP.get(JidDomain);
						if (UserName != null)
						{
							ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByIdAndType(
									friend.getJid(), UserName);
						}
					}
				}
			}
 		}
	}
	
	/**
	 * Applies a pushed roster list item by item. A "both" subscription inserts the friend, "none"
	 * deletes it, and the two special-cased domains and the one type found only by the last check
	 * are left out of both. Items without a JID are skipped.
	 */
	private void processMessageForFriendList(Packet message) {
		IQ iq = (IQ) message;
		List<ImFriend> friendList = XmppPacketListener.getInstance().parserImFriend(iq);
		if (friendList != null) {
			for (ImFriend friend : friendList) {
				if (friend != null && friend.getJid() != null) {
					// Example: an item from a generic mapped domain with subscription "both" is
					// inserted under its CONNECTOR_MAP type; the same item with "to" or "from"
					// matches neither branch and is left as is.
					if (!StringUtil.isNullOrEmpty(friend.getSubscription()) && friend.getSubscription().equals("both")) {
                        String JidDomain = friend.getJid().substring(friend.getJid().indexOf("@")+1);
                        LogUtil.i("FRIENDLIST "," " +
								" JidDomain = "+JidDomain);
                        if (!JidDomain.equals("facebook.im-connector.com") && !JidDomain.equals("odnoklassniki.im-connector.com"))
						{
							String UserName = CONNECTOR_MAP.get(JidDomain);
							if (UserName != null && (!UserName.equals("multifon.im"))) {
								ThirdServiceFriendDbHelper.getInstance(null).insertOrUpdateIMFriend(friend, UserName);
							}
                        }
                    }
					// when a user delete another side
					else if (!StringUtil.isNullOrEmpty(friend.getSubscription())
                            && ("none").equals(friend.getSubscription())){
							LogUtil.i("TAG", "delete friend");
							 String JidDomain = friend.getJid().substring(friend.getJid().indexOf("@")+1);
							 LogUtil.i("FRIENDLIST",  "  JidDomain = "+JidDomain);
							 if (!JidDomain.equals("facebook.im-connector.com") && !JidDomain.equals("odnoklassniki.im-connector.com")) {
								 String UserName = CONNECTOR_MAP.get(JidDomain);
								 if (UserName != null && (!UserName.equals("multifon.im"))) {
									 ThirdServiceFriendDbHelper.getInstance(this).deleteFriendByIdAndType(friend.getJid(),UserName);
								 }
							 }
					}
					// Runs after, and apart from, the two branches above: any non-empty
					// subscription from this domain, "none" included, inserts or updates the
					// friend under its own type.
					if(!StringUtil.isNullOrEmpty(friend.getSubscription()))
					{
						 String JidDomain = friend.getJid().substring(friend.getJid().indexOf("@")+1);
						 LogUtil.i("FRIENDLIST ", "  multifon ----------JidDomain = "+JidDomain);
						 if(JidDomain.equals("multifon.im-connector.com"))
						 {
							ThirdServiceFriendDbHelper.getInstance(this).insertOrUpdateIMFriend(friend, "multifon.im");
						 }
					}
				}
			}
		}
	}
	


    /**
     * Handles one incoming presence. Presences from other domains only update the friend status
     * list. A presence from the service's own domain is acknowledged with a PPacket reply, and
     * then either applies a subscribe or unsubscribe to the matching contacts or stores the nick,
     * logo and sign it carries.
     */
    private void processMessageForPresence(final Packet message, final XmppManager xmppManager) {
        if (!(message instanceof Presence)) {
            return;
        }

        Presence presence = (Presence) message;
        String from = presence.getFrom();
        // Any JID containing "ralrovik.ru" anywhere counts as a UMS presence; every other presence,
        // or one with no sender, only updates the friend status list.
        if (from == null || !from.contains("ralrovik.ru")) {
            // Friend status changes are followed by a contact refresh so the list shows the new
            // state.
            xmppManager.putOrUdateFriendStatus(presence);
            NotifyActionManager.getInstence().changeContactAction(3, false, true);
            return;
        }

        SubXMPPConnection conn = null;
        boolean isFree = false;
        // Parsed before any connection is taken; it reads the full presence XML with the shared
        // parser on this reader thread.
        UMSPresence umsPresence = parserUMSPresence(presence);

        try {
            conn = xmppManager.getXMPPConnection();

            // The reply is built from the presence's recipient, sender and packet id and is sent
            // before any local update, so a failing database step below does not hold back the
            // reply.
            PPacket responeMessage = new PPacket(presence.getTo(), presence.getFrom(), presence.getPacketID());
            conn.sendPacket(responeMessage);

            LogUtil.i("IMService ", "UMS Presence Response = " + responeMessage.toXML());

            // The connection is released as soon as the reply is sent; isFree stops finally from
            // releasing it a second time.
            xmppManager.freeXMPPConnection(conn);
            isFree = true;

            List<String> accountList = new ArrayList<>();
            // Holds the node part of the sender when it has an "@" past the first character; it is
            // used only for the profile request made after a subscribe.
            if (from.indexOf("@") > 0)
                accountList.add(from.substring(0, from.indexOf("@"))); // jabber id
            String umsFrom = umsPresence.getFrom();
            String nick = umsPresence.getNick();
            String logo = umsPresence.getLogo();
            String sign = umsPresence.getSign();
            LogUtil.i("IMService", "UMS presence  from: " + umsPresence.getFrom() + " ask: " + umsPresence.getAsk() + " show: " + umsPresence.getShow() + " status: " + umsPresence.getStatus() + " nick: " + umsPresence.getNick() + " logo: " + umsPresence.getLogo() + " sign: " + umsPresence.getSign());
            if (umsPresence != null && umsPresence.getType() != null) {
                LogUtil.i("IMService", umsPresence.getFrom() + ":" + umsPresence.getType());

                if (umsPresence.getType().equals("subscribed")) {
                    // The subscribe and unsubscribe branches cut the sender down to its node and
                    // use it as the phone number key.
                    umsFrom = umsFrom.substring(0, umsFrom.indexOf("@"));
                    OneboxController.getInstance().processUmsPresence(umsFrom);

                    final ContactData tempcontactdata = new ContactData();
                    tempcontactdata.setData1_number(umsFrom);
                    // A leading "+" is dropped for the user id but kept in the number: "+123"
                    // stores number "+123" and user id "123".
                    if (umsFrom != null && umsFrom.startsWith("+")) {
                        tempcontactdata.setData2_userid(umsFrom.substring(1));
                    } else {
                        tempcontactdata.setData2_userid(umsFrom);
                    }
                    ContactDbHelper.getInstance(RalroVikDroid.getContext()).updataUmsContactDataForSubscribe(tempcontactdata);
                } else if (umsPresence.getType().equals("unsubscribed")) {
                    umsFrom = umsFrom.substring(0, umsFrom.indexOf("@"));

                    final ContactData tempcontactdata = new ContactData();
                    tempcontactdata.setData1_number(umsFrom);

                    ContactDbHelper.getInstance(RalroVikDroid.getContext()).updataUmsContactDataForUnsbscribe(tempcontactdata);
                }
                LogUtil.i("IMService", " profile.getAccount() = " + umsFrom);
                // Contact data rows for this account are grouped by contact id, and each contact
                // then gets one set of profile values chosen below.
                List<ContactData> contactdatalist = ContactDbHelper.getInstance(RalroVikDroid.getContext()).queryContactBeanDatas(umsFrom);
                Map<String, List<ContactData>> contactlistbeamMap = ContactDbHelper.getInstance(RalroVikDroid.getContext()).convertContactDataToContactBean(contactdatalist);
                for (Map.Entry<String, List<ContactData>> entry : contactlistbeamMap.entrySet()) {
                    String contactId = entry.getKey();
                    List<ContactData> contactbean = entry.getValue();
                    ContactBean contactBean = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getContactById(Long.parseLong(contactId));
                    String dataphotourl = null;
                    String datanote = null;
                    String datauserid = null;
                    boolean priflag = false;
                    boolean homeflag = false;
                    boolean workflag = false;
                    // Pick the profile data by phone type priority: 2, then 1, then 3, then 7
                    for (int j = 0; j < contactbean.size(); j++) {
                        // Type "2" (TYPE_PHONE_MAIN) always wins, "1" (HOME) beats "3" (WORK) and
                        // "7" (OTHER), and "3" beats "7". Example: rows typed 7, 1, 2 in that
                        // order give the 7 values, then the 1 values, then the 2 values. Rows 1
                        // then 3 keep the 1 values because homeflag blocks the 3 branch. Rows
                        // without a user id are skipped.
                        ContactData datacontactData = contactbean.get(j);
                        if (datacontactData.getPhone_type().equals("2") && datacontactData.getData2_userid() != null) {
                            dataphotourl = datacontactData.getData3_photourl();
                            datanote = datacontactData.getData4_freetext();
                            datauserid = datacontactData.getData2_userid();
                            priflag = true;
                        }
                        if (datacontactData.getPhone_type().equals("1") && datacontactData.getData2_userid() != null) {
                            if (!priflag) {
                                dataphotourl = datacontactData.getData3_photourl();
                                datanote = datacontactData.getData4_freetext();
                                datauserid = datacontactData.getData2_userid();
                            }
                            homeflag = true;
                        }
                        if (datacontactData.getPhone_type().equals("3") && datacontactData.getData2_userid() != null) {
                            if (!homeflag && !priflag) {
                                dataphotourl = datacontactData.getData3_photourl();
                                datanote = datacontactData.getData4_freetext();
                                datauserid = datacontactData.getData2_userid();
                            }
                            workflag = true;
                        }
                        if (datacontactData.getPhone_type().equals("7") && datacontactData.getData2_userid() != null) {
                            if (homeflag || workflag || priflag)
                                continue;
                            dataphotourl = datacontactData.getData3_photourl();
                            datanote = datacontactData.getData4_freetext();
                            datauserid = datacontactData.getData2_userid();
                        }
                    }

                    // The old URL passed to the update comes from the contact's UMS photo URL
                    // here; the profile branch below uses getPhotoUrl and the shorter overload
                    // instead.
                    if (!StringUtil.isNullOrEmpty(contactId)) {
                        String avatarhandler = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getAvatarHandler(contactId);
                        String oldUrl = "";
                        if (contactBean != null) {
                            oldUrl = contactBean.getUmsPhoteUrl();
                        }
                        ContactDbHelper.getInstance(RalroVikDroid.getContext()).updateUMSProfileByContactId(
                                contactId,
                                dataphotourl,
                                datanote,
                                null,
                                datauserid,
                                avatarhandler,
                                oldUrl,
                                false);
                    }
                }
                // Runs for every typed presence, even types other than subscribed and
                // unsubscribed, after all contacts for the sender have been rewritten.
                NotifyActionManager.getInstence().changeContactAction(3, false, true);

                // A new subscription also asks the server for the sender's full profile; the
                // result comes back through this service's listener callbacks.
                if (umsPresence.getType().equals("subscribed")) {
                    ContactManager.getInstence().reqGetUserProfileByAccount(accountList, null, this);
                }
            } else if (umsFrom != null && (!StringUtil.isNullOrEmpty(nick) || !StringUtil.isNullOrEmpty(logo) || !StringUtil.isNullOrEmpty(sign))) {
                if (umsFrom.indexOf("@") > 0) {
                    umsFrom = umsFrom.substring(0, umsFrom.indexOf("@"));
                    if (logo != null) {
                        // A logo path containing "v1" past its first character is joined to the
                        // CAB host and port; any other path is joined to the OSE host and port.
                        // Both get the current user id appended, so the stored value is a full
                        // HTTP address.
                        if (logo.indexOf("v1") > 0) {
                            logo = "http://" + SettingManager.getInstance().getCabHttpUrlIp() + ":" + SettingManager.getInstance().getCabHttpUrlPort() + logo + "&&BMSuiteUserID=" + AASManager.getInstence().getUserInfo().getUserid();
                        } else {
                            logo = "http://" + SettingManager.getInstance().getOSE_IP() + ":" + SettingManager.getInstance().getOSE_Port() + logo + "&&BMSuiteUserID=" + AASManager.getInstence().getUserInfo().getUserid();
                        }
                    }
                    final ContactData tempcontactdata = new ContactData();
                    tempcontactdata.setData1_number(umsFrom);
                    tempcontactdata.setData3_photourl(logo);
                    tempcontactdata.setData4_freetext(sign);
                    // The new photo URL and signature are written to the matching contact data
                    // first, so the per-contact selection below reads the fresh values.
                    ContactDbHelper.getInstance(RalroVikDroid.getContext()).updataUmsContactDataForProfile(tempcontactdata);
                    LogUtil.i("IMService", " profile.getAccount() = " + umsFrom);
                    List<ContactData> contactdatalist = ContactDbHelper.getInstance(RalroVikDroid.getContext()).queryContactBeanDatas(umsFrom);
                    Map<String, List<ContactData>> contactlistbeamMap = ContactDbHelper.getInstance(RalroVikDroid.getContext()).convertContactDataToContactBean(contactdatalist);
                    for (Map.Entry<String, List<ContactData>> entry : contactlistbeamMap.entrySet()) {
                        String contactId = entry.getKey();
                        List<ContactData> contactbean = entry.getValue();
                        ContactBean contactBean = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getContactById(Long.parseLong(contactId));
                        String dataphotourl = null;
                        String datanote = null;
                        String datauserid = null;
                        boolean priflag = false;
                        boolean homeflag = false;
                        boolean workflag = false;
                        // Pick the profile data by phone type priority: 2, then 1, then 3, then 7
                        for (int j = 0; j < contactbean.size(); j++) {
                            ContactData datacontactData = contactbean.get(j);
                            if (datacontactData.getPhone_type().equals("2") && datacontactData.getData2_userid() != null) {
                                dataphotourl = datacontactData.getData3_photourl();
                                datanote = datacontactData.getData4_freetext();
                                datauserid = datacontactData.getData2_userid();
                                priflag = true;
                            }
                            if (datacontactData.getPhone_type().equals("1") && datacontactData.getData2_userid() != null) {
                                if (!priflag) {
                                    dataphotourl = datacontactData.getData3_photourl();
                                    datanote = datacontactData.getData4_freetext();
                                    datauserid = datacontactData.getData2_userid();
                                }
                                homeflag = true;
                            }
                            if (datacontactData.getPhone_type().equals("3") && datacontactData.getData2_userid() != null) {
                                if (!homeflag && !priflag) {
                                    dataphotourl = datacontactData.getData3_photourl();
                                    datanote = datacontactData.getData4_freetext();
                                    datauserid = datacontactData.getData2_userid();
                                }
                                workflag = true;
                            }
                            if (datacontactData.getPhone_type().equals("7") && datacontactData.getData2_userid() != null) {
                                if (homeflag || workflag || priflag)
                                    continue;
                                dataphotourl = datacontactData.getData3_photourl();
                                datanote = datacontactData.getData4_freetext();
                                datauserid = datacontactData.getData2_userid();
                            }

                        }

                        if (!StringUtil.isNullOrEmpty(contactId)) {
                            String avatarhandler = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getAvatarHandler(contactId);
                            String oldUrl = "";
                            if (contactBean != null) {
                                oldUrl = contactBean.getPhotoUrl();
                            }
                            ContactDbHelper.getInstance(RalroVikDroid.getContext()).updateUMSProfileByContactId(
                                    contactId,
                                    dataphotourl,
                                    datanote,
                                    null,
                                    datauserid,
                                    avatarhandler,
                                    oldUrl);
                        }
                    }
                    // Unlike the refresh after a typed presence, this one passes true as the
                    // second argument.
                    NotifyActionManager.getInstence().changeContactAction(3, true, true);
                }
            }

        } catch (XMPPException e) {
            e.printStackTrace();
        } finally {
            // Covers the paths where sending failed before the early release, so the connection
            // taken above is always given back.
            if (!isFree) {
                xmppManager.freeXMPPConnection(conn);
            }
        }
    }

    /**
     * Handles a roster change made on another login of the same account. The connector domain is
     * taken from the changed JID, or from the packet sender when the JID yields an empty domain,
     * and only domains in both connector maps are applied.
     */
    private void processMessageForMultiend(final Packet message) {
        LogUtil.i("IMService", "  receiver a multiend message !!");
        IQ iq = (IQ) message;
        MultiEndNotify multendmsg = XmppPacketListener.getInstance().parserMultiEndNotify(iq);
        if ((multendmsg == null) || (multendmsg.getNotiKind() == null)
                || (multendmsg.getOperObject() == null)) {
            return;
        }

        String JidDomain = multendmsg.getOperObject().substring(multendmsg.getOperObject().indexOf("@") + 1);
        // The domain is empty only when the object JID ends with "@" or is empty; a JID without
        // "@" yields the whole string instead.
        if (StringUtil.isNullOrEmpty(JidDomain)) {
            JidDomain = multendmsg.getFrom();
        }
        LogUtil.i("PUSH_AVATAR_VERSION", "  JidDomain = " + JidDomain);
        String snsType = CONNECTOR_MAP.get(JidDomain);

        if (snsType != null) {
            multiendAction(multendmsg,
                    snsType,
                    CONNECTOR_MAIL_MAP.get(JidDomain));
        }
    }

    /**
     * Applies a relationship push by subscription value. "remove" deletes the friend, "both"
     * inserts it with its node as the name, and "to" or "from" inserts it only for the multifon
     * connector domain. Every branch needs an "@" past the first character of the sender.
     */
    private void processMessageForRelation(final Packet message) {
        LogUtil.i("IMService", " Receiver a Relationship message! ");

        IQ msg = (IQ) message;
        RelationIQ relationIq = XmppPacketListener.getInstance().parserRelationIQ(msg);
        if ("remove".equals(relationIq.getSubscription()) && (relationIq.getFrom() != null) && (relationIq.getFrom().indexOf("@") > 0)) {
            String JidDomain = relationIq.getFrom().substring(relationIq.getFrom().indexOf("@") + 1);
            LogUtil.i("IMService", "remove  JidDomain = " + JidDomain);
            // The first special-cased domain is never deleted here; the "both" branch below also
            // skips the second one.
            if (JidDomain.equals("facebook.im-connector.com")) {
                return;
            }
            String snsType = CONNECTOR_MAP.get(JidDomain);
            if (snsType != null) {
                ThirdServiceFriendDbHelper.getInstance(null).deleteFriendByIdAndType(relationIq.getFrom(), snsType);
            }
        } else if ("both".equals(relationIq.getSubscription()) && (relationIq.getFrom() != null) && (relationIq.getFrom().indexOf("@") > 0)) {
            String JidDomain = relationIq.getFrom().substring(relationIq.getFrom().indexOf("@") + 1);
            LogUtil.i("IMService", "both  JidDomain = " + JidDomain);
            if (JidDomain.equals("facebook.im-connector.com")
                    || JidDomain.equals("odnoklassniki.im-connector.com")) return;
            String snsType = CONNECTOR_MAP.get(JidDomain);
            if (snsType != null) {
                ImFriend friendgtalk = new ImFriend();
                friendgtalk.setJid(relationIq.getFrom());
                // The name is the JID before "@<domain>" with no "\40" unescaping, unlike the
                // to/from branch below.
                friendgtalk.setName(relationIq.getFrom().substring(0, relationIq.getFrom().indexOf(CONNECTOR_MAIL_MAP.get(JidDomain))));
                ThirdServiceFriendDbHelper.getInstance(this).insertOrUpdateIMFriend(friendgtalk, snsType);
            }
        } else if (("to".equals(relationIq.getSubscription()) || "from".equals(relationIq.getSubscription())) && (relationIq.getFrom() != null) && (relationIq.getFrom().indexOf("@") > 0)) {
            String JidDomain = relationIq.getFrom().substring(relationIq.getFrom().indexOf("@") + 1);
            LogUtil.i("IMService", "both  JidDomain = " + JidDomain);
            if (JidDomain != null && JidDomain.equals("multifon.im-connector.com")) {
                ImFriend friendvk = new ImFriend();
                friendvk.setJid(relationIq.getFrom());
                friendvk.setName(relationIq.getFrom().substring(0, relationIq.getFrom().indexOf("@multifon.im-connector.com")).replace("\\40", "@"));
                ThirdServiceFriendDbHelper.getInstance(this).insertOrUpdateIMFriend(friendvk, "multifon.im");
            }
        }

    }



    // 通知中心,接收事件通知消息
    private void processMessageEvent(Packet packet) {
        // Non-message packets coded as events are ignored.
        if (!(packet instanceof Message)) {
            return;
        }

        Message messge = (Message) packet;
        LogUtil.i("IMService", " Receiver a event message! ");
        if (messge != null) {
            Message.Event event = messge.getEvent();
            if (event != null) {
                String eventid = event.getEventId();
                Message.EventData eventData = event.getEventdata();
                if (eventid != null) {
                    LogUtil.d("IMService", " Receiver a event message! eventId = " + eventid);
                    // Only events "1" and "5" cause work; "8" logs its payload, and the other ids
                    // only log.
                    if ("1".equals(eventid)) {
                        ContactManager.getInstence().getMyProfile(this);
                    } else if ("2".equals(eventid)) {
                        LogUtil.i("IMService", "EVENT_TYPE_TWO");
                    } else if ("3".equals(eventid)) {
                        LogUtil.i("IMService", "EVENT_TYPE_THREE");
                    } else if ("4".equals(eventid)) {
                        LogUtil.i("IMService", "EVENT_TYPE_FOUR");
                    } else if ("5".equals(eventid)) { // 5=绑定通知消息
                        // Event 5 carries base64 JSON with the current bindings of social
                        // services; checkAndUpdateSnsBindInfo compares it with the local list.
                        if (eventData != null && eventData.getSnsData() != null) {
                            String snsBase64 = eventData.getSnsData();
                            // new String(byte[]) decodes with the platform default charset.
                            String jsonStr = new String(Base64Util.decode(snsBase64));
                            LogUtil.i("IMService", "snsBase64 json is >>>>>>>>>>>>>>>>>>>>>>>>>>>> " + jsonStr);
                            checkAndUpdateSnsBindInfo(jsonStr);
                        }
                    } else if ("7".equals(eventid)) {
                        LogUtil.i("IMService", "EVENT_TYPE_SEVEN");
                    } else if ("8".equals(eventid)) { // 8==email通知消息
                        if (eventData != null && eventData.getSnsData() != null) {
                            String emailCollection = eventData.getSnsData();
                            LogUtil.i("IMService", "email collection info is >>>>>>>>>>>>>>>>>>>>>>>>>>>> " + emailCollection);
                        }

                    } else {
                        LogUtil.i("IMService", "else ");
                    }
                }
            }
        }
    }

    // Applies a roster add/remove/update notification to the local friend table
    private void multiendAction(MultiEndNotify multendmsg, String snsType, String email) {
        // Add and update both insert or update the friend, with the name cut before "@<domain>"
        // and "\40" unescaped to "@". Remove deletes by JID and type. A missing email suffix makes
        // indexOf return -1 and substring throw, which ends this packet's handling in
        // handleMessage's catch.
        if (multendmsg.getNotiKind().equals("roster-add-noti")) {
            ImFriend friend = new ImFriend();
            friend.setJid(multendmsg.getOperObject());
            String operObject = multendmsg.getOperObject();
            friend.setName(operObject.substring(0, operObject.indexOf(email)).replace("\\40", "@"));
            LogUtil.i("IMService", snsType + " roster-add-noti addfriend jid = " + friend.getJid()
                    + " addfriend name = " + friend.getName());
            ThirdServiceFriendDbHelper.getInstance(null).insertOrUpdateIMFriend(friend, snsType);
        } else if (multendmsg.getNotiKind().equals("roster-remove-noti")) {
            ImFriend friend = new ImFriend();
            String jid = multendmsg.getOperObject();
            if ("icq.im".equals(snsType) && !TextUtils.isEmpty(jid) && jid.contains("\\40icq.im-connector.com")) {
                jid = jid.replace("\\40icq.im-connector.com", "");
            }
            friend.setJid(jid);
            String operObject = multendmsg.getOperObject();
            // The remove branch keeps the escaped name as is; the name is only logged.
            friend.setName(operObject.substring(0, operObject.indexOf(email)));
            LogUtil.i("IMService", snsType + " roster-remove-noti addfriend jid = " + friend.getJid()
                    + " addfriend name = " + friend.getName());
            ThirdServiceFriendDbHelper.getInstance(this).deleteFriendByIdAndType(jid, snsType);
        } else if (multendmsg.getNotiKind().equals("roster-update-noti")) {
            ImFriend friend = new ImFriend();
            friend.setJid(multendmsg.getOperObject());
            String operObject = multendmsg.getOperObject();
            friend.setName(operObject.substring(0, operObject.indexOf(email)).replace("\\40", "@"));
            LogUtil.i("IMService", snsType + " roster-update-noti addfriend jid = " + friend.getJid()
                    + " addfriend name = " + friend.getName());
            ThirdServiceFriendDbHelper.getInstance(this).insertOrUpdateIMFriend(friend, snsType);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.d("MyService", "onBind");
        XmppManager.getInstance().FileLog("IMService onBind>>>>");
        return null;
    }

    @Override
    public void onDestroy() {
        keepReceiver = false;
        keepRead = false;
        keepWrite = false;

        // The fields are nulled so a later startReceiver builds new threads instead of restarting
        // finished ones.
        mMessageReceiverThread = null;
        xmppReadThread = null;
        xmppWriteThread = null;

        // Clearing XmppManager's shared queues drops pending outgoing and awaiting messages
        // without calling processResponse on them.
        xmppReadQueue.clear();
        XmppManager.getInstance().xmppWriteQueue.clear();
        XmppManager.getInstance().waitResponseQueue.clear();
        LogUtil.i("ReceiverService", "delete ReceiverService listener ok !");
        unregisterReceiver(receiver);
        unregisterReceiver(sdReceiver);
        XmppManager.getInstance().FileLog("IMService onDestroy>>>>");
        AASManager.getInstence().setIMServiceStarted(false);
        super.onDestroy();
    }

    @Override
    public void actionSuccess(ActionTypes actionType, String result) {
        Intent intent = null;
        switch (actionType) {
            case RELOGIN:
                // For a login started by boot auto-login, the launch action is set to the online
                // main screen and loginnotify reports no credential error; the flag is cleared so
                // this is done once.
                if (AASManager.getInstence().isBootCompletedAutoLogin()) {
                    AASManager.getInstence().setBootCompletedAutoLogin(false);
                    AASManager.getInstence().setLaunchAction(Constants.LAUNCH_ACTION_MAINACTIVITY_ONLINE);
                    Intent aasIntent = new Intent();
                    aasIntent.setAction("com.ralrovik.ums.loginnotify");
                    aasIntent.putExtra("isAccountPwdError", false);
                    sendBroadcast(aasIntent);
                }
                AASManager.getInstence().setLoginSucceed(true);
                XmppManager.getInstance().FileLog("IMService AAS RELOGIN actionsuccess,now login xmpp>>>> isRecconing= " + XmppManager.getInstance().isReconning());
                // The first successful login starts the login flow; later ones only reconnect
                // XMPP, unless XmppManager is already reconnecting.
                if (!LoginFlowManager.getInstance(RalroVikDroid.getContext()).isLoginFlowCalled()) {
                    LoginFlowManager.getInstance(RalroVikDroid.getContext()).initLoginFlow(this);
                } else if (!XmppManager.getInstance().isReconning()) {
                    XmppManager.getInstance().reconLoginXmppServer(this);
                }
                // A success ends any failure streak that actionFailure counts.
                aasCounts = 0;
                break;
            case LOGIN_FLOW:
                // On a first login with contact matching on, server contacts are deleted before
                // the upload, which starts from the DEL_ALL_CONTACTS callback; otherwise all
                // friend profiles are fetched.
                OneboxAlarmManager.getInstence().resetOneboxAlarm();
                NotifyActionManager.getInstence().changeContactAction(5);
                // 针对AAS用户手机匹配做处理
                if (SettingConfig.getInstance().getIsContactMatch()) {
                    boolean isFirst = SettingConfig.getInstance().getIsFirstLogin();
                    // On first login, server contacts are deleted first. The upload of local
                    // contacts waits for the delete result (DEL_ALL_CONTACTS).
                    if (isFirst) { // 首次登陆需要删除IM服务器上的所有联系人
                        LogUtil.i("IMService", "The first time Login,need delete all contacts in server ");
                        ContactManager.getInstence().reqDelAllContacts(this);
                    } else {
                        ContactManager.getInstence().reqGetAllFriendsProfiles(this, isFirst);
                    }
                }
                break;
            case GET_DYNC_PASSWD:
                // Same lookup order as in onCreate: the in-memory login user first, then the
                // current row in the login database.
                UserLoginHistoryInfo userHistory = LoginUtils.getLoginUser();
                if (userHistory == null) {
                    LogUtil.i("sns", "LoginUtils.getLoginUser() >>>>>>>>>>>>>>>>>>>>> null" );
                    userHistory = LoginDBHelper.getInstance(RalroVikDroid.getContext()).getCurrentUserInfo();
                }
                intent = new Intent(this, DyncPasswdActivity.class);
                intent.putExtra("randomStr", randomStr);
                // The account gets "+7" put in front for the msisdn extra. FLAG_ACTIVITY_NEW_TASK
                // is needed because a Service has no activity task to start an activity into.
                intent.putExtra("msisdn", "+7" + userHistory.getAccount());
                intent.putExtra("aaaPasswd", userHistory.getPassword());
                intent.putExtra("accountNeedVerify", true);
                intent.putExtra("FromNewBreakLoginRetry", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case GetMyProfile:
                Intent i = new Intent("com.ralrovik.syncprofle.notify");
                i.putExtra("synctype", "sync_profile");
                sendBroadcast(i);
                break;
            // The first-login flag is cleared before the upload, so a later login does not delete
            // the server contacts again.
            case DEL_ALL_CONTACTS:
                SettingConfig.getInstance().setFirstLogin(false);
                LogUtil.i("IMService", "Delete all contacts succeed, now upload all local contacts");
                ContactManager.getInstence().reqUploadContactToCABServer(this, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void actionFailure(ActionTypes actionType, ErrorTypes errCode, String errMsg) {
        switch (actionType) {
            case RELOGIN:
                if (AASManager.getInstence().isBootCompletedAutoLogin()) {
                    AASManager.getInstence().setBootCompletedAutoLogin(false);
                    Intent aasIntent = new Intent();
                    aasIntent.setAction("com.ralrovik.ums.loginnotify");
                    if (errCode != null) {
                        // Wrong password, unknown account and account errors wipe the saved password together with the auto-login
                        // and remember flags, so the next start asks for credentials.
                        switch (errCode) {
                            case ERROR_PASSWORD:
                            case ERROR_ACCOUNT_NOT_EXISTS:
                            case ERROR_ACCOUNT_EXCEPTION:
                                UserLoginHistoryInfo userInfo = LoginDBHelper.getInstance(RalroVikDroid.getContext()).getCurrentUserInfo();
                                if (userInfo != null) {
                                    userInfo.setPassword("");
                                    userInfo.setAutoLogin(false);
                                    userInfo.setRememberPsd(false);
                                    LoginDBHelper.getInstance(RalroVikDroid.getContext()).updataLoginHistoryNote(userInfo);
                                }
                                LoginUtils.setLoginUser(null);
                                AASManager.getInstence().setLaunchAction(Constants.LAUNCH_ACTION_LOGINACTIVITY);
                                aasIntent.putExtra("isAccountPwdError", true);
                                break;
                            case ERROR_ACCOUNT_NEED_VERIFY:
                                // The dynamic password is asked for at once only if
                                // OneboxController reports its activity on top; otherwise the app
                                // opens offline and shows no credential error.
                                if (OneboxController.getInstance().isTopActivity()) {
                                    getDyncPasswd();
                                } else {
                                    AASManager.getInstence().setLaunchAction(Constants.LAUNCH_ACTION_MAINACTIVITY_OFFLINE);
                                    aasIntent.putExtra("isAccountPwdError", false);
                                }
                                break;
                            default:
                                AASManager.getInstence().setLaunchAction(Constants.LAUNCH_ACTION_MAINACTIVITY_OFFLINE);
                                aasIntent.putExtra("isAccountPwdError", false);
                                break;
                        }
                    } else {
                        AASManager.getInstence().setLaunchAction(Constants.LAUNCH_ACTION_MAINACTIVITY_OFFLINE);
                        aasIntent.putExtra("isAccountPwdError", false);
                    }
                    sendBroadcast(aasIntent);
                } else {
                    // A verification-needed failure adds no retry token, since retrying the same
                    // credentials would hit the same demand; every other error code retries.
                    boolean needReLogin = true;
                    if (errCode != null) {
                        switch (errCode) {
                            case ERROR_ACCOUNT_NEED_VERIFY:
                                needReLogin = false;
                                if (OneboxController.getInstance().isTopActivity()) {
                                    getDyncPasswd();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // Example: aasRetryTime T, failure at T+60000 ms with the connected flag on
                    // adds a retry token. At T+130000 ms, with no authenticated connection, it
                    // resets the count, runs doXmppBroken and broadcasts xmppstatus 5.
                    aasCounts++;
                    currentTime = System.currentTimeMillis();
                    XmppManager.getInstance().FileLog("IMService:actionFailure:currentTime:" + currentTime + ":AASRetryTime:" + aasRetryTime + ":AAS_Counts:" + aasCounts);
                    LogUtil.i("IMService", "actionFailure:currentTime:"+currentTime+":AASRetryTime:"+aasRetryTime+":AAS_Counts:"+aasCounts);
                    // The token is picked up by the receiver thread, which starts another AAS
                    // RELOGIN, so failures keep retrying until the window closes.
                    if (XmppManager.getInstance().isConnectedFlag() && currentTime - aasRetryTime < 120000L) {
                        LogUtil.i("IMService", "actionFailure:AAS login retry!");
                        if(needReLogin) {
                            mNetStatusQueue.add("connected");
                        }
                    }

                    // A connection that exists and is connected and authenticated is never
                    // reported as broken here, however long the window has run.
                    if (XmppManager.getInstance().mConnection != null && (!XmppManager.getInstance().mConnection.isConnected() || !XmppManager.getInstance().mConnection.isAuthenticated())) {
                        if (currentTime - aasRetryTime >= 120000L) {    //retry for two minutes
                            aasCounts = 0;
                            doXmppBroken();
                            Intent intent = new Intent();
                            intent.setAction("com.ralrovik.ums.action.networkchange");
                            intent.putExtra("xmppstatus", 5);
                            RalroVikDroid.getContext().sendBroadcast(intent);
                            XmppManager.getInstance().FileLog("IMService AAS RELOGIN actionFailure");
                        }
                    } else if ((XmppManager.getInstance().mConnection == null) && (currentTime - aasRetryTime >= 120000L)) {    //retry for two minutes
                        aasCounts = 0;
                        doXmppBroken();
                        Intent intent = new Intent();
                        intent.setAction("com.ralrovik.ums.action.networkchange");
                        intent.putExtra("xmppstatus", 5);
                        RalroVikDroid.getContext().sendBroadcast(intent);
                        XmppManager.getInstance().FileLog("IMService AAS RELOGIN actionFailure");
                    }
                }
                break;
            case GET_DYNC_PASSWD:
                // Transport errors show a network or certificate toast and return at once; other
                // error codes fall through to the errMsg checks.
                if (errCode != null) {
                    switch (errCode) {
                        case ERROR_HTTP_DISCONNECT:
                            showToast(R.string.please_try_later_or_check_the_network);
                            return;
                        case ERROR_HTTP_TIMEOUT:
                            showToast(R.string.please_try_later_or_check_the_network);
                            return;
                        case ERROR_UNKNOW:
                            showToast(R.string.connect_failed);
                            return;
                        case ERROR_CERTIFICATE_DATE:
                            showToast(R.string.certificate_date_error);
                            return;
                        default:
                            break;
                    }
                }
                // Each server result code in errMsg maps to its own string resource; an unknown
                // code only logs and shows nothing.
                if ("200050401".equals(errMsg)) {
                    showToast(R.string.account_or_password_is_incorrect);
                } else if ("200050405".equals(errMsg)) {
                    showToast(R.string.listed_in_the_blacklist);
                } else if ("200050406".equals(errMsg)) {
                    showToast(R.string.sms_users_are_not_allowed_to_log_in);
                } else if ("200050417".equals(errMsg)) {
                    showToast(R.string.not_available_for_the_selected_package);
                } else if ("200050418".equals(errMsg)) {
                    showToast(R.string.set_the_service_guide_password_before_login);
                } else if ("200050419".equals(errMsg)) {
                    showToast(R.string.not_available_for_your_account);
                } else if ("200050420".equals(errMsg)) {
                    showToast(R.string.account_has_been_suspended);
                } else if ("200059505".equals(errMsg)) {
                    showToast(R.string.account_is_locked);
                } else if ("200059507".equals(errMsg)) {
                    showToast(R.string.account_already_exists);
                } else if ("200059508".equals(errMsg)) {
                    showToast(R.string.obtain_at_most_10_verification_codes);
                } else {
                    LogUtil.i("IMService", "系统内部错误");
                }
                break;
            case UMS_INIT_UPDATE_PRESENCE:
            	// This is the same first-login choice as a successful LOGIN_FLOW: delete server
            	// contacts first, otherwise fetch friend profiles.
            	boolean isFirst = SettingConfig.getInstance().getIsFirstLogin();
                if (isFirst) { // 首次登陆需要删除IM服务器上的所有联系人
                    LogUtil.i("IMService", "The first time Login,need delete all contacts in server ");
                    ContactManager.getInstence().reqDelAllContacts(this);
                } else {
                    ContactManager.getInstence().reqGetAllFriendsProfiles(this, isFirst);
                }
                break;
            // A failed delete takes the same path as a successful one: the first-login flag is
            // cleared and the local upload still starts.
            case DEL_ALL_CONTACTS:
                SettingConfig.getInstance().setFirstLogin(false);
                LogUtil.i("IMService", "Delete all contacts succeed, now upload all local contacts");
                ContactManager.getInstence().reqUploadContactToCABServer(this, true);
                break;
            default:
                break;
        }
    }

    /**
     * Runs the same status teardown as the disconnect branch of handleStateChanged. It leaves out
     * networkDisconnect, the connected-flag change and the xmppstatus 1 broadcast, so the worker
     * threads keep running and can retry.
     */
    private void doXmppBroken() {
        LogUtil.i("IMService", "doXmppBroken start ");
        XmppManager.getInstance().UpdateGtalkOfflinePresence();
        XmppManager.getInstance().putFriendsLeaveStatus();
        NotifyActionManager.getInstence().changnNetWorkStatus("Leave");
        AASManager.getInstence().stopTimerBeat();
        NotifyActionManager.getInstence().changeContactAction(3, true, false);
        LogUtil.i("IMService", "doXmppBroken end ");
    }




	/**
	 * Returns the xmlns attribute of a "query" or "data" element in the IQ child XML, or null.
	 * Example: "<query xmlns='rcs:roster'><item/></query>" sets the namespace at the query start
	 * tag and stops at "</item>", the first end tag.
	 */
	private String parserIqXmlns(IQ msg) {
		String xnls = null;

		try {

			if (parser == null) {
				parser = XmlPullParserFactory.newInstance().newPullParser();
			}

			if (msg.getChildElementXML() != null) {
				parser.setInput(new ByteArrayInputStream(msg.getChildElementXML().getBytes()), "utf-8");

				boolean done = false;
				// Stops at the first end tag of any element, so only the leading elements before
				// that tag are checked.
				while (!done) {
					int eventType;

					eventType = parser.next();
					if (eventType == XmlPullParser.START_TAG) {
						String nodeName = parser.getName();
						if ("query".equals(nodeName)) {
							xnls = parser.getAttributeValue(null, "xmlns");
						} else if ("data".equals(nodeName)) {
							xnls = parser.getAttributeValue(null, "xmlns");
						}
					} else if (eventType == XmlPullParser.END_TAG) {
						done = true;
					}
				}

			} else {

				LogUtil.i("IMService MessageReceiver!!! ", "  IQ XML is null !!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Dropping the parser after every call means the next parse method always builds a new
			// one.
			parser = null;
		}

		return xnls;
	}

	/**
	 * Builds the result from the IQ's error type name, message and code. Any exception, such as an
	 * IQ without an error, is printed and the ErrorResponse is returned with only the fields set
	 * before the failure.
	 */
	public ErrorResponse parserErrorType(IQ msg) {
		ErrorResponse errorResponse = new ErrorResponse();
		try {

			if (parser == null) {
				parser = XmlPullParserFactory.newInstance().newPullParser();
			}
			errorResponse.setType(msg.getError().getType().name());
			errorResponse.setText(msg.getError().getMessage());
			errorResponse.setCode(String.valueOf(msg.getError().getCode()));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser = null;
		}

		return errorResponse;
	}

	/**
	 * Scans the whole message XML up to "</message>" and returns the xmlns of the last "delay"
	 * element found, or null. The reader uses "urn:xmpp:delay" to tell stored offline messages
	 * from live ones.
	 */
	private String parserMsgXmlns(Message msg) {
		String msgnamespace = null;

		try {

			if (parser == null) {
				parser = XmlPullParserFactory.newInstance().newPullParser();
			}

			if (msg.toXML() != null) {
				parser.setInput(new ByteArrayInputStream(msg.toXML().getBytes()), "utf-8");

				boolean done = false;
				while (!done) {
					int eventType;

					eventType = parser.next();
					if (eventType == XmlPullParser.START_TAG) {
						String nodeName = parser.getName();
						if ("delay".equals(nodeName)) {
							msgnamespace = parser.getAttributeValue(null, "xmlns");
						}
					} else if (eventType == XmlPullParser.END_TAG) {
						if ("message".equals(parser.getName()))
							done = true;
					}
				}

			} else {

				LogUtil.i("IMService MessageReceiver!!! ", "  Message delay XML is null !!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser = null;
		}

		return msgnamespace;
	}

	/**
	 * Returns the sender text after the first "@"; a sender without "@" is returned whole, and a
	 * missing sender or message gives null.
	 */
	private String parserMsgDomain(Message msg) {
		String JidDomain = null;
		if (msg != null) {
			String msgFromJid = msg.getFrom();
			if (msgFromJid != null) {
				JidDomain = msgFromJid.substring(msgFromJid.indexOf("@") + 1);

				LogUtil.i("IMService", "Message  JidDomain = " + JidDomain);
			}
		}
		return JidDomain;
	}

	/**
	 * Copies the IQ's addressing, id and type, then reads the text of "noti-kind" into the
	 * operation kind and "auth_info" into the auth info. A null child XML gives null; a parse
	 * error leaves a partly filled object.
	 */
	private ThirdAddFriend parserThirdAddFriend(IQ param) {

		ThirdAddFriend mThirdAddFriend = null;
		try {
			if (parser == null) {
				parser = XmlPullParserFactory.newInstance().newPullParser();
			}
			if (param.getChildElementXML() != null) {
				parser.setInput(new ByteArrayInputStream(param.getChildElementXML().getBytes()), "utf-8");
				// getEventType starts at START_DOCUMENT and each loop step calls next(), so every
				// element of the child XML is visited once.
				int eventType = parser.getEventType();

				mThirdAddFriend = new ThirdAddFriend();
				mThirdAddFriend.setFrom(param.getFrom());
				mThirdAddFriend.setTo(param.getTo());
				mThirdAddFriend.setId(param.getPacketID());
				mThirdAddFriend.setType(param.getType().toString());

				while (eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String nodeName = parser.getName();

						if ("noti-kind".equals(nodeName)) {
							// 获取operation_kind对应的元素值
							mThirdAddFriend.setOperation_kind(parser.nextText());
						} else if ("auth_info".equals(nodeName)) {
							mThirdAddFriend.setAuth_info(parser.nextText());
						}

						break;
					case XmlPullParser.END_TAG:
						break;
					}
					eventType = parser.next();
				}
			} else {
				mThirdAddFriend = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser = null;
		}

		return mThirdAddFriend;
	}

	/**
	 * Reads the text of the first or last "subscription" element anywhere in the child XML; the
	 * last one seen wins because each one overwrites the value.
	 */
	private RelationIQ parserRelationIQ(IQ param) {

		RelationIQ mRelationIQ = null;
		try {
			if (parser == null) {
				parser = XmlPullParserFactory.newInstance().newPullParser();
			}
			if (param.getChildElementXML() != null) {
				parser.setInput(new ByteArrayInputStream(param.getChildElementXML().getBytes()), "utf-8");
				int eventType = parser.getEventType();

				mRelationIQ = new RelationIQ();
				mRelationIQ.setFrom(param.getFrom());
				mRelationIQ.setTo(param.getTo());

				while (eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String nodeName = parser.getName();

						if ("subscription".equals(nodeName)) {
							mRelationIQ.setSubscription(parser.nextText());
						}

						break;
					case XmlPullParser.END_TAG:
						break;
					}
					eventType = parser.next();
				}
			} else {
				mRelationIQ = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser = null;
		}

		return mRelationIQ;
	}

	/**
	 * Builds one ImFriend per "item" inside a "query" element. The item attributes give JID, name
	 * and ask, and the "group" and "subscription" children fill in the rest. The result is null
	 * when the child XML or the query element is missing, and empty when the query has no items.
	 */
	private List<ImFriend> parserImFriend(IQ param) {

		List<ImFriend> imFriendList = null;
		ImFriend item = null;
		try {
			if (parser == null) {
				parser = XmlPullParserFactory.newInstance().newPullParser();
			}

			if (param.getChildElementXML() == null)
				return imFriendList;

			parser.setInput(new ByteArrayInputStream(param.getChildElementXML().getBytes()), "utf-8");
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String nodeName = parser.getName();
					// Items before the query start tag are ignored, because the list is created
					// only here.
					if ("query".equals(nodeName)) {
						imFriendList = new ArrayList<ImFriend>();
						break;
					}
					if (imFriendList != null) {
						if ("item".equals(nodeName)) {
							item = new ImFriend();
							item.setFrom(param.getFrom());
							item.setTo(param.getTo());
							item.setJid(parser.getAttributeValue(null, "jid"));
							item.setName(parser.getAttributeValue(null, "name"));
							item.setAsk(parser.getAttributeValue(null, "ask"));
						} else if (item != null) {
							if ("group".equals(nodeName)) {
								item.setGroupid(parser.getAttributeValue(null, "id"));
								item.setGroup(parser.nextText());
							} else if ("subscription".equals(nodeName)) {
								item.setSubscription(parser.nextText());
							}
						}
					}

					break;
				case XmlPullParser.END_TAG:
					String endName = parser.getName();
					// Each finished item is added at its end tag and the slot cleared, so a later
					// stray "group" tag cannot change it.
					if ("item".equals(endName)) {
						if (imFriendList != null) {
							imFriendList.add(item);
						}
						item = null;
					}
					break;
				}

				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser = null;
		}

		return imFriendList;
	}

	/**
	 * Same pattern as parserThirdAddFriend, reading only the text of "operation_kind"; processIQ
	 * uses a non-null value to tell a delete response from an add response.
	 */
	private DelFriendResp parserDelFriendResp(IQ param) {

		DelFriendResp mDelFriendResp = null;
		try {
			if (parser == null) {
				parser = XmlPullParserFactory.newInstance().newPullParser();
			}
			if (param.getChildElementXML() != null) {
				parser.setInput(new ByteArrayInputStream(param.getChildElementXML().getBytes()), "utf-8");
				int eventType = parser.getEventType();

				mDelFriendResp = new DelFriendResp();
				mDelFriendResp.setFrom(param.getFrom());
				mDelFriendResp.setTo(param.getTo());
				mDelFriendResp.setType(param.getType().toString());

				while (eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String nodeName = parser.getName();

						if ("operation_kind".equals(nodeName)) {
							// 获取operation_kind对应的元素值
							mDelFriendResp.setOperationKind(parser.nextText());
						}

						break;
					case XmlPullParser.END_TAG:
						break;
					}
					eventType = parser.next();
				}
			} else {
				mDelFriendResp = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser = null;
		}

		return mDelFriendResp;
	}

	/**
	 * Parses the full presence XML. The "presence" tag gives type and the "ack" attribute, stored
	 * as ask; "person" gives nick, logo and sign; "show" and "status" give their text. The sender
	 * is copied from the packet, and the result is null only when toXML returns null.
	 */
	private UMSPresence parserUMSPresence(Presence param) {

		UMSPresence mUMSPresence = null;
		try {
			if (parser == null) {
				parser = XmlPullParserFactory.newInstance().newPullParser();
			}
			if (param.toXML() != null) {
				parser.setInput(new ByteArrayInputStream(param.toXML().getBytes()), "utf-8");
				int eventType = parser.getEventType();

				mUMSPresence = new UMSPresence();
				mUMSPresence.setFrom(param.getFrom());

				while (eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String nodeName = parser.getName();

						if ("presence".equals(nodeName)) {
							mUMSPresence.setType(parser.getAttributeValue(null, "type"));
							mUMSPresence.setAsk(parser.getAttributeValue(null, "ack"));
						} else if ("person".equals(nodeName)) {
							mUMSPresence.setNick(parser.getAttributeValue(null, "nick"));
							mUMSPresence.setLogo(parser.getAttributeValue(null, "logo"));
							mUMSPresence.setSign(parser.getAttributeValue(null, "sign"));

						} else if ("show".equals(nodeName)) {
							mUMSPresence.setShow(parser.nextText());
						} else if ("status".equals(nodeName)) {
							mUMSPresence.setStatus(parser.nextText());
						}

						break;
					case XmlPullParser.END_TAG:
						break;
					}
					eventType = parser.next();
				}
			} else {
				mUMSPresence = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser = null;
		}

		return mUMSPresence;
	}

	/**
	 * Runs on the reader thread, called directly from processPresence, processIQ and
	 * processMessage there. android.os.Message is only a holder for the packet and its code, and
	 * no Handler is involved. The catch keeps one bad packet from ending the reader loop.
	 */
	private void handleMessage(android.os.Message msg) {
		try {

			Packet aPacket = (Packet) msg.obj;
			// Only these codes have handlers in processMessage; others skip it but still go to
			// OneboxController and the listeners below.
			if (msg.arg1 == ConstValue.FRIENDLIST_ACTION || msg.arg1 == ConstValue.GETAVATAR_ACTION | msg.arg1 == ConstValue.PRESENCE_ACTION
					|| msg.arg1 == ConstValue.PUSH_AVATAR_VERSION || msg.arg1 == ConstValue.RELATION_ACTION || msg.arg1 == ConstValue.ADDFRIENDRESP_ACTION
					|| msg.arg1 == ConstValue.MULTIEND_ACTION || msg.arg1 == ConstValue.DELFRIENDRSP_ACTION || msg.arg1 == ConstValue.SERVER_KICKOFF_THIRDIM || msg.arg1 == ConstValue.EVENT_ACTION) {
				processMessage(msg.arg1, aPacket, XmppManager.getInstance());
			}

			// Every packet, with whatever code, goes to OneboxController and then to each listener
			// in order. An exception in one of them skips the rest, since the catch wraps the
			// whole method.
			OneboxController.getInstance().processMessage(msg.arg1, aPacket);
			// The list is fetched again for each packet, so listeners registered after
			// startReceiver are included.
			mOnMessageListenerList = XmppManager.getInstance().getMessageListener();
			if (mOnMessageListenerList != null && mOnMessageListenerList.size() > 0) {
				for (int i = 0; i < mOnMessageListenerList.size(); i++) {
					mOnMessageListenerList.get(i).processMessage(msg.arg1, aPacket);
				}
			}

			// Mark the third-party service offline for the packet's sender
			if (msg.arg1 == ConstValue.MESSAGESENDERROR_ACTION) {
				String serviceType;
				// The service type comes from the full sender JID through switchIMType; an unknown
				// sender gives an empty or null type and nothing is changed.
				if (aPacket instanceof IQ) {
					IQ aIQ = (IQ) aPacket;
					serviceType = SnsStatusUtils.switchIMType(aIQ.getFrom());
					if (!StringUtil.isNullOrEmpty(serviceType)) {
						ThirdServiceUserAccountDbHelper.getInstance(this).updateThirdAccountConnectServiceInfo(false,
								serviceType);
						NotifyActionManager.getInstence().changStatus(serviceType, SnsStatusUtils.getOfflinePresence());
					}
				} else if (aPacket instanceof Message) {
					Message aMsg = (Message) aPacket;
					serviceType = SnsStatusUtils.switchIMType(aMsg.getFrom());
					if (!StringUtil.isNullOrEmpty(serviceType)) {
						ThirdServiceUserAccountDbHelper.getInstance(this).updateThirdAccountConnectServiceInfo(false,
								serviceType);
						NotifyActionManager.getInstence().changStatus(serviceType, SnsStatusUtils.getOfflinePresence());
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Compares the server's binding list with the local one. Services no longer bound are removed
	 * from the database on a background thread. New bindings start AutoSyncService to fetch
	 * friends, unless the friend manager service is already running. Any change is announced with
	 * a sync_sns broadcast and a menu refresh. Malformed JSON is printed and ignored.
	 */
	private void checkAndUpdateSnsBindInfo(String body) {
		try {
			JSONObject ro = new JSONObject(body);
			JSONParse parse = new JSONParse();
			BindResult bindResult = parse.parseBindInfoIM(ro);

			// The earlier bound list and its stored URLs are copied before setBindList is called,
			// so getDelList works from the list as it was before this event.
			List<String> lastBindList = new ArrayList<String>();
			lastBindList.addAll(SNSManager.getInstence().getSNSService());
			List<String> lastUseridList = new ArrayList<String>();
			for(int i = 0; i < lastBindList.size(); i++){
				lastUseridList.add(SnsIcoUtils.getInstance(RalroVikDroid.getContext()).getUrlByUserid(lastBindList.get(i)));
			}
			
			List<String> newbindList = LoginFlowManager.getInstance(RalroVikDroid.getContext()).setBindList(bindResult);
			List<String> newDelList  = LoginFlowManager.getInstance(RalroVikDroid .getContext()).getDelList(lastBindList,lastUseridList);
			if(newDelList.size() > 0 ){
				new Thread(new DelDataBaseRunnable(newDelList)).start();
			}
			// New bindings are skipped while the friend manager service is running, but the sync
			// broadcast below is still sent.
			if(newbindList.size() > 0 && !serviceIsWorked()) {
				Intent intent = new Intent(RalroVikDroid.getContext(),AutoSyncService.class);
				intent.putExtra("OPERATION", "com.ralrovik.sns.service.GET_FRIENDS");
				Bundle bundle=new Bundle();
				ArrayList list = new ArrayList();	
				ArrayList<String> typeList = new ArrayList<String>();
				typeList.addAll(newbindList);
				// The type list is put as the single element of the outer list stored under
				// "type_list".
				list.add(typeList);
				bundle.putParcelableArrayList("type_list", list);
				intent.putExtras(bundle);
				startService(intent);
			}
			// With nothing added and nothing removed, no broadcast is sent and the menu is left
			// alone.
			if(newDelList.size() <= 0 && newbindList.size() <= 0){
				return;
			}

			Intent intent = new Intent();
			intent.putExtra("synctype", "sync_sns");
			intent.setAction("com.ralrovik.syncprofle.notify");
			RalroVikDroid.getContext().sendBroadcast(intent);
			MixHelper.refreshMenu();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	} 
	
	/**
	 * Looks through at most 30 running services for the friend manager class name; a service
	 * beyond those 30 is not seen.
	 */
	private boolean serviceIsWorked() {
        ActivityManager myManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);  
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(30);  
        for (int i = 0 ; i<runningService.size();i++) {  
            if (runningService.get(i).service.getClassName().toString().equals("com.ralrovik.ums.utils.transport.sns.service.SnsFriendManagerService")) {  
                return true;  
            }  
        }  
        return false; 
    } 

	/**
	 * Asks AAS for a dynamic password for the saved account, with the randomStr of the last login
	 * and the fixed mode and request type shown. The result comes back to actionSuccess or
	 * actionFailure as GET_DYNC_PASSWD.
	 */
	protected void getDyncPasswd() {
		String mode = "0";
		String reqType = "5";
		UserLoginHistoryInfo loginInfo = LoginUtils.getLoginUser();
		if(loginInfo == null){
			LogUtil.i("sns", "LoginUtils.getLoginUser() >>>>>>>>>>>>>>>>>>>>> null");
			loginInfo = LoginDBHelper.getInstance(RalroVikDroid.getContext()).getCurrentUserInfo();
		}
		AASManager.getInstence().getDyncPasswd(IMService.this, ActionHandlerListener.ActionTypes.GET_DYNC_PASSWD, randomStr,mode,reqType,loginInfo.getAccount(), loginInfo.getPassword());
		
	}

	/**
	 * One Toast is reused, so a new message replaces the text on screen instead of queuing another
	 * toast; -1 is ignored.
	 */
	private void showToast(int message) {

		if (toast == null) {
			toast = Toast.makeText(RalroVikDroid.getContext(), "", Toast.LENGTH_LONG);
		}
		if (message != -1) {
            toast.setText(message);
            toast.show();
		}

	}

	/**
	 * Removes everything stored for each service type that is no longer bound: the "pre_" and
	 * "next_" URL entries, friends, friend links and feed items, and it updates the contacts' link
	 * info. After the loop it refreshes contacts once and unbinds MixHelper's service.
	 */
	class DelDataBaseRunnable implements Runnable {
		private List<String> delList;
		
		DelDataBaseRunnable(List<String> delList){
			this.delList = delList;
		}
		@Override
		public void run() {
			for(int i = 0; i < delList.size(); i++){
				String snstype = delList.get(i);

				// Only the "facebook" type also removes its linked service and the account row
				// under the "facebook.im" type.
				if("facebook".equals(snstype)){
					SNSManager.getInstence().removeLinkedService("facebook.im");
					ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).delThirdAccountInfoByType("facebook.im");
				}
				SnsIcoUtils.getInstance(RalroVikDroid.getContext()).setUrlByUserid("pre_" + snstype ,"");
				SnsIcoUtils.getInstance(RalroVikDroid.getContext()).setUrlByUserid("next_" + snstype ,"");
				ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).deleteFriendByType(snstype);
				ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).unLinkThirdFriendByType(snstype);
				FeedListDbHelper.getInstance().delFeedByType(snstype);
				ContactDbHelper.getInstance(RalroVikDroid.getContext()).updateContactLinkInfos(snstype);
			}
			NotifyActionManager.getInstence().changeContactAction(5);
			MixHelper.unBindService();
		}	
    }
	/**
	 * Handles the three actions registered in onCreate. Connectivity changes go to
	 * handleStateChanged. Kickoff shuts down login, sync and alarms and opens the kicked-off
	 * screen. networkRetryAction restarts the two-minute AAS retry window.
	 */
	class WiFiBroadCastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.i("IMService", "WiFiBroadCastReceiver:action:" + action);
			XmppManager.getInstance().FileLog("WiFiBroadCastReceiver:action:" + action);
			if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
				NetworkInfo mNetworkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				handleStateChanged(mNetworkInfo);
			}
			else if("com.ralrovik.action.kickoff".equals(action)){
				// stopSelf only schedules onDestroy, which runs on the main thread after this
				// onReceive returns, so the steps below still run with the receivers registered.
				IMService.this.stopSelf();
				stopAllServices();
				LoginFlowManager.getInstance(RalroVikDroid.getContext()).stopLoginFolw();
                AASManager.getInstence().stopTimerBeat();
				PisaController.getInstance().setBIsCancal(true);
				PisaController.getInstance().setBStopCompare(true);
				NotifyActionManager.getInstence().changnNetWorkStatus("Leave");
				
				// Started with FLAG_ACTIVITY_NEW_TASK because the context here is a Service, which
				// has no activity task.
				Intent i = new Intent(IMService.this,KickOffLineActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				IMService.this.startActivity(i);
				AASManager.getInstence().setLoginSucceed(false);
				Intent signout=new Intent();
				signout.setAction("com.ralrovik.action.widget.signout");
				sendBroadcast(signout);
			}
			else if("networkRetryAction".equals(action)){
				// The window is restarted and a token added only while the connected flag is on;
				// while offline the broadcast has no effect.
				if(XmppManager.getInstance().isConnectedFlag()){
					aasRetryTime = System.currentTimeMillis();
					LogUtil.i("IMService", "WiFiBroadCastReceiver:AASTIME:" + aasRetryTime);
					XmppManager.getInstance().FileLog("IMService:WiFiBroadCastReceiver:AASTIME:" + aasRetryTime);
					mNetStatusQueue.add("connected");
				}
			}
		}
	}
	/**
	 * Feeds xmppReadQueue from the connection's packet collector and turns "connected" tokens into
	 * AAS re-logins. It also watches the connection and the silence since the last IQ result,
	 * adding tokens when the link is lost. Only the run loop is used; the constructor argument is
	 * not stored.
	 */
	public class MessageReceiverRunnable implements Runnable{
		ThirdAddFriend thirdAddFriend = new ThirdAddFriend();
		RelationIQ relationIq = new RelationIQ();
		List<ImFriend> friendList = new ArrayList<ImFriend>();
		DelFriendResp delFriendResp = new DelFriendResp();
		public MessageReceiverRunnable(XmppManager xmppManager){
			
		}
		/**
		 * Each pass first handles at most one token. With the connected flag on, it then checks
		 * the connection, waits up to 500 ms for a packet and sleeps 1 s when none came. With the
		 * flag off, it checks the network and sleeps 1 s.
		 */
		public void run() {
			boolean isLog = true;
			if(XmppManager.getInstance().getCollector() == null) {
				LogUtil.i("IMService", "MessageReceiverRunnable:packet collector null." + "keepReceiver:" + keepReceiver);
				XmppManager.getInstance().FileLog("MessageReceiverRunnable:packet collector null. keepReceiver = " + keepReceiver);
			}
			while(keepReceiver){
				// Tokens are thrown away while XmppManager reconnects or AAS logs in, so requests
				// that arrive during a login do not trigger another login after it.
				if(mNetStatusQueue == null || mNetStatusQueue.size() <= 0 || XmppManager.getInstance().isReconning() || AASManager.getInstence().isLoging() ){
					mNetStatusQueue.clear();
				}else{
					String str = mNetStatusQueue.poll();
					if(str != null && str.equals("connected")){
						// The remaining tokens are cleared so that a burst of events becomes one
						// login.
						mNetStatusQueue.clear();
						LogUtil.d("IMService", "MessageReceiverRunnable:relogin");
						XmppManager.getInstance().FileLog("IMService:MessageReceiverRunnable:relogin.");
						randomStr = StringUtil.randomString(6);
						// Uses the account and password held by AASManager, not the saved login
						// user that onCreate reads; the result comes back as RELOGIN.
						AASManager.getInstence().login(AASManager.getInstence().getUserInfo().getUserAccount(), AASManager.getInstence().getUserInfo().getPasswd(), randomStr, IMService.this, ActionTypes.RELOGIN);				
					}
				}
				try{
					if(XmppManager.getInstance().isConnectedFlag()){
						isLog = false;
						if (XmppManager.getInstance().mConnection != null) {
						ismConnectionNull = 1;
						// A connection that is connected and authenticated ends a broken period
						// with one xmppstatus 4 broadcast and clears XmppManager's error flag.
						if (XmppManager.getInstance().mConnection.isConnected() && XmppManager.getInstance().mConnection.isAuthenticated()) {		
								if(xmppBroken) {
									xmppBroken = false;
                                    XmppManager.getInstance().setXmppErrorFlag(false);
									Intent netIntent = new Intent();
									netIntent.setAction("com.ralrovik.ums.action.networkchange");
									netIntent.putExtra("xmppstatus", 4);
									RalroVikDroid.getContext().sendBroadcast(netIntent);
									LogUtil.i("IMService", "XmppBroken  sendBroadcat NETWORK_CHANGE_ACTION XMPP_STATE_SUCC");
								}
						} else {
                            LogUtil.i("IMService ", "xmppManager.mConnection is disconnect !");
							// A break is reported only while XmppManager is in login state, and
							// only once until the link recovers, with one relogin token.
							if (!xmppBroken && XmppManager.getInstance().isLoginState()) {
								xmppBroken = true;
                                mNetStatusQueue.add("connected");
								LogUtil.i("IMService", "XmppBroken sendBroadcat NETWORK_CHANGE_ACTION XMPP_STATE_LOGIN_FAIL");
								XmppManager.getInstance().FileLog("XmppBroken sendBroadcat NETWORK_CHANGE_ACTION XMPP_STATE_FAIL");
							}	
						}						
						} else {
                            LogUtil.i("IMService ", "xmppManager.mConnection is NULL !");
                            // ask for a relogin every 60th pass while the connection is missing
                            if (ismConnectionNull % 60 == 0) {
                                LogUtil.i("IMService", "ismConnectionNull = " + ismConnectionNull);
                                mNetStatusQueue.add("connected");
                            }
							ismConnectionNull++;
						}
						
						Packet packet = null;
						if(XmppManager.getInstance().getCollector() != null) {
							// Waits up to 500 ms for the next packet; without a collector this
							// pass reads nothing and goes to the silence check.
							packet =  XmppManager.getInstance().getCollector().nextResult(500L);
						}else{
							LogUtil.i("XmppManager", "MessageReceiverRunnable:Collector null.....");
						}
						if(packet != null){
							LogUtil.i("IMService", "MessageReceiverRunnable:packet from server:" + packet.toXML());
							XmppManager.getInstance().FileLog("IMService:MessageReceiverRunnable:packet from server:" + packet.toXML());
							// The packet is only queued here; all parsing and database work
							// happens on the reader thread, so this loop keeps draining the
							// collector.
							xmppReadQueue.add(packet);
						}else{
							long curTime = System.currentTimeMillis();
							// 420000 ms is seven minutes without an IQ result. Refreshing
							// xmppLastPacketTime when a token is added makes the next such check
							// wait another seven minutes.
							if((curTime - xmppLastPacketTime) > 420000L){
								LogUtil.i("IMService", "MessageReceiverRunnable:curTime=" + curTime);
								XmppManager.getInstance().FileLog("MessageReceiverRunnable:time:" + (xmppLastPacketTime - curTime));
								int status = Utils.checkNet(RalroVikDroid.getContext());
								// A token is added only when Utils.checkNet returns 103; otherwise
								// the silence is logged and checked again on the next empty pass.
								if(status == 103){
									xmppLastPacketTime = curTime;
									if(mNetStatusQueue == null){
										mNetStatusQueue = new ConcurrentLinkedQueue<String>();
									}
									mNetStatusQueue.add("connected");								
								}else{
                                    LogUtil.i("IMService", "NetWork not ok,xmpp can not send connect request");
                                }
							}
						
						// The one-second sleep follows only an empty poll, so a backlog of packets
						// is drained without delay.
						Utils.sleep(1000L);
						}
					}				
					else{	
						// While the connected flag is off, the network is polled here each second;
						// a status of 103 turns the flag on and broadcasts xmppstatus 0, as the
						// connected branch of handleStateChanged does.
						int status = Utils.checkNet(RalroVikDroid.getContext());
						if(status == 103){
                            Intent netIntent = new Intent();
                            netIntent.setAction("com.ralrovik.ums.action.networkchange");
                            netIntent.putExtra("xmppstatus", 0);
                            sendBroadcast(netIntent);
							if(mNetStatusQueue == null){
								mNetStatusQueue = new ConcurrentLinkedQueue<String>();
							}
							// As in handleStateChanged, no token is added before the first
							// connectivity event after startReceiver.
							if(fristConnectivityAction) {
								mNetStatusQueue.add("connected");
							}
							LogUtil.i("IMService", "MessageReceiverRunnable:network connected");
							XmppManager.getInstance().FileLog("IMService:MessageReceiverRunnable:network isConnected.");
							XmppManager.getInstance().setConnectedFlag(true);
							XmppManager.getInstance().UpdateGtalkOnlinePresence();
						}
						// isLog starts true and is cleared by the first connected pass or by this
						// first log, so this line is written at most once per thread.
						if(isLog) {
							LogUtil.i("IMService", "MessageReceiverRunnable:network is disconnect!");
							isLog = false;
						} 
						XmppManager.getInstance().FileLog("IMService:MessageReceiverRunnable:network is disconnect.");
						Utils.sleep(1000L);
					}	
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
	}


	/**
	 * Takes packets from xmppReadQueue one at a time, completes the pending request whose id
	 * matches an IQ, and gives each packet an action code that handleMessage dispatches. It also
	 * expires timed-out requests in waitResponseQueue on every pass.
	 */
	private class XmppReadRunnable implements Runnable {

		ThirdAddFriend thirdAddFriend = new ThirdAddFriend();
		RelationIQ relationIq = new RelationIQ();
		List<ImFriend> friendList = new ArrayList<ImFriend>();
		DelFriendResp delFriendResp = new DelFriendResp();

		public void run() {
			Packet packet = null;
			List<XmppMessage> tXmppMessage = new ArrayList<XmppMessage>();

			while (keepRead) {
				// time out the oldest pending requests first
				for (XmppMessage msg : XmppManager.getInstance().waitResponseQueue) {
					// The sweep stops at the first request that has not timed out, which relies on
					// older requests being nearer the head. Each expired one gets
					// processResponse(null) so its caller sees a timeout.
					if (msg.isTimeout()) {
						LogUtil.i("IMService", " msg.isTimeout()= " + msg.isTimeout());
						msg.processResponse(null);
						tXmppMessage.add(msg);
					} else
						break;
				}

				// Removal happens after the loop, since removing during the for-each would break
				// the iteration.
				for (XmppMessage tmsg : tXmppMessage) {
					XmppManager.getInstance().waitResponseQueue.remove(tmsg);
				}
				tXmppMessage.clear();

				try {
					// Waits at most 500 ms so timeouts are checked at least that often, even when
					// no packets arrive.
					packet = xmppReadQueue.poll(500, TimeUnit.MILLISECONDS);
					if (packet != null)
						LogUtil.i("IMService", " xmppReadQueue.poll packet !=null");
				} catch (InterruptedException e2) {
					e2.printStackTrace();

				} catch (Exception e) {
					e.printStackTrace();

				}

				if (packet != null) {

					if (packet instanceof IQ)
					{
						// The first request with the same packet id gets the IQ and is removed;
						// the break right after remove keeps the loop from going on over the
						// changed queue.
						for (XmppMessage msg : XmppManager.getInstance().waitResponseQueue) {
							LogUtil.i("IMService", " packet.getPacketID()= " + packet.getPacketID() + "  msg.getId()= " + msg.getId());
							if (packet.getPacketID().equals(msg.getId())) {

								LogUtil.i("IMService", " packet.getPacketID()= " + packet.getPacketID() + "  msg.getId()= " + msg.getId());

								msg.processResponse(packet);

								XmppManager.getInstance().waitResponseQueue.remove(msg);

								break;
							}

						}

						for (XmppMessage msg : XmppManager.getInstance().waitResponseQueue) {

							LogUtil.i("IMService", "  msg.getId()= " + msg.getId());

						}

					}

					// An IQ that answered a request above is still coded and dispatched below, so
					// the handlers see responses too.
					if (packet instanceof Presence) {
						processPresence((Presence) packet);
					} else if (packet instanceof IQ)
					{

						// Only IQ results count as proof the link is alive; the receiver thread
						// uses this time for its seven-minute silence check.
						if (((IQ) packet).getType().toString().equals("result"))
						{
							xmppLastPacketTime = System.currentTimeMillis();
							LogUtil.i("IMService", " XMPPLastPacketTime = " + xmppLastPacketTime);
							XmppManager.getInstance().FileLog(" XMPPLastPacketTime = " + xmppLastPacketTime);
						}

						processIQ((IQ) packet);
					} else if (packet instanceof Message) {
						processMessage((Message) packet);

					} else if (packet instanceof APacket) {
						processAPacket((APacket) packet);
					} else if (packet instanceof SASLMechanism.Failure) {
						SASLMechanism.Failure failure = (SASLMechanism.Failure) packet;
						String code = failure.getCode();
						LogUtil.i("IMService", "failure == " + code);
						if (!StringUtil.isNullOrEmpty(code)) {
							// Same value as TOKEN_TIME_OUT; a SASL failure with this code
							// broadcasts xmppstatus 5, and any other code only logs.
							if ("206000019".equals(code)) {
								Intent netIntent = new Intent();
								netIntent.setAction("com.ralrovik.ums.action.networkchange");
								netIntent.putExtra("xmppstatus", 5);
								RalroVikDroid.getContext().sendBroadcast(netIntent);
							}
						}
					} else if (packet instanceof SASLMechanism.Success) {
						SASLMechanism.Success sucess = (SASLMechanism.Success) packet;
						String heartBeat = sucess.getHeartbeat();
						if (!StringUtil.isNullOrEmpty(heartBeat)) {
							try {
								// The heartbeat from SASL success is passed to XmppManager as an
								// int; a value that is not a number is logged and the current
								// heartbeat kept.
								int time = Integer.parseInt(heartBeat);
								XmppManager.getInstance().setHeartBeatTime(time);
							} catch (NumberFormatException e) {
								e.printStackTrace();
								LogUtil.i("IMService", "heart beat time is not Integer");
							}

						}

						LogUtil.i("IMService", "Success == " + sucess.toXML());
					} else
						LogUtil.i("messsagereceiver ", "-------------------------------------wrong packet !!!!!!!!!!!!!!!!!!");
				}

			}

		}

		/**
		 * Presences need no parsing here and always get PRESENCE_ACTION.
		 */
		private void processPresence(Presence msg) {
			LogUtil.i("IMService", " presence = " + msg.toXML());
			android.os.Message message = new android.os.Message();
			message.obj = msg;
			message.arg1 = ConstValue.PRESENCE_ACTION;
			handleMessage(message);
		}

		/**
		 * Picks an action code from the IQ child namespace and the IQ type, then dispatches. The
		 * checks run in order and an "error" type is checked last, so an error IQ with a known
		 * namespace gets that namespace's code. An IQ that matches nothing keeps arg1 at 0 and
		 * reaches only OneboxController and the listeners.
		 */
		private void processIQ(IQ msg) {
			String namespace = parserIqXmlns(msg);
			LogUtil.i("IMService MessageReceiver!!! ", "  IQ XML = " + namespace);

			android.os.Message message = new android.os.Message();

			if ("rcs:roster".equals(namespace) && msg.getType().toString().equals("set"))
			{
				thirdAddFriend = parserThirdAddFriend(msg);
				// The same child XML is parsed three ways; which parse found something decides the
				// code below.
				relationIq = parserRelationIQ(msg);
				friendList = parserImFriend(msg);
				ImFriend friend = null;
				if (friendList != null && friendList.size() > 0) {
					friend = friendList.get(0);
				}
				// An operation kind means an add-friend notice. Otherwise a subscription without a
				// usable item means a relationship push, and one with an item JID means a roster
				// list. Example: "<query><item
				// jid='a@d'><subscription>both</subscription></item></query>" gives
				// FRIENDLIST_ACTION.
				if (thirdAddFriend.getOperation_kind() != null) {
					LogUtil.i("IMService ", "ConstValue.ADDFRIEND_ACTION");

					message.arg1 = ConstValue.ADDFRIEND_ACTION;
				} else if (relationIq.getSubscription() != null) {
					if (friend == null || friend.getJid() == null) {
						LogUtil.i("IMService ", "ConstValue.RELATION_ACTION");
						message.arg1 = ConstValue.RELATION_ACTION;
					} else {
						LogUtil.i("IMService ", "ConstValue.FRIENDLIST_ACTION");
						message.arg1 = ConstValue.FRIENDLIST_ACTION;
					}
				}
			}

			else if ("rcs:mutli-end:notify".equals(namespace)) {

				message.arg1 = ConstValue.MULTIEND_ACTION;
			}

			else if ("rcs:roster".equals(namespace) && msg.getType().toString().equals("result"))
			{
				// A roster result that carries an operation_kind is a delete response; any other
				// roster result is treated as an add response.
				delFriendResp = parserDelFriendResp(msg);
				if (delFriendResp != null && delFriendResp.getOperationKind() != null) {

					message.arg1 = ConstValue.DELFRIENDRSP_ACTION;
				} else {
					message.arg1 = ConstValue.ADDFRIENDRESP_ACTION;

				}

			}

			else if ("urn:xmpp:avatar:data".equals(namespace)) {
				message.arg1 = ConstValue.GETAVATAR_ACTION;
			} else if ("rcs:disc".equals(namespace))
			{
				message.arg1 = ConstValue.GET_CONNECTOR;
			} else if ("rcs:register".equals(namespace) && msg.getType().toString().equals("result")) {
				message.arg1 = ConstValue.QUERY_BIND_PARAM;
			}

			else if ("rcs:register".equals(namespace) && msg.getType().toString().equals("set")) {
				// A register set from the server means a third-party IM account was kicked off; a
				// register result is a bind-parameter reply.
				message.arg1 = ConstValue.SERVER_KICKOFF_THIRDIM;
			}

			else if ("rcs:avatar".equals(namespace)) {
				message.arg1 = ConstValue.PUSH_AVATAR_VERSION;
			} else if ("error".equals(msg.getType().toString())) {
				message.arg1 = ConstValue.MESSAGESENDERROR_ACTION;
			}
			message.obj = msg;

			handleMessage(message);
		}

		/**
		 * The first non-error message from a connector domain marks that account as connected and
		 * online. Later messages find it already connected and change nothing; domains without a
		 * type are skipped.
		 */
		private void newMessageTakeImOnline(String domain) {
			String imType = SnsStatusUtils.switchIMType(domain);
			if (imType != null) {
				boolean isFirstconnect = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).isConnectService(imType);
				if (!isFirstconnect) {
					ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(true, imType);
					NotifyActionManager.getInstence().changStatus(imType, SnsStatusUtils.getOnlinePresence());
				}
			}
		}

		/**
		 * Codes a chat message and sends a delivery receipt when needed. Messages of type normal,
		 * which is also the type of the receipts sent here, are ignored. Delayed messages become
		 * OFFLINEMESSAGE_ACTION with a receipt, error messages MESSAGESENDERROR_ACTION, event
		 * notices EVENT_ACTION without a receipt, and everything else MESSAGE_ACTION with a
		 * receipt.
		 */
		private void processMessage(Message msg) {

			if (msg != null && msg.getType().equals(Message.Type.normal)) {

			} else {

				String msgnamespace = parserMsgXmlns(msg);
				final String domain = parserMsgDomain(msg);
				if (!IQ.Type.ERROR.toString().equalsIgnoreCase(msg.getType().toString())) {
					newMessageTakeImOnline(domain);
				}
				LogUtil.i("IMService", "  Message xmlns = " + msgnamespace);
				LogUtil.i("IMService", "  Message domain = " + domain);
				android.os.Message message = new android.os.Message();
				// For these three types a delay element is ignored, so such messages are handled
				// as live messages.
				if ((msg.getType().equals(Message.Type.imsm) || msg.getType().equals(Message.Type.immms) || msg.getType().equals(Message.Type.imem)) && "urn:xmpp:delay".equals(msgnamespace)) {
					msgnamespace = null;
				}
				if ("urn:xmpp:delay".equals(msgnamespace)) {
					message.arg1 = ConstValue.OFFLINEMESSAGE_ACTION;
					SubXMPPConnection conn = null;
					boolean isFree = false;
					try {
						conn = XmppManager.getInstance().getXMPPConnection();
						// The receipt is a normal message from the original recipient back to the
						// sender. It carries the request value and the original packet id as
						// receipts, so the sender can tell which message arrived.
						Message responeMessage = new Message();
						responeMessage.setType(Message.Type.normal);
						responeMessage.setFrom(msg.getTo());
						responeMessage.setTo(msg.getFrom());
						responeMessage.setRequest(msg.getRequest());
						responeMessage.setReceipts(msg.getPacketID());
						conn.sendPacket(responeMessage);
						LogUtil.i("IMService responeMessage----", "responeMessage=" + responeMessage.toXML());
						XmppManager.getInstance().freeXMPPConnection(conn);
						isFree = true;
					} catch (XMPPException e) {
						e.printStackTrace();
					} catch (Exception e) {
						LogUtil.e("IMService", "occur some exception:");
						e.printStackTrace();
					} finally {
						if (!isFree) {
							XmppManager.getInstance().freeXMPPConnection(conn);
						}
					}

				}

				else if (IQ.Type.ERROR.toString().equalsIgnoreCase(msg.getType().toString())) {
					message.arg1 = ConstValue.MESSAGESENDERROR_ACTION;
				}

				else {
					// Event notices get no receipt; they reach processMessageEvent through
					// handleMessage.
					if (Message.Type.imeventnotify.toString().equalsIgnoreCase(msg.getType().toString()))
					{
						message.arg1 = ConstValue.EVENT_ACTION;
					} else {
						message.arg1 = ConstValue.MESSAGE_ACTION;
						SubXMPPConnection conn = null;
						boolean isFree = false;
						try {
							conn = XmppManager.getInstance().getXMPPConnection();
							Message responeMessage = new Message();
							responeMessage.setType(Message.Type.normal);
							responeMessage.setFrom(msg.getTo());
							responeMessage.setTo(msg.getFrom());
							responeMessage.setRequest(msg.getRequest());
							responeMessage.setReceipts(msg.getPacketID());

							conn.sendPacket(responeMessage);
							LogUtil.i("IMService", "responeMessage=" + responeMessage.toXML());
							XmppManager.getInstance().freeXMPPConnection(conn);
							isFree = true;
						} catch (XMPPException e) {
							e.printStackTrace();
						} catch (Exception e) {
							LogUtil.e("IMService", "occur some exception:");
							e.printStackTrace();
						} finally {
							if (!isFree) {
								XmppManager.getInstance().freeXMPPConnection(conn);
							}
						}

					}
				}
				message.obj = msg;

				handleMessage(message);
			}
		}

		/**
		 * Stores the server time of an acknowledged packet against its id. "yyyy-MM-ddTHH:mm:ssZ"
		 * loses its "T" and "Z", is parsed as "yyyy-MM-ddHH:mm:ss" and is written back as
		 * "yyyyMMddHHmmss". Both formats use the default time zone, so the digits carry over
		 * unchanged.
		 */
		private void processAPacket(APacket aPacket)
		{
			String utc = aPacket.getsTime();

			if (utc == null)
			{
				LogUtil.e("IMService", "processAPacke:utc is null.");
			}
			else
			{
				utc = utc.replace("T", "").replace("Z", "");

				DateFormat df1 = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");

				Date date;
				try {
					// A time that does not fit the pattern is printed and not stored, and the log
					// line below still runs.
					date = df1.parse(utc);

					DateFormat df2 = new SimpleDateFormat("yyyyMMddHHmmss");
					utc = df2.format(date);

					OneboxController.getInstance().getMessageDao().updateServiceTimeByPacketId(aPacket.getId(), utc);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				LogUtil.i("IMService ", "APacket=" + aPacket.toXML());
			}

		}

	}

	/**
	 * Sends queued XmppMessages while the connected flag is on. Requests that expect a reply are
	 * parked in waitResponseQueue for the reader thread to match, and messages that fail with a
	 * connection error go back on the queue.
	 */
	public class XmppWriteRunnable implements Runnable {
		/**
		 * Holds the last connection taken from XmppManager; finally returns it after each polled
		 * message.
		 */
		private SubXMPPConnection conn;

		public void run()
		{
			boolean isLog = true;
			List<XmppMessage> tXmppMessage = new ArrayList<XmppMessage>();
			XmppMessage msg = null;
			while (keepWrite) {
				for (XmppMessage wmsg : XmppManager.getInstance().xmppWriteQueue) {
					// As in the reader, only the leading run of timed-out messages is expired,
					// with processResponse(null), and they are removed after the loop.
					if (wmsg.isTimeout()) {
						LogUtil.i("IMService", "XmppWriteRunnable:msg.isTimeout()= " + wmsg.isTimeout());
						wmsg.processResponse(null);
						tXmppMessage.add(wmsg);
					} else
						break;
				}

				for (XmppMessage tmsg : tXmppMessage) {

					XmppManager.getInstance().xmppWriteQueue.remove(tmsg);

				}
				tXmppMessage.clear();
				// While the flag is off nothing is polled, so queued messages wait rather than
				// fail, and only their timeouts are checked.
				if (XmppManager.getInstance().isConnectedFlag()) {
					try {
						msg = XmppManager.getInstance().xmppWriteQueue.poll(500, TimeUnit.MILLISECONDS);
						if (msg != null)
							LogUtil.i("IMService", "XmppWriteRunnable:poll msg.type:" + msg.getMessageType());

					} catch (InterruptedException e2) {
						e2.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (msg != null)
						try {
							// Login messages are sent without a pooled connection; every other
							// type needs a connected one.
							if (msg.getMessageType().equals(XmppMessage.MessageType.LOGIN)) {
								msg.sendMessage(null);
							} else {
								conn = XmppManager.getInstance().getXMPPConnection();
								if (conn.isConnected()) {
									msg.sendMessage(conn);

									// Only messages with an id, other than IMMESSAGE ones, wait
									// for a matching IQ reply; IM messages are finished once sent.
									if (msg.getId() != null && !msg.getMessageType().equals(XmppMessage.MessageType.IMMESSAGE))
									{
										LogUtil.i("IMService", "XmppWriteRunnable:waitResponseQueue.add(msg)");
										XmppManager.getInstance().waitResponseQueue.add(msg);

									}
								}
								else {
									// not connected: queue the message again
									XmppManager.getInstance().xmppWriteQueue.add(msg);
								}
							}
						} catch (XMPPException e) {
							// Connection errors put the message at the tail of the queue for
							// another try; any other exception drops it after printing.
							e.printStackTrace();
							LogUtil.i("IMService", "XmppWriteRunnable:conn disconnected !");
							XmppManager.getInstance().xmppWriteQueue.add(msg);
						} catch (IllegalStateException e) {
							e.printStackTrace();
							LogUtil.i("IMService", "XmppWriteRunnable:conn disconnected !");
							XmppManager.getInstance().xmppWriteQueue.add(msg);
						} catch (Exception e) {

							e.printStackTrace();
						} finally {
							XmppManager.getInstance().freeXMPPConnection(conn);
						}
					isLog = true;
				} else {
					// The disconnect is logged once per offline period, because isLog is set true
					// again after each pass with the flag on.
					if (isLog) {
						isLog = false;
						LogUtil.i("IMService", "XmppWriteRunnable:net is disconnect!");
						XmppManager.getInstance().FileLog("IMService:XmppWriteRunnable:net is disconnect!");
					}
					Utils.sleep(500L);
				}
			}

		}
	}

}
