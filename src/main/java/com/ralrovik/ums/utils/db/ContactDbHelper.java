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

/**
 * This class provides a way to save, delete and load contacts from the database.
 * 
 */
public class ContactDbHelper {
   
    public static final String TYPE_SORT = "TypeSort";

    public static final String CONTACT_ID = "_id";
    public static final String RAW_CONTACT_ID = "ContactID";
    public static final String SIMPLE_SORT_KEY = "SimpleSortKey";
    public static final String DISPLAY_NAME = "DisplayName";
    public static final String EMAIL = "email";
    public static final String SERVER_CONTACT_ID = "ServerContactID";
    /**
     * This is not a column name. Its text is stored as the value of ServerContactID to mark a
     * contact as deleted on the client, paired with sync type 3.
     */
    public static final String DELETED_FLAG = "ClientDelete";
    public static final String USER_ID = "UserID";
    public static final String GROUP_ID = "GroupID";
    public static final String NEW_GROUP_ID = "NewGroupID";
    public static final String PRIMARY_PHONE = "PrimaryPhone";
    public static final String LAST_COMMUNICATE_TIME = "LastCommunicateTime";
    public static final String SNS_TYPE_IMG = "snsTypeImg";
    public static final String AVATARHANDLER = "avatarhandler";
    public static final String HEAD_IMG_FILENAME = "headImgFilename";
    public static final String HEADIMGSERVERURL = "headImgServerUrl";
    public static final String MY_PROFILE_ID = "MyProfileID";
    public static final String UMS_PHOTO_URL="umsPhoteUrl";
    public static final String RELATION_SERVER_CONTACTID = "relServerContactId";
    public static final String UMS_TIME_STAMP="timestamp";
    public static final String SIGNATURE = "signature";
    public static final String VERSION="version";
    public static final String SYNCTYPE="syncType";
    public static final String ACCOUNT_TYPE = "account_type";
    public static final String ACCOUNT_NAME = "account_name";

    public static final String HASH_CODE = "HashCode";
    public static final String MEM_HASH_CODE = "MemHashCode";
    public static final String FORMATED_NUMBER = "formated_number";
    public static final String CONTACT_TABLE_NAME = "Contact";

    public static final String DATA_ID = "_ID";
    public static final String CONTACT_DATA_TABLE_NAME = "ContactData";

	//预设头像
	public static final String ATUO_AVATAR = "0";
	//设置头像
	public static final String SET_AVATAR = "1";
    
    public static final String PHONE_TYPE = "PhoneType";
    public static final String DATA1 = "Data1";
    public static final String DATA2 = "Data2";
    public static final String DATA3 = "Data3";
    public static final String DATA4 = "Data4";
    public static final String DATA5 = "Data5";
    public static final String DATA6 = "Data6";
    public static final String DATA7 = "Data7";
    public static final String DATA8 = "Data8";
    
    public static final String FAVORITE = "favorite";
    public static final int IS_FAVORITE = 1;
    public static final int IS_NOT_FAVORITE = 0;

    public static final String VISIBLE = "visible";
    /**
     * This is a Long constant, so comparing it with another Long needs equals() rather than ==,
     * except for cached small values.
     */
    public static final Long LOCAL_CONTACTS_FLAG = -1000L;
    public static final String LOCAL_PHONEBOOK = "LocalPhoneBook";
    public static final String LOCAL_PHONEBOOK_SIM = "usm_sim";
    
    private static final String TAG = "ContactDbHelper";
    
    private EntryDbHelper dbHelper = null;
    private static ContactDbHelper singleton = null;
    
    /**
     * Per the comments, 1040..1071 are the code points of the Cyrillic capitals А..Я, and 65..90
     * are Latin A..Z.
     */
    private static final int ASSIC_VALUE_1040 = 1040;// Cyrillic А
    private static final int ASSIC_VALUE_1071 = 1071;// Cyrillic Я
    private static final int A_ASSIC_VALUE = 65;// A
    private static final int Z_ASSIC_VALUE = 90;// Z
    /**
     * 20480 is 20 * 1024.
     */
    private static final int MAX_PHOTO_SIZE = 20480;

    /**
     * ContactData has no foreign key to Contact. Its rows are tied to a contact only by ContactID
     * and MyProfileID, so the delete methods remove them explicitly.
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
     * SimpleSortKey uses Android's LOCALIZED collation, so ordering on it follows the device
     * locale. All IDs are TEXT and compare as strings. ContactID and MyProfileID also appear in
     * ContactData, and the deletes match both tables on them.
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
     * This is the most contact IDs bound into one statement by deleteContactByIDsBatch. Larger
     * lists are split into pages of this size.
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
     * The class lock makes the lazy creation happen once. Every caller gets the same instance
     * whatever Context it passes.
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
        String data = "";
        try {
            
            if(array == null || array.size() <= 0)
            {
                return data;
            }
            
            // Entries without a type are skipped. The first entry whose type matches wins, and
            // later entries of the same type are ignored.
            for (ContactBean.ContactMethod data2 : array)
            {
                if(StringUtil.isNullOrEmpty(data2.type))
                {
                    continue;
                }
                
                // Integer.parseInt throws on a non-numeric type. The catch below then returns
                // data, which is still "" because an assignment is always followed by break.
                if(type == Integer.parseInt(data2.type))
                {
                    data = data2.data;
                    break;
                }
            }
            
            if(StringUtil.isNullOrEmpty(data))
            {
                // The fallback takes the first entry even when its type is empty or unparsable
                // here. Its data is returned as is, so the result may be null.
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
    	// One row is produced per non-empty number, in the order mobile, home, work, other, work
    	// mobile, other fax, work fax, home fax, with PhoneType 2, 1, 3, 7, 17, 13, 4, 5. Every
    	// row is tagged with the current user ID, which is what the delete methods filter on. A
    	// null contactbean throws NullPointerException.
    	List<ContactData> contactdatalist = new ArrayList<ContactData>();
    	//手机号码  type == 2
    	List<String> mobileList = contactbean.getNumberMobile();
    	if(mobileList != null && mobileList.size() > 0){
    		for(int i = 0; i < mobileList.size(); i++){
    			String  mobile = mobileList.get(i);
				if (!StringUtil.isNullOrEmpty(mobile)) {
        			mobile = CountryCodeUtil.getReplaceAll(mobile);
        			ContactData  contactdata = new ContactData();
        			contactdata.setRaw_contact_id(String.valueOf(contactbean.getPeopleId()));
        			contactdata.setPhone_type(String.valueOf(2));
        			contactdata.setMy_profile_id(AASManager.getInstence().getUserInfo().getUserid());
        			contactdata.setData1_number(mobile);
					// Only mobile numbers get their formatted number from getStrandNumber. Every
					// other type uses getNotCountryCodeNumber.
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
        			contactdata.setPhone_type(String.valueOf(1));
        			contactdata.setMy_profile_id(AASManager.getInstence().getUserInfo().getUserid());
        			contactdata.setData1_number(home);
        			contactdatalist.add(contactdata);
					// The row is added before its formatted number is set. The list holds the same
					// object, so the added row still carries the value.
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
        			contactdata.setPhone_type(String.valueOf(3));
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
        			contactdata.setPhone_type(String.valueOf(7));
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
        			contactdata.setPhone_type(String.valueOf(17));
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
        			contactdata.setPhone_type(String.valueOf(13));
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
        			contactdata.setPhone_type(String.valueOf(4));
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
        			contactdata.setPhone_type(String.valueOf(5));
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
    	// ConcurrentHashMap rejects null keys, so an entry with a null raw contact ID throws
    	// NullPointerException. Each list keeps the input order of its entries, but the map's
    	// iteration order does not follow the input.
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
        SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
        // The three statements run without a transaction. An exception part way through leaves the
        // earlier changes in place; it is printed and swallowed, and free() in finally still
        // releases the database.
        try {
            ContentValues cvs = new ContentValues();
            // DELETED_FLAG is written as the value of ServerContactID here. A marked row therefore
            // holds that text in ServerContactID together with sync type 3.
            cvs.put(SERVER_CONTACT_ID, DELETED_FLAG);
            cvs.put(SYNCTYPE, String.valueOf(3));
            StringBuffer whereClause = null;
            whereClause = new StringBuffer().append(ContactDbHelper.MEM_HASH_CODE)
                    .append(" IS NULL AND ").append(ContactDbHelper.HASH_CODE).append(" IS NULL AND ")
                    .append(ContactDbHelper.MY_PROFILE_ID).append("=?");
            whereClause.append(" AND ").append(ContactDbHelper.SYNCTYPE).append(" ='")
                       .append(3).append("'");

            // This delete has to run before the update below. It removes only the rows that have
            // no hash codes and already carry sync type 3. After the update sets sync type 3 on
            // every row of the user, the same clause would also remove rows that were never
            // marked.
            db.delete(ContactDbHelper.CONTACT_TABLE_NAME, whereClause.toString(),
                    new String[] {AASManager.getInstence().getUserInfo().getUserid()});

            StringBuffer contactWhereClause = new StringBuffer().append(ContactDbHelper.MY_PROFILE_ID)
                                                                .append("=?");
            db.update(ContactDbHelper.CONTACT_TABLE_NAME, cvs, contactWhereClause.toString(),
                    new String[] {AASManager.getInstence().getUserInfo().getUserid()});

            StringBuffer contactDataWhereClause = new StringBuffer().append(ContactDbHelper.MY_PROFILE_ID)
                                                                    .append("=?");

            db.delete(ContactDbHelper.CONTACT_DATA_TABLE_NAME, contactDataWhereClause.toString(),
                    new String[] {AASManager.getInstence().getUserInfo().getUserid()});

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.dbHelper.free();
        }
    }

    /**
     * Deletes all the contacts and contact data of every user.
     */
    public synchronized void deleteAllContact() {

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

        // This works on the caller's database and never calls free(); releasing it is left to the
        // caller. Only ContactData rows are removed, and the Contact row stays.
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
        // Unlike deleteContactByIDsBatch, all IDs go into a single statement. Contact rows are
        // only marked as deleted, never removed.
        StringBuffer whereClause = new StringBuffer();
        whereClause.append(ContactDbHelper.MY_PROFILE_ID).append(" =? AND ")
                   .append(ContactDbHelper.RAW_CONTACT_ID).append(" IN(");
        // Slot 0 binds the user ID for MyProfileID, and slots 1..n bind the contact IDs. For
        // example, three IDs build "IN(?,?,?)" with four arguments.
        String[] selectionArgs = new String[contacts.size() + 1];
        selectionArgs[0] = AASManager.getInstence().getUserInfo().getUserid();

        for (int j = 1; j < selectionArgs.length; j++) {
            if (j != selectionArgs.length - 1) {

                whereClause.append("?,");
            }
            else {

                whereClause.append("?)");
            }
            selectionArgs[j] = contacts.get(j - 1);
        }

        String contactClause = whereClause.toString();
        // Both statements use the same clause and the same argument array, so they match exactly
        // the same ContactID set.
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



    public void deleteContactByByServerContactId(String relid) {
        SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
        try {
            // Only the Contact row matched by relServerContactId is removed. Its ContactData rows
            // are left in place.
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
        cv.put(SERVER_CONTACT_ID, DELETED_FLAG);
        cv.put(SYNCTYPE, String.valueOf(3));

        SQLiteDatabase db = this.dbHelper.getSQLiteDatabase();
        try {

            // The early return still runs the finally block, so the database obtained above is
            // released.
            if (ids == null || ids.size() <= 0) {
                return;
            }
            //分多次删除ids
            int totalPages = 0;
            // This is ceiling division. For 650 IDs, 650 / 300 is 2 with remainder 50, so there
            // are 3 pages covering indices 0-300, 300-600 and 600-650.
            if (ids.size() % DELETE_CONTACTS_PER_BATCH == 0)
                totalPages = ids.size() / DELETE_CONTACTS_PER_BATCH;
            else
                totalPages = (ids.size() / DELETE_CONTACTS_PER_BATCH) + 1;
            for (int page = 0; page < totalPages && ids.size() > 0; page++) {
                // The last page is cut at ids.size(); in the example above, page 2 ends at 650
                // instead of 900.
                int end =
                          (page + 1) * DELETE_CONTACTS_PER_BATCH > ids.size() ? ids.size()
                                  : (page + 1) * DELETE_CONTACTS_PER_BATCH;
                // subList is a view backed by ids, so ids must not change size while the loop
                // runs.
                List<String> temp = ids.subList(page * DELETE_CONTACTS_PER_BATCH, end);

                StringBuffer whereClause = new StringBuffer();
                whereClause.append(ContactDbHelper.MY_PROFILE_ID).append("=?").append(" AND ")
                           .append(ContactDbHelper.RAW_CONTACT_ID).append(" IN(");
                // Each page binds at most 301 arguments: the user ID plus up to 300 contact IDs.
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
                db.update(ContactDbHelper.CONTACT_TABLE_NAME, cv, whereClause.toString(),
                    selectionArgs);
                db.delete(ContactDbHelper.CONTACT_DATA_TABLE_NAME, whereClause.toString(),
                    selectionArgs);

            }

        } catch (Exception e) {

            LogUtil.e(TAG, null,e);
        } finally {

            this.dbHelper.free();
        }

    }

}
