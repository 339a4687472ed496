package com.ralrovik.ums.utils.db;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactData;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.SimpleContactBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes the Contact and ContactData tables. Most statements limit rows to MyProfileID
 * equal to the user id from AASManager, so one profile never sees another's rows. Write methods
 * call dbHelper.free() when done; read methods only close their cursor.
 */
public class ContactDbHelper {

    private EntryDbHelper dbHelper = null;

    /**
     * Maps ContactID to MemHashCode for the current profile, skipping rows with no hash. Returns
     * null, not an empty map, both when no row matches and when the query throws, so callers must
     * check for null. If a ContactID repeats, the later row wins.
     */
    public synchronized Map<Long, Long> readMemCrcMap() {
        SQLiteDatabase db = this.dbHelper.getReadOnlySQLiteDatabase();
        Cursor c = null;
        try {
            Long ContactID;
            Long MemHashCode;
            c = db.query("Contact", new String[]{"ContactID", "MemHashCode"}, "MemHashCode IS NOT NULL AND MyProfileID=?", new String[]{AASManager.getInstence().getUserInfo().getUserid()}, null, null, null);
            if (c.moveToFirst()) {
                Map<Long, Long> map = new HashMap<Long, Long>();
                while (!c.isAfterLast()) {
                    ContactID = Long.valueOf(c.getLong(c.getColumnIndex("ContactID")));
                    MemHashCode = Long.valueOf(c.getLong(c.getColumnIndex("MemHashCode")));
                    map.put(ContactID, MemHashCode);
                    c.moveToNext();
                }
                Map<Long, Long> map2 = map;
                return map2;
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    // Picks the UMS data of the first number with a user id, preferring type 2, then 1, then 3, then 7.
    public void refreshCABContact(List<ContactData> contactdatalist, SQLiteDatabase db) {

        String dataphotourl = null;
        String datanote = null;
        String datauserid = null;
        String datanum = null;

        boolean priflag = false;
        boolean homeflag = false;
        boolean workflag = false;

        for (int j = 0; j < contactdatalist.size(); j++) {
            ContactData datacontactData = contactdatalist.get(j);
            if (datacontactData.getPhone_type().equals("2")
                    && datacontactData.getData2_userid() != null) {
                dataphotourl = datacontactData.getData3_photourl();
                datanote = datacontactData.getData4_freetext();
                datauserid = datacontactData.getData2_userid();
                datanum = datacontactData.getData1_number();
                priflag = true;
            }
            if (datacontactData.getPhone_type().equals("1")
                    && datacontactData.getData2_userid() != null) {
                if (!priflag) {
                    dataphotourl = datacontactData.getData3_photourl();
                    datanote = datacontactData.getData4_freetext();
                    datauserid = datacontactData.getData2_userid();
                    datanum = datacontactData.getData1_number();
                }
                homeflag = true;
            }
            if (datacontactData.getPhone_type().equals("3")
                    && datacontactData.getData2_userid() != null) {
                if (!homeflag && !priflag) {
                    dataphotourl = datacontactData.getData3_photourl();
                    datanote = datacontactData.getData4_freetext();
                    datauserid = datacontactData.getData2_userid();
                    datanum = datacontactData.getData1_number();
                }
                workflag = true;
            }
            if (datacontactData.getPhone_type().equals("7")
                    && datacontactData.getData2_userid() != null) {
                if (!homeflag && !workflag && !priflag) {
                    dataphotourl = datacontactData.getData3_photourl();
                    datanote = datacontactData.getData4_freetext();
                    datauserid = datacontactData.getData2_userid();
                    datanum = datacontactData.getData1_number();
                }
            }

        }
        // With no free text, the chosen number is shown as the note. If no entry had a user id,
        // every value stays null and the profile is cleared.
        if (StringUtil.isNullOrEmpty(datanote)) {
            datanote = datanum;
        }

        String avatarhandler = ContactDbHelper
                .getInstance(RalroVikDroid.getContext()).getDbAvatarHandler(db,
                        contactdatalist.get(0).getRaw_contact_id());

        ContactDbHelper.getInstance(RalroVikDroid.getContext())
                .updateUMSProfileByContactId(db,
                        contactdatalist.get(0).getRaw_contact_id(),
                        dataphotourl, datanote, null, datauserid,
                        avatarhandler, datanum);

    }

    /**
     * Clears the server id to an empty string and sets syncType to 1 for the contact. Failures are
     * only printed.
     */
    public synchronized void resverServerContactIdById(long peopleId) {
        try {
            ContentValues values = new ContentValues();
            values.put("ServerContactID", "");
            values.put("syncType", 1);

            SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
            db.update("Contact", values,  "ContactID=?",  new String[] { String.valueOf(peopleId) });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.free();
        }
    }

    /**
     * Returns contact ids whose linked friend's sort key, data1 or display name contains the key.
     * The result is never null and is empty on no match or on error. A null key becomes the text
     * "null", and any % or _ in the key acts as a LIKE wildcard.
     */
    public synchronized List<String> searchLinkContactID(String key) {
        List<String> retList = new ArrayList<String>();

        Cursor c = null;
        String sql = "select tb1.contact_id as cid from third_friend_link tb1 left join third_service_friend tb2" + " where tb1.third_friend_id = tb2.third_friend_id and tb2.myprofile_id = ?" + " and (tb2.friend_simple_sortkey like ? or" + " tb2.data1 like ? or " + " tb2.friend_display_name like ?)";
        try {
            // For example, key "ann" gives "%ann%", which also matches "Joanna".
            String pattern = "%" + key + "%";
            c = this.dbHelper.getReadOnlySQLiteDatabase().rawQuery(sql, new String[]{AASManager.getInstence().getUserInfo().getUserid(), pattern, pattern, pattern});
            if ((c != null) && (c.moveToFirst())) {
                do {
                    String cid = c.getString(0);

                    retList.add(cid);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }

        }
        return retList;
    }

    /**
     * True only if every space-separated word of the query is the prefix of some word of the name,
     * ignoring case and word order. For example, "jo sm" matches "John Smith" but "ohn" does not.
     * An empty word or name gives false. Extra spaces give empty tokens, which match any name
     * word, so "jo  sm" still matches.
     */
    public boolean judgeNameContains(String word, String displayName) {
        if ((TextUtils.isEmpty(word)) || (TextUtils.isEmpty(displayName))) {
            return false;
        }
        String[] wordArray = word.toUpperCase().split(" ");
        String[] displayNameArray = displayName.toUpperCase().split(" ");

        for (int i = 0; i < wordArray.length; i++) {
            boolean wordFlag = false;
            for (int j = 0; j < displayNameArray.length; j++) {
                if (displayNameArray[j].startsWith(wordArray[i])) {
                    wordFlag = true;
                    break;
                }
            }
            if (!wordFlag) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null word returns null; otherwise the list is never null. Ids are de-duplicated, and
     * negative ids are dropped. Ids from the data1 substring pass come before ids from the name
     * pass. A failure in the first pass does not stop the second.
     */
    public List<Long> searchSystemContact(String word) {
        List<Long> list = new ArrayList<Long>();
        Cursor c = null;
        if (word == null) {
            list = null;
            return list;
        }
        try {
            // data1 matches case-insensitively as a substring of any data row, e.g. a phone number
            // or e-mail.
            c = RalroVikDroid
                    .getContext()
                    .getContentResolver()
                    .query(ContactsContract.Data.CONTENT_URI, new String[]{"raw_contact_id"},
                            "data1 like ? collate nocase", new String[]{"%" + word
                            + "%"}, null);
            if ((c != null) && (c.moveToFirst())) {
                do {
                    Long id = Long.valueOf(c.getLong(0));

                    if ((id.longValue() > -1L) && (!list.contains(id))) {
                        list.add(id);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        try {
            // No selection here, so every data row is read and the name check runs in Java,
            // because judgeNameContains needs per-word prefix matching.
            c = RalroVikDroid
                    .getContext()
                    .getContentResolver()
                    .query(ContactsContract.Data.CONTENT_URI,
                            new String[]{"raw_contact_id",
                                    "display_name"}, null, null,
                            null);
            if ((c != null) && (c.moveToFirst())) {
                do {
                    Long id = Long.valueOf(c.getLong(0));

                    if ((judgeNameContains(word, c.getString(1)))
                            && (id.longValue() > -1L)
                            && (!list.contains(id))) {
                        list.add(id);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return list;
    }

    /**
     * The cursor must be on a row and include every named column, or getColumnIndex returns -1.
     * ContactID must hold digits, or Long.parseLong throws NumberFormatException. The signature is
     * always reset to empty.
     */
    public void setContactBaseFields(Cursor cur, ContactBean contact) {
        contact.setPeopleId(Long.parseLong(cur.getString(cur
                .getColumnIndex("ContactID"))));
        contact.setSimpleSortKey(StringUtil.getString(cur.getString(cur
                .getColumnIndex("SimpleSortKey"))));
        contact.setDisplayName(StringUtil.getString(cur.getString(cur
                .getColumnIndex("DisplayName"))));
        contact.setEmailMain(StringUtil.getString(cur.getString(cur
                .getColumnIndex("email"))));
        contact.setServerContactId(cur.getString(cur
                .getColumnIndex("ServerContactID")));

        contact.setShowFileName(StringUtil.getString(cur.getString(cur
                .getColumnIndex("headImgFilename"))));
        contact.setShowSnsType(StringUtil.getString(cur.getString(cur
                .getColumnIndex("snsTypeImg"))));

        contact.setPhotoUrl(StringUtil.getString(cur.getString(cur
                .getColumnIndex("headImgServerUrl"))));

        // The group id prefers NewGroupID, then GroupID, then "0" when both are null or empty.
        String s = StringUtil.isNullOrEmpty(cur.getString(cur
                .getColumnIndex("GroupID"))) ? "0" : cur.getString(cur
                .getColumnIndex("GroupID"));

        contact.setGroupId(StringUtil.isNullOrEmpty(cur.getString(cur
                .getColumnIndex("NewGroupID"))) ? s : cur.getString(cur
                .getColumnIndex("NewGroupID")));
        contact.setUserId(cur.getString(cur.getColumnIndex("UserID")));

        contact.setHashCode(cur.getString(cur.getColumnIndex("HashCode")));
        contact.setMemHashCode(cur.getString(cur.getColumnIndex("MemHashCode")));
        contact.setNumberMain(cur.getString(cur.getColumnIndex("PrimaryPhone")));
        contact.setLastCommunicateTime(cur.getString(cur
                .getColumnIndex("LastCommunicateTime")));
        contact.setUmsPhoteUrl(cur.getString(cur.getColumnIndex("umsPhoteUrl")));
        contact.setShowFileName(StringUtil.getString(cur.getString(cur
                .getColumnIndex("headImgFilename"))));
        contact.setShowSnsType(StringUtil.getString(cur.getString(cur
                .getColumnIndex("snsTypeImg"))));

        contact.setRelServerContactId(cur.getString(cur
                .getColumnIndex("relServerContactId")));
        contact.setSignature("");
        contact.setSyncType(cur.getString(cur.getColumnIndex("syncType")));

    }

    /**
     * Same mapping as for ContactBean, limited to the fields the simple bean holds, with the same
     * group id fallback.
     */
    public void setContactBaseFields(Cursor cur, SimpleContactBean contact) {
        contact.setPeopleId(Long.parseLong(cur.getString(cur
                .getColumnIndex("ContactID"))));
        String sortKey = StringUtil.getString(cur.getString(cur
                .getColumnIndex("SimpleSortKey")));
        contact.setSimpleSortKey(sortKey);
        contact.setDisplayName(StringUtil.getString(cur.getString(cur
                .getColumnIndex("DisplayName"))));
        contact.setEmailMain(StringUtil.getString(cur.getString(cur
                .getColumnIndex("email"))));
        String curGroupId = cur.getString(cur.getColumnIndex("GroupID"));
        String s = StringUtil.isNullOrEmpty(curGroupId) ? "0" : curGroupId;
        String curNewGroupId = cur.getString(cur.getColumnIndex("NewGroupID"));
        contact.setGroupId(StringUtil.isNullOrEmpty(curNewGroupId) ? s
                : curNewGroupId);
        contact.setUserId(cur.getString(cur.getColumnIndex("UserID")));

        contact.setNumberMain(cur.getString(cur.getColumnIndex("PrimaryPhone")));

        contact.showFileName = StringUtil.getString(cur.getString(cur
                .getColumnIndex("headImgFilename")));
        contact.showSnsType = StringUtil.getString(cur.getString(cur
                .getColumnIndex("snsTypeImg")));
        contact.setSignature("");

    }

    /**
     * Data1 to Data4 carry number, user id, photo URL and free text. refreshCABContact and the
     * updata methods rely on this order.
     */
    public void setContactData(Cursor cur, ContactData contactdata) {
        contactdata.setData_id(cur.getLong(cur.getColumnIndex("_ID")));
        contactdata.setRaw_contact_id(cur.getString(cur
                .getColumnIndex("ContactID")));
        contactdata.setPhone_type(cur.getString(cur.getColumnIndex("PhoneType")));
        contactdata.setType_sort(cur.getString(cur.getColumnIndex("TypeSort")));
        contactdata.setMy_profile_id(cur.getString(cur
                .getColumnIndex("MyProfileID")));
        contactdata.setData1_number(cur.getString(cur.getColumnIndex("Data1")));
        contactdata.setData2_userid(cur.getString(cur.getColumnIndex("Data2")));
        contactdata.setData3_photourl(cur.getString(cur.getColumnIndex("Data3")));
        contactdata.setData4_freetext(cur.getString(cur.getColumnIndex("Data4")));
        contactdata.setData5(cur.getString(cur.getColumnIndex("Data5")));
        contactdata.setData6(cur.getString(cur.getColumnIndex("Data6")));
        contactdata.setData7(cur.getString(cur.getColumnIndex("Data7")));
        contactdata.setData8(cur.getString(cur.getColumnIndex("Data8")));
        contactdata.setFormatedNumber(cur.getString(cur.getColumnIndex("formated_number")));

    }

    /**
     * Updates user id, photo and note on every data row of the profile whose number matches. A
     * null user id leaves Data2 as it is. Any exception skips setTransactionSuccessful, so
     * endTransaction rolls the update back.
     */
    public synchronized void updataUmsContactDataForProfile(
            ContactData contactdata) {
        SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
        try {
            db.beginTransaction();
            // The number is matched with and without the +7 prefix and with the 8 prefix.
            String numbertype_del7 = null;
            String numbertype_add8 = null;
            // +7 is expected at the start, since substring(2) drops the first two characters. For
            // example, "+79161234567" gives "9161234567" and "89161234567", and "9161234567" gives
            // "+79161234567" and "89161234567".
            if (contactdata.getData1_number().contains("+7")) {
                numbertype_del7 = contactdata.getData1_number().substring(2);
                numbertype_add8 = "8" + numbertype_del7;
            } else {
                numbertype_del7 = "+7" + contactdata.getData1_number();
                numbertype_add8 = "8" + contactdata.getData1_number();
            }
            LogUtil.i("ContactDbHelper",
                    "contactdata.getData1_number() = " + contactdata.getData1_number() + " numbertype_del7" + numbertype_del7 + " numbertype_add8" + numbertype_add8);
            ContentValues values = new ContentValues();
            if (contactdata.getData2_userid() != null) {
                values.put("Data2", contactdata.getData2_userid());
            }
            values.put("Data3", contactdata.getData3_photourl());
            values.put("Data4", contactdata.getData4_freetext());
            db.update("ContactData", values, "MyProfileID=? AND (Data1=? OR Data1=? OR Data1=?)", new String[]{AASManager.getInstence().getUserInfo().getUserid(), contactdata.getData1_number(), numbertype_del7, numbertype_add8});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            this.dbHelper.free();
        }
    }

    /**
     * Unlike the profile update, Data2 is always written, so a null user id clears it. Rows also
     * match when formated_number equals the number as given.
     */
    public synchronized void updataUmsContactDataForSubscribe(ContactData contactdata) {
        SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
        try {
            db.beginTransaction();
            String numbertype_del7 = null;
            String numbertype_add8 = null;
            if (contactdata.getData1_number().contains("+7")) {
                numbertype_del7 = contactdata.getData1_number().substring(2);
                numbertype_add8 = "8" + numbertype_del7;
            } else {
                numbertype_del7 = "+7" + contactdata.getData1_number();
                numbertype_add8 = "8" + contactdata.getData1_number();
            }
            LogUtil.i("ContactDbHelper",
                    "contactdata.getData1_number() = " + contactdata.getData1_number() + " numbertype_del7" + numbertype_del7 + " numbertype_add8" + numbertype_add8);
            ContentValues values = new ContentValues();

            values.put("Data2", contactdata.getData2_userid());
            values.put("Data3", contactdata.getData3_photourl());
            values.put("Data4", contactdata.getData4_freetext());
            db.update("ContactData", values, "MyProfileID=? AND (Data1=? OR Data1=? OR Data1=? OR formated_number=? )", new String[]{AASManager.getInstence().getUserInfo().getUserid(), contactdata.getData1_number(), numbertype_del7, numbertype_add8, contactdata.getData1_number()});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            this.dbHelper.free();
        }
    }
    /**
     * Same matching as the subscribe update. The incoming user id, photo and note overwrite the
     * stored ones, even when null.
     */
    public synchronized void updataUmsContactDataForUnsbscribe(ContactData contactdata) {
        SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
        try {
            db.beginTransaction();
            String numbertype_del7 = null;
            String numbertype_add8 = null;
            if (contactdata.getData1_number().contains("+7")) {
                numbertype_del7 = contactdata.getData1_number().substring(2);
                numbertype_add8 = "8" + numbertype_del7;
            } else {
                numbertype_del7 = "+7" + contactdata.getData1_number();
                numbertype_add8 = "8" + contactdata.getData1_number();
            }
            LogUtil.i("ContactDbHelper",
                    "contactdata.getData1_number() = " + contactdata.getData1_number() + " numbertype_del7" + numbertype_del7 + " numbertype_add8" + numbertype_add8);
            ContentValues values = new ContentValues();

            values.put("Data2", contactdata.getData2_userid());
            values.put("Data3", contactdata.getData3_photourl());
            values.put("Data4", contactdata.getData4_freetext());
            db.update("ContactData", values, "MyProfileID=? AND (Data1=? OR Data1=? OR Data1=? OR formated_number=? )", new String[]{AASManager.getInstence().getUserInfo().getUserid(), contactdata.getData1_number(), numbertype_del7, numbertype_add8, contactdata.getData1_number()});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            this.dbHelper.free();
        }
    }
    /**
     * Only the current profile's row with this ContactID is changed; errors are printed and
     * ignored.
     */
    public void updateAvatarHandler(String contactId, String avatarhandler) {
        SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("avatarhandler", avatarhandler);
            db.update("Contact", values, "MyProfileID=? AND ContactID=?", new String[]{
                    AASManager.getInstence().getUserInfo().getUserid(), contactId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.dbHelper.free();
        }
    }

    /**
     * The Contact row and updateUmsContactBeanForPhonebook share one transaction, so a failure in
     * either leaves both tables unchanged.
     */
    public synchronized void updateContactById(ContactBean contact) {
        SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("SimpleSortKey", contact.getSimpleSortKey());
            if (!StringUtil.isNullOrEmpty(contact.getNumberMain())) {
                values.put("PrimaryPhone", contact.getNumberMain());
            } else {
                // With no main number, the stored primary phone comes from
                // getNumberMainFromOtherType.
                values.put("PrimaryPhone", getNumberMainFromOtherType(contact));
            }
            values.put("DisplayName", contact.getDisplayName());
            // The stored e-mail is the first non-empty one of main, home, work and the first two
            // "other" entries. If none is set, it becomes an empty string, not null.
            if (!StringUtil.isNullOrEmpty(contact.getEmailMain())) {
                values.put("email", contact.getEmailMain());
            } else if (!StringUtil.isNullOrEmpty(contact.getEmailHome())) {
                values.put("email", contact.getEmailHome());
            } else if (!StringUtil.isNullOrEmpty(contact.getEmailWork())) {
                values.put("email", contact.getEmailWork());
            } else if ((contact.getEmailOther() != null) && (contact.getEmailOther().size() > 0)) {
                if (!StringUtil.isNullOrEmpty((String) contact.getEmailOther().get(0))) {
                    values.put("email", (String) contact.getEmailOther().get(0));
                } else if (contact.getEmailOther().size() > 1) {
                    if (!StringUtil.isNullOrEmpty((String) contact.getEmailOther().get(1)))
                        values.put("email", (String) contact.getEmailOther().get(1));
                    else
                        values.put("email", "");
                } else {
                    values.put("email", "");
                }
            } else {
                values.put("email", "");
            }

            values.put("version", contact.getVersion());
            // An empty sync type is stored as 0.
            if (!StringUtil.isNullOrEmpty(contact.getSyncType())) {
                values.put("syncType", contact.getSyncType());
            } else {
                values.put("syncType", 0);
            }

            db.update("Contact", values, "ContactID=? AND MyProfileID=?", new String[]{String.valueOf(contact
                    .getPeopleId()), AASManager.getInstence().getUserInfo().getUserid()});

            updateUmsContactBeanForPhonebook(db, contact);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            this.dbHelper.free();
        }
    }

}
