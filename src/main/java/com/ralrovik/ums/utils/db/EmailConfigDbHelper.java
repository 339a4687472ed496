/*
 * Stores each user's email account settings in an SQLCipher table and maps its rows to and from
 * EmailAccount objects. One shared instance borrows its database from EntryDbHelper. Methods that
 * open a connection themselves call dbHelper.free() when done. Overloads that take an
 * SQLiteDatabase leave opening, transactions and freeing to the caller. Except for
 * batchinsertEmailAccount, which takes the user id as an argument, every read and write scopes
 * rows to the user id that AASManager returns at call time, so a logged-in user must exist before
 * any call.
 */
package com.ralrovik.ums.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.model.UserInfoModel;
import com.ralrovik.ums.onebox.model.EmailAccount;
import com.ralrovik.ums.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class EmailConfigDbHelper {
    /**
     * The composite primary key on (user_id,email_address_id) allows one row per address id per
     * user, so inserting an existing pair is rejected by the database. Different users may hold
     * the same address id. Ports and most flags are TEXT, and email_address_id has no declared
     * type.
     */
    public static final String CREATE_EMAIL_ACCOUNT_TABLE = "create table email_config_info"
            + "(user_id TEXT,"
            + "email_address_id,"
            + "username TEXT,"
            + "accountname TEXT,"
            + "password TEXT,"
            + "email_domain TEXT,"
            + "email_address TEXT,"
            + "email_type TEXT,"
            + "pop3_address TEXT,"
            + "smtp_address TEXT,"
            + "pop3_port TEXT,"
            + "smtp_port TEXT,"
            + "if_smtp_require TEXT,"
            + "send_ssl TEXT,"
            + "revieve_ssl TEXT,"
            + "reserve_org_email TEXT,"
            + "default_email BOOLEAN,"
            + "recv_number INTEGER "
            + ", "
            + " constraint PrimaryKeyAll "
            + "primary key"
            + "(user_id,email_address_id))";

    /**
     * Must match the table name in the create statement; inserts, updates and deletes use this
     * constant while the raw SQL strings spell the name out.
     */
    public static final String ONEBOX_EMAIL_ACCOUNT_TABLE_NAME = "email_config_info";
    /**
     * Shared connection holder obtained once per instance; each self-contained method pairs a
     * getSQLiteDatabase or getReadOnlySQLiteDatabase call with free().
     */
    private EntryDbHelper dbHelper = null;
    /**
     * Guarded by the class lock in getInstance and destroyInstance.
     */
    private static EmailConfigDbHelper singleton;

    /**
     * Clears the cached instance so the next getInstance builds a new one and looks up
     * EntryDbHelper again; it does not close any database.
     */
    public static void destroyInstance()
    {
        synchronized (EmailConfigDbHelper.class)
        {
            singleton = null;
        }
    }

    private EmailConfigDbHelper(Context context) {
        dbHelper = EntryDbHelper.getInstance(context);
    }

    /**
     * Lazily creates the instance from the application context held by RalroVikDroid. The lock
     * ensures concurrent first callers share a single instance.
     */
    public static EmailConfigDbHelper getInstance() {
        synchronized (EmailConfigDbHelper.class) {
            if(singleton == null) {
                singleton = new EmailConfigDbHelper(RalroVikDroid.getContext());
            }
        }
        return singleton;
    }

    /**
     * Column names used by ContentValues and cursor lookups; DEFAULT_EMALL names the default_email
     * column and REVIEVE_SSL matches the column spelled revieve_ssl.
     */
    public static final String USERNAME = "username";
    public static final String ACCOUNTNAME = "accountname";
    public static final String PASSWORD = "password";
    public static final String EMAIL_DOMAIN = "email_domain";
    public static final String EMAIL_ADDRESS = "email_address";
    public static final String EMAIL_ADDRESS_ID = "email_address_id";
    public static final String EMAIL_TYPE = "email_type";
    public static final String POP3_ADDRESS = "pop3_address";
    public static final String SMTP_ADDRESS = "smtp_address";
    public static final String POP3_PORT = "pop3_port";
    public static final String SMTP_PORT = "smtp_port";
    public static final String IF_SMTP_REQUIRE = "if_smtp_require";
    public static final String SEND_SSL = "send_ssl";
    public static final String REVIEVE_SSL = "revieve_ssl";
    public static final String RESERVE_ORG_EMAIL = "reserve_org_email";
    public static final String DEFAULT_EMALL = "default_email";
    public static final String USERID = "user_id";
    public static final String RECV_NUMBER = "recv_number";

    /**
     * Writes one row on the caller's database with a caller-supplied user id, without a
     * transaction, without freeing the connection and without clearing any other row's default
     * flag. A true default here can leave two default rows for one user.
     */
    public synchronized void batchinsertEmailAccount(EmailAccount account,
                                                     SQLiteDatabase db, String userid) {
        ContentValues cv = new ContentValues();
        cv.put(USERID, userid);
        cv.put(EMAIL_ADDRESS_ID, account.getEmailAddressId());
        cv.put(USERNAME, account.getUsername());
        cv.put(ACCOUNTNAME, account.getAccountname());
        cv.put(PASSWORD, account.getPassword());
        cv.put(EMAIL_DOMAIN, account.getEmailDomain());
        cv.put(EMAIL_ADDRESS, account.getEmailAddress());
        cv.put(EMAIL_TYPE, account.getEmailType());
        cv.put(POP3_ADDRESS, account.getPop3Address());
        cv.put(SMTP_ADDRESS, account.getSmtpAddress());
        cv.put(POP3_PORT, account.getPop3Port());
        cv.put(SMTP_PORT, account.getSmtpPort());
        cv.put(IF_SMTP_REQUIRE, account.getIfSmtpRequire());
        cv.put(SEND_SSL, account.getSendSsl());
        cv.put(REVIEVE_SSL, account.getRevieveSsl());
        cv.put(RESERVE_ORG_EMAIL, account.getReserveOrgEmail());
        // The default flag is stored as the text "1" or "0"; parseCursorToEmail treats only "1" as
        // true.
        cv.put(DEFAULT_EMALL, (account.isDefaultEmail() ? "1" : "0"));
        cv.put(RECV_NUMBER, account.getReceiveCount());
        db.insert(ONEBOX_EMAIL_ACCOUNT_TABLE_NAME, null, cv);
    }

    /**
     * Removes every row of the current user and no other user. Errors are printed and swallowed,
     * and free() runs in finally on both paths.
     */
    public void deleteAllEmail() {
        try {
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            db.delete(ONEBOX_EMAIL_ACCOUNT_TABLE_NAME, USERID + "=?",
                    new String[] { AASManager.getInstence().getUserInfo()
                            .getUserid() });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.free();
        }
    }

    /**
     * Deletes at most one row, because the address id and the user id together form the primary
     * key.
     */
    public void deleteEmailById(String id) {
        try {
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            db.delete(ONEBOX_EMAIL_ACCOUNT_TABLE_NAME, EMAIL_ADDRESS_ID + "=? AND " + USERID + "=?",
                    new String[] { id, AASManager.getInstence().getUserInfo()
                            .getUserid() });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.free();
        }
    }

    /**
     * Self-contained form: opens a connection, runs the overload below and frees the connection.
     */
    public synchronized void insertEmailAccount(EmailAccount account) {
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        insertEmailAccount(account, db);
        dbHelper.free();
    }

    /**
     * Keeps at most one default per user when a default account arrives. If the new account is not
     * default, existing flags are left unchanged.
     */
    public synchronized void insertEmailAccount(EmailAccount account,
            SQLiteDatabase db) {
        // A new default account takes the default flag from the current one
        if (account.isDefaultEmail()) {
            // Reads through the same db, so rows written earlier in the same transaction, for
            // example by insertEmailList, are seen and can lose their flag.
            List<EmailAccount> emails = queryAllEmail(db);
            for (EmailAccount email : emails)
                if (email.isDefaultEmail()) {
                    modifyDefaultEmail(db, email.getEmailAddressId(), false);
                    // Only the first default row found is cleared; the loop stops there.
                    break;
                }
        }

        ContentValues cv = new ContentValues();
        // Unlike batchinsertEmailAccount, the user id comes from the current session, not from the
        // caller.
        cv.put(USERID, AASManager.getInstence().getUserInfo().getUserid());
        cv.put(EMAIL_ADDRESS_ID, account.getEmailAddressId());
        cv.put(USERNAME, account.getUsername());
        cv.put(ACCOUNTNAME, account.getAccountname());
        cv.put(PASSWORD, account.getPassword());
        cv.put(EMAIL_DOMAIN, account.getEmailDomain());
        cv.put(EMAIL_ADDRESS, account.getEmailAddress());
        cv.put(EMAIL_TYPE, account.getEmailType());
        cv.put(POP3_ADDRESS, account.getPop3Address());
        cv.put(SMTP_ADDRESS, account.getSmtpAddress());
        cv.put(POP3_PORT, account.getPop3Port());
        cv.put(SMTP_PORT, account.getSmtpPort());
        cv.put(IF_SMTP_REQUIRE, account.getIfSmtpRequire());
        cv.put(SEND_SSL, account.getSendSsl());
        cv.put(REVIEVE_SSL, account.getRevieveSsl());
        cv.put(RESERVE_ORG_EMAIL, account.getReserveOrgEmail());
        cv.put(DEFAULT_EMALL, (account.isDefaultEmail() ? "1" : "0"));
        cv.put(RECV_NUMBER, account.getReceiveCount());
        db.insert(ONEBOX_EMAIL_ACCOUNT_TABLE_NAME, null, cv);
    }

    /**
     * An empty list returns without opening the database. All rows are written in one transaction
     * through the db-taking overload. Example: A and B are both default. Inserting A clears the
     * old default. Inserting B finds A flagged, sets A to "0", then stores B as "1", so only B
     * ends up default.
     */
    public void insertEmailList(List<EmailAccount> emails) {
        if (emails.size() > 0) {
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            db.beginTransaction();
            for (int i = 0; i < emails.size(); i++) {
                insertEmailAccount(emails.get(i), db);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            dbHelper.free();
        }
    }

    /**
     * Works on the caller's connection and does not free it. SQL errors are printed and swallowed,
     * so a failed update changes nothing and reports nothing.
     */
    public void modifyDefaultEmail(SQLiteDatabase db, String emailId,
            boolean isDefault) {
        LogUtil.i("LogUtil", "DefaultDB:" + isDefault);
        // Bound parameters supply the flag as "1" or "0", then the current user id and the address
        // id. A missing id updates no row.
        String sql = "update email_config_info set default_email=? where user_id=? And email_address_id=?";
        try {
            db.execSQL(sql, new String[] {isDefault ? "1" : "0",
                    AASManager.getInstence().getUserInfo().getUserid(), emailId });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Self-contained form of the update above; it opens its own connection and frees it in
     * finally.
     */
    public void modifyDefaultEmail(String emailId, boolean isDefault) {
        LogUtil.i("LogUtil", "DefaultDB:" + isDefault);
        String sql = "update email_config_info set default_email=? where user_id=? And email_address_id=?";
        try {
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            db.execSQL(sql,
                    new String[] {
                            isDefault ? "1" : "0",
                            AASManager.getInstence().getUserInfo().getUserid(), emailId });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.free();
        }
    }

    /**
     * Matches rows on the address id and the current user's id. user_id is not in the values, so
     * it keeps its stored value.
     */
    public void modifyEmailAccount(EmailAccount account) {
        ContentValues cv = new ContentValues();
        cv.put(EMAIL_ADDRESS_ID, account.getEmailAddressId());
        cv.put(USERNAME, account.getUsername());
        cv.put(ACCOUNTNAME, account.getAccountname());
        cv.put(PASSWORD, account.getPassword());
        cv.put(EMAIL_DOMAIN, account.getEmailDomain());
        cv.put(EMAIL_ADDRESS, account.getEmailAddress());
        cv.put(EMAIL_TYPE, account.getEmailType());
        cv.put(POP3_ADDRESS, account.getPop3Address());
        cv.put(SMTP_ADDRESS, account.getSmtpAddress());
        cv.put(POP3_PORT, account.getPop3Port());
        cv.put(SMTP_PORT, account.getSmtpPort());
        cv.put(IF_SMTP_REQUIRE, account.getIfSmtpRequire());
        cv.put(SEND_SSL, account.getSendSsl());
        cv.put(REVIEVE_SSL, account.getRevieveSsl());
        cv.put(RESERVE_ORG_EMAIL, account.getReserveOrgEmail());
        cv.put(DEFAULT_EMALL, (account.isDefaultEmail() ? "1" : "0"));
        cv.put(RECV_NUMBER, account.getReceiveCount());

        // Rows are matched on the account's own address id, so the key value written back is
        // unchanged. The default flag is written as given, and setting it to true here does not
        // clear other defaults the way insertEmailAccount does.
        String where = EMAIL_ADDRESS_ID + "=? AND " + USERID + "=?";
        String[] whereValue = { account.getEmailAddressId(),
                AASManager.getInstence().getUserInfo().getUserid() };

        try {
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            db.update(ONEBOX_EMAIL_ACCOUNT_TABLE_NAME, cv, where, whereValue);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.free();
        }
    }

    /**
     * Returns all rows of the current user through a read-only connection. An empty table or any
     * error yields an empty list, never null.
     */
    public List<EmailAccount> queryAllEmail() {
        EmailAccount email;
        List<EmailAccount> emailList = new ArrayList<EmailAccount>();

        try {
            String select = "select * from email_config_info where user_id=?";
            SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
            Cursor cur = db.rawQuery(select,
                    new String[] { AASManager.getInstence().getUserInfo()
                            .getUserid() });
            // moveToFirst is false for an empty cursor, so the loop is skipped and the list stays
            // empty.
            if (cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    email = parseCursorToEmail(cur);
                    emailList.add(email);
                    cur.moveToNext();
                }
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.free();
        }

        return emailList;
    }

    /**
     * Variant on the caller's connection, used inside insertEmailAccount to find the current
     * default. The connection is not freed here.
     */
    public List<EmailAccount> queryAllEmail(SQLiteDatabase db) {
        EmailAccount email;
        List<EmailAccount> emailList = new ArrayList<EmailAccount>();
        try {

            String select = "select * from email_config_info where user_id=?";
            Cursor cur = db.rawQuery(select,
                    new String[] { AASManager.getInstence().getUserInfo()
                            .getUserid() });
            if (cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    email = parseCursorToEmail(cur);
                    emailList.add(email);
                    cur.moveToNext();
                }
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return emailList;
    }

    /**
     * Returns only the address ids. If rawQuery throws, cur stays null and an empty list is
     * returned.
     */
    public List<String> queryAllEmailAddressID() {
        Cursor cur = null;
        String sql = "SELECT email_address_id FROM email_config_info WHERE user_id=?";
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        try {
            cur = db.rawQuery(sql, new String[] { AASManager.getInstence()
                    .getUserInfo().getUserid() });
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<String> emailAddrID = new ArrayList<String>();

        if (cur != null && cur.moveToFirst()) {
            while (!cur.isAfterLast()) {
                emailAddrID.add(cur.getString(cur
                        .getColumnIndex(EMAIL_ADDRESS_ID)));
                cur.moveToNext();
            }
        }

        if (cur != null)
            cur.close();

        dbHelper.free();

        return emailAddrID;
    }

    /**
     * Returns the current user's default account, or null when none is flagged or the query fails.
     * If several rows are flagged, the first row returned wins.
     */
    public EmailAccount queryDefaultEmail() {
        Cursor cur = null;
        EmailAccount email = null;
        // The column is declared BOOLEAN, which gets numeric affinity in SQLite, so the stored "1"
        // compares equal to 1 here.
        String select = "select * from email_config_info where user_id=? AND default_email=1";
        String[] selectionArgs = { AASManager.getInstence().getUserInfo()
                .getUserid() };
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        try {
            cur = db.rawQuery(select, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cur != null) {
            if (cur.moveToFirst()) {
                if (!cur.isAfterLast()) {
                    email = parseCursorToEmail(cur);
                }
            }
            cur.close();
        }

        dbHelper.free();
        return email;
    }

    /**
     * Matches on the address text. That column is not part of the key, so several rows can match,
     * and only the first is returned. Null means no match.
     */
    public EmailAccount queryEmailAccountByEmailAddr(String emailAddr) {
        Cursor cur = null;
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        String sql = "SELECT * FROM email_config_info WHERE email_address=? AND user_id=?";
        String[] selectionArgs = { emailAddr,
                AASManager.getInstence().getUserInfo().getUserid() };
        try {
            cur = db.rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        EmailAccount email = null;
        if (cur != null) {
            if (cur.moveToFirst()) {
                email = parseCursorToEmail(cur);
            }
            cur.close();
        }
        dbHelper.free();
        return email;
    }

    /**
     * The id and the user id form the primary key, so at most one row can match. Null is returned
     * when none does.
     */
    public EmailAccount queryEmailAccountById(String id) {
        Cursor cur = null;
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        String sql = "SELECT * FROM email_config_info WHERE email_address_id=? AND user_id=?";
        String[] selectionArgs = { id,
                AASManager.getInstence().getUserInfo().getUserid() };
        try {
            cur = db.rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        EmailAccount email = null;
        if (cur != null) {
            if (cur.moveToFirst()) {
                email = parseCursorToEmail(cur);
            }
            cur.close();
        }
        dbHelper.free();
        return email;
    }

    /**
     * True when the current user has at least one row. The cursor is closed and the connection
     * freed on both the early-return path and the fall-through path.
     */
    public boolean tableHasData() {
        Cursor cur = null;
        // The user is read before the connection is opened. Unlike the other methods, this one
        // keeps the model to supply the id.
        UserInfoModel user = AASManager.getInstence().getUserInfo();
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        String sql = "SELECT * FROM email_config_info WHERE user_id =?";

        try {
            cur = db.rawQuery(sql, new String[] { user.getUserid() });
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cur != null) {
            if (cur.moveToFirst()) {
                cur.close();
                dbHelper.free();
                return true;
            }
            cur.close();
        }
        dbHelper.free();
        return false;
    }

    /**
     * Builds an account from the cursor's current row without moving the cursor. Columns are found
     * by name, so the column order in the table does not matter.
     */
    private EmailAccount parseCursorToEmail(Cursor cur) {
        EmailAccount email = new EmailAccount();
        email.setEmailAddressId(cur.getString(cur
                .getColumnIndex(EMAIL_ADDRESS_ID)));
        email.setUsername(cur.getString(cur.getColumnIndex(USERNAME)));
        email.setAccountname(cur.getString(cur.getColumnIndex(ACCOUNTNAME)));
        email.setPassword(cur.getString(cur.getColumnIndex(PASSWORD)));
        email.setEmailDomain(cur.getString(cur.getColumnIndex(EMAIL_DOMAIN)));
        email.setEmailAddress(cur.getString(cur.getColumnIndex(EMAIL_ADDRESS)));
        email.setEmailType(cur.getString(cur.getColumnIndex(EMAIL_TYPE)));
        email.setPop3Address(cur.getString(cur.getColumnIndex(POP3_ADDRESS)));
        email.setSmtpAddress(cur.getString(cur.getColumnIndex(SMTP_ADDRESS)));
        email.setPop3Port(cur.getString(cur.getColumnIndex(POP3_PORT)));
        email.setSmtpPort(cur.getString(cur.getColumnIndex(SMTP_PORT)));
        email.setIfSmtpRequire(cur.getString(cur
                .getColumnIndex(IF_SMTP_REQUIRE)));
        email.setSendSsl(cur.getString(cur.getColumnIndex(SEND_SSL)));
        email.setRevieveSsl(cur.getString(cur.getColumnIndex(REVIEVE_SSL)));
        email.setReserveOrgEmail(cur.getString(cur
                .getColumnIndex(RESERVE_ORG_EMAIL)));
        // The account is default only when the stored text equals "1"; "0" or any other value
        // gives false.
        email.setDefaultEmail(cur.getString(cur.getColumnIndex(DEFAULT_EMALL))
                .equals("1"));
        // recv_number is the only column read as an integer.
        email.setReceiveCount(cur.getInt(cur.getColumnIndex(RECV_NUMBER)));
        return email;
    }

}
