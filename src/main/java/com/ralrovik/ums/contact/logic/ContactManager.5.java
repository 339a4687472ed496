package com.ralrovik.ums.contact.logic;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.contact.model.ContactResult;
import com.ralrovik.ums.contact.model.ContactWithBothIDs;
import com.ralrovik.ums.contact.model.ContactWithListID;
import com.ralrovik.ums.contact.model.ListProfileObj;
import com.ralrovik.ums.contact.model.Result;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.JSONUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends contact create, update and delete requests and the multi-profile query, reports each
 * outcome through the success and failure handlers, and mirrors accepted changes into the local
 * contact database.
 */
public class ContactManager extends BaseAction {

	/**
	 * Source of the http and https URLs for each request.
	 */
	private SettingManager settingManager = SettingManager.getInstance(); // For obtaining URL connection
											// info.

	/**
	 * Sends the create contacts request to the server.
	 * 
	 * @return true if the server answered that re-authentication is needed.
	 */
	public boolean createContacts(List<ContactWithListID> contactWithId, ActionHandlerListener listener) {
		LogUtil.d("ContactManager", "createContacts start time is "+System.currentTimeMillis());
		boolean isReAuth = false;
		// When XMPP is not connected nothing is sent, the listener is not called and false is
		// returned.
		if (!XmppManager.getInstance().isConnectedFlag()) {
			// Not connected, nothing is sent.
		} else {
			/*
			 * Step 1. Get auth info.
			 */
			String userId = AASManager.getInstence().getUserInfo().getUserid();
			String aasToken = AASManager.getInstence().getUserInfo().getToken();
			// A missing user ID or token fails at once, before any request is built, and false is
			// returned.
			if (!isAuthInfoValid(userId, aasToken)) {
				LogUtil.e("ContactManager", " userId or token is empty");
				handleActionFailure(ActionHandlerListener.ActionTypes.CREATE_CONTACTS, ActionHandlerListener.ErrorTypes.ERROR_CREATE_CONTACTS, null);
			} else {
				String token = getToken(userId, aasToken);
				String request = "";
				// build json object according to contact info.
				JSONObject req = bulidCreateContactJson(contactWithId);
				if (req != null) {
					request = req.toString();
					LogUtil.i("ContactManager", " bulidCreateContactJson reqeust " + request);
				}
				try {
					String url = null;
					String responseStr =null;
					// isTLSNeed picks both the URL and the transport class, so the http URL always
					// goes with HttpUtil and the https URL with HttpsUtil.
					if (!HttpUtil.isTLSNeed) {
						// http create contact URL.
						url = settingManager.getCreateContactsUrl();
						responseStr = HttpUtil.sendRequest("POST", token, url, request);
					} else {
						// https create contact URL.
						url = settingManager.getCreateContactsUrlHttps();
						responseStr = HttpsUtil.sendRequest("POST", token, url, request);
					}
					LogUtil.i("ContactManager", " bulidCreateContactJson return responseStr "
							+ responseStr);
				
					// JSON transform from the response String.
					if (!StringUtil.isNullOrEmpty(responseStr)) {
						JSONObject resultObj = JSONUtil.newObject(responseStr);
						// When the response has no Result member, neither success nor failure is
						// reported and false is returned.
						if (resultObj.has("Result")) {
							String resultCode = resultObj.getJSONObject(
									"Result").getString("resultCode");
							// Result code 0 is success; 200001042 sets the returned flag so the
							// caller can re-authenticate; every other code is a failure.
							if ("0".equals(resultCode)) {
								// Success
								ContactResult contactResult = new ContactResult();
								Result result = new Result();
								result.setResultCode(resultCode);
								contactResult.setResult(result);
								// AddrBookVersion
								if (resultObj.has("AddrBookVersion")) {
									contactResult
											.setAddrBookVersion(resultObj
													.getString("AddrBookVersion"));
								}
								// ContactsVersion
								if (resultObj.has("ContactsVersion")) {
									contactResult
											.setContactsVersion(resultObj
													.getString("ContactsVersion"));
								}
								// ContactListsVersion
								if (resultObj.has("ContactListsVersion")) {
									contactResult
											.setContactListVersion(resultObj
													.getString("ContactListsVersion"));
								}
								// ContactIDs
								if (resultObj.has("ContactIDs")) {
									List<String> ids = new ArrayList<String>();
									JSONArray idArray = resultObj
											.getJSONArray("ContactIDs");
									// The loop length comes from the server's ContactIDs, not from
									// the list that was sent.
									int max = idArray.length();
									Map<Long, String> idsMap = new HashMap<Long, String>();
									for (int j = 0; j < max; j++) {
										ids.add(idArray.getString(j));
										// The j-th ID in ContactIDs is paired with the j-th
										// contact that was sent, so the request array must keep
										// the order and length of contactWithId. If two contacts
										// share a peopleId, the later server ID replaces the
										// earlier one in the map.
										idsMap.put(contactWithId.get(j)
												.getContactInfo().getPeopleId(),
												idArray.getString(j));
									}
									ContactDbHelper contactDbHelper = ContactDbHelper
											.getInstance(RalroVikDroid
													.getContext());
									contactDbHelper
											.updateRelationServerContactIdByPatch(idsMap);
									contactResult.setContactIDs(ids);
								}
								handleActionSuccess(
										ActionHandlerListener.ActionTypes.CREATE_CONTACTS,
										"0", listener);
								LogUtil.d("ContactManager", "createContacts end time is "+System.currentTimeMillis());
							} else if ("200001042".equals(resultCode)) {
								// reAuthentication
								isReAuth = true;
								handleActionFailure(
										ActionHandlerListener.ActionTypes.CREATE_CONTACTS,
										ActionHandlerListener.ErrorTypes.ERROR_CREATE_CONTACTS,
										null);
							} else {
								// Failed
								handleActionFailure(
										ActionHandlerListener.ActionTypes.CREATE_CONTACTS,
										ActionHandlerListener.ErrorTypes.ERROR_CREATE_CONTACTS,
										null);

							}
						}
					} else {
						// Empty response from the server.
						handleActionFailure(
								ActionHandlerListener.ActionTypes.CREATE_CONTACTS,
								ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION,
								null);
					}

				} catch (Exception e) {
					// Any exception from sending or parsing is only logged here; the listener gets
					// no callback from this path.
					LogUtil.i("ContactManager", "createContactsM Exception request =" + request);
				}
			}
		}
		return isReAuth;
	}

	/**
	 * Build json object for sending create contact request to server.
	 * 
	 * @param contactWithId
	 *            , The contact information.
	 * @return
	 */
	public JSONObject bulidCreateContactJson(List<ContactWithListID> contactWithId) {
		// Never returns null; for a null or empty list the result is an empty object with no
		// ContactWithListIDs key.
		JSONObject req = new JSONObject();
		if (contactWithId != null && contactWithId.size() > 0) {
			int max = contactWithId.size();
			/*
			 * Step 1. contactWithListIDs
			 */
			JSONArray contactWithIdArray = new JSONArray();
			for (int i = 0; i < max; i++) {
				JSONObject contactWithIdJson = new JSONObject();
				// ContactInfo
				if (contactWithId.get(i).getContactInfo() != null) {
					JSONUtil.putPairIntoJsonObject(contactWithIdJson,
							"ContactInfo",
							contactBeanToJson(contactWithId.get(i)
									.getContactInfo()));
				}
				// An entry is added even when ContactInfo is null, so array positions stay aligned
				// with contactWithId and with the ContactIDs the server returns.
				contactWithIdArray.put(contactWithIdJson);
			}
			JSONUtil.putPairIntoJsonObject(req, "ContactWithListIDs",
					contactWithIdArray);
		}
		return req;
	}

	/**
	 * Runs updateContacts on a new thread and returns at once; the re-authentication flag it
	 * returns is dropped, and the listener is called from that thread.
	 */
	public void reqUpdateContacts(
			final List<ContactWithBothIDs> contactWithBothId,
			final ActionHandlerListener listener) {
		Thread threadUpdateContacts = new Thread() {
			public void run() {
				updateContacts(contactWithBothId, listener);
			}
		};
		threadUpdateContacts.start();
	}

	/**
	 * Sends the update contacts request to the server.
	 * 
	 * @return true if the server answered that re-authentication is needed.
	 */
	public boolean updateContacts(List<ContactWithBothIDs> contactWithBothId, ActionHandlerListener listener) {
		boolean isReAuth = false;
		if (!XmppManager.getInstance().isConnectedFlag()) {
			// Not connected, nothing is sent.
		} else {
			/*
			 * Step 1. Get auth info.
			 */
			String userId = AASManager.getInstence().getUserInfo().getUserid();
			String aasToken = AASManager.getInstence().getUserInfo().getToken();
			if (!isAuthInfoValid(userId, aasToken)) {
				LogUtil.e("ContactManager", " userId or token is empty");
				handleActionFailure(ActionHandlerListener.ActionTypes.UPDATE_CONTACTS, ActionHandlerListener.ErrorTypes.ERROR_UPDATE_CONTACTS, null);
			} else {
				String token = getToken(userId, aasToken);
				String request = "";
				JSONObject req = bulidUpdateContactJson(contactWithBothId);
				if (req != null) {
					request = req.toString();
				}
				/*
				 * Step 2. Building the request to server.
				 */
				try {
					String url = null;
					String responseStr = null;
					LogUtil.i("ContactManager", "updateContacts request is " + request);
					if (!HttpUtil.isTLSNeed) {
						// http update contact URL.
						url = settingManager.getUpdateContactsUrl();
						// Update is sent with PUT while create and delete use POST; the extra true
						// argument is passed by update and delete but not by create.
						responseStr = HttpUtil.sendRequest("PUT", token, url, request, true);
					} else {
						// https update contact URL.
						url = settingManager.getUpdateContactsUrlHttps();
						responseStr = HttpsUtil.sendRequest("PUT", token, url, request, true);
					}
					LogUtil.i("ContactManager", "updateContacts response is " + responseStr);   
					/*
					 * Step 3. Parsing the response from the server.
					 */
					if (!StringUtil.isNullOrEmpty(responseStr)) {
						// Json transform from the response String.
						JSONObject resultObj = JSONUtil.newObject(responseStr);
						if (resultObj.has("Result")) {
							String resultCode = resultObj.getJSONObject(	"Result").getString("resultCode");
							if ("0".equals(resultCode)) {
								ContactResult contactResult = new ContactResult();
								Result result = new Result();
								result.setResultCode(resultCode);
								contactResult.setResult(result);
								// <addrBookVersion/>
								if (resultObj.has("AddrBookVersion")) {
									contactResult
											.setAddrBookVersion(resultObj
													.getString("AddrBookVersion"));
								}
								// <contactsVersion/>
								if (resultObj.has("ContactsVersion")) {
									contactResult
											.setContactsVersion(resultObj
													.getString("ContactsVersion"));
								}
								// <contactListsVersion/>
								if (resultObj.has("ContactListsVersion")) {
									contactResult
											.setContactListVersion(resultObj
													.getString("ContactListsVersion"));
								}
								/*
								 * Set the sync type of the updated contacts to 0.
								 */
						
								if (contactWithBothId != null
										&& contactWithBothId.size() > 0) {
									for (ContactWithBothIDs contact : contactWithBothId) {
										ContactDbHelper contactDbHelper = ContactDbHelper.getInstance(RalroVikDroid.getContext());																								                                           
										// Only result code 0 resets the sync type to 0; on
										// re-authentication, other failures or an exception the
										// local rows keep their sync type.
										contactDbHelper.updateSyncTypeByRelServContactId(contact.getContactID(), String.valueOf(0));										
									}
								}								
								handleActionSuccess(ActionHandlerListener.ActionTypes.UPDATE_CONTACTS, "0",   listener);
							} else if ("202010015".equals(resultCode)) {
								// Set the sync type of the contacts to 1.
								if (contactWithBothId != null
										&& contactWithBothId.size() > 0) {
									for (ContactWithBothIDs contact : contactWithBothId) {
										ContactDbHelper contactDbHelper = ContactDbHelper
												.getInstance(RalroVikDroid
														.getContext());
										contactDbHelper
												.updateSyncTypeByRelServContactId(
														contact.getContactID(),
														String.valueOf(1));
									}
								}
								// Code 202010015 is reported to the listener as success with "0",
								// the same as code 0, after the contacts are marked with sync type
								// 1.
								handleActionSuccess(ActionHandlerListener.ActionTypes.UPDATE_CONTACTS, "0", listener);
							} else if ("200001042".equals(resultCode)) {
								// reAuthentication
								isReAuth = true;
								handleActionFailure(
										ActionHandlerListener.ActionTypes.UPDATE_CONTACTS,
										ActionHandlerListener.ErrorTypes.ERROR_UPDATE_CONTACTS,
										null);
							} else {
								// Failed
								handleActionFailure(
										ActionHandlerListener.ActionTypes.UPDATE_CONTACTS,
										ActionHandlerListener.ErrorTypes.ERROR_UPDATE_CONTACTS,
										null);
							}
						}
					} else {
						// Empty response from the server.
						handleActionFailure(ActionHandlerListener.ActionTypes.UPDATE_CONTACTS, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
					}
				} catch (Exception e) {
					LogUtil.e("ContactManager", "update contact: ", e);
				}
			}
		}
		return isReAuth;
	}

	/**
	 * Build json object for sending update to the server to process.
	 * 
	 * @param contactWithBothId
	 *            , The contact information.
	 * @return
	 */
	public JSONObject bulidUpdateContactJson(
			List<ContactWithBothIDs> contactWithBothId) {
		// Never returns null; for a null or empty list the result is an empty object with no
		// ContactWithBothIDs key.
		JSONObject req = new JSONObject();
		if (contactWithBothId != null && contactWithBothId.size() > 0) {
			int max = contactWithBothId.size();
			/*
			 * Step 1. contactWithBothIDs
			 */
			JSONArray contactWithBothIdArray = new JSONArray();
			for (int i = 0; i < max; i++) {
				JSONObject contactWithBothIdJson = new JSONObject();
				if (contactWithBothId.get(i).getContactInfo() != null) {
					JSONUtil.putPairIntoJsonObject(contactWithBothIdJson,
							"ContactInfo",
							contactBeanToJson(contactWithBothId.get(i)
									.getContactInfo()));
				}
				// Each entry may carry ContactInfo, ContactID, both or neither; a missing one is
				// simply left out of that entry.
				if (contactWithBothId.get(i).getContactID() != null) {
					JSONUtil.putPairIntoJsonObject(contactWithBothIdJson,
							"ContactID", contactWithBothId.get(i)
									.getContactID());
				}
				contactWithBothIdArray.put(contactWithBothIdJson);
			}
			JSONUtil.putPairIntoJsonObject(req, "ContactWithBothIDs",
					contactWithBothIdArray);
		}
		return req;
	}

	/**
	 * Runs deleteContacts on a new thread; its re-authentication result is dropped and the
	 * listener is called from that thread.
	 */
	public void reqDeleteContacts(final List<String> contactIDs, final ActionHandlerListener listener) {
		Thread threadDeleteContacts = new Thread() {
			public void run() {
				deleteContacts(contactIDs, listener);
			}
		};
		threadDeleteContacts.start();
	}

	/**
	 * Sends the delete contacts request to the server.
	 * 
	 * @return true if the server answered that re-authentication is needed.
	 */
	public boolean deleteContacts(List<String> contactIDs, ActionHandlerListener listener) {
		boolean isReAuth = false;

		if (!XmppManager.getInstance().isConnectedFlag()) {
			// Not connected, nothing is sent.
		} else {
			/*
			 * Step 1. Get auth info.
			 */
			String userId = AASManager.getInstence().getUserInfo().getUserid();
			String aasToken = AASManager.getInstence().getUserInfo().getToken();
			if (!isAuthInfoValid(userId, aasToken)) {
				LogUtil.e("ContactManager", " userId or token is empty");
				handleActionFailure(ActionHandlerListener.ActionTypes.DELETE_CONTACTS, ActionHandlerListener.ErrorTypes.ERROR_DELETE_CONTACTS, null);
			} else {
				String token = getToken(userId, aasToken);
				String request = "";
				// build json object according to contactID
				JSONObject req = bulidDeleteContactJson(contactIDs);
				if (req != null) {
					request = req.toString();
					LogUtil.i("ContactManager", "deleteContacts request is " + request);
				}
				/*
				 * Step 2. Building the request to server.
				 */
				try {
					String url = null;
					String responseStr = null;
					if (!HttpUtil.isTLSNeed) {
						url = settingManager.getDeleteContactsUrl();
						responseStr = HttpUtil.sendRequest("POST", token, url, request, true);
					} else {
						url = settingManager.getDeleteContactsUrlHttps();
						responseStr = HttpsUtil.sendRequest("POST", token, url, request, true);
					}
					/*
					 * Step 3. Parsing the response from the server.
					 */
					if (!StringUtil.isNullOrEmpty(responseStr)) {
						LogUtil.i("ContactManager", "deleteContacts response is "+ responseStr);
						// Json transform from the response String.
						JSONObject resultObj = JSONUtil.newObject(responseStr);
						if (resultObj.has("Result")) {
							String resultCode = resultObj.getJSONObject(
									"Result").getString("resultCode");
							if ("0".equals(resultCode)) {
								// Success
								ContactResult contactResult = new ContactResult();
								Result result = new Result();
								result.setResultCode(resultCode);
								contactResult.setResult(result);
								// <addrBookVersion/>
								if (resultObj.has("AddrBookVersion")) {
									contactResult
											.setAddrBookVersion(resultObj
													.getString("AddrBookVersion"));
								}
								// <contactsVersion/>
								if (resultObj.has("ContactsVersion")) {
									contactResult
											.setContactsVersion(resultObj
													.getString("ContactsVersion"));
								}
								// <contactListsVersion/>
								if (resultObj.has("ContactListsVersion")) {
									contactResult
											.setContactListVersion(resultObj
													.getString("ContactListsVersion"));
								}
								/*
								 * Delete the local DB record.
								 */
								if (contactIDs != null && contactIDs.size() > 0) {
									for (String id : contactIDs) {
										ContactDbHelper contactDbHelper = 
												ContactDbHelper.getInstance(RalroVikDroid.getContext());	
										// Local rows are removed only after the server answers 0
										// or 202010015; on any other code or an exception they
										// stay in the database.
										contactDbHelper.deleteContactByByServerContactId(id);
									}
								}
								handleActionSuccess(ActionHandlerListener.ActionTypes.DELETE_CONTACTS, "0", listener);
							} else if ("202010015".equals(resultCode)) {
								// Delete the local DB record as well.
								if (contactIDs != null && contactIDs.size() > 0) {
									for (String id : contactIDs) {
										ContactDbHelper contactDbHelper = ContactDbHelper
												.getInstance(RalroVikDroid
														.getContext());
										contactDbHelper
												.deleteContactByByServerContactId(id);
									}
								}
								// Code 202010015 is reported as success, the same as code 0.
								handleActionSuccess(ActionHandlerListener.ActionTypes.DELETE_CONTACTS, "0", listener);
							} else if ("200001042".equals(resultCode)) {
								// reAuthentication
								isReAuth = true;
								handleActionFailure(
										ActionHandlerListener.ActionTypes.DELETE_CONTACTS,
										ActionHandlerListener.ErrorTypes.ERROR_DELETE_CONTACTS,
										null);
							} else {
								// Failed
								handleActionFailure(
										ActionHandlerListener.ActionTypes.DELETE_CONTACTS,
										ActionHandlerListener.ErrorTypes.ERROR_DELETE_CONTACTS,
										null);
							}
						}
					} else {
						// Empty response from the server.
						handleActionFailure(ActionHandlerListener.ActionTypes.DELETE_CONTACTS, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
					}
				} catch (Exception e) {
					LogUtil.e("ContactManager", "delete contact : ", e);
				}
			}
		}
		return isReAuth;
	}

	/**
	 * Runs getMultiProfiles on a new thread and returns at once.
	 */
	public void reqGetMultiProfiles(final List<String> userIds, 
			final ActionHandlerListener listener) {
		Thread threadGetMultiProfiles = new Thread() {
			public void run() {
				getMultiProfiles(userIds, listener);
			}
		};
		threadGetMultiProfiles.start();
	}

	/**
	 * Unlike the other requests, this one does not check the XMPP connection, and code 200001042
	 * is not handled apart: every non-zero code ends in failure.
	 */
	public void getMultiProfiles(List<String> userIds, ActionHandlerListener listener) {
		/*
		 * Step 1. Get auth info.
		 */
		String userId = AASManager.getInstence().getUserInfo().getUserid();
		String aasToken = AASManager.getInstence().getUserInfo().getToken();
		if (!isAuthInfoValid(userId, aasToken)) {
			LogUtil.e("ContactManager", " userId or token is empty");
			handleActionFailure(ActionHandlerListener.ActionTypes.GET_MULTI_PROFILES, ActionHandlerListener.ErrorTypes.ERROR_GET_MULTI_PROFILES, null);
		} else {
			String token = getToken(userId, aasToken);
			String request = "";
			// build json object according to userIds
			JSONObject req = bublidGetMultiProfilesJson(userIds);
			if (req != null) {
				request = req.toString();
			}

			/*
			 * Step 2. Building the request to server.
			 */
			String url = null;
			String responseStr = null;
			try {
				if (!HttpUtil.isTLSNeed) {
					// http multi profiles URL.
					url = settingManager.getMultiProfilesUrl();
					responseStr = HttpUtil.sendRequest("POST", token, url, request);
				} else {
					// https multi profiles URL.
					url = settingManager.getMultiProfilesUrlHttps();
					responseStr = HttpsUtil.sendRequest("POST", token, url, request);
				}

				/*
				 * Step 3. Parsing the response from the server.
				 */
				if (!StringUtil.isNullOrEmpty(responseStr)) {
					// Json transform from the response String.
					JSONObject resultObj = JSONUtil.newObject(responseStr);
					if (resultObj.has("Result")) {
						String resultCode = resultObj.getJSONObject("Result")
								.getString("resultCode");
						if ("0".equals(resultCode)) {
							// Success
							if (resultObj.has("ProfileList")) {
								JSONArray listProfileArray = resultObj
										.getJSONArray("ProfileList");
								List<ListProfileObj> profileList = new ArrayList<ListProfileObj>();
								int length = listProfileArray.length();
								for (int i = 0; i < length; i++) {
									// Entries with neither PU nor N are skipped, so profileList
									// can be shorter than ProfileList.
									if (listProfileArray.getJSONObject(i).has(
											"PU")
											|| listProfileArray.getJSONObject(i).has(
													"N")) {
										ListProfileObj profile = new ListProfileObj();
										// <PU>
										if (listProfileArray.getJSONObject(i).has(
												"PU")) {
											profile.setPhotoUrl(listProfileArray
													.getJSONObject(i).getString("PU"));
										}
										// <N>
										if (listProfileArray.getJSONObject(i).has(
												"N")) {
											profile.setNote(listProfileArray
													.getJSONObject(i).getString("N"));
										}
										profileList.add(profile);
									}
								}
							}
							// Success is reported even when ProfileList is absent or every entry
							// was skipped.
							handleActionSuccess(
									ActionHandlerListener.ActionTypes.GET_MULTI_PROFILES,
									"0", listener);
						} else {
							// Failed
							handleActionFailure(
									ActionHandlerListener.ActionTypes.GET_MULTI_PROFILES,
									ActionHandlerListener.ErrorTypes.ERROR_GET_MULTI_PROFILES,
									null);
						}
					}
				} else {
					// Empty response from the server.
					handleActionFailure(
							ActionHandlerListener.ActionTypes.GET_MULTI_PROFILES,
							ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION,
							null);
				}

			} catch (Exception e) {
				LogUtil.e("ContactManager", "get multiprofiles : ", e);
			}
		}
	}
}
