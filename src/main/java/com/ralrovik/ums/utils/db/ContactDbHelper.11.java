package com.ralrovik.ums.utils.db;
import android.content.ContentValues;
import android.database.Cursor;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.contact.model.Friend;
import com.ralrovik.ums.contact.model.GroupMembership;
import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.image.ContactImageInfoCache;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.CRCInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactData;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.SimpleContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.PimInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class ContactDbHelper {
    /**
     * Every method that takes no database argument gets one from this field and frees it
     * afterwards, so it must be set before use.
     */
    private EntryDbHelper dbHelper = null;

    /**
     * 根据电话簿的联系人修改UMS
     */
    public synchronized void updateUmsContactBeanForPhonebook(SQLiteDatabase db, ContactBean contactbean) {
        // No usable contact data means the contact's old rows are deleted and its UserID cleared
        // instead of rebuilt.
        List<ContactData> contactdatalist = convertContactBeanToContactData(contactbean);
        if (contactdatalist == null || contactdatalist.size() <= 0) {
            deleteContact(db, String.valueOf(contactbean.getPeopleId()));
            updateContactInfoToEmpty(db, String.valueOf(contactbean.getPeopleId()));
        } else {
            updateUmsContactDataForPhonebook(db, contactdatalist);
        }
    }

    /**
     * 根据电话簿的联系人修改UMS
     */
    public synchronized void updateUmsContactDataForPhonebook(SQLiteDatabase db,
            List<ContactData> contactdatalist) {
        LogUtil.i("ContactDbHelper", " updateUmsContactDataForPhonebook RUN IN ");
        boolean needSyncUmsImage = false;
        for (int i = 0; i < contactdatalist.size(); i++) {
            ContactData dBcontactdata = contactdatalist.get(i);
            String number = dBcontactdata.getData1_number();
            // Local numbers are first given the "+7" form, then CountryCodeUtil normalises them,
            // so the lookup below compares like with like.
            number = CountryCodeUtil.getStrandNumber(standeNumber(number));

            if (CountryCodeUtil.isRalroVikNumber(number)) {
                // 如果是meagfone号码的话用 电话查询出 userid, imageurl, freetext
                List<ContactData> samedatalist = queryContactDataFromNum(db, number);

                if (samedatalist.size() > 0) {
                    contactdatalist.get(i).setData2_userid(samedatalist.get(0).getData2_userid());
                    contactdatalist.get(i).setData3_photourl(samedatalist.get(0).getData3_photourl());
                    contactdatalist.get(i).setData4_freetext(samedatalist.get(0).getData4_freetext());
                    // An image refresh is needed only when some number matched a stored row with a
                    // non-empty user id.
                    if (!StringUtil.isNullOrEmpty(samedatalist.get(0).getData2_userid())) {
                        needSyncUmsImage = true;
                    }
                }
            }
        }
        // 删除旧的联系人数据并清空 UserID
        deleteContact(db, contactdatalist.get(0).getRaw_contact_id());
        updateContactInfoToEmpty(db, contactdatalist.get(0).getRaw_contact_id());
        // 重新插入联系人数据
        insertUmsContactData(db, contactdatalist);
        if (needSyncUmsImage) {
            // 根据电话簿 更新 CAB
            refreshCABContact(contactdatalist, db);
        }
        LogUtil.i("ContactDbHelper", " updateUmsContactDataForPhonebook RUN END ");
    }

    /**
     * 用contactID和uid更新头像
     */
    public synchronized void updateUMSProfileByContactId(SQLiteDatabase db, String contactID, String PhotoUrl,
            String signature, String time, String uid) {

        try {
            LogUtil.i("ContactDbHelper", "updateUMSProfileByContactId contactId is " + contactID + " userId " + uid
                    + " photoUrl is " + PhotoUrl + " signature is " + signature);
            ContentValues values = new ContentValues();

            // Null or empty values are written as "" so that old values are cleared rather than
            // kept.
            if (!StringUtil.isNullOrEmpty(PhotoUrl)) {
                values.put("umsPhoteUrl", PhotoUrl);
            } else {
                values.put("umsPhoteUrl", "");
            }

            if (!StringUtil.isNullOrEmpty(time)) {
                values.put("timestamp", time);
            } else {
                values.put("timestamp", "");
            }

            if (!StringUtil.isNullOrEmpty(uid)) {
                values.put("UserID", uid);
            } else {
                values.put("UserID", "");
            }

            if (values.size() > 0) {
                // The match is limited to rows of the signed-in user's profile, so contacts stored
                // for other profiles are never touched.
                db.update("Contact", values, "MyProfileID" + "=? AND "
                        + "ContactID" + "=?",
                        new String[] { AASManager.getInstence().getUserInfo().getUserid(), contactID });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用contactID和uid更新头像
     */
    public synchronized void updateUMSProfileByContactId(SQLiteDatabase db, String contactID, String PhotoUrl,
            String signature, String time, String uid, String isAuto, String number) {

        int result = 0;
        boolean isUpImageCache = false;// 是否改头像地址更新图片缓存
        try {
            LogUtil.i("ContactDbHelper", "updateUMSProfileByContactId contactId is " + contactID + " userId " + uid
                    + " photoUrl is " + PhotoUrl + " signature is " + signature);
            ContentValues values = new ContentValues();

            if (!StringUtil.isNullOrEmpty(PhotoUrl)) {
                values.put("umsPhoteUrl", PhotoUrl);
            } else {
                values.put("umsPhoteUrl", "");
            }
            // 判断是否此contact是自动生成的，如果是则不更新此cotnact的图片
            // isAuto: 1自动生成，0不会
            if (!"1".equals(isAuto) && !StringUtil.isNullOrEmpty(PhotoUrl)) {
                isUpImageCache = true;
                values.put("headImgServerUrl", PhotoUrl);

                values.put("snsTypeImg", "ums");
                // The file name joins the contact's uid and the signed-in user's id with "a". For
                // example, uid "123" and own id "456" give "123a456".
                String filename = uid + "a" + AASManager.getInstence().getUserInfo().getUserid();
                values.put("headImgFilename", filename);
            }

            // Unlike the first overload, an empty number or time leaves those columns unchanged
            // instead of blanking them.
            if (!StringUtil.isNullOrEmpty(number)) {
                values.put("PrimaryPhone", number);
            }

            if (!StringUtil.isNullOrEmpty(time)) {
                values.put("timestamp", time);
            }

            if (!StringUtil.isNullOrEmpty(uid)) {
                values.put("UserID", uid);
            } else {
                values.put("UserID", "");
            }

            if (values.size() > 0) {
                result = db.update("Contact", values, "MyProfileID" + "=? AND "
                        + "ContactID" + "=?",
                        new String[] { AASManager.getInstence().getUserInfo().getUserid(), contactID });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The image loader is refreshed only when a row was really updated; result stays 0 if the
        // update threw.
        if (result > 0) {
            ImageLoader.getInstance().updateUMSImageByContactId(contactID, PhotoUrl, "", uid, isUpImageCache, db);
        }
    }

    /**
     * 用contactID和uid更新头像
     */
    public synchronized void updateUMSProfileByContactId(String contactID, String PhotoUrl, String signature,
            String time, String uid, String isAuto, String oldUrl) {
        // Defaults isStandUserId to true.
        updateUMSProfileByContactId(contactID, PhotoUrl, signature, time, uid, isAuto, oldUrl, true);
    }

    /**
     * 用contactID和uid更新头像
     */
    public synchronized void updateUMSProfileByContactId(String contactId, String PhotoUrl, String signature,
            String time, String uid, String isAuto, String oldUrl, boolean isStandUserId) {
        int result = 0;
        boolean isUpImageCache = false;// 是否改头像地址更新图片缓存
        boolean isDelFile = false;// 头像地址是否有变化
        SQLiteDatabase db =dbHelper.getSQLiteDatabase();

        try {
            LogUtil.i("ContactDbHelper", "updateUMSProfileByContactId contactId is " + contactId + " userId " + uid
                    + " photoUrl is " + PhotoUrl + " signature is " + signature);
            ContentValues values = new ContentValues();

            if (!StringUtil.isNullOrEmpty(PhotoUrl)) {
                values.put("umsPhoteUrl", PhotoUrl);
            } else {
                values.put("umsPhoteUrl", "");
            }
            // A null or differing oldUrl counts as a change. An unchanged url skips rewriting the
            // head image columns and tells the image loader not to delete the cached file.
            if (!StringUtil.isNullOrEmpty(PhotoUrl) && !PhotoUrl.equals(oldUrl)) {
                isDelFile = true;
            }
            // 判断是否此contact是自动生成的，如果是则不更新此cotnact的图片
            // isAuto: 1自动生成，0不会
            if (!"1".equals(isAuto) && isDelFile) {
                isUpImageCache = true;
                values.put("headImgServerUrl", PhotoUrl);

                values.put("snsTypeImg", "ums");
                String filename = uid + "a" + AASManager.getInstence().getUserInfo().getUserid();
                values.put("headImgFilename", filename);
            }

            if (!StringUtil.isNullOrEmpty(time)) {
                values.put("timestamp", time);
            }

            if (!StringUtil.isNullOrEmpty(uid)) {
                values.put("UserID", uid);
            } else {
                values.put("UserID", "");
            }

            if (values.size() > 0) {
                result = db.update("Contact", values, "MyProfileID" + "=? AND "
                        + "ContactID" + "=?",
                        new String[] { AASManager.getInstence().getUserInfo().getUserid(), contactId });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	dbHelper.free();
        }

        // Runs after the database has been freed, and only when a row matched. Chat notice
        // messages follow the same new url and uid.
        if (result > 0) {
            ImageLoader.getInstance().updateUMSImageByContactId(contactId, PhotoUrl, "", uid, isUpImageCache,
                    isDelFile);
            //更新聊天记录中的的通知消息
            MessageDbHelper.getInstance().updateNoticedMsg(contactId, PhotoUrl, uid, isStandUserId);
        }
    }

    /***
     * UMS 批量同步联系人时 修改联系人的 UserID
     * @param ContactID
     * @param UserID
     */
    public synchronized void updateUserIdById(long ContactID, String UserID) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        try{
            if (!StringUtil.isNullOrEmpty(UserID)) {
                values.put("UserID", UserID);
            }
            db.update("Contact", values, "ContactID" + "=?", new String[] {
                String.valueOf(ContactID)
   });
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            dbHelper.free();
        }

    }

    /***
     * UMS 批量同步联系人时 修改联系人的 UserID
     * @param UserID
     * @param PrimaryPhone
     */
    public synchronized void updateUserIdByPrimaryPhone(String UserID, String PrimaryPhone) {

        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        try {
            ContentValues values = new ContentValues();
            // Returning inside try still runs the finally block, so the database obtained above is
            // always freed.
            if (StringUtil.isNullOrEmpty(UserID)) {
                return;
            }
            values.put("UserID", UserID);

            // The code is found anywhere in the number, but the first two characters are always
            // cut. This fits a two-character prefix such as "+7": "+79161234567" gives
            // "9161234567", the form compared against PrimaryPhone.
            if (PrimaryPhone.indexOf(SettingManager.getInstance().getCountryCode()) != -1) {
                PrimaryPhone = PrimaryPhone.substring(2);
            }

            db.update("Contact", values, "PrimaryPhone" + "=?", new String[] { PrimaryPhone });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	dbHelper.free();
        }
    }

    /**
     * 通过服务器ContactId 更新联系人的 userId
     * @param RcsserverContactId
     * @param RcsUserId
     * @param db
     */
    public synchronized void updateUserIdByServerContactId(String RcsserverContactId, String RcsUserId, SQLiteDatabase db) {
        try {
            ContentValues values = new ContentValues();
            if (!StringUtil.isNullOrEmpty(RcsUserId)) {
                values.put("UserID", RcsUserId);
            }

            // Runs on the caller's database and neither frees it nor starts a transaction.
            // updateUserIdField wraps calls to it in a single transaction.
            db.update("Contact", values, "ServerContactID" + "=?", new String[] {
                    RcsserverContactId });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 通过服务器ContactId 更新客户端 UserId
     * @param collections
     */
    public synchronized void updateUserIdField(Map<String, String> collections) {
        try {
            if (collections == null || collections.size() <= 0) {
                return;
            }

            SQLiteDatabase db = dbHelper.getSQLiteDatabase();
            try {
                // All updates share one transaction. If any of them throws,
                // setTransactionSuccessful is skipped and endTransaction rolls back the whole
                // batch.
                db.beginTransaction();
                for (Map.Entry<String, String> entry : collections.entrySet()) {
                    updateUserIdByServerContactId(entry.getKey(), entry.getValue(), db);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                dbHelper.free();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空号码不在好友列表中的联系人的 UserID
     * @param list
     */
    public synchronized void updateUserIdToEmpty(List<Friend> list) {
        ContentValues values = new ContentValues();
        values.put("UserID", "");
        // One placeholder per friend. Three friends give "PrimaryPhone NOT IN(?,?,?)", with
        // arselect filled in the same order.
        String strselect = "PrimaryPhone" + " NOT IN(";

        String[] arselect = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            if (i != list.size() - 1) {
                strselect = strselect + "?,";
            } else {
                strselect = strselect + "?)";
            }
            // The backslash escapes the leading "+" for the regex, so a code of "+7" becomes the
            // pattern "\+7". Every occurrence is removed, not only a prefix: "+79161234567" gives
            // "9161234567".
            if (list.get(i).getMobileNum().getPhone().indexOf(SettingManager.getInstance().getCountryCode()) != -1) {
                arselect[i] = list.get(i).getMobileNum().getPhone()
                        .replaceAll("\\" + SettingManager.getInstance().getCountryCode(), "");
            } else {
                arselect[i] = list.get(i).getMobileNum().getPhone();
            }
        }
        try {
            dbHelper.getSQLiteDatabase().update("Contact", values, strselect, arselect);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	dbHelper.free();
        }
    }
    
    /**
     * 从 Home、Work、WorkMobile、Other 号码中依次取最后一个非空号码作为主号码，
     * 后面的类型覆盖前面的类型。
     */
    private String getNumberMainFromOtherType(ContactBean contact) {
        // Returns null when none of the four number lists has a non-empty entry.
        String number = null;

        if (contact.getNumberHome().size() > 0) {
            for (int i = 0; i < contact.getNumberHome().size(); i++) {
                if (!StringUtil.isNullOrEmpty((String) contact.getNumberHome().get(i))) {
                    number = (String) contact.getNumberHome().get(i);
                }
            }
        }

        if (contact.getNumberWork().size() > 0) {
            for (int i = 0; i < contact.getNumberWork().size(); i++) {
                if (!StringUtil.isNullOrEmpty((String) contact.getNumberWork().get(i))) {
                    number = (String) contact.getNumberWork().get(i);
                }
            }
        }

        if (contact.getNumberWorkMobile().size() > 0) {
            for (int i = 0; i < contact.getNumberWorkMobile().size(); i++) {
                if (!StringUtil.isNullOrEmpty((String) contact.getNumberWorkMobile().get(i))) {
                    number = (String) contact.getNumberWorkMobile().get(i);
                }
            }
        }
        if (contact.getNumberOther().size() > 0) {
            for (int i = 0; i < contact.getNumberOther().size(); i++) {
                if (!StringUtil.isNullOrEmpty((String) contact.getNumberOther().get(i))) {
                    number = (String) contact.getNumberOther().get(i);
                }
            }
        }
        return number;
    }

    /**
     * 生成按 SimpleSortKey 排序的联系人查询语句，可按关键字过滤
     * @param words
     * @return
     */
    private String getOrderContactSql(String words) {
        StringBuffer sb = new StringBuffer();

        sb.append("SELECT * ");
        sb.append("FROM ").append("Contact");
        sb.append(" WHERE ");
        sb.append("MyProfileID").append("=?");
        sb.append(" AND (");
        // NULL ServerContactID is listed separately because "!= ?" is never true for NULL in SQL,
        // so those rows would otherwise drop out.
        sb.append("ServerContactID").append(" !=? OR ").append("ServerContactID").append(
                " IS NULL");
        sb.append(") ");

        // Contacts whose sort key is null or blank are left out of the result.
        sb.append(" AND (").append("SimpleSortKey");
        sb.append(" is not null and trim(").append("SimpleSortKey").append(")!=''").append(
                ")");

        if (!StringUtil.isNullOrEmpty(words)) {
            String newWords = PimInfo.getSimpleSortKeyByDisplay(words);
            LogUtil.e("ContactDbHelper", "words:" + newWords);

            sb.append(" AND (");

            // The number of placeholders varies. Bind MyProfileID, ServerContactID, then the email
            // pattern if the converted words contain "@", then the phone pattern if they are all
            // digits, then the sort key pattern. That gives three, four or five arguments. The
            // tests use the converted words, not the raw input.
            if (newWords.matches(".*@.*")) {
                sb.append("email");
                sb.append(" like ?");
                sb.append(" or ");
            }

            if (newWords.matches("\\d+")) {
                sb.append("PrimaryPhone");
                sb.append(" like ?");
                sb.append(" or ");
            }
            sb.append("SimpleSortKey");
            sb.append(" like ?").append(")");
        }

        sb.append(" ORDER BY ");
        sb.append("SimpleSortKey");
        sb.append(" ASC ");
        return sb.toString();
    }
    
    private List<ContactBean> parseContact(Cursor cur) {
        try {
            List<ContactBean> res = new ArrayList<ContactBean>();

            // The cursor must already be on its first row. Unlike parseCRC, this method leaves the
            // cursor open and returns null on any error instead of a partial list.
            while (!cur.isAfterLast()) {
                ContactBean c = new ContactBean();

                setContactBaseFields(cur, c);
                res.add(c);
                cur.moveToNext();
            }
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    private SimpleContactBean parseContactForImage(Cursor cur) {
        SimpleContactBean c = new SimpleContactBean();
        // Columns are read by position: 0 id, 1 sns type, 2 file name, 3 photo url, 5 user id, 6
        // display name. Column 4 is not read and the signature is always "". The id must be
        // numeric or parseLong throws.
        c.setPeopleId(Long.parseLong(cur.getString(0)));
        c.showSnsType = StringUtil.getString(cur.getString(1));
        c.showFileName = StringUtil.getString(cur.getString(2));
        c.setPhotoUrl(StringUtil.getString(cur.getString(3)));
        c.setSignature("");
        c.setUserId(cur.getString(5));
        c.setDisplayName(cur.getString(6));
        
        return c;
    }
    
    /**
     * 解析游标中的 ContactID 与 HashCode，结束后关闭游标
     * @param cur
     */
    private synchronized List<CRCInfo> parseCRC(Cursor cur) {
        // The list is created before the loop, so an error returns the rows read so far rather
        // than null. The cursor is closed in every case.
        List<CRCInfo> list = null;
        try {
            list = new ArrayList<CRCInfo>();
            while (!cur.isAfterLast()) {
                CRCInfo crcInfo = new CRCInfo();
                crcInfo.setStrUid(cur.getString(cur.getColumnIndex("ContactID")));
                crcInfo.setStrCRC(cur.getString(cur.getColumnIndex("HashCode")));
                list.add(crcInfo);
                cur.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return list;
    }

    /**
     * 解析GroupMembership表
     */
    private List<GroupMembership> parseGroupMembership(Cursor cur) {
        try {
            List<GroupMembership> res = new ArrayList<GroupMembership>();
            while (!cur.isAfterLast()) {
                // 这个字段可能为 null
                String groupId = cur.getString(cur.getColumnIndex("GroupID"));
                boolean groupIdBoolean = StringUtil.isNullOrEmpty(groupId);
                groupId = groupIdBoolean ? "0" : cur.getString(cur.getColumnIndex("GroupID"));
                // 这字段也可能为 null 但是过会要如果为 null 要返回 0
                String newGroupId = cur.getString(cur.getColumnIndex("NewGroupID"));
                boolean newGroupIdBoolean = StringUtil.isNullOrEmpty(newGroupId);
                newGroupId = newGroupIdBoolean ? "0" : cur.getString(cur.getColumnIndex("NewGroupID"));

                GroupMembership membership = new GroupMembership();
                membership.setGroupId(groupId);
                membership.setNewGroupId(newGroupId);
               
                List<String> serverContactIds = getGuidBySync(groupId, newGroupId);
                membership.setServerContactIds(serverContactIds);
                
                res.add(membership);
                cur.moveToNext();
            }
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    // 解析游标中的 ContactID 与 MemHashCode，出错时返回 null，结束后关闭游标
    private synchronized List<CRCInfo> parseMemCRC(Cursor cur) {
        // Returns null on error, unlike parseCRC. The cursor is always closed.
        try {
            List<CRCInfo> list = new ArrayList<CRCInfo>();
            while (!cur.isAfterLast()) {
                CRCInfo crcInfo = new CRCInfo();
                crcInfo.setStrUid(cur.getString(cur.getColumnIndex("ContactID")));
                crcInfo.setStrCRC(cur.getString(cur.getColumnIndex("MemHashCode")));
                list.add(crcInfo);
                cur.moveToNext();
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return null;
    }

    // 解析游标中的 ServerContactID -> UserID 映射
    private Map<String, String> parseUserId(Cursor cur) {
        try {
            Map<String, String> res = new HashMap<String, String>();
            while (!cur.isAfterLast()) {
                String serverContactId = cur.getString(cur.getColumnIndex("ServerContactID"));
                String userId = cur.getString(cur.getColumnIndex("UserID"));
                // If two rows share a ServerContactID, the later row's UserID wins.
                res.put(serverContactId, userId);
                cur.moveToNext();
            }
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 用于转换手机通迅录里的手机号码，使之符合现在的规范
     */
    private String standeNumber(String number) {
        // Examples: "89161234567" becomes "+79161234567", "9161234567" becomes "+79161234567", and
        // anything already containing "+7" is kept as is. Null or empty input gives "".
        String rnumber = "";
        if (!StringUtil.isNullOrEmpty(number)) {
            if (number != null && number.contains("+7")) {
                rnumber = number;
            } else if (number != null && number.charAt(0) == '8') {
                rnumber = "+7" + number.substring(1);
            } else if (number != null) {
                rnumber = "+7" + number;
            }

            LogUtil.i("ContactDbHelper", " rnumber = " + rnumber);
        }

        return rnumber;
    }

    /**
     * 清空联系人的 UserID，更新成功时移除其图片信息缓存
     * @param PeopleId
     */
    private void updateContactInfoToEmpty(SQLiteDatabase db, String PeopleId) {
        try {
            ContentValues values = new ContentValues();
            values.put("UserID", "");
           
            int result = db.update("Contact", values,
                    "ContactID" + "=? AND " + "MyProfileID" + "=?",
                    new String[] { PeopleId, AASManager.getInstence().getUserInfo().getUserid() });
            // The cached image info is dropped only when a row was cleared. A PeopleId that is not
            // numeric throws, and the exception is caught and printed below.
            if (result > 0) {
                ContactImageInfoCache.getInstance().remove(Long.parseLong(PeopleId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
