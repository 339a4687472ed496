/*
 * Keeps the current user's third-party IM account rows in an SQLCipher table, keyed by user id and
 * IM type, and reads them back. Each query and update limits itself to the user id from
 * AASManager's current user info. Each one takes its database from the shared EntryDbHelper, and
 * almost every method hands it back with dbHelper.free() when done. Reads and writes that touch
 * account names also fill an in-memory map from IM type to account, which getCacheAccount serves
 * without a query. Writes that change the connect flag also report the new state to
 * NotifyActionManager. Most methods catch their own exceptions, print them, and return a default
 * such as null, false, "" or an empty collection.
 */
package com.ralrovik.ums.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.model.UserImAccountInfo;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.transport.syncml.pim.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * One instance is shared through getInstance, and most methods synchronize on it. The two flag
 * columns are written as booleans and read back with getInt, where only 1 counts as true.
 */
public class ThirdServiceUserAccountDbHelper {

    // The remark message for SQL attributes
    public static final String USERID = "user_id";
    public static final String IM_ACCOUNT = "im_account";
    /**
     * Stored exactly as passed by insertOrUpdateThirdAccount and updateThirdAccountInfo, but
     * updateThirdPassword passes the value through LoginDBHelper.obscurePassword before storing
     * it.
     */
    public static final String IM_PASSWORD = "im_password";
    /**
     * Written from a Java boolean through ContentValues and read back as an integer, so 1 means
     * connected and any other value, including NULL, means not connected.
     */
    public static final String IS_CONNECT_SERVICE = "is_connect_service";
    public static final String IS_AUTO_SIGN_IN = "is_auto_sign_in";
    public static final String IM_TYPE = "im_type"; // 当前登录的社交软件
    public static final String IM_SIGN = "im_sign";
    /**
     * Holds System.currentTimeMillis() as a decimal string, which parseThirdAccountInfo turns back
     * into a long with Long.parseLong.
     */
    public static final String IM_TIME = "im_time";
    public static final String IM_NAME = "im_name";
    public static final String IM_NICKNAME = "im_nickname";
    public static final String IM_FIRSTNAME = "im_firstname";
    public static final String IM_LASTNAME = "im_lastname";
    public static final String IM_ABOUT = "im_about";
    public static final String IM_GENDER = "im_gender";
    public static final String IM_BIRTHDAY = "im_birthday";
    public static final String IM_WEBSITE = "im_website";
    public static final String IM_COUNTRY = "im_country";
    public static final String IM_STATE = "im_state";
    public static final String IM_CITY = "im_city";
    public static final String IM_ICQID = "im_icqid";

    public static final String THIRD_SERVER_ACCOUNT = "third_service_user_account";
    /**
     * Source of the database for every call; each method obtains the database from it at the start
     * and most call free() on it in a finally block.
     */
    private EntryDbHelper dbHelper = null;

    /**
     * Maps IM type to account name. Only non-empty keys and values enter it, through
     * putImAccountCache. getCacheAccount and clear touch it without the instance lock, so it needs
     * a concurrent map.
     */
    private ConcurrentHashMap<String, String> imAccountCache = new ConcurrentHashMap<String, String>();


    private static ThirdServiceUserAccountDbHelper singleton;

    /**
     * Empties only the in-memory account map; the table is untouched, and the map refills as
     * account rows are read or written again.
     */
    public void clear() {
        if (imAccountCache != null)
            imAccountCache.clear();
    }

    /**
     * The context argument is ignored; EntryDbHelper is always built from the application context.
     */
    private ThirdServiceUserAccountDbHelper(Context context) {
        dbHelper = EntryDbHelper.getInstance(RalroVikDroid.getContext());
    }

    /**
     * The context argument is not used. The application context from RalroVikDroid is used instead,
     * so the caller's context is never held.
     */
    public static synchronized ThirdServiceUserAccountDbHelper getInstance(Context context) {
        // getInstance is static synchronized, so two threads racing here still create only one
        // instance.
        if (singleton == null) {
            singleton = new ThirdServiceUserAccountDbHelper(RalroVikDroid.getContext());
        }
        return singleton;
    }

    /**
     * The composite primary key allows at most one row per user and IM type. A second insert for
     * the same pair fails, which is why insertOrUpdateThirdAccount checks isBindImAccount before
     * choosing between update and insert.
     */
    public static final String CREATE_THIRD_SERVICE_USER_ACCOUNT_TABLE = "CREATE TABLE "
            + THIRD_SERVER_ACCOUNT
            + "("
            + USERID
            + " TEXT,"
            + IM_ACCOUNT
            + " TEXT,"
            + IM_PASSWORD
            + " TEXT,"
            + IM_TYPE
            + " TEXT,"
            + IM_SIGN
            + " TEXT,"
            + IM_TIME
            + " TEXT,"
            + IM_NAME
            + " TEXT,"
            + IM_NICKNAME
            + " TEXT,"
            + IM_FIRSTNAME
            + " TEXT,"
            + IM_LASTNAME
            + " TEXT,"
            + IM_ABOUT
            + " TEXT,"
            + IM_GENDER
            + " TEXT,"
            + IM_BIRTHDAY
            + " TEXT,"
            + IM_WEBSITE
            + " TEXT,"
            + IM_COUNTRY
            + " TEXT,"
            + IM_STATE
            + " TEXT,"
            + IM_CITY
            + " TEXT,"
            + IM_ICQID
            + " TEXT,"
            + IS_CONNECT_SERVICE
            + " BOOLEAN,"
            + IS_AUTO_SIGN_IN
            + " BOOLEAN, "
            + "constraint PrimaryKeyAll primary key(" + USERID + "," + IM_TYPE + "))";

    /**
     * Deletes the current user's row for the given type. The cached account for that type stays in
     * imAccountCache, so getCacheAccount can still return it until clear() is called or the entry
     * is replaced.
     */
    public synchronized void delThirdAccountInfoByType(String beDeletedType) {
        try {
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            String userId = AASManager.getInstence().getUserInfo().getUserid();
            String[] args = {userId, beDeletedType};
            db.delete(THIRD_SERVER_ACCOUNT,
                    USERID + " =? and " + IM_TYPE + " =?", args);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.free();
        }
    }

    /**
     * Returns null if the user lookup or the query throws, or if the cursor is null. Returns an
     * empty list when the user has no rows. Each row is built by parseThirdAccountInfo, which also
     * caches that row's type and account.
     */
    public synchronized List<UserImAccountInfo> getAllIMAccount() {
        Cursor cur = null;
        List<UserImAccountInfo> resultList = null;
        StringBuffer sqlBf = new StringBuffer();
        try {
            String userId = AASManager.getInstence().getUserInfo().getUserid();
            String[] args = {userId};
            sqlBf.append("select * from ").append(THIRD_SERVER_ACCOUNT).append(" where ")
                    .append(USERID).append(" =?");
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            cur = db.rawQuery(sqlBf.toString(), args);
            if (cur != null) {
                resultList = new ArrayList<UserImAccountInfo>();
                // moveToFirst is false on an empty result, which leaves the list empty rather than
                // null.
                if (cur.moveToFirst()) {
                    while (!cur.isAfterLast()) {
                        UserImAccountInfo userImAccountInfo = parseThirdAccountInfo(cur);
                        resultList.add(userImAccountInfo);
                        cur.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            dbHelper.free();
        }
        return resultList;
    }

    /**
     * @return the bound IM types of the current user
     */
    public synchronized List<UserImAccountInfo> getAllIMType() {
        Cursor cur = null;
        List<UserImAccountInfo> resultList = null;
        StringBuffer sqlBf = new StringBuffer();
        try {
            String userId = AASManager.getInstence().getUserInfo().getUserid();
            String[] args = {userId};
            sqlBf.append("select " + IM_TYPE + " from ")
                    .append(THIRD_SERVER_ACCOUNT)
                    .append(" where ")
                    .append(USERID).append(" =?");
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            cur = db.rawQuery(sqlBf.toString(), args);
            if (cur != null) {
                resultList = new ArrayList<UserImAccountInfo>();
                if (cur.moveToFirst()) {
                    while (!cur.isAfterLast()) {
                        UserImAccountInfo info = new UserImAccountInfo();
                        // Index 0 is safe because the query selects exactly one column.
                        String type = cur.getString(0);
                        info.setImType(type);
                        resultList.add(info);
                        cur.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            dbHelper.free();
        }
        return resultList;
    }

    /**
     * Never queries the database. Returns null for an empty type or for a type whose account has
     * not yet been read or written by this instance since the last clear().
     */
    public String getCacheAccount(String imType) {
        if (TextUtils.isEmpty(imType))
            return null;
        return imAccountCache.get(imType);
    }

    // select
    public synchronized String getThirdAccountIdByType(String type) {
        Cursor cur = null;
        String imAccount = null;
        try {
            String userId = AASManager.getInstence().getUserInfo().getUserid();
            String[] args = {userId, type};
            String sql = "select " + IM_ACCOUNT + " from " + THIRD_SERVER_ACCOUNT
                    + " where " + USERID + " =? and " + IM_TYPE + " =?";
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            cur = db.rawQuery(sql, args);
            // The primary key on user id and type means at most one row can match, so only the
            // first row is read.
            if (cur != null && cur.moveToFirst()) {
                imAccount = cur.getString(cur.getColumnIndex(IM_ACCOUNT));
                putImAccountCache(type, imAccount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            dbHelper.free();
        }
        return imAccount;
    }

    // select
    public synchronized UserImAccountInfo getThirdAccountInfoByType(String type) {
        UserImAccountInfo userImAccountInfo = null;
        Cursor cur = null;
        try {
            String userId = AASManager.getInstence().getUserInfo().getUserid();
            String[] wherecon = {userId, type};
            String sql = "select * from " + THIRD_SERVER_ACCOUNT
                    + " where " + USERID + " =? and " + IM_TYPE + "=?";
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            cur = db.rawQuery(sql, wherecon);
            if (cur != null && cur.moveToFirst()) {
                userImAccountInfo = parseThirdAccountInfo(cur);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
            dbHelper.free();
        }
        return userImAccountInfo;
    }

    public synchronized boolean hasIMPasswordByType(String imType) {
        boolean haspassword = false;
        Cursor cur = null;
        // Unlike most methods here, the user lookup and the SQL are built before the try, so an
        // exception from AASManager reaches the caller instead of yielding false.
        String userId = AASManager.getInstence().getUserInfo().getUserid();
        String[] args = {userId, imType};
        String sql = "select " + IM_PASSWORD + " from " + THIRD_SERVER_ACCOUNT
                + " where " + USERID + " =? and " + IM_TYPE + " =?";
        try {
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            cur = db.rawQuery(sql, args);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    String password = cur.getString(cur
                            .getColumnIndex(IM_PASSWORD));
                    // A row whose password is NULL or empty counts the same as a missing row: both
                    // give false.
                    if (!StringUtil.isNullOrEmpty(password)) {
                        haspassword = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            dbHelper.free();
        }
        return haspassword;
    }

    /**
     * Writes the given account info for the current user: it updates the existing row for that IM
     * type or inserts a new one, then refreshes the cache and the notify state. A null argument
     * does nothing apart from getting and freeing the database.
     */
    public synchronized void insertOrUpdateThirdAccount(UserImAccountInfo userImAccountInfo) {
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        try {
            if (userImAccountInfo != null) {
                // For type "odnoklassniki.im" an empty account is left out of the values, so an
                // update keeps the stored account. For every other type the account is always
                // written, even when it is null.
                if ("odnoklassniki.im".equals(userImAccountInfo.getImType())) {
                    if (!StringUtil.isNullOrEmpty(userImAccountInfo.getImAccount()))
                        cv.put(IM_ACCOUNT, userImAccountInfo.getImAccount());
                } else
                    cv.put(IM_ACCOUNT, userImAccountInfo.getImAccount());

                // An empty password is left out, so updating an existing row without a password
                // keeps the stored one, while a new row gets NULL.
                if (!StringUtil.isNullOrEmpty(userImAccountInfo.getImPassword()))
                    cv.put(IM_PASSWORD, userImAccountInfo.getImPassword());

                cv.put(IS_CONNECT_SERVICE, userImAccountInfo.isConnectService());
                cv.put(IS_AUTO_SIGN_IN, userImAccountInfo.isAutoSignIn());

                // isBindImAccount synchronizes on this same instance, and Java locks are
                // reentrant, so this nested call does not block.
                if (isBindImAccount(userImAccountInfo.getImType())) {

                    String where = USERID + " =? and " + IM_TYPE + "=?";
                    String[] wherecon = {AASManager.getInstence().getUserInfo().getUserid(), userImAccountInfo.getImType()};
                    // 更新该imType对应的一条记录
                    db.update(THIRD_SERVER_ACCOUNT, cv, where, wherecon);
                } else {
                    // User id and type go into the values only on insert; the update path already
                    // matches them in its where clause.
                    cv.put(USERID, AASManager.getInstence().getUserInfo().getUserid());
                    cv.put(IM_TYPE, userImAccountInfo.getImType());
                    db.insert(THIRD_SERVER_ACCOUNT, null, cv);
                }
                // putImAccountCache ignores an empty account, so when an "odnoklassniki.im" row is
                // saved without an account, the previously cached account remains.
                putImAccountCache(userImAccountInfo.getImType(),
                        userImAccountInfo.getImAccount());
                NotifyActionManager.getInstence()
                        .putMyState(userImAccountInfo.getImType(),
                                userImAccountInfo.isConnectService());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.free();
        }
    }

    /**
     * @param imType
     * @return boolean
     */
    public boolean isAutoLoginIn(String imType) {
        boolean isAutoLoginIn = false;
        Cursor cur = null;
        try {
            String userId = AASManager.getInstence().getUserInfo().getUserid();
            String[] args = {userId, imType};
            String sql = "select " + IS_AUTO_SIGN_IN + " from " + THIRD_SERVER_ACCOUNT
                    + " where " + USERID + " = ? and " + IM_TYPE + " = ? ";

            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            cur = db.rawQuery(sql, args);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    int autoSignInInt = cur.getInt(cur.getColumnIndex(IS_AUTO_SIGN_IN));
                    if (autoSignInInt == 1) {
                        isAutoLoginIn = true;
                    } else {
                        isAutoLoginIn = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            dbHelper.free();
        }
        return isAutoLoginIn;
    }

    /**
     * @param type
     * @return boolean
     */
    public synchronized boolean isBindImAccount(String type) {
        boolean isBind = false;
        Cursor cur = null;
        try {
            String userId = AASManager.getInstence().getUserInfo().getUserid();
            String[] wherecon = {userId, type};
            String sql = "select " + USERID + " from " + THIRD_SERVER_ACCOUNT
                    + " where " + USERID + "=? and " + IM_TYPE + "=?";

            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            cur = db.rawQuery(sql, wherecon);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    isBind = true;
                } else {
                    isBind = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            dbHelper.free();
        }
        return isBind;
    }

    /**
     * @param imType
     * @return boolean
     */
    public boolean isCanSendImMsg(String imType) {
        boolean isCanSendImMsg = false;
        Cursor cur = null;
        try {
            String userId = AASManager.getInstence().getUserInfo().getUserid();
            String[] args = {userId, imType};
            String sql = "";
            // A null imType throws here; the catch below turns that into false.
            if (imType.equals("facebook.im")) {
                sql = "SELECT " + IS_CONNECT_SERVICE + " FROM " + THIRD_SERVER_ACCOUNT
                        + " WHERE " + USERID + " =? AND " + IM_TYPE + " =?";
            } else {
                sql = "SELECT " + IS_CONNECT_SERVICE + " FROM " + THIRD_SERVER_ACCOUNT
                        + " WHERE " + USERID + " =? AND " + IM_TYPE + " =? AND " + IM_PASSWORD + " IS NOT NULL";
            }
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            cur = db.rawQuery(sql, args);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    int isConnectService = cur.getInt(
                            cur.getColumnIndex(IS_CONNECT_SERVICE));
                    if (isConnectService == 1) {
                        isCanSendImMsg = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            dbHelper.free();
        }
        return isCanSendImMsg;
    }

    /**
     * @param imType
     * @return boolean
     */
    public boolean isConnectService(String imType) {
        boolean isConnectService = false;
        Cursor cur = null;
        try {
            String userId = AASManager.getInstence().getUserInfo().getUserid();
            String[] args = {userId, imType};
            String sql = "select " + IS_CONNECT_SERVICE + " from "
                    + THIRD_SERVER_ACCOUNT
                    + " where " + USERID + " =? and " + IM_TYPE + " =?";

            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            cur = db.rawQuery(sql, args);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    int isConnectServiceInt = cur.getInt(
                            cur.getColumnIndex(IS_CONNECT_SERVICE));
                    if (isConnectServiceInt == 1) {
                        isConnectService = true;
                    } else {
                        isConnectService = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            dbHelper.free();
        }
        return isConnectService;
    }

    /**
     * bind the number, definite the list of IMType field
     *
     * @return IMType
     */
    public synchronized List<String> queryBindImList() {
        List<String> imTypeList = new ArrayList<String>();
        Cursor cur = null;
        try {
            String userId = AASManager.getInstence().getUserInfo().getUserid();
            String[] args = {userId};
            StringBuffer sqlBuf = new StringBuffer();
            sqlBuf.append("select " + IM_TYPE + " from ").append(THIRD_SERVER_ACCOUNT);
            sqlBuf.append(" where " + USERID + " =?");

            SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
            cur = db.rawQuery(sqlBuf.toString(), args);
            if (cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    String imType = cur.getString(cur.getColumnIndex(IM_TYPE));
                    if (!StringUtil.isNullOrEmpty(imType)) {
                        imTypeList.add(imType);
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
        return imTypeList;
    }

    // select
    public synchronized UserImAccountInfo queryImAccountByType(String beChooseType) {
        Cursor cur = null;
        UserImAccountInfo userImAccountInfo = null;
        try {
            String userId = AASManager.getInstence().getUserInfo().getUserid();
            String[] args = {userId, beChooseType};
            String sql = "select " + IM_ACCOUNT + " from " + THIRD_SERVER_ACCOUNT
                    + " where " + USERID + " =? and " + IM_TYPE + " =?";

            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            cur = db.rawQuery(sql, args);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    userImAccountInfo = new UserImAccountInfo();
                    // Index 0 is the only selected column, im_account.
                    userImAccountInfo.setImAccount(cur.getString(0));
                    putImAccountCache(beChooseType,
                            userImAccountInfo.getImAccount());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            dbHelper.free();
        }
        return userImAccountInfo;
    }

    // select
    public synchronized HashMap<String, String> queryIMSign() {
        HashMap<String, String> imSign = new HashMap<String, String>();
        Cursor cur = null;
        String sql = "";
        try {
            String userId = AASManager.getInstence().getUserInfo().getUserid();
            String[] args = {userId};
            sql = "select " + IM_TYPE + "," + IM_SIGN + "  from " + THIRD_SERVER_ACCOUNT
                    + " where " + USERID + " =?";

            LogUtil.i("sns", sql);
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            cur = db.rawQuery(sql, args);
            if (cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    String imType = cur.getString(cur.getColumnIndex(IM_TYPE));
                    String signValue = cur.getString(cur.getColumnIndex(IM_SIGN));
                    if (!StringUtil.isNullOrEmpty(imType) && !StringUtil.isNullOrEmpty(signValue)) {
                        LogUtil.i("sns", "imType : " + imType + "imSign : " + signValue);
                        imSign.put(imType, signValue);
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
            dbHelper.free();
        }
        return imSign;
    }

    // select
    public synchronized String queryUserSignByType(String beChooseType) {
        Cursor cur = null;
        String imsign = null;
        try {
            String userId = AASManager.getInstence().getUserInfo().getUserid();
            String[] args = {userId, beChooseType};
            String sql = "select " + IM_SIGN + " from " + THIRD_SERVER_ACCOUNT
                    + " where " + USERID + " =? and " + IM_TYPE + " =?";

            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            cur = db.rawQuery(sql, args);
            if (cur != null && cur.moveToFirst()) {
                imsign = cur.getString(cur.getColumnIndex(IM_SIGN));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            dbHelper.free();
        }
        if (imsign == null) {
            imsign = "";
        }
        return imsign;
    }

    /**
     * Update auto sign info
     *
     * @param isAutoSign
     */
    public synchronized void updateThirdAccountAutoSignInfo(boolean isAutoSign, String beChooseType) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(IS_AUTO_SIGN_IN, isAutoSign);
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            String userId = AASManager.getInstence().getUserInfo().getUserid();
            String where = USERID + " =? and " + IM_TYPE + "=?";
            String[] wherecon = {userId, beChooseType};
            db.update(THIRD_SERVER_ACCOUNT, cv, where, wherecon);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.free();
        }
    }

    /**
     * Update connect info
     */
    public synchronized void updateThirdAccountConnectServiceInfo(boolean isConnectService) {
        ContentValues cv = new ContentValues();
        cv.put(IS_CONNECT_SERVICE, isConnectService);
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        String userId = AASManager.getInstence().getUserInfo().getUserid();
        String where = USERID + " =?";
        String[] wherecon = {userId};
        db.update(THIRD_SERVER_ACCOUNT, cv, where, wherecon);
        dbHelper.free();
        NotifyActionManager.getInstence().putAllMySate(isConnectService);
    }

    /**
     * Update
     */
    public synchronized void updateThirdAccountConnectServiceInfo(boolean isConnectService, String beChooseType) {
        // An empty or null type skips the update and the notification entirely. The check uses the
        // StringUtil from com.ralrovik.ums.utils, not the one imported at the top.
        if (!com.ralrovik.ums.utils.StringUtil.isNullOrEmpty(beChooseType)) {
            try {
                ContentValues cv = new ContentValues();
                cv.put(IS_CONNECT_SERVICE, isConnectService);
                SQLiteDatabase db = dbHelper.getSQLiteDatabase();
                String userId = AASManager.getInstence().getUserInfo().getUserid();
                String where = USERID + " =? and " + IM_TYPE + "=?";
                String[] wherecon = {userId, beChooseType};
                db.update(THIRD_SERVER_ACCOUNT, cv, where, wherecon);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbHelper.free();
            }
            // Runs after the finally block, so the notification is sent even when the update threw
            // and was caught.
            NotifyActionManager.getInstence().putMyState(beChooseType, isConnectService);
        }
    }

    /**
     * Update info
     */
    public synchronized void updateThirdAccountInfo(boolean isConnectService,
                                                    String imType, String userId, String imPassword) {
        ContentValues cv = new ContentValues();
        cv.put(IS_CONNECT_SERVICE, isConnectService);
        cv.put(IM_ACCOUNT, userId);
        cv.put(IM_PASSWORD, imPassword);
        // Every profile column is reset to "" and the timestamp is refreshed, so stored profile
        // details for this type are lost until updateThirdAccountNameInfo writes them again.
        cv.put(IM_NAME, "");
        cv.put(IM_TIME, String.valueOf(System.currentTimeMillis()));
        cv.put(IM_NICKNAME, "");
        cv.put(IM_FIRSTNAME, "");
        cv.put(IM_LASTNAME, "");
        cv.put(IM_ABOUT, "");
        cv.put(IM_GENDER, "");
        cv.put(IM_BIRTHDAY, "");
        cv.put(IM_WEBSITE, "");
        cv.put(IM_COUNTRY, "");
        cv.put(IM_STATE, "");
        cv.put(IM_CITY, "");
        cv.put(IM_ICQID, "");
        try {
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            String userid = AASManager.getInstence().getUserInfo().getUserid();
            String where = USERID + " =? and " + IM_TYPE + "=?";
            String[] wherecon = {userid, imType};
            db.update(THIRD_SERVER_ACCOUNT, cv, where, wherecon);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.free();
        }
        // Runs whether or not the update succeeded. The cache only changes when both the type and
        // the new account are non-empty.
        putImAccountCache(imType, userId);
        NotifyActionManager.getInstence().putMyState(imType, isConnectService);
    }

    /**
     * Update
     */
    public synchronized void updateThirdAccountNameInfo(String imName,
                                                        String beChooseType, String nickName, String firstName,
                                                        String lastName, String summary, String gender,
                                                        String birthday, String website, String country,
                                                        String state, String city, String icqId) {
        ContentValues cv = new ContentValues();
        cv.put(IM_NAME, imName);
        cv.put(IM_TIME, String.valueOf(System.currentTimeMillis()));
        cv.put(IM_NICKNAME, nickName);
        cv.put(IM_FIRSTNAME, firstName);
        cv.put(IM_LASTNAME, lastName);
        cv.put(IM_ABOUT, summary);
        cv.put(IM_GENDER, gender);
        cv.put(IM_BIRTHDAY, birthday);
        cv.put(IM_WEBSITE, website);
        cv.put(IM_COUNTRY, country);
        cv.put(IM_STATE, state);
        cv.put(IM_CITY, city);
        cv.put(IM_ICQID, icqId);
        try {
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            String userId = AASManager.getInstence().getUserInfo().getUserid();
            String where = USERID + " =? and " + IM_TYPE + "=?";
            String[] wherecon = {userId, beChooseType};
            db.update(THIRD_SERVER_ACCOUNT, cv, where, wherecon);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.free();
        }
    }

    /**
     * Update
     */
    public synchronized void updateThirdPassword(String imPassword, String imType) {
        try {
            // Only this path obscures the password before storing it. insertOrUpdateThirdAccount
            // and updateThirdAccountInfo store whatever password they are given.
            String passwdencrypt = LoginDBHelper.obscurePassword("", imPassword);
            ContentValues cv = new ContentValues();
            cv.put(IM_PASSWORD, passwdencrypt);
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            String userId = AASManager.getInstence().getUserInfo().getUserid();
            String where = USERID + " =?  and " + IM_TYPE + "=?";
            String[] wherecon = {userId, imType};
            db.update(THIRD_SERVER_ACCOUNT, cv, where, wherecon);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.free();
        }
    }

    /**
     * Update user own signature
     */
    public synchronized void updateUserSign(String imSign, String imType) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(IM_SIGN, imSign);
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            String userId = AASManager.getInstence().getUserInfo().getUserid();
            String where = USERID + " =? and " + IM_TYPE + "=?";
            String[] wherecon = {userId, imType};
            db.update(THIRD_SERVER_ACCOUNT, cv, where, wherecon);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.free();
        }
    }

    /**
     * Expects a cursor positioned on a row from a select * query: getColumnIndex on a column that
     * was not selected returns -1, and the next read then fails. Each text field is set only when
     * non-empty, so NULL or "" leaves the object's default. Any exception, such as a non-numeric
     * im_time, propagates to the caller's catch, and that caller then loses its whole result.
     */
    private UserImAccountInfo parseThirdAccountInfo(Cursor cur) throws Exception {
        UserImAccountInfo userImAccountInfo = new UserImAccountInfo();
        String userId = cur.getString(cur.getColumnIndex(USERID));
        if (!StringUtil.isNullOrEmpty(userId)) {
            userImAccountInfo.setImUserId(userId);
        }
        String imAccount = cur.getString(cur.getColumnIndex(IM_ACCOUNT));
        if (!StringUtil.isNullOrEmpty(imAccount)) {
            userImAccountInfo.setImAccount(imAccount);
        }
        String imPassword = cur.getString(cur.getColumnIndex(IM_PASSWORD));
        if (!StringUtil.isNullOrEmpty(imPassword)) {
            userImAccountInfo.setImPassword(imPassword);
        }
        String time = cur.getString(cur.getColumnIndex(IM_TIME));
        if (!StringUtil.isNullOrEmpty(time)) {
            // For example, a stored "12345" becomes 12345L, while a non-numeric value throws
            // NumberFormatException and aborts the parse.
            userImAccountInfo.setImTime(Long.parseLong(time));
        }
        String imName = cur.getString(cur.getColumnIndex(IM_NAME));
        if (!StringUtil.isNullOrEmpty(imName)) {
            userImAccountInfo.setImName(imName);
        }
        String nickName = cur.getString(cur.getColumnIndex(IM_NICKNAME));
        if (!StringUtil.isNullOrEmpty(nickName)) {
            userImAccountInfo.setNickname(nickName);
        }
        String firstName = cur.getString(cur.getColumnIndex(IM_FIRSTNAME));
        if (!StringUtil.isNullOrEmpty(firstName)) {
            userImAccountInfo.setFirstname(firstName);
        }
        String lastName = cur.getString(cur.getColumnIndex(IM_LASTNAME));
        if (!StringUtil.isNullOrEmpty(lastName)) {
            userImAccountInfo.setLastname(lastName);
        }
        String about = cur.getString(cur.getColumnIndex(IM_ABOUT));
        if (!StringUtil.isNullOrEmpty(about)) {
            userImAccountInfo.setAbout(about);
        }
        String gender = cur.getString(cur.getColumnIndex(IM_GENDER));
        if (!StringUtil.isNullOrEmpty(gender)) {
            userImAccountInfo.setGender(gender);
        }
        String birthday = cur.getString(cur.getColumnIndex(IM_BIRTHDAY));
        if (!StringUtil.isNullOrEmpty(birthday)) {
            userImAccountInfo.setBirthday(birthday);
        }
        String website = cur.getString(cur.getColumnIndex(IM_WEBSITE));
        if (!StringUtil.isNullOrEmpty(website)) {
            userImAccountInfo.setWebsite(website);
        }
        String country = cur.getString(cur.getColumnIndex(IM_COUNTRY));
        if (!StringUtil.isNullOrEmpty(country)) {
            userImAccountInfo.setCountry(country);
        }
        String state = cur.getString(cur.getColumnIndex(IM_STATE));
        if (!StringUtil.isNullOrEmpty(state)) {
            userImAccountInfo.setState(state);
        }
        String city = cur.getString(cur.getColumnIndex(IM_CITY));
        if (!StringUtil.isNullOrEmpty(city)) {
            userImAccountInfo.setCity(city);
        }
        String icqid = cur.getString(cur.getColumnIndex(IM_ICQID));
        if (!StringUtil.isNullOrEmpty(icqid)) {
            userImAccountInfo.setIcqid(icqid);
        }
        String imType = cur.getString(cur.getColumnIndex(IM_TYPE));
        if (!StringUtil.isNullOrEmpty(imType)) {
            userImAccountInfo.setImType(imType);
        }
        // Every full-row read refreshes the cache for that type, as long as both type and account
        // are non-empty.
        putImAccountCache(imType, imAccount);
        String imsign = cur.getString(cur.getColumnIndex(IM_SIGN));
        if (!StringUtil.isNullOrEmpty(imsign)) {
            userImAccountInfo.setImSign(imsign);
        }
        int isConnectServiceInt = cur.getInt(
                cur.getColumnIndex(IS_CONNECT_SERVICE));
        // getInt returns 0 for a NULL column, so a row that never had this flag set parses as not
        // connected.
        if (isConnectServiceInt == 1) {
            userImAccountInfo.setConnectService(true);
        } else {
            userImAccountInfo.setConnectService(false);
        }
        int autoSignInInt = cur.getInt(cur.getColumnIndex(IS_AUTO_SIGN_IN));
        if (autoSignInInt == 1) {
            userImAccountInfo.setAutoSignIn(true);
        } else {
            userImAccountInfo.setAutoSignIn(false);
        }
        return userImAccountInfo;
    }

    /**
     * ConcurrentHashMap rejects null keys and values, and this check returns first for null or
     * empty input, so callers can pass unread or missing values without an exception.
     */
    private void putImAccountCache(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
            return;
        imAccountCache.put(key, value);
    }
}
