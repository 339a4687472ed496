/*
 * Stores and reads the saved login accounts in the loginHistoryTable of the shared SQLCipher
 * database owned by EntryDbHelper, with one row per account keyed by the unique account column.
 * Each row carries the account, an obscured password, the auto-login, remember-password and
 * last-login flags, the login time, the user id and an account name and type. saveUserInfo drives
 * the usual write path: it clears every last-login flag, obscures the login user's password with
 * obscurePassword, then inserts a new row or updates the existing one. Readers such as
 * getCurrentUserInfo find the row flagged lastLogin = 1 and turn its password back into plain text
 * with parsePassword.
 */
package com.ralrovik.ums.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.model.UserLoginHistoryInfo;
import com.ralrovik.ums.aas.utils.LoginUtils;
import com.ralrovik.ums.utils.AESCrypto;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.security.Encrypt;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class LoginDBHelper { 
    public static final String LOGINHISTORYTable = "loginHistoryTable";
    public static final String ACCOUNT = "account";
    public static final String PASSWORD = "password";
    public static final String AUTOLONGIN = "autoLogin";
    public static final String REMEMBERPASSWORD = "rememberPassword";
    public static final String LASTLOGIN = "lastLogin";
    public static final String LOGINTIME = "loginTime";
    public static final String USER_ID = "user_id";
    /**
     * The account column is unique, so a second insert of the same account raises
     * SQLiteConstraintException, which insertLoginHistoryNote turns into an update. The column
     * order here is the order insertLoginHistoryNote fills positionally, and loginTime is declared
     * text but is written and read as a long.
     */
    public static final String CREAT_LOGIN_HISTORY_TABLE = "create table loginHistoryTable(account text unique not null," 
            + "password text not null,"
            + "autoLogin boolean not null,"
            + "rememberPassword boolean not null,"
            + "lastLogin boolean not null,"
    		+ "loginTime text not null,"
    		+ "user_id text, account_name text, account_type text )";
    
    public static final String TAG = "LoginDBHelper";
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static LoginDBHelper loginDBSingle = null; 
    /**
     * Shared EntryDbHelper; each method gets its database from it, and the writing methods hand it
     * back with free once the statement has run.
     */
    private EntryDbHelper dbHelper = null;
    
   
    public LoginDBHelper(Context context){
        dbHelper = EntryDbHelper.getInstance(context);
    }
    
    /**
     * Synchronized so that concurrent first calls create only one instance. The context argument
     * is not used; the instance is built from RalroVikDroid.getContext().
     */
    public static synchronized LoginDBHelper getInstance(Context context) {  
        if (loginDBSingle == null) {  
        	loginDBSingle = new LoginDBHelper(RalroVikDroid.getContext());  
        }  
        return loginDBSingle;  
    }  
    
    /**
     * get the all login history form database
     * @return List<UserLoginHistoryInfo> the list of login history
     */
    public List<UserLoginHistoryInfo> getAllLoginHisotryNote(){
        
        // Stays null when the table has no rows, so callers get null rather than an empty list.
        List<UserLoginHistoryInfo> historyNote = null;
        
        String sql = "select * from loginHistoryTable";
        
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        
        Cursor cursor = db.rawQuery(sql, null);
        
        if(cursor.moveToFirst()){
            historyNote = new ArrayList<UserLoginHistoryInfo>();
            while(!cursor.isAfterLast()){
                String account = cursor.getString(cursor.getColumnIndex("account"));
                // The password is returned as stored, still obscured; parsePassword is not applied
                // here.
                String password = cursor.getString(cursor.getColumnIndex("password"));
                // Flags are stored as integers, and only 1 counts as true; any other value reads
                // as false.
                int autoLoginInt = cursor.getInt(cursor.getColumnIndex("autoLogin"));
                boolean autoLogin = false;
                if(autoLoginInt == 1){
                    autoLogin = true;
                }
                int rememberPsdInt = cursor.getInt(cursor.getColumnIndex("rememberPassword"));
                boolean rememberPsd = false;
                if(rememberPsdInt == 1){
                    rememberPsd = true;
                }
                int lastLoginInt = cursor.getInt(cursor.getColumnIndex("lastLogin"));
                boolean lastLogin = false;
                if(lastLoginInt == 1){
                    lastLogin = true;
                }
                // loginTime is declared as text in the table but is read as a long here.
                long loginTime = cursor.getLong(cursor.getColumnIndex("loginTime"));
                String userId = cursor.getString(cursor.getColumnIndex(USER_ID));
                UserLoginHistoryInfo history = new UserLoginHistoryInfo(account, password,
                        autoLogin, rememberPsd, lastLogin, loginTime,userId);
                
                historyNote.add(history);
                
                cursor.moveToNext();
            }
        }
        
        cursor.close();
        
        dbHelper.free();
        return historyNote;
    }
    
    public UserLoginHistoryInfo getLastLoginHisotryNote(){
        UserLoginHistoryInfo user = null;
        // Only the first row with lastLogin = 1 is read; saveUserInfo clears the flag on all rows
        // before writing the current user.
        String sql = "SELECT * FROM loginHistoryTable WHERE lastLogin = 1";
        
        // Uses the read-only database and does not call free afterwards.
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        
        Cursor cursor = null;
       
        try { 
            cursor = db.rawQuery(sql, null);
            if(cursor.moveToFirst()){
                String account = cursor.getString(cursor.getColumnIndex("account"));
                String password = cursor.getString(cursor.getColumnIndex("password"));
                int autoLoginInt = cursor.getInt(cursor.getColumnIndex("autoLogin"));
                boolean autoLogin = false;
                if(autoLoginInt == 1){
                    autoLogin = true;
                }
                int rememberPsdInt = cursor.getInt(cursor.getColumnIndex("rememberPassword"));
                boolean rememberPsd = false;
                if(rememberPsdInt == 1){
                    rememberPsd = true;
                }
                int lastLoginInt = cursor.getInt(cursor.getColumnIndex("lastLogin"));
                boolean lastLogin = false;
                if(lastLoginInt == 1){
                    lastLogin = true;
                }
                long loginTime = cursor.getLong(cursor.getColumnIndex("loginTime"));
                String userId = cursor.getString(cursor.getColumnIndex(USER_ID));
                
                user = new UserLoginHistoryInfo(account, password,
                    autoLogin, rememberPsd, lastLogin, loginTime,userId);
                
                // Unlike the other readers, this one also fills in account_name and account_type.
                // The password stays obscured, and getCurrentUserInfo decodes it.
                user.setAccountName(cursor.getString(cursor.getColumnIndex("account_name")));
                user.setAccountType(cursor.getString(cursor.getColumnIndex("account_type")));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        }finally{
            if(cursor != null)
                cursor.close();
        }
        
        return user;
    }
    
    /**
     * insert to database, updating the existing entry if the account is already stored
     * @param loginHistory data type = UserLoginHistoryInfo
     * @return always 0
     */
    public long insertLoginHistoryNote(UserLoginHistoryInfo loginHistory){
        long count = 0;
        try{
        	SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        	// Values are positional and follow the column order of CREAT_LOGIN_HISTORY_TABLE, with
        	// account_name and account_type set to a single space. The boolean flags are bound
        	// directly, and readers treat a stored 1 as true.
        	String sql = "insert into loginHistoryTable values(?,?,?,?,?,?,?,' ',' ')";
        	Object[] bindArgs = { loginHistory.getAccount(), loginHistory.getPassword(), loginHistory.isAutoLogin(),
        			loginHistory.isRememberPsd(), loginHistory.isLastAccount(), loginHistory.getLoginTime(),
        			loginHistory.getUserId() };
        	db.execSQL(sql, bindArgs);
        }catch(SQLiteConstraintException e){
            updataLoginHistoryNote(loginHistory);
        }finally{
        	dbHelper.free();
        }
        
        return count;
    }
    
    /**
     * updata to the database
     * @param loginHistory the login history entry
     * @return num of the database revise, -1 if the entry or its account is null
     */
    public int updataLoginHistoryNote(UserLoginHistoryInfo loginHistory){
        int count = -1;
        if(loginHistory == null || loginHistory.getAccount() == null){
            return count;
        }
        // account_name and account_type are not included, so whatever the insert or
        // updateAccoutType stored there stays unchanged.
        ContentValues cv = new ContentValues();
        cv.put("account", loginHistory.getAccount());
        cv.put("password", loginHistory.getPassword());
        cv.put("autoLogin", loginHistory.isAutoLogin());
        cv.put("rememberPassword", loginHistory.isRememberPsd());
        cv.put("lastLogin", loginHistory.isLastAccount());
        cv.put("loginTime", loginHistory.getLoginTime());
        cv.put(USER_ID, loginHistory.getUserId());
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        // Rows are matched on the exact account, so the count is 0 when no row has it and at most
        // 1, because account is unique.
        count = db.update(LOGINHISTORYTable, cv, "account=?", new String[] { loginHistory.getAccount() });
        
        dbHelper.free();
        
        return count;
    }
    
    /**
     * deleted the useracount
     * @param account the account will be deleted
     * @return num of be deleted
     */
    public int deleteOneLoginHistoryNote(String account){
        int num = 0;
        // A null account returns 0 without opening the database.
        if(account != null){
        	SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            num = db.delete(LOGINHISTORYTable, "account=?", new String[] { account });  
            dbHelper.free();
        }
        return num;
    }
    
    public void deleteAllLoginHistoryNote(){
        
    	SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        
        // Removes every saved account, including the one flagged as last login.
        String sql = "delete from loginHistoryTable";
        
        db.execSQL(sql);
        
        dbHelper.free();
    }
    
    /**
     * Clears the last login flag of all stored accounts
     * @return the number of updated rows
     */
    public int updateLastLogin()
    {
    	 ContentValues cv = new ContentValues();
         cv.put("lastLogin", false);
         int count = 0;
         SQLiteDatabase db = dbHelper.getSQLiteDatabase();
         // saveUserInfo calls this before writing the current user, so only the newly written row
         // can end up flagged.
         count = db.update(LOGINHISTORYTable, cv, null, null);
         dbHelper.free();

         return count;
    }
    
    /**
     * Return user
     * @param account user account
     * @return the stored user with that account, or null
     */
    public UserLoginHistoryInfo queryUserByAccount(String account)
    {
        
        UserLoginHistoryInfo user = null;
        
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        // Matches the exact account string; account_name and account_type are not read into the
        // result.
        Cursor cur = db.query(LOGINHISTORYTable, null, "account=?", new String[] { account }, null, null, null);
        if (cur.moveToFirst()) {
            String password = cur.getString(cur.getColumnIndex(PASSWORD));
            try {
                // Stored passwords are obscured. If parsePassword fails, the error is logged and
                // the stored value is returned as the password.
                password = parsePassword(password);
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString(), e);
            }
            int autoLoginInt = cur.getInt(cur.getColumnIndex(AUTOLONGIN));
            boolean autoLogin = false;
            if (autoLoginInt == 1) {
                autoLogin = true;
            }
            int rememberPsdInt = cur.getInt(cur.getColumnIndex(REMEMBERPASSWORD));
            boolean rememberPsd = false;
            if (rememberPsdInt == 1) {
                rememberPsd = true;
            }
            int lastLoginInt = cur.getInt(cur.getColumnIndex(LASTLOGIN));
            boolean lastLogin = false;
            if (lastLoginInt == 1) {
                lastLogin = true;
            }
            long loginTime = cur.getLong(cur.getColumnIndex(LOGINTIME));
            String userId = cur.getString(cur.getColumnIndex(USER_ID));

            user = new UserLoginHistoryInfo(account, password, autoLogin, rememberPsd, lastLogin, loginTime, userId);
        }
        cur.close();
        return user;
    }
    
    /**
     * Updates the stored password of the user's account
     * @param user
     */
    public boolean updatePassword(UserLoginHistoryInfo user)
    {

        boolean result = false;

        ContentValues cv = new ContentValues();

        if (user != null) {
            if (user.getAccount() != null) {
                if (user.getPassword() != null) {
                    try {
                        // The caller's object is changed in place, and its password becomes the
                        // obscured value that gets stored. If obscuring fails, the plain password
                        // is kept and stored.
                        user.setPassword(obscurePassword(user.getAccount(), user.getPassword()));
                    } catch (Exception e) {
                        LogUtil.e(TAG, e.toString(), e);
                    }
                    cv.put(PASSWORD, user.getPassword());
                }
            }
            
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            
            // The account is trimmed before matching, while the other methods match the account as
            // given.
            db.update(LOGINHISTORYTable, cv, "account=?", new String[]{user.getAccount().trim()});
            
            dbHelper.free();
            
            // true means only that user was non-null; the number of updated rows is not checked.
            result = true;
           
        }
        
        return result;
    }
    
    /**
     * Returns current user's information
     * @return
     */
    public UserLoginHistoryInfo getCurrentUserInfo()
    {
        // Reads the row flagged as last login and decodes its password. On a decode error the
        // password stays obscured and the error is logged.
        UserLoginHistoryInfo data = getLastLoginHisotryNote();
        if (data != null)
        {
            try {
                data.setPassword(parsePassword(data.getPassword()));
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString(), e);
            }
        }
        
        return data;
    }
    
    /**
     * Stores userId in local DB
     * @param userId
     */
    public int updateUserId(String userId, String account)
    {
        int updated = 0;
        
        if (userId != null && account != null)
        {
            String contryCode = SettingManager.getInstance().getCountryCode();
            // Drops everything up to and including the first occurrence of the country code. For
            // example, code +1 and account +15550100 give 5550100.
            if(account.contains(contryCode)){
                int index = account.indexOf(contryCode);
                int length = contryCode.length()+index;
                account = account.subSequence(length, account.length()).toString();
            }
            LogUtil.e("DBHElper", "userId:"+userId+":account:"+account);
            ContentValues cv = new ContentValues();
            cv.put(USER_ID, userId);
            
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            
            // Only a row that is both flagged as last login and has this account gets the user id.
            // If the account differs from the flagged row, 0 is returned.
            updated = db.update(LOGINHISTORYTable, cv, "lastLogin=? and account=?", new String[]{"1",account});
            
            dbHelper.free();
        }
        
        return updated;
    }
    
    public boolean updateAccoutType(String userId, String type){
        boolean result;
        
        // userId is only checked for null; the update itself is not filtered by it.
        if (userId != null && type != null)
        {
            
            ContentValues cv = new ContentValues();
            cv.put("account_type", type);
            
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            
            // Sets account_type on every row flagged lastLogin = 1.
            db.update(LOGINHISTORYTable, cv, LASTLOGIN + "=1", null);
            dbHelper.free();
            
            result = true;
        }else{
            result = false;
        }
        
        return result;
    }
    
    /**
     * Stores user's local info in DB
     */
    public void saveUserInfo()
    {
        
        UserLoginHistoryInfo info = LoginUtils.getLoginUser();
        if (info != null){
                    
            // All last-login flags are cleared first, so the row written below is the only one
            // that can carry the flag, if info has it set.
            updateLastLogin();
            
            String pwd = info.getPassword();
            
            // If obscuring fails, this placeholder is stored as the password.
            String encryptPwd = "error";
            try {
                encryptPwd = obscurePassword(info.getAccount(),pwd);
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString(), e);
            }
            
            // info's password now holds the obscured value that is written to the table.
            info.setPassword(encryptPwd);
            // Chooses between insert and update. This read also decodes the stored password, but
            // only the stored user id is used from it.
            UserLoginHistoryInfo hasUserInfo = queryUserByAccount(info.getAccount());
            if (hasUserInfo == null) 
            {
                long id = insertLoginHistoryNote(info);
                // Sets the login user's password back to the plain value once the obscured one has
                // been stored.
                LoginUtils.getLoginUser().setPassword(pwd);
                LogUtil.d("sns",String.valueOf(id));
                // A newly inserted account row marks this as the account's first login.
                AASManager.getInstence().accountFirstLogin = true;
            }else{

                // A stored user id replaces the one in info, so the update below does not
                // overwrite it.
                if (hasUserInfo.getUserId() != null)
                {
                    info.setUserId(hasUserInfo.getUserId());
                }
                
                int id = updataLoginHistoryNote(info);
                LoginUtils.getLoginUser().setPassword(pwd);
                LogUtil.d("sns",String.valueOf(id));
                AASManager.getInstence().accountFirstLogin = false;
            }
            // Clears the login user once it has been saved.
            LoginUtils.setLoginUser(null);
        }
    }
    
    /**
     * Encrypts user password in database
     * 
     * @param username
     * @param plainPass
     * @return
     * @throws Exception
     */
    public static String obscurePassword(String username, String plainPass) throws Exception {
        // A null or empty username is replaced by a fixed name, so the prefix below can still be
        // computed.
        if (StringUtil.isNullOrEmpty(username)) {
            username = "ralrovik";
        }
        // Uses two layers: the password is AES-encrypted, a 16-character prefix derived from the
        // username is put in front, and the whole string is AES-encrypted again.
        String primaryPass = AESCrypto.encrypt(plainPass);
        Encrypt enc = new Encrypt();
        // Throws if the Encrypt result is shorter than 16 characters.
        String secondaryPass = enc.encrypt(username, username).substring(0, 16)
                + primaryPass;
        String obscuredPass = AESCrypto.encrypt(secondaryPass);

        return obscuredPass;
    }
    
    /**
     * Decrypts user password in database
     * 
     * @param obscuredPass
     * @return 
     * @throws Exception
     */
    public static String parsePassword(String obscuredPass) throws Exception {
        // Reverses obscurePassword: the outer layer is decrypted, the 16-character username prefix
        // is dropped, and the rest is decrypted to the plain password, so no username is needed
        // here.
        String primaryPass = AESCrypto.decrypt(obscuredPass).substring(16);
        String plainPass = AESCrypto.decrypt(primaryPass);
        return plainPass;
    }

}
