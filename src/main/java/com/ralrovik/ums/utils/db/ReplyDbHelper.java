/*
 * Stores auto-reply entries for each account in the reply_info table of the shared encrypted
 * database, and maps its rows to and from ReplyProperty. A single instance, created lazily from
 * the application context, wraps the shared EntryDbHelper. Every public method is synchronized on
 * that instance, fetches the database with getSQLiteDatabase and calls free afterwards. Every
 * query, update and delete adds the signed-in user's account from AASManager to its WHERE clause,
 * so rows belonging to other accounts are never returned or changed. Rows are further grouped by
 * service id, and a group id or _id picks out a single entry.
 */
package com.ralrovik.ums.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.more.setting.model.ReplyProperty;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ReplyDbHelper {
	
	/**
	 * Lazily created shared instance, guarded by the class lock in getInstance.
	 */
	private static ReplyDbHelper single = null;
	
	/**
	 * Shared database helper; each method gets the database from it and calls free when done.
	 */
	private EntryDbHelper dbHelper = null;
	
	public static final String REPLY_TABLE_NAME = "reply_info";
	public static final String	ID = "_id";
	public static final String USER_ACCOUNT = "user_account";
	public static final String GROUP_ID = "group_id";
	public static final String GROUP_NAME = "group_name";
	public static final String REPLY_INFO = "reply_info";
	public static final String START_TIME = "start_time";
	public static final String END_TIME = "end_time";
	public static final String ACTIVE = "active";
	public static final String DCS = "dcs";
	public static final String SVC_ID = "svc_id";
	
	/**
	 * Every column is TEXT and only user_account is NOT NULL. There is no primary key or unique
	 * constraint, so inserting the same group twice leaves two rows, and queryById then returns
	 * whichever one the cursor yields first.
	 */
	public static final String CREATE_TABEL = " CREATE TABLE " + REPLY_TABLE_NAME + "("
            +  ID + " TEXT, "
            +  USER_ACCOUNT + " TEXT NOT NULL, "
            +  GROUP_ID + " TEXT, "
            +  GROUP_NAME + " TEXT, "
            
            +  REPLY_INFO + " TEXT , "
            +  START_TIME + " TEXT , "
            +  END_TIME + " TEXT , "
            +  ACTIVE + " TEXT ,"
            +  DCS + " TEXT ,"
            +  SVC_ID + " TEXT)";


	private ReplyDbHelper(Context context){
		dbHelper = EntryDbHelper.getInstance(context);
	}
	
	public static ReplyDbHelper getInstance(){
		// Locking on the class makes the null check and the creation one step, so two threads
		// calling at once still share one instance.
		synchronized (ReplyDbHelper.class) {
			if(single == null)
				single = new ReplyDbHelper(RalroVikDroid.getContext());
		}
		
		
		return single;
	}
	
	public synchronized List<String> getAllId()
	{
	
		Cursor cur = null;
		
		List<String> ids = new ArrayList<String>();
		
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			if(db != null)
			{
				// Selects group_id, not _id, across every service of the current account; a row
				// with a null group id adds null to the list.
				String sql_id_Str = "SELECT " + GROUP_ID +" FROM " + REPLY_TABLE_NAME + " WHERE " + USER_ACCOUNT + "=?";
				
				cur = db.rawQuery(sql_id_Str, new String[]{
						AASManager.getInstence().getUserInfo().getUserAccount()
				});
				
				if(cur.moveToFirst()){
					do{
						ids.add(cur.getString(cur.getColumnIndex(GROUP_ID)));
					}while(cur.moveToNext());
				}
			}
		} catch (Exception e) {
			// Errors are only printed, and the caller gets the ids read before the failure, often
			// an empty list.
			e.printStackTrace();
		}finally{
			if(cur != null)
				cur.close();
			// Runs in finally, so the helper is freed even when the query throws.
			dbHelper.free();
		}
		
		return ids;
	}
	
	/**
	 * Returns null when the database is unavailable or the query fails, but an empty list when the
	 * account has no rows for svcId, so callers have to tell these two cases apart.
	 */
	public synchronized List<ReplyProperty> queryAll(String svcId){
		Cursor cur = null;
		List<ReplyProperty> propertys = new ArrayList<ReplyProperty>();
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			if(db != null)
			{
				String sql = "SELECT * FROM " + REPLY_TABLE_NAME + " WHERE "+ USER_ACCOUNT +"=? AND " + SVC_ID + "=?" ;
				
				cur = db.rawQuery(sql, new String[]{
						AASManager.getInstence().getUserInfo().getUserAccount(),
						svcId
				});
				
				if(cur.moveToFirst()){
					do{
						// parseCur copies neither user_account nor svc_id into the property; the
						// query's filters already fix both.
						ReplyProperty property =  parseCur(cur);
						propertys.add(property);
					}while(cur.moveToNext());
				}
			}
			else
			{
				// Returning here still runs the finally block, so free is called on this path too.
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if(cur != null)
				cur.close();
			dbHelper.free();
		}
		return propertys;
	}
	
	public synchronized ReplyProperty queryById(String groupId, String svcId){
		Cursor cur = null;
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			if(db != null)
			{
				String sql = "SELECT * FROM " + REPLY_TABLE_NAME + " WHERE "+ USER_ACCOUNT +"=? AND "+SVC_ID + "=? AND " + GROUP_ID + "=?";
				
				cur = db.rawQuery(sql, new String[]{
						AASManager.getInstence().getUserInfo().getUserAccount(),
						svcId,
						groupId
				});
				
				if(cur.moveToFirst()){
					// Only the first matching row is read; the finally block closes the cursor
					// after parseCur has copied its values.
					return parseCur(cur);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cur != null)
				cur.close();
			dbHelper.free();
		}
		return null;
	}
	
	public synchronized void insertBeach(List<ReplyProperty> propertys, String svcId)
	{
		// Each insert takes and frees the database on its own, and the reentrant instance lock
		// lets the nested synchronized call go through. The rows are not inserted in one
		// transaction, so an exception from one insert stops the loop and leaves the earlier rows
		// stored.
		for(ReplyProperty property : propertys){
			insertReply(property, svcId);
		}
	}
	
	public synchronized void insertReply(ReplyProperty property, String svcId){
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		if(db != null)
		{
			ContentValues values = new ContentValues();
			values.put(ID, property.getId());
			values.put(SVC_ID, svcId);
			// The account comes from the signed-in user, not from the property, so the row belongs
			// to whoever is signed in at insert time.
			values.put(USER_ACCOUNT, AASManager.getInstence().getUserInfo().getUserAccount());
			values.put(ACTIVE, property.getAvtive());
			values.put(END_TIME, property.getEndTime());
			values.put(GROUP_ID, property.getGroupId());
			values.put(GROUP_NAME, property.getGroupName());
			values.put(REPLY_INFO, property.getReplyInfo());
			values.put(START_TIME,  property.getStartTime());
			values.put(DCS, property.getDcs());
			db.insert(REPLY_TABLE_NAME, null, values);
		}
		// Called even when db is null, to match the get at the top of the method.
		dbHelper.free();
	}
	
	public synchronized void modifyReply(ReplyProperty property, String svcId){
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		if(db != null)
		{
			try {
				ContentValues values = new ContentValues();
				values.put(ACTIVE, property.getAvtive());
				values.put(END_TIME, property.getEndTime());
				values.put(GROUP_ID, property.getGroupId());
				values.put(GROUP_NAME, property.getGroupName());
				values.put(REPLY_INFO, property.getReplyInfo());
				values.put(START_TIME,  property.getStartTime());
				values.put(DCS, property.getDcs());
				// Matches on _id and service id. user_account, _id and svc_id stay unchanged,
				// while group id and the other fields are overwritten with the property's values,
				// nulls included.
				db.update(REPLY_TABLE_NAME, values, USER_ACCOUNT + "=? And " + ID + "=? AND " + SVC_ID + "=?", new String[]{AASManager.getInstence().getUserInfo().getUserAccount(), property.getId(), svcId});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		dbHelper.free();
	}
	
	public synchronized void modifyStatus(String svcId, String active){
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		if(db != null)
		{
			try {
				ContentValues values = new ContentValues();
				values.put(ACTIVE, active);
				// Sets active on every row of the account for this service at once, not on a
				// single entry.
				db.update(REPLY_TABLE_NAME, values, USER_ACCOUNT + "=? And " + SVC_ID + "=?", new String[]{AASManager.getInstence().getUserInfo().getUserAccount(), svcId});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		dbHelper.free();
	}
	
	public synchronized void deleteReply(String localId){
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		if(db != null)
		{
			try{
				// localId is matched against group_id, and the delete is not limited to one
				// service id.
				String sql = "DELETE FROM "+ REPLY_TABLE_NAME +" WHERE "+ USER_ACCOUNT +"=? AND " + GROUP_ID + "=?";
				
				db.execSQL(sql, new String[] {
						AASManager.getInstence().getUserInfo().getUserAccount(), localId
				});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		dbHelper.free();
	}
	
	public synchronized void deleteAll(String svcId)
	{
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			if(db != null)
			{
				// Removes all of this account's entries for svcId; errors are printed and ignored.
				String sql = "DELETE FROM "+ REPLY_TABLE_NAME +" WHERE "+ USER_ACCOUNT +"=? AND " + SVC_ID + "=?";
				
				db.execSQL(sql, new String[] {
						AASManager.getInstence().getUserInfo().getUserAccount(), svcId
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			dbHelper.free();
		}
		
	}
	
	/**
	 * getColumnIndex looks up each column by name, so this needs a cursor from SELECT *. With a
	 * narrower projection it would get -1 and getString would throw.
	 */
	private ReplyProperty parseCur(Cursor cur){
		ReplyProperty property = new ReplyProperty();
		property.setAvtive(cur.getString(cur.getColumnIndex(ACTIVE)));
		property.setEndTime(cur.getString(cur.getColumnIndex(END_TIME)));
		property.setGroupId(cur.getString(cur.getColumnIndex(GROUP_ID)));
		property.setGroupName(cur.getString(cur.getColumnIndex(GROUP_NAME)));
		property.setId(cur.getString(cur.getColumnIndex(ID)));
		property.setReplyInfo(cur.getString(cur.getColumnIndex(REPLY_INFO)));
		property.setStartTime(cur.getString(cur.getColumnIndex(START_TIME)));
		property.setDcs(cur.getString(cur.getColumnIndex(DCS)));
		return property;
		
	}
	
}
