/*
 * Keeps rule entries for each account and service in the rule table, and converts its rows to and
 * from RuleProperty. A lazily created single instance wraps the shared EntryDbHelper. Each public
 * method is synchronized, gets the database, and frees the helper in a finally block. All reads
 * and writes are limited to the signed-in user's account from AASManager plus a service id, and
 * single rules are found by the server id stored in _id. Write methods return the row id or count
 * from the database call, or 0 when an exception is caught.
 */
package com.ralrovik.ums.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.analytics.tracking.android.Log;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.more.setting.model.RuleProperty;
import com.ralrovik.ums.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class RuleDbHelper {

	/**
	 * Lazily created instance; the static synchronized getInstance guards it with the class lock.
	 */
	private static RuleDbHelper single = null;

	private EntryDbHelper dbHelper = null;

	public static final String RULE_TABLE_NAME = "rule";

	public static final String RULE_NAME = "rule_name";
	public static final String ID = "_id";
	public static final String ACCOUNT = "account";
	public static final String STATUS = "status";
	public static final String DATE_MODE = "date_mode";
	public static final String DAY_OF_WEEK = "day_of_week";
	public static final String TIME = "time";
	public static final String SVC_ID = "svc_id";
	public static final String LOCAL_ID = "local_id";

	public static final String NUMBERS = "numbers";
	public static final String GET_SMS_EMAIL = "get_sms_email";
	public static final String FORWARD_TO = "forward_to";
	public static final String OPR_TYPE = "opr_type";

	public static final String UI_CALL_PARTY = "ui_call_party";
	public static final String OPR_VALUE = "opr_value";

	/**
	 * rule_name, _id and account are NOT NULL, so inserting a rule whose name or server id is null
	 * makes the insert fail; status is the only INTEGER column. There is no primary key, so rows
	 * with the same server id can exist side by side.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE rule(" + RULE_NAME
			+ " TEXT NOT NULL, " + ID + " TEXT NOT NULL , " + ACCOUNT
			+ " TEXT NOT NULL , " + STATUS + " INTEGER , " + DAY_OF_WEEK
			+ " TEXT , " + TIME + " TEXT , " + SVC_ID + " TEXT , " + LOCAL_ID
			+ " TEXT ," + NUMBERS + " TEXT , " + GET_SMS_EMAIL + " TEXT , "
			+ DATE_MODE + " TEXT , " + FORWARD_TO + " TEXT , " + OPR_TYPE
			+ " TEXT , " + UI_CALL_PARTY + " TEXT , " + OPR_VALUE + " TEXT)";

	private RuleDbHelper(Context context) {
		dbHelper = EntryDbHelper.getInstance(context);
	}

	/**
	 * static synchronized locks the class, so concurrent first calls still create only one
	 * instance.
	 */
	public synchronized static RuleDbHelper getInstance() {
		if (single == null)
			single = new RuleDbHelper(RalroVikDroid.getContext());

		return single;
	}

	public synchronized List<String> getAllLocalId(String svcId) {
		Cursor cur = null;
		List<String> list = new ArrayList<String>();
		// Read outside the try, so an exception here reaches the caller instead of the catch
		// below.
		String userAccount = AASManager.getInstence().getUserInfo()
				.getUserAccount();
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			// There is no null check on db here; a null database throws inside the try, and the
			// method then returns the ids gathered so far, that is, an empty list.
			cur = db.query(RULE_TABLE_NAME, new String[] { LOCAL_ID }, ACCOUNT
					+ " =? AND " + SVC_ID + "=?", new String[] { userAccount,
					svcId }, null, null, null);

			if (cur.moveToFirst()) {
				do {
					LogUtil.i("LogUtil", " localId : "
							+ cur.getString(cur.getColumnIndex(LOCAL_ID)));
					// A null local id is added to the list as null.
					list.add(cur.getString(cur.getColumnIndex(LOCAL_ID)));
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			// The exception is dropped; the partial or empty list is still logged and returned
			// below.
			Log.i("");
		} finally {
			if (cur != null) {
				cur.close();
			}
			dbHelper.free();
		}
		LogUtil.d("LogUtil", "data List LocalId :" + list.size());
		return list;
	}

	/**
	 * Works like getAllLocalId but collects the server ids held in _id.
	 */
	public synchronized List<String> queryId(String svcId) {
		Cursor cur = null;
		List<String> list = new ArrayList<String>();
		String userAccount = AASManager.getInstence().getUserInfo()
				.getUserAccount();
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			cur = db.query(RULE_TABLE_NAME, new String[] { ID }, ACCOUNT
					+ " =? AND " + SVC_ID + "=?", new String[] { userAccount,
					svcId }, null, null, null);

			if (cur.moveToFirst()) {
				do {
					LogUtil.i("LogUtil",
							" Id : " + cur.getString(cur.getColumnIndex(ID)));
					list.add(cur.getString(cur.getColumnIndex(ID)));
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			Log.i("");
		} finally {
			if (cur != null) {
				cur.close();
			}
			dbHelper.free();
		}
		LogUtil.d("LogUtil", "data List serverId :" + list.size());
		return list;
	}

	public synchronized List<RuleProperty> queryAllRules(String svcId) {
		Cursor cur = null;
		String userAccount = AASManager.getInstence().getUserInfo()
				.getUserAccount();
		List<RuleProperty> datas = new ArrayList<RuleProperty>();
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			if (db != null) {
				cur = db.query(RULE_TABLE_NAME, null, ACCOUNT + " =? AND "
						+ SVC_ID + " =?", new String[] { userAccount, svcId },
						null, null, null);

				if (cur.moveToFirst()) {
					do {
						// parseCursor reads every column by name, which works because the query
						// passes a null projection and so returns all columns.
						datas.add(parseCursor(cur));
					} while (cur.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			dbHelper.free();
		}
		return datas;
	}

	public synchronized RuleProperty queryById(String serverId, String svcId) {
		Cursor cur = null;
		String userAccount = AASManager.getInstence().getUserInfo()
				.getUserAccount();
		RuleProperty data = null;
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			if (db != null) {
				cur = db.query(RULE_TABLE_NAME, null, ID + "=? AND " + ACCOUNT
						+ " =? AND " + SVC_ID + "=?", new String[] { serverId,
						userAccount, svcId }, null, null, null);

				if (cur.moveToFirst()) {
					// Only the first match is used; other rows with the same server id are
					// ignored.
					data = parseCursor(cur);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			dbHelper.free();
		}
		return data;
	}

	public synchronized long insertBetch(List<RuleProperty> rules, String svcId) {
		int affect = 0;
		// A null or empty list inserts nothing and returns 0.
		if (rules != null && rules.size() >= 1) {
			for (RuleProperty rule : rules) {
				// Adds up insertRule results, which are row ids (-1 for a failed insert) rather
				// than 1 per row; for example, rules stored as rows 5 and 6 give 11. affect is an
				// int, so += narrows each long result.
				affect += insertRule(rule, svcId);
			}
		}
		return affect;
	}

	public synchronized long insertRule(RuleProperty data, String svcId) {
		long affect = 0;
		try {
			LogUtil.i("LogUtil", "data rule" + " : " + data.getName());
			LogUtil.e("LogUtil", "data type" + " : " + data.getOprType());
			String userAccount = AASManager.getInstence().getUserInfo()
					.getUserAccount();
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			ContentValues value = new ContentValues();
			// The server id goes into _id and the local id into its own column; every lookup by id
			// in this class uses the server id.
			value.put(ID, data.getServerId());
			value.put(SVC_ID, svcId);
			value.put(ACCOUNT, userAccount);
			value.put(RULE_NAME, data.getName());
			value.put(STATUS, data.getState());
			value.put(DAY_OF_WEEK, data.getDate());
			value.put(DATE_MODE, data.getDateMode());
			value.put(FORWARD_TO, data.getForward());
			value.put(GET_SMS_EMAIL, data.getGetSMSEmail());
			value.put(NUMBERS, data.getNumbers());
			value.put(TIME, data.getTime());
			value.put(OPR_TYPE, data.getOprType());
			value.put(OPR_VALUE, data.getOprValue());
			value.put(LOCAL_ID, data.getLocalId());
			value.put(UI_CALL_PARTY, data.getUiCallParty());

			// Gives the new row id, or -1 if the database rejects the row; affect stays 0 when an
			// exception, such as one from a null db, is caught.
			affect = db.insert(RULE_TABLE_NAME, null, value);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.free();
		}
		return affect;
	}

	public synchronized long modifyRule(RuleProperty data, String svcId) {

		int affect = 0;
		try {
			ContentValues value = new ContentValues();
			String userAccount = AASManager.getInstence().getUserInfo()
					.getUserAccount();
			// Writes account and svc_id back with the same values used in the WHERE clause. _id is
			// not among the values, so the server id never changes here.
			value.put(SVC_ID, svcId);
			value.put(ACCOUNT, userAccount);
			value.put(RULE_NAME, data.getName());
			value.put(STATUS, data.getState());
			value.put(DAY_OF_WEEK, data.getDate());
			value.put(DATE_MODE, data.getDateMode());
			value.put(FORWARD_TO, data.getForward());
			value.put(GET_SMS_EMAIL, data.getGetSMSEmail());
			value.put(NUMBERS, data.getNumbers());
			value.put(TIME, data.getTime());
			value.put(OPR_TYPE, data.getOprType());
			value.put(OPR_VALUE, data.getOprValue());
			value.put(LOCAL_ID, data.getLocalId());
			value.put(UI_CALL_PARTY, data.getUiCallParty());

			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			// Returns the number of rows updated, 0 when none match or an exception is caught.
			affect = db.update(RULE_TABLE_NAME, value, ACCOUNT + " =? AND "
					+ SVC_ID + "=? AND " + ID + "=?", new String[] {
					userAccount, svcId, data.getServerId() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.free();
		}
		return affect;
	}

	public synchronized long deleteRule(RuleProperty data, String svcId) {

		int affect = 0;
		try {
			String userAccount = AASManager.getInstence().getUserInfo()
					.getUserAccount();

			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			// Only the server id of data is used; its other fields play no part.
			affect = db.delete(RULE_TABLE_NAME, ID + "=? AND " + ACCOUNT
					+ " =? AND " + SVC_ID + "=?", new String[] {
					data.getServerId(), userAccount, svcId });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.free();
		}
		return affect;
	}

	public synchronized long deleteAll(String svcId) {
		int affect = 0;
		try {
			String userAccount = AASManager.getInstence().getUserInfo()
					.getUserAccount();
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			// Returns how many rows were removed for this account and service, or 0 on an
			// exception.
			affect = db.delete(RULE_TABLE_NAME, ACCOUNT + " =? AND " + SVC_ID
					+ " =?", new String[] { userAccount, svcId });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.free();
		}
		return affect;
	}

	/**
	 * STATUS is stored as INTEGER but read with getString, which returns the number in text form,
	 * so 1 becomes "1". Neither svc_id nor account is copied into the result.
	 */
	private RuleProperty parseCursor(Cursor cur) {
		RuleProperty data = new RuleProperty();
		data.setServerId(cur.getString(cur.getColumnIndex(ID)));
		data.setLocalId(cur.getString(cur.getColumnIndex(LOCAL_ID)));
		data.setName(cur.getString(cur.getColumnIndex(RULE_NAME)));
		data.setState(cur.getString(cur.getColumnIndex(STATUS)));
		data.setDate(cur.getString(cur.getColumnIndex(DAY_OF_WEEK)));
		data.setDateMode(cur.getString(cur.getColumnIndex(DATE_MODE)));
		data.setTime(cur.getString(cur.getColumnIndex(TIME)));
		data.setForward(cur.getString(cur.getColumnIndex(FORWARD_TO)));
		data.setNumbers(cur.getString(cur.getColumnIndex(NUMBERS)));
		data.setGetSMSEmail(cur.getString(cur.getColumnIndex(GET_SMS_EMAIL)));
		data.setUiCallParty(cur.getString(cur.getColumnIndex(UI_CALL_PARTY)));
		data.setOprType(cur.getString(cur.getColumnIndex(OPR_TYPE)));
		data.setOprValue(cur.getString(cur.getColumnIndex(OPR_VALUE)));
		data.setDateMode(cur.getString(cur.getColumnIndex(DATE_MODE)));
		return data;

	}
}
