package com.ralrovik.ums.utils.db;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.analytics.tracking.android.Log;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactData;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes the Contact and ContactData tables. Every query and insert is scoped by
 * MyProfileID, set to the current user id from AASManager.
 */
public class ContactDbHelper {

    private EntryDbHelper dbHelper = null;

    /**
     * Returns Data1 of every ContactData row whose contact has a non-null, non-empty UserID. The
     * list is never null; it is empty when nothing matches or the query fails.
     */
    public synchronized ArrayList<String> getUmsContactsNumbers(){
        LogUtil.i("ContactDbHelper", "into getUmsContactsNumbers");
        ArrayList<String> numbers = new ArrayList<String>();

        String profileId = AASManager.getInstence().getUserInfo().getUserid();

        // Both placeholders take the same profile id, so each side of the join is limited to the
        // current profile.
        final String sqlString = "SELECT d.Data1 FROM Contact c,ContactData d " +
                " WHERE c.UserID IS NOT NULL and c.UserID != '' and c.MyProfileID = ? and " +
                "d.MyProfileID = ?  and c.ContactID = d.ContactID ";
        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
            c = db.rawQuery(sqlString, new String[] { profileId, profileId});

            if (c == null || !c.moveToFirst()) {
                return numbers;
            }
            while (!c.isAfterLast()){
                final String phoneNumber = c.getString(c.getColumnIndex("Data1"));
                numbers.add(phoneNumber);
                c.moveToNext();
            }

        } catch (Exception e){
            LogUtil.e("ContactDbHelper", e.toString());
            e.printStackTrace();
        } finally {
            if (c != null){
                try {
                    c.close();
                } catch (Exception e) {
                    LogUtil.e("ContactDbHelper", e.toString());
                    e.printStackTrace();
                }
            }
        }
        return numbers;
    }

    /**
     * Returns null when no row matches or on any exception. That includes a contactId that
     * Long.parseLong cannot parse.
     */
    public HeadImageInfo getUMSHeadInfo(String contactId){
        SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
        Cursor c = null;
        HeadImageInfo h = new HeadImageInfo();
        try {
            c= db.query("Contact", new String[] {
                    "UserID",
                    "umsPhoteUrl",
                    "signature"
            }, "ContactID=? AND MyProfileID=?", new String[]{ contactId,
                    AASManager.getInstence().getUserInfo().getUserid()}, null, null, null );
            if(!c.moveToFirst()){
                return null;
            }
            h.setUrl(c.getString(c.getColumnIndex("umsPhoteUrl")));
            h.setUmsId(c.getString(c.getColumnIndex("UserID")));
            h.setSignature("");
            h.setSnsType("ums");
            // The user id is the UMS id, "a", and the current user id. For example, "123" and "77"
            // give "123a77"; a null UMS id gives "nulla77".
            h.setUserId(h.getUmsId() + "a" + AASManager.getInstence().getUserInfo().getUserid());
            h.setContactId(Long.parseLong(contactId));
        } catch (Exception e){   e.printStackTrace();   return null; } finally {
            if(c != null)   c.close();
        }
        return h;
    }

    /**
     * Returns null, not an empty list, when no row matches or the query fails.
     */
    public synchronized List<ContactBean> getUploadContacts(int uploadType){
        List<ContactBean> contactList = null;
        Cursor c = null;
        String sql = "SELECT * FROM Contact WHERE MyProfileID=? AND SYNCTYPE=?";
        try {
            SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
            // uploadType is bound as its decimal string, for example 2 becomes "2".
            c = db.rawQuery(sql, new String[]{AASManager.getInstence().getUserInfo().getUserid(), String.valueOf(uploadType)});

            if(c != null && c.moveToFirst()){
                contactList = parseDisplayContact(c);
            }
        } catch (Exception e){      e.printStackTrace();    } finally {
            if(c != null)   c.close();
        }
        return contactList;
    }

    public synchronized String getUrlByContactId(String peopleId){
        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
            c = db.query("Contact", new String[] {
                    "headImgServerUrl",
            }, "ContactID=? " + " AND " + "MyProfileID=?", new String[]{ peopleId, AASManager.getInstence().getUserInfo().getUserid()}, null, null, null );
            String result = null;
            if(c.moveToFirst()){
                result = c.getString(c.getColumnIndex("headImgServerUrl"));
            }
            return result;
        } catch (Exception e){   e.printStackTrace();   } finally {
            if(c != null)   c.close();
        }
        return null;
    }

    /**
     * If several rows match, the UserID of the last row read is returned. The result is null when
     * none match or on error.
     */
    public synchronized String getUserIDByContactID(long contactID){
        Cursor c = null;
        String result = null;
        try {
            SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
            c = db.query("Contact", new String[] {
                    "UserID",
            }, "ContactID=? " + " AND " + "MyProfileID=?", new String[]{ String.valueOf(contactID), AASManager.getInstence().getUserInfo().getUserid()}, null, null, null );
            if(c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    result = c.getString(c.getColumnIndex("UserID"));
                    c.moveToNext();
                }
            }

        } catch (Exception e){   e.printStackTrace();   return null; } finally {
            if(c != null)   c.close();
        }
        return result;
    }

    /**
     * phone must equal formated_number exactly. Data2 of the first matching row is returned, or
     * null.
     */
    public String getUserIdByPhone(String phone){
        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
            c = db.query("ContactData", new String[] {
                    "Data2"
            }, "formated_number=? AND MyProfileID =?", new String[]{phone, AASManager.getInstence().getUserInfo().getUserid()},null,null,null);
            String result = null;
            if(c != null && c.moveToFirst()){
                result = c.getString(c.getColumnIndex("Data2"));
            }
            return result;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(c != null){
                c.close();
            }
        }
        return null;
    }

    /**
     * Returns the Contact row id from insert. It is -1 if that insert fails and 0 if an exception
     * is thrown before it; the exception itself is swallowed.
     */
    public synchronized long insertContact(ContactBean contact){
        long insertIndex = 0;
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        try {
            db.beginTransaction();
            LogUtil.i("ContactDbHelper","insertContact RAW_CONTACT_ID: " + contact.getPeopleId() +
                    " contact.getDisplayName() " + contact.getDisplayName());
            ContentValues values = new ContentValues();
            values.put("ContactID", Long.valueOf(contact.getPeopleId()));
            values.put("SimpleSortKey", contact.getSimpleSortKey());
            values.put("DisplayName", contact.getDisplayName());
            // The email fallback order is main, home, work, first "other", then second "other"
            // only when the first is empty. The batch inserts below check only the first "other"
            // entry.
            if(!StringUtil.isNullOrEmpty(contact.getEmailMain())){
                values.put("email", contact.getEmailMain());
            }else if(!StringUtil.isNullOrEmpty(contact.getEmailHome())){
                values.put("email", contact.getEmailHome());
            }else if(!StringUtil.isNullOrEmpty(contact.getEmailWork())){
                values.put("email", contact.getEmailWork());
            }else if(contact.getEmailOther() != null && contact.getEmailOther().size() >0 ){
                if(!StringUtil.isNullOrEmpty((String) contact.getEmailOther().get(0))){
                    values.put("email", (String) contact.getEmailOther().get(0));
                }else if(contact.getEmailOther().size() > 1){
                    if(!StringUtil.isNullOrEmpty((String) contact.getEmailOther().get(1))){
                        values.put("email", (String) contact.getEmailOther().get(1));
                    }
                }
            }
            values.put("UserID", contact.getUserId());
            values.put("ServerContactID", contact.getServerContactId());
            values.put("GroupID", contact.getGroupId());
            values.put("NewGroupID", contact.getNewGroupId());
            values.put("HashCode", contact.getHashCode());
            values.put("MemHashCode", contact.getMemHashCode());
            if(!StringUtil.isNullOrEmpty(contact.getNumberMain())){
                values.put("PrimaryPhone", contact.getNumberMain());
            }else{
                values.put("PrimaryPhone", getNumberMainFromOtherType(contact));
            }
            values.put("LastCommunicateTime", contact.getLastCommunicateTime());
            values.put("MyProfileID", AASManager.getInstence().getUserInfo().getUserid());
            values.put("version", contact.getVersion());
            values.put("favorite", 0);
            // An empty or null sync type is stored as 0.
            if(!StringUtil.isNullOrEmpty(contact.getSyncType())){
                values.put("syncType", contact.getSyncType());
            }else {
                values.put("syncType", 0);
            }
            // ContactData rows are written before the Contact row, inside the same transaction. An
            // exception in either rolls both back, because setTransactionSuccessful is never
            // reached.
            insertUmsContactBean(db, contact);
            insertIndex = db.insert("Contact", null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i("");
        } finally {
            db.endTransaction();
            dbHelper.free();
        }
        return insertIndex;
    }

    /**
     * All contacts go into one transaction, so an exception on any contact discards the whole
     * batch. An empty or null list returns before the database is opened. Here the Contact row
     * precedes its ContactData rows.
     */
    public synchronized void insertContactByPatch(List<ContactBean> contactList){
        if(contactList == null || contactList.size() < 1){
            return;
        }
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            for (ContactBean contact : contactList) {
                values.put("ContactID", Long.valueOf(contact.getPeopleId()));
                values.put("SimpleSortKey", contact.getSimpleSortKey());
                values.put("DisplayName", contact.getDisplayName());
                if(!StringUtil.isNullOrEmpty(contact.getEmailMain())){
                    values.put("email", contact.getEmailMain());
                }else if(!StringUtil.isNullOrEmpty(contact.getEmailHome())){
                    values.put("email", contact.getEmailHome());
                }else if(!StringUtil.isNullOrEmpty(contact.getEmailWork())){
                    values.put("email", contact.getEmailWork());
                }else if(contact.getEmailOther() != null && contact.getEmailOther().size() > 0){
                    if(!StringUtil.isNullOrEmpty((String) contact.getEmailOther().get(0))){
                        values.put("email", (String) contact.getEmailOther().get(0));
                    }else{
                        Log.i("");
                    }
                }
                values.put("UserID", contact.getUserId());
                values.put("ServerContactID", contact.getServerContactId());
                values.put("GroupID", contact.getGroupId());
                values.put("NewGroupID", contact.getNewGroupId());
                values.put("HashCode", contact.getHashCode());
                values.put("MemHashCode", contact.getMemHashCode());
                if(!StringUtil.isNullOrEmpty(contact.getNumberMain())){
                    values.put("PrimaryPhone", contact.getNumberMain());
                }else {
                    values.put("PrimaryPhone", getNumberMainFromOtherType(contact));
                }
                values.put("LastCommunicateTime", contact.getLastCommunicateTime());
                values.put("MyProfileID", AASManager.getInstence().getUserInfo().getUserid());
                values.put("version", contact.getVersion());
                values.put("favorite", 0);
                if(!StringUtil.isNullOrEmpty(contact.getSyncType())){
                    values.put("syncType", contact.getSyncType());
                }else{
                    values.put("syncType", 0);
                }
                // An empty account name or type is stored as "LocalPhoneBook".
                if(!StringUtil.isNullOrEmpty(contact.getAccountName())){
                    values.put("account_name", contact.getAccountName());
                }else{
                    values.put("account_name", "LocalPhoneBook");
                }

                if(!StringUtil.isNullOrEmpty(contact.getAccountType())){
                    values.put("account_type", contact.getAccountType());
                }else{
                    values.put("account_type", "LocalPhoneBook");
                }

                values.put("visible", "1");

                db.insert("Contact", null, values);
                // The cleared ContentValues is reused for the next contact. Email is put only when
                // some address is found, so without this clear one contact's email would carry
                // over to a later contact that has none.
                values.clear();
                insertUmsContactBean(db, contact);
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            dbHelper.free();
        }

    }

    /**
     * Unlike insertContactByPatch, this does not look up existing UMS data for matching numbers.
     * Converted ContactData rows go straight to insertUmsContactDataForFirstLogin. Account fields
     * are stored as given, without the "LocalPhoneBook" default.
     */
    public synchronized void insertContactByPatchForFirstLogin(List<ContactBean> contactList){
        if(contactList == null || contactList.size() < 1){
            return;
        }
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            for (ContactBean contact : contactList) {
                // 联系人表添加数据
                values.put("ContactID", Long.valueOf(contact.getPeopleId()));
                values.put("UserID", AASManager.getInstence().getUserInfo().getUserid());
                values.put("SimpleSortKey", contact.getSimpleSortKey());
                values.put("DisplayName", contact.getDisplayName());
                if(!StringUtil.isNullOrEmpty(contact.getEmailMain())){
                    values.put("email", contact.getEmailMain());
                }else if(!StringUtil.isNullOrEmpty(contact.getEmailHome())){
                    values.put("email", contact.getEmailHome());
                }else if(!StringUtil.isNullOrEmpty(contact.getEmailWork())){
                    values.put("email", contact.getEmailWork());
                }else if(contact.getEmailOther() != null && contact.getEmailOther().size() > 0){
                    if(!StringUtil.isNullOrEmpty((String) contact.getEmailOther().get(0))){
                        values.put("email", (String) contact.getEmailOther().get(0));
                    }else{
                        Log.i("");
                    }
                }
                values.put("UserID", contact.getUserId());
                values.put("ServerContactID", contact.getServerContactId());
                values.put("GroupID", contact.getGroupId());
                values.put("NewGroupID", contact.getNewGroupId());
                values.put("HashCode", contact.getHashCode());
                values.put("MemHashCode", contact.getMemHashCode());
                if(!StringUtil.isNullOrEmpty(contact.getNumberMain())){
                    values.put("PrimaryPhone", contact.getNumberMain());
                }else {
                    values.put("PrimaryPhone", getNumberMainFromOtherType(contact));
                }
                values.put("LastCommunicateTime", contact.getLastCommunicateTime());
                values.put("MyProfileID", AASManager.getInstence().getUserInfo().getUserid());
                values.put("version", contact.getVersion());
                values.put("favorite", 0);
                if(!StringUtil.isNullOrEmpty(contact.getSyncType())){
                    values.put("syncType", contact.getSyncType());
                }else{
                    values.put("syncType", 0);
                }
                values.put("account_name", contact.getAccountName());
                values.put("account_type", contact.getAccountType());
                values.put("visible", "1");
                db.insert("Contact", null, values);
                values.clear();

                //联系人Data表添加数据
                {
                    List<ContactData> contactdatalist = convertContactBeanToContactData(contact);
                    if(contactdatalist != null && contactdatalist.size() > 0){
                        insertUmsContactDataForFirstLogin(db, contactdatalist);
                    }
                }
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            dbHelper.free();
        }

    }

    /*
	 * 增加一个联系人,使用profile时候的数据
	 * */
    public synchronized long insertContactForProfile(ContactBean contact){
        long insertIndex = 0;
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        if(contact == null){
            dbHelper.free();
            return -1;
        }
        try {
            db.beginTransaction();
            LogUtil.i("ContactDbHelper","[insertContactForProfile] RAW_CONTACT_ID: " + contact.getPeopleId() +
                    " contact.getDisplayName() " + contact.getDisplayName());
            ContentValues values = new ContentValues();
            values.put("ContactID", Long.valueOf(contact.getPeopleId()));
            values.put("SimpleSortKey", contact.getSimpleSortKey());
            values.put("DisplayName", contact.getDisplayName());

            // num is computed every time but is used only when getNumberMain is empty.
            String num = getMain(contact.getmPhoneList(), 2);
            if(!StringUtil.isNullOrEmpty(contact.getNumberMain())){
                values.put("PrimaryPhone", contact.getNumberMain());
            }else {
                values.put("PrimaryPhone", num);
            }

            String email = getMain(contact.getmEmailList(), 4);
            if(!StringUtil.isNullOrEmpty(email)){
                values.put("email", email);
            }

            values.put("UserID", contact.getUserId());
            values.put("ServerContactID", contact.getServerContactId());
            values.put("GroupID", contact.getGroupId());
            values.put("NewGroupID", contact.getNewGroupId());
            values.put("HashCode", contact.getHashCode());
            values.put("MemHashCode", contact.getMemHashCode());
            values.put("LastCommunicateTime", contact.getLastCommunicateTime());
            values.put("MyProfileID", AASManager.getInstence().getUserInfo().getUserid());
            values.put("version", contact.getVersion());
            values.put("favorite", 0);
            values.put("avatarhandler", "0");
            values.put("account_name",contact.getAccountName());
            values.put("account_type",contact.getAccountType());
            values.put("visible", "1");
            if(!StringUtil.isNullOrEmpty(contact.getSyncType())){
                values.put("syncType", contact.getSyncType());
            }else {
                values.put("syncType", 0);
            }
            // This is called before insertUmsContactBean, so any change it makes to contact is
            // seen when the ContactData rows are derived.
            getPhoneDataFromMethodList(contact);
            insertIndex = db.insert("Contact", null, values);
            insertUmsContactBean(db, contact);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            dbHelper.free();
        }

        return insertIndex;
    }

    /**
     * For each number of the contact, looks up ContactData rows already stored under this profile
     * with the same normalized number. If it is a RalroVik number, copies the first match's user
     * id, photo URL and free text onto the new row. Lookups run before this contact's own rows are
     * inserted, so only earlier rows can match, including contacts inserted earlier in the same
     * batch transaction. Uses the caller's db and opens no transaction of its own. Expects a
     * non-null list from convertContactBeanToContactData.
     */
    public synchronized void insertUmsContactBean(SQLiteDatabase db, ContactBean contactbean){
        List<ContactData> contactdatalist = convertContactBeanToContactData(contactbean);
        LogUtil.i("ContactDbHelper", " updateUmsContactDataForPhonebook RUN IN ");
        boolean foundUmsUser = false;
        for (int i = 0; i < contactdatalist.size(); i++) {
            ContactData dBcontactdata = contactdatalist.get(i);
            // The lookup key is the number after standeNumber and then
            // CountryCodeUtil.getStrandNumber. The Data1 value written later keeps the number as
            // given.
            String sNumber = CountryCodeUtil.getStrandNumber(standeNumber(dBcontactdata.getData1_number()));
            if (CountryCodeUtil.isRalroVikNumber(sNumber)) {
                // Copy the UMS data already stored for the same number
                List<ContactData> samedatalist = queryContactDataFromNum(db, sNumber);
                if (samedatalist.size() > 0) {
                    // Only the first matching row is copied, even when several stored rows share
                    // the number.
                    contactdatalist.get(i).setData2_userid(samedatalist.get(0).getData2_userid());
                    contactdatalist.get(i).setData3_photourl(samedatalist.get(0).getData3_photourl());
                    contactdatalist.get(i).setData4_freetext(samedatalist.get(0).getData4_freetext());
                    if(!StringUtil.isNullOrEmpty(samedatalist.get(0).getData2_userid())){
                        foundUmsUser = true;
                    }
                }
            }
        }
        if (contactdatalist != null && contactdatalist.size() > 0){
            insertUmsContactData(db, contactdatalist);
        }
        // refreshCABContact runs only when at least one copied user id was non-empty.
        if(foundUmsUser)
            refreshCABContact(contactdatalist, db);
    }

    /**
     * Inserts every entry that has a number into the ContactData table.
     * @param db
     * @param contactdatalist
     */
    public synchronized void insertUmsContactData(SQLiteDatabase db, List<ContactData> contactdatalist){
        try {
            ContentValues values = new ContentValues();
            for (int i = 0; i < contactdatalist.size(); i++) {
                ContactData contactdata = contactdatalist.get(i);
                if (contactdata.getData1_number() != null){
                    values.put("ContactID", contactdata.getRaw_contact_id());
                    values.put("PhoneType", contactdata.getPhone_type());
                    values.put("MyProfileID", AASManager.getInstence().getUserInfo().getUserid());
                    values.put("Data1", contactdata.getData1_number());
                    values.put("Data2", contactdata.getData2_userid());
                    values.put("Data3", contactdata.getData3_photourl());
                    values.put("Data4", contactdata.getData4_freetext());
                    values.put("formated_number", contactdata.getFormatedNumber());
                    db.insert("ContactData", null, values);
                }
                values.clear();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

}
