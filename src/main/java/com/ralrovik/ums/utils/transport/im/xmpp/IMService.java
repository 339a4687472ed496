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
    private boolean keepReceiver = false;
    private boolean keepRead = true;
    private boolean keepWrite = true;

    private static final String SIGNOUT = "com.ralrovik.action.widget.signout";
    private static final Map<String, String> CONNECTOR_MAP;
    private static final Map<String,String> CONNECTOR_MAIL_MAP;
    static{
    	// Both maps are filled once at class load and share the same connector-domain keys. A
    	// connector added to one map needs a matching entry in the other.
    	CONNECTOR_MAP = new HashMap<String, String>();
    	CONNECTOR_MAP.put("google.im-connector.com", "googletalk");
    	CONNECTOR_MAP.put("odnoklassniki.im-connector.com", "odnoklassniki.im");
    	CONNECTOR_MAP.put("vkontakte.im-connector.com", "vkontakte.im");
    	CONNECTOR_MAP.put("mrim.im-connector.com", "mail.ru.im");
    	CONNECTOR_MAP.put("multifon.im-connector.com", "multifon.im");
    	CONNECTOR_MAP.put("facebook.im-connector.com", "facebook");
    	CONNECTOR_MAP.put("icq.im-connector.com", "icq.im");
    	
    	// Each value is the key with "@" prepended, e.g. "icq.im-connector.com" gives
    	// "@icq.im-connector.com".
    	CONNECTOR_MAIL_MAP = new HashMap<String,String>();
    	CONNECTOR_MAIL_MAP.put("google.im-connector.com", "@google.im-connector.com");
    	CONNECTOR_MAIL_MAP.put("odnoklassniki.im-connector.com", "@odnoklassniki.im-connector.com");
    	CONNECTOR_MAIL_MAP.put("vkontakte.im-connector.com", "@vkontakte.im-connector.com");
    	CONNECTOR_MAIL_MAP.put("mrim.im-connector.com", "@mrim.im-connector.com");
    	CONNECTOR_MAIL_MAP.put("multifon.im-connector.com", "@multifon.im-connector.com");
    	CONNECTOR_MAIL_MAP.put("facebook.im-connector.com", "@facebook.im-connector.com");
    	CONNECTOR_MAIL_MAP.put("icq.im-connector.com", "@icq.im-connector.com");
    }
    private boolean isFromLoginWaitting = true;
    private WiFiBroadCastReceiver receiver = new WiFiBroadCastReceiver();
    private boolean fristConnectivityAction = false;
    private int aasCounts = 0;
    /**
     * These timestamps are static, so they start at class-load time rather than at service
     * creation. They are shared by every instance and survive a service restart within the same
     * process.
     */
    private static long xmppLastPacketTime = System.currentTimeMillis();
    private static long currentTime;
    private static long aasRetryTime = System.currentTimeMillis();
    private Toast toast;
    private boolean xmppBroken = false;
    private String randomStr;
    private int ismConnectionNull = 1;
    
    private Thread mMessageReceiverThread;
    public BlockingQueue<Packet> xmppReadQueue;
    private XmlPullParser parser;
    //监控SD卡状态
    private SDBroadCastReceiver sdReceiver = new SDBroadCastReceiver();
    //记录网络状态变化
    private ConcurrentLinkedQueue<String> mNetStatusQueue = new ConcurrentLinkedQueue<String>();
    /**
     * Only a media-mounted event triggers anything. It is rebroadcast as a profile-change action,
     * and every other action is ignored.
     */
    class SDBroadCastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {			
			String action = intent.getAction();
			// The constant is the receiver of equals(), so an intent with a null action simply
			// falls through instead of throwing.
			if(Intent.ACTION_MEDIA_MOUNTED.equals(action))
			{
				Intent intentt = new Intent("com.ralrovik.action.ums_profilechange");
				context.sendBroadcast(intentt);
			}
		}
	}
    
}
