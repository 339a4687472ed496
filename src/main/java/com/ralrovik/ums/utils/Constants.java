/*
 * Holds the app's shared constant values: intent and broadcast keys, request codes, status codes,
 * storage paths, SIP, SDP and MIME header names, and instant-message extension fields and type
 * strings. They are grouped into nested abstract classes that are read only through their static
 * fields. Every field except Format.COUNTRY_CODE_NUMBER is a compile-time constant, so Java copies
 * its value into each class that uses it, and changing a value means recompiling those users.
 * Format.subStr is the only method, and it cuts a phone number out of a user URI. Several names
 * share one value, so code that compares against a value cannot tell which name it came from.
 */
package com.ralrovik.ums.utils;

/**
 * MRS Constants Class that uses constant or default value
 * 
 */
public abstract class Constants {

    /** M2S sericce communication **/
    public final static String NETWORK_CHANGE_ACTION = "com.ralrovik.ums.action.networkchange";
    /**
     * These three are string keys. The AAS_FAIL_* integers below are separate numeric codes.
     */
    public final static String IS_MAINFRAME_AAS_FAIL = "ismainframeaasfail";
    public final static String RET_AAS_ACCOUNTPWD_ERROR = "isAccountPwdError";
    public final static String AAS_FAIL_CODE = "aasfailresult";
    /** AAS response value **/
    public final static int AAS_FAIL_ACCOUNT_LOCKED = 1;
    /**
     * The four failure codes run 1 to 4 with no gaps and no repeats, so each reason can be told
     * apart by value alone.
     */
    public final static int AAS_FAIL_PASSWD_ERROR = 2;
    public final static int AAS_FAIL_ACCOUNT_NOTEXIST = 3;
    public final static int AAS_FAIL_ACCOUNTPASSWD_ERROR = 4;

    /** XMPP status **/
    public final static String XMPP_CONNECT_STATUS = "xmppstatus";
    public final static String XMPP_RE_STATUS = "xmpprelogin";
    public final static int XMPP_RE_STATUS_ACTION = 123;
    /**
     * XMPP_STATE_FAIL (3), XMPP_STATE_SUCC (4) and AAS_STATE_FAIL (5) are distinct, so one status
     * field can carry any of them without ambiguity.
     */
    public final static int XMPP_STATE_FAIL = 3;
    public final static int XMPP_STATE_SUCC = 4;
    public final static int AAS_STATE_FAIL = 5;
    /**
     * phone mrs or not
     * **/
    public final static int NUMBER_TYPE_UMS = 0;
    /**
     * The number kinds take the values 0, 1 and 2.
     */
    public final static int NUMBER_TYPE_RALROVIK = 1;
    public final static int NUMBER_TYPE_NORMAL = 2;
    /***
     * Network state
     **/
    public final static int NETWORK_STATE_CHANGE_CONNECT = 0;
    /**
     * The three network states take the values 0, 1 and 2, with the change-and-connect case at 0.
     */
    public final static int NETWORK_STATE_DISCONNECT = 1;
    public final static int NETWORK_STATE_CONNECT = 2;

    /***
     * default msg type|Log
     **/
    public final static int DEF_MSGTYPE_DISABLE_NETWORK = 102;
    /**
     * These message types sit in the 102 to 104 range.
     */
    public final static int DEF_MSGTYPE_ENABLE_NETWORK = 103;
    public final static int DEF_MSGTYPE_APN_WAP = 104;
    /***
     * RequestCode
     **/
    public final static int MESSAGE_SHIFT_PAGE = 10000;
    /**
     * The request codes count up from MESSAGE_SHIFT_PAGE: 0x2711 is 10001, one above 10000, and
     * the run ends at 0x271F, which is 10015. Each value is distinct, so a result handler can tell
     * which page returned.
     */
    public final static int MESSAGE_COPY_PAGE = 0x2711;
    public final static int BLACK_LIST_PAGE = 0x2712;
    public final static int EDIT_EMAIL_PAGE = 0x2713;
    public final static int EDIT_MESSAGE_PAGE = 0x2714;
    public final static int ADD_MESSAGE_PAGE = 0x2715;
    public final static int LOOKUSERMESSAGE = 0x2716;
    public final static int DIAL = 0x2717;
    public final static int NEWCHAT = 0x2718;
    public final static int WHITE_PAGE = 0x2719;
    public final static int ADD_TWITTER_PAGE = 0x271A;
    public final static int ADD_WHITE = 0x271B;
    /**
     * ADD_EMAIL_PAGE is 0x271D (10013) and FORWARD_MESSAGE_PAGE is 0x271C (10012), so value order
     * here does not follow declaration order. 0x271A is 10010 and 0x271B is 10011.
     */
    public final static int ADD_EMAIL_PAGE = 0x271D;
    public final static int FORWARD_MESSAGE_PAGE = 0x271C;
    public final static int CHOOSE_RULE_INFO = 0x271E;
    public final static int SELECT_CONTACT_RULE_PAGE = 0x271F;
    /**
     * EVENT_TYPE
     * **/

    public final static String EVENT_TYPE_ONE = "1";
    public final static String EVENT_TYPE_TWO = "2";
    public final static String EVENT_TYPE_THREE = "3";
    public final static String EVENT_TYPE_FOUR = "4";
    public final static String EVENT_TYPE_FIVE = "5";
    public final static String EVENT_TYPE_SIX = "6";
    public final static String EVENT_TYPE_SEVEN = "7";
    public final static String EVENT_TYPE_EIGHT = "8";
    public final static String EVENT_TYPE_NINE = "9";
    public final static String EVENT_TYPE_TEN = "10";
    /**
     * EVENT_TYPE_TIMING holds the same string "4" as EVENT_TYPE_FOUR, and EVENT_TYPE_READ holds
     * the same "6" as EVENT_TYPE_SIX. An equals check against either name matches both.
     */
    public final static String EVENT_TYPE_TIMING = "4";
    public final static String EVENT_TYPE_READ = "6";
    /**
     * LauncherActivity Launch Action
     **/
    public static final int LAUNCH_ACTION_LOGINACTIVITY = 0;
    public static final int LAUNCH_ACTION_GUIDEACTIVITY = 1;
    public static final int LAUNCH_ACTION_MAINACTIVITY_ONLINE = 2;
    public static final int LAUNCH_ACTION_MAINACTIVITY_OFFLINE = 3;
    public static final int LAUNCH_ACTION_LOGINWAITTING = 4;
    /**
     * -1 lies outside the 0 to 4 range of the launch actions above, so it can be told apart from
     * every real action.
     */
    public static final int INVALIDE_ACTION_LAUNCH = -1;

    /**
     * LoginActivity related
     **/
    public final static String LOGIN_WAITING_FLAG = "loginactivityneedwaitting";
    public final static String LOGIN_WAITING_ACTION = "com.ralrovik.ums.loginnotify";

    public final static String GROUPCONTACT_BROAD_CAST_ACTION = "com.ralrovik.ums.contacti.ui.FriendBroadCastReceiver";
    public final static int GROUPCONTACT_TYPE_FRIEND = 3;
    public final static int GROUPCONTACT_TYPE_CONTACT = 4;
    public final static int GROUPCONTACT_TYPE_CONTACT_AND_FRIEND = 5;
    /**
     * GROUPCONTACT_TYPE_INIT_DATA and GROUPCONTACT_SERVICE_BY_SNS are both 6. They cannot both be
     * case labels in one switch, and a 6 reads as either.
     */
    public final static int GROUPCONTACT_TYPE_INIT_DATA = 6;
    public final static int GROUPCONTACT_SERVICE_BY_SNS = 6;
    public final static int GROUPCONTACT_SERVICE_BY_GOOGLE_TALK = 7;
    public final static int GROUPCONTACT_DELETE_GROUP = 8;
    public final static int GROUPCONTACT_TYPE_CONTACT_FRIEND_CLEARSEARCH = 9;
    public final static int GROUPCONTACT_TYPE_CONTACT_UNBIND_FRIEND = 10;
    /**
     * VCARD_INTENT,use to get vcard data and flag whether need add tO
     **/
    public final static String VCARD_ADD_TO_INTENT = "isFromVcardInfo";
    /**
     * The intent extra keys below are plain strings. A sender and receiver must use the same
     * constant for a value to be found.
     */
    public final static String IS_VCARD_ADD_TO_INTENT = "isAddToContact";
    public final static String VCARDFILE_INTENT = "vcardfilename";
    public final static String IS_SENDVCARD_INTENT = "isSendVcardIntent";
    public final static String CONTACTINFO_INTENT = "contactInfo";
    public final static String IS_SELECT_CONTACT_FROM_MIX = "isFromMixBySelect";

    public final static String TRANSFERRED_NATIVE_MESSAGE = "7";
    /**
     * VCARD_FILE is the bare extension with no dot, while VCARDFILE_SUFFIX includes it. For
     * example, "vcard-" + "abc" + ".vcf" gives "vcard-abc.vcf".
     */
    public final static String VCARD_FILE = "vcf";
    public final static String VCARDFILE_PREFIX = "vcard-";
    public final static String VCARDFILE_SUFFIX = ".vcf";
    public final static String DEFAULT_VCARD_FILENAME = "Contact.vcf";
    /**
     * Group Option type relevancy
     */
    public final static int SINGLECHOICE = 1;
    /**
     * For the choice mode, single choice is 1 and multiple choice is 0.
     */
    public final static int MULTICHOICE = 0;
    /**
     * These avatar flags are strings, "0" and "1", not ints, so they must be compared with equals.
     */
    public final static String AUTO_AVATAR = "0";
    public final static String MANUAL_AVATAR = "1";
    /**
     * check duplicated contacts
     **/
    public final static String CHECK_DUPLICATED_CONTACT_BROAD = "com.ralrovik.ums.more.setting.ui.settingcontact";

    /**
     * The line separator is fixed to CR LF whatever the platform, unlike System.lineSeparator().
     */
    public final static String LINE_SEPARATOR = "\r\n";

    /**
     * This suffix is the same "_group" tail that RegexStr.REGEX_GROUP_CHAT_URI requires at the end
     * of a URI.
     */
    public final static String GROUP_URI_SUFFIX = "_group";
    /**
     * All tag for contacts retracting
     **/
    public final static String TAG_ALL_CONTACTS = "all_tag";
    public final static String TAG_BACKUP_CONTACTS = "backup_tag";
    public final static String TAG_UMS_CONTACTS = "ums_tag";
    public final static String TAG_REFRESH_CONTACTS = "refresh_tag";
    public final static String TAG_MERGE_CONTACTS = "merge_contacts_tag";
    public final static String TAG_SOURCE_OF_CONTACTS = "source_of_contacts_tag";
    public final static String TAG_RECOVER_CONTACTS = "contact_recover_tag";

    public final static String TAG_AGENT_FRIENDS = "agent_tag";
    public final static String TAG_FACEBOOK_FRIENDS = "facebook_tag";
    public final static String TAG_VKONTAKTE_FRIENDS = "vkontakte_tag";
    public final static String TAG_ODNOKLASSNIKI_FRIENDS = "odnoklassniki_tag";
    public final static String TAG_ICQ_FRIENDS = "icq_tag";
    public final static String TAG_GOOGLE_TALK_FRIENDS = "google_talk_tag";

    public final static String ACTION_OPEN_CONTACT_GROUP_MEN = "open_contact_group_menu";

    public abstract static class Charset {
        /**
         * These charset names are the standard Java names accepted by String.getBytes(String) and
         * new String(byte[], String).
         */
        public static final String UTF_8 = "UTF-8";
        public static final String GBK = "GBK";

    }

    public abstract static class URI {
    }

    public abstract static class Format {
        /**
         * This value is built once, when Format is first initialised, by reading the country code
         * from SettingManager and appending "%s". A later change to the country code is not picked
         * up. Any first use of Format, including a call to subStr, runs this read. The result is
         * meant as a String.format template, so format(COUNTRY_CODE_NUMBER, "123") gives the
         * stored code followed by "123".
         */
        public static final String COUNTRY_CODE_NUMBER = SettingManager.getInstance().getCountryCode()
                + "%s";
        /**
         * String.format(TEL_ACCOUNT, "123") gives "tel:123".
         */
        public static final String TEL_ACCOUNT = "tel:%s";
        /**
         * The quoted 'T' is a literal letter between the date and time parts. The pattern has no
         * milliseconds and no time zone.
         */
        public static final String TIME_T = "yyyy-MM-dd'T'HH:mm:ss";

        /**
         * Returns the part of a user URI that holds the number, choosing by whether '@' and '+'
         * occur. A null or empty input is returned as it is. When a '+' is present, the result
         * starts three characters after it, skipping the '+' and the next two characters.
         */
        public static String subStr(String userURI) {
            // Starting from the input means every case not matched below returns the URI
            // unchanged, including null and empty.
            String phone = userURI;
            LogUtil.i("out", "old userURI ==> " + userURI);
            if (!StringUtil.isNullOrEmpty(userURI)) {
                if (userURI.indexOf("@") >= 0) {
                    if (userURI.indexOf("+") >= 0) {
                        // With both '@' and '+' present, the result is the text between the third
                        // character after the first '+' and the first '@'. For example,
                        // "+xy123@host" gives "123". If the '@' comes before that start point,
                        // substring throws StringIndexOutOfBoundsException.
                        phone = userURI
                                .substring(
                                        userURI.indexOf("+")
                                                + 2
                                                + 1, userURI.indexOf("@"));
                    } else {
                        // With '@' but no '+', everything before the first '@' is kept. For
                        // example, "user@host" gives "user".
                        phone = userURI.substring(0, userURI.indexOf("@"));
                    }
                } else if (userURI.indexOf("@") < 0) {
                    if (userURI.indexOf("+") >= 0) {
                        // With '+' but no '@', the result runs from three characters past the '+'
                        // to the end. For example, "tel:+xy123" gives "123". A '+' within the last
                        // two characters makes the start index exceed the length, and substring
                        // throws.
                        phone = userURI
                                .substring(
                                        userURI.indexOf("+") + 2 + 1);
                    }
                }
            }
            // Both log lines go through LogUtil under the "out" tag, so the input and output can
            // be compared in the log.
            LogUtil.i("out", "new userURI to phone ==> " + phone);
            return phone;
        }
    }

    public abstract static class ChangeState {
        public static final String WITH_LIST = "with_list";
        public static final String REFREASH = "refreash";
    }

    public abstract static class YesOrNo {
        public static final String YES = "YES";
        public static final String NO = "NO";
    }

    public abstract static class SnsImConstant {
        /**
         * These paths have no leading slash, so they are relative. The SD and no-SD variants come
         * in pairs for the same kind of file.
         */
        public static final String BIG_FEED_IMAGE_PATH_DIR = "sdcard/ralrovik/save";
        public static final String NO_SD_BIG_FEED_IMAGE_PATH_DIR = "data/data/com.ralrovik.ums/save";
        public static final String HEAD_IMAGE_PATH_DIR = "sdcard/ralrovik/.head_image";
        public static final String NO_HEAD_IMAGE_PATH_DIR = "data/data/com.ralrovik.ums/head_image";
    }

    public abstract static class OneboxConstant {

        /**
         * 69 is the sum of the SMS (1), MMS (4) and VMS (64) bit flags below, so it asks for all
         * three kinds at once.
         */
        public static final int GET_UNI_MSG_SMS_MMS_VMS = 69;

        /**
         * UNREAD "0" and READ "1" hold the same strings as READ_FLG_UNREAD and READ_FLG_READ.
         */
        public static final String UNREAD = "0";

        public static final int GET_UNI_MSG_FAX = 128;

        public static final String DISPLAY_NAME = "DisplayName";
        public static final String CONTACT_ID = "contactId";

        public static final String IS_GROUP_MESSAGE = "groupMessage";

        public static final String IS_NEWMESSAGE = "newMessage";

        /* 通讯录中联系人 */
        public static final String IS_INPHONE = "1";

        public static final String IS_NOT_INPHONE = "0";

        public static final String SERVICE_TYPE = "serviceType";

        /**
         * There are two sets of type codes. EMAIL_TYPE and MTYPE_EMAIL are both "5", but VMS_TYPE
         * is "4" while MTYPE_VMS is "6", so a voice-message code from one set does not match the
         * other.
         */
        public static final String EMAIL_TYPE = "5";

        public static final String VMS_TYPE = "4";

        public static final String SMS_TYPE = "0";

        public static final String MMS_TYPE = "2";

        public static final String BOX_TYPE = "boxType";

        public static final String EMAIL = "Email";

        public static final String USR = "Usr";

        public static final String SEND = "Send";

        public static final String RECEIVE = "Receive";

        public static final String MESSAGE_TEXT_DIR = "data/data/com.ralrovik.ums/text";

        /* 打开新短信页面传递参数 */
        public static final String TEMP_CONTACT = "tempContact";

        public static final String UMS_OR_EMAIL = "ums_or_email";

        /**
         * The three text types are "0", "1" and "2", with "2" marking content that has both plain
         * text and HTML.
         */
        public static final String TXT_TYPE_TXT = "0";

        public static final String TXT_TYPE_HTML = "1";

        public static final String TXT_TYPE_TXT_AND_HTML = "2";

        public final static String EMAIL_NAME = "emailName";

        public final static String READ = "1";

        public final static String SEARCH_TYPE = "9";

        public final static String LTYPE_NORMAL = "20";
        public final static String LTYPE_CUT_OFF = "200";

        /**
         * The catalog lists are comma-separated strings of box numbers. In these strings outbox is
         * "1" and inbox is "2", the reverse of the TAG_INBOX (1) and TAG_OUTBOX (2) ints, so one
         * cannot be mapped to the other by number.
         */
        public final static String ALL_BOX_CTLG = "1,2,3,4,5";

        public final static String OUTBOX_AND_INBOX_CTLG = "1,2,4";

        public final static String OUTBOX_CTLG = "1";

        public final static String INBOX_CTLG = "2";

        public final static String INBOX_MERGE_OUTBOX_CTLG = "1,2";

        public final static String JID = "jid";

        public static final int TAG_INBOX = 1;

        public static final int TAG_OUTBOX = 2;
        // 删除类型，1为标记删除，2为彻底删除
        public static final String OPERATE_COMPLETE_DELETE = "2";

        /**
         * MTYPE_SMS and MTYPE_MMS take their values from SMS_TYPE ("0") and MMS_TYPE ("2"), so
         * changing those changes these too.
         */
        public final static String MTYPE_SMS = SMS_TYPE;

        public final static String MTYPE_MMS = MMS_TYPE;
        /**
         * These two are the root directories that the /file attachment paths below are built from.
         */
        public final static String NO_SD_ATTACHMENT_DIR = "data/data/com.ralrovik.ums";
        public final static String ATTACHMENT_DIR = "sdcard/ralrovik";
        /**
         * This expands to "data/data/com.ralrovik.ums/file". ATTACHMENT_PATH_DIR likewise gives
         * "sdcard/ralrovik/file".
         */
        public final static String NO_SD_ATTACHMENT_PATH_DIR = NO_SD_ATTACHMENT_DIR
                + "/file";
        public final static String ATTACHMENT_PATH_DIR = ATTACHMENT_DIR
                + "/file";
        public final static String HOME_NO_SD_DIR = "ralrovik";
        /**
         * The temp directories are written out in full rather than built from ATTACHMENT_DIR and
         * NO_SD_ATTACHMENT_DIR. Changing those roots does not move the temp directories.
         */
        public final static String ATTACHMENT_PATH_DIR_TEMP = "sdcard/ralrovik/temp";

        public final static String NO_SD_ATTACHMENT_PATH_DIR_TEMP = "data/data/com.ralrovik.ums/temp";
        /**
         * TAG_TRASH (3), TAG_TIMING (4) and TAG_DRAFT (5), together with TAG_INBOX (1) and
         * TAG_OUTBOX (2), fill the values 1 to 5 with no repeats.
         */
        public static final int TAG_TRASH = 3;
        public static final int TAG_DRAFT = 5;
        public static final int TAG_TIMING = 4;
        public static final int RECEIVER_TYPE_NUMBER = 0;
        public static final int RECEIVER_TYPE_IM = 1;
        /**
         * Each GET_UNI_MSG_* value is a single bit, so kinds can be combined with | and tested
         * with &. SMS is 1, MMS 4, EMAIL 32, VMS 64, FAX 128, LOCATION 2048 (1024 * 2) and VCARD
         * 4096 (1024 * 4).
         */
        public static final int GET_UNI_MSG_SMS = 1;
        public static final int GET_UNI_MSG_EMAIL = 32;
        public static final int GET_UNI_MSG_MMS = 4;
        public static final int GET_UNI_MSG_VCARD = 1024 * 4;
        public static final int GET_UNI_MSG_VMS = 64;
        public static final int GET_UNI_MSG_LOCATION = 1024 * 2;
        /**
         * The update codes take the values 2, 3 and 4.
         */
        public static final int UPDATE_CHAT_DATA = 2;
        public static final int UPDATE_DELETE_COUNT = 3;
        public static final int UPDATE_MIX_CHAT_DATA = 4;

        public static final int MESSAGE = 2;
        public static final int IM = 1;
        /**
         * MESSAGE_AND_IM is 3, which equals IM (1) | MESSAGE (2).
         */
        public static final int MESSAGE_AND_IM = 3;

        /**
         * MTYPE_VMS and UMS_TYPE are both "6", and MTYPE_FAX and FAX_TYPE are both "7". A stored
         * "6" or "7" matches either name.
         */
        public final static String MTYPE_VMS = "6";

        public final static String MTYPE_EMAIL = "5";

        public final static String MTYPE_FAX = "7";

        public final static String IM_SERVICE_TYPE = "IMServiceType";

        public final static String IM_TYPE = "1";

        public final static String ASSISTANT_TYPE = "8";

        public final static String UMS_TYPE = "6";

        public final static String FAX_TYPE = "7";

        public final static String CHAT_TYPE = "chatType";
        // 该常量的值为 “彻底删除的值 ”
        public static final String COMPLETELY_REMOVE = "2";

        public final static int NUM_FLG_ONE = 1;

        public final static int NUM_FLG_TWO = 2;

        /**
         * These request codes run from 1000 to 1002, below the 10000 to 10015 range of the
         * top-level request codes, so the two ranges never overlap.
         */
        public final static int requestCodeOne = 1000;

        public final static int requestCodeTwo = 1001;

        public final static int requestCodeThree = 1002;

        public final static int INBOX_START_ONE = 1;

        public static final int REFRESH = 0;

        public static final int REFRESH_OVER = 1;

        public static final String READ_FLG_UNREAD = "0";
        public static final String READ_FLG_READ = "1";

        /**
         * Send is 1 and receive is 2.
         */
        public static final int DRCT_TYPE_RECEIVE = 2;

        public static final int DRCT_TYPE_SEND = 1;

        public static final String UMS = "UMS";

        public static final String ADMINISTRATOR_ACCOUNT = "Administrator@operator.example";

        /**
         * Each connector address is one compile-time string joined from literals. GTALK adds a
         * single leading backslash character, because the Java literal "\\" is one character.
         */
        public static final String GOOGLE_TALK = "40gmail.com" + "@"
                + "google" + ".im" + "-connector.com";
        public static final String GTALK = "\\" + GOOGLE_TALK;

        public static final String VKONTAKTE = "40vk.com" + "@"
                + "vkontakte" + ".im" + "-connector.com";

        public static final String ODNOKLASSNIKI = "40odnoklassniki.ru" + "@"
                + "odnoklassniki" + ".im" + "-connector.com";

        public static final String ASSISTANT = "assistant";
        public static final int ASSISTANT_INT = 4;

    }

    public abstract static class UserAgent {
        public static final String STANDARD = "IM-client/OMA1.0";
        public static final String IM_CLIENT = "IM-client/2.2.0";
        public static final String IM_U = "IM";
        public static final String IM_L = "im";
    }

    public abstract static class ServiceAbility {
        /**
         * Each short *_TYPE key is declared next to a *_VALUE feature tag of the same service
         * name.
         */
        public static final String IM_CHAT_TYPE = "s4";
        public static final String IM_CHAT_VALUE = "org.openmobilealliance:IM-Session";
        public static final String VIDEO_CALL_TYPE = "s1";
        public static final String VIDEO_CALL_VALUE = "org.3gpp.cs-videotelephony";
        public static final String VIDEO_SHARE_TYPE = "s2";
        public static final String VIDEO_SHARE_VALUE = "org.gsma.videoshare";
        public static final String FILE_TRANSFER_TYPE = "s5";
        public static final String FILE_TRANSFER_VALUE = "org.openmobilealliance:File-Transfer";
    }

    public abstract static class SipHdr {
        public static final String SESSION_EXPIRES = "Session-Expires";
        public static final String ACCEPT_CONTACT = "Accept-Contact";
        public static final String REFERRED_BY = "Referred-By";
        /**
         * These two take their strings from SipHdrValue, so both classes hold the same value.
         * Unlike the other entries here, they are not header names.
         */
        public static final String NOTIFY_WINFO = SipHdrValue.NOTIFY_WINFO;
        public static final String DisscusionGroupEvent = SipHdrValue.DisscusionGroupEvent;
        public static final String P_ASSERTED_IDENTITY = "P-Asserted-Identity";
        public static final String SUBJECT = "Subject";
        public static final String USER_AGENT = "User-Agent";
        public static final String SUPPORTED = "Supported";
        public static final String ALLOW = "Allow";
        public static final String CONTACT = "Contact";
    }

    public abstract static class SdpHdr {
        public static final String ACCEPT_TYPES = "accept-types";
        public static final String MAX_SIZE = "max-size";
    }

    public abstract static class MIMEHdr {
        public static final String CONTENT_DISPOSITION = "Content-Disposition";
        public static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
        public static final String CONTENT_LENGTH = "Content-Length";
        public static final String CONTENT_TYPE = "Content-Type";
    }

    public abstract static class SipHdrValue {

        /**
         * The Session-Expires strings give seconds followed by the refresher parameter: 7200
         * seconds is two hours and 1800 is thirty minutes. SESSION_OFFILE_UAC carries only "3600",
         * with no refresher, and SESSION_EXPIRES_OTHER is a bare int of 300.
         */
        public static final String SESSION_EXPIRES_7200_UAC = "7200;refresher=uac";
        public static final int SESSION_EXPIRES_OTHER = 300;
        public static final String SESSION_EXPIRES_1800_UAC = "1800;refresher=uac";
        public static final String SESSION_OFFILE_UAC = "3600";

        public static final int SESSION_EXPIRES_REGINFO = 120;
        /**
         * SESSION_EXPIRES_REG takes its value from SESSION_EXPIRES_REGINFO, so both stay at 120.
         */
        public static final int SESSION_EXPIRES_REG = SESSION_EXPIRES_REGINFO;
        public static final String NOTIFY_WINFO = "presence.winfo";
        public static final String DisscusionGroupEvent = "conference";
        public static final String GroupDiffEvent = "xcap-diff";
        public static final String ACCEPT_CONTACT_SIP_IM = "+g.oma.sip-im";
        public static final String ACCEPT_CONTACT_SIP_IM_LARGE_MESSAGE = "*;+g.oma.sip-im.large-message;explicit";
        public static final String SUPPORTED_TIMER = "timer";
        public static final String ANON_NO_ANON = "NoAnon";
    }

    public abstract static class IM_IMDN_FIELD {
        /**
         * These are the header names for message disposition notifications. The value sets used
         * with them follow in the next two classes.
         */
        public static final String DISPOSITION_NOTIFICATION = "Disposition-Notification";
        public static final String MESSAGE_ID = "Message-ID";
    }

    public abstract static class IM_IMDN_DISPOSITION_NOTIFICATION {
        public static final String POSITIVE_DELIVERY = "positive-delivery";
        public static final String NEGATIVE_DELIVERY = "negative-delivery";
        public static final String DISPLAY = "display";
        public static final String PROCESSING = "processing";
    }

    public abstract static class IM_IMDN_DISPOSITION_NOTIFICATION_STATUS {
        public static final String DELIVERED = "delivered";
        public static final String DISPLAYED = "displayed";
    }

    public abstract static class IM_EXT_NS {
        public static final String IMDN = "imdn";
        public static final String MSG_EXT = "MsgExt";
    }

    public abstract static class IM_EXT_URI {
        /**
         * These are namespace URIs for message extension elements. IM_EXT_NS holds the matching
         * short prefixes.
         */
        public static final String IMDN = "urn:ietf:params:imdn";
        public static final String MSG_EXT = "http://www.huawei.com/IMSV200R001/msgExtensions/";

        public static final String MSG_EXT_IM_G = "http://www.cmcc.com/IMSV200R001/msgExtensions/";
    }

    public abstract static class IM_MSG_EXT_FIELD {
        public static final String RELATION = "relation";
        public static final String REPORT_ID = "reportID";
        public static final String REPORT_TYPE = "reportType";
        public static final String HISTORY_MSG_NOTIFY = "historyMsgNotify";
        public static final String SUBMIT_TIME = "submitTime";
        public static final String MSG_TYPE = "msgType";
        public static final String APP_TYPE = "APP_Type";
        public static final String TIME_TO_DELIVER = "timeToDeliver";
        public static final String DONE_TIME = "doneTime";
        public static final String OP_TYPE = "OpType";
        public static final String ANON_MSG = "anonMsg";
        public static final String MSG_REPORT = "msgReport";
        public static final String ERROR_CODE = "errorCode";
        public static final String LOCAL_MESSAGE_ID = "localMsgID";
        public static final String HAS_ATTACHMENT = "hasAttachment";
    }

    public abstract static class RegexStr {
        /**
         * The pattern needs word characters, an underscore, word characters, then "_group".
         * "a_b_group" matches, but "ab_group" does not, because it lacks the second underscore.
         */
        public static final String REGEX_GROUP_CHAT_URI = "\\w+_\\w+_group";
    }

    public abstract static class IM_MSG_EXT_MSG_TYPE {
        public static final String IM = "IM";
        public static final String REPORT = "REPORT";
        public static final String SYSTEM = "SYSTEM";
        public static final String SM = "SM";
        public static final String FT = "FT";
        public static final String FT_SHARE_IMG = "FT_SHARE_IMG";
        public static final String MM = "MM";
        public static final String CHATROOM = "CHATROOM";
        public static final String CHATROOM_FT = "CHATROOM-FT";
        /**
         * Several values use hyphens where the constant names use underscores, such as
         * "CHATROOM-FT-P", so the exact string matters when messages are parsed.
         */
        public static final String CHATROOM_FT_P = "CHATROOM-FT-P";
        public static final String DISPLAY_REPORT = "DISPLAY-REPORT";

        public static final String IM_MM = "IM-MM";
        public static final String IM_SM = "IM-SM";
        public static final String IM_EMAILNOTIFICATION = "IM-EMAILNOTIFICATION";
        public static final String IM_FB = "IM-FB";
        public static final String IM_GB = "IM-GB";

        public static final String IM_G = "IM-G";
    }

    public abstract static class IM_MSG_EXT_RELATION {
        public static final String STRANGER = "relation-stranger";
        public static final String FRIEND = "relation-friend";
    }

    public abstract static class IM_MSG_EXT_REPORT_TYPE {
        public static final String SEND_SUCCESSFUL = "SEND_SUCCESSFUL";
        public static final String REP_NOT_RECEIVED = "REP_NOT_RECEIVED";
        public static final String FAILED = "FAILED";
        public static final String SUCCESSFUL = "SUCCESSFUL";
        public static final String SEND_FAILED = "SEND_FAILED";

    }

    public abstract static class ChatRoomUserStatus {
        /**
         * CONNECTED, PENDING and DISCONNECTED are lower-case strings, and PENDING equals
         * NotifyRlmiandPidfValue.SUBSCRIPTION_STATE_PENDING.
         */
        public static final String CONNECTED = "connected";
        public static final String PENDING = "pending";
        public static final String DISCONNECTED = "disconnected";
    }

    public abstract static class ChatRoomMessageType {
        public static final String IMAGE = "image";
        public static final String AUDIO = "audio";
    }

    public abstract static class NotifyRlmiandPidfValue {
        /**
         * These strings are the subscription states found in notifications. The last two mark
         * subscribe and approval events.
         */
        public static final String SUBSCRIPTION_STATE_ACTIVE = "active";
        public static final String SUBSCRIPTION_STATE_PENDING = "pending";
        public static final String SUBSCRIPTION_STATE_REJECTED = "rejected";
        public static final String SUBSCRIPTION_STATE_TERMINATED = "terminated";

        public static final String SUBSCRIPTION_STATE_EVENT = "subscribe";
        public static final String SUBSCRIPTION_STATE_AUTHORIZATION = "approved";
    }

}
