/*
 * Stores and reads per-user conversation rows in the SQLCipher Conversation table, where each row
 * ties a session id to the id of its latest message, its chat type, contact id, peer number, jid
 * and a pin flag. Writers insert, update and delete rows, mostly scoped to the current user id
 * from AASManager, then refresh the widget and report the touched ids to a single optional
 * DataBaseChangeObserver. Readers join Conversation with the Message, Contact and
 * third_service_friend tables and build Conversation and Message objects, either by column name
 * (getConversation) or by fixed column position (getConversationIndex and the two list queries).
 * Each method that takes the database through getSQLiteDatabase calls dbHelper.free on its normal
 * path, while those using getReadOnlySQLiteDatabase never do. All access goes through the one
 * instance from getInstance, and most database methods are synchronized on it.
 */
package com.ralrovik.ums.utils.db;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.analytics.tracking.android.Log;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.onebox.logic.OneboxConfigXML;
import com.ralrovik.ums.onebox.model.Conversation;
import com.ralrovik.ums.onebox.model.JidAndSessionId;
import com.ralrovik.ums.onebox.model.Message;
import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.DateFormatUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.TimeZoneUtil;
import com.ralrovik.ums.widget.WidgetHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/*
 * Conversation表
 * 用于保存会话的信息。
 */
public class ConversationDbHelper {

	/**
	 * Table name used by every statement here, including the raw SQL strings that alias it as c1
	 * or read it inside subqueries.
	 */
	public static final String TABLE_NAME = "Conversation";

	public static final String ID = "_ID";// 自增序列

	/**
	 * Owner of the row; insert fills it from AASManager's current user id, and most reads, updates
	 * and deletes add USER_ID = ? so only the signed-in user's rows are matched.
	 */
	public static final String USER_ID = "user_id";
	/**
	 * Key that links a conversation to its messages through Message.session_id; most lookups and
	 * updates match on it together with USER_ID.
	 */
	public static final String SESSION_ID = "session_id";
	/**
	 * Id of the message treated as the conversation's latest; the list and detail queries join
	 * Message on it, and both updateConvMsgId overloads and updateMsgIdByConvId move it.
	 */
	public static final String MSG_ID = "msg_id";
	/**
	 * Peer number as handed in; a normalized copy goes into the formated_number column through
	 * CountryCodeUtil.getStrandNumber, and the number lookups match on that copy.
	 */
	public static final String NUMBER = "number";
	/**
	 * Queries compare this column with IM_TYPE, SMS_TYPE, the contact types 3 and 4, the group
	 * type 5, the reminder type 6 and the negative notify and event types.
	 */
	public static final String CHAT_TYPE = "chat_type"; // 表示会话的类型
	/*
	 * 类型0表示Assistant,1表示IM,2表示短信,3表示彩信,4表示语音信箱,5表示传真
	 * -1表示email notify
	 */
	public static final int EMAIL_NOTIFY_TYPE = -1;

	/**
	 * Two sets of CHAT_TYPE codes share one number space: IM_TYPE through FAX_TYPE have the same
	 * values 1 to 5 as CHAT_TYPE_IM, CHAT_TYPE_MESSAGE_IS_NOT_CONTACT,
	 * CHAT_TYPE_MESSAGE_IS_CONTACT, CHAT_TYPE_MESSAGE_AND_IM and CHAT_TYPE_MESSAGE_GROUP, so a
	 * query testing SMS_TYPE (2) matches the same rows as one testing
	 * CHAT_TYPE_MESSAGE_IS_NOT_CONTACT.
	 */
	public static final int IM_TYPE = 1;
	public static final int SMS_TYPE = 2;
	public static final int MMS_TYPE = 3;
	public static final int VOICEMAIL_TYPE = 4;
    public static final int FAX_TYPE = 5;
    //群聊
    public static final int CHAT_TYPE_MESSAGE_GROUP = 5;
    //联系人短信和Im组合
    public static final int CHAT_TYPE_MESSAGE_AND_IM = 4;
    //非联系人短信
    public static final int CHAT_TYPE_MESSAGE_IS_NOT_CONTACT = 2;
    //联系人短信
    public static final int CHAT_TYPE_MESSAGE_IS_CONTACT = 3;
    //联系人的IM
    public static final int CHAT_TYPE_IM = 1;
    //userplane邮件通知
    public static final int CHAT_TYPE_EMAIL_NOTIFY = -1;
    //userplane系统事件
    public static final int CHAT_TYPE_UMS_EVENT = -2;
    // Edit reminder
    public static final int CHAT_TYPE_REGISTRATION_REMINDER = 6;
    // 置顶标志
    public static final String HINT_FLAG = "hint_flag";
    public static final int ASSISTANT_TYPE = 0;
    /**
     * Same value as CHAT_TYPE_UMS_EVENT; queryAllConvIdList leaves rows of this type out together
     * with IM and email notify rows.
     */
    public static final int UMS_EVENT_TYPE = -2;

	/**
	 * Stored as TEXT, so readers convert it: getLong in the positional list queries and
	 * Long.parseLong in queryConversationByContactNumber and queryContactIdByPhone; joins compare
	 * it with Contact.ContactID.
	 */
	public static final String CONTACT_ID = "contact_id";
    /**
     * IM address of the peer; the jid lookup matches on it, and the jid-based delete pairs it with
     * SERVICE_TYPE.
     */
    public static final String JID = "jid";
    public static final String SERVICE_TYPE = "service_type";
    /**
     * Written from the Conversation's edit text on insert and on every updateConversationData
     * call; none of the reads in this class select it.
     */
    public static final String EDIT_TXT = "edit_txt";

	/**
	 * Schema of the table; formated_number has no constant and is spelled out in the statements
	 * below, and HINT_FLAG defaults to 1, so an insert that omits it stores 1. Every other column
	 * is nullable and has no default.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME
			+ "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," + USER_ID
			+ " INTEGER ," + SESSION_ID + " TEXT ," + MSG_ID + " TEXT ,"
			+ CHAT_TYPE + " INTEGER ," + CONTACT_ID + " TEXT ," + NUMBER
				+ " TEXT ," + JID + " TEXT ," + SERVICE_TYPE + " TEXT ," + EDIT_TXT + " TEXT ,formated_number TEXT ,"
            + HINT_FLAG + " INTEGER DEFAULT 1)";

    /**
     * Created lazily by getInstance under the class lock and never replaced afterwards.
     */
    private static ConversationDbHelper singleton = null;

    /**
     * Shared EntryDbHelper that hands out the database; the write-path methods here release it
     * with free() once their statement has run.
     */
    private EntryDbHelper dbHelper = null;

    // 监听会话表发生变化的监听器
    private DataBaseChangeObserver onChangeListener;

    private static final String TAG = "ConversationDbHelper";

    public DataBaseChangeObserver getOnChangeListener() {
        return onChangeListener;
    }

    /**
     * Only one observer is held; a later call replaces the earlier one, and while it is null no
     * callback is made by any notify method below.
     */
    public void setOnChangeListener(DataBaseChangeObserver onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public void clearOnChangeListener() {
        this.onChangeListener = null;
    }

    /**
     * Coarse notification without ids, used after setConversationStatusRead and the two-argument
     * updateConvMsgId; both the widget refresh and the callback are skipped when no observer is
     * set.
     */
    public void onConversationDbChange(String tips) {
        if (null != onChangeListener) {
            WidgetHelper.getInstance().updateWidgetAction();
            onChangeListener.onDBChange();
            LogUtil.i("sns", "ConversationDbHelper action is :" + tips);
        }
    }

    /**
     * Unlike the other overloads, refreshes the widget even when no observer is registered, then
     * reports the ids to the observer as a CONVERSATION change.
     */
    private void onConversationDbChange(String tips, List<String> id) {
        WidgetHelper.getInstance().updateWidgetAction();
        if (null != onChangeListener) {
            onChangeListener.onDBChange(id, WidgetHelper.ChangeType.CONVERSATION, tips);
            LogUtil.i("sns", "ConversationDbHelper action is :" + tips);
        }
    }

    /**
     * Hands the written Conversation object to the observer's four-argument callback together with
     * its session id, typed CONVERSATION; used by insert and updateConversationData.
     */
    private void onConversationDbChange(String tips, List<String> id, Conversation con) {
        if (null != onChangeListener) {
            WidgetHelper.getInstance().updateWidgetAction();
            onChangeListener.onDBChange(id, WidgetHelper.ChangeType.CONVERSATION, con, tips);
            LogUtil.i("sns", "ConversationDbHelper action is :" + tips);
        }
    }

    /**
     * Lets the caller choose the change type; the deletes pass DELETE, and deleteAllConversation
     * and deleteConversationChatType pass a null id list because they remove many rows at once.
     */
    private void onConversationDbChange(String tips, List<String> id, WidgetHelper.ChangeType type) {
        if (null != onChangeListener) {
            WidgetHelper.getInstance().updateWidgetAction();
            onChangeListener.onDBChange(id, type, tips);
            LogUtil.i("sns", "ConversationDbHelper action is :" + tips);
        }
    }

	/**
	 * Callbacks of the single observer: onDBChange() carries no detail, while the list forms carry
	 * the affected ids (session ids, a contact id or a jid depending on the caller, or null for
	 * bulk deletes) and a tips label naming the operation.
	 */
	public static interface DataBaseChangeObserver {
        void onDBChange();
        void onDBChange(List<String> id, WidgetHelper.ChangeType type, String tips);
        void onDBChange(List<String> id, WidgetHelper.ChangeType type, Object data, String tips);
	}

    /**
     * Private so getInstance is the only way to obtain an instance; it takes the EntryDbHelper for
     * the application context.
     */
    private ConversationDbHelper() {
        dbHelper = EntryDbHelper.getInstance(RalroVikDroid.getContext());
    }

    /**
     * Locks on the class object so concurrent first calls create only one instance.
     */
    public static ConversationDbHelper getInstance() {
		synchronized (ConversationDbHelper.class) {
			if (singleton == null) {
				singleton = new ConversationDbHelper();
			}
		}

		return singleton;
	}

    /**
     * Writes a new row for the current user without looking for an existing row with the same
     * session id; isHaveSessionId and queryHasConvBySessionId are the methods that answer that
     * question.
     */
    public synchronized long insertConversationData(Conversation conversation) {
        LogUtil.v("ums_debug", "insert conversation");
		ContentValues cv = new ContentValues();
		cv.put(USER_ID, AASManager.getInstence().getUserInfo().getUserid());
		cv.put(SESSION_ID, conversation.getSessionId());
		cv.put(MSG_ID, conversation.getMsgId());
		cv.put(CHAT_TYPE, conversation.getChatType());
		cv.put(CONTACT_ID, conversation.getContactId());
		cv.put(NUMBER, conversation.getChatNumber());
        // A hint flag of 2 on the model is stored as 0; any other value leaves the column out of
        // the insert, so the schema default 1 applies.
        if (conversation.getHintFlag() == 2) {
            cv.put(HINT_FLAG, 0);
        }
        cv.put(JID, conversation.getJid());
        cv.put(SERVICE_TYPE, conversation.getServiceType());
        cv.put(EDIT_TXT, conversation.getEditTxt());
        // Stores the normalized number that queryConversationByNumber and queryContactIdByPhone
        // later match against.
        cv.put("formated_number", CountryCodeUtil.getStrandNumber(conversation.getChatNumber()));

        // insert returns the new row id, or -1 when the row could not be written, so only a
        // positive id leads to a notification.
        Long result = dbHelper.getSQLiteDatabase().insert(TABLE_NAME, null, cv);
        dbHelper.free();

        if (result > 0) {
            ArrayList<String> idList = new ArrayList<String>();
            idList.add(conversation.getSessionId());
            onConversationDbChange("insertConversationData", idList, conversation);
        }
        return result;
    }

    /**
     * Matches the row by the conversation's own session id and the current user, so writing
     * SESSION_ID never moves the update to another row. Session id, message id and number are
     * written only when present, while jid, service type, edit text, chat type and contact id are
     * always written, null values included; hint_flag and formated_number keep their stored
     * values.
     */
    public synchronized int updateConversationData(Conversation conversation) {
        ContentValues cv = new ContentValues();
        if (!StringUtil.isNullOrEmpty(conversation.getSessionId())) {
            cv.put(SESSION_ID, conversation.getSessionId());
        }
        if (!StringUtil.isNullOrEmpty(conversation.getMsgId())) {
            cv.put(MSG_ID, conversation.getMsgId());
        }
        if (conversation.getNumber() != null) {
            cv.put(NUMBER, conversation.getNumber());
        }
        cv.put(JID, conversation.getJid());
        cv.put(SERVICE_TYPE, conversation.getServiceType());
        cv.put(EDIT_TXT, conversation.getEditTxt());
        cv.put(CHAT_TYPE, conversation.getChatType());
        cv.put(CONTACT_ID, conversation.getContactId());

        String whereClause = SESSION_ID + " = ? AND " + USER_ID + " = ?" ;
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        String[] whereArgs = new String[] {
        		conversation.getSessionId(),
        		AASManager.getInstence().getUserInfo().getUserid() };
        int result = 0;
        // An exception is logged and leaves result at 0, which also suppresses the notification
        // below.
        try {
            result = db.update(TABLE_NAME, cv, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        dbHelper.free();
        if (result > 0) {
            ArrayList<String> idList = new ArrayList<String>();
            idList.add(conversation.getSessionId());
            onConversationDbChange("updateConversationData", idList, conversation);
        }
        return result;
    }

    /**
     * Points a session at a new latest message and, when chatNumber is non-empty, replaces its
     * number as well; the formated_number column keeps its previous value. Observers hear about it
     * only when a row was changed.
     */
    public int updateConvMsgId(String sesisonId, String msgId, String chatNumber) {
        ContentValues cv = new ContentValues();
        cv.put(MSG_ID, msgId);
        if(!StringUtil.isNullOrEmpty(chatNumber)) {
            cv.put(NUMBER, chatNumber);
        }

        String whereClause = SESSION_ID + " = ? AND " + USER_ID + " = ?" ;

        SQLiteDatabase db = dbHelper.getSQLiteDatabase();

        String[] whereArgs = new String[] {
                sesisonId,
                AASManager.getInstence().getUserInfo().getUserid() };

        int result = 0;
        try {
            result = db.update(TABLE_NAME, cv, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }

        dbHelper.free();

        if (result > 0) {
            ArrayList<String> idList = new ArrayList<String>();
            idList.add(sesisonId);
            onConversationDbChange("updateConversationByJid", idList);
        }
        return result;
    }
    // 置顶逻辑
    public synchronized void setHintFlagFalse(String sessionId) {
        if (!TextUtils.isEmpty(sessionId)) {
            LogUtil.v("ums_debug", "更新hintflag为false的sessionId==" + sessionId);
            ContentValues cv = new ContentValues();
            cv.put(ConversationDbHelper.HINT_FLAG, 0);
            String whereClause = ConversationDbHelper.SESSION_ID + "= ?  ";
            String[] whereArgs = new String[] {
                    sessionId
            };
            SQLiteDatabase sqLiteDatabase = dbHelper.getSQLiteDatabase();
            try {
                sqLiteDatabase.update(ConversationDbHelper.TABLE_NAME, cv, whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, e.toString());
            }
            dbHelper.free();
        }
    }

    /**
     * Reports whether any row, for any user, has this session id; empty input and query errors
     * both give false. Only the presence of a row is checked, the selected HINT_FLAG value is not
     * read.
     */
    public synchronized boolean isHaveSessionId(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return false;
        }
        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
            c = db.query(TABLE_NAME, new String[] {
                HINT_FLAG
            }, SESSION_ID + "=? ", new String[] {
                sessionId
            }, null, null, null);
            if (c.moveToFirst()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns the flag of the first matching row, 1 when no row has the session id (the same as
     * the schema default), and 0 for an empty id or a query error. Example: a conversation
     * inserted with hint flag 2 reads back 0, one inserted with any other flag reads back 1.
     */
    public synchronized int getHintFlag(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return 0;
        }
        LogUtil.v("ums_debug", "开始在db里查询hintflag==");
        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
            c = db.query(TABLE_NAME, new String[] {
                HINT_FLAG
            }, SESSION_ID + "=? ", new String[] {
                sessionId
            }, null, null, null);
            if (c.moveToFirst()) {
                LogUtil.v("ums_debug", "db里查到的hint flag==" + c.getInt(c.getColumnIndex(HINT_FLAG)));
                return c.getInt(c.getColumnIndex(HINT_FLAG));
            }
            LogUtil.v("ums_debug", "根据这个sessionid 查询不到对应的数据库记录");
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }


	/**
	 * Changes the chat type of the current user's row and notifies observers even when no row
	 * matched or the update threw, since the update's result is never looked at.
	 */
	public void updateConvChatType(String sessionId, int chatType) {
		ContentValues cv = new ContentValues();
		cv.put(CHAT_TYPE, chatType);

		String whereClause = SESSION_ID + "= ? AND " + USER_ID + "= ?" ;

		String[] whereArgs = new String[] {sessionId,
				AASManager.getInstence().getUserInfo().getUserid()};

		SQLiteDatabase sqLiteDatabase = dbHelper.getSQLiteDatabase();
		try {
			sqLiteDatabase.update(TABLE_NAME, cv, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, e.toString());
		}

		dbHelper.free();

        ArrayList<String> idList = new ArrayList<String>();
        idList.add(sessionId);
        onConversationDbChange("updateConversationByJid", idList);
    }

    /**
     * Deletes by session id and an explicitly given user id rather than the signed-in user, and
     * always notifies with the session id, including when nothing was removed.
     */
    public synchronized int deleteConversation(String sessionId, String userId) {
        String whereClause = SESSION_ID + " = ? AND " + USER_ID + " = ?" ;

        String[] whereArgs = new String[] {sessionId, userId};

        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        int result = 0;
        try {
            result = db.delete(TABLE_NAME, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        dbHelper.free();

        ArrayList<String> idList = new ArrayList<String>();
        idList.add(sessionId);
        onConversationDbChange("deleteConversation", idList);
        return result;
    }

    /**
     * Removes every conversation of one contact for the given user; the observer receives the
     * contact id in the id list instead of a session id.
     */
    public synchronized int deleteConvByCID(String cid, String userId) {
        String whereClause = CONTACT_ID + " = ? AND " + USER_ID + " = ?" ;

        String[] whereArgs = new String[] {cid, userId};

        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        int result = 0;
        try {
            result = db.delete(TABLE_NAME, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        dbHelper.free();

        ArrayList<String> idList = new ArrayList<String>();
        idList.add(cid);
        onConversationDbChange("deleteConversation", idList);
        return result;
    }

    /**
     * Builds the inbox query. Subquery m1 counts unread messages per session_id over the whole
     * Message table; c2 attaches the user's Conversation row and the Message its msg_id points to.
     * Outer joins add Contact names for contact chat types and third_service_friend names for IM
     * rows. Sessions with no conversation row or no latest message drop out through the msgtype IS
     * NOT NULL filter. All five placeholders take the user id, and rows come newest server_time
     * first.
     */
    private String getQueryConvListSQL() {
        StringBuffer buf = new StringBuffer();

        buf.append("SELECT ");
        // Display name rules, first match wins: with no contact name, an email is used, then
        // third-party data1, then friend_display_name; a contact name with no friend name gives
        // the contact name; with neither, a non-empty number, else the jid. Any other combination
        // yields NULL, for example a contact name together with a friend name.
        buf.append("CASE WHEN ct1.").append("DisplayName")
                .append(" IS NULL AND ct1.").append("email")
                .append(" IS NOT NULL THEN ct1.").append("email")
                .append(" WHEN ct1.").append("DisplayName")
                .append(" IS NULL AND t1.").append("data1")
                .append(" IS NOT NULL THEN t1.").append("data1")
                .append(" WHEN ct1.").append("DisplayName")
                .append(" IS NULL AND t1.").append("friend_display_name")
                .append(" IS NOT NULL THEN t1.").append("friend_display_name")
                .append(" WHEN ct1.").append("DisplayName")
                .append(" IS NOT NULL AND t1.").append("friend_display_name")
                .append(" IS NULL THEN ct1.").append("DisplayName")
                .append(" WHEN ct1.").append("DisplayName")
                .append(" IS NULL AND t1.").append("friend_display_name")
                .append(" IS NULL AND numb").append(" IS NOT NULL AND numb != ''")
                .append(" THEN numb").append(" WHEN ct1.").append("DisplayName")
                .append(" IS NULL AND t1.").append("friend_display_name")
                .append(" IS NULL AND (numb").append(" IS NULL OR numb = '') AND ")
                .append(JID).append(" IS NOT NULL THEN ").append(JID)
                .append(" END nick_name");
        // Column order is a contract, because queryConversationList and getConversationIndex read
        // by index: 0 nick_name, 1 session_id, 2 ctype, 3 msgtype, 4 msguser, 5 msg, 6 attacount,
        // 7 ltime, 8 stime, 9 cou, 10 cid, 11 numb, 12 jid, 13 svtype, 14 stype, 15 status, 16
        // sendorrcv, 17 attachpath. Adding a column in between shifts every later index.
        buf.append(",c2.").append(SESSION_ID).append(",c2.ctype");
        buf.append(",c2.msgtype").append(",c2.msguser");
        buf.append(",c2.msg").append(",c2.attacount");
        buf.append(",c2.ltime").append(",c2.stime");
        buf.append(",c2.").append("cou").append(",c2.cid");
        buf.append(",c2.numb").append(",c2.jid");
        buf.append(",c2.svtype").append(",c2.stype");
        buf.append(",c2.status").append(",c2.sendorrcv");
        buf.append(",c2.attachpath");

        buf.append(" FROM ").append(" (SELECT c1.").append(CONTACT_ID);
        buf.append(" AS cid");
        buf.append(",c1.").append(NUMBER).append(" AS numb");
        buf.append(",c1.").append(CHAT_TYPE).append(" AS ctype");
        buf.append(",c1.").append(JID).append(" AS jid");
        buf.append(",c1.").append(SERVICE_TYPE).append(" AS svtype");
        buf.append(",c1.").append(USER_ID);
        buf.append(",c1.").append(SESSION_ID);
        buf.append(",c1.").append(MSG_ID);
        buf.append(",m1.cou");

        buf.append(",m2.").append("status").append(" AS status");
        buf.append(",m2.").append("msg_type").append(" AS msgtype");
        buf.append(",m2.").append("msg_user")
                .append(" AS msguser");
        buf.append(",m2.").append("msg").append(" AS msg");
        buf.append(",m2.").append("atta_count")
                .append(" AS attacount");
        buf.append(",m2.").append("local_time").append(" AS ltime");
        buf.append(",m2.").append("server_time").append(" AS stime");
        buf.append(",m2.").append("send_or_receive")
                .append(" AS sendorrcv");
        buf.append(",m2.").append("atta_path").append(" AS attachpath");
        buf.append(",m2.").append("service_type")
        .append(" AS stype");

        // Counts unread messages per session with SUM(CASE ...); for example, a session with three
        // messages of which two carry MessageDbHelper.UNREAD in read_flg gets cou 2. This subquery
        // has no user condition of its own.
        buf.append(" FROM ").append(" (SELECT SUM(CASE ")
                .append("read_flg").append(" WHEN ")
                .append(MessageDbHelper.UNREAD)
                .append(" THEN 1 ELSE 0 END) cou,").append("session_id");
        buf.append(" FROM ").append("Message")
                .append(" GROUP BY ").append("session_id");
        buf.append(") m1 ");

        // Both LEFT JOINs put the user id in their ON clause; rows of other users are actually
        // removed by the outer WHERE on c2.user_id.
        buf.append(" LEFT JOIN ").append(TABLE_NAME).append(" c1 ON c1.")
                .append(SESSION_ID).append(" = m1.");
        buf.append(SESSION_ID).append(" AND c1.");
        buf.append(USER_ID).append("= ?");
        buf.append(" LEFT JOIN ").append("Message");
        buf.append(" m2 ON c1.").append(MSG_ID).append(" = m2.")
                .append("msg_id").append(" AND m2.");
        buf.append("user_id").append("= ?");
        buf.append(") c2 ");

        buf.append(" LEFT JOIN ").append("Contact").append(" ct1 ON c2.cid");
        buf.append(" = ct1.").append("ContactID");
        // Contact names are joined only for chat types 3 and 4, and only from the profile whose id
        // equals the current user id.
        buf.append(" AND (c2.ctype").append(" = ").append(CHAT_TYPE_MESSAGE_IS_CONTACT)
                .append(" OR c2.ctype").append(" =")
                .append(CHAT_TYPE_MESSAGE_AND_IM)
                .append(") ");
        buf.append(" AND ct1.").append("MyProfileID")
                .append("= ?");

        buf.append(" LEFT JOIN ")
                .append("third_service_friend");
        // Third-party friend names are matched through the latest message's sender (msguser), not
        // through the conversation's jid, and only for IM rows.
        buf.append(" t1 ON t1.").append("third_friend_id");
        buf.append(" = c2.msguser");
        buf.append(" AND c2.ctype").append(" = ").append(IM_TYPE)
                .append(" AND t1.").append("myprofile_id");
        buf.append("= ?");
        buf.append(" WHERE c2.").append(USER_ID);
        buf.append("= ?");
        buf.append(" AND c2.msgtype");
        buf.append(" IS NOT NULL ");
        // GROUP BY session_id turns several conversation rows of one session into a single result
        // row.
        buf.append(" GROUP BY c2.").append(SESSION_ID);
        buf.append(" ORDER BY c2.stime");
        buf.append(" DESC");

        return buf.toString();
    }

    /**
     * Returns session ids of the user's conversations other than IM, email notify and UMS event
     * types, or null rather than an empty list when there are none or the query fails.
     */
    public synchronized List<String> queryAllConvIdList() {
        List<String> convIdList = null;
        Cursor cur = null;
        // The type codes are compared as quoted text; SQLite applies chat_type's INTEGER affinity
        // to the literal, so '1' still matches a stored 1.
        String sql = "SELECT " + SESSION_ID + " FROM "
                + TABLE_NAME + " WHERE " + USER_ID + "= ? AND "
                + CHAT_TYPE + "!='" + IM_TYPE + "' AND "+ CHAT_TYPE + "!='"
                + EMAIL_NOTIFY_TYPE + "' AND "+ CHAT_TYPE + "!='" + UMS_EVENT_TYPE + "'";
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        String[] whereArgs = new String[] { AASManager.getInstence()
                .getUserInfo().getUserid() };
        try {
            cur = db.rawQuery(sql, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        if (cur != null) {
            if (cur.moveToFirst()) {
                convIdList = new ArrayList<String>();
                while (!cur.isAfterLast()) {
                    int sessionIdIndex = cur
                            .getColumnIndex(SESSION_ID);
                    String sessionId = cur
                            .getString(sessionIdIndex);
                    convIdList.add(sessionId);
                    cur.moveToNext();
                }
            }
            cur.close();
        }
        return convIdList;
    }

    /**
     * Runs the inbox query, turns each row into a Conversation through getConversationIndex, fills
     * the remaining columns by position and then rewrites the preview text and unread count per
     * type. Any exception ends the loop and the rows gathered so far are returned.
     */
    public synchronized List<Conversation> queryConversationList() {

        List<Conversation> conversationList = new ArrayList<Conversation>();

        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        Cursor cur = null;
        try {

            String userId = AASManager.getInstence().getUserInfo().getUserid();
            // One value per placeholder of getQueryConvListSQL, in order: c1.user_id, m2.user_id,
            // Contact.MyProfileID, third_service_friend.myprofile_id and the outer c2.user_id.
            String[] whereArgs = new String[] {
                userId,
                userId,
                userId,
                userId,
                userId };
            cur = db.rawQuery(getQueryConvListSQL(), whereArgs);

            // A null cursor or an empty result leaves the list empty, never null.
            if (cur != null && cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    Conversation conv = getConversationIndex(cur);

                    Message message = conv.getMessage();
                    // Unread count from the m1 subquery; the email and reminder branches below
                    // replace it.
                    int count = cur.getInt(9);

                    conv.setContactId(cur.getLong(10));
                    conv.setNumber(cur.getString(11));
                    conv.setJid(cur.getString(12));
                    conv.setServiceType(cur.getString(13));
                    message.setServiceType(cur.getString(14));
                    message.setStatus(cur.getInt(15));
                    message.setSendOrReceive(cur.getInt(16));

                    String path = cur.getString(17);

                    message.setAttaPath(path);

                    // Email notification rows show a text built from a per-user config count
                    // instead of the stored message, and take their unread badge from a second
                    // config key. Example: for user id u the keys are u-EmailNotify: and
                    // u-AllEmailNotify:, and a missing key reads as 0.
                    if (message.getType() == -1) {
                        OneboxConfigXML config = new OneboxConfigXML();
                        String unreadCountKey = AASManager.getInstence().getUserInfo().getUserid()
                                + "-EmailNotify:";
                        int unreadCount = config.read(unreadCountKey, 0);
                        Resources resources = RalroVikDroid.getContext().getResources();
                        String context = resources.getString(R.string.you_have_received) + " "
                                + unreadCount
                                + " "
                                + resources.getString(R.string.mails_now_click_here_to_view);
                        message.setMsg(context);

                        // 消息的未读数应该是从配置文件取
                        String allUnreadCountKey = AASManager.getInstence().getUserInfo()
                                .getUserid()
                                + "-AllEmailNotify:";
                        count = config.read(allUnreadCountKey, 0);
                    } else if (message.getType() == MessageDbHelper.SHOW_LOCAL_TYPE) {
                        String msg = message.getMsg();
                        if (!StringUtil.isNullOrEmpty(msg)) {
                            String[] msgAry = msg.split(";");
                            String desc = "";
                            if (msgAry.length == 3) {
                                desc = msgAry[2];
                            }
                            String iamInStr = RalroVikDroid.getContext().getResources()
                                    .getString(R.string.i_am_in);
                            message.setMsg(iamInStr + " " + desc);
                        }
                    } else if (conv.getChatType() == ConversationDbHelper.CHAT_TYPE_REGISTRATION_REMINDER) {
                        int allUmsMsg = MessageDbHelper.getInstance().queryAllUmsMsgCount();
                        count = MessageDbHelper.getInstance().queryNoticeUnreadCount();
                        String displayNotice = String.format(RalroVikDroid.getContext()
                                .getString(
                                R.string.joined_ums), allUmsMsg);
                        conv.setDisplayName(displayNotice);
                    }
                    conv.setUnReadCount(count);

                    // A registration reminder with zero unread is left out of the list; every
                    // other row is kept.
                    if (!(conv.getChatType() == ConversationDbHelper.CHAT_TYPE_REGISTRATION_REMINDER && conv
                            .getUnReadCount() == 0)) {
                        conversationList.add(conv);
                    }

                    cur.moveToNext();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cur != null){
                cur.close();
            }
        }

        return conversationList;
    }

    /**
     * Maps positions 0 to 8 of either list query into a Conversation and a new Message attached to
     * it; the caller fills the later columns. The chat type is set first because the name clean-up
     * below depends on it.
     */
    private Conversation getConversationIndex(Cursor cur) {

        Conversation conv = new Conversation();

        String displayName = cur.getString(0);
        int chatType = cur.getInt(2);
        int msgType = cur.getInt(3);
        conv.setChatType(chatType);
        if (chatType == ConversationDbHelper.IM_TYPE) {
            if (!StringUtil.isNullOrEmpty(displayName)) {
                if (displayName.contains("\\40")) {
                    displayName = displayName.replace("\\40", "@");
                }
                if (displayName.contains("@")) {
                    displayName = displayName.substring(0,
                            displayName.lastIndexOf("@"));
                }
            }
        } else if (chatType == ConversationDbHelper.SMS_TYPE
                      || chatType == CHAT_TYPE_MESSAGE_GROUP) {
            displayName = StringUtil.filterXmlString(displayName);
        }

        conv.setDisplayName(displayName);

        // Runs after the per-type clean-up, so email notify (-1) and UMS event (-2) rows always
        // show the fixed resource names.
        switch (msgType) {
            case -1: {
                Resources resources = RalroVikDroid.getContext().getResources();
                String email = resources.getString(R.string.email_notification);
                conv.setDisplayName(email);
                break;
            }
            case -2: {
                Resources resources = RalroVikDroid.getContext().getResources();
                String ums = resources.getString(R.string.ums_events);
                conv.setDisplayName(ums);
                break;
            }
        }

        conv.setSessionId(cur.getString(1));

        Message msg = new Message();
        conv.setMessage(msg);
        msg.setType(msgType);
        msg.setMsgUser(cur.getString(4));
        msg.setMsg(cur.getString(5));
        msg.setAttaCount(cur.getInt(6));
        msg.setLocalTime(cur.getString(7));

        final String serviceTimeStr = cur.getString(8);

        msg.setServerTime(serviceTimeStr);

        // The server time string is parsed in the GMT0 time zone; a parse failure is only printed,
        // leaving the string time set and the Date unset.
        if (!StringUtil.isNullOrEmpty(serviceTimeStr)) {
            try {
                DateFormat dFormat = DateFormatUtil
                        .getYyyyMMddHHmmssDateFormat();
                dFormat.setTimeZone(TimeZoneUtil.gmt0TimeZone);

                Date date = dFormat.parse(serviceTimeStr);
                msg.setServiceDate(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return conv;
    }

    /**
     * Name-based counterpart of getConversationIndex for the single-conversation queries; the
     * cursor must contain nick_name, session_id, chat_type, msg_type, msg_user, msg, atta_count,
     * local_time and server_time. It does no IM or XML clean-up of the name, and message type -2
     * maps to R.string.onebox_ums rather than R.string.ums_events.
     */
    private Conversation getConversation(Cursor cur) {
        int nickNameIndex = cur.getColumnIndex("nick_name");
        int sessionIdIndex = cur.getColumnIndex(SESSION_ID);
        int chatTypeIndex = cur.getColumnIndex(CHAT_TYPE);
        int msgTypeIndex = cur.getColumnIndex("msg_type");
        int msgUserIndex = cur.getColumnIndex("msg_user");
        int msgIndex = cur.getColumnIndex("msg");
        int attaCountIndex = cur.getColumnIndex("atta_count");
        int localTimeIndex = cur.getColumnIndex("local_time");
        int serverTimeIndex = cur.getColumnIndex("server_time");
        String context = cur.getString(msgIndex);

        Conversation conv = new Conversation();

        conv.setDisplayName(cur.getString(nickNameIndex));

        switch (cur.getInt(msgTypeIndex)) {
            case -1: {
                Resources resources = RalroVikDroid.getContext().getResources();
                String email = resources.getString(R.string.email_notification);
                conv.setDisplayName(email);
                break;
            }
            case -2: {
                Resources resources = RalroVikDroid.getContext().getResources();
                String ums = resources.getString(R.string.onebox_ums);
                conv.setDisplayName(ums);
                break;
            }
        }

        conv.setSessionId(cur.getString(sessionIdIndex));
        conv.setChatType(cur.getInt(chatTypeIndex));

        Message msg = new Message();
        conv.setMessage(msg);
        int msgType = cur.getInt(msgTypeIndex);
        msg.setType(msgType);
        msg.setMsgUser(cur.getString(msgUserIndex));
        msg.setMsg(context);
        msg.setAttaCount(cur.getInt(attaCountIndex));
        msg.setLocalTime(cur.getString(localTimeIndex));

        final String serviceTimeStr = cur.getString(serverTimeIndex);

        msg.setServerTime(serviceTimeStr);

        if (!StringUtil.isNullOrEmpty(serviceTimeStr)) {
            try {
                DateFormat dFormat = DateFormatUtil
                        .getyyyyMMddHHmmssDateFormat();
                dFormat.setTimeZone(TimeZoneUtil.gmt0TimeZone);
                Date date = dFormat.parse(serviceTimeStr);
                msg.setServiceDate(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return conv;
    }

    /**
     * Finds an SMS-type (2) conversation by normalized number for one user, with the number
     * doubling as nick_name and the latest message left-joined. Placeholders in order: Message
     * user id, formated_number, Conversation user id.
     */
    private String getQueryConvByNumberSQL() {

        String sql = "SELECT "
                + "c1." + CONTACT_ID
                + ",c1." + NUMBER
                + ",c1." + NUMBER + " AS nick_name "
                + ",c1." + SESSION_ID
                + ",c1." + CHAT_TYPE
                + ",c1." + "formated_number"
                + ",m1." + "msg_type"
                + ",m1." + "msg_user"
                + ",m1." + "msg"
                + ",m1." + "atta_count"
                + ",m1." + "local_time"
                + ",m1." + "server_time"
                + " from " + ConversationDbHelper.TABLE_NAME + " c1 "
                + " LEFT JOIN " + "Message"
                + " m1 ON c1." + MSG_ID + " = m1." + "msg_id"
                + " AND m1." + "user_id" + " = ? "
                + " WHERE c1." + "formated_number" + " = ? "
                + " AND c1." + USER_ID + " = ? "
                + " AND c1." + CHAT_TYPE + "=" + SMS_TYPE;

        LogUtil.i("ConversationDbHelper", "根据号码查询会话查询语句:" + sql);

        return sql;
    }

    /**
     * Same shape as the number query but keyed by session id; it still requires chat type
     * SMS_TYPE, so a session of any other type yields no row.
     */
    private String getQueryConvBySidSQL() {

        String sql = "SELECT "
                + "c1." + CONTACT_ID
                + ",c1." + NUMBER
                + ",c1." + NUMBER + " AS nick_name "
                + ",c1." + SESSION_ID
                + ",c1." + CHAT_TYPE
                + ",c1." + "formated_number"
                + ",m1." + "msg_type"
                + ",m1." + "msg_user"
                + ",m1." + "msg"
                + ",m1." + "atta_count"
                + ",m1." + "local_time"
                + ",m1." + "server_time"
                + " from " + ConversationDbHelper.TABLE_NAME + " c1 "
                + " LEFT JOIN " + "Message"
                + " m1 ON c1." + MSG_ID + " = m1." + "msg_id"
                + " AND m1." + "user_id" + " = ? "
                + " WHERE c1." + SESSION_ID + " = ? "
		+ " AND c1." + USER_ID + " = ? "
                + " AND c1." + CHAT_TYPE + "=" + SMS_TYPE;

        LogUtil.i("ConversationDbHelper", "根据号码查询会话查询语句:" + sql);

        return sql;
    }

    /**
     * As the number query, but restricted to chat type 3, CHAT_TYPE_MESSAGE_IS_CONTACT.
     */
    private String getQueryConvByContactNumberSQL() {

        String sql = "SELECT "
                + "c1." + CONTACT_ID
                + ",c1." + NUMBER
                + ",c1." + NUMBER + " AS nick_name "
                + ",c1." + SESSION_ID
                + ",c1." + CHAT_TYPE
                + ",c1." + "formated_number"
                + ",m1." + "msg_type"
                + ",m1." + "msg_user"
                + ",m1." + "msg"
                + ",m1." + "atta_count"
                + ",m1." + "local_time"
                + ",m1." + "server_time"
                + " from " + ConversationDbHelper.TABLE_NAME + " c1 "
                + " LEFT JOIN " + "Message"
                + " m1 ON c1." + MSG_ID + " = m1." + "msg_id"
                + " AND m1." + "user_id" + " = ? "
                + " WHERE c1." + "formated_number" + " = ? "
                + " AND c1." + USER_ID + " = ? "
                + " AND c1." + CHAT_TYPE + "=" + CHAT_TYPE_MESSAGE_IS_CONTACT;

        LogUtil.i("ConversationDbHelper", "根据号码查询会话查询语句:" + sql);

        return sql;
    }

    /**
     * As the number query with no chat type condition, so a row of any type with that formatted
     * number can match; the caller takes the first row.
     */
    private String getQueryConvByContactNumberNoTypeSQL() {

        String sql = "SELECT "
                + "c1." + CONTACT_ID
                + ",c1." + NUMBER
                + ",c1." + NUMBER + " AS nick_name "
                + ",c1." + SESSION_ID
                + ",c1." + CHAT_TYPE
                + ",c1." + "formated_number"
                + ",m1." + "msg_type"
                + ",m1." + "msg_user"
                + ",m1." + "msg"
                + ",m1." + "atta_count"
                + ",m1." + "local_time"
                + ",m1." + "server_time"
                + " from " + ConversationDbHelper.TABLE_NAME + " c1 "
                + " LEFT JOIN " + "Message"
                + " m1 ON c1." + MSG_ID + " = m1." + "msg_id"
                + " AND m1." + "user_id" + " = ? "
                + " WHERE c1." + "formated_number" + " = ? "
                + " AND c1." + USER_ID + " = ? ";

        LogUtil.i("ConversationDbHelper", "根据号码查询会话查询语句:" + sql);

        return sql;
    }

    /**
     * Normalizes the number with the same CountryCodeUtil call that insert uses before matching
     * formated_number, and returns the first match or null; a query error is logged and also gives
     * null.
     */
    public synchronized Conversation queryConversationByNumber(String number) {

        String strandNumber= CountryCodeUtil.getStrandNumber(number);
        Conversation conversation = null;
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        String userId = AASManager.getInstence().getUserInfo().getUserid();
        String[] whereArys = new String[] {userId,  strandNumber, userId };
        Cursor cur = null;

        try {
            cur = db.rawQuery(getQueryConvByNumberSQL(), whereArys);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }

        if (cur != null) {
            if (cur.moveToFirst()) {
                conversation = getConversation(cur);

                // The number is selected both as itself and as nick_name, so getConversation
                // already used it as the display name; this copies it into the number field as
                // well.
                int numberIndex = cur.getColumnIndex("number");
                String saveNumber = cur.getString(numberIndex);
                conversation.setNumber(saveNumber);
            }
            cur.close();
        }
        dbHelper.free();
        return conversation;
    }

    /**
     * Returns the first SMS-type row of this session for the current user with its number filled
     * in, or null.
     */
    public synchronized Conversation queryConversationBySid(String sid) {

        Conversation conversation = null;
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();

        String userId = AASManager.getInstence().getUserInfo().getUserid();
        String[] whereArys = new String[] {userId,  sid, userId };
        Cursor cur = null;

        try {
            cur = db.rawQuery(getQueryConvBySidSQL(), whereArys);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }

        if (cur != null) {
            if (cur.moveToFirst()) {
                conversation = getConversation(cur);

                int numberIndex = cur.getColumnIndex("number");
                String saveNumber = cur.getString(numberIndex);
                conversation.setNumber(saveNumber);
            }
            cur.close();
        }
        dbHelper.free();
        return conversation;
    }

    /**
     * Unlike queryConversationByNumber, the number is bound as given without normalization, so it
     * matches only when it equals the stored formated_number exactly. hasType true limits the
     * match to chat type 3, false accepts any type.
     */
    public synchronized Conversation queryConversationByContactNumber(String number, boolean hasType) {

        Conversation conversation = null;
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();

        String userId = AASManager.getInstence().getUserInfo().getUserid();
        String[] whereArys = new String[] {userId,  number, userId };
        Cursor cur = null;

        try {
            if (hasType) {
                cur = db.rawQuery(getQueryConvByContactNumberSQL(), whereArys);
            } else {
                cur = db.rawQuery(getQueryConvByContactNumberNoTypeSQL(), whereArys);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }

        if (cur != null) {
            if (cur.moveToFirst()) {
                conversation = getConversation(cur);

                int numberIndex = cur.getColumnIndex("number");
                String saveNumber = cur.getString(numberIndex);
                conversation.setNumber(saveNumber);

                int cid = cur.getColumnIndex(CONTACT_ID);
                // Long.parseLong throws NumberFormatException for a null or non-numeric
                // contact_id, and nothing in this method catches it.
                conversation.setContactId(Long.parseLong(cur.getString(cid)));
            }
            cur.close();
        }
        dbHelper.free();
        return conversation;
    }

    /**
     * Joins the contact row for the name; because the WHERE tests ct1.ContactID and
     * ct1.MyProfileID, rows without a matching contact in the user's profile are dropped despite
     * the LEFT JOIN. The Message join has no user condition. Placeholders: the contact id twice,
     * then the user id for Conversation and for MyProfileID.
     */
    private String getQueryConvByContactId() {

        String sql = " SELECT "
                + "c1." + CONTACT_ID
                + ",c1." + NUMBER
                + ",c1." + "formated_number"
                + ",ct1." + "DisplayName" + " AS nick_name "
                + ",c1." + SESSION_ID
                + ",c1." + CHAT_TYPE
                + ",m1." + "msg_type"
                + ",m1." + "msg_user"
                + ",m1." + "msg"
                + ",m1." + "atta_count"
                + ",m1." + "local_time"
                + ",m1." + "server_time"
                + " FROM " + ConversationDbHelper.TABLE_NAME + " c1 "
                + " LEFT JOIN " + "Message"
                + " m1 ON c1." + MSG_ID + " = m1." + "msg_id"
                + " LEFT JOIN " + "Contact"
                + " ct1 ON c1." + CONTACT_ID + " = ct1." + "ContactID"
                + " WHERE c1." + CONTACT_ID + " = ? "
                + " AND ct1." + "ContactID" + " = ? "
                + " AND c1." + USER_ID + "= ?"
                + " AND ct1." + "MyProfileID" + "=?";

        LogUtil.i("ConversationDbHelper", "没有关键第三方联系人的会话查询SQL语句:" + sql);

        return sql;

    }

    /**
     * Returns the first conversation of the contact with the Contact DisplayName as its name, plus
     * contact id, number and formatted number, or null.
     */
    public synchronized Conversation queryConversationByContactId(long contactId) {

        Conversation conversation = null;
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();

        String userId = AASManager.getInstence().getUserInfo().getUserid();
        String[] whereArgs = new String[] {
                String.valueOf(contactId),
                String.valueOf(contactId),
                userId,
                userId };
        Cursor cur = null;

        try {
            cur = db.rawQuery(getQueryConvByContactId(), whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }

        if (cur != null) {
            if (cur.moveToFirst()) {
                conversation = getConversation(cur);
                // These columns are looked up by name, so their order in getQueryConvByContactId
                // can change without affecting this code.
                conversation.setContactId(cur.getLong(cur.getColumnIndex(CONTACT_ID)));
                conversation.setNumber(cur.getString(cur.getColumnIndex(NUMBER)));
                conversation.setFormattedNumber(cur.getString(cur.getColumnIndex("formated_number")));
            }
            cur.close();
        }
        dbHelper.free();

        return conversation;
    }

    /**
     * Contact-only lookup with no Contact join; it selects neither nick_name nor local_time, both
     * of which getConversation reads, and queryConvByContactId maps the cursor by hand.
     */
    private String getQueryConvByContId() {
        String sql = " SELECT "
                + "c1." + CONTACT_ID
                + ",c1." + NUMBER
                + ",c1." + "formated_number"
                + ",c1." + SESSION_ID
                + ",c1." + CHAT_TYPE
                + ",m1." + "msg_type"
                + ",m1." + "msg_user"
                + ",m1." + "msg"
                + ",m1." + "atta_count"
                + ",m1." + "local_time"
                + ",m1." + "server_time"
                + " FROM " + ConversationDbHelper.TABLE_NAME + " c1 "
                + " LEFT JOIN " + "Message"
                + " m1 ON c1." + MSG_ID + " = m1." + "msg_id"
                + " WHERE c1." + CONTACT_ID + " = ? "
                + " AND c1." + USER_ID + "= ?";
        return sql;
    }

    /**
     * Finds the user's first conversation with this contact id even when the contact has no
     * Contact row, because no Contact join is involved; null when there is none.
     */
    public synchronized Conversation queryConvByContactId(long contactId) {
	    Conversation conv = null;
	    SQLiteDatabase db = dbHelper.getSQLiteDatabase();

	    String userId = AASManager.getInstence().getUserInfo().getUserid();
	    String[] whereArgs = new String[] { String.valueOf(contactId), userId };

	    Cursor cur = null;
	    try {
	        cur = db.rawQuery(getQueryConvByContId(), whereArgs);
	    } catch (Exception e) {
	        e.printStackTrace();
	        LogUtil.e(TAG, e.toString());
	    }

	    if (cur != null) {
	        if (cur.moveToFirst()) {
	            conv = new Conversation();
	            int sessionIdIndex = cur.getColumnIndex(SESSION_ID);
	            int chatTypeIndex = cur.getColumnIndex(CHAT_TYPE);
	            int msgTypeIndex = cur.getColumnIndex("msg_type");
	            int msgUserIndex = cur
	                    .getColumnIndex("msg_user");
	            int msgIndex = cur.getColumnIndex("msg");
	            int attaCountIndex = cur.getColumnIndex("atta_count");
	            int serverTimeIndex = cur.getColumnIndex("server_time");
	            int numberIndex = cur.getColumnIndex(NUMBER);

	            // The display name comes from the stored number, and the message's local time
	            // stays unset because the query does not select it.
	            conv.setDisplayName(cur.getString(numberIndex));
	            conv.setSessionId(cur.getString(sessionIdIndex));
	            conv.setChatType(cur.getInt(chatTypeIndex));
                conv.setContactId(cur.getLong(cur.getColumnIndex(CONTACT_ID)));
                conv.setNumber(cur.getString(cur.getColumnIndex(NUMBER)));
                conv.setFormattedNumber(cur.getString(cur.getColumnIndex("formated_number")));

	            Message msg = new Message();
	            conv.setMessage(msg);
	            msg.setType(cur.getInt(msgTypeIndex));
	            msg.setMsgUser(cur.getString(msgUserIndex));
	            msg.setMsg(cur.getString(msgIndex));
	            msg.setAttaCount(cur.getInt(attaCountIndex));
	            final String serviceTimeStr = cur.getString(serverTimeIndex);

	           msg.setServerTime(serviceTimeStr);

	            if (!StringUtil.isNullOrEmpty(serviceTimeStr)) {
	                try {
	                    DateFormat dFormat = DateFormatUtil
	                            .getyyyyMMddHHmmssDateFormat();
	                    dFormat.setTimeZone(TimeZoneUtil.gmt0TimeZone);
	                    Date date = dFormat.parse(serviceTimeStr);
	                    msg.setServiceDate(date);
	                } catch (ParseException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	        cur.close();
	    }
	    dbHelper.free();

	    return conv;
	}

    /**
     * IM-only lookup: the name is third_service_friend.data1, else friend_display_name, else NULL,
     * joined through the conversation's jid. Only the Conversation row is filtered by user; the
     * placeholders are the jid and then the user id.
     */
    private String getQueryConvByJidSQL() {

        String sql = "SELECT "
                + "CASE WHEN t1." + "data1"
                + " IS NOT NULL THEN t1." + "data1"
                + " WHEN t1." + "friend_display_name"
                + " IS NOT NULL THEN t1." + "friend_display_name"
                + " END nick_name "
                + ",c1." + SESSION_ID
                + ",c1." + CHAT_TYPE
                + ",c1." + JID
                + ",c1." + SERVICE_TYPE
                + ",m1." + "msg_type"
                + ",m1." + "msg_user"
                + ",m1." + "msg"
                + ",m1." + "atta_count"
                + ",m1." + "local_time"
                + ",m1." + "server_time"
                + " FROM " + ConversationDbHelper.TABLE_NAME + " c1"
                + " LEFT JOIN " + "Message"
                + " m1 ON c1." + MSG_ID + " = m1." + "msg_id"
                + " LEFT JOIN " + "third_service_friend"
                + " t1 ON c1." + JID + " = t1." + "third_friend_id"
                + " WHERE c1." + ConversationDbHelper.CHAT_TYPE
                + " = " + ConversationDbHelper.IM_TYPE
                + " AND c1." + JID
                + " = ? AND c1." + USER_ID + "=?";

        LogUtil.i("ConversationDbHelper", "查询纯IM聊天的会话SQL:" + sql);

        return sql;
    }

    /**
     * Maps the first row with getConversation, then adds jid and service type, or returns null
     * when nothing matches.
     */
    public synchronized Conversation queryConversationByJid(String jid) {

        Conversation conversation = null;
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();

        String[] whereArgs = new String[] {
                jid,
                AASManager.getInstence().getUserInfo().getUserid() };
        Cursor cur = null;

        try {
            cur = db.rawQuery(getQueryConvByJidSQL(), whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }

        if (cur != null) {
            if (cur.moveToFirst()) {
                int jidIndex = cur.getColumnIndex(JID);
                int serviceTypeIndex = cur.getColumnIndex(SERVICE_TYPE);
                String serviceType = cur.getString(serviceTypeIndex);

                String jidStr = cur.getString(jidIndex);

                conversation = getConversation(cur);
                conversation.setJid(jidStr);
                conversation.setServiceType(serviceType);
                // When no friend name was found, the display name falls back to the requested jid
                // up to its last backslash; for example bob\40host gives bob, while a jid without
                // a backslash leaves the name empty.
                if (StringUtil.isNullOrEmpty(conversation.getDisplayName())
                        && !StringUtil.isNullOrEmpty(jid)) {
                    if (jid.contains("\\")) {
                        conversation.setDisplayName(jid.substring(0,
                                jid.lastIndexOf("\\")));
                    }
                }
            }
            cur.close();
        }
        dbHelper.free();

        return conversation;
    }

    
    /**
     * 根据会话id，查询该会话所在的联系人
     */
    public synchronized String queryConversationBySidSim(String sid) {

        // Matches only on session id, not on user, and returns the contact_id of the first row, or
        // an empty string when there is none or the query fails.
        String retCid = "";
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        Cursor cur = null;
        String sql = "select " + CONTACT_ID + " from Conversation where " + SESSION_ID + " = ?";
        try {
            cur = db.rawQuery(sql, new String[] { sid });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        if (cur != null) {
            if (cur.moveToFirst()) {
                retCid = cur.getString(cur.getColumnIndex(CONTACT_ID));
            }
            cur.close();
        }
        dbHelper.free();
        return retCid;
    }
    
    /**
     * Lists the user's group conversations (type 5) with only number, session id and message id
     * read from the table; chat type is set from the constant. The result is an empty list, never
     * null.
     */
    public synchronized ArrayList<Conversation> getGroupConversations() {
        ArrayList<Conversation> conversations = new ArrayList<Conversation>();
        StringBuffer buf = new StringBuffer();
        buf.append("SELECT ").append(MSG_ID).append(", ").append(SESSION_ID).append(", ").append(NUMBER)
                .append(" FROM ").append(TABLE_NAME);
        buf.append(" WHERE ").append(CHAT_TYPE).append("= ")
                .append(CHAT_TYPE_MESSAGE_GROUP);
        buf.append(" AND ").append(USER_ID).append("= ?");
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        String[] whereArgs = new String[] {
                AASManager.getInstence().getUserInfo().getUserid() };
        Cursor cur = null;
        try {
            cur = db.rawQuery(buf.toString(), whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        if (cur != null) {
            if (cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    Conversation conversation = new Conversation();
                    String numberString = cur.getString(cur.getColumnIndex(NUMBER));
                    String sessionId = cur.getString(cur.getColumnIndex(SESSION_ID));
                    String msgId = cur.getString(cur.getColumnIndex(MSG_ID));
                    conversation.setNumber(numberString);
                    conversation.setSessionId(sessionId);
                    conversation.setMsgId(msgId);
                    conversation.setChatType(CHAT_TYPE_MESSAGE_GROUP);
                    conversations.add(conversation);
                    cur.moveToNext();
                }
            }
            cur.close();
        }
        dbHelper.free();
        return conversations;
    }

    /**
     * Returns the session id of the first row of the given type for the user, or null; with no
     * ORDER BY, SQLite decides which row is first when several match.
     */
    public synchronized String queryHasConvByTypeReturnConvId(int type) {
        String sessionId = null;
        String sql = "SELECT " + SESSION_ID + " FROM "
                + TABLE_NAME + " WHERE " + CHAT_TYPE + "= ? AND "
                + USER_ID + "= ?";
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        String[] whereArgs = new String[] { String.valueOf(type), AASManager
                .getInstence().getUserInfo().getUserid() };
        Cursor cur = null;
        try {
            cur = db.rawQuery(sql, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        if (cur != null) {
            if (cur.moveToFirst()) {
                int sessionIdIndex = cur.getColumnIndex(SESSION_ID);
                sessionId = cur.getString(sessionIdIndex);
            }
            cur.close();
        }
        dbHelper.free();
        return sessionId;
    }

    /**
     * True when the current user has a row for this session; unlike isHaveSessionId it is limited
     * to that user.
     */
    public synchronized boolean queryHasConvBySessionId(String sessionId) {
        boolean flag = false;
        String sql = "SELECT " + SESSION_ID + " FROM "
                + TABLE_NAME + " WHERE " + SESSION_ID + "= ? AND "
                + USER_ID + "= ?";
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        String[] whereArgs = new String[] { sessionId, AASManager
                .getInstence().getUserInfo().getUserid() };
        Cursor cur = null;

        try {
            cur = db.rawQuery(sql, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        if (cur != null) {
            if (cur.moveToFirst()) {
                flag = true;
            }
            cur.close();
        }
        dbHelper.free();
        return flag;
    }

    /**
     * Same filter as queryHasConvByTypeReturnConvId, but returns that row's msg_id, or null.
     */
    public synchronized String queryHasConvByType(int type) {
        String msgId = null;
        String sql = "SELECT " + MSG_ID + " FROM "
                + TABLE_NAME + " WHERE " + CHAT_TYPE + "= ? AND "
                + USER_ID + "= ?";
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        String[] whereArgs = new String[] { String.valueOf(type), AASManager
                .getInstence().getUserInfo().getUserid() };
        Cursor cur = null;
        try {
            cur = db.rawQuery(sql, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        if (cur != null) {
            if (cur.moveToFirst()) {
                int msgIdIndex = cur.getColumnIndex(MSG_ID);
                msgId = cur.getString(msgIdIndex);
            }
            cur.close();
        }
        dbHelper.free();
        return msgId;
    }

    /**
     * Finds a group conversation by its stored number column, not formated_number, and fills only
     * session id, chat type and number.
     */
    public synchronized Conversation queryConByGroupNumber(String groupNumber) {
        String sql = "SELECT " + SESSION_ID + "," + CHAT_TYPE + "," + NUMBER
                + " FROM " + TABLE_NAME + " WHERE " + CHAT_TYPE + " = "
                + CHAT_TYPE_MESSAGE_GROUP + " AND " + NUMBER + "= ? AND "
                + USER_ID + "= ?";
        Conversation conversation = null;
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        String[] whereArgs = new String[] { groupNumber,
                AASManager.getInstence().getUserInfo().getUserid() };
        Cursor cur = null;
        try {
            cur = db.rawQuery(sql, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        if (cur != null) {
            if (cur.moveToFirst()) {
                int sesisonIdIndex = cur.getColumnIndex(SESSION_ID);
                int chatTypeIndex = cur.getColumnIndex(CHAT_TYPE);
                int numberIndex = cur.getColumnIndex(NUMBER);
                conversation = new Conversation();
                conversation.setSessionId(cur.getString(sesisonIdIndex));
                conversation.setChatType(cur.getInt(chatTypeIndex));
                conversation.setNumber(cur.getString(numberIndex));
            }
            cur.close();
        }
        dbHelper.free();
        return conversation;
    }

    /**
     * 将整个会话的消息都置为已读
     * 
     * @param sessionId
     */
    public synchronized void setConversationStatusRead(String sessionId) {

        LogUtil.d(TAG, "setConversationStatusRead() >>> 更新会话中的所有消息为已读");

        ContentValues cv = new ContentValues();
        cv.put("read_flg", 1);

        // The update runs on the Message table rather than this one, and the coarse notification
        // afterwards fires whether or not any row changed.
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        String whereClause = "session_id" + " = ? AND " + USER_ID + " = ?" ;
        String[] whereArgs = new String[] {
                sessionId,
                AASManager.getInstence().getUserInfo().getUserid() };

        try {
            int n = db.update("Message", cv, whereClause, whereArgs);
            LogUtil.d(TAG, "setConversationStatusRead() >>> 更新会话中的所有消息为已读：" + n);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        dbHelper.free();

        onConversationDbChange("setConversationStatusRead");
    }

    /**
     * Deletes the user's conversations with this friend jid and service type and, only when a row
     * was removed, reports the jid with change type DELETE.
     */
    public synchronized int deleteConversationByJidAndServiceType(String friendId, String serviceType) {
        String whereClause = JID + " = ? AND " + SERVICE_TYPE + " = ? AND " + USER_ID
                + "= ?";
        String[] whereArgs = new String[] {
                friendId,
                serviceType,
                AASManager.getInstence().getUserInfo().getUserid() };
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        int result = 0;
        try {
            result = db.delete(TABLE_NAME, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        dbHelper.free();
        if (result > 0) {
            ArrayList<String> idList = new ArrayList<String>();
            idList.add(friendId);
            onConversationDbChange("deleteConversationByJidAndServiceType", idList, WidgetHelper.ChangeType.DELETE);
        }
        return result;
    }

    /**
     * Same delete as deleteConversation but for the signed-in user, and it notifies only when a
     * row was removed.
     */
    public synchronized int deleteConversationBySessionId(String sessionId) {
        String whereClause = SESSION_ID + " = ? AND " + USER_ID + " = ?" ;
        String[] whereArgs = new String[] {
                sessionId,
                AASManager.getInstence().getUserInfo().getUserid() };
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        int result = 0;
        try {
            result = db.delete(TABLE_NAME, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        dbHelper.free();
        if (result > 0) {
            ArrayList<String> idList = new ArrayList<String>();
            idList.add(sessionId);
            onConversationDbChange("deleteConversationBySessionId", idList);
        }
        return result;
    }

    /**
     * Clears both the user's conversations and the user's messages, then sends a null-id DELETE
     * notification when result is positive.
     */
    public synchronized int deleteAllConversation() {
        String convWhereClause = USER_ID + " = ?";
        String[] whereArgs = new String[] { AASManager.getInstence().getUserInfo().getUserid() };
        String msgWhereClause = USER_ID + " = ?";

        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        // setTransactionSuccessful is reached only when both deletes return, so an exception in
        // either leaves the transaction unmarked and endTransaction rolls both back.
        db.beginTransaction();
        int result = 0;
        try {
            result = db.delete(TABLE_NAME, convWhereClause, whereArgs);
            result = db.delete("Message", msgWhereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.endTransaction();
        dbHelper.free();

        if (result > 0) {
            onConversationDbChange("deleteConversationBySessionId", null, WidgetHelper.ChangeType.DELETE);
        }
        return result;
    }

    /**
     * Repoints every conversation of the user whose latest message id is oldMsgId; an empty new id
     * skips both the write and the notification.
     */
    public synchronized void updateConvMsgId(String oldMsgId, String newMsgId) {
        ContentValues cv = new ContentValues();
        if (!StringUtil.isNullOrEmpty(newMsgId)) {
            cv.put(MSG_ID, newMsgId);
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            try {
                db.update(TABLE_NAME,
                        cv,
                        MSG_ID + " = ? AND " + USER_ID + " = ?",
                        new String[] { oldMsgId,
                                AASManager.getInstence().getUserInfo().getUserid() });
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, e.toString());
            }
            dbHelper.free();

            onConversationDbChange("updateConversation");
        }
    }

    /**
     * Makes the id returned by MessageDbHelper.queryMaxTimeMessageBySessionId the conversation's
     * latest message; when that id is empty, nothing is written and nothing is notified.
     */
    public synchronized void updateMsgIdByConvId(String sessionId) {
        String msgId = MessageDbHelper.getInstance().queryMaxTimeMessageBySessionId(sessionId);
        if (!StringUtil.isNullOrEmpty(msgId)) {
            ContentValues cv = new ContentValues();
            cv.put(MSG_ID, msgId);
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            try {
                db.update(TABLE_NAME,
                        cv,
                        SESSION_ID + " = ? AND " + USER_ID + " = ?",
                        new String[] { sessionId,
                                AASManager.getInstence().getUserInfo().getUserid() });
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, e.toString());
            }
            dbHelper.free();

            ArrayList<String> idList = new ArrayList<String>();
            idList.add(sessionId);
            onConversationDbChange("updateConversation", idList);
        }
    }

    /**
     * Blanks both number and formated_number for the session, after which the number lookups no
     * longer find it; observers are not told.
     */
    public synchronized void updateConNumber(String sessionId) {
        ContentValues cv = new ContentValues();
        cv.put("number", "");
        cv.put("formated_number", "");
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        try {
            db.update(TABLE_NAME,
                    cv,
                    SESSION_ID + " = ? AND " + USER_ID + " = ?",
                    new String[] { sessionId,
                            AASManager.getInstence().getUserInfo().getUserid() });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        dbHelper.free();
    }

    /**
     * Returns the contact ids of the user's contact chats (types 4 and 3), one per row, so a
     * contact with several rows appears several times; null when there are none or the query
     * fails.
     */
    public synchronized List<String> queryAllMsgAndImConv() {
        List<String> contactIdList = null;
        Cursor cur = null;
        StringBuffer buf = new StringBuffer();
        buf.append("SELECT ").append("contact_id").append(" FROM ").append(TABLE_NAME)
                .append(" WHERE (");
        buf.append(CHAT_TYPE).append("=")
                .append("'").append(CHAT_TYPE_MESSAGE_AND_IM)
                .append("'");
        buf.append(" OR ").append(CHAT_TYPE).append("=")
                .append("'")
                .append(CHAT_TYPE_MESSAGE_IS_CONTACT)
                .append("')");
        buf.append(" AND ").append(USER_ID).append("= ?");
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        try {
            String[] whereArgs = new String[] { AASManager.getInstence()
                    .getUserInfo().getUserid() };
            cur = db.rawQuery(buf.toString(), whereArgs);
            if (cur != null && cur.moveToFirst()) {
                contactIdList = new ArrayList<String>();
                while (!cur.isAfterLast()) {
                    int msgIdIndex = cur.getColumnIndex("contact_id");
                    String contactId = cur.getString(msgIdIndex);
                    contactIdList.add(contactId);
                    cur.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return contactIdList;
    }

    /**
     * Numbers of the user's SMS-type conversations as stored, not normalized, or null when there
     * are none.
     */
    public List<String> queryNumberConv() {
        List<String> numberList = null;
        Cursor cur = null;
        StringBuffer buf = new StringBuffer();
        buf.append("SELECT ").append(NUMBER).append(" FROM ").append(TABLE_NAME)
                .append(" WHERE ");
        buf.append(CHAT_TYPE).append("=")
                .append("'")
                .append(ConversationDbHelper.SMS_TYPE)
                .append("'");
        buf.append(" AND ").append(USER_ID).append("= ?");
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        try {
            String[] whereArgs = new String[] { AASManager.getInstence()
                    .getUserInfo().getUserid() };
            cur = db.rawQuery(buf.toString(), whereArgs);
            if (cur != null && cur.moveToFirst()) {
                numberList = new ArrayList<String>();
                while (!cur.isAfterLast()) {
                    int numberIndex = cur.getColumnIndex(NUMBER);
                    String number = cur.getString(numberIndex);
                    numberList.add(number);
                    cur.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return numberList;
    }

    /**
     * Pairs of jid and session id for every IM conversation of the user, or null when there are
     * none.
     */
    public List<JidAndSessionId> queryJidConv() {
        List<JidAndSessionId> jidList = null;
        Cursor cur = null;
        StringBuffer buf = new StringBuffer();
        buf.append("SELECT ").append(JID).append(",").append(SESSION_ID).append(" FROM ")
                .append(TABLE_NAME).append(" WHERE ");
        buf.append(CHAT_TYPE).append("=")
                .append("'")
                .append(ConversationDbHelper.IM_TYPE)
                .append("'");
        buf.append(" AND ").append(USER_ID).append("= ?");
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        try {
            String[] whereArgs = new String[] { AASManager.getInstence()
                    .getUserInfo().getUserid() };
            cur = db.rawQuery(buf.toString(), whereArgs);
            if (cur != null && cur.moveToFirst()) {
                jidList = new ArrayList<JidAndSessionId>();
                while (!cur.isAfterLast()) {
                    int jidIndex = cur.getColumnIndex(JID);
                    int sessionIdIndex = cur.getColumnIndex(SESSION_ID);
                    String jid = cur.getString(jidIndex);
                    String sessionId = cur.getString(sessionIdIndex);
                    JidAndSessionId jidAndSessionId = new JidAndSessionId(jid, sessionId);
                    jidList.add(jidAndSessionId);
                    cur.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return jidList;
    }

    /**
     * The loop breaks after its first pass, so the result is the first matching row's session id,
     * or null when no row matches.
     */
    public String querySessionIdByContactId(long contactId) {
        String sessionId = null;
        Cursor cur = null;
        StringBuffer buf = new StringBuffer();
        buf.append("SELECT ").append(SESSION_ID).append(" FROM ")
                .append(TABLE_NAME).append(" WHERE ");
        buf.append(USER_ID).append("= ?").append(" AND ")
                .append("contact_id").append("= ?");
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        try {
            String[] whereArgs = new String[] { AASManager.getInstence()
                    .getUserInfo().getUserid(), Long.toString(contactId) };
            cur = db.rawQuery(buf.toString(), whereArgs);
            if (cur != null && cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    int sessionIdIndex = cur.getColumnIndex(SESSION_ID);
                    sessionId = cur.getString(sessionIdIndex);
                    cur.moveToNext();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return sessionId;
    }

    /**
     * 查询注册提醒类型会话的会话id
     *
     * @return
     */
    public String queryUmsPresenceSessionId() {
        // Same first-row pattern for chat type 6; the type is bound as text, which chat_type's
        // INTEGER affinity turns back into a number for the comparison.
        String sessionId = null;
        Cursor cur = null;
        StringBuffer buf = new StringBuffer();
        buf.append("SELECT ").append(SESSION_ID).append(" FROM ")
                .append(TABLE_NAME).append(" WHERE ");
        buf.append(USER_ID).append("= ?").append(" AND ")
                .append(CHAT_TYPE).append("= ?");
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        try {
            String[] whereArgs = new String[] { AASManager.getInstence()
                    .getUserInfo().getUserid(),
                    Integer.toString(CHAT_TYPE_REGISTRATION_REMINDER) };
            cur = db.rawQuery(buf.toString(), whereArgs);
            if (cur != null && cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    int sessionIdIndex = cur.getColumnIndex(SESSION_ID);
                    sessionId = cur.getString(sessionIdIndex);
                    cur.moveToNext();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return sessionId;
    }
    // 删除指定类型的会话
    public synchronized int deleteConversationChatType(int chatType) {
        // Removes all of the user's rows of one type and, when any were removed, sends a null-id
        // DELETE notification.
        String whereClause = CHAT_TYPE + " = ? AND " + USER_ID + " = ?" ;
        String[] whereArgs = new String[] {
                Integer.toString(chatType),
                AASManager.getInstence().getUserInfo().getUserid() };
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        int result = 0;
        try {
            result = db.delete(TABLE_NAME, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        dbHelper.free();
        if (result > 0) {
            onConversationDbChange("deleteConversationBySessionId", null, WidgetHelper.ChangeType.DELETE);
        }
        return result;
    }


    /************************top5提醒*****************************/
    private String getQueryTop5ConvListSQL() {
        // Builds the query for the five newest received messages. Unlike the inbox query, c1 and
        // m2 are inner-joined on session_id, so every qualifying Message row is a candidate and
        // one session can fill several of the five slots; there is no GROUP BY. Only rows with
        // send_or_receive equal to MessageDbHelper.RECEIVE and a msg_type among the listed
        // MessageDbHelper types or -2 qualify.
        StringBuffer buf = new StringBuffer();
        buf.append("SELECT ");
        // Same name rules as the inbox query minus its leading email branch.
        buf.append(" CASE WHEN ct1.").append("DisplayName")
                .append(" IS NULL AND t1.").append("data1")
                .append(" IS NOT NULL THEN t1.").append("data1")
                .append(" WHEN ct1.").append("DisplayName")
                .append(" IS NULL AND t1.").append("friend_display_name")
                .append(" IS NOT NULL THEN t1.").append("friend_display_name")
                .append(" WHEN ct1.").append("DisplayName")
                .append(" IS NOT NULL AND t1.").append("friend_display_name")
                .append(" IS NULL THEN ct1.").append("DisplayName")
                .append(" WHEN ct1.").append("DisplayName")
                .append(" IS NULL AND t1.").append("friend_display_name")
                .append(" IS NULL AND numb").append(" IS NOT NULL AND numb != ''")
                .append(" THEN numb").append(" WHEN ct1.").append("DisplayName")
                .append(" IS NULL AND t1.").append("friend_display_name")
                .append(" IS NULL AND (numb").append(" IS NULL OR numb = '') AND ")
                .append(JID).append(" IS NOT NULL THEN ").append(JID)
                .append(" END nick_name");
        // Index contract for queryTop5MessageList: 0 to 8 as in the inbox query, then 9 cid, 10
        // numb, 11 jid, 12 svtype, 13 stype, 14 status, 15 sendorrcv, 16 attachpath, 17 msg_id.
        // With no unread count column, every index from 9 on is one lower than in
        // getQueryConvListSQL.
        buf.append(",c2.").append(SESSION_ID).append(",c2.ctype");
        buf.append(",c2.msgtype").append(",c2.msguser");
        buf.append(",c2.msg").append(",c2.attacount");
        buf.append(",c2.ltime").append(",c2.stime");
        buf.append(",c2.cid");
        buf.append(",c2.numb").append(",c2.jid");
        buf.append(",c2.svtype").append(",c2.stype");
        buf.append(",c2.status").append(",c2.sendorrcv");
        buf.append(",c2.attachpath");
        buf.append(",c2.msg_id");

        buf.append(" FROM ").append(" (SELECT c1.").append(CONTACT_ID);
        buf.append(" AS cid");
        buf.append(",c1.").append(NUMBER).append(" AS numb");
        buf.append(",c1.").append(CHAT_TYPE).append(" AS ctype");
        buf.append(",c1.").append(JID).append(" AS jid");
        buf.append(",c1.").append(SERVICE_TYPE).append(" AS svtype");
        buf.append(",c1.").append(USER_ID);
        buf.append(",m2.").append(SESSION_ID);
        buf.append(",m2.").append(MSG_ID);

        buf.append(",m2.").append("status").append(" AS status");
        buf.append(",m2.").append("msg_type").append(" AS msgtype");
        buf.append(",m2.").append("msg_user")
                .append(" AS msguser");
        buf.append(",m2.").append("msg").append(" AS msg");
        buf.append(",m2.").append("atta_count")
                .append(" AS attacount");
        buf.append(",m2.").append("local_time").append(" AS ltime");
        buf.append(",m2.").append("server_time").append(" AS stime");
        buf.append(",m2.").append("send_or_receive")
                .append(" AS sendorrcv");
        buf.append(",m2.").append("atta_path").append(" AS attachpath");
        buf.append(",m2.").append("service_type")
                .append(" AS stype");

        buf.append(" FROM ").append(TABLE_NAME).append(" c1,").append("Message");
        buf.append(" m2 WHERE ");

        buf.append("c1.").append(SESSION_ID).append(" = m2.").append(SESSION_ID);
        buf.append(" AND c1.").append(USER_ID).append("= ?");
        buf.append(" AND m2.").append(USER_ID).append("= ?");
        buf.append(" AND m2.").append("send_or_receive")
                .append("=").append(MessageDbHelper.RECEIVE);
        buf.append(" AND (m2.").append("msg_type").append("=")
                .append(MessageDbHelper.IM_TYPE)
                .append(" OR m2.").append("msg_type").append("=")
                .append(MessageDbHelper.SMS_TYPE).append(" OR m2.")
                .append("msg_type").append("=")
                .append(MessageDbHelper.MMS_TYPE).append(" OR m2.")
                .append("msg_type").append("=")
                .append(MessageDbHelper.SHOW_LOCAL_TYPE)
                .append(" OR m2.").append("msg_type").append("=")
                .append(MessageDbHelper.SEND_VCARD_TYPE).append(" OR m2.")
                .append("msg_type").append("=")
                .append(MessageDbHelper.SEND_STICKER_TYPE).append(" OR m2.")
                .append("msg_type").append("=")
                .append(-2)
                .append(")");

        buf.append(" ORDER BY m2.").append("server_time");

        // LIMIT 0, 5 applies inside the subquery, before the Contact and friend joins.
        // Placeholders in order: c1.user_id, m2.user_id, MyProfileID, myprofile_id and c2.user_id.
        buf.append(" DESC LIMIT 0, 5) c2 ");

        buf.append(" LEFT JOIN ").append("Contact").append(" ct1 ON c2.cid");
        buf.append(" = ct1.").append("ContactID");
        buf.append(" AND (c2.ctype").append(" = ").append(CHAT_TYPE_MESSAGE_IS_CONTACT)
                .append(" OR c2.ctype").append(" =")
                .append(CHAT_TYPE_MESSAGE_AND_IM)
                .append(") ");
        buf.append(" AND ct1.").append("MyProfileID")
                .append("= ?");

        buf.append(" LEFT JOIN ")
                .append("third_service_friend");
        buf.append(" t1 ON t1.").append("third_friend_id");
        buf.append(" = c2.msguser");
        buf.append(" AND c2.ctype").append(" = ").append(IM_TYPE)
                .append(" AND t1.").append("myprofile_id");
        buf.append("= ?");
        buf.append(" WHERE c2.").append(USER_ID);
        buf.append("= ?");
        buf.append(" AND c2.msgtype");
        buf.append(" IS NOT NULL ");

        return buf.toString();
    }

    /**
     * Same mapping and preview rewrites as queryConversationList with the shifted indexes and the
     * message id added; no unread count is set, and registration reminder rows are kept. Any
     * exception ends the loop and returns what was gathered.
     */
    public List<Conversation> queryTop5MessageList() {
        List<Conversation> conversationList = new ArrayList<Conversation>();
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        Cursor cur = null;
        try {
            String userId = AASManager.getInstence().getUserInfo().getUserid();
            String[] whereArgs = new String[] {
                userId,
                userId,
                userId,
                userId,
                userId
            };
            cur = db.rawQuery(getQueryTop5ConvListSQL(), whereArgs);
            if (cur != null && cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    Conversation conv = getConversationIndex(cur);
                    Message message = conv.getMessage();
                    conv.setContactId(cur.getLong(9));
                    conv.setNumber(cur.getString(10));
                    conv.setJid(cur.getString(11));
                    conv.setServiceType(cur.getString(12));
                    message.setServiceType(cur.getString(13));
                    message.setStatus(cur.getInt(14));
                    message.setSendOrReceive(cur.getInt(15));
                    String path = cur.getString(16);
                    message.setAttaPath(path);
                    message.setMessageId(cur.getString(17));

                    // Only the shown-count key is read here; no badge key is consulted because
                    // this list sets no unread count.
                    if (message.getType() == -1) {
                        OneboxConfigXML config = new OneboxConfigXML();
                        String unreadCountKey = AASManager.getInstence().getUserInfo().getUserid()
                                + "-EmailNotify:";
                        int unreadCount = config.read(unreadCountKey, 0);
                        Resources resources = RalroVikDroid.getContext().getResources();
                        String context = resources.getString(R.string.you_have_received) + " "
                                + unreadCount
                                + " "
                                + resources.getString(R.string.mails_now_click_here_to_view);
                        message.setMsg(context);
                    } else if (message.getType() == MessageDbHelper.SHOW_LOCAL_TYPE) {
                        String msg = message.getMsg();
                        if (!StringUtil.isNullOrEmpty(msg)) {
                            String[] msgAry = msg.split(";");
                            String desc = "";
                            if (msgAry.length == 3) {
                                desc = msgAry[2];
                            }
                            String iamInStr = RalroVikDroid.getContext().getResources()
                                    .getString(R.string.i_am_in);
                            message.setMsg(iamInStr + " " + desc);
                        }
                    } else if (conv.getChatType() == ConversationDbHelper.CHAT_TYPE_REGISTRATION_REMINDER) {
                        Log.i("");
                    }
                    conversationList.add(conv);

                    cur.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cur != null){
                cur.close();
            }
        }
        return conversationList;
    }
    /************************top5提醒end*****************************/
    public synchronized Long queryContactIdByPhone(String strPhone) {
        // -1 means no row of the user has this formated_number; the phone is matched as given, so
        // it hits only when it equals the stored normalized form. A null or non-numeric contact_id
        // makes Long.parseLong throw, and that is not caught here.
        Long cID = (long)-1;
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        Cursor cur = null;
        String[] whereArgs = new String[] {
            strPhone,
            AASManager.getInstence().getUserInfo().getUserid()
        };
        String sql = "SELECT " + CONTACT_ID  + " FROM "
              + TABLE_NAME + " WHERE formated_number = ? AND user_id = ?";
        try {
            cur = db.rawQuery(sql, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
                LogUtil.e(TAG, e.toString());
            }
        if(cur != null) {
            if(cur.moveToFirst()) {
                cID = Long.parseLong(cur.getString(0));
            }
            cur.close();
        }
        dbHelper.free();
        return cID;
    }
}
