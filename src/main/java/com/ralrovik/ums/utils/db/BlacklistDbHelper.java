/*
 * Stores and queries blacklist entries in a SQLCipher table, with each row tagged with the current
 * user's id, which is read from AASManager at the moment of each call. Callers share one instance
 * from getInstance. Methods that open a database from the EntryDbHelper instance call free() on it
 * when they finish. Each row holds a name (a phone number or an address), a flag and a type.
 * Readers turn names into ContactBean objects through ContactDbHelper, and build a placeholder
 * bean when no contact matches. Number lookups and deletes treat a leading +7 or 8 as optional, so
 * they cover all three spellings of the same digits.
 */
package com.ralrovik.ums.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.more.blackmanag.model.BlackListItem;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Methods are synchronized on the single instance, so calls from different threads run one at a
 * time; isInBlackList and parseNumberToData are not synchronized and can run alongside them.
 */
public class BlacklistDbHelper {


    private static final String TAG = "BlacklistDbHelper";
    private static BlacklistDbHelper singleton;
    /**
     * Only the Context constructor assigns this field, so getInstance always returns an instance
     * whose field is set; the no-argument constructor leaves it null.
     */
    private EntryDbHelper dbHelper = null;

    private BlacklistDbHelper() {
    }

    // ------------------------------- Внутренние методы ----------------------------//
    private BlacklistDbHelper(final Context context) {
        dbHelper = EntryDbHelper.getInstance(context);
    }


    /**
     * Created lazily on first call with the application context from RalroVikDroid; later calls
     * return the same object and ignore the context.
     */
    public static synchronized BlacklistDbHelper getInstance() {
        if (singleton == null) {
            singleton = new BlacklistDbHelper(RalroVikDroid.getContext());
        }
        return singleton;
    }

    public static final String BLACKLIST_TABLE_NAME = "blacklist";
    public static final String BLACKLIST_ID = "_ID";
    public static final String USER_ID = "user_id";
    public static final String NAME = "name";
    public static final String NAME_FLAG = "name_flag";
    public static final String NAME_TYPE = "name_type";
    /**
     * The column names in this statement must match the constants above, because the queries and
     * ContentValues below refer to columns through those constants.
     */
    public static final String CREATE_BLACKLIST_TABLE = "CREATE TABLE blacklist(_ID INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, name TEXT, name_flag TEXT, name_type TEXT)";

    /**
     * <p>
     * Method <b>hasBlacklistData</b> to judge whether exist any blacklist data
     * </p>
     *
     * @return true, yes, exist blacklist data <br />
     * false, no blacklist data
     */
    public synchronized boolean hasBlacklistData() {
        // Starts false, so an exception or a null cursor reports no data rather than propagating;
        // it becomes true as soon as the current user has at least one row.
        boolean flag = false;
        Cursor cur = null;
        try {
            String sql = "SELECT _ID FROM " + BLACKLIST_TABLE_NAME
                    + " WHERE user_id=?";
            String[] selectArgs = new String[]{AASManager.getInstence()
                    .getUserInfo().getUserid()};
            SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();

            cur = db.rawQuery(sql, selectArgs);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    flag = true;
                }
                cur.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "Exception :" + e);
        } finally {
            dbHelper.free();
        }

        return flag;
    }

    public synchronized List<ContactBean> getAllBlacklistInfo() {
        // The list is created before the try block, so if a row lookup throws part way through,
        // the caller gets the beans collected so far instead of an exception.
        List<ContactBean> list = new ArrayList<ContactBean>();
        Cursor cur = null;
        try {
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            String sql = "select * from blacklist where user_id=?";
            cur = db.rawQuery(sql, new String[]{AASManager.getInstence().getUserInfo().getUserid()});
            // Rows are walked in cursor order, and each row's name becomes one ContactBean;
            // duplicate names give duplicate beans.
            if (cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    String number = cur.getString(cur.getColumnIndex(NAME));
                    LogUtil.i(TAG, "Number:" + number);
                    list.add(getContactBeanByNumber(number));
                    cur.moveToNext();
                }
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.free();
        }
        return list;
    }

    /**
     * through item names to get the local contact information
     *
     * @param list
     * @return
     */
    public synchronized List<ContactBean> getBlacklistInfo(List<BlackListItem> list) {
        // Returns null for a null or empty list and also when any lookup throws; otherwise it
        // returns exactly one bean per item, in input order, without reading the blacklist table.
        try {
            if (list != null && !list.isEmpty()) {
                List<ContactBean> contactList = new ArrayList<ContactBean>();
                for (BlackListItem blacklist : list) {
                    String name = blacklist.getName();
                    ContactBean contactBean = getContactBeanByNumber(name);
                    contactList.add(contactBean);
                }
                return contactList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * <p>
     * insert some blacklist data
     * </p>
     *
     * @param blacklist some blacklist
     * @return long <br />
     */
    public synchronized long insertBlacklist(BlackListItem blacklist) {
        // The result is the new row id from insert, which is -1 if the insert fails.
        long result = 0;

        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        result = insertBlacklist(blacklist, db);

        dbHelper.free();
        return result;
    }

    /**
     * <p>
     * insert some blacklist data
     * </p>
     *
     * @param blacklist some blacklist
     * @param db        SQLiteDatabase
     * @return
     */
    private synchronized long insertBlacklist(BlackListItem blacklist,
                                              SQLiteDatabase db) {
        long result = 0;

        // ContentValues data to insert
        ContentValues values = new ContentValues();
        // The owner is whichever user is logged in when the row is written, not a field of the
        // item, so the same item inserted under two logins produces two separately owned rows.
        values.put(USER_ID, AASManager.getInstence().getUserInfo().getUserid());
        values.put(NAME, blacklist.getName());
        values.put(NAME_FLAG, blacklist.getNameFlag());
        values.put(NAME_TYPE, blacklist.getNameType());
        result = db.insert(BLACKLIST_TABLE_NAME, null, values);

        return result;
    }

    /**
     * <p>
     * insert some all blacklists
     * </p>
     *
     * @param list
     */
    public synchronized void insertAllBlacklist(List<BlackListItem> list) {
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();

        // The delete and all inserts share one transaction, so the list replaces the current
        // user's rows as a whole. An empty or null list leaves that user with no rows.
        db.beginTransaction();

        // delete all blacklist data
        deleteAllBlactlist(AASManager.getInstence().getUserInfo().getUserid(),
                db);

        BlackListItem blacklist = null;
        // The null check sits in the loop condition, so a null list just skips inserting and the
        // user's rows stay deleted once committed.
        for (int i = 0; list != null && i < list.size(); i++) {
            blacklist = list.get(i);
            insertBlacklist(blacklist, db);
        }

        // Marking the transaction successful before endTransaction is what commits the delete and
        // the inserts; without it endTransaction would roll all of them back.
        db.setTransactionSuccessful();
        db.endTransaction();

        dbHelper.free();

    }

    /**
     * <p>
     * insert all blackList
     * </p>
     *
     * @param list
     */
    public synchronized void insertAllBlacklists(List<BlackListItem> list) {
        // Unlike insertAllBlacklist, this appends without deleting first; the table has no unique
        // constraint on name, so an item already stored ends up in a second row.
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        db.beginTransaction();
        BlackListItem blackListLog;
        for (int i = 0; i < list.size(); i++) {
            blackListLog = list.get(i);
            insertBlacklist(blackListLog, db);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        dbHelper.free();
    }

    /**
     * <p>
     * delete all blacklist data through given userId, if success, will delete
     * all success.
     * </p>
     *
     * @param userId given user id
     * @param db     given SQLiteDatabase
     */
    public synchronized void deleteAllBlactlist(String userId,
                                                SQLiteDatabase db) {

        // Errors are logged and swallowed. Inside insertAllBlacklist this means a failed delete
        // does not stop the inserts, which are still committed.
        try {
            String sql = "DELETE FROM " + BLACKLIST_TABLE_NAME
                    + " WHERE user_id=?";
            String[] bindArgs = new String[]{userId};

            db.execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, " Exception : " + e);
        }
    }

    /**
     * <p>
     * delete all blacklist data through given userId, if success, will delete
     * all success.
     * </p>
     *
     * @param userId given user id
     */
    public synchronized void deleteAllBlactlist(String userId) {
        // Uses its own database handle and frees it afterwards, so it must not be called with a
        // transaction open on another handle; the two-argument form is the one to use inside a
        // transaction.
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        deleteAllBlactlist(userId, db);

        dbHelper.free();
    }

    //delete some blackLists
    public synchronized void deleteBlackLists(List<BlackListItem> list) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getSQLiteDatabase();
            for (int i = 0; i < list.size(); i++) {
                LogUtil.i(TAG, list.get(i).getName());
                String numberBack = list.get(i).getName();
                String bareNumber;
                // Strips one known prefix to get the bare digits. For example, "+79001234567" and
                // "89001234567" both become "9001234567"; a name with neither prefix is used as
                // is.
                if (numberBack.startsWith("+7")) {
                    bareNumber = numberBack.substring(numberBack.indexOf("+7") + 2);
                } else if (numberBack.startsWith("8")) {
                    bareNumber = numberBack.substring(numberBack.indexOf("8") + 1);
                } else {
                    bareNumber = numberBack;
                }
                // Three deletes remove the bare form and both prefixed forms for the current user,
                // so the entry goes away whichever spelling was stored.
                db.delete(BLACKLIST_TABLE_NAME, USER_ID + "=? AND " + NAME + "=?", new String[]{AASManager.getInstence
                        ().getUserInfo().getUserid(), bareNumber});
                //删除可能带+7或8的
                db.delete(BLACKLIST_TABLE_NAME, USER_ID + "=? AND " + NAME + "=?", new String[]{AASManager.getInstence
                        ().getUserInfo().getUserid(), "+7" + bareNumber});
                db.delete(BLACKLIST_TABLE_NAME, USER_ID + "=? AND " + NAME + "=?", new String[]{AASManager.getInstence
                        ().getUserInfo().getUserid(), "8" + bareNumber});
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, " Exception : " + e);
        } finally {
            dbHelper.free();
        }
    }

    /**
     * through given number to judge whether user has add to blacklist
     *
     * @param number
     * @return
     */
    public boolean isInBlackList(String number) {
        // Matches only the exact stored name, with no +7 or 8 variants, unlike
        // hasAddToBlackListByNumber; any exception yields false.
        boolean flag = false;
        Cursor cur = null;
        try {
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            String sql = "SELECT * FROM " + BlacklistDbHelper.BLACKLIST_TABLE_NAME
                    + " WHERE user_id=?" + " AND " + NAME + "=?";
            String[] selectionArgs = new String[]{
                    AASManager.getInstence().getUserInfo().getUserid(), number};
            cur = db.rawQuery(sql, selectionArgs);
            if (cur.moveToFirst()) {
                flag = true;
                cur.close();
                return flag;
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.free();
        }
        return false;
    }

    /**
     * <p>
     * Method{hasAddByNumber} for judging whether or not
     * has been added to the black list
     * </p>
     *
     * @param number
     * @return true, success. false, fail.
     */
    public synchronized boolean hasAddByNumber(String number) {
        // Exact match on name for the current user through the read-only database. A null cursor
        // or an exception gives false.
        boolean blackExist = false;
        Cursor cur = null;

        try {
            String sql = "SELECT _ID FROM " + BLACKLIST_TABLE_NAME
                    + " WHERE name=? AND user_id=?";
            String[] selectArgs = new String[]{
                    number,
                    AASManager.getInstence().getUserInfo().getUserid()
            };
            SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();

            cur = db.rawQuery(sql, selectArgs);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    blackExist = true;
                }
                cur.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "Exception :" + e);
        } finally {
            dbHelper.free();
        }

        return blackExist;
    }

    /**
     * Each item gets name, flag and type from its row; the _ID and user_id columns are not copied
     * into the item.
     */
    public synchronized List<BlackListItem> getBlackListItems() {
        List<BlackListItem> list = new ArrayList<BlackListItem>();
        Cursor cur = null;
        try {
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            String sql = "SELECT * FROM " + BLACKLIST_TABLE_NAME
                    + " WHERE user_id=?";
            String[] selectArgs = new String[]{AASManager.getInstence()
                    .getUserInfo().getUserid()};
            cur = db.rawQuery(sql, selectArgs);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    while (!cur.isAfterLast()) {
                        BlackListItem blackItem = new BlackListItem();
                        blackItem.setName(cur.getString(cur
                                .getColumnIndex(NAME)));
                        blackItem.setNameFlag(cur.getString(cur
                                .getColumnIndex(NAME_FLAG)));
                        blackItem.setNameType(cur.getString(cur
                                .getColumnIndex(NAME_TYPE)));
                        list.add(blackItem);
                        cur.moveToNext();
                    }
                }
                cur.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.free();
        }
        return list;
    }

    /**
     * through given number to judge this number whether add to black list
     *
     * @param number
     * @return true,add to black list. false,don't add to black list.
     */
    public synchronized boolean hasAddToBlackListByNumber(String number) {
        // A null or empty number returns false at once, before any database access.
        try {
            if (StringUtil.isNullOrEmpty(number)) {
                return false;
            }
            String result;
            if (number.startsWith("+7")) {
                result = number.substring(number.indexOf("+7") + 2);
            } else if (number.startsWith("8")) {
                result = number.substring(number.indexOf("8") + 1);
            } else {
                result = number;
            }

            //原账号去查询，七开头去查询，或者8开头的去查询是否存在
            if (hasAddByNumber(result) || hasAddByNumber("+7" + result) || hasAddByNumber("8" + result)) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "Exception : " + e);
        } finally {
            dbHelper.free();
        }
        return false;
    }

    /**
     * Looks up a stored contact by the number and falls back to a new bean whose first name and
     * signature are the number itself.
     */
    public ContactBean parseNumberToData(String number) {
        ContactBean contactInfo = null;
        LogUtil.i(TAG, "Number:" + number);
        contactInfo = ContactDbHelper.getInstance(null).getContactByPhone(number);
        if (contactInfo == null) {
            contactInfo = new ContactBean();
            contactInfo.setFirstName(number);
            contactInfo.setSignature(number);
        }
        if (number.split("@").length > 1) {
            contactInfo.setMsgBlacklist(false);
            contactInfo.setEmailMain(number);
        } else {
            contactInfo.setMsgBlacklist(true);
            contactInfo.setNumberMain(number);
        }
        return contactInfo;
    }

    /**
     * A found contact is returned unchanged. Only the fallback bean gets the number as main
     * number, first name, signature and display name, so a list view always has text to show.
     */
    private ContactBean getContactBeanByNumber(String number) {
        ContactBean contactInfo;
        contactInfo = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getContactByPhone(number);
        if (contactInfo == null) {
            contactInfo = new ContactBean();
            contactInfo.setNumberMain(number);
            contactInfo.setFirstName(number);
            contactInfo.setSignature(number);
            contactInfo.setDisplayName(number);
        }
        return contactInfo;
    }

}
