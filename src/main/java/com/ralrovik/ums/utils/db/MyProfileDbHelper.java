/*
 * Stores and reads the signed-in user's profile in one SQLCipher table, whose columns are the ones
 * listed in the CREATE statement constant and whose rows are matched by the MyProfileID column. A
 * single lazily created instance wraps the shared EntryDbHelper. Most public methods take a
 * database handle from it, run one query, insert, update or delete, and then call free(). Row keys
 * come either from the profile object or from the current user id held by AASManager's user info,
 * and several methods use only the latter. insertMyProfile works as an upsert: it first looks up
 * the current user's row and hands over to updateMyprofile when one exists. Rows are turned back
 * into MyProfile objects by parseCursorToMyproFile, and birthdays pass through the shared
 * yyyy-MM-dd formatter in both directions.
 */
package com.ralrovik.ums.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.Person;
import com.ralrovik.ums.contact.model.MyProfile;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.ParseBetweenIntAndOther;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.TimeZoneUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Keeps no profile data of its own. Its only state is the date formatter and the database helper,
 * and every caller of the single instance shares both.
 */
public class MyProfileDbHelper {
    /**
     * Declares 23 columns: Sex is INTEGER and every other column is TEXT. There is no primary key
     * or unique constraint, so MyProfileID stays unique only because insertMyProfile checks for an
     * existing row before inserting.
     */
    public static final String CREATE_MYPROFILE_TABLE = "CREATE TABLE MyProfile(MyProfileID TEXT, Account TEXT, FirstName TEXT, Etag TEXT, PhotoUrl TEXT, Homepage TEXT, Birthday TEXT, Sex INTEGER, Signature TEXT, City TEXT, Province TEXT, Compony TEXT, School TEXT, PRIVACY TEXT, MobilePhone TEXT, EmailAddress TEXT, PhotoBase TEXT, DisplayName TEXT, Service_ID TEXT, Service_Status TEXT, StartTime TEXT, LastUpdate TEXT,EndTime TEXT); ";
    /**
     * Stays null until the first getInstance call, then holds the one instance for the life of the
     * process.
     */
    private static MyProfileDbHelper singleton;
    public static final String MYPROFILE_TABLE_NAME = "MyProfile";
    /**
     * These constants must match the column names in CREATE_MYPROFILE_TABLE exactly. They are used
     * as ContentValues keys, in where clauses, in cursor lookups and as the map keys that
     * updateAppointColumn recognises.
     */
    public static final String MY_PROFILE_ID = "MyProfileID";
    public static final String ACCOUNT = "Account";
    public static final String FIRSTNAME = "FirstName";
    public static final String ETAG = "Etag";
    public static final String PHOTOURL = "PhotoUrl";
    public static final String HOMEPAGE = "Homepage";
    public static final String BIRTHDAY = "Birthday";
    public static final String SEX = "Sex";
    public static final String SIGNATURE = "Signature";
    public static final String CITY = "City";
    public static final String PROVINCE = "Province";
    public static final String COMPONY = "Compony";
    public static final String SCHOOL = "School";
    public static final String PRIVACY = "PRIVACY";
    public static final String MOBILEPHONE = "MobilePhone";
    public static final String EMAILADDRESS = "EmailAddress";
    public static final String PHOTOBASE = "PhotoBase";
    public static final String DISPLAYNAME = "DisplayName";
    public static final String SERVICEID = "Service_ID";
    public static final String SERVICESTATUS = "Service_Status";
    public static final String STARTTIME = "StartTime";
    public static final String LAST_UPDATE = "LastUpdate";
    public static final String ENDTIME = "EndTime";
    
    /**
     * 定义日期显示格式的类
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    
    /**
     * Assigned once in the constructor. Every method pairs a get of a database from it with
     * free(), except the no-argument queryMyprofile.
     */
    private EntryDbHelper dbHelper = null;
    
    /**
     * The context argument is not used; RalroVikDroid.getContext() is passed to EntryDbHelper
     * instead.
     */
    private MyProfileDbHelper(Context context) {
        dbHelper = EntryDbHelper.getInstance(RalroVikDroid.getContext());
    }
    
    /**
     * Synchronized, so concurrent first calls still create only one instance. The context argument
     * is never read, so any context, including null, returns the same instance.
     */
    public static synchronized MyProfileDbHelper getInstance(Context context) {
        if (singleton == null) {
            singleton = new MyProfileDbHelper(RalroVikDroid.getContext());
        }
        
        return singleton;
    }
    
    /**
     * 删除用户自己
     * @param myProfileId
     */
    public void deleteMyprofile(String myProfileId) {
        // Matches every row with this id. Because the column is not unique, duplicates would all
        // be deleted.
        String whereClause = "MyProfileID" + "=?";
        
        String[] whereArgs = new String[] {myProfileId};
        
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        
        db.delete(MYPROFILE_TABLE_NAME, whereClause, whereArgs);
        
        // Releases the handle taken above. Deletes, inserts and updates all follow the same
        // get-then-free order.
        dbHelper.free();
    }
    
    /**
     * 插入数据库，已存在时改为更新
     * @param myProfile
     */
    public void insertMyProfile(MyProfile myProfile) {
        // 首先判断数据库中是否存在
        MyProfile dbMyProfile = queryMyprofile(AASManager.getInstence().getUserInfo().getUserid());
        // The existence check looks up the current user's id, not myProfile.getUserId(). When a
        // row is found, the whole call becomes updateMyprofile, which keys the row by myProfile's
        // own id, or by the current user id when that id is empty.
        if (dbMyProfile != null) {
            updateMyprofile(myProfile);
            return;
        }
        
        // Only non-empty fields are added, so columns left out are stored as SQL NULL. Service_ID,
        // Service_Status, StartTime and EndTime are never set on insert.
        ContentValues cv = new ContentValues();
        
        if (!StringUtil.isNullOrEmpty(myProfile.getUserAccount())) {
            cv.put(ACCOUNT, myProfile.getUserAccount());
        }
        if (!StringUtil.isNullOrEmpty(myProfile.getFirstName())) {
            cv.put(FIRSTNAME, myProfile.getFirstName());
        }
        if (!StringUtil.isNullOrEmpty(myProfile.getEtag())) {
            cv.put(ETAG, myProfile.getEtag());
        }
        
        if (!StringUtil.isNullOrEmpty(myProfile.getPhotoUrl())) {
            cv.put(PHOTOURL, myProfile.getPhotoUrl());
        }
        if (!StringUtil.isNullOrEmpty(myProfile.getPhotoBase())) {
            cv.put(PHOTOBASE, myProfile.getPhotoBase());
        }
        if (!StringUtil.isNullOrEmpty(myProfile.getHomepage())) {
            cv.put(HOMEPAGE, myProfile.getHomepage());
            LogUtil.i("out", "HOMEPAGE: " + HOMEPAGE);
        }
        // Formatted as yyyy-MM-dd with the shared formatter, so 17 May 1990 is stored as
        // "1990-05-17". The day written depends on the formatter's current time zone, which
        // parseCursorToMyproFile may already have changed.
        if (myProfile.getBirthDay() != null) {
            cv.put(BIRTHDAY, sdf.format(myProfile.getBirthDay()));
        }
        if (myProfile.getSex() != null) {
            // The stored integer comes from ParseBetweenIntAndOther. parseCursorToMyproFile
            // reverses it with parseIntToSex.
            cv.put(SEX, ParseBetweenIntAndOther.parseSexToInt(myProfile.getSex()));
        }
        if (!StringUtil.isNullOrEmpty(myProfile.getSignature())) {
            cv.put(SIGNATURE, myProfile.getSignature());
        }
        if (!StringUtil.isNullOrEmpty(myProfile.getCity())) {
            cv.put(CITY, myProfile.getCity());
        }
        if (!StringUtil.isNullOrEmpty(myProfile.getProvince())) {
            cv.put(PROVINCE, myProfile.getProvince());
        }
        if (!StringUtil.isNullOrEmpty(myProfile.getCompony())) {
            cv.put(COMPONY, myProfile.getCompony());
        }
        if (!StringUtil.isNullOrEmpty(myProfile.getSchool())) {
            cv.put(SCHOOL, myProfile.getSchool());
        }
        if (!StringUtil.isNullOrEmpty(myProfile.getPrivacy())) {
            cv.put(PRIVACY, myProfile.getPrivacy());
        }
        if (!StringUtil.isNullOrEmpty(myProfile.getMyEmailAddress())) {
            cv.put(EMAILADDRESS, myProfile.getMyEmailAddress());
        }
        if (!StringUtil.isNullOrEmpty(myProfile.getDisplayName())) {
            cv.put(DISPLAYNAME, myProfile.getDisplayName());
        }
        if (!StringUtil.isNullOrEmpty(myProfile.getMyMobilePhone())) {
            cv.put(MOBILEPHONE, myProfile.getMyMobilePhone());
        }
        
        if (!StringUtil.isNullOrEmpty(myProfile.getLastUpdate())) {
            cv.put(LAST_UPDATE, myProfile.getLastUpdate());
        }
        
        // The row key falls back to the current user's id when the profile carries none. This
        // keeps the row findable by the lookups that always use the current user.
        if (!StringUtil.isNullOrEmpty(myProfile.getUserId())) {
            cv.put(MY_PROFILE_ID, myProfile.getUserId());
        } else {
            cv.put(MY_PROFILE_ID, AASManager.getInstence().getUserInfo().getUserid());
        }
        
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        
        db.insert(MYPROFILE_TABLE_NAME, null, cv);
        
        dbHelper.free();
    }
    
    /**
     * 根据id查询最后更新时间
     * @param myProfileId
     * @return
     */
    public String queryLastUpdateTimeById(String myProfileId) {
        // Returns null in three cases: no matching row, a NULL LastUpdate column, or a query that
        // throws (the exception is only printed).
        Cursor cursor = null;
        String ret = null;
        
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        
        try {
            cursor = db.query(MYPROFILE_TABLE_NAME,
                    new String[] {LAST_UPDATE},
                    MY_PROFILE_ID + "=?",
                    new String[] {myProfileId},
                    null,
                    null,
                    null);
            
            // Only the first matching row is read, and any further rows are ignored.
            if (cursor.moveToFirst())
            
            {
                ret = cursor.getString(cursor.getColumnIndex(LAST_UPDATE));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The finally block closes the cursor and frees the helper on every path, including
            // after an exception.
            if (cursor != null) {
                cursor.close();
            }
            
            dbHelper.free();
        }
        return ret;
    }
    
    /**
     * Looks up the current user's row through the read-only handle and returns null when there is
     * none. It closes the cursor but does not call dbHelper.free().
     */
    public MyProfile queryMyprofile() {
        MyProfile myprofile = null;
        String sql = "SELECT * FROM " + MYPROFILE_TABLE_NAME + " WHERE " + MY_PROFILE_ID + "=?";
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        String[] selectionArgs = new String[] {AASManager.getInstence().getUserInfo().getUserid()};
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        if (cursor.moveToFirst()) {
            myprofile = parseCursorToMyproFile(cursor);
        }
        cursor.close();
        return myprofile;
    }
    
    /**
     * 根据id查询myProfile
     * @param myProfileId
     * @return
     */
    public MyProfile queryMyprofile(String myProfileId) {
        // Returns null when no row has this id. insertMyProfile relies on that null to choose
        // between insert and update.
        MyProfile myprofile = null;
        
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        
        Cursor cursor = db.query(MYPROFILE_TABLE_NAME,
                null,
                MY_PROFILE_ID + "=?",
                new String[] {myProfileId},
                null,
                null,
                null);
        // When duplicate ids exist, only the first row returned is converted.
        if (cursor.moveToFirst()) {
            myprofile = parseCursorToMyproFile(cursor);
        }
        cursor.close();
        dbHelper.free();
        return myprofile;
    }
    
    /**
     * 按map中给出的字段更新当前用户
     * @param map
     */
    public void updateAppointColumn(Map<String, Object> map) {
        // Writes only the keys that are present with non-null values. Unrecognised keys, and
        // LastUpdate, are ignored. A null map does nothing, and no database handle is taken.
        ContentValues values = new ContentValues();
        if (map != null) {
            // Putting MyProfileID here changes the row's own key, because the where clause below
            // still matches the current user. For example, {MyProfileID: "b"} with current user
            // "a" turns row "a" into row "b".
            if (map.containsKey(MY_PROFILE_ID)) {
                if (map.get(MY_PROFILE_ID) != null) {
                    values.put(MY_PROFILE_ID, (String) map.get(MY_PROFILE_ID));
                }
            }
            if (map.containsKey(ACCOUNT)) {
                if (map.get(ACCOUNT) != null) {
                    // Every value except SEX is cast to String, so a value of another type throws
                    // ClassCastException before anything is written.
                    values.put(ACCOUNT, (String) map.get(ACCOUNT));
                }
            }
            if (map.containsKey(FIRSTNAME)) {
                if (map.get(FIRSTNAME) != null) {
                    values.put(FIRSTNAME, (String) map.get(FIRSTNAME));
                }
            }
            if (map.containsKey(ETAG)) {
                if (map.get(ETAG) != null) {
                    values.put(ETAG, (String) map.get(ETAG));
                }
            }
            if (map.containsKey(PHOTOURL)) {
                if (map.get(PHOTOURL) != null) {
                    values.put(PHOTOURL, (String) map.get(PHOTOURL));
                }
            }
            if (map.containsKey(HOMEPAGE)) {
                if (map.get(HOMEPAGE) != null) {
                    values.put(HOMEPAGE, (String) map.get(HOMEPAGE));
                }
            }
            if (map.containsKey(BIRTHDAY)) {
                if (map.get(BIRTHDAY) != null) {
                    values.put(BIRTHDAY, (String) map.get(BIRTHDAY));
                }
            }
            if (map.containsKey(SEX)) {
                if (map.get(SEX) != null) {
                    // SEX must be passed as a Person.Sex and is stored as its integer form, the
                    // same way insertMyProfile stores it.
                    values.put(SEX, ParseBetweenIntAndOther.parseSexToInt((Person.Sex) map.get(SEX)));
                }
            }
            if (map.containsKey(SIGNATURE)) {
                if (map.get(SIGNATURE) != null) {
                    values.put(SIGNATURE, (String) map.get(SIGNATURE));
                }
            }
            if (map.containsKey(CITY)) {
                if (map.get(CITY) != null) {
                    values.put(CITY, (String) map.get(CITY));
                }
            }
            if (map.containsKey(PROVINCE)) {
                if (map.get(PROVINCE) != null) {
                    values.put(PROVINCE, (String) map.get(PROVINCE));
                }
            }
            if (map.containsKey(COMPONY)) {
                if (map.get(COMPONY) != null) {
                    values.put(COMPONY, (String) map.get(COMPONY));
                }
            }
            if (map.containsKey(SCHOOL)) {
                if (map.get(SCHOOL) != null) {
                    values.put(SCHOOL, (String) map.get(SCHOOL));
                }
            }
            if (map.containsKey(PRIVACY)) {
                if (map.get(PRIVACY) != null) {
                    values.put(PRIVACY, (String) map.get(PRIVACY));
                }
            }
            if (map.containsKey(MOBILEPHONE)) {
                if (map.get(MOBILEPHONE) != null) {
                    values.put(MOBILEPHONE, (String) map.get(MOBILEPHONE));
                }
            }
            if (map.containsKey(EMAILADDRESS)) {
                if (map.get(EMAILADDRESS) != null) {
                    values.put(EMAILADDRESS, (String) map.get(EMAILADDRESS));
                }
            }
            if (map.containsKey(PHOTOBASE)) {
                if (map.get(PHOTOBASE) != null) {
                    values.put(PHOTOBASE, (String) map.get(PHOTOBASE));
                }
            }
            if (map.containsKey(DISPLAYNAME)) {
                if (map.get(DISPLAYNAME) != null) {
                    values.put(DISPLAYNAME, (String) map.get(DISPLAYNAME));
                }
            }
            if (map.containsKey(SERVICEID)) {
                if (map.get(SERVICEID) != null) {
                    values.put(SERVICEID, (String) map.get(SERVICEID));
                }
            }
            if (map.containsKey(SERVICESTATUS)) {
                if (map.get(SERVICESTATUS) != null) {
                    values.put(SERVICESTATUS, (String) map.get(SERVICESTATUS));
                }
            }
            if (map.containsKey(STARTTIME)) {
                if (map.get(STARTTIME) != null) {
                    values.put(STARTTIME, (String) map.get(STARTTIME));
                }
            }
            if (map.containsKey(ENDTIME)) {
                if (map.get(ENDTIME) != null) {
                    values.put(ENDTIME, (String) map.get(ENDTIME));
                }
            }
            
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            
            String whereClause = MY_PROFILE_ID + "=? ";
            
            // Always updates the signed-in user's row, whatever ids the map contains.
            String[] whereArgs = new String[] {AASManager.getInstence().getUserInfo().getUserid()};
            
            db.update(MYPROFILE_TABLE_NAME, values, whereClause, whereArgs);
            
            dbHelper.free();
        }
    }
    
    /**
     * 根据id更新myProfile
     * @param myProfile
     */
    public void updateMyprofile(MyProfile myProfile) {
        // Unlike the insert, most columns here are written even when the getter returns null,
        // which replaces stored values with NULL. Homepage, Birthday and LastUpdate are written
        // only when present, so their old values survive. Account and the Service, StartTime and
        // EndTime columns are never touched.
        ContentValues cv = new ContentValues();
        
        cv.put(FIRSTNAME, myProfile.getFirstName());
        cv.put(ETAG, myProfile.getEtag());
        cv.put(PHOTOURL, myProfile.getPhotoUrl());
        cv.put(PHOTOBASE, myProfile.getPhotoBase());
        if (!StringUtil.isNullOrEmpty(myProfile.getHomepage())) {
            cv.put(HOMEPAGE, myProfile.getHomepage());
        }
        if (myProfile.getBirthDay() != null) {
            cv.put(BIRTHDAY, sdf.format(myProfile.getBirthDay()));
        }
        cv.put(SEX, ParseBetweenIntAndOther.parseSexToInt(myProfile.getSex()));
        cv.put(SIGNATURE, myProfile.getSignature());
        cv.put(CITY, myProfile.getCity());
        cv.put(PROVINCE, myProfile.getProvince());
        cv.put(COMPONY, myProfile.getCompony());
        cv.put(SCHOOL, myProfile.getSchool());
        cv.put(PRIVACY, myProfile.getPrivacy());
        
        cv.put(EMAILADDRESS, myProfile.getMyEmailAddress());
        cv.put(DISPLAYNAME, myProfile.getDisplayName());
        cv.put(MOBILEPHONE, myProfile.getMyMobilePhone());
        if (!StringUtil.isNullOrEmpty(myProfile.getLastUpdate())) {
            cv.put(LAST_UPDATE, myProfile.getLastUpdate());
        }
        
        // Uses the same key fallback as insertMyProfile, so a profile without an id updates the
        // current user's row.
        String userId = myProfile.getUserId();
        
        if (StringUtil.isNullOrEmpty(userId)) {
            userId = AASManager.getInstence().getUserInfo().getUserid();
        }
        
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        
        // Only updates. When no row has this id, nothing is written and no row is created.
        db.update(MYPROFILE_TABLE_NAME, cv, MY_PROFILE_ID + "=?", new String[] {userId});
        dbHelper.free();
    }
    
    /**
     * 根据字典来更新myprofile表
     * @param map
     */
    public void updateMyProfile(Map<String, String> map) {
        // Keys are used directly as column names, so they must match the column constants, for
        // example "City". A null value stores SQL NULL. A null map throws NullPointerException at
        // entrySet.
        ContentValues cv = new ContentValues();
        // Each entry becomes one column value. Unlike updateAppointColumn, there is no key
        // filtering and no type conversion.
        for (Map.Entry<String, String> mapEntry : map.entrySet()) {
            
            String key = mapEntry.getKey();
            String value = mapEntry.getValue();
            
            cv.put(key, value);
        }
        
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        
        String whereClause = MY_PROFILE_ID + "=? ";
        
        // The target is always the current user's row, never an id taken from the map.
        String[] whereArgs = new String[] {AASManager.getInstence().getUserInfo().getUserid()};
        
        db.update(MYPROFILE_TABLE_NAME, cv, whereClause, whereArgs);
        
        dbHelper.free();
    }
    
    /**
     * Reads the row the cursor currently points at, so callers must move it first, as both
     * queryMyprofile overloads do with moveToFirst. The cursor must include every column read
     * here, which SELECT * and a null projection both provide. Null or empty strings leave the
     * MyProfile defaults in place. The Service, StartTime and EndTime columns are not read.
     */
    private MyProfile parseCursorToMyproFile(Cursor cursor) {
        MyProfile myprofile = new MyProfile();
        
        String userId = cursor.getString(cursor.getColumnIndex(MY_PROFILE_ID));
        if (!StringUtil.isNullOrEmpty(userId)) {
            myprofile.setUserId(userId);
        }
        
        String userAccount = cursor.getString(cursor.getColumnIndex(ACCOUNT));
        if (!StringUtil.isNullOrEmpty(userAccount)) {
            myprofile.setUserAccount(userAccount);
        }
        
        String firstName = cursor.getString(cursor.getColumnIndex(FIRSTNAME));
        if (!StringUtil.isNullOrEmpty(firstName)) {
            myprofile.setFirstName(firstName);
        }
        String etag = cursor.getString(cursor.getColumnIndex(ETAG));
        if (!StringUtil.isNullOrEmpty(etag)) {
            myprofile.setEtag(etag);
        }
        
        String photoUrl = cursor.getString(cursor.getColumnIndex(PHOTOURL));
        if (!StringUtil.isNullOrEmpty(photoUrl)) {
            myprofile.setPhotoUrl(photoUrl);
        }
        String photoBase = cursor.getString(cursor.getColumnIndex(PHOTOBASE));
        if (!StringUtil.isNullOrEmpty(photoBase)) {
            myprofile.setPhotoBase(photoBase);
        }
        String homepage = cursor.getString(cursor.getColumnIndex(HOMEPAGE));
        if (!StringUtil.isNullOrEmpty(homepage)) {
            myprofile.setHomepage(homepage);
        }
        
        String birthday = cursor.getString(cursor.getColumnIndex(BIRTHDAY));
        if (!StringUtil.isNullOrEmpty(birthday)) {
            try {
                // The GMT zone is set on the shared formatter itself. It therefore stays in effect
                // for later format calls in insertMyProfile and updateMyprofile as well.
                sdf.setTimeZone(TimeZoneUtil.gmt0TimeZone);
                // A birthday that does not match yyyy-MM-dd is printed as a ParseException and
                // left unset, and the rest of the row is still read.
                myprofile.setBirthDay(sdf.parse(birthday));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // getInt returns a primitive that is boxed here, so the null check is always true and
        // every row gets a sex from parseIntToSex.
        Integer sex = cursor.getInt(cursor.getColumnIndex(SEX));
        if (sex != null) {
            myprofile.setSex(ParseBetweenIntAndOther.parseIntToSex(sex));
        }
        
        String sinature = cursor.getString(cursor.getColumnIndex(SIGNATURE));
        if (!StringUtil.isNullOrEmpty(sinature)) {
            myprofile.setSignature(sinature);
        }
        String myCity = cursor.getString(cursor.getColumnIndex(CITY));
        if (!StringUtil.isNullOrEmpty(myCity)) {
            myprofile.setCity(myCity);
        }
        String province = cursor.getString(cursor.getColumnIndex(PROVINCE));
        if (!StringUtil.isNullOrEmpty(province)) {
            myprofile.setProvince(province);
        }
        String compony = cursor.getString(cursor.getColumnIndex(COMPONY));
        if (!StringUtil.isNullOrEmpty(compony)) {
            myprofile.setCompony(compony);
        }
        String school = cursor.getString(cursor.getColumnIndex(SCHOOL));
        if (!StringUtil.isNullOrEmpty(school)) {
            myprofile.setSchool(school);
        }
        String privacy = cursor.getString(cursor.getColumnIndex(PRIVACY));
        if (!StringUtil.isNullOrEmpty(privacy)) {
            myprofile.setPrivacy(privacy);
        }
        
        String mobilePhone = cursor.getString(cursor.getColumnIndex(MOBILEPHONE));
        if (!StringUtil.isNullOrEmpty(mobilePhone)) {
            myprofile.setMyMobilePhone(mobilePhone);
        }
        
        String emailAddredss = cursor.getString(cursor.getColumnIndex(EMAILADDRESS));
        if (!StringUtil.isNullOrEmpty(emailAddredss)) {
            myprofile.setMyEmailAddress(emailAddredss);
        }
        
        String displayName = cursor.getString(cursor.getColumnIndex(DISPLAYNAME));
        if (!StringUtil.isNullOrEmpty(displayName)) {
            myprofile.setDisplayName(displayName);
        }
        
        // Kept as the raw stored string. It is the same column that queryLastUpdateTimeById
        // returns on its own.
        String lastUpdate = cursor.getString(cursor.getColumnIndex(LAST_UPDATE));
        if (!StringUtil.isNullOrEmpty(lastUpdate)) {
            myprofile.setLastUpdate(lastUpdate);
        }
        
        return myprofile;
    }
    
}
