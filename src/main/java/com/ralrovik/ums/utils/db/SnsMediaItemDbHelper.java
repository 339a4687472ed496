/*
 * Stores the media attached to feed entries in the media_item table, grouping rows by a text key
 * that mediaKey builds from type, user id and feed id. insert replaces a feed's media: it deletes
 * every row under the key, then writes the new items one by one. queryMediaItembyFedd reads them
 * back by the same key. Every method takes the database from its caller and neither frees it nor
 * opens a transaction, so the caller handles the connection and atomicity.
 */
package com.ralrovik.ums.utils.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralrovik.ums.utils.transport.sns.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 朋友圈
 *
 */
public class SnsMediaItemDbHelper {

	 /**
	  * Autoincrement row id; it is not copied into MediaItem when rows are read back.
	  */
	 public static final String ID = "_id";
	 
	/**
	 * 类型+用户ID+FeedID
	 */
	public static final String TYPE_USERID_FEEDID = "type_userid_feedid";

	/**
	 * 媒体ID
	 */
	public static final String MEDIA_ID = "media_id";
	/**
	 * 媒体类型
	 */
	public static final String MEDIA_TYPE = "media_type";

	/**
	 * 缩略图
	 */
	public static final String MEDIA_PICTRUE = "media_pictrue";
	/**
	 * 媒体URL
	 */
	public static final String MEDIA_SOURCE = "media_soure";
	/**
	 * 媒体描述
	 */
	public static final String MEDIA_DESCRIPTION = "media_description";

	/**
	 * 媒体时长
	 */
	public static final String DURATION = "duration";

	/**
	 * 媒体艺术家
	 */
	public static final String ARTIST = "artist";

	/**
	 * 媒体名称
	 */
	public static final String NAME = "name";

	/**
	 * 媒体评论数
	 */
	public static final String MEDIA_COMMENT_NUM = "media_comment_num";

	public static final String CREATE_MEDIA_ITEM_TABLE_SQL = "create table media_item (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+TYPE_USERID_FEEDID
			+ " TEXT, " + MEDIA_ID + " TEXT," + MEDIA_TYPE + " TEXT," + MEDIA_PICTRUE + " TEXT,"
			+ MEDIA_SOURCE + " TEXT," + MEDIA_DESCRIPTION + " TEXT,"
			+ DURATION + " INT," + ARTIST + " TEXT,"
			+ NAME + " TEXT," + MEDIA_COMMENT_NUM + " INT )";

	/**
	 * 表名
	 */
	public final static String SNS_MEDIA_TABLE_NAME = "media_item";
	
	public void delByTypeUseridFeedid(String typeUseridFeedid, SQLiteDatabase db) {
		// Removes every media row stored under the given key, passing the key as a bound argument.
		String delSql = "DELETE FROM media_item WHERE type_userid_feedid=?";
		db.execSQL(delSql, new String[] { typeUseridFeedid });
	}

	/**
	 * A feed's media key: the three parts joined with "|": snstype "1", userid "42", feedid "7"
	 * give "1|42|7", so "1", "4", "27" gives another key.
	 */
	public static String mediaKey(String snstype, String userid, String feedid) {
		return snstype + "|" + userid + "|" + feedid;
	}

	/**
	 * The media are stored under mediaKey(snstype, userid, feedid).
	 */
	public synchronized void insert(String snstype, String userid ,String feedid,List<MediaItem> mediaItems,SQLiteDatabase db) throws Exception {
		// A null or empty list returns early without deleting, so earlier media for that feed stay
		// in place.
		if (mediaItems != null && mediaItems.size() > 0) {
			String key = mediaKey(snstype, userid, feedid);
			delByTypeUseridFeedid(key, db);
			for (int i = 0; i < mediaItems.size(); i++) {
				MediaItem mediaItem = mediaItems.get(i);
				// The key is written into the caller's own MediaItem objects before each insert,
				// so they still carry it afterwards.
				mediaItem.setTypeUseridFeedid(key);
				insertMediaItem(mediaItems.get(i), db);
			}
		}
	}

	/**
	 * A null item is skipped. Null fields are left out of the ContentValues, so their columns stay
	 * NULL, while duration and comment count are always written.
	 */
	public void insertMediaItem(MediaItem mediaItem,SQLiteDatabase db ) throws Exception {
		if (mediaItem != null) {
			ContentValues cv = new ContentValues();
			if(mediaItem.getTypeUseridFeedid()!=null){
				cv.put(TYPE_USERID_FEEDID, mediaItem.getTypeUseridFeedid());
			}
			if(mediaItem.getMediaType()!=null){
				cv.put(MEDIA_TYPE, mediaItem.getMediaType());
			}
			if(mediaItem.getMediaid()!=null){
			cv.put(MEDIA_ID,mediaItem.getMediaid() );
			}
			if(mediaItem.getMediaPictrue()!=null){
			cv.put(MEDIA_PICTRUE,mediaItem.getMediaPictrue() );
			}
			if(mediaItem.getMediaSource()!=null){
			cv.put(MEDIA_SOURCE,mediaItem.getMediaSource());
			}
			if(mediaItem.getMediaDescription()!=null){
			cv.put(MEDIA_DESCRIPTION, mediaItem.getMediaDescription());
			}
			if(mediaItem.getArtist()!=null){
			cv.put(ARTIST,mediaItem.getArtist());
			}
			if(mediaItem.getName()!=null){
			cv.put(NAME,mediaItem.getName());
			}
			cv.put(DURATION,mediaItem.getDuration() );
			cv.put(MEDIA_COMMENT_NUM,mediaItem.getMediaCommentNum() );
			// The result of insert, the new row id or a failure value, is discarded.
			db.insert(SNS_MEDIA_TABLE_NAME, null, cv);
		}

	}

	
	/**
	 * @param typeUseridFeedid
	 *            类型+用户ID+FeedID
	 * @param db
	 * @return
	 */
	public List<MediaItem> queryMediaItembyFedd(String typeUseridFeedid,SQLiteDatabase db) {
		String sql = "SELECT * FROM media_item WHERE type_userid_feedid=?";
		List<MediaItem> mediaItems = new ArrayList<MediaItem>();
		Cursor cur = null;
		try {
			// Rows come back in whatever order the cursor gives, since the query has no ORDER BY.
			cur = db.rawQuery(sql, new String[] { typeUseridFeedid });

			if (cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					MediaItem mediaItem = parserCursorToMediaItem(cur);
					mediaItems.add(mediaItem);
					cur.moveToNext();
				}
			}
		} catch (Exception e) {
			// An exception while reading is printed, and the items parsed so far are returned, so
			// a failure yields a partial or empty list rather than propagating.
			e.printStackTrace();
		} finally {
			// The cursor is still null if rawQuery itself threw, hence the check.
			if (cur != null)
				cur.close();
		}
		return mediaItems;
	}

	private MediaItem parserCursorToMediaItem(Cursor cur) {
		MediaItem mediaItem = new MediaItem();
		// Columns are located by name, so the column order of SELECT * does not matter.
		mediaItem.setTypeUseridFeedid(cur.getString(cur
				.getColumnIndex(TYPE_USERID_FEEDID)));
		mediaItem.setMediaid(cur.getString(cur.getColumnIndex(MEDIA_ID)));
		mediaItem.setMediaType(cur.getString(cur.getColumnIndex(MEDIA_TYPE)));
		mediaItem.setMediaPictrue(cur.getString(cur
				.getColumnIndex(MEDIA_PICTRUE)));
		mediaItem.setMediaSource(cur.getString(cur.getColumnIndex(MEDIA_SOURCE)));
		mediaItem.setMediaCommentNum(cur.getInt(cur
				.getColumnIndex(MEDIA_COMMENT_NUM)));
		mediaItem.setMediaDescription(cur.getString(cur
				.getColumnIndex(MEDIA_DESCRIPTION)));
		mediaItem.setDuration(cur.getInt(cur.getColumnIndex(DURATION)));
		mediaItem.setArtist(cur.getString(cur.getColumnIndex(ARTIST)));
		mediaItem.setName(cur.getString(cur.getColumnIndex(NAME)));
		return mediaItem;
	}

}
