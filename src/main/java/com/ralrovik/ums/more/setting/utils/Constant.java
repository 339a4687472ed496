/*
 * Holds shared constants for the settings code: receive-policy values, service ids, server
 * response codes, request codes, message kinds, action verbs and CDATA delimiters.
 */
package com.ralrovik.ums.more.setting.utils;

/**
 * Contains only static final fields. Values are compared exactly as they stand, so any changed
 * string or number must still match what the server or other screens send.
 */
public class Constant {
    //MsgReceivePolicy
    public static final int CLOSE_POLICY = 1;
    /**
     * SettingSharedPrefrences returns CLOSE_POLICY as the receive policy when none is stored.
     */
    public static final int OPEN_POLICY = 2;

    //service ids
    public static final String SEND_SERVICE = "000001";//发送验证
    public static final String RECEIVE_SERVICE = "000002";//接收验证
    public static final String TIME_MSG_SERVICE = "100002";//定时短信
    public static final String HISTORY_SERVICE = "100003";//短信历史记录服务
    public static final String EXCHANGE_SERVICE = "100005";//短信分发服务
    public static final String FIREWALL_SERVICE = "100006";//短信过滤服务
    public static final String SMS_WAREHOUSE_SERVICE = "100007";//云存储
    public static final String SMS_CHAT_SERVICE = "100008";//聊一聊
    public static final String SMS_EMAIL_SERVICE = "100009";//邮件提醒
    public static final String SMS_RECEIPT_SERVICE = "100010";//回执通知
    public static final String SMS_SHIFT_SERVICE = "100011";//短信转移
    public static final String SMS_COPY_SERVICE = "100012";//短信拷贝
    public static final String SMS_SIGN_SERVICE = "100013";//短信签名
    public static final String SMS_AUTO_REPLY_SERVICE = "100014";//短信自动代回
    public static final String NEW_EMAIL_REACH_SERVICE = "100015";//新邮件到达服务
    public static final String COMMUNICATION_INTEGRATION_SERVICE = "100018";// 集成通信服务（SCO）

    //service response
    public static final String TO_ACTIVATE = "0";
    public static final String ACTIVATE = "1";
    /**
     * TO_ACTIVATE and CODE_SUCCESS share the string "0", so which meaning applies depends on the
     * field being read, not on the value.
     */
    public static final String CODE_SUCCESS = "0";
    public static final String HAVE_NO_MONEY = "203020015";
    public static final String SERVER_NOT_EXIST = "203002201";
    public static final String IS_EXIST = "203024100";


    //RequestCode
    public static final int EDIT_EMAIL_PAGE = 10003;
    /**
     * Each request code here has a distinct value, which lets an activity handling several results
     * tell them apart.
     */
    public static final int BLACK_LIST_PAGE = 10002;
    public static final int EDIT_MESSAGE_PAGE = 10004;
    public static final int MESSAGE_SHIFT_PAGE = 10000;
    public static final int MESSAGE_COPY_PAGE = 10001;
    public static final int VIBRATION_PAGE = 1007;
    public static final int ADD_MESSAGE_PAGE = 1008;
    public static final int LOOKUSERMESSAGE = 1009;
    public static final int ADD_EMAIL_PAGE = 1010;
    public static final int PACKAGE1_PAGE = 10005;
    public static final int PACKAGE2_PAGE = 10006;
    public static final int DIAL = 10010;
    //short type
    public static final int SMS = 5000;
    /**
     * SMS, MMS and EMAIL take the consecutive values 5000 to 5002.
     */
    public static final int MMS = 5001;
    public static final int EMAIL = 5002;
    //white black list MAX 
    public static final int MAX_LENGTH_OF_BLACK = 19;

    //msginfolist
    public static final int DELETE_ALL_MSG = 2000;
    public static final int REMOVE_ALL_MSG = 2001;

    //action type
    public static final String ACTION_ADD = "add";
    public static final String ACTION_MODIFY = "modify";
    public static final String ACTION_QUERY = "query";
    public static final String ACTION_DELETE = "delete";

    //all service response full data's content tag
    public static final String SP_CDATA_PREFIX = "<![CDATA[";
    /**
     * Together with SP_CDATA_PREFIX, this wraps text in an XML CDATA section, whose content a
     * parser passes through without reading markup characters in it.
     */
    public static final String SP_CDATA_SUFIX = "]]>";
}
