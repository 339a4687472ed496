/*
 * Stores events in the ums_event table of the shared encrypted database reached through
 * EntryDbHelper. Reads, deletes and read-status updates are limited to the user id that AASManager
 * reports for the session, while an insert uses the user id carried by the event itself. Public
 * data methods synchronize on the single lazily built instance. Each write runs its statement,
 * calls free(), then notifies the one registered change observer. Reads turn cursor rows into
 * UmsEvent objects through loadAllUmsEventToList, and queryUmsEventConvData further reduces the
 * newest event to a Conversation. Events are inserted unread with rdFlg 0, and updateUnReadStatus
 * marks all of the user's events read at once.
 */
package com.ralrovik.ums.utils.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.onebox.model.Conversation;
import com.ralrovik.ums.onebox.model.Message;
import com.ralrovik.ums.onebox.model.UmsEvent;
import com.ralrovik.ums.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class UmsEventDbHelper {

    protected static final String TAG = UmsEventDbHelper.class.getSimpleName();

    private EntryDbHelper dbHelper;

    private static UmsEventDbHelper instance;

    /**
     * Schema for the table named by TABLE_NAME; _ID autoincrements but is never copied back into
     * an UmsEvent, and rdFlg is written as 0 on insert and 1 by updateUnReadStatus.
     */
    public static final String CREATE_ADD_THIRD_FRIEND_SQL = "CREATE TABLE "
            + "ums_event" + " (" + "_ID" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "msg_id" + " TEXT ," + "user_id" + " INTEGER ," + "sender"
            + " TEXT ," + "receiver" + " TEXT ," + "third_type" + " TEXT ,"
            + "authen_info" + " TEXT ," + "local_time" + " TEXT ," + "server_time"
            + " TEXT ," + "rdFlg" + " INTEGER ," + "groud_id" + " TEXT )";

    public static final String TABLE_NAME = "ums_event";

    public static final String ID = "_ID";

    public static final String MSG_ID = "msg_id";

    public static final String USER_ID = "user_id";

    public static final String SENDER = "sender";

    public static final String RECEIVER = "receiver";

    public static final String THIRD_TYPE = "third_type";

    public static final String AUTHEN_INFO = "authen_info";
    
    public static final String GROUD_ID = "groud_id";

    public static final String LOCAL_TIME = "local_time";

    public static final String SERVER_TIME = "server_time";
    
    public static final String RDFLG = "rdFlg";

    /**
     * Single observer told after every insert, delete or read-status update; setUmsEventDbChange
     * replaces any earlier one and clearOnChangeListener drops it.
     */
    private ConversationDbHelper.DataBaseChangeObserver umsEventDbChange;

    private UmsEventDbHelper() {
        dbHelper = EntryDbHelper.getInstance(RalroVikDroid.getContext());
    }

    public static UmsEventDbHelper getInstance() {

        // The class lock makes concurrent first calls build just one helper, which takes its
        // context from RalroVikDroid.
        synchronized (UmsEventDbHelper.class) {
            if (instance == null) {
                instance = new UmsEventDbHelper();
            }
        }
        return instance;
    }
    
    
    public void clearOnChangeListener() {
        this.umsEventDbChange = null;
    }
    
    public synchronized int deleteUmsEventByMsgId(String msgId){
    	SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		String whereClause = "msg_id = ? AND user_id = ?";
    	// Matching on the session's user id as well leaves alone an event stored for another user
    	// under the same msg_id.
    	String[] whereArgs = {msgId, AASManager.getInstence().getUserInfo().getUserid()};
    	 int result = 0;
    	try {
			 result = db.delete(TABLE_NAME, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, e.toString());
		}
	    // The observer is notified even when nothing matched or the delete threw, and in that last
	    // case 0 is returned.
	    dbHelper.free();
	    onUmsEventDbChange("deleteUmsEventByMsgId");
	    return result;
    }

    public ConversationDbHelper.DataBaseChangeObserver getUmsEventDbChange() {
        return umsEventDbChange;
    }

    public synchronized long insertDataByUmsEventObj(UmsEvent umsEvent) {
        ContentValues cv = new ContentValues();
        cv.put(UmsEventDbHelper.MSG_ID, umsEvent.getMsgId());
        cv.put(UmsEventDbHelper.USER_ID, umsEvent.getUserId());
        cv.put(UmsEventDbHelper.LOCAL_TIME, umsEvent.getLocalTime());
        cv.put(UmsEventDbHelper.SERVER_TIME, umsEvent.getServerTime());
        cv.put(UmsEventDbHelper.SENDER, umsEvent.getSender());
        cv.put(UmsEventDbHelper.RECEIVER, umsEvent.getReceiver());
        cv.put(UmsEventDbHelper.THIRD_TYPE, umsEvent.getThirdType());
        cv.put(UmsEventDbHelper.AUTHEN_INFO, umsEvent.getAuthInfo());
        cv.put(UmsEventDbHelper.GROUD_ID, umsEvent.getGroudId());
        // New events start unread, so queryUnReadCount counts them until updateUnReadStatus runs.
        cv.put(UmsEventDbHelper.RDFLG, 0);
        // Gives the new row id, or -1 when the insert fails, following the Android SQLiteDatabase
        // insert contract.
        long result =  dbHelper.getSQLiteDatabase().insert(TABLE_NAME, null, cv);

        dbHelper.free();

        onUmsEventDbChange("insertDataByUmsEventObj");
        return result;
    }

    public synchronized List<UmsEvent> queryAllUmsEvent() {
        String sql = "SELECT * " 
        		 	+ " FROM "+ TABLE_NAME+" WHERE "+UmsEventDbHelper.USER_ID+"=?";
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        Cursor cur= null;
        try {
        	cur = db.rawQuery(sql,new String[]{AASManager.getInstence().getUserInfo().getUserid()});
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, e.toString());
		}
        // If rawQuery threw, cur stays null and the helper returns null rather than an empty list,
        // so callers see either.
        List<UmsEvent> umsEventList = loadAllUmsEventToList(cur);
        dbHelper.free();
        return umsEventList;
    }
    
    public synchronized Conversation queryUmsEventConvData() {
        // The subquery finds the user's greatest local_time, and the outer query returns every row
        // of that user holding that value.
        String sql = "SELECT * " 
        		 	+ " FROM "+ TABLE_NAME+" WHERE "+UmsEventDbHelper.LOCAL_TIME
        		 	+" = (SELECT MAX("+UmsEventDbHelper.LOCAL_TIME+")"
        		 	+ " FROM " + TABLE_NAME + " WHERE " + UmsEventDbHelper.USER_ID + "=?) AND " 
        		 	+ UmsEventDbHelper.USER_ID + "=?";
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        Cursor cur= null;
        try {
        	// The same user id fills both placeholders: one in the subquery and one in the outer
        	// filter.
        	String userId = AASManager.getInstence().getUserInfo().getUserid();
        	cur = db.rawQuery(sql,new String[]{userId, userId});
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, e.toString());
		}
        List<UmsEvent> umsEventList = loadAllUmsEventToList(cur);
        dbHelper.free();
        // When several rows share the newest local_time, the last one read from the cursor is
        // used; no rows, or a failed query, yields null.
        return !(umsEventList == null || umsEventList.isEmpty())?convertUmsEventConversation(umsEventList.get(umsEventList.size() - 1)):null;
    }
    
    public synchronized boolean queryUmsEventHasPresence(String from) {
        boolean isExist = false;
        String sql = "SELECT "+UmsEventDbHelper.MSG_ID+" "
        		 	+ "FROM "+ TABLE_NAME+" WHERE "
        		 	+ UmsEventDbHelper.USER_ID+"=? AND "
        		 	+ UmsEventDbHelper.SENDER 
        		 	+"=?";
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        Cursor cur= null;
        try {
        	cur = db.rawQuery(sql,new String[]{AASManager.getInstence().getUserInfo().getUserid(),from});
        	// A first row means at least one event from this sender is stored for the current
        	// user; errors are only printed and leave the result false.
        	if(cur != null && cur.moveToFirst() && !cur.isAfterLast()){
        		isExist = true;
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
				if(cur!=null){
					cur.close();
				}
			dbHelper.free();
		}
		return isExist;
    }
    
    
    public synchronized int queryUnReadCount(){
		String sql = "SELECT "+UmsEventDbHelper.RDFLG+"  FROM "
				+ TABLE_NAME + " WHERE " + UmsEventDbHelper.RDFLG + " = 0 AND "+UmsEventDbHelper.USER_ID
				+"=?";
		// Counts by fetching every unread rdFlg value from a read-only handle and taking the
		// cursor's row count; a failed query leaves the count at 0.
		SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
		Cursor cur= null;
		int result = 0;
		try {
			cur = db.rawQuery(sql,new String[]{AASManager.getInstence().getUserInfo().getUserid()});	
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, e.toString());
		}
		if(cur!=null){
			result = cur.getCount();
			cur.close();
			cur =null;
		}
		return result;
	}

    public void setUmsEventDbChange(ConversationDbHelper.DataBaseChangeObserver assistantDbChange) {
        this.umsEventDbChange = assistantDbChange;
    }
    
    /**
     * Marks every event of the current user read in one statement and returns how many rows
     * changed, 0 if the update threw; the observer is notified either way.
     */
    public synchronized int updateUnReadStatus(){
		ContentValues cv = new ContentValues();
		cv.put(UmsEventDbHelper.RDFLG, 1);
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		int result = 0;
		try {
			result = db.update(TABLE_NAME, cv, UmsEventDbHelper.USER_ID+"= ?",
		    		new String[] { AASManager.getInstence().getUserInfo().getUserid() });
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, e.toString());
		}
		 dbHelper.free();
		 onUmsEventDbChange("updateUnReadStatus");
	    return result;
	}

    /**************************************************** private method begin ****************************************************/
    private Conversation convertUmsEventConversation(UmsEvent umsEvent){
    	// Builds a conversation holding only a message whose text is the event's authen_info and
    	// whose times come from the event; type -2 is set as is, and no other event field is
    	// copied.
    	Conversation conversation = new Conversation();
    	Message msg = new Message();
    	msg.setMsg(umsEvent.getAuthInfo());
    	msg.setType(-2);
    	msg.setLocalTime(umsEvent.getLocalTime());
    	msg.setServerTime(umsEvent.getServerTime());
    	conversation.setMessage(msg);
    	return conversation;
    }
    /**
     * Maps each row by column name, so it fits any SELECT * on this table; a null cursor gives
     * null, an empty one an empty list, and a non-null cursor is closed here; rdFlg and _ID are
     * not read.
     */
    private List<UmsEvent> loadAllUmsEventToList(Cursor cur) {

        List<UmsEvent> umsEventList = null;

        if (cur != null) {

            umsEventList = new ArrayList<UmsEvent>();

            if (cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    UmsEvent umsEvent = new UmsEvent();
                    umsEvent.setMsgId(cur.getString(cur
                            .getColumnIndex(UmsEventDbHelper.MSG_ID)));
                    umsEvent.setUserId(cur.getString(cur
                            .getColumnIndex(UmsEventDbHelper.USER_ID)));
                    umsEvent.setSender(cur.getString(cur
                            .getColumnIndex(UmsEventDbHelper.SENDER)));
                    umsEvent.setReceiver(cur.getString(cur
                            .getColumnIndex(UmsEventDbHelper.RECEIVER)));
                    umsEvent.setThirdType(cur.getString(cur
                            .getColumnIndex(UmsEventDbHelper.THIRD_TYPE)));
                    umsEvent.setAuthInfo(cur.getString(cur
                            .getColumnIndex(UmsEventDbHelper.AUTHEN_INFO)));
                    umsEvent.setGroudId(cur.getString(cur
                            .getColumnIndex(UmsEventDbHelper.GROUD_ID)));
                    umsEvent.setLocalTime(cur.getString(cur
                            .getColumnIndex(UmsEventDbHelper.LOCAL_TIME)));
                    umsEvent.setServerTime(cur.getString(cur
                            .getColumnIndex(UmsEventDbHelper.SERVER_TIME)));
                    umsEventList.add(umsEvent);
                    cur.moveToNext();
                }
            }
            cur.close();
        }

        return umsEventList;
    }

    private void onUmsEventDbChange(String tips) {
        // Logs the action name only when an observer is registered.
        if (umsEventDbChange != null) {
            umsEventDbChange.onDBChange();
            LogUtil.i("sns", "UmsEventDbHelper action is :" + tips);
        }
    }
    /**************************************************** private method end ******************************************************/

}
