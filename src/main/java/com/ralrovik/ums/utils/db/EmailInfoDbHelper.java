/*
 * Keeps one row of email settings per user account in an encrypted SQLite table reached through
 * EntryDbHelper, always keyed by the account that AASManager reports for the current user. On
 * write, list fields (filter and notifier addresses) are joined into semicolon-separated text, and
 * parseCursor splits them back into lists when queryEmailInfo rebuilds a SetEmailService.
 * modifyEmailInfo fills blank incoming fields from a row read earlier and then overwrites the row,
 * while deleteByInfo takes notifier addresses out of the stored list and can clear the signature.
 * The public methods are synchronized on the one shared instance, and those that open the database
 * call dbHelper.free() when done.
 */
package com.ralrovik.ums.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.more.setting.model.EmailProperty;
import com.ralrovik.ums.more.setting.model.SetEmailService;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Callers obtain the single instance through getInstance(); the constructor is private.
 */
public class EmailInfoDbHelper {

    /**
     * No statement in this class creates the table; CREAT_EMAIL_INFO_TABLE is only the schema text
     * for it.
     */
    public static final String EMAIL_INFO_TABlE = "email_info_table";
    /** 帐户 */
    public static final String USER_ACCOUNT = "user_account";
    /** 姓名 */
    public static final String DISPLAY_NAME = "display_name";
    /** 邮箱别名 */
    public static final String EMAIL_ALIAS = "email_alias";
    /**
     * Holds the filter address list as one string joined with ';', in the same format as
     * notifier_email.
     */
    public static final String FILTER_EMAIL = "filter_email";
    /** 签名 */
    public static final String SIGNATURE = "signature";
    /** 自动通过反馈的地址 */
    public static final String NOTIFIER_EMAIL = "notifier_email";
    /** 是否启动设置 */
    public static final String ACTIVE = "active";
    public static final String ACTIVE_NOTIFY = "active_notify";    //新建邮箱通知
    /** 开始时间 */
    public static final String START_TIME = "start_time";
    /** 结束时间 */
    public static final String END_TIME = "end_time";
    /** 回复信息 */
    public static final String REPLY_INFO = "reply_info";
    /** 裁剪器 */
    public static final String CLIPPER = "clipper";
    /** 默认发件人邮箱 */
    public static final String DEFAULT_ADDRID = "default_addrid";
    /** 状态 */
    public static final String STATUS = "status";

    /** 设置邮箱数据表创建语句 */
    public static final String CREAT_EMAIL_INFO_TABLE = "CREATE TABLE " + EMAIL_INFO_TABlE + "(" 
            + USER_ACCOUNT + " TEXT PRIMARY KEY ,"
            + EMAIL_ALIAS + " TEXT ,"
            + DISPLAY_NAME + " TEXT,"
            + FILTER_EMAIL + " TEXT,"
            + SIGNATURE + " TEXT,"
            + NOTIFIER_EMAIL + " TEXT,"
            + ACTIVE + " TEXT,"
            + START_TIME + " TEXT,"
            + END_TIME + " TEXT,"
            + REPLY_INFO + " TEXT,"
            + CLIPPER + " TEXT,"
            + DEFAULT_ADDRID + " TEXT, "
            + STATUS + " TEXT, "
            + ACTIVE_NOTIFY + " TEXT )";

    private Context context = null;
    /**
     * Created on the first getInstance() call and reused after that.
     */
    public static EmailInfoDbHelper instance;
    /**
     * Supplies the database through getSQLiteDatabase(); each use in this class is followed by
     * free().
     */
    private EntryDbHelper dbHelper = null;

    private EmailInfoDbHelper(Context context) {
        dbHelper = EntryDbHelper.getInstance(context);
        this.context = context;
    }

    /**
     * The instance is created lazily under the class lock with the context from RalroVikDroid, so
     * all callers share one helper.
     */
    public static EmailInfoDbHelper getInstance() {
        synchronized (EmailInfoDbHelper.class) {
            if (instance == null) {
                instance = new EmailInfoDbHelper(RalroVikDroid.getContext());
            }

            return instance;
        }
    }

    /**
     * Deletes only the current user's row; an exception is printed and not rethrown, and free()
     * still runs in the finally block.
     */
    public synchronized void delete() {
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();

        try {
            String sql = "DELETE FROM " + EMAIL_INFO_TABlE + " WHERE " + USER_ACCOUNT + "=?";
            db.execSQL(sql, new String[] {AASManager.getInstence().getUserInfo().getUserAccount()});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.free();
        }
    }
    
    /**
     * 修改邮箱信息
     */
    public synchronized void deleteByInfo(SetEmailService data) {
    		// Nothing is written when the incoming data has no EmailProperty.
    		if(data.getProperty() != null){
    			 EmailProperty property = data.getProperty();
    			 ContentValues cv = new ContentValues();
    			 	//自动通过回复的地址
    			 final String LogTag = "LogUtil";
    	            // The notifier column is rewritten only when the request names at least one
    	            // address to remove.
    	            if(property.getNotifyerEmail() != null && property.getNotifyerEmail().size() > 0) {
    	                List<String> deleteEmailList = null;
    	                //查询邮箱信息
    	    			SetEmailService dbEmail = queryEmailInfo();
    	    			if(dbEmail.getProperty().getNotifyerEmail() != null) {
    	    				deleteEmailList = dbEmail.getProperty().getNotifyerEmail();
    	    				for(String curValue : property.getNotifyerEmail()) {
        	                    // Walks backwards so that remove(i) cannot shift an element that
        	                    // has not yet been checked.
        	                    for(int i = deleteEmailList.size() - 1; i >=0; i--) {
        	                    	String temp = null;
        	                    	// A stored entry may have the form "p,q"; only the text after
        	                    	// the first comma, q here, is compared with the address being
        	                    	// removed. An entry without a comma is compared whole.
        	                    	if(deleteEmailList.get(i).split(",").length > 1) {
        	                    		temp = deleteEmailList.get(i).split(",")[1];
        	                    	}else{
        	                    		temp = deleteEmailList.get(i);
        	                    	}
        	                        if(curValue.equals(temp)) {
        	                        	deleteEmailList.remove(i);
        	                        }
        	                    }
        	                }
    	    			}
    	    			
    	                
    	    			// The remaining entries are joined again with ';'. If nothing is left, or
    	    			// the stored list was null, the column is set to "" instead.
    	    			if(deleteEmailList != null && deleteEmailList.size() > 0) {
        	                String notifier = "";
        	                for(String curValue : deleteEmailList) {
        	                    notifier += curValue + ";";
        	                }
        	                LogUtil.e(LogTag, "db white : " + notifier);
        	                // Removes the trailing separator, so ["a","b"] gives "a;b;" and is
        	                // stored as "a;b".
        	                cv.put(NOTIFIER_EMAIL, notifier.substring(0, notifier.length() - 1));
        	            } else {
        	                cv.put(NOTIFIER_EMAIL, "");
        	            }
    	            }
    	            
    	            // A non-empty signature in the request means "remove the signature", so the
    	            // stored value is cleared rather than replaced.
    	            if(!StringUtil.isNullOrEmpty(property.getSignature())) {
    	            	cv.put(SIGNATURE, "");
    	            }
    	            
    	    		// Only the columns placed in cv are changed; any failure is printed and
    	    		// swallowed, and free() runs in the finally block.
    	    		try{
    	    			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
    	    			db.update(EMAIL_INFO_TABlE, cv, USER_ACCOUNT + "=?", new String[]{AASManager.getInstence().getUserInfo().getUserAccount()} );
    	    		}catch(Exception e){
    	    			e.printStackTrace();
    	    		}finally{
    	    			dbHelper.free();
    	    		}
    		}
    }

    /**
     * Builds a full row for the current account. Because user_account is the primary key, a second
     * insert for the same account does not add a row.
     */
    public synchronized void insertEmailInfo(SetEmailService data) {
    	 if(data != null && data.getProperty() != null) {
    		 EmailProperty property = data.getProperty();
	            ContentValues cv = new ContentValues();
	            cv.put(USER_ACCOUNT, AASManager.getInstence().getUserInfo().getUserAccount());
	            cv.put(ACTIVE, property.getActive());
	            cv.put(CLIPPER, property.getClipper());
	            cv.put(DISPLAY_NAME, property.getDisplay());
	            cv.put(DEFAULT_ADDRID, property.getDefaultAddrid());
	            cv.put(EMAIL_ALIAS, property.getEmailAlias());
	            cv.put(END_TIME, property.getEndTime());
                //过滤邮件地址
	            String filter = "";
	            // The filter column is set only for a non-empty list. Otherwise it is omitted from
	            // cv and the new row gets NULL.
	            if(property.getFilterEmail() != null && property.getFilterEmail().size() > 0) {
	                for(String curFilterEmail : property.getFilterEmail()) {
	                    filter += curFilterEmail + ";";
	                }
	                // Removes the final ';', so ["x","y"] is stored as "x;y".
	                cv.put(FILTER_EMAIL, filter.substring(0, filter.length() - 1));
	            }
	            //自动通过回复的地址
	            final String LogTag = "LogUtil";
	            // Notifier addresses use the same ';' joining and stay NULL when the list is null
	            // or empty.
	            if(property.getNotifyerEmail() != null && property.getNotifyerEmail().size() > 0) {
	                String notifier = "";
	                for(String curValue : property.getNotifyerEmail()) {
	                    notifier += curValue + ";";
	                }
	                LogUtil.e(LogTag, "db white : " + notifier);
	                cv.put(NOTIFIER_EMAIL, notifier.substring(0, notifier.length() - 1));
	            }
                
	            LogUtil.e(LogTag, "reply info : " + property.getReplyInfo() + property.getActive());
	            
	            cv.put(REPLY_INFO, property.getReplyInfo());
	            cv.put(SIGNATURE, property.getSignature());
	            cv.put(START_TIME, property.getStartTime());
	            cv.put(STATUS, property.getStatus());
           	    cv.put(ACTIVE_NOTIFY ,property.getActiveNotify());
	            dbHelper.getSQLiteDatabase().insert(EMAIL_INFO_TABlE, null, cv);
	            dbHelper.free();
	            cv.clear();
    	 }
    }
    /**
     * 修改默认发送邮箱
     */
    public synchronized void modifyDefaultEmail(String defaultEmail){
    		try{
    			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
    			if(db != null){
    				String sql = "UPDATE " + EMAIL_INFO_TABlE + " SET " + DEFAULT_ADDRID + "=? WHERE "
                            + USER_ACCOUNT + "=?";
                    String[ ] bindArgs = {defaultEmail, AASManager.getInstence().getUserInfo().getUserAccount()};
                    db.execSQL(sql, bindArgs);
    			}
    		}catch(Exception e) {
    			e.printStackTrace();
    		}finally{
    			dbHelper.free();
    		}
    }

    /**
     * Does nothing when data or its property is null. dbData is treated as the stored row: blank
     * fields in data are filled from it in place, and then the row is updated.
     */
    public synchronized void modifyEmailInfo( SetEmailService data, SetEmailService dbData ) {
    	if(data == null){
   		 return;
	    	}else if(data.getProperty() == null) {
	    		return;
	    	}
    	    EmailProperty property = data.getProperty();
    	    // Only fields that are empty in the request are taken from dbData. Display name, alias
    	    // and filter list are not merged, so they are written exactly as the request carries
    	    // them.
    	    if(dbData != null && dbData.getProperty() != null && property != null){
    	    		EmailProperty dbProperty = dbData.getProperty();
    	    		// autoReply is merged onto the property object, but no column for it is
    	    		// written here.
    	    		if(property.getAutoReply() == null && dbProperty.getAutoReply() != null) {
                    property.setAutoReply(dbProperty.getAutoReply());
                }
    	    		
    	    		// When this copy happens, both properties share one list object, so the
    	    		// notifier comparison below finds them equal.
    	    		if(property.getNotifyerEmail() == null && dbProperty.getNotifyerEmail() != null) {
                    property.setNotifyerEmail(dbProperty.getNotifyerEmail());
                }
                
                if(StringUtil.isNullOrEmpty(property.getSignature()) && dbProperty.getSignature() != null) {
                    property.setSignature(dbProperty.getSignature());
                }
                
                // Status, and active below, are copied only when the stored value is itself
                // non-empty.
                if(StringUtil.isNullOrEmpty(property.getStatus()) && !StringUtil.isNullOrEmpty(dbProperty.getStatus())) {
                    property.setStatus(dbProperty.getStatus());
                }
                
                // The reply text, start time and end time are restored together, so a kept reply
                // keeps its stored time window.
                if(StringUtil.isNullOrEmpty(property.getReplyInfo()) && dbProperty.getReplyInfo() != null) {
                    property.setReplyInfo(dbProperty.getReplyInfo());
                    property.setStartTime(dbProperty.getStartTime());
                    property.setEndTime(dbProperty.getEndTime());
                }
                
                if(StringUtil.isNullOrEmpty(property.getActive()) && !StringUtil.isNullOrEmpty(dbProperty.getActive())) {
                    property.setActive(dbProperty.getActive());
                }
                
                if(StringUtil.isNullOrEmpty(property.getClipper()) && dbProperty.getClipper() != null) {
                    property.setClipper(dbProperty.getClipper());
                }
                
                if(StringUtil.isNullOrEmpty( property.getDefaultAddrid()) && dbProperty.getDefaultAddrid() != null) {
                    property.setDefaultAddrid(dbProperty.getDefaultAddrid());
                }
                
                if(StringUtil.isNullOrEmpty(property.getActiveNotify()) &&   dbProperty.getActiveNotify() != null )
                		property.setActiveNotify(dbProperty.getActiveNotify());
                
    	    }
    	  
    	
    	ContentValues cv = new ContentValues();
            cv.put(USER_ACCOUNT, AASManager.getInstence().getUserInfo().getUserAccount());
            cv.put(ACTIVE, property.getActive());
            cv.put(CLIPPER, property.getClipper());
            cv.put(DISPLAY_NAME, property.getDisplay());
            // The default address is read back from the table, never taken from data, so only
            // modifyDefaultEmail changes it. The nested call takes the same re-entrant lock and
            // frees the database before the update reopens it.
            cv.put(DEFAULT_ADDRID, queryDefaultEmail());
            cv.put(EMAIL_ALIAS, property.getEmailAlias());
            cv.put(END_TIME, property.getEndTime());
             //过滤地址邮件
            String filter = "";
             // With an empty or null filter list the column is left out of cv, and the update
             // keeps the stored value.
             if(property.getFilterEmail() != null && property.getFilterEmail().size() > 0) {
                 for(String curFilterEmail : property.getFilterEmail()) {
                     filter += curFilterEmail + ";";
                 }
                 cv.put(FILTER_EMAIL, filter.substring(0, filter.length() - 1));
             }
             //自动通过回复的地址
             final String LogTag = "LogUtil";
             // The notifier column is written only when the merged property has a non-empty list.
             // Otherwise the stored value stays.
             if(property.getNotifyerEmail() != null && property.getNotifyerEmail().size() > 0) {
                 String notifier = "";
                 for(String curValue : property.getNotifyerEmail()) {
                     notifier += curValue + ";";
                 }
                 
                 // The lists count as different if their sizes differ or their first elements
                 // differ. Later elements are not compared.
                 boolean bDiffWhite = false;
                 if(dbData != null && dbData.getProperty() != null && dbData.getProperty().getNotifyerEmail() != null && dbData.getProperty().getNotifyerEmail().size() > 0) {
                     if(property.getNotifyerEmail().size() != dbData.getProperty().getNotifyerEmail().size()
                             || ! (property.getNotifyerEmail().get(0).equals(dbData.getProperty().getNotifyerEmail().get(0)))) {
                         bDiffWhite = true;
                     }
                 }
                 
                 // When they differ, the stored entries are appended after the new ones. For
                 // example, new [a] and stored [b,c] have different sizes, so "a;b;c;" is built
                 // and "a;b;c" is stored. New [a] and stored [a] store just "a".
                 if(bDiffWhite) {
                     for(String temp : dbData.getProperty().getNotifyerEmail()) {
                     notifier += temp + ";";
                     }
                 }
                 
                 LogUtil.e(LogTag, "db white " +notifier);
                 
                 // Drops the trailing ';' left by the last append.
                 cv.put(NOTIFIER_EMAIL, notifier.substring(0, notifier.length() - 1));
             }
             cv.put(REPLY_INFO, property.getReplyInfo());
             cv.put(SIGNATURE, property.getSignature());
             cv.put(STATUS, property.getStatus());
             cv.put(START_TIME, property.getStartTime());
             cv.put(ACTIVE_NOTIFY, property.getActiveNotify());
    				
		// The update is matched by account; if that account has no row, nothing is written.
		try{
			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			db.update(EMAIL_INFO_TABlE, cv, USER_ACCOUNT + "=?", new String[]{AASManager.getInstence().getUserInfo().getUserAccount()} );
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dbHelper.free();
		}
	 		
    	 cv.clear();
    }

    /**
     * 查询用户默认邮箱地址
     * 
     * @return 默认邮箱地址
     */
    public synchronized String queryDefaultEmail() {
        // Stays null when the account has no row or the query throws.
        Cursor cur = null;
        String defaultEmail = null;
        
        try {
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            String sql = "SELECT " + DEFAULT_ADDRID + " FROM " + EMAIL_INFO_TABlE
                    + " WHERE " + USER_ACCOUNT + "=?";
            cur = db.rawQuery(sql, new String[ ] {AASManager.getInstence().getUserInfo().getUserAccount()});

            // Only the first matching row is read. The primary key allows at most one row per
            // account.
            if (cur.moveToFirst()) {
                defaultEmail = cur.getString(cur.getColumnIndex(DEFAULT_ADDRID));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cur) {
                cur.close();
            }

            dbHelper.free();
        }

        return defaultEmail;
    }

    /**
     * Returns a new SetEmailService, never null. It carries stored values only when a row for the
     * current account exists and the query succeeds.
     */
    public synchronized SetEmailService queryEmailInfo() {
        Cursor cur = null;
        SetEmailService emailSetInfo = new SetEmailService();

        try {
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            String sql = "SELECT * FROM " + EMAIL_INFO_TABlE
                    + " WHERE " + USER_ACCOUNT + "=?";
            cur = db.rawQuery(sql, new String[ ] {AASManager.getInstence().getUserInfo().getUserAccount()});

            if (cur.moveToFirst()) {
                // The cursor must be on a row before parseCursor reads it, and it is closed in the
                // finally block afterwards.
                emailSetInfo = parseCursor(cur);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cur) {
                cur.close();
            }

            dbHelper.free();
        }

        return emailSetInfo;
    }

    /**
     * Reads the cursor's current row by column name and reverses the ';' joining done on write.
     * The list setters are skipped for empty columns, so those lists keep EmailProperty's
     * defaults.
     */
    private SetEmailService parseCursor(Cursor cur) {
        SetEmailService service = new SetEmailService();
        EmailProperty property = new EmailProperty();
        property.setActive(cur.getString(cur.getColumnIndex(ACTIVE)));
        property.setClipper(cur.getString(cur.getColumnIndex(CLIPPER)));
        property.setDefaultAddrid(cur.getString(cur.getColumnIndex(DEFAULT_ADDRID)));
        property.setDisplay(cur.getString(cur.getColumnIndex(DISPLAY_NAME)));
        property.setEmailAlias(cur.getString(cur.getColumnIndex(EMAIL_ALIAS)));
        property.setEndTime(cur.getString(cur.getColumnIndex(END_TIME)));

        String[] array;
        List<String> list;

        if (!StringUtil.isNullOrEmpty(cur.getString(cur.getColumnIndex(FILTER_EMAIL)))) {
            // split(";") turns "x;y" into ["x","y"], and String.split drops trailing empty
            // strings.
            array = cur.getString(cur.getColumnIndex(FILTER_EMAIL)).split(";");
            list = new ArrayList<String>();
            for (String str : array) {
                list.add(str);
            }

            property.setFilterEmail(list);
        }

        if (!StringUtil.isNullOrEmpty(cur.getString(cur.getColumnIndex(NOTIFIER_EMAIL)))) {
            // Entries stored in the "p,q" form are kept whole here. deleteByInfo is where the
            // comma split happens.
            array = cur.getString(cur.getColumnIndex(NOTIFIER_EMAIL)).split(";");
            list = new ArrayList<String>();
            for (String str : array) {
                list.add(str);
            }

            property.setNotifyerEmail(list);
        }

        property.setStatus(cur.getString(cur.getColumnIndex(STATUS)));
        property.setReplyInfo(cur.getString(cur.getColumnIndex(REPLY_INFO)));
        property.setStartTime(cur.getString(cur.getColumnIndex(START_TIME)));
        property.setSignature(cur.getString(cur.getColumnIndex(SIGNATURE)));
        property.setActiveNotify(cur.getString(cur.getColumnIndex(ACTIVE_NOTIFY)));
        // The returned service holds only this property, built fresh from the row.
        service.setProperty(property);

        return service;
    }

} // end class
