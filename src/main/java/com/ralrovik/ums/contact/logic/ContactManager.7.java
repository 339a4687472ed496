package com.ralrovik.ums.contact.logic;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.contact.model.ListProfileObj;
import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.JSONUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.Utf8;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.syncml.pim.SettingConfig;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactData;
import com.ralrovik.ums.utils.transport.syncml.utils.QuotedPrintable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds contact requests and syncs friend profiles into the local contact database.
 */
public class ContactManager extends BaseAction {

	private SettingManager settingManager = SettingManager.getInstance();

	/**
	 *  Fetches the profiles of all friends and stores them in the local contact database.
	 */
	public void getAllFriendsProfiles(ActionHandlerListener listener) {

		String userId = AASManager.getInstence().getUserInfo().getUserid();
		String aasToken = AASManager.getInstence().getUserInfo().getToken();

		/* userId or token can't be null.*/
		if (!isAuthInfoValid(userId, aasToken)) {
			LogUtil.e("ContactManager", " userId or token is empty");
			handleActionFailure(ActionHandlerListener.ActionTypes.GET_ALL_FRIENDS_PROFILES, ActionHandlerListener.ErrorTypes.ERROR_GET_ALL_FRIENDS_PROFILES,
					null);
			return;
		}

		String token = getToken(userId, aasToken);
		// This is the "T" value from the last successful response that carried one. When it is
		// set, it is sent as "?T=..."; when it is empty, the request has no query string.
		String getprofiletime=SettingConfig.getInstance().getProfileTimeMatch();
		try {
			String response = null;
			// Both transports build the URL the same way and differ only in base URL and sender.
			if (!HttpUtil.isTLSNeed){
				 String hturl = settingManager.getAllFriendsProfilesUrl();

				 if (!StringUtil.isNullOrEmpty(getprofiletime))
					 hturl=hturl+"?T="+getprofiletime;

				 response = HttpUtil.sendRequest("GET", token,hturl , null);
			}
			else{
				String hturl = settingManager.getAllFriendsProfilesUrlHttps();

				if (!StringUtil.isNullOrEmpty(getprofiletime))
					 hturl=hturl+"?T="+getprofiletime;

				response = HttpsUtil.sendRequest("GET", token,hturl , null);
			}

			LogUtil.i("ContactManager", "getAllFriendsProfiles response is  " + response);

			// A null or empty body is reported as a server exception.
			if (StringUtil.isNullOrEmpty(response)) {
				handleActionFailure(ActionHandlerListener.ActionTypes.GET_ALL_FRIENDS_PROFILES, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
				return;
			}

			JSONObject jsonObj = JSONUtil.newObject(response);
			// A response without "Result" reports neither success nor failure, and it does not
			// update T.
			if (jsonObj.has("Result")) {
				String resultCode = jsonObj.getJSONObject("Result").getString("resultCode");
				// Any resultCode other than "0", including a missing one, is reported as failure.
				if (!"0".equals(resultCode)) { // fail
					handleActionFailure(ActionHandlerListener.ActionTypes.GET_ALL_FRIENDS_PROFILES, ActionHandlerListener.ErrorTypes.ERROR_GET_ALL_FRIENDS_PROFILES, null);
					return;
				}
				if (jsonObj.has("FPs")) {
					JSONArray listProfileArray = jsonObj.getJSONArray("FPs");
					List<ListProfileObj> profileList = new ArrayList<ListProfileObj>();
					int length = listProfileArray.length();
					for (int i = 0; i < length; i++) {
						   // Entries with neither "PU" nor "N" are skipped and never touch the
						   // database.
						   if (listProfileArray.getJSONObject(i).has("PU")||listProfileArray.getJSONObject(i).has("N")) {
						      ListProfileObj profile = new ListProfileObj();
						      if (listProfileArray.getJSONObject(i).has("PU")) {
						    	 String thephotoUrl = listProfileArray.getJSONObject(i).getString("PU");
						    	 if(thephotoUrl!=null&&thephotoUrl.indexOf("v1")>0){
						    		 thephotoUrl ="http://"+SettingManager.getInstance().getCabHttpUrlIp()+":"+SettingManager.getInstance().getCabHttpUrlPort()+thephotoUrl+"&&BMSuiteUserID="+AASManager.getInstence().getUserInfo().getUserid();
						    	 }
						    	 else{
						    		 thephotoUrl ="http://"+SettingManager.getInstance().getOSE_IP()+":"+SettingManager.getInstance().getOSE_Port()+thephotoUrl+"&&BMSuiteUserID="+AASManager.getInstence().getUserInfo().getUserid();
						    	 }
						         profile.setPhotoUrl(thephotoUrl);
						      }
						      if (listProfileArray.getJSONObject(i).has("N")) {
						    	  listProfileArray.getJSONObject(i).getString("N");
						    	  profile.setNote(listProfileArray.getJSONObject(i).getString("N"));
						      }
						      if (listProfileArray.getJSONObject(i).has("A")) {
						         profile.setAccount(listProfileArray.getJSONObject(i).getString("A"));
						      }
						      if (listProfileArray.getJSONObject(i).has("ID")) {
						         profile.setUserId(listProfileArray.getJSONObject(i).getString("ID"));
						      }
						      profileList.add(profile);

						      ContactData tempcontactdata=new ContactData();
						      tempcontactdata.setData1_number(profile.getAccount());
						      tempcontactdata.setData2_userid(profile.getUserId());
						      tempcontactdata.setData3_photourl(profile.getPhotoUrl());
						      tempcontactdata.setData4_freetext(profile.getNote());
						      // The profile data is written by account first, so the query below
						      // sees the new values. The rows are then grouped by contact id,
						      // giving one map entry per contact.
						      ContactDbHelper.getInstance(RalroVikDroid.getContext()).updataUmsContactDataForProfile(tempcontactdata);


						      List<ContactData> contactdatalist= ContactDbHelper.getInstance(RalroVikDroid.getContext()).queryContactBeanDatas(profile.getAccount());

						      Map<String, List<ContactData>> hasMap = ContactDbHelper.getInstance(RalroVikDroid.getContext()).convertContactDataToContactBean(contactdatalist);

						      Iterator<Map.Entry<String, List<ContactData>>> keyValuePairs = hasMap.entrySet().iterator();
							  while (keyValuePairs.hasNext()) {
								  Map.Entry<String, List<ContactData>> entry = keyValuePairs.next();
								  String contactId = entry.getKey();
								  List<ContactData> contactbean = entry.getValue();

								  // contactId must parse as a long. Otherwise the exception aborts
								  // every remaining profile. contactBean may be null, which is
								  // handled below.
								  ContactBean contactBean = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getContactById(Long.parseLong(contactId));

								  String dataphotourl=null;
								  String datanote=null;
								  String datauserid=null;

								  // Phone type priority: "2", then "1", then "3", then "7"
								  boolean priflag=false;
								  boolean homeflag=false;
								  boolean workflag=false;
								  // Rows are ranked by phone type, and the result does not depend
								  // on row order. A "2" row always wins. A "1" row applies unless
								  // a "2" was seen, and a later "2" overwrites it. A "3" row
								  // yields to "1" and "2", and a "7" row yields to all three.
								  // Among rows of one type, the last one wins. Only rows with a
								  // non-null user id count. getPhone_type() must not be null, or
								  // the outer catch ends the whole sync.
								  for(int j=0;j<contactbean.size();j++)
								  {
									   ContactData datacontactData= contactbean.get(j);
									   if(datacontactData.getPhone_type().equals("2")&&datacontactData.getData2_userid()!=null)
									   {
										   dataphotourl=datacontactData.getData3_photourl();
										   datanote=datacontactData.getData4_freetext();
										   datauserid=datacontactData.getData2_userid();
										   priflag=true;
									   }
									   if(datacontactData.getPhone_type().equals("1")&&datacontactData.getData2_userid()!=null)
									   {
										   if(!priflag){
											   dataphotourl=datacontactData.getData3_photourl();
											   datanote=datacontactData.getData4_freetext();
											   datauserid=datacontactData.getData2_userid();
										   }
										   homeflag=true;

									   }
									   if(datacontactData.getPhone_type().equals("3")&&datacontactData.getData2_userid()!=null)
									   {
										   if(!homeflag&&!priflag){
											   dataphotourl=datacontactData.getData3_photourl();
											   datanote=datacontactData.getData4_freetext();
											   datauserid=datacontactData.getData2_userid();
										   }
										   workflag=true;

									   }
									   if(datacontactData.getPhone_type().equals("7")&&datacontactData.getData2_userid()!=null&&!(homeflag||workflag||priflag))
									   {
										   dataphotourl=datacontactData.getData3_photourl();
										   datanote=datacontactData.getData4_freetext();
										   datauserid=datacontactData.getData2_userid();

									   }
								  }

								  if(!StringUtil.isNullOrEmpty(contactId)){
									  String avatarhandler=ContactDbHelper.getInstance(RalroVikDroid.getContext()).getAvatarHandler(contactId);
									  String oldUrl="";
									  if(contactBean!=null)
										  oldUrl=contactBean.getUmsPhoteUrl();
									  // If no row qualifies, the photo URL, note and user id are
									  // all passed as null. oldUrl stays "" when the contact is
									  // not found.
									  ContactDbHelper.getInstance(RalroVikDroid.getContext()).updateUMSProfileByContactId(contactId, dataphotourl, datanote,null, datauserid,avatarhandler,oldUrl);
								  }
							  }
						   }
					  }
				}

			    // This notification runs after every successful result, even when "FPs" is missing
			    // or empty.
			    NotifyActionManager.getInstence().changeContactAction(4, false, true);

				handleActionSuccess(ActionHandlerListener.ActionTypes.GET_ALL_FRIENDS_PROFILES, "0", listener);

				// T is stored only after success has been reported. If an exception occurs
				// earlier, the old T is kept and the next call sends it again.
				if(jsonObj.has("T")){
				   String time=jsonObj.getString("T");
				   if(time!=null)SettingConfig.getInstance().setProfileTimeMatch(time);
		        }
			}

		} catch (Exception e) {
			// Any exception, including JSON and number-format errors, ends the sync here. The
			// listener is not notified.
			LogUtil.e("ContactManager", "get all friend profile: ", e);
		}
	}

	/*
	 * Truncates a value to the given column length; values that need encoding
	 * are truncated on their UTF-8 encoded form.
	 */
	private String checkColumnLength(String oldString,int num){
		if (oldString!=null){
			// Values that need encoding are measured and cut on their Utf8-encoded form, then
			// decoded back. Other values are cut by characters, so "abcdef" with num 4 becomes
			// "abcd". Null is returned unchanged.
			if (Utf8.isRequireEncode(oldString) || QuotedPrintable.isRequireEncode(oldString)) {
				String stringEncode = Utf8.encode(oldString);
				if (null != stringEncode && stringEncode.length() > num) {
					oldString = Utf8.decode(stringEncode.substring(0, num));
				}
			} else {
				if (oldString.length() > num) {
					oldString = oldString.substring(0, num);
				}
			}
		}
		return oldString;
	}


	/**
	 * Converts a ContactBean object to JSON. Only RalroVik numbers are put into the result.
	 *
	 * @param contact <code> ContactBean </ code> A valid contact.
	 * @return the contact as JSON
	 */
	public JSONObject contactBeanToJson(ContactBean contact) {
		// contact must not be null.
		JSONObject contactJson = new JSONObject();

		// Extract and checking the accuracy of the name
		if (StringUtil.isNullOrEmpty(contact.getFirstName())
				&& StringUtil.isNullOrEmpty(contact.getMiddleName())
				&& StringUtil.isNullOrEmpty(contact.getFamilyName())) {
			if (!StringUtil.isNullOrEmpty(contact.getDisplayName())) {
				JSONObject jsonName = new JSONObject();
				// When first, middle and family name are all empty, DisplayName becomes FirstName,
				// up to 32. If DisplayName is empty too, the literal "contactName" is used.
				JSONUtil.putPairIntoJsonObject(jsonName, "FirstName", checkColumnLength(contact.getDisplayName(),32));
				JSONUtil.putPairIntoJsonObject(contactJson, "Name", jsonName);
			}
			else
			{
                 /*If the name is empty*/
				JSONObject jsonName = new JSONObject();
				JSONUtil.putPairIntoJsonObject(jsonName, "FirstName", "contactName");
				JSONUtil.putPairIntoJsonObject(contactJson, "Name", jsonName);
			}
		}else {
			// Otherwise all five name keys are always present, with "" for missing parts. Prefix
			// and suffix are limited to 8, and the other parts to 32.
			JSONObject jsonName = new JSONObject();
			if (!StringUtil.isNullOrEmpty(contact.getFirstName())) {
				JSONUtil.putPairIntoJsonObject(jsonName, "FirstName", checkColumnLength(contact.getFirstName(),32));
			}else {
				JSONUtil.putPairIntoJsonObject(jsonName, "FirstName", "");
			}
			if (!StringUtil.isNullOrEmpty(contact.getMiddleName())) {
				JSONUtil.putPairIntoJsonObject(jsonName, "MiddleName", checkColumnLength(contact.getMiddleName(),32));
			}else {
				JSONUtil.putPairIntoJsonObject(jsonName, "MiddleName", "");
			}
			if (!StringUtil.isNullOrEmpty(contact.getFamilyName())) {
				JSONUtil.putPairIntoJsonObject(jsonName, "LastName", checkColumnLength(contact.getFamilyName(),32));
			}else {
				JSONUtil.putPairIntoJsonObject(jsonName, "LastName", "");
			}
			if (!StringUtil.isNullOrEmpty(contact.getPrefix())) {
				JSONUtil.putPairIntoJsonObject(jsonName, "NamePrefix", checkColumnLength(contact.getPrefix(),8));
			}else {
				JSONUtil.putPairIntoJsonObject(jsonName, "NamePrefix", "");
			}
			if (!StringUtil.isNullOrEmpty(contact.getSuffix())) {
				JSONUtil.putPairIntoJsonObject(jsonName, "NameSuffix", checkColumnLength(contact.getSuffix(),8));
			}else {
				JSONUtil.putPairIntoJsonObject(jsonName, "NameSuffix", "");
			}
			JSONUtil.putPairIntoJsonObject(contactJson, "Name", jsonName);
		}

		// RalroVik phone numbers
		//Only six numbers



		// exclude the phone numbers are not Ralrovik

		// 1.getNumberMobile
		boolean hasPrimary = false; int count = 6;
		// count caps the total at six numbers, meaning one PrimaryMobile and up to five
		// alternates. Categories are scanned in the order mobile, home, work, work mobile, other,
		// home fax, work fax, other fax. Only numbers that are non-empty after getStrandNumber and
		// pass isRalroVikNumber are used. The first one becomes PrimaryMobile.
		JSONArray array = new JSONArray();
		List<String> mobileList  = contact.getNumberMobile();
		if( null != mobileList && mobileList.size() > 0  ){

			for (int mobilecount = 0; mobilecount < mobileList.size() && count > 0 ; mobilecount++)
			{
				String mobile = CountryCodeUtil.getStrandNumber(mobileList.get(mobilecount));
				if (!StringUtil.isNullOrEmpty(mobile) && CountryCodeUtil.isRalroVikNumber(mobile))
				{
					if (! hasPrimary ) {
						JSONUtil.putPairIntoJsonObject(contactJson, "PrimaryMobile", checkColumnLength(mobile,32));
						hasPrimary = true;
					}
					else {
						array.put(checkColumnLength(mobile,32));
					}
					count--;
				}
			}

		}

		// 2.home
		List<String> homeList = contact.getNumberHome();
		// Each later category is entered only while the cap has room left.
		if( null != homeList && homeList.size() > 0 && count > 0  ){
			for (int homecount = 0; homecount < homeList.size() && count > 0 ; homecount++)
			{
				String home = CountryCodeUtil.getStrandNumber(homeList.get(homecount));
				if (!StringUtil.isNullOrEmpty(home) && CountryCodeUtil.isRalroVikNumber(home))
				{
					if (! hasPrimary ) {
						JSONUtil.putPairIntoJsonObject(contactJson, "PrimaryMobile", checkColumnLength(home,32));
						hasPrimary = true;;
					}
					else {
						array.put(checkColumnLength(home,32));
					}
					count--;
				}
			}
		}

		//3.work
		List<String> workList = contact.getNumberWork();
		if( null != workList && workList.size() > 0 && count > 0  ){
			for (int workcount = 0; workcount < workList.size() && count > 0 ; workcount++)
			{
				String work = CountryCodeUtil.getStrandNumber(workList.get(workcount));
				if (!StringUtil.isNullOrEmpty(work) && CountryCodeUtil.isRalroVikNumber(work))
				{
					if (! hasPrimary ) {
						JSONUtil.putPairIntoJsonObject(contactJson, "PrimaryMobile", checkColumnLength(work,32));
						hasPrimary = true;;
					}
					else {
						array.put(checkColumnLength(work,32));
					}
					count--;
				}
			}
		}

		//4.workmible
		List<String> workMobilelList = contact.getNumberWorkMobile();
		if( null != workMobilelList && workMobilelList.size() > 0  && count > 0  ){
			for (int workMobilecount = 0; workMobilecount < workMobilelList.size() && count > 0 ; workMobilecount++)
			{
				String workMibile = CountryCodeUtil.getStrandNumber(workMobilelList.get(workMobilecount));
				if (!StringUtil.isNullOrEmpty(workMibile) && CountryCodeUtil.isRalroVikNumber(workMibile))
				{
					if (! hasPrimary ) {
						JSONUtil.putPairIntoJsonObject(contactJson, "PrimaryMobile", checkColumnLength(workMibile,32));
						hasPrimary = true;
					}
					else {
						array.put(checkColumnLength(workMibile,32));
					}
					count--;
				}
			}
		}

		//5.other
		List<String> otherList = contact.getNumberOther();
		if( null != otherList && otherList.size() > 0 && count > 0  ){
			for (int othercount = 0; othercount < otherList.size() && count > 0 ; othercount++)
			{
				String othert = CountryCodeUtil.getStrandNumber(otherList.get(othercount));
				if ( !StringUtil.isNullOrEmpty(othert) && CountryCodeUtil.isRalroVikNumber(othert))
				{
					if (! hasPrimary ) {
						JSONUtil.putPairIntoJsonObject(contactJson, "PrimaryMobile", checkColumnLength(othert,32));
						hasPrimary = true;;
					}
					else {
						array.put(checkColumnLength(othert,32));
					}
					count--;
				}
			}
		}

		//6.homefax
		List<String> homefaxList = contact.getNumberFaxHome();
		if( null != homefaxList && homefaxList.size() > 0  && count > 0  ){

			for (int homefaxcount = 0; homefaxcount < homefaxList.size() && count > 0 ; homefaxcount++)
			{
				String homefax = CountryCodeUtil.getStrandNumber(homefaxList.get(homefaxcount));
				if ( !StringUtil.isNullOrEmpty(homefax) && CountryCodeUtil.isRalroVikNumber(homefax))
				{
					if (! hasPrimary ) {
						JSONUtil.putPairIntoJsonObject(contactJson, "PrimaryMobile", checkColumnLength(homefax,32));
						hasPrimary = true;
					}
					else {
						array.put(checkColumnLength(homefax,32));
					}
					count--;
				}
			}
		}

		//7.workfax
		List<String> workFaxList  = contact.getNumberFaxWork();
		if( null != workFaxList && workFaxList.size() > 0  && count > 0  ){

			for (int workFaxcount = 0; workFaxcount < workFaxList.size() && count > 0 ; workFaxcount++)
			{
				String work = CountryCodeUtil.getStrandNumber(workFaxList.get(workFaxcount));
				if ( !StringUtil.isNullOrEmpty(work) && CountryCodeUtil.isRalroVikNumber(work))
				{
					if (! hasPrimary ) {
						JSONUtil.putPairIntoJsonObject(contactJson, "PrimaryMobile", checkColumnLength(work,32));
						hasPrimary = true;
					}
					else {
						array.put(checkColumnLength(work,32));
					}
					count--;
				}
			}
		}

		//8. otherfax
		List<String> otherFaxList = contact.getNumberOtherFax();
		if( null != otherFaxList && otherFaxList.size() > 0  && count > 0  ){

			for (int otherFaxcount = 0; otherFaxcount < otherFaxList.size() && count > 0 ; otherFaxcount++)
			{
				String otherFax = CountryCodeUtil.getStrandNumber(otherFaxList.get(otherFaxcount));
				if (!StringUtil.isNullOrEmpty(otherFax) && CountryCodeUtil.isRalroVikNumber(otherFax))
				{
					if (! hasPrimary ) {
						JSONUtil.putPairIntoJsonObject(contactJson, "PrimaryMobile", checkColumnLength(otherFax,32));
						hasPrimary = true;
					}
					else {
						array.put(checkColumnLength(otherFax,32));
					}
					count--;
				}
			}
		}

		// PrimaryMobile is always present, as "" when no number qualified.
		if (!hasPrimary) {
			JSONUtil.putPairIntoJsonObject(contactJson, "PrimaryMobile", "");
		}

		// AlternateMobiles is always present and may be an empty array.
		JSONUtil.putPairIntoJsonObject(contactJson, "AlternateMobiles", array);

		//9 FaxNums
			if( null != contact.getNumberFaxHome() && contact.getNumberFaxHome().size() > 0){
				// FaxNums holds only home faxes and is not bound by the six-number cap. The same
				// numbers can therefore also appear in PrimaryMobile or AlternateMobiles. The key
				// is omitted when there is no home fax.
				JSONArray arrayFax = new JSONArray();
				for (int i = 0, size = contact.getNumberFaxHome().size(); i < size; i++) {
					String fax = CountryCodeUtil.getStrandNumber(contact.getNumberFaxHome().get(i));
					if (CountryCodeUtil.isRalroVikNumber(fax)) {
						arrayFax.put(checkColumnLength(fax,32));
					}
				}
				JSONUtil.putPairIntoJsonObject(contactJson, "FaxNums", arrayFax);
			}

		return contactJson;
	}

}
