/*
 * Fetches the server's contact IDs (GUIDs) for local contact IDs (LUIDs) and writes them into the
 * local contact database. The two async methods each start a thread that calls the synchronized
 * core method. That method validates its input, sends either a GET for all contacts or a POST for
 * a given LUID list, and parses the JSON reply into a LUID-to-GUID map or a result-code map. It
 * then updates the database and reports the outcome through BaseAction's success and failure
 * handlers. Both requests authenticate with the Base64 form of "userid:token".
 */
package com.ralrovik.ums.utils.transport.syncml.logic;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.utils.Base64Util;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.JSONUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpContactManager extends BaseAction {
    private static final String TAG = "HttpContactManager";
    private static HttpContactManager singleton;
    
    private ContactDbHelper contactDbHelper = null;
    
    private HttpContactManager() {
    	contactDbHelper = ContactDbHelper.getInstance(RalroVikDroid.getContext());
	}
    
    public static synchronized HttpContactManager getInstance() {
        if (singleton == null) {
            singleton = new HttpContactManager();
            
        }
        return singleton;
    }

	/**
	 * 异步接口，获取UMS中指定联系人的GUID
	 * @param luidList 指定联系人的LUID列表，数目不能大于100
	 * @param listener 结果回调接口
	 */
	public void getContactsLGUID(final List<String> luidList, final ActionHandlerListener listener){
		// A new thread is started for each call. The outcome reaches the caller only through the
		// listener.
		new Thread(){
			@Override
			public void run() {
				getContactsLGUID(luidList, listener, ActionHandlerListener.ActionTypes.GET_CONTACT_LGUID);
			}
			
		}.start();
	}
	
	/**
	 * 异步接口，获取当前登录用户通讯录中的所有联系人的GUID
	 * @param listener 结果回调接口
	 */
	public void getAllContactLGUID(final ActionHandlerListener listener){
		new Thread(){
			@Override
			public void run() {
				getContactsLGUID(null, listener, ActionHandlerListener.ActionTypes.GET_ALL_CONTACT_LGUID);
			}
			
		}.start();
	}
	
	/**
	 * 同步接口，获取UMS中指定联系人/所有联系人的GUID
	 * @param luidList 指定联系人的LUID列表，数目不能大于100
	 * @param listener 结果回调接口
	 * @param action 获取指定联系人或者获取所有联系人
	 */
	public synchronized boolean getContactsLGUID(final List<String> luidList, final ActionHandlerListener listener, ActionHandlerListener.ActionTypes action) {
		// Only the list action is validated: it needs between 1 and 100 LUIDs. With no listener it
		// returns false without any callback.
		if(action == ActionHandlerListener.ActionTypes.GET_CONTACT_LGUID){
			if((luidList==null) || (luidList.size() ==0)  || (luidList.size() > 100)){
				if (null != listener) {
					handleActionFailure(action,
							ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
					return false;
				}
				return false;
			}
		}
		ConcurrentHashMap<String,String> lgUidMap = null;
		try {
			// Any other action leaves lgUidMap null and ends in the server-exception failure
			// below.
			if(action == ActionHandlerListener.ActionTypes.GET_ALL_CONTACT_LGUID){
				lgUidMap = requestAllContactLGUID();
			}else if(action == ActionHandlerListener.ActionTypes.GET_CONTACT_LGUID){
				lgUidMap = requestMultiContactsLGUID(luidList);
			}
			
			if(lgUidMap!=null && lgUidMap.size()>0){
				// A "resultCode" key can only come from the Result branch of parseLGUID, because
				// LUID keys must parse as numbers. The map is cleared once the database has been
				// updated.
				if(!lgUidMap.containsKey("resultCode")){
					/**
					 * 更新通讯录UMSContactId字段
					 */
					
					contactDbHelper.updateServerContactIdField(lgUidMap);
					lgUidMap.clear();
					
				}else{
					String resultCode = String.valueOf(lgUidMap.get("resultCode"));
					// A non-numeric code makes parseInt throw; the catch below turns that into a
					// catchException report. A code of 0 falls through to success without any
					// database update.
					int resultCodeInt = Integer.parseInt(resultCode);
					
					if (0 != resultCodeInt) {
						handleActionFailure(action,
								ActionHandlerListener.ErrorTypes.ERROR_RESULT_CODE_UNDEFINED, resultCode, listener);
						return false;
					}
				}
				
				if(null != listener){
					handleActionSuccess(action, null, listener);
				}
				return true;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getContactsLGUID Exception: ", e);
			catchException(action, e, listener);
			return false;
		}
		// Reached for a null map and also for an empty one, such as when the server returns an
		// empty ContactIDWithLUIDs array.
		handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
		return false;
	}
	
	/**
	 * GET with no body. Returns null when the response is empty; otherwise it returns whatever
	 * parseLGUID yields.
	 */
	public  ConcurrentHashMap<String,String> requestAllContactLGUID() throws Exception {
		String url = SettingManager.getInstance().getGETALLCONTACTLGUID_URL();
		String token = AASManager.getInstence().getUserInfo()
						.getUserid() + ":"
						+ AASManager.getInstence().getUserInfo()
						.getToken();

		// The header value is the Base64 encoding of "userid:token".
		token = Base64Util.encode(token.getBytes());
		String responseStr = HttpUtil.sendRequest("GET", token, url, null);
		JSONObject responseObj = null;
		ConcurrentHashMap<String,String> lgUidMap =null;
		if (!StringUtil.isNullOrEmpty(responseStr)) {
			LogUtil.i(TAG, responseStr);
			responseObj = JSONUtil.newObject(responseStr);
			lgUidMap = parseLGUID(responseObj);
		}
		
		return lgUidMap;
	}
	
	public  ConcurrentHashMap<String,String> requestMultiContactsLGUID(List<String> LUIDs) throws Exception {
		String url = SettingManager.getInstance().getGETCONTACTSLGUID_URL();
		String token = AASManager.getInstence().getUserInfo()
						.getUserid() + ":"
						+ AASManager.getInstence().getUserInfo()
						.getToken();

		token = Base64Util.encode(token.getBytes());
		
		// Body shape: {"LUIDs":[...]}, with the LUIDs in list order.
		JSONObject requestObj = new JSONObject();
		JSONArray luidArray = new JSONArray();
		for(int n=0; n< LUIDs.size(); n++){
			luidArray.put(LUIDs.get(n));
		}
		try {
			requestObj.put("LUIDs", luidArray);
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.e(TAG,e.toString());
		}
		String responseStr = HttpUtil.sendRequest("POST", token, url, requestObj.toString());
		ConcurrentHashMap<String,String> lgUidMap =null;
		JSONObject responseObj = null;
		if (!StringUtil.isNullOrEmpty(responseStr)) {
			LogUtil.i(TAG, responseStr);
			responseObj = JSONUtil.newObject(responseStr);
			lgUidMap = parseLGUID(responseObj);
		}
		return lgUidMap;
	}
	
	/**
	 * A ContactIDWithLUIDs array yields a map from LUID to ContactID. An entry is kept only if its
	 * LUID parses as a positive long: "12" is kept, while "0" and "abc" are skipped. A later
	 * duplicate LUID overwrites an earlier one. A Result object yields a one-entry map holding
	 * resultCode, or null when the code is empty. Any other reply gives null.
	 */
	public ConcurrentHashMap<String,String> parseLGUID(JSONObject resultObj) throws JSONException{
		if(resultObj.has("ContactIDWithLUIDs")){	
			JSONArray contactArray = resultObj.getJSONArray("ContactIDWithLUIDs");
			String guid;
			String luid;
			JSONObject relationshipObj;
			ConcurrentHashMap<String,String> lgUidMap = new ConcurrentHashMap<String,String>();
			if(contactArray.length()>0){
				for(int n=0; n<contactArray.length(); n++){
					relationshipObj = contactArray.getJSONObject(n);
					// getString throws JSONException when either field is absent; that exception
					// leaves the whole parse rather than skipping the entry.
					guid = relationshipObj.getString("ContactID");
					luid = relationshipObj.getString("LUID");
					
					try {
						long luidnum = Long.parseLong(luid);
						if(luidnum > 0){
							lgUidMap.put(luid, guid);
							
						}
							
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}
				}
			}
			return lgUidMap;
		}else if(resultObj.has("Result")){
			String resultCode = resultObj.getJSONObject("Result").getString("resultCode");
			ConcurrentHashMap<String,String> lgUidMap = new ConcurrentHashMap<String,String>();
			if (!StringUtil.isNullOrEmpty(resultCode)) {
				lgUidMap.put("resultCode", resultCode);
				return lgUidMap;
			}else{
				return null;
			}
		}else{
			return null;
		}
	}
}
