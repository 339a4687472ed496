/*
 * Keeps contact groups in step between a remote service and the local contact database, through
 * one lazily created instance. Most operations come in pairs: an asynchronous overload starts a
 * thread that calls a blocking overload. For server operations, the blocking overload builds a
 * JSON request and sends it over HTTP with a Base64 userID:token credential. It parses the reply
 * into a group list or a small result map, and only after the server accepts does it touch the
 * local tables and the stored contact-lists version. Outcomes reach callers through the inherited
 * handleActionSuccess, handleActionFailure and catchException callbacks. syncGroupMembership
 * pushes locally recorded membership changes, split into requests of at most ENUM_DEL_GUIDS_MAX
 * contacts.
 */
package com.ralrovik.ums.contact.logic;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.contact.model.ContactGroup;
import com.ralrovik.ums.contact.model.GroupMembership;
import com.ralrovik.ums.utils.Base64Util;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.JSONUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.db.ContactGroupDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ActionTypes;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ErrorTypes;
import com.ralrovik.ums.utils.transport.syncml.pim.DataStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the database helpers, settings and DataStore shared by every request; the only instance
 * lives in a static field and is reached through getInstence.
 */
public class ContactGroupManager extends BaseAction {
	
	private static final String TAG = "ContactGroupManager";
	/**
	 * Set once by getInstence and never reset in this class.
	 */
	private static ContactGroupManager onlyInstance = null;	
	private SettingManager settingManager = SettingManager.getInstance();
	private ContactDbHelper contactDbHelper = null;
	private ContactGroupDbHelper groupDbHelper = null;
	/**
	 * Holds the last contact-lists version taken from the server; this class writes it only
	 * through saveContactListsVersion and reads it in getAllContactGroups.
	 */
	private DataStore dataStore = DataStore.getInstance();
	/**
	 * Largest number of contact ids that one add, remove or move request may carry; those methods
	 * reject longer lists and syncGroupMembership splits them.
	 */
	private static final int ENUM_DEL_GUIDS_MAX = 100;

	/**
	 * Private, so instances come only from getInstence; both database helpers are bound to the
	 * context returned by RalroVikDroid.
	 */
	private ContactGroupManager(){
		this.contactDbHelper = ContactDbHelper.getInstance(RalroVikDroid.getContext());
		this.groupDbHelper = ContactGroupDbHelper.getInstance(RalroVikDroid.getContext());
	}
	
	/*
	 * get instance
	 */
	public synchronized static ContactGroupManager getInstence(){
		// The static method is synchronized, so concurrent first calls cannot build two instances.
		if(onlyInstance == null) {			
			onlyInstance = new ContactGroupManager();	
		}
		return onlyInstance;
	}
	
	public void getAllContactGroups(final ActionHandlerListener listener){
		// The work runs on a new thread so the caller is not blocked by the network call; the
		// boolean result is dropped and the outcome reaches only the listener.
		new Thread(){
			@Override
			public void run() {
				getAllContactGroups(listener, ActionTypes.GET_ALL_CONTACT_GROUPS);
			}
		}.start();
	}
	
	/**
	 * Rebuilds the local group table when the server's contact-lists version differs from the
	 * stored one. A leading version-only entry from parseAllGroupResult is saved and removed
	 * before the rebuild. When the versions match, nothing is written locally but success is still
	 * reported. An empty list rebuilds the table as empty, and a null list (empty reply or failed
	 * parse) is reported as a server exception.
	 */
	public synchronized boolean getAllContactGroups(ActionHandlerListener listener,ActionTypes action){
		try {
			List<ContactGroup> result = requestAllContactsGroup();
			if(result != null){
				if(result.size() > 0){
					// The version-only entry exists only when the reply carried
					// ContactListsVersion; without it, the first real group's own version is what
					// gets compared.
					if(!dataStore.getContactListsVersion().equals(result.get(0).getContactListsVersion())){
						// The entry is saved and removed only when its version is non-empty;
						// otherwise it stays in the list handed to the helpers.
						if(!StringUtil.isNullOrEmpty(result.get(0).getContactListsVersion())){
							saveContactListsVersion(result.get(0).getContactListsVersion());
							result.remove(0);
						}
						// Order: contacts are moved to the default group first, then the group
						// rows are replaced with the parsed list.
						contactDbHelper.moveAllToDefault();
						groupDbHelper.deleteContactGroup(result);
						groupDbHelper.insertFrienGroup(result);
					}
				}else{
					contactDbHelper.moveAllToDefault();
					groupDbHelper.deleteContactGroup(result);
					groupDbHelper.insertFrienGroup(result);					
				}
				// Success is signalled only when a listener is given, while the failure branch
				// below calls handleActionFailure regardless.
				if(listener != null){
					handleActionSuccess(action,null,listener);
				}
				return true;
			}else{
				handleActionFailure(action, ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
			}
		} catch (Exception e) {
			LogUtil.e(TAG,"get all contact group: ",e);
			catchException(action, e, listener);
		}
		return false;
	}
	
	/**
	 * Blocking GET of every group. Returns null when the reply body is null or empty, otherwise
	 * whatever parseAllGroupResult yields, which may itself be null. Exceptions from the HTTP call
	 * propagate to the caller.
	 */
	public List<ContactGroup> requestAllContactsGroup() throws Exception{
		List<ContactGroup> result = null;
		String url = SettingManager.getInstance().getGETALLCONTACTGROUP_URL();
		String userID = AASManager.getInstence().getUserInfo().getUserid();
		String token = AASManager.getInstence().getUserInfo().getToken();
		// The credential is the Base64 of userID:token, turned into bytes with the platform
		// default charset; every request method here builds it the same way.
		String Authorization = Base64Util.encode((userID + ":" + token).getBytes());
		String responseStr = HttpUtil.sendRequest("GET", Authorization, url, null);
		if(!StringUtil.isNullOrEmpty(responseStr)){
			JSONObject ro = JSONUtil.newObject(responseStr);
			result = parseAllGroupResult(ro);
		}
		
		return result;
	}
	
	/*
	 * add contact group asynchronously
	 */
	public void addContactGroup(final ContactGroup group, final ActionHandlerListener listener){
		new Thread(){
			@Override
			public void run() {
				addContactGroup(group,listener, ActionHandlerListener.ActionTypes.ADD_CONTACT_GROUP);
			}
		}.start();
	}
	
	/*
	 *  add contact group synchronously
	 */
	public synchronized boolean addContactGroup(ContactGroup group,ActionHandlerListener listener,
			ActionTypes action){
		// requestAddContactGroup writes the server reply into the caller's group object, so
		// afterwards that object carries the new id and versions.
		boolean result = false;
		if(group == null){
			handleActionFailure(action, ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
		}else{			
			try {			
				requestAddContactGroup(group);
				// If the group arrived without an id, an id still empty here means none came back:
				// either the body was empty or parseAddGroupResult failed and only logged.
				if(!StringUtil.isNullOrEmpty(group.getGroupId())){
					// The version is saved before the local insert; saveContactListsVersion
					// ignores an empty or unchanged value.
					saveContactListsVersion(group.getContactListsVersion());
					groupDbHelper.insertFriendGroup(group);
					result = true;
					if(listener != null){
						handleActionSuccess(action, group.getGroupId(),listener);
					}
				}else{
					handleActionFailure(action, ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
				}
			} catch (Exception e) {
				LogUtil.e(TAG,"add contact group: ",e);
				catchException(action, e, listener);
			}
		}
		return result;
	}
	
	/**
	 * Sends one group as
	 * {"ContactListWithContactIDs":[{"ContactIDs":[...],"ContactList":{"Name":...,"Note":...}}]},
	 * leaving ContactIDs out when the group has no members. Its only result is what
	 * parseAddGroupResult writes into the group argument.
	 */
	public void requestAddContactGroup(ContactGroup group) throws Exception{
		String token = AASManager.getInstence().getUserInfo().getToken();
		String userID = AASManager.getInstence().getUserInfo().getUserid();
		String Authorization = Base64Util.encode((userID + ":" + token).getBytes());
		String url = settingManager.getADDCONTACTGROUP_URL();	
		List<String> contactIdList = group.getMemberIds();
		JSONObject jo = new JSONObject();
		JSONObject onecontactListWithIDS = new JSONObject();
		JSONObject contactListJson = new JSONObject();
		JSONArray contactListWithIDS = new JSONArray();
		JSONArray contactIdArray = null;
		
		if(contactIdList != null && contactIdList.size() > 0){
			LogUtil.i(TAG, "contactIdList.size ==" + contactIdList.size());
			contactIdArray = new JSONArray();
			for(int n = 0; n < contactIdList.size(); n++){
				contactIdArray.put(contactIdList.get(n));
			}
			onecontactListWithIDS.put("ContactIDs", contactIdArray);
		}

		// A null name or note leaves that key out, because org.json's put removes a key whose
		// value is null.
		contactListJson.put("Name", group.getGroupName());
		contactListJson.put("Note", group.getFriendGroupNote());
		
		onecontactListWithIDS.put("ContactList", contactListJson);
		contactListWithIDS.put(onecontactListWithIDS);
		jo.put("ContactListWithContactIDs", contactListWithIDS);
		
		String request = jo.toString();
		String responseStr = HttpUtil.sendRequest("POST",Authorization, url, request);
		// An empty body leaves the group untouched, which addContactGroup then sees as a missing
		// id.
		if(!StringUtil.isNullOrEmpty(responseStr)){
			JSONObject ro = JSONUtil.newObject(responseStr);
			parseAddGroupResult(ro,group);
		}
	}

	/*
	 * delete contact group asynchronously
	 */
	public void delContactGroup(final ContactGroup group, final ActionHandlerListener listener){
		new Thread(){
			@Override
			public void run() {
				delContactGroup(group,listener, ActionHandlerListener.ActionTypes.DELETE_CONTACT_GROUP);
			}
		}.start();
	}
	
	/*
	 *  delete contact group synchronously
	 */
	public synchronized boolean delContactGroup(ContactGroup group,ActionHandlerListener listener,
			ActionTypes action){
		// Needs a group id. The server is asked first, and local rows change only when
		// analyseResultCode accepts the reply.
		boolean result = false;
		if(group == null || StringUtil.isNullOrEmpty(group.getGroupId())){
			handleActionFailure(action, ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
		}else{
			try {
				Map<String,String> resultMap = requestDelContactGroup(group);
				result = analyseResultCode(resultMap, listener, action);
				if(result){
					// Members of the deleted group are moved to the default group before the group
					// row is removed.
					contactDbHelper.updateToDefaultGroupById(group.getGroupId());
					groupDbHelper.deleteFriendGroup(group.getGroupId());
					// Unlike getAllContactGroups, success is reported here without checking the
					// listener for null.
					handleActionSuccess(action, null,listener);
				}
			} catch (Exception e) {
				LogUtil.e(TAG,"delete contact group: ",e);
				catchException(action, e, listener);
			}
		}
		return result;
	}
	
	/**
	 * Posts {"ContactListIDs":[groupId]} and returns the parsed result map, or null when the reply
	 * body is empty.
	 */
	public Map<String,String> requestDelContactGroup(ContactGroup group) throws Exception{
		String token = AASManager.getInstence().getUserInfo().getToken();
		String userID = AASManager.getInstence().getUserInfo().getUserid();
		String Authorization = Base64Util.encode((userID + ":" + token).getBytes());
		String url = settingManager.getDELETECONTACTGROUP_URL();
		JSONObject jo = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(group.getGroupId());
		jo.put("ContactListIDs", jsonArray);
		String request = jo.toString();
		String responseStr = HttpUtil.sendRequest("POST", Authorization, url, request);
		Map<String,String> map = null;
		if(!StringUtil.isNullOrEmpty(responseStr)){
			JSONObject ro = JSONUtil.newObject(responseStr);
			map = parseHandleGroupResult(ro);
		}
		return map;
	}
	
	/*
	 * update contact group name asynchronously
	 */
	public void updateFriendGroup(final ContactGroup group, final ActionHandlerListener listener){
		new Thread(){
			@Override
			public void run() {
				updateContactGroup(group,listener, ActionHandlerListener.ActionTypes.UPDATE_CONTACT_GROUP);
			}
		}.start();
	}
	
	/*
	 *  update contact group synchronously
	 */
	public synchronized boolean updateContactGroup(ContactGroup group,ActionHandlerListener listener,
			ActionTypes action){
		// Sends name, note and member ids to the server, but on success only the group name is
		// written locally.
		boolean result = false;
		if(group == null){
			handleActionFailure(action, ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
		}else{
			try {
				Map<String,String> resultMap = requestUpdateContactGroup(group);
				result = analyseResultCode(resultMap, listener, action);
				if(result){
					groupDbHelper.modifyFriendGroupName(group.getGroupId(), group.getGroupName());
					handleActionSuccess(action, null,listener);
				}
			} catch (Exception e) {
				LogUtil.e(TAG,"update contact group: ",e);
				catchException(action, e, listener);
			}
		}
		return result;
	}
	
	/**
	 * PUTs
	 * {"ContactListWithBothIDs":[{"ContactIDs":[...],"ContactListID":...,"ContactList":{"Name":...,"Note":...}}]};
	 * as in the add request, ContactIDs is left out when there are no members.
	 */
	public Map<String,String> requestUpdateContactGroup(ContactGroup group) throws Exception{
		String token = AASManager.getInstence().getUserInfo().getToken();
		String userID = AASManager.getInstence().getUserInfo().getUserid();
		String Authorization = Base64Util.encode((userID + ":" + token).getBytes());
		String url = settingManager.getUPDATECONTACTGROUP_URL();
		JSONObject jo = new JSONObject();
		JSONObject contactListObj = new JSONObject();
		if(group.getMemberIds() != null && group.getMemberIds().size() > 0){
			JSONArray arr = new JSONArray();
			for(int num = 0; num < group.getMemberIds().size(); num++){
				arr.put(group.getMemberIds().get(num));
			}
			contactListObj.put("ContactIDs", arr);
		}
		contactListObj.put("ContactListID", group.getGroupId());
		JSONObject nameAndNote = new JSONObject();
		nameAndNote.put("Name", group.getGroupName());
		nameAndNote.put("Note", group.getFriendGroupNote());
		contactListObj.put("ContactList", nameAndNote);
		JSONArray all = new JSONArray();
		all.put(contactListObj);
		jo.put("ContactListWithBothIDs", all);
		
		String request = jo.toString();
		String responseStr = HttpUtil.sendRequest("PUT", Authorization, url, request);
		
		Map<String,String> map = null;
		if(!StringUtil.isNullOrEmpty(responseStr)){
			JSONObject ro = JSONUtil.newObject(responseStr);
			map = parseHandleGroupResult(ro);
		}
		return map;
	}
	
	/*
	 * delete members from a contact group asynchronously
	 */
	public void deleteFriendsFromGroup(final List<String> contactIds, final String groupId, 
			final ActionHandlerListener listener){
		new Thread(){
			@Override
			public void run() {
				deleteContactsFromGroup(contactIds, groupId,listener,ActionHandlerListener.ActionTypes.MOVE_CONTACT_LIST_FROM_GROUP);
			}
		}.start();
	}
	
	/*
	 *  delete members from a contact group synchronously
	 */
	public synchronized boolean deleteContactsFromGroup(List<String> contactIds,String groupId,ActionHandlerListener listener,
			ActionTypes action){
		// Rejects an empty list, a list over ENUM_DEL_GUIDS_MAX (100 ids pass, 101 fail) and an
		// empty group id before any network call.
		boolean result = false;
		if(contactIds == null || contactIds.size() == 0 || contactIds.size()>ENUM_DEL_GUIDS_MAX
				|| groupId == null || "".equals(groupId)){
			handleActionFailure(action, ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
		}else{
			try {
				Map<String,String> resultMap = requestDeleteContactsFromGroup(contactIds,groupId);
				result = analyseResultCode(resultMap, listener, action);
				if(result){
					// "0" is the group id given to contacts that leave a group;
					// membershipTransferAdapter reads the same value as "no group".
					contactDbHelper.updateMembershipBySync(contactIds, "0");
					if(listener != null){
						handleActionSuccess(action,null,listener);
					}
				}
			} catch (Exception e) {
				LogUtil.e(TAG,"delete contacts from contact group: ",e);
				catchException(action, e, listener);
			}
		}
		return result;
	}
	
	/**
	 * The group id is appended straight to the configured base URL as a path segment, and the body
	 * is {"ContactIDs":[...]}.
	 */
	public Map<String,String> requestDeleteContactsFromGroup(List<String> contactIds,String groupId) throws Exception{
		
		String token = AASManager.getInstence().getUserInfo().getToken();
		String userID = AASManager.getInstence().getUserInfo().getUserid();
		String Authorization = Base64Util.encode((userID + ":" + token).getBytes());
		String url = settingManager.getDELETECONTACTFROMGROUPS_URL() + groupId;
		
		JSONObject jo = new JSONObject();
		JSONArray array = new JSONArray();
		
		for(int i = 0;i < contactIds.size(); i++){
			array.put(contactIds.get(i));
		}
		
		jo.put("ContactIDs", array);
		String request = jo.toString();
		String responseStr = HttpUtil.sendRequest("POST",Authorization, url, request);
		Map<String,String> map = null;
		if(!StringUtil.isNullOrEmpty(responseStr)){
			JSONObject ro = JSONUtil.newObject(responseStr);
			map = parseHandleGroupResult(ro);
		}
		return map;
	}
	
	/*
	 *  manage every membership of contacts asynchronously
	 */
	public void manageMembership(final List<String> memberList,final String groupId,final ActionHandlerListener listener){
		new Thread(){
			@Override
			public void run() {
				manageMembership(memberList,groupId,listener,ActionHandlerListener.ActionTypes.MANAGE_CONTACT_MEMBERSHIP);
			}
		}.start();
	}
	
	/*
	 *  manage every membership of contacts synchronously
	 */
	public boolean manageMembership(List<String> memberList,String groupId,ActionHandlerListener listener,
			ActionTypes action) {
		boolean success = false;
		// Only local: the database helper records the change and nothing is sent, so no
		// ENUM_DEL_GUIDS_MAX cap applies.
		if(memberList != null && memberList.size() > 0 && !StringUtil.isNullOrEmpty(groupId)){
			int res = contactDbHelper.manageMembership(groupId, memberList);
			// A negative count from the helper is treated as a database error; zero still counts
			// as success.
			if(res >= 0){
				handleActionSuccess(action, null, listener);
				success = true;
			}else{
				handleActionFailure(action, ErrorTypes.ERROR_DB_EXCEPTION, null, listener);
			}
		}else{
			handleActionFailure(action, ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
		}
		return success;
	}

	/**
	 * Sends the locally changed group memberships to the server,
	 * at most ENUM_DEL_GUIDS_MAX contacts per request.
	 */
	public synchronized boolean syncGroupMembership(){
		// result starts true, so a missing or empty pending list counts as success.
		boolean result = true;
		List<GroupMembership> membershipList = null;
		List<String> guidList = null;
		List<String> multiGuids = null;
		// Runs before the pending memberships are read, so that read sees its database changes.
		contactDbHelper.updateNotChangeGroupId();
		membershipList = contactDbHelper.getSyncGroupMembership();
		if(membershipList != null && membershipList.size() > 0){
			for(int i = 0; i < membershipList.size(); i++){
				// Each GroupMembership carries an old group id, a new group id and the server ids
				// of the contacts changing between them.
				guidList = membershipList.get(i).getServerContactIds();
				if(guidList != null && guidList.size()> 0){
					if(guidList.size() > ENUM_DEL_GUIDS_MAX){
						multiGuids = new ArrayList<String>();
						// Rounds the chunk count up, with 100.0f equal to ENUM_DEL_GUIDS_MAX: 250
						// ids give ceil(2.5) = 3 requests covering ids 0-100, 100-200 and 200-250,
						// the last chunk ending at the list size.
						int requestCount = (int) Math.ceil(guidList.size()/100.0f);
						for(int k = 0; k < requestCount; k++){
							if(k < requestCount - 1){
								// subList returns a view backed by guidList, not a copy, so
								// clearing it removes that range from guidList.
								multiGuids = guidList.subList(k*ENUM_DEL_GUIDS_MAX, (k+1)*ENUM_DEL_GUIDS_MAX);
							}else{
								multiGuids = guidList.subList(k*ENUM_DEL_GUIDS_MAX, guidList.size());
							}
							// The first failing chunk ends the whole sync with false; later chunks
							// and later memberships are not sent.
							if(!membershipTransferAdapter(membershipList.get(i), multiGuids)){
								multiGuids.clear();
								membershipList.clear();
								return false;
							}
						}
						// Clearing the last chunk's view drops those ids from guidList, and
						// guidList.clear() then empties the rest.
						multiGuids.clear();
						guidList.clear();
					}else{
						// The call comes before && result, so every remaining membership is still
						// sent after a failure, unlike the chunked branch above, which stops at
						// once.
						result = membershipTransferAdapter(membershipList.get(i), membershipList.get(i).getServerContactIds()) && result;
						membershipList.get(i).getServerContactIds().clear();
					}
				}
			}
			membershipList.clear();
			return result;
		}
		return result;
	}
	
	/**
	 * Picks the server call from the two group ids. An old id of "0" means the contacts had no
	 * group and are added; a new id of "0" means they leave the old group; any other pair is a
	 * move. No listener is passed, so the caller relies on the boolean.
	 */
	public boolean membershipTransferAdapter(GroupMembership groupMem,List<String> guidList){
		boolean result = false;
		if(groupMem.getGroupId().equals("0")){
			result = addContactListToGroup(guidList, groupMem.getNewGroupId(), null, ActionTypes.ADD_CONTACT_LIST_TO_GROUP);											
		}else if(groupMem.getNewGroupId().equals("0")){
			result = deleteContactsFromGroup(guidList, groupMem.getGroupId(), null, ActionTypes.MOVE_CONTACT_LIST_FROM_GROUP);
		}else{
			result = moveContactBetweenGroups(groupMem.getGroupId(), groupMem.getNewGroupId(), guidList, 
					null, ActionTypes.MOVE_CONTACT_BETWEEN_GROUP);
		}

		return result;
	}
	
	/*
	 * add a contact list to a contact group asynchronously
	 */
	public void addFriendListToGroup(final List<String> contactIds, final String groupId, 
			final ActionHandlerListener listener){
		new Thread(){
			@Override
			public void run() {
				addContactListToGroup(contactIds, groupId,listener,ActionHandlerListener.ActionTypes.ADD_CONTACT_LIST_TO_GROUP);
			}
		}.start();
	}
	
	/*
	 *  add every contact of the list to a contact group synchronously
	 */
	public synchronized boolean addContactListToGroup(List<String> contactIds,String groupId,ActionHandlerListener listener,
			ActionTypes action){
		// Same limits as deleteContactsFromGroup, but the failure callbacks are skipped when no
		// listener is given, which is how membershipTransferAdapter calls it.
		boolean result = false;
		if(contactIds == null || contactIds.size() == 0 || contactIds.size()>ENUM_DEL_GUIDS_MAX 
				|| groupId == null || "".equals(groupId)){
			if(listener != null){
				handleActionFailure(action, ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
			}
		}else{
			try {
				Map<String,String> resultMap = requestAddContactListToGroup(contactIds,groupId);
				result = analyseResultCode(resultMap, listener, action);
				if(result){
					// Local rows take the new group id only after the server has accepted the
					// request.
					contactDbHelper.updateMembershipBySync(contactIds,groupId);
					if(listener != null){
						handleActionSuccess(action,null,listener);
					}
				}
			} catch (Exception e) {
				LogUtil.e(TAG,"add list to contact group: ",e);
				if(listener != null){
					catchException(action, e, listener);
				}
			}
		}
		return result;
	}
	
	/**
	 * Same request shape as requestDeleteContactsFromGroup: the group id in the URL path and
	 * {"ContactIDs":[...]} as the body, sent to the add URL.
	 */
	public Map<String,String> requestAddContactListToGroup(List<String> contactIds,String groupId) throws Exception{
		String token = AASManager.getInstence().getUserInfo().getToken();
		String userID = AASManager.getInstence().getUserInfo().getUserid();
		String Authorization = Base64Util.encode((userID + ":" + token).getBytes());
		String url = settingManager.getADDCONTACTTOCONTACTGROUP_URL() + groupId;
		
		JSONObject jo = new JSONObject();
		JSONArray array = new JSONArray();
		
		for(int i = 0;i < contactIds.size(); i++){
			array.put(contactIds.get(i));
		}
		
		jo.put("ContactIDs", array);
		String request = jo.toString();
		String responseStr = HttpUtil.sendRequest("POST", Authorization, url, request);
		Map<String,String> map = null;
		if(!StringUtil.isNullOrEmpty(responseStr)){
			JSONObject ro = JSONUtil.newObject(responseStr);
			map = parseHandleGroupResult(ro);
		}
		return map;
	}
	
	/*
	 * move every member in contact list of source group to destination group asynchronously
	 */
	public void moveFriendBetweenGroups(final String fromGroupId, final String toGroupId, final List<String> contactIds,
			final ActionHandlerListener listener){
		new Thread(){
			@Override
			public void run() {
				moveContactBetweenGroups(fromGroupId, toGroupId, contactIds,listener,ActionHandlerListener.ActionTypes.MOVE_CONTACT_BETWEEN_GROUP);
			}
		}.start();
	}
	
	/**
	 * Not synchronized itself; when called from syncGroupMembership it runs on the same thread
	 * under that method's lock.
	 */
	public boolean moveContactBetweenGroups(String fromGroupId, String toGroupId, 
			List<String> contactIds,ActionHandlerListener listener,ActionTypes action){
		boolean result = false;
		if(contactIds == null || contactIds.size() == 0 || contactIds.size()>ENUM_DEL_GUIDS_MAX 
				|| StringUtil.isNullOrEmpty(fromGroupId) || StringUtil.isNullOrEmpty(toGroupId)){			
			if(listener != null){
				handleActionFailure(action, ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
			}
		}else{
			try {
				Map<String,String> resultMap = requestMoveContactBetweenGroups(fromGroupId, toGroupId,contactIds);
				result = analyseResultCode(resultMap, listener, action);
				if(result){
					// Local membership is set to the target group only after the server accepts
					// the move.
					contactDbHelper.updateMembershipBySync(contactIds,toGroupId);
					if(listener != null){
						handleActionSuccess(action,null,listener);
					}
				}
			} catch (Exception e) {
				LogUtil.e(TAG,"move contact group: ",e);
				if(listener != null){
					catchException(action, e, listener);
				}
			}
		}
		
		return result;
	}
	
	public Map<String,String> requestMoveContactBetweenGroups(String fromGroupId,
			String toGroupId,List<String> contactIds) throws Exception{
		String token = AASManager.getInstence().getUserInfo().getToken();
		String userID = AASManager.getInstence().getUserInfo().getUserid();
		String Authorization = Base64Util.encode((userID + ":" + token).getBytes());
		// Example: toGroupId "7" and fromGroupId "3" give the base URL followed by
		// "7?SrcListID=3"; the ids are joined without URL encoding.
		String url = settingManager.getMOVECONTACTBETWEENGROUPS_URL() + toGroupId + "?SrcListID=" + fromGroupId;
		
		JSONObject jo = new JSONObject();
		JSONArray array = new JSONArray();
		
		for(int i = 0;i < contactIds.size(); i++){
			array.put(contactIds.get(i));
		}
		
		jo.put("ContactIDs", array);
		
		String request = jo.toString();
		String responseStr = HttpUtil.sendRequest("PUT", Authorization, url, request);
		Map<String,String> map = null;
		if(!StringUtil.isNullOrEmpty(responseStr)){
			JSONObject ro = JSONUtil.newObject(responseStr);
			map = parseHandleGroupResult(ro);
		}
		return map;
		
	}
	
	/*
	 * analyse resultCode field of contact group map and return OK or failed
	 */
	public boolean analyseResultCode(Map<String,String> resultMap,ActionHandlerListener listener,
			ActionTypes action){
		// Accepts a reply when resultCode parses to 0 or when either version key is present, and
		// saves ContactListsVersion from an accepted reply. A non-numeric resultCode makes
		// Integer.parseInt throw NumberFormatException. Every caller catches that as a general
		// exception.
		boolean result = false;
		if(resultMap != null && resultMap.size() > 0){
			// Example: {resultCode=12} fails with ERROR_RESULT_CODE_UNDEFINED and detail "12",
			// while {resultCode=12, AddrBookVersion=...} is accepted because a version key is
			// enough.
			if((resultMap.containsKey("resultCode") && Integer.parseInt(resultMap.get("resultCode")) == 0)
					|| resultMap.containsKey("AddrBookVersion") || resultMap.containsKey("ContactListsVersion")){
				result = true;
				if(resultMap.containsKey("ContactListsVersion")){
					this.saveContactListsVersion(resultMap.get("ContactListsVersion"));
				}
			}else{
				if(resultMap.containsKey("resultCode")){
					if(listener != null){
						handleActionFailure(action, ErrorTypes.ERROR_RESULT_CODE_UNDEFINED,
								String.valueOf(resultMap.get("resultCode")), listener);
					}
				}else{
					if(listener != null){
						handleActionFailure(action, ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
					}
				}
			}
		}else{
			// A null or empty map is a server exception; an empty map comes from a Result object
			// without a readable resultCode.
			if(listener != null){
				handleActionFailure(action, ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
			}
		}
		
		return result;
	}
	
	/**
	 * Copies up to three reply fields into a string map: Result.resultCode, AddrBookVersion and
	 * ContactListsVersion. Returns null when the reply has none of those keys. A JSON error on one
	 * field is logged and the remaining fields are still read.
	 */
	public Map<String,String> parseHandleGroupResult(JSONObject resultObj){
		Map<String,String> map = null;
		if(resultObj.has("Result")){
			map = new HashMap<String, String>();
			String resultCode = null;
			try {
				resultCode = resultObj.getJSONObject("Result").getString("resultCode");
			} catch (JSONException e) {
				LogUtil.e(TAG, e.getMessage(),e);
			}
			if(!StringUtil.isNullOrEmpty(resultCode)){
				map.put("resultCode", resultCode);
			}
		}
		
		if(resultObj.has("AddrBookVersion")){
			if(map == null){
				map = new HashMap<String,String>();
			}
			try {
				map.put("AddrBookVersion", resultObj.getString("AddrBookVersion"));
			} catch (JSONException e) {
				LogUtil.e(TAG, e.getMessage(),e);
			}
		}
	
		if(resultObj.has("ContactListsVersion")){
			if(map == null){
				map = new HashMap<String,String>();
			}
			try {
				map.put("ContactListsVersion", resultObj.getString("ContactListsVersion"));
			} catch (JSONException e) {
				LogUtil.e(TAG, e.getMessage(), e);
			}
		}
		
		return map;
	}
	
	public void saveContactListsVersion(String contactListsVersion){
		// Writes to the DataStore only a non-empty value that differs from the stored one, so a
		// reply without a version never clears the stored version.
		if(!StringUtil.isNullOrEmpty(contactListsVersion)){
			if(!contactListsVersion.equals(dataStore.getContactListsVersion())){
				dataStore.setContactListsVersion(contactListsVersion);
			}
		}
	}
	
	/**
	 * Fields are read in order, so a missing or malformed one skips the rest: the id is set first
	 * and the versions only if all earlier reads succeed. A non-string first id fails the cast.
	 * Every error is logged, not thrown.
	 */
	public void parseAddGroupResult(JSONObject resultObj,ContactGroup group){
		try {
			group.setGroupId((String)resultObj.getJSONArray("ContactListIDs").get(0));
			group.setAddressBookVersion(resultObj.getString("AddrBookVersion"));
			group.setContactListsVersion(resultObj.getString("ContactListsVersion"));
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(),e);
		}
	}

	/**
	 * Returns the groups from ContactListWithBothIDs, preceded by a version-only ContactGroup when
	 * the reply has ContactListsVersion. A reply with only Result yields an empty list (or just
	 * the version entry) when the code is 0 or a version key is present, and null otherwise. A
	 * reply with neither key also yields null.
	 */
	public List<ContactGroup> parseAllGroupResult(JSONObject resultObj){
		List<ContactGroup> result = null;
		JSONObject contactList = null;
		if(resultObj.has("ContactListWithBothIDs")){
			JSONArray contactListWithIDs = null;
			JSONObject nameAndNote = null;
			try {
				ContactGroup oneGroup = null;
				result = new ArrayList<ContactGroup>();	
				
				if(resultObj.has("ContactListsVersion")){
					oneGroup = new ContactGroup();
					oneGroup.setContactListsVersion(resultObj.getString("ContactListsVersion"));
					result.add(oneGroup);
				}
				
				contactListWithIDs = resultObj.getJSONArray("ContactListWithBothIDs");
				LogUtil.i(TAG, "contactListWithIDs.length() = " + contactListWithIDs.length() + " .....");
				for(int n = 0; n < contactListWithIDs.length(); n++){
					oneGroup = new ContactGroup();
					contactList = contactListWithIDs.getJSONObject(n);
					oneGroup.setGroupId(contactList.getString("ContactListID"));
					nameAndNote = contactList.getJSONObject("ContactList");
					oneGroup.setGroupName(nameAndNote.getString("Name"));
					// Name and Note are required for every group; getString throws when either is
					// missing, and the catch below then discards the whole list.
					oneGroup.setFriendGroupNote(nameAndNote.getString("Note"));
					// ContactIDs is optional; without it the group's member ids are left unset.
					if(contactList.has("ContactIDs")){
						JSONArray contactIds = contactList.getJSONArray("ContactIDs");
						ArrayList<String> contactIdList = new ArrayList<String>();
						for(int num = 0; num < contactIds.length(); num++){
							contactIdList.add(contactIds.getString(num));
						}
						oneGroup.setMemberIds(contactIdList);
					}
					result.add(oneGroup);
				}
			} catch (JSONException e) {
				LogUtil.e(TAG, e.getMessage(),e);
				result = null;
			}
		}else if(resultObj.has("Result")){
			String resultCode = null;
			try {
				resultCode = resultObj.getJSONObject("Result").getString("resultCode");
				// A non-numeric resultCode throws NumberFormatException, which this JSONException
				// catch does not handle, so it reaches the caller of requestAllContactsGroup.
				if((!StringUtil.isNullOrEmpty(resultCode) && Integer.parseInt(resultCode) == 0)
						|| resultObj.has("AddrBookVersion") || resultObj.has("ContactListsVersion")){
					if(resultObj.has("ContactListsVersion")){
						ContactGroup oneGroup = new ContactGroup();
						result = new ArrayList<ContactGroup>();	
						oneGroup.setContactListsVersion(resultObj.getString("ContactListsVersion"));
						result.add(oneGroup);
					}else{
						result = new ArrayList<ContactGroup>();
					}
				}
			} catch (JSONException e) {
				LogUtil.e(TAG, e.getMessage(), e);
				result = null;
			}
		}
		
		return result;
	}
}
