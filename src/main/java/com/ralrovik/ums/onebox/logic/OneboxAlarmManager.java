/*
 * Schedules two one-shot wake-up alarms, one for MMS and one for email, each broadcasting to
 * OneboxAlarmReceiver with an action string naming which alarm fired. One shared instance keeps a
 * PendingIntent per alarm id in a map, guarded by synchronizing on that map, so setAlarm can reuse
 * it and the cancel methods can cancel what was scheduled. requestOneboxMessage acts only on the
 * MMS action: it asks the server for messages since the user's last stored time, and on a worker
 * thread resends status for messages the DAO reports as failed. Results come back through the
 * ActionHandlerListener callbacks, which mark those messages or broadcast the fetch outcome to two
 * receivers.
 */
package com.ralrovik.ums.onebox.logic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.onebox.logic.action.OneboxRequestAction;
import com.ralrovik.ums.onebox.logic.action.OneboxRequestActionImpl;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Schedules periodic requests to retrieve new messages from the server.
 */
public class OneboxAlarmManager implements ActionHandlerListener {
    private static final String TAG = "AlarmTimeManager";

    /**
     * Alarm ids serve both as map keys and as PendingIntent request codes, so each kind of alarm
     * gets its own distinct PendingIntent.
     */
    public static final int EMAIL_ALARM = 4098;
    public static final int MMS_ALARM = 4097;
    /**
     * Action strings set on the alarm intent; resetOneboxAlarm(String), requestOneboxMessage and
     * the actionType extra in notiyfUI use them to tell MMS from email.
     */
    public static final String MMS_RECEIVER = "com.ralrovik.onebox.logic.MMS_REQUEST";
    public static final String EMAIL_RECEIVER = "com.ralrovik.onebox.logic.EMAIL_REQUEST";
    /**
     * Delays in milliseconds: 6*60*1000 = 360,000 (six minutes) for email and 60*60*1000 =
     * 3,600,000 (one hour) for MMS.
     */
    public static final long EMALI_TIME = 6 * 60 * 1000;
    public static final long MMS_TIME = 60 * 60 * 1000;

    private static OneboxAlarmManager onlyInstance = null;
    /**
     * At most one PendingIntent per alarm id, created lazily by setAlarm; every read and write
     * happens inside synchronized(mPendingIntents).
     */
    private HashMap<Integer, PendingIntent> mPendingIntents = new HashMap<Integer, PendingIntent>();
    private OneboxRequestAction oneboxRequestAction;

    private OneboxAlarmManager() {
        super();
        oneboxRequestAction = new OneboxRequestActionImpl();
    }

    /**
     * Synchronized so two threads calling at once cannot each build an instance.
     */
    public synchronized static OneboxAlarmManager getInstence() {
        if (onlyInstance == null) {
            onlyInstance = new OneboxAlarmManager();
        }
        return onlyInstance;
    }

    /**
     * reset both the mms and the email retrieve events
     */
    public void resetOneboxAlarm() {
        // Because AlarmManager.set with the same PendingIntent replaces its earlier alarm, this
        // restarts both countdowns rather than adding alarms.
        setAlarm(MMS_ALARM, MMS_TIME);
        setAlarm(EMAIL_ALARM, EMALI_TIME);
    }

    /**
     * reset the retrieve event matching the given action
     */
    public void resetOneboxAlarm(String action) {
        // The null check must come first since equals is called on the argument; unknown actions
        // only log and schedule nothing.
        if (action == null) {
            return;
        }
        if (action.equals(MMS_RECEIVER)) {
            // MMS
            LogUtil.d(TAG, "will reset the mms event");
            setAlarm(MMS_ALARM, MMS_TIME);
        } else if (action.equals(EMAIL_RECEIVER)) {
            // EMAIL
            LogUtil.d(TAG, "will reset the email event");
            setAlarm(EMAIL_ALARM, EMALI_TIME);
        } else {
            LogUtil.d(TAG, "nothing.......");
        }

    }

    /**
     * set a one-shot alarm
     * @param id
     *           MMS_ALARM: mms retrieve
     *           EMAIL_ALARM: email retrieve
     * @param times
     *           delay in milliseconds
     */
    public void setAlarm(int id, long times) {
        synchronized (mPendingIntents) {
            // The intent is rebuilt on every call but only used when no PendingIntent is cached; a
            // cached one keeps the intent it was created with.
            PendingIntent pendingIntent = mPendingIntents.get(id);
            Intent intent = new Intent(RalroVikDroid.getContext(), OneboxAlarmReceiver.class);
            if (id == MMS_ALARM) {
                intent.setAction(MMS_RECEIVER);
            } else if (id == EMAIL_ALARM) {
                intent.setAction(EMAIL_RECEIVER);
            }
            if (pendingIntent == null) {
                // With flags 0 the system hands back an existing matching PendingIntent if there
                // is one, otherwise creates it.
                pendingIntent = PendingIntent.getBroadcast(RalroVikDroid.getContext(), id, intent, 0);
                mPendingIntents.put(id, pendingIntent);
            }
            AlarmManager am = (AlarmManager) RalroVikDroid.getContext().getSystemService(
                    Context.ALARM_SERVICE);
            // RTC_WAKEUP uses wall-clock time and wakes the device; calling setAlarm(EMAIL_ALARM,
            // EMALI_TIME) at time T fires once at T + 360,000, and nothing repeats unless setAlarm
            // is called again.
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + times, pendingIntent);
            LogUtil.i("sns",
                    "OneboxAlarmManager setMMSAlarm :" + intent.getAction() + " id: " + times
                            + mPendingIntents.size());
        }
    }

    /**
     * cancel the alarm for the given id and forget its stored pending intent
     * @param id
     *            MMS_ALARM: mms retrieve
     *            EMAIL_ALARM: email retrieve
     */
    public void cancelAlarm(int id) {
        AlarmManager am = (AlarmManager) RalroVikDroid.getContext().getSystemService(
                Context.ALARM_SERVICE);
        synchronized (mPendingIntents) {
            // Ids never scheduled are ignored; removing the entry makes the next setAlarm create a
            // fresh PendingIntent.
            if (mPendingIntents.get(id) != null) {
                am.cancel(mPendingIntents.get(id));
                mPendingIntents.remove(id);
                LogUtil.i("sns", "OneboxAlarmManager cancelAlarm : key: " + id);
            }
        }
    }

    /**
     * Cancels every stored alarm, then empties the map so later setAlarm calls start with fresh
     * PendingIntents.
     */
    public void cancelAllAlarm() {
        AlarmManager am = (AlarmManager) RalroVikDroid.getContext().getSystemService(
                Context.ALARM_SERVICE);
        synchronized (mPendingIntents) {
            Collection<PendingIntent> pis = mPendingIntents.values();
            for (PendingIntent pendingIntent : pis) {
                am.cancel(pendingIntent);
                LogUtil.i("sns", "OneboxAlarmManager All cancelAlarm :");
            }
            mPendingIntents.clear();
        }
    }

    /**
     * request onebox message
     */
    public void requestOneboxMessage(String action) {
        // The last-sync key is "MMS/VMS:" plus the user id, defaulting to 20000101000000 when
        // absent; with no user info userId stays null and the key becomes "MMS/VMS:null".
        OneboxConfigXML oneboxConfigXML = new OneboxConfigXML();
        String userId = null;
        if(AASManager.getInstence().getUserInfo() != null){
            userId = AASManager.getInstence().getUserInfo().getUserid();
        }
        // An email or null action does nothing here; for MMS the server request passes this as
        // listener, so its outcome reaches actionSuccess or actionFailure.
        if (action != null && action.equals(MMS_RECEIVER)) {
            String MmsTime = oneboxConfigXML.read("MMS/VMS:"
                    + userId, "20000101000000");
            LogUtil.i(TAG, "MmsTime:" + MmsTime);
            // request oneboxmessage from onebox server
            oneboxRequestAction.getUniMsgByTimer(this, "2", 1, 64, 1, MmsTime, "", userId);

            // set mms message status
            new Thread(new Runnable() {
                // The DAO query runs off the calling thread; failed message ids are sent to the
                // server with status "1" and this as listener.
                @Override
                public void run() {
                    // query failed list
                    List<String> msgIdList = OneboxController.getInstance().getMessageDao()
                            .queryFailedStatusMsg();
                    LogUtil.e(TAG, "----MsgIdList:" + msgIdList);

                    // A null or empty list sends no request.
                    if (msgIdList != null && !msgIdList.isEmpty()) {
                        OneboxController.getInstance().getOneboxRequestAction()
                                .setMsgStat(OneboxAlarmManager.this, msgIdList, "1");
                    }
                }
            }).start();

        }
    }

    @Override
    public void actionSuccess(ActionTypes action, String msg) {
        // On SET_MSG_STAT success the failed list is queried again on a worker thread and those
        // ids are marked updated; timer fetches just broadcast result 0 for their kind.
        switch (action) {
            case SET_MSG_STAT:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<String> msgIdListSucess = OneboxController.getInstance()
                                .getMessageDao().queryFailedStatusMsg();
                        OneboxController.getInstance().getMessageDao()
                                .updateSucessSetStatusMsg(msgIdListSucess);
                    }
                }).start();
                break;
            case GET_UNI_MSG_MMS_BY_TIMER :
                notiyfUI(MMS_RECEIVER,0);
                break;
            case GET_UNI_MSG_EMAIL_BY_TIMER : 
                notiyfUI(EMAIL_RECEIVER,0);
                break;
            default:
                break;
        }
    }

    @Override
    public void actionFailure(ActionTypes action, ErrorTypes errorType, String msg) {
        // Timer fetch failures broadcast result -1; any other failed action, SET_MSG_STAT
        // included, falls to default and is ignored.
        switch (action) {
        case GET_UNI_MSG_MMS_BY_TIMER:
            notiyfUI(MMS_RECEIVER,-1);
            break;
        case GET_UNI_MSG_EMAIL_BY_TIMER : 
            notiyfUI(EMAIL_RECEIVER,-1);
            break;
        default:
            break;
    }
    }
    /**
     * 通知界面获取数据的结果
     * @param result
     */
    private void notiyfUI(String actionType,int result){
        Intent intent = new Intent();
        intent.putExtra("actionType", actionType);
        intent.putExtra("result", result);
        intent.setAction("com.ralrovik.onebox.ui.OneBoxReceiver");
        RalroVikDroid.getContext().sendBroadcast(intent);
        intent.setAction("com.ralrovik.MainFrameReceiver");
        RalroVikDroid.getContext().sendBroadcast(intent);
    }

}
