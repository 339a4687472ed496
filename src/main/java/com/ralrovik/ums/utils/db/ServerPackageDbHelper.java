/*
 * Keeps a local copy of service packages in the server_package table of the shared SQLCipher
 * database and reads them back as SrvPkgInfo objects. One lazily created instance, built from the
 * application context, takes its connection from EntryDbHelper. Each public method gets the
 * database, does its work and calls free() before returning. Lists are written in one transaction
 * through the two-argument insert, which works on a database the caller has already opened and
 * leaves freeing to that caller. Every column is TEXT, and each value passes through
 * StringUtil.getString before it is stored.
 */
package com.ralrovik.ums.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.onebox.model.SrvPkgInfo;
import com.ralrovik.ums.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 服务包表
 */
public class ServerPackageDbHelper {

    /**
     * 操作数据库工具类
     */
    private EntryDbHelper dbHelper = null;

    private Context context;

    /**
     * Set on the first getInstance call; being public and non-final, any code may read or replace
     * it.
     */
    public static ServerPackageDbHelper singleton =null;
    /**
     * 服务包表名称
     */
    public static final String SERVICE_PACKAGE_TABLE_NAME = "server_package";

    /**
     * 服务id
     */
    public static final String SERVICE_ID = "service_id";

    /**
     * 服务名称
     */
    public static final String SERVICE_NAME = "service_name";

    /**
     * 服务描述
     */
    public static final String SERVICE_DESC = "service_desc";

    /**
     * 服务类型
     */
    public static final String SERVICE_TYPE = "service_type";

    /**
     * 服务支持的功能表达式
     */
    public static final String FUNC_STR = "func_str";

    /**
     * 能否多业务订购
     */
    public static final String CAN_MULTI_SUB = "can_multi_sub";

    /**
     * 状态
     */
    public static final String STATUS = "status";

    /**
     * 创建时间
     */
    public static final String CREATE_TIME = "create_time";
    
    /**
     * 业务费用
     */
    public static final String SERVICE_FEE = "service_fee";

    // 服务包表创建SQL语句
    public static final String CREATE_SERVER_PACKAGE_TABLE = "create table "
            + SERVICE_PACKAGE_TABLE_NAME + "(" + SERVICE_ID + " TEXT PRIMARY KEY,"
            + SERVICE_NAME + " TEXT," 
            + SERVICE_DESC + " TEXT," 
            + SERVICE_TYPE + " TEXT,"
            + FUNC_STR + " TEXT," 
            + CAN_MULTI_SUB + " TEXT," 
            + STATUS + " TEXT,"
            + CREATE_TIME + " TEXT," + SERVICE_FEE + " TEXT" + ")";

    /**
     * Private, so outside code gets instances only through getInstance; the context is handed to
     * EntryDbHelper.getInstance to reach the shared helper.
     */
    private ServerPackageDbHelper(Context context) {
        dbHelper = EntryDbHelper.getInstance(context);
        this.context = context;
    }

    /**
     * 单例模式获得实例
     */
    public synchronized static ServerPackageDbHelper getInstance() {
        // getInstance is synchronized, so two threads calling it at once still create only one
        // instance.
        if (singleton == null) {
            singleton = new ServerPackageDbHelper(RalroVikDroid.getContext());
        }
        return singleton;
    }
    
    /**
     * 查询表中是否有服务包数据
     */
    public boolean dbHasData() {
        boolean hasData = false;
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        Cursor cur = db.query(SERVICE_PACKAGE_TABLE_NAME, null, null, null,
                null, null, null);
        // moveToFirst succeeds only when the query returned at least one row, so an empty table
        // gives false; the full-table query serves only this test.
        if (cur.moveToFirst()) {
            hasData = true;
        }
        cur.close();
        dbHelper.free();

        return hasData;
    }

    /**
     * 清除表数据
     */
    public void delServerPackage() {
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        // A null where clause makes delete remove every row of the table.
        db.delete(SERVICE_PACKAGE_TABLE_NAME, null, null);
        dbHelper.free();
    }

    /**
     * 向数据库中插入一条信息
     */
    public void insertServerPackage(SrvPkgInfo pkb) {
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        insertServerPackage(pkb, db);
        dbHelper.free();
    }

    /**
     * Neither gets nor frees the database, because the caller owns it; this lets
     * insertServerPackageList run many inserts inside its own transaction. A row whose service id
     * already exists conflicts with the primary key.
     */
    public void insertServerPackage(SrvPkgInfo pkb, SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put(SERVICE_ID, StringUtil.getString(pkb.getServiceID()));
        cv.put(SERVICE_NAME, StringUtil.getString(pkb.getServiceName()));
        cv.put(SERVICE_DESC, StringUtil.getString(pkb.getServiceDesc()));
        cv.put(SERVICE_TYPE, StringUtil.getString(pkb.getServiceType()));
        cv.put(FUNC_STR, StringUtil.getString(pkb.getFuncStr()));
        cv.put(CAN_MULTI_SUB, StringUtil.getString(pkb.getCanMultiSub()));
        cv.put(STATUS, StringUtil.getString(pkb.getStatus()));
        cv.put(CREATE_TIME, StringUtil.getString(pkb.getCreateTime()));
        cv.put(SERVICE_FEE, StringUtil.getString(pkb.getServiceFee()));

        db.insert(SERVICE_PACKAGE_TABLE_NAME, null, cv);
    }

    public void insertServerPackageList(List<SrvPkgInfo> pkbs) {

        // An empty list returns without touching the database; a null list throws on size().
        if (pkbs.size() > 0) {
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            // 开始事务
            db.beginTransaction();
            // All inserts share one transaction, so the rows are committed together when
            // endTransaction runs after setTransactionSuccessful.
            for (int i = 0; i < pkbs.size(); i++) {
                insertServerPackage(pkbs.get(i), db);
            }
            // 设置事务成功结束
            db.setTransactionSuccessful();
            // 结束事务
            db.endTransaction();
            dbHelper.free();
        }
    }

    // 查询所有服务包
    public List<SrvPkgInfo> queryAllServerPackage() {

        List<SrvPkgInfo> pkbs = new ArrayList<SrvPkgInfo>();
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        Cursor cur = db.query(SERVICE_PACKAGE_TABLE_NAME, null, null, null,
                null, null, null);

        // With no rows, moveToFirst fails and an empty list, never null, is returned; otherwise
        // rows are read in the order the cursor returns them until it passes the last one.
        if (cur.moveToFirst()) {
            pkbs.clear();
            while (!cur.isAfterLast()) {
                // 解析当前行
                SrvPkgInfo pkb = parseCursorToSrvPkgInfo(cur);
                // 加入集合
                pkbs.add(pkb);
                // 游标移动
                cur.moveToNext();
            }
        }
        cur.close();
        dbHelper.free();
        return pkbs;

    }

    // 解析游标数据
    private SrvPkgInfo parseCursorToSrvPkgInfo(Cursor cur) {
        // Columns are found by name with getColumnIndex, so the result does not depend on the
        // column order of the table; each field comes back as the string that was stored.
        SrvPkgInfo pkg = new SrvPkgInfo();

        pkg.setServiceID(cur.getString(cur.getColumnIndex(SERVICE_ID)));
        pkg.setServiceName(cur.getString(cur.getColumnIndex(SERVICE_NAME)));
        pkg.setServiceDesc(cur.getString(cur.getColumnIndex(SERVICE_DESC)));
        pkg.setServiceType(cur.getString(cur.getColumnIndex(SERVICE_TYPE)));
        pkg.setFuncStr(cur.getString(cur.getColumnIndex(FUNC_STR)));
        pkg.setCanMultiSub(cur.getString(cur.getColumnIndex(CAN_MULTI_SUB)));
        pkg.setStatus(cur.getString(cur.getColumnIndex(STATUS)));
        pkg.setCreateTime(cur.getString(cur.getColumnIndex(CREATE_TIME)));
        pkg.setServiceFee(cur.getString(cur.getColumnIndex(SERVICE_FEE)));
        return pkg;
    }
}
