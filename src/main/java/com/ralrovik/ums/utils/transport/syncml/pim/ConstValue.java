/*
 * Collects the shared constants of the sync module: preference key prefixes, local store paths,
 * sync function names, action codes, result codes, sync step numbers, interval and URL paths, and
 * limits. The class holds only static final fields and no state. Java copies primitive and String
 * constants into the classes that use them, so after a value change those classes must be rebuilt
 * too.
 */
package com.ralrovik.ums.utils.transport.syncml.pim;

public class ConstValue {
    /**
     * These key codes are negative, so they differ from every positive code in this class.
     */
    public static final int SOFT_LEFT_BUTTON = -6;
    public static final int SOFT_RIGHT_BUTTON = -7;
    /**
     * Prefixes for preference keys: DataStore appends an underscore and the user id, so each user
     * keeps a separate last-sync time for the CAB server type and for every other type.
     */
    public static final String LASTTIME_FILENAME = "LastTime";
    public static final String MEM_LASTTIME_FILENAME = "MemLastTime";
    public static final String OFFLINE_FILENAME = "OffLineName";
    public static final String SOURCE_DB = "./contact";
    public static final String TARGET_DB = "./contact";
    public static final String MB_SOURCE_DB = "./con";
    public static final String MB_TARGET_DB = "./con";

    /**
     * Function names for a sync run; FastSyncObserver passes the literals "renew" and "fast"
     * rather than these fields, so those texts must stay equal to RENEW and FAST.
     */
    public static final String MAP = "map";
    public static final String RENEW = "renew";
    public static final String INIT = "init";
    public static final String FAST = "fast";
    public static final String BACK_UP = "backUp";
    public static final String RESTORE = "restore";
    public static final String GROUPRENEW = "grouprenew";
    public static final String UPLOAD = "upload";
    public static final String UP = "up";
    public static final String REQ_SYNC_DATA = "reqSync";
    public static final String ONLINEHELP = "onlinehelp";
    public static final String GROUPBACK = "groupback";
    public static final String SYNC = "sync";
    public static final String GROUPBACK_ONE = "back1";
    public static final String GROUPBACK_TWO = "back2";
    public static final String PHONENUMBER = "sms://10658114";
    public static final int SOFT_BACK_BUTTON = -11;
    /**
     * Action codes run from 1 to 19 with no gaps, so each value in this group is distinct.
     */
    public static final int PRESENCE_ACTION = 1;
    public static final int FRIENDLIST_ACTION = 2;
    public static final int OFFLINEMESSAGE_ACTION = 3;
    public static final int MESSAGESENDERROR_ACTION = 4;
    public static final int MESSAGE_ACTION = 5;
    public static final int ADDFRIEND_ACTION = 6;
    public static final int MULTIEND_ACTION = 7;
    public static final int ADDFRIENDRESP_ACTION = 8;
    public static final int GETAVATAR_ACTION = 9;
    public static final int GET_CONNECTOR = 10;
    public static final int QUERY_BIND_PARAM = 11;
    public static final int PUSH_AVATAR_VERSION = 12;
    public static final int OFFLINE_ACTION = 13;
    public static final int ONLINE_ACTION = 14;
    public static final int RELATION_ACTION = 15;
    public static final int DELFRIENDRSP_ACTION = 16;
    public static final int UMSPRESENCE = 17;
    public static final int SERVER_KICKOFF_THIRDIM = 18;
    public static final int EVENT_ACTION = 19;
    public static final int MAX_GUID_SIZE = 32;

    /**
     * 131072 is 128 * 1024 bytes; the upload limit of 100000 stays below it.
     */
    public static final int MAX_MSG_SIZE = 131072;// 128k
    public static final int MAX_UP_MSG_SIZE = 100000;

    public static final int MIN_RECORD_NUMBER = 1;
    public static final int MIN_CONTENT_LEN = 1;
    public static final int MIN_RMS_FILENAME_LEN = 1;
    public static final int MAX_RMS_FILENAME_LEN = 32;

    /**
     * Numeric result codes; 200 and 201 are the only values here below 400.
     */
    public static final int SUCC = 200;
    public static final int REPLACE_SUCC = 201;
    public static final int USER_SYNCING = 403;
    public static final int LOGIN_INFO_ERROR = 401;
    public static final int CREN_AGAIN = 407;
    public static final int SERVER_BUSY = 503;
    public static final int SLOW_SYNC = 508;
    public static final int DEFAULT_SERVER_ERROR = 500;

    public static final int DB_DEAL_ERROR = 510;
    public static final int SERVER_FAILURE = 511;
    public static final int SYNC_FAILURE = 512;
    public static final int SYNCML_VERSION_UNSURPPORT = 513;

    /**
     * Preference keys: DataStore uses SyncInterval and SyncRetry as they are, and appends "_" plus
     * the user id to SyncLocalMapped and ContactListsVersion.
     */
    public static final String CAB_SYNC_INTERVAL = "SyncInterval";
    public static final String CAB_SYNC_RETRY = "SyncRetry";
    public static final String CAB_SYNC_LOCAL_MAPPED = "SyncLocalMapped";
    public static final String CONTACT_LISTS_VERSION = "ContactListsVersion";

    // 同步开始-->msm
    public static final int SYNC_START = 1;
    // 获取私有库信息-->sms
    public static final int SYNC_SERVER_CAB = 1;
    // 获取云库信息-->sms
    public static final int SYNC_SERVER_MEMBANK = 2;
    // 获取其他服务信息-->sms
    public static final int SYNC_SERVER_OTHER = 3;
    // 初始化参数-->msm
    public static final int SYNC_INIT = 3;
    // 本地分析请求-->sms
    public static final int SYNC_LOCAL_ANALYSE = 2;
    // 发送开始-->sms
    public static final int SYNC_SEND = 4;
    // 接受开始-->msm
    public static final int SYNC_RECEIVE = 5;
    // 映射开始-->msm
    public static final int SYNC_MAPPING = 6;
    // 同步结束-->msm
    public static final int SYNC_END = 7;

    /**
     * 5 * 60 * 1000 = 300000 ms, the value DataStore.getInterval returns when no interval is
     * saved.
     */
    public final static long DAFAULT_INTERVAL = 5 * 60 * 1000;
    public final static String CONN_MODE_CMNET = "CMNET";
    public final static String CONN_MODE_CMWAP = "CMWAP";
    /**
     * DataStore returns "0" as the last time when none is saved, and FastSyncObserver then chooses
     * renew instead of fast.
     */
    public static final String DEFAULT_LASTTIME = "0";
    /**
     * Relative request paths; the three info paths share /yjb/info and differ only in the oprtype
     * value.
     */
    public static final String ONLINEHELP_INFO_URL = "/yjb/info?oprtype=15";
    public static final String CHARGE_INFO_URL = "/yjb/info?oprtype=04";
    public static final String OP_REGISTER_INFO_URL = "/yjb/info?oprtype=03";
    public static final String YJB = "/yjb";
    public static final String OP_STATE_URL = "/info2";
    public static final String SYNC_URL = "/sync";
    public static final String YJBSYNC = "/yjb/sync";
    public static final String OP_REGISTER = "op_register";
    public static final String CHARGE = "charge";
    public static final String REGISTER = "register";

    /**
     * Relation sync states 0 to 3, from none to delete, plus an upload limit of 30.
     */
    public static final int RELATION_UPLOAD_LIMIT = 30;
    public static final int RELATION_SYNC_NONE = 0;
    public static final int RELATION_SYNC_CREATE = 1;
    public static final int RELATION_SYNC_UPDATE = 2;
    public static final int RELATION_SYNC_DELETE = 3;

    public static final String SERVRE_ERROR = "800";
    public static final String SYS_EDITION_URL = "NokiaS40_51_";
    public static final String HELP_VERSION_URL = "_0317A";
    public static final String VERSION_URL = "PIMClient_0000_Nokia_S40_51_VB1.0.0";

    /**
     * Group results are texts, so they must be compared with equals, not as numbers.
     */
    public static final String GRUOP_SUCC = "000";
    public static final String GRUOP_FAIL = "999";

    public static final int CAB_PARAMS_LIMIT = 100;
    public static final String FRIEND = "friend";
    public static final String DN = "dn";
    public static final String PHONE = "123456";
    public static final String PASSWORD_INFO = "MM";
}
