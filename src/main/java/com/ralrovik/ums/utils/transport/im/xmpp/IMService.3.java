package com.ralrovik.ums.utils.transport.im.xmpp;
import android.app.Service;
import android.content.Intent;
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
import com.ralrovik.ums.utils.db.LoginDBHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.sns.service.SnsAudioPlayerService;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 连接openfire服务器以及发送消息
 */
public class IMService extends Service implements ActionHandlerListener {

    private Thread xmppReadThread;
    private Thread xmppWriteThread;
    private String randomStr;
    public BlockingQueue<Packet> xmppReadQueue;
    private ArrayList<OnMessageListener> mOnMessageListenerList;
    private ConcurrentLinkedQueue<String> mNetStatusQueue = new ConcurrentLinkedQueue<String>();

    /**
     * Stops auto sync, Onebox alarms, login listening and the SNS audio player.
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
        // A null status counts as disconnected. The broadcast's "xmppstatus" extra is 0 for
        // connected and 1 for disconnected.
        if (status != null && status.isConnected()) {
            LogUtil.d("IMService", "handleStateChanged:connected");
            Intent netstateintent = new Intent();
            netstateintent.setAction("com.ralrovik.ums.action.networkchange");
            netstateintent.putExtra("xmppstatus", 0);
            sendBroadcast(netstateintent);
            if (mNetStatusQueue == null) {
                mNetStatusQueue = new ConcurrentLinkedQueue<String>();
            }
            // The first connected report after startReceiver is not queued, because startReceiver
            // clears this flag and only the end of this method sets it again. Every later
            // connected report adds "connected".
            if (fristConnectivityAction) {
                mNetStatusQueue.add("connected");
            }
            XmppManager.getInstance().FileLog("IMService:handleStateChanged:net isConn.");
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
        fristConnectivityAction = true;
    }

    private boolean keepReceiver = false;
    private Thread mMessageReceiverThread;//message receiver thread
    private XmlPullParser parser;

    private void startReceiver() {
        // If the parser cannot be created, the error is only printed, parser stays null, and
        // startup continues.
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
        } catch (XmlPullParserException xppe) {
            xppe.printStackTrace();
        }
        XmppManager xmppManager = XmppManager.getInstance();
        mOnMessageListenerList = xmppManager.getMessageListener();

        // Each worker thread is created once per service instance. Later calls only start a thread
        // that is not alive.
        if (mMessageReceiverThread == null) {
            mMessageReceiverThread = new Thread(new MessageReceiverRunnable(xmppManager));
        }

        // keepReceiver becomes true only on the path that actually starts the receiver thread.
        if (mMessageReceiverThread != null && mMessageReceiverThread.isAlive() == false) {
            keepReceiver = true;
            mMessageReceiverThread.setName("message receiver thread");
            mMessageReceiverThread.start();
        }

        // The read queue is created together with its thread, so it stays null until the first
        // startReceiver call. After that it is never replaced.
        if (xmppReadThread == null) {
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
        // This lets the next connectivity report skip the "connected" queue entry.
        // handleStateChanged sets the flag back to true when it returns.
        fristConnectivityAction = false;

        LogUtil.i("IMService", " startReceiver run ");
        XmppManager.getInstance().FileLog("IMService  startReceiver run>>>>>>>>");
    }

    private boolean fristConnectivityAction = false;
    private boolean isFromLoginWaitting = true;
    private WiFiBroadCastReceiver receiver = new WiFiBroadCastReceiver();
    private SDBroadCastReceiver sdReceiver = new SDBroadCastReceiver();

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil.i("IMService", " onCreate  ");
        XmppManager.getInstance().FileLog("IMService onCreate >>>>>>>>>>>");

        AASManager.getInstence().setIMServiceStarted(true);
        isFromLoginWaitting = SettingIpUtils.getInstance(RalroVikDroid.getContext()).isLoginFromWaitting();
        // A background login runs only when the login did not come from the waiting screen and no
        // AAS login is already in progress.
        if (isFromLoginWaitting) {
            LogUtil.i("IMService", "onCreate aas login from loginwaitting >>>>>>>>>>>>>>>>>>>>>");
            XmppManager.getInstance().FileLog("IMService  onCreate aas login from loginwaitting :>account: ");
        } else {
            LogUtil.i("IMService", "aas login in background >>>>>>>>>>>>>>>>>>>>>");
            XmppManager.getInstance().FileLog("IMService  aas login in background:>>>>>>>>>>>>>>>>>>>>>  ");
            UserLoginHistoryInfo loginInfo = LoginUtils.getLoginUser();
            // If LoginUtils returns no user, the stored current user from the login database is
            // used. If both are null, no login is sent, but the receivers still start.
            if (loginInfo == null) {
                LogUtil.i("sns", "LoginUtils.getLoginUser() >>>>>>>>>>>>>>>>>>>>> null");
                loginInfo = LoginDBHelper.getInstance(RalroVikDroid.getContext()).getCurrentUserInfo();
            }
            if (loginInfo != null) {
                LogUtil.i("IMService", "aas login info : getAccount "
                        + loginInfo.getAccount());
                XmppManager.getInstance().FileLog("IMService aas login info : getAccount " + loginInfo.getAccount());
                if (AASManager.getInstence().isLoging() == false) {
                    // A new 6-character random string is made for each relogin attempt and kept in
                    // randomStr.
                    randomStr = StringUtil.randomString(6);
                    AASManager.getInstence().login(loginInfo.getAccount(),
                            loginInfo.getPassword(),
                            randomStr, this,
                            ActionHandlerListener.ActionTypes.RELOGIN);
                }
            }
        }

        // startReceiver runs before the receivers are registered, so the threads exist and the
        // flag is already cleared before any connectivity broadcast can arrive.
        startReceiver();

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.ralrovik.action.kickoff");
        filter.addAction("networkRetryAction");
        registerReceiver(receiver, filter);

        IntentFilter sdfilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        sdfilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media mount and unmount intents carry a file: data URI, so the filter needs this scheme
        // to match them.
        sdfilter.addDataScheme("file");
        registerReceiver(sdReceiver, sdfilter);
    }
}
