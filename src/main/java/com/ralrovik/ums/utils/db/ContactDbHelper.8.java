package com.ralrovik.ums.utils.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.more.setting.utils.ContactUtil;
import com.ralrovik.ums.onebox.model.MatchBean;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.CRCInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactData;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactSyncInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class ContactDbHelper {


	private EntryDbHelper dbHelper = null;
	
	public synchronized void insertUmsContactDataForFirstLogin(SQLiteDatabase db,
			List<ContactData> contactdatalist) {
		// An exception stops the loop, and rows inserted before it stay in the table.
		try {
			ContentValues values = new ContentValues();
			for (int i = 0; i < contactdatalist.size(); i++) {
				ContactData contactdata = contactdatalist.get(i);
				// Entries without a Data1 number are skipped. The single ContentValues is cleared
				// after every entry so it starts empty for the next one.
				if (contactdata.getData1_number() != null) {
					values.put("ContactID", contactdata.getRaw_contact_id());
					values.put("PhoneType", contactdata.getPhone_type());
					// Every row is tagged with the logged-in user's id, and the queries in this
					// class filter on it to keep profiles apart.
					values.put("MyProfileID", AASManager.getInstence().getUserInfo().getUserid());
					values.put("Data1", contactdata.getData1_number());
					values.put("Data2", contactdata.getData2_userid());
					values.put("Data3", contactdata.getData3_photourl());
					values.put("Data4", contactdata.getData4_freetext());
					values.put("formated_number", contactdata.getFormatedNumber());
					db.insert("ContactData", null, values);
				}
				values.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 在Contact表中，查看mProfileId是否存在
	public synchronized boolean isExistContact(long mProfileId) {
		boolean isExist = false;
		Cursor c = null;
		
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			c = db.query(
					"Contact", 
					new String[] { "ContactID" }, 
					"ContactID=? AND MyProfileID=? ",
					new String[] { String.valueOf(mProfileId), AASManager.getInstence().getUserInfo().getUserid() }, 
					null, null, null);
			if (c.moveToFirst()) {
				isExist = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return isExist;
	}
	
	// 在Contact表中，查看mProfileId是否存在且未被客户端删除
	public synchronized boolean isExistContactByFlag(long mProfileId) {
		boolean isExist = false;
		Cursor c = null;
		
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			c = db.query(
					"Contact", 
					new String[] { "ContactID" }, 
					"ContactID=? AND MyProfileID=? AND ServerContactID!=?",
					new String[] { String.valueOf(mProfileId), AASManager.getInstence().getUserInfo().getUserid(), "ClientDelete" }, 
					null, null, null);
			if (c.moveToFirst()) {
				isExist = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return isExist;
	}
	
	// 在系统联系人中，查看未删除的mProfileId是否存在
	public synchronized boolean isExistContactById(long mProfileId) {
		boolean isExist = false;
		ContentResolver resolver = RalroVikDroid.getContext().getContentResolver();
		// Only raw contacts not flagged as deleted count. A null cursor gives false.
		Cursor cursor = resolver.query(ContactsContract.RawContactsEntity.CONTENT_URI, null, "deleted = '0' and _id=?", new String[] { String.valueOf(mProfileId) }, null);
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					isExist = true;
				} else {
					isExist = false;
				}
				return isExist;
			}
			isExist = false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExist;
	}
	
	// 在Contact表中，查看number是否存在
	public synchronized boolean isExistPhoneNumber(String number) {
		boolean isExist = false;
		Cursor c = null;
		
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			c = db.query(
					"Contact", 
					new String[] { "PrimaryPhone" }, 
					"PrimaryPhone=?",
					new String[] {number}, 
					null, null, null);

			if (c.moveToFirst()) {
				isExist = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return isExist;
	}
	
	/**
	 * Sets NewGroupID to mGroupId for the listed contacts of the current profile. Contacts already
	 * in mGroupId with no pending NewGroupID are left alone. Returns the number of updated rows
	 * and releases the helper afterwards.
	 */
	public synchronized int manageMembership(String mGroupId, List<String> profileIds) {
		ContentValues values = new ContentValues();
		values.put("NewGroupID", mGroupId);
		
		StringBuffer whereClause = new StringBuffer();
		whereClause.append("ContactID").append(" IN(");
		// The closing part of the clause is added only at the last element, so profileIds must
		// hold at least one id.
		for (int i = 0; i < profileIds.size(); i++) {
			if (i != profileIds.size() - 1) {
				whereClause.append("?,");
			}else {
				whereClause.append("?) AND ").append("MyProfileID").append("=?")
				.append(" AND ")
				.append("((")
				.append("GroupID").append("=? AND ").append("NewGroupID").append(" IS NOT NULL")
				.append(") OR ")
				.append("GroupID").append("!=?")
				.append(")");
			}
		}
		
		// The caller's list is extended in place with three more bind values, in the order the
		// placeholders were written: the N contact ids, then MyProfileID, then the group id twice.
		// For ids [5, 9] and group g, the clause becomes "ContactID IN(?,?) AND MyProfileID=? AND
		// ((GroupID=? AND NewGroupID IS NOT NULL) OR GroupID!=?)" and the arguments are [5, 9,
		// user, g, g].
		profileIds.add(AASManager.getInstence().getUserInfo().getUserid());
		profileIds.add(mGroupId);
		profileIds.add(mGroupId);
		
		String[] profileIdsArray = new String[profileIds.size()];
		profileIds.toArray(profileIdsArray);
		
		int num = 0;
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			num = db.update("Contact", values, whereClause.toString(), profileIdsArray);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			dbHelper.free();
		}
		return num;
	}

	public ArrayList<MatchBean> matchNumber(String number){
		ArrayList<MatchBean> result = null;
		Uri uri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, 
				Uri.encode(number));
		Cursor cur = null;
		try {
			String []projection = {Phone.DISPLAY_NAME,
					Phone.NUMBER, Phone.CONTACT_ID};
			String selectStr = ContactUtil.getInstance().getAccountTypeSql();
			cur = RalroVikDroid.getContext().getContentResolver().query(uri,
					projection,
					selectStr, 
					null, null);
			// Returns null, not an empty list, when nothing matches, and also when the query
			// fails.
			if(cur.moveToFirst()) {
				result = new ArrayList<MatchBean>();
				while(!cur.isAfterLast()) { 
					int nameFieldColumnIndex = cur.getColumnIndex(Phone.DISPLAY_NAME); 
					int contentFieldColumnIndex = cur.getColumnIndex(Phone.NUMBER);
					int idFieldColumnIndex = cur.getColumnIndex(Phone.CONTACT_ID);
					
					//将contact_id转成Int 型
					int cId= cur.getInt(idFieldColumnIndex);
					MatchBean ia = new MatchBean();
					ia.name = cur.getString(nameFieldColumnIndex);
					ia.content = cur.getString(contentFieldColumnIndex);
					ia.contactId = cId;
					result.add(ia);
					cur.moveToNext(); 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cur != null) {
				cur.close();
			}
		}
		return result;
	}
	
	public void moveAllToDefault() {
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("GroupID", "0");
			db.update("Contact", values, "MyProfileID=?",
					new String[] {AASManager.getInstence().getUserInfo().getUserid()});
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			dbHelper.free();
		}
	}
	
	/**
	 * Closes the given cursor, so callers must not use it afterwards.
	 */
	public ContactBean parseContactProfile(Cursor cur, SQLiteDatabase db) {
		ContactBean contact = new ContactBean();
		setContactBaseFields(cur, contact);
		// GroupID "0" is the default group, the same value moveAllToDefault writes. It is shown
		// with the default group name, as is a contact whose NewGroupName is empty.
		if(contact.getGroupId().equals("0")){
			contact.setGroupName(RalroVikDroid.getContext().getResources().getString(R.string.name_group));
		}else if(StringUtil.isNullOrEmpty(cur.getString(cur.getColumnIndex("NewGroupName")))) {
			contact.setGroupName(RalroVikDroid.getContext().getResources().getString(R.string.name_group));
		}else {
			contact.setGroupName(cur.getString(cur.getColumnIndex("NewGroupName")));
		}
		contact.setEmailMain("");
		cur.close();
		return contact;
	}
	
	// 无头像信息等信息
	public List<ContactBean> parseDisplayContact(Cursor cur) {
		try {
			List<ContactBean> list = new ArrayList<ContactBean>();
			while (!cur.isAfterLast()) {
				ContactBean contact = new ContactBean();
				setContactBaseFields(cur, contact);
				list.add(contact);
				cur.moveToNext();
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	// 解析PeopleID,获取contact中的PeopleID
	public String parserPeopleid(Cursor cur) {
		String peopleidlist = "";
		try {
			while (!cur.isAfterLast()) {
				peopleidlist += Long.parseLong(cur.getString(cur.getColumnIndex("ContactID"))) + ",";			
				cur.moveToNext();
			}
			LogUtil.i("ContactDbHelper", "peopleidlist = " + peopleidlist);
			if (peopleidlist != null) {
				peopleidlist = peopleidlist.substring(0, peopleidlist.length() - 1);
			}
			LogUtil.i("ContactDbHelper", "peopleidlist = " + peopleidlist);
		} catch (Exception e) {
			e.printStackTrace();
			peopleidlist = null;
		}
		return peopleidlist;
	}

	public synchronized List<ContactData> queryContactBeanDatas(String number) {
		List<ContactData> contactdatalist = new ArrayList<ContactData>();
		String numbertype_del7 = null;
		String numbertype_add8 = null;
		
		// Builds the other two forms of a Russian number. "+79161234567" gives "9161234567" and
		// "89161234567", while "9161234567" gives "+79161234567" and "89161234567". The first two
		// characters are dropped, so "+7" is taken as a prefix.
		if (number.contains("+7")) {
			numbertype_del7 = number.substring(2);
			numbertype_add8 = "8" + numbertype_del7;
		} else {
			numbertype_del7 = "+7" + number;
			numbertype_add8 = "8" + number;
		}
		
		LogUtil.i("ContactDbHelper", " number = " + number +
				" numbertype_del7" + numbertype_del7 + " numbertype_add8" + numbertype_add8);
		
		Cursor c = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			// The subquery picks every contact that has any matching number, and the outer query
			// then returns all ContactData rows of those contacts, not just the matching ones.
			String sql = "SELECT *  FROM ContactData WHERE ContactID IN (SELECT ContactID FROM ContactData WHERE (Data1=? OR Data1=? OR Data1=? OR formated_number =?) AND MyProfileID=?)";

			c = db.rawQuery(
					sql,
					new String[] { number, numbertype_del7, numbertype_add8, number, AASManager.getInstence().getUserInfo().getUserid() });
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					ContactData contactdata = new ContactData();
					setContactData(c, contactdata);
					contactdatalist.add(contactdata);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return contactdatalist;
	}

	public synchronized List<ContactData> queryContactDataFromNum(SQLiteDatabase db, String number) {
		List<ContactData> contactdatalist = new ArrayList<ContactData>();
		Cursor c = null;
		try {
			c = db.query("ContactData", null,
					"MyProfileID=? AND formated_number=? ",
					new String[] { AASManager.getInstence().getUserInfo().getUserid(), number },
					null, null, null);

			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					ContactData contactdata = new ContactData();
					setContactData(c, contactdata);
					contactdatalist.add(contactdata);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return contactdatalist;
	}

	public synchronized List<ContactData> queryContactDataFromRawcontact(SQLiteDatabase db, String rawcontactid) {
		List<ContactData> contactdatalist = new ArrayList<ContactData>();

		Cursor c = null;
		try {
			c = db.query("ContactData", null,
					"ContactID=?",
					new String[] { rawcontactid }, null, null, null);
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					ContactData rawcontact = new ContactData();
					setContactData(c, rawcontact);
					contactdatalist.add(rawcontact);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return contactdatalist;
	}

	/**
	 * Returns null when the profile has no rows. Contacts marked "ClientDelete" are excluded, and
	 * a repeated ContactID keeps the last row read.
	 */
	public synchronized Map<Long, ContactSyncInfo> readAllContactsVersion() {
		Map<Long,  ContactSyncInfo> map = null;
		ContactSyncInfo syncInfo = null;

		SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();

		Cursor c = null;

		try {
			c = db.query("Contact", 
					new String[] { "ContactID", 
					"version",  
					"syncType" }, 
					"MyProfileID=? AND (ServerContactID!=? OR ServerContactID IS NULL)",
					new String[] { 
										AASManager.getInstence().getUserInfo().getUserid(),
										"ClientDelete"},
					null, null, null);
			if (c.moveToFirst()) {
				map = new HashMap<Long, ContactSyncInfo>();
				
				int rawContactId_column_index = c.getColumnIndex("ContactID");
				int track_column_index = c.getColumnIndex("version");
				int synctype_column_index = c.getColumnIndex("syncType");
				
				while (!c.isAfterLast()) {
					syncInfo = new ContactSyncInfo(c.getString(track_column_index),c.getInt(synctype_column_index));
					map.put(c.getLong(rawContactId_column_index), syncInfo);

					c.moveToNext();
				}

				LogUtil.i("ContactDbHelper", "readAllContactsVersion size is >>>>>>>> " + map.size());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return map;
	}

	/**
	 * Never returns null. An empty list stands for both "no rows" and "query failed".
	 */
	public synchronized List<CRCInfo> readCrcList() {
		List<CRCInfo> cRCInfos = null;

		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();

			Cursor c = db.query("Contact", new String[] {
					"ContactID", "HashCode" },
					"HashCode IS NOT NULL AND MyProfileID=?",
					new String[] { AASManager.getInstence().getUserInfo().getUserid() }, null, null, null);
			if (c.moveToFirst()) {
				cRCInfos = parseCRC(c);
			} else {
				c.close();
				cRCInfos = new ArrayList<CRCInfo>();
			}
		} catch (Exception e) {
			e.printStackTrace();
			cRCInfos = new ArrayList<CRCInfo>();
		}

		return cRCInfos;
	}

	/**
	 * Returns null when no row has a value in the chosen column.
	 */
	public synchronized Map<Long, Long> readCrcMap(int syncServerType) {
		Map<Long, Long> map = null;
		SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
		String columnName;
		Cursor c = null;

		// server type 1 uses HashCode, any other type uses MemHashCode
		if (syncServerType == 1) {
			columnName = "HashCode";
		} else {
			columnName = "MemHashCode";
		}

		try {
			c = db.query("Contact", 
					new String[] { "ContactID", columnName },
					columnName + " IS NOT NULL AND "
					+ "MyProfileID"
					+ "=?",
					new String[] {  AASManager.getInstence().getUserInfo().getUserid() }, 
					null, null, null);
			if (c.moveToFirst()) {
				map = new HashMap<Long, Long>();

				while (!c.isAfterLast()) {
					map.put(c.getLong(c
							.getColumnIndex("ContactID")),
							c.getLong(c.getColumnIndex(columnName)));

					c.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return map;
	}

	// read mem crc list
	public synchronized List<CRCInfo> readMemCrcList() {
		List<CRCInfo> cRCInfos = null;
		Cursor c = null;

		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();

			c = db.query("Contact", new String[] {
					"ContactID", "MemHashCode" },
					"MemHashCode IS NOT NULL AND MyProfileID=?",
					new String[] { AASManager.getInstence().getUserInfo().getUserid() }, null, null, null);
					
			if (c.moveToFirst()) {
				cRCInfos = parseMemCRC(c);
				dbHelper.free();
			} else {
				c.close();
				cRCInfos = new ArrayList<CRCInfo>();
			}
		} catch (Exception e) {
			e.printStackTrace();
			cRCInfos = new ArrayList<CRCInfo>();
		}

		return cRCInfos;
	}
	
	
}
