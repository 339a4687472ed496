/*
 * Stores and reads contact groups in the FriendGroup table of an SQLCipher database, with every
 * query, update and delete filtered on the current user id from AASManager. A lazily created
 * singleton holds an EntryDbHelper that supplies the database and a ContactDbHelper that writes
 * group ids onto member contacts. Public methods get the database with getSQLiteDatabase and call
 * free when done. Overloads that take a SQLiteDatabase do not free it, so batch methods can run
 * them inside one transaction and free once at the end. Rows become ContactGroup objects through
 * parseCursorToGroup, and two listing methods prepend a default group with id 0 built in memory
 * rather than read from the table.
 */
package com.ralrovik.ums.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.contact.model.ContactGroup;
import com.ralrovik.ums.onebox.model.SMSContactGroup;
import com.ralrovik.ums.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ContactGroupDbHelper {
    private static final String TAG = "ContactGroupDbHelper";

    public static final String FRIENDGROUP_TABLE_NAME = "FriendGroup";
    public static final String GROUPID = "GroupID";
    public static final String MYPROFILE_USERID = "MyProfileID";
    public static final String GROUPNAME = "name";
    public static final String GROUPNOTES = "notes";
    public static final String ADDRESSBOOKVERSION = "AddressBookVersion";
    public static final String DEFAULT_GROUP_ID = "0";

    private static ContactGroupDbHelper singleton;

    /**
     * The schema has no primary key or unique constraint, so one row per GroupID and user depends
     * on callers checking before inserting, as insertFrienGroup does; calling insertFriendGroup
     * twice for the same group stores two rows.
     */
    public static final String CREATE_FRIENDGROUP_TABLE = "CREATE TABLE FriendGroup(GroupID TEXT, MyProfileID TEXT, name TEXT, notes TEXT, AddressBookVersion TEXT);";

    private EntryDbHelper dbHelper = null;
    private ContactDbHelper contactDbHelper = null;

    /**
     * The context argument is ignored; both helpers are obtained with the application context from
     * RalroVikDroid.
     */
    private ContactGroupDbHelper(Context context) {
        contactDbHelper = ContactDbHelper.getInstance(RalroVikDroid.getContext());
        dbHelper = EntryDbHelper.getInstance(RalroVikDroid.getContext());
    }

    /**
     * Synchronized so concurrent first calls create only one instance; once it exists, later
     * context arguments have no effect.
     */
    public synchronized static ContactGroupDbHelper getInstance(Context context) {
        if (singleton == null) {
            singleton = new ContactGroupDbHelper(RalroVikDroid.getContext());
        }

        return singleton;
    }

    /**
     * 清空联系人分组表
     */
    public void cleanContactGroup() {
        LogUtil.i("tag", "clean contactGroup.....");
        // Only the current user's rows are removed, so groups stored under other MyProfileID
        // values survive.
        String whereClause = MYPROFILE_USERID + "=?";
        SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
        db.delete(FRIENDGROUP_TABLE_NAME, whereClause,
                new String[] { AASManager.getInstence().getUserInfo().getUserid() });
        this.dbHelper.free();
    }

    /**
     * 删除后台已经在表中不存在的分组信息，包括默认分组
     *
     * @param groupList
     */
    public void deleteContactGroup(List<ContactGroup> groupList) {
        // Keeps only the listed groups for the current user and deletes the rest. The AND clause
        // is appended at the last index, so placeholders match list size. Example: ids "3","7"
        // give "GroupID NOT IN(?,?) AND MyProfileID = ?" with args {"3","7",userId}.
        String whereClause;
        if (groupList.size() > 0) {
            whereClause = "GroupID NOT IN(";
            // One extra slot beyond the group ids holds the user id bound to the final
            // placeholder.
            String[] sqlArgs = new String[groupList.size() + 1];
            for (int i = 0; i < groupList.size(); i++) {
                if (i != groupList.size() - 1) {
                    whereClause = whereClause + "?,";
                } else {
                    whereClause = whereClause + "?) AND " + MYPROFILE_USERID + " = ?";
                }
                sqlArgs[i] = groupList.get(i).getGroupId();
            }
            sqlArgs[groupList.size()] = AASManager.getInstence().getUserInfo().getUserid();
            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            db.delete(FRIENDGROUP_TABLE_NAME, whereClause, sqlArgs);
            dbHelper.free();
        } else {
            // An empty list means no group is kept, so every row of the current user is deleted,
            // the same as cleanContactGroup. A null list throws at the size check above.
            whereClause = MYPROFILE_USERID + " = ?";
            SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
            db.delete(FRIENDGROUP_TABLE_NAME, whereClause,
                    new String[] { AASManager.getInstence().getUserInfo().getUserid() });
            this.dbHelper.free();
        }
    }

    /**
     * 删除指定分组
     *
     * @param groupList
     */
    public void deleteFriendGroup(List<ContactGroup> groupList) {
        // A null or empty list returns without touching the database.
        if ((groupList != null) && (groupList.size() > 0)) {
            SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
            db.beginTransaction();
            for (int i = 0; i < groupList.size(); i++) {
                // Each group goes through the single-id overload, which gets and frees the
                // database itself on every iteration while the transaction opened here is still
                // active.
                deleteFriendGroup(groupList.get(i).getGroupId());
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            dbHelper.free();
        } else {
            return;
        }
    }

    /**
     * Delete the friend group
     *
     */
    public void deleteFriendGroup(String groupid) {
        SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
        // Both the group id and the user id must match, so a group id shared by another profile is
        // left alone.
        String whereClause = GROUPID + "=? AND " + MYPROFILE_USERID + "=?";
        String[] whereArgs = new String[] { groupid, AASManager.getInstence().getUserInfo().getUserid() };
        db.delete(FRIENDGROUP_TABLE_NAME, whereClause, whereArgs);
        this.dbHelper.free();
    }

    /**
     * Insert into new friend group
     *
     * @param group
     */
    public void insertFriendGroup(ContactGroup group) {
        SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
        insertFriendGroup(group, db);
        this.dbHelper.free();
    }

    /**
     * Insert into new friend group
     *
     * @param group
     * @param db
     */
    public void insertFriendGroup(ContactGroup group, SQLiteDatabase db) {
        // Builds a complete row; null fields from the group are stored as null.
        ContentValues cv = new ContentValues();
        cv.put(MYPROFILE_USERID, AASManager.getInstence().getUserInfo().getUserid());
        cv.put(GROUPID, group.getGroupId());
        cv.put(GROUPNAME, group.getGroupName());
        cv.put(GROUPNOTES, group.getFriendGroupNote());
        cv.put(ADDRESSBOOKVERSION, group.getAddressBookVersion());
        LogUtil.i("DBTAG", AASManager.getInstence().getUserInfo().getUserid());
        List<String> contactIds = group.getMemberIds();
        if ((contactIds != null) && (contactIds.size() > 0)) {
            for (String id : contactIds) {
                LogUtil.i("Content", group.getGroupId() + ":" + id);
            }
            // Member contacts are updated through the same db before the group row is inserted, so
            // both writes share any transaction the caller has open.
            contactDbHelper.updateGroupIdByBatch(group.getGroupId(), contactIds, db);
        }
        // insert returns the new row id, or -1 on failure; the result is only logged, not checked.
        long sd = db.insert(FRIENDGROUP_TABLE_NAME, null, cv);
        LogUtil.i("DBTAG", sd + "sd");
    }

    /**
     * Insert group information into local database
     *
     * @param groupList
     */
    public void insertFrienGroup(List<ContactGroup> groupList) {
        // Acts as an upsert: each group is looked up by id on the same db within one transaction,
        // then modified if found or inserted if not, which avoids the duplicate rows the schema
        // would allow.
        if ((groupList != null) && (groupList.size() > 0)) {
            SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
            db.beginTransaction();
            for (int i = 0; i < groupList.size(); i++) {
                ContactGroup friendgroup = queryFriendGroupByGroupId(groupList.get(i).getGroupId(), db);
                if (friendgroup == null) {
                    insertFriendGroup(groupList.get(i), db);
                } else {
                    modifyFiendGroup(groupList.get(i), db);
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            dbHelper.free();
        } else {
            return;
        }
    }

    /**
     * Modify the created friend group
     *
     * @param group
     */
    public void modifyFiendGroup(ContactGroup group) {
        SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
        modifyFiendGroup(group, db);
        this.dbHelper.free();
    }

    /**
     * Modify the created friend group
     *
     * @param group
     */
    public void modifyFiendGroup(ContactGroup group, SQLiteDatabase db) {
        // Only non-null fields are added to the values, so a null name, version or note keeps the
        // value already stored.
        ContentValues cv = new ContentValues();
        String groupName = group.getGroupName();
        if (groupName != null) {
            cv.put(GROUPNAME, groupName);
        }
        String groupVersion = group.getAddressBookVersion();
        if (groupVersion != null) {
            cv.put(ADDRESSBOOKVERSION, groupVersion);
        }
        String groupNote = group.getFriendGroupNote();
        if (groupNote != null) {
            cv.put(GROUPNOTES, groupNote);
        }
        List<String> contactIds = group.getMemberIds();
        if ((contactIds != null) && (contactIds.size() > 0)) {
            for (String id : contactIds) {
                LogUtil.i("Content", group.getGroupId() + ":" + id);
            }
            // Member contacts are only assigned here; an empty or null member list leaves existing
            // contact assignments unchanged.
            contactDbHelper.updateGroupIdByBatch(group.getGroupId(), contactIds, db);
        }

        String whereClause = GROUPID + "=? AND " + MYPROFILE_USERID + "=?";
        db.update(FRIENDGROUP_TABLE_NAME, cv, whereClause, new String[] { group.getGroupId(),
                AASManager.getInstence().getUserInfo().getUserid() });
    }

    /**
     * Updates only the name column of the current user's row for that group, getting and freeing
     * the database itself.
     */
    public void modifyFriendGroupName(String groupId, String groupName) {
        ContentValues cv = new ContentValues();
        cv.put(GROUPNAME, groupName);
        String whereClause = GROUPID + "=? AND " + MYPROFILE_USERID + "=?";
        SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
        db.update(FRIENDGROUP_TABLE_NAME, cv, whereClause, new String[] { groupId,
                AASManager.getInstence().getUserInfo().getUserid() });
        this.dbHelper.free();
    }

    /**
     * Query all friend groups except the default one
     *
     */
    public List<ContactGroup> queryAllButDefaultFriendGroup() {
        // Returns every stored row for the current user and does not add the in-memory default
        // group that queryAllFriendGroup prepends.
        List<ContactGroup> groupList = new ArrayList();
        ContactGroup oneGroup = new ContactGroup();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();

            cursor = db.query(FRIENDGROUP_TABLE_NAME, null, MYPROFILE_USERID + "=?",
                    new String[] { AASManager.getInstence().getUserInfo().getUserid() }, null, null, null);

            // An empty result returns the empty list; the finally block still closes the cursor
            // and frees the helper.
            if (!cursor.moveToFirst()) {
                return groupList;
            }
            while (!cursor.isAfterLast()) {
                oneGroup = parseCursorToGroup(cursor);
                groupList.add(oneGroup);
                LogUtil.i("DBTAG", oneGroup.getGroupName());
                cursor.moveToNext();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the rows parsed so far are returned instead of propagating the
            // error.
            return groupList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.free();
        }
        return groupList;
    }

    /**
     * Query all friend groups, with the default group first
     *
     */
    public List<ContactGroup> queryAllFriendGroup() {
        List<ContactGroup> groupList = new ArrayList();
        ContactGroup oneGroup = new ContactGroup();

        Cursor cursor = null;
        try {

            SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
            cursor = db.query(FRIENDGROUP_TABLE_NAME, null, MYPROFILE_USERID + "=?",
                    new String[] { AASManager.getInstence().getUserInfo().getUserid() }, null, null, null);
            // The default group, id "0" with a localized name, is added before the stored rows, so
            // the list always starts with it and has at least one entry even for an empty table.
            oneGroup.setGroupId("0");
            oneGroup.setGroupName(RalroVikDroid.getContext().getResources().getString(R.string.name_group));
            groupList.add(oneGroup);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    oneGroup = parseCursorToGroup(cursor);
                    groupList.add(oneGroup);
                    LogUtil.i("DBTAG", oneGroup.getGroupName());
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On an exception the list returned still holds the default group and any rows parsed
            // before the failure.
            return groupList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.free();
        }
        return groupList;
    }

    /**
     * 查询群组表
     */
    public synchronized List<SMSContactGroup> queryAllGroup() {
        StringBuffer sqlBuf = new StringBuffer();
        // Only the id and name columns are read, so notes and address book version are not filled
        // on these objects.
        sqlBuf.append("SELECT ").append(GROUPID).append(",").append(GROUPNAME);
        sqlBuf.append(" FROM ").append(FRIENDGROUP_TABLE_NAME);
        sqlBuf.append(" WHERE ").append(MYPROFILE_USERID).append("=?");

        SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
        Cursor cursor = db.rawQuery(sqlBuf.toString(),
                new String[] { AASManager.getInstence().getUserInfo().getUserid() });

        List<SMSContactGroup> smsContactGroupAry = new ArrayList();

        /* 获取默认分组 */
        SMSContactGroup oneGroup = new SMSContactGroup();
        // The default group uses numeric id 0, the same value as DEFAULT_GROUP_ID, so the contact
        // lookup below also collects contacts whose group id is 0.
        oneGroup.setGroupId(0L);
        oneGroup.setGroupName(RalroVikDroid.getContext().getResources().getString(R.string.name_group));
        smsContactGroupAry.add(oneGroup);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                SMSContactGroup smsContactGroup = new SMSContactGroup();

                // GroupID is stored as TEXT but read with getLong; SQLite converts numeric text,
                // and text that is not a number reads as 0.
                long groupId = cursor.getLong(cursor.getColumnIndex(GROUPID));
                smsContactGroup.setGroupId(groupId);

                String groupName = cursor.getString(cursor.getColumnIndex(GROUPNAME));
                smsContactGroup.setGroupName(groupName);
                LogUtil.i("ContactGroupDbHelper", "setGroupName:" + groupName);

                smsContactGroupAry.add(smsContactGroup);
                cursor.moveToNext();
            }

            cursor.close();
            cursor = null;
        }

        Cursor cur = null;
        if (smsContactGroupAry != null)
            for (int i = 0; i < smsContactGroupAry.size(); i++) {
                SMSContactGroup group = smsContactGroupAry.get(i);
                long groupId = group.getGroupId();

                StringBuffer sqlBuf1 = new StringBuffer();
                sqlBuf1.append("SELECT ").append("ContactID").append(",")
                        .append("DisplayName");
                sqlBuf1.append(" FROM ").append("Contact");
                // A contact belongs to a group when its NewGroupID equals the id, or when
                // NewGroupID is null and its GroupID equals it, so NewGroupID takes precedence.
                // Example: GroupID 3 and NewGroupID 5 list the contact under group 5 only. The id
                // is concatenated as a number; only the user id is bound.
                sqlBuf1.append(" WHERE (").append("NewGroupID").append("=").append(groupId);
                sqlBuf1.append(" OR (").append("NewGroupID").append(" IS NULL ");
                sqlBuf1.append(" AND ").append("GroupID").append("=").append(groupId).append("))");
                sqlBuf1.append(" AND ").append("MyProfileID").append("=?");

                cur = db.rawQuery(sqlBuf1.toString(),
                        new String[] { AASManager.getInstence().getUserInfo().getUserid() });

                // The contact id list is set on the group only when at least one contact matched;
                // otherwise it is left unset here.
                if (cur.moveToFirst()) {
                    List<Long> contactIdAry = new ArrayList();
                    group.setContactIdList(contactIdAry);

                    while (!cur.isAfterLast()) {
                        long id = cur.getLong(cur.getColumnIndex("ContactID"));

                        contactIdAry.add(Long.valueOf(id));

                        cur.moveToNext();
                    }
                }

                if (cur != null)
                    cur.close();
            }
        // The helper is freed once, after the group query and every per-group contact query have
        // finished.
        this.dbHelper.free();
        return smsContactGroupAry;
    }

    /**
     * query friend group by group id
     *
     * @param groupid
     * @return
     */
    public ContactGroup queryFriendGroupByGroupId(String groupid) {
        // Gets the database, delegates to the private overload, then frees the helper before
        // returning.
        SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
        ContactGroup contactGroup = queryFriendGroupByGroupId(groupid, db);
        this.dbHelper.free();
        return contactGroup;
    }

    /**
     * query friend group by group name
     *
     * @param groupName
     * @return
     */
    public ContactGroup queryFriendGroupByGroupName(String groupName) {
        ContactGroup oneGroup = null;
        // COLLATE NOCASE makes the name match case-insensitive for ASCII letters, so "Family"
        // finds a row stored as "family". Only the first matching row is returned. A null name
        // becomes the literal text "null" through String.valueOf.
        String sql = "select * from " + FRIENDGROUP_TABLE_NAME + " where " + GROUPNAME + " COLLATE NOCASE " + " =? "
                + "and " + MYPROFILE_USERID + "=?";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
            cursor = db.rawQuery(sql, new String[] { String.valueOf(groupName),
                    AASManager.getInstence().getUserInfo().getUserid() });
            if ((cursor != null) && (cursor.moveToFirst())) {
                oneGroup = parseCursorToGroup(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return oneGroup;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.free();
        }
        return oneGroup;
    }

    /**
     * Reads columns by name, so the names must match the table schema; member ids and MyProfileID
     * are not read, so groups built here carry no members.
     */
    private ContactGroup parseCursorToGroup(Cursor cursor) {
        ContactGroup myFriendGroup = new ContactGroup();
        myFriendGroup.setAddressBookVersion(cursor.getString(cursor.getColumnIndex(ADDRESSBOOKVERSION)));
        myFriendGroup.setFriendGroupNote(cursor.getString(cursor.getColumnIndex(GROUPNOTES)));
        myFriendGroup.setGroupId(cursor.getString(cursor.getColumnIndex(GROUPID)));
        myFriendGroup.setGroupName(cursor.getString(cursor.getColumnIndex(GROUPNAME)));
        return myFriendGroup;
    }

    /**
     * Does not free the database, because callers either free it themselves or run this inside
     * their own transaction. Exceptions are swallowed and return null, which insertFrienGroup
     * treats as a missing group and answers with an insert.
     */
    private ContactGroup queryFriendGroupByGroupId(String groupid, SQLiteDatabase db) {
        LogUtil.i("getContactGroupById", "getContactGroupById");
        ContactGroup oneGroup = null;
        Cursor cursor = null;
        try {
            cursor = db.query(FRIENDGROUP_TABLE_NAME, null,
                    GROUPID + "=? AND " + MYPROFILE_USERID + "=?",
                    new String[] { groupid, AASManager.getInstence().getUserInfo().getUserid() }, null, null, null);
            // Only the first row is parsed, so if duplicate rows exist for a group the others are
            // ignored.
            if ((cursor != null) && (cursor.moveToFirst())) {
                oneGroup = parseCursorToGroup(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return oneGroup;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return oneGroup;
    }
}
