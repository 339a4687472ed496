package com.ralrovik.ums.utils.db;

import android.accounts.Account;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.google.analytics.tracking.android.Log;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.contact.logic.ContactMergeLogic;
import com.ralrovik.ums.onebox.model.ContactIdAndNameInfoBean;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.PimInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class ContactDbHelper {

	private EntryDbHelper dbHelper = null;

	/**
	 * 根据电话模糊查询联系人
	 * 
	 * @param phone
	 * @return ContactBean联系人对象，null为无联系人
	 */
	public synchronized ContactBean getContactByPhoneFuzzy(String phone) {
		SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
		ContactBean contactBean = null;
		Cursor cursor = null;
		try {
			// LIKE '%phone%' matches the number anywhere in PrimaryPhone. Only the first matching
			// row is returned, in whatever order the database yields them.
			String sql = "SELECT * FROM Contact WHERE PrimaryPhone LIKE ? AND ( ServerContactID != 'ClientDelete' OR ServerContactID IS NULL)  AND MyProfileID =?";
			cursor = db.rawQuery(sql, new String[] { "%" + phone + "%",
					AASManager.getInstence().getUserInfo().getUserid() });
			if (cursor != null && cursor.moveToFirst()) {
				contactBean = parseContact(cursor).get(0);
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
	 * 根据服务器id获取联系人
	 * 
	 * @param serverId
	 * @return ContactBean联系人对象，null为无联系人
	 */
	public synchronized ContactBean getContactByServerId(String serverId) {
		ContactBean contactBean = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			// Unlike the phone lookups, rows marked 'ClientDelete' are not excluded here.
			cursor = db.query("Contact", null, "ServerContactID=? AND MyProfileID=?",
					new String[] { serverId, AASManager.getInstence().getUserInfo().getUserid() },
					null, null, null);
			if (cursor.moveToFirst()) {
				contactBean = parseContact(cursor).get(0);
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
	 * UserId关联联系人列表
	 * 
	 * @return 服务器联系人id与UserId的映射
	 */
	public synchronized Map<String, String> getContactIdByIsUser() {
		Map<String, String> result = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			// This query is not restricted by MyProfileID, so rows of every profile are included.
			// Returns null when no row has a UserID.
			String sqlFormat = "UserID IS NOT NULL";
			cursor = db.query("Contact", new String[] { "ServerContactID", "UserID" },
					sqlFormat, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				result = parseUserId(cursor);
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * 根据电话获取联系人名字id
	 * 
	 * @param destnumber
	 * @return 名字id，null为无联系人
	 */
	public String getContactIdByNum(String destnumber) {
		// A null or empty number returns null at once. Otherwise the first ContactID whose
		// formated_number equals the number exactly is returned.
		if (StringUtil.isNullOrEmpty(destnumber)) {
			return null;
		}
		Cursor dbCursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			dbCursor = db.query("ContactData", new String[] { "ContactID" },
					"formated_number=? AND MyProfileID=?",
					new String[] { destnumber, AASManager.getInstence().getUserInfo()
									.getUserid() }, null, null, null);
			if (dbCursor != null && dbCursor.moveToFirst()) {
				return dbCursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbCursor != null) {
				dbCursor.close();
			}
		}
		return null;
	}

	/**
	 * 根据电话获取联系人名字id和头像url
	 * 
	 * @param number
	 * @return ContactBean联系人对象列表
	 */
	public synchronized List<ContactBean> getContactIdByPhone(final String number) {
		List<ContactBean> contactlsit = new ArrayList<ContactBean>();
		// 号码的三种形式：原号码、去掉"+7"、"+7"换成"8"
		String modPhone = number;
		String tempPhone = number;
		if (!StringUtil.isNullOrEmpty(modPhone)) {
			modPhone = modPhone.replace("+7", "");
			tempPhone = tempPhone.replace("+7", "8");
		}
		Cursor dbCursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			// A comparison with NULL is never true in SQL. Without the IS NULL branch, rows that
			// have no server id would be dropped along with the 'ClientDelete' ones.
			dbCursor = db.query(
					"Contact",
					new String[] { "ContactID", "headImgServerUrl" },
					"(PrimaryPhone=? OR PrimaryPhone=? OR PrimaryPhone=? ) AND (ServerContactID!=? OR ServerContactID IS NULL) AND MyProfileID=?",
					new String[] {
							number,
							modPhone,
							tempPhone,
							"ClientDelete",
							AASManager.getInstence()
									.getUserInfo().getUserid() }, null, null, null);
			if (dbCursor != null) {
				if (dbCursor.moveToFirst()) {
					while (!dbCursor.isAfterLast()) {
						ContactBean contact = new ContactBean();
						String contactId = StringUtil.getString(dbCursor.getString(dbCursor.getColumnIndex("ContactID")));
						String headUrl = StringUtil.getString(dbCursor.getString(dbCursor.getColumnIndex("headImgServerUrl")));
						contact.setPeopleId(Long.parseLong(contactId));
						contact.setPhotoUrl(headUrl);
						contactlsit.add(contact);
						dbCursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbCursor != null) {
				dbCursor.close();
			}
		}

		return contactlsit;
	}

	/**
	 * 根据来源获取联系人id集合
	 * 
	 * @param typeList 来源列表，每项为"账户名^账户类型"
	 * @return 联系人id集合，typeList为空时返回null
	 */
	public List<String> getContactIdByType(List<String> typeList) {

		// typeList must not be null. An empty list yields null, while a list with no matches
		// yields an empty list.
		if (typeList.size() <= 0) {
			return null;
		}
		List<String> cidList = new ArrayList<String>();

		Cursor cursor = null;
		try {
			int i = 0;
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			// The where clause is built as text and passed to query with no selection args, so
			// every value is embedded as a literal. Names and types have their single quotes
			// doubled to remain valid SQL.
			String sql = "MyProfileID = '"
					+ AASManager.getInstence().getUserInfo().getUserid()
					+ "' ";

			// If any entry mentions LocalPhoneBook, the filter widens to three cases: rows with no
			// account, rows whose account_name is none of the device accounts, and rows matching
			// the listed accounts.
			boolean isNeedFliterLocalPhoneBook = false;
			for (String tmp : typeList) {
				if(tmp.contains("LocalPhoneBook")){
					isNeedFliterLocalPhoneBook = true;
					break;
				}
			}
			if(isNeedFliterLocalPhoneBook){
				// 本地通讯录：无账户或不属于已知账户的联系人
				sql += " AND (";
				sql += "account_name is NULL ";
				List<Account> allAu=ContactMergeLogic.getInstance().getAllAccounts();
				
				if(allAu.size()>0){
					sql += " OR account_name NOT IN (";
					for(int j=0;j<allAu.size();j++){
						// Accounts of type LocalPhoneBook are left out of the NOT IN list, so
						// their contacts count as local.
						if("LocalPhoneBook".compareTo(allAu.get(j).type)!=0){
							sql+="'"+allAu.get(j).name.replace("'", "''")+"'";
						}else{
							continue;
						}
						if(j<allAu.size()-1){
							sql+=", ";
						}
					}
					sql+=") ";
				}
				if (typeList.size() > 0) {

					sql += " OR (account_name IN (";
					for (i = 0; i < typeList.size(); i++) {
						String typeNameTmp = typeList.get(i);
						String filterStr="";
						if(typeNameTmp.contains("^")){
							filterStr=typeNameTmp.substring(0,
									typeNameTmp.indexOf("^"));
						}
						sql += "'" + filterStr.replace("'", "''") + "'";
						if (i < typeList.size() - 1) {
							sql += ", ";
						}
					}
					sql += ") ";
					// Names and types are matched as two independent IN lists, so a name from one
					// entry paired with a type from another entry also matches.
					sql += " AND account_type IN (";
					for (i = 0; i < typeList.size(); i++) {
						String typeNameTmp = typeList.get(i);
						String filterStr="";
						if(typeNameTmp.contains("^")){
							filterStr=typeNameTmp.substring(
									typeNameTmp.indexOf("^")+1);
						}
						sql += "'" + filterStr.replace("'", "''") + "'";
						if (i < typeList.size() - 1) {
							sql += ", ";
						}
					}
					sql += ") ";
				}
				sql+="))";
			}else{
				sql += " AND ";
				if (typeList.size() > 0) {

					sql += "account_name IN (";
					for (i = 0; i < typeList.size(); i++) {
						String typeNameTmp = typeList.get(i);
						String filterStr="";
						if(typeNameTmp.contains("^")){
							filterStr=typeNameTmp.substring(0,
									typeNameTmp.indexOf("^"));
						}
						sql += "'" + filterStr.replace("'", "''") + "'";
						if (i < typeList.size() - 1) {
							sql += ", ";
						}
					}
					sql += ") ";
					sql += " AND account_type IN (";
					for (i = 0; i < typeList.size(); i++) {
						String typeNameTmp = typeList.get(i);
						String filterStr="";
						if(typeNameTmp.contains("^")){
							filterStr=typeNameTmp.substring(
									typeNameTmp.indexOf("^")+1);
						}
						sql += "'" + filterStr.replace("'", "''") + "'";
						if (i < typeList.size() - 1) {
							sql += ", ";
						}
					}
					sql += ") ";
				}
			}
			// Rows marked 'ClientDelete' are not filtered here.
			cursor = db.query("Contact",
					new String[] { "ContactID" }, sql, null, null,
					null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						String id = cursor.getString(cursor
								.getColumnIndex("ContactID"));
						cidList.add(id);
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
		return cidList;
	}

	public synchronized ContactBean getContactIdByUserId(String UserId) {
		Cursor cursor = null;
		ContactBean contactBean = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			cursor = db
					.query("Contact",
							null,
							"UserID=? AND MyProfileID=?",
							new String[] {
									UserId,
									AASManager
											.getInstence().getUserInfo()
											.getUserid() }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				contactBean = parseContact(cursor).get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return contactBean;
	}

	public synchronized List<Long> getContactIdListByUserId(String UserId) {
		// Returns null for an empty UserId, for no matching rows and on error. A non-null result
		// always holds at least one id.
		if (StringUtil.isNullOrEmpty(UserId)) {
			return null;
		}

		Cursor cursor = null;
		List<Long> contactIdList = new ArrayList<Long>();
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			cursor = db.query("Contact",
					new String[] { "ContactID" },
					"UserID=? AND MyProfileID=?",
					new String[] {
							UserId,
							AASManager.getInstence()
									.getUserInfo().getUserid() }, null, null,
					null);
			if ((cursor != null) && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					contactIdList.add(Long.valueOf(cursor.getLong(0)));
					cursor.moveToNext();
				}
				return contactIdList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public synchronized List<ContactIdAndNameInfoBean> getContactInfoByPhone(
			String Phone) {

		List<ContactIdAndNameInfoBean> simpleList = null;
		Cursor cursor = null;
		// The WHERE on ct columns drops contacts that have no ContactData match. The result holds
		// one entry per matching data row.
		String sql = "select cn.contactid as cid, cn.displayname as disname from contact cn"
				+ " left join contactdata ct on cn.contactid = ct.contactid where ct.MyProfileID = ?";
		sql += " and ct.formated_number = ?";
		sql += " and (cn.ServerContactID != 'ClientDelete'";
		sql += " or cn.ServerContactID is null)";
		String[] args = new String[] {
				AASManager.getInstence().getUserInfo().getUserid(), Phone };

		try {
			cursor = dbHelper.getReadOnlySQLiteDatabase().rawQuery(sql, args);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// The list is created on the first row, so null means either no match or an
					// error before that row.
					if (simpleList == null) {
						simpleList = new ArrayList<ContactIdAndNameInfoBean>();
					}
					ContactIdAndNameInfoBean simpleBean = new ContactIdAndNameInfoBean();
					String cid = cursor.getString(cursor
							.getColumnIndex("cid"));
					String disname = cursor.getString(cursor
							.getColumnIndex("disname"));
					simpleBean.setContactId(Long.parseLong(cid));
					simpleBean.setName(disname);
					simpleBean.setNumber(Phone);
					simpleList.add(simpleBean);
				} while (cursor.moveToNext());
				return simpleList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return simpleList;
	}

	public synchronized List<ContactBean> getContactListByEmail(String email) {
		Cursor cursor = null;
		List<ContactBean> mContactBeanList = null;		
		// Results are ordered by SimpleSortKey. Returns null when nothing matches or on error.
		String sql = "SELECT * FROM Contact WHERE email=? and MyProfileID=?"
				+" AND (ServerContactID !=? OR ServerContactID IS NULL)"
				+ " ORDER BY SimpleSortKey ASC";
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			cursor = db.rawQuery(sql, new String[] {
					email,
					AASManager.getInstence().getUserInfo().getUserid(),
					"ClientDelete" });

			if (cursor != null && cursor.moveToFirst()) {
				mContactBeanList = parseDisplayContact(cursor);
			}

			return mContactBeanList;
		} catch (Exception e) {
			e.printStackTrace();
			return mContactBeanList;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

    public synchronized String getContactPhoto(long contactId) {
        String result = null;
        StringBuilder where1 = new StringBuilder();
        // Reads the platform contacts provider, not the local database. In RawContactsEntity, _id
        // is the raw contact id, and data15 of a photo row holds the image bytes.
        where1.append("deleted = '0' and mimetype='vnd.android.cursor.item/photo'");
        where1.append(" and _id=?");

        Cursor cursor = null;
        try {

            cursor = RalroVikDroid.getContext().getContentResolver().query(
                    ContactsContract.RawContactsEntity.CONTENT_URI,  
                    new String[] {"data15"},
                    where1.toString(),
                    new String[] { String.valueOf(contactId) }, null);
            if (cursor.moveToFirst()) {
                byte[] photoData = cursor.getBlob(cursor
                        .getColumnIndex("data15"));
                // An empty or missing blob yields null, and so does any exception.
                if (photoData != null && photoData.length > 0) {
                    result = PimInfo.compressPhoto(photoData);
                }
            }
        } catch (Exception e) {
            Log.i("");
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    /**
     * Delegates to the provider lookup above.
     */
    public synchronized String getContactPhoto(long contactId,
            final SQLiteDatabase db) {
        String photoBase64Content = null;
        photoBase64Content = getContactPhoto(contactId);
        return photoBase64Content;
    }

}
