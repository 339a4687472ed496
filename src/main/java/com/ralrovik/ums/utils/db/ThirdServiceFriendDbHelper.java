/*
 * Stores and reads the current user's friends from third-party social and IM services in the table
 * third_service_friend, using one shared instance backed by EntryDbHelper. Every row is scoped by
 * myprofile_id, which each method reads from AASManager on each call rather than caching. Friend
 * lists from the network are merged through the update*Friend methods: each looks up the row by
 * friend id and service type, inserts it when absent, or rewrites it by _id. When the photo URL
 * has changed, the in-memory friend is marked with the UPDATE sentinel, and the stored photo is
 * then cleared so photo queries return that row again. Other queries join third_friend_link to
 * group friends by linked contact or to list unlinked ones. parseThirdFriend reads select-star
 * rows by position, so the column order and the *_INDEX constants must stay in step.
 */
package com.ralrovik.ums.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.contact.model.ThirdServiceFriend;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.model.MatchBean;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.ImFriend;
import com.ralrovik.ums.utils.transport.sns.model.Entry;
import com.ralrovik.ums.utils.transport.sns.model.FriendList;
import com.ralrovik.ums.utils.transport.sns.model.Person;
import com.ralrovik.ums.utils.transport.sns.model.UserBean;
import com.ralrovik.ums.utils.transport.sns.model.response.od.Addresses;
import com.ralrovik.ums.utils.transport.sns.model.response.od.OdFriendList;
import com.ralrovik.ums.utils.transport.sns.model.response.od.OdPerson;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.Location;
import com.ralrovik.ums.utils.transport.sns.model.response.vk.VkFriendList;
import com.ralrovik.ums.utils.transport.sns.model.response.vk.VkPerson;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Most public methods are synchronized on the single instance, so callers serialize on it; a few
 * are not. Nearly every method obtains the database from dbHelper and calls free() afterwards.
 * Methods that take an SQLiteDatabase argument leave freeing to their caller.
 */
public class ThirdServiceFriendDbHelper {
	public static final String THIRD_SERVICE_FRIEND_TABLE_NAME = "third_service_friend";

	/**
	 * The order of columns here fixes the positions that the *_INDEX constants rely on. For
	 * example, _id is 0, third_friend_id is 2 and od_user_id is 33. A new column must be appended
	 * and given a matching index, or parseThirdFriend will read the wrong fields. The meaning of
	 * data1, data2 and data3 depends on the service type: for "twitter" they hold follow markers
	 * and status, and for IM types they hold a name and an account.
	 */
	public static final String CREATE_THIRD_SERVICE_FRIEND_TABLE = "create table "
			+ THIRD_SERVICE_FRIEND_TABLE_NAME + "(_id integer primary key,"
			+ "myprofile_id TEXT," + "third_friend_id TEXT,"
			+ "service_type TEXT," + "friend_photo_url TEXT,"
			+ "friend_photo_base TEXT," + "friend_photo_version TEXT,"
			+ "friend_display_name TEXT," + "friend_firstname TEXT,"
			+ "friend_lastname TEXT," + "friend_simple_sortkey TEXT,"
			+ "friend_signature TEXT," + "friend_email TEXT,"
			+ "friend_phone_number TEXT," + "friend_language TEXT,"
			+ "friend_gender TEXT," + "friend_birthday TEXT,"
			+ "added_contact_id TEXT," + "friend_aimid TEXT,"
			+ "friend_state TEXT," + "friend_about TEXT,"
			+ "friend_friendlyname TEXT," + "is_friend INT,"
			+ "is_favorite INT," + "profile_url TEXT," + "address TEXT,"
			+ "followers_count INT," + "friends_count INT," + "country TEXT,"
			+ "city TEXT," + "data1 TEXT," + "data2 TEXT," + "data3 TEXT,"
			+ "od_user_id TEXT" + " )";

	/**
	 * Column names, used both when building SQL strings and as ContentValues keys. They must match
	 * the CREATE statement above exactly.
	 */
	public static final String ID = "_id";
	public static final String MYPROFILE_ID = "myprofile_id";
	public static final String THIRD_FRIEND_ID = "third_friend_id";
	public static final String THIRD_SERVICE_TYPE = "service_type";
	public static final String THIRD_FRIEND_PHOTO_URL = "friend_photo_url";
	public static final String THIRD_FRIEND_PHOTOBASE = "friend_photo_base";
	public static final String THIRD_FRIEND_PHOTO_VERSION = "friend_photo_version";
	public static final String THIRD_FRIEND_DISPLAY_NAME = "friend_display_name";
	public static final String THIRD_FRIEND_FIRSTNAME = "friend_firstname";
	public static final String THIRD_FRIEND_LASTNAME = "friend_lastname";
	public static final String THIRD_FRIEND_SIMPLE_SORTKEY = "friend_simple_sortkey";
	public static final String THIRD_FRIEND_SIGNATURE = "friend_signature";
	public static final String THIRD_FRIEND_EMAIL = "friend_email";
	public static final String THIRD_FRIEND_PHONE_NUMBER = "friend_phone_number";
	public static final String THIRD_FRIEND_LANGUAGE = "friend_language";
	public static final String THIRD_FRIEND_GENDER = "friend_gender";
	public static final String THIRD_FRIEND_BIRTHDAY = "friend_birthday";
	public static final String ADDED_CONTACT_ID = "added_contact_id";
	public static final String THIRD_FRIEND_AIMID = "friend_aimid";
	public static final String THIRD_FRIEND_STATE = "friend_state";
	public static final String THIRD_FRIEND_ABOUT = "friend_about";
	public static final String THIRD_FRIEND_FRIENDLYNAME = "friend_friendlyname";
	public static final String DATA1 = "data1";
	public static final String DATA2 = "data2";
	public static final String DATA3 = "data3";
	public static final String THIRD_IS_FRIEND = "is_friend";
	public static final String THIRD_IS_FAVORITE = "is_favorite";
	public static final String PROFILE_URL = "profile_url";
	public static final String ADDRESS = "address";
	public static final String FOLLOWERS_NUM = "followers_count";
	public static final String FRIENDS_NUM = "friends_count";
	public static final String FRIENDS_COUNTRY = "country";
	public static final String FRIENDS_CITY = "city";
	public static final String OD_USER_ID = "od_user_id";

	/**
	 * UPDATE is only an in-memory marker on ThirdServiceFriend.photobase; updateThirdFriend turns
	 * it into an empty stored photo. FOLLOWERS is stored in data1, and FOLLOWING or NOT_FOLLOWING
	 * in data2, of "twitter" rows.
	 */
	public static final String UPDATE = "update";
	public static final String FOLLOWERS = "followers";
	public static final String FOLLOWING = "following";
	public static final String NOT_FOLLOWING = "not_following";

	/**
	 * Positional indexes into a select-star row of third_service_friend, in CREATE order. They
	 * also hold for the join in queryFriend, because x.* comes before the extra contact_id column.
	 */
	private static final int ID_INDEX = 0;
	private static final int MYPROFILE_ID_INDEX = 1;
	private static final int THIRD_FRIEND_ID_INDEX = 2;
	private static final int THIRD_SERVICE_TYPE_INDEX = 3;
	private static final int THIRD_FRIEND_PHOTO_URL_INDEX = 4;
	private static final int THIRD_FRIEND_PHOTOBASE_INDEX = 5;
	private static final int THIRD_FRIEND_PHOTO_VERSION_INDEX = 6;
	private static final int THIRD_FRIEND_DISPLAY_NAME_INDEX = 7;
	private static final int THIRD_FRIEND_FIRSTNAME_INDEX = 8;
	private static final int THIRD_FRIEND_LASTNAME_INDEX = 9;
	private static final int THIRD_FRIEND_SIMPLE_SORTKEY_INDEX = 10;
	private static final int THIRD_FRIEND_SIGNATURE_INDEX = 11;
	private static final int THIRD_FRIEND_EMAIL_INDEX = 12;
	private static final int THIRD_FRIEND_PHONE_NUMBER_INDEX = 13;
	private static final int THIRD_FRIEND_LANGUAGE_INDEX = 14;
	private static final int THIRD_FRIEND_GENDER_INDEX = 15;
	private static final int THIRD_FRIEND_BIRTHDAY_INDEX = 16;
	private static final int ADDED_CONTACT_ID_INDEX = 17;
	private static final int THIRD_FRIEND_AIMID_INDEX = 18;
	private static final int THIRD_FRIEND_STATE_INDEX = 19;
	private static final int THIRD_FRIEND_ABOUT_INDEX = 20;
	private static final int THIRD_FRIEND_FRIENDLYNAME_INDEX = 21;
	private static final int THIRD_IS_FRIEND_INDEX = 22;
	private static final int THIRD_IS_FAVORITE_INDEX = 23;
	private static final int PROFILE_URL_INDEX = 24;
	private static final int ADDRESS_INDEX = 25;
	private static final int FOLLOWERS_NUM_INDEX = 26;
	private static final int FRIENDS_NUM_INDEX = 27;
	private static final int FRIENDS_COUNTRY_INDEX = 28;
	private static final int FRIENDS_CITY_INDEX = 29;
	private static final int DATA1_INDEX = 30;
	private static final int DATA2_INDEX = 31;
	private static final int DATA3_INDEX = 32;
	private static final int OD_USER_ID_INDEX = 33;

	/**
	 * Values stored in the INT columns is_favorite and is_friend. They are concatenated into
	 * several SQL strings and also bound as strings with String.valueOf.
	 */
	private static final int ISFAVOEITE = 1;
	private static final int NOFAVOEITE = 0;
	private static final int ISFRIEND = 1;
	private static final int NOTFRIEND = 0;

	/**
	 * The shared database helper. It is created once in the constructor and never replaced, so the
	 * null checks before free() always pass.
	 */
	private EntryDbHelper dbHelper;
	private static ThirdServiceFriendDbHelper singleton;

	/**
	 * The context argument is ignored; the application context from RalroVikDroid is used. Because
	 * the method is static synchronized, only one instance is ever created even with concurrent
	 * first calls.
	 */
	public synchronized static ThirdServiceFriendDbHelper getInstance(
			Context context) {
		if (singleton == null) {
			singleton = new ThirdServiceFriendDbHelper(
					RalroVikDroid.getContext());
		}
		return singleton;
	}

	private ThirdServiceFriendDbHelper(Context context) {
		this.dbHelper = EntryDbHelper.getInstance(RalroVikDroid.getContext());
	}

	/**
	 * Clears the added contact id of the friends linked to the given contact.
	 */
	synchronized public boolean clearContactId(String contactId) {

		try {
			ContentValues cv = new ContentValues();
			// An empty string is written rather than null. isAddToContact treats both empty and
			// null as "not added", so the row reads as unlinked afterwards.
			cv.put(ADDED_CONTACT_ID, "");
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			// The row must match both the contact id and the current profile. The method returns
			// true when at least one row was changed, and false when none matched or an exception
			// was caught.
			int i = db.update(THIRD_SERVICE_FRIEND_TABLE_NAME, cv,
					"(" + ADDED_CONTACT_ID + " IS NOT NULL AND "
							+ ADDED_CONTACT_ID + "=?) AND " + MYPROFILE_ID
							+ "=?",
					new String[] {
							contactId,
							AASManager.getInstence().getUserInfo().getUserid() });
			if (i > 0) {
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
		return false;
	}

	synchronized public void deleteAllFriend() {
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			// Removes the current profile's rows of every service type except "googletalk". That
			// type is written into the SQL as a literal rather than bound as an argument.
			db.delete(
					THIRD_SERVICE_FRIEND_TABLE_NAME,
					"("
							+ MYPROFILE_ID
							+ " =? or "
							+ MYPROFILE_ID
							+ " = null) and "
							+ THIRD_SERVICE_TYPE
							+ " != '"
							+ "googletalk" + "'",
					new String[] { AASManager.getInstence().getUserInfo()
							.getUserid() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
	}

	synchronized public void deleteAllThirdFriendForAccount(String account) {
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			// data3 holds the IM account that insertOrUpdateIMFriend stored when the row was
			// inserted. This therefore removes only the friends that came in through that account.
			db.delete(THIRD_SERVICE_FRIEND_TABLE_NAME, MYPROFILE_ID
					+ " =? and " + DATA3 + " = ?",
					new String[] {
							AASManager.getInstence().getUserInfo().getUserid(),
							account });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
	}

	synchronized public void deleteFriendById(String thirdFriendId) {
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			// Matches the friend id under any service type, so the same id stored for two services
			// is deleted from both.
			db.delete(THIRD_SERVICE_FRIEND_TABLE_NAME,
					"(" + MYPROFILE_ID + " =? or " + MYPROFILE_ID
							+ " = null) and " + THIRD_FRIEND_ID + " = ?",
					new String[] {
							AASManager.getInstence().getUserInfo().getUserid(),
							thirdFriendId });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
	}

	synchronized public void deleteFriendByIdAndType(String thirdFriendId,
			String serviceType) {
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			// Unlike deleteFriendById, the service type must match as well. A friend with the same
			// id under another service stays.
			db.delete(THIRD_SERVICE_FRIEND_TABLE_NAME,
					"(" + MYPROFILE_ID + " =? or " + MYPROFILE_ID
							+ " = null) and " + THIRD_FRIEND_ID + " = ? and "
							+ THIRD_SERVICE_TYPE + " = ?",
					new String[] {
							AASManager.getInstence().getUserInfo().getUserid(),
							thirdFriendId, serviceType });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
	}

	synchronized public void deleteFriendByType(String serviceType) {
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			// Removes all of the current profile's friends of one service type. The
			// third_friend_link table is not touched here, unlike deleteIMFriendByType.
			db.delete(THIRD_SERVICE_FRIEND_TABLE_NAME,
					"(" + MYPROFILE_ID + " =? or " + MYPROFILE_ID
							+ " = null) and " + THIRD_SERVICE_TYPE + " = ?",
					new String[] {
							AASManager.getInstence().getUserInfo().getUserid(),
							serviceType });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
	}

	synchronized public void deleteIMFriendByType(String serviceType) {
		try {
			// When there is no current user id, nothing is deleted and only free() runs.
			if (!StringUtil.isNullOrEmpty(AASManager.getInstence()
					.getUserInfo().getUserid())) {
				SQLiteDatabase db = dbHelper.getSQLiteDatabase();

				db.delete(ThirdServiceFriendDbHelper.THIRD_SERVICE_FRIEND_TABLE_NAME,
						ThirdServiceFriendDbHelper.MYPROFILE_ID + "= ? and "
								+ ThirdServiceFriendDbHelper.THIRD_SERVICE_TYPE
								+ "=?", new String[] {
								AASManager.getInstence().getUserInfo()
										.getUserid(), serviceType });

				// Also removes the link rows for the same profile and service type, so that no
				// link is left for friends that were just deleted.
				db.delete("third_friend_link",
						"myprofile_id" + "= ? and "
								+ "service_type"
								+ "=?", new String[] {
								AASManager.getInstence().getUserInfo()
										.getUserid(), serviceType });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
	}

	synchronized public void delNotFriendByType(String snsType) {
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			// Deletes rows still flagged NOTFRIEND. After setNotFriendByType has cleared the flag
			// and a resync has set it back to ISFRIEND through insertThirdFriend or
			// updateThirdFriend, this removes the friends the resync did not return.
			db.delete(THIRD_SERVICE_FRIEND_TABLE_NAME, MYPROFILE_ID
					+ "=? and " + THIRD_SERVICE_TYPE + " =? and "
					+ THIRD_IS_FRIEND + " = ?", new String[] {
					AASManager.getInstence().getUserInfo().getUserid(),
					snsType, String.valueOf(NOTFRIEND) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
	}

	synchronized public void delTwitterFriend() {
		try {
			ContentValues cv = new ContentValues();
			cv.put(DATA1, "");
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			// Rows are not deleted here. For "twitter" rows that carry the FOLLOWERS marker while
			// flagged NOTFRIEND, only data1 is cleared; the rest of the row stays.
			db.update(THIRD_SERVICE_FRIEND_TABLE_NAME, cv, MYPROFILE_ID
					+ "=? and " + THIRD_SERVICE_TYPE + "=? and " + DATA1
					+ "=? and " + THIRD_IS_FRIEND + "=?", new String[] {
					AASManager.getInstence().getUserInfo().getUserid(),
					"twitter",
					ThirdServiceFriendDbHelper.FOLLOWERS,
					String.valueOf(NOTFRIEND) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
	}

	synchronized public Map<String, String> getImageMapByType(String snsType) {
		// A ConcurrentHashMap rejects null keys and values, which the empty checks below also keep
		// out. When two rows share a friend id, the later row's URL overwrites the earlier one.
		Map<String, String> imgMap = new ConcurrentHashMap<String, String>();
		String sql = "select " + THIRD_FRIEND_ID + "," + THIRD_FRIEND_PHOTO_URL
				+ " from " + THIRD_SERVICE_FRIEND_TABLE_NAME + " where "
				+ THIRD_SERVICE_TYPE + "=? and " + MYPROFILE_ID + "=?";
		Cursor cur = null;
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(sql, new String[] { snsType,
					AASManager.getInstence().getUserInfo().getUserid() });
			if (cur != null && cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					String userid = cur.getString(cur
							.getColumnIndex(THIRD_FRIEND_ID));
					String imgUrl = cur.getString(cur
							.getColumnIndex(THIRD_FRIEND_PHOTO_URL));
					if (!StringUtil.isNullOrEmpty(userid)
							&& !StringUtil.isNullOrEmpty(imgUrl)) {
						imgMap.put(userid, imgUrl);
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

			this.dbHelper.free();
		}

		return imgMap;
	}

	synchronized public int queryFriendCountbyServiceType(String serviceType) {
		// Counts only rows flagged ISFRIEND for the current profile and the given type. The method
		// returns 0 when the query fails.
		String sql = "select count(*) from "
				+ THIRD_SERVICE_FRIEND_TABLE_NAME
				+ " where "
				+ MYPROFILE_ID
				+ " = ? and "
				+ THIRD_SERVICE_TYPE
				+ " = ? and "
				+ THIRD_IS_FRIEND + "=" + String.valueOf(ISFRIEND);
		Cursor cur = null;
		int count = 0;
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(
					sql,
					new String[] {
							AASManager.getInstence().getUserInfo().getUserid(),
							serviceType });
			if (cur != null && cur.moveToFirst()) {
				count = cur.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
		return count;
	}

	/**
	 * Not synchronized, unlike its neighbours; updateFavoriteByFriendId calls it before writing.
	 */
	public int getIsFavoriteByFriendId(String friendId,String serviceType){
		String sql = "select " + THIRD_IS_FAVORITE + " from "
				+ THIRD_SERVICE_FRIEND_TABLE_NAME + " where "
				+ THIRD_FRIEND_ID + "=? and " + THIRD_SERVICE_TYPE
				+ "=? and " + MYPROFILE_ID + "=?";
		Cursor cur = null;
		int isFavorite = 0;
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(sql, new String[] { friendId,
					serviceType,AASManager.getInstence().getUserInfo().getUserid() });
			if (cur != null && cur.moveToFirst()) {
				// The value is read as text and parsed. When no row matches, the method keeps 0. A
				// null column makes Integer.parseInt throw NumberFormatException, which is caught,
				// so 0 is returned then as well.
				String isfavo = cur.getString(cur
						.getColumnIndex(THIRD_IS_FAVORITE));
				isFavorite = Integer.parseInt(isfavo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
		return isFavorite;
	}

	synchronized public List<String> getNoPhotosURl() {
		List<String> urls = new ArrayList<String>();
		StringBuffer sql = new StringBuffer();
		// Selects friends whose stored photo is empty or null, meaning it still has to be
		// downloaded. That happens for new rows and for rows whose photo was reset by the UPDATE
		// marker.
		sql.append("SELECT ").append(THIRD_FRIEND_PHOTO_URL).append(" from ")
				.append(THIRD_SERVICE_FRIEND_TABLE_NAME).append(" where ")
				.append(MYPROFILE_ID).append("=? and (")
				.append(THIRD_FRIEND_PHOTOBASE).append("='' or ")
				.append(THIRD_FRIEND_PHOTOBASE)
				.append(" is null) and ").append(THIRD_IS_FRIEND)
				.append("=" + String.valueOf(ISFRIEND));

		LogUtil.i("tag", "sql = " + sql.toString());
		Cursor cur = null;
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(
					sql.toString(),
					new String[] { AASManager.getInstence().getUserInfo()
							.getUserid() });
			if (cur != null && cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					String thirdFriendPhotoUrl = cur
							.getString(cur
									.getColumnIndex(THIRD_FRIEND_PHOTO_URL));
					if (!StringUtil.isNullOrEmpty(thirdFriendPhotoUrl)) {
						// Duplicate URLs are dropped with a linear contains check. For example,
						// two friends sharing one avatar URL yield a single entry. The cost grows
						// quadratically with the row count.
						if (!urls.contains(thirdFriendPhotoUrl)) {
							urls.add(thirdFriendPhotoUrl);
						}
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
			this.dbHelper.free();
		}
		return urls;
	}

	synchronized public List<UserBean> getNoPhotosURlandId() {
		List<UserBean> users = new ArrayList<UserBean>();
		StringBuffer sql = new StringBuffer();
		// Uses the same selection as getNoPhotosURl but keeps one UserBean per row, holding the
		// id, URL and service type. There is no dedup and no empty-URL filter, so a row with a
		// null URL is still returned.
		sql.append("SELECT ").append(THIRD_FRIEND_PHOTO_URL).append(",")
				.append(THIRD_FRIEND_ID).append(",")
				.append(THIRD_SERVICE_TYPE).append(" from ")
				.append(THIRD_SERVICE_FRIEND_TABLE_NAME).append(" where ")
				.append(MYPROFILE_ID).append("=? and (")
				.append(THIRD_FRIEND_PHOTOBASE).append("='' or ")
				.append(THIRD_FRIEND_PHOTOBASE)
				.append(" is null) and ").append(THIRD_IS_FRIEND)
				.append("=" + String.valueOf(ISFRIEND));

		LogUtil.i("tag", "sql = " + sql.toString());
		Cursor cur = null;
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(
					sql.toString(),
					new String[] { AASManager.getInstence().getUserInfo()
							.getUserid() });
			if (cur != null && cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					UserBean user = new UserBean();
					String thirdFriendPhotoUrl = cur
							.getString(cur
									.getColumnIndex(THIRD_FRIEND_PHOTO_URL));
					String userid = cur.getString(cur
							.getColumnIndex(THIRD_FRIEND_ID));
					String serviceType = cur.getString(cur
							.getColumnIndex(THIRD_SERVICE_TYPE));

					user.setUserid(userid);
					user.setThumbnailUrl(thirdFriendPhotoUrl);
					user.setType(serviceType);

					users.add(user);
					cur.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			this.dbHelper.free();
		}
		return users;
	}

	synchronized public String getPhotoByThirdFriendId(String friendId) {
		String photobase = null;
		// Matches the friend id under any service type. If several rows match, the photo of the
		// first row the query returns is used. null means no row was found.
		String sql = "select " + THIRD_FRIEND_PHOTOBASE + " from "
				+ THIRD_SERVICE_FRIEND_TABLE_NAME + " where " + MYPROFILE_ID
				+ "= ? and " + THIRD_FRIEND_ID + "= ?";
		Cursor cur = null;
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(
					sql,
					new String[] {
							AASManager.getInstence().getUserInfo().getUserid(),
							friendId });
			if (cur != null && cur.moveToFirst()) {
				photobase = cur.getString(cur
						.getColumnIndex(THIRD_FRIEND_PHOTOBASE));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			this.dbHelper.free();
		}
		return photobase;
	}

	synchronized public String getPhotoByUrl(String url) {
		String photobase = null;
		// Looks the photo up by URL instead of by friend. With several friends sharing the URL,
		// the first row's photo is returned.
		String sql = "select " + THIRD_FRIEND_PHOTOBASE + " from "
				+ THIRD_SERVICE_FRIEND_TABLE_NAME + " where " + MYPROFILE_ID
				+ "= ? and " + THIRD_FRIEND_PHOTO_URL + "= ?";
		Cursor cur = null;
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(
					sql,
					new String[] { AASManager.getInstence().getUserInfo()
							.getUserid(), url });
			if (cur != null && cur.moveToFirst()) {
				photobase = cur.getString(cur
						.getColumnIndex(THIRD_FRIEND_PHOTOBASE));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			this.dbHelper.free();
		}
		return photobase;
	}

	public Pair<String, String> getPhotoUrlByFriendIdAndType(String friendId,
			String serviceType) {
		Pair<String, String> infoPair = null;

		// The Pair holds the signature first and the photo URL second. The method returns null
		// when no row matches or the query fails.
		String sql = "select " + THIRD_FRIEND_SIGNATURE + ","
				+ THIRD_FRIEND_PHOTO_URL + " from "
				+ THIRD_SERVICE_FRIEND_TABLE_NAME + " where " + MYPROFILE_ID
				+ "= ? and " + THIRD_FRIEND_ID + "= ? and "
				+ THIRD_SERVICE_TYPE + " = ?";

		Cursor cur = null;
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(sql, new String[] {
					AASManager.getInstence().getUserInfo().getUserid(),
					friendId, serviceType });
			if (cur != null && cur.moveToFirst()) {
				String signature = cur
						.getString(cur.getColumnIndex(THIRD_FRIEND_SIGNATURE));
				String photoUrl = cur.getString(cur
						.getColumnIndex(THIRD_FRIEND_PHOTO_URL));
				infoPair = new Pair<String, String>(signature, photoUrl);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			this.dbHelper.free();
		}
		return infoPair;
	}

	public boolean hasExistFriend(String jid) {
		boolean isExist = false;
		try {

			// Matches the id under any service type, unlike isExistThirdFriend, which also
			// requires the type.
			String sql = "SELECT " + THIRD_FRIEND_ID + " FROM "
					+ THIRD_SERVICE_FRIEND_TABLE_NAME + " WHERE "
					+ MYPROFILE_ID + "=? AND " + THIRD_FRIEND_ID + "=?";
			Cursor cur = null;
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(
					sql,
					new String[] {
							AASManager.getInstence().getUserInfo().getUserid(),
							jid });
			if (cur != null) {
				// A cursor positioned on a first row means at least one match exists.
				if (cur.moveToFirst() && !cur.isAfterLast()) {
					isExist = true;
				}
				cur.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
		return isExist;
	}

	synchronized public void insertFacebookFriendList(FriendList friendList) {
		if (friendList != null) {
			// Rows are written only when the result code equals 200001 and the list is non-empty;
			// any other code leaves the table unchanged.
			if (friendList.getResultCode() == 200001L) {
				if (friendList.getFriends() != null) {
					List<Person> persons = friendList.getFriends();
					int size = persons.size();
					LogUtil.i("friend", "facebook size == " + size);
					if (size > 0) {
						try {
							SQLiteDatabase db = this.dbHelper
									.getSQLiteDatabase();
							// All persons are merged in one transaction, which avoids a separate
							// commit per friend. isprofile is false, so unknown friends are
							// inserted rather than skipped.
							db.beginTransaction();
							for (int i = 0; i < size; i++) {
								Person person = persons.get(i);
								updateFBFriend(person, db, false);
							}
							db.setTransactionSuccessful();
							db.endTransaction();
						} catch (Exception e) {
							e.printStackTrace();
						}

						this.dbHelper.free();
					}
				}
			}
		}
	}

	synchronized public void insertOdFriendList(OdFriendList odfriendList) {
		if (odfriendList != null) {
			// Same flow as insertFacebookFriendList, with each person merged through
			// updateOdFriend.
			if (odfriendList.getResultCode() == 200001L) {
				List<OdPerson> persons = odfriendList.getPerson();
				int size = persons.size();
				if (size > 0) {
					try {
						SQLiteDatabase db = this.dbHelper
								.getSQLiteDatabase();
						db.beginTransaction();
						for (int i = 0; i < size; i++) {
							OdPerson person = persons.get(i);
							updateOdFriend(person, db, false);
						}
						db.setTransactionSuccessful();
						db.endTransaction();
					} catch (Exception e) {
						e.printStackTrace();
					}

					this.dbHelper.free();
				}
			}
		}
	}

	synchronized public void insertOrUpdateImageInfoByType(String imageUrl,
			String userid, String snsType) {

		try {
			ContentValues cv = new ContentValues();
			cv.put(THIRD_FRIEND_PHOTO_URL, imageUrl);
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			// The existence check uses this same db handle, so the check and the write happen in
			// one session.
			boolean isExist = isExistThirdFriend(userid, snsType, db);
			if (isExist) {
				db.update(THIRD_SERVICE_FRIEND_TABLE_NAME, cv, THIRD_FRIEND_ID
						+ "=? and " + THIRD_SERVICE_TYPE + "=? and "
						+ MYPROFILE_ID + "=?", new String[] { userid, snsType,
						AASManager.getInstence().getUserInfo().getUserid() });
			} else {
				// A new row created here carries only the ids, the type and the photo URL.
				// is_friend stays unset, so the friend queries that require is_friend=1 do not
				// return it.
				cv.put(THIRD_SERVICE_TYPE, snsType);
				cv.put(MYPROFILE_ID, AASManager.getInstence().getUserInfo()
						.getUserid());
				cv.put(THIRD_FRIEND_ID, userid);
				db.insert(THIRD_SERVICE_FRIEND_TABLE_NAME, null, cv);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
	}

	/**
	 * @return the number of updated rows or the id of the inserted row; 0 if an
	 *         exception occurred
	 */
	synchronized public long insertOrUpdateIMFriend(ImFriend thirdFriend,
			String serviceType) {
		long i = 0;
		ContentValues cv = new ContentValues();
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();

			// display_name
			if ("googletalk".equals(serviceType)
					|| "mail.ru.im".equals(serviceType)) {
				cv.put(DATA1, thirdFriend.getName());
			} else {
				// For "icq.im", the display name is written only when no row exists yet. An update
				// therefore keeps whatever display name is already stored.
				if ("icq.im".equals(serviceType)) {
					if (!isExistThirdFriend(thirdFriend.getJid(), serviceType,
							db)) {
						cv.put(THIRD_FRIEND_DISPLAY_NAME,
								thirdFriend.getName());
					}
				} else {
					cv.put(THIRD_FRIEND_DISPLAY_NAME, thirdFriend.getName());
				}
			}

			// data2
			if (("googletalk".equals(serviceType) && !thirdFriend
					.getName().endsWith("@gmail.com"))
					|| ("mail.ru.im".equals(serviceType) && !thirdFriend
							.getName().endsWith("@mail.ru")
							&& !thirdFriend.getName().endsWith("@bk.ru")
							&& !thirdFriend.getName().endsWith("@inbox.ru")
							&& !thirdFriend.getName().endsWith("@list.ru"))) {
				cv.put(DATA2, thirdFriend.getName());
			}

			// simple_sortkey
			if ("googletalk".equals(serviceType)
					|| "mail.ru.im".equals(serviceType)) {
				cv.put(THIRD_FRIEND_SIMPLE_SORTKEY, StringUtil
						.convertHanziToPinyin(thirdFriend.getName()));
			} else {
				if ("icq.im".equals(serviceType)) {
					if (!isExistThirdFriend(thirdFriend.getJid(), serviceType,
							db)) {
						cv.put(THIRD_FRIEND_SIMPLE_SORTKEY, StringUtil
								.convertHanziToPinyin(thirdFriend.getName()));
					}
				} else {
					cv.put(THIRD_FRIEND_SIMPLE_SORTKEY, StringUtil
							.convertHanziToPinyin(thirdFriend.getName()));
				}
			}

			// Any IM friend written here is flagged ISFRIEND, on insert and on update alike.
			cv.put(THIRD_IS_FRIEND, ISFRIEND);
			if (isExistThirdFriend(thirdFriend.getJid(), serviceType, db)) {
				i = db.update(THIRD_SERVICE_FRIEND_TABLE_NAME, cv, MYPROFILE_ID
						+ "= ? and " + THIRD_FRIEND_ID + " = ? and "
						+ THIRD_SERVICE_TYPE + "= ?", new String[] {
						AASManager.getInstence().getUserInfo().getUserid(),
						thirdFriend.getJid(), serviceType });
			} else {
				// The domain is taken only when the @ sits at index 2 or later. For example,
				// "ab@host" gives the domain "host", while "a@host" gives no domain and leaves
				// data3 unset.
				if (thirdFriend.getJid() != null
						&& thirdFriend.getJid().indexOf("@") > 1) {
					String domain = thirdFriend.getJid().substring(
							thirdFriend.getJid().indexOf("@") + 1);
					String type = SnsStatusUtils.switchIMType(domain);

					// The domain is mapped to an IM type and then to the signed-in account for
					// that type. Storing that account in data3 lets deleteAllThirdFriendForAccount
					// remove this friend later.
					String account = XmppManager.getInstance().getAccount(type);
					if (account != null) {
						cv.put(ThirdServiceFriendDbHelper.DATA3, account);
					}
				}
				cv.put(MYPROFILE_ID, AASManager.getInstence().getUserInfo()
						.getUserid());
				cv.put(THIRD_FRIEND_ID, thirdFriend.getJid());
				cv.put(THIRD_SERVICE_TYPE, serviceType);
				cv.put(THIRD_IS_FAVORITE, NOFAVOEITE);
				// On success, i is the new row id; on failure, SQLiteDatabase.insert returns -1.
				// In the update branch, i is the number of rows changed.
				i = db.insert(THIRD_SERVICE_FRIEND_TABLE_NAME, null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
		return i;
	}

	synchronized public long insertThirdFriend(ThirdServiceFriend thirdFriend) {
		long num = 0;
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			// Calls the private overload. free() runs after the catch, so it runs even when the
			// insert fails; num stays 0 if an exception is thrown.
			num = insertThirdFriend(thirdFriend, db);
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.dbHelper.free();
		return num;
	}

	synchronized public void insertThirdFriendList(
			List<ThirdServiceFriend> thirdFriendList) {
		// A null or empty list does nothing; otherwise every friend is inserted in one transaction
		// on one db handle.
		if (thirdFriendList != null && thirdFriendList.size() > 0) {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			db.beginTransaction();
			for (int i = 0; i < thirdFriendList.size(); i++) {
				ThirdServiceFriend thirdFriend = thirdFriendList.get(i);
				insertThirdFriend(thirdFriend, db);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			this.dbHelper.free();
		}
	}

	synchronized public void insertTwitterFriendList(
			com.ralrovik.ums.utils.transport.sns.model.response.twitter.FriendList twitterFriendList,
			boolean isFollowed) {
		if (twitterFriendList != null) {
			// Same flow as insertFacebookFriendList. isFollowed is passed to each merge and
			// decides which follow marker updateTwitterFriend sets.
			if (twitterFriendList.getResultCode() == 200001L) {
				if (twitterFriendList.getFriendlist() != null) {
					List<com.ralrovik.ums.utils.transport.sns.model.response.twitter.Person> twitterFriends = twitterFriendList
							.getFriendlist();
					int size = twitterFriends.size();
					LogUtil.i("friend", "twitter size == " + size);
					if (size > 0) {
						try {
							SQLiteDatabase db = this.dbHelper
									.getSQLiteDatabase();
							db.beginTransaction();
							for (int i = 0; i < size; i++) {
								com.ralrovik.ums.utils.transport.sns.model.response.twitter.Person twitterFriend = twitterFriends
										.get(i);
								updateTwitterFriend(twitterFriend, isFollowed,
										db, false);
							}
							db.setTransactionSuccessful();
							db.endTransaction();
						} catch (Exception e) {
							e.printStackTrace();
						}

						this.dbHelper.free();
					}
				}
			}
		}
	}

	synchronized public void insertVkFriendList(VkFriendList vkfriendList) {
		if (vkfriendList != null) {
			// Same flow as insertOdFriendList, with each person merged through updateVkFriend.
			if (vkfriendList.getResultCode() == 200001L) {
				List<VkPerson> persons = vkfriendList.getPersons();
				int size = persons.size();
				if (size > 0) {
					try {
						SQLiteDatabase db = this.dbHelper
								.getSQLiteDatabase();
						db.beginTransaction();
						for (int i = 0; i < size; i++) {
							VkPerson person = persons.get(i);
							updateVkFriend(person, db, false);
						}
						db.setTransactionSuccessful();
						db.endTransaction();
					} catch (Exception e) {
						e.printStackTrace();
					}

					this.dbHelper.free();
				}
			}
		}
	}

	synchronized public boolean isAddToContact(String friendId, String serviceType) {
		boolean isAddToContact = false;
		String sql = "select " + ADDED_CONTACT_ID + " from "
				+ THIRD_SERVICE_FRIEND_TABLE_NAME + " where "
				+ THIRD_FRIEND_ID + "=? and " + THIRD_SERVICE_TYPE
				+ "=? and " + MYPROFILE_ID + "=?";
		Cursor cur = null;
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(sql, new String[] { friendId, serviceType,
					AASManager.getInstence().getUserInfo().getUserid() });
			// true only when added_contact_id holds a non-empty value. Both null and the empty
			// string written by clearContactId read as false.
			if (cur.moveToFirst()) {
				String addedContactId = cur.getString(cur
						.getColumnIndex(ADDED_CONTACT_ID));
				if (!StringUtil.isNullOrEmpty(addedContactId)) {
					isAddToContact = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}

			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
		return isAddToContact;
	}

	synchronized public boolean isExistThirdFriend(String thirdFriendId,
			String serviceType) {
		// This wrapper owns the database session and frees it; the three-argument overload below
		// leaves the handle open for its caller.
		SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
		Boolean isExist = false;
		try {
			isExist = isExistThirdFriend(thirdFriendId, serviceType, db);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
		return isExist;
	}

	/**
	 * Used inside other operations that already hold db, so it does not call free(). The friend
	 * id, current profile and service type must all match.
	 */
	synchronized public boolean isExistThirdFriend(String thirdFriendId,
			String serviceType, SQLiteDatabase db) {
		boolean isExist = false;
		String sql = "select " + THIRD_FRIEND_ID + " from "
				+ THIRD_SERVICE_FRIEND_TABLE_NAME + " where "
				+ THIRD_FRIEND_ID + " = ? and " + MYPROFILE_ID + "= ? and "
				+ THIRD_SERVICE_TYPE + "= ?";
		Cursor cur = null;

		try {
			cur = db.rawQuery(sql, new String[] {
					thirdFriendId,
					AASManager.getInstence().getUserInfo().getUserid(),
					serviceType });
			if (cur != null && cur.moveToFirst()) {
				isExist = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return isExist;
	}

	synchronized public boolean isFavorite(String friendId, String serviceType) {
		boolean isFavorite = false;
		String sql = "select " + THIRD_IS_FAVORITE + " from "
				+ THIRD_SERVICE_FRIEND_TABLE_NAME + " where "
				+ THIRD_FRIEND_ID + "=? and " + THIRD_SERVICE_TYPE
				+ "=? and " + MYPROFILE_ID + "=?";
		Cursor cur = null;
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(sql, new String[] { friendId, serviceType,
					AASManager.getInstence().getUserInfo().getUserid() });
			// The favorite state is true only when the stored value equals ISFAVOEITE; any other
			// value reads as false.
			if (cur.moveToFirst()) {
				int favoriteInt = cur.getInt(cur
						.getColumnIndex(THIRD_IS_FAVORITE));
				if (favoriteInt == ISFAVOEITE) {
					isFavorite = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			this.dbHelper.free();
		}
		return isFavorite;

	}

	synchronized public List<ThirdServiceFriend> queryAllFavoriteFriend() {
		List<ThirdServiceFriend> mThirdFriendList = new ArrayList<ThirdServiceFriend>();
		Cursor cur = null;
		String sql;

		// Select-star is required because parseThirdFriend reads by position. The results are
		// ordered by the pinyin sort key.
		sql = "select * from " + THIRD_SERVICE_FRIEND_TABLE_NAME + " where "
				+ MYPROFILE_ID + " = ? and " + THIRD_IS_FAVORITE + "="
				+ String.valueOf(ISFAVOEITE) + " and " + THIRD_IS_FRIEND + "="
				+ String.valueOf(ISFRIEND) + " order by "
				+ THIRD_FRIEND_SIMPLE_SORTKEY + " ASC";

		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(sql, new String[] { AASManager.getInstence()
					.getUserInfo().getUserid() });
			if (cur != null && cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					ThirdServiceFriend friend = parseThirdFriend(cur);
					mThirdFriendList.add(friend);
					cur.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			this.dbHelper.free();
		}
		return mThirdFriendList;
	}


	synchronized public List<String> queryAllFavoriteFriendId() {
		List<String> mThirdFriendList = new ArrayList<String>();
		Cursor cur = null;
		String sql;

		// Returns only the ids, ordered by display name rather than by sort key as in
		// queryAllFavoriteFriend.
		sql = "select " + THIRD_FRIEND_ID + " from "
				+ THIRD_SERVICE_FRIEND_TABLE_NAME + " where "
				+ MYPROFILE_ID + " = ? and " + THIRD_IS_FAVORITE + "="
				+ String.valueOf(ISFAVOEITE) + " and " + THIRD_IS_FRIEND + "="
				+ String.valueOf(ISFRIEND) + " order by "
				+ THIRD_FRIEND_DISPLAY_NAME;

		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(sql, new String[] { AASManager.getInstence()
					.getUserInfo().getUserid() });
			if (cur != null && cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					mThirdFriendList.add(cur.getString(cur
							.getColumnIndex(THIRD_FRIEND_ID)));
					cur.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			this.dbHelper.free();
		}
		return mThirdFriendList;
	}

	synchronized public List<MatchBean> queryAllImThirdFriend() {
		List<MatchBean> mThirdFriendList = new ArrayList<MatchBean>();
		Cursor cur = null;
		String sql;

		// The IM and SNS types are written into the SQL as literals and only the profile id is
		// bound. The cursor is then read by position: 0 is the id, 1 the display name, 2 the type
		// and 3 data1.
		sql = "SELECT " + THIRD_FRIEND_ID + ","
				+ THIRD_FRIEND_DISPLAY_NAME + "," + THIRD_SERVICE_TYPE + ","
				+ DATA1 + " FROM " + THIRD_SERVICE_FRIEND_TABLE_NAME
				+ " WHERE " + MYPROFILE_ID + " = ? AND " + THIRD_IS_FRIEND
				+ "=" + String.valueOf(ISFRIEND) + " AND ("
				+ THIRD_SERVICE_TYPE + "='" + "googletalk"
				+ "' OR " + THIRD_SERVICE_TYPE + "='"
				+ "vkontakte.im" + "' OR "
				+ THIRD_SERVICE_TYPE + "='"
				+ "odnoklassniki.im" + "' OR "
				+ THIRD_SERVICE_TYPE + "='" + "odnoklassniki"
				+ "' OR " + THIRD_SERVICE_TYPE + "='"
				+ "mail.ru.im" + "' OR " + THIRD_SERVICE_TYPE
				+ "='" + "facebook" + "' OR "
				+ THIRD_SERVICE_TYPE + "='" + "multifon.im"
				+ "' OR " + THIRD_SERVICE_TYPE + "='"
				+ "icq.im" + "')";

		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(sql, new String[] { AASManager.getInstence()
					.getUserInfo().getUserid() });
			if (cur != null && cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					MatchBean matchBean = new MatchBean();
					String thirdFriendId = cur.getString(0);
					if (!StringUtil.isNullOrEmpty(thirdFriendId)) {
						matchBean.jid = thirdFriendId;
					}

					String thirdServiceType = cur.getString(2);
					if (!StringUtil.isNullOrEmpty(thirdServiceType)) {
						matchBean.content = thirdServiceType;
					}

					String thirdFriendDisplayName = cur.getString(1);
					String data1 = cur.getString(3);

					// The name is chosen in order: display name, then data1, then the id up to its
					// last backslash. For example, an id "alice\res" with both names empty yields
					// "alice". If none applies, the name is left unset.
					if (!StringUtil.isNullOrEmpty(thirdFriendDisplayName)) {
						matchBean.name = thirdFriendDisplayName;
					} else if (!StringUtil.isNullOrEmpty(data1)) {
						matchBean.name = data1;
					} else {
						if (thirdFriendId.contains("\\")) {
							matchBean.name = thirdFriendId.substring(0,
									thirdFriendId.lastIndexOf("\\"));
						}
					}
					mThirdFriendList.add(matchBean);
					cur.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
		return mThirdFriendList;
	}

	synchronized public List<ThirdServiceFriend> queryAllThirdFriend() {
		List<ThirdServiceFriend> mThirdFriendList = new ArrayList<ThirdServiceFriend>();
		Cursor cur = null;
		String sql;

		// This projection's column order is the one parseDisplayFriend reads by position.
		sql = "select " + ID + "," + THIRD_FRIEND_ID + ","
				+ THIRD_FRIEND_DISPLAY_NAME + "," + THIRD_SERVICE_TYPE + ","
				+ THIRD_FRIEND_SIGNATURE + "," + DATA1 + " from "
				+ THIRD_SERVICE_FRIEND_TABLE_NAME + " where " + MYPROFILE_ID
				+ " = ? and " + THIRD_IS_FRIEND + "="
				+ String.valueOf(ISFRIEND);

		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(sql, new String[] { AASManager.getInstence()
					.getUserInfo().getUserid() });
			if (cur != null && cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					ThirdServiceFriend thirdFriend = parseDisplayFriend(cur);
					// parseDisplayFriend returns null for "twitter" rows without a followers
					// marker, and those rows are skipped.
					if (thirdFriend != null) {
						mThirdFriendList.add(thirdFriend);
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
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
		return mThirdFriendList;
	}

	public synchronized List<ThirdServiceFriend> queryDisplayFriendByServiceType(
			String serviceType) {
		List<ThirdServiceFriend> mThirdFriendList = new ArrayList<ThirdServiceFriend>();
		// Same projection as queryAllThirdFriend, restricted to one type and ordered by sort key.
		String sql = "select " + ID + "," + THIRD_FRIEND_ID + ","
				+ THIRD_FRIEND_DISPLAY_NAME + "," + THIRD_SERVICE_TYPE + ","
				+ THIRD_FRIEND_SIGNATURE + "," + DATA1 + " from "
				+ THIRD_SERVICE_FRIEND_TABLE_NAME + " where " + MYPROFILE_ID
				+ " = ? and " + THIRD_SERVICE_TYPE + "= ? and "
				+ THIRD_IS_FRIEND + "=" + String.valueOf(ISFRIEND)
				+ " order by " + THIRD_FRIEND_SIMPLE_SORTKEY + " ASC";
		Cursor cur = null;
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(
					sql,
					new String[] {
							AASManager.getInstence().getUserInfo().getUserid(),
							serviceType });
			if (cur != null && cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					ThirdServiceFriend thirdFriend = parseDisplayFriend(cur);
					if (thirdFriend != null) {
						mThirdFriendList.add(thirdFriend);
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
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
		return mThirdFriendList;
	}

	synchronized public String queryDisplayNameByFriendId(String thirdFriendId) {
		String jid = thirdFriendId;

		// IM jids for "facebook.im" are turned into the user id, because "facebook" rows are
		// stored under that user id.
		String serviceType = OneboxController.getInstance().getImServiceTypeByJid(jid);
		if(!StringUtil.isNullOrEmpty(serviceType) && serviceType.equals("facebook.im")){
			jid = SnsStatusUtils.convertFBJidToUserId(jid);
		}

		String displayName = null;
		// The service type is not filtered, so the first row with this id under any type supplies
		// the name.
		String sql = "SELECT " + THIRD_FRIEND_DISPLAY_NAME + "," + DATA1
				+ " FROM " + THIRD_SERVICE_FRIEND_TABLE_NAME + " WHERE "
				+ MYPROFILE_ID + " = ? AND " + THIRD_FRIEND_ID + "=?";

		Cursor cur = null;
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(
					sql,
					new String[] {
							AASManager.getInstence().getUserInfo().getUserid(),
							jid });
			if (cur != null && cur.moveToFirst()) {
				int displayNameIndex = cur
						.getColumnIndex(THIRD_FRIEND_DISPLAY_NAME);
				int data1Index = cur.getColumnIndex(DATA1);
				String displayNameStr = cur.getString(displayNameIndex);
				String data1NameStr = cur.getString(data1Index);
				// data1 wins over the display name here, the reverse of queryAllImThirdFriend. For
				// example, display "Ann" with data1 "Anna" returns "Anna".
				if (!StringUtil.isNullOrEmpty(data1NameStr)) {
					displayName = data1NameStr;
				} else {
					displayName = displayNameStr;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			this.dbHelper.free();
		}
		return displayName;
	}

	synchronized public HashMap<String, List<ThirdServiceFriend>> queryFriend() {
		HashMap<String, List<ThirdServiceFriend>> hashMap = new HashMap<String, List<ThirdServiceFriend>>();
		Cursor cur = null;
		// The condition on y in the WHERE clause drops friends that have no link row, so only
		// linked friends are returned. x.* comes first, so the positional indexes of
		// parseThirdFriend still fit and contact_id comes after them.
		String sql = "select x.*,"
				+ "contact_id"
				+ " from "
				+ ThirdServiceFriendDbHelper.THIRD_SERVICE_FRIEND_TABLE_NAME
				+ " x LEFT JOIN "
				+ "third_friend_link"
				+ " "
				+ "y "
				+ " on x."
				+ ThirdServiceFriendDbHelper.THIRD_FRIEND_ID
				+ " =  y."
				+ "third_friend_id"
				+ " where x."
				+ ThirdServiceFriendDbHelper.MYPROFILE_ID
				+ " = ? and y."
				+ "myprofile_id"
				+ " = ? ORDER By y." + "link_time"
				+ " asc";

		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(sql, new String[] { AASManager.getInstence()
					.getUserInfo().getUserid(),
					AASManager.getInstence().getUserInfo().getUserid() });
			if (cur != null && cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					String id = cur.getString(cur
							.getColumnIndex("contact_id"));
					// Friends are grouped by contact id. Each list keeps the link_time order of
					// the query, oldest link first.
					if (!hashMap.containsKey(id)) {
						List<ThirdServiceFriend> list = new ArrayList<ThirdServiceFriend>();
						hashMap.put(id, list);
					}
					ThirdServiceFriend friend = parseThirdFriend(cur);
					hashMap.get(id).add(friend);
					cur.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			this.dbHelper.free();
		}
		return hashMap;
	}

	synchronized public List<String> queryFriendBitmapByContactId(String contactId) {
		List<String> photoBaseList = new ArrayList<String>();
		Cursor cur = null;
		// Returns the stored photos of friends linked to one contact, in link_time order, skipping
		// empty ones.
		String sql = "select x." + ThirdServiceFriendDbHelper.THIRD_FRIEND_PHOTOBASE
				+ " from "
				+ ThirdServiceFriendDbHelper.THIRD_SERVICE_FRIEND_TABLE_NAME
				+ " x LEFT JOIN "
				+ "third_friend_link"
				+ " "
				+ "y "
				+ " on x."
				+ ThirdServiceFriendDbHelper.THIRD_FRIEND_ID
				+ " =  y."
				+ "third_friend_id"
				+ " where x."
				+ ThirdServiceFriendDbHelper.MYPROFILE_ID
				+ " = ? and y."
				+ "myprofile_id"
				+ " = ? and y."
				+ "contact_id"
				+ " = ? ORDER By y."
				+ "link_time"
				+ " asc";
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(sql,
					new String[] { AASManager.getInstence().getUserInfo().getUserid(),
							AASManager.getInstence().getUserInfo().getUserid(),
							contactId });
			if (cur != null && cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					String photoBase = cur.getString(cur.getColumnIndex(
							ThirdServiceFriendDbHelper.THIRD_FRIEND_PHOTOBASE));
					if(!StringUtil.isNullOrEmpty(photoBase)){
						photoBaseList.add(photoBase);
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
			this.dbHelper.free();
		}
		return photoBaseList;
	}

	synchronized public List<ThirdServiceFriend> queryFriendByContactId(String contactId) {
		List<ThirdServiceFriend> mThirdFriendList = new ArrayList<ThirdServiceFriend>();
		Cursor cur = null;
		StringBuffer sb = new StringBuffer();
		sb.append("select x.* from ");
		sb.append(ThirdServiceFriendDbHelper.THIRD_SERVICE_FRIEND_TABLE_NAME);
		sb.append(" x LEFT JOIN ");
		sb.append("third_friend_link");
		sb.append(" y on x." + ThirdServiceFriendDbHelper.THIRD_FRIEND_ID);
		sb.append(" =  y." + "third_friend_id");
		sb.append(" where x." + ThirdServiceFriendDbHelper.MYPROFILE_ID);
		sb.append(" = ? and y." + "myprofile_id");
		sb.append(" = ? and y." + "contact_id");
		sb.append(" = ? ORDER By y." + "link_time" + " asc");

		try {
			// Uses the read-only database and, unlike most methods, does not call free()
			// afterwards.
			SQLiteDatabase db = this.dbHelper.getReadOnlySQLiteDatabase();
			cur = db.rawQuery(sb.toString(), new String[] { AASManager.getInstence()
					.getUserInfo().getUserid(),
					AASManager.getInstence().getUserInfo().getUserid(), contactId });
			if (cur != null && cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					ThirdServiceFriend friend = parseThirdFriend(cur);
					mThirdFriendList.add(friend);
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
		return mThirdFriendList;
	}

	synchronized public List<ThirdServiceFriend> queryFriendByServiceType(String serviceType) {
		List<ThirdServiceFriend> mThirdFriendList = new ArrayList<ThirdServiceFriend>();
		Cursor cur = null;
		String sql;

		// Only rows flagged ISFRIEND of one type, ordered by sort key and parsed by position from
		// the select-star row.
		sql = "select * from " + THIRD_SERVICE_FRIEND_TABLE_NAME + " where "
				+ MYPROFILE_ID + " = ? and " + THIRD_SERVICE_TYPE + "= ? and "
				+ THIRD_IS_FRIEND + "=" + String.valueOf(ISFRIEND)
				+ " order by " + THIRD_FRIEND_SIMPLE_SORTKEY + " ASC";
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(
					sql,
					new String[] {
							AASManager.getInstence().getUserInfo().getUserid(),
							serviceType });
			if (cur != null && cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					ThirdServiceFriend friend = parseThirdFriend(cur);
					mThirdFriendList.add(friend);
					cur.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
		return mThirdFriendList;
	}

	synchronized public List<ThirdServiceFriend> queryFriendOfUnLinkContactbyServiceType(
			String serviceType) {
		List<ThirdServiceFriend> mThirdFriendList = new ArrayList<ThirdServiceFriend>();
		Cursor cur = null;
		// Friends whose id appears in third_friend_link for the same type and profile are left
		// out. The four arguments are bound in this order: profile, type, type, profile.
		String sql = "select * from "
				+ ThirdServiceFriendDbHelper.THIRD_SERVICE_FRIEND_TABLE_NAME
				+ " where "
				+ MYPROFILE_ID
				+ " = ? and "
				+ THIRD_SERVICE_TYPE
				+ " = ? and "
				+ THIRD_IS_FRIEND
				+ "=1 and "
				+ THIRD_FRIEND_ID
				+ " not in "
				+ "( select "
				+ "third_friend_id"
				+ " from "
				+ "third_friend_link"
				+ " where "
				+ "service_type"
				+ " = ? and "
				+ "myprofile_id"
				+ " = ?" + ")";

		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(
					sql,
					new String[] {
							AASManager.getInstence().getUserInfo().getUserid(),
							serviceType,
							serviceType,
							AASManager.getInstence().getUserInfo().getUserid() });
			if (cur != null && cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					ThirdServiceFriend friend = parseThirdFriend(cur);
					mThirdFriendList.add(friend);
					cur.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
		return mThirdFriendList;
	}

	synchronized public int queryFriendOfUnLinkContactCountbyServiceType(String serviceType) {
		// Counts the rows queryFriendOfUnLinkContactbyServiceType would return, with the same four
		// bound arguments.
		String sql = "select count(*) from "
				+ ThirdServiceFriendDbHelper.THIRD_SERVICE_FRIEND_TABLE_NAME
				+ " where "
				+ MYPROFILE_ID
				+ " = ? and "
				+ THIRD_SERVICE_TYPE
				+ " = ? and "
				+ THIRD_IS_FRIEND
				+ "=1 and "
				+ THIRD_FRIEND_ID
				+ " not in "
				+ "( select "
				+ "third_friend_id"
				+ " from "
				+ "third_friend_link"
				+ " where "
				+ "service_type"
				+ " = ? and "
				+ "myprofile_id"
				+ "=?" + ")";
		Cursor cur = null;
		int count = 0;
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(
					sql,
					new String[] {
							AASManager.getInstence().getUserInfo().getUserid(),
							serviceType,
							serviceType,
							AASManager.getInstence().getUserInfo().getUserid() });
			if (cur != null && cur.moveToFirst()) {
				count = cur.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
		return count;
	}

	synchronized public String queryImPhotoByFriendIdAndType(String thirdFriendId,
			String serviceType) {
		String photoBase = null;
		// The stored photo for one friend of one type. The method returns null when no row matches
		// or the column is empty.
		String sql = "select " + THIRD_FRIEND_PHOTOBASE + " from "
				+ THIRD_SERVICE_FRIEND_TABLE_NAME + " where "
				+ THIRD_FRIEND_ID + " = ? and " + MYPROFILE_ID + "= ? and "
				+ THIRD_SERVICE_TYPE + "= ?";
		Cursor cur = null;
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(sql, new String[] { thirdFriendId,
					AASManager.getInstence().getUserInfo().getUserid(),
					serviceType });
			if (cur != null && cur.moveToFirst()) {
				photoBase = cur.getString(cur
						.getColumnIndex(THIRD_FRIEND_PHOTOBASE));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			this.dbHelper.free();
		}
		return photoBase;
	}

	synchronized public String queryImPhotoVersionByFriendIdAndType(
			String thirdFriendId, String serviceType) {
		String photoVersion = null;
		// Unlike queryImPhotoByFriendIdAndType, only rows flagged ISFRIEND are considered.
		String sql = "select " + THIRD_FRIEND_PHOTO_VERSION + " from "
				+ THIRD_SERVICE_FRIEND_TABLE_NAME + " where "
				+ THIRD_FRIEND_ID + " = ? and " + MYPROFILE_ID + "= ? and "
				+ THIRD_IS_FRIEND + "= " + ISFRIEND + " and "
				+ THIRD_SERVICE_TYPE + "= ?";

		Cursor cur = null;
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(sql, new String[] { thirdFriendId,
					AASManager.getInstence().getUserInfo().getUserid(),
					serviceType });
			if (cur != null && cur.moveToFirst()) {
				photoVersion = cur.getString(cur
						.getColumnIndex(THIRD_FRIEND_PHOTO_VERSION));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
		return photoVersion;
	}

	synchronized public String queryjidByOdUserid(String odUserid) {
		String jid = null;

		// Maps an od_user_id to the stored third_friend_id of an "odnoklassniki" friend. The
		// method returns null when no matching friend row exists.
		String sql = "select " + THIRD_FRIEND_ID + " from "
				+ THIRD_SERVICE_FRIEND_TABLE_NAME + " where " + OD_USER_ID
				+ " = ? and " + MYPROFILE_ID + "= ? and " + THIRD_IS_FRIEND
				+ "= " + ISFRIEND + " and " + THIRD_SERVICE_TYPE + "= ?";

		Cursor cur = null;
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(sql, new String[] {
					odUserid,
					AASManager.getInstence().getUserInfo().getUserid(),
					"odnoklassniki" });
			if (cur != null && cur.moveToFirst()) {
				jid = cur.getString(cur.getColumnIndex(THIRD_FRIEND_ID));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
		return jid;
	}

	/**
	 * Appends to the caller's list without clearing it, so repeated calls accumulate duplicates.
	 */
	synchronized public void queryOrderedFriendbyServiceType(
			String serviceType, List<ThirdServiceFriend> mThirdFriendList) {
		Cursor cur = null;
		String sql = "select * from " + THIRD_SERVICE_FRIEND_TABLE_NAME
				+ " where " + MYPROFILE_ID + " = ? and " + THIRD_SERVICE_TYPE
				+ " = ? and " + THIRD_IS_FRIEND + "=" + String.valueOf(ISFRIEND)
				+ " order by " + THIRD_FRIEND_SIMPLE_SORTKEY + " ASC";

		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(
					sql,
					new String[] {
							AASManager.getInstence().getUserInfo().getUserid(),
							serviceType });
			if (cur != null && cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					ThirdServiceFriend friend = parseThirdFriend(cur);
					mThirdFriendList.add(friend);
					cur.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}

	}

	public synchronized List<ThirdServiceFriend> queryOrderedFriendOfUnLinkContactbyServiceType(
			String serviceType) {
		List<ThirdServiceFriend> mThirdFriendList = new ArrayList<ThirdServiceFriend>();
		// Types outside both SNSManager sets return an empty list without touching the database.
		// The nested call reenters this same monitor, which Java allows.
		if (SNSManager.IM_SET.contains(serviceType)
				|| SNSManager.SNS_SET.contains(serviceType)) {
			queryOrderedFriendOfUnLinkContactbyServiceType(serviceType,
					mThirdFriendList);
		}
		return mThirdFriendList;
	}

	synchronized public void queryOrderedFriendOfUnLinkContactbyServiceType(
			String serviceType, List<ThirdServiceFriend> mThirdFriendList) {
		Cursor cur = null;
		// Ordered variant of queryFriendOfUnLinkContactbyServiceType that appends to the caller's
		// list; the bind order is the same.
		String sql = "select * from "
				+ ThirdServiceFriendDbHelper.THIRD_SERVICE_FRIEND_TABLE_NAME
				+ " where "
				+ MYPROFILE_ID
				+ " = ? and "
				+ THIRD_SERVICE_TYPE
				+ " = ? and "
				+ THIRD_IS_FRIEND
				+ "=1 and "
				+ THIRD_FRIEND_ID
				+ " not in "
				+ "( select "
				+ "third_friend_id"
				+ " from "
				+ "third_friend_link"
				+ " where "
				+ "service_type"
				+ " = ? and "
				+ "myprofile_id"
				+ " = ?"
				+ ") order by " + THIRD_FRIEND_SIMPLE_SORTKEY + " ASC";

		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(
					sql,
					new String[] {
							AASManager.getInstence().getUserInfo().getUserid(),
							serviceType,
							serviceType,
							AASManager.getInstence().getUserInfo().getUserid() });
			if (cur != null && cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					ThirdServiceFriend friend = parseThirdFriend(cur);
					mThirdFriendList.add(friend);
					cur.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}

	}

	synchronized public List<ThirdServiceFriend> queryOrderedTwitterFriendOfUnLinkContactbyServiceType(
			boolean isFollowed) {
		List<ThirdServiceFriend> mThirdFriendList = new ArrayList<ThirdServiceFriend>();
		Cursor cur = null;
		String sql;

		// The followed list selects rows with data2 = FOLLOWING. The other list selects rows with
		// data1 = FOLLOWERS that are not linked to a contact.
		if (isFollowed) {
			sql = "select * from "
					+ ThirdServiceFriendDbHelper.THIRD_SERVICE_FRIEND_TABLE_NAME
					+ " where "
					+ MYPROFILE_ID
					+ " = ? and "
					+ THIRD_IS_FRIEND
					+ "=1 and "
					+ THIRD_SERVICE_TYPE
					+ " = '"
					+ "twitter"
					+ "' and "
					+ DATA2
					+ " = '"
					+ FOLLOWING
					+ "' order by " + THIRD_FRIEND_SIMPLE_SORTKEY + " ASC";
		} else {
			sql = "select * from "
					+ ThirdServiceFriendDbHelper.THIRD_SERVICE_FRIEND_TABLE_NAME
					+ " where "
					+ MYPROFILE_ID
					+ " = ? and "
					+ THIRD_SERVICE_TYPE
					+ " = '"
					+ "twitter"
					+ "' and "
					+ DATA1
					+ " = '"
					+ FOLLOWERS
					+ "' and "
					+ THIRD_IS_FRIEND
					+ "=1 and "
					+ THIRD_FRIEND_ID
					+ " not in "
					+ "( select "
					+ "third_friend_id"
					+ " from "
					+ "third_friend_link"
					+ " where "
					+ "service_type"
					+ " = '"
					+ "twitter"
					+ "' and "
					+ "myprofile_id"
					+ " = ?"
					+ ") order by "
					+ THIRD_FRIEND_SIMPLE_SORTKEY
					+ " ASC";
			LogUtil.i("tag", "following :" + sql);
		}

		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			// The two SQL strings have one and two placeholders respectively, so the bound
			// arguments must follow the same branch.
			if (isFollowed) {
				cur = db.rawQuery(
						sql,
						new String[] { AASManager.getInstence().getUserInfo()
								.getUserid() });
			} else {
				cur = db.rawQuery(
						sql,
						new String[] {
								AASManager.getInstence().getUserInfo()
										.getUserid(),
								AASManager.getInstence().getUserInfo()
										.getUserid() });
			}
			if (cur != null && cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					ThirdServiceFriend friend = parseThirdFriend(cur);
					mThirdFriendList.add(friend);
					cur.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			this.dbHelper.free();
		}
		return mThirdFriendList;
	}

	synchronized public ThirdServiceFriend queryThirdFriendByEmail(String emailAddr) {
		ThirdServiceFriend thirdFriend = null;
		Cursor cur = null;
		// Only the first row with that email for the current profile is parsed; null if none.
		String sql = "select * from " + THIRD_SERVICE_FRIEND_TABLE_NAME
				+ " where " + THIRD_FRIEND_EMAIL + " = ? and " + MYPROFILE_ID
				+ " = ?";
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(
					sql,
					new String[] {
							emailAddr,
							AASManager.getInstence().getUserInfo().getUserid() });
			if (cur != null && cur.moveToFirst()) {
				thirdFriend = parseThirdFriend(cur);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			this.dbHelper.free();
		}
		return thirdFriend;
	}

	synchronized public ThirdServiceFriend queryThirdFriendByFriendId(String thirdFriendId,
			String serviceType) {
		SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
		// IM type names are mapped to the SNS types under which those friends are stored. For
		// example, "facebook.im" becomes "facebook" and "odnoklassniki.im" becomes
		// "odnoklassniki".
		if(!StringUtil.isNullOrEmpty(serviceType)){
			if(serviceType.equals("facebook.im")){
				serviceType = "facebook";
			}else if(serviceType.equals("odnoklassniki.im")){
				serviceType = "odnoklassniki";
			}
		}
		ThirdServiceFriend thirdServiceFriend = queryThirdFriendByFriendId(
				thirdFriendId, serviceType, db);
		this.dbHelper.free();
		return thirdServiceFriend;
	}

	synchronized public ThirdServiceFriend queryThirdFriendByOdSnsid(String snsuserid,
			String serviceType) {
		// Looks the friend up by od_user_id instead of third_friend_id, scoped by profile and the
		// given type.
		SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
		ThirdServiceFriend thirdServiceFriend = queryThirdFriendByOdsnsid(
				snsuserid, serviceType, db);
		this.dbHelper.free();
		return thirdServiceFriend;
	}

	synchronized public List<String> queryThirdFriendIdByContactId(String contactId) {
		List<String> thirdFriendIdList = null;
		// The query filters only by contact id, not by profile. The method returns null, not an
		// empty list, when nothing matches.
		String sql = "select " + "third_friend_id"
				+ " from " + "third_friend_link"
				+ " where " + "contact_id" + " = ?";
		Cursor cur = null;
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(sql, new String[] { contactId });
			if (cur != null && cur.moveToFirst()) {
				thirdFriendIdList = new ArrayList<String>();
				while (!cur.isAfterLast()) {
					String thirdFriendId = cur.getString(cur
							.getColumnIndex("third_friend_id"));
					if (!StringUtil.isNullOrEmpty(thirdFriendId)) {
						thirdFriendIdList.add(thirdFriendId);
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
			this.dbHelper.free();
		}
		return thirdFriendIdList;
	}

	synchronized public Map<String, String> queryThirdFriendMapByContactId(String contactId) {
		Map<String, String> thirdFriendIdMap = null;
		String sql = "select " + "third_friend_id" + ","
				+ "service_type" + " from "
				+ "third_friend_link"
				+ " where " + "contact_id" + " = ? and "
				+ "myprofile_id" + " = ?";
		Cursor cur = null;
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(
					sql,
					new String[] {
							contactId,
							AASManager.getInstence().getUserInfo().getUserid() });
			// The map is created only when at least one link exists, so callers get null for a
			// contact without links.
			if (cur != null && cur.moveToFirst()) {
				thirdFriendIdMap = new ConcurrentHashMap<String, String>();
				List<String> imServices = SNSManager.getInstence()
						.getIMService();

				while (!cur.isAfterLast()) {
					String thirdFriendId = cur.getString(cur
							.getColumnIndex("third_friend_id"));
					String thirdFriendType = cur.getString(cur
							.getColumnIndex("service_type"));

					if (!StringUtil.isNullOrEmpty(thirdFriendId)
							&& !StringUtil.isNullOrEmpty(thirdFriendType)) {
						// "facebook" ids are turned into standard jids and keyed as "facebook.im".
						// "odnoklassniki" rows are keyed as "odnoklassniki.im" even when that IM
						// service is not in the list. Other types are kept only if SNSManager
						// lists them as IM services. With one entry per type, a later row of the
						// same type overwrites the earlier one.
						if ("facebook"
								.equals(thirdFriendType)) {
							thirdFriendId = SnsStatusUtils
									.convertFBuserIdToStandJid(thirdFriendId);
							thirdFriendType = "facebook.im";
							thirdFriendIdMap.put(thirdFriendType, thirdFriendId);
						} else if ("odnoklassniki"
								.equals(thirdFriendType)) {
							thirdFriendIdMap
							.put("odnoklassniki.im",
									thirdFriendId);
						} else if ("odnoklassniki.im"
								.equals(thirdFriendType)
								&& imServices
								.contains("odnoklassniki.im")) {
							thirdFriendIdMap
							.put("odnoklassniki.im",
									thirdFriendId);
						} else if ("vkontakte.im"
								.equals(thirdFriendType)
								&& imServices
								.contains("vkontakte.im")) {
							thirdFriendIdMap.put("vkontakte.im",
									thirdFriendId);
						} else if (imServices.contains(thirdFriendType)) {
							thirdFriendIdMap.put(thirdFriendType,
									thirdFriendId);
						}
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
			this.dbHelper.free();
		}
		return thirdFriendIdMap;
	}

	synchronized public List<ThirdServiceFriend> queryTwitterFriend(boolean isFollowed) {
		List<ThirdServiceFriend> mThirdFriendList = new ArrayList<ThirdServiceFriend>();
		Cursor cur = null;
		String sql;
		// false selects friends carrying the FOLLOWERS marker in data1, and true selects those
		// with FOLLOWING in data2; both are ordered by sort key.
		if (!isFollowed) {
			sql = "select * from "
					+ THIRD_SERVICE_FRIEND_TABLE_NAME
					+ " where "
					+ MYPROFILE_ID
					+ "= ? and "
					+ THIRD_SERVICE_TYPE
					+ "= '"
					+ "twitter"
					+ "' and "
					+ DATA1
					+ "='"
					+ ThirdServiceFriendDbHelper.FOLLOWERS
					+ "' and "
					+ THIRD_IS_FRIEND
					+ "="
					+ String.valueOf(ISFRIEND)
					+ " order by "
					+ THIRD_FRIEND_SIMPLE_SORTKEY + " ASC";
		} else {
			sql = "select * from "
					+ THIRD_SERVICE_FRIEND_TABLE_NAME
					+ " where "
					+ MYPROFILE_ID
					+ "= ? and "
					+ THIRD_SERVICE_TYPE
					+ "= '"
					+ "twitter"
					+ "' and "
					+ DATA2
					+ "='"
					+ ThirdServiceFriendDbHelper.FOLLOWING
					+ "' and "
					+ THIRD_IS_FRIEND
					+ "="
					+ String.valueOf(ISFRIEND)
					+ " order by "
					+ THIRD_FRIEND_SIMPLE_SORTKEY
					+ " ASC";
		}

		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(
					sql,
					new String[] { AASManager.getInstence().getUserInfo()
							.getUserid() });
			if (cur != null && cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					ThirdServiceFriend friend = parseThirdFriend(cur);
					mThirdFriendList.add(friend);
					cur.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
		return mThirdFriendList;
	}

	synchronized public int queryTwitterFriendCountOfUnLinkContactbyServiceType(boolean isFollowed) {
		Cursor cur = null;
		String sql;

		int count = 0;

		// Both SQL variants have two placeholders, so the profile id is bound twice whichever
		// branch is taken. Each variant leaves out friends already linked to a contact.
		if (isFollowed) {
			sql = "select COUNT(*) from "
					+ ThirdServiceFriendDbHelper.THIRD_SERVICE_FRIEND_TABLE_NAME
					+ " where "
					+ MYPROFILE_ID
					+ " = ? and "
					+ THIRD_SERVICE_TYPE
					+ " = '"
					+ "twitter"
					+ "' and "
					+ DATA2
					+ " = '"
					+ FOLLOWING
					+ "' and "
					+ THIRD_IS_FRIEND
					+ "=1 and "
					+ THIRD_FRIEND_ID
					+ " not in "
					+ "( select "
					+ "third_friend_id"
					+ " from "
					+ "third_friend_link"
					+ " where "
					+ "service_type"
					+ " = '"
					+ "twitter"
					+ "' and "
					+ "myprofile_id"
					+ " = ?" + ")";
		} else {
			sql = "select COUNT(*) from "
					+ ThirdServiceFriendDbHelper.THIRD_SERVICE_FRIEND_TABLE_NAME
					+ " where "
					+ MYPROFILE_ID
					+ " = ? and "
					+ THIRD_IS_FRIEND
					+ "=1 and "
					+ THIRD_SERVICE_TYPE
					+ " = '"
					+ "twitter"
					+ "' and "
					+ DATA1
					+ " = '"
					+ FOLLOWERS
					+ "' and "
					+ THIRD_FRIEND_ID
					+ " not in "
					+ "( select "
					+ "third_friend_id"
					+ " from "
					+ "third_friend_link"
					+ " where "
					+ "service_type"
					+ " = '"
					+ "twitter"
					+ "' and "
					+ "myprofile_id" + " = ?" + ")";
		}

		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(
					sql,
					new String[] {
							AASManager.getInstence().getUserInfo().getUserid(),
							AASManager.getInstence().getUserInfo().getUserid() });
			if (cur != null && cur.moveToFirst()) {
				count = cur.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				LogUtil.i("TAG", "twitter cursor is closed");
				cur.close();
			}
			this.dbHelper.free();
		}
		return count;
	}

	synchronized public List<ThirdServiceFriend> queryTwitterFriendOfUnLinkContactbyServiceType(
			boolean isFollowed) {
		List<ThirdServiceFriend> mThirdFriendList = new ArrayList<ThirdServiceFriend>();
		Cursor cur = null;
		String sql;

		// The followed branch needs the profile id twice, for the outer query and the link
		// subquery. The other branch has a single placeholder, as the binding below reflects.
		if (isFollowed) {
			sql = "select * from "
					+ ThirdServiceFriendDbHelper.THIRD_SERVICE_FRIEND_TABLE_NAME
					+ " where "
					+ MYPROFILE_ID
					+ " = ? and "
					+ THIRD_SERVICE_TYPE
					+ " = '"
					+ "twitter"
					+ "' and "
					+ DATA2
					+ " = '"
					+ FOLLOWING
					+ "' and "
					+ THIRD_IS_FRIEND
					+ "=1 and "
					+ THIRD_FRIEND_ID
					+ " not in "
					+ "( select "
					+ "third_friend_id"
					+ " from "
					+ "third_friend_link"
					+ " where "
					+ "service_type"
					+ " = '"
					+ "twitter"
					+ "' and "
					+ "myprofile_id" + " = ?" + ")";
		} else {
			sql = "select * from "
					+ ThirdServiceFriendDbHelper.THIRD_SERVICE_FRIEND_TABLE_NAME
					+ " where "
					+ MYPROFILE_ID
					+ " = ? and "
					+ THIRD_IS_FRIEND
					+ "=1 and "
					+ THIRD_SERVICE_TYPE
					+ " = '"
					+ "twitter"
					+ "' and "
					+ DATA1
					+ " = '"
					+ FOLLOWERS
					+ "'";

			LogUtil.i("tag", "following :" + sql);
		}

		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			if (isFollowed) {
				cur = db.rawQuery(
						sql,
						new String[] {
								AASManager.getInstence().getUserInfo()
										.getUserid(),
								AASManager.getInstence().getUserInfo()
										.getUserid() });
			} else {
				cur = db.rawQuery(
						sql,
						new String[] { AASManager.getInstence().getUserInfo()
								.getUserid() });
			}
			if (cur != null && cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					ThirdServiceFriend friend = parseThirdFriend(cur);
					mThirdFriendList.add(friend);
					cur.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				LogUtil.i("TAG", "twitter cursor is closed");
				cur.close();
			}
			this.dbHelper.free();
		}
		return mThirdFriendList;
	}

	synchronized public List<ThirdServiceFriend> queryUnLinkFriend(
			String serviceType) {
		List<ThirdServiceFriend> mThirdFriendList = new ArrayList<ThirdServiceFriend>();
		Cursor cur = null;
		// The projection order here is the one parseFriend reads by position. The read-only
		// database is used and free() is not called.
		String sql = "select "
				+ THIRD_FRIEND_ID
				+ ","
				+ THIRD_SERVICE_TYPE
				+ ","
				+ THIRD_FRIEND_PHOTO_URL
				+ ","
				+ DATA1
				+ ","
				+ THIRD_FRIEND_DISPLAY_NAME
				+ ","
				+ THIRD_FRIEND_SIGNATURE
				+ ","
				+ THIRD_FRIEND_SIMPLE_SORTKEY + "," + OD_USER_ID + " from "
				+ THIRD_SERVICE_FRIEND_TABLE_NAME + " where " + MYPROFILE_ID
				+ " = ? and " + THIRD_SERVICE_TYPE + " = ? and "
				+ THIRD_IS_FRIEND + "=1 and " + THIRD_FRIEND_ID
				+ " not in ( select " + "third_friend_id"
				+ " from " + "third_friend_link"
				+ " where " + "service_type"
				+ " = ? and " + " " + "myprofile_id"
				+ " = ?) order by " + THIRD_FRIEND_SIMPLE_SORTKEY + " ASC";

		try {
			SQLiteDatabase db = this.dbHelper.getReadOnlySQLiteDatabase();
			cur = db.rawQuery(
					sql,
					new String[] {
							AASManager.getInstence().getUserInfo().getUserid(),
							serviceType,
							serviceType,
							AASManager.getInstence().getUserInfo().getUserid() });
			if (cur != null && cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					ThirdServiceFriend friend = parseFriend(cur);
					mThirdFriendList.add(friend);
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
		return mThirdFriendList;
	}

	/**
	 * Turns the NOT_FOLLOWING marker that updateTwitterFriend writes back into FOLLOWING for all
	 * of the current profile's "twitter" rows. Not synchronized.
	 */
	public void resetTwitterFriend() {
		try {
			ContentValues cv = new ContentValues();
			cv.put(DATA2, FOLLOWING);
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			db.update(THIRD_SERVICE_FRIEND_TABLE_NAME, cv, MYPROFILE_ID
					+ "=? and " + DATA2 + "=? and " + THIRD_SERVICE_TYPE + "=?",
					new String[] {
							AASManager.getInstence().getUserInfo().getUserid(),
							NOT_FOLLOWING, "twitter" });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
	}

	synchronized public List<String> selectNotFollow() {
		List<String> result = new ArrayList<String>();
		// Returns ids of "twitter" rows that still carry FOLLOWERS in data1 but are flagged
		// NOTFRIEND. These are the same rows whose marker delTwitterFriend clears.
		String sql = "SELECT " + THIRD_FRIEND_ID + " FROM "
				+ THIRD_SERVICE_FRIEND_TABLE_NAME + " WHERE " + MYPROFILE_ID
				+ "=? and " + THIRD_SERVICE_TYPE + " =? and " + THIRD_IS_FRIEND
				+ " = ?" + "  and " + DATA1 + " = ?";

		Cursor cur = null;
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(
					sql,
					new String[] {
							AASManager.getInstence().getUserInfo().getUserid(),
							"twitter",
							String.valueOf(NOTFRIEND), FOLLOWERS });
			if (cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					// the query selects only third_friend_id
					String userid = cur.getString(0);
					if (!StringUtil.isNullOrEmpty(userid)) {
						result.add(userid);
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
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
		return result;
	}

	synchronized public List<String> selectNotFriendByType(String snsType) {
		List<String> result = new ArrayList<String>();
		// Lists the ids that delNotFriendByType would delete for the same type, so callers can act
		// on them first.
		String sql = "SELECT " + THIRD_FRIEND_ID + " FROM "
				+ THIRD_SERVICE_FRIEND_TABLE_NAME + " WHERE " + MYPROFILE_ID
				+ "=? and " + THIRD_SERVICE_TYPE + " =? and " + THIRD_IS_FRIEND
				+ " = ?";

		Cursor cur = null;
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			cur = db.rawQuery(
					sql,
					new String[] {
							AASManager.getInstence().getUserInfo().getUserid(),
							snsType, String.valueOf(NOTFRIEND) });
			if (cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					// the query selects only third_friend_id
					String userid = cur.getString(0);
					if (!StringUtil.isNullOrEmpty(userid)) {
						result.add(userid);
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
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
		return result;
	}

	synchronized public void setMyFriendByType(String snsType) {
		try {
			ContentValues cv = new ContentValues();
			// Flags every row of the type as a friend, the opposite of setNotFriendByType.
			cv.put(THIRD_IS_FRIEND, ISFRIEND);
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			db.update(THIRD_SERVICE_FRIEND_TABLE_NAME, cv, MYPROFILE_ID + "=? and "
					+ THIRD_SERVICE_TYPE + "=?", new String[] {
					AASManager.getInstence().getUserInfo().getUserid(), snsType });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
	}

	synchronized public void setNotFriendByType(String snsType) {
		try {
			ContentValues cv = new ContentValues();
			// Clears the friend flag on every row of the type. Rows the next sync writes again
			// through insertThirdFriend or updateThirdFriend get ISFRIEND back, and
			// delNotFriendByType can then remove the rest.
			cv.put(THIRD_IS_FRIEND, NOTFRIEND);
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			db.update(THIRD_SERVICE_FRIEND_TABLE_NAME, cv, MYPROFILE_ID + "=? and "
					+ THIRD_SERVICE_TYPE + "=?", new String[] {
					AASManager.getInstence().getUserInfo().getUserid(), snsType });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
	}

	synchronized public void setNotFriendforTwitter(boolean isFollowed) {
		try {
			ContentValues cv = new ContentValues();

			// true clears the FOLLOWERS marker in data1 and false clears the FOLLOWING marker in
			// data2, on every "twitter" row of the profile. A following merge through
			// updateTwitterFriend then sets the marker again for the friends it receives.
			if (isFollowed) {
				cv.put(DATA1, "");
			} else {
				cv.put(DATA2, "");
			}

			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			db.update(THIRD_SERVICE_FRIEND_TABLE_NAME, cv, MYPROFILE_ID + "=? and "
					+ THIRD_SERVICE_TYPE + "='" + "twitter"
					+ "'", new String[] { AASManager.getInstence().getUserInfo()
					.getUserid() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
	}

	synchronized public boolean updateDisplaynameByThirdFriendIdAndType(String displayName,
			String friendId, String type) {
		boolean isUpdated = true;

		try {
			ContentValues cv = new ContentValues();
			// The name is written to data1, which queryDisplayNameByFriendId prefers over the
			// display name. The method returns true only when exactly one row changed; zero rows,
			// several rows or an exception give false.
			cv.put(DATA1, displayName);
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();

			int i = db.update(THIRD_SERVICE_FRIEND_TABLE_NAME, cv, MYPROFILE_ID
					+ "=? and " + THIRD_FRIEND_ID + "=? and " + THIRD_SERVICE_TYPE
					+ "=?", new String[] {
					AASManager.getInstence().getUserInfo().getUserid(), friendId,
					type });
			if (i == 1) {
				return isUpdated;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
		return false;
	}

	public void updateFavoriteByFriendId(String friendId, String serviceType,
			int favoriteState) {
		// Reads the current state first and writes only when it differs. The read and the write
		// use separate database sessions and the method is not synchronized.
		int isFavorite = getIsFavoriteByFriendId(friendId, serviceType);
		if (favoriteState != isFavorite) {
			try {
				ContentValues cv = new ContentValues();
				cv.put(THIRD_IS_FAVORITE, favoriteState);
				SQLiteDatabase db = dbHelper.getSQLiteDatabase();
				db.update(THIRD_SERVICE_FRIEND_TABLE_NAME, cv,
						THIRD_FRIEND_ID + "=? and " + THIRD_SERVICE_TYPE
								+ "=? and " + MYPROFILE_ID + "=?",
						new String[] { friendId, serviceType,
								AASManager.getInstence().getUserInfo().getUserid() });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (this.dbHelper != null) {
					dbHelper.free();
				}
			}
		}

	}

	/**
	 * Wraps the three-argument overload with its own session. free() runs after the catch, so it
	 * runs even when the merge throws.
	 */
	synchronized public void updateFBFriend(Person person, boolean isprofile) {
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			updateFBFriend(person, db, isprofile);
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.dbHelper.free();

	}

	public void updateFBFriend(Person person, SQLiteDatabase db,
			boolean isprofile) throws Exception {
		if (person != null) {
			// Only non-empty values from the person are copied. For example, a person without
			// emails leaves email unset, and only the first email entry is used.
			ThirdServiceFriend friend = new ThirdServiceFriend();
			String userid = person.getUserId();

			if (!StringUtil.isNullOrEmpty(userid)) {
				friend.setThirdFriendId(userid);
			}

			if (!StringUtil.isNullOrEmpty(person.getDisplayName())) {
				friend.setDisplayName(person.getDisplayName());
			}

			if (!StringUtil.isNullOrEmpty(person.getAboutMe())) {
				friend.setSignature(person.getAboutMe());
			}

			friend.setServiceType("facebook");
			if (!StringUtil.isNullOrEmpty(person.getThumbnailUrl())) {
				friend.setPhotoUrl(person.getThumbnailUrl());
			}
			if (person.getEmails() != null && person.getEmails().size() > 0) {
				Entry emailEntity = person.getEmails().get(0);
				if (emailEntity != null
						&& !StringUtil.isNullOrEmpty(emailEntity.getValue())) {
					friend.setEmail(emailEntity.getValue());
				}
			}

			if (!StringUtil.isNullOrEmpty(person.getBirthday())) {
				friend.setBirthday(person.getBirthday());
			}

			if (!StringUtil.isNullOrEmpty(person.getProfileUrl())) {
				friend.setProfileUrl(person.getProfileUrl());
			}

			if (!StringUtil.isNullOrEmpty(person.getGender())) {
				friend.setGender(person.getGender());
			}

			Location location = person.getLocation();
			if (location != null) {
				if (!StringUtil.isNullOrEmpty(location.getLocality())) {
					friend.setAddress(location.getLocality());
				}
			}
			// The existing row is looked up under "facebook" on the caller's db. With isprofile
			// true, an unknown friend is not inserted, so a profile refresh only updates rows that
			// already exist.
			try {
				ThirdServiceFriend friendFromDb = queryThirdFriendByFriendId(
						person.getUserId(), "facebook",
						db);
				if (friendFromDb == null) {
					if (!isprofile) {
						insertThirdFriend(friend, db);
					}
				} else {
					friend.setId(friendFromDb.getId());

					// When the stored URL differs from the new thumbnail, the photo is marked
					// UPDATE so updateThirdFriend clears the stored photo. A stored null URL never
					// triggers this.
					if (friendFromDb.getPhotoUrl() != null
							&& !friendFromDb.getPhotoUrl().equals(
									person.getThumbnailUrl())) {
						friend.setPhotobase(UPDATE);
					}
					updateThirdFriend(friend, db);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	synchronized public boolean updateFriendInfo(ContentValues cv,
			String friendId, String serviceType) {
		// A null or empty ContentValues returns false at once but still calls free(). Otherwise
		// the method returns true only when exactly one row changed.
		if (cv != null && cv.size() > 0) {
			try {
				SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
				int i = db.update(THIRD_SERVICE_FRIEND_TABLE_NAME, cv,
						THIRD_FRIEND_ID + "=? and " + THIRD_SERVICE_TYPE
								+ "=? and " + MYPROFILE_ID + "=?", new String[] {
								friendId,
								serviceType,
								AASManager.getInstence().getUserInfo()
										.getUserid() });
				if (i == 1) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (this.dbHelper != null) {
					this.dbHelper.free();
				}
			}
		} else if (this.dbHelper != null) {
			this.dbHelper.free();
		}
		return false;
	}

	synchronized public void updateOdFriend(OdPerson person, boolean isprofile) {
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			updateOdFriend(person, db, isprofile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.dbHelper.free();
	}

	synchronized public void updateOdFriend(OdPerson person, SQLiteDatabase db,
			boolean isprofile) {
		if (person != null) {
			// odIdUpdate records that the row was found by od_user_id rather than by jid.
			boolean odIdUpdate = false;
			ThirdServiceFriend friend = new ThirdServiceFriend();
			String userid = person.getUserId();
			if (!StringUtil.isNullOrEmpty(userid)) {
				friend.setOdUserId(userid);
			}

			if (!StringUtil.isNullOrEmpty(person.getDisplayName())) {
				friend.setDisplayName(person.getDisplayName());
			}

			if (!StringUtil.isNullOrEmpty(person.getStatus())) {
				friend.setSignature(person.getStatus());
			}

			friend.setServiceType("odnoklassniki");
			if (!StringUtil.isNullOrEmpty(person.getThumbnailUrl())) {
				friend.setPhotoUrl(person.getThumbnailUrl());
			}

			if (!StringUtil.isNullOrEmpty(person.getBirthday())) {
				friend.setBirthday(person.getBirthday());
			}
			if (!StringUtil.isNullOrEmpty(person.getGender())) {
				friend.setGender(person.getGender());
			}
			if (!StringUtil.isNullOrEmpty(person.getProfileUrl())) {
				friend.setProfileUrl(person.getProfileUrl());
			}
			List<Addresses> address = person.getAddresses();
			if (address != null && address.size() >0) {
				Addresses add = address.get(0);
				if (add.getCountry() != null) {
					friend.setCountry(add.getCountry());
				}
				if (add.getCity() != null) {
					friend.setCity(add.getCity());
				}
			}

			// The jid is used as the friend id when present; otherwise the friend id stays unset
			// and only od_user_id identifies the person.
			if (!StringUtil.isNullOrEmpty(person.getJid())) {
				friend.setThirdFriendId(person.getJid());
			}

			ThirdServiceFriend friendFromDb = queryThirdFriendByFriendId(
					person.getJid(),
					"odnoklassniki", db);

			if (friendFromDb == null) {
				//用od_user_id
				odIdUpdate = true;
				// When no row matches the jid, the od user id is tried as a friend id. On a hit,
				// updateThirdFriend rewrites that row's third_friend_id to the jid.
				friendFromDb = queryThirdFriendByFriendId(
						person.getUserId(),
						"odnoklassniki", db);
			}

			if (friendFromDb == null) {
				if (!isprofile) {
					insertThirdFriend(friend, db);
				}
			} else {
				friend.setId(friendFromDb.getId());
				if (friendFromDb.getPhotoUrl() != null
						&& !friendFromDb.getPhotoUrl().equals(
								person.getThumbnailUrl())) {
					friend.setPhotobase(UPDATE);
				}

				// A row found by od user id always has its stored photo reset, even when the URL
				// is unchanged.
				if (odIdUpdate) {
					friend.setPhotobase(UPDATE);
				}
				updateThirdFriend(friend, db);
			}
		}
	}

	public boolean updateThirdFriend(ThirdServiceFriend thirdFriend,
			SQLiteDatabase db) {
		boolean issuc = false;
		try {
			// Every listed column is overwritten from the object, including values the caller
			// never set, so a missing field replaces what is stored. is_favorite,
			// added_contact_id, photo version and last name are not written; first name and
			// od_user_id only when non-empty.
			ContentValues cv = new ContentValues();
			cv.put(MYPROFILE_ID, AASManager.getInstence().getUserInfo()
					.getUserid());
			cv.put(THIRD_FRIEND_ID, thirdFriend.getThirdFriendId());
			cv.put(THIRD_SERVICE_TYPE, thirdFriend.getServiceType());
			cv.put(THIRD_FRIEND_PHOTO_URL, thirdFriend.getPhotoUrl());
			cv.put(THIRD_FRIEND_PHONE_NUMBER, thirdFriend.getPhoneNumber());
			cv.put(THIRD_FRIEND_LANGUAGE, thirdFriend.getLanguage());
			cv.put(THIRD_FRIEND_GENDER, thirdFriend.getGender());
			cv.put(THIRD_FRIEND_BIRTHDAY, thirdFriend.getBirthday());

			// Only the UPDATE marker clears the stored photo. Any other photobase value, such as
			// an actual photo, is not written here.
			if (!StringUtil.isNullOrEmpty(thirdFriend.getPhotobase())
					&& ThirdServiceFriendDbHelper.UPDATE.equals(thirdFriend
							.getPhotobase())) {
				cv.put(THIRD_FRIEND_PHOTOBASE, "");
			}

			cv.put(THIRD_FRIEND_DISPLAY_NAME, thirdFriend.getDisplayName());
			// The sort key is first taken from the display name and then replaced by one from
			// data1 when data1 is non-empty. For example, display "Ann" with data1 "Anna" sorts by
			// "Anna".
			cv.put(THIRD_FRIEND_SIMPLE_SORTKEY, StringUtil
					.convertHanziToPinyin(thirdFriend.getDisplayName()));
			cv.put(THIRD_FRIEND_SIGNATURE, thirdFriend.getSignature());
			cv.put(THIRD_FRIEND_EMAIL, thirdFriend.getEmail());

			LogUtil.i("friend", new StringBuilder(String.valueOf(thirdFriend.getThirdFriendId()))
					.append(",").append(thirdFriend.getData1()).append(",")
					.append(thirdFriend.getData2()).toString());

			cv.put(DATA1, thirdFriend.getData1());
			if (!StringUtil.isNullOrEmpty(thirdFriend.getData1())) {
				cv.put(THIRD_FRIEND_SIMPLE_SORTKEY, StringUtil
						.convertHanziToPinyin(thirdFriend.getData1()));
			}

			cv.put(DATA2, thirdFriend.getData2());
			cv.put(DATA3, thirdFriend.getData3());

			// Writing the row always sets it back to ISFRIEND, which is what spares it from
			// delNotFriendByType after setNotFriendByType.
			cv.put(THIRD_IS_FRIEND, ISFRIEND);
			cv.put(PROFILE_URL, thirdFriend.getProfileUrl());
			cv.put(ADDRESS, thirdFriend.getAddress());

			cv.put(FRIENDS_NUM, thirdFriend.getFriendCount());
			cv.put(FOLLOWERS_NUM, thirdFriend.getFollowersCount());
			cv.put(FRIENDS_COUNTRY, thirdFriend.getCountry());
			cv.put(FRIENDS_CITY, thirdFriend.getCity());

			if (!StringUtil.isNullOrEmpty(thirdFriend.getFirstname())) {
				cv.put(THIRD_FRIEND_FIRSTNAME, thirdFriend.getFirstname());
			}

			if (!StringUtil.isNullOrEmpty(thirdFriend.getOdUserId())) {
				cv.put(OD_USER_ID, thirdFriend.getOdUserId());
			}

			// The row is addressed by _id taken from the stored row, not by friend id. The method
			// returns true only when exactly one row changed.
			int i = db.update(THIRD_SERVICE_FRIEND_TABLE_NAME, cv, ID + " = ?",
					new String[] { String.valueOf(thirdFriend.getId()) });
			if (i == 1) {
				issuc = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return issuc;
	}

	synchronized public boolean updateThirdFriendHeadImage(String photobase,
			String phtotURl) {
		boolean isUpdated = true;
		try {
			ContentValues cv = new ContentValues();
			cv.put(THIRD_FRIEND_PHOTOBASE, photobase);
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			// Every row of the profile with this URL gets the photo. true is returned only when
			// exactly one row changed, so shared URLs report false even though rows were updated.
			int i = db.update(THIRD_SERVICE_FRIEND_TABLE_NAME, cv,
					THIRD_FRIEND_PHOTO_URL + "=? and " + MYPROFILE_ID + "=?",
					new String[] {
							phtotURl,
							AASManager.getInstence().getUserInfo().getUserid() });

			if (i == 1) {
				return isUpdated;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
		return false;
	}

	synchronized public boolean updateThirdFriendHeadImage(String thirdfriendId,
			String thirdType, String photobase, String photoVersion) {
		boolean isUpdated = true;
		try {
			ContentValues cv = new ContentValues();
			cv.put(THIRD_FRIEND_PHOTOBASE, photobase);
			cv.put(THIRD_FRIEND_PHOTO_VERSION, photoVersion);
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			// Sets photo and version together for one friend of one type; true only when exactly
			// one row changed.
			int i = db.update(THIRD_SERVICE_FRIEND_TABLE_NAME, cv, THIRD_FRIEND_ID
					+ " = ? and " + THIRD_SERVICE_TYPE + " = ? and "
					+ MYPROFILE_ID + " = ?", new String[] {
					thirdfriendId,
					thirdType,
					AASManager.getInstence().getUserInfo().getUserid() });

			if (i == 1) {
				return isUpdated;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
		return false;
	}

	synchronized public boolean updateThirdFriendHeadVersion(String thirdfriendId,
			String thirdType, String photoVersion) {
		boolean isUpdated = true;
		try {
			ContentValues cv = new ContentValues();
			cv.put(THIRD_FRIEND_PHOTO_VERSION, photoVersion);
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			// Updates only the version column, leaving the stored photo as it is.
			int i = db.update(THIRD_SERVICE_FRIEND_TABLE_NAME, cv, THIRD_FRIEND_ID
					+ " = ? and " + THIRD_SERVICE_TYPE + " = ? and "
					+ MYPROFILE_ID + " = ?", new String[] {
					thirdfriendId,
					thirdType,
					AASManager.getInstence().getUserInfo().getUserid() });

			if (i == 1) {
				return isUpdated;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
		return false;
	}

	public void updateThirdServiceFriend(ThirdServiceFriend thirdFriend) {
		try {
			ContentValues cv = new ContentValues();

			// Unlike updateThirdFriend, only non-empty fields are written, so stored values
			// survive when a field is missing. As there, a non-empty data1 replaces the sort key
			// derived from the display name.
			if (!StringUtil.isNullOrEmpty(thirdFriend.getDisplayName())) {
				cv.put(THIRD_FRIEND_DISPLAY_NAME, thirdFriend.getDisplayName());
				cv.put(THIRD_FRIEND_SIMPLE_SORTKEY, StringUtil
						.convertHanziToPinyin(thirdFriend.getDisplayName()));
			}
			if (!StringUtil.isNullOrEmpty(thirdFriend.getBirthday())) {
				cv.put(THIRD_FRIEND_BIRTHDAY, thirdFriend.getBirthday());
			}
			if (!StringUtil.isNullOrEmpty(thirdFriend.getGender())) {
				cv.put(THIRD_FRIEND_GENDER, thirdFriend.getGender());
			}
			if (!StringUtil.isNullOrEmpty(thirdFriend.getAimid())) {
				cv.put(THIRD_FRIEND_AIMID, thirdFriend.getAimid());
			}
			if (!StringUtil.isNullOrEmpty(thirdFriend.getFriendlyname())) {
				cv.put(THIRD_FRIEND_FRIENDLYNAME, thirdFriend.getFriendlyname());
			}
			if (!StringUtil.isNullOrEmpty(thirdFriend.getEmail())) {
				cv.put(THIRD_FRIEND_EMAIL, thirdFriend.getEmail());
			}
			if (!StringUtil.isNullOrEmpty(thirdFriend.getData1())) {
				cv.put(DATA1, thirdFriend.getData1());
				cv.put(THIRD_FRIEND_SIMPLE_SORTKEY, StringUtil
						.convertHanziToPinyin(thirdFriend.getData1()));
			}
			if (!StringUtil.isNullOrEmpty(thirdFriend.getFriendlyname())) {
				cv.put(THIRD_FRIEND_FRIENDLYNAME, thirdFriend.getFriendlyname());
			}
			if (!StringUtil.isNullOrEmpty(thirdFriend.getProfileUrl())) {
				cv.put(PROFILE_URL, thirdFriend.getProfileUrl());
			}
			if (!StringUtil.isNullOrEmpty(thirdFriend.getAddress())) {
				cv.put(ADDRESS, thirdFriend.getAddress());
			}
			if (!StringUtil.isNullOrEmpty(thirdFriend.getCity())) {
				cv.put(FRIENDS_CITY, thirdFriend.getCity());
			}
			if (!StringUtil.isNullOrEmpty(thirdFriend.getCountry())) {
				cv.put(FRIENDS_COUNTRY, thirdFriend.getCountry());
			}

			if (!StringUtil.isNullOrEmpty(thirdFriend.getState())) {
				cv.put(THIRD_FRIEND_STATE, thirdFriend.getState());
			}
			if (!StringUtil.isNullOrEmpty(thirdFriend.getAbout())) {
				cv.put(THIRD_FRIEND_ABOUT, thirdFriend.getAbout());
			}
			if (!StringUtil.isNullOrEmpty(thirdFriend.getFirstname())) {
				cv.put(THIRD_FRIEND_FIRSTNAME, thirdFriend.getFirstname());
			}
			if (!StringUtil.isNullOrEmpty(thirdFriend.getLastname())) {
				cv.put(THIRD_FRIEND_LASTNAME, thirdFriend.getLastname());
			}
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			db.update(THIRD_SERVICE_FRIEND_TABLE_NAME, cv, THIRD_FRIEND_ID
					+ "=? and " + THIRD_SERVICE_TYPE + "=? and " + MYPROFILE_ID
					+ "=?", new String[] {
					thirdFriend.getThirdFriendId(),
					thirdFriend.getServiceType(),
					AASManager.getInstence().getUserInfo().getUserid() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (this.dbHelper != null) {
				this.dbHelper.free();
			}
		}
	}

	public void updateTwitterfriend(
			com.ralrovik.ums.utils.transport.sns.model.response.twitter.Person twitterFriend,
			boolean isprofile) {
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			// isFollowed is always false here. Not synchronized, unlike the other single-person
			// wrappers.
			updateTwitterFriend(twitterFriend, false, db, isprofile);
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.dbHelper.free();
	}

	public void updateTwitterFriend(
			com.ralrovik.ums.utils.transport.sns.model.response.twitter.Person twitterFriend,
			boolean isFollowed, SQLiteDatabase db, boolean isprofile)
			throws Exception {
		if (twitterFriend != null) {
			ThirdServiceFriend thirdFriend = new ThirdServiceFriend();
			thirdFriend.setServiceType("twitter");
			String userid = twitterFriend.getUserId();

			if (!StringUtil.isNullOrEmpty(userid)) {
				thirdFriend.setThirdFriendId(userid);
			}

			if (!StringUtil.isNullOrEmpty(twitterFriend.getDisplayName())) {
				thirdFriend.setDisplayName(twitterFriend.getDisplayName());
			}

			if (!StringUtil.isNullOrEmpty(twitterFriend.getAboutMe())) {
				thirdFriend.setSignature(twitterFriend.getAboutMe());
			}
			if (!StringUtil.isNullOrEmpty(twitterFriend.getPhotos())) {
				thirdFriend.setPhotoUrl(twitterFriend.getPhotos());
			}

			if (!StringUtil.isNullOrEmpty(twitterFriend.getGender())) {
				thirdFriend.setGender(twitterFriend.getGender());
			}

			// The screen name is stored as the first name without an empty check, and the status
			// goes to data3.
			thirdFriend.setFirstname(twitterFriend.getScreenName());

			if (!StringUtil.isNullOrEmpty(twitterFriend.getStatus())) {
				thirdFriend.setData3(twitterFriend.getStatus());
			}

			if (!StringUtil.isNullOrEmpty(twitterFriend.getProfileUrl())) {
				thirdFriend.setProfileUrl(twitterFriend.getProfileUrl());
			}

			Location location = twitterFriend.getLocation();
			if (location != null) {
				if (!StringUtil.isNullOrEmpty(location.getLocality())) {
					thirdFriend.setAddress(location.getLocality());
				}
			}

			thirdFriend.setFriendCount(twitterFriend.getFriendCount());
			thirdFriend.setFollowersCount(twitterFriend.getFollowersCount());

			ThirdServiceFriend friendFromDb = queryThirdFriendByFriendId(userid,
					"twitter", db);
			if (friendFromDb != null) {
				thirdFriend.setId(friendFromDb.getId());
				// For a list merge from the follower list, data1 becomes FOLLOWERS, and a stored
				// FOLLOWING in data2 is turned into NOT_FOLLOWING, otherwise cleared. For a merge
				// from the following list, data2 becomes FOLLOWING, and data1 is cleared if the
				// row was flagged NOTFRIEND, otherwise kept.
				if (!isprofile) {
					if (isFollowed) {
						thirdFriend.setData1(FOLLOWERS);
						if (FOLLOWING.equals(friendFromDb.getData2())) {
							thirdFriend.setData2(NOT_FOLLOWING);
						} else {
							thirdFriend.setData2("");
						}
					} else {
						thirdFriend.setData2(FOLLOWING);
						if (friendFromDb.getIsfriend() == NOTFRIEND) {
							thirdFriend.setData1("");
						} else {
							thirdFriend.setData1(friendFromDb.getData1());
						}
					}
				} else {
					thirdFriend.setData2(friendFromDb.getData2());
					thirdFriend.setData1(friendFromDb.getData1());
				}

				if (friendFromDb.getPhotoUrl() != null
						&& !friendFromDb.getPhotoUrl().equals(
								thirdFriend.getPhotoUrl())) {
					thirdFriend.setPhotobase(UPDATE);
				}
				updateThirdFriend(thirdFriend, db);
			} else {
				// A new row gets only the marker of the list it came from. With isprofile true,
				// nothing is inserted.
				if (isFollowed) {
					thirdFriend.setData1(FOLLOWERS);
				} else {
					thirdFriend.setData2(FOLLOWING);
				}
				if (!isprofile) {
					insertThirdFriend(thirdFriend, db);
				}
			}

		}
	}

	/**
	 * Wraps the three-argument overload with its own session; free() runs even if the merge
	 * throws.
	 */
	synchronized public void updateVkFriend(VkPerson person, boolean isprofile) {
		try {
			SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
			updateVkFriend(person, db, isprofile);
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.dbHelper.free();
	}

	synchronized public void updateVkFriend(VkPerson person, SQLiteDatabase db,
			boolean isprofile) {
		if (person != null) {
			ThirdServiceFriend friend = new ThirdServiceFriend();
			String userid = person.getUserId();

			if (!StringUtil.isNullOrEmpty(userid)) {
				friend.setThirdFriendId(userid);
			}

			if (!StringUtil.isNullOrEmpty(person.getDisplayName())) {
				friend.setDisplayName(person.getDisplayName());
			}

			friend.setServiceType("vkontakte");
			if (!StringUtil.isNullOrEmpty(person.getThumbnailUrl())) {
				friend.setPhotoUrl(person.getThumbnailUrl());
			}

			if (!StringUtil.isNullOrEmpty(person.getBirthday())) {
				friend.setBirthday(person.getBirthday());
			}

			if (!StringUtil.isNullOrEmpty(person.getProfileUrl())) {
				friend.setProfileUrl(person.getProfileUrl());
			}

			if (!StringUtil.isNullOrEmpty(person.getGender())) {
				friend.setGender(person.getGender());
			}

			// The lookup uses the "vkontakte" type. Found rows are rewritten by _id, and unknown
			// ones are inserted unless isprofile is true.
			ThirdServiceFriend friendFromDb = queryThirdFriendByFriendId(
					person.getUserId(), "vkontakte", db);
			if (friendFromDb == null) {
				if (!isprofile) {
					insertThirdFriend(friend, db);
				}
			} else {
				friend.setId(friendFromDb.getId());

				if (friendFromDb.getPhotoUrl() != null
						&& !friendFromDb.getPhotoUrl().equals(
								person.getThumbnailUrl())) {
					friend.setPhotobase(UPDATE);
				}
				updateThirdFriend(friend, db);
			}

		}
	}

	private long insertThirdFriend(ThirdServiceFriend thirdFriend,
			SQLiteDatabase db) {
		// The method returns the new row id, -1 if SQLiteDatabase.insert fails, or 0 if an
		// exception was caught before that.
		long i = 0;
		try {
			ContentValues cv = new ContentValues();
			cv.put(MYPROFILE_ID, AASManager.getInstence().getUserInfo()
					.getUserid());
			cv.put(THIRD_FRIEND_ID, thirdFriend.getThirdFriendId());
			cv.put(THIRD_SERVICE_TYPE, thirdFriend.getServiceType());
			cv.put(THIRD_FRIEND_PHOTO_URL, thirdFriend.getPhotoUrl());
			cv.put(THIRD_FRIEND_PHOTOBASE, thirdFriend.getPhotobase());
			cv.put(THIRD_FRIEND_PHOTO_VERSION, thirdFriend.getPhotoVersion());
			cv.put(THIRD_FRIEND_DISPLAY_NAME, thirdFriend.getDisplayName());
			// The sort key comes only from the display name here. New rows are always flagged
			// ISFRIEND and NOFAVOEITE, and data3 is not written.
			cv.put(THIRD_FRIEND_SIMPLE_SORTKEY, StringUtil
					.convertHanziToPinyin(thirdFriend.getDisplayName()));
			cv.put(THIRD_FRIEND_SIGNATURE, thirdFriend.getSignature());
			cv.put(THIRD_FRIEND_EMAIL, thirdFriend.getEmail());
			cv.put(THIRD_FRIEND_PHONE_NUMBER, thirdFriend.getPhoneNumber());
			cv.put(THIRD_FRIEND_LANGUAGE, thirdFriend.getLanguage());
			cv.put(THIRD_FRIEND_GENDER, thirdFriend.getGender());
			cv.put(THIRD_FRIEND_BIRTHDAY, thirdFriend.getBirthday());

			cv.put(THIRD_IS_FRIEND, ISFRIEND);
			cv.put(THIRD_IS_FAVORITE, NOFAVOEITE);
			cv.put(DATA1, thirdFriend.getData1());
			cv.put(DATA2, thirdFriend.getData2());

			cv.put(PROFILE_URL, thirdFriend.getProfileUrl());
			cv.put(ADDRESS, thirdFriend.getAddress());
			cv.put(FRIENDS_NUM, thirdFriend.getFriendCount());
			cv.put(FOLLOWERS_NUM, thirdFriend.getFollowersCount());
			cv.put(FRIENDS_COUNTRY, thirdFriend.getCountry());
			cv.put(FRIENDS_CITY, thirdFriend.getCity());

			cv.put(THIRD_FRIEND_AIMID, thirdFriend.getAimid());
			cv.put(THIRD_FRIEND_FRIENDLYNAME, thirdFriend.getFriendlyname());

			cv.put(THIRD_FRIEND_FIRSTNAME, thirdFriend.getFirstname());
			if (!StringUtil.isNullOrEmpty(thirdFriend.getOdUserId())) {
				cv.put(OD_USER_ID, thirdFriend.getOdUserId());
			}
			i = db.insert(THIRD_SERVICE_FRIEND_TABLE_NAME, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return i;
	}

	// Expects the projection _id, third_friend_id, friend_display_name,
	// service_type, friend_signature, data1
	private synchronized ThirdServiceFriend parseDisplayFriend(Cursor c) {
		ThirdServiceFriend thirdFriend = new ThirdServiceFriend();
		int id = c.getInt(0);
		thirdFriend.setId(id);

		String thirdFriendId = c.getString(1);
		if (!StringUtil.isNullOrEmpty(thirdFriendId)) {
			thirdFriend.setThirdFriendId(thirdFriendId);
		}

		String thirdFriendDisplayName = c.getString(2);
		if (!StringUtil.isNullOrEmpty(thirdFriendDisplayName)) {
			thirdFriend.setDisplayName(thirdFriendDisplayName);
		}

		String thirdServiceType = c.getString(3);
		if (!StringUtil.isNullOrEmpty(thirdServiceType)) {
			thirdFriend.setServiceType(thirdServiceType);
		}

		String thirdFriendSignature = c.getString(4);
		if (!StringUtil.isNullOrEmpty(thirdFriendSignature)) {
			thirdFriend.setSignature(thirdFriendSignature);
		}

		// data1 is used only to adjust by type. For "googletalk", a non-empty data1 replaces the
		// display name. For "twitter", an empty data1 makes the method return null so callers skip
		// the row. For "facebook", the id is turned into a standard jid.
		String thirdFriendData1 = c.getString(5);
		if ("googletalk".equals(thirdServiceType)) {
			if (!StringUtil.isNullOrEmpty(thirdFriendData1)) {
				thirdFriend.setDisplayName(thirdFriendData1);
			}
		} else if ("twitter".equals(thirdServiceType)) {
			if (StringUtil.isNullOrEmpty(thirdFriendData1)) {
				thirdFriend = null;
			}
		} else if ("facebook".equals(thirdServiceType)) {
			thirdFriend.setThirdFriendId(SnsStatusUtils
					.convertFBuserIdToStandJid(thirdFriendId));

		}

		return thirdFriend;
	}

	/**
	 * Reads the projection built in queryUnLinkFriend by position: id, type, photo URL, data1,
	 * display name, signature, sort key and od_user_id.
	 */
	private synchronized ThirdServiceFriend parseFriend(Cursor c) {
		ThirdServiceFriend thirdFriend = new ThirdServiceFriend();
		String thirdFriendId = c.getString(0);
		if (!StringUtil.isNullOrEmpty(thirdFriendId)) {
			thirdFriend.setThirdFriendId(thirdFriendId);
		}

		String thirdServiceType = c.getString(1);
		if (!StringUtil.isNullOrEmpty(thirdServiceType)) {
			thirdFriend.setServiceType(thirdServiceType);
		}

		String thirdFriendPhotoUrl = c.getString(2);
		if (!StringUtil.isNullOrEmpty(thirdFriendPhotoUrl)) {
			thirdFriend.setPhotoUrl(thirdFriendPhotoUrl);
		}

		String thirdFriendData1 = c.getString(3);
		if (!StringUtil.isNullOrEmpty(thirdFriendData1)) {
			thirdFriend.setData1(thirdFriendData1);
		}

		String thirdFriendDisplayName = c.getString(4);
		if (!StringUtil.isNullOrEmpty(thirdFriendDisplayName)) {
			thirdFriend.setDisplayName(thirdFriendDisplayName);
		}

		String thirdFriendSignature = c.getString(5);
		if (!StringUtil.isNullOrEmpty(thirdFriendSignature)) {
			thirdFriend.setSignature(thirdFriendSignature);
		}

		String thirdFriendSimpleSortkey = c.getString(6);
		if (!StringUtil.isNullOrEmpty(thirdFriendSimpleSortkey)) {
			thirdFriend.setSimpleSortKey(thirdFriendSimpleSortkey);
		}

		String odUserid = c.getString(7);
		if (!StringUtil.isNullOrEmpty(odUserid)) {
			thirdFriend.setOdUserId(odUserid);
		}
		return thirdFriend;
	}

	/**
	 * Needs a select-star row, or one where x.* comes first as in queryFriend, because every field
	 * is read through the *_INDEX positions.
	 */
	private synchronized ThirdServiceFriend parseThirdFriend(Cursor c) {
		ThirdServiceFriend thirdFriend = new ThirdServiceFriend();

		int id = c.getInt(ID_INDEX);
		thirdFriend.setId(id);

		String thirdFriendId = c.getString(THIRD_FRIEND_ID_INDEX);
		if (!StringUtil.isNullOrEmpty(thirdFriendId)) {
			thirdFriend.setThirdFriendId(thirdFriendId);
		}

		String thirdServiceType = c.getString(THIRD_SERVICE_TYPE_INDEX);
		if (!StringUtil.isNullOrEmpty(thirdServiceType)) {
			thirdFriend.setServiceType(thirdServiceType);
		}

		String thirdFriendPhotoUrl = c.getString(THIRD_FRIEND_PHOTO_URL_INDEX);
		if (!StringUtil.isNullOrEmpty(thirdFriendPhotoUrl)) {
			thirdFriend.setPhotoUrl(thirdFriendPhotoUrl);
		}

		String thirdFriendDisplayName = c.getString(THIRD_FRIEND_DISPLAY_NAME_INDEX);
		if (!StringUtil.isNullOrEmpty(thirdFriendDisplayName)) {
			thirdFriend.setDisplayName(thirdFriendDisplayName);
		}

		String thirdFriendSimpleSortkey = c.getString(THIRD_FRIEND_SIMPLE_SORTKEY_INDEX);
		if (!StringUtil.isNullOrEmpty(thirdFriendSimpleSortkey)) {
			thirdFriend.setSimpleSortKey(thirdFriendSimpleSortkey);
		}

		String thirdFriendSignature = c.getString(THIRD_FRIEND_SIGNATURE_INDEX);
		if (!StringUtil.isNullOrEmpty(thirdFriendSignature)) {
			thirdFriend.setSignature(thirdFriendSignature);
		}

		String thirdFriendEmail = c.getString(THIRD_FRIEND_EMAIL_INDEX);
		if (!StringUtil.isNullOrEmpty(thirdFriendEmail)) {
			thirdFriend.setEmail(thirdFriendEmail);
		}

		String thirdFriendPhoneNumber = c.getString(THIRD_FRIEND_PHONE_NUMBER_INDEX);
		if (!StringUtil.isNullOrEmpty(thirdFriendPhoneNumber)) {
			thirdFriend.setPhoneNumber(thirdFriendPhoneNumber);
		}

		String thirdFriendLanguage = c.getString(THIRD_FRIEND_LANGUAGE_INDEX);
		if (!StringUtil.isNullOrEmpty(thirdFriendLanguage)) {
			thirdFriend.setLanguage(thirdFriendLanguage);
		}

		String thirdFriendGender = c.getString(THIRD_FRIEND_GENDER_INDEX);
		if (!StringUtil.isNullOrEmpty(thirdFriendGender)) {
			thirdFriend.setGender(thirdFriendGender);
		}

		String thirdFriendBirthday = c.getString(THIRD_FRIEND_BIRTHDAY_INDEX);
		if (!StringUtil.isNullOrEmpty(thirdFriendBirthday)) {
			thirdFriend.setBirthday(thirdFriendBirthday);
		}

		// Any value other than ISFAVOEITE, including 0, reads as not favorite.
		int favoriteInt = c.getInt(THIRD_IS_FAVORITE_INDEX);
		if (favoriteInt == ISFAVOEITE) {
			thirdFriend.setFavorite(true);
		} else {
			thirdFriend.setFavorite(false);
		}

		String thirdFriendData1 = c.getString(DATA1_INDEX);
		if (!StringUtil.isNullOrEmpty(thirdFriendData1)) {
			thirdFriend.setData1(thirdFriendData1);
		}

		String thirdFriendData2 = c.getString(DATA2_INDEX);
		if (!StringUtil.isNullOrEmpty(thirdFriendData2)) {
			thirdFriend.setData2(thirdFriendData2);
		}

		String thirdFriendData3 = c.getString(DATA3_INDEX);
		if (!StringUtil.isNullOrEmpty(thirdFriendData3)) {
			thirdFriend.setData3(thirdFriendData3);
		}

		String friendProfileUrl = c.getString(PROFILE_URL_INDEX);
		if (!StringUtil.isNullOrEmpty(friendProfileUrl)) {
			thirdFriend.setProfileUrl(friendProfileUrl);
		}

		String friendAddress = c.getString(ADDRESS_INDEX);
		if (!StringUtil.isNullOrEmpty(friendAddress)) {
			thirdFriend.setAddress(friendAddress);
		}

		// Follower and friend counts are read only for "twitter" rows; for other types the object
		// keeps its defaults.
		if ("twitter".equals(thirdServiceType)) {
			thirdFriend.setFollowersCount(c.getInt(FOLLOWERS_NUM_INDEX));
			thirdFriend.setFriendCount(c.getInt(FRIENDS_NUM_INDEX));
		}
		String country = c.getString(FRIENDS_COUNTRY_INDEX);
		if (!StringUtil.isNullOrEmpty(country)) {
			thirdFriend.setCountry(country);
		}
		String city = c.getString(FRIENDS_CITY_INDEX);
		if (!StringUtil.isNullOrEmpty(city)) {
			thirdFriend.setCity(city);
		}

		String aimid = c.getString(THIRD_FRIEND_AIMID_INDEX);
		if (!StringUtil.isNullOrEmpty(aimid)) {
			thirdFriend.setAimid(aimid);
		}
		String state = c.getString(THIRD_FRIEND_STATE_INDEX);
		if (!StringUtil.isNullOrEmpty(state)) {
			thirdFriend.setState(state);
		}

		String about = c.getString(THIRD_FRIEND_ABOUT_INDEX);
		if (!StringUtil.isNullOrEmpty(about)) {
			thirdFriend.setAbout(about);
		}

		String friendlyname = c.getString(THIRD_FRIEND_FRIENDLYNAME_INDEX);
		if (!StringUtil.isNullOrEmpty(friendlyname)) {
			thirdFriend.setFriendlyname(friendlyname);
		}

		String firstname = c.getString(THIRD_FRIEND_FIRSTNAME_INDEX);
		if (!StringUtil.isNullOrEmpty(firstname)) {
			thirdFriend.setFirstname(firstname);
		}
		String lastname = c.getString(THIRD_FRIEND_LASTNAME_INDEX);
		if (!StringUtil.isNullOrEmpty(lastname)) {
			thirdFriend.setLastname(lastname);
		}

		// The raw is_friend value is kept, so updateTwitterFriend can compare it with NOTFRIEND.
		thirdFriend.setIsfriend(c.getInt(THIRD_IS_FRIEND_INDEX));

		String odUserid = c.getString(OD_USER_ID_INDEX);
		if (!StringUtil.isNullOrEmpty(odUserid)) {
			thirdFriend.setOdUserId(odUserid);
		}
		return thirdFriend;
	}

	/**
	 * The caller owns db and frees it. Only the first matching row is parsed; the method returns
	 * null when none matches or the query fails.
	 */
	private synchronized ThirdServiceFriend queryThirdFriendByFriendId(String thirdFriendId,
			String serviceType, SQLiteDatabase db) {
		ThirdServiceFriend thirdFriend = null;
		String sql = "select * from " + THIRD_SERVICE_FRIEND_TABLE_NAME
				+ " where " + THIRD_FRIEND_ID + " = ? and " + MYPROFILE_ID
				+ "= ? and " + THIRD_SERVICE_TYPE + "= ?";
		Cursor c = null;

		try {
			c = db.rawQuery(
					sql,
					new String[] {
							thirdFriendId,
							AASManager.getInstence().getUserInfo().getUserid(),
							serviceType });

			if (c != null && c.moveToFirst()) {
				thirdFriend = parseThirdFriend(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return thirdFriend;
	}

	/**
	 * Same lookup, matched by od_user_id instead of third_friend_id.
	 */
	private synchronized ThirdServiceFriend queryThirdFriendByOdsnsid(String thirdFriendId,
			String serviceType, SQLiteDatabase db) {
		ThirdServiceFriend thirdFriend = null;
		String sql = "select * from " + THIRD_SERVICE_FRIEND_TABLE_NAME
				+ " where " + OD_USER_ID + " = ? and " + MYPROFILE_ID
				+ "= ? and " + THIRD_SERVICE_TYPE + "= ?";
		Cursor c = null;

		try {
			c = db.rawQuery(sql, new String[] {
					thirdFriendId,
					AASManager.getInstence().getUserInfo().getUserid(),
					serviceType });

			if (c != null && c.moveToFirst()) {
				thirdFriend = parseThirdFriend(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return thirdFriend;
	}
}
