/*
 * A singleton queues outgoing messages and hands them one at a time to the request action from
 * OneboxController, passing itself as the callback. sendMessageControl enqueues a message and
 * tries to dispatch it, and actionMessage chooses sendSMS or webSendMMS by the message's send
 * type. When actionSuccess or actionFailure arrives for SEND_SMS or WEB_SEND_MMS, registered
 * listeners are told the result and the next queued message starts. The queue, the busy flag, the
 * in-flight message and isMms are shared across these calls, so a message waits until the previous
 * one's callback clears the flag.
 */
package com.ralrovik.ums.onebox.logic;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.more.setting.utils.SettingSharedPrefrences;
import com.ralrovik.ums.onebox.logic.dao.SendMessageNotifyListener;
import com.ralrovik.ums.onebox.model.SendMessageInfo;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class OneboxMsgSendManager implements ActionHandlerListener {

    private final static String TAG = "OneboxMsgSendManager";
    /**
     * SEND_* values are matched against SendMessageInfo.getSendType() in actionMessage;
     * TRANS_MSG_TYPE_* values are passed to webSendMMS as the transfer type.
     */
    public final static int SEND_TYPE_SMS = 1;
    public final static int SEND_TYPE_MMS = 2;
    public final static int SEND_TYPE_VCARD = 12;
    public final static int SEND_SHOW_LOCAL = 5;
    public final static int TRANS_MSG_TYPE_SM = 3;
    public final static int TRANS_MSG_TYPE_MM = 4;
    public final static int SEND_STICKER_TYPE = 6;

    public static final String IM_STICKER = "im-sticker";
    public static final String IM_LOCSHARE = "im-locshare";

    /**
     * clearSendManager drops this reference without synchronization, so the next getInstence call
     * builds a fresh manager with an empty queue and no listeners.
     */
    private static OneboxMsgSendManager onlyInstance = null;
    /**
     * Set on each dispatch and read when the callback arrives to choose notifyMMSResult or
     * notifySMSResult; location and sticker sends go through webSendMMS but set it false, so their
     * results reach listeners through notifySMSState.
     */
    private boolean isMms;
    protected OneboxController controller = OneboxController.getInstance();
    /**
     * FIFO order: messages are dispatched in the order sendMessageControl offered them.
     */
    private Queue<SendMessageInfo> notifyQueue = new LinkedList<SendMessageInfo>();
    /**
     * True from dispatch until actionNextMessage runs in a callback; while true, new messages only
     * wait in the queue.
     */
    private boolean isSMSorMMSSending = false;
    private List<SendMessageNotifyListener> sendMsgNotifyListenerList = new ArrayList<SendMessageNotifyListener>();
    /**
     * The message currently in flight, read by notifyConversationUi; poll replaces it with null
     * once the queue is empty.
     */
    private SendMessageInfo sendCompleteMsg;

    private OneboxMsgSendManager() {
    }

    public static synchronized OneboxMsgSendManager getInstence() {
        if (onlyInstance == null) {
            onlyInstance = new OneboxMsgSendManager();
        }
        return onlyInstance;
    }

    public static void clearSendManager() {
        onlyInstance = null;
    }


    /**
     * If a send is already running, actionMessage returns without dispatching, and this message is
     * picked up after the current callback.
     */
    public void sendMessageControl(SendMessageInfo sendMsg) {
        notifyQueue.offer(sendMsg);
        LogUtil.i(TAG, "DirectMessageSendManager Add a message!!");
        actionMessage();
    }

    /**
     * Synchronized so two callers cannot both see the flag false and dispatch two messages at
     * once.
     */
    private synchronized void actionMessage() {
        if (isSMSorMMSSending == false) {
            sendCompleteMsg = notifyQueue.poll();
            if (sendCompleteMsg != null) {
                LogUtil.i(TAG, "DirectMessageSendManager Start a message!!");
                // The flag is raised before the request is issued so that a sendMessageControl
                // call made meanwhile does not start a second send.
                isSMSorMMSSending = true;
                if (sendCompleteMsg.getSendType() == SEND_TYPE_MMS) {
                    // send type : MMS
                    controller
                            .getOneboxRequestAction()
                            .webSendMMS(this,
                                    sendCompleteMsg.getRcverList(),
                                    sendCompleteMsg.getSubject(),
                                    sendCompleteMsg.getFilePathList(),
                                    sendCompleteMsg.getContent(),
                                    sendCompleteMsg.getAttime(),
                                    sendCompleteMsg.getSendMsgList(),
                                    sendCompleteMsg.getSessionIdList(),
                                    TRANS_MSG_TYPE_SM, null, sendCompleteMsg.getConvId(), 0);
                    isMms = true;
                } else if (sendCompleteMsg.getSendType() == SEND_TYPE_VCARD) {
                    // Same call as plain MMS except that the last argument is SEND_TYPE_VCARD (12)
                    // instead of 0.
                    controller
                            .getOneboxRequestAction()
                            .webSendMMS(this,
                                    sendCompleteMsg.getRcverList(),
                                    sendCompleteMsg.getSubject(),
                                    sendCompleteMsg.getFilePathList(),
                                    sendCompleteMsg.getContent(),
                                    sendCompleteMsg.getAttime(),
                                    sendCompleteMsg.getSendMsgList(),
                                    sendCompleteMsg.getSessionIdList(),
                                    TRANS_MSG_TYPE_SM, null, sendCompleteMsg.getConvId(), SEND_TYPE_VCARD);
                    isMms = true;
                } else if (sendCompleteMsg.getSendType() == SEND_TYPE_SMS) {
                    // send type : SMS
                    controller.getOneboxRequestAction().sendSMS(this,
                            sendCompleteMsg.getRcverList(),
                            sendCompleteMsg.getContent(),
                            sendCompleteMsg.getAttime(),
                            sendCompleteMsg.getSendMsgList(),
                            sendCompleteMsg.getSessionIdList(), 1, sendCompleteMsg.getConvId());
                    isMms = false;
                } else if (sendCompleteMsg.getSendType() == SEND_SHOW_LOCAL) {
                    // send type : SEND LOCATION
                    SettingSharedPrefrences prefrence =
                            new SettingSharedPrefrences(RalroVikDroid.getContext());
                    // The location-sharing setting picks the transfer type: enabled sends as
                    // TRANS_MSG_TYPE_MM (4), otherwise TRANS_MSG_TYPE_SM (3); it is stored on the
                    // message and then read back for the call.
                    boolean isSetSendMMS = prefrence.isMmsShareLocation();
                    LogUtil.v(TAG, "----show location----");
                    int transmsgType = TRANS_MSG_TYPE_SM;
                    if (isSetSendMMS) {
                        transmsgType = TRANS_MSG_TYPE_MM;
                    }
                    sendCompleteMsg.setTransmsgType(transmsgType);
                    sendCompleteMsg.setExtendType(IM_LOCSHARE);
                    controller.getOneboxRequestAction()
                            .webSendMMS(this,
                                    sendCompleteMsg.getRcverList(),
                                    sendCompleteMsg.getSubject(),
                                    sendCompleteMsg.getFilePathList(),
                                    sendCompleteMsg.getContent(),
                                    sendCompleteMsg.getAttime(),
                                    sendCompleteMsg.getSendMsgList(),
                                    sendCompleteMsg.getSessionIdList(),
                                    sendCompleteMsg.getTransmsgType(), sendCompleteMsg.getExtendType(),
                                    sendCompleteMsg.getConvId(), 0
                            );
                    isMms = false;
                } else if (sendCompleteMsg.getSendType() == SEND_STICKER_TYPE) {
                    // A sticker needs a non-empty subject, which carries the sticker reference;
                    // with an empty subject the message is skipped, no listener is notified and no
                    // callback is awaited.
                    if (!StringUtil.isNullOrEmpty(sendCompleteMsg.getSubject())) {
                        sendCompleteMsg.setTransmsgType(TRANS_MSG_TYPE_MM);
                        sendCompleteMsg.setExtendType(IM_STICKER);
                        controller.getOneboxRequestAction()
                                .webSendMMS(this,
                                        sendCompleteMsg.getRcverList(),
                                        sendCompleteMsg.getSubject(),
                                        sendCompleteMsg.getFilePathList(),
                                        sendCompleteMsg.getContent(),
                                        sendCompleteMsg.getAttime(),
                                        sendCompleteMsg.getSendMsgList(),
                                        sendCompleteMsg.getSessionIdList(),
                                        sendCompleteMsg.getTransmsgType(),
                                        sendCompleteMsg.getExtendType(),
                                        sendCompleteMsg.getConvId(), 0
                                );
                        isMms = false;
                        // The analytics event is sent after the request is issued, using the same
                        // subject string.
                        sendTickerType(sendCompleteMsg.getSubject());
                    } else {
                        actionNextMessage();
                    }
                } else {
                    // An unrecognised send type is dropped silently and the queue moves on.
                    actionNextMessage();
                }
            } else {
                // Queue empty: the manager goes idle until the next sendMessageControl.
                isSMSorMMSSending = false;
            }
        }
    }


    /**
     * Clearing the flag first is what lets actionMessage poll again; consecutive skipped messages
     * recurse once per skip.
     */
    private void actionNextMessage() {
        isSMSorMMSSending = false;
        actionMessage();
    }

    /**
     * Does nothing when no message is in flight; otherwise passes the in-flight message's
     * send-list id, old id and local time to the matching listener method.
     */
    private void notifyConversationUi(SendMessageNotifyListener.TipType type, String time, int state) {
        if (sendCompleteMsg != null) {
            if (isMms) {
                LogUtil.i(TAG, "彩信Msg:" + sendCompleteMsg.getSendMsgList().getMsg());
                notifyMMSResult(type,
                        sendCompleteMsg.getSendMsgList().getMessageId(),
                        sendCompleteMsg.getOldMsgId(),
                        sendCompleteMsg.getSendMsgList().getLocalTimeMillis(),
                        time, state);
            } else {
                LogUtil.i(TAG, "短信Msg:" + sendCompleteMsg.getSendMsgList().getMsg());
                notifySMSResult(type,
                        sendCompleteMsg.getSendMsgList().getMessageId(),
                        sendCompleteMsg.getOldMsgId(),
                        sendCompleteMsg.getSendMsgList().getLocalTimeMillis(),
                        time, state);
            }
        }
    }

    /**
     * Only SEND_SMS and WEB_SEND_MMS advance the queue; any other action type is ignored and
     * leaves the busy flag set.
     */
    @Override
    public void actionSuccess(ActionTypes action, String time) {
        LogUtil.d("SendTest", "call back to sender");
        switch (action) {
            case SEND_SMS:
            case WEB_SEND_MMS:
                // State 1 is passed to listeners for success; actionFailure passes 3.
                notifyConversationUi(SendMessageNotifyListener.TipType.SUCCESS, time, 1);
                LogUtil.i(TAG, "OneboxMsgSendManager" + "-------------------" + " SUCCESS!");
                actionNextMessage();
                break;
        }
    }

    @Override
    public void actionFailure(ActionTypes action, ErrorTypes errorType, String time) {
        switch (action) {
            case SEND_SMS:
            case WEB_SEND_MMS:
                notifyConversationUi(SendMessageNotifyListener.TipType.FAILED, time, 3);
                LogUtil.i(TAG, "OneboxMsgSendManager" + "-------------------" + " ERROR");
                actionNextMessage();
                break;
        }
    }

    /**
     * Listeners are called while the list lock is held; adding or removing a listener from inside
     * a callback would change the ArrayList during its iteration, which its iterator rejects.
     */
    public void notifySMSResult(SendMessageNotifyListener.TipType sendType, String msgId, String oldMsgId, long localTimeMillis, String time, int state) {
        synchronized (sendMsgNotifyListenerList) {
            for (SendMessageNotifyListener op : sendMsgNotifyListenerList) {
                op.notifySMSState(sendType, msgId, oldMsgId, localTimeMillis, time, state);
                LogUtil.i(TAG, "+++++++++++++++notifyMessageResult!<<" + op.getClass().getName());
            }
        }
    }

    public void notifyMMSResult(SendMessageNotifyListener.TipType sendType, String msgId, String oldMsgId, long localTimeMillis, String time, int state) {
        synchronized (sendMsgNotifyListenerList) {
            for (SendMessageNotifyListener op : sendMsgNotifyListenerList) {
                op.notifyMMSState(sendType, msgId, oldMsgId, localTimeMillis, time, state);
                LogUtil.i(TAG, "+++++++++++++++notifyMessageResult!<<" + op.getClass().getName());
            }
        }
    }

    /**
     * A listener already registered is not added twice, so it receives each notification once.
     */
    public void setSendMessageListener(SendMessageNotifyListener listener) {
        synchronized (sendMsgNotifyListenerList) {
            if (!sendMsgNotifyListenerList.contains(listener)) {
                sendMsgNotifyListenerList.add(listener);
            }
        }
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    public void removeSendMessageistener(SendMessageNotifyListener listener) {
        synchronized (sendMsgNotifyListenerList) {
            if (sendMsgNotifyListenerList.contains(listener)) {
                sendMsgNotifyListenerList.remove(listener);
            }
        }
    }


    /**
     * Extracts the text between the first '/' and the first ']'. For "[abc/smile]", idx_first is 4
     * and idx_second is 10, giving "smile". With no '/', idx_first is -1 and the name starts at
     * index 0.
     */
    public void sendTickerType(String tikerType) {

        int idx_first = tikerType.indexOf("/");
        int idx_second = tikerType.indexOf("]");
        // Returns when ']' is missing (-1) or comes before the '/'; a ']' directly after '/'
        // passes and yields an empty name.
        if (idx_second < idx_first + 1) {
            return;
        }
        String stickerName = tikerType.substring(idx_first + 1 , idx_second);

        // Reported with category "Sticker", action "Send" and the sticker name as label.
        GAHelper.getInstance().sendEvent("Sticker", "Send", stickerName, null);
    }

}
