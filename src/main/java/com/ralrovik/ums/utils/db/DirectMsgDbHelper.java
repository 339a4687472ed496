/*
 * Stores and reads direct messages in one table of a SQLCipher database reached through the shared
 * EntryDbHelper, which most methods borrow with getSQLiteDatabase and hand back with free. Fetched
 * message lists go through insertMsg, which runs insertMessage for each item inside one
 * transaction and skips ids already stored. Locally composed messages are inserted with
 * insertSendMsg and later patched by updateMsgStatus, which finds them by their send time.
 * getConversation returns the newest row per user, and getConversationInfo pages through one
 * user's thread by flagging the rows it has already returned. An optional change observer hears
 * about some writes.
 */
package com.ralrovik.ums.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.DiretMsg;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.Message;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class DirectMsgDbHelper {
	/**
	 * Called only from insertSendMsg(DiretMsg), and from updateMsgStatus when a non-empty key is
	 * given; while null, those writes notify no one.
	 */
	private ConversationDbHelper.DataBaseChangeObserver onChangeListener;
	private Context context;

	/**
	 * The argument is ignored; the single instance is always built from RalroVikDroid.getContext().
	 */
	public static synchronized DirectMsgDbHelper getInstance(Context context) {
		// Lazy creation; the static synchronized lock stops two threads from each building an
		// instance.
		if (instance == null) {
			instance = new DirectMsgDbHelper(RalroVikDroid.getContext());
		}

		return instance;
	}

	public static DirectMsgDbHelper instance;

	private DirectMsgDbHelper(Context context) {
		// Every instance shares the EntryDbHelper singleton, so database access is coordinated
		// there.
		this.dbHelper = EntryDbHelper.getInstance(context);
		this.context=context;
	}
	
	public ConversationDbHelper.DataBaseChangeObserver getOnChangeListener() {
		return onChangeListener;
	}

	public void setOnChangeListener(ConversationDbHelper.DataBaseChangeObserver onChangeListener) {

		this.onChangeListener = onChangeListener;
	}
	
	public void clearOnChangeListener() {
		this.onChangeListener = null;
	}
	
	/**
	 * The log line is written only when an observer is registered.
	 */
	private void onDirectMsgDbChange(String tips){
		if (onChangeListener != null) {
			this.onChangeListener.onDBChange();
			LogUtil.i("sns", "onDirectMsgDbChange action is :" + tips);
		}
	}

	/**
	 * direct message table name
	 */
	public final static String DM_TABLE_NAME = "directMessage";
	public final static String ID = "id";
	public final static String MES_ID = "messageId";
	public final static String USERID = "userId";
	public final static String DISPLAYNAME = "displayName";
	public final static String MESSAGE = "message";
	public final static String HAS_SELECT = "has_selected";
	public final static String TIMESENT = "timeSent";
	public final static String SEND_TYPE = "sendType";
	public final static String SENDER = "sender";


	/**
	 * sender holds 1 for rows from the local user and 0 for received rows. sendType is 13 for rows
	 * from fetched lists and 12 for newly sent rows. has_selected set to 1 marks rows that
	 * getConversationInfo has already handed out. timeSent is TEXT, so max() and ORDER BY compare
	 * it as a string.
	 */
	public final static String CREATE_DM_TABLE_SQL = "create table " + DM_TABLE_NAME + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + MES_ID + " TEXT," + MESSAGE + " TEXT," + USERID + " TEXT," + DISPLAYNAME + " TEXT," + HAS_SELECT + " INT," + TIMESENT + " TEXT," + SEND_TYPE + " INT," + SENDER + " INT" + ")";


	private EntryDbHelper dbHelper = null;

	public synchronized void insertMsg(List<Message> messages, boolean isMe) {

		// A null or empty list returns before the database is opened.
		if (messages == null || messages.size() == 0)
			return;
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		// All inserts of the batch are committed together by one transaction; insertMessage itself
		// neither opens nor frees the database.
		db.beginTransaction();
		for (int i = 0; i < messages.size(); i++) {
			Message message = messages.get(i);
			insertMessage(message, db, isMe);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		dbHelper.free();
	}
	/**
	 * Stores only the first recipient and sets sender to 1. It leaves sendType unset and notifies
	 * no observer. Because has_selected is 1, getConversationInfo skips the row until a call with
	 * isMore false resets the flags.
	 */
	public synchronized void insertSendMsg(Message message) {

		if (message == null)
			return;
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		ContentValues cv = new ContentValues();
		cv.put(DirectMsgDbHelper.MES_ID, message.getId());
		if (message.getToUser()!=null&&message.getToUser().get(0)!=null) {
			cv.put(DirectMsgDbHelper.USERID,message.getToUser().get(0).getUserId());
			cv.put(DirectMsgDbHelper.DISPLAYNAME, message.getToUser().get(0).getDisplayName());
		}
		cv.put(DirectMsgDbHelper.SENDER, 1);
		cv.put(DirectMsgDbHelper.MESSAGE, message.getBody());
		cv.put(DirectMsgDbHelper.HAS_SELECT, 1);
		cv.put(TIMESENT, message.getTimeSent());
		db.insert(DirectMsgDbHelper.DM_TABLE_NAME, null, cv);
		dbHelper.free();
	}


	public synchronized void insertSendMsg(DiretMsg message) {

		if (message == null)
			return;
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		ContentValues cv = new ContentValues();
		cv.put(DirectMsgDbHelper.MES_ID, message.getMessageId());
		cv.put(DirectMsgDbHelper.USERID,message.getUserId());
		cv.put(DirectMsgDbHelper.DISPLAYNAME, message.getDisplayName());
		cv.put(DirectMsgDbHelper.SENDER, 1);
		cv.put(DirectMsgDbHelper.MESSAGE, message.getMessage());
		cv.put(DirectMsgDbHelper.HAS_SELECT, 1);
		cv.put(TIMESENT, message.getTimeSend());
		// Marks the row as newly sent; rows from fetched lists carry 13, which updateMsgStatus
		// never matches.
		cv.put(SEND_TYPE, 12);
		db.insert(DirectMsgDbHelper.DM_TABLE_NAME, null, cv);
		dbHelper.free();
		// Notification happens after the database is freed.
		onDirectMsgDbChange("insertSendMsg");
	}
	
	public synchronized void updateMsgStatus(DiretMsg message, int sendType){
		updateMsgStatus(message, sendType, null);
	}

	/**
	 * Finds the row by timeSent equal to key, or to the message's local send time when key is null
	 * or empty, excluding rows whose sendType is 13. For example, with key null and
	 * getLocalTimeSend() "X", the filter is timeSent='X' and sendType!='13'. Null fields are left
	 * untouched, but a non-empty getTimeSend() overwrites timeSent, so later updates must pass
	 * that new time as key. Only calls with a key notify the observer.
	 */
	public synchronized void updateMsgStatus(DiretMsg message, int sendType, String key) {

		if (message == null)
			return;
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		ContentValues cv = new ContentValues();
		cv.put(DirectMsgDbHelper.MES_ID, message.getMessageId());
		if (message.getUserId() != null) {
			cv.put(DirectMsgDbHelper.USERID, message.getUserId());
		}
		if (message.getDisplayName() != null) {
			cv.put(DirectMsgDbHelper.DISPLAYNAME, message.getDisplayName());
		}
		cv.put(DirectMsgDbHelper.SENDER, 1);
		if (message.getMessage() != null) {
			cv.put(DirectMsgDbHelper.MESSAGE, message.getMessage());
		}
		cv.put(DirectMsgDbHelper.HAS_SELECT, 1);
		if (!StringUtil.isNullOrEmpty(message.getTimeSend()))
			cv.put(TIMESENT, message.getTimeSend());
		cv.put(SEND_TYPE, sendType);
		LogUtil.i("sns", "updateMsgStatus : "+message.getLocalTimeSend() + " getTimeSend : "+message.getTimeSend());
		db.update(DirectMsgDbHelper.DM_TABLE_NAME, cv, TIMESENT + "=? and "+SEND_TYPE+"!=?", new String[] { StringUtil.isNullOrEmpty(key) ? message.getLocalTimeSend() : key, Integer.toString(13) });
		dbHelper.free();
		if (!StringUtil.isNullOrEmpty(key)) {
			onDirectMsgDbChange("updateMsgStatus");
		}
		
	}

	/**
	 * The caller owns db and its transaction; nothing is freed here. A messageId that is already
	 * stored is skipped. isMe picks the counterpart: the first recipient with sender 1 when true,
	 * otherwise the author with sender 0. New rows start with has_selected 0 and sendType 13.
	 */
	public synchronized void insertMessage(Message message, SQLiteDatabase db, boolean isMe) {

		if (message == null)
			return;
		DiretMsg diretMeg = queryMessageByid(message.getId(), db);


		if (diretMeg == null) {
			ContentValues cv = new ContentValues();
			cv.put(DirectMsgDbHelper.MES_ID, message.getId());
			if (isMe) {
				if (message.getToUser() != null && message.getToUser().get(0) != null) {
					cv.put(DirectMsgDbHelper.USERID, message.getToUser().get(0).getUserId());
					cv.put(DirectMsgDbHelper.DISPLAYNAME, message.getToUser().get(0).getDisplayName());
				}
				cv.put(DirectMsgDbHelper.SENDER, 1);
			} else {
				if (message.getFromUser()!=null) {
					cv.put(DirectMsgDbHelper.USERID, message.getFromUser().getUserId());
					cv.put(DirectMsgDbHelper.DISPLAYNAME, message.getFromUser().getDisplayName());
				}
				cv.put(DirectMsgDbHelper.SENDER, 0);
			}
			cv.put(DirectMsgDbHelper.MESSAGE, message.getBody());
			cv.put(DirectMsgDbHelper.HAS_SELECT, 0);
			cv.put(TIMESENT, message.getTimeSent());
			cv.put(SEND_TYPE, 13);
			db.insert(DirectMsgDbHelper.DM_TABLE_NAME, null, cv);
		}
	}

	/**
	 * Returns the first row with that messageId, or null if there is none. The cursor is closed,
	 * but db is left open for the caller.
	 */
	public DiretMsg queryMessageByid(String messageid, SQLiteDatabase db) {

		String sql = "SELECT * FROM " + DM_TABLE_NAME + " WHERE " + MES_ID + "=?";
		Cursor cur = db.rawQuery(sql, new String[] {messageid});
		DiretMsg message = null;
		if (cur.moveToFirst()) {
			message = parseCursorToMessage(cur);
		}
		cur.close();
		return message;
	}

	/**
	 * The cursor must sit on a row that has all schema columns; id and has_selected are not copied
	 * into the result.
	 */
	public DiretMsg parseCursorToMessage(Cursor cur) {
		DiretMsg message = new DiretMsg();
		message.setMessageId(cur.getString(cur.getColumnIndex(DirectMsgDbHelper.MES_ID)));
		message.setUserId(cur.getString(cur.getColumnIndex(DirectMsgDbHelper.USERID)));
		message.setDisplayName(cur.getString(cur.getColumnIndex(DirectMsgDbHelper.DISPLAYNAME)));
		message.setMessage(cur.getString(cur.getColumnIndex(DirectMsgDbHelper.MESSAGE)));
		message.setSender(cur.getInt(cur.getColumnIndex(DirectMsgDbHelper.SENDER)));
		message.setTimeSend(cur.getString(cur.getColumnIndex(DirectMsgDbHelper.TIMESENT)));
		message.setSendType(cur.getInt(cur.getColumnIndex(SEND_TYPE)));
		return message;
	}

	public List<DiretMsg> getConversation() {
		List<DiretMsg> conversations = new ArrayList<DiretMsg>();
		String lastUserid = null;
		// The subquery finds each user's latest timeSent, and the join keeps the rows at that
		// time, newest first. If a user has two rows at the same latest time, both come back.
		String sql = "SELECT * FROM "+DM_TABLE_NAME+" AS t1 INNER JOIN (SELECT " + USERID + " , max(" + TIMESENT + ") as " + TIMESENT + " FROM directMessage GROUP BY " + USERID + " ) t2 ON t1."+USERID+" = t2."+USERID+" and t1."+TIMESENT+" = t2."+TIMESENT+" ORDER BY t1."+TIMESENT+" desc";
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		Cursor cur = db.rawQuery(sql, new String[] {});
		if (cur.moveToFirst()) {
			while (!cur.isAfterLast()) {
				DiretMsg  message = parseCursorToMessage(cur);
				String userid = message.getUserId();
				// Rows with a null userId are skipped. A row whose userId equals that of the row
				// just before it is also dropped, so in the tie case above only the first of the
				// two is kept.
				if (userid != null && !userid.equals(lastUserid)) {
					conversations.add(message);
				}
				lastUserid = userid;
				cur.moveToNext();
			}
		}
		cur.close();
		dbHelper.free();
		return conversations;
	}
	/**
	 * A call with isMore false first clears has_selected on all of this user's rows. It then reads
	 * up to 20 of the newest unflagged rows and flags each one. A following call with isMore true
	 * therefore returns the next 20 older rows. Results are ordered newest first.
	 */
	public List<DiretMsg> getConversationInfo(String userId,boolean isMore){
		List<DiretMsg> conversations = new ArrayList<DiretMsg>();
		String  sql = "SELECT * FROM "+DM_TABLE_NAME+" WHERE "+USERID+"=? and " + HAS_SELECT + "=0" + " ORDER BY " + TIMESENT + " DESC" + " LIMIT 0,20";
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		db.beginTransaction();
		if(!isMore){
			ContentValues cv = new ContentValues();
			cv.put(HAS_SELECT, 0);
			db.update(DM_TABLE_NAME, cv, USERID + "=?", new String[] { userId });
		}
		// The query runs in the same transaction after the reset, so it sees the cleared flags.
		Cursor cur = db.rawQuery(sql,new String[] {userId});
		if(cur.moveToFirst()){
			while(!cur.isAfterLast()){
				DiretMsg message = parseCursorToMessage(cur);
				String messageid = message.getMessageId();
				ContentValues cv = new ContentValues();
				cv.put(HAS_SELECT, 1);
				if(messageid == null) {
					// A row without a messageId is flagged by matching its timeSent instead.
					db.update(DM_TABLE_NAME, cv, TIMESENT+"=?", new String[]{message.getTimeSend()});
				}else {
					db.update(DM_TABLE_NAME, cv, MES_ID + "=?", new String[] {messageid});
				}
				conversations.add(message);
				cur.moveToNext();
			}
		}
		cur.close();
		db.setTransactionSuccessful();
		db.endTransaction();
		dbHelper.free();
		return conversations;
		
	}

   public void cleanDirectMsg(){
	    // Autoincrement ids start at 1, so this removes every stored row. No observer is notified.
	    String sql="DELETE FROM "+DirectMsgDbHelper.DM_TABLE_NAME+" WHERE id>0";
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
	    db.execSQL(sql);
		dbHelper.free();
   }

   public void deleteDirectMsgInbox(){
		// Removes received rows (sender 0) and keeps the user's own sent rows.
		String sql="DELETE FROM "+DirectMsgDbHelper.DM_TABLE_NAME+" WHERE "+SENDER+"=0";//Delete Direct Msg Inbox
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		db.execSQL(sql);
		dbHelper.free();
   }

	
}
