/*
 * Stores and queries links between local contacts and friend ids on outside services, in an
 * encrypted SQLite table held through the shared EntryDbHelper. Most queries and writes limit rows
 * to the signed-in user's id, read fresh from AASManager on each call, so several users can share
 * one table. The methods that open the database with getSQLiteDatabase release it with
 * dbHelper.free() once done, usually in a finally block. Insert paths check for an existing link
 * before writing. A placeholder contact id of -2 lets links be stored before the real contact
 * exists; updateContactId later moves them onto it, or deleteTempContactId drops them.
 */
package com.ralrovik.ums.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.contact.model.FriendLinkBean;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import com.ralrovik.ums.utils.transport.syncml.pim.StringUtil;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.AccountBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;

public class ThirdFriendLinkDbHelper {
	
	/**
	 * Lazily created by getInstance; that method is synchronized, so concurrent first calls still
	 * build only one instance.
	 */
	private static ThirdFriendLinkDbHelper singleton;

	/**
	 * Shared database holder; each method gets the database from it and most hand it back with
	 * free() when done.
	 */
	private EntryDbHelper dbHelper = null;
	private Context context = null;

	public static final String THIRD_FRIEND_LINK_TABLE_NAME = "third_friend_link";
	public static final String ID = "_id";

	public static final String MYPROFILE_ID = "myprofile_id";
	public static final String CONTACT_ID = "contact_id";
	// 第三方JID
	public static final String THIRD_FRIEND_ID = "third_friend_id";
	public static final String SERVICE_TYPE = "service_type";

	// 联系人关联时间
	public static final String LINK_TIME = "link_time";
	// 扩展字段
	public static final String DATA1 = "data1";
	public static final String DATA2 = "data2";

	/**
	 * Because _id is declared integer primary key, it aliases SQLite's rowid, so insert returns
	 * this column's value. The LONG type name has no INT, TEXT or REAL token, so SQLite gives
	 * link_time NUMERIC affinity.
	 */
	public static final String CREATE_THIRD_FRIEND_LINK_TABLE = 
		"create table " + THIRD_FRIEND_LINK_TABLE_NAME + "(" + ID + " integer primary key," 
			+ MYPROFILE_ID + " TEXT," 
			+ CONTACT_ID + " TEXT," 
			+ THIRD_FRIEND_ID + " TEXT," 
			+ SERVICE_TYPE + " TEXT," 
			+ LINK_TIME + " LONG," 
			+ DATA1 + " TEXT," 
			+ DATA2 + " TEXT" + ")";

	/**
	 * Monitor used only by linkThirdFriend, so its check-then-insert runs as one step across
	 * threads; it is separate from the instance monitor taken by the synchronized query methods.
	 */
	private Object[] linkLock = new Object[0];

	private ThirdFriendLinkDbHelper(Context context) {
		// Takes its context from RalroVikDroid rather than from the argument; the argument is kept
		// only in the context field.
		dbHelper = EntryDbHelper.getInstance(RalroVikDroid.getContext());
		this.context = context;
	}

	public synchronized static ThirdFriendLinkDbHelper getInstance(Context context) {
		if (singleton == null) {
			// The context argument is not passed on; the application-wide context from
			// RalroVikDroid is used instead.
			singleton = new ThirdFriendLinkDbHelper(RalroVikDroid.getContext());
		}
		return singleton;
	}

	/**
	 * 删除当前用户的所有关联数据信息
	 * 
	 * @return 删除记录条数
	 */
	public int deleteAllLinkData() {
		// There is no try block here, so a failure in the user lookup or the delete goes straight
		// to the caller instead of returning 0.
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		String whereClause = MYPROFILE_ID + " =?";
		String[] whereArgs = { AASManager.getInstence().getUserInfo().getUserid() };
		int count = db.delete(THIRD_FRIEND_LINK_TABLE_NAME, whereClause, whereArgs);
		dbHelper.free();
		return count;
	}

	/**
	 * 通过ID删除联系人在第三方的关联信息
	 * 
	 * @param contactId
	 * @return
	 */
	public int deleteLinkDataById(String contactId) {
		int count = 0;
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			String whereClause = CONTACT_ID + "=?" + " and " + MYPROFILE_ID + " =?";
			String[] whereArgs = new String[] { contactId, AASManager.getInstence().getUserInfo().getUserid() };
			count = db.delete(THIRD_FRIEND_LINK_TABLE_NAME, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.free();
		}
		return count;
	}
	
	private static final int DELETE_CONTACTS_PER_BATCH = 300;
	/**
	 * 分批删除联系人在第三方的关联信息
	 * 
	 * @param contactIdList
	 * @return 最后一批删除的记录条数, 发生异常返回0
	 */
	public int deleteLinkDataByIdPatch(List<String> contactIdList) {
		int count = 0;
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			if(contactIdList != null && contactIdList.size() > 0){
				int batchLimit;
				// Ceiling division: 650 ids gives 650 % 300 = 50, so batchLimit = 650 / 300 + 1 =
				// 3, and 600 ids gives exactly 2.
				if (contactIdList.size() % DELETE_CONTACTS_PER_BATCH == 0) {
					batchLimit = contactIdList.size() / DELETE_CONTACTS_PER_BATCH;
				} else {
					batchLimit = contactIdList.size() / DELETE_CONTACTS_PER_BATCH + 1;
				}
				for (int k = 0; k < batchLimit; k++) {
					if (contactIdList.size() <= 0) {
						break;
					}
					int end;
					// The last batch is cut at the list size: with 650 ids, k = 2 gives end = 650
					// and a sub-list of ids 600 to 649.
					if ((k + 1) * DELETE_CONTACTS_PER_BATCH > contactIdList.size()) {
						end = contactIdList.size();
					} else {
						end = (k + 1) * DELETE_CONTACTS_PER_BATCH;
					}
					List<String> tempContactIds = contactIdList.subList(k * DELETE_CONTACTS_PER_BATCH, end);

					String selection = MYPROFILE_ID + "=? AND " + CONTACT_ID + " IN(";
					// Slot 0 holds the user id for MYPROFILE_ID, and the rest hold one contact id
					// per placeholder. A batch of 3 ids builds "IN(?,?,?)" with 4 arguments.
					String[] selectionArgs = new String[tempContactIds.size() + 1];
					selectionArgs[0] = AASManager.getInstence().getUserInfo().getUserid();
					for (int i = 1; i < selectionArgs.length; i++) {
						if (i != selectionArgs.length - 1) {
							selection += "?,";
						} else {
							selection += "?)";
						}
						selectionArgs[i] = tempContactIds.get(i - 1);
					}
					
					// Each pass overwrites count, so the value returned is the number of rows
					// deleted by the final batch only.
					count = db.delete(THIRD_FRIEND_LINK_TABLE_NAME, selection, selectionArgs);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			dbHelper.free();
		}
		return count;
	}

	/**
	 * 删除临时联系人ID(-2)的关联信息
	 * 
	 * @return
	 */
	public int deleteTempContactId() {
		int count = 0;
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			String whereClause = CONTACT_ID + "=?" + " and " + MYPROFILE_ID + " =?";
			// The -2 contact id marks links stored before their contact was saved; updateContactId
			// moves those same rows onto a real id.
			String[] whereArgs = new String[] { String.valueOf(-2), AASManager.getInstence().getUserInfo().getUserid() };
			count = db.delete(THIRD_FRIEND_LINK_TABLE_NAME, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.free();
		}
		return count;
	}

	/**
	 * 通过第三方JID判断第三方JID的联系人是否已经绑定
	 * 
	 * @param jid
	 * @return 联系人ID, 没有关联时返回-1
	 */
	public synchronized long hasBindContactByJid(String jid) {
		long result = -1;
		String[] selectionArgs = new String[] { 
				jid,
				AASManager.getInstence().getUserInfo().getUserid()};
		String sql = "SELECT " + CONTACT_ID + " FROM " + THIRD_FRIEND_LINK_TABLE_NAME
				+ " WHERE " + THIRD_FRIEND_ID + "=?"
				+ " AND " + MYPROFILE_ID + "=?";
		Cursor cur = null;
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(sql, selectionArgs);
			if (cur != null && cur.moveToFirst()) {
				if (!cur.isAfterLast()) {
					result = cur.getLong(cur.getColumnIndex(CONTACT_ID));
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
		return result;
	}

	/**
	 * 通过第三方JID，关联联系人ID和第三方服务类型判断是否已经绑定
	 * 
	 * @param jid
	 * @param contactId
	 * @param servicetype
	 * @return
	 */
	public synchronized boolean hasBindInfo(String jid, String contactId, String servicetype) {
		boolean result = false;
		String[] selectionArgs = new String[] { 
				jid, 
				contactId, 
				servicetype,
				AASManager.getInstence().getUserInfo().getUserid() };
		String sql = "SELECT " + CONTACT_ID + " FROM " + THIRD_FRIEND_LINK_TABLE_NAME 
				+ " WHERE (" + THIRD_FRIEND_ID + "=?"
				+ " OR( " + CONTACT_ID + "=?"
				+ " AND " + SERVICE_TYPE + "=?))"
				+ " AND " + MYPROFILE_ID + "=?";
		Cursor cur = null;
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(sql, selectionArgs);
			// This early return still passes through the finally block, so free() runs.
			if(cur == null){
				return false;
			}
			if(cur.moveToFirst()){
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			dbHelper.free();
		}
		return result;
	}

	/**
	 * 通过联系人ID来判定关联数据是否已绑定第三方朋友
	 * 
	 * @param contactId
	 * @return
	 */
	public boolean hasBindThirdServiceByContactId(long contactId) {
		Cursor cur = null;
		boolean result = false;
		String[] selectionArgs = new String[] { String.valueOf(contactId), AASManager.getInstence().getUserInfo().getUserid() };
		String sql = "SELECT " + SERVICE_TYPE + " FROM " + THIRD_FRIEND_LINK_TABLE_NAME + " WHERE " + CONTACT_ID + "=?"
				+ " and " + MYPROFILE_ID + "=?";
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(sql, selectionArgs);
			if (cur != null && cur.moveToFirst()) {
				// Fetched once before the loop, and only when at least one row exists.
				List<String> im_type_list = SNSManager.getInstence().getIMService();
				while(!cur.isAfterLast()){
					String type = cur.getString(0);
					// 一旦存在绑定第三方朋友类型的关联数据就认为已绑定
					if (!StringUtil.isNullOrEmpty(type) && ("facebook".equals(type) || "odnoklassniki".equals(type)
							|| im_type_list.contains(type))) {
						result = true;
						break;
					}
					cur.moveToNext();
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
		return result;
	}

	/**
	 * 新增联系人在第三方的关联信息, 同一联系人同一服务类型或同一JID已存在关联时不再新增
	 * 
	 * @param contactId
	 * @param thirdFriendId
	 * @param thirdServiceType
	 * @return 插入的行ID, 已存在关联时返回1
	 */
	public long linkThirdFriend(String contactId, String thirdFriendId, String thirdServiceType) {
		synchronized (linkLock) {
			long result = -1;
			// hasBindInfo gets and frees the database on its own, so the insert below opens it
			// again.
			if (hasBindInfo(thirdFriendId, contactId, thirdServiceType)) {
				result = 1;
			} else {
				String myProfileId = AASManager.getInstence().getUserInfo().getUserid();
				ContentValues cv = new ContentValues();
				cv.put(ThirdFriendLinkDbHelper.MYPROFILE_ID, myProfileId);
				cv.put(ThirdFriendLinkDbHelper.CONTACT_ID, contactId);
				cv.put(ThirdFriendLinkDbHelper.THIRD_FRIEND_ID, thirdFriendId);
				cv.put(ThirdFriendLinkDbHelper.SERVICE_TYPE, thirdServiceType);
				cv.put(ThirdFriendLinkDbHelper.LINK_TIME, System.currentTimeMillis());
				result = dbHelper.getSQLiteDatabase().insert(ThirdFriendLinkDbHelper.THIRD_FRIEND_LINK_TABLE_NAME, null, cv);
				dbHelper.free();
			}
			return result;
		}
	}


	/**
	 * 分批插入关联数据
	 * 
	 * @param contacts
	 */
	public void linkThirdFriendByPatch(List<ContactBean> contacts) {
		if(contacts == null || contacts.size() < 1) {
			return;
		}
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		List<String> updList = new ArrayList<String>();
		ThirdServiceFriendDbHelper thirdDb = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext());
		try {
			String myProfileId = AASManager.getInstence().getUserInfo().getUserid();
			// One ContentValues is reused for every insert and cleared after each, so no column
			// carries over to the next row.
			ContentValues cv = new ContentValues();
			db.beginTransaction();
			for (ContactBean contact : contacts) {
				List<AccountBean> others = contact.getAccountOther();
				if (others == null || others.size() <= 0) {
					continue;
				}
				for (AccountBean acc : others) {
					if (acc.getValue() == null || acc.getName() == null) {
						continue;
					}
					// The open transactional database is passed in, so this existence check reads
					// within the same transaction.
					boolean isExist = thirdDb.isExistThirdFriend(acc.getValue(), acc.getName(), db);
					boolean isLinked = thirdFriendIsLinked(acc.getValue(), AASManager.getInstence().getUserInfo().getUserid(), acc.getName());
					if (!isLinked && isExist) {
						cv.put(ThirdFriendLinkDbHelper.MYPROFILE_ID, myProfileId);
						cv.put(ThirdFriendLinkDbHelper.CONTACT_ID, String.valueOf(contact.getPeopleId()));
						cv.put(ThirdFriendLinkDbHelper.THIRD_FRIEND_ID, acc.getValue());
						cv.put(ThirdFriendLinkDbHelper.SERVICE_TYPE, acc.getName());
						cv.put(ThirdFriendLinkDbHelper.LINK_TIME,System.currentTimeMillis());
						db.insert(ThirdFriendLinkDbHelper.THIRD_FRIEND_LINK_TABLE_NAME, null, cv);
						cv.clear();
						// Each contact id is recorded once, however many of its accounts were
						// linked, so its link info is refreshed only once below.
						if(!updList.contains(String.valueOf(contact.getPeopleId()))){
							updList.add(String.valueOf(contact.getPeopleId()));
						}
					} else {
						cv.clear();
					}
				}
			}
			// The link info updates below run after the transaction is marked successful but
			// before endTransaction in finally commits it. An exception anywhere in the try skips
			// this line, so endTransaction rolls back every insert from this call.
			db.setTransactionSuccessful();
			for(String u : updList){
				ContactDbHelper.getInstance(null).updateContactLinkInfo(u);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			dbHelper.free();
		}
	}

	/**
	 * 查询当前用户的所有关联好友数据并建立关联列表
	 * 
	 * @return
	 */
	public List<FriendLinkBean> queryAllLinkFriend() {
		Cursor cur = null;
		List<FriendLinkBean> result = new ArrayList<FriendLinkBean>();
		String myProfileId = AASManager.getInstence().getUserInfo().getUserid();
		String[] selectionArgs = { myProfileId };
		String sql = "select * from " + THIRD_FRIEND_LINK_TABLE_NAME + " where " + MYPROFILE_ID + " =? ";
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(sql, selectionArgs);
			if (cur != null && cur.moveToFirst()) {
				do {
					String contactID = cur.getString(cur.getColumnIndex(ThirdFriendLinkDbHelper.CONTACT_ID));
					String jid = cur.getString(cur.getColumnIndex(ThirdFriendLinkDbHelper.THIRD_FRIEND_ID));
					String serviceType = cur.getString(cur.getColumnIndex(ThirdFriendLinkDbHelper.SERVICE_TYPE));
					FriendLinkBean bean = new FriendLinkBean(contactID, jid, serviceType);
					result.add(bean);
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			dbHelper.free();
		}
		return result;
	}

	/**
	 * 通过第三方ID找到对应的联系人数据
	 * 
	 * @param thirdFriendId
	 * @return
	 */
	public ContactBean queryContactByThirdFriendId(String thirdFriendId) {
		Cursor cur = null;
		ContactBean result = null;
		String myProfileId = AASManager.getInstence().getUserInfo().getUserid();
		String[] selectionArgs = new String[] { myProfileId, thirdFriendId };
		String sql = "select " + CONTACT_ID + " from " + THIRD_FRIEND_LINK_TABLE_NAME + " where " + MYPROFILE_ID + " =? and "
				+ THIRD_FRIEND_ID + " =?";
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(sql, selectionArgs);
			if (cur != null && cur.moveToFirst()) {
				if (!cur.isAfterLast()) {
					String cid = cur.getString(cur.getColumnIndex(ThirdFriendLinkDbHelper.CONTACT_ID));
					if(!StringUtil.isNullOrEmpty(cid)){
						result = ContactDbHelper.getInstance(null).getContactById(Integer.parseInt(cid));
					}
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
		return result;
	}

	/**
	 * 通过第三方ID找到对应的联系人ID
	 * 
	 * @param thirdFriendId
	 * @return
	 */
	public String queryContactIDByThirdFriendId(String thirdFriendId) {
		String result = null;
		String myProfileId = AASManager.getInstence().getUserInfo().getUserid();
		String[] selectionArgs = new String[] { myProfileId, thirdFriendId };
		String sql = "select " + CONTACT_ID + " from " + THIRD_FRIEND_LINK_TABLE_NAME + " where " + MYPROFILE_ID + " =? and "
				+ THIRD_FRIEND_ID + " =?";
		Cursor cur = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			cur = db.rawQuery(sql, selectionArgs);
			if (cur != null && cur.moveToFirst()) {
				if (!cur.isAfterLast()) {
					String cid = cur.getString(cur.getColumnIndex(ThirdFriendLinkDbHelper.CONTACT_ID));
					result = cid; 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return result;
	}

	/**
	 * 通过服务类型查询联系人ID与第三方ID的对应关系
	 * 
	 * @param serviceType
	 * @return 联系人ID -> 第三方ID, 没有数据时为null
	 */
	public Map<String, String> queryContactIDListByServiceType(String serviceType) {
		Cursor cur = null;
		Map<String, String> result = null;
		String myProfileId = AASManager.getInstence().getUserInfo().getUserid();
		String[] selectionArgs = new String[] { myProfileId, serviceType };
		String sql = "select " + CONTACT_ID + "," + THIRD_FRIEND_ID + " from " + THIRD_FRIEND_LINK_TABLE_NAME + " where " + MYPROFILE_ID
				+ " =? and " + SERVICE_TYPE + " =?";
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(sql, selectionArgs);
			if (cur != null && cur.moveToFirst()) {
				// ConcurrentHashMap rejects null keys and values, so a row with a null contact id
				// or jid throws. The catch below then returns the pairs read up to that row.
				result = new ConcurrentHashMap<String, String>();
				while (!cur.isAfterLast()) {
					String cid = cur.getString(cur.getColumnIndex(ThirdFriendLinkDbHelper.CONTACT_ID));
					String jid = cur.getString(cur.getColumnIndex(ThirdFriendLinkDbHelper.THIRD_FRIEND_ID));
					result.put(cid, jid);
					// Logs each contact and jid pair at error level under the tag
					// "GroupedContactActivity".
					LogUtil.e("GroupedContactActivity","<Friend: " + cid + " " + jid + ">");
					cur.moveToNext();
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
		return result;
	}

	/**
	 * 通过联系人ID查询相关关联的第三方信息
	 * 
	 * @param contactId
	 * @return
	 */
	public Map<String, String> queryLinkInfoByContactId(String contactId) {
		Cursor cur = null;
		Map<String, String> result = new ConcurrentHashMap<String, String>();
		String myProfileId = AASManager.getInstence().getUserInfo().getUserid();
		String[] selectionArgs = new String[] { myProfileId, contactId };
		String sql = "select * from " + THIRD_FRIEND_LINK_TABLE_NAME + " where " + MYPROFILE_ID + " =? and " + CONTACT_ID + " =?";
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(sql, selectionArgs);
			if (cur != null && cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					String type = cur.getString(cur.getColumnIndex(ThirdFriendLinkDbHelper.SERVICE_TYPE));
					String jid = cur.getString(cur.getColumnIndex(ThirdFriendLinkDbHelper.THIRD_FRIEND_ID));
					// Same null limit as queryContactIDListByServiceType: a null type or jid
					// throws and ends the loop, and the map keeps the entries read so far.
					result.put(type, jid);
					cur.moveToNext();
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
		return result;
	}
	
	/**
	 * 查询联系人连接第三方服务数
	 * @param contactId
	 * @return int 个数 发生异常 返回 0
	 */
	public int queryServiceNumByContactId(String contactId) {
		Cursor cur = null;
		int result = 0;
		String myProfileId = AASManager.getInstence().getUserInfo().getUserid();
		String[] selectionArgs = new String[] { myProfileId, contactId };
		// count(service_type) skips rows whose service type is NULL, so such links are not
		// counted. The aggregate always yields one row, so the loop below runs once.
		String sql = "select count(" + SERVICE_TYPE + ") from " + THIRD_FRIEND_LINK_TABLE_NAME + " where " + MYPROFILE_ID
				+ " =? and " + CONTACT_ID + " =?";
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			cur = db.rawQuery(sql, selectionArgs);
			if (cur != null && cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					result = cur.getInt(0);
					cur.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return result;
	}

	// 通过联系人ID获取关联的第三方ID与服务类型的对应关系
	public HashMap<String, String> queryServiceTypeByContactId(String contactId) {
		Cursor cur = null;
		HashMap<String, String> result = new HashMap<String, String>();
		String myProfileId = AASManager.getInstence().getUserInfo().getUserid();
		String[] selectionArgs = new String[] { myProfileId, contactId };
		String sql = "select " + SERVICE_TYPE + ", " + THIRD_FRIEND_ID + " from " + THIRD_FRIEND_LINK_TABLE_NAME + " where " + MYPROFILE_ID + " =? and " + CONTACT_ID + " =?";
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			cur = db.rawQuery(sql, selectionArgs);
			if (cur != null && cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					String type = cur.getString(cur.getColumnIndex(ThirdFriendLinkDbHelper.SERVICE_TYPE));
					String jid = cur.getString(cur.getColumnIndex(ThirdFriendLinkDbHelper.THIRD_FRIEND_ID));
					result.put(jid, type);
					cur.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return result;
	}

	/**
	 * 判断第三方好友是否存在关联关系
	 * 
	 * @param thirdFriendId
	 * @param profileId
	 * @param serviceType
	 * @return true:存在 false:不存在
	 */
	public boolean thirdFriendIsLinked(String thirdFriendId, String profileId, String serviceType) {
		boolean result = false;
		Cursor cur = null;
		String[] selectionArgs = new String[] { thirdFriendId, profileId, serviceType };
		String sql = "select " + CONTACT_ID + " from " + THIRD_FRIEND_LINK_TABLE_NAME + " where " + THIRD_FRIEND_ID + " =? and " + MYPROFILE_ID
				+ " =? and " + SERVICE_TYPE + " =?";
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(sql, selectionArgs);
			if (cur != null && cur.moveToFirst()) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			dbHelper.free();
		}
		return result;
	}
	
	/**
	 * 判断第三方好友是否存在关联关系
	 * 
	 * @param thirdFriendId
	 * @return true:存在 false:不存在
	 */
	public boolean thirdFriendIsLinkedToContact(String thirdFriendId) {
		boolean result = false;
		Cursor cur = null;
		String[] selectionArgs = new String[] { thirdFriendId };
		String sql = "select " + CONTACT_ID + " from " + THIRD_FRIEND_LINK_TABLE_NAME + " where " + THIRD_FRIEND_ID + " =?";
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(sql, selectionArgs);
			if (cur != null && cur.moveToFirst()) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			dbHelper.free();
		}
		return result;
	}

	/**
	 * 通过联系人ID删除已经建立的关联关系
	 * 
	 * @param contactId
	 * @return 删除记录条数
	 */
	public int unLinkThirdFriendByContactId(String contactId) {
		int count = 0;
		try {
			String myPrfileId = AASManager.getInstence().getUserInfo().getUserid();
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			String whereClause = CONTACT_ID + " =? AND " + MYPROFILE_ID + " =?";
			String[] whereArgs = new String[] { contactId, myPrfileId };
			count = db.delete(THIRD_FRIEND_LINK_TABLE_NAME, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.free();
		}
		return count;
	}

	/**
	 * 通过联系人第三方ID删除已经建立的关联关系
	 * 
	 * @param thirdFriendId
	 * @return 删除记录条数
	 */
	public int unLinkThirdFriendByThirdFriendId(String thirdFriendId) {
		int count = 0;
		try {
			String myProfileId = AASManager.getInstence().getUserInfo().getUserid();
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			String whereClause = THIRD_FRIEND_ID + " =? AND " + MYPROFILE_ID + " =?";
			String[] whereArgs = new String[] { thirdFriendId, myProfileId };
			count = db.delete(THIRD_FRIEND_LINK_TABLE_NAME, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.free();
		}
		return count;
	}

	/**
	 * 通过联系人第三方ID和服务类型删除已经建立的关联关系
	 * 
	 * @param thirdFriendId
	 * @param serverType
	 * @return 删除记录条数
	 */
	public int unLinkThirdFriendByThirdFriendIdAndType(String thirdFriendId, String serverType) {
		int count = 0;
		try {
			String myProfileId = AASManager.getInstence().getUserInfo().getUserid();
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			String whereClause = THIRD_FRIEND_ID + " =? AND " + SERVICE_TYPE + " =? AND " + MYPROFILE_ID + " =?";
			String[] whereArgs = new String[] { thirdFriendId, serverType, myProfileId };
			count = db.delete(THIRD_FRIEND_LINK_TABLE_NAME, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.free();
		}
		return count;
	}

	/**
	 * 解除通过联系人第三方类型关联的所有关联关系
	 * 
	 * @param thirdFriendType
	 * @return
	 */
	public int unLinkThirdFriendByType(String thirdFriendType) {
		int count = 0;
		try {
			String myProfileId = AASManager.getInstence().getUserInfo().getUserid();
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			String whereClause = SERVICE_TYPE + " =? AND " + MYPROFILE_ID + " =?";
			String[] whereArgs = new String[] { thirdFriendType, myProfileId };
			count = db.delete(THIRD_FRIEND_LINK_TABLE_NAME, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.free();
		}
		return count;
	}

	/**
	 * 将临时联系人ID(-2)的关联关系更新为指定的联系人ID
	 * 
	 * @param contactId
	 * @return
	 */
	public int updateContactId(String contactId) {
		int count = 0;
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			ContentValues cv = new ContentValues();
			cv.put(CONTACT_ID, contactId);
			String whereClause = CONTACT_ID + "=? and " + MYPROFILE_ID + " =?";
			String[] whereArgs = new String[] { String.valueOf(-2), AASManager.getInstence().getUserInfo().getUserid() };
			count = db.update(THIRD_FRIEND_LINK_TABLE_NAME, cv, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.free();
		}
		return count;
	}
	
	/**
	 * 通过关联数据合并时同时更新联系人
	 * 
	 * @param newCid
	 * @param oldLinksList
	 */
	public void updateLinkByMerge(String newCid, List<FriendLinkBean> oldLinksList) {
		if(oldLinksList == null || oldLinksList.size() < 1) {
			return;
		}
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			ContentValues cv = new ContentValues();
			cv.put(CONTACT_ID, newCid);
			List<String> whereArgs = new ArrayList<String>();
			String whereClause = MYPROFILE_ID+"=? ";
			whereArgs.add(String.valueOf(AASManager.getInstence().getUserInfo().getUserid()));
			// With two links the clause becomes "myprofile_id=?  AND ((contact_id = ? AND
			// service_type = ?)  OR (contact_id = ? AND service_type = ?) )" and the arguments run
			// user, c1, t1, c2, t2, in the same order as the placeholders.
			if(oldLinksList != null && oldLinksList.size() > 0){
				whereClause += " AND (" ;
				for(int i=0;i<oldLinksList.size();i++){
					FriendLinkBean link = oldLinksList.get(i);
					if(i==0){
						whereClause += "("+CONTACT_ID+" = ? AND "+SERVICE_TYPE+" = ?) ";
					}else{
						whereClause += " OR (" + CONTACT_ID+" = ? AND "+SERVICE_TYPE+" = ?) ";
					}
					whereArgs.add(String.valueOf(link.getContactID()));
					whereArgs.add(String.valueOf(link.getServerType()));
				}
				whereClause +=")";
			}
			// The number of updated rows is not returned, and a failure is only printed.
			db.update(THIRD_FRIEND_LINK_TABLE_NAME, cv, whereClause, whereArgs.toArray(new String[whereArgs.size()]));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.free();
		}
	}

	/**
	 * 更新Odnoklassniki关联好友的用户ID
	 * 
	 * @param olduseid
	 * @param newUserid
	 * @return
	 */
	public int updateOdbindUserid(String olduseid,String newUserid) {
		int count = 0;
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			ContentValues cv = new ContentValues();
			cv.put(THIRD_FRIEND_ID, newUserid);
			String whereClause = THIRD_FRIEND_ID + "=? and " + MYPROFILE_ID + " =?" + " and " + SERVICE_TYPE + " =?";
			String[] whereArgs = new String[] { olduseid, AASManager.getInstence().getUserInfo().getUserid(), "odnoklassniki" };
			count = db.update(THIRD_FRIEND_LINK_TABLE_NAME, cv, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.free();
		}
		return count;
	}

}
