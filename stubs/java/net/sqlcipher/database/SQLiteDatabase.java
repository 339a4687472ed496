/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase: hands every call the app makes on to
 * android.database.sqlite.SQLiteDatabase, the SQLite that the host really runs. The pass phrase and the
 * native libraries are accepted and not used (no encryption).
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import net.sqlcipher.SQLException;

public class SQLiteDatabase {
    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Empty in this stub, unlike SQLCipher's loadLibs, which loads the library's native code; here
     * nothing needs loading because every call goes to the host's SQLite.
     */
    public static void loadLibs(Context context) {
    }

    public void beginTransaction() { db.beginTransaction(); }
    public void setTransactionSuccessful() { db.setTransactionSuccessful(); }
    public void endTransaction() { db.endTransaction(); }
    public boolean isOpen() { return db.isOpen(); }
    public void close() { db.close(); }

    public void execSQL(String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLiteConstraintException e) {
            throw e;
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public void execSQL(String sql, Object[] args) {
        try {
            db.execSQL(sql, args);
        } catch (SQLiteConstraintException e) {
            throw e;
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public Cursor rawQuery(String sql, String[] args) { return db.rawQuery(sql, args); }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }
}
