/*
 * Stores and retrieves chat, SMS, MMS, voicemail, sticker, vCard and reminder messages in the
 * Message table of a SQLCipher database, through one process-wide helper built on the shared
 * EntryDbHelper. It declares the column names, the type, status and box codes written into those
 * columns, and the CREATE statement. Most statements are limited to the signed-in user's id from
 * AASManager. Full rows are turned into Message objects by loadMessageData. After writes, most
 * methods call free() on EntryDbHelper and report through one of the onMessageDbChange overloads
 * to a single registered DataBaseChangeObserver; the bulk deletes first run updateConversationData
 * so conversations follow the remaining messages.
 */
package com.ralrovik.ums.utils.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.model.Message;
import com.ralrovik.ums.onebox.utils.EmojiUtil;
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

public class MessageDbHelper {

    private static final String TAG = "MessageDbHelper";

    /**
     * Stored in the boxType column, not in status: updateNoticeOpenState writes it onto reminder
     * rows, and the notice counts, lists and setMsgReadByType match only rows that carry it.
     */
    public static final int NOTICE_MSG_OPEN = 999;

    /**
     * Several raw queries spell the table as lowercase "message" instead of using this constant;
     * SQLite matches table names without regard to case, so both forms reach the same table, and
     * renaming it means changing those literals too.
     */
    public static final String TABLE_NAME = "Message";

    /**
     * AUTOINCREMENT primary key; the notice queries use it as the tie-breaker after server_time,
     * while single-row lookups go through msg_id instead.
     */
    public static final String ID = "_ID";
    public static final String USER_ID = "user_id";
    /**
     * Message identifier used by the single-row lookups, updates and deletes, usually together
     * with user_id. The schema does not make it unique, so insertMessageData checks
     * queryWhetherHasThisMessage before inserting.
     */
    public static final String MSG_ID = "msg_id";
    /**
     * The other party of a message: a phone number, a comma-separated recipient list or a JID.
     * Several lookups match it in bare, "8"-prefixed and "+7"-prefixed forms, and
     * insertMessageData normalises numbers for outgoing non-IM rows.
     */
    public static final String MSG_USER = "msg_user";
    /**
     * Holds one of the *_TYPE codes below or REGISTRATION_REMINDER; a few queries also compare it
     * with the literal "-2", for which no constant exists here.
     */
    public static final String MSG_TYPE = "msg_type";
    /**
     * Holds IS_THAN_2KB or IS_NOT_THAN_2KB as copied from the Message; insertMessageData and
     * updateMessageData both write it unconditionally.
     */
    public static final String THAN_2KB = "than_2kb";
    public static final String MSG = "msg";
    public static final String MSG_PATH = "msg_path";
    public static final String ATTA_PATH = "atta_path";
    public static final String ATTA_COUNT = "atta_count";
    public static final String LOCAL_TIME = "local_time";
    /**
     * Text timestamp; loadMessageData parses it with the yyyyMMddHHmmss formatter in GMT+0, and
     * the ORDER BY, MAX and MIN clauses in this class compare it as text.
     */
    public static final String SERVER_TIME = "server_time";
    /**
     * Declared TEXT but written from getSendOrReceive() as SEND or RECEIVE; queryMsgIdByStatus
     * compares it against String.valueOf(SEND).
     */
    public static final String SEND_OR_RECEIVE = "send_or_receive";
    /**
     * Holds one of the status codes below. insertMessageData and updateMsgIdStatusTimeAndBoxTime
     * pass the value through getCurrentMessageState, so an entry for the id in OneboxController's
     * messageReadStateMap replaces the caller's number.
     */
    public static final String STATUS = "status";
    public static final int SEND_SUCESS_STATUS = 1;
    public static final int SENDING_STATUS = 2;
    public static final int SEND_FAIL_STATUS = 3;
    public static final int RECEIVE_SUCESS_STATUS = 4;
    public static final int RECEIVEING_STATUS = 5;
    public static final int RECEIVE_FAIL_STATUS = 6;
    public static final int SEND_PAGE_SENDING_STATUS = 7;
    /**
     * Compared against msg_type, not status, although it shares the value 7 with
     * SEND_PAGE_SENDING_STATUS; the bare literal 7 in queryMsgByUser and queryMsgByUserSID is this
     * same msg_type value.
     */
    public static final int REGISTRATION_REMINDER = 7;
    public static final int STATUS_HAS_BEEN_SERVED = 8;
    /**
     * updateFailedSetStatusMsg writes this value into boxType rather than status, and
     * queryFailedStatusMsg reads it back from boxType; FAILED_SET_MSG_STATUS carries the same
     * value 9.
     */
    public static final int STATUS_SEND_FAILURE = 9;
    public static final int FAILED_SET_MSG_STATUS = 9;
    public static final int STATUS_UNKNOWN = 10;
    public static final int STATUS_READ = 11;
    public static final int STATUS_TIMING = 12;
    public static final int STATUS_TRANSFERRED_MESSAGE = 13;
    /**
     * Holds READ or UNREAD; some queries test it with the literal 0 or '0' instead of the
     * constant, so changing these values means changing those strings as well.
     */
    public static final String READ_FLG = "read_flg";
    public static final int READ = 1;
    public static final int UNREAD = 0;
    /**
     * Besides the box codes that follow, this column also receives NOTICE_MSG_OPEN, IN_BOX and
     * STATUS_SEND_FAILURE from the notice and status helpers, so a query filtering by box must
     * allow for those markers.
     */
    public static final String BOXTYPE = "boxType";
    public static final int IN_BOX = 1;
    public static final int SENT_BOX = 2;
    public static final int TRASH_BOX = 3;
    public static final int TIMING_BOX = 4;
    public static final int DRAFT_BOX = 5;
    public static final int OUT_BOX = 6;
    public static final int DEL_FAIL_BOX = 7;
    public static final int PHONE_BOX = 8;

    /**
     * On reminder rows updateNoticedMsg fills it with the given user id, the letter "a" and the
     * current user id, and writes only rows whose value is still NULL or empty, so each reminder
     * row is stamped at most once.
     */
    public static final String TIMING = "timing";
    /**
     * Links a row to a conversation; the unread counts join on it against Conversation.session_id,
     * and the session-id update methods move rows between conversations by rewriting it.
     */
    public static final String SESSION_ID = "session_id";
    /**
     * Attachment load flag, written as given by updateAttrInfo, updateVcardAttrInfo and
     * insertMessageData.
     */
    public static final String LOAD_ATRA_FLAG = "load_atra_flag";
    public static final int IS_THAN_2KB = 1;
    public static final int IS_NOT_THAN_2KB = 0;
    public static final String PACKET_ID = "packet_id";
    public static final String DURATION = "duration";
    /**
     * On reminder rows it holds a contact identifier: needNotciePhoto,
     * queryUmsPresenceByContactId, updateNoticedMsg and the two-argument
     * hasExistUmsPresenceByNumber match it against the number or id they receive.
     */
    public static final String SERVICE_TYPE = "service_type";
    /**
     * Not set by insertMessageData; updateMsgOidAndStatus and updateMessageData write it, queryOid
     * and deleteMsgListByIds (with isMsgId false) look rows up by it, and queryOidBySessionId
     * collects the non-empty values.
     */
    public static final String OID = "oid";
    /**
     * Epoch milliseconds; insertMessageData stores System.currentTimeMillis() instead when the
     * Message carries 0.
     */
    public static final String LOCAL_TIME_MILLIS = "local_time_millis";

    /**
     * Column order does not matter to readers, because loadMessageData looks every column up by
     * name. The LONG type of local_time_millis gives it numeric affinity, and the INTEGER columns
     * have integer affinity, which is why quoted or string arguments such as '7' or "1" in the
     * queries still compare equal to stored numbers.
     */
    public static final String CREATE_TABLE_SQL = new StringBuilder()
            .append("CREATE TABLE " + TABLE_NAME + "(")
            .append(ID + " INTEGER PRIMARY KEY AUTOINCREMENT,")
            .append(USER_ID + " INTEGER ,").append(MSG_ID + " TEXT ,").append(MSG_USER + " TEXT ,")
            .append(MSG_TYPE + " INTEGER ,").append(THAN_2KB + " INTEGER ,").append(MSG + " TEXT ,").append(MSG_PATH + " TEXT ,")
            .append(ATTA_PATH + " TEXT ,").append(ATTA_COUNT + " INTEGER ,").append(LOCAL_TIME + " TEXT ,")
            .append(SERVER_TIME + " TEXT ,").append(SEND_OR_RECEIVE + " TEXT ,").append(STATUS + " INTEGER ,")
            .append(READ_FLG + " INTEGER ,").append(BOXTYPE + " INTEGER ,")
            .append(TIMING + " TEXT ,").append(SESSION_ID + " TEXT ,").append(PACKET_ID + " TEXT ,").append(DURATION + " TEXT ,")
            .append(LOAD_ATRA_FLAG + " INTEGER ,").append(SERVICE_TYPE + " TEXT ,").append(OID + " TEXT ,")
            .append(LOCAL_TIME_MILLIS + " LONG )").toString();

    /**
     * Values of msg_type. Many queries keep IM rows apart, either excluding them with != IM_TYPE
     * or selecting them with = IM_TYPE, and loadMessageData builds emoji spans only for SMS, MMS,
     * voicemail and vCard rows.
     */
    public static final int IM_TYPE = 1;
    public static final int SMS_TYPE = 2;
    public static final int MMS_TYPE = 3;
    public static final int VOICEMAIL_TYPE = 4;
    public static final int FAX_TYPE = 5;
    public static final int SHOW_LOCAL_TYPE = 6;
    /**
     * updateMsgIdStatusTimeAndBoxTime ignores any time string starting with this text, so such a
     * timestamp never replaces the stored server_time.
     */
    public static final String YEAR_STR = "1970";
    /**
     * Direction codes stored in send_or_receive; insertMessageData normalises recipient numbers
     * only for rows marked SEND.
     */
    public static final int SEND = 1;
    public static final int RECEIVE = 2;

    /**
     * updateVcardAttrInfo forces msg_type to SEND_VCARD_TYPE; rows of SEND_STICKER_TYPE get a
     * sticker span and a play time of 3 in loadMessageData.
     */
    public static final int SEND_VCARD_TYPE = 12;
    public static final int SEND_STICKER_TYPE = 13;

    /**
     * Taken once in the constructor; each data method fetches its SQLiteDatabase from it per call,
     * and most write and some read paths call free() on it afterwards.
     */
    private EntryDbHelper dbHelper = null;
    /**
     * Created lazily under the class lock in getInstance and never reset afterwards.
     */
    private static MessageDbHelper singleton = null;

    /**
     * Single observer slot: setOnChangeListener replaces any earlier observer and
     * clearOnChangeListener drops it; while it is null every onMessageDbChange overload does
     * nothing, including its log line.
     */
    private ConversationDbHelper.DataBaseChangeObserver onChangeListener;

    /**
     * Private so that instances come only from getInstance; the context comes from
     * RalroVikDroid.getContext() at the moment of first use.
     */
    private MessageDbHelper() {
        dbHelper = EntryDbHelper.getInstance(RalroVikDroid.getContext());
    }

    /**
     * Creates the helper on the first call inside a block synchronized on the class, so threads
     * racing that first call still end up sharing one instance.
     */
    public static MessageDbHelper getInstance() {
        synchronized (MessageDbHelper.class) {
            if (singleton == null) {
                singleton = new MessageDbHelper();
            }
        }
        return singleton;
    }

    /**
     * After this call, change events from every method are dropped until setOnChangeListener
     * installs a new observer.
     */
    public void clearOnChangeListener() {
        onChangeListener = null;
    }

    /**
     * Deletes every message of one conversation for the current user and returns the deleted row
     * count, or 0 when the delete throws. The method is synchronized on the instance like
     * insertMessageData, so on this object it cannot interleave with an insert. The observer is
     * notified through the no-id overload even when nothing was removed.
     */
    public synchronized int deleteConversationMsgBySessionId(String sessionId) {
        int res = 0;
        String whereClause = SESSION_ID + " = ? AND " + USER_ID + " = ?";
        String[] whereArgs = new String[] {sessionId, AASManager.getInstence().getUserInfo().getUserid()};
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        try {
            res = db.delete(TABLE_NAME, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        // Reached on both the success and the exception path, since the catch block does not
        // return.
        dbHelper.free();
        onMessageDbChange("deleteConversationMsgBySessionId");
        return res;
    }

    /**
     * Removes rows whose msg_user equals contactNumber exactly, so a comma-joined recipient list
     * must match the stored text character for character. Null or empty input does nothing, not
     * even a notification. After the delete, updateConversationData re-points or removes
     * conversations, and the observer receives a DELETE change with a null id list.
     */
    public void deleteGroupMsgByContactNumber(String contactNumber) {
        if (!StringUtil.isNullOrEmpty(contactNumber)) {
            SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
            StringBuffer sql = new StringBuffer();
            sql.append(USER_ID).append("= ? AND ").append(MSG_USER).append(" = ?");
            try {
                db.delete(TABLE_NAME,
                        sql.toString(),
                        new String[] {AASManager.getInstence().getUserInfo().getUserid(), contactNumber});
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, e.toString());
            }
            // Has to run after the delete because it reads each conversation's newest remaining
            // message.
            updateConversationData();
            onMessageDbChange("deleteMsgByMsgIdList", null, WidgetHelper.ChangeType.DELETE);
        }
    }

    /**
     * Deletes the current user's rows of one msg_type; imType is bound as text and compared
     * through the column's integer affinity. It neither refreshes conversations nor notifies the
     * observer, unlike the other deletes.
     */
    public void deleteImMsgByType(String imType) {
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        String whereClause = MSG_TYPE + " = ? AND " + USER_ID + " = ?";
        String[] whereArgs = new String[] {
                imType, AASManager.getInstence().getUserInfo().getUserid()
        };
        try {
            db.delete(TABLE_NAME, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
    }

    /**
     * Deletes every message whose msg_user equals fromJid exactly for the current user and returns
     * the count; the observer is notified even when the count is 0.
     */
    public int deleteMessageByJid(String fromJid) {
        int response = 0;
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();

        String whereClause = MSG_USER + " = ? AND " + USER_ID + " = ?";
        String[] whereArgs = new String[] {fromJid, AASManager.getInstence().getUserInfo().getUserid()};
        try {
            response = db.delete(TABLE_NAME, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        dbHelper.free();
        onMessageDbChange("deleteMessageByJid");
        return response;
    }

    /**
     * Deletes the current user's row with this msg_id; filePath is only logged, and no file is
     * touched here. The observer receives the id only when a row went away, so deleting the same
     * id twice produces one event.
     */
    public int deleteMessageByMsgId(String msgId, String filePath) {
        int response = 0;
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();

        String whereClause = MSG_ID + " = ? AND " + USER_ID + " = ?";
        String[] whereArgs = new String[] {msgId, AASManager.getInstence().getUserInfo().getUserid()};
        try {
            response = db.delete(TABLE_NAME, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        LogUtil.i(TAG, "FilePath:" + filePath);

        dbHelper.free();
        if (response > 0) {
            List<String> idList = new ArrayList<String>();
            idList.add(msgId);
            onMessageDbChange("deleteMessageByMsgId", idList);
        }
        return response;
    }

    /**
     * Accepts a comma-separated list of numbers and, for each one, deletes rows stored under the
     * bare number and under its "+7" and "8" forms. Example: "+7555" becomes "555", and rows with
     * msg_user "555", "+7555" and "8555" are removed. Conversations are refreshed once after all
     * numbers, and the observer gets a DELETE change.
     */
    public void deleteMsgByContactNumber(String contactNumber) {

        if (!StringUtil.isNullOrEmpty(contactNumber)) {
            String[] numberAry = contactNumber.split(",");
            String number;
            for (int i = 0, msglength = numberAry.length; i < msglength; i++) {
                String numberTransfer;
                number = numberAry[i];
                // Strip the "+7" or "8" prefix so that all three stored forms of the number are matched
                if (number.startsWith("+7")) {
                    numberTransfer = number.substring(number.indexOf("+7") + 2);
                } else if (number.startsWith("8")) {
                    numberTransfer = number.substring(number.indexOf("8") + 1);
                } else {
                    numberTransfer = number;
                }
                // Elements of the split are used untrimmed, so an entry " 555" with a leading
                // space is compared with its space.
                SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
                try {
                    // Three separate deletes share one try block, so an exception in an earlier
                    // one skips the remaining ones for this number while the loop continues with
                    // the next number.
                    db.delete(TABLE_NAME, USER_ID + "=? AND " + MSG_USER + " = ?",
                            new String[] {AASManager.getInstence().getUserInfo().getUserid(), numberTransfer});
                    db.delete(TABLE_NAME, USER_ID + "=? AND " + MSG_USER + " = ?",
                            new String[] {AASManager.getInstence().getUserInfo().getUserid(), "+7" + numberTransfer});
                    db.delete(TABLE_NAME, USER_ID + "=? AND " + MSG_USER + " = ?",
                            new String[] {AASManager.getInstence().getUserInfo().getUserid(), "8" + numberTransfer});
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.toString());
                }
            }
            // Runs once after the whole list, not per number, since each call walks every
            // conversation.
            updateConversationData();
            onMessageDbChange("deleteMsgByMsgIdList", null, WidgetHelper.ChangeType.DELETE);
        }
    }

    /**
     * Deletes rows whose msg_id appears in itemIdList, a comma-separated string that splitIdList
     * turns into one bound parameter per id. A null or empty string produces IN (), which SQLite
     * accepts and which matches no row. idList is handed to the observer unchanged and is not
     * derived from the parsed ids.
     */
    public void deleteMsgByMsgIdList(String itemIdList, List<String> idList) {
        StringBuffer sql = new StringBuffer();
        sql.append("DELETE FROM ").append(TABLE_NAME).append(" WHERE ");

        String[] itemIds = splitIdList(itemIdList);
        sql.append(MSG_ID).append(" IN (").append(placeholders(itemIds.length)).append(")");

        LogUtil.v(TAG, "----deleteMsgByMsgIdList----sql----" + sql.toString());

        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        try {
            db.execSQL(sql.toString(), itemIds);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        updateConversationData();
        onMessageDbChange("deleteMsgByMsgIdList", idList);
    }

    /**
     * Builds the IN list inline, quoting each id with DatabaseUtils.sqlEscapeString, and binds
     * only user_id. isMsgId chooses between matching msg_id and matching oid. An empty list yields
     * IN (), which deletes nothing; a null element becomes the text "null". When any row is
     * deleted, the observer gets the full input list under the same action name as
     * deleteMessageByMsgId.
     */
    public int deleteMsgListByIds(List<String> msgIdList, boolean isMsgId) {
        int response = 0;
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < msgIdList.size(); i++) {
            sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(msgIdList.get(i))));
            if (i != msgIdList.size() - 1) {
                sb.append(",");
            }
        }
        String whereClause;
        if (isMsgId) {
            whereClause = MSG_ID + " IN (" + sb.toString() + ") AND " + USER_ID + " = ?";
        } else {
            whereClause = OID + " IN (" + sb.toString() + ") AND " + USER_ID + " = ?";
        }

        String[] whereArgs = new String[] {AASManager.getInstence().getUserInfo().getUserid()};
        try {
            response = db.delete(TABLE_NAME, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        if (response > 0) {
            onMessageDbChange("deleteMessageByMsgId", msgIdList);
        }
        return response;
    }

    /**
     * Returns the status as a string: the caller's number, unless OneboxController's
     * messageReadStateMap holds a non-empty entry for msgid, which then wins. The map is read
     * while holding its own monitor. Example: status 1 with a map entry "11" for the id yields
     * "11", and with no entry yields "1".
     */
    public String getCurrentMessageState(int msgstatus, String msgid) {
        String totalstatus = String.valueOf(msgstatus);
        if (OneboxController.getInstance().messageReadStateMap != null) {
            synchronized (OneboxController.getInstance().messageReadStateMap) {

                String tempstatus = OneboxController.getInstance().messageReadStateMap.get(msgid);
                if (!StringUtil.isNullOrEmpty(tempstatus)) {
                    totalstatus = tempstatus;
                    LogUtil.i(TAG, "Get state of message by map: msgId = " + msgid + " msgState = " + totalstatus);
                }
            }
        }
        return totalstatus;
    }

    public ConversationDbHelper.DataBaseChangeObserver getOnChangeListener() {
        return onChangeListener;
    }

    /**
     * Reports whether a reminder row exists for media in its bare, "8" or "+7" form after
     * stripping the prefix with the same rule as deleteMsgByContactNumber. A query failure leaves
     * the cursor null and gives false. media must not be null, since startsWith is called on it
     * first.
     */
    public boolean hasExistUmsPresenceByNumber(String media) {
        String numberTransfer;
        if (media.startsWith("+7")) {
            numberTransfer = media.substring(media.indexOf("+7") + 2);
        } else if (media.startsWith("8")) {
            numberTransfer = media.substring(media.indexOf("8") + 1);
        } else {
            numberTransfer = media;
        }
        // The reminder code is inlined as the quoted literal '7'; msg_type's integer affinity
        // turns it into the number before comparing.
        String sql = "SELECT " + MSG_ID + " FROM " + TABLE_NAME + " WHERE " + MSG_TYPE + "='" + REGISTRATION_REMINDER + "'"
                +
                " AND " + USER_ID + "= ? " + " AND " + "(" + MSG_USER + "=? OR " +
                MSG_USER + "=? OR " + MSG_USER + "=?)";
        Cursor cursor = null;
        boolean hasExist = false;
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        try {
            cursor = db.rawQuery(sql,
                    new String[] {AASManager.getInstence().getUserInfo().getUserid(), numberTransfer, "8" + numberTransfer,
                            "+7" + numberTransfer});

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                hasExist = true;
            }
            cursor.close();
        }
        return hasExist;
    }

    /**
     * Same test as the one-argument overload plus an OR on service_type, so a reminder stored
     * under contactNumber counts even when msg_user differs. The OR sits inside the parentheses,
     * so the type and user_id filters still apply to it.
     */
    public boolean hasExistUmsPresenceByNumber(String fromJid, String contactNumber) {
        String numberTransfer;
        if (fromJid.startsWith("+7")) {
            numberTransfer = fromJid.substring(fromJid.indexOf("+7") + 2);
        } else if (fromJid.startsWith("8")) {
            numberTransfer = fromJid.substring(fromJid.indexOf("8") + 1);
        } else {
            numberTransfer = fromJid;
        }
        String sql = "SELECT " + MSG_ID + " FROM " + TABLE_NAME + " WHERE " + MSG_TYPE + "='" + REGISTRATION_REMINDER + "'"
                +
                " AND " + USER_ID + "= ? " + " AND " + "(" + MSG_USER + "=? OR " +
                MSG_USER + "=? OR " + MSG_USER + "=?" + " OR " + SERVICE_TYPE + "= ?)";
        Cursor cursor = null;
        boolean hasExist = false;
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        try {
            cursor = db.rawQuery(sql,
                    new String[] {AASManager.getInstence().getUserInfo().getUserid(), numberTransfer, "8" + numberTransfer,
                            "+7" + numberTransfer, contactNumber});

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                hasExist = true;
            }
            cursor.close();
        }
        return hasExist;
    }

    /**
     * Returns the current user's reminder row with the greatest server_time as a Message, or null
     * when none exists or the query fails. Unlike queryLastNoticeMsg it ignores boxType, so
     * reminders not yet marked open count as well.
     */
    public Message hasNoticeMsg() {
        String sql = "SELECT *  FROM " + TABLE_NAME + " WHERE " + MSG_TYPE + "= ?  AND " +
                USER_ID + "= ?  ORDER BY " + SERVER_TIME + " DESC ";
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        try {
            cursor = db.rawQuery(sql,
                    new String[] {String.valueOf(REGISTRATION_REMINDER), AASManager.getInstence().getUserInfo().getUserid()});
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        Message message = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (!cursor.isAfterLast()) {
                    message = loadMessageData(cursor);
                }
            }

            cursor.close();
        }
        return message;
    }

    /**
     * Inserts data unless the current user already has a row with the same msg_id, and returns the
     * new row id; a duplicate returns 0 and an insert failure returns -1. Being synchronized on
     * the instance, and calling the equally synchronized existence check, means two threads
     * inserting the same id through this object cannot both pass the check.
     */
    public synchronized long insertMessageData(Message data) {
        Long response = 0L;
        if (!queryWhetherHasThisMessage(data.getMessageId())) {
            ContentValues cv = new ContentValues();

            cv.put(USER_ID, data.getUserId());
            cv.put(MSG_ID, data.getMessageId());

            // Only outgoing non-IM rows have their recipient numbers normalised; incoming rows and
            // IM rows keep msg_user exactly as supplied.
            if (data.getSendOrReceive() == SEND && data.getType() != IM_TYPE) {
                String msgUser = data.getMsgUser();
                // A recipient list is normalised element by element: entries containing "@" or the
                // characters \40 are kept verbatim, the rest go through getStrandNumber, and the
                // commas are put back between them. Example: "555,a@b" becomes
                // getStrandNumber("555") followed by ",a@b".
                if (msgUser != null && msgUser.contains(",")) {

                    String user = "";
                    String[] users = msgUser.split(",");
                    for (int i = 0; i < users.length; i++) {
                        String u = users[i];
                        if (!u.contains("@") && !u.contains("\\40")) {
                            user += CountryCodeUtil.getStrandNumber(u);
                        } else {
                            user += u;
                        }

                        if (i < users.length - 1) {
                            user += ",";
                        }
                    }
                    cv.put(MSG_USER, user);
                } else {
                    cv.put(MSG_USER, CountryCodeUtil.getStrandNumber(data.getMsgUser()));
                }
            } else {
                cv.put(MSG_USER, data.getMsgUser());
            }
            cv.put(MSG_TYPE, data.getType());
            cv.put(THAN_2KB, data.getThan2kb());
            cv.put(MSG, data.getMsg());
            cv.put(MSG_PATH, data.getMsgPath());
            cv.put(ATTA_PATH, data.getAttaPath());
            cv.put(ATTA_COUNT, data.getAttaCount());
            cv.put(LOCAL_TIME, data.getLocalTime());
            // An empty server time is replaced by DateFormatUtil.getLocalDateTime(), so every
            // inserted row has a server_time for the ordering and MAX queries.
            if (!StringUtil.isNullOrEmpty(data.getServerTime())) {
                cv.put(SERVER_TIME, data.getServerTime());
            } else {
                cv.put(SERVER_TIME, DateFormatUtil.getLocalDateTime());
            }
            if (data.getLocalTimeMillis() == 0) {
                cv.put(LOCAL_TIME_MILLIS, System.currentTimeMillis());
            } else {
                cv.put(LOCAL_TIME_MILLIS, data.getLocalTimeMillis());
            }
            cv.put(SEND_OR_RECEIVE, data.getSendOrReceive());
            // A messageReadStateMap entry for this id replaces data.getStatus() at insert time.
            cv.put(STATUS, getCurrentMessageState(data.getStatus(), data.getMessageId()));
            cv.put(READ_FLG, data.getReadFlg());
            cv.put(BOXTYPE, data.getBoxType());
            cv.put(TIMING, data.getTiming());
            cv.put(SESSION_ID, data.getSessionId());
            cv.put(PACKET_ID, data.getPacketId());
            cv.put(DURATION, data.getDuration());
            cv.put(LOAD_ATRA_FLAG, data.getLoadAtraFlag());
            cv.put(SERVICE_TYPE, data.getServiceType());

            // insert returns the new rowid or -1 on failure; only a positive value leads to a
            // notification, which carries the inserted Message as well as its id.
            response = dbHelper.getSQLiteDatabase().insert(TABLE_NAME, null, cv);

            dbHelper.free();
            if (response > 0) {
                List<String> idList = new ArrayList<String>();
                idList.add(data.getMessageId());

                onMessageDbChange("insertMessageData", idList, data);
            }
        }
        return response;
    }

    /**
     * Returns false only when the first reminder row whose service_type equals contactNumber has
     * atta_path "no_photo", the marker updateNoticedMsg writes when it gets no URL. No row,
     * another path or a query failure all return true.
     */
    public boolean needNotciePhoto(String contactNumber) {
        String sql = "SELECT " + ATTA_PATH + " FROM " + TABLE_NAME + " WHERE " + MSG_TYPE + "='" + REGISTRATION_REMINDER + "'" +
                " AND " + USER_ID + "= ? " + " AND " + SERVICE_TYPE + "= ?";
        Cursor cursor = null;
        boolean needNoticePhoto = true;
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        try {
            cursor = db.rawQuery(sql, new String[] {AASManager.getInstence().getUserInfo().getUserid(), contactNumber});
            if (cursor != null && cursor.moveToFirst()) {
                String notook = cursor.getString(0);
                if ("no_photo".equals(notook)) {
                    needNoticePhoto = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return needNoticePhoto;
    }

    /**
     * Counts the current user's reminder rows already marked open (boxType NOTICE_MSG_OPEN).
     * getCount reads the value through the "cou" alias, so the query must keep AS cou.
     */
    public int queryAllUmsMsgCount() {
        int response = 0;
        String sql = "SELECT count(*) AS cou FROM " + TABLE_NAME + " WHERE " + MSG_TYPE + " = ?  AND " +
                USER_ID + " = ?  AND " + BOXTYPE + "= ? ";
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[] {Integer.toString(REGISTRATION_REMINDER),
                    AASManager.getInstence().getUserInfo().getUserid(), String.valueOf(NOTICE_MSG_OPEN)});
            response = getCount(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return response;
    }

    /**
     * Counts unread messages across the current user's conversations: non-reminder rows whose
     * conversation's chat_type is not 5, plus reminder rows already marked open. Because the WHERE
     * tests m1 columns, rows without a matching message drop out, so the LEFT JOIN behaves like an
     * inner join. The user id is bound three times, in the order c1.user_id, then m1.user_id in
     * each branch.
     */
    public int queryAllUndateCount() {
        int count = 0;
        String sql = "SELECT " + "COUNT(m1." + READ_FLG + ")" + " AS cou " + "FROM " + "Conversation" + " AS c1 "
                + " LEFT JOIN " + MessageDbHelper.TABLE_NAME + " AS m1 " + " ON " + "c1." + "session_id" + "="
                + "m1." + SESSION_ID + " WHERE " + "c1."
                + "user_id" + "=?"
                + " AND (" + "(m1." + MSG_TYPE + "!=" + REGISTRATION_REMINDER +
                " AND m1." + USER_ID + "=?" + " AND m1." + READ_FLG + "=" + UNREAD + " AND c1." + "chat_type"
                + "!="
                + 5
                + ")"
                + " OR (m1." + MSG_TYPE + "=" + REGISTRATION_REMINDER +
                " AND m1." + BOXTYPE + "=" + NOTICE_MSG_OPEN + " AND m1." + USER_ID + "=?" + " AND m1." + READ_FLG +
                "=" + UNREAD + ")" + ")";
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        Cursor cursor = null;
        try {
            String userId = AASManager.getInstence().getUserInfo().getUserid();
            cursor = db.rawQuery(sql, new String[] {userId, userId, userId});
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        // getCount closes the cursor and gives 0 when the query failed and the cursor is null.
        count = getCount(cursor);
        return count;
    }

    /**
     * Collects the msg_ids whose boxType holds STATUS_SEND_FAILURE, the marker
     * updateFailedSetStatusMsg writes. Returns null, not an empty list, when no row matches or the
     * query fails.
     */
    public List<String> queryFailedStatusMsg() {
        List<String> idList = null;
        String sql = "SELECT " + MSG_ID + " FROM " + TABLE_NAME + " WHERE " + BOXTYPE + "='" + STATUS_SEND_FAILURE + "'" +
                " AND " + USER_ID + "= ? ";
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql,
                    new String[] {AASManager.getInstence().getUserInfo().getUserid()});
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        int msgIdIndex;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                idList = new ArrayList<String>();
                while (!cursor.isAfterLast()) {
                    msgIdIndex = cursor.getColumnIndex(MSG_ID);
                    String msgId = cursor.getString(msgIdIndex);
                    idList.add(msgId);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        dbHelper.free();
        return idList;
    }

    /**
     * True when the conversation holds at least one IM row for the current user; a query failure
     * gives false.
     */
    public boolean queryHasImMsgBySessionId(String sessionId) {
        String sql = "SELECT " + MSG_ID + " FROM " + TABLE_NAME + " WHERE " + MSG_TYPE + "='" + IM_TYPE + "'" +
                " AND " + USER_ID + "= ? " + " AND " + SESSION_ID + "= ? ";
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql,
                    new String[] {AASManager.getInstence().getUserInfo().getUserid(), sessionId});
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        boolean hasExist = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (!cursor.isAfterLast()) {
                    hasExist = true;
                }
            }
            cursor.close();
        }
        dbHelper.free();
        return hasExist;
    }

    /**
     * True when the current user has any row of msgType; the type is inlined as a quoted literal
     * and matched through integer affinity.
     */
    public boolean queryHasThisMsgByMsgType(int msgType) {
        String sql = "SELECT " + MSG_ID + " FROM " + TABLE_NAME + " WHERE " + MSG_TYPE + "='" +
                msgType + "'" +
                " AND " + USER_ID + "= ? ";
        boolean hasExist = false;
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[] {AASManager.getInstence().getUserInfo().getUserid()});
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                hasExist = true;
            }
            cursor.close();
        }
        return hasExist;
    }

    /**
     * True when the current user has a row of msg_type "-2" for msgUser. msgUser is escaped into
     * the SQL text, and a null argument becomes the text "null" through String.valueOf.
     */
    public boolean queryHasThisMsgByMsgUser(String msgUser) {
        String sql = "SELECT " + MSG_ID + " FROM " + TABLE_NAME + " WHERE " + MSG_USER + "="
                + DatabaseUtils.sqlEscapeString(String.valueOf(msgUser)) + " AND " + MSG_TYPE + "='" +
                "-2" + "'" + " AND " + USER_ID + "= ? ";
        boolean hasExist = false;
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql,
                    new String[] {AASManager.getInstence().getUserInfo().getUserid()});
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                hasExist = true;
            }
            cursor.close();
        }
        dbHelper.free();
        return hasExist;
    }

    /**
     * Returns the row for msgUser whose local_time equals the greatest local_time for that user,
     * compared as text. When several rows tie, the loop keeps walking and builds a Message only
     * from the last one in cursor order. Returns null when nothing matches or the query fails.
     */
    public Message queryLastMessageByMsgUser(String msgUser) {
        String userId = AASManager.getInstence().getUserInfo().getUserid();
        String escapedUser = DatabaseUtils.sqlEscapeString(String.valueOf(msgUser));
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + MSG_USER + "= " + escapedUser + " AND " +
                USER_ID + "= '" + userId + "'" + " AND " + LOCAL_TIME + "=(" + "SELECT MAX(" + LOCAL_TIME + ")" + " FROM " + TABLE_NAME
                + " WHERE " + MSG_USER + "= " + escapedUser + " AND " + USER_ID + "= '" + userId + "'" + " )";

        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        try {
            cursor = db.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        Message message = null;
        if (cursor != null) {

            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs and message stays null.
            cursor.moveToFirst();
            int i = 0;
            while (!cursor.isAfterLast()) {

                i++;
                LogUtil.i(TAG, "I:" + i);
                LogUtil.i(TAG, "Count:" + cursor.getCount());
                if (i == cursor.getCount()) {

                    message = loadMessageData(cursor);

                }
                cursor.moveToNext();

            }

            cursor.close();
        }
        dbHelper.free();
        return message;
    }

    /**
     * Finds a conversation's newest message in two steps: count its rows, then fetch the one row
     * at offset count-1 in ascending server_time. Example: 5 rows give LIMIT 4,1, the fifth and
     * latest. Rows with equal server_time have no tie-breaker. If rows disappear between the two
     * queries the offset can overshoot and null is returned.
     */
    public Message queryLastMessageBySessionId(String sessionId) {
        int datasize = queryMsgCountBySessionId(sessionId);
        Message message = null;
        if (datasize > 0) {
            String sql = "SELECT *  FROM " + TABLE_NAME + " WHERE " + SESSION_ID +
                    "= ?  AND " + USER_ID + "= ? " + " ORDER BY " + SERVER_TIME + " ASC  " + "LIMIT " + (datasize - 1) + ",1";

            Cursor cursor = null;
            SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
            try {
                cursor = db.rawQuery(sql, new String[] {
                        sessionId, AASManager.getInstence().getUserInfo().getUserid()
                });
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, e.toString());
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    message = loadMessageData(cursor);
                }
                cursor.close();
            }
        }
        return message;
    }

    /**
     * Same count-then-offset pattern as queryLastMessageBySessionId, limited to non-IM rows and
     * ordered by local_time; returns only that row's msg_user, or null when the conversation has
     * no non-IM rows.
     */
    public String queryLastMsgUser(String sessionId) {
        int datasize = queryNotImMsgCountBySessionId(sessionId);
        String msgUserName = null;
        if (datasize > 0) {
            String sql = "SELECT " + MSG_USER + " FROM " + TABLE_NAME + " WHERE " +
                    SESSION_ID + "= ? " + " AND " + MSG_TYPE + "!='" + IM_TYPE + "'" +
                    " AND " + USER_ID + "= ? " + " ORDER BY " + LOCAL_TIME + " ASC " + " LIMIT " + (datasize - 1) + ",1";

            Cursor cursor = null;
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            try {
                cursor = db.rawQuery(sql, new String[] {
                        sessionId, AASManager.getInstence().getUserInfo().getUserid()
                });
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, e.toString());
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int msgUserIndex = cursor.getColumnIndex(MSG_USER);
                    msgUserName = cursor.getString(msgUserIndex);
                }
                cursor.close();
            }
            dbHelper.free();
        }
        return msgUserName;
    }

    /**
     * Count-then-offset over a conversation's rows marked open (boxType NOTICE_MSG_OPEN),
     * returning the latest by server_time or null when there are none.
     */
    public Message queryLastNoticeBySessionId(String sessionId) {
        int datasize = queryNoticeMsgCountBySessionId(sessionId);
        Message message = null;
        if (datasize > 0) {
            String sql = "SELECT *  FROM " + TABLE_NAME + " WHERE " + SESSION_ID +
                    "= ?  AND " + USER_ID + "= ? " + " AND " + BOXTYPE + "= ? " + " ORDER BY " + SERVER_TIME + " ASC  " + "LIMIT "
                    + (datasize - 1) + ",1";

            Cursor cursor = null;
            SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
            try {
                cursor = db.rawQuery(sql, new String[] {
                        sessionId, AASManager.getInstence().getUserInfo().getUserid(), String.valueOf(NOTICE_MSG_OPEN)
                });
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, e.toString());
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    message = loadMessageData(cursor);
                }
                cursor.close();
            }
        }
        return message;
    }

    /**
     * Latest open reminder across every conversation of the current user; sorting by server_time
     * and then _ID descending picks the most recently inserted row when two share a timestamp.
     */
    public Message queryLastNoticeMsg() {
        String sql = "SELECT *  FROM " + TABLE_NAME + " WHERE " + MSG_TYPE + "= ?  AND " +
                USER_ID + "= ? " + " AND " + BOXTYPE + "= ? " + " ORDER BY " + SERVER_TIME + " DESC, " + ID + " DESC ";
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        try {
            cursor = db.rawQuery(sql, new String[] {
                    String.valueOf(REGISTRATION_REMINDER), AASManager.getInstence().getUserInfo().getUserid(),
                    String.valueOf(NOTICE_MSG_OPEN)
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        Message message = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (!cursor.isAfterLast()) {
                    message = loadMessageData(cursor);
                }
            }

            cursor.close();
        }
        return message;
    }

    /**
     * Returns the session among sessionIdList whose row holds the greatest server_time for the
     * current user, or "" when nothing is found or the query fails. An empty list gives IN (),
     * whose MAX is NULL, so the outer comparison matches nothing and "" comes back.
     */
    public String queryMaxMsgBySession(List<String> sessionIdList) {
        String sessionId = "";

        String sql = "select " + SESSION_ID + " from " + TABLE_NAME + " where " +
                SERVER_TIME + " = (select Max(" + SERVER_TIME + ") from " + TABLE_NAME
                + " where " + SESSION_ID + " in (";

        for (int i = 0; i < sessionIdList.size(); i++) {
            sql += DatabaseUtils.sqlEscapeString(String.valueOf(sessionIdList.get(i)));
            if (i < sessionIdList.size() - 1) {
                sql += ", ";
            }
        }

        sql += ") and " + USER_ID + " = '" + AASManager.getInstence().getUserInfo().getUserid() + "')";
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                int i = cursor.getColumnIndex(SESSION_ID);
                sessionId = cursor.getString(i);
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sessionId;
    }

    /**
     * Returns the msg_id of a row carrying the conversation's greatest server_time; msgId is
     * overwritten on every row, so with ties the last one in cursor order is returned, and an
     * empty conversation gives null. The four arguments follow the ? marks in order: session,
     * user, session, user.
     */
    public String queryMaxTimeMessageBySessionId(String sessionId) {
        StringBuffer sql = new StringBuffer();

        sql.append("SELECT ").append(MSG_ID).append(" FROM ").append(TABLE_NAME);
        sql.append(" WHERE ").append(SESSION_ID).append("= ? ").append(" AND ").append(USER_ID).append("= ? ");
        sql.append(" AND ").append(SERVER_TIME).append("=").append("(SELECT MAX(");
        sql.append(SERVER_TIME).append(") FROM ").append(TABLE_NAME).append(" WHERE ");
        sql.append(SESSION_ID).append("= ? ");
        sql.append(" AND ").append(USER_ID).append("= ? )");
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        String msgId = null;
        try {
            cursor = db.rawQuery(sql.toString(),
                    new String[] {
                            sessionId, AASManager.getInstence().getUserInfo().getUserid(), sessionId,
                            AASManager.getInstence().getUserInfo().getUserid()
                    });
            if (cursor != null) {
                cursor.moveToFirst();
                int i = 0;
                while (!cursor.isAfterLast()) {

                    msgId = cursor.getString(cursor.getColumnIndex(MSG_ID));

                    i++;

                    if (i == cursor.getCount()) {
                        msgId = cursor.getString(cursor.getColumnIndex(MSG_ID));

                    }
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return msgId;
    }

    /**
     * Returns the conversation's row carrying the greatest server_time as a Message; the msg_user
     * exclusion applies only inside the MAX subquery. With ties, only the last row read is loaded;
     * null when nothing matches.
     */
    public Message queryMaxTimeMessageBySessionId(String sessionId, String msgUser) {
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + SESSION_ID +
                "= ? " + " AND " + USER_ID + "= ?" + " AND " + SERVER_TIME + "=(" + "SELECT MAX(" + SERVER_TIME + ")"
                + " FROM " + TABLE_NAME
                + " WHERE " + SESSION_ID + "= ?" + " AND " + MSG_USER + "!= ?"
                + " AND " + USER_ID + "= ?" + " )";

        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        try {
            cursor = db.rawQuery(sql, new String[] {
                    sessionId, AASManager.getInstence().getUserInfo().getUserid(), sessionId,
                    msgUser, AASManager.getInstence().getUserInfo().getUserid()
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        Message message = null;
        if (cursor != null) {
            cursor.moveToFirst();
            int i = 0;
            while (!cursor.isAfterLast()) {

                i++;
                LogUtil.i(TAG, "I:" + i);
                LogUtil.i(TAG, "Count:" + cursor.getCount());
                if (i == cursor.getCount()) {

                    message = loadMessageData(cursor);

                }
                cursor.moveToNext();

            }

            cursor.close();
        }
        dbHelper.free();
        return message;
    }

    /**
     * Latest row of a conversation whose msg_type differs from imType, which can be any type code;
     * with ties the last row read is loaded, and null is returned when nothing matches.
     */
    public Message queryMaxTimeMsgByNotType(int imType, String sessionId) {
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + MSG_TYPE + "!= ?  AND " +
                USER_ID + "= ? " + " AND " + SESSION_ID + "= ? " + " AND " + SERVER_TIME + "=(" + "SELECT MAX(" + SERVER_TIME + ")"
                + " FROM " + TABLE_NAME
                + " WHERE " + MSG_TYPE + "!= ?" + " AND " + SESSION_ID + "= ?"
                + " AND " + USER_ID + "= ?" + " )";

        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        try {
            cursor = db.rawQuery(sql,
                    new String[] {
                            String.valueOf(imType), AASManager.getInstence().getUserInfo().getUserid(), sessionId, String.valueOf(imType),
                            sessionId, AASManager.getInstence().getUserInfo().getUserid()
                    });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        Message message = null;
        if (cursor != null) {
            cursor.moveToFirst();
            int i = 0;
            while (!cursor.isAfterLast()) {
                i++;
                if (i == cursor.getCount()) {
                    message = loadMessageData(cursor);
                }
                cursor.moveToNext();
            }

            cursor.close();
        }
        dbHelper.free();
        return message;
    }

    /**
     * Latest row of the given msg_type across all of the current user's conversations; the four
     * arguments bind type and user id twice each, in the order of the ? marks.
     */
    public Message queryMaxTimeMsgByType(int type) {
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + MSG_TYPE + "= ?  AND " +
                USER_ID + "= ? " + " AND " + SERVER_TIME + "=(" + "SELECT MAX(" + SERVER_TIME + ")"
                + " FROM " + TABLE_NAME
                + " WHERE " + MSG_TYPE + "= ?"
                + " AND " + USER_ID + "= ?" + " )";

        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        try {
            cursor = db.rawQuery(sql,
                    new String[] {
                            String.valueOf(type), AASManager.getInstence().getUserInfo().getUserid(), String.valueOf(type),
                            AASManager.getInstence().getUserInfo().getUserid()
                    });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        Message message = null;
        if (cursor != null) {
            cursor.moveToFirst();
            int i = 0;
            while (!cursor.isAfterLast()) {

                i++;
                LogUtil.i(TAG, "I:" + i);
                LogUtil.i(TAG, "Count:" + cursor.getCount());
                if (i == cursor.getCount()) {

                    message = loadMessageData(cursor);

                }
                cursor.moveToNext();

            }

            cursor.close();
        }
        dbHelper.free();
        return message;
    }

    /**
     * Cleans msgUser with CountryCodeUtil.getReplaceAll, strips a leading "+7", "8" or "+86", and
     * matches msg_user with LIKE on what remains, restricted to msg_type "-2" rows of one
     * conversation. Without % in the argument, LIKE compares the whole value, ignoring ASCII case.
     * Example: "+86123" becomes "123". Returns the msg_id of the last row read, in cursor order
     * since the SQL has no ORDER BY, or null.
     */
    public String queryMaxTimeMsgByUser(String msgUser, String sessionId) {
        String numberTransfer;
        String numberWithCode = CountryCodeUtil.getReplaceAll(msgUser);

        if (!StringUtil.isNullOrEmpty(numberWithCode)) {

            if (numberWithCode.startsWith("+7")) {
                numberTransfer = numberWithCode.substring(numberWithCode.indexOf("+7") + 2);
            } else if (numberWithCode.startsWith("8")) {
                numberTransfer = numberWithCode.substring(numberWithCode.indexOf("8") + 1);
            } else if (numberWithCode.startsWith("+86")) {
                numberTransfer = numberWithCode.substring(numberWithCode.indexOf("+86") + 3);
            } else {
                numberTransfer = numberWithCode;
            }
        } else {
            numberTransfer = numberWithCode;
        }
        String sql;
        sql = "SELECT " + MSG_ID + " FROM " + TABLE_NAME + " WHERE " + MSG_USER + " LIKE ? " + " AND " +
                MSG_TYPE + "='" + "-2" + "'" + " AND " + USER_ID
                + "= ? " + " AND " + SESSION_ID + "= ? ";

        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        try {
            cursor = db.rawQuery(sql,
                    new String[] {numberTransfer, AASManager.getInstence().getUserInfo().getUserid(), sessionId});
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        String msgid = null;
        if (cursor != null) {
            cursor.moveToFirst();
            int i = 0;
            while (!cursor.isAfterLast()) {

                i++;
                LogUtil.i(TAG, "I:" + i);
                LogUtil.i(TAG, "Count:" + cursor.getCount());
                if (i == cursor.getCount()) {
                    msgid = cursor.getString(cursor.getColumnIndex(MSG_ID));
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        dbHelper.free();
        return msgid;
    }

    /**
     * Loads the current user's row with msgId, or null when none exists or the query fails; with
     * duplicate msg_ids the first row in cursor order is used.
     */
    public Message queryMessageById(String msgId) {
        String sql = "SELECT *  FROM " + TABLE_NAME + " WHERE " + MSG_ID + "= ?  AND " +
                USER_ID + "= ? ";
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[] {msgId, AASManager.getInstence().getUserInfo().getUserid()});

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        Message entity = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                entity = loadMessageData(cursor);
            }
            cursor.close();
        }
        dbHelper.free();
        return entity;
    }

    /**
     * Lists the current user's non-reminder rows whose msg_user is in phoneList, newest
     * server_time first. Each number is escaped into the SQL text; an empty list yields IN () and
     * so an empty result. The returned list is never null, since a failure only leaves it empty or
     * partly filled.
     */
    public List<Message> queryMsgByUser(List<String> phoneList) {

        List<Message> msgUserList = new ArrayList<Message>();
        String sql = "select * from message where user_id = '" + AASManager.getInstence().getUserInfo().getUserid() + "'" +
                " and msg_user in (";

        for (int i = 0; i < phoneList.size(); i++) {
            sql += DatabaseUtils.sqlEscapeString(String.valueOf(phoneList.get(i)));
            if (i < phoneList.size() - 1) {
                sql += ", ";
            }
        }

        sql += ") and msg_type != 7 order by server_time desc";
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Message message = loadMessageData(cursor);
                    msgUserList.add(message);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        dbHelper.free();
        return msgUserList;
    }

    /**
     * Walks every matching row and keeps overwriting message, so the result is the last row of the
     * descending server_time order, that is the oldest non-reminder message for that msg_user, or
     * null when none exists.
     */
    public Message queryMsgByUser(String phone) {
        Message message = null;
        String sql = "select * from message where user_id = '" + AASManager.getInstence().getUserInfo().getUserid() + "'" +
                " and msg_user = " + DatabaseUtils.sqlEscapeString(String.valueOf(phone));
        sql += " and msg_type != 7 order by server_time desc";
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    message = loadMessageData(cursor);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        dbHelper.free();
        return message;
    }

    /**
     * Returns one row per msg_user of conversation sID, leaving out reminders (7), IM rows (1) and
     * the users in phoneList. The grouping keeps one row per msg_user, and its other columns come
     * from a row SQLite picks within that group. The NOT IN clause is added only for a non-empty
     * phoneList; both branches then append the same user, type and ordering tail.
     */
    public List<Message> queryMsgByUserSID(List<String> phoneList, String sID) {

        List<Message> msgUserList = new ArrayList<Message>();
        String sql = "select * from (select * from message where session_id = "
                + DatabaseUtils.sqlEscapeString(String.valueOf(sID)) + " ";

        if (phoneList.size() > 0) {
            sql += " and msg_user not in (";

            for (int i = 0; i < phoneList.size(); i++) {
                sql += DatabaseUtils.sqlEscapeString(String.valueOf(phoneList.get(i)));
                if (i < phoneList.size() - 1) {
                    sql += ", ";
                }
            }
            sql += ") and user_id = '" + AASManager.getInstence().getUserInfo().getUserid() + "'" +
                    " and msg_type != 7 and msg_type != 1 " +
                    "order by server_time desc) group by msg_user";
        } else {

            sql += " and user_id = '" + AASManager.getInstence().getUserInfo().getUserid() + "'" +
                    " and msg_type != 7 and msg_type != 1 " +
                    "order by server_time desc) group by msg_user";
        }

        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Message message = loadMessageData(cursor);
                    msgUserList.add(message);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        dbHelper.free();
        return msgUserList;
    }

    /**
     * Row count of one conversation for the current user; getCount closes the cursor and gives 0
     * if the query failed. Supplies the offset for queryLastMessageBySessionId.
     */
    public int queryMsgCountBySessionId(String sessionId) {
        String sql = "SELECT count(*) AS cou FROM " + TABLE_NAME + " WHERE " + SESSION_ID +
                "= ?  AND " + USER_ID + "= ? ";
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        try {
            cursor = db.rawQuery(sql, new String[] {
                    sessionId, AASManager.getInstence().getUserInfo().getUserid()
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        int count = getCount(cursor);
        return count;
    }

    /**
     * Collects the msg_ids of the current user's outgoing rows whose status is SEND_SUCESS_STATUS
     * or STATUS_HAS_BEEN_SERVED; returns null when nothing matches or the query fails.
     */
    public List<String> queryMsgIdByStatus() {
        List<String> msgIdList = null;
        String sql = "SELECT " + MSG_ID + "  FROM " + TABLE_NAME + " WHERE ("
                + STATUS + "= ? OR " + STATUS + "= ? ) AND " +
                USER_ID + "= ?  AND " + SEND_OR_RECEIVE + "=?";
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        Cursor cursor = null;
        int msgIdIndex;
        try {
            cursor = db.rawQuery(sql, new String[] {
                    String.valueOf(SEND_SUCESS_STATUS), String.valueOf(STATUS_HAS_BEEN_SERVED), AASManager.getInstence().getUserInfo()
                            .getUserid(), String.valueOf(SEND)
            });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    msgIdList = new ArrayList<String>();
                    while (!cursor.isAfterLast()) {
                        msgIdIndex = cursor.getColumnIndex(MSG_ID);
                        msgIdList.add(cursor.getString(msgIdIndex));
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return msgIdList;
    }

    /**
     * One page of a conversation in ascending server_time: startCol is the row offset and titleCol
     * the page size, so (20, 10) returns rows 21 to 30. Returns null only when the query failed;
     * an empty page is an empty list.
     */
    public List<Message> queryMsgListBySessionIdLimit(String sessionId, int startCol, int titleCol) {
        String sql = "SELECT *  FROM " + TABLE_NAME + " WHERE " + SESSION_ID + "= ?  AND " +
                USER_ID + "= ? " + " ORDER BY " + SERVER_TIME +
                " ASC  " + "LIMIT " + startCol + ',' + titleCol;
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[] {
                    sessionId, AASManager.getInstence().getUserInfo().getUserid()
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }

        List<Message> msgList = loadDataToList(cursor);
        dbHelper.free();
        return msgList;
    }

    /**
     * All of the current user's rows of one msg_type, newest first; null when the query fails, an
     * empty list when there are none.
     */
    public List<Message> queryMsgListByType(int type) {

        String sql = "SELECT *  FROM " + TABLE_NAME + " WHERE " + MSG_TYPE + "= ? " + " AND " +
                USER_ID + "= ? " + " ORDER BY " + SERVER_TIME + " DESC ";

        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql,
                    new String[] {
                            String.valueOf(type), AASManager.getInstence().getUserInfo().getUserid()
                    });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }

        List<Message> msgList = loadDataToList(cursor);
        dbHelper.free();
        return msgList;
    }

    /**
     * One row per msg_user in a conversation, leaving out IM rows (the literal 1), grouped over
     * rows pre-sorted by ascending server_time. The list is never null.
     */
    public List<Message> queryMsgUserBySession(String sessionId) {

        List<Message> msgUserList = new ArrayList<Message>();
        String sql = "select * from (select * from message where session_id = "
                + DatabaseUtils.sqlEscapeString(String.valueOf(sessionId)) +
                " and user_id = '" + AASManager.getInstence().getUserInfo().getUserid() + "'" +
                " and msg_type != 1 order by server_time asc) " +

                " group by msg_user";
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Message message = loadMessageData(cursor);
                    msgUserList.add(message);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        dbHelper.free();
        return msgUserList;
    }

    /**
     * Unlike queryMsgUserBySession it does not group: every IM row of the conversation is
     * returned, newest first, one Message per row.
     */
    public List<Message> queryImUserBySession(String sessionId) {

        List<Message> msgUserList = new ArrayList<Message>();

        String sql = "select * from message where session_id = "
                + DatabaseUtils.sqlEscapeString(String.valueOf(sessionId)) +
                " and user_id = '" + AASManager.getInstence().getUserInfo().getUserid() + "'" +
                " and msg_type = 1" +
                " order by server_time desc";

        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Message message = loadMessageData(cursor);
                    msgUserList.add(message);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        dbHelper.free();
        return msgUserList;
    }

    /**
     * Counts a conversation's rows whose boxType is NOTICE_MSG_OPEN whatever their msg_type; the
     * offset source for queryLastNoticeBySessionId.
     */
    public int queryNoticeMsgCountBySessionId(String sessionId) {
        String sql = "SELECT count(*) AS cou FROM " + TABLE_NAME + " WHERE " + SESSION_ID +
                "= ?  AND " + USER_ID + "= ? " + " AND " + BOXTYPE + "= ? ";
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        try {
            cursor = db.rawQuery(sql, new String[] {
                    sessionId, AASManager.getInstence().getUserInfo().getUserid(), String.valueOf(NOTICE_MSG_OPEN)
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        int count = getCount(cursor);
        return count;
    }

    /**
     * All open reminder rows of the current user, oldest first with _ID as tie-breaker, the
     * reverse of the order queryLastNoticeMsg uses.
     */
    public List<Message> queryNoticeMsgListByType() {

        String sql = "SELECT *  FROM " + TABLE_NAME + " WHERE " + MSG_TYPE + "= ? " + " AND " +
                USER_ID + "= ? " + " AND " + BOXTYPE + "= ? " + " ORDER BY " +
                SERVER_TIME + " ASC, " + ID + " ASC ";
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[] {
                    String.valueOf(REGISTRATION_REMINDER),
                    AASManager.getInstence().getUserInfo().getUserid(), String.valueOf(NOTICE_MSG_OPEN)
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }

        List<Message> msgList = loadDataToList(cursor);
        dbHelper.free();
        return msgList;
    }

    /**
     * The reminder half of queryAllUndateCount alone: unread, open reminder rows joined to the
     * current user's conversations, so a reminder whose session_id matches no conversation is not
     * counted. The user id is bound twice, for c1 and then m1.
     */
    public int queryNoticeUnreadCount() {
        int count = 0;
        String sql = "SELECT " + "COUNT(m1." + READ_FLG + ")" + " AS cou " + "FROM " + "Conversation" + " AS c1 "
                + " LEFT JOIN " + MessageDbHelper.TABLE_NAME + " AS m1 " + " ON " + "c1." + "session_id" + "="
                + "m1." + SESSION_ID + " WHERE " + "c1."
                + "user_id" + "=?"
                + " AND m1." + MSG_TYPE + "=" + REGISTRATION_REMINDER +
                " AND m1." + BOXTYPE + "=" + NOTICE_MSG_OPEN + " AND m1." + USER_ID + "=?" + " AND m1." + READ_FLG + "=" + UNREAD;
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        Cursor cursor = null;
        try {
            String userId = AASManager.getInstence().getUserInfo().getUserid();
            cursor = db.rawQuery(sql, new String[] {userId, userId});
            count = getCount(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        dbHelper.free();
        return count;
    }

    /**
     * Counts a conversation's non-IM rows; IM_TYPE is inlined as '1' and compared through integer
     * affinity. Supplies the offset for queryLastMsgUser.
     */
    public int queryNotImMsgCountBySessionId(String sessionId) {
        String sql = "SELECT count(*) AS cou FROM " + TABLE_NAME + " WHERE " + SESSION_ID +
                "= ?  AND " + MSG_TYPE + "!='" + IM_TYPE + "'" + " AND " + USER_ID
                + "= ? ";
        Cursor cursor = null;
        int count = 0;
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        try {
            cursor = db.rawQuery(sql, new String[] {
                    sessionId, AASManager.getInstence().getUserInfo().getUserid()
            });
            count = getCount(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        dbHelper.free();
        return count;
    }

    /**
     * Counts a conversation's rows not in SENDING_STATUS. Together with
     * querySendingMsgCountBySessionId this covers every row of the conversation except those whose
     * status is NULL, which neither comparison counts.
     */
    public int queryNotSendingMsgCountBySessionId(String sessionId) {
        String sql = "SELECT count(*) AS cou FROM " + TABLE_NAME + " WHERE " + SESSION_ID +
                "= ?  AND " + STATUS + "!=" + SENDING_STATUS + " AND " + USER_ID
                + "= ? ";
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        try {
            cursor = db.rawQuery(sql, new String[] {
                    sessionId, AASManager.getInstence().getUserInfo().getUserid()
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }

        int count = getCount(cursor);
        return count;
    }

    /**
     * Paged like queryMsgListBySessionIdLimit but skipping rows still in SENDING_STATUS, so
     * startCol counts only those remaining rows and matches queryNotSendingMsgCountBySessionId
     * rather than the full count.
     */
    public List<Message> queryNotSendingMsgListBySessionIdLimit(String sessionId, int startCol, int titleCol) {
        String sql = "SELECT *  FROM " + TABLE_NAME + " WHERE " + SESSION_ID + "= ?  AND " +
                USER_ID + "= ? " + " AND " + STATUS + "!=" + SENDING_STATUS + " ORDER BY " + SERVER_TIME +
                " ASC  " + "LIMIT " + startCol + ',' + titleCol;
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[] {
                    sessionId, AASManager.getInstence().getUserInfo().getUserid()
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }

        List<Message> msgList = loadDataToList(cursor);
        dbHelper.free();
        return msgList;
    }

    /**
     * True when the current user already has a row with this oid; a query failure gives false.
     */
    public boolean queryOid(String oid) {
        String sql = "SELECT " + OID + " FROM " + TABLE_NAME + " WHERE " + OID + "= ?  AND " +
                USER_ID + "= ? ";
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[] {oid, AASManager.getInstence().getUserInfo().getUserid()});
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        boolean hasExist = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (!cursor.isAfterLast()) {
                    hasExist = true;
                }
            }
            cursor.close();
        }
        dbHelper.free();
        return hasExist;
    }

    /**
     * Collects the non-empty oids of SMS, MMS, sticker and SHOW_LOCAL_TYPE rows in PHONE_BOX, for
     * one conversation or, when sessionId is null or empty, for all of them. Returns null when no
     * row matches, and an empty list when rows match but all their oids are empty.
     */
    public List<String> queryOidBySessionId(String sessionId) {
        String sql = "SELECT " + OID + " FROM " + TABLE_NAME + " WHERE (" + MSG_TYPE + "='" + SMS_TYPE + "'" +
                " OR " + MSG_TYPE + "='" + MMS_TYPE + "'" + " OR " + MSG_TYPE + "='" + SEND_STICKER_TYPE + "'"
                + " OR " + MSG_TYPE + "='" + SHOW_LOCAL_TYPE + "'" + ")" + " AND " + BOXTYPE + "='" +
                PHONE_BOX + "'"
                + " AND " + USER_ID + "= ? ";
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        Cursor cursor = null;
        if (!StringUtil.isNullOrEmpty(sessionId)) {
            sql += " AND " + SESSION_ID + "= ? ";
            try {
                cursor = db.rawQuery(sql, new String[] {AASManager.getInstence().getUserInfo().getUserid(), sessionId});
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, e.toString());
            }
        } else {
            try {
                cursor = db.rawQuery(sql, new String[] {AASManager.getInstence().getUserInfo().getUserid()});
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, e.toString());
            }
        }

        int msgIdIndex;
        List<String> oidList = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                oidList = new ArrayList<String>();
                while (!cursor.isAfterLast()) {
                    msgIdIndex = cursor.getColumnIndex(OID);
                    String oid = cursor.getString(msgIdIndex);
                    if (!StringUtil.isNullOrEmpty(oid)) {
                        oidList.add(oid);
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return oidList;
    }

    /**
     * Returns the earliest server_time among SMS, MMS, voicemail, SHOW_LOCAL_TYPE and vCard rows
     * of a conversation, converted by TimeZoneUtil.timeZoneTransform from the local zone to GMT+0,
     * or null. The outer query matches that timestamp for rows of any type, but every matched row
     * carries the same value, so the result does not depend on which one is read last.
     */
    public String queryOldestTimeBySessionId(String sessionId) {
        String sql = "SELECT " + SERVER_TIME + " FROM " + TABLE_NAME + " WHERE " + SESSION_ID +
                "= ?  AND " + USER_ID + "= ? " + " AND " + SERVER_TIME + "=(" + "SELECT MIN(" + SERVER_TIME + ")"
                + " FROM " + TABLE_NAME
                + " WHERE " + SESSION_ID + "= ?" + " AND " + USER_ID + "= ?" + " AND (" + MSG_TYPE + "='"
                + SMS_TYPE + "'" +
                " OR " + MSG_TYPE + "='" + MMS_TYPE + "'"
                + " OR " + MSG_TYPE + "='" + VOICEMAIL_TYPE + "'" +
                " OR " + MSG_TYPE + "='" + SHOW_LOCAL_TYPE + "'" + " OR " +
                MSG_TYPE + "='" + SEND_VCARD_TYPE + "'" + ")" + ")";
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        try {
            cursor = db.rawQuery(sql, new String[] {
                    sessionId, AASManager.getInstence().getUserInfo().getUserid(), sessionId,
                    AASManager.getInstence().getUserInfo().getUserid()
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        String time = null;
        if (cursor != null) {
            cursor.moveToFirst();
            int i = 0;
            while (!cursor.isAfterLast()) {
                i++;
                if (i == cursor.getCount()) {
                    time = cursor.getString(cursor.getColumnIndex(SERVER_TIME));
                    LogUtil.v(TAG, "----拉取历史数据的本地时间:" + time);

                    time = TimeZoneUtil.timeZoneTransform(time, TimeZoneUtil.getLocalTimeZone(),
                            TimeZoneUtil.gmt0TimeZone);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return time;
    }

    /**
     * Returns the distinct session_ids whose message text contains key, ignoring case; key first
     * goes through MatchDbHelper.filter and is wrapped in % signs. The LIKE declares a double
     * quote as its escape character, so a double quote in the filtered key makes the next
     * character literal. Returns null when nothing matches or the query fails.
     */
    public List<String> querySearchSessionId(String key) {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT DISTINCT ").append(SESSION_ID).append(" FROM ").append(TABLE_NAME).append(" WHERE LOWER(").append(MSG)
                .append(") LIKE ");
        sql.append(" ? escape '\"'");

        String searchStr = key;
        searchStr = MatchDbHelper.filter(searchStr);
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        Cursor cursor = null;
        List<String> sessionIdList = null;
        try {
            searchStr = searchStr.toLowerCase();
            cursor = db.rawQuery(sql.toString(),
                    new String[] {"%" + searchStr + "%"});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    sessionIdList = new ArrayList<String>();
                    while (!cursor.isAfterLast()) {
                        String sessionId = cursor.getString(0);
                        sessionIdList.add(sessionId);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sessionIdList;
    }

    /**
     * Returns the message text of the earliest open reminder in ascending server_time, or "" when
     * none exists; the cursor is closed inside the try and again in finally.
     */
    public String querySecondUmsName() {
        String sql = "SELECT " + MSG + "  FROM " + TABLE_NAME + " WHERE " + MSG_TYPE + "= ? " + " AND " +
                USER_ID + "= ? " + " AND " + BOXTYPE + "= ? " + " ORDER BY " +
                SERVER_TIME;

        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        String name = "";
        try {
            cursor = db.rawQuery(sql, new String[] {
                    Integer.toString(REGISTRATION_REMINDER),
                    AASManager.getInstence().getUserInfo().getUserid(), Integer.toString(NOTICE_MSG_OPEN)
            });

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (!cursor.isAfterLast()) {
                        name = cursor.getString(cursor.getColumnIndex(MSG));
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

    /**
     * Counts a conversation's rows still in SENDING_STATUS; SENDING_STATUS is concatenated into
     * the SQL as a bare number.
     */
    public int querySendingMsgCountBySessionId(String sessionId) {
        String sql = "SELECT count(*) AS cou FROM " + TABLE_NAME + " WHERE " + SESSION_ID +
                "= ?  AND " + STATUS + "=" + SENDING_STATUS + " AND " + USER_ID + "= ? ";
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        try {
            cursor = db.rawQuery(sql, new String[] {
                    sessionId, AASManager.getInstence().getUserInfo().getUserid()
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }

        int count = getCount(cursor);
        return count;
    }

    /**
     * Page of a conversation's rows still in SENDING_STATUS, oldest first, with startCol as offset
     * and titleCol as page size.
     */
    public List<Message> querySendingMsgListBySessionIdLimit(String sessionId, int startCol, int titleCol) {
        String sql = "SELECT *  FROM " + TABLE_NAME + " WHERE " + SESSION_ID + "= ?  AND " +
                USER_ID + "= ? " + " AND " + STATUS + "=" + SENDING_STATUS + " ORDER BY " + SERVER_TIME +
                " ASC  " + "LIMIT " + startCol + ',' + titleCol;
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[] {
                    sessionId, AASManager.getInstence().getUserInfo().getUserid()
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }

        List<Message> msgList = loadDataToList(cursor);
        dbHelper.free();
        return msgList;
    }

    /**
     * Collects msg_ids of SMS, MMS, reminder, vCard, voicemail, sticker and SHOW_LOCAL_TYPE rows
     * outside PHONE_BOX, for one conversation or for all when sessionId is null or empty; where
     * queryOidBySessionId takes PHONE_BOX rows and returns oids, this takes the other boxes and
     * returns ids. Null when nothing matches.
     */
    public List<String> queryServiceMsgIdBySessionId(String sessionId) {
        String sql = "SELECT " + MSG_ID + " FROM " + TABLE_NAME + " WHERE (" + MSG_TYPE + "='" + SMS_TYPE + "'" +
                " OR " + MSG_TYPE + "='" + MMS_TYPE + "'" + " OR " + MSG_TYPE + "='" + REGISTRATION_REMINDER + "'"
                +
                " OR " + MSG_TYPE + "='" + SEND_VCARD_TYPE + "'"
                + " OR " + MSG_TYPE + "='" + VOICEMAIL_TYPE + "'" +
                " OR " + MSG_TYPE + "='" + SEND_STICKER_TYPE + "'" + " OR " +
                MSG_TYPE + "='" + SHOW_LOCAL_TYPE + "'" + ")" + " AND " + BOXTYPE + "!='" +
                PHONE_BOX + "'"
                + " AND " + USER_ID + "= ?";
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        Cursor cursor = null;
        // The session filter adds a second ? only in this branch, so the argument array must grow
        // with it; both branches keep the user id first.
        if (!StringUtil.isNullOrEmpty(sessionId)) {
            sql += " AND " + SESSION_ID + "= ? ";
            try {
                cursor = db.rawQuery(sql, new String[] {AASManager.getInstence().getUserInfo().getUserid(), sessionId});
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, e.toString());
            }
        } else {
            try {
                cursor = db.rawQuery(sql, new String[] {AASManager.getInstence().getUserInfo().getUserid()});
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, e.toString());
            }
        }

        int msgIdIndex;
        List<String> idList = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                idList = new ArrayList<String>();
                while (!cursor.isAfterLast()) {
                    msgIdIndex = cursor.getColumnIndex(MSG_ID);
                    String msgId = cursor.getString(msgIdIndex);
                    idList.add(msgId);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return idList;
    }

    /**
     * True when the current user has a reminder row whose service_type equals contactId.
     */
    public boolean queryUmsPresenceByContactId(String contactId) {
        String sql = "SELECT " + MSG_ID + " FROM " + TABLE_NAME + " WHERE " + MSG_TYPE + "='" + REGISTRATION_REMINDER + "'" +
                " AND " + USER_ID + "= ? " + " AND " + SERVICE_TYPE + "= ? ";
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(sql, new String[] {AASManager.getInstence().getUserInfo().getUserid(), contactId});

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        boolean hasExist = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                hasExist = true;
            }
            cursor.close();
        }
        return hasExist;
    }

    /**
     * Unread rows (read_flg 0) of one conversation, counting every msg_type, reminders and IM rows
     * alike.
     */
    public int queryUnReadCountBySessionId(String sessionId) {
        String sql = "SELECT count(*) AS cou FROM " + TABLE_NAME + " WHERE " + SESSION_ID +
                "= ?  AND " + READ_FLG + "=0 AND " + USER_ID + "= ? ";
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[] {
                    sessionId, AASManager.getInstence().getUserInfo().getUserid()
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        int count = getCount(cursor);
        dbHelper.free();
        return count;
    }

    /**
     * Unread rows of one msg_type for the current user; msgType is concatenated into the SQL as a
     * number.
     */
    public int queryUnReadCountByType(int msgType) {
        String sql = "SELECT count(*) AS cou  FROM " + TABLE_NAME + " WHERE " +
                READ_FLG + "='0'" + " AND " + MSG_TYPE + "=" + msgType + " AND " + USER_ID + "= ? ";
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[] {AASManager.getInstence().getUserInfo().getUserid()});
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        int count = getCount(cursor);
        dbHelper.free();
        return count;
    }

    /**
     * Collects msg_ids of unread non-IM rows outside PHONE_BOX, for one conversation or for all
     * when sessionId is null or empty; null when nothing matches.
     */
    public List<String> queryUnreadMsgIdBySessionId(String sessionId) {
        String sql = "SELECT " + MSG_ID + " FROM " + TABLE_NAME + " WHERE " + MSG_TYPE + "!='" + IM_TYPE + "'" +
                " AND " + BOXTYPE + "!='" + PHONE_BOX + "'" + " AND " + READ_FLG + "=0 AND " + USER_ID
                + "= ? ";

        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        Cursor cursor = null;
        if (!StringUtil.isNullOrEmpty(sessionId)) {
            sql += " AND " + SESSION_ID + "= ? ";
            try {
                cursor = db.rawQuery(sql, new String[] {AASManager.getInstence().getUserInfo().getUserid(), sessionId});
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, e.toString());
            }
        } else {
            try {
                cursor = db.rawQuery(sql, new String[] {AASManager.getInstence().getUserInfo().getUserid()});
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, e.toString());
            }
        }

        int msgIdIndex;
        List<String> idList = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                idList = new ArrayList<String>();
                while (!cursor.isAfterLast()) {
                    msgIdIndex = cursor.getColumnIndex(MSG_ID);
                    idList.add(cursor.getString(msgIdIndex));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return idList;
    }

    /**
     * Existence check by msg_id for the current user. Being synchronized on the instance, it can
     * be called re-entrantly from insertMessageData, which already holds the same lock.
     */
    public synchronized boolean queryWhetherHasThisMessage(String msgId) {
        String sql = "SELECT " + MSG_ID + " FROM " + TABLE_NAME + " WHERE " + MSG_ID + "= ?  AND " +
                USER_ID + "= ? ";

        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        try {
            cursor = db.rawQuery(sql, new String[] {msgId, AASManager.getInstence().getUserInfo().getUserid()});
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        boolean hasExist = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (!cursor.isAfterLast()) {
                    hasExist = true;
                }
            }
            cursor.close();
        }
        dbHelper.free();
        return hasExist;
    }

    /**
     * Marks as read every open (boxType NOTICE_MSG_OPEN) row of msgType for the current user. The
     * type and user id are escaped into the text with appendEscapedSQLString; the quoted type is
     * turned back into a number by integer affinity.
     */
    public void setMsgReadByType(int msgType) {
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(TABLE_NAME).append(" SET ");
        sql.append(READ_FLG).append("=").append(READ);
        sql.append(" WHERE ").append(MSG_TYPE).append("=");
        DatabaseUtils.appendEscapedSQLString(sql, String.valueOf(msgType));
        sql.append(" AND ").append(BOXTYPE).append("=").append(NOTICE_MSG_OPEN);
        sql.append(" AND ").append(USER_ID).append("=");
        DatabaseUtils.appendEscapedSQLString(sql, AASManager.getInstence().getUserInfo().getUserid());
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        try {
            db.execSQL(sql.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        dbHelper.free();
        onMessageDbChange("updateConversationSessionByNewSessionIdAndMsgType");
    }

    public void setOnChangeListener(ConversationDbHelper.DataBaseChangeObserver onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    /**
     * Moves every row of the current user still in SENDING_STATUS to SEND_FAIL_STATUS; the
     * observer is notified even when nothing changed.
     */
    public void setSendingMsgToFaild() {
        ContentValues cv = new ContentValues();
        cv.put(STATUS, SEND_FAIL_STATUS);

        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        String whereClause = STATUS + " = ? AND " + USER_ID + " = ?";
        String[] whereArgs = new String[] {
                String.valueOf(SENDING_STATUS),
                AASManager.getInstence().getUserInfo().getUserid()
        };

        try {
            db.update(TABLE_NAME, cv, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        dbHelper.free();
        onMessageDbChange("setSendingMsgToFaild");
    }

    /**
     * Marks as read the current user's msg_type "-2" rows in PHONE_BOX; "-2" is escaped as a
     * string and compared through integer affinity.
     */
    public void setUMSEventRead() {
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(TABLE_NAME).append(" SET ");
        sql.append(READ_FLG).append("=").append(READ);
        sql.append(" WHERE ").append(MSG_TYPE).append("=");
        DatabaseUtils.appendEscapedSQLString(sql, String.valueOf(-2));
        sql.append(" AND ").append(BOXTYPE).append("=").append(PHONE_BOX);
        sql.append(" AND ").append(USER_ID).append("=");
        DatabaseUtils.appendEscapedSQLString(sql, AASManager.getInstence().getUserInfo().getUserid());
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        try {
            db.execSQL(sql.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        dbHelper.free();
        onMessageDbChange("updateConversationSessionByNewSessionIdAndMsgType");
    }

    /**
     * Updates the current user's row whose msg_id equals packeId: the text and the attachment path
     * only when non-empty (a path also sets atta_count to 1), and load_atra_flag always. Empty
     * arguments therefore leave stored values in place instead of clearing them.
     */
    public void updateAttrInfo(String packeId, String content, String attfilepath, int attflag) {
        ContentValues cv = new ContentValues();
        if (!StringUtil.isNullOrEmpty(content)) {
            cv.put(MSG, content);
        }
        if (!StringUtil.isNullOrEmpty(attfilepath)) {
            cv.put(ATTA_PATH, attfilepath);
            cv.put(ATTA_COUNT, 1);
        }
        cv.put(LOAD_ATRA_FLAG, attflag);
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        String whereClause = MSG_ID + " = ? AND "
                + USER_ID + " = ? ";
        String[] whereArgs = new String[] {
                packeId, AASManager.getInstence().getUserInfo().getUserid()
        };
        try {
            db.update(TABLE_NAME, cv, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        dbHelper.free();
        onMessageDbChange("updateMessageByPacketId");
    }

    /**
     * Moves the current user's non-IM rows of oldSessionId to newSessionId; IM rows stay under the
     * old session. Both ids and the user id are escaped into the SQL text.
     */
    public void updateConversationSessionByNewSessionIdAndMsgType(String oldSessionId, String newSessionId) {
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(TABLE_NAME).append(" SET ");
        sql.append(SESSION_ID).append("= ");
        DatabaseUtils.appendEscapedSQLString(sql, newSessionId);
        sql.append(" WHERE ").append(SESSION_ID).append("=");
        DatabaseUtils.appendEscapedSQLString(sql, oldSessionId);
        sql.append(" AND ").append(MSG_TYPE).append("!=").append(IM_TYPE);
        sql.append(" AND ").append(USER_ID).append("=");
        DatabaseUtils.appendEscapedSQLString(sql, AASManager.getInstence().getUserInfo().getUserid());
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        try {
            db.execSQL(sql.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        dbHelper.free();
        onMessageDbChange("updateConversationSessionByNewSessionIdAndMsgType");
    }

    /**
     * Writes STATUS_SEND_FAILURE into boxType, not status, for each listed msg_id, which
     * queryFailedStatusMsg later reads back. A null or empty list leaves the IN list empty, so no
     * row is touched, yet the observer is still notified.
     */
    public void updateFailedSetStatusMsg(List<String> failedList) {
        StringBuilder sb = new StringBuilder();
        if (failedList != null && !failedList.isEmpty()) {
            for (int i = 0; i < failedList.size(); i++) {
                DatabaseUtils.appendEscapedSQLString(sb, failedList.get(i));
                if (i != failedList.size() - 1) {
                    sb.append(",");
                }
            }
        }
        String sql = "UPDATE " + TABLE_NAME + " SET " + BOXTYPE + "='" + STATUS_SEND_FAILURE + "'" +
                " WHERE " + MSG_ID
                + " IN (" + sb.toString() + ")";

        LogUtil.e(TAG, "SQL:" + sql);
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        dbHelper.free();
        onMessageDbChange("updateConversationSessionByNewSessionIdAndMsgType");
    }

    /**
     * Counterpart of updateFailedSetStatusMsg that sets boxType back to IN_BOX for the listed ids,
     * taking them out of what queryFailedStatusMsg returns.
     */
    public void updateSucessSetStatusMsg(List<String> sucessList) {
        StringBuilder sb = new StringBuilder();
        if (sucessList != null && !sucessList.isEmpty()) {
            for (int i = 0; i < sucessList.size(); i++) {
                DatabaseUtils.appendEscapedSQLString(sb, sucessList.get(i));
                if (i != sucessList.size() - 1) {
                    sb.append(",");
                }
            }
        }
        String sql = "UPDATE " + TABLE_NAME + " SET " + BOXTYPE + "='" + IN_BOX + "'" +
                " WHERE " + MSG_ID
                + " IN (" + sb.toString() + ")";

        LogUtil.e(TAG, "SQL:" + sql);
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        dbHelper.free();
        onMessageDbChange("updateConversationSessionByNewSessionIdAndMsgType");
    }

    /**
     * Sets server_time on the current user's row whose msg_id equals packet_id, then, inside the
     * same try, sends what 6001 carrying "MsgId" and "Time" to the handler registered under
     * MESSAGES_PAGE_HANDLER_KEY. That message goes out even when no row changed, and an exception
     * in update skips it. The observer hears of the change only when a row was updated.
     */
    public synchronized int updateMessageByPacketId(String packet_id, String time) {
        ContentValues cv = new ContentValues();
        cv.put(SERVER_TIME, time);
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        String whereClause = MSG_ID + " = ? AND "
                + USER_ID + " = ? ";
        String[] whereArgs = new String[] {
                packet_id, AASManager.getInstence().getUserInfo().getUserid()
        };
        int res = 0;
        try {
            res = db.update(TABLE_NAME, cv, whereClause, whereArgs);
            Handler handler = OneboxController.getInstance().getHandlerMap()
                    .get(OneboxController.MESSAGES_PAGE_HANDLER_KEY);
            if (handler != null) {
                android.os.Message msg = new android.os.Message();
                Bundle bundle = new Bundle();
                bundle.putString("MsgId", packet_id);
                bundle.putString("Time", time);
                msg.setData(bundle);
                msg.what = 6001;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        dbHelper.free();
        if (res > 0) {
            List<String> idList = new ArrayList<String>();
            idList.add(packet_id);
            onMessageDbChange("updateMessageByPacketId", idList);
        }
        return res;
    }

    /**
     * Writes a Message back: string fields only when non-empty, so an empty string never clears a
     * column, while attachment count, type, than_2kb, direction, read flag, status and boxType are
     * always overwritten. The row is matched by the entity's own msg_id and user id, not by the
     * signed-in user. local_time_millis, load_atra_flag and service_type are not written. The
     * observer receives the entity when at least one row changed.
     */
    public int updateMessageData(Message entity) {
        ContentValues cv = new ContentValues();
        if (!StringUtil.isNullOrEmpty(entity.getUserId())) {
            cv.put(USER_ID, entity.getUserId());
        }
        if (!StringUtil.isNullOrEmpty(entity.getMessageId())) {
            cv.put(MSG_ID, entity.getMessageId());
        }
        if (!StringUtil.isNullOrEmpty(entity.getMsgUser())) {
            cv.put(MSG_USER, entity.getMsgUser());
        }
        if (!StringUtil.isNullOrEmpty(entity.getMsgUser())) {
            cv.put(MSG_USER, entity.getMsgUser());
        }
        if (!StringUtil.isNullOrEmpty(entity.getMsg())) {
            cv.put(MSG, entity.getMsg());
        }
        if (!StringUtil.isNullOrEmpty(entity.getMsgPath())) {
            cv.put(MSG_PATH, entity.getMsgPath());
        }
        if (!StringUtil.isNullOrEmpty(entity.getAttaPath())) {
            cv.put(ATTA_PATH, entity.getAttaPath());
        }
        if (!StringUtil.isNullOrEmpty(entity.getLocalTime())) {
            cv.put(LOCAL_TIME, entity.getLocalTime());
        }
        if (!StringUtil.isNullOrEmpty(entity.getServerTime())) {
            cv.put(SERVER_TIME, entity.getServerTime());
        }
        if (!StringUtil.isNullOrEmpty(entity.getTiming())) {
            cv.put(TIMING, entity.getTiming());
        }
        if (!StringUtil.isNullOrEmpty(entity.getSessionId())) {
            cv.put(SESSION_ID, entity.getSessionId());
        }
        if (!StringUtil.isNullOrEmpty(entity.getOid())) {
            cv.put(OID, entity.getOid());
        }
        if (!StringUtil.isNullOrEmpty(entity.getPacketId())) {
            cv.put(PACKET_ID, entity.getPacketId());
        }
        if (!StringUtil.isNullOrEmpty(entity.getDuration())) {
            cv.put(DURATION, entity.getDuration());
        }

        cv.put(ATTA_COUNT, entity.getAttaCount());
        cv.put(MSG_TYPE, entity.getType());
        cv.put(THAN_2KB, entity.getThan2kb());
        cv.put(SEND_OR_RECEIVE, entity.getSendOrReceive());
        cv.put(READ_FLG, entity.getReadFlg());
        cv.put(STATUS, entity.getStatus());
        cv.put(BOXTYPE, entity.getBoxType());
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        String whereClause = MSG_ID + " = ? AND "
                + USER_ID + " = ? ";
        String whereArgs[] = new String[] {
                entity.getMessageId(), entity.getUserId()
        };
        int res = 0;
        try {
            res = db.update(TABLE_NAME, cv, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        dbHelper.free();
        if (res > 0) {
            List<String> idList = new ArrayList<String>();
            idList.add(entity.getMessageId());
            onMessageDbChange("updateMessageData", idList, entity);
        }
        return res;
    }

    /**
     * Moves rows of oldSessionId whose msg_user matches msgUser into newSessionId, after the same
     * getReplaceAll and prefix stripping as queryMaxTimeMsgByUser. LIKE without wildcards compares
     * the whole value, ignoring ASCII case. Returns the updated count, and the observer is
     * notified regardless of it.
     */
    public int updateMessageSessionId(String oldSessionId, String newSessionId, String msgUser) {
        ContentValues cv = new ContentValues();
        cv.put(SESSION_ID, newSessionId);
        String numberTransfer;
        String numberWithCode = CountryCodeUtil.getReplaceAll(msgUser);

        if (!StringUtil.isNullOrEmpty(numberWithCode)) {

            if (numberWithCode.startsWith("+7")) {
                numberTransfer = numberWithCode.substring(numberWithCode.indexOf("+7") + 2);
            } else if (numberWithCode.startsWith("8")) {
                numberTransfer = numberWithCode.substring(numberWithCode.indexOf("8") + 1);
            } else if (numberWithCode.startsWith("+86")) {
                numberTransfer = numberWithCode.substring(numberWithCode.indexOf("+86") + 3);
            } else {
                numberTransfer = numberWithCode;
            }
        } else {
            numberTransfer = numberWithCode;
        }
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        String whereClause = SESSION_ID + " = ? AND " + USER_ID + " = ? AND " + MSG_USER + " LIKE ?";
        String[] whereArgs = new String[] {
                oldSessionId,
                AASManager.getInstence().getUserInfo().getUserid(), numberTransfer
        };
        int res = 0;

        try {
            res = db.update(TABLE_NAME, cv, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        dbHelper.free();
        onMessageDbChange("updateMessageSessionIdBySessionId");
        return res;
    }

    /**
     * Assigns sessionId to every non-reminder row whose msg_user equals friendId, across all of
     * the current user's conversations, and returns the count.
     */
    public int updateMessageSessionIdByMsgUser(String friendId, String sessionId) {
        ContentValues cv = new ContentValues();
        cv.put(SESSION_ID, sessionId);
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        String whereClause = MSG_USER + " = ? AND " + USER_ID + " = ? AND " + MSG_TYPE + " != ?";
        String[] whereArgs = new String[] {friendId, AASManager.getInstence().getUserInfo().getUserid(),
                Integer.toString(REGISTRATION_REMINDER)};
        int res = 0;

        try {
            res = db.update(TABLE_NAME, cv, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        dbHelper.free();
        onMessageDbChange("updateMessageSessionIdByMsgUser");
        return res;
    }

    /**
     * Renames a session on every row of the current user, IM rows included, which sets it apart
     * from updateConversationSessionByNewSessionIdAndMsgType.
     */
    public int updateMessageSessionIdBySessionId(String oldSessionId, String newSessionId) {
        ContentValues cv = new ContentValues();
        cv.put(SESSION_ID, newSessionId);
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        String whereClause = SESSION_ID + " = ? AND " + USER_ID + " = ?";
        String[] whereArgs = new String[] {
                oldSessionId, AASManager.getInstence().getUserInfo().getUserid()
        };
        int res = 0;
        try {
            res = db.update(TABLE_NAME, cv, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        dbHelper.free();
        onMessageDbChange("updateMessageSessionIdBySessionId");
        return res;
    }

    /**
     * Switches a row from oldMsgId to its confirmed state in one update: msg_id only when msgId is
     * non-empty, boxType always, server_time only when now is usable, and status through
     * getCurrentMessageState keyed by the new id. The conversation's message id is then switched
     * with ConversationDbHelper.updateConvMsgId whenever msgId is non-empty, even if no message
     * row matched. Returns true and notifies with oldMsgId when a row changed.
     */
    public boolean updateMsgIdStatusTimeAndBoxTime(String oldMsgId, String msgId, String now, int status, int boxType) {
        ContentValues cv = new ContentValues();
        if (!StringUtil.isNullOrEmpty(msgId)) {
            cv.put(MSG_ID, msgId);
        }
        cv.put(BOXTYPE, boxType);
        // A time starting with YEAR_STR, or one that fails to parse with the yyyyMMddHHmmss
        // formatter, keeps the existing server_time; the parse error is only printed.
        if (!StringUtil.isNullOrEmpty(now) && !now.startsWith(YEAR_STR)) {
            try {
                DateFormat dateFormat = DateFormatUtil.getyyyyMMddHHmmssDateFormat();
                dateFormat.parse(now);
                cv.put(SERVER_TIME, now);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        cv.put(STATUS, getCurrentMessageState(status, msgId));
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        String whereClause = MSG_ID + " = ? AND "
                + USER_ID + " = ?";
        String[] whereArgs = new String[] {
                oldMsgId, AASManager.getInstence().getUserInfo().getUserid()
        };

        int res = 0;
        try {
            res = db.update(TABLE_NAME, cv, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        dbHelper.free();
        if (!StringUtil.isNullOrEmpty(msgId)) {
            ConversationDbHelper.getInstance().updateConvMsgId(oldMsgId, msgId);
        }
        if (res > 0) {
            List<String> idList = new ArrayList<String>();
            idList.add(oldMsgId);
            onMessageDbChange("updateMsgOidAndStatus", idList);
            return true;
        }
        return false;
    }

    /**
     * Stores oid when non-empty and always sets status, writing the given status directly without
     * consulting messageReadStateMap. The observer is notified before the result is checked, so it
     * fires even when no row matched.
     */
    public boolean updateMsgOidAndStatus(String oldMsgId, String oid, int status) {
        ContentValues cv = new ContentValues();
        if (!StringUtil.isNullOrEmpty(oid)) {
            cv.put(OID, oid);
        }
        cv.put(STATUS, status);
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        String whereClause = MSG_ID + " = ? AND "
                + USER_ID + " = ?";
        String[] whereArgs = new String[] {
                oldMsgId, AASManager.getInstence().getUserInfo().getUserid()
        };
        int res = 0;
        try {
            res = db.update(TABLE_NAME, cv, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        dbHelper.free();
        onMessageDbChange("updateMsgOidAndStatus");
        if (res > 0) {
            return true;
        }
        return false;
    }

    /**
     * Sets read_flg for one message of the current user; an empty id does nothing, notifies nobody
     * and returns 0.
     */
    public int updateMsgReadFlag(String messageId, int readFlag) {
        int res = 0;
        if (!StringUtil.isNullOrEmpty(messageId)) {
            ContentValues cv = new ContentValues();
            cv.put(READ_FLG, readFlag);
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            String whereClause = MSG_ID + " = ? AND " + USER_ID + " = ?";
            String[] whereArgs = new String[] {
                    messageId,
                    AASManager.getInstence().getUserInfo().getUserid()
            };
            try {
                res = db.update(TABLE_NAME, cv, whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, e.toString());
            }
            dbHelper.free();
            onMessageDbChange("updateMsgOidAndStatus");
        }
        return res;
    }

    /**
     * Writes status, a string, into the INTEGER column for rows with this msg_id; integer affinity
     * stores numeric text such as "3" as the number 3.
     */
    public synchronized void updateMsgSendStatusByMsgId(String msgId, String status) {
        ContentValues cv = new ContentValues();
        cv.put(STATUS, status);
        String whereClause = MSG_ID + " = ?";
        String[] whereArgs = new String[] {msgId};
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        try {
            db.update(TABLE_NAME, cv, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        onMessageDbChange("updateMsgStatusByMsgIdList");
    }

    /**
     * Same status write for a comma-separated id list that splitIdList turns into bound
     * parameters; returns the updated count, 0 for an empty list because IN () matches nothing.
     */
    public int updateMsgSendStatusByMsgIdList(String itemIdList, String msgStatus) {
        ContentValues cv = new ContentValues();
        cv.put(STATUS, msgStatus);
        String[] itemIds = splitIdList(itemIdList);
        String whereClause = MSG_ID + " IN (" + placeholders(itemIds.length) + ")";
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        int res = 0;
        try {
            res = db.update(TABLE_NAME, cv, whereClause, itemIds);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }

        onMessageDbChange("updateMsgStatusByMsgIdList");
        return res;
    }

    /**
     * Sets read_flg to READ, written as the quoted '1', for the listed ids; status is not touched
     * by this method.
     */
    public void updateMsgStatusByMsgIdList(String itemIdList) {
        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE ").append(TABLE_NAME).append(" SET ");
        sql.append(READ_FLG).append("='").append(READ).append("'");
        String[] itemIds = splitIdList(itemIdList);
        sql.append(" WHERE ").append(MSG_ID).append(" IN (").append(placeholders(itemIds.length)).append(")");

        LogUtil.v(TAG, "----updateMsgStatusByMsgIdList----sql----" + sql.toString());

        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        try {
            db.execSQL(sql.toString(), itemIds);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        onMessageDbChange("updateMsgStatusByMsgIdList");
    }

    /**
     * Stamps the current user's reminder rows of serviceType: atta_path gets url, or "no_photo"
     * when url is empty, and timing gets userid, "a" and the current user id, so "u1" with current
     * user "u2" gives "u1au2". Runs only when userid is non-empty and isnew is true. The filter on
     * empty timing leaves rows already stamped alone, so a repeat call returns 0.
     */
    public int updateNoticedMsg(String serviceType, String url, String userid, boolean isnew) {
        int res = 0;

        LogUtil.i(TAG, "updateNoticedMsg userId : " + userid + " url : " + url);
        if (!StringUtil.isNullOrEmpty(userid) && isnew) {
            ContentValues cv = new ContentValues();

            String timing = userid + "a" + AASManager.getInstence().getUserInfo().getUserid();
            if (!StringUtil.isNullOrEmpty(url)) {
                cv.put(ATTA_PATH, url);
            } else {
                cv.put(ATTA_PATH, "no_photo");
            }
            cv.put(TIMING, timing);
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            String whereClause = MSG_TYPE + " = ? AND "
                    + USER_ID + " = ? AND "
                    + SERVICE_TYPE + "= ?" + " AND (" + TIMING + " IS NULL" + " OR " + TIMING + "=" + "''" + ")";
            String[] whereArgs = new String[] {
                    String.valueOf(REGISTRATION_REMINDER),
                    AASManager.getInstence().getUserInfo().getUserid(), serviceType
            };
            try {
                res = db.update(TABLE_NAME, cv, whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, e.toString());
            }
            dbHelper.free();
            onMessageDbChange("updateSendMsgTime");
        }
        return res;
    }

    /**
     * Marks every not-yet-open reminder of the current user as open; the != filter keeps the
     * returned count equal to the rows that actually changed. Afterwards those rows appear in the
     * open-notice counts and lists.
     */
    public int updateNoticeOpenState() {
        ContentValues cv = new ContentValues();

        cv.put(BOXTYPE, NOTICE_MSG_OPEN);
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        String whereClause = MSG_TYPE + " = ? AND "
                + USER_ID + " = ? AND " + BOXTYPE + "!= ? ";
        String[] whereArgs = new String[] {
                String.valueOf(REGISTRATION_REMINDER),
                AASManager.getInstence().getUserInfo().getUserid(),
                String.valueOf(NOTICE_MSG_OPEN)
        };
        int res = 0;
        try {
            res = db.update(TABLE_NAME, cv, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        dbHelper.free();
        onMessageDbChange("updateSendMsgTime");
        return res;
    }

    /**
     * Sets server_time for one message of the current user; the observer gets the id only when a
     * row changed.
     */
    public int updateSendMsgTime(String messageId, String sendTime) {
        ContentValues cv = new ContentValues();
        cv.put(SERVER_TIME, sendTime);
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        String whereClause = MSG_ID + " = ? AND "
                + USER_ID + " = ?";
        String[] whereArgs = new String[] {
                messageId, AASManager.getInstence().getUserInfo().getUserid()
        };
        int res = 0;

        try {
            res = db.update(TABLE_NAME, cv, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        dbHelper.free();
        if (res > 0) {
            List<String> idList = new ArrayList<String>();
            idList.add(messageId);
            onMessageDbChange("updateSendMsgTime", idList);
        }
        return res;
    }

    /**
     * Moves every row of one msg_type for the current user into sessionId and notifies the
     * observer whatever the outcome.
     */
    public void updateSessionIdByType(int type, String sessionId) {
        ContentValues cv = new ContentValues();
        cv.put(SESSION_ID, sessionId);
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        String whereClause = MSG_TYPE + " = ? AND "
                + USER_ID + " = ?";
        String[] whereArgs = new String[] {
                Integer.toString(type),
                AASManager.getInstence().getUserInfo().getUserid()
        };
        try {
            db.update(TABLE_NAME, cv, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        dbHelper.free();
        onMessageDbChange("updateSendMsgTime");
    }

    /**
     * Like updateAttrInfo, but also stores msg_path when given and forces msg_type to
     * SEND_VCARD_TYPE, so loadMessageData later builds an emoji span for the row's text.
     */
    public void updateVcardAttrInfo(String packeId, String content, String msg_path,
            String attfilepath, int attflag) {
        ContentValues cv = new ContentValues();
        if (!StringUtil.isNullOrEmpty(content)) {
            cv.put(MSG, content);
        }
        if (!StringUtil.isNullOrEmpty(msg_path)) {
            cv.put(MSG_PATH, msg_path);
        }
        if (!StringUtil.isNullOrEmpty(attfilepath)) {
            cv.put(ATTA_PATH, attfilepath);
            cv.put(ATTA_COUNT, 1);
        }
        cv.put(MSG_TYPE, SEND_VCARD_TYPE);
        cv.put(LOAD_ATRA_FLAG, attflag);
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        String whereClause = MSG_ID + " = ? AND "
                + USER_ID + " = ? ";
        String[] whereArgs = new String[] {
                packeId, AASManager.getInstence().getUserInfo().getUserid()
        };
        try {
            db.update(TABLE_NAME, cv, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        }
        dbHelper.free();
        onMessageDbChange("updateMessageByPacketId");
    }

    /**
     * Parses a comma-separated id list in which each item is bare or wrapped in single quotes,
     * with a doubled quote standing for one quote as in SQL string literals. Commas and whitespace
     * between items are skipped, bare items are trimmed, and anything after a closing quote up to
     * the next comma is discarded. Example: "'a','b''c', d" gives a, b'c and d; null or "" gives
     * an empty array.
     */
    private static String[] splitIdList(String itemIdList) {
        List<String> ids = new ArrayList<String>();
        if (itemIdList != null) {
            int i = 0;
            int n = itemIdList.length();
            while (i < n) {
                char c = itemIdList.charAt(i);
                if (c == ',' || Character.isWhitespace(c)) {
                    i++;
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                // Inside quotes a comma belongs to the id, so 'x,y' stays one item.
                if (c == '\'') {
                    i++;
                    while (i < n) {
                        char d = itemIdList.charAt(i);
                        if (d == '\'') {
                            if (i + 1 < n && itemIdList.charAt(i + 1) == '\'') {
                                sb.append('\'');
                                i += 2;
                                continue;
                            }
                            i++;
                            break;
                        }
                        sb.append(d);
                        i++;
                    }
                    // An unterminated quote takes the rest of the input as one id before this skip
                    // runs off the end.
                    while (i < n && itemIdList.charAt(i) != ',') {
                        i++;
                    }
                    ids.add(sb.toString());
                } else {
                    while (i < n && itemIdList.charAt(i) != ',') {
                        sb.append(itemIdList.charAt(i));
                        i++;
                    }
                    ids.add(sb.toString().trim());
                }
            }
        }
        return ids.toArray(new String[ids.size()]);
    }

    /**
     * Returns count question marks separated by commas, so 3 gives "?,?,?" and 0 gives "", one
     * marker for each element splitIdList returned.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * Reads the integer in the column aliased "cou" from the first row and closes the cursor in
     * every case, so callers must not use the cursor afterwards; a null cursor, an empty result or
     * an exception yields 0.
     */
    private int getCount(Cursor cur) {
        int response = 0;
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    if (!cur.isAfterLast()) {
                        response = cur.getInt(cur.getColumnIndex("cou"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return response;
    }

    /**
     * Turns every row into a Message through loadMessageData and closes the cursor; returns null
     * only for a null cursor, that is a failed query, and otherwise a list that may be empty.
     */
    private List<Message> loadDataToList(Cursor cursor) {
        List<Message> msgList = null;
        if (cursor != null) {
            msgList = new ArrayList<Message>();
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Message msg = loadMessageData(cursor);
                    msgList.add(msg);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return msgList;
    }

    /**
     * Builds a Message from the cursor's current row by looking each column up by name, so the
     * cursor must contain every column of the table, as SELECT * does. Non-empty text of SMS, MMS,
     * voicemail and vCard rows gets an emoji span, and sticker rows get a sticker span and play
     * time 3.
     */
    private Message loadMessageData(Cursor cursor) {
        Message message = new Message();
        int userIdIndex = cursor.getColumnIndex(USER_ID);
        int msgIdIndex = cursor.getColumnIndex(MSG_ID);
        int msgUserIndex = cursor.getColumnIndex(MSG_USER);
        int msgTypeIndex = cursor.getColumnIndex(MSG_TYPE);
        int than2kbIndex = cursor.getColumnIndex(THAN_2KB);
        int msgIndex = cursor.getColumnIndex(MSG);
        int msgPathIndex = cursor.getColumnIndex(MSG_PATH);
        int attaPathIndex = cursor.getColumnIndex(ATTA_PATH);
        int attaCountIndex = cursor.getColumnIndex(ATTA_COUNT);
        int localTimeIndex = cursor.getColumnIndex(LOCAL_TIME);
        int serverTimeIndex = cursor.getColumnIndex(SERVER_TIME);
        int sendOrReceiveIndex = cursor.getColumnIndex(SEND_OR_RECEIVE);
        int statusIndex = cursor.getColumnIndex(STATUS);
        int readFlgIndex = cursor.getColumnIndex(READ_FLG);
        int boxTypeIndex = cursor.getColumnIndex(BOXTYPE);

        int timingIndex = cursor.getColumnIndex(TIMING);
        int sessionIdIndex = cursor.getColumnIndex(SESSION_ID);
        int packeIdIndex = cursor.getColumnIndex(PACKET_ID);
        int durationIndex = cursor.getColumnIndex(DURATION);
        int loadAtraFlagIndex = cursor.getColumnIndex(LOAD_ATRA_FLAG);
        int serviceTypeIndex = cursor.getColumnIndex(SERVICE_TYPE);
        int oidIndex = cursor.getColumnIndex(OID);
        int localTimeMillisIndex = cursor.getColumnIndex(LOCAL_TIME_MILLIS);
        message.setUserId(cursor.getString(userIdIndex));
        message.setMessageId(cursor.getString(msgIdIndex));
        message.setMsgUser(cursor.getString(msgUserIndex));
        int msgType = cursor.getInt(msgTypeIndex);
        message.setType(msgType);
        message.setThan2kb(cursor.getInt(than2kbIndex));
        String msg = cursor.getString(msgIndex);
        message.setMsg(msg);
        if (!StringUtil.isNullOrEmpty(msg)) {
            switch (msgType) {
                case SMS_TYPE:
                case MMS_TYPE:
                case VOICEMAIL_TYPE:
                case SEND_VCARD_TYPE:
                    SpannableStringBuilder faceBuilder = EmojiUtil.convertEmojiToSpan(msg, RalroVikDroid.getContext());
                    message.setFaceBuilder(faceBuilder);
                    break;
                case SEND_STICKER_TYPE:
                    SpannableStringBuilder stickerBuilder = new SpannableStringBuilder();
                    EmojiUtil.convertFistFreamToSpan(msg, stickerBuilder, RalroVikDroid.getContext());
                    message.setFaceBuilder(stickerBuilder);
                    message.setPlayTime(3);
                    break;
                default:
                    break;
            }
        }

        message.setMsgPath(cursor.getString(msgPathIndex));
        message.setAttaPath(cursor.getString(attaPathIndex));
        message.setAttaCount(cursor.getInt(attaCountIndex));
        message.setLocalTime(cursor.getString(localTimeIndex));
        message.setServerTime(cursor.getString(serverTimeIndex));
        message.setSendOrReceive(cursor.getInt(sendOrReceiveIndex));
        message.setStatus(cursor.getInt(statusIndex));
        message.setReadFlg(cursor.getInt(readFlgIndex));
        message.setBoxType(cursor.getInt(boxTypeIndex));
        message.setTiming(cursor.getString(timingIndex));
        message.setSessionId(cursor.getString(sessionIdIndex));
        message.setPacketId(cursor.getString(packeIdIndex));
        message.setDuration(cursor.getString(durationIndex));
        message.setLoadAtraFlag(cursor.getInt(loadAtraFlagIndex));
        String serviceType = cursor.getString(serviceTypeIndex);
        message.setServiceType(serviceType);
        message.setOid(cursor.getString(oidIndex));
        message.setLocalTimeMillis(cursor.getLong(localTimeMillisIndex));

        String serverTime = cursor.getString(serverTimeIndex);
        message.setServerTime(serverTime);
        if (!StringUtil.isNullOrEmpty(serverTime)) {
            try {
                DateFormat dateFormat = DateFormatUtil.getyyyyMMddHHmmssDateFormat();

                // The formatter is switched to GMT+0 before parsing, so stored server times are
                // read as GMT; a parse failure leaves the service date unset while the string
                // stays on the Message.
                dateFormat.setTimeZone(TimeZoneUtil.gmt0TimeZone);

                Date dt = dateFormat.parse(serverTime);
                message.setServiceDate(dt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return message;
    }

    /**
     * Change signal without ids, for writes whose affected rows are not tracked; action appears
     * only in the log.
     */
    private void onMessageDbChange(String action) {
        if (onChangeListener != null) {
            onChangeListener.onDBChange();
            LogUtil.i("sns", "onMessageDbChange action is :" + action);
        }
    }

    /**
     * Reports the changed message ids as a MESSAGE change.
     */
    private void onMessageDbChange(String action, List<String> idList) {
        if (onChangeListener != null) {
            onChangeListener.onDBChange(idList, WidgetHelper.ChangeType.MESSAGE, action);
            LogUtil.i("sns", "onMessageDbChange action is :" + action);
        }
    }

    /**
     * Lets the caller pick the change type; the deletes by contact number send DELETE with a null
     * id list.
     */
    private void onMessageDbChange(String action, List<String> idList, WidgetHelper.ChangeType ctype) {
        if (onChangeListener != null) {
            onChangeListener.onDBChange(idList, ctype, action);
            LogUtil.i("sns", "onMessageDbChange action is :" + action);
        }
    }

    /**
     * Hands the inserted or updated Message to the observer together with its id, as a MESSAGE
     * change.
     */
    private void onMessageDbChange(String action, List<String> idList, Object obj) {
        if (onChangeListener != null) {
            onChangeListener.onDBChange(idList, WidgetHelper.ChangeType.MESSAGE, obj, action);
            LogUtil.i("sns", "onMessageDbChange action is :" + action);
        }
    }

    /**
     * For each conversation id from ConversationDbHelper, looks up its newest message and stores
     * that message id on the conversation, or deletes the conversation when no message is left. It
     * issues one lookup per conversation, so its cost grows with their number. Called after the
     * bulk deletes so that conversations do not keep pointing at removed rows.
     */
    private void updateConversationData() {

        List<String> idList = ConversationDbHelper.getInstance().queryAllConvIdList();
        if (idList != null && !idList.isEmpty()) {
            String lastMsgId;
            int idSize = idList.size();
            for (int i = 0; i < idSize; i++) {
                String sessionId = idList.get(i);

                Message message = OneboxController.getInstance().getMessageDao()
                        .queryLastMessageBySessionId(sessionId);
                if (message != null) {
                    lastMsgId = message.getMessageId();
                    OneboxController.getInstance().getConversationDao().updateConvMsgId(sessionId, lastMsgId, null);
                } else {
                    OneboxController.getInstance().getConversationDao().deleteConversationBySessionId(sessionId);
                }
            }
        }
    }
}
