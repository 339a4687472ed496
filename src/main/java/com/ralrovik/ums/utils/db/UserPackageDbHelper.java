/*
 * Keeps the current user's service package orders in the user_package table of the shared database
 * from EntryDbHelper. Rows are tied to the user by user_account: the session's account string from
 * AASManager with its first three characters removed, so "abc12345" is stored as "12345". An
 * account shorter than three characters makes substring throw. insertUserPackageList replaces the
 * user's whole set by deleting existing rows and then inserting the new list in one transaction
 * through the two-argument insertData2Table. queryAllUserPackage reads the set back as
 * ServOrderation objects.
 */
package com.ralrovik.ums.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.model.UserInfoModel;
import com.ralrovik.ums.more.packageset.model.ServOrderation;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class UserPackageDbHelper {
	public static final String USER_ACCOUNT = "user_account";
	public static final String SEQ_ID = "seq_id";
	public static final String USER_ID = "user_id";
	public static final String SERVICE_ID = "service_id";
	public static final String START_DATE = "start_date";
	public static final String END_DATE = "end_date";

	public static final String CREATE_USER_PACKAGE_TABLE = "create table user_package("
			+ USER_ACCOUNT + " TEXT," + SEQ_ID + " TEXT," + USER_ID + " TEXT,"
			+ SERVICE_ID + " TEXT," + START_DATE + " TEXT," + END_DATE
			+ " TEXT)";

	public static final String USER_PACKAGE_TABLE_NAME = "user_package";

	private EntryDbHelper dbHelper = null;

	public static UserPackageDbHelper singleton;

	private UserPackageDbHelper(Context context) {
		this.dbHelper = EntryDbHelper.getInstance(context);
	}

	public static synchronized UserPackageDbHelper getInstance() {
		if (singleton == null) {
			singleton = new UserPackageDbHelper(RalroVikDroid.getContext());
		}
		return singleton;
	}

	public void deleteAllUserPackage() {
		UserInfoModel user = AASManager.getInstence().getUserInfo();
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			// The delete commits in its own transaction; on an exception it is only printed, and
			// endTransaction without setTransactionSuccessful rolls the delete back.
			db.beginTransaction();
			String sql = " DELETE FROM " + USER_PACKAGE_TABLE_NAME
					+ " WHERE user_account=?";
			db.execSQL(
					sql,
					new String[] { user.getUserAccount().substring(3) });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			dbHelper.free();
		}
	}

	/**
	 * Removes only the given service's rows for the current account; rows of other accounts with
	 * the same service_id stay.
	 */
	public void deleteDataByServiceId(String serviceId) {
		UserInfoModel user = AASManager.getInstence().getUserInfo();
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			db.beginTransaction();
			String sql = "DELETE FROM "
					+ USER_PACKAGE_TABLE_NAME
					+ " WHERE user_account=? AND service_id=?";
			String[] selectionArgs = new String[] {
					user.getUserAccount().substring(3), serviceId };
			db.execSQL(sql, selectionArgs);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			dbHelper.free();
		}

	}

	/**
	 * Opens the database for one insert and frees it afterwards; use the two-argument form when
	 * the caller already holds a handle or a transaction.
	 */
	public void insertData2Table(ServOrderation servOrder) {
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		insertData2Table(servOrder, db);
		dbHelper.free();
	}

	/**
	 * Neither opens nor frees the database, so the caller owns db and any transaction around it;
	 * the insert's result is discarded.
	 */
	public void insertData2Table(ServOrderation servOrder, SQLiteDatabase db) {
		UserInfoModel user = AASManager.getInstence().getUserInfo();
		ContentValues cv = new ContentValues();
		cv.put(UserPackageDbHelper.USER_ACCOUNT, user.getUserAccount()
				.substring(3));
		cv.put(UserPackageDbHelper.SEQ_ID, servOrder.getSeqID());
		cv.put(UserPackageDbHelper.USER_ID, servOrder.getUserId());
		cv.put(UserPackageDbHelper.SERVICE_ID, servOrder.getServiceID());
		cv.put(UserPackageDbHelper.START_DATE, servOrder.getStartDate());
		cv.put(UserPackageDbHelper.END_DATE, servOrder.getEndDate());
		db.insert(UserPackageDbHelper.USER_PACKAGE_TABLE_NAME, null, cv);
	}

	public void insertUserPackageList(List<ServOrderation> list) {
		// 因为是全量更新，所以先全部删除再添加所有的套餐列表
		deleteAllUserPackage();
		// With an empty list the call only clears the user's rows and no insert transaction opens.
		if (list.size() > 0) {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			// All inserts commit together, or none do if anything in the loop throws; by then the
			// earlier delete has already committed.
			db.beginTransaction();
			try {
				for (int i = 0; i < list.size(); i++) {
					insertData2Table(list.get(i), db);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				dbHelper.free();
			}
		}
	}

	/**
	 * Returns an empty list, never null, when no rows match or anything fails; cursor close and
	 * free() run on every path.
	 */
	public List<ServOrderation> queryAllUserPackage() {
		List<ServOrderation> list = new ArrayList<ServOrderation>();
		Cursor cur = null;
		try {
			String userAccount = AASManager.getInstence().getUserInfo()
					.getUserAccount()
					.substring(3);

			SQLiteDatabase db = dbHelper.getSQLiteDatabase();

			String sql = "SELECT * FROM user_package " + "WHERE "
					+ UserPackageDbHelper.USER_ACCOUNT + "=?";
			cur = db.rawQuery(sql,
					new String[] { userAccount });

			if (cur.moveToFirst()) {
				list.clear();
				while (!cur.isAfterLast()) {
					ServOrderation ord = this.parseCursorToServOrdInfo(cur);
					list.add(ord);
					cur.moveToNext();
				}
				return list;
			} else {
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return list;
		} finally {
			if (cur != null) {
				cur.close();
			}
			dbHelper.free();
		}
	}

	/**
	 * Reads columns by name from the current cursor row; user_account is not copied into the
	 * order.
	 */
	private ServOrderation parseCursorToServOrdInfo(Cursor cur) {
		ServOrderation ord = new ServOrderation();
		ord.setSeqID(cur.getString(cur.getColumnIndex(SEQ_ID)));
		ord.setUserId(cur.getString(cur.getColumnIndex(USER_ID)));
		ord.setServiceID(cur.getString(cur.getColumnIndex(SERVICE_ID)));
		ord.setStartDate(cur.getString(cur.getColumnIndex(START_DATE)));
		ord.setEndDate(cur.getString(cur.getColumnIndex(END_DATE)));
		return ord;
	}
}
