/*
 * Runs as a sticky Android service whose start intents carry an OPERATION extra naming a command:
 * watch or stop watching a contact uri, start a contact sync, fetch SNS friends, send an email, or
 * set or cancel alarm broadcasts to SynchronizationTask. While a uri is watched, both content
 * changes and account updates add a "changed" token to a shared queue and post a delayed message
 * to mHandler. The handler turns each burst of tokens into one background contact compare.
 * startMonitoringUri must run before either callback fires, because it creates mHandler. Email
 * results come back through EmailListener, which updates the stored row and signals any registered
 * UI handlers.
 */
package com.ralrovik.ums.contact.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.model.MatchBean;
import com.ralrovik.ums.onebox.ui.EmailListExpandActivity;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.sns.service.SnsFriendManager;
import com.ralrovik.ums.utils.transport.syncml.logic.SyncContactManager;
import com.ralrovik.ums.utils.transport.syncml.pim.PIMManager;
import com.ralrovik.ums.utils.transport.syncml.pim.PisaController;
import com.ralrovik.ums.utils.transport.syncml.pim.SettingConfig;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Service for invoking Synchronization Task on programmed delay and Monitoring 
 * of a contact uri for change events.
 */
public class AutoSyncService extends Service {

    public static final String LOGIN_FLOW_ACTION = "com.ralrovik.contact.service.LOGIN_FLOW";    
    private static final String TAG = "AutoSyncService";
    /**
     * Each OPERATION value below selects one branch of onStartCommand.
     */
    public static final String START_MONITORING_URI = "com.ralrovik.contact.service.START_MONITORING_URI";
    public static final String STOP_MONITORING_URI = "com.ralrovik.contact.service.STOP_MONITORING_URI";
    public static final String START_SYNC = "com.ralrovik.contact.service.START_SYNC";    
	public static final String PROGRAM_SCHEDULED_SYNC = "com.ralrovik.contact.service.PROGRAM_SCHEDULED_SYNC";
	public static final String CANCEL_SCHEDULED_SYNC = "com.ralrovik.contact.service.CANCEL_SCHEDULED_SYNC";
	public static final String PROGRAM_SYNC_RETRY = "com.ralrovik.contact.service.PROGRAM_SYNC_RETRY";
	public static final String CANCEL_SYNC_RETRY = "com.ralrovik.contact.service.CANCEL_SYNC_RETRY";
	
	/**
	 * Extra keys: URI holds the uri string, DELAY holds minutes for a retry, and COUNT holds the
	 * retry count that is passed on as EXTRA_RETRY_COUNT.
	 */
	public static final String OPERATION = "OPERATION";
	public static final String URI = "URI";
	public static final String DELAY = "DELAY";
	public static final String EXTRA_RETRY_COUNT = "RETRY_COUNT";
	public static final String COUNT = "COUNT";

	public static final String SYNC_CONTACT = "CONTACT";
	public static final String SYNC_TYPE = "SYNC_TYPE";
	public static final String SYNC_SERVER_TYPE = "SYNC_SERVER_TYPE";
	public static final String SNS_GET_FRIENDS = "com.ralrovik.sns.service.GET_FRIENDS";
	public static final String SYNC_GROUP_MEMBERSHIP = "GROUP_MEMBERSHIP";
	public static final String PROGRAM_SYNC_TYPE = "PROGRAM_SYNC_TYPE";
	/**
	 * Delay for the scheduled sync alarm: 10*60*1000 = 600000 ms, which is ten minutes.
	 */
	private static final long ENUM_RELATION_TIME = 10*60*1000;
	
	public static final String ACTION_SEND_EMAIL = "com.ralrovik.contact.service.SEND_EMAIL";
	
	/**
	 * Filled in lazily the first time any alarm is programmed; the cancel methods do nothing while
	 * it is still null.
	 */
	private AlarmManager am;
	private PendingIntent scheduledSyncIntent;
	private PendingIntent syncRetryIntent;
	private ContentObserver mPhoneContactObserver;
	private Context context;

    private static final int MSG_PHONEBOOK_CHANGE = 200;
    /**
     * Each queued token posts its message this long (2 s) later, so changes that arrive close
     * together share one compare.
     */
    private static final long SEND_DELAY_MILLIS = 2000;
    private Handler mHandler;
    /**
     * Holds "changed" tokens from the observer and the accounts listener; onDestroy sets it to
     * null, and both callbacks recreate it if they find it null.
     */
    private ConcurrentLinkedQueue<String> mPhoneBookChangeQueue = new ConcurrentLinkedQueue<String>();
    private OnAccountsUpdateListener mAccountsListener;

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d(TAG, "UMS AutoSyncService Created");		
		XmppManager.getInstance().FileLog("AutoSyncService  UMS AutoSyncService Created >>>>>>");
		// Cached here for the PendingIntent that programScheduledSync builds.
		this.context = getApplicationContext();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.d(TAG, "UMS AutoSyncService Started !! ");
		XmppManager.getInstance().FileLog("AutoSyncService  UMS AutoSyncService onStartCommand >>>>>>");
		// When the system restarts this sticky service the intent can be null, so operation stays
		// null and the null branch below runs.
		String operation = null;
		if(intent != null){
			operation = intent.getStringExtra(OPERATION);
		}
		// Each test calls equals on the constant, so a null operation never throws and falls
		// through to the null check.
		if (START_MONITORING_URI.equals(operation)){
			String uri = intent.getStringExtra(URI);
			this.startMonitoringUri(uri);
		} else if (STOP_MONITORING_URI.equals(operation)){
			this.stopMonitoringUri(intent.getStringExtra(URI));
		} else if (SNS_GET_FRIENDS.equals(operation)) {
			SnsFriendManager manager = new SnsFriendManager();
			manager.startGetFriend(intent);
		} else if (START_SYNC.equals(operation)) {
			// Missing extras fall back to a fast sync against the CAB server type.
			int syncType = intent.getIntExtra(SYNC_TYPE, SyncContactManager.ALERT_CODE_FAST);
            int serverType = intent.getIntExtra(SYNC_SERVER_TYPE, SyncContactManager.SYNC_SERVER_TYPE_CAB);
            this.startSync(syncType, serverType);
		} else if (PROGRAM_SCHEDULED_SYNC.equals(operation)){
        	this.programScheduledSync();
		} else if (CANCEL_SCHEDULED_SYNC.equals(operation)) {
			this.cancelScheduledSync();
		} else if (PROGRAM_SYNC_RETRY.equals(operation)){
			// The delay is in minutes; the default of 0 yields a zero interval, so
			// programSyncSeconds sets no alarm.
			int delay = intent.getIntExtra(DELAY, 0);
			int count = intent.getIntExtra(COUNT, 0);
			this.programSyncRetry(delay, count);
		} else if (CANCEL_SYNC_RETRY.equals(operation)){	
			this.cancelSyncRetry();
		} else if (operation == null){
			// A start with no operation puts the service in the foreground with notification id 64
			// and programs the ten-minute sync.
			this.startForeground(64, new Notification(0, null, System.currentTimeMillis()));
			this.programScheduledSync();	
		} else if (ACTION_SEND_EMAIL.equals(operation)) {
			String snd = intent.getStringExtra("snd");
			String toUserEmailStr = intent.getStringExtra("rcv");
			String ttl = intent.getStringExtra("ttl");
			String mType = intent.getStringExtra("mType");
			String ctlg = intent.getStringExtra("ctlg");
			String emailContext = intent.getStringExtra("txt");
			String txtType = intent.getStringExtra("textType");
			String copyUserEmailStr = intent.getStringExtra("cc");
			String bcopyUserEmailStr = intent.getStringExtra("bcc");
			ArrayList<String> attachmentPathList = intent.getStringArrayListExtra("filePaths");
			String time = intent.getStringExtra("time");
			// The default of -1 makes EmailListener treat the send as failed, since it accepts
			// only ids above 0.
			long id = intent.getLongExtra("_ID", -1L);
			EmailListener listener = new EmailListener(id);
			ArrayList<MatchBean> list = intent.getParcelableArrayListExtra("data");
			OneboxController.getInstance().getOneboxRequestAction().sendEmail(listener, snd, toUserEmailStr, ttl, 
					mType, ctlg, emailContext, txtType, copyUserEmailStr, bcopyUserEmailStr, attachmentPathList, time, list);
		}
		// START_STICKY has the system recreate the service after it is killed, and that restart
		// arrives in the null-operation branch.
		return START_STICKY;
	}

	/**
	 * Swaps out any earlier observer and accounts listener, so only one of each is registered at a
	 * time.
	 */
	private void startMonitoringUri(String uriStr){
		Uri uri = Uri.parse(uriStr);
		ContentResolver r = getApplicationContext().getContentResolver();
		LogUtil.d(TAG, "Start monitoring uri " + uri);
		if (this.mPhoneContactObserver != null) {
			r.unregisterContentObserver(this.mPhoneContactObserver);
		}
		// The handler is created here on the calling thread's looper, and both callbacks
		// registered below post to it.
		initPhoneChangeHandler();
		this.mPhoneContactObserver = new MonitoringContentObserver(uri);
		// true also reports changes to uris below this one.
		r.registerContentObserver(uri, true, this.mPhoneContactObserver);
		// account changes also trigger a delayed contact compare
        AccountManager aMan = AccountManager.get(RalroVikDroid.getContext());
        if (mAccountsListener != null) {
            aMan.removeOnAccountsUpdatedListener(mAccountsListener);
        }
        mAccountsListener = new OnAccountsUpdateListener() {
            @Override
            public void onAccountsUpdated(Account[] accounts) {
                if (mPhoneBookChangeQueue == null) {
                    mPhoneBookChangeQueue = new ConcurrentLinkedQueue<String>();
                }
                mPhoneBookChangeQueue.add("changed");
                mHandler.sendEmptyMessageDelayed(MSG_PHONEBOOK_CHANGE, SEND_DELAY_MILLIS);
            }
        };
        // A null handler delivers callbacks on the main thread; true calls the listener once right
        // away, so a compare is queued as soon as monitoring starts.
        aMan.addOnAccountsUpdatedListener(mAccountsListener, null, true);
	}
	
	/**
	 * Unregisters the observer when it watches the given uri; scheduled sync, retries and the
	 * accounts listener stay.
	 */
	private void stopMonitoringUri(String uriStr){
		// The cast holds because this field is only ever assigned a MonitoringContentObserver.
		if (this.mPhoneContactObserver != null
				&& ((MonitoringContentObserver) this.mPhoneContactObserver).uri.toString().equals(uriStr)) {
			getApplicationContext().getContentResolver().unregisterContentObserver(this.mPhoneContactObserver);
			this.mPhoneContactObserver = null;
		}
	}
	
    /**
     * Example: three changes within 2 s queue three tokens and three messages. The first message
     * polls one token, runs the compare and clears the other two, and the next two messages find
     * the queue empty and only log.
     */
    private void initPhoneChangeHandler() {
        if (mHandler == null) {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (mPhoneBookChangeQueue != null && mPhoneBookChangeQueue.size() > 0) {                        
                        String akey = mPhoneBookChangeQueue.poll();
                        if (akey != null && akey.equals("changed")) {
                            LogUtil.d(TAG, "mPhoneBookChangeQueue has changed msg,now invoke compare thread");                            
                            invokeCompare();
                            mPhoneBookChangeQueue.clear();
                        }
                    } else {
                        LogUtil.d(TAG, "ignore mPhoneBookChangeQueue msg,it has been processed recently.");
                    }
                }
            };
        }
    }

	private void invokeCompare(){
		// The compare runs off the handler thread; once it finishes, change action 4 is reported
		// to NotifyActionManager.
		new Thread(new Runnable(){
			@Override
			public void run() {
				 PIMManager.getInstance().compareLocalContacts();
				 NotifyActionManager.getInstence().changeContactAction(4);
			}
		}).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		//Not used
		return null;
	}
	
	/**
	 * A one-shot alarm, set only while contact matching is enabled; it fires again only if
	 * PROGRAM_SCHEDULED_SYNC or a null-operation start arrives.
	 */
	private void programScheduledSync(){
		long interval = ENUM_RELATION_TIME;
		if (interval > 0){
			LogUtil.d(TAG, "Programming sync with interval:" + interval);
			if(SettingConfig.getInstance().getIsContactMatch()){
				Intent i = new Intent(RalroVikDroid.getContext(), SynchronizationTask.class);
				this.scheduledSyncIntent = PendingIntent.getBroadcast(this.context, 0, i,  PendingIntent.FLAG_UPDATE_CURRENT);
				if (am == null) {
					am = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
				}
				am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, this.scheduledSyncIntent);
			}
		}
	}
	
	/**
	 * Minutes are turned into seconds here and into milliseconds in programSyncSeconds: 5 minutes
	 * gives 300 s, then 300000 ms.
	 */
	private void programSyncRetry(int minutes, int retryCount){
		int seconds = minutes * 60;
		this.programSyncSeconds(seconds, retryCount);
	}
	
	private void programSyncSeconds(int seconds, int retryCount){		
		// Plain int arithmetic; a zero or negative value skips the alarm entirely.
		int interval = seconds * 1000;
		if (interval > 0){
			if(LogUtil.isDebuggable()){
				LogUtil.d(TAG, "Programming sync with delay:" + interval);
			}
			Intent i = new Intent(RalroVikDroid.getContext(), SynchronizationTask.class);
			// SynchronizationTask reads this retry count from the broadcast.
			i.putExtra(EXTRA_RETRY_COUNT, retryCount);
			this.syncRetryIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			if (am == null) {
				am = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
			}
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, this.syncRetryIntent);
		}
	}
	
	private void startSync(int syncType, int serverType){
		// Runs the sync directly on the thread that called onStartCommand.
		SyncContactManager.getInstence().syncContact(null, syncType, serverType);
	}
	
	/**
	 * am exists only once an alarm has been programmed, so this is a no-op before then.
	 */
	private void cancelScheduledSync(){
		if(LogUtil.isDebuggable())
			LogUtil.d(TAG, "cancelScheduledSync");
		if (am != null){
			am.cancel(this.scheduledSyncIntent);
		}
	}
	
	private void cancelSyncRetry(){
		if(LogUtil.isDebuggable())
			LogUtil.d(TAG, "cancelSyncRetry");
		if (am != null){
			am.cancel(this.syncRetryIntent);
		}
	}

	@Override
	public void onDestroy() {
		LogUtil.d(TAG, "UMS AutoSyncService Destroy");
		ContentResolver r = getApplicationContext().getContentResolver();
		if(mPhoneContactObserver != null) {
		    r.unregisterContentObserver(mPhoneContactObserver);
		}
		if(mAccountsListener != null) {
		    AccountManager.get(RalroVikDroid.getContext()).removeOnAccountsUpdatedListener(mAccountsListener);
		}
		// Callbacks still in flight recreate the queue if they find it null.
		if(mPhoneBookChangeQueue != null) {
		    this.mPhoneBookChangeQueue = null;
		}
		// Only the scheduled-sync alarm is cancelled here; a programmed retry alarm stays set.
		cancelScheduledSync();
		super.onDestroy();
	}

    /**
     * With a null handler, onChange runs on whatever thread delivers the notification, which is
     * why it only touches the concurrent queue and posts to mHandler.
     */
    private class MonitoringContentObserver extends ContentObserver {
        private static final String TAG_LOG = "MonitoringContentObserver";
        private Uri uri;
        public MonitoringContentObserver(Uri uri) {
            super(null);
            this.uri = uri;
        }
        @Override
        public void onChange(boolean selfChange) {
            LogUtil.d(TAG_LOG, "Detected change for uri: " + uri);
            PisaController pisaController = PisaController.getInstance();
            // A change queues a compare only when analysis is needed and the counter is zero;
            // every change then lowers the counter, with 0 as the floor. Example: 2 skips and
            // leaves 1, 1 skips and leaves 0, and the next change is queued.
            int stopNum = pisaController.getmStopSyncNum();
            boolean isNeedAnalysis = pisaController.isNeedAnalysis();
            LogUtil.d(TAG, "onChange:stopNum:"+stopNum+":isNeedAnalyis:"+isNeedAnalysis);
            if(isNeedAnalysis && stopNum == 0) {
                LogUtil.i(TAG, "start sync contact."); 
                if (mPhoneBookChangeQueue == null) {
                    mPhoneBookChangeQueue = new ConcurrentLinkedQueue<String>();
                }
                mPhoneBookChangeQueue.add("changed");
                mHandler.sendEmptyMessageDelayed(MSG_PHONEBOOK_CHANGE, SEND_DELAY_MILLIS);                
            }
            if(--stopNum <= 0) {
                stopNum = 0;
            }
            pisaController.setmStopSyncNum(stopNum);
        }
    }   
	
	/**
	 * Reports the outcome of one send request and carries the local row id taken from the intent.
	 */
	private class EmailListener implements ActionHandlerListener {

		private long mEmailId;
		
		public EmailListener(long id) {
			mEmailId = id;
		}
		
		@Override
		public void actionSuccess(ActionTypes action, String result) {
			switch (action) {
				case SEND_EMAIL:
					// On success the row gets the server's result as email_id and box_type 2, a
					// toast is shown, and the list and mailbox handlers are signalled if they are
					// registered.
					if (mEmailId > 0) {
						ContentValues cv = new ContentValues();
						cv.put("email_id", result);
						cv.put("box_type", Integer.valueOf(2));
						OneboxController.getInstance().getEmailDao().updateEmailById(mEmailId, cv);
						
						BaseAction.showToast(R.string.onebox_addmessage_send_ok);
						
						Handler handler = OneboxController.getInstance().getHandlerMap().get(OneboxController.EMAIL_LIST_KEY);
				        if(handler != null) {
				    		Message msg = new Message();
				    		msg.what = EmailListExpandActivity.HANDLER_REFRESH;
				    		handler.sendMessage(msg);
				        }
				        
						handler = OneboxController.getInstance().getHandlerMap().get(OneboxController.MAIL_BOX_PAGE_HANDLER_KEY);
				        if(handler != null) {
				        	handler.sendEmptyMessage(1);
				        }	
					} else {
						LogUtil.e(TAG, "email id:" + mEmailId);
						BaseAction.showToast(R.string.onebox_addmessage_send_failed);
					}					
					break;
				default:
					break;
			}
		}

		@Override
		public void actionFailure(ActionTypes action, ErrorTypes errorType,
				String errorMsg) {
			// Every failure, of any action type, shows the send-failed toast and leaves the stored
			// row unchanged.
			BaseAction.showToast(R.string.onebox_addmessage_send_failed);
		}
		
	}
}
