/*
 * Stores and queries the app's copy of address-book contacts in two tables of an SQLCipher
 * SQLiteDatabase. Contact holds one row per contact per signed-in profile, and ContactData holds
 * one row per phone number, linked through ContactID. Nearly every statement is scoped to the
 * current user id from AASManager through MyProfileID. A contact is soft-deleted by writing the
 * ClientDelete text into ServerContactID, usually together with syncType 3, and the read queries
 * filter that marker out. Writes through the shared EntryDbHelper are mostly followed by free(),
 * while methods taking an SQLiteDatabase argument join the caller's transaction and leave
 * releasing it to that caller. Phone numbers flow from a ContactBean through
 * convertContactBeanToContactData into ContactData rows; numbers accepted by CountryCodeUtil's
 * check copy the user id, photo URL and free text already stored for the same normalized number,
 * and refreshCABContact then writes the best of these onto the Contact row.
 */
package com.ralrovik.ums.utils.db;
import android.content.ContentValues;
import android.content.Context;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;
import android.database.Cursor;
import com.ralrovik.ums.R;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.SimpleContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.PimInfo;
import android.accounts.Account;
import android.provider.ContactsContract;
import com.google.analytics.tracking.android.Log;
import com.ralrovik.ums.contact.logic.ContactMergeLogic;
import com.ralrovik.ums.onebox.model.ContactIdAndNameInfoBean;
import android.content.ContentResolver;
import com.ralrovik.ums.utils.Base64Util;
import java.util.LinkedHashMap;
import java.util.Locale;
import com.ralrovik.ums.contact.model.Friend;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import com.ralrovik.ums.contact.model.GroupMembership;
import com.ralrovik.ums.onebox.model.ReceiverInfo;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import com.ralrovik.ums.more.setting.utils.ContactUtil;
import com.ralrovik.ums.onebox.model.MatchBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.CRCInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactSyncInfo;
import com.ralrovik.ums.utils.transport.syncml.logic.SyncContactManager;
import java.util.HashMap;
import android.text.TextUtils;
import com.ralrovik.ums.contact.ui.ThirdPartFriendActivity;
import com.ralrovik.ums.utils.image.ContactImageInfoCache;
import com.ralrovik.ums.utils.image.ImageLoader;
import java.util.Iterator;
import java.util.Map.Entry;
import com.ralrovik.ums.utils.SettingManager;

/**
 * This class provides a way to save, delete and load contacts from the database.
 * 
 */

public class ContactDbHelper {
   
    /**
     * ContactData column read back by setContactData into ContactData.setType_sort; the insert
     * methods in this class do not fill it.
     */
    public static final String TYPE_SORT = "TypeSort";

    /**
     * Autoincrement row key of Contact. It differs from RAW_CONTACT_ID, the ContactID text column
     * holding the address-book raw contact id, which is the column almost every query here matches
     * on.
     */
    public static final String CONTACT_ID = "_id";
    /**
     * Shared by both tables: in ContactData it links each number row to its Contact row. Both
     * columns are TEXT, so ids are bound as String.valueOf(long) and compared as text.
     */
    public static final String RAW_CONTACT_ID = "ContactID";
    /**
     * Sort key used to order lists and to build the first-letter index in getFirstPos; the schema
     * gives it the LOCALIZED collation.
     */
    public static final String SIMPLE_SORT_KEY = "SimpleSortKey";
    public static final String DISPLAY_NAME = "DisplayName";
    public static final String EMAIL = "email";
    /**
     * Holds the server's id for a contact, the empty string after resverServerContactIdById, or
     * the DELETED_FLAG text when the contact is soft-deleted.
     */
    public static final String SERVER_CONTACT_ID = "ServerContactID";
    /**
     * Not a column but a value: writing this text into ServerContactID marks a row deleted, and
     * the read queries drop it with "ServerContactID != ? OR ServerContactID IS NULL".
     */
    public static final String DELETED_FLAG = "ClientDelete";
    /**
     * Id of the service user matched to the contact through one of its numbers; written as the
     * empty string when cleared, so readers test for empty as well as NULL.
     */
    public static final String USER_ID = "UserID";
    /**
     * Confirmed group of the contact; the text "0" is the default group, which the profile readers
     * name from the name_group string resource.
     */
    public static final String GROUP_ID = "GroupID";
    /**
     * Pending group. When set it takes precedence over GroupID, as setContactBaseFields and the
     * group queries resolve the effective group as NewGroupID, else GroupID, else "0".
     */
    public static final String NEW_GROUP_ID = "NewGroupID";
    /**
     * Main number shown for a contact; inserts fill it from the bean's main number or, failing
     * that, from getNumberMainFromOtherType.
     */
    public static final String PRIMARY_PHONE = "PrimaryPhone";
    /**
     * Stored as TEXT, so getRecentContactList orders by it as text, which follows numeric order
     * only while the values have equal length.
     */
    public static final String LAST_COMMUNICATE_TIME = "LastCommunicateTime";
    public static final String SNS_TYPE_IMG = "snsTypeImg";
    public static final String AVATARHANDLER = "avatarhandler";
    public static final String HEAD_IMG_FILENAME = "headImgFilename";
    public static final String HEADIMGSERVERURL = "headImgServerUrl";
    /**
     * Id of the signed-in user that owns the row; nearly every method binds AASManager's current
     * user id here so several accounts can share the same tables.
     */
    public static final String MY_PROFILE_ID = "MyProfileID";
    public static final String UMS_PHOTO_URL="umsPhoteUrl";
    public static final String RELATION_SERVER_CONTACTID = "relServerContactId";
    /**
     * Written by the updateUMSProfileByContactId variants from their time argument.
     */
    public static final String UMS_TIME_STAMP="timestamp";
    public static final String SIGNATURE = "signature";
    /**
     * Contact version text, read for sync by readAllContactsVersion and also overwritten by
     * updatePhotoVersion.
     */
    public static final String VERSION="version";
    /**
     * Stored as text; values written in this class are 0 by default on insert, 1 by
     * resverServerContactIdById and 3 together with the ClientDelete marker.
     */
    public static final String SYNCTYPE="syncType";
    /**
     * Account of the address-book source; getContactIdByType and getServerIdByType filter on this
     * name and type pair.
     */
    public static final String ACCOUNT_TYPE = "account_type";
    public static final String ACCOUNT_NAME = "account_name";

    /**
     * Content checksums of a contact: readCrcMap uses HashCode for the CAB server type and
     * MemHashCode otherwise, and the sync-local deletes remove a row outright only when both are
     * NULL.
     */
    public static final String HASH_CODE = "HashCode";
    public static final String MEM_HASH_CODE = "MemHashCode";
    /**
     * ContactData column holding the normalized number produced in
     * convertContactBeanToContactData; the lookups by number match on it rather than on the raw
     * Data1.
     */
    public static final String FORMATED_NUMBER = "formated_number";
    public static final String CONTACT_TABLE_NAME = "Contact";

    /**
     * Autoincrement key of ContactData; setContactData copies it into ContactData.setData_id.
     */
    public static final String DATA_ID = "_ID";
    public static final String CONTACT_DATA_TABLE_NAME = "ContactData";

	//预设头像
	public static final String ATUO_AVATAR = "0";
	//设置头像
	public static final String SET_AVATAR = "1";
    
    /**
     * Holds a ContactsContract Phone.TYPE_* value as text, for example "2" for Phone.TYPE_MOBILE;
     * refreshCABContact compares these strings to rank numbers.
     */
    public static final String PHONE_TYPE = "PhoneType";
    /**
     * In ContactData rows Data1 is the number, Data2 the matched user id, Data3 the photo URL and
     * Data4 free text, as insertUmsContactData maps them; Data5 to Data8 are only read back.
     */
    public static final String DATA1 = "Data1";
    public static final String DATA2 = "Data2";
    public static final String DATA3 = "Data3";
    public static final String DATA4 = "Data4";
    public static final String DATA5 = "Data5";
    public static final String DATA6 = "Data6";
    public static final String DATA7 = "Data7";
    public static final String DATA8 = "Data8";
    
    /**
     * The one INTEGER column of Contact; inserts write 0 and updateFavoriteById switches it to the
     * given value.
     */
    public static final String FAVORITE = "favorite";
    public static final int IS_FAVORITE = 1;
    public static final int IS_NOT_FAVORITE = 0;

    /**
     * Text column; the batch and profile inserts write "1".
     */
    public static final String VISIBLE = "visible";
    public static final Long LOCAL_CONTACTS_FLAG = -1000L;
    /**
     * Written as account name and type for contacts without an account in insertContactByPatch,
     * and searched for in the type lists to switch the account filters into their local-phonebook
     * branch.
     */
    public static final String LOCAL_PHONEBOOK = "LocalPhoneBook";
    public static final String LOCAL_PHONEBOOK_SIM = "usm_sim";
    
    private static final String TAG = "ContactDbHelper";
    
    /**
     * Shared helper that hands out the database; most writing methods call free() on it when done,
     * while methods taking a db argument leave that to their caller.
     */
    private EntryDbHelper dbHelper = null;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ContactDbHelper singleton = null;
    
    private static final int ASSIC_VALUE_1040 = 1040;// Cyrillic А
    private static final int ASSIC_VALUE_1071 = 1071;// Cyrillic Я
    private static final int A_ASSIC_VALUE = 65;// A
    private static final int Z_ASSIC_VALUE = 90;// Z
    /**
     * Same size as the 20*1024 limit that getContactPhotoByte passes to Base64Util.compressBytes.
     */
    private static final int MAX_PHOTO_SIZE = 20480;

    /**
     * Schema of ContactData. Column order matters: getFormatedPhoById reads formated_number by
     * position 13 from a SELECT *, so a column added ahead of it would shift that index.
     */
    public static final String CREATE_CONTACT_DATA_TABLE = new StringBuffer().append(
            "CREATE TABLE ").append(CONTACT_DATA_TABLE_NAME)
            .append("(")
            .append(DATA_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
            .append(RAW_CONTACT_ID).append(" TEXT, ").append(PHONE_TYPE)
            .append(" TEXT, ").append(TYPE_SORT)
            .append(" TEXT, ").append(MY_PROFILE_ID)
            .append(" TEXT, ").append(DATA1)
            .append(" TEXT, ").append(DATA2).append(" TEXT, ")
            .append(DATA3).append(" TEXT, ").append(DATA4)
            .append(" TEXT, ").append(DATA5).append(" TEXT, ")
            .append(DATA6).append(" TEXT, ").append(DATA7)
            .append(" TEXT, ").append(DATA8)
            .append(" TEXT, ").append(FORMATED_NUMBER).append(" TEXT);").toString();

    /**
     * Schema of Contact. Ids, numbers and hash codes are all TEXT, so equality compares text;
     * favorite is the single INTEGER column, and LOCALIZED is Android's locale-aware collation for
     * SimpleSortKey.
     */
    public static final String CREATE_CONTACT_TABLE = new StringBuffer().append(
            "CREATE TABLE ").append(CONTACT_TABLE_NAME)
            .append("(")
            .append(CONTACT_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
            .append(RAW_CONTACT_ID).append(" TEXT, ").append(SIMPLE_SORT_KEY)
            .append(" TEXT COLLATE LOCALIZED, ").append(DISPLAY_NAME)
            .append(" TEXT, ").append(EMAIL)
            .append(" TEXT, ").append(SERVER_CONTACT_ID)
            .append(" TEXT, ").append(USER_ID).append(" TEXT, ")
            .append(GROUP_ID).append(" TEXT, ").append(NEW_GROUP_ID)
            .append(" TEXT, ").append(HASH_CODE)
            .append(" TEXT, ").append(MEM_HASH_CODE)
            .append(" TEXT, ").append(PRIMARY_PHONE)
            .append(" TEXT, ").append(LAST_COMMUNICATE_TIME)
            .append(" TEXT, ").append(SNS_TYPE_IMG).append(" TEXT, ")
            .append(HEAD_IMG_FILENAME).append(" TEXT, ").append(HEADIMGSERVERURL).append(" TEXT, ")
            .append(MY_PROFILE_ID).append(" TEXT, ").append(VERSION).append(" TEXT, ")
            .append(SYNCTYPE).append(" TEXT, ").append(SIGNATURE).append(" TEXT, ")
            .append(UMS_TIME_STAMP).append(" TEXT, ").append(RELATION_SERVER_CONTACTID).append(" TEXT, ")
            .append(UMS_PHOTO_URL).append(" TEXT, ").append(AVATARHANDLER).append(" TEXT, ")
            .append(FAVORITE).append(" INTEGER, ").append(ACCOUNT_TYPE).append(" TEXT, ")
            .append(ACCOUNT_NAME).append(" TEXT, ").append(VISIBLE).append(" TEXT);").toString();

    /**
     * Ids per statement in deleteContactByIDsBatch; with the profile id that binds 301 arguments,
     * well under SQLite's classic default of 999 host parameters.
     */
    private static final int DELETE_CONTACTS_PER_BATCH = 300;

    /**
     * Private constructor to prevent instantiation of helper class
     */
    private ContactDbHelper(Context ctx) {
        // The ctx argument is not used. The instance always takes the application context from
        // RalroVikDroid.
        this.dbHelper = EntryDbHelper.getInstance(RalroVikDroid.getContext());
    }
    
    /**
     * Lazily creates the one shared instance under the class lock, so concurrent first calls
     * cannot build two; the Context argument is ignored.
     */
    public static synchronized ContactDbHelper getInstance(final Context c) {
        if (singleton == null) {
            singleton = new ContactDbHelper(RalroVikDroid.getContext());
        }
        return singleton;
    }
   
    /**
     * Returns the data of the first entry with the given type, or the data of the first entry
     * if none matches; an empty string on a missing list or on error.
     */
    public static String getMain(ArrayList<ContactBean.ContactMethod> array ,int type) {
        // Starts empty so that a null or empty list, or an exception part way, returns the empty
        // string.
        String data = "";
        try {
            
            if(array == null || array.size() <= 0)
            {
                return data;
            }
            
            for (ContactBean.ContactMethod data2 : array)
            {
                if(StringUtil.isNullOrEmpty(data2.type))
                {
                    continue;
                }
                
                // A type that is not an integer throws NumberFormatException here; the catch below
                // then returns data as it stood, normally still the empty string.
                if(type == Integer.parseInt(data2.type))
                {
                    data = data2.data;
                    break;
                }
            }
            
            // Reached both when no type matched and when the match carried empty data; either way
            // the first entry wins. Example: entries (1, "111") and (2, "") asked for type 2 yield
            // "111".
            if(StringUtil.isNullOrEmpty(data))
            {
                // The first entry's data may itself be null, in which case null is returned.
                data = array.get(0).data;
            }
            return data;
            } catch (Exception e) {
        }

        
        return data;
    }
    
    /**
     * 需要去掉前缀和-
     * @param contactbean
     * @return
     */
    public List<ContactData> convertContactBeanToContactData(ContactBean contactbean){
    	// Builds one ContactData per non-empty number, walking the bean's typed lists in a fixed
    	// order: mobile, home, work, other, work mobile, other fax, work fax, home fax. Each entry
    	// carries the bean's people id, the matching Phone.TYPE_* as text and the cleaned number.
    	// The result is empty, not null, for a bean without numbers; callers rely on every entry
    	// sharing the contact id, since element 0 supplies it for deletes and refreshes.
    	List<ContactData> contactdatalist = new ArrayList<ContactData>();
    	//手机号码  type == 2
    	List<String> mobileList = contactbean.getNumberMobile();
    	if(mobileList != null && mobileList.size() > 0){
    		for(int i = 0; i < mobileList.size(); i++){
    			String  mobile = mobileList.get(i);
				if (!StringUtil.isNullOrEmpty(mobile)) {
        			// getReplaceAll cleans the number before storing, so Data1 holds the cleaned
        			// form rather than exactly what the bean carried.
        			mobile = CountryCodeUtil.getReplaceAll(mobile);
        			ContactData  contactdata = new ContactData();
        			contactdata.setRaw_contact_id(String.valueOf(contactbean.getPeopleId()));
        			contactdata.setPhone_type(String.valueOf(Phone.TYPE_MOBILE));
        			// Filled for completeness; insertUmsContactData writes MyProfileID from
        			// AASManager again instead of reading this field.
        			contactdata.setMy_profile_id(AASManager.getInstence().getUserInfo().getUserid());
        			contactdata.setData1_number(mobile);
					// Mobile entries keep getStrandNumber output, the same normalizer that
					// insertUmsContactBean and updateUmsContactDataForPhonebook apply before
					// querying formated_number; every other list below stores
					// getNotCountryCodeNumber output instead.
					contactdata.setFormatedNumber(CountryCodeUtil.getStrandNumber(mobile));
        			contactdatalist.add(contactdata);
    			}
    		}
    	}
    	//type == 1 家庭
    	List<String> homeList = contactbean.getNumberHome();
    	if(homeList != null && homeList.size() > 0){
    		for(int i = 0; i < homeList.size(); i++){
    			String home = homeList.get(i);
    			if(!StringUtil.isNullOrEmpty(home)){
    				home = CountryCodeUtil.getReplaceAll(home);
        			ContactData  contactdata = new ContactData();
        			contactdata.setRaw_contact_id(String.valueOf(contactbean.getPeopleId()));
        			contactdata.setPhone_type(String.valueOf(Phone.TYPE_HOME));
        			contactdata.setMy_profile_id(AASManager.getInstence().getUserInfo().getUserid());
        			contactdata.setData1_number(home);
        			// The entry is added before its formatted number is set; the list holds the
        			// same object, so the setter on the next line still reaches the stored entry.
        			contactdatalist.add(contactdata);
					contactdata.setFormatedNumber(CountryCodeUtil.getNotCountryCodeNumber(home));
    			}
    		}
    	}
    	//type == 3 工作电话
    	List<String> workList = contactbean.getNumberWork();
    	if(workList != null && workList.size() > 0){
    		for(int i = 0; i < workList.size(); i++){
    			String work = workList.get(i);
    			if(!StringUtil.isNullOrEmpty(work)){
    				work = CountryCodeUtil.getReplaceAll(work);
        			ContactData  contactdata = new ContactData();
        			contactdata.setRaw_contact_id(String.valueOf(contactbean.getPeopleId()));
        			contactdata.setPhone_type(String.valueOf(Phone.TYPE_WORK));
        			contactdata.setMy_profile_id(AASManager.getInstence().getUserInfo().getUserid());
        			contactdata.setData1_number(work);
					contactdata.setFormatedNumber(CountryCodeUtil.getNotCountryCodeNumber(work));
        			contactdatalist.add(contactdata);
    			}
    		}
    	}
    	//type == 7 其他电话
    	List<String> otherList = contactbean.getNumberOther();
    	if(otherList != null && otherList.size() > 0){
    		for(int i = 0; i < otherList.size(); i++){
				String other = otherList.get(i);
				if (!StringUtil.isNullOrEmpty(otherList.get(i))) {
					other = CountryCodeUtil.getReplaceAll(other);
        			ContactData  contactdata = new ContactData();
        			contactdata.setRaw_contact_id(String.valueOf(contactbean.getPeopleId()));
        			contactdata.setPhone_type(String.valueOf(Phone.TYPE_OTHER));
        			contactdata.setMy_profile_id(AASManager.getInstence().getUserInfo().getUserid());
        			contactdata.setData1_number(other);
					contactdata.setFormatedNumber(CountryCodeUtil.getNotCountryCodeNumber(other));
        			contactdatalist.add(contactdata);
    			}
    		}
    	}
    	//type == 17 工作移动电话
    	List<String> workMobileList = contactbean.getNumberWorkMobile();
    	if(workMobileList != null && workMobileList.size() > 0){
    		for(int i = 0; i < workMobileList.size(); i++){
    			String  workMobile = workMobileList.get(i);
				if (!StringUtil.isNullOrEmpty(workMobile)) {
        			workMobile = CountryCodeUtil.getReplaceAll(workMobile);
        			ContactData  contactdata = new ContactData();
        			contactdata.setRaw_contact_id(String.valueOf(contactbean.getPeopleId()));
        			contactdata.setPhone_type(String.valueOf(Phone.TYPE_WORK_MOBILE));
        			contactdata.setMy_profile_id(AASManager.getInstence().getUserInfo().getUserid());
        			contactdata.setData1_number(workMobile);
					contactdata.setFormatedNumber(CountryCodeUtil.getNotCountryCodeNumber(workMobile));
        			contactdatalist.add(contactdata);
    			}
    		}
    	}
    	//type == 13 其他传真
    	List<String> otherFaxList = contactbean.getNumberOtherFax();
    	if(otherFaxList != null && otherFaxList.size() > 0){
    		for(int i = 0; i < otherFaxList.size(); i++){
    			String otherFax = otherFaxList.get(i);
    			if(!StringUtil.isNullOrEmpty(otherFax)){
    				otherFax = CountryCodeUtil.getReplaceAll(otherFax);
        			ContactData  contactdata = new ContactData();
        			contactdata.setRaw_contact_id(String.valueOf(contactbean.getPeopleId()));
        			contactdata.setPhone_type(String.valueOf(Phone.TYPE_OTHER_FAX));
        			contactdata.setMy_profile_id(AASManager.getInstence().getUserInfo().getUserid());
        			contactdata.setData1_number(otherFax);
					contactdata.setFormatedNumber(CountryCodeUtil.getNotCountryCodeNumber(otherFax));
        			contactdatalist.add(contactdata);
    			}
    		}
    	}
    	//type == 4 工作传真
    	List<String> workFaxList = contactbean.getNumberFaxWork();
    	if(workFaxList != null && workFaxList.size() > 0){
    		for(int i = 0; i < workFaxList.size(); i++){
    			String workFax = workFaxList.get(i);
    			if(!StringUtil.isNullOrEmpty(workFax)){
    				workFax = CountryCodeUtil.getReplaceAll(workFax);
        			ContactData  contactdata = new ContactData();
        			contactdata.setRaw_contact_id(String.valueOf(contactbean.getPeopleId()));
        			contactdata.setPhone_type(String.valueOf(Phone.TYPE_FAX_WORK));
        			contactdata.setMy_profile_id(AASManager.getInstence().getUserInfo().getUserid());
        			contactdata.setData1_number(workFax);
					contactdata.setFormatedNumber(CountryCodeUtil.getNotCountryCodeNumber(workFax));
        			contactdatalist.add(contactdata);
    			}
    		}
    	}
    	//type == 5 家庭传真
    	List<String> homeFaxList = contactbean.getNumberFaxHome();
    	if(homeFaxList != null && homeFaxList.size() > 0){
    		for(int i = 0; i < homeFaxList.size(); i++){
    			String homeFax = homeFaxList.get(i);
    			if(!StringUtil.isNullOrEmpty(homeFax)){
    				homeFax = CountryCodeUtil.getReplaceAll(homeFax);
        			ContactData  contactdata = new ContactData();
        			contactdata.setRaw_contact_id(String.valueOf(contactbean.getPeopleId()));
        			contactdata.setPhone_type(String.valueOf(Phone.TYPE_FAX_HOME));
        			contactdata.setMy_profile_id(AASManager.getInstence().getUserInfo().getUserid());
        			contactdata.setData1_number(homeFax);
					contactdata.setFormatedNumber(CountryCodeUtil.getNotCountryCodeNumber(homeFax));
        			contactdatalist.add(contactdata);
    			}
    		}
    	}
    	return contactdatalist;
    }
    
    /**
     *  按联系人ID将contactdata分组
     * @param contactdatalist
     * @return
     */
    public Map<String,List<ContactData>> convertContactDataToContactBean(List<ContactData> contactdatalist){
    	// Groups entries by raw contact id, keeping input order within each group. Example: ids 5,
    	// 7, 5 give {5=[first, third], 7=[second]}. ConcurrentHashMap rejects null keys, so an
    	// entry without a raw contact id throws NullPointerException, and the order of the map's
    	// keys is unspecified.
    	Map<String,List<ContactData>> contactMap = new ConcurrentHashMap<String,List<ContactData>>();
    	for(int i = 0; i < contactdatalist.size(); i++){
    		ContactData contactdata = contactdatalist.get(i);
    		String rawcontactid = contactdata.getRaw_contact_id();
    		List<ContactData> info = contactMap.get(rawcontactid);
    		if(info == null){
    			info = new ArrayList<ContactData>();
    			contactMap.put(rawcontactid, info);
    			info.add(contactdata);
    		}else{
    			info.add(contactdata);
    		}
    	}
    	return contactMap;
    }

    /**
     * Removes the current user's contacts without hash codes that are already marked as deleted,
     * marks the user's remaining contacts as client-deleted and removes all of the user's contact data.
     */
    public synchronized void delALLContactBySyncLocal() {
        // Three statements run in a fixed order. The hard delete comes first so it removes only
        // rows that already had syncType 3 and no hash codes; run after the update, it would find
        // every row at syncType 3 and delete all hash-less rows.
        SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
        try {
            ContentValues cvs = new ContentValues();
            // ServerContactID gets the ClientDelete marker and syncType 3, the same pair the other
            // soft deletes in this class write.
            cvs.put(SERVER_CONTACT_ID, DELETED_FLAG);
            cvs.put(SYNCTYPE, String.valueOf(3));
            StringBuffer whereClause = null;
            whereClause = new StringBuffer().append(ContactDbHelper.MEM_HASH_CODE)
                    .append(" IS NULL AND ").append(ContactDbHelper.HASH_CODE).append(" IS NULL AND ")
                    .append(ContactDbHelper.MY_PROFILE_ID).append("=?");
            // The 3 is compared as quoted text because syncType is a TEXT column filled through
            // String.valueOf.
            whereClause.append(" AND ").append(ContactDbHelper.SYNCTYPE).append(" ='")
                       .append(3).append("'");

            db.delete(ContactDbHelper.CONTACT_TABLE_NAME, whereClause.toString(),
                    new String[] {AASManager.getInstence().getUserInfo().getUserid()});

            StringBuffer contactWhereClause = new StringBuffer().append(ContactDbHelper.MY_PROFILE_ID)
                                                                .append("=?");
            db.update(ContactDbHelper.CONTACT_TABLE_NAME, cvs, contactWhereClause.toString(),
                    new String[] {AASManager.getInstence().getUserInfo().getUserid()});

            StringBuffer contactDataWhereClause = new StringBuffer().append(ContactDbHelper.MY_PROFILE_ID)
                                                                    .append("=?");

            // All of the user's number rows go, including those of rows just marked deleted, so
            // lookups by number stop finding them.
            db.delete(ContactDbHelper.CONTACT_DATA_TABLE_NAME, contactDataWhereClause.toString(),
                    new String[] {AASManager.getInstence().getUserInfo().getUserid()});

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after an exception, releasing what getSQLiteDatabase handed out above.
            this.dbHelper.free();
        }
    }

    /**
     * Deletes all the contacts and contact data of every user.
     */
    public synchronized void deleteAllContact() {

        // Neither delete has a profile filter and there is no transaction, so a failure in the
        // second leaves Contact already emptied.
        SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();

        try {
            // Delete the contacts
            db.delete(ContactDbHelper.CONTACT_TABLE_NAME, null, null);

            // Now delete from contact data
            db.delete(ContactDbHelper.CONTACT_DATA_TABLE_NAME, null, null);
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            // Releases the DB instance
            this.dbHelper.free();
        }

    }

    /**
     * Deletes the data rows of a contact of the current user from the given database.
     * 
     * @param db
     *            Database
     * @param id
     *            Contact ID
     */
    public synchronized void deleteContact(SQLiteDatabase db, String id) {

        // Removes only the contact's ContactData rows and leaves the Contact row. It works on the
        // caller's db, opens no transaction and does not call free(), so it fits inside
        // updateUmsContactBeanForPhonebook's transaction.
        try {
            db.delete(ContactDbHelper.CONTACT_DATA_TABLE_NAME, ContactDbHelper.RAW_CONTACT_ID
                    + "=? AND " + ContactDbHelper.MY_PROFILE_ID + "=?",
                    new String[] {id, AASManager.getInstence().getUserInfo().getUserid()});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks the given contacts of the current user as client-deleted and removes their data.
     * The sync type is not used.
     * 
     * @param contacts
     *            IDs of the contacts to be removed
     */
    public synchronized void deleteContactByBatch(List<String> contacts, int syncType) {
        // The syncType argument plays no part; the clause has the form "MyProfileID =? AND
        // ContactID IN(?,?,?)" for three ids, with the user id bound first and the ids after it in
        // list order.
        StringBuffer whereClause = new StringBuffer();
        whereClause.append(ContactDbHelper.MY_PROFILE_ID).append(" =? AND ")
                   .append(ContactDbHelper.RAW_CONTACT_ID).append(" IN(");
        // One slot for the profile id plus one per contact id. Callers pass at least one id; with
        // none the loop adds nothing and the IN( list stays unclosed.
        String[] selectionArgs = new String[contacts.size() + 1];
        selectionArgs[0] = AASManager.getInstence().getUserInfo().getUserid();

        // Every slot but the last appends "?," and the last appends "?)"; example ids a and b give
        // args [uid, a, b] and the clause ending "IN(?,?)".
        for (int j = 1; j < selectionArgs.length; j++) {
            if (j != selectionArgs.length - 1) {

                whereClause.append("?,");
            }
            else {

                whereClause.append("?)");
            }
            selectionArgs[j] = contacts.get(j - 1);
        }

        // Both tables carry ContactID and MyProfileID, so one clause and one argument array serve
        // the update and the delete.
        String contactClause = whereClause.toString();
        String dataClause = whereClause.toString();

        SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();

        try {
            ContentValues cvs = new ContentValues();
            cvs.put(SERVER_CONTACT_ID, DELETED_FLAG);
            cvs.put(SYNCTYPE, String.valueOf(3));
            // 更新状态
            db.update(ContactDbHelper.CONTACT_TABLE_NAME, cvs, contactClause, selectionArgs);
            // 删除数据
            db.delete(ContactDbHelper.CONTACT_DATA_TABLE_NAME, dataClause, selectionArgs);

        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            this.dbHelper.free();
        }
    }



    /**
     * Hard-deletes Contact rows by relServerContactId for the current user; ContactData rows stay,
     * and unlike most writers here the method is not synchronized.
     */
    public void deleteContactByByServerContactId(String relid) {
        SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
        try {
            db.delete(ContactDbHelper.CONTACT_TABLE_NAME, ContactDbHelper.RELATION_SERVER_CONTACTID
                    + "=? AND " + ContactDbHelper.MY_PROFILE_ID + "=?",
                new String[] {relid, AASManager.getInstence().getUserInfo().getUserid()});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.dbHelper.free();
        }
    }

    /**
     * 根据联系人ID删除联系人
     * 
     * @param id 联系人ID
     */
    public synchronized void deleteContactById(long id) {
        // Removes the rows outright instead of writing the ClientDelete marker, so queries that
        // look for the marker will not find this contact; both deletes are scoped to the current
        // user.
        SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
        try {
            // Delete from the contacts
            db.delete(ContactDbHelper.CONTACT_TABLE_NAME, ContactDbHelper.RAW_CONTACT_ID + "=?"
                    + " AND " + ContactDbHelper.MY_PROFILE_ID + "=?",
                new String[] {String.valueOf(id),
                             AASManager.getInstence().getUserInfo().getUserid()});

            // Then delete from the contacts data
            db.delete(ContactDbHelper.CONTACT_DATA_TABLE_NAME, ContactDbHelper.RAW_CONTACT_ID
                    + "=?" + " AND " + ContactDbHelper.MY_PROFILE_ID + "=?",
                new String[] {String.valueOf(id),
                             AASManager.getInstence().getUserInfo().getUserid()});


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.dbHelper.free();
        }

    }

    /**
     * 每次删除300个联系人（如果传入的list有300以上的联系人，分多次删除）
     * 
     * @param ids 联系人ID
     */
    public synchronized void deleteContactByIDsBatch(List<String> ids) {

        // 更新状态
        ContentValues cv = new ContentValues();
        // ContentValues for the soft delete, shared by every page below.
        cv.put(SERVER_CONTACT_ID, DELETED_FLAG);
        cv.put(SYNCTYPE, String.valueOf(3));

        // The database is taken before the null check; the early return still passes through
        // finally, so free() balances this acquire.
        SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
        try {

            if (ids == null || ids.size() <= 0) {
                return;
            }
            //分多次删除ids
            int totalPages = 0;
            // Page count is the ceiling of size / 300. Example: 650 ids give 3 pages covering
            // indices 0-299, 300-599 and 600-649.
            if (ids.size() % DELETE_CONTACTS_PER_BATCH == 0)
                totalPages = ids.size() / DELETE_CONTACTS_PER_BATCH;
            else
                totalPages = (ids.size() / DELETE_CONTACTS_PER_BATCH) + 1;
            for (int page = 0; page < totalPages && ids.size() > 0; page++) {
                int end =
                          (page + 1) * DELETE_CONTACTS_PER_BATCH > ids.size() ? ids.size()
                                  : (page + 1) * DELETE_CONTACTS_PER_BATCH;
                // subList is a view on ids, so the caller must not change the list while this
                // runs.
                List<String> temp = ids.subList(page * DELETE_CONTACTS_PER_BATCH, end);

                StringBuffer whereClause = new StringBuffer();
                whereClause.append(ContactDbHelper.MY_PROFILE_ID).append("=?").append(" AND ")
                           .append(ContactDbHelper.RAW_CONTACT_ID).append(" IN(");
                // Slot 0 takes the user id and slots 1..n the page's ids, matching the placeholder
                // order of the clause.
                String[] selectionArgs = new String[temp.size() + 1];
                selectionArgs[0] = AASManager.getInstence().getUserInfo().getUserid();

                for (int j = 1; j < selectionArgs.length; j++) {

                    if (j != selectionArgs.length - 1) {

                        whereClause.append("?,");
                    }
                    else {

                        whereClause.append("?)");
                    }
                    selectionArgs[j] = temp.get(j - 1);
                }

                // 未关联服务器联系人的记录直接删除，其余只标记为删除
                db.delete(ContactDbHelper.CONTACT_TABLE_NAME, whereClause.toString()
                        + " AND " + ContactDbHelper.RELATION_SERVER_CONTACTID + " IS NULL",
                    selectionArgs);
                // Matches the same ids, but rows removed by the delete above are gone, so only
                // contacts with a relServerContactId are stamped with ClientDelete and syncType 3.
                db.update(ContactDbHelper.CONTACT_TABLE_NAME, cv, whereClause.toString(),
                    selectionArgs);
                // Number rows of every id in the page go, whether its Contact row was deleted or
                // only marked.
                db.delete(ContactDbHelper.CONTACT_DATA_TABLE_NAME, whereClause.toString(),
                    selectionArgs);

            }

        } catch (Exception e) {

            LogUtil.e(TAG, null,e);
        } finally {

            this.dbHelper.free();
        }

    }

	/**
	 * Marks every contact of the user that is not in the given list as deleted by the client
	 * (syncType 3) and removes its contact data.
	 * 
	 * @param peopleIdList
	 */
	public synchronized void deleteContactBySyncLocal(List<Long> peopleIdList) {
		ContentValues values = new ContentValues();
		values.put("ServerContactID", "ClientDelete");
		values.put("syncType", String.valueOf(3));
		// Literal names equal the constants. The clause reads "ContactID NOT IN(?,?) AND
		// MyProfileID=?"; example ids 11 and 12 bind ["11", "12", uid]. An empty list leaves
		// "ContactID NOT IN(" unclosed, so callers pass at least one id.
		StringBuffer sb = new StringBuffer();
		sb.append("ContactID").append(" NOT IN(");
		for (int i = 0; i < peopleIdList.size(); i++) {
			if (i != peopleIdList.size() - 1) {
				sb.append("?,");
			}
			else {
				sb.append("?) AND ").append("MyProfileID").append("=?");
			}
		}
		List<String> peopleidlist = new ArrayList<String>();
		for (Long pid : peopleIdList) {
			peopleidlist.add(String.valueOf(pid));
		}
		// The user id goes last to fill the MyProfileID placeholder that follows the IN list.
		peopleidlist.add(AASManager.getInstence().getUserInfo().getUserid());
		String[] peopleIds = new String[peopleidlist.size()];
		peopleidlist.toArray(peopleIds);
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			String where1 = sb.toString();
			// Same order as delALLContactBySyncLocal: hard-delete only rows already at syncType 3
			// without hash codes, then mark the rest, then drop their numbers. The extra
			// conditions follow the shared clause, so the same argument array still lines up.
			db.delete(
					"Contact",
					where1
							+ " AND "
							+ "HashCode"
							+ " IS NULL AND "
							+ "MemHashCode"
							+ " IS NULL"
							+ " AND " + "syncType" + " ='" + String.valueOf(3) + "'",
					peopleIds);
			db.update("Contact", values, sb.toString(), peopleIds);
			
			db.delete("ContactData", sb.toString(), peopleIds);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.free();
		}
	}

	/**
	 * @param rawcontactId
	 */
	public synchronized void deleteContactDataById(String rawcontactId) {
		// Same statement as deleteContact but on the helper's own database; it neither calls
		// free() nor opens a transaction.
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			db.delete("ContactData",
					"ContactID" + "=? AND " + "MyProfileID" + "=?",
					new String[] { rawcontactId, AASManager.getInstence().getUserInfo().getUserid() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param contactIds
	 * @param syncType true: delete the contacts and their data; false: set ServerContactID to "ClientDelete"
	 */
	public void deleteContactDbOnly(List<String> contactIds, boolean syncType) {
		// Not synchronized. Pages ids by 300 as deleteContactByIDsBatch does. With syncType true
		// both tables lose the rows; with false only ServerContactID becomes ClientDelete, leaving
		// syncType and the number rows untouched.
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			if (contactIds != null && contactIds.size() > 0) {
				// Ceiling division; example 301 ids give two pages, of 300 and 1.
				int pageNum = contactIds.size() % 300 == 0 ? contactIds.size() / 300 : contactIds.size() / 300 + 1;
				for (int i = 0; i < pageNum; i++) {
					if(contactIds.size() <= 0) return;
					int endIndex = (i + 1) * 300 > contactIds.size() ? contactIds.size() : (i + 1) * 300;
					List<String> contactIdTemp = contactIds.subList(i * 300, endIndex);
					StringBuilder sb = new StringBuilder();
					sb.append("MyProfileID").append("=? AND ").append("ContactID")
							.append(" IN(");
					String[] sqlParmarsArray = new String[contactIdTemp.size() + 1];
					sqlParmarsArray[0] = AASManager.getInstence().getUserInfo().getUserid();
					for (int j = 1; j < sqlParmarsArray.length; j++) {
						if (j != sqlParmarsArray.length - 1) {
							sb.append("?,");
						} else {
							sb.append("?)");
						}
						sqlParmarsArray[j] = contactIdTemp.get(j - 1);
					}
					if (syncType) {
						db.delete("Contact", sb.toString(), sqlParmarsArray);
						db.delete("ContactData", sb.toString(), sqlParmarsArray);
					} else {
						ContentValues values = new ContentValues();
						values.put("ServerContactID", "ClientDelete");
						db.update("Contact", values, sb.toString(), sqlParmarsArray);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e("ContactDbHelper", null, e);
		} finally {
			dbHelper.free();
		}
	}

	/**
	 * Query contacts that can be added in the group members
	 * 
	 * @param groupId
	 * @return
	 */
	public synchronized List<ContactBean> getAddGroupMemberContact(String groupId) {
		// Returns null, not an empty list, when no row matches or the query fails; results are
		// sorted by sort key.
		List<ContactBean> List = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();

			// Keeps contacts whose effective group is not groupId: NewGroupID differs, or
			// NewGroupID is NULL and GroupID differs. NULL compared with != yields NULL, so a row
			// with both group columns NULL passes neither branch and is left out.
			cursor = db.query("Contact", null,
					"(NewGroupID!=? OR (GroupID!=? AND NewGroupID IS NULL)) AND (" + "ServerContactID" + "!=? OR " + "ServerContactID"
							+ " IS NULL) AND MyProfileID=?",
					new String[] { groupId, groupId, "ClientDelete", AASManager.getInstence().getUserInfo().getUserid() }, null, null, "SimpleSortKey" + " ASC");

			if (cursor != null && cursor.moveToFirst()) {
				List = parseContact(cursor);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return List;
	}

	/**
	 * Query all contacts of the user
	 * 
	 * @return
	 */
	public synchronized List<ContactBean> getAllContact() {
		List<ContactBean> cbList = null;
		Cursor cur = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			// The IS NULL branch keeps contacts that never received a server id; "!=" alone would
			// drop them because a comparison with NULL yields NULL. Null is returned when the user
			// has no visible contacts.
			cur = db.query("Contact", null, "MyProfileID" + "=? AND (" + "ServerContactID" + "!=? OR "
					+ "ServerContactID" + " IS NULL)",
					new String[] { AASManager.getInstence().getUserInfo().getUserid(), "ClientDelete" }, null, null, null);
			if (cur.moveToFirst()) {
				cbList = parseContact(cur);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return cbList;
	}

	/**
	 * 获取用户下所有联系人信息
	 * 
	 * @return
	 */
	public synchronized List<ContactBean> getAllContactByFirstUpload() {
		List<ContactBean> cbList = null;
		Cursor cur = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			// No IS NULL branch here: rows whose ServerContactID is NULL compare to NULL and are
			// left out, so only rows with a non-marker server id are returned.
			cur = db.query("Contact", null, "MyProfileID" + "=? AND " + "ServerContactID" + "!=?",
					new String[] { AASManager.getInstence().getUserInfo().getUserid(), "ClientDelete" }, null, null, null);
			if (cur.moveToFirst()) {
				cbList = parseContact(cur);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return cbList;
	}

	/**
	 * 获取所有联系人的id
	 * 
	 * @return
	 */
	public synchronized List<Long> getAllContactIds() {
		// Unlike the list queries this one has no ClientDelete filter, so soft-deleted contacts
		// are included; the database is obtained outside the try.
		SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
		Cursor cur = null;
		try {
			cur = db.query("Contact", new String[] { "ContactID" }, "MyProfileID" + "=?", new String[] { AASManager
					.getInstence().getUserInfo().getUserid() }, null, null, null);
			if (cur.moveToFirst()) {
				List<Long> peopleIdList = new ArrayList<Long>();
				while (!cur.isAfterLast()) {
					// ContactID is TEXT; getLong lets SQLite convert the stored text to a number.
					long id = cur.getLong(cur.getColumnIndex("ContactID"));
					peopleIdList.add(id);
					cur.moveToNext();
				}
				// Returns null rather than an empty list when the user has no rows.
				return peopleIdList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return null;
	}

	/**
	 * get user's favorite contacts
	 * 
	 * @return
	 */
	public synchronized List<ContactBean> getAllFavoriteContacts() {
		List<ContactBean> cbList = null;
		Cursor cur = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			// favorite has INTEGER affinity, so SQLite converts the bound text "1" before
			// comparing and rows storing 1 match. Soft-deleted rows are not filtered out.
			cur = db.query("Contact", null, "MyProfileID" + "=? AND " + "favorite" + "=?",
					new String[] { AASManager.getInstence().getUserInfo().getUserid(), String.valueOf(1) }, null, null, null);
			if (cur.moveToFirst()) {
				cbList = parseContact(cur);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return cbList;
	}

	/**
	 * get the ids of user's favorite contacts
	 * 
	 * @return
	 */
	public synchronized List<Long> getAllFavoriteContactsId() {
		// Starts as an empty list, so the method returns empty rather than null when nothing
		// matches.
		List<Long> contatctIdList = new ArrayList<Long>();
		Cursor cur = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			cur = db.query("Contact", new String[] { "ContactID" }, "MyProfileID" + "=? AND "
					+ "favorite" + "=?", new String[] { AASManager.getInstence().getUserInfo().getUserid(), String.valueOf(1) }, null, null, null);
			if (cur.moveToFirst()) {
				// A ContactID that is not a number throws here; the catch keeps the ids collected
				// up to that row.
				long id = Long.parseLong(cur.getString(cur.getColumnIndex("ContactID")));
				contatctIdList.add(id);
				while (cur.moveToNext()) {
					id = Long.parseLong(cur.getString(cur.getColumnIndex("ContactID")));
					contatctIdList.add(id);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return contatctIdList;
	}

	/**
	 * 返回指定SNS除外的联系人 联系人还未具体写入关系表
	 * 
	 * @param snsType
	 * @return
	 */
	public synchronized List<SimpleContactBean> getAllUnlinkContacts(String snsType) {
		List<SimpleContactBean> List = null;
		Cursor cursor = null;
		// Drops contacts already linked in third_friend_link for this user and service type, and
		// soft-deleted ones. Columns are read by position, so the select list order must stay in
		// step with the indices used below.
		String sql = "select ContactID, SimpleSortKey, DisplayName,email,PrimaryPhone,headImgFilename,snsTypeImg,signature,UserID from Contact where MyProfileID=? and (ServerContactID != 'ClientDelete' or ServerContactID IS NULL) and ContactID not in (select contact_id from third_friend_link where myprofile_id=? and service_type=?)";
		LogUtil.i("Tag", "getAllUnlinkContacts" + sql);
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			cursor = db
					.rawQuery(
							sql,
							new String[] { AASManager.getInstence().getUserInfo().getUserid(), AASManager.getInstence().getUserInfo().getUserid(), snsType });
			if (cursor.moveToFirst()) {
				List = new ArrayList<SimpleContactBean>();
				SimpleContactBean simpleContact;
				while (!cursor.isAfterLast()) {
					simpleContact = new SimpleContactBean();
					simpleContact.setPeopleId(Long.parseLong(cursor.getString(0)));
					String simpleSortKey = StringUtil.getString(cursor.getString(1));
					simpleContact.setSimpleSortKey(simpleSortKey);
					String name = StringUtil.getString(cursor.getString(2));
					simpleContact.setDisplayName(name);
					String email = StringUtil.getString(cursor.getString(3));
					simpleContact.setEmailMain(email);
					String phone = cursor.getString(4);
					simpleContact.setNumberMain(phone);
					simpleContact.showFileName = StringUtil.getString(cursor.getString(5));
					simpleContact.showSnsType = StringUtil.getString(cursor.getString(6));
					// Column 7, the signature, is selected but not read; the bean's signature is
					// set empty.
					simpleContact.setSignature("");
					simpleContact.setUserId(StringUtil.getString(cursor.getString(8)));
					// Without a name, fall back to the phone number, then to the e-mail
					if (StringUtil.isNullOrEmpty(name)) {
						if (StringUtil.isNullOrEmpty(phone)) {
							simpleContact.setDisplayName(email);
							simpleContact.setSimpleSortKey(PimInfo.getSimpleSortKeyByDisplay(email));
						} else {
							simpleContact.setDisplayName(phone);
							simpleContact.setSimpleSortKey(PimInfo.getSimpleSortKeyByDisplay(phone));
						}
					}
					List.add(simpleContact);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (List != null)
			LogUtil.i("Tag", "getAllUnlinkContacts  size" + List.size());
		return List;
	}

	/**
	 * Not synchronized. Returns "" when no row matches and null when the stored column is NULL.
	 */
	public String getAvatarHandler(String peopleId) {
		SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
		String avatarHandler = "";
		Cursor c = null;
		try {
			c = db.query("Contact", new String[] { "avatarhandler" }, "ContactID" + "=? AND "
					+ "MyProfileID" + "=?", new String[] { String.valueOf(peopleId), AASManager.getInstence().getUserInfo().getUserid() }, null, null, null);
			if (c.moveToFirst()) {
				avatarHandler = c.getString(c.getColumnIndex("avatarhandler"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return avatarHandler;

	}

	/**
	 * Query the group of contacts
	 * 
	 * @param groupId
	 * @return
	 */
	public synchronized List<ContactBean> getContactByGroupId(String groupId) {
		List<ContactBean> List = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			// Effective-group match: NewGroupID equals groupId, or GroupID does while NewGroupID
			// is NULL. Example: GroupID 5 with NewGroupID 8 is listed for group 8 but not for
			// group 5.
			cursor = db.query("Contact", null,
					"(NewGroupID=? OR (GroupID=? AND NewGroupID IS NULL)) AND (ServerContactID!=? OR ServerContactID IS NULL) AND MyProfileID=?", new String[] { groupId, groupId,
							"ClientDelete", AASManager.getInstence().getUserInfo().getUserid(), }, null, null, "SimpleSortKey" + " ASC");

			if (cursor != null && cursor.moveToFirst()) {
				List = parseContact(cursor);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return List;
	}

	/**
	 * Query the contact details according to the id
	 * 
	 * @param peopleId
	 * @return
	 */
	public synchronized ContactBean getContactById(long peopleId) {
		ContactBean contactBean = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();

			// Only the first of possibly several rows with this ContactID is returned.
			cursor = db.query("Contact", null,
					"ContactID" + "=? AND (" + "ServerContactID" + "!=? OR " + "ServerContactID"
							+ " IS NULL) AND " + "MyProfileID" + "=?",
					new String[] { String.valueOf(peopleId), "ClientDelete", AASManager.getInstence().getUserInfo().getUserid() }, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				List<ContactBean> list = parseContact(cursor);
				contactBean = list.get(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contactBean;
	}

	/**
	 * Starts from the system contacts provider through PimInfo and overlays group, head image,
	 * signature, user id, server link and number from the local row. Returns null when the
	 * provider has no such raw contact; without a visible local row the provider's bean comes back
	 * unchanged.
	 */
	public synchronized ContactBean getContactByIdForProfile(long peopleId) {
		ContactBean contactBean = null;
		List<ContactBean> beans = PimInfo.getRawContactsById(RalroVikDroid.getContext(), peopleId);
		if (beans != null && beans.size() > 0) {
			contactBean = beans.get(0);
		}

		if (contactBean == null) {
			return null;
		}
		Cursor cursor = null;
		String sql = "SELECT x.GroupID, x.relServerContactId, x.NewGroupID, g.name, g1.name AS NewGroupName, x.snsTypeImg, x.headImgFilename, x.signature, x.UserID, x.PrimaryPhone FROM Contact x LEFT JOIN FriendGroup g ON g.GroupID=x.GroupID"
				+ " LEFT JOIN FriendGroup g1 ON g1.GroupID=x.NewGroupID WHERE x.ContactID=? AND (x.ServerContactID!=? OR x.ServerContactID IS NULL) AND x.MyProfileID=?";
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			cursor = db.rawQuery(sql, new String[] { String.valueOf(peopleId), "ClientDelete", AASManager.getInstence().getUserInfo().getUserid() });
			if (cursor != null && cursor.moveToFirst()) {

				// Group resolution: "0" by default, replaced by a non-empty GroupID, then by a
				// non-empty NewGroupID, so a pending group wins. Example: GroupID 5 and NewGroupID
				// 8 give 8.
				String groupId = "0";

				if (!StringUtil.isNullOrEmpty(cursor.getString(cursor.getColumnIndex("GroupID")))) {
					groupId = cursor.getString(cursor.getColumnIndex("GroupID"));
				}

				if (!StringUtil.isNullOrEmpty(cursor.getString(cursor.getColumnIndex("NewGroupID")))) {
					groupId = cursor.getString(cursor.getColumnIndex("NewGroupID"));
				}

				contactBean.setGroupId(groupId);

				// The default group "0" takes its name from resources; any other group takes
				// NewGroupName from the second join, or the first join's name when NewGroupName is
				// empty.
				if (contactBean.getGroupId().equals("0")) {
					contactBean.setGroupName(RalroVikDroid.getContext().getResources().getString(R.string.name_group));
				}
				else {
					if (!StringUtil.isNullOrEmpty(cursor.getString(cursor.getColumnIndex("NewGroupName")))) {
						contactBean.setGroupName(cursor.getString(cursor.getColumnIndex("NewGroupName")));
					}
					else {
						contactBean.setGroupName(cursor.getString(cursor.getColumnIndex("name")));
					}
				}
				String snsTypeImg = cursor.getString(cursor.getColumnIndex("snsTypeImg"));
				String headImgFileName = cursor.getString(cursor.getColumnIndex("headImgFilename"));
				// Both head image columns must be present before either is copied, so the bean
				// never gets a type without a file name or the reverse.
				if (!StringUtil.isNullOrEmpty(snsTypeImg) && !StringUtil.isNullOrEmpty(headImgFileName)) {
					contactBean.setShowSnsType(snsTypeImg);
					contactBean.setShowFileName(headImgFileName);
				}

				contactBean.setSignature(cursor.getString(cursor.getColumnIndex("signature")));

				contactBean.setUserId(cursor.getString(cursor.getColumnIndex("UserID")));

				contactBean.setRelServerContactId(cursor.getString(cursor.getColumnIndex("relServerContactId")));
				
				contactBean.setNumberMain(cursor.getString(cursor.getColumnIndex("PrimaryPhone")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contactBean;
	}

	/**
	 * Uses the read-only database and delegates; the nested synchronized call re-enters the
	 * monitor already held.
	 */
	public synchronized ContactBean getContactByPhone(String phone) {
		SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
		ContactBean contactBean = null;
		try {
			contactBean = getContactByPhone(phone, db);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contactBean;
	}

	/**
	 * Query the contact details according to the phone number
	 * 
	 * @param phone
	 * @return
	 */
	public synchronized ContactBean getContactByPhone(String phone, SQLiteDatabase db) {
		ContactBean contactBean = null;
		Cursor cursor = null;
		try {

			// Exact match on PrimaryPhone as stored, with no number normalization;
			// getContactIdByPhone tries prefix variants instead.
			cursor = db.query("Contact", null,
					"PrimaryPhone" + "=? AND (" + "ServerContactID" + "!=? OR " + "ServerContactID" + " IS NULL) AND "
							+ "MyProfileID" + "=?", new String[] { phone, "ClientDelete", AASManager.getInstence().getUserInfo().getUserid() }, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				List<ContactBean> list = parseContact(cursor);
				contactBean = list.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contactBean;
	}

	/**
	 * 根据电话模糊查询联系人
	 * 
	 * @param phone
	 * @return ContactBean联系人对象，null为无联系人
	 */
	public synchronized ContactBean getContactByPhoneFuzzy(String phone) {
		SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
		ContactBean contactBean = null;
		Cursor cursor = null;
		try {
			// Substring match on PrimaryPhone; a % or _ inside phone acts as a LIKE wildcard.
			// There is no ORDER BY, so which matching row becomes the result is up to SQLite.
			String sql = "SELECT * FROM Contact WHERE PrimaryPhone LIKE ? AND ( ServerContactID != 'ClientDelete' OR ServerContactID IS NULL)  AND MyProfileID =?";
			cursor = db.rawQuery(sql, new String[] { "%" + phone + "%",
					AASManager.getInstence().getUserInfo().getUserid() });
			if (cursor != null && cursor.moveToFirst()) {
				contactBean = parseContact(cursor).get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contactBean;
	}

	/**
	 * 根据服务器id获取联系人
	 * 
	 * @param serverId
	 * @return ContactBean联系人对象，null为无联系人
	 */
	public synchronized ContactBean getContactByServerId(String serverId) {
		ContactBean contactBean = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			// No marker filter: a soft-deleted row matches only if serverId itself is the
			// ClientDelete text.
			cursor = db.query("Contact", null, "ServerContactID=? AND MyProfileID=?",
					new String[] { serverId, AASManager.getInstence().getUserInfo().getUserid() },
					null, null, null);
			if (cursor.moveToFirst()) {
				contactBean = parseContact(cursor).get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contactBean;
	}

	/**
	 * UserId关联联系人列表
	 * 
	 * @return 服务器联系人id与UserId的映射
	 */
	public synchronized Map<String, String> getContactIdByIsUser() {
		Map<String, String> result = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			// No MyProfileID filter, so rows of every user are read, and empty-string UserIDs pass
			// IS NOT NULL too.
			String sqlFormat = "UserID IS NOT NULL";
			cursor = db.query("Contact", new String[] { "ServerContactID", "UserID" },
					sqlFormat, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// parseUserId keys by ServerContactID, so a repeated server id keeps the last
				// row's UserID.
				result = parseUserId(cursor);
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * 根据电话获取联系人名字id
	 * 
	 * @param destnumber
	 * @return 名字id，null为无联系人
	 */
	public String getContactIdByNum(String destnumber) {
		// Not synchronized. Matches formated_number exactly, so the caller must pass the number in
		// its stored normalized form; the first matching row's ContactID is returned.
		if (StringUtil.isNullOrEmpty(destnumber)) {
			return null;
		}
		Cursor dbCursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			dbCursor = db.query("ContactData", new String[] { "ContactID" },
					"formated_number=? AND MyProfileID=?",
					new String[] { destnumber, AASManager.getInstence().getUserInfo()
									.getUserid() }, null, null, null);
			if (dbCursor != null && dbCursor.moveToFirst()) {
				return dbCursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbCursor != null) {
				dbCursor.close();
			}
		}
		return null;
	}

	/**
	 * 根据电话获取联系人名字id和头像url
	 * 
	 * @param number
	 * @return ContactBean联系人对象列表
	 */
	public synchronized List<ContactBean> getContactIdByPhone(final String number) {
		List<ContactBean> contactlsit = new ArrayList<ContactBean>();
		// 号码的三种形式：原号码、去掉"+7"、"+7"换成"8"
		String modPhone = number;
		String tempPhone = number;
		// replace swaps every occurrence, not only a leading one. Example "+71234" gives the
		// variants "+71234", "1234" and "81234"; a number without that prefix yields three
		// identical arguments.
		if (!StringUtil.isNullOrEmpty(modPhone)) {
			modPhone = modPhone.replace("+7", "");
			tempPhone = tempPhone.replace("+7", "8");
		}
		Cursor dbCursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			dbCursor = db.query(
					"Contact",
					new String[] { "ContactID", "headImgServerUrl" },
					"(PrimaryPhone=? OR PrimaryPhone=? OR PrimaryPhone=? ) AND (ServerContactID!=? OR ServerContactID IS NULL) AND MyProfileID=?",
					new String[] {
							number,
							modPhone,
							tempPhone,
							"ClientDelete",
							AASManager.getInstence()
									.getUserInfo().getUserid() }, null, null, null);
			// Never returns null; each bean carries only the people id and the head image URL.
			if (dbCursor != null) {
				if (dbCursor.moveToFirst()) {
					while (!dbCursor.isAfterLast()) {
						ContactBean contact = new ContactBean();
						String contactId = StringUtil.getString(dbCursor.getString(dbCursor.getColumnIndex("ContactID")));
						String headUrl = StringUtil.getString(dbCursor.getString(dbCursor.getColumnIndex("headImgServerUrl")));
						contact.setPeopleId(Long.parseLong(contactId));
						contact.setPhotoUrl(headUrl);
						contactlsit.add(contact);
						dbCursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbCursor != null) {
				dbCursor.close();
			}
		}

		return contactlsit;
	}

	/**
	 * 根据来源获取联系人id集合
	 * 
	 * @param typeList 来源列表，每项为"账户名^账户类型"
	 * @return 联系人id集合，typeList为空时返回null
	 */
	public List<String> getContactIdByType(List<String> typeList) {

		// Each entry is "accountName^accountType". The WHERE clause is built as literal SQL with
		// single quotes doubled, instead of bound arguments. Returns null for an empty list and an
		// empty list when nothing matches.
		if (typeList.size() <= 0) {
			return null;
		}
		List<String> cidList = new ArrayList<String>();

		Cursor cursor = null;
		try {
			int i = 0;
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			String sql = "MyProfileID = '"
					+ AASManager.getInstence().getUserInfo().getUserid()
					+ "' ";

			// Any entry containing the local-phonebook marker switches to the wider filter below.
			boolean isNeedFliterLocalPhoneBook = false;
			for (String tmp : typeList) {
				if(tmp.contains("LocalPhoneBook")){
					isNeedFliterLocalPhoneBook = true;
					break;
				}
			}
			if(isNeedFliterLocalPhoneBook){
				// 本地通讯录：无账户或不属于已知账户的联系人
				sql += " AND (";
				// Local-phonebook branch: a row passes if it has no account name, if its name is
				// not that of a device account of another type, or if it matches the name and type
				// lists.
				sql += "account_name is NULL ";
				List<Account> allAu=ContactMergeLogic.getInstance().getAllAccounts();
				
				if(allAu.size()>0){
					sql += " OR account_name NOT IN (";
					for(int j=0;j<allAu.size();j++){
						// Device accounts whose type is the local marker are skipped, so their
						// names do not exclude rows.
						if("LocalPhoneBook".compareTo(allAu.get(j).type)!=0){
							// A comma is added only after the first name, detected by the string
							// still ending in "(".
							if(!sql.endsWith("(")){
								sql+=", ";
							}
							sql+="'"+allAu.get(j).name.replace("'", "''")+"'";
						}else{
							continue;
						}
					}
					sql+=") ";
				}
				if (typeList.size() > 0) {

					sql += " OR (account_name IN (";
					for (i = 0; i < typeList.size(); i++) {
						String typeNameTmp = typeList.get(i);
						String filterStr="";
						// An entry without "^" contributes an empty name here and an empty type
						// below.
						if(typeNameTmp.contains("^")){
							filterStr=typeNameTmp.substring(0,
									typeNameTmp.indexOf("^"));
						}
						sql += "'" + filterStr.replace("'", "''") + "'";
						if (i < typeList.size() - 1) {
							sql += ", ";
						}
					}
					sql += ") ";
					// Names and types are matched as two separate IN lists, so any listed name
					// with any listed type passes; example "a^x" and "b^y" also admit name a with
					// type y.
					sql += " AND account_type IN (";
					for (i = 0; i < typeList.size(); i++) {
						String typeNameTmp = typeList.get(i);
						String filterStr="";
						if(typeNameTmp.contains("^")){
							filterStr=typeNameTmp.substring(
									typeNameTmp.indexOf("^")+1);
						}
						sql += "'" + filterStr.replace("'", "''") + "'";
						if (i < typeList.size() - 1) {
							sql += ", ";
						}
					}
					sql += ") ";
				}
				sql+="))";
			}else{
				// Without the marker only the name and type lists apply, and rows without an
				// account never match.
				sql += " AND ";
				if (typeList.size() > 0) {

					sql += "account_name IN (";
					for (i = 0; i < typeList.size(); i++) {
						String typeNameTmp = typeList.get(i);
						String filterStr="";
						if(typeNameTmp.contains("^")){
							filterStr=typeNameTmp.substring(0,
									typeNameTmp.indexOf("^"));
						}
						sql += "'" + filterStr.replace("'", "''") + "'";
						if (i < typeList.size() - 1) {
							sql += ", ";
						}
					}
					sql += ") ";
					sql += " AND account_type IN (";
					for (i = 0; i < typeList.size(); i++) {
						String typeNameTmp = typeList.get(i);
						String filterStr="";
						if(typeNameTmp.contains("^")){
							filterStr=typeNameTmp.substring(
									typeNameTmp.indexOf("^")+1);
						}
						sql += "'" + filterStr.replace("'", "''") + "'";
						if (i < typeList.size() - 1) {
							sql += ", ";
						}
					}
					sql += ") ";
				}
			}
			// The whole WHERE is in sql, so no selection arguments are bound.
			cursor = db.query("Contact",
					new String[] { "ContactID" }, sql, null, null,
					null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						String id = cursor.getString(cursor
								.getColumnIndex("ContactID"));
						cidList.add(id);
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cidList;
	}

	/**
	 * First matching row only; soft-deleted rows are not excluded.
	 */
	public synchronized ContactBean getContactIdByUserId(String UserId) {
		Cursor cursor = null;
		ContactBean contactBean = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			cursor = db
					.query("Contact",
							null,
							"UserID=? AND MyProfileID=?",
							new String[] {
									UserId,
									AASManager
											.getInstence().getUserInfo()
											.getUserid() }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				contactBean = parseContact(cursor).get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return contactBean;
	}

	/**
	 * Null for an empty user id and when nothing matches; soft-deleted rows are included.
	 */
	public synchronized List<Long> getContactIdListByUserId(String UserId) {
		if (StringUtil.isNullOrEmpty(UserId)) {
			return null;
		}

		Cursor cursor = null;
		List<Long> contactIdList = new ArrayList<Long>();
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			cursor = db.query("Contact",
					new String[] { "ContactID" },
					"UserID=? AND MyProfileID=?",
					new String[] {
							UserId,
							AASManager.getInstence()
									.getUserInfo().getUserid() }, null, null,
					null);
			if ((cursor != null) && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					contactIdList.add(Long.valueOf(cursor.getLong(0)));
					cursor.moveToNext();
				}
				return contactIdList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public synchronized List<ContactIdAndNameInfoBean> getContactInfoByPhone(
			String Phone) {

		List<ContactIdAndNameInfoBean> simpleList = null;
		Cursor cursor = null;
		// The WHERE on ct columns drops rows without a match, so the LEFT JOIN acts as an inner
		// join, and a contact with the formatted number on two rows appears twice. Lower-case
		// table names still resolve, since SQLite identifiers ignore case.
		String sql = "select cn.contactid as cid, cn.displayname as disname from contact cn"
				+ " left join contactdata ct on cn.contactid = ct.contactid where ct.MyProfileID = ?";
		sql += " and ct.formated_number = ?";
		sql += " and (cn.ServerContactID != 'ClientDelete'";
		sql += " or cn.ServerContactID is null)";
		String[] args = new String[] {
				AASManager.getInstence().getUserInfo().getUserid(), Phone };

		try {
			cursor = dbHelper.getReadOnlySQLiteDatabase().rawQuery(sql, args);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// The list is created on the first row, so the result stays null when nothing
					// matches.
					if (simpleList == null) {
						simpleList = new ArrayList<ContactIdAndNameInfoBean>();
					}
					ContactIdAndNameInfoBean simpleBean = new ContactIdAndNameInfoBean();
					String cid = cursor.getString(cursor
							.getColumnIndex("cid"));
					String disname = cursor.getString(cursor
							.getColumnIndex("disname"));
					simpleBean.setContactId(Long.parseLong(cid));
					simpleBean.setName(disname);
					simpleBean.setNumber(Phone);
					simpleList.add(simpleBean);
				} while (cursor.moveToNext());
				return simpleList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return simpleList;
	}

	public synchronized List<ContactBean> getContactListByEmail(String email) {
		Cursor cursor = null;
		List<ContactBean> mContactBeanList = null;		
		// The email test uses the default binary collation and is case-sensitive, unlike
		// getNameByEmail and getReceiverInfoList, which add collate nocase.
		String sql = "SELECT * FROM Contact WHERE email=? and MyProfileID=?"
				+" AND (ServerContactID !=? OR ServerContactID IS NULL)"
				+ " ORDER BY SimpleSortKey ASC";
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			cursor = db.rawQuery(sql, new String[] {
					email,
					AASManager.getInstence().getUserInfo().getUserid(),
					"ClientDelete" });

			if (cursor != null && cursor.moveToFirst()) {
				mContactBeanList = parseDisplayContact(cursor);
			}

			return mContactBeanList;
		} catch (Exception e) {
			e.printStackTrace();
			return mContactBeanList;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

    public synchronized String getContactPhoto(long contactId) {
        String result = null;
        StringBuilder where1 = new StringBuilder();
        // Reads the system provider, not the local tables: in RawContactsEntity, _id is the raw
        // contact id and data15 holds the photo blob of rows with the photo mimetype.
        where1.append("deleted = '0' and mimetype='vnd.android.cursor.item/photo'");
        where1.append(" and _id=?");

        Cursor cursor = null;
        try {

            cursor = RalroVikDroid.getContext().getContentResolver().query(
                    ContactsContract.RawContactsEntity.CONTENT_URI,  
                    new String[] {"data15"},
                    where1.toString(),
                    new String[] { String.valueOf(contactId) }, null);
            if (cursor.moveToFirst()) {
                byte[] photoData = cursor.getBlob(cursor
                        .getColumnIndex("data15"));
                if (photoData != null && photoData.length > 0) {
                    // The blob goes to PimInfo.compressPhoto and its String result is returned;
                    // null when there is no photo.
                    result = PimInfo.compressPhoto(photoData);
                }
            }
        } catch (Exception e) {
            Log.i("");
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    public synchronized String getContactPhoto(long contactId,
            final SQLiteDatabase db) {
        // The db argument is not used, since the photo comes from the system provider.
        return getContactPhoto(contactId);
    }

    
    public synchronized byte[] getContactPhotoByte(long contactId) {
        byte[] contactPhotoByte = null;
        Cursor c = null;
        StringBuilder sb = new StringBuilder();
        sb.append("deleted = '0' and mimetype='vnd.android.cursor.item/photo'");
        sb.append(" and _id =?");
        try {
            c = RalroVikDroid.getContext().getContentResolver().query(ContactsContract.RawContactsEntity.CONTENT_URI,
                    new String[]{"data15"},
                    sb.toString(),
                    new String[]{String.valueOf(contactId)}, null);
            if (c.moveToFirst()) {
                contactPhotoByte = c.getBlob(c
                        .getColumnIndex("data15"));
                if (contactPhotoByte != null && contactPhotoByte.length > 0) {
                	// Size limit handed to Base64Util.compressBytes; the raw blob is replaced only
                	// when one was found.
                	int maxPhotoSize = 20*1024;
                    contactPhotoByte = Base64Util.compressBytes(contactPhotoByte,maxPhotoSize);
                }
            }
        } catch (Exception e) {
            Log.i("");
        } finally {
            if (c != null)
                c.close();
        }
        return contactPhotoByte;
    }

    /**
     * Like getContactByIdForProfile, but the base bean comes from PimInfo.getContactsById and the
     * signature is emptied rather than read.
     */
    public synchronized ContactBean getContactProfileById(long peopleId) {
    	ContactBean cb = null;
    	List<ContactBean> infos = PimInfo.getContactsById(RalroVikDroid.getContext(), peopleId);
    	if(infos != null && infos.size() > 0) {
    		cb = infos.get(0);
    	}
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
                // Same resolution as elsewhere: NewGroupID if non-empty, else GroupID, else "0";
                // example both empty gives "0" and the default group name.
                String gid = !StringUtil.isNullOrEmpty(c.getString(c.getColumnIndex("GroupID"))) ? c.getString(c.getColumnIndex("GroupID")) : "0";
                cb.setGroupId(!StringUtil.isNullOrEmpty(c.getString(c.getColumnIndex("NewGroupID"))) ? c.getString(c.getColumnIndex("NewGroupID")) : gid);
                
                if(cb.getGroupId().equals("0")) {
                	cb.setGroupName(RalroVikDroid.getContext().getResources().getString(R.string.name_group));
                } else {
                	cb.setGroupName(!StringUtil.isNullOrEmpty(c.getString(c.getColumnIndex("NewGroupName"))) ? c.getString(c.getColumnIndex("NewGroupName")) : c.getString(c.getColumnIndex("name")));
                }
                String snsTypeImg = c.getString(c.getColumnIndex("snsTypeImg"));
                String headImgFilename = c.getString(c.getColumnIndex("headImgFilename"));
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
        // Selects every Contact column plus the two group names, since parseContactProfile needs
        // the full column set.
        String sql = "SELECT x.*, g.name, g1.name AS NewGroupName FROM Contact x " +
                "LEFT JOIN FriendGroup g ON g.GroupID=x.GroupID " +
                "LEFT JOIN FriendGroup g1 ON g1.GroupID=x.NewGroupID " +
                "WHERE x.ContactID=? AND (x.ServerContactID!=? OR x.ServerContactID IS NULL) AND x.MyProfileID=?";
        try {
            c = db.rawQuery(sql, new String[]{String.valueOf(peopleId), "ClientDelete", AASManager.getInstence().getUserInfo().getUserid()});
            if (c != null && c.moveToFirst()) {
               
            	// parseContactProfile closes the cursor itself; the close in finally then acts on
            	// a cursor already closed.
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
        // SYNCTYPE resolves to the syncType column because SQLite column names ignore case. No
        // ClientDelete filter, so soft-deleted rows with this sync type are included.
        String sql = "SELECT * FROM Contact WHERE MyProfileID=? AND SYNCTYPE=?";
        try {
            SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
            c = db.rawQuery(sql, new String[]{AASManager.getInstence().getUserInfo().getUserid(), String.valueOf(uploadType)});
            if (c != null && c.moveToFirst()) {
                // Joins the matching ContactIDs into "12,34" form; PimInfo then reads names and
                // phones for those ids from the system provider. Null when nothing matches.
                pids = parserPeopleid(c);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return pids == null ? null : PimInfo.getContactNamesAndPhones(RalroVikDroid.getContext(), pids);
    }

    /**
     * Reads through the caller's db so it can run inside an open transaction, as refreshCABContact
     * uses it. Returns "" when the row is missing.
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
        // Same effective-group filter as getContactByGroupId, sorted by sort key; null when
        // nothing matches.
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
            // Reads system provider email rows of the raw contact; null when it has none, and
            // empty addresses are skipped.
            cursor = cr.query(ContactsContract.RawContactsEntity.CONTENT_URI,
                    new String[]{
                            "data1"},
                    "deleted = '0' and _id=? and mimetype='vnd.android.cursor.item/email_v2'",
                    new String[]{String.valueOf(contactId)}, null);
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
        // Not synchronized. 0 stands for both "not favorite" and "no such row"; updateFavoriteById
        // compares against it to decide whether to write.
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
        // Fills positions with the list index of the first contact under each initial. An inner
        // query selects the user's visible contacts with a non-blank sort key, optionally filtered
        // by words and sorted by sort key; the outer query groups them by upper-cased first
        // character and keeps the smallest rowid of each group.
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
        // With search words the filter is built from their sort-key form from PimInfo, not from
        // the text as typed.
        boolean searchOn=!StringUtil.isNullOrEmpty(words);
        List<String> likeArgs = new ArrayList<String>();
        if(searchOn){

            //the formated words must from search key
            words=PimInfo.getSimpleSortKeyByDisplay(words);
            LogUtil.e("ContactDbHelper","words:"+words);
            sb.append(" AND (");
            // Placeholders and likeArgs grow together: an email pattern when the key contains @, a
            // phone pattern when it is all digits, then always a sort-key pattern. Example: a
            // digit-only key adds two patterns, one for PrimaryPhone and one for SimpleSortKey.
            if(words.matches(".*@.*")) {
                sb.append("email");
                sb.append(" like ?");
                sb.append(" or ");
                likeArgs.add("%"+words+"%");
            }
            if(words.matches("\\d+")) {
                sb.append("PrimaryPhone");
                sb.append(" like ?");
                sb.append(" or ");
                likeArgs.add("%"+words+"%");
            }
            sb.append("SimpleSortKey");
            sb.append(" like ?");
            likeArgs.add("%"+words+"%");

            sb.append(")");
        }
        sb.append(" ORDER BY ");
        sb.append("SimpleSortKey");
        sb.append(" ASC ");
        // Groups by the first character upper-cased, so a and A share one entry, and orders the
        // groups by their first rowid so the LinkedHashMap fills in list order.
        String sql = "SELECT min(rowid), upper(substr(SimpleSortKey,1,1)) as a FROM ( " + sb.toString() + " ) group by a order by rowid ";
        try {
            SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
            // The profile id and the deleted marker are bound first, then one pattern for each
            // "like" placeholder built above.
            List<String> args = new ArrayList<String>();
            args.add(AASManager.getInstence().getUserInfo().getUserid());
            args.add("ClientDelete");
            args.addAll(likeArgs);
            c = db.rawQuery(sql, args.toArray(new String[args.size()]));
            if (c.moveToFirst()) {
                do {
                    // The smallest rowid minus one is stored as the zero-based position of that
                    // letter's first row.
                    int rowid = c.getInt(0) - 1;
                    String simplesortkey = c.getString(1);
                    char alphbet = 0;
                    if (!StringUtil.isNullOrEmpty(simplesortkey)) {
                        alphbet = simplesortkey.charAt(0);
                    }
                    int code = alphbet;
                    String language=Locale.getDefault().getLanguage();
                    // For zh and en, A to Z (65 to 90) get their own key; for other languages the
                    // range 1040 to 1071 does. Anything else goes under "#" with the first
                    // position seen. Example in en: groups A at rowid 1, B at 5 and Ж at 9 give
                    // {A=0, B=4, #=8}.
                    if (language.equals("zh")||language.equals("en")){
                        if(code >= 65 && code <= 90) {
                            positions.put(String.valueOf(alphbet),rowid );
                        } else {
                            if(positions.get("#") == null) {
                                positions.put("#", rowid);
                            }
                        }
                    }
                    else {
                        // Cyrillic capitals
                        if (code >= 1040 && code <= 1071) {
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



    /**
     * Index 13 is formated_number in CREATE_CONTACT_DATA_TABLE's order (_ID is 0, Data1 is 5);
     * only the contact's first number row is read.
     */
    public synchronized String getFormatedPhoById(final String cId) {
        String pho = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
            c = db.query("ContactData", null, "ContactID = ? AND MyProfileID = ?", new String[]{cId, AASManager.getInstence().getUserInfo().getUserid()}, null, null, null);
            if (c != null && c.moveToFirst()) {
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
            // Plain equality on both group columns: a row with NULL in either never matches, while
            // parseGroupMembership passes "0" where it read NULL. Returns null when nothing
            // matches or on error.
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
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return guids;
    }

    public synchronized List<String> getLuidByIsNullGuid() {
        List<String> ids = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
            // Contacts that already have a HashCode but no ServerContactID; an empty-string
            // ServerContactID is not NULL, so such a row is not listed.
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

	public synchronized List<String> getNameByEmail(String email) {

		// Resolves a recipient string to display names: first the names of matching contacts,
		// then, for each address without a named contact, the name given in the string or the
		// address itself. Null for an empty input.
		if (StringUtil.isNullOrEmpty(email)) {
			return null;
		}
		StringBuffer emailSql = new StringBuffer();
		String email_cache[] = null;
		// Entries are "name<>mail" pairs joined by "><", ";"-separated "name:mail" pairs,
		// or comma/newline separated addresses with quoted names and angle brackets
		if (email.contains("<>") || email.contains("><")) {
			email_cache = email.split("><");
		} else if (email.contains(";") || email.contains(":")) {
			email_cache = email.split(";");
		} else if (email.contains(",") || email.contains(">") || email.contains("\n")) {
			String[] tmp;
			if (email.contains("\n")) {
				tmp = email.split("\\n");
			} else {
				tmp = email.split(",");
			}
			email_cache = new String[tmp.length];
			for (int i = 0; i < tmp.length; i++) {
				String t = tmp[i].replaceAll("\".*\"", "");
				t = t.replaceAll("<", "");
				t = t.replaceAll(">", "");
				email_cache[i] = t.trim();
			}
		} else {
			email_cache = email.split(";");
		}

		List<String> NameList = null;
		if (email_cache != null) {
			// Slots 0..n-1 take the addresses and the last two the user id and the marker,
			// matching the placeholder order of the final SQL.
			String[] args = new String[email_cache.length + 2];

			for (int i = 0; i < email_cache.length; i++) {
				emailSql.append("email");
				emailSql.append(" =?");
				String[] name_email;
				if (email_cache[i].contains("<>")) {
					name_email = email_cache[i].split("<>");

				} else {
					name_email = email_cache[i].split(":");
				}

				// Only the part after the separator is the address; a piece without a name part is
				// bound whole.
				if (name_email.length > 1) {
					args[i] = name_email[1];
				} else {
					args[i] = email_cache[i];
				}
				emailSql.append(" collate nocase ");
				if (i != email_cache.length - 1) {
					emailSql.append(" or ");
				}
			}

			StringBuffer buffer = new StringBuffer();
			buffer.append("SELECT ");
			buffer.append("DisplayName");
			buffer.append(",");
			buffer.append("email");
			buffer.append(" from ");
			buffer.append("Contact");
			buffer.append(" WHERE ");
			buffer.append("(");
			buffer.append(emailSql.toString());
			buffer.append(")");
			buffer.append(" and ");
			buffer.append("MyProfileID");
			buffer.append("=?");
			buffer.append(" AND (");
			buffer.append("ServerContactID");
			buffer.append(" !=?");
			buffer.append(" OR ");
			buffer.append("ServerContactID");
			buffer.append(" IS NULL)");
			// One row per distinct stored email; grouping uses binary collation, so stored
			// addresses differing only in case come back as separate rows.
			buffer.append(" group by ");
			buffer.append("email");
			String sql = buffer.toString();

			Cursor cursor = null;
			try {
				SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
				args[args.length - 2] = AASManager.getInstence().getUserInfo().getUserid();
				args[args.length - 1] = "ClientDelete";
				cursor = db.rawQuery(sql, args);
				if (cursor != null) {
					List<String> emailNames = new ArrayList<String>();
					NameList = new ArrayList<String>();
					if (cursor.moveToFirst()) {
						String name;
						String emailName;
						do {
							name = cursor.getString(0);
							emailName = cursor.getString(1);

							// A contact with an empty name is not recorded as matched, so its
							// address falls through to the fallback below.
							if (!StringUtil.isNullOrEmpty(name)) {
								NameList.add(name);
								emailNames.add(emailName);
							}

						} while (cursor.moveToNext());
					}

					if (email_cache != null) {
						String[] name_email;
						for (String mail : email_cache) {
							if (mail.contains("<>")) {
								name_email = mail.split("<>");
							} else {
								name_email = mail.split(":");
							}

							String sendMail = mail;
							if (name_email.length > 1) {
								sendMail = name_email[1];
							}
							boolean isExist = false;
							for (String em : emailNames) {
								// Case-insensitive comparison, in line with the nocase query.
								if (em != null && em.equalsIgnoreCase(sendMail)) {
									isExist = true;
									break;
								}
							}
							// Addresses without a matching contact fall back to their own name or address
							if (!isExist) {
								// The name part when present and non-empty, else the address; a
								// piece without a name part is added whole.
								if (name_email.length > 1) {
									if (!StringUtil.isNullOrEmpty(name_email[0])) {
										NameList.add(name_email[0]);
									} else {
										NameList.add(name_email[1]);
									}
								} else {
									NameList.add(name_email[0]);
								}
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			return null;
		}
		return NameList;
	}

	/**
	 * Not synchronized. Looks up each friend's mobile number by exact PrimaryPhone match and sets
	 * the display name on the same Friend objects, so the caller's elements change too. Null for a
	 * null or empty list.
	 */
	public List<Friend> getNameByPhone(List<Friend> friendlist) {
		List<Friend> returnlist = null;
		if (friendlist != null) {
			int size = friendlist.size();
			if (size > 0) {
				returnlist = new ArrayList<Friend>();
				Friend friend;
				String phone;
				String displayName;
				for (int i = 0; i < size; i++) {
					friend = friendlist.get(i);
					phone = friend.getMobileNum().getPhone();
					ContactBean contactBean = getContactByPhone(phone);
					if (contactBean != null) {
						displayName = contactBean.getDisplayName();
						friend.setDisplayName(displayName);
					}
					returnlist.add(friend);
				}
			}
		}
		return returnlist;
	}

	public synchronized List<String> getNumbersByContactId(long contactId) {
		List<String> NumberList = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();

			// Every number row of the contact for this user; null when it has none.
			cursor = db.query("ContactData", null, "ContactID" + "= ? AND " + "MyProfileID"
					+ " = ?", new String[] { String.valueOf(contactId),
					AASManager.getInstence().getUserInfo().getUserid() }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					NumberList = new ArrayList<String>();
					while (!cursor.isAfterLast()) {
						String number = cursor.getString(cursor.getColumnIndex("Data1"));
						if (!StringUtil.isNullOrEmpty(number)) {
							NumberList.add(number);
						}

						cursor.moveToNext();
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
		return NumberList;
	}
	
	public synchronized List<String> getNumbersByContactId(long contactId, int type) {
		List<String> UmsNumberList = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();

			cursor = db.query("ContactData", null, "ContactID" + "= ? AND " + "MyProfileID"
					+ " = ?", new String[] { String.valueOf(contactId),
					AASManager.getInstence().getUserInfo().getUserid() }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Created on the first row; a type other than 0 or 1 leaves it empty.
					UmsNumberList = new ArrayList<String>();
					while (!cursor.isAfterLast()) {
						String number = cursor.getString(cursor.getColumnIndex("Data1"));
						String data2 = cursor.getString(cursor.getColumnIndex("Data2"));
						if (!StringUtil.isNullOrEmpty(number)) {
							// type 0: numbers with a user id; type 1: RalroVik numbers without one
							if (type == 0 && !StringUtil.isNullOrEmpty(data2)) {
								UmsNumberList.add(number);
							}else if (type == 1 && StringUtil.isNullOrEmpty(data2) && CountryCodeUtil.isRalroVikNumber(CountryCodeUtil.getStrandNumber(number))) {
								UmsNumberList.add(number);
							}
						}
						cursor.moveToNext();
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
		return UmsNumberList;
	}

	public synchronized Cursor getOrderContactCursor(String words) {
		Cursor cursor = null;
		// The SQL comes from getOrderContactSql, and its placeholder count decides how many
		// patterns are bound.
		String sql = getOrderContactSql(words);
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			// Arguments bind in order: profile id, deleted marker, then words wrapped in % once for
			// each remaining placeholder that getOrderContactSql built.
			List<String> args = new ArrayList<String>();
			args.add(AASManager.getInstence().getUserInfo().getUserid());
			args.add("ClientDelete");
			// Counts the '?' characters by length difference; the first two are profile id and
			// marker, and each further one takes the pattern. Example: a filter on phone and sort
			// key gives 4 placeholders and two patterns. The pattern wraps words as typed, while
			// getOrderContactSql chose placeholders from the sort-key form.
			for (int i = sql.length() - sql.replace("?", "").length(); i > 2; i--) {
				args.add("%" + words + "%");
			}
			cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
			if (cursor != null) {

				// A cursor with rows goes to the caller, who must close it. With no rows it is
				// closed here and that closed cursor is returned; after an exception the returned
				// value is closed too, or null if the query never ran.
				int count = cursor.getCount();
				if (count > 0) {
					return cursor;
				}
				cursor.close();

			}

		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}
		}
		return cursor;

	}



	public synchronized Collection<SimpleContactBean> getOrderContactList() {
		Cursor cursor = null;
		// Builds SimpleContactBeans for the user's visible contacts in sort-key order, each with
		// its third-party friend links. The LEFT JOIN yields one row per link, or one row with
		// NULL link columns for an unlinked contact.
		String myprofileid = AASManager.getInstence().getUserInfo().getUserid();
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append("a.");
		sb.append("ContactID");
		sb.append(",");
		sb.append("a.");
		sb.append("SimpleSortKey");
		sb.append(",");
		sb.append("a.");
		sb.append("DisplayName");
		sb.append(",");
		sb.append("a.");
		sb.append("email");
		sb.append(",");
		sb.append("a.");
		sb.append("PrimaryPhone");
		sb.append(",");
		sb.append("a.");
		sb.append("headImgFilename");
		sb.append(",");
		sb.append("a.");
		sb.append("snsTypeImg");
		sb.append(",");
		sb.append("a.");
		sb.append("signature");
		sb.append(",");
		sb.append("a.");
		sb.append("UserID");
		sb.append(",");
		sb.append("a.");
		sb.append("headImgServerUrl");
		sb.append(",");
		sb.append("b.");
		sb.append("service_type");
		sb.append(",");
		sb.append("b.");
		sb.append("third_friend_id");
		sb.append(" FROM ");
		sb.append("Contact");
		sb.append(" a");
		sb.append(" left join ");
		sb.append("third_friend_link");
		sb.append(" b");
		sb.append(" ON");
		sb.append(" a.");
		sb.append("ContactID");
		sb.append("=");
		sb.append("b.");
		sb.append("contact_id");
		sb.append(" AND");
		sb.append(" a.");
		sb.append("MyProfileID");
		sb.append("=");
		sb.append("b.");
		sb.append("myprofile_id");
		sb.append(" WHERE");
		sb.append(" a.");
		sb.append("MyProfileID");
		sb.append("=");
		sb.append("?");
		sb.append(" AND (");
		sb.append("a.");
		sb.append("ServerContactID");
		sb.append(" !=");
		sb.append("'");
		sb.append("ClientDelete");
		sb.append("'");
		sb.append(" OR ");
		sb.append("a.");
		sb.append("ServerContactID");
		sb.append(" IS NULL) ORDER BY ");
		sb.append("a.");
		sb.append("SimpleSortKey");
		sb.append(" ASC");
		String sql = sb.toString();

		// contactids mirrors the map's keys; the LinkedHashMap keeps the sorted order of each
		// contact's first row. Example: contact 5 linked to friends f1 (type x) and f2 (type y)
		// arrives as two rows and ends as one bean with links {f1=x, f2=y}.
		Set<String> contactids = new HashSet<String>();
		LinkedHashMap<String, SimpleContactBean> mContactBeans = new LinkedHashMap<String, SimpleContactBean>();
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			cursor = db.rawQuery(sql, new String[] { myprofileid });

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					SimpleContactBean simpleContactBean;

					String simpleSortKey;
					String displayName;
					String emailmain;
					String nummain;
					String type;
					String tfid;
					while (!cursor.isAfterLast()) {
						String contactid = cursor.getString(0);

						// One row per linked friend; a contact may appear in several rows
						if (contactids.contains(contactid)) {
							simpleContactBean = mContactBeans.get(contactid);
						} else {
							simpleContactBean = new SimpleContactBean();
							simpleContactBean.setPeopleId(Long.parseLong(contactid));// peopleid

							simpleSortKey = StringUtil.getString(cursor.getString(1));
							simpleContactBean.setSimpleSortKey(simpleSortKey);

							displayName = StringUtil.getString(cursor.getString(2));
							simpleContactBean.setDisplayName(displayName);

							emailmain = StringUtil.getString(cursor.getString(3));
							simpleContactBean.setEmailMain(emailmain);

							nummain = cursor.getString(4);
							simpleContactBean.setNumberMain(nummain);

							// head image file name
							String filePath = StringUtil.getString(cursor.getString(5));
							simpleContactBean.showFileName = filePath;

							String showSnsType = StringUtil.getString(cursor.getString(6));
							simpleContactBean.showSnsType = showSnsType;// snstype

							simpleContactBean.setSignature(StringUtil.getString(cursor.getString(7)));

							simpleContactBean.setUserId(StringUtil.getString(cursor.getString(8)));
							simpleContactBean.setPhotoUrl(StringUtil.getString(cursor.getString(9)));

							if (StringUtil.isNullOrEmpty(displayName)) {
								if (StringUtil.isNullOrEmpty(nummain)) {
									simpleContactBean.setDisplayName(emailmain);
									simpleContactBean.setSimpleSortKey(PimInfo.getSimpleSortKeyByDisplay(emailmain));

								} else {
									simpleContactBean.setDisplayName(nummain);
									simpleContactBean.setSimpleSortKey(PimInfo.getSimpleSortKeyByDisplay(nummain));

								}

							}
							contactids.add(contactid);
							mContactBeans.put(contactid, simpleContactBean);
						}

						// For an unlinked contact the join columns are NULL and no link is
						// recorded.
						type = StringUtil.getString(cursor.getString(10));
						if (!StringUtil.isNullOrEmpty(type)) {
							tfid = StringUtil.getString(cursor.getString(11));
							simpleContactBean.getLinkFriends().put(tfid, type);// friend link
						}
						cursor.moveToNext();
					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// A live view of the map's values; empty, not null, when nothing matches or on error.
		return mContactBeans.values();

	}

	public synchronized List<ContactBean> getOrderDisplayList() {
		List<ContactBean> mContactBeanList = null;
		Cursor cursor = null;
		StringBuffer sb = new StringBuffer();
		// Same visibility filter as getAllContact, sorted by sort key; null when nothing matches.
		sb.append("SELECT * FROM ");
		sb.append("Contact");
		sb.append(" WHERE ");
		sb.append("MyProfileID");
		sb.append("=?");
		sb.append(" AND (");
		sb.append("ServerContactID");
		sb.append(" !=?");
		sb.append(" OR ");
		sb.append("ServerContactID");
		sb.append(" IS NULL) ORDER BY ");
		sb.append("SimpleSortKey");
		sb.append(" ASC");
		String sql = sb.toString();
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			cursor = db.rawQuery(sql, new String[] {
					AASManager.getInstence().getUserInfo().getUserid(), "ClientDelete" });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					mContactBeanList = parseDisplayContact(cursor);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
		return mContactBeanList;

	}

	public synchronized List<String> getPeopleIdBySnsType(String snsType) {
		Cursor cursor = null;
		List<String> list = new ArrayList<String>();
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();

			// Soft-deleted contacts are included; the result is empty rather than null.
			cursor = db.query("Contact", new String[] { "ContactID" },
					"snsTypeImg" + "=?  AND " + "MyProfileID" + "=?", new String[] {
							snsType, AASManager.getInstence().getUserInfo().getUserid() }, null, null, null

					);
			if (cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {
					String peopleid = cursor.getString(cursor.getColumnIndex("ContactID"));
					list.add(peopleid);

					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return list;
	}

	/**
	 * Not synchronized. Copies each mPhoneList entry into the typed list for its Phone.TYPE_*,
	 * unknown types going to the other list, so convertContactBeanToContactData can see them. It
	 * appends, so calling it twice on one bean duplicates numbers, and a non-numeric type throws
	 * NumberFormatException to the caller.
	 */
	public void getPhoneDataFromMethodList(ContactBean contact) {
		List<ContactBean.ContactMethod> phoneDataList = contact.getmPhoneList();
		if (phoneDataList != null) {
			int size = phoneDataList.size();
			if (size > 0) {
				for (ContactBean.ContactMethod number : phoneDataList) {
					int phonetype = Integer.parseInt(number.type);
					String dataNumber = number.data;
					switch (phonetype) {
					case Phone.TYPE_WORK:
						contact.getNumberWork().add(dataNumber);
						break;
					case Phone.TYPE_HOME:
						contact.getNumberHome().add(dataNumber);
						break;
					case Phone.TYPE_MOBILE:
						contact.getNumberMobile().add(dataNumber);
						break;
					case Phone.TYPE_FAX_WORK:
						contact.getNumberFaxWork().add(dataNumber);
						break;
					case Phone.TYPE_FAX_HOME:
						contact.getNumberFaxHome().add(dataNumber);
						break;
					case Phone.TYPE_OTHER_FAX:
						contact.getNumberOtherFax().add(dataNumber);
						break;
					case Phone.TYPE_WORK_MOBILE:
						contact.getNumberWorkMobile().add(dataNumber);
						break;
					case Phone.TYPE_OTHER:
						contact.getNumberOther().add(dataNumber);
						break;
					default:
						contact.getNumberOther().add(dataNumber);
						break;

					}

				}
			}
		}

	}

	public synchronized ArrayList<ReceiverInfo> getReceiverInfoList(final String emails, int type){
		// Builds ReceiverInfo entries with the same splitting rules as getNameByEmail: matched
		// contacts with a name carry their contact id, then each unmatched address is appended
		// with its given name, if any. The type argument is copied into every entry. Null for an
		// empty input.
		LogUtil.d("ContactDbHelper", "[getReceiverInfoList]"+emails);

		if(StringUtil.isNullOrEmpty(emails))
			return null;

		StringBuffer whereBuffer = new StringBuffer();
		String [] emailArray = null;
		if(emails.contains("<>") || emails.contains("><"))
			emailArray = emails.split("><");
		else if(emails.contains(";") || emails.contains(":"))
			emailArray = emails.split(";");
		else if(emails.contains(",") || emails.contains(">") || emails.contains("\n")){
			String [] args = null;
			if(emails.contains("\n"))
				args = emails.split("\\n");
			else
				args = emails.split(",");
			emailArray = new String[args.length];
			for(int j = 0; j < args.length; j++){
				emailArray[j] = args[j].replaceAll("\".*\"", "");
				emailArray[j] = emailArray[j].replaceAll("<", "");
				emailArray[j] = emailArray[j].replaceAll(">", "");
				emailArray[j] = emailArray[j].trim();
			}
		}else{
			emailArray = emails.split(";");
		}

		if (emailArray!= null) {
			String [] args = new String[emailArray.length + 2];
			for(int i = 0; i < emailArray.length; i++){
				whereBuffer.append("email");
				whereBuffer.append(" =?");
				String [] info = null;
				if(emailArray[i].contains("<>"))
					info = emailArray[i].split("<>");
				else
					info = emailArray[i].split(":");
				if(info.length > 1)
					args[i] = info[1];
				else
					args[i] = emailArray[i];

				whereBuffer.append(" collate nocase ");
				if(i != emailArray.length -1)
					whereBuffer.append(" or " );
			}
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append("SELECT ");
			sqlBuffer.append("DisplayName");
			sqlBuffer.append(",");
			sqlBuffer.append("email");
			sqlBuffer.append(",");
			sqlBuffer.append("ContactID");
			sqlBuffer.append(" from ");
			sqlBuffer.append("Contact");
			sqlBuffer.append(" WHERE (");
			sqlBuffer.append(whereBuffer.toString());
			sqlBuffer.append(") and ");
			sqlBuffer.append("MyProfileID");
			sqlBuffer.append("=? AND (");
			sqlBuffer.append("ServerContactID");
			sqlBuffer.append(" !=? OR ");
			sqlBuffer.append("ServerContactID");
			sqlBuffer.append(" IS NULL)" );
			sqlBuffer.append(" group by ");
			sqlBuffer.append("email");
			Cursor cur = null;
			ArrayList<ReceiverInfo> emailInfos = null;
			try {
				SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
				args[args.length-2] = AASManager.getInstence().getUserInfo().getUserid();
				args[args.length-1] = "ClientDelete";
				cur = db.rawQuery(sqlBuffer.toString(), args);
				if(null != cur){
					emailInfos = new ArrayList<ReceiverInfo>();
					if(cur.moveToFirst()){
						do{
							String number = cur.getString(0);
							String emailName = cur.getString(1);
							String id = cur.getString(2);
							// continue inside a do-while jumps to the moveToNext() condition, so
							// the cursor still advances; a nameless contact stays unmatched and is
							// handled below.
							if(StringUtil.isNullOrEmpty(number))
								continue;
							ReceiverInfo eInfo = new ReceiverInfo();
							eInfo.setDisplayName(number);
							eInfo.setEmailName(emailName);
							eInfo.setmType(type);
							eInfo.setmContactId(Long.parseLong(id));
							emailInfos.add(eInfo);
						}while(cur.moveToNext());
					}

					// addresses with no matching contact are added as plain receivers
					if(emailArray != null)
					for(String tempEmail:emailArray){
						String [] info = null;
						if(tempEmail.contains("<>"))
							info = tempEmail.split("<>");
						else
							info = tempEmail.split(":");
						String lemail = tempEmail;
						if(info.length > 1)
							lemail = info[1];
						boolean isEqu = false;
						for(ReceiverInfo emailInfo:emailInfos){
							String email = emailInfo.getEmailName();
							if(null != email && email.equalsIgnoreCase(lemail)){
								isEqu = true;
								break;
							}
						}
						if(!isEqu){
							ReceiverInfo eInfo = new ReceiverInfo();
							eInfo.setmType(type);
							// The given name is set only when non-empty; the address is always
							// set.
							if(info.length > 1) {
								if(!StringUtil.isNullOrEmpty(info[0]))
									eInfo.setDisplayName(info[0]);
								eInfo.setEmailName(""+info[1]);
								emailInfos.add(eInfo);
							}else {
								eInfo.setEmailName(""+info[0]);
								emailInfos.add(eInfo);
							}
							
						}
					}
					return emailInfos;
				}
			} catch (Exception ex) {
				ex.printStackTrace();		
			} finally {
				if (cur != null)
					cur.close();
			}
			return emailInfos;
		}
		return null;
	}

	public synchronized List<ContactBean> getRecentContactList(int offset, int limit){
		List<ContactBean> infos = null;
		Cursor cur = null;
		// Orders by LastCommunicateTime as text, newest first, then by sort key; LIMIT ?,? takes
		// the offset first and the row count second.
		String sql = "SELECT x.*, g.name FROM Contact x"
                + " LEFT JOIN FriendGroup g ON g.GroupID=x.GroupID"
                + " WHERE 1=1 AND x.MyProfileID=? AND"
                + " (x.ServerContactID!=? OR x.ServerContactID IS NULL)"
                + " ORDER BY x.LastCommunicateTime DESC, x.SimpleSortKey ASC"
                + " LIMIT ?,?";

		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			cur = db.rawQuery(sql, new String[] {AASManager.getInstence().getUserInfo().getUserid(), "ClientDelete", String.valueOf(offset), String.valueOf(limit) });
			if(cur != null && cur.moveToFirst()){
				infos = parseDisplayContact(cur);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			if(cur != null)
				cur.close();
		}
		return infos;
	}

	public synchronized String getRelServerIdByContactId(final Long id){
		SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
		Cursor cur = null;
		try{
			cur = db.query("Contact", new String[]{"relServerContactId"}, "ContactID=? AND MyProfileID=?",  new String[]{String.valueOf(id), AASManager.getInstence().getUserInfo().getUserid()}, null, null, null);
			// The while acts as an if: the body returns on the first row.
			while(cur.moveToFirst()){
				String serverId = null;
				int serverIdCol = cur.getColumnIndex("relServerContactId");
				serverId = cur.getString(serverIdCol);
				return serverId;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cur != null) cur.close();
		}
		return null;
	}

	public List<String> getServerIdByType(List<String> type){
		// Same account filter as getContactIdByType, but returns relServerContactId values and, in
		// the local branch, excludes the names of all device accounts whatever their type. Null
		// for an empty list; empty values are skipped.
		List<String> infos = null;
		if(type.size() <= 0)
			return infos;
		Cursor cur = null;
		try{
			infos = new ArrayList<String>();
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			// The user id is inlined as a quoted literal with quotes doubled, so no arguments are
			// bound to the query.
			String where = "MyProfileID = '" + String.valueOf(AASManager.getInstence().getUserInfo().getUserid()).replace("'", "''") +"' ";
			boolean flag = false;
			for(String tmp : type) {
				if(tmp.contains("LocalPhoneBook")) {
					flag = true;
					break;
				}
			}
			if(flag) {//同步选定集合中包含了手机的通讯录
				where += " AND (";
				where += "account_name is NULL ";
				List<Account> accountList = ContactMergeLogic.getInstance().getAllAccounts();
				if(accountList.size() > 0){
					where += " OR account_name NOT IN (";
					for(int i=0; i<accountList.size();i++){
						where += "'"+String.valueOf(accountList.get(i).name).replace("'", "''")+"'";
						if(i<accountList.size()-1){
							where += ", ";
						}
					}
					where += ") ";
				}
				if(type.size() > 0) {
					where += " OR (account_name IN (";
					for (int i = 0; i < type.size(); i++) {
						String typeNameTmp = type.get(i);
						String typeName ="";
						if(typeNameTmp.contains("^"))
							typeName = typeNameTmp.substring(0,typeNameTmp.indexOf("^"));
						where += "'"+typeName.replace("'", "''")+"'";
						if(i<type.size()-1){
							where += ", ";
						}
					}
					where += ") ";

					where += " AND account_type IN (";
					for (int i = 0; i < type.size(); i++) {
						String typeNameTmp = type.get(i);
						String typeName ="";
						if(typeNameTmp.contains("^"))
							typeName = typeNameTmp.substring(typeNameTmp.indexOf("^")+1);
						where += "'"+typeName.replace("'", "''")+"'";
						if(i<type.size()-1){
							where += ", ";
						}
					}
					where += ") ";
				}
				where += "))";
			} else {//同步选定集合中没有手机的通讯录
				where += " AND ";
				if(type.size() > 0) {
					where += "account_name IN (";
					for (int i = 0; i < type.size(); i++) {
						String typeNameTmp = type.get(i);
						String typeName ="";
						if(typeNameTmp.contains("^"))
							typeName = typeNameTmp.substring(0,typeNameTmp.indexOf("^"));
						where += "'"+typeName.replace("'", "''")+"'";
						if(i<type.size()-1){
							where += ", ";
						}
					}
					where += ") ";

					where += " AND account_type IN (";
					for (int i = 0; i < type.size(); i++) {
						String typeNameTmp = type.get(i);
						String typeName ="";
						if(typeNameTmp.contains("^"))
							typeName = typeNameTmp.substring(typeNameTmp.indexOf("^")+1);
						where += "'"+typeName.replace("'", "''")+"'";
						if(i<type.size()-1){
							where += ", ";
						}
					}
					where += ") ";
				}
			}
			cur = db.query("Contact", new String[]{"relServerContactId"}, where, null, null, null, null);
			if(cur != null && cur.moveToFirst()){
				while(!cur.isAfterLast()) {
					String cid = cur.getString(cur.getColumnIndex("relServerContactId"));
					if(!StringUtil.isNullOrEmpty(cid))
						infos.add(cid);
					cur.moveToNext();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cur != null) cur.close();
		}
		return infos;
	}
	public SimpleContactBean getSimpleContactById(final long contactId){
		// Not synchronized. One visible row of the user's contact, mapped by parseContactForImage,
		// whose positions follow this select list; null when none.
		SimpleContactBean info = null;
		Cursor cu = null;
		StringBuffer selectBuffer = new StringBuffer();
		selectBuffer.append("select ");
		selectBuffer.append("ContactID");
		selectBuffer.append(",");
		selectBuffer.append("snsTypeImg");
		selectBuffer.append(",");
		selectBuffer.append("headImgFilename");
		selectBuffer.append(",");
		selectBuffer.append("headImgServerUrl");
		selectBuffer.append(",");
		selectBuffer.append("signature");
		selectBuffer.append(",");
		selectBuffer.append("UserID");
		selectBuffer.append(",");
		selectBuffer.append("DisplayName");
		selectBuffer.append(" from ");
		selectBuffer.append("Contact");
		selectBuffer.append(" where ");
		selectBuffer.append("MyProfileID");
		selectBuffer.append(" = ? and ");
		selectBuffer.append("ContactID");
		selectBuffer.append(" = ? and (");
		selectBuffer.append("ServerContactID");
		selectBuffer.append(" != '");
		selectBuffer.append("ClientDelete");
		selectBuffer.append("'");
		selectBuffer.append(" OR ");
		selectBuffer.append("ServerContactID");
		selectBuffer.append(" IS NULL) limit 1");

		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			cu = db.rawQuery(selectBuffer.toString(), new String[]{AASManager.getInstence().getUserInfo().getUserid(), String.valueOf(contactId)});
			if(cu != null && cu.moveToFirst()){
				info = parseContactForImage(cu);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			if(cu != null)
				cu.close();
		}
		return info;
	}
	public SimpleContactBean getSimpleContactById(SQLiteDatabase db, final long contactId){
		// Same as the other overload but on the caller's db, so it can run inside an open
		// transaction.
		SimpleContactBean info = null;
		Cursor cu = null;
		StringBuffer selectBuffer = new StringBuffer();
		selectBuffer.append("select ");
		selectBuffer.append("ContactID");
		selectBuffer.append(",");
		selectBuffer.append("snsTypeImg");
		selectBuffer.append(",");
		selectBuffer.append("headImgFilename");
		selectBuffer.append(",");
		selectBuffer.append("headImgServerUrl");
		selectBuffer.append(",");
		selectBuffer.append("signature");
		selectBuffer.append(",");
		selectBuffer.append("UserID");
		selectBuffer.append(",");
		selectBuffer.append("DisplayName");
		selectBuffer.append(" from ");
		selectBuffer.append("Contact");
		selectBuffer.append(" where ");
		selectBuffer.append("MyProfileID");
		selectBuffer.append(" = ? and ");
		selectBuffer.append("ContactID");
		selectBuffer.append(" = ? and (");
		selectBuffer.append("ServerContactID");
		selectBuffer.append(" != '");
		selectBuffer.append("ClientDelete");
		selectBuffer.append("'");
		selectBuffer.append(" OR ");
		selectBuffer.append("ServerContactID");
		selectBuffer.append(" IS NULL) limit 1");

		try {
			cu = db.rawQuery(selectBuffer.toString(), new String[]{AASManager.getInstence().getUserInfo().getUserid(), String.valueOf(contactId)});
			if(cu != null && cu.moveToFirst()){
				info = parseContactForImage(cu);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			if(cu != null)
				cu.close();
		}
		return info;
	}
	public synchronized String getSnsTypeContactId(String contactId) {
		Cursor cur = null;
		try{
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			cur = db.query("Contact", new String[]{"snsTypeImg"}, "ContactID=?  AND MyProfileID=?",  new String[]{contactId, AASManager.getInstence().getUserInfo().getUserid()}, null, null, null);
			// The while acts as an if; the first row's snsTypeImg is returned, null when none.
			while(cur.moveToFirst()){
				String snsId = null;
				int snsTypeIdx = cur.getColumnIndex("snsTypeImg");
				snsId = cur.getString(snsTypeIdx);
				return snsId;
			}
			return null;
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cur != null) cur.close();
		}
		return null;
	}

	public synchronized List<GroupMembership> getSyncGroupMembership(){
		List<GroupMembership> syncInformation = null;
		Cursor cu = null;

		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			// Groups by the pair, so each distinct (NewGroupID, GroupID) combination appears once;
			// parseGroupMembership then runs one more query per pair to collect its server ids.
			cu = db.query(
					"Contact", 
					new String[]{"GroupID", "NewGroupID"}, 
					"NewGroupID IS NOT NULL " +"AND " + "NewGroupID!='" +"ClientDelete" +"' AND "+"MyProfileID=?",
					new String[]{AASManager.getInstence().getUserInfo().getUserid()}, 
					"NewGroupID, GroupID", 
					null, 
					null);

			if(cu != null && cu.moveToFirst()){
				syncInformation = parseGroupMembership(cu);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			if(cu != null)
				cu.close();
		}

		return syncInformation;
	}

    public synchronized ArrayList<String> getUmsContactsNumbers(){
        LogUtil.i("ContactDbHelper", "into getUmsContactsNumbers");
        ArrayList<String> numbers = new ArrayList<String>();

        String profileId = AASManager.getInstence().getUserInfo().getUserid();

        // Every ContactData number whose Contact row has a non-empty UserID. Soft-deleted rows are
        // not excluded, and the result is empty rather than null.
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

    public HeadImageInfo getUMSHeadInfo(String contactId){
        // Not synchronized. Returns null when the row is missing or on error, for example a
        // contactId that is not a number.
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
            // The key is the contact's UserID, the letter a, then the signed-in user id, the same
            // form updateUMSProfileByContactId writes into headImgFilename.
            h.setUserId(h.getUmsId() + "a" + AASManager.getInstence().getUserInfo().getUserid());
            h.setContactId(Long.parseLong(contactId));
        } catch (Exception e){   e.printStackTrace();   return null; } finally {
            if(c != null)   c.close();
        }
        return h;
    }

    public synchronized List<ContactBean> getUploadContacts(int uploadType){
        List<ContactBean> contactList = null;
        Cursor c = null;
        // Soft-deleted rows are included when they carry the requested sync type; null when
        // nothing matches.
        String sql = "SELECT * FROM Contact WHERE MyProfileID=? AND SYNCTYPE=?";
        try {
            SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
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
                    // Walks every matching row, so the last row's UserID wins.
                    result = c.getString(c.getColumnIndex("UserID"));
                    c.moveToNext();
                }
            }

        } catch (Exception e){   e.printStackTrace();   return null; } finally {
            if(c != null)   c.close();
        }
        return result;
    }

    public String getUserIdByPhone(String phone){
        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
            // Data2 of the first number row whose formated_number matches exactly; null when none.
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

    public synchronized long insertContact(ContactBean contact){
        // Returns the new row id, 0 if an exception came before the insert, or -1 if SQLite
        // rejected the insert.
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
            // Email fallback: main, home, work, then the first non-empty of the first two other
            // addresses; with none, email is left unset.
            if(!StringUtil.isNullOrEmpty(contact.getEmailMain())){
                values.put("email", contact.getEmailMain());
            }else if(!StringUtil.isNullOrEmpty(contact.getEmailHome())){
                values.put("email", contact.getEmailHome());
            }else if(!StringUtil.isNullOrEmpty(contact.getEmailWork())){
                values.put("email", contact.getEmailWork());
            }else if(contact.getEmailOther() != null && contact.getEmailOther().size() >0 ){
                if(!StringUtil.isNullOrEmpty(contact.getEmailOther().get(0))){
                    values.put("email", contact.getEmailOther().get(0));
                }else if(contact.getEmailOther().size() > 1){
                    if(!StringUtil.isNullOrEmpty(contact.getEmailOther().get(1))){
                        values.put("email", contact.getEmailOther().get(1));
                    }
                }
            }
            values.put("UserID", contact.getUserId());
            values.put("ServerContactID", contact.getServerContactId());
            values.put("GroupID", contact.getGroupId());
            values.put("NewGroupID", contact.getNewGroupId());
            values.put("HashCode", contact.getHashCode());
            values.put("MemHashCode", contact.getMemHashCode());
            // Falls back to the last non-empty home, work, work-mobile or other number, later
            // kinds taking precedence.
            if(!StringUtil.isNullOrEmpty(contact.getNumberMain())){
                values.put("PrimaryPhone", contact.getNumberMain());
            }else{
                values.put("PrimaryPhone", getNumberMainFromOtherType(contact));
            }
            values.put("LastCommunicateTime", contact.getLastCommunicateTime());
            values.put("MyProfileID", AASManager.getInstence().getUserInfo().getUserid());
            values.put("version", contact.getVersion());
            values.put("favorite", 0);
            if(!StringUtil.isNullOrEmpty(contact.getSyncType())){
                values.put("syncType", contact.getSyncType());
            }else {
                values.put("syncType", 0);
            }
            // Number rows are written before the Contact row here, whereas insertContactForProfile
            // and insertContactByPatch insert the Contact row first.
            insertUmsContactBean(db, contact);
            insertIndex = db.insert("Contact", null, values);
            // Both tables commit together; after an exception the transaction ends without success
            // and both writes roll back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i("");
        } finally {
            db.endTransaction();
            dbHelper.free();
        }
        return insertIndex;
    }

    public synchronized void insertContactByPatch(List<ContactBean> contactList){
        if(contactList == null || contactList.size() < 1){
            return;
        }
        // One transaction for the whole batch: an exception anywhere rolls back every contact, and
        // each contact's number lookups see number rows inserted for earlier contacts of the same
        // batch.
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        try {
            db.beginTransaction();
            // Reused for every contact and cleared after each insert, so no value leaks from one
            // contact into the next.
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
                    if(!StringUtil.isNullOrEmpty(contact.getEmailOther().get(0))){
                        values.put("email", contact.getEmailOther().get(0));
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
                // Contacts without an account get the local marker as name and type, which puts
                // them under the local-phonebook filter.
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

    public synchronized void insertContactByPatchForFirstLogin(List<ContactBean> contactList){
        if(contactList == null || contactList.size() < 1){
            return;
        }
        // Like insertContactByPatch, but numbers go straight from convertContactBeanToContactData
        // without copying user data from matching rows or refreshing the Contact row, and account
        // name and type are stored as given, even null.
        SQLiteDatabase db = dbHelper.getSQLiteDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            for (ContactBean contact : contactList) {
                // 联系人表添加数据
                values.put("ContactID", Long.valueOf(contact.getPeopleId()));
                // The later put on UserID replaces this value, so the row keeps
                // contact.getUserId().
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
                    if(!StringUtil.isNullOrEmpty(contact.getEmailOther().get(0))){
                        values.put("email", contact.getEmailOther().get(0));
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
        // A null contact still releases the database taken above and returns -1.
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

            // Type 2 is Phone.TYPE_MOBILE; getMain falls back to the first number when no mobile
            // entry has data.
            String num = getMain(contact.getmPhoneList(), 2);
            if(!StringUtil.isNullOrEmpty(contact.getNumberMain())){
                values.put("PrimaryPhone", contact.getNumberMain());
            }else {
                values.put("PrimaryPhone", num);
            }

            // Type 4 is passed for the email list; the first email serves when none matches.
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
            // The same text as ATUO_AVATAR. refreshCABContact later passes this value as isAuto,
            // where only "1" stops the head image columns from being overwritten.
            values.put("avatarhandler", "0");
            values.put("account_name",contact.getAccountName());
            values.put("account_type",contact.getAccountType());
            values.put("visible", "1");
            if(!StringUtil.isNullOrEmpty(contact.getSyncType())){
                values.put("syncType", contact.getSyncType());
            }else {
                values.put("syncType", 0);
            }
            // Fills the typed number lists from mPhoneList before insertUmsContactBean builds
            // ContactData rows from them.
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
            // standeNumber gives the number its +7 form, then getStrandNumber normalizes it for
            // the formated_number lookup; example "81234" becomes "+71234" before normalizing.
            String sNumber = CountryCodeUtil.getStrandNumber(standeNumber(dBcontactdata.getData1_number()));
            if (CountryCodeUtil.isRalroVikNumber(sNumber)) {
                // Copy the UMS data already stored for the same number
                List<ContactData> samedatalist = queryContactDataFromNum(db, sNumber);
                // Only the first matching row supplies user id, photo URL and free text.
                if (samedatalist.size() > 0) {
                    contactdatalist.get(i).setData2_userid(samedatalist.get(0).getData2_userid());
                    contactdatalist.get(i).setData3_photourl(samedatalist.get(0).getData3_photourl());
                    contactdatalist.get(i).setData4_freetext(samedatalist.get(0).getData4_freetext());
                    // Only a non-empty copied user id triggers the Contact row refresh below.
                    if(!StringUtil.isNullOrEmpty(samedatalist.get(0).getData2_userid())){
                        foundUmsUser = true;
                    }
                }
            }
        }
        if (contactdatalist != null && contactdatalist.size() > 0){
            // Rows are inserted with whatever was copied; entries without a match keep null Data2
            // to Data4.
            insertUmsContactData(db, contactdatalist);
        }
        if(foundUmsUser)
            refreshCABContact(contactdatalist, db);
    }

    /**
     * Inserts every entry that has a number into the ContactData table.
     * @param db
     * @param contactdatalist
     */
    public synchronized void insertUmsContactData(SQLiteDatabase db, List<ContactData> contactdatalist){
        // Entries with a null number are skipped. The catch covers the whole loop: a failing
        // insert stops the rest, and since it is swallowed the caller's transaction can still be
        // marked successful.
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
	
	public synchronized void insertUmsContactDataForFirstLogin(SQLiteDatabase db,
			List<ContactData> contactdatalist) {
		// Same body as insertUmsContactData.
		try {
			ContentValues values = new ContentValues();
			for (int i = 0; i < contactdatalist.size(); i++) {
				ContactData contactdata = contactdatalist.get(i);
				if (contactdata.getData1_number() != null) {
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 在Contact表中，查看mProfileId是否存在
	public synchronized boolean isExistContact(long mProfileId) {
		// Counts soft-deleted rows as existing; isExistContactByFlag is the variant that excludes
		// them.
		boolean isExist = false;
		Cursor c = null;
		
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			c = db.query(
					"Contact", 
					new String[] { "ContactID" }, 
					"ContactID=? AND MyProfileID=? ",
					new String[] { String.valueOf(mProfileId), AASManager.getInstence().getUserInfo().getUserid() }, 
					null, null, null);
			if (c.moveToFirst()) {
				isExist = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return isExist;
	}
	
	// 在Contact表中，查看mProfileId是否存在且未被客户端删除
	public synchronized boolean isExistContactByFlag(long mProfileId) {
		boolean isExist = false;
		Cursor c = null;
		
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			c = db.query(
					"Contact", 
					new String[] { "ContactID" }, 
					"ContactID=? AND MyProfileID=? AND (ServerContactID!=? OR ServerContactID IS NULL)",
					new String[] { String.valueOf(mProfileId), AASManager.getInstence().getUserInfo().getUserid(), "ClientDelete" }, 
					null, null, null);
			if (c.moveToFirst()) {
				isExist = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return isExist;
	}
	
	// 在系统联系人中，查看未删除的mProfileId是否存在
	public synchronized boolean isExistContactById(long mProfileId) {
		boolean isExist = false;
		ContentResolver resolver = RalroVikDroid.getContext().getContentResolver();
		// Queries the system provider; the query runs outside the try, so an exception from it
		// reaches the caller.
		Cursor cursor = resolver.query(ContactsContract.RawContactsEntity.CONTENT_URI, null, "deleted = '0' and _id=?", new String[] { String.valueOf(mProfileId) }, null);
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					isExist = true;
				} else {
					isExist = false;
				}
				return isExist;
			}
			isExist = false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExist;
	}
	
	// 在Contact表中，查看number是否存在
	public synchronized boolean isExistPhoneNumber(String number) {
		boolean isExist = false;
		Cursor c = null;
		
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			// No MyProfileID filter and an exact text match, so a row of any user with this
			// PrimaryPhone counts.
			c = db.query(
					"Contact", 
					new String[] { "PrimaryPhone" }, 
					"PrimaryPhone=?",
					new String[] {number}, 
					null, null, null);

			if (c.moveToFirst()) {
				isExist = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return isExist;
	}
	
	public synchronized int manageMembership(String mGroupId, List<String> profileIds) {
		// Sets NewGroupID on listed contacts unless GroupID already equals the target with no
		// pending group. Example ids 3 and 4, group g: "ContactID IN(?,?) AND MyProfileID=? AND
		// ((GroupID=? AND NewGroupID IS NOT NULL) OR GroupID!=?)" with args [3, 4, uid, g, g].
		ContentValues values = new ContentValues();
		values.put("NewGroupID", mGroupId);
		
		StringBuffer whereClause = new StringBuffer();
		whereClause.append("ContactID").append(" IN(");
		for (int i = 0; i < profileIds.size(); i++) {
			if (i != profileIds.size() - 1) {
				whereClause.append("?,");
			}else {
				whereClause.append("?) AND ").append("MyProfileID").append("=?")
				.append(" AND ")
				.append("((")
				.append("GroupID").append("=? AND ").append("NewGroupID").append(" IS NOT NULL")
				.append(") OR ")
				.append("GroupID").append("!=?")
				.append(")");
			}
		}
		
		// Appends to the caller's list, which holds three extra entries after the call. The list
		// must be non-empty, or the IN( clause never closes.
		profileIds.add(AASManager.getInstence().getUserInfo().getUserid());
		profileIds.add(mGroupId);
		profileIds.add(mGroupId);
		
		String[] profileIdsArray = new String[profileIds.size()];
		profileIds.toArray(profileIdsArray);
		
		// Rows changed, left at 0 on error; a NULL GroupID makes GroupID!=? yield NULL, so such
		// rows are not updated.
		int num = 0;
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			num = db.update("Contact", values, whereClause.toString(), profileIdsArray);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			dbHelper.free();
		}
		return num;
	}

	public ArrayList<MatchBean> matchNumber(String number){
		ArrayList<MatchBean> result = null;
		// Queries the system phone filter URI with the encoded number appended, restricted by the
		// account-type selection ContactUtil builds; null when nothing matches.
		Uri uri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, 
				Uri.encode(number));
		Cursor cur = null;
		try {
			String []projection = {Phone.DISPLAY_NAME,
					Phone.NUMBER, Phone.CONTACT_ID};
			String selectStr = ContactUtil.getInstance().getAccountTypeSql();
			cur = RalroVikDroid.getContext().getContentResolver().query(uri,
					projection,
					selectStr, 
					null, null);
			if(cur.moveToFirst()) {
				result = new ArrayList<MatchBean>();
				while(!cur.isAfterLast()) { 
					int nameFieldColumnIndex = cur.getColumnIndex(Phone.DISPLAY_NAME); 
					int contentFieldColumnIndex = cur.getColumnIndex(Phone.NUMBER);
					int idFieldColumnIndex = cur.getColumnIndex(Phone.CONTACT_ID);
					
					//将contact_id转成Int 型
					int cId= cur.getInt(idFieldColumnIndex);
					MatchBean ia = new MatchBean();
					ia.name = cur.getString(nameFieldColumnIndex);
					ia.content = cur.getString(contentFieldColumnIndex);
					ia.contactId = cId;
					result.add(ia);
					cur.moveToNext(); 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cur != null) {
				cur.close();
			}
		}
		return result;
	}
	
	public void moveAllToDefault() {
		// Not synchronized. Resets GroupID to "0" for all of the user's rows but leaves
		// NewGroupID, so contacts with a pending group keep it as their effective group.
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("GroupID", "0");
			db.update("Contact", values, "MyProfileID=?",
					new String[] {AASManager.getInstence().getUserInfo().getUserid()});
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			dbHelper.free();
		}
	}
	
	public ContactBean parseContactProfile(Cursor cur, SQLiteDatabase db) {
		// Needs a cursor with every Contact column plus NewGroupName. Unlike the profile readers
		// it has no GroupID name fallback: a missing NewGroupName yields the default group name.
		// The cursor is closed before returning.
		ContactBean contact = new ContactBean();
		setContactBaseFields(cur, contact);
		if(contact.getGroupId().equals("0")){
			contact.setGroupName(RalroVikDroid.getContext().getResources().getString(R.string.name_group));
		}else if(StringUtil.isNullOrEmpty(cur.getString(cur.getColumnIndex("NewGroupName")))) {
			contact.setGroupName(RalroVikDroid.getContext().getResources().getString(R.string.name_group));
		}else {
			contact.setGroupName(cur.getString(cur.getColumnIndex("NewGroupName")));
		}
		contact.setEmailMain("");
		cur.close();
		return contact;
	}
	
	// 无头像信息等信息
	public List<ContactBean> parseDisplayContact(Cursor cur) {
		// Reads from the current position to the end without moving to the first row, so callers
		// call moveToFirst first; the cursor is not closed here. Null on error.
		try {
			List<ContactBean> list = new ArrayList<ContactBean>();
			while (!cur.isAfterLast()) {
				ContactBean contact = new ContactBean();
				setContactBaseFields(cur, contact);
				list.add(contact);
				cur.moveToNext();
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	// 解析PeopleID,获取contact中的PeopleID
	public String parserPeopleid(Cursor cur) {
		// Joins ContactIDs from the current position as "12,34", dropping the trailing comma. Each
		// id round-trips through Long.parseLong, so a non-numeric id makes the whole result null.
		String peopleidlist = "";
		try {
			while (!cur.isAfterLast()) {
				peopleidlist += Long.parseLong(cur.getString(cur.getColumnIndex("ContactID"))) + ",";			
				cur.moveToNext();
			}
			LogUtil.i("ContactDbHelper", "peopleidlist = " + peopleidlist);
			if (peopleidlist != null) {
				peopleidlist = peopleidlist.substring(0, peopleidlist.length() - 1);
			}
			LogUtil.i("ContactDbHelper", "peopleidlist = " + peopleidlist);
		} catch (Exception e) {
			e.printStackTrace();
			peopleidlist = null;
		}
		return peopleidlist;
	}

	public synchronized List<ContactData> queryContactBeanDatas(String number) {
		List<ContactData> contactdatalist = new ArrayList<ContactData>();
		String numbertype_del7 = null;
		String numbertype_add8 = null;
		
		// Prefix variants: "+71234" gives "1234" and "81234"; "1234" gives "+71234" and "81234".
		// substring(2) assumes +7 stands at the start.
		if (number.contains("+7")) {
			numbertype_del7 = number.substring(2);
			numbertype_add8 = "8" + numbertype_del7;
		} else {
			numbertype_del7 = "+7" + number;
			numbertype_add8 = "8" + number;
		}
		
		LogUtil.i("ContactDbHelper", " number = " + number +
				" numbertype_del7" + numbertype_del7 + " numbertype_add8" + numbertype_add8);
		
		Cursor c = null;
		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
			// Returns every number row of each contact that has a matching number, not only the
			// matching rows; the inner query is scoped to the user, while the outer one filters by
			// ContactID alone.
			String sql = "SELECT *  FROM ContactData WHERE ContactID IN (SELECT ContactID FROM ContactData WHERE (Data1=? OR Data1=? OR Data1=? OR formated_number =?) AND MyProfileID=?)";

			c = db.rawQuery(
					sql,
					new String[] { number, numbertype_del7, numbertype_add8, number, AASManager.getInstence().getUserInfo().getUserid() });
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					ContactData contactdata = new ContactData();
					setContactData(c, contactdata);
					contactdatalist.add(contactdata);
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

		return contactdatalist;
	}

	public synchronized List<ContactData> queryContactDataFromNum(SQLiteDatabase db, String number) {
		List<ContactData> contactdatalist = new ArrayList<ContactData>();
		Cursor c = null;
		try {
			// Exact match on formated_number within the user's rows, through the caller's db, so
			// it sees rows inserted earlier in the same transaction.
			c = db.query("ContactData", null,
					"MyProfileID=? AND formated_number=? ",
					new String[] { AASManager.getInstence().getUserInfo().getUserid(), number },
					null, null, null);

			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					ContactData contactdata = new ContactData();
					setContactData(c, contactdata);
					contactdatalist.add(contactdata);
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

		return contactdatalist;
	}

	public synchronized List<ContactData> queryContactDataFromRawcontact(SQLiteDatabase db, String rawcontactid) {
		List<ContactData> contactdatalist = new ArrayList<ContactData>();

		Cursor c = null;
		try {
			// Matches ContactID only, with no MyProfileID filter.
			c = db.query("ContactData", null,
					"ContactID=?",
					new String[] { rawcontactid }, null, null, null);
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					ContactData rawcontact = new ContactData();
					setContactData(c, rawcontact);
					contactdatalist.add(rawcontact);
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

		return contactdatalist;
	}

	public synchronized Map<Long, ContactSyncInfo> readAllContactsVersion() {
		Map<Long,  ContactSyncInfo> map = null;
		ContactSyncInfo syncInfo = null;

		SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();

		Cursor c = null;

		try {
			// Maps each visible contact's ContactID to its version and sync type; null when the
			// user has none, and a repeated ContactID keeps its last row.
			c = db.query("Contact", 
					new String[] { "ContactID", 
					"version",  
					"syncType" }, 
					"MyProfileID=? AND (ServerContactID!=? OR ServerContactID IS NULL)",
					new String[] { 
										AASManager.getInstence().getUserInfo().getUserid(),
										"ClientDelete"},
					null, null, null);
			if (c.moveToFirst()) {
				map = new HashMap<Long, ContactSyncInfo>();
				
				int rawContactId_column_index = c.getColumnIndex("ContactID");
				int track_column_index = c.getColumnIndex("version");
				int synctype_column_index = c.getColumnIndex("syncType");
				
				while (!c.isAfterLast()) {
					// syncType is TEXT; getInt lets SQLite convert stored values such as "3".
					syncInfo = new ContactSyncInfo(c.getString(track_column_index),c.getInt(synctype_column_index));
					map.put(c.getLong(rawContactId_column_index), syncInfo);

					c.moveToNext();
				}

				LogUtil.i("ContactDbHelper", "readAllContactsVersion size is >>>>>>>> " + map.size());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return map;
	}

	public synchronized List<CRCInfo> readCrcList() {
		List<CRCInfo> cRCInfos = null;

		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();

			// The cursor is closed by parseCRC or by the else branch; the result is an empty list
			// rather than null when nothing matches or on error.
			Cursor c = db.query("Contact", new String[] {
					"ContactID", "HashCode" },
					"HashCode IS NOT NULL AND MyProfileID=?",
					new String[] { AASManager.getInstence().getUserInfo().getUserid() }, null, null, null);
			if (c.moveToFirst()) {
				cRCInfos = parseCRC(c);
			} else {
				c.close();
				cRCInfos = new ArrayList<CRCInfo>();
			}
		} catch (Exception e) {
			e.printStackTrace();
			cRCInfos = new ArrayList<CRCInfo>();
		}

		return cRCInfos;
	}

	public synchronized Map<Long, Long> readCrcMap(int syncServerType) {
		Map<Long, Long> map = null;
		SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();
		String columnName;
		Cursor c = null;

		// server type 1 uses HashCode, any other type uses MemHashCode
		if (syncServerType == SyncContactManager.SYNC_SERVER_TYPE_CAB) {
			columnName = "HashCode";
		} else {
			columnName = "MemHashCode";
		}

		try {
			// Only rows with a non-NULL checksum in the chosen column; the hash text is read as a
			// long through SQLite's conversion. Null when none.
			c = db.query("Contact", 
					new String[] { "ContactID", columnName },
					columnName + " IS NOT NULL AND "
					+ "MyProfileID"
					+ "=?",
					new String[] {  AASManager.getInstence().getUserInfo().getUserid() }, 
					null, null, null);
			if (c.moveToFirst()) {
				map = new HashMap<Long, Long>();

				while (!c.isAfterLast()) {
					map.put(c.getLong(c
							.getColumnIndex("ContactID")),
							c.getLong(c.getColumnIndex(columnName)));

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

		return map;
	}

	// read mem crc list
	public synchronized List<CRCInfo> readMemCrcList() {
		List<CRCInfo> cRCInfos = null;
		Cursor c = null;

		try {
			SQLiteDatabase db = dbHelper.getReadOnlySQLiteDatabase();

			c = db.query("Contact", new String[] {
					"ContactID", "MemHashCode" },
					"MemHashCode IS NOT NULL AND MyProfileID=?",
					new String[] { AASManager.getInstence().getUserInfo().getUserid() }, null, null, null);
					
			// parseMemCRC closes the cursor and returns null after a parse error, so this method
			// can return null; free() is called only on this branch.
			if (c.moveToFirst()) {
				cRCInfos = parseMemCRC(c);
				dbHelper.free();
			} else {
				c.close();
				cRCInfos = new ArrayList<CRCInfo>();
			}
		} catch (Exception e) {
			e.printStackTrace();
			cRCInfos = new ArrayList<CRCInfo>();
		}

		return cRCInfos;
	}

    public synchronized Map<Long, Long> readMemCrcMap() {
        SQLiteDatabase db = this.dbHelper.getReadOnlySQLiteDatabase();
        Cursor c = null;
        try {
            Long ContactID;
            Long MemHashCode;
            // Same data as readCrcMap for a non-CAB server type: ContactID to MemHashCode, null
            // when none.
            c = db.query("Contact", new String[]{"ContactID", "MemHashCode"}, "MemHashCode IS NOT NULL AND MyProfileID=?", new String[]{AASManager.getInstence().getUserInfo().getUserid()}, null, null, null);
            if (c.moveToFirst()) {
                Map<Long, Long> map = new HashMap<Long, Long>();
                while (!c.isAfterLast()) {
                    ContactID = Long.valueOf(c.getLong(c.getColumnIndex("ContactID")));
                    MemHashCode = Long.valueOf(c.getLong(c.getColumnIndex("MemHashCode")));
                    map.put(ContactID, MemHashCode);
                    c.moveToNext();
                }
                return map;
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

        // Each later match of the same type overwrites the earlier one, and the flags block lower
        // types whatever the list order. Example: a mobile entry with user U1 and a home entry
        // with U2 select U1; without the mobile entry, U2. Types other than 2, 1, 3 and 7, such as
        // the faxes, are never chosen.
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
        // Without free text the chosen number serves as the note.
        if (StringUtil.isNullOrEmpty(datanote)) {
            datanote = datanum;
        }

        // Both calls go through getInstance, the same singleton as this, and use the caller's db
        // inside its transaction; the contact id comes from the first entry, which all entries
        // share.
        String avatarhandler = ContactDbHelper
                .getInstance(RalroVikDroid.getContext()).getDbAvatarHandler(db,
                        contactdatalist.get(0).getRaw_contact_id());

        // The avatar handler is passed as isAuto: "1" stops the head image columns from being
        // rewritten.
        ContactDbHelper.getInstance(RalroVikDroid.getContext())
                .updateUMSProfileByContactId(db,
                        contactdatalist.get(0).getRaw_contact_id(),
                        dataphotourl, datanote, null, datauserid,
                        avatarhandler, datanum);

    }

    public synchronized void resverServerContactIdById(long peopleId) {
        try {
            // Empty string rather than NULL, so getLuidByIsNullGuid does not list the row while
            // readers still show it. The integer 1 lands in the TEXT column as "1". There is no
            // MyProfileID filter.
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

    public synchronized List<String> searchLinkContactID(String key) {
        List<String> retList = new ArrayList<String>();

        Cursor c = null;
        // LEFT JOIN with its condition in WHERE behaves as an inner join; one contact id per
        // matching friend, so duplicates are possible.
        String sql = "select tb1.contact_id as cid from third_friend_link tb1 left join third_service_friend tb2" + " where tb1.third_friend_id = tb2.third_friend_id and tb2.myprofile_id = ?" + " and (tb2.friend_simple_sortkey like ? or" + " tb2.data1 like ? or " + " tb2.friend_display_name like ?)";
        try {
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

    public boolean judgeNameContains(String word, String displayName) {
        // True when every space-separated word is a prefix of some part of the name, ignoring
        // case. Example: "jo sm" against "John Smith" is true, "jo x" is false. Extra spaces give
        // empty words, which every part starts with.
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

    public List<Long> searchSystemContact(String word) {
        List<Long> list = new ArrayList<Long>();
        Cursor c = null;
        // Null only for a null word; otherwise a list, possibly empty.
        if (word == null) {
            list = null;
            return list;
        }
        try {
            // First pass: any data row whose data1 contains the word, compared without case.
            c = RalroVikDroid
                    .getContext()
                    .getContentResolver()
                    .query(ContactsContract.Data.CONTENT_URI, new String[]{"raw_contact_id"},
                            "data1 like ? collate nocase", new String[]{"%" + word
                            + "%"}, null);
            if ((c != null) && (c.moveToFirst())) {
                do {
                    Long id = Long.valueOf(c.getLong(0));

                    // list.contains keeps ids unique; negative ids are skipped.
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
            // Second pass reads every data row of the provider with no selection and tests its
            // display name with judgeNameContains.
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

    public void setContactBaseFields(Cursor cur, ContactBean contact) {
        // Needs every column named below, so it fits SELECT * or x.* cursors. The group id
        // resolves to NewGroupID, else GroupID, else "0", and the signature is always emptied.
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

    public void setContactBaseFields(Cursor cur, SimpleContactBean contact) {
        // SimpleContactBean counterpart with the same group resolution; head image file and type
        // go to public fields.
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

    public void setContactData(Cursor cur, ContactData contactdata) {
        // Needs all ContactData columns, as SELECT * cursors provide.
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

    public synchronized void updataUmsContactDataForProfile(
            ContactData contactdata) {
        // Updates every row of the user whose Data1 equals the number or one of its prefix
        // variants; example "+71234" also matches "1234" and "81234". A null user id keeps the
        // stored Data2, while photo URL and free text are overwritten even with null.
        SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
        try {
            db.beginTransaction();
            // The number is matched with and without the +7 prefix and with the 8 prefix.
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

    public synchronized void updataUmsContactDataForSubscribe(ContactData contactdata) {
        // Like updataUmsContactDataForProfile but also matches formated_number against the number
        // as given, and writes Data2 even when it is null.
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
    public synchronized void updataUmsContactDataForUnsbscribe(ContactData contactdata) {
        // Same statement as updataUmsContactDataForSubscribe.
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
     * Not synchronized and without a transaction; scoped to the current user.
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

    public synchronized void updateContactById(ContactBean contact) {
        // Updates the Contact row first, then rebuilds the number rows in the same transaction, so
        // a refresh triggered there can overwrite PrimaryPhone and UserID written here. The typed
        // number lists must already be filled, since getPhoneDataFromMethodList is not called.
        SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("SimpleSortKey", contact.getSimpleSortKey());
            if (!StringUtil.isNullOrEmpty(contact.getNumberMain())) {
                values.put("PrimaryPhone", contact.getNumberMain());
            } else {
                values.put("PrimaryPhone", getNumberMainFromOtherType(contact));
            }
            values.put("DisplayName", contact.getDisplayName());
            // Same email fallback as insertContact, but an empty result is written as "", clearing
            // a stored address.
            if (!StringUtil.isNullOrEmpty(contact.getEmailMain())) {
                values.put("email", contact.getEmailMain());
            } else if (!StringUtil.isNullOrEmpty(contact.getEmailHome())) {
                values.put("email", contact.getEmailHome());
            } else if (!StringUtil.isNullOrEmpty(contact.getEmailWork())) {
                values.put("email", contact.getEmailWork());
            } else if ((contact.getEmailOther() != null) && (contact.getEmailOther().size() > 0)) {
                if (!StringUtil.isNullOrEmpty(contact.getEmailOther().get(0))) {
                    values.put("email", contact.getEmailOther().get(0));
                } else if (contact.getEmailOther().size() > 1) {
                    if (!StringUtil.isNullOrEmpty(contact.getEmailOther().get(1)))
                        values.put("email", contact.getEmailOther().get(1));
                    else
                        values.put("email", "");
                } else {
                    values.put("email", "");
                }
            } else {
                values.put("email", "");
            }

            values.put("version", contact.getVersion());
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

	/**
	 * 更新一条联系人的信息
	 */
	public synchronized void updateContactByIdForProfile(ContactBean contact) {
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("SimpleSortKey", contact.getSimpleSortKey());
			values.put("DisplayName", contact.getDisplayName());

			// Primary number and email come from the method lists through getMain; when empty they
			// are set to NULL, clearing stored values.
			String phone = getMain(contact.getmPhoneList(), 2);
			if (!StringUtil.isNullOrEmpty(phone)) {
				values.put("PrimaryPhone", phone);
			} else {
				values.putNull("PrimaryPhone");
			}

			String email = getMain(contact.getmEmailList(), 4);
			if (!StringUtil.isNullOrEmpty(email)) {
				values.put("email", email);
			} else {
				values.putNull("email");
			}

			values.put("version", contact.getVersion());
			if (!StringUtil.isNullOrEmpty(contact.getSyncType())) {
				values.put("syncType", contact.getSyncType());
			} else {
				values.put("syncType", 0);
			}
			// The signature is written only when non-empty, so an empty one keeps the stored
			// value.
			if (!StringUtil.isNullOrEmpty(contact.getSignature())) {
				values.put("signature", contact.getSignature());
			}

			db.update("Contact", values, "ContactID=? AND MyProfileID=?",
					new String[] {
							String.valueOf(contact.getPeopleId()),
							AASManager.getInstence().getUserInfo().getUserid() });

			// Appends the method list numbers to the typed lists before the number rows are
			// rebuilt from them.
			getPhoneDataFromMethodList(contact);
			updateUmsContactBeanForPhonebook(db, contact);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// The return still runs finally, ending the transaction without success.
			return;
		} finally {
			db.endTransaction();
			dbHelper.free();
		}
	}

	/**
	 * 批量更新联系人
	 * @param upContactArray
	 */
	public synchronized void updateContactByPach(List<ContactBean> upContactArray) {
		// One transaction for all contacts; an exception rolls back the whole batch.
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			for (ContactBean contact : upContactArray) {
				values.put("SimpleSortKey", contact.getSimpleSortKey());

				if (!StringUtil.isNullOrEmpty(contact.getNumberMain())) {
					values.put("PrimaryPhone", contact.getNumberMain());
				} else {
					values.put("PrimaryPhone", getNumberMainFromOtherType(contact));
				}
				values.put("DisplayName", contact.getDisplayName());

				if (!StringUtil.isNullOrEmpty(contact.getEmailMain())) {
					values.put("email", contact.getEmailMain());
				} else if (!StringUtil.isNullOrEmpty(contact.getEmailHome())) {
					values.put("email", contact.getEmailHome());
				} else if (!StringUtil.isNullOrEmpty(contact.getEmailWork())) {
					values.put("email", contact.getEmailWork());
				} else if(contact.getEmailOther() != null && contact.getEmailOther().size() > 0) {
					if(!StringUtil.isNullOrEmpty(contact.getEmailOther().get(0))) {
						values.put("email", contact.getEmailOther().get(0));
					} else if(contact.getEmailOther().size() > 1) {
						if(!StringUtil.isNullOrEmpty(contact.getEmailOther().get(1))) {
							values.put("email", contact.getEmailOther().get(1));
						}  else {
							values.put("email", "");
						}
					}  else {
						values.put("email", "");
					}
				}  else {
					values.put("email", "");
				}
				values.put("version", contact.getVersion());
				if (!StringUtil.isNullOrEmpty(contact.getSyncType())) {
					values.put("syncType", contact.getSyncType());
				} else {
					values.put("syncType", 0);
				}
				// Here the number rows are rebuilt before the Contact update, so the PrimaryPhone
				// written next replaces one a refresh may have set; updateContactById runs these
				// steps the other way round.
				updateUmsContactBeanForPhonebook(db, contact);

				db.update("Contact", values, "ContactID=? AND MyProfileID=?",
						new String[] {
								String.valueOf(contact.getPeopleId()),
								AASManager.getInstence().getUserInfo()
										.getUserid() });
				values.clear();
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			db.endTransaction();
			dbHelper.free();
		}

	}

	/**
	 * 更新一条联系人的参数信息
	 * @param contact
	 */
	public synchronized void updateContactByParams(ContactBean contact) {

		// Only a non-empty server id and user id are written.
		try {
			ContentValues values = new ContentValues();
			if (!StringUtil.isNullOrEmpty(contact.getServerContactId())) {
				values.put("ServerContactID", contact.getServerContactId());
			}
			if (!StringUtil.isNullOrEmpty(contact.getUserId())) {
				values.put("UserID",contact.getUserId());
			}

			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			db.update("Contact", values, "ContactID=? AND MyProfileID=?",
					new String[] {
							String.valueOf(contact.getPeopleId()),
							AASManager.getInstence().getUserInfo().getUserid() });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.free();
		}
	}

	/**
	 * 更新联系人头像
	 *
	 * @param contactId
	 */
	public void updateContactLinkInfo(String contactId) {
		// getHeadImgSort returns directory, file name, URL and signature at positions 0 to 3.
		List<String> headImgInfo = ThirdPartFriendActivity.getHeadImgSort(contactId);
		String dirs = headImgInfo.get(0);
		String filename = headImgInfo.get(1);
		String url = headImgInfo.get(2);
		String signString = headImgInfo.get(3);
		ContactDbHelper.getInstance(RalroVikDroid.getContext()).updateHeadInfoByContactId(contactId, dirs, filename, url, signString);
	}

	/**
	 * 更新该snsType下联系人的头像信息
	 */
	public void updateContactLinkInfos(String snsType) {
		List<String> contactIds = ContactDbHelper.getInstance(
				RalroVikDroid.getContext()).getPeopleIdBySnsType(snsType);
		// One update per contact, each with its own database acquire and free.
		int size = contactIds.size();
		for (int i = 0; i < size; i++) {
			String contactId = contactIds.get(i);
			updateContactLinkInfo(contactId);
		}

	}

	public synchronized void updateCrc(String rcsContactId, String crcVal,
			SQLiteDatabase db) {
		// Runs on the caller's db and transaction and does not call free().
		try {
			ContentValues values = new ContentValues();
			values.put("HashCode", crcVal);
			db.update("Contact", values, "ContactID=? AND MyProfileID=?", new String[] { rcsContactId,
					AASManager.getInstence().getUserInfo().getUserid() });

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public synchronized void updateCrcList(List<CRCInfo> listCRC) {
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			// One transaction for all entries; each CRCInfo's StrUid is the ContactID and StrCRC
			// the new HashCode.
			db.beginTransaction();
			if (listCRC != null && listCRC.size() > 0) {
				for (int i = 0; i < listCRC.size(); i++) {
					updateCrc(listCRC.get(i).getStrUid(), listCRC.get(i)
							.getStrCRC(), db);
				}
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			db.endTransaction();
			dbHelper.free();
		}
	}

	public void updateFavoriteById(long peopleId, int favorite) {
		// Reads the current flag and writes only on a change. Not synchronized, so the read and
		// the write are separate steps, and the update has no MyProfileID filter.
		int oldFav = getFavoriteByContactId(peopleId);
		if (favorite != oldFav) {
			try {
				ContentValues values = new ContentValues();
				values.put("favorite", favorite);
				SQLiteDatabase db = dbHelper.getSQLiteDatabase();
				db.update("Contact", values, "ContactID=?",
						new String[] { String.valueOf(peopleId) });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.free();
			}

		}

	}

	/**
	 * 同步Contact表中的修改项
	 */
	public synchronized void updateGroupIdByBackupSync() {
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		// Two statements without a transaction. The first moves each non-default GroupID into an
		// empty NewGroupID and resets GroupID; the second resets GroupID on rows that already had
		// a NewGroupID. Example: (5, NULL) becomes (0, 5), (5, 8) becomes (0, 8), (0, NULL) is
		// unchanged.
		try {
			// 保存当前GroupId到NewGroupId
			String strPhoneGUID = new StringBuffer()
					.append("UPDATE ")
					.append("Contact")
					.append(" SET ")
					.append("NewGroupID")
					.append("=")
					.append("GroupID")
					.append(", ")
					.append("GroupID")
					.append("='")
					.append("0")
					.append("' WHERE ")
					.append("GroupID")
					.append("!='")
					.append("0")
					.append("' AND ")
					.append("NewGroupID")
					.append(" IS NULL AND ")
					.append("MyProfileID")
					.append("=?").toString();
			// All SET expressions of one UPDATE read the row's old values, so NewGroupID receives
			// GroupID as it was before being set to "0".
			db.execSQL(strPhoneGUID, new String[] { AASManager
					.getInstence().getUserInfo().getUserid() });

			// 当前GroupId存在备份
			ContentValues values = new ContentValues();
			values.put("GroupID", "0");
			String strWhere = new StringBuffer().append("GroupID")
					.append("!='").append("0")
					.append("' AND ").append("MyProfileID").append("=?")
					.toString();

			// Rows with a NULL GroupID fail "!= '0'" and are left alone.
			db.update("Contact", values, strWhere, new String[] { AASManager.getInstence().getUserInfo().getUserid() });

		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			dbHelper.free();
		}
	}

	/**
	 * 同步成员组Id
	 *
	 * @param groupId ：成员组ID
	 * @param peoploIIds ：需要同步的成员
	 */
	public synchronized void updateGroupIdByBatch(String groupId, List<String> peoploIIds) {
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			updateGroupIdByBatch(groupId, peoploIIds, db);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			dbHelper.free();
		}

	}

	public synchronized void updateGroupIdByBatch(String groupId, List<String> peoploIIds, SQLiteDatabase db) {

		try {
			// Matches ServerContactID values, not ContactIDs, with no MyProfileID filter, on the
			// caller's db.
			if (peoploIIds != null && peoploIIds.size() > 0) {
				ContentValues values = new ContentValues();
				values.put("GroupID", groupId);

				StringBuffer whereSb = new StringBuffer();
				whereSb.append("ServerContactID").append(" IN(");
				for (int i = 0; i < peoploIIds.size(); i++) {
					if(i != peoploIIds.size() - 1) {
						whereSb.append("?").append(",");
					} else {
						whereSb.append("?)");
					}

				}
				// 服务器ContactId列表
				String[] strContactIdArray = new String[peoploIIds.size()];
				peoploIIds.toArray(strContactIdArray);
				db.update("Contact", values, whereSb.toString(),
						strContactIdArray);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 同步Contact表中的修改项
	 *
	 * @param peopleId
	 * @param strNetGroupId
	 */
	public synchronized void updateGroupIdById(long peopleId, String strNetGroupId) {

		try {
			ContentValues values = new ContentValues();
			// String.valueOf of a long is never empty, so only strNetGroupId decides whether the
			// update runs.
			if (!StringUtil.isNullOrEmpty(String.valueOf(peopleId)) && !StringUtil.isNullOrEmpty(strNetGroupId)) {
				// 更新GroupId
				values.put("GroupID", strNetGroupId);
				SQLiteDatabase db = dbHelper.getSQLiteDatabase();
				db.update("Contact", values, "ContactID=? AND MyProfileID=?", new String[] {
						String.valueOf(peopleId),
						AASManager.getInstence().getUserInfo().getUserid() });

			}

		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			dbHelper.free();
		}
	}

	public synchronized boolean updateHeadInfoByContactId(String peopleId, String dir,
			String filename, String serverUrl) {
		// The literal "" selects the String overload, so the signature column is cleared.
		return this.updateHeadInfoByContactId(peopleId, dir, filename, serverUrl, "");
	}

    public synchronized boolean updateHeadInfoByContactId(String peopleId,
			String dir, String filename, String serverUrl,
			HeadImageInfo oldHeadImageInfo) {
		// Reports success only when a row changed and old image info was given; then the old image
		// leaves the memory cache and the contact leaves the info cache.
		boolean isSuccess = false;
		ContentValues values = new ContentValues();
		values.put("snsTypeImg", dir);
		values.put("headImgFilename", filename);
		values.put("headImgServerUrl", serverUrl);

		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		int count = 0;
		try {
			count = db.update("Contact", values, "ContactID=? AND MyProfileID=?",
					new String[] {
							peopleId,
							AASManager.getInstence().getUserInfo()
									.getUserid() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.free();
		}
		if (count > 0 && oldHeadImageInfo != null) {
			// 删除内存缓存的原始头像信息
			ImageLoader.getInstance().removeImage(
					oldHeadImageInfo.getKey());
			// 清除缓存，通过删除该联系人在缓存中的键值
			ContactImageInfoCache.getInstance().remove(
					oldHeadImageInfo.getContactId());
			isSuccess = true;
		}
		return isSuccess;
	}

	public boolean updateHeadInfoByContactId(String peopleId, String dir,
			String filename, String serverUrl,String signstring) {
		// Not synchronized. Writes the signature too and, when a row changed, pushes the new head
		// info into the image cache.
		boolean isSuccess = false;
		ContentValues values = new ContentValues();
		values.put("snsTypeImg", dir);
		values.put("headImgFilename",filename);
		values.put("headImgServerUrl", serverUrl);
		values.put("signature", signstring);

		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		int count = 0;
		try {
			count = db.update("Contact", values, "ContactID=? AND MyProfileID=?",
					new String[] {
							peopleId,
							AASManager.getInstence().getUserInfo()
									.getUserid() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.free();
		}
		if (count > 0) {
			// 更新图片缓存中该联系人的头像信息
			ImageLoader.getInstance().updateImageByContactId(peopleId, dir, filename,serverUrl ,signstring);
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 同步成员组Id
	 *
	 * @param peoploIIds ：需要同步的成员ServerContactId列表
	 * @param groupId ：成员组ID
	 */
	public synchronized void updateMembershipBySync(List<String> peoploIIds, String groupId) {
		// Clears NewGroupID and sets GroupID for contacts matched by server id; the list must be
		// non-empty for the IN clause to close.
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			ContentValues values = new ContentValues();
			// 设置null会清空该字段
			values.putNull("NewGroupID");
			values.put("GroupID", groupId);
			StringBuffer whereSb = new StringBuffer();
			whereSb.append("ServerContactID").append(" IN(");
			for (int i = 0; i < peoploIIds.size(); i++) {
				if(i != peoploIIds.size() - 1) {
					whereSb.append("?").append(",");
				} else {
					whereSb.append("?)").append(" AND ").append("MyProfileID")
							.append("=?");
				}
			}
			// Appends the user id to the caller's list to fill the MyProfileID placeholder after
			// the IN list.
			peoploIIds.add(AASManager.getInstence().getUserInfo().getUserid());
			// 服务器ContactId列表及当前用户ID
			String[] strContactIdArray = new String[peoploIIds.size()];
			peoploIIds.toArray(strContactIdArray);
			db.update("Contact", values, whereSb.toString(),
					strContactIdArray);

		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			dbHelper.free();
		}
	}

	public synchronized void updateMemCrc(String rcsContactId, String crcVal,
			SQLiteDatabase db) {
		try {
			ContentValues values = new ContentValues();
			values.put("MemHashCode", crcVal);
			db.update("Contact", values, "ContactID=? AND MyProfileID=?", new String[] { rcsContactId,
					AASManager.getInstence().getUserInfo().getUserid() });

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public synchronized void updateMemCrcList(List<CRCInfo> listCRC) {
		// One transaction; StrUid is the ContactID and StrCRC the new MemHashCode.
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			db.beginTransaction();
			if (listCRC != null && listCRC.size() > 0) {
				for (int i = 0; i < listCRC.size(); i++) {
					updateMemCrc(listCRC.get(i).getStrUid(), listCRC.get(i)
							.getStrCRC(), db);
				}
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			db.endTransaction();
			dbHelper.free();
		}

	}

	/**
	 * 同步Contact表中未修改为新组的，删除新组ID镜像字段
	 */
	public synchronized void updateNotChangeGroupId() {
		// Clears pending groups equal to the confirmed one, for all users since there is no
		// MyProfileID filter; rows with a NULL GroupID never satisfy the equality and keep
		// NewGroupID.
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			// 设置null会清空该字段
			ContentValues values = new ContentValues();
			values.putNull("NewGroupID");
			String strWhere = new StringBuffer().append("NewGroupID")
					.append(" IS NOT NULL AND ").append("NewGroupID")
					.append("=").append("GroupID").toString();

			db.update("Contact", values, strWhere, null);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			dbHelper.free();
		}

	}

	public void updatePhotoVersion(String peopleId, String version) {
		ContentValues values = new ContentValues();
		// Writes the shared version column, the one readAllContactsVersion reads for sync.
		values.put("version", version);
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
		db.update(
				"Contact",
				values,
				"ContactID=? AND MyProfileID=?",
				new String[] {
						peopleId, AASManager.getInstence().getUserInfo().getUserid() });
		} catch (Exception e) {
			LogUtil.e("ContactDbHelper", "updatePhotoVersion fail", e);
		} finally {
			dbHelper.free();
		}

	}

	public synchronized void updateRelationServerContactIdByPatch(Map<Long, String> updateRelServerInfos) {
		if (updateRelServerInfos == null || updateRelServerInfos.size() <= 0) {
			return;
		}
		// One transaction for all entries, each mapping a people id to its relServerContactId.
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			db.beginTransaction();
			Iterator<Entry<Long, String>> it = updateRelServerInfos.entrySet().iterator();
			while (it.hasNext()) {
				Entry<Long, String> relServer = it.next();
				this.updateRelationServerIdByContactId(relServer.getKey(), relServer.getValue(), db);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			dbHelper.free();
		}
	}

	public synchronized void updateRelationServerIdByContactId(long peopleId, String rcsRelServerContactId, SQLiteDatabase db) {
		try {

			ContentValues values = new ContentValues();
			if (!StringUtil.isNullOrEmpty(rcsRelServerContactId)) {
				values.put("relServerContactId", rcsRelServerContactId);
			}

			// syncType is reset to 0 even when the id is empty and relServerContactId stays as it
			// was.
			values.put("syncType", String.valueOf(0));
			db.update("Contact", values, "ContactID=? AND MyProfileID=?", new String[] {
					String.valueOf(peopleId),
					AASManager.getInstence().getUserInfo().getUserid() });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void updateServerContactIdById(long peopleId,
			String rcsContactId) {
		try {
			ContentValues values = new ContentValues();
			if (!StringUtil.isNullOrEmpty(rcsContactId)) {
				values.put("ServerContactID", rcsContactId);
				// A ClientDelete value also sets syncType 3, the soft-delete pair.
				if("ClientDelete".equals(rcsContactId)) {
					values.put("syncType", 3);
				}
			}

			SQLiteDatabase db = dbHelper.getSQLiteDatabase();
			db.update("Contact", values, "ContactID=? AND MyProfileID=?", new String[] {
					String.valueOf(peopleId),
					AASManager.getInstence().getUserInfo().getUserid() });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.free();
		}
	}

	public synchronized void updateServerContactIdByIdInner(long peopleId,
			String rcsContactId, SQLiteDatabase db) {
		try {
			ContentValues values = new ContentValues();
			if (!StringUtil.isNullOrEmpty(rcsContactId)) {
				values.put("ServerContactID", rcsContactId);
			}

			// Rows already marked "ClientDelete" are never overwritten. In SQL a NULL
			// ServerContactID fails "!=", so such rows are matched by the IS NULL branch.
			db.update("Contact", values, "ContactID=? AND MyProfileID=? AND (ServerContactID !=? OR ServerContactID IS NULL)", new String[] {
					String.valueOf(peopleId),
					AASManager.getInstence().getUserInfo().getUserid(), "ClientDelete" });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void updateServerContactIdField(Map<String, String> field) {
		try {
			if (field != null && field.size() > 0) {
				SQLiteDatabase db = dbHelper.getSQLiteDatabase();
				try {
					db.beginTransaction();
					Iterator<Entry<String, String>> it = field.entrySet().iterator();
					while (it.hasNext()) {
						Entry<String, String> item = it.next();
						// Keys are parsed as ContactIDs; a non-numeric key throws, the inner catch
						// ends the transaction without success and every update of the batch rolls
						// back.
						this.updateServerContactIdByIdInner(Long.parseLong(item.getKey()), item.getValue(), db);
					}
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
					dbHelper.free();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void updateServerContactIdsToClientDel(List<String> serverIds) {
		try {
			if (serverIds != null && serverIds.size() > 0) {
				SQLiteDatabase db = dbHelper.getSQLiteDatabase();
				try {
					db.beginTransaction();
					for (String serverId : serverIds) {
						// Each string is parsed as a long and matched against ContactID, not
						// ServerContactID; unlike updateServerContactIdById, syncType is not set
						// to 3.
						updateServerContactIdByIdInner(Long.parseLong(serverId), "ClientDelete", db);
					}
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
					dbHelper.free();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据relserverId更新联系人synctype
	 */
	public synchronized void updateSyncTypeByRelServContactId(String relServerContactId, String updateSyncType) {
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		try {
			ContentValues values = new ContentValues();
			db.beginTransaction();
			// Stores the given text as syncType on every row of the user sharing this
			// relServerContactId.
			values.put("syncType", updateSyncType);
			db.update("Contact", values, "relServerContactId=? AND MyProfileID=?", new String[] {
					String.valueOf(relServerContactId),
					AASManager.getInstence().getUserInfo().getUserid() });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			dbHelper.free();
		}
	}

	/**
	 * 恢复当前组ID的联系人至默认组ID
	 *
	 * @param currentGroupId ：当前组ID
	 */
	public synchronized void updateToDefaultGroupById(String currentGroupId) {
		try {
			ContentValues values = new ContentValues();
			// Two updates without a transaction move both the confirmed and the pending group
			// fields off the given group to "0".
			if (!StringUtil.isNullOrEmpty(String.valueOf(currentGroupId)) && !StringUtil.isNullOrEmpty(currentGroupId)) {
				values.put("GroupID", "0");
				SQLiteDatabase db = dbHelper.getSQLiteDatabase();
				db.update("Contact", values, "GroupID=? AND MyProfileID=?", new String[] {String.valueOf(currentGroupId),AASManager.getInstence().getUserInfo().getUserid() });
				ContentValues values1 = new ContentValues();
				values1.put("NewGroupID", "0");
				db.update("Contact", values1, "NewGroupID=? AND MyProfileID=?", new String[] {String.valueOf(currentGroupId),AASManager.getInstence().getUserInfo().getUserid() });
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			dbHelper.free();
		}
	}

    /**
     * 根据电话簿的联系人修改UMS
     */
    public synchronized void updateUmsContactBeanForPhonebook(SQLiteDatabase db, ContactBean contactbean) {
        List<ContactData> contactdatalist = convertContactBeanToContactData(contactbean);
        // convertContactBeanToContactData returns an empty list rather than null, so emptiness is
        // the real case: the contact's number rows are deleted and its UserID cleared.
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
            // Existing user data is looked up before this contact's own rows are deleted below, so
            // its own old rows can supply the user id, photo and text that get re-inserted.
            String number = dBcontactdata.getData1_number();
            number = CountryCodeUtil.getStrandNumber(standeNumber(number));

            if (CountryCodeUtil.isRalroVikNumber(number)) {
                // 如果是meagfone号码的话用 电话查询出 userid, imageurl, freetext
                List<ContactData> samedatalist = queryContactDataFromNum(db, number);

                if (samedatalist.size() > 0) {
                    contactdatalist.get(i).setData2_userid(samedatalist.get(0).getData2_userid());
                    contactdatalist.get(i).setData3_photourl(samedatalist.get(0).getData3_photourl());
                    contactdatalist.get(i).setData4_freetext(samedatalist.get(0).getData4_freetext());
                    if (!StringUtil.isNullOrEmpty(samedatalist.get(0).getData2_userid())) {
                        needSyncUmsImage = true;
                    }
                }
            }
        }
        // 删除旧的联系人数据并清空 UserID
        deleteContact(db, contactdatalist.get(0).getRaw_contact_id());
        // Clears UserID and drops the contact from the image info cache; refreshCABContact may set
        // UserID again right after.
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
            // Empty photo URL, time and user id are written as "", clearing stored values; the
            // signature is only logged, and no image cache is touched.
            ContentValues values = new ContentValues();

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

            // isAuto "1" marks an automatically generated contact whose head image columns stay as
            // they are.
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
                // File name follows the user id, letter a, signed-in user id pattern that
                // getUMSHeadInfo also uses as its key.
                String filename = uid + "a" + AASManager.getInstence().getUserInfo().getUserid();
                values.put("headImgFilename", filename);
            }

            // A non-empty number replaces PrimaryPhone; an empty time below keeps the stored
            // timestamp.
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

        // The image cache is updated only when the row existed, through the caller's db.
        if (result > 0) {
            ImageLoader.getInstance().updateUMSImageByContactId(contactID, PhotoUrl, "", uid, isUpImageCache, db);
        }
    }

    /**
     * 用contactID和uid更新头像
     */
    public synchronized void updateUMSProfileByContactId(String contactID, String PhotoUrl, String signature,
            String time, String uid, String isAuto, String oldUrl) {
        // Delegates with isStandUserId set to true.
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
        // Own database, freed before the caches are touched.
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
            // The head image is redone only for a new URL: example oldUrl u1 and PhotoUrl u2 with
            // isAuto 0 rewrites the head columns, while PhotoUrl u1 leaves them and refreshes only
            // umsPhoteUrl and UserID.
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

        // After a change both the image cache and stored chat notices get the new URL and user id.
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
            // No MyProfileID filter; an empty UserID leaves the values empty.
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
            if (StringUtil.isNullOrEmpty(UserID)) {
                return;
            }
            values.put("UserID", UserID);

            // When the number contains the country code anywhere, the first two characters are
            // dropped, which fits a two-character code at the start. The early return above still
            // passes through finally.
            if (PrimaryPhone.indexOf(SettingManager.getInstance().getCountryCode()) != -1) {
                PrimaryPhone = PrimaryPhone.substring(2);
            }

            // No MyProfileID filter, so rows of every user with this number are updated.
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

            // No MyProfileID filter; runs on the caller's db and transaction.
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
            // One transaction for all server id to user id pairs.
            try {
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
        // Clears UserID on rows whose PrimaryPhone is not among the friends' numbers, across all
        // users. The list must be non-empty for the IN clause to close, and a NULL PrimaryPhone
        // makes NOT IN yield NULL, so such rows keep their UserID.
        String strselect = "PrimaryPhone" + " NOT IN(";

        String[] arselect = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            if (i != list.size() - 1) {
                strselect = strselect + "?,";
            } else {
                strselect = strselect + "?)";
            }
            if (list.get(i).getMobileNum().getPhone().indexOf(SettingManager.getInstance().getCountryCode()) != -1) {
                // The backslash escapes the first character of the country code for the regex, and
                // every occurrence is removed.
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
        String number = null;

        // Example: home [h1] and work [w1, ""] give w1; with every list empty the result is null.
        // Mobile and fax lists are not consulted, and each list read must be non-null.
        if (contact.getNumberHome().size() > 0) {
            for (int i = 0; i < contact.getNumberHome().size(); i++) {
                if (!StringUtil.isNullOrEmpty(contact.getNumberHome().get(i))) {
                    number = contact.getNumberHome().get(i);
                }
            }
        }

        if (contact.getNumberWork().size() > 0) {
            for (int i = 0; i < contact.getNumberWork().size(); i++) {
                if (!StringUtil.isNullOrEmpty(contact.getNumberWork().get(i))) {
                    number = contact.getNumberWork().get(i);
                }
            }
        }

        if (contact.getNumberWorkMobile().size() > 0) {
            for (int i = 0; i < contact.getNumberWorkMobile().size(); i++) {
                if (!StringUtil.isNullOrEmpty(contact.getNumberWorkMobile().get(i))) {
                    number = contact.getNumberWorkMobile().get(i);
                }
            }
        }
        if (contact.getNumberOther().size() > 0) {
            for (int i = 0; i < contact.getNumberOther().size(); i++) {
                if (!StringUtil.isNullOrEmpty(contact.getNumberOther().get(i))) {
                    number = contact.getNumberOther().get(i);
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
        // Placeholder order matches getOrderContactCursor: profile id, marker, then one per LIKE,
        // email first, then phone, then sort key.
        StringBuffer sb = new StringBuffer();

        sb.append("SELECT * ");
        sb.append("FROM ").append("Contact");
        sb.append(" WHERE ");
        sb.append("MyProfileID").append("=?");
        sb.append(" AND (");
        sb.append("ServerContactID").append(" !=? OR ").append("ServerContactID").append(
                " IS NULL");
        sb.append(") ");

        sb.append(" AND (").append("SimpleSortKey");
        sb.append(" is not null and trim(").append("SimpleSortKey").append(")!=''").append(
                ")");

        if (!StringUtil.isNullOrEmpty(words)) {
            String newWords = PimInfo.getSimpleSortKeyByDisplay(words);
            LogUtil.e("ContactDbHelper", "words:" + newWords);

            sb.append(" AND (");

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
        // Same mapping as parseDisplayContact: from the current position to the end, null on
        // error.
        try {
            List<ContactBean> res = new ArrayList<ContactBean>();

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
        // Positions follow getSimpleContactById's select list; column 4, the signature, is not
        // read.
        SimpleContactBean c = new SimpleContactBean();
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
        // Closes the cursor even after an error, returning the entries read so far.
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
            // Each row also triggers getGuidBySync, a second query, with NULL or empty group
            // columns passed as "0".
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
        try {
            // Closes the cursor; unlike parseCRC it returns null after an error.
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
            // A repeated ServerContactID keeps the last UserID, and a NULL one becomes the map's
            // null key.
            Map<String, String> res = new HashMap<String, String>();
            while (!cur.isAfterLast()) {
                String serverContactId = cur.getString(cur.getColumnIndex("ServerContactID"));
                String userId = cur.getString(cur.getColumnIndex("UserID"));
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
        String rnumber = "";
        // Example: "+71234" stays, "81234" becomes "+71234", "1234" becomes "+71234"; null or
        // empty gives "". contains checks anywhere in the number, not only at the start.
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
            // Runs in the caller's transaction. The image info cache entry is dropped only if a
            // row changed; a non-numeric id throws inside the try and is swallowed.
            ContentValues values = new ContentValues();
            values.put("UserID", "");
           
            int result = db.update("Contact", values,
                    "ContactID" + "=? AND " + "MyProfileID" + "=?",
                    new String[] { PeopleId, AASManager.getInstence().getUserInfo().getUserid() });
            if (result > 0) {
                ContactImageInfoCache.getInstance().remove(Long.parseLong(PeopleId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
