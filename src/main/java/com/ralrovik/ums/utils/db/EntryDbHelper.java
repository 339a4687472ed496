/*
 * Manages one encrypted SQLCipher database for the app, reached through a lazily built singleton
 * and opened through the inner open helper. When the file is first created, onCreate builds the
 * version 3 schema. If an older plain SQLite file exists, onCreate then copies that file's rows
 * table by table into the new tables and afterwards deletes rows tied to one service type. Files
 * already at version 1 or 2 reach version 3 through onUpgrade, which adds columns and fills them
 * from stored data and from the device's accounts and contacts. Progress values from 10 to 100 are
 * posted to the start screen as these steps run.
 */
package com.ralrovik.ums.utils.db;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.ContactsContract;

import com.google.analytics.tracking.android.Log;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.ui.StartAvtivity;
import com.ralrovik.ums.contact.logic.ContactMergeLogic;
import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class EntryDbHelper {
	/**
	 * File name of the encrypted database; it differs from the "rcsbase.db" file that dataCopy1
	 * reads from and then deletes.
	 */
	public static final String DATABASE_NAME = "entryrcsbase.db";
	private static final String TAG = "EntryDbHelper";

	/**
	 * Set by getInstance and reset to null by close(), so the next getInstance call builds a new
	 * instance.
	 */
	public static EntryDbHelper singleton;
	private Context context = null;
	/**
	 * Cached handle returned by both getters. It stays null until open() runs and is reset by
	 * close().
	 */
	private SQLiteDatabase db = null;
	private DatabaseHelper dbHelper = null;

	/**
	 * Non-static inner class, because dataCopy1 reads the outer context and onUpgrade calls the
	 * outer updateTableByV2 and updateTableByV3.
	 */
	public class DatabaseHelper extends SQLiteOpenHelper {
		public static final int DB_VERSION_1 = 1;
		public static final int DB_VERSION_2 = 2;
		/**
		 * This version is passed to the superclass, so the library calls onCreate for a missing
		 * file and onUpgrade for a file stored at version 1 or 2.
		 */
		private static final int DB_VERSION_3 = 3;
		/**
		 * Set by batchInsert when any row fails, and never reset. dataCopy1 reads it to decide
		 * whether the old file may be deleted.
		 */
		private boolean copyFailed = false;

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DB_VERSION_3);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			sendIncreaseDialog(20);
			db.beginTransaction();
			try {
				// The schema already contains the columns that the upgrade steps add
				// (formated_number, hint_flag and others), so a freshly created file needs no
				// upgrade.
				db.execSQL("CREATE TABLE Conversation("
						+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT ,"
						+ "user_id INTEGER ," + "session_id TEXT ,"
						+ "msg_id TEXT ," + "chat_type INTEGER ,"
						+ "contact_id TEXT ," + "number TEXT ,"
						+ "jid TEXT ," + "service_type TEXT ,"
						+ "edit_txt TEXT ," + "formated_number TEXT ,"
						+ "hint_flag INTEGER DEFAULT 1" + ")");
				db.execSQL("CREATE TABLE Message("
						+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "user_id INTEGER ," + "msg_id TEXT ,"
						+ "msg_user TEXT ," + "msg_type INTEGER ,"
						+ "than_2kb INTEGER ," + "msg TEXT ,"
						+ "msg_path TEXT ," + "atta_path TEXT ,"
						+ "atta_count INTEGER ," + "local_time TEXT ,"
						+ "server_time TEXT ," + "send_or_receive TEXT ,"
						+ "status INTEGER ," + "read_flg INTEGER ,"
						+ "boxType INTEGER ," + "timing TEXT ,"
						+ "session_id TEXT ," + "packet_id TEXT ,"
						+ "duration TEXT ," + "load_atra_flag INTEGER ,"
						+ "service_type TEXT ," + "oid TEXT ,"
						+ "local_time_millis LONG " + ")");

				db.execSQL("create table server_package("
						+ "service_id TEXT PRIMARY KEY,"
						+ "service_name TEXT," + "service_desc TEXT,"
						+ "service_type TEXT," + "func_str TEXT,"
						+ "can_multi_sub TEXT," + "status TEXT,"
						+ "create_time TEXT," + "service_fee TEXT" + ")");
				db.execSQL("create table user_package(" + "user_account TEXT,"
						+ "seq_id TEXT," + "user_id TEXT,"
						+ "service_id TEXT," + "start_date TEXT,"
						+ "end_date TEXT" + ")");
				db.execSQL("CREATE TABLE blacklist("
						+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "user_id TEXT, " + "name TEXT, "
						+ "name_flag TEXT, " + "name_type TEXT" + ")");
				db.execSQL("CREATE TABLE third_service_user_account("
						+ "user_id TEXT," + "im_account TEXT,"
						+ "im_password TEXT," + "im_type TEXT,"
						+ "im_sign TEXT," + "im_time TEXT," + "im_name TEXT,"
						+ "im_nickname TEXT," + "im_firstname TEXT,"
						+ "im_lastname TEXT," + "im_about TEXT,"
						+ "im_gender TEXT," + "im_birthday TEXT,"
						+ "im_website TEXT," + "im_country TEXT,"
						+ "im_state TEXT," + "im_city TEXT," + "im_icqid TEXT,"
						+ "is_connect_service BOOLEAN," + "is_auto_sign_in BOOLEAN,"
						+ " constraint PrimaryKeyAll primary key(user_id,im_type)" + ")");
				db.execSQL("CREATE TABLE MyProfile("
						+ "MyProfileID TEXT, " + "Account TEXT, "
						+ "FirstName TEXT, " + "Etag TEXT, "
						+ "PhotoUrl TEXT, " + "Homepage TEXT, "
						+ "Birthday TEXT, " + "Sex INTEGER, "
						+ "Signature TEXT, " + "City TEXT, " + "Province TEXT, "
						+ "Compony TEXT, " + "School TEXT, " + "PRIVACY TEXT, "
						+ "MobilePhone TEXT, " + "EmailAddress TEXT, "
						+ "PhotoBase TEXT, " + "DisplayName TEXT, "
						+ "Service_ID TEXT, " + "Service_Status TEXT, "
						+ "StartTime TEXT, " + "LastUpdate TEXT,"
						+ "EndTime TEXT); ");
				db.execSQL("CREATE TABLE FriendGroup("
						+ "GroupID TEXT, "
						+ "MyProfileID TEXT, "
						+ "name TEXT"
						+ ", notes TEXT"
						+ ", AddressBookVersion TEXT);");
				db.execSQL("create table media_item (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "type_userid_feedid TEXT, " + "media_id TEXT,"
						+ "media_type TEXT," + "media_pictrue TEXT,"
						+ "media_soure TEXT,"
						+ "media_description TEXT,"
						+ "duration INT,"
						+ "artist TEXT,"
						+ "name TEXT,"
						+ "media_comment_num INT "
						+ ")");

				sendIncreaseDialog(30);
				db.execSQL(ContactDbHelper.CREATE_CONTACT_TABLE);
				db.execSQL(ContactDbHelper.CREATE_CONTACT_DATA_TABLE);
				// account is unique. account_type here later holds comma-separated "name^type"
				// entries written by updateTableByV3.
				db.execSQL("create table loginHistoryTable("
						+ "account text unique not null,"
						+ "password text not null,"
						+ "autoLogin boolean not null,"
						+ "rememberPassword boolean not null,"
						+ "lastLogin boolean not null,"
						+ "loginTime text not null," + "user_id text, "
						+ "account_name text, "
						+ "account_type text " + ")");
				db.execSQL("create table Setting("
						+ "user_id text primary key not null,"
						+ "file_transfer boolean not null,"
						+ "videO_share boolean not null,"
						+ "video_call boolean not null,"
						+ "im_chat boolean not null,"
						+ "video_alter boolean not null,"
						+ "vibrating_alter boolean not null);");
				sendIncreaseDialog(40);
				db.execSQL("create table feed(id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "feed_id TEXT,"
						+ "message TEXT,"
						+ "type TEXT,"
						+ "displayname TEXT,"
						+ "userid TEXT,"
						+ "thumbnailurl TEXT,"
						+ "createdtime TEXT,"
						+ "picture TEXT,"
						+ "link TEXT,"
						+ "title TEXT,"
						+ "name TEXT,"
						+ "source TEXT,"
						+ "commentNum INT,isSelected INT,likeNum INT,replyid TEXT,screenName TEXT,isLikeable INT,islike INT,"
						+ "story TEXT," + "toUserid TEXT,toDisplayname TEXT,retweetedOrCommentable INT,"
						+ "caption TEXT," + "description TEXT,place_id TEXT,place_country TEXT,place_city TEXT,place_name TEXT,place_latitude TEXT,"
						+ "place_longitude TEXT," + "artist TEXT,duration INT," + "snstype TEXT" + ")");
				
				db.execSQL("create table directMessage(id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "messageId TEXT,"
						+ "message TEXT,"
						+ "userId TEXT,"
						+ "displayName TEXT,"
						+ "has_selected INT,"
						+ "timeSent TEXT,"
						+ "sendType INT,sender INT"
						+ ")");
				
				db.execSQL("create table third_friend_link("
						+ "_id integer primary key," + "myprofile_id TEXT,"
						+ "contact_id TEXT," + "third_friend_id TEXT,"
						+ "service_type TEXT," + "link_time LONG,"
						+ "data1 TEXT," + "data2 TEXT" + ")");
				// od_user_id is part of the new schema because updateTableByV3 adds it only to
				// older files.
				db.execSQL("create table third_service_friend("
						+ "_id integer primary key," + "myprofile_id TEXT,"
						+ "third_friend_id TEXT," + "service_type TEXT,"
						+ "friend_photo_url TEXT,"
						+ "friend_photo_base TEXT,"
						+ "friend_photo_version TEXT,"
						+ "friend_display_name TEXT,"
						+ "friend_firstname TEXT," + "friend_lastname TEXT,"
						+ "friend_simple_sortkey TEXT,"
						+ "friend_signature TEXT," + "friend_email TEXT,"
						+ "friend_phone_number TEXT,"
						+ "friend_language TEXT," + "friend_gender TEXT,"
						+ "friend_birthday TEXT," + "added_contact_id TEXT,"
						+ "friend_aimid TEXT," + "friend_state TEXT,"
						+ "friend_about TEXT," + "friend_friendlyname TEXT,"
						+ "is_friend INT," + "is_favorite INT,"
						+ "profile_url TEXT," + "address TEXT,"
						+ "followers_count INT," + "friends_count INT,"
						+ "country TEXT," + "city TEXT," + "data1 TEXT,"
						+ "data2 TEXT," + "data3 TEXT," + "od_user_id TEXT "+ 
						")");
				db.execSQL("CREATE TABLE rule("
						+ "rule_name TEXT NOT NULL, "
						+ "_id TEXT NOT NULL , "
						+ "account TEXT NOT NULL , "
						+ "status INTEGER , " 
						+ "day_of_week TEXT , " 
						+ "time TEXT , " 
						+ "svc_id TEXT , " 
						+ "local_id TEXT ,"
						+ "numbers TEXT , "
						+ "get_sms_email TEXT , " 
						+ "date_mode TEXT , "
						+ "forward_to TEXT , " 
						+ "opr_type TEXT , "
						+ "ui_call_party TEXT , " 
						+ "opr_value TEXT" 
						+ ")");

				sendIncreaseDialog(50);
				db.execSQL(" CREATE TABLE reply_info("
						+ "_id TEXT, "
						+ "user_account TEXT NOT NULL, "
						+ "group_id TEXT, "
						+ "group_name TEXT, "
						+ "reply_info TEXT , "
						+ "start_time TEXT , "
						+ "end_time TEXT , "
						+ "active TEXT ,"
						+ "dcs TEXT ,"
						+ "svc_id TEXT" 
						+ ")");

				db.execSQL("CREATE TABLE ums_event ("
						+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "msg_id TEXT ," + "user_id INTEGER ,"
						
						+ "sender TEXT ," + "receiver TEXT ," 
						+ "third_type TEXT ,"
						+ "authen_info TEXT ,"
						+ "local_time TEXT ," 
						+ "server_time TEXT ,"
						+ "rdFlg INTEGER ,"
						+ "groud_id TEXT " + ")");
				db.execSQL(MatchDbHelper.createSql());
				db.execSQL(EmailDbHelper.CREATE_TABLE_SQL);
				db.execSQL(EmailConfigDbHelper.CREATE_EMAIL_ACCOUNT_TABLE);
				db.execSQL(EmailInfoDbHelper.CREAT_EMAIL_INFO_TABLE);

				sendIncreaseDialog(60);
			} catch (Exception e) {
				// A failing CREATE is only printed and the remaining statements are skipped. The
				// transaction is still marked successful below, so tables created before the
				// failure are kept.
				e.printStackTrace();
			}
			// The schema transaction ends before copying starts, so the copy in batchInsert runs
			// one transaction per table against tables that already exist.
			db.setTransactionSuccessful();
			db.endTransaction();
			// The copy runs before the cleanup, so the deletes in dataCopy2 also remove matching
			// rows brought over from the old file.
			dataCopy1(db);
			dataCopy2(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			LogUtil.e(TAG, "onUpgrade");
			db.beginTransaction();
			if (newVersion > oldVersion) {
				try {
					// Only version 3 is a handled target. From version 1, the V2 step runs first
					// because updateTableByV3 writes loginHistoryTable.account_type, a column that
					// updateTableByV2 adds. Any other pair of versions commits without changes.
					if (newVersion == DB_VERSION_3) {
						if (oldVersion == DB_VERSION_1) {
							updateTableByV2(db);
							updateTableByV3(db, oldVersion);
						}
						if (oldVersion == DB_VERSION_2) {
							updateTableByV3(db, oldVersion);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Ending the transaction without marking it successful rolls back every ALTER
					// and UPDATE made so far.
					db.endTransaction();
					return;
				}
			}
			// Reached only when no upgrade step threw, so a partial upgrade is rolled back instead
			// of committed.
			db.setTransactionSuccessful();
			db.endTransaction();
		}

		/**
		 * Runs the given CREATE statement exactly as passed, with no check for an existing table.
		 */
		private void addNewTableToDB(SQLiteDatabase db, String newTableSchema) {
			db.execSQL(newTableSchema);
		}

		private void batchInsert(SQLiteDatabase newdb, String tablename,
				List<String> insertList) {
			// All INSERTs for one table share one transaction. A failing row is only logged and
			// skipped, so it neither rolls back the table's other rows nor, as a failed nested
			// transaction would, the open helper's whole onCreate.
			if (!insertList.isEmpty()) {
				try {
					newdb.beginTransaction();
					Iterator<String> ite = insertList.iterator();
					while (ite.hasNext()) {
						String insertstr = ite.next();
						try {
							newdb.execSQL(insertstr);
						} catch (Exception e) {
							copyFailed = true;
							LogUtil.e(TAG, "Tablename = " + tablename
									+ " 进行数据对拷失败，累计数据条数共" + insertList.size());
							e.printStackTrace();
						}
					}
					newdb.setTransactionSuccessful();
				} finally {
					newdb.endTransaction();
				}
			}
			// This line is logged in every case, including an empty list, with the number of
			// statements attempted. Only copyFailed records whether any of them failed.
			LogUtil.e(TAG, "Tablename = " + tablename + " 进行数据对拷成功，累计数据条数共"
					+ insertList.size());
		}

		/**
		 * Turns each row of the old table into a literal INSERT string for the same table name in
		 * the new database, then hands the list to batchInsert. Column names come from the old
		 * table's cursor, so the new table must have every one of them.
		 */
		private void covertSelect2Insert(SQLiteDatabase newdb,
				android.database.sqlite.SQLiteDatabase olddb, String tablename) {
			Cursor cur = null;
			List<String> insertList = new ArrayList<String>();
			try {
				String selectSql = "select * from " + tablename;
				LogUtil.e(TAG, "covertSelect2Insert selelctsql = " + selectSql);
				cur = olddb.rawQuery(selectSql, null);
				// An empty old table builds no statements, and batchInsert receives an empty list.
				if (cur.moveToFirst()) {
					StringBuffer insertStr = new StringBuffer();
					insertStr.append("insert into ");
					insertStr.append(tablename);
					insertStr.append("(");
					boolean withPrimaryKey = false;
					// The primary key column is left out so the new table assigns its own ids
					String columnNames = Arrays.toString(cur
							.getColumnNames());
					// Arrays.toString gives "[_ID, user_id, msg_id]". Removing the brackets leaves
					// "_ID, user_id, msg_id", and substring(4) below drops "_ID," to give "
					// user_id, msg_id".
					columnNames = columnNames.substring(1, columnNames.length() - 1);
					// reply_info's first column is a TEXT _id, so it is copied as data rather than
					// stripped.
					if((columnNames.startsWith("_ID") || columnNames.startsWith("_id")) && !tablename.equals("reply_info")) {
						columnNames = columnNames.substring(4, columnNames.length());
						withPrimaryKey = true;
					}
					// feed's key column is named "id", which the check above does not match.
					// substring(3) drops "id," from "id, feed_id, ...".
					if (tablename.equals("feed")) {
						columnNames = columnNames.substring(3,
								columnNames.length());
						withPrimaryKey = true;

					}

					insertStr.append(columnNames);
					insertStr.append(" )");
					insertStr.append(" values(");	
					// The count still includes the stripped key column, so the loop below skips
					// index 0 to keep values aligned with the column list.
					int columnCount = cur.getColumnCount();
					while (!cur.isAfterLast()) {
						StringBuilder newStr = new StringBuilder(
								insertStr.toString());
						for (int i = 0; i < columnCount; i++) {
							if(withPrimaryKey && i == 0) continue;
							// No separator is written before the first value that is emitted
							// (index 1 with a key, index 0 without). Every later value is preceded
							// by " , ".
							if(withPrimaryKey && i == 1) {
								Log.i("");
							} else if(!withPrimaryKey && i == 0) {
								Log.i("");
							}else {
								newStr.append(" , ");
							}

							// Every non-null value, numeric ones included, is written as a quoted
							// literal, and escaping doubles any embedded single quote. A null is
							// written as the bare word null, which SQL reads as NULL.
							String value = cur.getString(i);
							if (value != null) {
								DatabaseUtils.appendEscapedSQLString(newStr,
										value);
							} else {
								newStr.append(value);
							}
						}
						// For a row (7, 'a''b', null) with a key, the result is "insert into T(
						// c1, c2 ) values('a''b' , null);".
						newStr.append(");");
						insertList.add(newStr.toString());
						cur.moveToNext();
					}
				}
				batchInsert(newdb, tablename, insertList);
			} catch (Exception e) {
				// A failed query, for example a table missing from the old file, skips only that
				// table and leaves copyFailed unset.
				e.printStackTrace();
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}

		private void dataCopy1(SQLiteDatabase db) {
			// Resolves the old file in the app's database directory, the same place the new file
			// is created.
			File olddatabaseFile = context.getDatabasePath("rcsbase.db");
			if (olddatabaseFile.exists()) {
				// The old file is opened with the platform's plain SQLite at version 2. Its create
				// and upgrade callbacks do nothing, so the file's contents are read without schema
				// changes.
				android.database.sqlite.SQLiteDatabase olddb = new android.database.sqlite.SQLiteOpenHelper(
						context, "rcsbase.db", null, 2) {
					@Override
					public void onCreate(
							android.database.sqlite.SQLiteDatabase db) {

					}

					@Override
					public void onUpgrade(
							android.database.sqlite.SQLiteDatabase db,
							int oldVersion, int newVersion) {

					}
				}.getReadableDatabase();
				covertSelect2Insert(db, olddb, "Conversation");
				covertSelect2Insert(db, olddb, "Message");
				covertSelect2Insert(db, olddb, "server_package");
				covertSelect2Insert(db, olddb, "user_package");
				covertSelect2Insert(db, olddb, "blacklist");
				covertSelect2Insert(db, olddb, "third_service_user_account");
				covertSelect2Insert(db, olddb, "MyProfile");
				sendIncreaseDialog(70);
				covertSelect2Insert(db, olddb, "FriendGroup");
				covertSelect2Insert(db, olddb, "media_item");
				covertSelect2Insert(db, olddb, "Contact");
				covertSelect2Insert(db, olddb, "ContactData");
				covertSelect2Insert(db, olddb, "loginHistoryTable");
				covertSelect2Insert(db, olddb, "Setting");
				covertSelect2Insert(db, olddb, "feed");
				covertSelect2Insert(db, olddb, "directMessage");
				covertSelect2Insert(db, olddb, "third_friend_link");
				covertSelect2Insert(db, olddb, "third_service_friend");
				covertSelect2Insert(db, olddb, "rule");
				covertSelect2Insert(db, olddb, "reply_info");
				sendIncreaseDialog(80);
				covertSelect2Insert(db, olddb, "ums_event");
				covertSelect2Insert(db, olddb, "input_match");
				
				// The old file is deleted after all copies, unless some table's rows failed to
				// insert.
				olddb.close();
				// When copyFailed is true, the delete is not attempted because of short-circuit
				// evaluation, so the old file stays on disk.
				boolean isDelete = !copyFailed && olddatabaseFile.delete();
				if (isDelete) {
					LogUtil.e(TAG, "旧数据库文件rcsbase.db已经删除成功,数据库对拷结束");
				} else {
					LogUtil.e(TAG, "旧数据库文件rcsbase.db已经删除失败,数据库对拷结束");
				}
			}
			LogUtil.e(TAG, "upgradeDBToVersion2  END");
			// Progress 90 is sent whether or not an old file existed.
			sendIncreaseDialog(90);
		}

		private void dataCopy2(SQLiteDatabase db) {
			// Runs on every creation, even with no old file, in which case the deletes match
			// nothing.
			String sql = "delete from third_service_user_account where im_type='multifon.im'";
			db.execSQL(sql);
			sql = "delete from third_friend_link where service_type='multifon.im'";
			db.execSQL(sql);
			sql = "delete from third_service_friend where service_type='multifon.im'";
			db.execSQL(sql);
			// Contact rows are kept. Only their three image fields are emptied where snsTypeImg
			// holds that service type.
			sql = "update contact set snsTypeImg='',headImgFilename='',headImgServerUrl='' where snsTypeImg='multifon.im'";
			db.execSQL(sql);
			
			sendIncreaseDialog(100);
		}

		/**
		 * For ("Message", "oid", "TEXT") this returns "ALTER TABLE Message ADD COLUMN oid TEXT".
		 */
		private String getAddingTableColumnSQL(String tableName,
				String columnName, String columnType) {
			return "ALTER TABLE " + tableName + " ADD COLUMN " + columnName
					+ " " + columnType;
		}

		/**
		 * For (T, a, b, TEXT) this runs "ALTER TABLE T ADD COLUMN b TEXT", then sets b = a in
		 * every row, then sets a to NULL. Column a stays in the table.
		 */
		private void updataeColumnForTable(SQLiteDatabase sqLiteDatabase,
				String tableName, String orignalColumnName,
				String newColumnName, String type) {
			// add new column
			sqLiteDatabase.execSQL(getAddingTableColumnSQL(tableName,
					newColumnName, type));
			// copy old column value to new column
			String copyStatement = "update   " + tableName + "   set   "
					+ newColumnName + "= " + orignalColumnName;
			sqLiteDatabase.execSQL(copyStatement);
			// clear old column value
			String clearStatement = "update " + tableName + " set  "
					+ orignalColumnName + " = NULL";
			sqLiteDatabase.execSQL(clearStatement);
		}

		/**
		 * Runs its steps in its own transaction, logs any failure, and rolls back because the
		 * success mark is skipped. The database is closed afterwards in both cases.
		 */
		private void upgradeDB(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (oldVersion < newVersion && db != null) {
				db.beginTransaction();
				try {
					// Going from version 1 to version 3 calls upgradeToVersion with 2 and then
					// with 3.
					for (int i = oldVersion + 1; i <= newVersion; i++) {
						upgradeToVersion(db, i);
					}
					db.setTransactionSuccessful();
				} catch (Exception e) {
					LogUtil.e("FAILURE", "failed:  " + e.toString());
				} finally {
					db.endTransaction();
				}
				if (db != null) {
					db.close();
				}
			}

		}

		/**
		 * The version argument is ignored, and each call applies the V2 column changes.
		 */
		private void upgradeToVersion(SQLiteDatabase db, int newVersion) {
			updateTableByV2(db);
		}
	}

	/**
	 * The parameter is ignored, and the application context is stored instead.
	 */
	private EntryDbHelper(Context context) {
		this.context = RalroVikDroid.getContext();
	}

	/**
	 * The Context argument is not used. The application context from RalroVikDroid is used instead.
	 */
	public static synchronized EntryDbHelper getInstance(Context context) {
		if (singleton == null) {
			sendIncreaseDialog(10);
			// The native SQLCipher libraries must be loaded before open() creates any encrypted
			// database.
			SQLiteDatabase.loadLibs(RalroVikDroid.getContext());
			singleton = new EntryDbHelper(RalroVikDroid.getContext());
		}
		return singleton;
	}

	public static void sendIncreaseDialog(int progress) {
		// 向启动界面报告数据库准备进度（新数据库已存在时不报告）
		if (!StartAvtivity.newdbExists) {
			// The message carries PROGRESS as its what and the percentage in arg1.
			StartAvtivity.mhandler.sendMessage(StartAvtivity.mhandler.obtainMessage(StartAvtivity.PROGRESS, progress, 0));
		}
	}

	/**
	 * Besides closing the handle, this drops the singleton. The next getInstance call builds a new
	 * instance, reloads the libraries and reports progress 10 again.
	 */
	public void close() {
		if (db != null) {
			db.close();
		}
		if (dbHelper != null) {
			dbHelper = null;
		}
		db = null;
		singleton = null;
	}

	/**
	 * Only logs. No handle is released.
	 */
	public void free() {
		LogUtil.w(TAG, "free()");
	}

	/**
	 * Returns the same writable handle as getSQLiteDatabase. Nothing makes it read-only.
	 */
	public SQLiteDatabase getReadOnlySQLiteDatabase() {
		if (db != null) {
			return db;
		}
		open();
		return db;
	}

	public SQLiteDatabase getSQLiteDatabase() {
		if (db != null) {
			return db;
		}
		open();
		return db;
	}

	/**
	 * True only after open() has run and before the handle is closed.
	 */
	public boolean isDbInit() {
		if (db != null && db.isOpen()) {
			return true;
		}
		return false;
	}

	/**
	 * Each call builds a new helper. Opening with the password constant makes the library run
	 * onCreate or onUpgrade when the file is missing or older than version 3.
	 */
	public void open() {
		dbHelper = new DatabaseHelper(this.context);
		db = dbHelper.getWritableDatabase(HttpUtil.DB_ENTRYPASSWORD);
		LogUtil.d(TAG, " db is open= " + db.isOpen());
	}

	private void updateTableByV2(SQLiteDatabase db) {
		// 添加分头号码字段
		String strNewClum = "formated_number";
		// No type is given, so the new ContactData column has no declared type.
		String sql = "ALTER TABLE ContactData ADD COLUMN " + strNewClum;
		db.execSQL(sql);
		// 对话
		sql = "ALTER TABLE Conversation ADD COLUMN " + strNewClum + " TEXT ";
		db.execSQL(sql);
		sql = "ALTER TABLE Contact ADD COLUMN account_type TEXT ";
		db.execSQL(sql);
		sql = "ALTER TABLE Contact ADD COLUMN account_name TEXT ";
		db.execSQL(sql);
		sql = "ALTER TABLE Contact ADD COLUMN visible TEXT ";
		db.execSQL(sql);
		sql = "ALTER TABLE loginHistoryTable ADD COLUMN account_type TEXT ";
		db.execSQL(sql);
		sql = "ALTER TABLE loginHistoryTable ADD COLUMN account_name TEXT ";
		db.execSQL(sql);

		Cursor cCon = null;
		Cursor cChat = null;
		// 更新联系人数据表中对应的号码的分头号码字段
		sql = "select ContactID, data1, rowid from ContactData";
		// rowid selects the exact data row, because one ContactID can have several rows.
		cCon = db.rawQuery(sql, null);
		try {
			if (cCon != null && cCon.moveToFirst()) {
				do {
					String strCID = cCon.getString(0);
					String strNum = cCon.getString(1);
					// 保存分头号码
					sql = "UPDATE ContactData SET " + strNewClum + " = ?"
							+ " WHERE CONTACTID = ? AND rowid = ? ";
					// The WHERE clause matches the row being read, so each data row is set from
					// its own number.
					db.execSQL(sql, new Object[] {
							String.valueOf(CountryCodeUtil.getStrandNumber(strNum)),
							String.valueOf(strCID), cCon.getLong(2) });
				} while (cCon.moveToNext());
			}
		} finally {
			if (cCon != null) {
				cCon.close();
			}
		}

		// 对话也需要更新
		sql = "select _ID, number from Conversation";
		cChat = db.rawQuery(sql, null);
		try {
			if (cChat != null && cChat.moveToFirst()) {
				do {
					String strID = cChat.getString(0);
					String strNum = cChat.getString(1);
					// 保存分头号码
					sql = "UPDATE Conversation SET "
							+ strNewClum
							+ " = ?"
							+ " WHERE _ID = ?";
					// parseInt throws for a null or non-numeric _ID. During onUpgrade, that aborts
					// and rolls back the whole upgrade.
					db.execSQL(sql, new Object[] {
							String.valueOf(CountryCodeUtil.getStrandNumber(strNum)),
							Integer.parseInt(strID) });
				} while (cChat.moveToNext());
			}
		} finally {
			if (cChat != null) {
				cChat.close();
			}
		}
		Cursor cur = null;
		// Reads the device's raw contacts that are not deleted, and matches each raw contact _id
		// to Contact.CONTACTID.
		ContentResolver cr = RalroVikDroid.getContext().getContentResolver();
		String selection = "deleted = '0'";
		try {
			cur = cr.query(
					ContactsContract.RawContactsEntity.CONTENT_URI,
					new String[] { "_id",
							"account_type",
							"account_name" }, selection, null,
					null);
			if (cur != null && cur.moveToFirst()) {
				do {
					String id = cur.getString(cur
							.getColumnIndex("_id"));
					String accountName = cur.getString(cur
							.getColumnIndex("account_name"));
					String accountType = cur.getString(cur
							.getColumnIndex("account_type"));
					// 账号类型
					sql = "UPDATE Contact SET account_name = ?"
							+ ", account_type = ?"
							+ ", visible = '1' WHERE CONTACTID = ? ";
					// String.valueOf stores a null account name or type as the text "null".
					// Matching Contact rows are also marked visible.
					db.execSQL(sql, new Object[] { String.valueOf(accountName),
							String.valueOf(accountType), String.valueOf(id) });
				} while (cur.moveToNext());
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * Adds hint_flag, defaulting to 1, and od_user_id. It then rewrites
	 * loginHistoryTable.account_type as "name^type," entries built from the accounts that
	 * ContactMergeLogic returns. Local phone book accounts store their type in place of the name.
	 */
	private void updateTableByV3(SQLiteDatabase db, int oldVersion) {
		String strNewClum = "hint_flag";
		String sql = "ALTER TABLE Conversation ADD COLUMN " + strNewClum
				+ " INTEGER  DEFAULT 1 ";
		db.execSQL(sql);
		sql = "ALTER TABLE third_service_friend ADD COLUMN od_user_id TEXT ";
		db.execSQL(sql);
		// 根据accountType更新type
		List<Account> localAus = ContactMergeLogic.getInstance()
				.getAllAccounts();
		Cursor cCon = null;
		// From version 1, every login row gets the same list. With accounts (n1, t1) and (x,
		// LocalPhoneBook), the value is "n1^t1,LocalPhoneBook^LocalPhoneBook,".
		if (oldVersion == 1) {
			String allType = "";
			for (Account au : localAus) {
				// 本机通讯录账号以类型代替名字保存
				if (au.type.equals("LocalPhoneBook")) {
					allType += au.type + "^" + au.type + ",";
				} else {
					allType += au.name + "^" + au.type + ",";
				}
			}
			String sqlUpdataType = "UPDATE loginHistoryTable SET account_type"
					+ " = ? ";
			db.execSQL(sqlUpdataType, new Object[] { allType });
		} else if (oldVersion == 2) {
			// From version 2, each row's old comma-separated entries are mapped separately and
			// written back for that user_id.
			sql = "select user_id, account_type from loginHistoryTable";
			cCon = db.rawQuery(sql, null);
			try {
				if (cCon != null && cCon.moveToFirst()) {
					do {
						String strUID = cCon.getString(cCon.getColumnIndex(
								"user_id"));
						String oldAuType = cCon.getString(cCon.getColumnIndex(
								"account_type"));
						if (oldAuType == null) {
							// In a do-while loop, continue jumps to the moveToNext() condition, so
							// a null value skips only this row.
							continue;
						}
						String newAllAuType = "";
						// Each non-empty entry is compared with every account's type and name. An
						// entry that matches two accounts adds two items, and an entry that
						// matches none is dropped. Old "t1," with account (n1, t1) becomes
						// "n1^t1,".
						String[] oldAuList = oldAuType.split(",");
						for (int i = 0; i < oldAuList.length; i++) {
							String oldTypeTmp = oldAuList[i];
							if (StringUtil.isNullOrEmpty(oldTypeTmp)) {
								continue;
							}
							for (Account au : localAus) {
								// 根据类型或名字对应到新的账号
								if (oldTypeTmp.equals(au.type)
										|| oldTypeTmp.equals(au.name)) {
									// 本机通讯录账号以类型代替名字保存
									if (au.type.equals("LocalPhoneBook")) {
										newAllAuType += au.type + "^" + au.type
												+ ",";
									} else {
										newAllAuType += au.name + "^" + au.type
												+ ",";
									}
								}
							}
						}
						String upDataSql = "UPDATE loginHistoryTable"
								+ " set account_type = ?"
								+ " where user_id = ? ";
						db.execSQL(upDataSql, new Object[] { newAllAuType,
								String.valueOf(strUID) });
					} while (cCon.moveToNext());
				}
			} finally {
				if (cCon != null) {
					cCon.close();
				}
			}
		}
	}

	/**
	 * The body is empty, and nothing calls it.
	 */
	private void updateTableByV4(SQLiteDatabase db) {
	}
}
