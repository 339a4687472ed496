/*
 * Holds shared int and String constants for message status, box, read state, message type, phone
 * presence and broadcast actions; it has no state and no logic.
 */
package com.ralrovik.ums.onebox.utils;

public class OneboxConstants {
    public static final int NO_BALANCE = 661;// 无余额
    public static final String MSG_STATUS_ON = "00";
    // the state of click item in sms/mms/vms list
    public static final int STATUS_SENDING = 2;
    public static final int STATUS_SUCESS = 1;
    public static final int STATUS_FAIL = 3;

    /**
     * MSG_STATUS_ACT (0) pairs with MSG_STATUS_UN_ACT (1) below.
     */
    public static final int MSG_STATUS_ACT = 0;
    // msgbox type
    public static final int IN_BOX = 1;
    public static final int SENT_BOX = 2;
    public static final int TRASH_BOX = 3;
    public static final int TIMING_BOX = 4;
    public static final int DRAFT_BOX = 5;
    public static final int OUT_BOX = 6;

    public static final int ASSIS_TYPE = 8;

    // msg state
    public static final int UN_READ = 0;
    public static final int READ = 1;

    public static final int MSG_STATUS_UN_ACT = 1;
    /**
     * Result codes: 0 for success and -1 for failure.
     */
    public static final int SUCCESS = 0;
    public static final int FAILURE = -1;
    /**
     * Broadcast action strings; an intent reaches a receiver only if the action matches the
     * registered string exactly.
     */
    public static final String UD_ONEBOX_ACTION_RECEIVER = "com.ralrovik.onebox.ui.OneBoxReceiver";
    public static final String UD_MAIN_ACTION_RECEIVER = "com.ralrovik.MainFrameReceiver";
    // 短信--接收数量key
    public static final String MAX_TIME_SMS = "SMS:";
    public static final String MAX_TIME_OUTBOX_SMS_AND_MMS = "SMS_MMS:";
    // 彩信和语音信息--接收数量key
    public static final String MAX_TIME_MMS_AND_VMS = "MMS/VMS:";
    // 邮件--接收数量key
    public static final String MAX_TIME_EMAIL = "E_MAIL:";

    /**
     * Type codes compared against message mimetypes; NotificationUtil checks MTYPE_VCARD and also
     * compares against raw numbers that have no constant here.
     */
    public static final int MTYPE_SMS = 0;// 短信
    public static final int MTYPE_IM = 1;// 即时消息
    public static final int MTYPE_MMS = 2;// 多媒体消息
    public static final int MTYPE_UMS = 4;// 通信事件消息。
    public static final int MTYPE_EMAIL = 5;
    public static final int MTYPE_VOICEMAIL = 6;
    public static final int MTYPE_FAX = 7;
    public static final int MTYPE_VCARD = 12;
    public static final int MTYPE_LOCATION = 11;

    /**
     * Presence flag values: 0 means not in phone, 1 means in phone.
     */
    public static final int NOT_IN_PHONE = 0;
    public static final int IN_PHONE = 1;

    public OneboxConstants() {
    }

}
