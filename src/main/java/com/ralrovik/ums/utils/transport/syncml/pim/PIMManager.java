/*
 * Keeps the phone's contacts, the app's local contact database and the SyncML session state held
 * by PisaController consistent with one another. Server-side adds are parsed from vCards and
 * inserted, replaces are applied by the local id carried in each server URI, and local edits are
 * found in one of two ways: an Adler-32 checksum of each contact's CDATA-wrapped vCard is compared
 * with a stored map, or provider version strings are compared with cached ones. Contacts are added
 * or updated through batchHandleContact. Long loops check PisaController's cancel or stop flags
 * between items, and failures raise a shared set of five flags. getVcardInfo2 stores the phone
 * contact id list that syncLocalContact later reads back and prunes.
 */
package com.ralrovik.ums.utils.transport.syncml.pim;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.utils.HanziToPinyin;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.image.ContactImageInfoCache;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.CRCInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactSyncInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.FastVcardInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.IDMapModel;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ServerAddDataInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ServerReplaceDataInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.db.AddContacts;
import com.ralrovik.ums.utils.transport.syncml.pim.db.ContactInfoAssist;
import com.ralrovik.ums.utils.transport.syncml.pim.db.PimInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.db.ReplaceContacts;
import com.ralrovik.ums.utils.transport.syncml.pim.vdata.card.VCardProcessor;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.Adler32;

/**
 * Singleton reached through getInstance. The constructor is private, so every caller shares the
 * same context and checksum instance.
 */
public final class PIMManager {

    /**
     * 联系人全量同步
     */
    public static final int SYNC_LOCAL = 0;
    /**
     * syncLocalContact runs the checksum comparison for both slow and fast modes. Only fast mode
     * also queues FastVcardInfo commands for the server.
     */
    public static final int SLOW_SYNC_LOCAL = 1;
    public static final int FAST_SYNC_LOCAL = 2;

    private static final String TAG = "PIMManager";
    private List<ContactBean> contactList;
    /**
     * Created lazily by getInstance and held for the life of the process.
     */
    private static PIMManager manager = null;
    /**
     * One checksum engine reused for every contact. It must be reset before each contact, and it
     * is only used inside the synchronized syncLocalContact.
     */
    private Adler32 adler32 =  null;
    /**
     * The context given to the constructor by getInstance. It is used for provider queries and
     * most database helper lookups.
     */
    private Context context;

    /*
     * 发送的类型
     */
    public static final int FLAG_ADD = 1;
    /**
     * These flags serve two purposes: they tag FastVcardInfo commands, and they choose between
     * insert and update in batchHandleContact.
     */
    public static final int FLAG_REPLACE = 2;
    public static final int FLAG_DEL = 3;

    private PIMManager (Context context){
    	adler32 = new Adler32();
        this.context = context;
    }

    /**
     * Synchronized so that two threads calling this at the same time cannot each create their own
     * instance.
     */
    public static synchronized PIMManager getInstance() {
        if (manager == null) {
            manager = new PIMManager(RalroVikDroid.getContext());
        }
        return manager;
    }

    /**
     * Largest chunk batchHandleContact passes to one database call, subject to the rounding
     * described there.
     */
    public static final int DB_HANDLER_SIZE = 20;

    /**
     * Loads the ids of all phone contacts and publishes them to PisaController, where
     * syncLocalContact later reads them as the working id list.
     */
    public void getVcardInfo2() {

        List<ContactBean> contactList = new ArrayList<ContactBean>();
		List<Long> vContactIds = null;
		try {
			vContactIds = PimInfo.getPhoneContactsIdList(context);
			PisaController.getInstance().setVContactIdInfo(vContactIds);
		} catch (Exception e) {
			// If the provider query fails, every abort and completion flag is raised so that the
			// sync flow sees a cancelled session instead of continuing without ids.
			PisaController.getInstance().setBGetInfoCancal(true);
			PisaController.getInstance().setBPop(false);
			PisaController.getInstance().setBIsCancal(true);
			PisaController.getInstance().setBSyncData(true);
			PisaController.getInstance().setBGetData(true);
			LogUtil.d("SyncML", "PIMManager: line:138 Exception :" + e.toString());
			e.printStackTrace();
		}

       
    }

    /**
     * 储存IDMAP表
     */
    public synchronized void addContactsByList() {

        // The outer handler catches any Throwable and rethrows it unchanged through rethrow, so
        // checked exceptions reach the caller without a throws clause.
        try {
        	int addContact = 0;
        	// Server Add commands collected earlier in the session; each holds a vCard and the
        	// server's URI for that item.
        	List<ServerAddDataInfo> vContactsInfo = PisaController.getInstance().getVAddData();
        	List<IDMapModel> v = new ArrayList<IDMapModel>();
            int addSize = vContactsInfo.size();

            LogUtil.d("SyncML1", "PIMManageraddSize:"+addSize);

            LogUtil.d("Time", "Sync addContact addSize: " + addSize);

            List<ContactBean> contactBeanList = new ArrayList<ContactBean>();
            LogUtil.d("Time", "Sync addContact begin parse vcard: start time " + System.currentTimeMillis());
            // A single parser is reused for every incoming vCard.
            VCardProcessor vcp = new VCardProcessor();
            try {
            	// 解析vcard
            	for (int i = 0; i < addSize; i++) {

            		// Cancellation is checked before each item. Returning here leaves nothing
            		// inserted and the id map unpublished, because every insert happens after this
            		// loop.
            		if (PisaController.getInstance().isBIsCancal()) {
            			return;
            		}

            		ServerAddDataInfo addInfo = vContactsInfo.get(i);
            		// The map entry at index i belongs to the bean at index i. The loop at 147
            		// depends on the two lists staying parallel.
            		IDMapModel idModel = new IDMapModel();

            		// 获取到命令该联系人对应的vCard数据
            		String vVcard = addInfo.getStrAddData();
            		// 解析vcard，获取ContactBean
            		ContactBean bean = vcp.parse(vVcard);
                    // The server's URI is stored both in the id map and on the bean, so the local
                    // record keeps its server identity.
                    String strLocURI = addInfo.getStrURI();
                    idModel.setStrLocURI(strLocURI);
                    bean.setServerContactId(strLocURI);

                    v.add(idModel);
                    contactBeanList.add(bean);
            	}

            	LogUtil.d("Time", "Sync addContact parse vcard: end time " + System.currentTimeMillis());
            	LogUtil.d("Time", "Sync addContact, insert db start time " + System.currentTimeMillis());

            	LogUtil.d("Time", "Sync addContact add system contact start time " + System.currentTimeMillis());
            	//add system contact
            	AddContacts.getInstence().addSystemContactsByList(contactBeanList);
            	LogUtil.d("Time", "Sync addContact add system contact end   time " + System.currentTimeMillis());

            	//insert db
            	AddContacts.getInstence().addContacts(contactBeanList);
            	LogUtil.d("Time", "Sync addContact, insert db end time " + System.currentTimeMillis());

            	// Fills in the local uid for each map entry by position. For example, with three
            	// server adds, v[0..2] receive the people ids of contactBeanList[0..2].
            	for (int i = 0; i < contactBeanList.size(); i++) {
            		ContactBean bean = contactBeanList.get(i);
            		v.get(i).setStrUid(String.valueOf(contactBeanList.get(i).getPeopleId()));

            	}

            	// addContact starts at zero, so after this line it equals the number of parsed
            	// adds.
            	addContact += addSize;


            	PisaController.getInstance().setIAddContact(addContact);
            	LogUtil.d("SyncML1", "PIMManagerv.size:"+v.size());
            	// The completed LocURI-to-local-id pairs are handed to PisaController for the map
            	// reply.
            	PisaController.getInstance().setVMapID(v);
            } catch (UnsupportedOperationException e) {
            	e.printStackTrace();
            	PisaController.getInstance().setBGetInfoCancal(true);
				PisaController.getInstance().setBPop(false);
				PisaController.getInstance().setBIsCancal(true);
				PisaController.getInstance().setBSyncData(true);
				PisaController.getInstance().setBGetData(true);
				LogUtil.d("SyncML", "PIMManager: line:243 addContacts :" + e.toString());
				return;
            }

        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Inserts one contact and returns its new id as a string.
     */
    public synchronized String addClientContact(ContactBean contact) {
        return AddContacts.getInstence().addContact(contact);
    }

    /**
     * Returns true for an empty list. It stops at the first contact whose returned id parses to
     * zero or less, and contacts already added stay added. A non-numeric id makes Long.parseLong
     * throw.
     */
    public synchronized boolean addBatchContact(List<ContactBean> pcontactList) {

        boolean isSuccess = true;
        for(int i = 0; i < pcontactList.size(); i++) {
            String id = addClientContact(pcontactList.get(i));
            if(Long.parseLong(id) <= 0) {
                isSuccess = false;
                break;
            }

        }

        return isSuccess;
    }

    /**
     * 替换联系人
     *
     */
    public synchronized void replaceContacts() {

    	// Applies server Replace commands in the order they arrived. Any exception raises the
    	// abort flags, and the replace count is then never published.
    	try {
    		int replaceContact = 0;
    		List<ServerReplaceDataInfo> vContactsInfo = PisaController.getInstance().getVReplaceData();
        	int replaceSize = vContactsInfo.size();
        	LogUtil.d("SyncML", "PIMManager: line:285 replaceSize :" + replaceSize);
        	for (int i = 0; i < replaceSize; i++) {

        		if (PisaController.getInstance().isBIsCancal()) {
        			return;
        		}

        		ServerReplaceDataInfo addInfo = vContactsInfo.get(i);
        		String vVcarad = addInfo.getStrReplaceData();
        		String uID = addInfo.getStrURI();

        		// The server URI is parsed as the local contact id, so a non-numeric URI throws
        		// into the catch block below.
        		ReplaceContacts.getInstence().replaceContact(vVcarad, Long.parseLong(uID));
        		LogUtil.d("SyncML", "PIMManager: line:303 replace(add) UID :" + uID);
        		replaceContact++;
        	}
        	// Only reached when the loop finishes. A cancel return skips publishing the count.
        	PisaController.getInstance().setIRepContact(replaceContact);
    	} catch (Exception e) {

    		e.printStackTrace();
    		PisaController.getInstance().setBGetInfoCancal(true);
			PisaController.getInstance().setBPop(false);
			PisaController.getInstance().setBIsCancal(true);
			PisaController.getInstance().setBSyncData(true);
			PisaController.getInstance().setBGetData(true);
    	}


    }

    public boolean updateClientContact(ContactBean contactBean) {
        LogUtil.d("ContactDbHelper", "updateClientContact(ContactBean contactBean)");
        return ReplaceContacts.getInstence().replaceContact(contactBean);
    }

    /**
     * Deletes the raw contact through the provider with CALLER_IS_SYNCADAPTER set to false. The
     * local record is then marked "ClientDelete" and its data rows removed, but only when the
     * provider reports at least one deleted row.
     */
    public int deleteClientContact(long contactId) {
    	// 得到RawContacts最普通的uri的描述字符串
        final Uri uri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, contactId);
        // 在描述字符串之后加上参数
        final Uri newUri = uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "false").build();
        int result =RalroVikDroid.getContext().getContentResolver().delete(newUri, null,null);
        LogUtil.d("PIMManager", "deleteClientContact:contactId:" +contactId + ":result:" + result);
        if (result > 0) {
        	ContactDbHelper.getInstance(RalroVikDroid.getContext()).updateServerContactIdById(contactId, "ClientDelete");
        	ContactDbHelper.getInstance(RalroVikDroid.getContext()).deleteContactDataById(String.valueOf(contactId));
        }
        return result;
    }

    /**
     * The unchecked cast to the inferred type lets any Throwable, checked or not, be thrown
     * without a declaration. The RuntimeException return type lets callers write "throw
     * rethrow(e)" so the compiler treats the path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T)thrown;
    }

    /**
     * Cuts a string to at most maxLen characters and passes null through untouched. For example,
     * ("abcdef", 4) gives "abcd".
     */
    private static String check(String from, int maxLen) {
        if (from != null && from.length() > maxLen) {
            from = from.substring(0, maxLen);
        }
        return from;
    }

    /**
     * @param str
     *            需要包装的数据内容
     * @return 用CDATA包裹后的数据
     */
    public static String qpEncode(String str) {
    	// Wraps the text unchanged in CDATA markers, copying it character by character. For
    	// example, "A" becomes "<![CDATA[A]]>". Its output is what syncLocalContact checksums, so
    	// changing the wrapper changes every computed checksum.
    	StringBuffer strbuff = new StringBuffer();
    	int length = str.length();
    	strbuff.append("<![CDATA[");
    	for(int i = 0; i < length; ++i) {
    		strbuff.append(str.charAt(i));
    	}
    	strbuff.append("]]>");
    	return strbuff.toString();
    }

    /**
     *
     * @param syncType
     * @param syncServerType
     */
	public synchronized void syncLocalContact(int syncType, int syncServerType) {
		// Finds which phone contacts are new, changed or gone, in one of two ways. In slow or fast
		// mode it compares checksums with the stored map for syncServerType. It then deletes local
		// rows for ids no longer in the working list and applies the updates and adds it
		// collected.
		if (LogUtil.isDebuggable()) {
			LogUtil.d("syncLocalContact", "syncLocalContact start:" + System.currentTimeMillis());
		}

		List<ContactBean> addContactList = new ArrayList<ContactBean>();
		List<ContactBean> updateContactList = new ArrayList<ContactBean>();
		// This is the live list held by PisaController, not a copy. Removals at 362 and 366 change
		// the shared list, and that pruned list then drives the deletion at 387.
		List<Long> vContactIds =  PisaController.getInstance().getVContactIdInfo();
		// In SYNC_LOCAL mode this block is skipped, so only the deletion step runs, and the add
		// and update lists stay empty.
		if (syncType == FAST_SYNC_LOCAL || syncType == SLOW_SYNC_LOCAL) {
			ContactInfoAssist msb = new ContactInfoAssist();
			List<FastVcardInfo> vec = PisaController.getInstance().getVFastData();
			// Maps each contact id to its last stored checksum. Entries still present after the
			// loop belong to contacts that no longer produced a vCard.
			Map<Long, Long> crcMap = ContactDbHelper.getInstance(null).readCrcMap(syncServerType);
			ContactBean con = null;
			CRCInfo crcInfo = null;
			FastVcardInfo fastVcardInfo = null;
			List<CRCInfo> vCrc = PisaController.getInstance().getVnewCRCInfo();
			String buff = null;
			// Walks backwards so that remove(i) never shifts an index not yet visited. For
			// example, with ids [5, 8, 9], removing index 2 leaves index 1 still pointing at 8.
			for(int i = (vContactIds.size() - 1); i >= 0; i--){
				// A stop request returns at once, before any deletion, batch write or clearing of
				// the checksum map.
				if (PisaController.getInstance().isBStopCompare()) {
					return;
				}
				long contactId = vContactIds.get(i);
				List<ContactBean> getList = PimInfo.getContactsById(context, contactId);
				if (getList.size() > 0) {
					con = getList.get(0);
					// A contact with no name part and no main number is skipped but stays in the
					// id list, so it is not deleted locally.
					if(con != null && (con.getFirstName() != null || con.getFamilyName() != null
							|| con.getMiddleName() != null || con.getNumberMain() != null)) {
						buff = msb.makeBufferByContact(con);
						String vecardStr = null;
						// A contact that yields an empty vCard is dropped from the shared id list,
						// so the deletion step will remove its local row.
						if(!StringUtil.isNullOrEmpty(buff)) {
							vecardStr = buff.toString();
							vecardStr = qpEncode(vecardStr);

							// The reset is needed because the engine is shared. Without it, each
							// checksum would also cover every earlier contact's bytes.
							adler32.reset();
							// The bytes come from the platform default charset, so the stored
							// checksums are only comparable under the same encoding.
							byte[] vecardBytes = vecardStr.getBytes();
							adler32.update(vecardBytes, 0, vecardBytes.length);
							long value = adler32.getValue();
							if (crcMap != null) {
								// For a known contact, a different checksum queues an update, a
								// fast-mode REPLACE command and a new CRC record. An equal
								// checksum does nothing. In both cases the id is removed from the
								// map so it is not treated as deleted.
								if (crcMap.containsKey(contactId)) {
									if ((crcMap.get(contactId)) != null && (!crcMap.get(contactId).equals(value))) {
										updateContactList.add(con);
										if (syncType == FAST_SYNC_LOCAL) {
											fastVcardInfo = new FastVcardInfo(String.valueOf(contactId), "", FLAG_REPLACE);
											vec.add(fastVcardInfo);
										}
										crcInfo = new CRCInfo(String.valueOf(contactId), String.valueOf(value), "0");
										vCrc.add(crcInfo);
									}
									crcMap.remove(contactId);
								} else {
									if (!ContactDbHelper.getInstance(context).isExistContact(contactId)) {
										addContactList.add(con);
									} else {
										updateContactList.add(con);
									}

									if (syncType == FAST_SYNC_LOCAL) {
										fastVcardInfo = new FastVcardInfo(String.valueOf(contactId), "", FLAG_ADD);
										vec.add(fastVcardInfo);
									}
									crcInfo = new CRCInfo(String.valueOf(contactId), String.valueOf(value), "0");
									vCrc.add(crcInfo);
								}
							} else {
								if (!ContactDbHelper.getInstance(context).isExistContact(contactId)) {
									addContactList.add(con);
								} else {
									updateContactList.add(con);
								}

								if (syncType == FAST_SYNC_LOCAL) {
									fastVcardInfo = new FastVcardInfo(String.valueOf(contactId), "", FLAG_ADD);
									vec.add(fastVcardInfo);
								}
								crcInfo = new CRCInfo(String.valueOf(contactId), String.valueOf(value), "0");
								vCrc.add(crcInfo);
							}
						} else {
							PisaController.getInstance().getVContactIdInfo().remove(i);
						}
					}
				} else {
					PisaController.getInstance().getVContactIdInfo().remove(i);
				}
			}
			// Ids left in the map were not matched by any current contact. Only fast mode turns
			// them into DEL commands and records them in PisaController's deleted-id list.
			if(crcMap != null && crcMap.size() > 0) {
				if (syncType == FAST_SYNC_LOCAL) {
					for (Map.Entry<Long, Long> entry : crcMap.entrySet()) {
						fastVcardInfo = new FastVcardInfo(String.valueOf(entry.getKey()), "", FLAG_DEL);
						vec.add(fastVcardInfo);
						PisaController.getInstance().getDelContactIds().add(String.valueOf(entry.getKey()));
					}
				}
			}
			if (crcMap != null) {
				crcMap.clear();
			}
		}

		/*
		 * 删除本地不存在的联系人
		 */
		if (vContactIds.size() > 0) {
			// Removes local rows whose ids are not in the pruned list. When the list is empty, the
			// else branch deletes every locally synced contact.
			ContactDbHelper.getInstance(context).deleteContactBySyncLocal(vContactIds);
		} else {
			ContactDbHelper.getInstance(context).delALLContactBySyncLocal();
		}
		/*
		 * 更新需要更新的联系人
		 */
		if (updateContactList != null && updateContactList.size() > 0) {
			// 批量更新本地联系人
			batchHandleContact(FLAG_REPLACE, updateContactList);
			// Updates are written before adds, and each list is cleared after its batch is
			// written.
			updateContactList.clear();
		}
		/*
		 * 添加需要添加的联系人
		 */
		if (addContactList != null && addContactList.size() > 0) {
			// 批量添加本地联系人
			batchHandleContact(FLAG_ADD, addContactList);
			addContactList.clear();
		}
		if (LogUtil.isDebuggable()) {
			LogUtil.d("syncLocalContact", "syncLocalContact end:" + System.currentTimeMillis());
		}
	}

	/**
	 * 全量同步本地通讯录
	 */
	public void compareLocalContacts() {

		// Brings the local cache in line with the phone using provider version strings instead of
		// checksums. An empty cache takes a bulk first-login insert; otherwise contacts are sorted
		// into add, update and delete sets and each set is written.
		if (LogUtil.isDebuggable()) {
			LogUtil.d("PIMManager", "compareLocalContacts start: " + System.currentTimeMillis());
		}

		List<ContactBean> addContactList = new ArrayList<ContactBean>();
		List<ContactBean> updateContactList = new ArrayList<ContactBean>();
		List<Long> phoneContactIdInfos = new ArrayList<Long>();

		LogUtil.d("PIMManager", "PimInfo.getAllContactBySyncLocal(context) start: " + System.currentTimeMillis());
		List<ContactBean> lstContactList = PimInfo.getAllContactBySyncLocal(context);
		LogUtil.d("PIMManager", "PimInfo.getAllContactBySyncLocal(context) end: " + System.currentTimeMillis());
		LogUtil.d("PIMManager", "readAllContactsVersion start: " + System.currentTimeMillis());
		// 读取数据库联系人
		Map<Long, ContactSyncInfo> contactsVersionMap = ContactDbHelper.getInstance(RalroVikDroid.getContext()).readAllContactsVersion();
		LogUtil.d("PIMManager", "readAllContactsVersion end: " + System.currentTimeMillis());
		LogUtil.d("PIMManager", "compare process  start:" + System.currentTimeMillis());

    	// No cached contacts: every non-null phone contact gets a sort key and syncType "1" and is
    	// bulk-inserted, with no version comparison and no AAS check.
    	if(contactsVersionMap == null || (contactsVersionMap != null && contactsVersionMap.size() == 0) ){
    	    if (lstContactList != null && lstContactList.size() > 0) {
            	int len = lstContactList.size();
            	// Walks backwards because null entries are removed from the list while iterating.
            	for (int i = len - 1; i >= 0; i--) {
            	    ContactBean contactBean = lstContactList.get(i);
            		if(contactBean == null) {
            			lstContactList.remove(i);
            		} else {
            		    checkContactName(contactBean);
            			contactBean.setSyncType(String.valueOf(1));
            		}
            	}
            	LogUtil.d("PIMManager", "compare process  end: " + System.currentTimeMillis());
            	LogUtil.d("PIMManager", "update DB start: " + System.currentTimeMillis());
            	if (lstContactList != null && lstContactList.size() > 0) {
            		LogUtil.d("PIMManager", "insertContactByPatch DB start: " + System.currentTimeMillis());
            		ContactDbHelper.getInstance(context).insertContactByPatchForFirstLogin(lstContactList);
            		LogUtil.d("PIMManager", "insertContactByPatch DB end : " + System.currentTimeMillis());
            		LogUtil.d("PIMManager", "addContactUpdateConTableData DB start : " + System.currentTimeMillis());
            		OneboxController.getInstance().pimInsertContactUpdateConv();
            		LogUtil.d("PIMManager", "addContactUpdateConTableData DB end  : " + System.currentTimeMillis());

            		OneboxController.getInstance().updateOneboxMainData();
            		lstContactList.clear();
            	}
            	LogUtil.d("PIMManager", "update DB end: " + System.currentTimeMillis());

            }
    	} else {
	
    		// Cached contacts exist, so each phone contact is matched to its cached entry by
    		// people id.
    		if ( lstContactList != null && lstContactList.size() > 0) {
	            long rawContactsId = -1;
	            ContactSyncInfo conSyncInfo;
	            ContactBean con = null;
	            int len = lstContactList.size();
	            // A forward loop is fine here because nothing is removed from lstContactList.
	            for (int i = 0; i < len; i++) {
	
	                // A stop request returns before any database change from this comparison is
	                // applied.
	                if (PisaController.getInstance().isBStopCompare()) {
	                    return;
	                }
	                con = lstContactList.get(i);
	                if(con != null) {
	            		// The ids of all non-null phone contacts are collected here; an empty
	            		// result later means the phone has no contacts.
	            		rawContactsId = con.getPeopleId();
	                    phoneContactIdInfos.add(Long.valueOf(rawContactsId));
	                	// 判断是否已经存在了
	            		long key = Long.valueOf(rawContactsId);
	                    // A version change queues an update that keeps syncType 1 when the cache
	                    // already had 1 and uses 2 otherwise. For example, a cached version of "3"
	                    // with type 1 and a phone version of "4" gives an update with syncType
	                    // "1".
	                    if (contactsVersionMap.containsKey(key)) {
	                    	conSyncInfo = contactsVersionMap.get(key);
	                    	if (conSyncInfo != null && !(conSyncInfo.getVersion().equals(con.getVersion()))) {
		                        if(conSyncInfo.getSyncType() == 1) {
		                        	con.setSyncType(String.valueOf(1));
		                        } else {
		                        	con.setSyncType(String.valueOf(2));
		                        }
		                        updateContactList.add(con);
	                    	}
	                        // Matched ids leave the map, so whatever remains afterwards are cached
	                        // contacts that were deleted on the phone.
	                        contactsVersionMap.remove(key);
	
	                    } else {
		                    // A contact not yet in the cache is queued as an add with syncType
		                    // "1".
		                    con.setSyncType(String.valueOf(1));
		                    addContactList.add(con);
	                    }
	                }
	
	            }
    		}

            LogUtil.d("PIMManager", "compare process  end: " + System.currentTimeMillis());
            LogUtil.d("PIMManager", "update DB start: " + System.currentTimeMillis());
            // With no phone contacts, the local contacts, their conversation entries and all
            // third-party link rows are wiped.
            if(phoneContactIdInfos == null || phoneContactIdInfos.size() == 0) {
            	ContactDbHelper.getInstance(RalroVikDroid.getContext()).delALLContactBySyncLocal();
            	OneboxController.getInstance().deleteAllLocalContactsUpdateConvDb();
            	ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).deleteAllLinkData();
            	OneboxController.getInstance().updateOneboxMainData();
            } else {

                // For each cached contact not seen on the phone, its conversation entry is removed
                // and its id collected. The quoted list, for example "'7', '9'", is only logged;
                // idList drives the deletes.
                if (contactsVersionMap.size() > 0) {
                    StringBuffer buff = null;
                    List<String> idList = new ArrayList<String>();
                    for (Map.Entry<Long, ContactSyncInfo> entry : contactsVersionMap.entrySet()) {
                        if(buff == null) {
                            buff = new StringBuffer();
                            buff.append("'").append(entry.getKey()).append("'");
                        } else {
                            buff.append(", '").append(entry.getKey()).append("'");
                        }
                        idList.add(String.valueOf(entry.getKey()));
                        // 删除Con表中多余的联系人
                        OneboxController.getInstance().deleteContactUpdateConTableData("" + String.valueOf(entry.getKey()));
                    }

                    // 更新一盒通消息列表
                    OneboxController.getInstance().updateOneboxMainData();
                    // buff is non-null whenever the map had entries, so the batch deletes run for
                    // every leftover id.
                    if(buff != null) {
                        String idStr = buff.toString();
                        if (idStr != null) {
                            LogUtil.i("PIMManager", "delete contact id strings is >>>>>>>>>>> " + idStr);
                            // 同步删除PIM缓存之前已经存在，现在PIM已经删除了的联系人
                            ContactDbHelper.getInstance(RalroVikDroid.getContext()).deleteContactByIDsBatch(idList);
                            // 删除第三方绑定关系表里相关数据.
                            ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).deleteLinkDataByIdPatch(idList);
                        }
                    }
                    // Cleared so the cached map does not keep leftover entries after this pass.
                    contactsVersionMap.clear();
                }
            }


            // Updated contacts are checked for AAS membership and given a sort key, then written
            // in batches. Avatar links are refreshed per contact only after the batch write.
            if (updateContactList != null && updateContactList.size() > 0) {
            	// 更新AAS标识
            	// 检查是否是UMS联系人
            	AASManager.getInstence().checkRalroVikUser(updateContactList);
            	for (ContactBean con2 : updateContactList) {
            	    checkContactName(con2);
                }
                // 批量更新本地联系人
                batchHandleContact(FLAG_REPLACE, updateContactList);
                LogUtil.i("PIMManager", "update contact size is >>>>>>>>>>>>> " + updateContactList.size());
                for (ContactBean contactBean : updateContactList) {
					
                	updateContactImage(contactBean);
				}
                updateContactList.clear();
            }

    		// Added contacts get the same AAS check and sort key, are inserted in batches, and
    		// then the conversation table and main list are refreshed.
    		if (addContactList != null && addContactList.size() > 0) {
            	// 更新AAS标识
            	// 检查是否是UMS联系人
            	AASManager.getInstence().checkRalroVikUser(addContactList);

            	for (ContactBean con3 : addContactList) {
            	    checkContactName(con3);
                }
                // 批量添加本地联系人
                batchHandleContact(FLAG_ADD, addContactList);
                // 更新ums联系人to一盒通消息列表
                OneboxController.getInstance().pimInsertContactUpdateConv();
                // 更新一盒通消息列表
                OneboxController.getInstance().updateOneboxMainData();
                LogUtil.i("PIMManager", "add contact size is >>>>>>>>>>>>> " + addContactList.size());
                addContactList.clear();
            }
            LogUtil.d("PIMManager", "update DB end: " + System.currentTimeMillis());


    	}

        if (LogUtil.isDebuggable()) {
            LogUtil.d("PIMManager", "compareLocalContacts end:" + System.currentTimeMillis());
        }
	}
	/**
	 * 更新头像标志为“”或“ums”的头像
	 */
    private void updateContactImage(ContactBean contactBean) {
    	// Refreshes the contact's link info when its stored avatar handler is "0" or empty, or
    	// when the cached head image has an sns type of "" or "ums".
    	if(contactBean != null){
    		String avatarhandler = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getAvatarHandler(contactBean.getPeopleId()+ "");
    		HeadImageInfo contactums = ContactImageInfoCache.getInstance().get(contactBean.getPeopleId());
    		String current_snstype = contactums.getSnsType();
    		boolean isNotContactImage = false;
    		if("".equals(current_snstype)  || "ums".equals(current_snstype)){
    			isNotContactImage = true;
    		}
    		if("0".equals(avatarhandler) || StringUtil.isNullOrEmpty(avatarhandler) ||  isNotContactImage ){
    			 ContactDbHelper.getInstance(RalroVikDroid.getContext()).updateContactLinkInfo(contactBean.getPeopleId() + "");
    		}
    	}
    }
    /**
     * Lists larger than DB_HANDLER_SIZE are written in chunks whose count is the rounded quotient,
     * with the last chunk taking the remainder. For example, 45 contacts give round(2.25) = 2
     * chunks, [0,20) and [20,45); 50 contacts give 3 chunks; 21 contacts give one chunk of 21.
     */
    public void batchHandleContact(int handleType, List<ContactBean> pContactList) {
        if (LogUtil.isDebuggable()) {
            LogUtil.d("syncLocalContact", "handleType:" + handleType + " start:" + System.currentTimeMillis());
        }
        if(pContactList.size() > DB_HANDLER_SIZE) {
            List<ContactBean> multiContacts = new ArrayList<ContactBean>();
            int counts = Math.round((float)pContactList.size() / DB_HANDLER_SIZE);
            for(int i = 0; i < counts; i++) {
                if(i < counts - 1) {
                    // subList returns views of the caller's list, so that list must not change
                    // structurally while the chunks are written.
                    multiContacts =pContactList.subList(i * DB_HANDLER_SIZE, (i+1) * DB_HANDLER_SIZE);
                } else {
                    multiContacts =pContactList.subList(i * DB_HANDLER_SIZE, pContactList.size());
                }
                if (handleType == FLAG_ADD) {
                    ContactDbHelper.getInstance(RalroVikDroid.getContext()).insertContactByPatch(multiContacts);
                } else if (handleType == FLAG_REPLACE) {
                    ContactDbHelper.getInstance(RalroVikDroid.getContext()).updateContactByPach(multiContacts);
                }
            }
        } else {
            if (handleType == FLAG_ADD) {
            	ContactDbHelper.getInstance(context).insertContactByPatch(pContactList);
            } else if (handleType == FLAG_REPLACE) {
            	ContactDbHelper.getInstance(context).updateContactByPach(pContactList);
            }
        }
        if (LogUtil.isDebuggable()) {
            LogUtil.d("syncLocalContact", "handleType:" + handleType + " end:" + System.currentTimeMillis());
        }
    }

    /**
     * Returns the first vCard built from the contact's sync data, or the passed-in vVecard when
     * the contact or vCard list is empty.
     */
    private String getVecardById(long contactId, String vVecard) {

        List<ContactBean> getList = PimInfo.getContactsByIdForSync(context, contactId);
        ContactInfoAssist msb = new ContactInfoAssist();

        if (getList.size() > 0) {
    		List<String> listVecard = msb.makeBuffer(getList);
    		if (listVecard.size() > 0) {
    			vVecard = listVecard.get(0);
    		}

        }

        return vVecard;
    }

    /**
     * Like getVecardById but uses the linked-vCard builder and returns null when nothing is found.
     */
    public String getVecardById2(long contactId) {
        String vecard = null;
        List<ContactBean> getList = PimInfo.getContactsByIdForSync(context, contactId);
        ContactInfoAssist msb = new ContactInfoAssist();
        if (getList.size() > 0) {
            List<String> listVecard = msb.makeBufferWithLink(getList, contactId);
            if (listVecard.size() > 0) {
                vecard = listVecard.get(0);
            }
        }
        return vecard;
    }

    /**
     * Returns null for a null contact. When the contact has a photo, the photo is loaded into the
     * bean first so the built vCard can include it.
     */
    public String getVcardByContact(ContactBean contact) {
    	String vecard = null;
    	if (contact != null) {
    		ContactInfoAssist msb = new ContactInfoAssist();
    		if (contact.getHasPhoto()) {
    			PimInfo.getContactPhotoForSync(context, contact);
    			vecard = msb.makeBufferWithLink(contact);
    		} else {
    			vecard = msb.makeBufferWithLink(contact);
			}
    	}
    	return vecard;
    }
    /**
     * Returns the field itself, so callers share the list that clearContactList empties.
     */
    public List<ContactBean> getContactList() {
        return contactList;
    }

    public void clearContactList() {
        if (this.contactList != null && this.contactList.size() > 0) {
            this.contactList.clear();
        }
    }

    /**
     * An existing sort key has its CJK ideographs in U+4E00 to U+9FA5 and its spaces removed; for
     * example, "Wang 王 Wu" becomes "WangWu". Without a sort key, a pinyin key is built from the
     * display name, and with neither the contact is left unchanged.
     */
    public void checkContactName(ContactBean contact) {

        if (contact != null) {
            String sort_key = contact.getSimpleSortKey();
            String disaplayName = contact.getDisplayName();
            if(!StringUtil.isNullOrEmpty(sort_key)) {
                String simple_sort_key = sort_key.replaceAll("([\\u4e00-\\u9fa5]| )", "");
                contact.setSimpleSortKey(simple_sort_key);
            } else if(!StringUtil.isNullOrEmpty(disaplayName)){
                contact.setSimpleSortKey(HanziToPinyin.getInstance().getSortKey(disaplayName));
            }
        }
    }

    /**
     * Returns true only if the collator's available locales include one equal to Locale.CHINA.
     */
    public static boolean hasChinaLocale() {
        Locale[] locale = Collator.getAvailableLocales();
        boolean isHasChinaLocale = false;
        for (int i = 0; i < locale.length; i++) {
            if (locale[i].equals(Locale.CHINA)) {
                isHasChinaLocale = true;
                break;
            }
        }
        return isHasChinaLocale;
    }
}
