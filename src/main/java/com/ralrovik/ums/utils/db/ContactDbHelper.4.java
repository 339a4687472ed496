package com.ralrovik.ums.utils.db;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.google.analytics.tracking.android.Log;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.Base64Util;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.PimInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

public class ContactDbHelper {

    private EntryDbHelper dbHelper = null;

    
    public synchronized byte[] getContactPhotoByte(long contactId) {
        byte[] contactPhotoByte = null;
        Cursor c = null;
        StringBuilder sb = new StringBuilder();
        sb.append("deleted = '0' and mimetype='vnd.android.cursor.item/photo'");
        sb.append(" and _id =?");
        try {
            // Matches the raw contact _id against the photo row. data15 holds the photo blob.
            c = RalroVikDroid.getContext().getContentResolver().query(ContactsContract.RawContactsEntity.CONTENT_URI,
                    new String[]{"data15"},
                    sb.toString(),
                    new String[]{String.valueOf(contactId)}, null);
            if (c.moveToFirst()) {
                contactPhotoByte = c.getBlob(c
                        .getColumnIndex("data15"));
                if (contactPhotoByte != null && contactPhotoByte.length > 0) {
                	// The limit passed is 20 * 1024 = 20480 bytes. An empty or null blob is
                	// returned without compression.
                	int maxPhotoSize = 20*1024;
                    contactPhotoByte = Base64Util.compressBytes(contactPhotoByte,maxPhotoSize);
                }
            }
        } catch (Exception e) {
            // Any failure returns null, the same result as a contact without a photo.
            Log.i("");
        } finally {
            if (c != null)
                c.close();
        }
        return contactPhotoByte;
    }

    public synchronized ContactBean getContactProfileById(long peopleId) {
    	ContactBean cb = null;
    	List<ContactBean> infos = PimInfo.getContactsById(RalroVikDroid.getContext(), peopleId);
    	if(infos != null && infos.size() > 0) {
    		cb = infos.get(0);
    	}
    	// The local Contact row only adds fields to the bean from PimInfo. If no row is found or
    	// the query fails, that bean is still returned as it is.
    	if (cb == null) {
    		return null;
    	}
    	
        Cursor c = null;
        String sql = "SELECT x.GroupID, x.NewGroupID, g.name, g1.name AS NewGroupName, x.snsTypeImg, x.headImgFilename, x.signature, x.UserID FROM Contact x " +
                "LEFT JOIN FriendGroup g ON g.GroupID=x.GroupID " +
                "LEFT JOIN FriendGroup g1 ON g1.GroupID=x.NewGroupID " +
                "WHERE x.ContactID=? AND (x.ServerContactID!=? OR x.ServerContactID IS NULL) AND x.MyProfileID=?";
        try {
            SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
            c = db.rawQuery(sql, new String[]{String.valueOf(peopleId), "ClientDelete", AASManager.getInstence().getUserInfo().getUserid()});
            if (c != null && c.moveToFirst()) {
                // NewGroupID takes precedence over GroupID. If both are empty the group is "0",
                // which gets the default group name resource.
                String gid = !StringUtil.isNullOrEmpty(c.getString(c.getColumnIndex("GroupID"))) ? c.getString(c.getColumnIndex("GroupID")) : "0";
                cb.setGroupId(!StringUtil.isNullOrEmpty(c.getString(c.getColumnIndex("NewGroupID"))) ? c.getString(c.getColumnIndex("NewGroupID")) : gid);
                
                if(cb.getGroupId().equals("0")) {
                	cb.setGroupName(RalroVikDroid.getContext().getResources().getString(R.string.name_group));
                } else {
                	// The name of NewGroupID's group is preferred. Otherwise the name joined on
                	// GroupID is used.
                	cb.setGroupName(!StringUtil.isNullOrEmpty(c.getString(c.getColumnIndex("NewGroupName"))) ? c.getString(c.getColumnIndex("NewGroupName")) : c.getString(c.getColumnIndex("name")));
                }
                String snsTypeImg = c.getString(c.getColumnIndex("snsTypeImg"));
                String headImgFilename = c.getString(c.getColumnIndex("headImgFilename"));
                // The SNS type and head image are set only as a pair, never one without the other.
                if (!StringUtil.isNullOrEmpty(snsTypeImg) && !StringUtil.isNullOrEmpty(headImgFilename)) {
                    cb.setShowSnsType(snsTypeImg);
                    cb.setShowFileName(headImgFilename);
              }
                cb.setSignature("");
                cb.setUserId(c.getString(c.getColumnIndex("UserID")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return cb;

    }

    public synchronized ContactBean getContactProfileById(long peopleId, SQLiteDatabase db) {
        ContactBean cb = null;
        Cursor c = null;
        String sql = "SELECT x.*, g.name, g1.name AS NewGroupName FROM Contact x " +
                "LEFT JOIN FriendGroup g ON g.GroupID=x.GroupID " +
                "LEFT JOIN FriendGroup g1 ON g1.GroupID=x.NewGroupID " +
                "WHERE x.ContactID=? AND (x.ServerContactID!=? OR x.ServerContactID IS NULL) AND x.MyProfileID=?";
        try {
            c = db.rawQuery(sql, new String[]{String.valueOf(peopleId), "ClientDelete", AASManager.getInstence().getUserInfo().getUserid()});
            if (c != null && c.moveToFirst()) {
               
            	// Returns null when no matching row exists. This overload works on the caller's
            	// database and does not open its own.
            	cb = parseContactProfile(c, db);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return cb;

    }

    public synchronized List<ContactBean> getCreatContacts(int uploadType) {
        String pids = null;
        Cursor c = null;
        String sql = "SELECT * FROM Contact WHERE MyProfileID=? AND SYNCTYPE=?";
        try {
            SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
            c = db.rawQuery(sql, new String[]{AASManager.getInstence().getUserInfo().getUserid(), String.valueOf(uploadType)});
            if (c != null && c.moveToFirst()) {
                pids = parserPeopleid(c);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Returns null when no rows match or the query fails. Otherwise names and phones are read
        // from PimInfo for the collected ids.
        return pids == null ? null : PimInfo.getContactNamesAndPhones(RalroVikDroid.getContext(), pids);
    }

    /**
     * Not synchronized. Returns "" when no row is found, but null when the column itself is null.
     */
    public String getDbAvatarHandler(SQLiteDatabase db, String contactId) {
        String value = "";
        Cursor c = null;
        try {
            c = db.query("Contact", new String[]{"avatarhandler"}, "ContactID=? AND MyProfileID=?",
                    new String[]{String.valueOf(contactId), AASManager.getInstence().getUserInfo().getUserid()}, null, null, null);
            if (c.moveToFirst()) {
                value = c.getString(c.getColumnIndex("avatarhandler"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return value;
    }

    public synchronized List<ContactBean> getDisplayListByGroupId(String groupId) {
        List<ContactBean> cbList = null;
        Cursor c = null;
        // A contact is in the group if NewGroupID matches, or if GroupID matches and NewGroupID is
        // null. NewGroupID overrides the original group.
        String sql = "SELECT * FROM Contact WHERE (NewGroupID=? OR (GroupID=? AND NewGroupID IS NULL)) AND (ServerContactID !=? OR ServerContactID IS NULL) AND MyProfileID=? ORDER BY SimpleSortKey ASC ";
        try {
            SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
            c = db.rawQuery(sql, new String[]{groupId, groupId, "ClientDelete", AASManager.getInstence().getUserInfo().getUserid()});
            if (c != null && c.moveToFirst()) {
                cbList = parseDisplayContact(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	 if(c != null) {
             	c.close();
             }
        }
        // Null, not an empty list, when nothing matches.
        return cbList;
    }

    /**
     * Retrieve Emails
     *
     * @param contactId
     */
    public synchronized List<String> getEmailsByContactId(long contactId) {
        Cursor cursor = null;
        List<String> emails = null;
        ContentResolver cr = RalroVikDroid.getContext().getContentResolver();
        try {
            cursor = cr.query(ContactsContract.RawContactsEntity.CONTENT_URI,
                    new String[]{
                            "data1"},
                    "deleted = '0' and _id=? and mimetype='vnd.android.cursor.item/email_v2'",
                    new String[]{String.valueOf(contactId)}, null);
            // Null when no email rows exist. The list may still be empty if every value is blank.
            if (cursor != null && cursor.moveToFirst()) {
                emails = new ArrayList<String>();
                do {
                    String email = cursor.getString(cursor.getColumnIndex("data1"));
                    if (!StringUtil.isNullOrEmpty(email))
                        emails.add(email);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return emails;
    }


    /**
     * Returns the favorite flag of the contact, 0 if not found.
     * @param peopleId
     * @return
     */
    public int getFavoriteByContactId(long peopleId) {
        int isFavorite = 0;
        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
            c = db.query("Contact", null, "ContactID=? AND MyProfileID=?", new String[]{String.valueOf(peopleId), AASManager.getInstence().getUserInfo().getUserid()}, null, null, null);
            if (c != null && c.moveToFirst()) {
                isFavorite = c.getInt(c.getColumnIndex("favorite"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isFavorite;

    }
    /**
     * Fills the map with the first row position of each index letter; other initials go under "#".
     * @param positions
     * @param words
     */
    public synchronized void getFirstPos(LinkedHashMap<String,Integer> positions,String words) {
        if(null==positions) {
            return;
        }
        Cursor c = null;
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT _id");
        sb.append(",");
        sb.append("SimpleSortKey");
        sb.append(",");
        sb.append("DisplayName");
        sb.append(" FROM ");
        sb.append("Contact");
        sb.append(" WHERE ");
        sb.append("MyProfileID");
        sb.append("=? AND (");
        sb.append("ServerContactID");
        sb.append(" !=? OR ");
        sb.append("ServerContactID");
        sb.append(" IS NULL) ");
        sb.append(" AND (");
        sb.append("SimpleSortKey");
        sb.append(" is not null and trim(");
        sb.append("SimpleSortKey");
        sb.append(")!=''");
        sb.append(")");
        boolean searchOn=!StringUtil.isNullOrEmpty(words);
        if(searchOn){

            //the formated words must from search key
            words=PimInfo.getSimpleSortKeyByDisplay(words);
            LogUtil.e("ContactDbHelper","words:"+words);
            sb.append(" AND (");
            // A term can't match both this and the all-digits test, so at most two extra "like"
            // clauses are added.
            if(words.matches(".*@.*")) {
                sb.append("email");
                sb.append(" like ?");
                sb.append(" or ");
            }
            if(words.matches("\\d+")) {
                sb.append("PrimaryPhone");
                sb.append(" like ?");
                sb.append(" or ");
            }
            sb.append("SimpleSortKey");
            sb.append(" like ?");

            sb.append(")");
        }
        sb.append(" ORDER BY ");
        sb.append("SimpleSortKey");
        sb.append(" ASC ");
        // The outer query keeps one row per upper-cased first letter of SimpleSortKey. Each row
        // carries the smallest rowid in that group, ordered by rowid, so the groups come out in
        // list order.
        String sql = "SELECT min(rowid), upper(substr(SimpleSortKey,1,1)) as a FROM ( " + sb.toString() + " ) group by a order by rowid ";
        try {
            SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
            // Four values are always bound, whatever the number of placeholders built above. When
            // no search is on, words is still used here as it stands.
            c = db.rawQuery(sql, new String[]{ AASManager.getInstence().getUserInfo().getUserid(), "ClientDelete","%"+words+"%","%"+words+"%"});
            if (c.moveToFirst()) {
                do {
                    // The 1-based rowid becomes a 0-based list position, so 5 becomes 4.
                    int rowid = c.getInt(0) - 1;
                    String simplesortkey = c.getString(1);
                    char alphbet = 0;
                    if (!StringUtil.isNullOrEmpty(simplesortkey)) {
                        alphbet = simplesortkey.charAt(0);
                    }
                    int count = alphbet;
                    String language=Locale.getDefault().getLanguage();
                    // For "zh" and "en" only A–Z (codes 65–90) get their own index entry. Any
                    // other language uses Cyrillic capitals instead, and Latin initials fall under
                    // "#".
                    if (language.equals("zh")||language.equals("en")){
                        if(count >= 65 && count <= 90) {
                            positions.put(String.valueOf(alphbet),rowid );
                        } else {
                            // "#" keeps the first non-letter group met, which has the lowest
                            // rowid, because later groups must not move it down the list.
                            if(positions.get("#") == null) {
                                positions.put("#", rowid);
                            }
                        }
                    }
                    else {
                        // Cyrillic capitals
                        if (count >= 1040 && count <= 1071) {
                            positions.put(String.valueOf(alphbet), rowid);
                        } else {
                            if (positions.get("#") == null) {
                                positions.put("#", rowid);
                            }
                        }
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
    }



    public synchronized String getFormatedPhoById(final String cId) {
        String pho = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
            c = db.query("ContactData", null, "ContactID = ? AND MY_PROFILE_ID = ?", new String[]{cId, AASManager.getInstence().getUserInfo().getUserid()}, null, null, null);
            if (c != null && c.moveToFirst()) {
                // The column is read by position 13 because the projection is null. Reordering the
                // ContactData columns changes which value is returned.
                pho=c.getString(13);
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return pho;
    }


    /**
     * get ServerContactIDs by group ids
     *
     * @param groupId
     * @param newGroupId
     * @return
     */
    public synchronized List<String> getGuidBySync(String groupId, String newGroupId) {
        List<String> guids = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
            // Both ids must match exactly. A row with a NULL NewGroupID never matches "=?".
            c = db.query("Contact", new String[]{"ServerContactID"}, "GroupID=? AND " +
                    "NewGroupID=? AND " +
                    "MyProfileID=?", new String[]{groupId, newGroupId, AASManager.getInstence().getUserInfo().getUserid()}, null, null, null);
            if (c.moveToFirst()) {
                guids = new ArrayList<String>();
                while (!c.isAfterLast()) {
                    guids.add(c.getString(c.getColumnIndex("ServerContactID")));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Null is returned both on error and when no rows match.
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return guids;
    }

    /**
     * Lists local ids of this profile's rows that have a HashCode but no ServerContactID. Returns
     * null when there are none.
     */
    public synchronized List<String> getLuidByIsNullGuid() {
        List<String> ids = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
            c = db.query("Contact", new String[]{"ContactID"},
                    "ServerContactID IS NULL AND " +
                    "MyProfileID=? AND " +
                    "HashCode IS NOT NULL",
                    new String[]{AASManager.getInstence().getUserInfo().getUserid()}, null, null, null);
            if (c.moveToFirst()) {
                ids = new ArrayList<String>();
                while (!c.isAfterLast()) {
                    ids.add(c.getString(c.getColumnIndex("ContactID")));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ids;
    }


}
