/*
 * Turns ContactBean objects into Android contacts-provider rows and mirrors them into the app's
 * own contact database. The system-insert methods build one ContentProviderOperation list per
 * call. A RawContacts insert comes first, and every later data row back-references that insert's
 * position in the list. applyBatch then runs the list, and the new raw contact id is read from the
 * matching result and stored in the bean with setPeopleId. addContacts and the profile methods
 * refresh name, sort key and version from the provider through getSimpleSortKey before handing
 * beans to ContactDbHelper and AASManager.
 */
package com.ralrovik.ums.utils.transport.syncml.pim.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.utils.Base64;
import com.ralrovik.ums.utils.HanziToPinyin;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.transport.syncml.pim.StringUtil;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.AccountBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean.AddressData;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean.ContactMethod;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean.OrganizationData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Provider and helper calls below take their Context from RalroVikDroid.getContext() at the moment
 * of each call.
 */
public class AddContacts {
	private static final String TAG = "AddContacts";
	
	/**
	 * Largest chunk addContacts aims for when passing beans to
	 * ContactDbHelper.insertContactByPatch. Lists no longer than this go in a single call, and
	 * longer ones are split as worked out below.
	 */
	public static final int DB_HANDLER_SIZE = 100;

	/**
	 * Created on the first getInstence call and kept in this static field. The constructor is
	 * private, so this is the only instance.
	 */
	private static AddContacts instance;
	private Context context;

	private AddContacts(Context context) {
		this.context = context;
	}

	/**
	 * Lazily builds the single instance. The static synchronized lock keeps two first callers from
	 * creating two instances.
	 */
	public static synchronized AddContacts getInstence() {
		if (instance == null) {
			instance = new AddContacts(RalroVikDroid.getContext());
		}
		return instance;
	}

	/**
	 * Returns at once, because the lock is held only while the worker thread is created and
	 * started, so two calls can run their inserts concurrently. The worker enriches each bean from
	 * the provider, writes the beans to ContactDbHelper in chunks and links third-party friends.
	 * It then refreshes onebox data, checks users through AASManager and finally signals a contact
	 * change.
	 */
	public synchronized void addContacts(final List<ContactBean> contactList) {

		new Thread(new Runnable() {
			public void run() {
				// When no LocalPhoneBook account exists, the list is dropped without any database
				// writes or notifications.
				if (hasLocalContact()) {

					List<ContactBean> tempContactList = new ArrayList<ContactBean>();

					LogUtil.d("Time",
							"Sync addContact check and update contact start time "
									+ System.currentTimeMillis());

					for (ContactBean contact : contactList) {
						
						// Overwrites the bean's display name, simple sort key and version with
						// what the provider holds for the raw contact whose id is getPeopleId().
						// If the provider has no live name row for that id, the bean keeps its own
						// values.
						getSimpleSortKey(RalroVikDroid.getContext(), contact.getPeopleId(), contact);
						
						// Sync type "1" is set on every bean before it reaches the app database;
						// the profile methods below set the same value.
						contact.setSyncType(String.valueOf(1));
						// The main number is appended to the bean's own mobile list, so the
						// caller's ContactBean is changed. A number already present in that list
						// ends up there twice.
						if (!StringUtil.isNullOrEmpty(contact.getNumberMain())) {
							contact.getNumberMobile().add(contact.getNumberMain());
						}
						
						// tempContactList holds the same bean objects as contactList, not copies,
						// so changes made above are visible through contactList later.
						tempContactList.add(contact);
					}

					LogUtil.d("Time",
							"Sync addContact check and update contact end   time "
									+ System.currentTimeMillis());
					LogUtil.d("Time",
							"Sync addContact insert contactdb start time "
									+ System.currentTimeMillis());
					
					// Chunking only applies above DB_HANDLER_SIZE; 100 beans or fewer go to
					// insertContactByPatch in one call.
					if(tempContactList.size() > DB_HANDLER_SIZE){
					
						List<ContactBean> multiContacts = new ArrayList<ContactBean>();
					
						final int multiSize = DB_HANDLER_SIZE;
						// The chunk count is rounded to nearest, so the last chunk takes whatever
						// is left and can be up to one and a half chunks long. For example, 250
						// beans give round(2.5)=3 chunks of 100, 100 and 50, while 340 give
						// round(3.4)=3 chunks of 100, 100 and 140. Every bean is still written
						// exactly once because the final chunk always ends at the list size.
						int handleCount = Math.round(tempContactList.size()/ (float) multiSize);
						int start = 0;
						int end = 0;
						for(int i=0;i< handleCount;i++){
							
							if(i< handleCount-1){
								start = i * multiSize;
								end = (i+1) * multiSize;
								// subList returns a view backed by tempContactList, not a copy, so
								// these views have to be consumed before tempContactList is
								// cleared further down.
								multiContacts = tempContactList.subList(start, end);
							}else{
								start = i*multiSize;
								end = tempContactList.size();
								multiContacts = tempContactList.subList(start, end);
							}
							
							ContactDbHelper.getInstance(RalroVikDroid.getContext())
							.insertContactByPatch(multiContacts);
						}
						
					}else{
						ContactDbHelper.getInstance(RalroVikDroid.getContext())
						.insertContactByPatch(tempContactList);
					}

					LogUtil.d(
							"Time",
							"Sync addContact insert contactdb end time "
									+ System.currentTimeMillis() + " add size "
									+ tempContactList.size());
					LogUtil.d("Time",
							"Sync addContact insert link data start time "
									+ System.currentTimeMillis());
					
					// Linking runs only after every chunk has been inserted, and it covers the
					// full list.
					ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext())
							.linkThirdFriendByPatch(tempContactList);
					
					
					LogUtil.d("Time",
							"Sync addContact insert link data end   time "
									+ System.currentTimeMillis());

					// Clearing empties only the working list. contactList, which shares the same
					// beans, is still passed whole to checkRalroVikUser below.
					if (tempContactList != null && tempContactList.size() > 0) {
						tempContactList.clear();
					}
					// Onebox conversation and main data are refreshed after the database writes so
					// they see the new contacts; the change notification with action code 5 comes
					// last.
					OneboxController.getInstance()
							.pimInsertContactUpdateConv();

					OneboxController.getInstance().updateOneboxMainData();
					AASManager.getInstence().checkRalroVikUser(contactList);
					// NotifyPimAction
					NotifyActionManager.getInstence().changeContactAction(5);
				}
			}
		}).start();

	}

	/**
	 * True when any account type string from AASManager contains "LocalPhoneBook" anywhere in it,
	 * as a substring match rather than equality. A null or empty account list gives false.
	 */
	public boolean hasLocalContact() {
		boolean isHas = false;
		List<String> typeList = AASManager.getInstence().getAccountList();

		if (typeList != null && (typeList == null || typeList.size() > 0)) {
			Iterator<String> iterator = typeList.iterator();
			while (iterator.hasNext()) {
				String type = iterator.next();
				if (type.contains("LocalPhoneBook")) {
					isHas = true;
					break;
				}
			}
		}
		return isHas;
	}

	/**
	 * add contact to system and db, for profile update
	 * 
	 * @param contactBean
	 * @return the new raw contact id, or "-1" if it can't be read back
	 */
	public synchronized String addContact(ContactBean contactBean) {
		LogUtil.d(TAG, "[addContact]:" + contactBean);

		// The system insert comes first because the app-database row below is built from what the
		// provider reads back for the new raw contact id, not from contactBean itself. contactBean
		// only gets its peopleId set as a side effect.
		String peopleId = addSystemContactForProfile(contactBean);

		List<ContactBean> list = new ArrayList<ContactBean>();
		list.add(contactBean);
		// AASManager receives the caller's bean, which carries the new raw contact id when the
		// insert succeeded, not the bean re-read from the provider below.
		AASManager.getInstence().checkRalroVikUser(list);

		// Long.parseLong only sees numeric text here, since addSystemContactForProfile returns
		// either String.valueOf of a long or "-1". A failed insert returns "0" and that id is
		// still looked up. Only an empty or null result from PimInfo turns the return value into
		// "-1".
		List<ContactBean> beanList = PimInfo.getRawContactsById(
				RalroVikDroid.getContext(), Long.parseLong(peopleId));

		if (beanList != null && beanList.size() > 0) {
			// Only the first bean returned is used. It is refreshed from the provider and tagged
			// sync type "1", then updated in or inserted into the app database depending on
			// whether a row with its peopleId already exists.
			ContactBean multibean = beanList.get(0);
			getSimpleSortKey(RalroVikDroid.getContext(), multibean.getPeopleId(), multibean);
			multibean.setSyncType(String.valueOf(1));
			if (ContactDbHelper.getInstance(RalroVikDroid.getContext())
					.isExistContact(multibean.getPeopleId())) {
				ContactDbHelper.getInstance(RalroVikDroid.getContext())
						.updateContactByIdForProfile(multibean);
			} else {
				ContactDbHelper.getInstance(RalroVikDroid.getContext())
						.insertContactForProfile(multibean);
			}
		} else {
			// Nothing is written to the app database in this case.
			peopleId = "-1";
		}
		return peopleId;

	}

	/**
	 * add contact to db, for profile update
	 * 
	 * @param bean
	 */
	public synchronized void addContactToDb(ContactBean bean) {

		LogUtil.d(TAG, "[addContactToDb]:" + bean);

		// Unlike addContact, nothing is written to the system provider. The bean's peopleId should
		// already name a raw contact there, since getSimpleSortKey reads name, sort key and
		// version from that row.
		getSimpleSortKey(RalroVikDroid.getContext(), bean.getPeopleId(), bean);
		bean.setSyncType(String.valueOf(1));
		List<ContactBean> list = new ArrayList<ContactBean>();
		list.add(bean);
		AASManager.getInstence().checkRalroVikUser(list);

		// A new id is inserted with the full bean. For an id already present, the bean's fields
		// are not written; only resverServerContactIdById is called with the id.
		if (!ContactDbHelper.getInstance(RalroVikDroid.getContext())
				.isExistContact(bean.getPeopleId())) {
			ContactDbHelper.getInstance(RalroVikDroid.getContext())
					.insertContactForProfile(bean);
		} else {
			ContactDbHelper.getInstance(RalroVikDroid.getContext())
					.resverServerContactIdById(bean.getPeopleId());
		}
	}

	/**
	 * add contact to system, for profile update
	 * 
	 * @param contact
	 * @return the new raw contact id, "0" if the insert failed, "-1" if contact is null
	 */
	public synchronized String addSystemContactForProfile(ContactBean contact) {
		// A null bean returns "-1" before any provider work is built.
		if (contact == null) {
			return "-1";
		}

		LogUtil.i(TAG, "[insertContact] getPeopleId "
				+ contact.getPeopleId() + " getDisplayName "
				+ contact.getDisplayName());

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// Captured while ops is still empty, giving 0. This is the index of the RawContacts insert
		// that every data row back-references for its raw_contact_id, so that insert has to stay
		// first in the list.
		int rawContactInsert = ops.size();

		// The raw contact is created under the bean's account type and name as given. The provider
		// assigns its id, which later rows pick up from result 0 of the batch.
		ops.add(ContentProviderOperation
				.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, contact.getAccountType())
				.withValue(RawContacts.ACCOUNT_NAME, contact.getAccountName())
				.build());

		ops.add(getNameOperation(contact, rawContactInsert));

		if (!isNullOrEmpty(contact.getBirthday())) {
			ops.add(getBirthdayOperation(contact, rawContactInsert));
		}
		if (!isNullOrEmpty(contact.getNote())) {
			ops.add(getNoteOperation(contact, rawContactInsert));
		}
		// This profile path reads the list-based getters (getmPhoneList, getmAddrList,
		// getmEmailList, getmOrgList, getmWebList). Values held only in the single-value fields
		// that addSystemContact uses are not written here.
		ArrayList<ContactBean.ContactMethod> phoneList = contact
				.getmPhoneList();
		if (phoneList != null && phoneList.size() > 0) {
			getMethodOperation(Phone.CONTENT_ITEM_TYPE, Phone.TYPE, Phone.NUMBER,
					ops, phoneList, rawContactInsert);
		}
		ArrayList<AddressData> addrList = contact.getmAddrList();
		if (addrList != null && addrList.size() > 0) {
			getAddressOperation(ops, addrList, rawContactInsert);
		}

		ArrayList<ContactBean.ContactMethod> emailList = contact
				.getmEmailList();
		if (emailList != null && emailList.size() > 0) {
			getMethodOperation(Email.CONTENT_ITEM_TYPE, Email.TYPE, Email.DATA,
					ops, emailList, rawContactInsert);
		}
		ArrayList<ContactBean.OrganizationData> orgList = contact
				.getmOrgList();
		if (orgList != null && orgList.size() > 0) {
			getOrganizationOperation(ops, orgList, rawContactInsert);
		}

		ArrayList<ContactBean.ContactMethod> webList = contact.getmWebList();
		if (webList != null && webList.size() > 0) {
			getMethodOperation(Website.CONTENT_ITEM_TYPE, Website.TYPE,
					Website.URL, ops, webList, rawContactInsert);
		}

		// A photo that fails to decode yields null and is left out, so the rest of the batch still
		// runs.
		if (!isNullOrEmpty(contact.getPhoto())) {
			ContentProviderOperation option = getPhotoOperation(contact,
					rawContactInsert);
			if (option != null)
				ops.add(option);
		}

		// Chat, social and other accounts share one custom MIME type and are told apart by the
		// type code 0, 1 or 2 passed to getAccountOperation.
		if (contact.getAccountChat() != null
				&& !contact.getAccountChat().isEmpty()) {
			for (int i = 0; i < contact.getAccountChat().size(); i++) {
				ops.add(getAccountOperation(contact.getAccountChat().get(i), 0,
						rawContactInsert));
			}
		}

		if (contact.getAccountSocial() != null
				&& !contact.getAccountSocial().isEmpty()) {
			for (int i = 0; i < contact.getAccountSocial().size(); i++) {
				ops.add(getAccountOperation(contact.getAccountSocial().get(i),
						1, rawContactInsert));
			}
		}
		if (contact.getAccountOther() != null
				&& !contact.getAccountOther().isEmpty()) {
			for (int i = 0; i < contact.getAccountOther().size(); i++) {
				ops.add(getAccountOperation(contact.getAccountOther().get(i),
						2, rawContactInsert));
			}
		}

		// One school row is written when any of its three fields is non-blank. The other fields go
		// into the same row as stored, possibly null.
		if (!isNullOrEmpty(contact.getSchool())
				|| !isNullOrEmpty(contact.getCourse())
				|| !isNullOrEmpty(contact.getBatch())) {
			ops.add(getSchoolInfoOperation(contact, rawContactInsert));
		}

		if (!isNullOrEmpty(contact.getGender())
				|| !isNullOrEmpty(contact.getMarriage())
				|| !isNullOrEmpty(contact.getState())
				|| !isNullOrEmpty(contact.getRequestId())) {
			ops.add(getPrivateOperation(contact, rawContactInsert));
		}

		if (contact.getExtObj() != null && !contact.getExtObj().isEmpty()) {
			for (int i = 0; i < contact.getExtObj().size(); i++) {
				ops.add(getExtProOperation(contact.getExtObj().get(i),
						rawContactInsert));
			}
		}
		// Stays 0 when applyBatch throws one of the two caught exceptions, so "0" is the failure
		// return value and the bean's peopleId is left unchanged.
		long rawContactIdInsert = 0;
		try {
			ContentProviderResult[] results = RalroVikDroid
					.getContext()
					.getContentResolver()
					.applyBatch(ContactsContract.AUTHORITY, ops);
			// results[0] is the outcome of the RawContacts insert, whose URI ends in the new raw
			// contact id. parseId extracts it, so a URI ending in /raw_contacts/42 gives 42.
			if (results != null && results.length >= 1) {
				rawContactIdInsert = ContentUris.parseId(results[0].uri);
				contact.setPeopleId(rawContactIdInsert);
			}

			LogUtil.d("SyncML", "AddContacts: line:236 insert contact:"
					+ rawContactIdInsert);
		} catch (RemoteException e) {
			LogUtil.d("SyncML", "AddContacts: line:240 RemoteException:"
					+ e.toString());
		} catch (OperationApplicationException e) {
			LogUtil.d("SyncML", "AddContacts: line:244 OperationApplicationException:"
					+ e.toString());
		}

		return String.valueOf(rawContactIdInsert);
	}

	/**
	 * Adds one StructuredPostal row per AddressData, copying every field as stored, nulls
	 * included. contactId is the back-reference index of the RawContacts insert within the batch,
	 * not a database id. StructuredName.RAW_CONTACT_ID is the shared raw_contact_id column of the
	 * Data table, so it serves postal rows here as it serves every other row kind below.
	 */
	private void getAddressOperation(ArrayList<ContentProviderOperation> options,
			ArrayList<AddressData> addressList, int contactId) {
		Iterator<AddressData> iterator = addressList.iterator();
		while (iterator.hasNext()) {
			AddressData addressbean = iterator.next();
			// withYieldAllowed(true), used on every data row in this class, marks the row as a
			// point where the provider may yield its transaction during a long batch.
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(StructuredName.RAW_CONTACT_ID,
							contactId)
					.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(StructuredPostal.TYPE, addressbean.type)
					.withValue(StructuredPostal.STREET, addressbean.street)
					.withValue(StructuredPostal.POBOX, addressbean.pobox)
					.withValue(StructuredPostal.NEIGHBORHOOD, addressbean.neighborhood)
					.withValue(StructuredPostal.CITY, addressbean.city)
					.withValue(StructuredPostal.REGION, addressbean.state)
					.withValue(StructuredPostal.POSTCODE, addressbean.zipCode)
					.withValue(StructuredPostal.COUNTRY, addressbean.country)
					.withYieldAllowed(true);
			ContentProviderOperation operation = builder.build();

			options.add(operation);
		}

	}

	/**
	 * Shared builder for list-based phone, email and website rows. The caller supplies the MIME
	 * type and the names of the type and value columns, such as Phone.TYPE and Phone.NUMBER. Each
	 * ContactMethod's type and data fill those two columns.
	 */
	private void getMethodOperation(String mimetype, String typename,
			String dataname, ArrayList<ContentProviderOperation> options,
			ArrayList<ContactMethod> methodList, int contactId) {
		Iterator<ContactMethod> iterator = methodList.iterator();
		while (iterator.hasNext()) {
			ContactMethod methodbean = iterator.next();
			ContentProviderOperation oeration = ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(StructuredName.RAW_CONTACT_ID,
							contactId).withValue(Data.MIMETYPE, mimetype)
					.withValue(typename, methodbean.type)
					.withValue(dataname, methodbean.data).withYieldAllowed(true)
					.build();
			options.add(oeration);
		}

	}

	/**
	 * Writes company, title and department for each entry. Unlike the single-bean overload further
	 * down, no organization type, job description or office location is set.
	 */
	private void getOrganizationOperation(ArrayList<ContentProviderOperation> options,
			ArrayList<OrganizationData> organizationList, int contactId) {
		Iterator<OrganizationData> iterator = organizationList.iterator();
		while (iterator.hasNext()) {
			OrganizationData org = iterator.next();
			ContentProviderOperation oeration = ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(StructuredName.RAW_CONTACT_ID,
							contactId)
					.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
					.withValue(Organization.COMPANY, org.company)
					.withValue(Organization.TITLE, org.title)
					.withValue(Organization.DEPARTMENT, org.department)
					.withYieldAllowed(true).build();
			options.add(oeration);
		}
	}

	/**
	 * add contact to system
	 * 
	 * @param contact
	 * @return the new raw contact id, or "0" if the insert failed
	 */
	public synchronized String addSystemContact(ContactBean contact) {

		// Builds the raw contact from the bean's single-value fields and flat lists
		// (getNumberMobile, getEmailWork and so on), with one data row per non-blank value or list
		// entry. It then applies the batch in one call.
		if (contact != null) {
			LogUtil.i(TAG, "addSystemContact getPeopleId "
					+ contact.getPeopleId() + " getDisplayName "
					+ contact.getDisplayName());
		}

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// Again 0, the position of the RawContacts insert that all rows below back-reference.
		int rawContactInsert = ops.size();

		ops.add(ContentProviderOperation
				.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, contact.getAccountType())
				.withValue(RawContacts.ACCOUNT_NAME, contact.getAccountName())
				.build());

		ops.add(getNameOperation(contact, rawContactInsert));
		// A single postal row is built from the flat address fields when at least one of the seven
		// is non-blank.
		if (!isNullOrEmpty(contact.getCity())
				|| !isNullOrEmpty(contact.getPobox())
				|| !isNullOrEmpty(contact.getPostcode())
				|| !isNullOrEmpty(contact.getCountry())
				|| !isNullOrEmpty(contact.getNeighborhood())
				|| !isNullOrEmpty(contact.getRegion())
				|| !isNullOrEmpty(contact.getStreet())) {
			ops.add(getAddressOperation(contact, rawContactInsert));
		}
		// The main number is added as a mobile row only when PimInfo.compareNumberMain returns
		// true for this bean. Entries in getNumberMobile are added regardless, each as its own
		// row.
		if (!isNullOrEmpty(contact.getNumberMain())) {
			if (PimInfo.compareNumberMain(contact)) {
				ops.add(getPhoneOperation(contact.getNumberMain(),Phone.TYPE_MOBILE, rawContactInsert));
			}
		}
		if (contact.getNumberMobile() != null
				&& !contact.getNumberMobile().isEmpty()) {
			for (int i = 0; i < contact.getNumberMobile().size(); i++) {
				ops.add(getPhoneOperation(contact.getNumberMobile().get(i),
						Phone.TYPE_MOBILE, rawContactInsert));
			}
		}

		if (contact.getNumberOther() != null
				&& !contact.getNumberOther().isEmpty()) {
			for (int i = 0; i < contact.getNumberOther().size(); i++) {
				ops.add(getPhoneOperation(contact.getNumberOther().get(i),
						Phone.TYPE_OTHER, rawContactInsert));
			}
		}

		if (contact.getNumberOtherFax() != null
				&& !contact.getNumberOtherFax().isEmpty()) {
			for (int i = 0; i < contact.getNumberOtherFax().size(); i++) {
				ops.add(getPhoneOperation(contact.getNumberOtherFax().get(i),
						Phone.TYPE_OTHER_FAX, rawContactInsert));
			}
		}

		if (contact.getEmailOther() != null
				&& !contact.getEmailOther().isEmpty()) {
			for (int i = 0; i < contact.getEmailOther().size(); i++) {
				ops.add(getEmailOperation(contact.getEmailOther().get(i),
						Email.TYPE_OTHER, rawContactInsert));
			}
		}

		// One work organization row covers all five organization fields when any of them is
		// non-blank.
		if (!isNullOrEmpty(contact.getOrgCompany())
				|| !isNullOrEmpty(contact.getOrgDepartment())
				|| !isNullOrEmpty(contact.getOrgDescription())
				|| !isNullOrEmpty(contact.getOrgLocation())
				|| !isNullOrEmpty(contact.getOrgTitle())) {
			ops.add(getOrganizationOperation(contact, rawContactInsert));
		}

		if (!isNullOrEmpty(contact.getEmailWork())) {
			ops.add(getEmailOperation(contact.getEmailWork(),
					Email.TYPE_WORK, rawContactInsert));
		}

		if (contact.getNumberWork() != null
				&& !contact.getNumberWork().isEmpty()) {
			for (int i = 0; i < contact.getNumberWork().size(); i++) {
				ops.add(getPhoneOperation(contact.getNumberWork().get(i),
						Phone.TYPE_WORK, rawContactInsert));
			}
		}

		if (contact.getNumberFaxWork() != null
				&& !contact.getNumberFaxWork().isEmpty()) {
			for (int i = 0; i < contact.getNumberFaxWork().size(); i++) {
				ops.add(getPhoneOperation(contact.getNumberFaxWork().get(i),
						Phone.TYPE_FAX_WORK, rawContactInsert));
			}
		}

		if (contact.getNumberWorkMobile() != null
				&& !contact.getNumberWorkMobile().isEmpty()) {
			for (int i = 0; i < contact.getNumberWorkMobile().size(); i++) {
				ops.add(getPhoneOperation(contact.getNumberWorkMobile().get(i),
						Phone.TYPE_WORK_MOBILE, rawContactInsert));
			}
		}

		// The main email is stored with Email.TYPE_MOBILE, and the work and home emails with their
		// own types. Each is written only when non-blank.
		if (!isNullOrEmpty(contact.getEmailMain())) {
			ops.add(getEmailOperation(contact.getEmailMain(),
					Email.TYPE_MOBILE, rawContactInsert));
		}

		if (!isNullOrEmpty(contact.getEmailHome())) {
			ops.add(getEmailOperation(contact.getEmailHome(), Email.TYPE_HOME,
					rawContactInsert));
		}

		if (contact.getNumberHome() != null
				&& !contact.getNumberHome().isEmpty()) {
			for (int i = 0; i < contact.getNumberHome().size(); i++) {
				ops.add(getPhoneOperation(contact.getNumberHome().get(i),
						Phone.TYPE_HOME, rawContactInsert));
			}
		}

		if (contact.getNumberFaxHome() != null
				&& !contact.getNumberFaxHome().isEmpty()) {
			for (int i = 0; i < contact.getNumberFaxHome().size(); i++) {
				ops.add(getPhoneOperation(contact.getNumberFaxHome().get(i),
						Phone.TYPE_FAX_HOME, rawContactInsert));
			}
		}

		if (!isNullOrEmpty(contact.getPhoto())) {
			ContentProviderOperation option = getPhotoOperation(contact,
					rawContactInsert);
			if (option != null)
				ops.add(option);
		}

		if (!isNullOrEmpty(contact.getNote())) {
			ops.add(getNoteOperation(contact, rawContactInsert));
		}

		if (contact.getAccountChat() != null
				&& !contact.getAccountChat().isEmpty()) {
			for (int i = 0; i < contact.getAccountChat().size(); i++) {
				ops.add(getAccountOperation(contact.getAccountChat().get(i), 0,
						rawContactInsert));
			}
		}

		if (contact.getAccountSocial() != null
				&& !contact.getAccountSocial().isEmpty()) {
			for (int i = 0; i < contact.getAccountSocial().size(); i++) {
				ops.add(getAccountOperation(contact.getAccountSocial().get(i),
						1, rawContactInsert));
			}
		}

		if (contact.getAccountOther() != null
				&& !contact.getAccountOther().isEmpty()) {
			for (int i = 0; i < contact.getAccountOther().size(); i++) {
				ops.add(getAccountOperation(contact.getAccountOther().get(i), 2,
						rawContactInsert));
			}
		}

		if (!isNullOrEmpty(contact.getSchool())
				|| !isNullOrEmpty(contact.getCourse())
				|| !isNullOrEmpty(contact.getBatch())) {
			ops.add(getSchoolInfoOperation(contact, rawContactInsert));
		}

		if (!isNullOrEmpty(contact.getBirthday())) {
			ops.add(getBirthdayOperation(contact, rawContactInsert));
		}

		if (!isNullOrEmpty(contact.getGender())
				|| !isNullOrEmpty(contact.getMarriage())
				|| !isNullOrEmpty(contact.getState())
				|| !isNullOrEmpty(contact.getRequestId())) {
			ops.add(getPrivateOperation(contact, rawContactInsert));
		}

		if (contact.getExtObj() != null && !contact.getExtObj().isEmpty()) {
			for (int i = 0; i < contact.getExtObj().size(); i++) {
				ops.add(getExtProOperation(contact.getExtObj().get(i),
						rawContactInsert));
			}
		}

		// Returned as "0" if applyBatch throws a caught exception or gives no results. On success
		// the bean's peopleId is set to the new id as well.
		long rawContactIdInsert = 0;

		try {

			ContentProviderResult[] results = RalroVikDroid
					.getContext()
					.getContentResolver()
					.applyBatch(ContactsContract.AUTHORITY, ops);
			if (results != null && results.length >= 1) {
				rawContactIdInsert = ContentUris.parseId(results[0].uri);
				contact.setPeopleId(rawContactIdInsert);
			}
			LogUtil.d("SyncML", "AddContacts: line:236 insert contact:"
					+ rawContactIdInsert);
		} catch (RemoteException e) {
			LogUtil.d("SyncML", "AddContacts: line:240 RemoteException:"
					+ e.toString());

		} catch (OperationApplicationException e) {
			LogUtil.d("SyncML", "AddContacts: line:244 OperationApplicationException:"
					+ e.toString());
		}

		return String.valueOf(rawContactIdInsert);
	}

	/**
	 * Inserts all beans in one applyBatch call, so a caught failure leaves every bean's peopleId
	 * unchanged. Per contact it writes the same kinds of rows as addSystemContact, with three
	 * differences. Addresses come from getmAddrList, websites come from getmWebList, and the main
	 * number is added as a mobile row whenever it is non-blank, with no compareNumberMain check.
	 */
	public synchronized void addSystemContactsByList(List<ContactBean> contactList) {

		LogUtil.d("AddContacts",
				"Sync addContact getready for data inserting start time "
						+ System.currentTimeMillis());
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		int size = contactList.size();

		// conId[i] records where contact i's RawContacts insert sits in ops. Its data rows
		// back-reference that index, and its result is found there after the batch.
		int[] conId = new int[size];

		for (int i = 0; i < size; i++) {

			ContactBean contact = contactList.get(i);
			// Taken before anything of this contact is added. For example, if the first contact
			// adds a raw insert, a name, one phone and one note, it occupies indexes 0 to 3. The
			// second contact's raw insert then gets index 4, so conId starts {0, 4}.
			int contactId = ops.size();
			conId[i] = contactId;
			ops.add(ContentProviderOperation
					.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_TYPE,
							contact.getAccountType())
					.withValue(RawContacts.ACCOUNT_NAME,
							contact.getAccountName())
					.withYieldAllowed(true)
					.build());

			ops.add(getNameOperation(contact, contactId));

			if (contact.getmAddrList() != null
					&& contact.getmAddrList().size() > 0) {

				getAddressOperation(ops, contact.getmAddrList(), contactId);
			}

			if (!isNullOrEmpty(contact.getNumberMain())) {
				ops.add(getPhoneOperation(contact.getNumberMain(),
						Phone.TYPE_MOBILE, contactId));
			}

			if (contact.getNumberMobile() != null
					&& !contact.getNumberMobile().isEmpty()) {
				for (int j = 0; j < contact.getNumberMobile().size(); j++) {
					ops.add(getPhoneOperation(contact.getNumberMobile().get(j),
							Phone.TYPE_MOBILE, contactId));
				}
			}

			if (contact.getNumberOther() != null
					&& !contact.getNumberOther().isEmpty()) {
				for (int j = 0; j < contact.getNumberOther().size(); j++) {
					ops.add(getPhoneOperation(contact.getNumberOther().get(j),
							Phone.TYPE_OTHER, contactId));
				}
			}

			if (contact.getNumberOtherFax() != null
					&& !contact.getNumberOtherFax().isEmpty()) {
				for (int j = 0; j < contact.getNumberOtherFax().size(); j++) {
					ops.add(getPhoneOperation(
							contact.getNumberOtherFax().get(j),
							Phone.TYPE_OTHER_FAX, contactId));
				}
			}

			if (contact.getEmailOther() != null
					&& !contact.getEmailOther().isEmpty()) {
				for (int j = 0; j < contact.getEmailOther().size(); j++) {
					ops.add(getEmailOperation(contact.getEmailOther().get(j),
							Email.TYPE_OTHER, contactId));
				}
			}

			if (!isNullOrEmpty(contact.getOrgCompany())
					|| !isNullOrEmpty(contact.getOrgDepartment())
					|| !isNullOrEmpty(contact.getOrgDescription())
					|| !isNullOrEmpty(contact.getOrgLocation())
					|| !isNullOrEmpty(contact.getOrgTitle())) {
				ops.add(getOrganizationOperation(contact, contactId));
			}

			if (!isNullOrEmpty(contact.getEmailWork())) {
				ops.add(getEmailOperation(contact.getEmailWork(),
						Email.TYPE_WORK, contactId));
			}

			if (contact.getNumberWork() != null
					&& !contact.getNumberWork().isEmpty()) {
				for (int j = 0; j < contact.getNumberWork().size(); j++) {
					ops.add(getPhoneOperation(contact.getNumberWork().get(j),
							Phone.TYPE_WORK, contactId));
				}
			}

			if (contact.getNumberFaxWork() != null
					&& !contact.getNumberFaxWork().isEmpty()) {
				for (int j = 0; j < contact.getNumberFaxWork().size(); j++) {
					ops.add(getPhoneOperation(contact.getNumberFaxWork().get(j),
							Phone.TYPE_FAX_WORK, contactId));
				}
			}

			if (contact.getNumberWorkMobile() != null
					&& !contact.getNumberWorkMobile().isEmpty()) {
				for (int j = 0; j < contact.getNumberWorkMobile().size(); j++) {
					ops.add(getPhoneOperation(contact.getNumberWorkMobile()
							.get(j), Phone.TYPE_WORK_MOBILE, contactId));
				}
			}

			if (!isNullOrEmpty(contact.getEmailMain())) {
				ops.add(getEmailOperation(contact.getEmailMain(),
						Email.TYPE_MOBILE, contactId));
			}

			if (!isNullOrEmpty(contact.getEmailHome())) {
				ops.add(getEmailOperation(contact.getEmailHome(),
						Email.TYPE_HOME, contactId));
			}

			if (contact.getNumberHome() != null
					&& !contact.getNumberHome().isEmpty()) {
				for (int j = 0; j < contact.getNumberHome().size(); j++) {
					ops.add(getPhoneOperation(contact.getNumberHome().get(j),
							Phone.TYPE_HOME, contactId));
				}
			}

			if (contact.getNumberFaxHome() != null
					&& !contact.getNumberFaxHome().isEmpty()) {
				for (int j = 0; j < contact.getNumberFaxHome().size(); j++) {
					ops.add(getPhoneOperation(contact.getNumberFaxHome().get(j),
							Phone.TYPE_FAX_HOME, contactId));
				}
			}

			if (!isNullOrEmpty(contact.getPhoto())) {
				ContentProviderOperation option = getPhotoOperation(contact,
						contactId);
				if (option != null)
					ops.add(option);
			}

			if (!isNullOrEmpty(contact.getNote())) {
				ops.add(getNoteOperation(contact, contactId));
			}

			if (contact.getmWebList() != null
					&& contact.getmWebList().size() > 0) {
				getMethodOperation(Website.CONTENT_ITEM_TYPE, Website.TYPE,
						Website.URL, ops, contact.getmWebList(), contactId);
			}

			if (contact.getAccountChat() != null
					&& !contact.getAccountChat().isEmpty()) {
				for (int j = 0; j < contact.getAccountChat().size(); j++) {
					ops.add(getAccountOperation(contact.getAccountChat().get(j),
							0, contactId));
				}
			}

			if (contact.getAccountSocial() != null
					&& !contact.getAccountSocial().isEmpty()) {
				for (int j = 0; j < contact.getAccountSocial().size(); j++) {
					ops.add(getAccountOperation(
							contact.getAccountSocial().get(j), 1, contactId));
				}
			}

			if (contact.getAccountOther() != null
					&& !contact.getAccountOther().isEmpty()) {
				for (int j = 0; j < contact.getAccountOther().size(); j++) {
					ops.add(getAccountOperation(
							contact.getAccountOther().get(j), 2, contactId));
				}
			}

			if (!isNullOrEmpty(contact.getSchool())
					|| !isNullOrEmpty(contact.getCourse())
					|| !isNullOrEmpty(contact.getBatch())) {
				ops.add(getSchoolInfoOperation(contact, contactId));
			}

			if (!isNullOrEmpty(contact.getGender())
					|| !isNullOrEmpty(contact.getMarriage())
					|| !isNullOrEmpty(contact.getState())
					|| !isNullOrEmpty(contact.getRequestId())) {
				ops.add(getPrivateOperation(contact, contactId));
			}

			if (!isNullOrEmpty(contact.getBirthday())) {
				ops.add(getBirthdayOperation(contact, contactId));
			}

			if (contact.getExtObj() != null && !contact.getExtObj().isEmpty()) {
				for (int j = 0; j < contact.getExtObj().size(); j++) {
					ops.add(getExtProOperation(contact.getExtObj().get(j),
							contactId));
				}
			}
		}

		LogUtil.d("AddContacts",
				"Sync addContact getready for data inserting end   time "
						+ System.currentTimeMillis());

		LogUtil.d("AddContacts",
				"Sync addContact system inserting start time "
						+ System.currentTimeMillis());
		try {

			ContentProviderResult[] results = RalroVikDroid
					.getContext()
					.getContentResolver()
					.applyBatch(ContactsContract.AUTHORITY, ops);

			LogUtil.d("AddContacts",
					"Sync addContact sql    inserting   end time "
							+ System.currentTimeMillis());

			// Results come back in the order of ops, so results[conId[j]] is contact j's
			// RawContacts insert and its URI carries that contact's new raw contact id. j walks
			// contactList in step with conId, and the bound test skips any index past the end of
			// the results array.
			if (results != null && results.length >= 1) {
				int j = 0;
				for (int i : conId) {
					if (i < results.length) {
						ContentProviderResult result = results[i];
						long rawContactIdInsert = ContentUris
								.parseId(result.uri);
						contactList.get(j).setPeopleId(rawContactIdInsert);
					}
					j++;
				}
			}

			LogUtil.d("AddContacts",
					"Sync addContact system inserting end   time "
							+ System.currentTimeMillis());

		} catch (RemoteException e) {
			LogUtil.d("SyncML", "AddContacts: line:240 RemoteException:"
					+ e.toString());
		} catch (OperationApplicationException e) {
			LogUtil.d("SyncML", "AddContacts: line:244 OperationApplicationException:"
					+ e.toString());
		}
	}

	/**
	 * Always returns a name row, even when every name field is blank, in which case the row
	 * carries only its MIME type. Each non-blank field is added to the same builder, and blank or
	 * whitespace-only ones are left unset.
	 */
	private ContentProviderOperation getNameOperation(ContactBean contact,
			int contactId) {

		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(Data.CONTENT_URI)
				.withValueBackReference(StructuredName.RAW_CONTACT_ID,
						contactId)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withYieldAllowed(true);

		if (!isNullOrEmpty(contact.getFirstName())) {
			builder = builder.withValue(StructuredName.GIVEN_NAME,
					contact.getFirstName());
		}

		if (!isNullOrEmpty(contact.getDisplayName())) {
			builder = builder.withValue(StructuredName.DISPLAY_NAME,
					contact.getDisplayName());
		}

		if (!isNullOrEmpty(contact.getFamilyName())) {
			builder = builder.withValue(StructuredName.FAMILY_NAME,
					contact.getFamilyName());
		}

		if (!isNullOrEmpty(contact.getMiddleName())) {
			builder = builder.withValue(StructuredName.MIDDLE_NAME,
					contact.getMiddleName());
		}

		if (!isNullOrEmpty(contact.getPrefix())) {
			builder = builder.withValue(StructuredName.PREFIX,
					contact.getPrefix());
		}

		if (!isNullOrEmpty(contact.getSuffix())) {
			builder = builder.withValue(StructuredName.SUFFIX,
					contact.getSuffix());
		}

		if (!isNullOrEmpty(contact.getPhoneticGivenName())) {
			builder = builder.withValue(
					StructuredName.PHONETIC_GIVEN_NAME,
					contact.getPhoneticGivenName());
		}

		if (!isNullOrEmpty(contact.getPhoneticMiddleName())) {
			builder = builder.withValue(
					StructuredName.PHONETIC_MIDDLE_NAME,
					contact.getPhoneticMiddleName());
		}

		if (!isNullOrEmpty(contact.getPhoneticFamilyName())) {
			builder = builder.withValue(
					StructuredName.PHONETIC_FAMILY_NAME,
					contact.getPhoneticFamilyName());
		}

		return builder.build();
	}

	/**
	 * Unlike the name row, every address field is written as stored, so null or blank values go
	 * into the row too, and no postal type is set.
	 */
	private ContentProviderOperation getAddressOperation(ContactBean contact,
			int contactId) {

		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(Data.CONTENT_URI)
				.withValueBackReference(StructuredName.RAW_CONTACT_ID,
						contactId)
				.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
				.withValue(StructuredPostal.POSTCODE, contact.getPostcode())
				.withValue(StructuredPostal.POBOX, contact.getPobox())
				.withValue(StructuredPostal.STREET, contact.getStreet())
				.withValue(StructuredPostal.NEIGHBORHOOD,
						contact.getNeighborhood())
				.withValue(StructuredPostal.CITY, contact.getCity())
				.withValue(StructuredPostal.REGION, contact.getRegion())
				.withValue(StructuredPostal.COUNTRY, contact.getCountry())
				.withYieldAllowed(true);

		return builder.build();
	}

	/**
	 * Add Phone Operation
	 * 
	 * @param number
	 *            : phone number
	 * @param type
	 *            : phone type
	 * @return options operation
	 */
	private ContentProviderOperation getPhoneOperation(String number, int type,
			int backReference) {

		// backReference is the index of the RawContacts insert in the batch. The number is stored
		// exactly as given, with no formatting.
		return ContentProviderOperation
				.newInsert(Data.CONTENT_URI)
				.withValueBackReference(StructuredName.RAW_CONTACT_ID,
						backReference)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, number).withValue(Phone.TYPE, type)
				.withYieldAllowed(true).build();
	}

	/**
	 * 
	 * Add Email Operation
	 * 
	 * @param email
	 *            : email address
	 * @param type
	 *            : email type
	 * @return option operation
	 */
	private ContentProviderOperation getEmailOperation(String email, int type,
			int backReference) {
		// Email.DATA is the address column, and type is the Email.TYPE_ constant chosen by the
		// caller.
		return ContentProviderOperation
				.newInsert(Data.CONTENT_URI)
				.withValueBackReference(StructuredName.RAW_CONTACT_ID,
						backReference)
				.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
				.withValue(Email.DATA, email).withValue(Email.TYPE, type)
				.withYieldAllowed(true).build();
	}

	/**
	 * 
	 * Add Work Operation
	 * 
	 * @param contact
	 *            : work information
	 * @param backReference
	 *            : RAW_CONTACTS_ID
	 * @return option operation
	 */
	private ContentProviderOperation getOrganizationOperation(
			ContactBean contact, int backReference) {
		// Always typed as a work organization, and writes all five fields as stored, null
		// included.
		return ContentProviderOperation
				.newInsert(Data.CONTENT_URI)
				.withValueBackReference(StructuredName.RAW_CONTACT_ID,
						backReference)
				.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
				.withValue(Organization.COMPANY, contact.getOrgCompany())
				.withValue(Organization.DEPARTMENT, contact.getOrgDepartment())
				.withValue(Organization.TITLE, contact.getOrgTitle())
				.withValue(Organization.JOB_DESCRIPTION,
						contact.getOrgDescription())
				.withValue(Organization.OFFICE_LOCATION,
						contact.getOrgLocation())
				.withValue(Organization.TYPE, Organization.TYPE_WORK)
				.withYieldAllowed(true).build();
	}

	/**
	 * 
	 * Add Photo Operation
	 * 
	 * @param contact
	 *            : Add Contact Information
	 * @param rawContactInsert
	 *            : RAW_CONTACTS_ID
	 * @return option operation, or null if the photo can't be decoded
	 */
	private ContentProviderOperation getPhotoOperation(ContactBean contact,
			int rawContactInsert) {
		// Base64.decode is the app's own utility. Any exception it or the builder throws is logged
		// and turned into null, which every caller checks before adding to the batch.
		try {
			return ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(StructuredName.RAW_CONTACT_ID,
							rawContactInsert)
					.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
					.withValue(Photo.PHOTO,
							Base64.decode(contact.getPhoto()))
					.withYieldAllowed(true).build();
		} catch (Exception e) {

			LogUtil.d("SyncML", "AddContacts: line:378 Exception:"
					+ e.toString());
			return null;
		}
	}

	/**
	 * Add Note Operation
	 * 
	 * @param contact
	 *            : notes information
	 * @param rawContactInsert
	 *            : RAW_CONTACTS_ID
	 * @return option operation
	 */
	private ContentProviderOperation getNoteOperation(ContactBean contact,
			int rawContactInsert) {
		// The note text goes in unchanged; every caller reaches here only when the note is
		// non-blank.
		return ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(StructuredName.RAW_CONTACT_ID,
						rawContactInsert)
				.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
				.withValue(Note.NOTE, contact.getNote()).withYieldAllowed(true)
				.build();
	}

	/**
	 * Add Account Operation
	 * 
	 * @param account
	 *            : name and value information
	 * @param accountType
	 *            : 0 chat, 1 social, 2 other
	 * @param backReference
	 *            : RAW_CONTACTS_ID
	 * @return option operation
	 */
	private ContentProviderOperation getAccountOperation(AccountBean account,
			int accountType, int backReference) {

		// Writes name to data1, value to data2 and the type code as text to data4 under the app's
		// custom account MIME type. The callers pass "0", "1" or "2", and data3 is not set.
		return ContentProviderOperation
				.newInsert(Data.CONTENT_URI)
				.withValueBackReference(StructuredName.RAW_CONTACT_ID,
						backReference)
				.withValue(Data.MIMETYPE,
						"vnd.android.cursor.item/vnd.smart.netphone.account")
				.withValue("data1", account.getName())
				.withValue("data2", account.getValue())
				.withValue("data4",
						accountType + "").withYieldAllowed(true)
				.build();
	}

	/**
	 * Add School Operation
	 * 
	 * @param contact
	 *            : school information
	 * @param backReference
	 *            : RAW_CONTACTS_ID
	 * @return option operation
	 */
	private ContentProviderOperation getSchoolInfoOperation(
			ContactBean contact, int backReference) {

		// School, course and batch go to data1, data2 and data3 of a custom school MIME type, as
		// stored, even if some are null.
		return ContentProviderOperation
				.newInsert(Data.CONTENT_URI)
				.withValueBackReference(StructuredName.RAW_CONTACT_ID,
						backReference)
				.withValue(Data.MIMETYPE, "vnd.android.cursor.item/vnd.smart.netphone.school")
				.withValue("data1", contact.getSchool())
				.withValue("data2", contact.getCourse())
				.withValue("data3", contact.getBatch())
				.withYieldAllowed(true).build();

	}

	/**
	 * Add Private Profile Operation
	 * 
	 * @param contact
	 *            : private profile information
	 * @param backReference
	 *            : RAW_CONTACTS_ID
	 * @return option operation
	 */
	private ContentProviderOperation getPrivateOperation(ContactBean contact,
			int backReference) {
		// Gender, marriage, state and request id go to data2, data3, data5 and data6; data1 and
		// data4 are left unset.
		return ContentProviderOperation
				.newInsert(Data.CONTENT_URI)
				.withValueBackReference(StructuredName.RAW_CONTACT_ID,
						backReference)
				.withValue(Data.MIMETYPE,
						"vnd.android.cursor.item/vnd.smart.netphone.privateprofile")
				.withValue("data2", contact.getGender())
				.withValue("data3", contact.getMarriage())
				.withValue("data5", contact.getState())
				.withValue("data6", contact.getRequestId())
				.withYieldAllowed(true).build();
	}

	/**
	 * Add Extent Property Operation
	 * 
	 * @param account
	 *            : the details of Extent Property
	 * @param backReference
	 *            : RAW_CONTACTS_ID
	 * @return option operation
	 */
	private ContentProviderOperation getExtProOperation(AccountBean account,
			int backReference) {
		// Each extended property becomes one row holding its name in data1 and its value in data2.
		return ContentProviderOperation
				.newInsert(Data.CONTENT_URI)
				.withValueBackReference(StructuredName.RAW_CONTACT_ID,
						backReference)
				.withValue(Data.MIMETYPE,
						"vnd.android.cursor.item/vnd.smart.netphone.extproperty")
				.withValue("data1", account.getName())
				.withValue("data2", account.getValue())
				.withYieldAllowed(true).build();
	}

	/**
	 * Add Birthday Operation
	 * 
	 * @param contact
	 *            : birthday information
	 * @param backReference
	 *            : RAW_CONTACTS_ID
	 * @return option operation
	 */
	private ContentProviderOperation getBirthdayOperation(ContactBean contact,
			int backReference) {

		// The birthday string is written to START_DATE as given, with no date parsing, and the row
		// is typed TYPE_BIRTHDAY.
		return ContentProviderOperation
				.newInsert(Data.CONTENT_URI)
				.withValueBackReference(StructuredName.RAW_CONTACT_ID,
						backReference)
				.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
				.withValue(Event.START_DATE, contact.getBirthday())
				.withValue(Event.TYPE, Event.TYPE_BIRTHDAY)
				.withYieldAllowed(true).build();
	}

	/**
	 * Get the simple SortKey for contact compare
	 * 
	 * @param pContext
	 * @param pId
	 * @param pContact
	 */
	private void getSimpleSortKey(Context pContext, long pId, ContactBean pContact) {
		
		// Selects the structured-name row of raw contact pId from the RawContactsEntity view,
		// which joins each raw contact with its data rows. deleted must be 0, so a raw contact
		// marked deleted contributes nothing.
		String where = ContactsContract.RawContactsEntity.DELETED + "=? AND "
				+ ContactsContract.RawContactsEntity._ID + "=? AND "
				+ ContactsContract.Data.MIMETYPE + "=?";
		String[] selectionArgs = new String[] { String.valueOf(0),
				String.valueOf(pId), StructuredName.CONTENT_ITEM_TYPE };
		
		Cursor cursor = RalroVikDroid
				.getContext()
				.getContentResolver()
				.query(RawContactsEntity.CONTENT_URI, null, where,
						selectionArgs, null);

		// Only the first matching row is read; with no match the bean keeps its name, sort key and
		// version. The cursor is closed in both the match and no-match cases.
		if (cursor.moveToFirst()) {
			queryName(cursor, pContact);

			// RawContacts.VERSION is read from the same joined row and stored as the bean's
			// version.
			String version = cursor.getString(cursor
					.getColumnIndex(RawContacts.VERSION));

			pContact.setVersion(version);
		}
		cursor.close();
	}

	/**
	 * Query contact name according to the cursor
	 * 
	 * @param cursor
	 * @param info
	 */
	private void queryName(Cursor cursor, ContactBean info) {

		// For a structured-name row, DATA1 is the display name. It replaces the bean's display
		// name even when it is null.
		String displayName = cursor.getString(cursor
				.getColumnIndex(Data.DATA1));

		info.setDisplayName(displayName);
		
		String sort_key = null ;
		// getColumnIndex returns -1 when the cursor has no such column. In that case the sort key
		// stays null and the pinyin fallback below is used.
		if (cursor.getColumnIndex(ContactsContract.Contacts.SORT_KEY_PRIMARY) > -1) {
			sort_key = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.SORT_KEY_PRIMARY));
		}

		if (!StringUtil.isNullOrEmpty(sort_key)) {
			// Strips every character in the range U+4E00 to U+9FA5 and every plain space, keeping
			// the rest. For example, a sort key "ZHANG 张 SAN 三" becomes "ZHANGSAN".
			String simple_sort_key = sort_key
					.replaceAll("([\\u4e00-\\u9fa5]| )", "");

			info.setSimpleSortKey(simple_sort_key);
		} else {
			// Without a usable sort key, the bean gets one computed from its display name by
			// HanziToPinyin. If the display name is also empty, the simple sort key is left as it
			// was.
			if (!StringUtil.isNullOrEmpty(displayName)) {
				info.setSimpleSortKey(HanziToPinyin.getInstance()
						.getSortKey(info.getDisplayName()));

			}
		}

	}

	/**
	 * Treats null, empty and whitespace-only strings alike as empty, so fields guarded by it are
	 * skipped when they hold only spaces.
	 */
	private boolean isNullOrEmpty(String str) {
		return str == null || str.trim().equals("");
	}
}
