/*
 * Looks up contacts in the Android contacts provider by phone number and returns raw contact ids,
 * display names or id/name beans. Every provider query is narrowed by an account clause from
 * getAccountTypeSql, built from the "name^type" list that AASManager returns. The public lookups
 * try the number as given, then swap a "+7" or "8" prefix or drop it, and the name and bean
 * lookups end with a PhoneLookup filter query. Filter queries return aggregate contact ids, which
 * queryRawContactId turns back into raw contact ids within the allowed accounts. A single shared
 * instance serves callers, and getContactName is a static name formatter.
 */
package com.ralrovik.ums.more.setting.utils;

import android.accounts.Account;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.contact.logic.ContactMergeLogic;
import com.ralrovik.ums.onebox.model.ContactIdAndNameInfoBean;
import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactUtil {
	/**
	 * Created on the first getInstance call and then reused for the life of the process.
	 */
	private static ContactUtil instance;
	public static final float ENUM_NUM_F2 = 2f;
	
	public static final float ENUM_NUM_F2_LESS = -2f;
	
	public static final int ENUM_NUM_FFCCCC = 0xffcccccc;					
	
	public static final long ENUM_NUM_LONG_200001 = 200001L;					
	
	public static final int ENUM_NUM_128 = 128;							
	
	public static final int ENUM_NUM_80 = 80;								
	
	public static final int ENUM_NUM_64 = 64;								
	
	public static final int ENUM_NUM_65 = 65;								
	
	public static final int ENUM_NUM_70 = 70;								
	
	public static final int ENUM_NUM_20 = 20;								
	
	public static final int ENUM_NUM_10 = 10;								
	
	public static final int ENUM_NUM_500 = 500;							
	
	public static final int ENUM_NUM_100 = 100;							
	
	public static final int ENUM_NUM_50 = 50;								
	
	public static final int ENUM_NUM_5 = 5;								
	
	public static final int ENUM_NUM_4 = 4;								
	
	public static final int ENUM_NUM_3 = 3;								
	
	public static final int ENUM_NUM_7 = 7;								
	
	public static final int ENUM_NUM_14 = 14;								
	
	public static final int ENUM_NUM_45 = 45;								
	
	public static final int ENUM_NUM_11 = 11;								
	
	public static final int ENUM_NUM_8 = 8;								
	
	public static final int ENUM_NUM_6 = 6;								
	
	public static final int ENUM_NUM_90 = 90;								
	
	public static final int ENUM_NUM_60 = 60;								
	
	public static final int ENUM_NUM_120 = 120;							
	
	public static final int ENUM_NUM_16 = 16;								
	
	public static final int ENUM_NUM_18 = 18;								
	
	public static final int ENUM_NUM_15 = 15;								
	
	public static final int ENUM_NUM_2 = 2;								
	
	public static final int ENUM_NUM_13 = 13;								
	
	public static final int ENUM_NUM_12 = 12;								
	
	public static final int ENUM_NUM_17 = 17;								
	
	public static final int ENUM_NUM_9 = 9;								
	
	public static final int ENUM_NUM_1040 = 1040;							
	
	public static final int ENUM_NUM_1200 = 1200;							
	
	public static final int ENUM_NUM_2000 = 2000;							
	
	public static final int ENUM_NUM_350 = 350;							
	
	public static final int ENUM_NUM_1071 = 1071;							
	
	public static final int ENUM_NUM_400 = 400;							
	
	public static final int ENUM_NUM_1000 = 1000;							
	
	public static final int ENUM_NUM_35 = 35;								
	
	public static final int ENUM_NUM_32 = 32;								
	
	public static final int ENUM_NUM_40 = 40;								
	
	public static final int ENUM_NUM_5000 = 5000;							
	
	public static final int ENUM_NUM_58 = 58;								
	
	public static final int ENUM_NUM_30 = 30;								
	
	private ContactUtil() {
		
	}
	
	/**
	 * The null check and the creation share the class lock, so concurrent first calls still create
	 * exactly one instance.
	 */
	public static ContactUtil getInstance() {
		synchronized (ContactUtil.class) {
			if (instance == null) {
				instance = new ContactUtil();
			}
		}
		return instance;
	}
	
	/**
	 * Joins first and family name with one space, putting the family name first when the default
	 * locale language is "zh". For example, first "Wei" and family "Li" give "Li Wei" under zh and
	 * "Wei Li" otherwise. With one part empty only the other part is returned, and with both empty
	 * the result is "".
	 */
	public static String getContactName(ContactBean contact) {
		String contactName = "";
		if (!StringUtil.isNullOrEmpty(contact.getFirstName())
				&& !StringUtil.isNullOrEmpty(contact.getFamilyName())) {
			if (Locale.getDefault().getLanguage().equals("zh")) {
				contactName = contact.getFamilyName() + " " + contact.getFirstName();
			} else {
				contactName = contact.getFirstName() + " " + contact.getFamilyName();
			}
		} else if (!StringUtil.isNullOrEmpty(contact.getFirstName())
				&& StringUtil.isNullOrEmpty(contact.getFamilyName())) {
			contactName = contact.getFirstName();
		} else if (StringUtil.isNullOrEmpty(contact.getFirstName())
				&& !StringUtil.isNullOrEmpty(contact.getFamilyName())) {
			contactName = contact.getFamilyName();
		}
		return contactName;
	}
	
	/**
	 * Returns a raw contact id, or -1 for an empty number or no match. An exact provider match is
	 * kept only if ContactDbHelper also knows that id. With no provider match, the id comes from
	 * ContactDbHelper's lookup of the standardized number instead.
	 */
	public long getContactIdByPhoneNumber(String phoneNumber) {
		long contactId = -1;
		if (StringUtil.isNullOrEmpty(phoneNumber)) {
			return contactId;
		}
		
		contactId = queryContactIdByPhoneNumber(phoneNumber);
		if (contactId == -1) {
			String noCodeNumber = null;
			// Prefix variants. "+79161234567" tries "89161234567" and then "9161234567".
			// "89161234567" tries "+79161234567" and then "9161234567". Any other number gets "+7"
			// and then "8" prepended. Because startsWith has already matched, indexOf finds the
			// prefix at index 0, so substring just strips it.
			if (phoneNumber.startsWith("+7")) {
				noCodeNumber = phoneNumber.substring(phoneNumber.indexOf("+7") + 2);
				contactId = queryContactIdByPhoneNumber("8" + noCodeNumber);
				if (contactId == -1) {
					contactId = queryContactIdByPhoneNumber(noCodeNumber);
				}
			} else if (phoneNumber.startsWith("8")) {
				noCodeNumber = phoneNumber.substring(phoneNumber.indexOf("8") + 1);
				contactId = queryContactIdByPhoneNumber("+7" + noCodeNumber);
				if (contactId == -1) {
					contactId = queryContactIdByPhoneNumber(noCodeNumber);
				}
			} else {
				noCodeNumber = phoneNumber;
				contactId = queryContactIdByPhoneNumber("+7" + noCodeNumber);
				if (contactId == -1) {
					contactId = queryContactIdByPhoneNumber("8" + noCodeNumber);
				}
			}
		}
		// The helper returns the id as a string, and Long.parseLong turns it into the long result.
		// A non-numeric string would throw NumberFormatException here.
		if (contactId == -1) {
			ContactDbHelper dbHelper = ContactDbHelper.getInstance(RalroVikDroid.getContext());
			String cid = dbHelper.getContactIdByNum(CountryCodeUtil.getStrandNumber(phoneNumber));
			if (!StringUtil.isNullOrEmpty(cid)) {
				contactId = Long.parseLong(cid);
			}
		} else {
			
			// A provider hit that ContactDbHelper does not know is reported as no match.
			if (!ContactDbHelper.getInstance(null).isExistContact(contactId)) {
				contactId = -1;
			}
		}
		return contactId;
	}
	
	/**
	 * PhoneLookup matches numbers loosely and gives the aggregate contact _ID of the first row.
	 * That id is then mapped to a raw contact id in the allowed accounts. With no row, -1 goes to
	 * queryRawContactId, which returns -1 at once.
	 */
	private long queryContactIdByPhoneNumberFilter(String phoneNumber) {
		long contactId = -1;
		if (StringUtil.isNullOrEmpty(phoneNumber)) {
			return contactId;
		}
		
		ContentResolver cr = RalroVikDroid.getContext().getContentResolver();
		
		String[] projection = { ContactsContract.PhoneLookup._ID };
		
		Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		
		Cursor cursor = null;
		try {
			cursor = cr.query(contactUri, projection, null, null, null);
			// A null cursor makes moveToFirst throw inside the try; the exception is caught and
			// printed, and -1 is kept.
			if (cursor.moveToFirst()) {
				int contactIdIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup._ID);
				contactId = cursor.getLong(contactIdIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		long rawcontactid = queryRawContactId(contactId);
		contactId = rawcontactid;
		return contactId;
	}
	
	/**
	 * Matches Phone.NUMBER by plain equality, so "8 916 123" and "8916123" differ; the callers try
	 * prefix variants for this reason. Returns the RAW_CONTACT_ID of the first matching data row,
	 * or -1 for empty input, no row or any exception.
	 */
	private long queryContactIdByPhoneNumber(String phoneNumber) {
		long contactId = -1;
		if (StringUtil.isNullOrEmpty(phoneNumber)) {
			return contactId;
		}
		
		ContentResolver cr = RalroVikDroid.getContext().getContentResolver();
		
		String[] projection = { CommonDataKinds.Phone.RAW_CONTACT_ID };
		
		Cursor cursor = null;
		try {
			String sel = CommonDataKinds.Phone.NUMBER + " = ? AND " + getAccountTypeSql();
			AASManager.getInstence().getAccountList();
			cursor = cr.query(
					CommonDataKinds.Phone.CONTENT_URI,
					projection,
					sel,
					new String[] { phoneNumber }, null);
			if (cursor.moveToFirst()) {
				int contactIdIndex = cursor.getColumnIndex(Phone.RAW_CONTACT_ID);
				contactId = cursor.getLong(contactIdIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contactId;
	}
	
	/**
	 * Returns the display name, or null or "" when nothing matches. Exact-match variants come
	 * first, and a PhoneLookup filter query on the number without its prefix comes last. For
	 * example, "89161234567" tries "89161234567", "+79161234567" and "9161234567" exactly, then
	 * filters on "9161234567". A null number is passed to the exact query once and returned as
	 * null.
	 */
	public String getContactNameByPhoneNumber(String phoneNumber) {
		String name = queryContactNameByPhoneNumber(phoneNumber);
		if (StringUtil.isNullOrEmpty(name) && phoneNumber != null) {
			String noCodeNumber = phoneNumber;
			if (phoneNumber.startsWith("+7")) {
				noCodeNumber = phoneNumber.substring(phoneNumber.indexOf("+7") + 2);
				name = queryContactNameByPhoneNumber("8" + noCodeNumber);
				if (StringUtil.isNullOrEmpty(name)) {
					name = queryContactNameByPhoneNumber(noCodeNumber);
				}
			} else if (phoneNumber.startsWith("8")) {
				noCodeNumber = phoneNumber.substring(phoneNumber.indexOf("8") + 1);
				name = queryContactNameByPhoneNumber("+7" + noCodeNumber);
				if (StringUtil.isNullOrEmpty(name)) {
					name = queryContactNameByPhoneNumber(noCodeNumber);
				}
			} else {
				noCodeNumber = phoneNumber;
				name = queryContactNameByPhoneNumber("+7" + noCodeNumber);
				if (StringUtil.isNullOrEmpty(name)) {
					name = queryContactNameByPhoneNumber("8" + noCodeNumber);
				}
			}
			if ((noCodeNumber != null) && StringUtil.isNullOrEmpty(name)) {
				name = queryContactNameByPhoneNumberFilter(noCodeNumber);
			}
		}
		return name;
	}
	
	/**
	 * Reads the display name and aggregate _ID from the first PhoneLookup row. The name is
	 * replaced by "" when that contact has no raw contact in the allowed accounts. With null input
	 * or no row, the id stays -1, so the result is "" rather than null.
	 */
	private String queryContactNameByPhoneNumberFilter(String phoneNumber) {
		String nameString = null;
		Long id = (long) -1;
		if (phoneNumber != null) {
			ContentResolver cr = RalroVikDroid.getContext().getContentResolver();
			
			String[] projection = { ContactsContract.PhoneLookup._ID,
					ContactsContract.PhoneLookup.DISPLAY_NAME };
			
			Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phoneNumber));
			
			Cursor cursor = null;
			try {
				cursor = cr.query(contactUri, projection, null, null, null);
				if (cursor.moveToFirst()) {
					int nameIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
					nameString = cursor.getString(nameIndex);
					id = cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		long rawContactId = queryRawContactId(id);
		if (rawContactId <= 0) {
			nameString = "";
		}
		return nameString;
	}
	
	/**
	 * Returns the display name from the first exact-match Phone row in the allowed accounts. It
	 * returns null for a null number, for no match and for a caught exception.
	 */
	private String queryContactNameByPhoneNumber(String phoneNumber) {
		String nameString = null;
		if (phoneNumber != null) {
			ContentResolver cr = RalroVikDroid.getContext().getContentResolver();
			
			String[] projection = { CommonDataKinds.Phone.DISPLAY_NAME };
			Cursor cursor = null;
			try {
				String sel = CommonDataKinds.Phone.NUMBER + " = ? AND " + getAccountTypeSql();
				cursor = cr.query(CommonDataKinds.Phone.CONTENT_URI,
						projection,
						sel,
						new String[] { phoneNumber }, null);
				
				if (cursor.moveToFirst()) {
					int nameIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
					nameString = cursor.getString(nameIndex);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return nameString;
	}
	
	/**
	 * Uses the same variant order as getContactNameByPhoneNumber. In both paths the bean's contact
	 * id is a raw contact id. The result is null when every attempt fails or the number is null.
	 */
	public ContactIdAndNameInfoBean getContactIdAndNameInfoBeanByPhoneNumber(String phoneNumber) {
		ContactIdAndNameInfoBean contactIdAndNameInfoBean = queryContactIdAndNameByPhone(phoneNumber);
		if (contactIdAndNameInfoBean == null && phoneNumber != null) {
			String noCodeNumber = phoneNumber;
			if (phoneNumber.startsWith("+7")) {
				noCodeNumber = phoneNumber.substring(phoneNumber.indexOf("+7") + 2);
				contactIdAndNameInfoBean = queryContactIdAndNameByPhone("8" + noCodeNumber);
				if (contactIdAndNameInfoBean == null) {
					contactIdAndNameInfoBean = queryContactIdAndNameByPhone(noCodeNumber);
				}
			} else if (phoneNumber.startsWith("8")) {
				noCodeNumber = phoneNumber.substring(phoneNumber.indexOf("8") + 1);
				contactIdAndNameInfoBean = queryContactIdAndNameByPhone("+7" + noCodeNumber);
				if (contactIdAndNameInfoBean == null) {
					contactIdAndNameInfoBean = queryContactIdAndNameByPhone(noCodeNumber);
				}
			} else {
				noCodeNumber = phoneNumber;
				contactIdAndNameInfoBean = queryContactIdAndNameByPhone("+7" + noCodeNumber);
				if (contactIdAndNameInfoBean == null) {
					contactIdAndNameInfoBean = queryContactIdAndNameByPhone("8" + noCodeNumber);
				}
			}
			if (noCodeNumber != null && contactIdAndNameInfoBean == null) {
				contactIdAndNameInfoBean = queryContactIdAndNameByPhoneFilter(noCodeNumber);
			}
		}
		return contactIdAndNameInfoBean;
	}
	
	/**
	 * Returns null for a null or empty number. The exact-match list query returns an empty list on
	 * a miss, so every retry checks for both null and empty. The filter step can return null, or
	 * an empty list when rows matched but none mapped to an allowed raw contact. Unlike the
	 * single-result helpers, the list queries catch no exceptions, so provider errors reach the
	 * caller.
	 */
	public List<ContactIdAndNameInfoBean> getContactInfoListByPhone(String phoneNumber) {
		List<ContactIdAndNameInfoBean> contactList;
		if (StringUtil.isNullOrEmpty(phoneNumber)) {
			return null;
		}
		
		contactList = queryContactInfosByNum(phoneNumber);
		if (contactList == null || contactList.isEmpty()) {
			String noCodeNumber = phoneNumber;
			if (phoneNumber.startsWith("+7")) {
				noCodeNumber = phoneNumber.substring(phoneNumber.indexOf("+7") + 2);
				contactList = queryContactInfosByNum("8" + noCodeNumber);
				if (contactList == null || contactList.isEmpty()) {
					contactList = queryContactInfosByNum(noCodeNumber);
				}
			} else if (phoneNumber.startsWith("8")) {
				noCodeNumber = phoneNumber.substring(phoneNumber.indexOf("8") + 1);
				contactList = queryContactInfosByNum("+7" + noCodeNumber);
				if (contactList == null || contactList.isEmpty()) {
					contactList = queryContactInfosByNum(noCodeNumber);
				}
			} else {
				noCodeNumber = phoneNumber;
				contactList = queryContactInfosByNum("+7" + noCodeNumber);
				if (contactList == null || contactList.isEmpty()) {
					contactList = queryContactInfosByNum("8" + noCodeNumber);
				}
			}
			if (noCodeNumber != null && (contactList == null || contactList.isEmpty())) {
				contactList = queryContactInfosByNumFilter(noCodeNumber);
			}
		}
		return contactList;
	}
	
	/**
	 * Takes only the first matching Phone row. The bean records the number as it was queried,
	 * which may be a prefix variant rather than the caller's original string.
	 */
	private ContactIdAndNameInfoBean queryContactIdAndNameByPhone(String phoneNumber) {
		ContactIdAndNameInfoBean contactInfo = null;
		if (phoneNumber != null) {
			Cursor cursor = null;
			ContentResolver cr = RalroVikDroid.getContext().getContentResolver();
			
			String[] projection = { CommonDataKinds.Phone.RAW_CONTACT_ID,
					CommonDataKinds.Phone.DISPLAY_NAME };
			
			try {
				cursor = cr.query(CommonDataKinds.Phone.CONTENT_URI, projection,
						CommonDataKinds.Phone.NUMBER + " = ? AND " + getAccountTypeSql(),
						new String[] { phoneNumber },
						null);
				
				if (cursor.moveToFirst()) {
					int contactIdIndex = cursor.getColumnIndex(Phone.RAW_CONTACT_ID);
					int nameIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
					contactInfo = new ContactIdAndNameInfoBean();
					contactInfo.setContactId(cursor.getLong(contactIdIndex));
					contactInfo.setName(cursor.getString(nameIndex));
					contactInfo.setNumber(phoneNumber);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return contactInfo;
		} else {
			return contactInfo;
		}
	}
	
	/**
	 * Builds a bean from the first PhoneLookup row and then swaps its aggregate id for a raw
	 * contact id. The bean is discarded when no allowed raw contact exists.
	 */
	private ContactIdAndNameInfoBean queryContactIdAndNameByPhoneFilter(String phoneNumber) {
		ContactIdAndNameInfoBean contactInfo = null;
		if (phoneNumber != null) {
			ContentResolver cr = RalroVikDroid.getContext().getContentResolver();
			
			String[] projection = { ContactsContract.PhoneLookup._ID,
					ContactsContract.PhoneLookup.DISPLAY_NAME };
			
			Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phoneNumber));
			
			Cursor cursor = null;
			try {
				
				cursor = cr.query(contactUri, projection, null, null, null);
				if (cursor.moveToFirst()) {
					int contactIdIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup._ID);
					int nameIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
					contactInfo = new ContactIdAndNameInfoBean();
					contactInfo.setContactId(cursor.getLong(contactIdIndex));
					contactInfo.setName(cursor.getString(nameIndex));
					contactInfo.setNumber(phoneNumber);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			long rawContactId = -1;
			// A missing row and a non-positive aggregate id both end as null. The same happens
			// when the lookup finds no raw contact, for example when that contact's only raw
			// contacts belong to excluded accounts.
			if (contactInfo != null && contactInfo.getContactId() > 0) {
				rawContactId = queryRawContactId(contactInfo.getContactId());
				if (rawContactId > 0) {
					contactInfo.setContactId(rawContactId);
				} else {
					contactInfo = null;
				}
			} else {
				contactInfo = null;
			}
		}
		return contactInfo;
	}
	
	/**
	 * Collects one bean per PhoneLookup row, then maps each aggregate id to a raw contact id.
	 * Beans whose contact has no allowed raw contact are dropped, so the result can be an empty
	 * list.
	 */
	private List<ContactIdAndNameInfoBean> queryContactInfosByNumFilter(String phoneNumber) {
		ContactIdAndNameInfoBean contactInfo = null;
		List<ContactIdAndNameInfoBean> contactInfos = new ArrayList<ContactIdAndNameInfoBean>();
		List<ContactIdAndNameInfoBean> tempContactInfos = new ArrayList<ContactIdAndNameInfoBean>();
		if (!StringUtil.isNullOrEmpty(phoneNumber)) {
			ContentResolver cr = RalroVikDroid.getContext().getContentResolver();
			
			String[] projection = { ContactsContract.PhoneLookup._ID,
					ContactsContract.PhoneLookup.DISPLAY_NAME };
			
			Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phoneNumber));
			
			Cursor cursor = null;
			try {
				
				cursor = cr.query(contactUri, projection, null, null, null);
				while (cursor.moveToNext()) {
					contactInfo = new ContactIdAndNameInfoBean();
					contactInfo
							.setContactId(cursor.getLong(cursor
									.getColumnIndex(ContactsContract.PhoneLookup._ID)));
					contactInfo.setName(cursor.getString(cursor
							.getColumnIndex(Phone.DISPLAY_NAME)));
					contactInfo.setNumber(phoneNumber);
					tempContactInfos.add(contactInfo);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			
			// Zero filter rows give null rather than an empty list.
			if (tempContactInfos != null && tempContactInfos.size() > 0) {
				for (ContactIdAndNameInfoBean bean : tempContactInfos) {
					if (bean == null) {
						continue;
					}
					long rawContactId = -1;
					rawContactId = queryRawContactId(bean.getContactId());
					if (rawContactId > 0) {
						bean.setContactId(rawContactId);
						contactInfos.add(bean);
					}
				}
			} else {
				contactInfos = null;
			}
		} else {
			contactInfos = null;
		}
		return contactInfos;
	}
	
	/**
	 * Returns one bean per matching Phone data row. A raw contact that stores the same number
	 * twice therefore appears twice. Returns an empty list when nothing matches and null for a
	 * null or empty number.
	 */
	private List<ContactIdAndNameInfoBean> queryContactInfosByNum(String phoneNumber) {
		
		List<ContactIdAndNameInfoBean> contactInfos = new ArrayList<ContactIdAndNameInfoBean>();
		if (StringUtil.isNullOrEmpty(phoneNumber)) {
			return null;
		}
		
		ContentResolver cr = RalroVikDroid.getContext().getContentResolver();
		
		String[] projection = { CommonDataKinds.Phone.RAW_CONTACT_ID,
				CommonDataKinds.Phone.DISPLAY_NAME };
		Cursor cursor = null;
		try {
			cursor = cr.query(CommonDataKinds.Phone.CONTENT_URI, projection,
					CommonDataKinds.Phone.NUMBER + " = ? AND " + getAccountTypeSql(),
					new String[] { phoneNumber }, null);
			while (cursor.moveToNext()) {
				ContactIdAndNameInfoBean bean = new ContactIdAndNameInfoBean();
				bean.setContactId(cursor.getLong(cursor.getColumnIndex(Phone.RAW_CONTACT_ID)));
				bean.setName(cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME)));
				bean.setNumber(phoneNumber);
				contactInfos.add(bean);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contactInfos;
	}
	
	/**
	 * Expects a raw contact id and returns the display name from its first Phone row in the
	 * allowed accounts. A raw contact with no phone rows gives null. Only -1 is short-circuited;
	 * other ids, including 0, go to the provider.
	 */
	public String queryContactNameByContactId(long contactId) {
		String name = null;
		if (contactId == -1) {
			return name;
		}
		
		ContentResolver cr = RalroVikDroid.getContext().getContentResolver();
		
		String[] projection = { CommonDataKinds.Phone.DISPLAY_NAME };
		// This query is outside any try block, so provider exceptions propagate to the caller.
		Cursor cursor = cr.query(CommonDataKinds.Phone.CONTENT_URI, projection,
				CommonDataKinds.Phone.RAW_CONTACT_ID + " = ? AND " + getAccountTypeSql(),
				new String[] { contactId + "" }, null);
		
		if (cursor.moveToFirst()) {
			int nameIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
			name = cursor.getString(nameIndex);
		}
		if (cursor != null) {
			cursor.close();
		}
		return name;
	}
	
	/**
	 * Maps an aggregate contact id to a raw contact id in the allowed accounts, or -1 if there is
	 * none.
	 */
	public long queryRawContactId(long contactId) {
		long rawContactId = -1;
		if (contactId == -1) {
			return rawContactId;
		}
		
		Cursor c = null;
		try {
			c = RalroVikDroid.getContext().getContentResolver()
					.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
							RawContacts.CONTACT_ID + "=? AND " + getAccountTypeSql(),
							new String[] { String.valueOf(contactId) }, null);
			// The loop overwrites the id on every row, so when several raw contacts form one
			// aggregate, the last row returned wins.
			if (c.moveToFirst()) {
				do {
					rawContactId = c.getLong(0);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return rawContactId;
	}
	
	// Doubles single quotes so a value can sit inside a quoted SQL literal.
	private static String escapeSqlValue(String value) {
		// For example, an account name "Kid's phone" becomes "Kid''s phone", which SQL reads back
		// as the original inside single quotes.
		return value.replace("'", "''");
	}
	
	/**
	 * Builds a WHERE fragment on account_name and account_type from entries of the form
	 * "name^type". An entry without "^" contributes '' to both lists. A null or empty list yields
	 * a fixed account_name comparison. Name and type are matched with two independent IN lists, so
	 * one entry's name paired with another entry's type also matches. For example, ["acc^com.x"]
	 * without LocalPhoneBook gives " (account_name IN ('acc')  AND account_type IN ('com.x')) ".
	 */
	public String getAccountTypeSql(List<String> typeList) {
		String sql = "";
		if (typeList == null || (typeList != null && typeList.size() <= 0)) {
			sql = sql + "account_name='**&&**' ";
			return sql;
		}
		
		boolean isLocal = false;
		for (String s : typeList) {
			// One entry containing "LocalPhoneBook" switches to the wider clause, which also
			// admits rows outside every account.
			if (s.contains("LocalPhoneBook")) {
				isLocal = true;
				break;
			}
		}
		
		if (isLocal) {
			
			// Local mode accepts three cases: rows with a null account_name, rows whose
			// account_name is not the name of any device account other than LocalPhoneBook-type
			// ones, and rows matching the listed name/type pairs.
			sql = sql + " (";
			sql = sql + "account_name is NULL ";
			
			List<Account> allAu = ContactMergeLogic.getInstance().getAllAccounts();
			if (allAu.size() > 0) {
				sql = sql + " OR account_name NOT IN (";
				for (int i = 0; i < allAu.size(); i++) {
					if (allAu.get(i).type.compareTo("LocalPhoneBook") == 0) {
						continue;
					}
					
					// The comma is skipped only for the first name after "NOT IN (". Each added
					// name ends in a quote, so after one name the check adds a comma every time.
					if (!sql.endsWith("(")) {
						sql = sql + ", ";
					}
					sql = sql + "'" + escapeSqlValue(allAu.get(i).name) + "'";
				}
				sql = sql + ") ";
			}
			if (typeList.size() > 0) {
				
				sql = sql + " OR (account_name IN (";
				for (int i = 0; i < typeList.size(); i++) {
					String typeNameTmp = typeList.get(i);
					String nameChoice = "";
					if (typeNameTmp.contains("^")) {
						nameChoice = typeNameTmp.substring(0, typeNameTmp.indexOf("^"));
					}
					sql = sql + "'" + escapeSqlValue(nameChoice) + "'";
					if (i < typeList.size() - 1) {
						sql = sql + ", ";
					}
				}
				if (allAu.size() > 0) {
					for (Account auTmp : allAu) {
						// Device accounts whose name contains "phone", in any case, join the
						// listed names. The account_type IN condition still applies to them.
						if (auTmp.name.toLowerCase().contains("phone")) {
							sql = sql + ", '" + escapeSqlValue(auTmp.name) + "'";
						}
					}
				}
				sql = sql + ") ";
				
				sql = sql + " AND account_type IN (";
				for (int i = 0; i < typeList.size(); i++) {
					String typeNameTmp = typeList.get(i);
					String typeStr = "";
					if (typeNameTmp.contains("^")) {
						typeStr = typeNameTmp.substring(typeNameTmp.indexOf("^") + 1);
					}
					sql = sql + "'" + escapeSqlValue(typeStr) + "'";
					if (i < typeList.size() - 1) {
						sql = sql + ", ";
					}
				}
				sql = sql + "))";
			}
			sql = sql + ")";
		} else {
			sql = sql + " (";
			if (typeList.size() > 0) {
				sql = sql + "account_name IN (";
				for (int i = 0; i < typeList.size(); i++) {
					String typeNameTmp = typeList.get(i);
					String nameChoice = "";
					if (typeNameTmp.contains("^")) {
						nameChoice = typeNameTmp.substring(0, typeNameTmp.indexOf("^"));
					}
					sql = sql + "'" + escapeSqlValue(nameChoice) + "'";
					if (i < typeList.size() - 1) {
						sql = sql + ", ";
					}
				}
				sql = sql + ") ";
				
				sql = sql + " AND account_type IN (";
				for (int i = 0; i < typeList.size(); i++) {
					String typeNameTmp = typeList.get(i);
					String typeStr = "";
					if (typeNameTmp.contains("^")) {
						typeStr = typeNameTmp.substring(typeNameTmp.indexOf("^") + 1);
					}
					sql = sql + "'" + escapeSqlValue(typeStr) + "'";
					if (i < typeList.size() - 1) {
						sql = sql + ", ";
					}
				}
				sql = sql + ")) ";
			}
		}
		return sql;
	}
	
	/**
	 * Asks AASManager for the account list on every call, so each provider query uses the current
	 * accounts. A null or empty list gives the same fallback clause as the overload.
	 */
	public String getAccountTypeSql() {
		String sql = "";
		
		List<String> typeList = AASManager.getInstence().getAccountList();
		if (typeList == null || (typeList != null && typeList.size() <= 0)) {
			sql = sql + "account_name='**&&**' ";
		} else {
			sql = getAccountTypeSql(typeList);
		}
		return sql;
	}
}
