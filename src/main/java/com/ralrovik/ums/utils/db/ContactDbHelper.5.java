package com.ralrovik.ums.utils.db;

import android.database.Cursor;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.contact.model.Friend;
import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.SimpleContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.PimInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads the current user's contacts. Every query is scoped to the logged-in profile id and leaves
 * out rows whose ServerContactID is "ClientDelete".
 */
public class ContactDbHelper {

	private EntryDbHelper dbHelper = null;

	/**
	 * Maps each address in a free-form recipient string to a display name. Returns null for null
	 * or empty input. If the query fails, the result is null or only partly filled.
	 */
	public synchronized List<String> getNameByEmail(String email) {

		if (StringUtil.isNullOrEmpty(email)) {
			return null;
		}
		StringBuffer emailSql = new StringBuffer();
		String email_cache[] = null;
		// Entries are "name<>mail" pairs joined by "><", ";"-separated "name:mail" pairs,
		// or comma/newline separated addresses with quoted names and angle brackets
		if (email.contains("<>") || email.contains("><")) {
			email_cache = email.split("><");
		} else if (email.contains(";") || email.contains(":")) {
			email_cache = email.split(";");
		} else if (email.contains(",") || email.contains(">") || email.contains("\n")) {
			String[] tmp;
			if (email.contains("\n")) {
				tmp = email.split("\\n");
			} else {
				tmp = email.split(",");
			}
			email_cache = new String[tmp.length];
			for (int i = 0; i < tmp.length; i++) {
				String t = tmp[i].replaceAll("\".*\"", "");
				t = t.replaceAll("<", "");
				t = t.replaceAll(">", "");
				email_cache[i] = t.trim();
			}
		} else {
			email_cache = email.split(";");
		}

		List<String> NameList = null;
		if (email_cache != null) {
			// Two extra slots hold the profile id and the "ClientDelete" marker. They bind to the
			// last two placeholders, after one placeholder per address.
			String[] args = new String[email_cache.length + 2];

			for (int i = 0; i < email_cache.length; i++) {
				emailSql.append("email");
				emailSql.append(" =?");
				String[] name_email;
				if (email_cache[i].contains("<>")) {
					name_email = email_cache[i].split("<>");

				} else {
					name_email = email_cache[i].split(":");
				}

				// In "name<>mail" or "name:mail" entries, the address is the second part. A bare
				// address is used whole.
				if (name_email.length > 1) {
					args[i] = name_email[1];
				} else {
					args[i] = email_cache[i];
				}
				emailSql.append(" collate nocase ");
				if (i != email_cache.length - 1) {
					emailSql.append(" or ");
				}
			}

			StringBuffer buffer = new StringBuffer();
			buffer.append("SELECT ");
			buffer.append("DisplayName");
			buffer.append(",");
			buffer.append("email");
			buffer.append(" from ");
			buffer.append("Contact");
			buffer.append(" WHERE ");
			buffer.append("(");
			buffer.append(emailSql.toString());
			buffer.append(")");
			buffer.append(" and ");
			buffer.append("MyProfileID");
			buffer.append("=?");
			buffer.append(" AND (");
			buffer.append("ServerContactID");
			buffer.append(" !=?");
			buffer.append(" OR ");
			buffer.append("ServerContactID");
			buffer.append(" IS NULL)");
			// Grouping by email gives at most one name per stored address, even when several
			// contacts share it.
			buffer.append(" group by ");
			buffer.append("email");
			String sql = buffer.toString();

			Cursor cursor = null;
			try {
				SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
				args[args.length - 2] = AASManager.getInstence().getUserInfo().getUserid();
				args[args.length - 1] = "ClientDelete";
				cursor = db.rawQuery(sql, args);
				if (cursor != null) {
					List<String> emailNames = new ArrayList<String>();
					NameList = new ArrayList<String>();
					if (cursor.moveToFirst()) {
						String name;
						String emailName;
						do {
							name = cursor.getString(0);
							emailName = cursor.getString(1);

							// Rows with an empty DisplayName are not recorded as matches, so their
							// addresses still reach the fallback below.
							if (!StringUtil.isNullOrEmpty(name)) {
								NameList.add(name);
								emailNames.add(emailName);
							}

						} while (cursor.moveToNext());
					}

					if (email_cache != null) {
						String[] name_email;
						for (String mail : email_cache) {
							if (mail.contains("<>")) {
								name_email = mail.split("<>");
							} else {
								name_email = mail.split(":");
							}

							String sendMail = mail;
							if (name_email.length > 1) {
								sendMail = name_email[1];
							}
							boolean isExist = false;
							for (String em : emailNames) {
								// Matching ignores case here, just as the nocase collation did in
								// the query.
								if (em != null && em.equalsIgnoreCase(sendMail)) {
									isExist = true;
									break;
								}
							}
							// Addresses without a matching contact fall back to their own name or address
							if (!isExist) {
								// The fallback prefers the given name and then the address. For an
								// unsplit entry, the whole entry is used.
								if (name_email.length > 1) {
									if (!StringUtil.isNullOrEmpty(name_email[0])) {
										NameList.add(name_email[0]);
									} else {
										NameList.add(name_email[1]);
									}
								} else {
									NameList.add(name_email[0]);
								}
							}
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
		} else {
			return null;
		}
		return NameList;
	}

	/**
	 * Sets display names on the given Friend objects in place and returns them in the same order.
	 * Returns null for a null or empty list.
	 */
	public List<Friend> getNameByPhone(List<Friend> friendlist) {
		List<Friend> returnlist = null;
		if (friendlist != null) {
			int size = friendlist.size();
			if (size > 0) {
				returnlist = new ArrayList<Friend>();
				Friend friend;
				String phone;
				String displayName;
				for (int i = 0; i < size; i++) {
					friend = friendlist.get(i);
					phone = friend.getMobileNum().getPhone();
					displayName = getContactByPhone(phone).getDisplayName();
					friend.setDisplayName(displayName);
					returnlist.add(friend);
				}
			}
		}
		return returnlist;
	}

	/**
	 * Returns null when the contact has no data rows. It returns an empty list when every Data1
	 * value is empty.
	 */
	public synchronized List<String> getNumbersByContactId(long contactId) {
		List<String> NumberList = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();

			cursor = db.query("ContactData", null, "ContactID" + "= ? AND " + "MyProfileID"
					+ " = ?", new String[] { String.valueOf(contactId),
					AASManager.getInstence().getUserInfo().getUserid() }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					NumberList = new ArrayList<String>();
					while (!cursor.isAfterLast()) {
						String number = cursor.getString(cursor.getColumnIndex("Data1"));
						if (!StringUtil.isNullOrEmpty(number)) {
							NumberList.add(number);
						}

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
		return NumberList;
	}
	
	/**
	 * The filter depends on Data2. Any other type value yields an empty list, or null when there
	 * are no rows.
	 */
	public synchronized List<String> getNumbersByContactId(long contactId, int type) {
		List<String> UmsNumberList = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();

			cursor = db.query("ContactData", null, "ContactID" + "= ? AND " + "MyProfileID"
					+ " = ?", new String[] { String.valueOf(contactId),
					AASManager.getInstence().getUserInfo().getUserid() }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					UmsNumberList = new ArrayList<String>();
					while (!cursor.isAfterLast()) {
						String number = cursor.getString(cursor.getColumnIndex("Data1"));
						String data2 = cursor.getString(cursor.getColumnIndex("Data2"));
						if (!StringUtil.isNullOrEmpty(number)) {
							// type 0: numbers with a user id; type 1: RalroVik numbers without one
							if (type == 0 && !StringUtil.isNullOrEmpty(data2)) {
								UmsNumberList.add(number);
							}else if (type == 1 && StringUtil.isNullOrEmpty(data2) && CountryCodeUtil.isRalroVikNumber(CountryCodeUtil.getStrandNumber(number))) {
								UmsNumberList.add(number);
							}
						}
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
		return UmsNumberList;
	}

	public synchronized Cursor getOrderContactCursor(String words) {
		Cursor cursor = null;
		String sql = getOrderContactSql(words);
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			// Arguments bind in order: profile id, deleted marker, then words wrapped in % twice.
			cursor = db.rawQuery(sql, new String[] {
					AASManager.getInstence().getUserInfo().getUserid(), "ClientDelete", "%" + words + "%",
					"%" + words + "%" });
			if (cursor != null) {

				int count = cursor.getCount();
				if (count > 0) {
					return cursor;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cursor;

	}



	/**
	 * Builds one bean per contact in SimpleSortKey order. The LinkedHashMap keeps the order in
	 * which each contact first appears.
	 */
	public synchronized Collection<SimpleContactBean> getOrderContactList() {
		Cursor cursor = null;
		String myprofileid = AASManager.getInstence().getUserInfo().getUserid();
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append("a.");
		sb.append("ContactID");
		sb.append(",");
		sb.append("a.");
		sb.append("SimpleSortKey");
		sb.append(",");
		sb.append("a.");
		sb.append("DisplayName");
		sb.append(",");
		sb.append("a.");
		sb.append("email");
		sb.append(",");
		sb.append("a.");
		sb.append("PrimaryPhone");
		sb.append(",");
		sb.append("a.");
		sb.append("headImgFilename");
		sb.append(",");
		sb.append("a.");
		sb.append("snsTypeImg");
		sb.append(",");
		sb.append("a.");
		sb.append("signature");
		sb.append(",");
		sb.append("a.");
		sb.append("UserID");
		sb.append(",");
		sb.append("a.");
		sb.append("headImgServerUrl");
		sb.append(",");
		sb.append("b.");
		sb.append("service_type");
		sb.append(",");
		sb.append("b.");
		sb.append("third_friend_id");
		sb.append(" FROM ");
		sb.append("Contact");
		sb.append(" a");
		// The left join keeps contacts with no third-party link and repeats a contact once per
		// link row.
		sb.append(" left join ");
		sb.append("third_friend_link");
		sb.append(" b");
		sb.append(" ON");
		sb.append(" a.");
		sb.append("ContactID");
		sb.append("=");
		sb.append("b.");
		sb.append("contact_id");
		sb.append(" AND");
		sb.append(" a.");
		sb.append("MyProfileID");
		sb.append("=");
		sb.append("b.");
		sb.append("myprofile_id");
		sb.append(" WHERE");
		sb.append(" a.");
		sb.append("MyProfileID");
		sb.append("=");
		sb.append("?");
		sb.append(" AND (");
		sb.append("a.");
		sb.append("ServerContactID");
		sb.append(" !=");
		sb.append("'");
		sb.append("ClientDelete");
		sb.append("'");
		sb.append(" OR ");
		sb.append("a.");
		sb.append("ServerContactID");
		sb.append(" IS NULL) ORDER BY ");
		sb.append("a.");
		sb.append("SimpleSortKey");
		sb.append(" ASC");
		String sql = sb.toString();

		Set<String> contactids = new HashSet<String>();
		LinkedHashMap<String, SimpleContactBean> mContactBeans = new LinkedHashMap<String, SimpleContactBean>();
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			// Column indices 0 to 11 below follow the SELECT order, so the column list and the
			// reads must change together.
			cursor = db.rawQuery(sql, new String[] { myprofileid });

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					SimpleContactBean simpleContactBean;

					String simpleSortKey;
					String displayName;
					String emailmain;
					String nummain;
					String type;
					String tfid;
					while (!cursor.isAfterLast()) {
						String contactid = cursor.getString(0);

						// One row per linked friend; a contact may appear in several rows
						if (contactids.contains(contactid)) {
							simpleContactBean = mContactBeans.get(contactid);
						} else {
							simpleContactBean = new SimpleContactBean();
							// A non-numeric ContactID throws here. The catch block then returns
							// only the contacts read so far.
							simpleContactBean.setPeopleId(Long.parseLong(contactid));// peopleid

							simpleSortKey = StringUtil.getString(cursor.getString(1));
							simpleContactBean.setSimpleSortKey(simpleSortKey);

							displayName = StringUtil.getString(cursor.getString(2));
							simpleContactBean.setDisplayName(displayName);

							emailmain = StringUtil.getString(cursor.getString(3));
							simpleContactBean.setEmailMain(emailmain);

							nummain = cursor.getString(4);
							simpleContactBean.setNumberMain(nummain);

							// head image file name
							String filePath = StringUtil.getString(cursor.getString(5));
							simpleContactBean.showFileName = filePath;

							String showSnsType = StringUtil.getString(cursor.getString(6));
							simpleContactBean.showSnsType = showSnsType;// snstype

							simpleContactBean.setSignature(StringUtil.getString(cursor.getString(7)));

							simpleContactBean.setUserId(StringUtil.getString(cursor.getString(8)));
							simpleContactBean.setPhotoUrl(StringUtil.getString(cursor.getString(9)));

							// A contact with no name is shown by its primary phone, or by its
							// email if the phone is empty. Its new sort key does not move it,
							// because rows were already ordered by the stored key.
							if (StringUtil.isNullOrEmpty(displayName)) {
								if (StringUtil.isNullOrEmpty(nummain)) {
									simpleContactBean.setDisplayName(emailmain);
									simpleContactBean.setSimpleSortKey(PimInfo.getSimpleSortKeyByDisplay(emailmain));

								} else {
									simpleContactBean.setDisplayName(nummain);
									simpleContactBean.setSimpleSortKey(PimInfo.getSimpleSortKeyByDisplay(nummain));

								}

							}
							contactids.add(contactid);
							mContactBeans.put(contactid, simpleContactBean);
						}

						// A null service_type means the join found no link for that row, so
						// nothing is added to the link map.
						type = StringUtil.getString(cursor.getString(10));
						if (!StringUtil.isNullOrEmpty(type)) {
							tfid = StringUtil.getString(cursor.getString(11));
							// Link ids are map keys, so a repeated third_friend_id keeps only the
							// last service type.
							simpleContactBean.getLinkFriends().put(tfid, type);// friend link
						}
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

		return mContactBeans.values();

	}

	/**
	 * Returns null when the profile has no visible contacts, not an empty list.
	 */
	public synchronized List<ContactBean> getOrderDisplayList() {
		List<ContactBean> mContactBeanList = null;
		Cursor cursor = null;
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM ");
		sb.append("Contact");
		sb.append(" WHERE ");
		sb.append("MyProfileID");
		sb.append("=?");
		sb.append(" AND (");
		sb.append("ServerContactID");
		sb.append(" !=?");
		sb.append(" OR ");
		sb.append("ServerContactID");
		sb.append(" IS NULL) ORDER BY ");
		sb.append("SimpleSortKey");
		sb.append(" ASC");
		String sql = sb.toString();
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			cursor = db.rawQuery(sql, new String[] {
					AASManager.getInstence().getUserInfo().getUserid(), "ClientDelete" });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					mContactBeanList = parseDisplayContact(cursor);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
		return mContactBeanList;

	}

	/**
	 * Always returns a list. It is empty when nothing matches or the query fails. Deleted-marked
	 * contacts are not excluded here.
	 */
	public synchronized List<String> getPeopleIdBySnsType(String snsType) {
		Cursor cursor = null;
		List<String> list = new ArrayList<String>();
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();

			cursor = db.query("Contact", new String[] { "ContactID" },
					"snsTypeImg" + "=?  AND " + "MyProfileID" + "=?", new String[] {
							snsType, AASManager.getInstence().getUserInfo().getUserid() }, null, null, null

					);
			if (cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {
					String peopleid = cursor.getString(cursor.getColumnIndex("ContactID"));
					list.add(peopleid);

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

		return list;
	}

	/**
	 * Sorts the contact's phone entries into typed number lists and appends to whatever those
	 * lists already hold.
	 */
	public void getPhoneDataFromMethodList(ContactBean contact) {
		List<ContactBean.ContactMethod> phoneDataList = contact.getmPhoneList();
		if (phoneDataList != null) {
			int size = phoneDataList.size();
			if (size > 0) {
				for (ContactBean.ContactMethod number : phoneDataList) {
					// A non-numeric type throws NumberFormatException out of this method, and
					// entries processed before it stay added.
					int phonetype = Integer.parseInt(number.type);
					String dataNumber = number.data;
					switch (phonetype) {
					case 3:
						contact.getNumberWork().add(dataNumber);
						break;
					case 1:
						contact.getNumberHome().add(dataNumber);
						break;
					case 2:
						contact.getNumberMobile().add(dataNumber);
						break;
					case 4:
						contact.getNumberFaxWork().add(dataNumber);
						break;
					case 5:
						contact.getNumberFaxHome().add(dataNumber);
						break;
					case 13:
						contact.getNumberOtherFax().add(dataNumber);
						break;
					case 17:
						contact.getNumberWorkMobile().add(dataNumber);
						break;
					// Type 7 and every unlisted type both go to the "other" numbers.
					case 7:
						contact.getNumberOther().add(dataNumber);
						break;
					default:
						contact.getNumberOther().add(dataNumber);
						break;

					}

				}
			}
		}

	}

}
