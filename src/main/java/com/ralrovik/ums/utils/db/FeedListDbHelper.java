/*
 * Caches social-network activities in an encrypted SQLite table named feed and hands them back to
 * callers in pages. Rows move through an isSelected state: 0 means not yet shown, SELECTED means
 * already returned, and ISNEW marks pre-cached rows written by insertFeedList. A reader takes the
 * newest rows in one state and flips them to SELECTED, so the next call gets the following rows; a
 * page-1 request first resets rows to 0 to start over. Every reader builds Activity objects
 * through parseCursorToActivity and attaches media items for "post" rows through
 * SnsMediaItemDbHelper on the same database handle. Each operation takes its database from the
 * shared EntryDbHelper obtained in the constructor.
 */
package com.ralrovik.ums.utils.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.TimeZoneUtil;
import com.ralrovik.ums.utils.transport.sns.model.Activity;
import com.ralrovik.ums.utils.transport.sns.model.MediaItem;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * All access goes through the one instance from getInstance, since the constructor is private.
 */
public class FeedListDbHelper {

	/**
	 * Shared source of database handles; most public methods take a handle from it per call and
	 * call free once the work and the cursor are finished.
	 */
	private EntryDbHelper dbHelper = null;

	/**
	 * Reads and writes media items for "post" rows; it is always given the handle of the current
	 * operation, so its work runs inside whatever transaction that operation has open.
	 */
	private SnsMediaItemDbHelper mediaItemDbHelper = new SnsMediaItemDbHelper();
	/**
	 * Created lazily by getInstance under the class lock.
	 */
	public static FeedListDbHelper singleton;

	/**
	 * isSelected value for a row that a reader has already returned; the 0-state readers skip such
	 * rows until a reset writes 0 again.
	 */
	public static final int SELECTED = 1;
	/**
	 * isSelected value for pre-cached rows written by insertFeedList with isNew true; only
	 * getPrepageFeedList and getPrepageFeedListByType select rows in this state, and they move
	 * them to SELECTED.
	 */
	public static final int ISNEW = -1;
	/**
	 * Page size for the readers. getFeedListByUserId turns it into an offset, so page 3 starts
	 * after (3 - 1) * 20 = 40 rows.
	 */
	public static final int QUERY_NUM = 20;
	/**
	 * Row cap for getPrepageFeedList, which reads all networks at once, whereas the per-network
	 * pre-cache reader stops at QUERY_NUM.
	 */
	public static final int QUERY_FEED_MAX_NUM = 80;

	/**
	 * The table's only key is an autoincrement id and feed_id carries no uniqueness rule, so
	 * duplicates are kept out by the lookup in insertFeed rather than by the schema.
	 */
	public static final String FEED_TABLE_NAME = "feed";
	
	/**
	 * Local autoincrement key; queryFeedNum counts rows by it, while updates address rows by
	 * FEEDID together with USERID.
	 */
	public static final String ID = "id";
	public static final String FEEDID = "feed_id";
	public static final String MESSAGE = "message";
	public static final String TYPE = "type";
	public static final String DIAPLAYNAME = "displayname";
	public static final String USERID = "userid";
	public static final String THUMBNAILURL = "thumbnailurl";
	/**
	 * Stored as text and used in ORDER BY ... DESC, so ordering compares the strings;
	 * parseCursorToActivity builds a Date from it only when the value contains 'T'.
	 */
	public static final String CREATEDTIME = "createdtime";
	public static final String PICTURE = "picture";
	public static final String LINK = "link";
	public static final String TITLE = "title";
	public static final String NAME = "name";
	public static final String SOURCE = "source";
	/**
	 * Network name such as "facebook" or "googletalk", the values this class compares against; the
	 * per-network readers, deletes and resets filter on it.
	 */
	public static final String SNSTYPE = "snstype";
	public static final String REPLYID = "replyid";
	public static final String SCREEN_NAME = "screenName";

	public static final String COMMENT_NUM = "commentNum";
	public static final String IS_SELECTED = "isSelected";
	public static final String LIKE_NUM = "likeNum";
	public static final String RETWEETED_OR_COMMENTABLE = "retweetedOrCommentable"; 
	public static final String ISLIKEABLE = "isLikeable"; 
	public static final String ISLIKE = "islike";
	public static final String STORY = "story";
	public static final String TO_USERID = "toUserid"; 
	public static final String TO_DISPLAYNAME = "toDisplayname";
	
	public static final String CAPTION = "caption";
	public static final String PLACE_ID = "place_id";
	public static final String PLACE_NAME = "place_name";
	public static final String PLACE_COUNTRY = "place_country";
	public static final String PLACE_CITY = "place_city";
	public static final String PLACE_LATITUDE = "place_latitude";
	public static final String PLACE_LONGITUDE = "place_longitude";
	public static final String DESCRIPTION = "description";
	public static final String ARTIST = "artist";
	public static final String DURATION = "duration";
	
	/** 创建feed表的sql */
	public static final String CREATE_FEED_TABLE_SQL = "create table " + FEED_TABLE_NAME + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + FEEDID + " TEXT," + MESSAGE + " TEXT," + TYPE
			+ " TEXT," + DIAPLAYNAME + " TEXT," + USERID + " TEXT," + THUMBNAILURL + " TEXT," + CREATEDTIME + " TEXT," + PICTURE + " TEXT," + LINK + " TEXT," + TITLE + " TEXT," + NAME + " TEXT,"
			+ SOURCE + " TEXT," + COMMENT_NUM + " INT," + IS_SELECTED + " INT," + LIKE_NUM + " INT," 
			+ REPLYID + " TEXT," + 
			SCREEN_NAME + " TEXT,"
			+ ISLIKEABLE + " INT," + ISLIKE + " INT," + STORY+" TEXT,"
			+ TO_USERID + " TEXT," + TO_DISPLAYNAME + " TEXT,"
			+ RETWEETED_OR_COMMENTABLE + " INT,"
			+ CAPTION + " TEXT," + DESCRIPTION + " TEXT," 
			+ PLACE_ID + " TEXT," + PLACE_COUNTRY  + " TEXT," + PLACE_CITY  + " TEXT," + PLACE_NAME  + " TEXT,"
			+ PLACE_LATITUDE  + " TEXT," + PLACE_LONGITUDE  + " TEXT," + ARTIST + " TEXT," + DURATION + " INT,"
			+ SNSTYPE + " TEXT)";

	private FeedListDbHelper() {
		
		// Uses the application-wide context from RalroVikDroid, so the helper does not hold on to
		// any caller's context.
		dbHelper = EntryDbHelper.getInstance(RalroVikDroid.getContext());
	}

	/**
	 * Get singleton instance
	 */
	public static synchronized FeedListDbHelper getInstance() {
		// Synchronized check-then-create, so concurrent first callers end up sharing one instance.
		if (singleton == null) {
			singleton = new FeedListDbHelper();
		}

		return singleton;
	}

	/**
	 * 清空feed表
	 */
	public void cleanFeed() {
		// Deletes every row of feed; media items kept by SnsMediaItemDbHelper are not touched
		// here. SQL errors are printed and swallowed, and free still runs.
		LogUtil.i("sns", "clean feed table!");
		String sql = "DELETE FROM " + FEED_TABLE_NAME;
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			db.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		dbHelper.free();
	}

	/**
	 * 根据类型，删除Feed List数据库表内数据
	 * 
	 * @param snsType
	 */
	public void delFeedByType(String snsType) {

		String sql = "DELETE FROM " + FEED_TABLE_NAME + " WHERE " + SNSTYPE + "=?";
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();

			// snsType is bound as a parameter, so its value never becomes part of the SQL text.
			db.execSQL(sql, new String[] { snsType });
		} catch (SQLException e) {
			e.printStackTrace();
		}

		dbHelper.free();
	}

	/**
	 * 从数据库中查询全部动态 并标记为已读
	 * 
	 * @param pageNum 页码，为1时先将全部Feed置为未选择
	 */
	public List<Activity> getAllFeedList(int pageNum) {

		// Page 1 first writes 0 to the rows matched by setAlltoUnSelect so the listing restarts
		// from the newest rows; later pages depend on earlier calls having flagged the rows they
		// returned.
		if (pageNum == 1) {
			// 将非上拉下载状态的Feed状态置为未选择
			this.setAlltoUnSelect();
		}

		List<Activity> activityList = new ArrayList<Activity>();
		String sql;

		int beganNum = 0;

		Cursor cur = null;
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			// The query, the per-row updates and the media lookups share one transaction; an
			// exception skips setTransactionSuccessful, so endTransaction rolls the updates back
			// while the caller still receives the entries collected so far.
			db.beginTransaction();
			try {
			
			// The offset stays 0 on every page because paging comes from flagging returned rows,
			// not from skipping. With 45 rows at 0, calls for pages 1, 2 and 3 give 20, 20 and 5
			// rows.
			beganNum = 0;
			sql = "SELECT * FROM " + FEED_TABLE_NAME + " WHERE " + IS_SELECTED + "=0" + " ORDER BY " + CREATEDTIME + " DESC LIMIT " + beganNum + "," + QUERY_NUM;

			cur = db.rawQuery(sql, null);
			
			if (cur.moveToFirst()) {

				while (!cur.isAfterLast()) {
					Activity activity = this.parseCursorToActivity(cur);
					String feedid = activity.getId();
					String userid = activity.getUserid();
					ContentValues cv = new ContentValues();
					cv.put(IS_SELECTED, SELECTED);
					// Flags by feed id and user id rather than by the local id, so every stored
					// row sharing that pair is flagged together.
					db.update(FEED_TABLE_NAME, cv, FEEDID + " = ? and " + USERID + " = ?", new String[] { feedid, userid });
					// 添加多媒体信息
					if ("post".equals(activity.getType())) {
						// Media items are keyed by snsType + userid + feed id joined with "|";
						// "twitter", "42" and "7" give "twitter|42|7". Only "post" rows
						// carry them.
						List<MediaItem> mediaItems = mediaItemDbHelper.queryMediaItembyFedd(SnsMediaItemDbHelper.mediaKey(activity.getSnsType(), activity.getUserid(), activity.getId()), db);
						activity.setMediaItems(mediaItems);
					}
					// Facebook "status" rows with no name, message, link, place or picture are
					// left out of the result, but the update above has already flagged them, so
					// they never come back and a page can hold fewer than 20 entries.
					if (!("facebook".equals(activity.getSnsType()) && "status".equals(activity.getType()) && StringUtil.isNullOrEmpty(activity.getName())
							&& StringUtil.isNullOrEmpty(activity.getMessage()) && StringUtil.isNullOrEmpty(activity.getLink())
							&& StringUtil.isNullOrEmpty(activity.getPlaceId()) && StringUtil.isNullOrEmpty(activity.getPicture()))) {
						activityList.add(activity);
					}
					cur.moveToNext();
				}
			}
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		dbHelper.free();

		return activityList;
	}

	/**
	 * 根据snstype返回活动
	 * 
	 * @param snsType
	 * @param pageNum
	 */
	public List<Activity> getFeedListBySnsType(String snsType, int pageNum) {

		// Same paging scheme as getAllFeedList limited to one network; page 1 resets every row of
		// that network to 0, pre-cached ISNEW rows included.
		if (pageNum == 1) {
			// 将非上拉下载状态的Feed状态置为未选择
			this.setUnSelectByType(snsType);
		}

		List<Activity> activityList = new ArrayList<Activity>();
		String sql;

		Cursor cur = null;
		try {
			// No explicit transaction is opened in this reader, so each flagging update is written
			// as its own statement as the loop runs.
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();

			sql = "SELECT * FROM " + FEED_TABLE_NAME + " WHERE " + SNSTYPE + "=? and " + IS_SELECTED + "= 0" + " ORDER BY " + CREATEDTIME + " DESC LIMIT 0," + QUERY_NUM;
			cur = db.rawQuery(sql, new String[] { snsType });

			if (cur.moveToFirst()) {

				while (!cur.isAfterLast()) {
					Activity activity = this.parseCursorToActivity(cur);
					String feedid = activity.getId();
					String userid = activity.getUserid();
					ContentValues cv = new ContentValues();
					cv.put(IS_SELECTED, SELECTED);
					db.update(FEED_TABLE_NAME, cv, FEEDID + " = ? and " + USERID + " = ?", new String[] { feedid, userid });
					// 添加多媒体信息
					if ("post".equals(activity.getType())) {
						List<MediaItem> mediaItems = mediaItemDbHelper.queryMediaItembyFedd(SnsMediaItemDbHelper.mediaKey(activity.getSnsType(), activity.getUserid(), activity.getId()), db);
						activity.setMediaItems(mediaItems);
					}
					if (!("facebook".equals(activity.getSnsType()) && "status".equals(activity.getType()) && StringUtil.isNullOrEmpty(activity.getName())
							&& StringUtil.isNullOrEmpty(activity.getMessage()) && StringUtil.isNullOrEmpty(activity.getLink())
							&& StringUtil.isNullOrEmpty(activity.getPlaceId()) && StringUtil.isNullOrEmpty(activity.getPicture()))) {
						activityList.add(activity);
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
		}

		dbHelper.free();

		return activityList;
	}

	/**
	 * 从数据库中查询指定类型的 20 条未选择数据 并标记为已读
	 * 
	 * @param pageNum
	 * @param snsType
	 */
	public List<Activity> getFeedListByType(int pageNum, String snsType) {

		// Returns the next 20 unshown rows of one network in one transaction without resetting
		// anything first; a caller that wants to restart from the newest rows calls
		// setUnSelectByType before this.
		List<Activity> activityList = new ArrayList<Activity>();
		String sql;

		int beganNum;

		Cursor cur = null;
		try {

			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			db.beginTransaction();
			try {
			beganNum = 0;

			sql = "SELECT * FROM " + FEED_TABLE_NAME + " WHERE " + IS_SELECTED + "=0 AND " + SNSTYPE + "=?" + " ORDER BY " + CREATEDTIME + " DESC LIMIT " + beganNum + "," + QUERY_NUM;
			cur = db.rawQuery(sql, new String[] { snsType });

			if (cur.moveToFirst()) {

				while (!cur.isAfterLast()) {
					Activity activity = this.parseCursorToActivity(cur);
					String feedid = activity.getId();
					String userid = activity.getUserid();
					ContentValues cv = new ContentValues();
					cv.put(IS_SELECTED, SELECTED);
					db.update(FEED_TABLE_NAME, cv, FEEDID + " = ? and " + USERID + " = ?", new String[] { feedid, userid });
					// 添加多媒体信息
					if ("post".equals(activity.getType())) {
						List<MediaItem> mediaItems = mediaItemDbHelper.queryMediaItembyFedd(SnsMediaItemDbHelper.mediaKey(activity.getSnsType(), activity.getUserid(), activity.getId()), db);
						activity.setMediaItems(mediaItems);
					}
					if (!("facebook".equals(activity.getSnsType()) && "status".equals(activity.getType()) && StringUtil.isNullOrEmpty(activity.getName())
							&& StringUtil.isNullOrEmpty(activity.getMessage()) && StringUtil.isNullOrEmpty(activity.getLink())
							&& StringUtil.isNullOrEmpty(activity.getPlaceId()) && StringUtil.isNullOrEmpty(activity.getPicture()))) {
						activityList.add(activity);
					}
					cur.moveToNext();

				}
			}

			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		dbHelper.free();

		return activityList;
	}

	/**
	 * 根据snstype查询全部动态 并标记为已读
	 * 
	 * @param snsType
	 */
	public List<Activity> getFeedListByType(String snsType) {

		// Returns every row of the network in any selection state and without a row limit, then
		// flags them all SELECTED, so the 0-state readers see none of them until a reset.
		List<Activity> activityList = new ArrayList<Activity>();
		String sql;

		Cursor cur = null;
		try {

			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			db.beginTransaction();
			try {
			sql = "SELECT * FROM " + FEED_TABLE_NAME + " WHERE " + SNSTYPE + "=?" + " ORDER BY " + CREATEDTIME + " DESC ";
			cur = db.rawQuery(sql, new String[] { snsType });

			if (cur.moveToFirst()) {

				while (!cur.isAfterLast()) {
					Activity activity = this.parseCursorToActivity(cur);
					String feedid = activity.getId();
					String userid = activity.getUserid();
					ContentValues cv = new ContentValues();
					cv.put(IS_SELECTED, SELECTED);
					db.update(FEED_TABLE_NAME, cv, FEEDID + " = ? and " + USERID + " = ?", new String[] { feedid, userid });
					// 添加多媒体信息
					if ("post".equals(activity.getType())) {
						List<MediaItem> mediaItems = mediaItemDbHelper.queryMediaItembyFedd(SnsMediaItemDbHelper.mediaKey(activity.getSnsType(), activity.getUserid(), activity.getId()), db);
						activity.setMediaItems(mediaItems);
					}
					if (!("facebook".equals(activity.getSnsType()) && "status".equals(activity.getType()) && StringUtil.isNullOrEmpty(activity.getName())
							&& StringUtil.isNullOrEmpty(activity.getMessage()) && StringUtil.isNullOrEmpty(activity.getLink())
							&& StringUtil.isNullOrEmpty(activity.getPlaceId()) && StringUtil.isNullOrEmpty(activity.getPicture()))) {
						activityList.add(activity);
					}
					cur.moveToNext();

				}
			}

			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		dbHelper.free();

		return activityList;
	}

	/**
	 * 根据userid切分查询数据
	 * 
	 * @param userIds
	 * @param pageNum
	 */
	public List<Activity> getFeedListByUserId(List<String> userIds, int pageNum) {

		// Pages by offset and picks rows regardless of isSelected, though it still flags each
		// returned row as SELECTED.
		List<Activity> activityList = new ArrayList<Activity>();

		int beganNum = (pageNum - 1) * QUERY_NUM;

		int size = userIds.size();
		// An empty id list returns an empty list without opening the database.
		if (size > 0) {

			StringBuffer sql = new StringBuffer();
			sql.append("SELECT * FROM ").append(FEED_TABLE_NAME).append(" WHERE ");
			String[] whereArgs = new String[size];
			// Builds one placeholder per id joined with OR: for ids "a" and "b" the clause is
			// "userid=? OR userid=? " with whereArgs {"a", "b"}, so ids never enter the SQL text.
			for (int i = 0; i < size; i++) {

				if (i != (size - 1)) {
					sql.append(USERID).append("=? OR ");

				} else {
					sql.append(USERID).append("=? ");
				}

				whereArgs[i] = userIds.get(i);

			}

			// With pageNum 2 this appends LIMIT 20,20, giving the 21st to 40th newest rows of
			// those users.
			sql.append("ORDER BY ").append(CREATEDTIME).append(" DESC LIMIT ").append(beganNum).append(",").append(QUERY_NUM);
			LogUtil.i("feeddbhelper", sql.toString());
			Cursor cur = null;
			try {

				SQLiteDatabase db = dbHelper.getSQLiteDatabase();
				cur = db.rawQuery(sql.toString(), whereArgs);

				if (cur.moveToFirst()) {

					while (!cur.isAfterLast()) {
						Activity activity = this.parseCursorToActivity(cur);
						String feedid = activity.getId();
						String userid = activity.getUserid();
						ContentValues cv = new ContentValues();
						cv.put(IS_SELECTED, SELECTED);
						db.update(FEED_TABLE_NAME, cv, FEEDID + " = ? and " + USERID + " = ?", new String[] { feedid, userid });
						// 添加多媒体信息
						if ("post".equals(activity.getType())) {
							List<MediaItem> mediaItems = mediaItemDbHelper.queryMediaItembyFedd(SnsMediaItemDbHelper.mediaKey(activity.getSnsType(), activity.getUserid(), activity.getId()), db);
							activity.setMediaItems(mediaItems);
						}
						if (!("facebook".equals(activity.getSnsType()) && "status".equals(activity.getType()) && StringUtil.isNullOrEmpty(activity.getName())
								&& StringUtil.isNullOrEmpty(activity.getMessage()) && StringUtil.isNullOrEmpty(activity.getLink())
								&& StringUtil.isNullOrEmpty(activity.getPlaceId()) && StringUtil.isNullOrEmpty(activity.getPicture()))) {
							activityList.add(activity);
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
			}

			dbHelper.free();
		}

		return activityList;
	}

	/**
	 * 获取feed数量
	 * 
	 * @param userIds
	 */
	public int getFeedNumById(List<String> userIds) {
		// Counts rows of the given users across all networks and selection states, with the same
		// OR-of-placeholders clause as getFeedListByUserId; returns 0 for an empty list or on any
		// error.
		int feedNum = 0;

		int size = userIds.size();
		if (size > 0) {

			StringBuffer sql = new StringBuffer();
			sql.append("SELECT COUNT(*) NUM FROM ").append(FEED_TABLE_NAME).append(" WHERE ");
			String[] whereArgs = new String[size];
			for (int i = 0; i < size; i++) {

				if (i != (size - 1)) {
					sql.append(USERID).append("=? OR ");

				} else {
					sql.append(USERID).append("=? ");
				}

				whereArgs[i] = userIds.get(i);

			}

			Cursor cur = null;
			try {

				SQLiteDatabase db = dbHelper.getSQLiteDatabase();
				cur = db.rawQuery(sql.toString(), whereArgs);

				if (cur.moveToFirst()) {
					// COUNT(*) yields exactly one row, read back through its alias NUM.
					feedNum = cur.getInt(cur.getColumnIndex("NUM"));

				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null) {
					cur.close();
				}
			}

			dbHelper.free();
		}

		return feedNum;
	}

	/**
	 * 获取需要向后台请求的最新活动数据的filter
	 */
	public List<String> getNeedReqFeedType() {
		// Starts from a new list filled from the linked networks, so the removals below leave
		// SNSManager's own list alone; "googletalk" is then dropped before the count query.
		List<String> snstypes = new ArrayList<String>();
		snstypes.addAll(SNSManager.getInstence().getLinkedSNS());

		if (snstypes.contains("googletalk")) {
			snstypes.remove("googletalk");
		} 
		if (snstypes.size() > 0) {
			// NUM>19 means at least QUERY_NUM unshown rows: with 25 unshown twitter rows and 12
			// unshown facebook rows, twitter is removed and facebook stays in the list of networks
			// to request. Pre-cached ISNEW rows are not counted.
			String sql = "SELECT snstype FROM (SELECT COUNT(*) NUM,snstype FROM feed WHERE isSelected=0 GROUP BY snstype) WHERE NUM>19";
			Cursor cur = null;
			try {
				SQLiteDatabase db = dbHelper.getSQLiteDatabase();
				cur = db.rawQuery(sql, new String[] {});
				if (cur.moveToFirst()) {

					while (!cur.isAfterLast()) {
						String snstype = cur.getString((cur.getColumnIndex("snstype")));
						if (snstypes.contains(snstype)) {
							snstypes.remove(snstype);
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
			}
			dbHelper.free();
		}

		return snstypes;
	}

	/**
	 * 从数据库中查询全部预缓存 并标记为已读
	 */
	public List<Activity> getPrepageFeedList() {

		// Hands out up to 80 pre-cached rows from all networks, newest first, and flags them
		// SELECTED in the same transaction, so the next call returns only rows it has not yet
		// given out. No reset happens here.
		List<Activity> activityList = new ArrayList<Activity>();
		String sql;

		Cursor cur = null;
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			db.beginTransaction();
			try {

			sql = "SELECT * FROM " + FEED_TABLE_NAME + " WHERE " + IS_SELECTED + "=" + ISNEW + " ORDER BY " + CREATEDTIME + " DESC LIMIT 0," + QUERY_FEED_MAX_NUM;

			cur = db.rawQuery(sql, new String[] {});

			if (cur.moveToFirst()) {

				while (!cur.isAfterLast()) {
					Activity activity = this.parseCursorToActivity(cur);
					String feedid = activity.getId();
					String userid = activity.getUserid();
					ContentValues cv = new ContentValues();
					cv.put(IS_SELECTED, SELECTED);
					db.update(FEED_TABLE_NAME, cv, FEEDID + " = ? and " + USERID + " = ?", new String[] { feedid, userid });
					// 添加多媒体信息
					if ("post".equals(activity.getType())) {
						List<MediaItem> mediaItems = mediaItemDbHelper.queryMediaItembyFedd(SnsMediaItemDbHelper.mediaKey(activity.getSnsType(), activity.getUserid(), activity.getId()), db);
						activity.setMediaItems(mediaItems);
					}
					if (!("facebook".equals(activity.getSnsType()) && "status".equals(activity.getType()) && StringUtil.isNullOrEmpty(activity.getName())
							&& StringUtil.isNullOrEmpty(activity.getMessage()) && StringUtil.isNullOrEmpty(activity.getLink())
							&& StringUtil.isNullOrEmpty(activity.getPlaceId()) && StringUtil.isNullOrEmpty(activity.getPicture()))) {
						activityList.add(activity);
					}
					cur.moveToNext();
				}
			}
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		dbHelper.free();

		return activityList;
	}

	/**
	 * 从数据库中查询指定类型的 20 条预缓存数据
	 * 
	 * @param snsType
	 */
	public List<Activity> getPrepageFeedListByType(String snsType) {

		List<Activity> activityList = new ArrayList<Activity>();
		String sql;

		Cursor cur = null;
		try {

			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			db.beginTransaction();
			try {

			// Per-network variant capped at QUERY_NUM rather than QUERY_FEED_MAX_NUM.
			sql = "SELECT * FROM " + FEED_TABLE_NAME + " WHERE " + IS_SELECTED + "=" + ISNEW + " AND " + SNSTYPE + " = ? ORDER BY " + CREATEDTIME + " DESC LIMIT 0," + QUERY_NUM;
			cur = db.rawQuery(sql, new String[] { snsType });

			if (cur.moveToFirst()) {

				while (!cur.isAfterLast()) {
					Activity activity = this.parseCursorToActivity(cur);
					String feedid = activity.getId();
					String userid = activity.getUserid();
					ContentValues cv = new ContentValues();
					cv.put(IS_SELECTED, SELECTED);
					db.update(FEED_TABLE_NAME, cv, FEEDID + " = ? and " + USERID + " = ?", new String[] { feedid, userid });
					// 添加多媒体信息
					if ("post".equals(activity.getType())) {
						List<MediaItem> mediaItems = mediaItemDbHelper.queryMediaItembyFedd(SnsMediaItemDbHelper.mediaKey(activity.getSnsType(), activity.getUserid(), activity.getId()), db);
						activity.setMediaItems(mediaItems);
					}
					if (!("facebook".equals(activity.getSnsType()) && "status".equals(activity.getType()) && StringUtil.isNullOrEmpty(activity.getName())
							&& StringUtil.isNullOrEmpty(activity.getMessage()) && StringUtil.isNullOrEmpty(activity.getLink())
							&& StringUtil.isNullOrEmpty(activity.getPlaceId()) && StringUtil.isNullOrEmpty(activity.getPicture()))) {
						activityList.add(activity);
					}
					cur.moveToNext();

				}
			}

			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		dbHelper.free();

		return activityList;
	}

	/**
	 * 向数据库中插入单条feed数据
	 * 
	 * @param activity
	 * @param db
	 */
	public synchronized void insertFeed(Activity activity, SQLiteDatabase db) throws Exception {

		// A null activity is ignored. The caller supplies the handle and any transaction, and
		// errors propagate as exceptions so insertFeedList can abandon the whole batch.
		if (activity == null) {
			return;
		}

		// A row already stored under the same feed id, network and user id makes this call a
		// no-op, so re-inserting a fetched page leaves existing rows, their content and their
		// selection state, unchanged.
		Activity tempActivity = queryActivityByid(activity.getId(), activity.getSnsType(), activity.getUserid(), db);
		if (tempActivity != null && tempActivity.getUserid().equals(activity.getUserid())) {
			return;
		}

		// Null strings are left out so those columns stay NULL on insert; the int fields below are
		// always written.
		ContentValues cv = new ContentValues();

		cv.put(FEEDID, activity.getId());
		if (activity.getMessage() != null) {
			cv.put(MESSAGE, activity.getMessage());
		}
		if (activity.getType() != null) {
			cv.put(TYPE, activity.getType());
		}
		if (activity.getDisplayname() != null) {
			cv.put(DIAPLAYNAME, activity.getDisplayname());
		}
		if (activity.getUserid() != null) {
			cv.put(USERID, activity.getUserid());
		}
		if (activity.getThumbnailurl() != null) {
			cv.put(THUMBNAILURL, activity.getThumbnailurl());
		}
		if (activity.getCreateTime() != null) {
			cv.put(CREATEDTIME, activity.getCreateTime());
		}
		if (activity.getPicture() != null) {
			cv.put(PICTURE, activity.getPicture());
		}
		if (activity.getLink() != null) {
			cv.put(LINK, activity.getLink());
		}
		if (activity.getTitle() != null) {
			cv.put(TITLE, activity.getTitle());
		}
		if (activity.getName() != null) {
			cv.put(NAME, activity.getName());
		}
		if (activity.getSource() != null) {
			cv.put(SOURCE, activity.getSource());
		}
		if (activity.getSnsType() != null) {
			cv.put(SNSTYPE, activity.getSnsType());
		}
		if (activity.getReplyId() != null) {
			cv.put(REPLYID, activity.getReplyId());
		}
		if (activity.getScreenName() != null) {
			cv.put(SCREEN_NAME, activity.getScreenName());
		}
		if (activity.getToUserid() != null) {
			cv.put(TO_USERID, activity.getToUserid());
		}
		if (activity.getToDisplayname() != null) {
			cv.put(TO_DISPLAYNAME, activity.getToDisplayname());
		}
		if (activity.getCaption() != null) {
			cv.put(CAPTION, activity.getCaption());
		}
		if (activity.getPlaceId() != null) {
			cv.put(PLACE_ID, activity.getPlaceId());
		}
		if (activity.getPlaceName() != null) {
			cv.put(PLACE_NAME, activity.getPlaceName());
		}
		if (activity.getPlaceCountry() != null) {
			cv.put(PLACE_COUNTRY, activity.getPlaceCountry());
		}
		if (activity.getPlaceCity() != null) {
			cv.put(PLACE_CITY, activity.getPlaceCity());
		}
		if (activity.getPlaceLatitude() != null) {
			cv.put(PLACE_LATITUDE, activity.getPlaceLatitude());
		}
		if (activity.getPlaceLongitude() != null) {
			cv.put(PLACE_LONGITUDE, activity.getPlaceLongitude());
		}
		if (activity.getDescription() != null) {
			cv.put(DESCRIPTION, activity.getDescription());
		}
		if (activity.getArtist() != null) {
			cv.put(ARTIST, activity.getArtist());
		}
		cv.put(DURATION, activity.getDuration());
		
		cv.put(RETWEETED_OR_COMMENTABLE, activity.getRetweetedOrCommentable());
		cv.put(ISLIKEABLE, activity.getIslikeable());
		cv.put(ISLIKE, activity.getIslike());
		if (activity.getStory() != null) {
			cv.put(STORY, activity.getStory());
		}
		cv.put(COMMENT_NUM, activity.getCommentNum());
		// Stores the activity's own selection value; insertFeedList sets it to ISNEW beforehand
		// when a batch is marked as pre-cache.
		cv.put(IS_SELECTED, activity.isSelectedMethod());
		cv.put(LIKE_NUM, activity.getLikesNum());

		db.insert(FEED_TABLE_NAME, null, cv);

		// 插入多媒体信息
		if ("post".equals(activity.getType())) {
			// Media items go in under the same network, user id and feed id that the readers use
			// to look them up, and only for "post" rows, inside the caller's transaction.
			mediaItemDbHelper.insert(activity.getSnsType(), activity.getUserid(), activity.getId(), activity.getMediaItems(), db);
		}
	}

	/**
	 * 向数据库中插入多条Feed数据
	 * 
	 * @param feedlist
	 * @param isNew 是否标记为预缓存数据
	 */
	public synchronized void insertFeedList(List<Activity> feedlist, boolean isNew) {

		// A null or empty list returns before the database is touched.
		if (feedlist == null || feedlist.size() == 0) {
			return;
		}
		LogUtil.i("sns", "insert size == " + feedlist.size());

		try {

			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			// One transaction covers the batch: if any insertFeed throws, setTransactionSuccessful
			// is skipped and every row inserted so far by this call is rolled back.
			db.beginTransaction();
			try {
			for (int i = 0; i < feedlist.size(); i++) {
				Activity activity = feedlist.get(i);

				if (isNew) {
					// Changes the caller's Activity objects themselves, which stay marked ISNEW
					// after the call.
					activity.setSelected(FeedListDbHelper.ISNEW);
				}
				this.insertFeed(activity, db);

			}
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		dbHelper.free();

	}
	
	
	/**
	 * 获取所有活动数量
	 */
	public int queryFeedNum() {

		// id is an autoincrement key starting at 1, so id>0 matches every row. The read-only
		// handle is used and 0 comes back if the query fails.
		String sql = "SELECT COUNT(*) FROM " + FEED_TABLE_NAME + " WHERE id>0";

		int num = 0;
		Cursor c = null;
		try {
			c = dbHelper.getReadOnlySQLiteDatabase().rawQuery(sql, null);
			if (c != null && c.moveToFirst()) {
				num = c.getInt(0);
				LogUtil.e("FeedListDbHelper",""+num+" *************************************************************");

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return num;
	}

	/**
	 * 将全部Feed置为未选择
	 */
	public void setAlltoUnSelect() {

		// Writes 0 to isSelected for rows matched by feed_id>0, making them visible again to the
		// 0-state readers for a fresh page 1.
		ContentValues cv = new ContentValues();
		cv.put(IS_SELECTED, 0);

		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			db.update(FEED_TABLE_NAME, cv, FEEDID + ">0", new String[] {});
		} catch (Exception e) {
			e.printStackTrace();
		}

		dbHelper.free();
	}

	/**
	 * 将Type类型置为未选择
	 * 
	 * @param snsType
	 */
	public void setUnSelectByType(String snsType) {

		// Resets every row of one network, pre-cached ISNEW rows included, to 0.
		ContentValues cv = new ContentValues();
		cv.put(IS_SELECTED, 0);

		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			db.update(FEED_TABLE_NAME, cv, SNSTYPE+"=?", new String[] {snsType});
		} catch (Exception e) {
			e.printStackTrace();
		}

		dbHelper.free();
	}
	
	/**
	 * 更新动态
	 */
	public void updateActivity(Activity activity){
		// Overwrites the stored row matching feed id and user id: null strings leave their columns
		// as they were, while the int fields are always written. isSelected is never set here, so
		// the row keeps its place in the paging state.
		ContentValues cv = new ContentValues();
		if (activity.getMessage() != null) {
			cv.put(MESSAGE, activity.getMessage());
		}
		if (activity.getType() != null) {
			cv.put(TYPE, activity.getType());
		}
		if (activity.getDisplayname() != null) {
			cv.put(DIAPLAYNAME, activity.getDisplayname());
		}
		if (activity.getUserid() != null) {
			cv.put(USERID, activity.getUserid());
		}
		if (activity.getThumbnailurl() != null) {
			cv.put(THUMBNAILURL, activity.getThumbnailurl());
		}
		if (activity.getCreateTime() != null) {
			cv.put(CREATEDTIME, activity.getCreateTime());
		}
		if (activity.getPicture() != null) {
			cv.put(PICTURE, activity.getPicture());
		}
		if (activity.getLink() != null) {
			cv.put(LINK, activity.getLink());
		}
		if (activity.getTitle() != null) {
			cv.put(TITLE, activity.getTitle());
		}
		if (activity.getName() != null) {
			cv.put(NAME, activity.getName());
		}
		if (activity.getSource() != null) {
			cv.put(SOURCE, activity.getSource());
		}
		if (activity.getSnsType() != null) {
			cv.put(SNSTYPE, activity.getSnsType());
		}
		if (activity.getScreenName() != null) {
			cv.put(SCREEN_NAME, activity.getScreenName());
		}
		if (activity.getToUserid() != null) {
			cv.put(TO_USERID, activity.getToUserid());
		}
		if (activity.getToDisplayname() != null) {
			cv.put(TO_DISPLAYNAME, activity.getToDisplayname());
		}
		if (activity.getCaption() != null) {
			cv.put(CAPTION, activity.getCaption());
		}
		if (activity.getPlaceId() != null) {
			cv.put(PLACE_ID, activity.getPlaceId());
		}
		if (activity.getPlaceName() != null) {
			cv.put(PLACE_NAME, activity.getPlaceName());
		}
		if (activity.getPlaceCountry() != null) {
			cv.put(PLACE_COUNTRY, activity.getPlaceCountry());
		}
		if (activity.getPlaceCity() != null) {
			cv.put(PLACE_CITY, activity.getPlaceCity());
		}
		if (activity.getPlaceLatitude() != null) {
			cv.put(PLACE_LATITUDE, activity.getPlaceLatitude());
		}
		if (activity.getPlaceLongitude() != null) {
			cv.put(PLACE_LONGITUDE, activity.getPlaceLongitude());
		}
		if (activity.getDescription() != null) {
			cv.put(DESCRIPTION, activity.getDescription());
		}
		if (activity.getReplyId() != null) {
			cv.put(REPLYID, activity.getReplyId());
		}
		if (activity.getArtist() != null) {
			cv.put(ARTIST, activity.getArtist());
		}
		cv.put(DURATION, activity.getDuration());
		
		cv.put(ISLIKEABLE, activity.getIslikeable());
		cv.put(ISLIKE, activity.getIslike());
		if (activity.getStory() != null) {
			cv.put(STORY, activity.getStory());
		}
		cv.put(COMMENT_NUM, activity.getCommentNum());
		cv.put(LIKE_NUM, activity.getLikesNum());
		cv.put(RETWEETED_OR_COMMENTABLE, activity.getRetweetedOrCommentable());
		
		
		try {
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			// The row update and the media insert share one transaction, so a failure in either
			// leaves neither applied.
			db.beginTransaction();
			try {
			// If no row matches, the update changes nothing, yet for "post" activities the media
			// items are still inserted below.
			db.update(FEED_TABLE_NAME,  cv, FEEDID + " = ? and " + USERID + " = ?",new String[] {activity.getId(),activity.getUserid()});
			// 添加更多的媒体信息
			if("post".equals(activity.getType())){
			mediaItemDbHelper.insert(activity.getSnsType(), activity.getUserid(), activity.getId(), activity.getMediaItems(), db);
			}
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		dbHelper.free();
	}	

	/**
	 * 将cursor转换为Activity
	 * @param cur
	 */
	private Activity parseCursorToActivity(Cursor cur) {

		// Reads the current row by column name, so any SELECT * over feed works regardless of
		// column order; the cursor must already be positioned on a row.
		Activity activity = new Activity();
		
		activity.setId(cur.getString(cur.getColumnIndex(FEEDID)));
		activity.setMessage(cur.getString(cur.getColumnIndex(MESSAGE)));
		activity.setType(cur.getString(cur.getColumnIndex(TYPE)));
		activity.setDisplayname(cur.getString(cur.getColumnIndex(DIAPLAYNAME)));
		activity.setUserid(cur.getString(cur.getColumnIndex(USERID)));
		activity.setThumbnailurl(cur.getString(cur.getColumnIndex(THUMBNAILURL)));

		String createTime = cur.getString(cur.getColumnIndex(CREATEDTIME));
		activity.setCreateTime(createTime);

		// Only values containing 'T' are parsed, with the pattern yyyy-MM-dd'T'HH:mm:ssZ through
		// TimeZoneUtil; other values, or ones that fail to parse, leave createDate unset while
		// createTime keeps the raw text.
		if (!StringUtil.isNullOrEmpty(createTime) && createTime.contains("T")) {
			try {
				Date date = TimeZoneUtil.dateReversalFromUTC(createTime, "yyyy-MM-dd'T'HH:mm:ssZ");
				activity.setCreateDate(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		activity.setPicture(cur.getString(cur.getColumnIndex(PICTURE)));
		activity.setLink(cur.getString(cur.getColumnIndex(LINK)));
		activity.setTitle(cur.getString(cur.getColumnIndex(TITLE)));
		activity.setName(cur.getString(cur.getColumnIndex(NAME)));
		activity.setSource(cur.getString(cur.getColumnIndex(SOURCE)));		
		activity.setSnsType(cur.getString(cur.getColumnIndex(SNSTYPE)));
		
		activity.setCommentNum(cur.getInt(cur.getColumnIndex(COMMENT_NUM)));
		// The stored state comes back as read, so activities returned by the readers carry their
		// state from before the update to SELECTED, that is 0 or ISNEW.
		activity.setSelected((cur.getInt(cur.getColumnIndex(IS_SELECTED))));
		activity.setLikesNum(cur.getInt(cur.getColumnIndex(LIKE_NUM)));

		activity.setScreenName(cur.getString(cur.getColumnIndex(SCREEN_NAME)));
		activity.setIslikeable(cur.getInt(cur.getColumnIndex(ISLIKEABLE)));
		activity.setToUserid(cur.getString(cur.getColumnIndex(TO_USERID)));
		activity.setToDisplayname(cur.getString(cur.getColumnIndex(TO_DISPLAYNAME)));
		activity.setRetweetedOrCommentable(cur.getInt(cur.getColumnIndex(RETWEETED_OR_COMMENTABLE)));
		activity.setCaption(cur.getString(cur.getColumnIndex(CAPTION)));
		activity.setPlaceId(cur.getString(cur.getColumnIndex(PLACE_ID)));
		activity.setPlaceName(cur.getString(cur.getColumnIndex(PLACE_NAME)));
		activity.setPlaceCountry(cur.getString(cur.getColumnIndex(PLACE_COUNTRY)));
		activity.setPlaceCity(cur.getString(cur.getColumnIndex(PLACE_CITY)));
		activity.setPlaceLatitude(cur.getString(cur.getColumnIndex(PLACE_LATITUDE)));
		activity.setPlaceLongitude(cur.getString(cur.getColumnIndex(PLACE_LONGITUDE)));
		activity.setDescription(cur.getString(cur.getColumnIndex(DESCRIPTION)));
		activity.setReplyId(cur.getString(cur.getColumnIndex(REPLYID)));
		activity.setArtist(cur.getString(cur.getColumnIndex(ARTIST)));
		activity.setDuration(cur.getInt(cur.getColumnIndex(DURATION)));
		
		activity.setIslike(cur.getInt(cur.getColumnIndex(ISLIKE)));
		activity.setStory(cur.getString(cur.getColumnIndex(STORY)));
		return activity;
	}

	/**
	 * 根据feedid，snstype，userid精确查找动态
	 * 
	 * @param feedid
	 * @param snsType
	 * @param userid
	 * @param db
	 */
	private Activity queryActivityByid(String feedid, String snsType, String userid, SQLiteDatabase db) throws Exception {
		// Exact match on feed id, network and user id, returning the first matching row or null.
		// Errors are not caught here: the cursor is closed in finally and the exception reaches
		// insertFeed's caller.
		String sql = "SELECT * FROM " + FEED_TABLE_NAME + " WHERE " + FEEDID + " =? and " + SNSTYPE + " =? and " + USERID + " =?";
		LogUtil.i("feedhelper", "sql==" + sql);
		Activity activity = null;
		Cursor cur = null;
		try {
			cur = db.rawQuery(sql, new String[] { feedid, snsType, userid });
			if (cur.moveToFirst()) {
				activity = this.parseCursorToActivity(cur);
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return activity;
	}

}
