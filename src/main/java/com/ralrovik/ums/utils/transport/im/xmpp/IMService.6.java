package com.ralrovik.ums.utils.transport.im.xmpp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.logic.LoginFlowManager;
import com.ralrovik.ums.aas.model.UserLoginHistoryInfo;
import com.ralrovik.ums.aas.ui.DyncPasswdActivity;
import com.ralrovik.ums.aas.utils.LoginUtils;
import com.ralrovik.ums.contact.logic.ContactManager;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.onebox.logic.OneboxAlarmManager;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.utils.Base64Util;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.db.LoginDBHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.ImFriend;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.MultiEndNotify;
import com.ralrovik.ums.utils.transport.syncml.pim.SettingConfig;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class IMService extends Service implements ActionHandlerListener {

    private static int[] $SWITCH_TABLE$com$ralrovik$ums$utils$impl$ActionHandlerListener$ActionTypes;
    private static int[] $SWITCH_TABLE$com$ralrovik$ums$utils$impl$ActionHandlerListener$ErrorTypes;
    private static long currentTime;
    /**
     * This is static, so it is shared by every instance in the process and keeps the time from the
     * first class load.
     */
    private static long aasRetryTime = System.currentTimeMillis();
    private Thread mMessageReceiverThread;
    private String randomStr;
    public BlockingQueue<Packet> xmppReadQueue;
    private Thread xmppReadThread;
    private Thread xmppWriteThread;
    private boolean keepReceiver = false;
    private boolean keepRead = true;
    private boolean keepWrite = true;
    private WiFiBroadCastReceiver receiver = new WiFiBroadCastReceiver();
    private int aasCounts = 0;
    private SDBroadCastReceiver sdReceiver = new SDBroadCastReceiver();
    private ConcurrentLinkedQueue<String> mNetStatusQueue = new ConcurrentLinkedQueue<>();

    // 通知中心,接收事件通知消息
    private void processMessageEvent(Packet packet) {
        // Packets that are not chat messages are ignored. So are messages with no event or no
        // event id.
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
                    if ("1".equals(eventid)) {
                        ContactManager.getInstence().getMyProfile(this);
                    } else if ("2".equals(eventid)) {
                        LogUtil.i("IMService", "EVENT_TYPE_TWO");
                    } else if ("3".equals(eventid)) {
                        LogUtil.i("IMService", "EVENT_TYPE_THREE");
                    } else if ("4".equals(eventid)) {
                        LogUtil.i("IMService", "EVENT_TYPE_FOUR");
                    } else if ("5".equals(eventid)) { // 5=绑定通知消息
                        if (eventData != null && eventData.getSnsData() != null) {
                            String snsBase64 = eventData.getSnsData();
                            // The payload is Base64 and is decoded with the platform default
                            // charset before being read as JSON.
                            String jsonStr = new String(Base64Util.decode(snsBase64));
                            LogUtil.i("IMService", "snsBase64 json is >>>>>>>>>>>>>>>>>>>>>>>>>>>> " + jsonStr);
                            checkAndUpdateSnsBindInfo(jsonStr);
                        }
                    } else if ("7".equals(eventid)) {
                        LogUtil.i("IMService", "EVENT_TYPE_SEVEN");
                    } else if ("8".equals(eventid)) { // 8==email通知消息
                        // Email notices are only logged. Nothing is stored.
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
            // For ICQ, the connector suffix is stripped from the jid before deleting, so the
            // stored jid must be in the stripped form to match.
            if ("icq.im".equals(snsType) && !TextUtils.isEmpty(jid) && jid.contains("\\40icq.im-connector.com")) {
                jid = jid.replace("\\40icq.im-connector.com", "");
            }
            friend.setJid(jid);
            String operObject = multendmsg.getOperObject();
            // Unlike add and update, the removed name keeps its "\40" escapes. It is only logged.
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
        // Binding is not supported. The service is only started.
        LogUtil.d("MyService", "onBind");
        XmppManager.getInstance().FileLog("IMService onBind>>>>");
        return null;
    }

    @Override
    public void onDestroy() {
        // The loop flags are cleared first. Only the thread references are dropped; nothing here
        // interrupts or joins the threads.
        keepReceiver = false;
        keepRead = false;
        keepWrite = false;

        mMessageReceiverThread = null;
        xmppReadThread = null;
        xmppWriteThread = null;

        xmppReadQueue.clear();
        // The shared XmppManager queues are cleared too, so pending writes and awaited responses
        // are lost when the service stops.
        XmppManager.getInstance().xmppWriteQueue.clear();
        XmppManager.getInstance().waitResponseQueue.clear();
        LogUtil.i("ReceiverService", "delete ReceiverService listener ok !");
        // Both receivers must have been registered, or the platform throws on unregister.
        unregisterReceiver(receiver);
        unregisterReceiver(sdReceiver);
        XmppManager.getInstance().FileLog("IMService onDestroy>>>>");
        AASManager.getInstence().setIMServiceStarted(false);
        super.onDestroy();
    }

    @Override
    public void actionSuccess(ActionTypes actionType, String result) {
        Intent intent = null;
        // The case labels are the values the lookup table holds for each ordinal, not the ordinals
        // themselves, so the table and these labels must change together.
        switch ($SWITCH_TABLE$com$ralrovik$ums$utils$impl$ActionHandlerListener$ActionTypes()[actionType.ordinal()]) {
            case 2:
                // The boot flag is cleared before the broadcast, so the login notice for an
                // automatic login after boot is sent once.
                if (AASManager.getInstence().isBootCompletedAutoLogin()) {
                    AASManager.getInstence().setBootCompletedAutoLogin(false);
                    AASManager.getInstence().setLaunchAction(2);
                    Intent aasIntent = new Intent();
                    aasIntent.setAction("com.ralrovik.ums.loginnotify");
                    aasIntent.putExtra("isAccountPwdError", false);
                    sendBroadcast(aasIntent);
                }
                AASManager.getInstence().setLoginSucceed(true);
                XmppManager.getInstance().FileLog("IMService AAS RELOGIN actionsuccess,now login xmpp>>>> isRecconing= " + XmppManager.getInstance().isReconning());
                // The first successful login starts the full login flow. Later ones only reconnect
                // XMPP, and not while a reconnect is already running.
                if (!LoginFlowManager.getInstance(RalroVikDroid.getContext()).isLoginFlowCalled()) {
                    LoginFlowManager.getInstance(RalroVikDroid.getContext()).initLoginFlow(this);
                } else if (!XmppManager.getInstance().isReconning()) {
                    XmppManager.getInstance().reconLoginXmppServer(this);
                }
                aasCounts = 0;
                break;
            case 3:
                OneboxAlarmManager.getInstence().resetOneboxAlarm();
                NotifyActionManager.getInstence().changeContactAction(5);
                // 针对AAS用户手机匹配做处理
                if (SettingConfig.getInstance().getIsContactMatch()) {
                    boolean isFirst = SettingConfig.getInstance().getIsFirstLogin();
                    // On first login, server contacts are deleted first. The upload of local
                    // contacts waits for the delete result (action 231).
                    if (isFirst) { // 首次登陆需要删除IM服务器上的所有联系人
                        LogUtil.i("IMService", "The first time Login,need delete all contacts in server ");
                        ContactManager.getInstence().reqDelAllContacts(this);
                    } else {
                        ContactManager.getInstence().reqGetAllFriendsProfiles(this, isFirst);
                    }
                }
                break;
            case 7:
                UserLoginHistoryInfo userHistory = LoginUtils.getLoginUser();
                // The current user falls back to the database. If both lookups return null,
                // getAccount throws.
                if (userHistory == null) {
                    LogUtil.i("sns", "LoginUtils.getLoginUser() >>>>>>>>>>>>>>>>>>>>> null" );
                    userHistory = LoginDBHelper.getInstance(RalroVikDroid.getContext()).getCurrentUserInfo();
                }
                intent = new Intent(this, DyncPasswdActivity.class);
                intent.putExtra("randomStr", randomStr);
                // The stored account is sent with a "+7" prefix added.
                intent.putExtra("msisdn", "+7" + userHistory.getAccount());
                intent.putExtra("aaaPasswd", userHistory.getPassword());
                intent.putExtra("accountNeedVerify", true);
                intent.putExtra("FromNewBreakLoginRetry", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case 48:
                Intent i = new Intent("com.ralrovik.syncprofle.notify");
                i.putExtra("synctype", "sync_profile");
                sendBroadcast(i);
                break;
            // The first-login flag is cleared and contacts are uploaded whether the delete
            // succeeded or failed, so a failed delete is not retried on every login.
            case 231:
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
        switch ($SWITCH_TABLE$com$ralrovik$ums$utils$impl$ActionHandlerListener$ActionTypes()[actionType.ordinal()]) {
            case 2:
                if (AASManager.getInstence().isBootCompletedAutoLogin()) {
                    AASManager.getInstence().setBootCompletedAutoLogin(false);
                    Intent aasIntent = new Intent();
                    aasIntent.setAction("com.ralrovik.ums.loginnotify");
                    if (errCode != null) {
                        // Codes 12, 14 and 15 wipe the saved password together with the auto-login
                        // and remember flags, so the next start asks for credentials.
                        switch ($SWITCH_TABLE$com$ralrovik$ums$utils$impl$ActionHandlerListener$ErrorTypes()[errCode.ordinal()]) {
                            case 12:
                            case 14:
                            case 15:
                                UserLoginHistoryInfo userInfo = LoginDBHelper.getInstance(RalroVikDroid.getContext()).getCurrentUserInfo();
                                if (userInfo != null) {
                                    userInfo.setPassword("");
                                    userInfo.setAutoLogin(false);
                                    userInfo.setRememberPsd(false);
                                    LoginDBHelper.getInstance(RalroVikDroid.getContext()).updataLoginHistoryNote(userInfo);
                                }
                                LoginUtils.setLoginUser(null);
                                AASManager.getInstence().setLaunchAction(0);
                                aasIntent.putExtra("isAccountPwdError", true);
                                break;
                            case 16:
                                // The dynamic-password prompt opens only when the app's activity
                                // is on top. Otherwise the launch action 3 is recorded for later.
                                if (OneboxController.getInstance().isTopActivity()) {
                                    getDyncPasswd();
                                } else {
                                    AASManager.getInstence().setLaunchAction(3);
                                    aasIntent.putExtra("isAccountPwdError", false);
                                }
                                break;
                            default:
                                AASManager.getInstence().setLaunchAction(3);
                                aasIntent.putExtra("isAccountPwdError", false);
                                break;
                        }
                    } else {
                        AASManager.getInstence().setLaunchAction(3);
                        aasIntent.putExtra("isAccountPwdError", false);
                    }
                    sendBroadcast(aasIntent);
                } else {
                    boolean needReLogin = true;
                    if (errCode != null) {
                        switch ($SWITCH_TABLE$com$ralrovik$ums$utils$impl$ActionHandlerListener$ErrorTypes()[errCode.ordinal()]) {
                            // A dynamic-password error stops the automatic retry, because the user
                            // has to enter a code.
                            case 16:
                                needReLogin = false;
                                if (OneboxController.getInstance().isTopActivity()) {
                                    getDyncPasswd();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // aasCounts is only logged and reset here. It does not limit retries.
                    aasCounts++;
                    currentTime = System.currentTimeMillis();
                    XmppManager.getInstance().FileLog("IMService:actionFailure:currentTime:" + currentTime + ":AASRetryTime:" + aasRetryTime + ":AAS_Counts:" + aasCounts);
                    LogUtil.i("IMService", "actionFailure:currentTime:"+currentTime+":AASRetryTime:"+aasRetryTime+":AAS_Counts:"+aasCounts);
                    // The two-minute window (120000 ms) is measured from aasRetryTime, which is
                    // set once when the class loads and is not updated here. For example, a
                    // failure 90 s after load still retries, and one at 130 s gives up.
                    if (XmppManager.getInstance().isConnectedFlag() && currentTime - aasRetryTime < 120000L) {
                        LogUtil.i("IMService", "actionFailure:AAS login retry!");
                        if(needReLogin) {
                            // The retry only queues a "connected" status. Nothing is queued when
                            // the error was the dynamic-password case.
                            mNetStatusQueue.add("connected");
                        }
                    }

                    // When a connection object exists and is both connected and authenticated,
                    // neither branch runs and the failure is only counted.
                    if (XmppManager.getInstance().mConnection != null && (!XmppManager.getInstance().mConnection.isConnected() || !XmppManager.getInstance().mConnection.isAuthenticated())) {
                        // Once the window has passed, the counter resets, XMPP is marked broken
                        // and listeners get xmppstatus 5.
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
            case 7:
                // Network and certificate errors show their toast and return before errMsg is
                // checked.
                if (errCode != null) {
                    switch ($SWITCH_TABLE$com$ralrovik$ums$utils$impl$ActionHandlerListener$ErrorTypes()[errCode.ordinal()]) {
                        case 1:
                            showToast(R.string.please_try_later_or_check_the_network);
                            return;
                        case 2:
                            showToast(R.string.please_try_later_or_check_the_network);
                            return;
                        case 4:
                            showToast(R.string.connect_failed);
                            return;
                        case 23:
                            showToast(R.string.certificate_date_error);
                            return;
                        default:
                            break;
                    }
                }
                // errMsg is compared as a server result code string. A null or unknown code is
                // only logged.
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
            case 34:
            	// This is the same first-login choice as a successful action 3: delete server
            	// contacts first, otherwise fetch friend profiles.
            	boolean isFirst = SettingConfig.getInstance().getIsFirstLogin();
                if (isFirst) { // 首次登陆需要删除IM服务器上的所有联系人
                    LogUtil.i("IMService", "The first time Login,need delete all contacts in server ");
                    ContactManager.getInstence().reqDelAllContacts(this);
                } else {
                    ContactManager.getInstence().reqGetAllFriendsProfiles(this, isFirst);
                }
                break;
            case 231:
                SettingConfig.getInstance().setFirstLogin(false);
                LogUtil.i("IMService", "Delete all contacts succeed, now upload all local contacts");
                ContactManager.getInstence().reqUploadContactToCABServer(this, true);
                break;
            default:
                break;
        }
    }

    /**
     * Presence is set offline and friends are marked away before the heartbeat stops and the
     * contact action changes.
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

}
