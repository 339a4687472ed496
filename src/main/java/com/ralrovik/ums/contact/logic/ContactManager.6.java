package com.ralrovik.ums.contact.logic;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.contact.model.AccountWithTimestampObj;
import com.ralrovik.ums.contact.model.PublicProfileObj;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.JSONUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactManager extends BaseAction {
    private SettingManager settingManager = SettingManager.getInstance();

	/**
	 * A null or empty list gives an empty object, never null. Example: ["a","b"] gives
	 * {"UserIDs":["a","b"]}.
	 */
	public JSONObject bublidGetMultiProfilesJson(List<String> userIds) {
		JSONObject req = new JSONObject(); 
		if (null != userIds && userIds.size() > 0) {
			JSONArray ids = new JSONArray();
			int max = userIds.size();
			for (int i = 0; i < max; i++)
				ids.put(userIds.get(i));
			JSONUtil.putPairIntoJsonObject(req, "UserIDs", ids);
			return req;
		}  
		return req;
	}
    /**
     * Works on a new thread, so the listener is called from that thread, not the caller's.
     */
    public void reqGetUserProfileByAccount(final List<String> accounts,final List<AccountWithTimestampObj> aidts, final ActionHandlerListener listener) {
        new Thread() {
            @Override
            public void run() {
                getUserProfileByAccount(accounts,aidts, listener);
            }
        }.start();
    }
 public void getUserProfileByAccount(List<String> accounts,List<AccountWithTimestampObj> aidts, ActionHandlerListener listener) {
        String userId = AASManager.getInstence().getUserInfo().getUserid();
        String aasToken = AASManager.getInstence().getUserInfo().getToken();

        // Without a user ID and token, no request is sent and the listener gets a failure.
        if (!isAuthInfoValid(userId, aasToken)) {
            LogUtil.e("ContactManager", " userId or token is empty");
            handleActionFailure(ActionHandlerListener.ActionTypes.GET_USER_PROFILES_BY_ACCOUNT, ActionHandlerListener.ErrorTypes.ERROR_GET_USER_PROFILES_BY_ACCOUNT, null);
        } else {
            String token = getToken(userId, aasToken);

            String result = null;

            String request = "", response = null;
            // build the request body from plain accounts, or from accounts with timestamps
            JSONObject req=null;
            // A non-null account list wins; the timestamped list is used only when accounts is
            // null.
            if(accounts!=null)
            {
            	req = buildGetUserProfileByAccountJson(accounts);
            }
            else
            {
            	req = buildGetUserProfileByAccountAidsJson(aidts);
            }
            if (null != req){
				request = req.toString();
				LogUtil.i("ContactManager", "getUserProfileByAccount request is "
						+ request);
            }
            try {
                // The flag picks both the URL and the client, so HTTP and HTTPS calls never mix.
                if (!HttpUtil.isTLSNeed){
                    String url = settingManager.getUserProfilesByAccountUrl();
                    response = HttpUtil.sendRequest("POST", token, url, request);
                }
                else {
                    String url = settingManager.getUserProfilesByAccountUrlHttps();
                    response = HttpsUtil.sendRequest("POST", token, url, request);
                }
				if (!StringUtil.isNullOrEmpty(response)) {
					JSONObject resultObj = JSONUtil.newObject(response);
					if (resultObj.has("Result")) {
						result = resultObj.getJSONObject(
								"Result").getString(
								"resultCode");
						// Only resultCode "0" counts as success. Any other code reports a profile
						// failure, and an empty response reports a server error.
						if ("0".equals(result)) {
							LogUtil.i("ContactManager", "resultObj is "
									+ resultObj);
							if (resultObj.has("ProfileList")) {
								JSONArray listProfileArray = resultObj
										.getJSONArray("ProfileList");
								List<PublicProfileObj> profileList = new ArrayList<PublicProfileObj>();
								int length = listProfileArray.length();
								for (int i = 0; i < length; i++) {
									PublicProfileObj profile = new PublicProfileObj();
									if (listProfileArray.getJSONObject(i).has(
											"PhotoURL")) {
										String photoUrl = listProfileArray
												.getJSONObject(i).getString(
														"PhotoURL");
										if (photoUrl != null
												&& photoUrl.indexOf("v1") > 0) {
											photoUrl = "http://"
													+ SettingManager
															.getInstance()
															.getCabHttpUrlIp()
													+ ":"
													+ SettingManager
															.getInstance()
															.getCabHttpUrlPort()
													+ photoUrl
													+ "&&BMSuiteUserID="
													+ AASManager
															.getInstence()
															.getUserInfo()
															.getUserid();
										} else {
											photoUrl = "http://"
													+ SettingManager
															.getInstance()
															.getOSE_IP()
													+ ":"
													+ SettingManager
															.getInstance()
															.getOSE_Port()
													+ photoUrl
													+ "&&BMSuiteUserID="
													+ AASManager
															.getInstence()
															.getUserInfo()
															.getUserid();
										}
										profile.setPhotoUrl(photoUrl);
									}
									if (listProfileArray.getJSONObject(i).has(
											"Notes")) {
										profile.setNote(listProfileArray
												.getJSONObject(i).getString(
														"Notes"));
									}
									if (listProfileArray.getJSONObject(i).has(
											"LastUpdate")) {
										profile.setLastUpdate(listProfileArray
												.getJSONObject(i).getString(
														"LastUpdate"));
									}
									if (listProfileArray.getJSONObject(i).has(
											"Account")) {
										profile.setAccount(listProfileArray
												.getJSONObject(i).getString(
														"Account"));
									}
									if (listProfileArray.getJSONObject(i).has(
											"UserID")) {
										profile.setUserId(listProfileArray
												.getJSONObject(i)
												.getString("UserID"));
									}
									profileList.add(profile);       										
									ContactData tempcontactdata =new ContactData();
									// Pairs the i-th profile in ProfileList with the i-th
									// requested account, so the response order is taken to match
									// the request order.
									tempcontactdata.setData1_number(accounts.get(i)) ;
									tempcontactdata.setData2_userid(profile.getUserId());
									tempcontactdata.setData3_photourl(profile.getPhotoUrl());
									tempcontactdata.setData4_freetext(profile.getNote());
									// The profile is written to the data rows before they are read
									// back, so the selection below sees this response's values.
									ContactDbHelper.getInstance(
											RalroVikDroid.getContext())
											.updataUmsContactDataForProfile(
													tempcontactdata);
									List<ContactData> contactdatalist = ContactDbHelper
											.getInstance(
													RalroVikDroid.getContext())
											.queryContactBeanDatas(
													accounts.get(i));
									Map<String, List<ContactData>> contactDataMap = ContactDbHelper
											.getInstance(
													RalroVikDroid.getContext())
											.convertContactDataToContactBean(
													contactdatalist);
									// One account number can belong to several contacts. Each
									// contact gets its own selection and update.
									for (Map.Entry<String, List<ContactData>> entry : contactDataMap
											.entrySet()) {
										String contactId = entry.getKey();
										List<ContactData> contactbean = entry.getValue();
										ContactBean contactBean = ContactDbHelper
												.getInstance(
														RalroVikDroid
																.getContext())
												.getContactById(
														Long.parseLong(contactId));
										String dataphotourl = null;
										String datanote = null;
										String datauserid = null;
										boolean priflag = false;
										 boolean homeflag = false;
									        boolean workflag = false;
										// Picks one linked row per contact by phone type: mobile
										// ("2") beats home ("1"), which beats work ("3"), which
										// beats other ("7"). Only rows with a non-null user ID
										// count. A mobile row always overwrites, so it wins even
										// if it comes after a home row. Among rows of the same
										// type, the last one wins.
										for (int j=0;j<contactbean.size();j++) {
									
											ContactData datacontactData = contactbean.get(j);
									
									            //1 for PHONE_TYPE_HOME,2 for PHONE_TYPE_MOBILE,3 for PHONE_TYPE_WORK
									            //check is  PHONE_TYPE_MOBILE type
									        
									             if (datacontactData.getPhone_type().equals("2")) {
									
									                 if (datacontactData.getData2_userid() != null) {
									                     dataphotourl = datacontactData.getData3_photourl();
									                     datanote = datacontactData.getData4_freetext(); 
									                     datauserid = datacontactData.getData2_userid();
									                     priflag = true;
									                 }
									             }
									            boolean istrue = datacontactData.getPhone_type().equals("1");
									             //check is  PHONE_TYPE_HOME type
									             if (istrue) {

												   if (datacontactData.getData2_userid() != null) {
												       if (!priflag) {
												           dataphotourl = datacontactData.getData3_photourl();
												           datanote = datacontactData.getData4_freetext();
												           datauserid = datacontactData.getData2_userid();
												       }
												       homeflag = true;
												   }
												}
									            boolean istrue2 = datacontactData.getPhone_type().equals("3");
									            //check is  PHONE_TYPE_WORK type
									             if (istrue2) {

												   if (datacontactData.getData2_userid() != null) {
														   if (!homeflag && !priflag) {
														              dataphotourl = datacontactData.getData3_photourl();
														              datanote = datacontactData.getData4_freetext();
														              datauserid = datacontactData.getData2_userid();
														          }
													       workflag = true;
												   }
												}
												 boolean isother = datacontactData.getPhone_type().equals("7");
												 
												  // Other rows set no flag, so a later other row
												  // replaces an earlier one until a higher-ranked row
												  // appears.
												  if (isother) {
												          //check is  PHONE_TYPE_OTHER type
												         if (datacontactData.getData2_userid() != null) {
												        	 if(!homeflag && !workflag &&! priflag){
											                     dataphotourl = datacontactData.getData3_photourl();
											                     datanote = datacontactData.getData4_freetext();
											                     datauserid = datacontactData.getData2_userid();
												        	 }
												      }
												}
										
									        
									
										}          
									
										
										if (!StringUtil.isNullOrEmpty(contactId)) {
											String avatarhandler = ContactDbHelper
													.getInstance(RalroVikDroid
															.getContext())
													.getAvatarHandler(contactId);
											// Stays "" when no contact is found for the ID.
											String olddataphotourl = "";
											if(contactBean!=null)
												olddataphotourl = contactBean.getUmsPhoteUrl();
											// The avatar handler and old photo URL are read before
											// this write, so the update gets the values as they
											// were before this profile.
											ContactDbHelper.getInstance(RalroVikDroid.getContext()).updateUMSProfileByContactId(contactId,dataphotourl,datanote,null,datauserid,avatarhandler,olddataphotourl);
										}
									}
									// Runs once per profile, after that profile's contacts are
									// updated.
									NotifyActionManager.getInstence().changeContactAction(3,true,true);
								}
							}
							handleActionSuccess(
									ActionHandlerListener.ActionTypes.GET_USER_PROFILES_BY_ACCOUNT,
									result, listener);
						} else {
							// error handle
							handleActionFailure(
									ActionHandlerListener.ActionTypes.GET_USER_PROFILES_BY_ACCOUNT,
									ActionHandlerListener.ErrorTypes.ERROR_GET_USER_PROFILES_BY_ACCOUNT,
									null);
						}
					}
				} else {
					// error handle
					handleActionFailure(
							ActionHandlerListener.ActionTypes.GET_USER_PROFILES_BY_ACCOUNT,
							ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION,
							null);
				}
			} catch (Exception e) {
				LogUtil.e("ContactManager", "get userprofile by account: ", e);
			}
		}
	}

	/**
	 * A null or empty list gives an empty object. Example: ["111","222"] gives
	 * {"AccountIDs":["111","222"]}.
	 */
	public JSONObject buildGetUserProfileByAccountJson(List<String> accounts) {
		JSONObject req = new JSONObject();
		if (accounts != null && accounts.size() > 0) {
			JSONArray ids = new JSONArray();
			int max = accounts.size();
			for (int i = 0; i < max; i++)
				ids.put(accounts.get(i));
			JSONUtil.putPairIntoJsonObject(req, "AccountIDs", ids);
			return req;
		}
		return req;
	}
	   /**
	    * Each entry becomes {"AID":account,"UT":timestamp}, in list order, under "AIDTs". A null
	    * or empty list gives an empty object.
	    */
	   public JSONObject buildGetUserProfileByAccountAidsJson(List<AccountWithTimestampObj> accounts) {
		   JSONObject req = new JSONObject();
		   if (accounts != null && accounts.size() > 0) {
			   JSONArray ids = new JSONArray();
			   int max = accounts.size();
			   for (int i = 0; i < max; i++)
			   {
				   JSONObject obj=new JSONObject();
				   JSONUtil.putPairIntoJsonObject(obj, "AID", accounts.get(i).getUserAccount());
				   JSONUtil.putPairIntoJsonObject(obj, "UT", accounts.get(i).getTimeStamp());
				   ids.put(obj);
			   }
			   JSONUtil.putPairIntoJsonObject(req, "AIDTs", ids);
			   return req;
		   }
		   return req;
	   }
	/**
	 * A null or empty list gives an empty object rather than an empty "ContactIDs" array.
	 */
	public JSONObject bulidDeleteContactJson(List<String> contactIDs) {

		JSONObject req = new JSONObject();
		if (contactIDs != null && contactIDs.size() > 0) {
			int max = contactIDs.size();
			JSONArray contactIdArray = new JSONArray();
			for (int i = 0; i < max; i++) {
				contactIdArray.put(contactIDs.get(i));
			}
			JSONUtil.putPairIntoJsonObject(req, "ContactIDs", contactIdArray);
			return req;
		}
		return req;
	}

	/**
	 * Profiles are fetched first and the upload starts after that returns, both on the same
	 * background thread.
	 */
	public void reqGetAllFriendsProfiles(final ActionHandlerListener listener,
			final boolean isFirst) {
		new Thread() {
			public void run() {
				getAllFriendsProfiles(listener);
				uploadContactToCABServer(isFirst, listener);
			}
		}.start();
	}

	public void reqUploadContactToCABServer(final ActionHandlerListener listener,
			final boolean isFirst) {
		new Thread() {
			public void run() {
				uploadContactToCABServer(isFirst, listener);
			}
		}.start();
	}
}
