/*
 * Stores per-user feature switches in the Setting table, one row per user id, each holding six
 * boolean flags. insertSettingInfo first tries a plain INSERT and, when that raises
 * SQLiteConstraintException, falls back to updataSettingInfo, so callers can save settings whether
 * or not a row already exists. Reads turn each stored integer back into a boolean, with 1 meaning
 * true. Every public method is synchronized on the instance and frees the shared EntryDbHelper
 * after use.
 */
package com.ralrovik.ums.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.more.system.model.SettingInfo;
import com.ralrovik.ums.utils.LogUtil;

import net.sqlcipher.database.SQLiteDatabase;

public class SettingDbHelper {
	/**
	 * 设置表名称
	 */
	public static final String SETTING_INFO = "Setting";
	/**
	 * 用户ID
	 */
	public static final String USER_ID = "user_id";

	/**
	 * 文件传输
	 */
	public static final String FILE_TRANSFER = "file_transfer";

	/**
	 * 视频分享
	 */
	public static final String VIDEO_SHARE = "videO_share";

	/**
	 * 视频通话
	 */
	public static final String VIDEO_CALL = "video_call";

	/**
	 * IM即时聊天
	 */
	public static final String IM_CHAT = "im_chat";

	/**
	 * 视频提示
	 */
	public static final String VIDEO_ALTER = "video_alter";

	/**
	 * 震动与提示
	 */
	public static final String VIBRATING_ALTER = "vibrating_alter";

	/**
	 * 操作数据库工具类
	 */
	private EntryDbHelper dbHelper = null;

	private static final String TAG = "SettingDbHelper";

	// 创建语句
	public static final String CREAT_SETTING_INFO_TABLE = "create table "
			+ SETTING_INFO + "(" + USER_ID + " text primary key not null,"
			+ FILE_TRANSFER + " boolean not null," + VIDEO_SHARE + " boolean not null," + VIDEO_CALL
			+ " boolean not null," + IM_CHAT + " boolean not null,"
			+ VIDEO_ALTER + " boolean not null," + VIBRATING_ALTER + " boolean not null"
			+ ");";

	
	private static SettingDbHelper singleton = null;

	/**
	 * 单例模式获得实例
	 */
	public synchronized static SettingDbHelper getInstance(Context context) {
		if (singleton == null) {
			singleton = new SettingDbHelper(RalroVikDroid.getContext());
		}
		return singleton;
	}

	/**
	 * Public, so code can create instances besides the singleton; all of them reach the database
	 * through EntryDbHelper.getInstance.
	 */
	public SettingDbHelper(Context context) {
		dbHelper = EntryDbHelper.getInstance(context);
	}

	/**
	 * 删除所有设置信息
	 */

	public synchronized void deleteAllSettingInfo() {
		// Without a where clause, every user's settings row is removed.
		String sql = "delete from " + SETTING_INFO;
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		db.execSQL(sql);
		dbHelper.free();
	}

	/**
	 * 删除一个用户设置信息
	 * 
	 * @param userid
	 * @return 删除的行数
	 */

	public synchronized int deleteOneSettingInfo(String userid) {
		int num = -1;
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		// Returns the number of rows removed: 1 when the user had settings and 0 when not, since
		// user_id is the primary key.
		num = db.delete(SETTING_INFO, USER_ID + "=?", new String[] { userid });
		dbHelper.free();
		return num;
	}

	/**
	 * 向表中添加一个用户的设置信息，已存在时改为更新
	 * 
	 * @param settingInfo
	 * @return
	 */
	public synchronized long insertSettingInfo(SettingInfo settingInfo) {
		// Never reassigned, so 0 is returned both after an insert and after the fallback update.
		long user = 0;

		try {

			SQLiteDatabase db = dbHelper.getSQLiteDatabase();

			// The seven placeholders fill the columns in the table's declared order: the user id,
			// then the six flags in the order of CREAT_SETTING_INFO_TABLE.
			String sql = "insert into " + SETTING_INFO
					+ " values(?,?,?,?,?,?,?)";

			Object[] args = { settingInfo.getUserId(),
					settingInfo.isFileTransfer(), settingInfo.isVideoShare(),
					settingInfo.isVideoCall(), settingInfo.isImChat(),
					settingInfo.isVideoAlter(), settingInfo.isVibratingAlter() };
			db.execSQL(sql, args);
			LogUtil.e("out", "Insert " + settingInfo.isFileTransfer()
					+ " " + settingInfo.isVideoShare() + " "
					+ settingInfo.isVideoCall() + " " + settingInfo.isImChat()
					+ " " + settingInfo.isVideoAlter() + " "
					+ settingInfo.isVibratingAlter());
		} catch (SQLiteConstraintException ex) {
			// updataSettingInfo gets and frees the database itself; after it returns, the finally
			// block calls free() once more.
			updataSettingInfo(settingInfo);
			return user;

		} finally {
			dbHelper.free();
		}
		return user;

	}

	/**
	 * 根据userid查询该用户配置信息
	 * 
	 * @param userid
	 * @return
	 */
	public synchronized SettingInfo queryUserSettingInfoByUserId(String userid) {
		SettingInfo user = null;

		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		Cursor cur = db.query(SETTING_INFO, null, USER_ID + "=?",
				new String[] { userid }, null, null, null);

		// When no row matches the user id, the result stays null, so callers get null for a user
		// with no saved settings.
		if (cur.moveToFirst()) {
			int fileTransferInt = cur.getInt(cur
					.getColumnIndex(FILE_TRANSFER));
			// A stored 1 becomes true, and any other value, such as 0, becomes false; the other
			// five flags below use the same == 1 test.
			boolean fileTransferBoolean = fileTransferInt==1?true:false;
			// 视频分享
			int videoShareInt = cur
					.getInt(cur.getColumnIndex(VIDEO_SHARE));
			// 视频通话
			int videoCallInt = cur.getInt(cur.getColumnIndex(VIDEO_CALL));
			// 即时聊天
			int imChatInt = cur.getInt(cur.getColumnIndex(IM_CHAT));
			// 视频提示
			int videoAlterInt = cur.getInt(cur.getColumnIndex(VIDEO_ALTER));
			// 设备振动与提示
			int vibratingAlterInt = cur.getInt(cur
					.getColumnIndex(VIBRATING_ALTER));
			user = new SettingInfo();
			user.setUserId(userid);
			user.setFileTransfer(fileTransferBoolean);
			user.setVideoShare(videoShareInt == 1);
			user.setVideoCall(videoCallInt == 1);
			user.setImChat(imChatInt == 1);
			user.setVideoAlter(videoAlterInt == 1);
			user.setVibratingAlter(vibratingAlterInt == 1);
		}
		cur.close();
		dbHelper.free();
		return user;
	}

	/**
	 * 修改用户配置信息
	 * 
	 * @param settingInfo
	 * @return 更新的行数
	 */
	public synchronized int updataSettingInfo(SettingInfo settingInfo) {
		// Returns the number of rows changed: 1 for an existing user, or 0 when the user id has no
		// row, in which case nothing is inserted.
		int num = -1;
		// 构造ContentValues对象
		ContentValues values = new ContentValues();
		// user_id is written with the same value used in the where clause, so the key of the row
		// does not change.
		values.put(USER_ID, settingInfo.getUserId());
		// The flags go into ContentValues as booleans; queryUserSettingInfoByUserId reads them
		// back as integers and compares them with 1.
		values.put(FILE_TRANSFER, settingInfo.isFileTransfer());
		values.put(VIDEO_SHARE, settingInfo.isVideoShare());
		values.put(VIDEO_CALL, settingInfo.isVideoCall());
		values.put(IM_CHAT, settingInfo.isImChat());
		values.put(VIDEO_ALTER, settingInfo.isVideoAlter());
		values.put(VIBRATING_ALTER, settingInfo.isVibratingAlter());
		
		LogUtil.e("out", "UPDATE " + settingInfo.isFileTransfer()+ " "
				+ settingInfo.isVideoShare() + " " + settingInfo.isVideoCall()+ " "
						+ settingInfo.isImChat() + " " + settingInfo.isVideoAlter()+ " "
								+ settingInfo.isVibratingAlter());

		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		num = db.update(SETTING_INFO, values, USER_ID + "=?",
				new String[] { settingInfo.getUserId() });
		dbHelper.free();
		return num;

	}


	
}
