package com.ralrovik.ums.utils.db;

import android.content.ContentValues;
import android.database.Cursor;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.SimpleContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.PimInfo;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes the Contact and ContactData tables. Every statement is scoped to the current
 * user's MyProfileID. A ServerContactID of "ClientDelete" marks a soft-deleted contact, and most
 * reads filter those rows out.
 */
public class ContactDbHelper {

	private EntryDbHelper dbHelper = null;

	/**
	 * Marks every contact of the user that is not in the given list as deleted by the client
	 * (syncType 3) and removes its contact data.
	 * 
	 * @param peopleIdList
	 */
	public synchronized void deleteContactBySyncLocal(List<Long> peopleIdList) {
		ContentValues values = new ContentValues();
		values.put("ServerContactID", "ClientDelete");
		values.put("syncType", String.valueOf(3));
		StringBuffer sb = new StringBuffer();
		// The placeholders for n ids are followed by one for MyProfileID. For ids [5, 9] this
		// gives "ContactID NOT IN(?,?) AND MyProfileID=?".
		sb.append("ContactID").append(" NOT IN(");
		for (int i = 0; i < peopleIdList.size(); i++) {
			if (i != peopleIdList.size() - 1) {
				sb.append("?,");
			}
			else {
				sb.append("?) AND ").append("MyProfileID").append("=?");
			}
		}
		List<String> peopleidlist = new ArrayList<String>();
		for (Long pid : peopleIdList) {
			peopleidlist.add(String.valueOf(pid));
		}
		// The user id must come last so it binds to the trailing MyProfileID placeholder.
		peopleidlist.add(AASManager.getInstence().getUserInfo().getUserid());
		String[] peopleIds = new String[peopleidlist.size()];
		peopleidlist.toArray(peopleIds);
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			String where1 = sb.toString();
			// The order matters. This delete runs before the update below, so it only drops rows
			// that were already syncType 3 with no HashCode or MemHashCode. If it ran after the
			// update, every newly marked row with null hashes would be deleted too.
			db.delete(
					"Contact",
					where1
							+ " AND "
							+ "HashCode"
							+ " IS NULL AND "
							+ "MemHashCode"
							+ " IS NULL"
							+ " AND " + "syncType" + " ='" + String.valueOf(3) + "'",
					peopleIds);
			// The remaining rows are kept but marked ClientDelete with syncType 3, so reads that
			// filter on ServerContactID hide them.
			db.update("Contact", values, sb.toString(), peopleIds);
			
			db.delete("ContactData", sb.toString(), peopleIds);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The helper is freed on both success and failure.
			dbHelper.free();
		}
	}

	/**
	 * @param rawcontactId
	 */
	public synchronized void deleteContactDataById(String rawcontactId) {
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			db.delete("ContactData",
					"ContactID" + "=? AND " + "MyProfileID" + "=?",
					new String[] { rawcontactId, AASManager.getInstence().getUserInfo().getUserid() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param contactIds
	 * @param syncType true: delete the contacts and their data; false: set ServerContactID to "ClientDelete"
	 */
	public void deleteContactDbOnly(List<String> contactIds, boolean syncType) {
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			if (contactIds != null && contactIds.size() > 0) {
				// Ids are processed in pages of 300, rounding up. For example, 650 ids give 3
				// pages: 0-300, 300-600 and 600-650. Each statement binds at most 301 arguments.
				int pageNum = contactIds.size() % 300 == 0 ? contactIds.size() / 300 : contactIds.size() / 300 + 1;
				for (int i = 0; i < pageNum; i++) {
					if(contactIds.size() <= 0) return;
					int endIndex = (i + 1) * 300 > contactIds.size() ? contactIds.size() : (i + 1) * 300;
					List<String> contactIdTemp = contactIds.subList(i * 300, endIndex);
					StringBuilder sb = new StringBuilder();
					sb.append("MyProfileID").append("=? AND ").append("ContactID")
							.append(" IN(");
					// Slot 0 holds the user id for the MyProfileID placeholder that comes before
					// IN(. Slots 1..n hold this page's ids.
					String[] sqlParmarsArray = new String[contactIdTemp.size() + 1];
					sqlParmarsArray[0] = AASManager.getInstence().getUserInfo().getUserid();
					for (int j = 1; j < sqlParmarsArray.length; j++) {
						if (j != sqlParmarsArray.length - 1) {
							sb.append("?,");
						} else {
							sb.append("?)");
						}
						sqlParmarsArray[j] = contactIdTemp.get(j - 1);
					}
					// If true, both the rows and their ContactData are removed. If false, only the
					// Contact rows are marked ClientDelete, and their ContactData is kept.
					if (syncType) {
						db.delete("Contact", sb.toString(), sqlParmarsArray);
						db.delete("ContactData", sb.toString(), sqlParmarsArray);
					} else {
						ContentValues values = new ContentValues();
						values.put("ServerContactID", "ClientDelete");
						db.update("Contact", values, sb.toString(), sqlParmarsArray);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e("ContactDbHelper", null, e);
		} finally {
			dbHelper.free();
		}
	}

	/**
	 * Query contacts that can be added in the group members
	 * 
	 * @param groupId
	 * @return
	 */
	public synchronized List<ContactBean> getAddGroupMemberContact(String groupId) {
		// Returns null, not an empty list, when no row matches or the query fails.
		List<ContactBean> List = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();

			// NewGroupID overrides GroupID, so GroupID is compared only when NewGroupID is NULL.
			// Rows where both are NULL never match, because comparisons with NULL are never true.
			// The "IS NULL" branch keeps rows that have no ServerContactID, since "!=" alone would
			// drop them.
			cursor = db.query("Contact", null,
					"(NewGroupID!=? OR (GroupID!=? AND NewGroupID IS NULL)) AND (" + "ServerContactID" + "!=? OR " + "ServerContactID"
							+ " IS NULL) AND MyProfileID=?",
					new String[] { groupId, groupId, "ClientDelete", AASManager.getInstence().getUserInfo().getUserid() }, null, null, "SimpleSortKey" + " ASC");

			if (cursor != null && cursor.moveToFirst()) {
				List = parseContact(cursor);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return List;
	}

	/**
	 * Query all contacts of the user
	 * 
	 * @return
	 */
	public synchronized List<ContactBean> getAllContact() {
		List<ContactBean> cbList = null;
		Cursor cur = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			cur = db.query("Contact", null, "MyProfileID" + "=? AND (" + "ServerContactID" + "!=? OR "
					+ "ServerContactID" + " IS NULL)",
					new String[] { AASManager.getInstence().getUserInfo().getUserid(), "ClientDelete" }, null, null, null);
			if (cur.moveToFirst()) {
				cbList = parseContact(cur);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return cbList;
	}

	/**
	 * 获取用户下所有联系人信息
	 * 
	 * @return
	 */
	public synchronized List<ContactBean> getAllContactByFirstUpload() {
		List<ContactBean> cbList = null;
		Cursor cur = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			// Unlike getAllContact, there is no "IS NULL" branch. Rows whose ServerContactID is
			// NULL are therefore excluded along with ClientDelete rows.
			cur = db.query("Contact", null, "MyProfileID" + "=? AND " + "ServerContactID" + "!=?",
					new String[] { AASManager.getInstence().getUserInfo().getUserid(), "ClientDelete" }, null, null, null);
			if (cur.moveToFirst()) {
				cbList = parseContact(cur);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return cbList;
	}

	/**
	 * 获取所有联系人的id
	 * 
	 * @return
	 */
	public synchronized List<Long> getAllContactIds() {
		SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
		Cursor cur = null;
		try {
			// There is no ServerContactID filter, so ids of rows marked ClientDelete are included.
			// Returns null when the user has no rows.
			cur = db.query("Contact", new String[] { "ContactID" }, "MyProfileID" + "=?", new String[] { AASManager
					.getInstence().getUserInfo().getUserid() }, null, null, null);
			if (cur.moveToFirst()) {
				List<Long> peopleIdList = new ArrayList<Long>();
				while (!cur.isAfterLast()) {
					long id = cur.getLong(cur.getColumnIndex("ContactID"));
					peopleIdList.add(id);
					cur.moveToNext();
				}
				return peopleIdList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return null;
	}

	/**
	 * get user's favorite contacts
	 * 
	 * @return
	 */
	public synchronized List<ContactBean> getAllFavoriteContacts() {
		List<ContactBean> cbList = null;
		Cursor cur = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			cur = db.query("Contact", null, "MyProfileID" + "=? AND " + "favorite" + "=?",
					new String[] { AASManager.getInstence().getUserInfo().getUserid(), String.valueOf(1) }, null, null, null);
			if (cur.moveToFirst()) {
				cbList = parseContact(cur);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return cbList;
	}

	/**
	 * get the ids of user's favorite contacts
	 * 
	 * @return
	 */
	public synchronized List<Long> getAllFavoriteContactsId() {
		// Returns an empty list rather than null when nothing matches.
		List<Long> contatctIdList = new ArrayList<Long>();
		Cursor cur = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			cur = db.query("Contact", new String[] { "ContactID" }, "MyProfileID" + "=? AND "
					+ "favorite" + "=?", new String[] { AASManager.getInstence().getUserInfo().getUserid(), String.valueOf(1) }, null, null, null);
			if (cur.moveToFirst()) {
				long id = Long.parseLong(cur.getString(cur.getColumnIndex("ContactID")));
				contatctIdList.add(id);
				while (cur.moveToNext()) {
					id = Long.parseLong(cur.getString(cur.getColumnIndex("ContactID")));
					contatctIdList.add(id);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return contatctIdList;
	}

	/**
	 * 返回指定SNS除外的联系人 联系人还未具体写入关系表
	 * 
	 * @param snsType
	 * @return
	 */
	public synchronized List<SimpleContactBean> getAllUnlinkContacts(String snsType) {
		List<SimpleContactBean> List = null;
		Cursor cursor = null;
		// The user id is bound twice, once for each MyProfileID placeholder. Contacts already
		// linked in third_friend_link for this service type are excluded.
		String sql = "select ContactID, SimpleSortKey, DisplayName,email,PrimaryPhone,headImgFilename,snsTypeImg,signature,UserID from Contact where MyProfileID=? and (ServerContactID != 'ClientDelete' or ServerContactID IS NULL) and ContactID not in (select contact_id from third_friend_link where myprofile_id=? and service_type=?)";
		LogUtil.i("Tag", "getAllUnlinkContacts" + sql);
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			cursor = db
					.rawQuery(
							sql,
							new String[] { AASManager.getInstence().getUserInfo().getUserid(), AASManager.getInstence().getUserInfo().getUserid(), snsType });
			if (cursor.moveToFirst()) {
				List = new ArrayList<SimpleContactBean>();
				SimpleContactBean simpleContact;
				while (!cursor.isAfterLast()) {
					simpleContact = new SimpleContactBean();
					simpleContact.setPeopleId(Long.parseLong(cursor.getString(0)));
					String simpleSortKey = StringUtil.getString(cursor.getString(1));
					simpleContact.setSimpleSortKey(simpleSortKey);
					String name = StringUtil.getString(cursor.getString(2));
					simpleContact.setDisplayName(name);
					String email = StringUtil.getString(cursor.getString(3));
					simpleContact.setEmailMain(email);
					String phone = cursor.getString(4);
					simpleContact.setNumberMain(phone);
					simpleContact.showFileName = StringUtil.getString(cursor.getString(5));
					simpleContact.showSnsType = StringUtil.getString(cursor.getString(6));
					// The signature is always set to empty here, even though the column is
					// selected.
					simpleContact.setSignature("");
					simpleContact.setUserId(StringUtil.getString(cursor.getString(8)));
					// Without a name, fall back to the phone number, then to the e-mail
					if (StringUtil.isNullOrEmpty(name)) {
						if (StringUtil.isNullOrEmpty(phone)) {
							simpleContact.setDisplayName(email);
							simpleContact.setSimpleSortKey(PimInfo.getSimpleSortKeyByDisplay(email));
						} else {
							simpleContact.setDisplayName(phone);
							simpleContact.setSimpleSortKey(PimInfo.getSimpleSortKeyByDisplay(phone));
						}
					}
					List.add(simpleContact);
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
		if (List != null)
			LogUtil.i("Tag", "getAllUnlinkContacts  size" + List.size());
		return List;
	}

	/**
	 * Returns "" when no row matches. This method is not synchronized, unlike most in this class.
	 */
	public String getAvatarHandler(String peopleId) {
		SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
		String avatarHandler = "";
		Cursor c = null;
		try {
			c = db.query("Contact", new String[] { "avatarhandler" }, "ContactID" + "=? AND "
					+ "MyProfileID" + "=?", new String[] { String.valueOf(peopleId), AASManager.getInstence().getUserInfo().getUserid() }, null, null, null);
			if (c.moveToFirst()) {
				avatarHandler = c.getString(c.getColumnIndex("avatarhandler"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return avatarHandler;

	}

	/**
	 * Query the group of contacts
	 * 
	 * @param groupId
	 * @return
	 */
	public synchronized List<ContactBean> getContactByGroupId(String groupId) {
		List<ContactBean> List = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			// This uses the same NewGroupID-over-GroupID rule as getAddGroupMemberContact, but
			// with equality.
			cursor = db.query("Contact", null,
					"(NewGroupID=? OR (GroupID=? AND NewGroupID IS NULL)) AND (ServerContactID!=? OR ServerContactID IS NULL) AND MyProfileID=?", new String[] { groupId, groupId,
							"ClientDelete", AASManager.getInstence().getUserInfo().getUserid(), }, null, null, "SimpleSortKey" + " ASC");

			if (cursor != null && cursor.moveToFirst()) {
				List = parseContact(cursor);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return List;
	}

	/**
	 * Query the contact details according to the id
	 * 
	 * @param peopleId
	 * @return
	 */
	public synchronized ContactBean getContactById(long peopleId) {
		ContactBean contactBean = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();

			cursor = db.query("Contact", null,
					"ContactID" + "=? AND (" + "ServerContactID" + "!=? OR " + "ServerContactID"
							+ " IS NULL) AND " + "MyProfileID" + "=?",
					new String[] { String.valueOf(peopleId), "ClientDelete", AASManager.getInstence().getUserInfo().getUserid() }, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				List<ContactBean> list = parseContact(cursor);
				// Only the first matching row is used.
				contactBean = list.get(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contactBean;
	}

	public synchronized ContactBean getContactByIdForProfile(long peopleId) {
		ContactBean contactBean = null;
		// The base contact comes from PimInfo. Without it, the method returns null and the Contact
		// table is not queried.
		List<ContactBean> beans = PimInfo.getRawContactsById(RalroVikDroid.getContext(), peopleId);
		if (beans != null && beans.size() > 0) {
			contactBean = beans.get(0);
		}

		if (contactBean == null) {
			return null;
		}
		Cursor cursor = null;
		// LEFT JOINs keep the contact even when no FriendGroup row matches. In that case the group
		// name column is NULL.
		String sql = "SELECT x.GroupID, x.relServerContactId, x.NewGroupID, g.name, g1.name AS NewGroupName, x.snsTypeImg, x.headImgFilename, x.signature, x.UserID, x.PrimaryPhone FROM Contact x LEFT JOIN FriendGroup g ON g.GroupID=x.GroupID"
				+ " LEFT JOIN FriendGroup g1 ON g1.GroupID=x.NewGroupID WHERE x.ContactID=? AND (x.ServerContactID!=? OR x.ServerContactID IS NULL) AND x.MyProfileID=?";
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			cursor = db.rawQuery(sql, new String[] { String.valueOf(peopleId), "ClientDelete", AASManager.getInstence().getUserInfo().getUserid() });
			if (cursor != null && cursor.moveToFirst()) {

				// "0" is used when neither group column is set. NewGroupID is checked after
				// GroupID, so it takes precedence.
				String groupId = "0";

				if (!StringUtil.isNullOrEmpty(cursor.getString(cursor.getColumnIndex("GroupID")))) {
					groupId = cursor.getString(cursor.getColumnIndex("GroupID"));
				}

				if (!StringUtil.isNullOrEmpty(cursor.getString(cursor.getColumnIndex("NewGroupID")))) {
					groupId = cursor.getString(cursor.getColumnIndex("NewGroupID"));
				}

				contactBean.setGroupId(groupId);

				// Group "0" gets the localized default group name instead of a table value.
				if (contactBean.getGroupId().equals("0")) {
					contactBean.setGroupName(RalroVikDroid.getContext().getResources().getString(R.string.name_group));
				}
				else {
					// The name of the NewGroupID group is preferred. Otherwise the name of the
					// GroupID group is used.
					if (!StringUtil.isNullOrEmpty(cursor.getString(cursor.getColumnIndex("NewGroupName")))) {
						contactBean.setGroupName(cursor.getString(cursor.getColumnIndex("NewGroupName")));
					}
					else {
						contactBean.setGroupName(cursor.getString(cursor.getColumnIndex("name")));
					}
				}
				String snsTypeImg = cursor.getString(cursor.getColumnIndex("snsTypeImg"));
				String headImgFileName = cursor.getString(cursor.getColumnIndex("headImgFilename"));
				// The SNS image and file name are set only as a pair, when both are non-empty.
				if (!StringUtil.isNullOrEmpty(snsTypeImg) && !StringUtil.isNullOrEmpty(headImgFileName)) {
					contactBean.setShowSnsType(snsTypeImg);
					contactBean.setShowFileName(headImgFileName);
				}

				contactBean.setSignature(cursor.getString(cursor.getColumnIndex("signature")));

				contactBean.setUserId(cursor.getString(cursor.getColumnIndex("UserID")));

				contactBean.setRelServerContactId(cursor.getString(cursor.getColumnIndex("relServerContactId")));
				
				contactBean.setNumberMain(cursor.getString(cursor.getColumnIndex("PrimaryPhone")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contactBean;
	}

	/**
	 * This overload fetches a read-only database itself. Unlike the delete methods, it does not
	 * free the helper.
	 */
	public synchronized ContactBean getContactByPhone(String phone) {
		SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
		ContactBean contactBean = null;
		try {
			contactBean = getContactByPhone(phone, db);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contactBean;
	}

	/**
	 * Query the contact details according to the phone number
	 * 
	 * @param phone
	 * @return
	 */
	public synchronized ContactBean getContactByPhone(String phone, SQLiteDatabase db) {
		ContactBean contactBean = null;
		Cursor cursor = null;
		try {

			// PrimaryPhone must match exactly, and only the first matching row is returned.
			cursor = db.query("Contact", null,
					"PrimaryPhone" + "=? AND (" + "ServerContactID" + "!=? OR " + "ServerContactID" + " IS NULL) AND "
							+ "MyProfileID" + "=?", new String[] { phone, "ClientDelete", AASManager.getInstence().getUserInfo().getUserid() }, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				List<ContactBean> list = parseContact(cursor);
				contactBean = list.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contactBean;
	}

}
