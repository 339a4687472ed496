/*
 * Singleton client for the blacklist server calls. Each method builds an XML body with
 * OSEXMLBuilder and picks HttpUtil or HttpsUtil, with the matching SettingManager URL, by the
 * static HttpUtil.isTLSNeed flag. It sends the body as a POST with the header value from
 * getAuthorization and parses the reply with OSEXMLParse. Every request and reply is logged, and
 * exceptions from building, sending or parsing go to the caller. The query and modify calls use
 * sendRequest and give null for an empty reply; the list get and set calls use sendXMLRequest and
 * hand the reply to the parser unchecked.
 */
package com.ralrovik.ums.more.blackmanag.logic;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.model.UserInfoModel;
import com.ralrovik.ums.more.blackmanag.logic.action.OSEXMLBuilder;
import com.ralrovik.ums.more.blackmanag.logic.parser.OSEXMLParse;
import com.ralrovik.ums.more.blackmanag.model.BlackListItem;
import com.ralrovik.ums.more.blackmanag.model.BlacklistServiceXML;
import com.ralrovik.ums.more.blackmanag.model.GetBlackListXML;
import com.ralrovik.ums.more.blackmanag.model.SetBlackListXML;
import com.ralrovik.ums.more.setting.logic.parser.CommonReceive;
import com.ralrovik.ums.utils.Base64Util;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;

import java.util.List;

public class OtherConfigConnect {
    private static final String TAG = "OtherConfigConnect";
	private static OtherConfigConnect instance = null;

	private OtherConfigConnect() {
	}

	/**
	 * Synchronized on the class, so concurrent first calls cannot create two instances.
	 */
	public synchronized static OtherConfigConnect getInstance() {
		if (instance == null) {
			instance = new OtherConfigConnect();
		}
		return instance;
	}
	
	
	/**
	 * 黑名单计费业务信息查询
	 * @param item
	 * @return
	 * @throws Exception
	 */
	public BlacklistServiceXML queryBlacklistServiceInfo(
			BlacklistServiceXML item) throws Exception {
		String bXML = OSEXMLBuilder.sendBlackListServiceInfo(item);
		LogUtil.i(TAG, "请求XML：" + bXML);
		BlacklistServiceXML receive = null;
        // Only this method checks the account and token first; if either is null or empty, nothing
        // is sent and null is returned.
        String account = AASManager.getInstence().getUserInfo().getUserAccount();
		String token = AASManager.getInstence().getUserInfo().getToken();
		if (!StringUtil.isNullOrEmpty(account) && !StringUtil.isNullOrEmpty(token)) {
			// The TLS flag chooses both the transport class and the URL, so the plain and HTTPS
			// branches never mix a URL from one with the client of the other.
			if(!HttpUtil.isTLSNeed){
				String urlStr = SettingManager.getInstance().getQueryServiceInfoURL();
				String receiveStr = HttpUtil.sendRequest("POST",
						getAuthorization(), urlStr, bXML);
				LogUtil.i(TAG, "接收XML：" + receiveStr);
				if (!StringUtil.isNullOrEmpty(receiveStr)) {
					receive = OSEXMLParse.parseBlackListServiceInfo(receiveStr);
				}
			}else{
				String urlStr = SettingManager.getInstance().getHttpsQueryServiceInfoURL();
				String receiveStr = HttpsUtil.sendRequest("POST",
						getAuthorization(), urlStr, bXML);
				LogUtil.i(TAG, "接收XML：" + receiveStr);
				if (!StringUtil.isNullOrEmpty(receiveStr)) {
					receive = OSEXMLParse.parseBlackListServiceInfo(receiveStr);
				}
			}
			
		}
		// Null when credentials are missing or the reply is null or empty; otherwise whatever the
		// parser builds.
		return receive;
	}

	/**
	 * 获取黑名单
	 * @return
	 * @throws Exception
	 */
	public GetBlackListXML getBlacklist() throws Exception {
		String bXML = OSEXMLBuilder.sendGetBlackList();
		LogUtil.i(TAG, "请求XML：" + bXML);
		String urlStr;
		String receiveStr;
		if(!HttpUtil.isTLSNeed){
			urlStr = SettingManager.getInstance().getGetBlackListURL();
			receiveStr = HttpUtil.sendXMLRequest("POST",
					getAuthorization(), urlStr, bXML);
		}else{
			urlStr = SettingManager.getInstance().getHttpsGetBlackListURL();	
			receiveStr = HttpsUtil.sendXMLRequest("POST",
					getAuthorization(), urlStr, bXML);
		}
		LogUtil.i(TAG, "接收XML：" + receiveStr);
		// The reply goes to the parser even when it is null or empty, so how that case ends
		// depends on parseGetBlacklistReceive.
		return OSEXMLParse.parseGetBlacklistReceive(receiveStr);
	}
	
	
	/**
	 * 添加或删除黑名单
	 * @param items
	 * @param optType
	 * @return
	 * @throws Exception
	 */
	public SetBlackListXML setBlacklist(List<BlackListItem> items,String optType)
			throws Exception {
		// SettingBlackManager passes "1" to add and "3" to delete; the code goes into the XML
		// built here.
		String bXML = OSEXMLBuilder.sendSetBlackList(items, optType);
		LogUtil.i(TAG, "请求XML：" + bXML);
		String urlStr;
		String receiveStr;
		if(!HttpUtil.isTLSNeed){
			urlStr = SettingManager.getInstance().getSetBlackListURL();
			receiveStr = HttpUtil.sendXMLRequest("POST",
					getAuthorization(), urlStr, bXML);
		}else{
			urlStr = SettingManager.getInstance().getHttpsSetBlackListURL();	
			receiveStr = HttpsUtil.sendXMLRequest("POST",
					getAuthorization(), urlStr, bXML);
		}
		LogUtil.i(TAG, "接收XML：" + receiveStr);
		return OSEXMLParse.parseSetBlacklistReceive(receiveStr);
	}
	
	/**
	 * 添加和删除黑名单
	 * @param delItems
	 * @param addItems
	 * @return
	 * @throws Exception
	 */
	public SetBlackListXML setBlacklistMix(List<BlackListItem> delItems,
			List<BlackListItem> addItems) throws Exception {
		// The deletions and additions travel in one request to the same set URL that setBlacklist
		// uses.
		String bXML = OSEXMLBuilder.sendSetBlackListMix(delItems, addItems);
		LogUtil.i(TAG, "请求XML：" + bXML);
		String urlStr;
		String receiveStr;
		if(!HttpUtil.isTLSNeed){
			urlStr = SettingManager.getInstance().getSetBlackListURL();
			receiveStr = HttpUtil.sendXMLRequest("POST",
					getAuthorization(), urlStr, bXML);
		}else{
			urlStr = SettingManager.getInstance().getHttpsSetBlackListURL();
			receiveStr = HttpsUtil.sendXMLRequest("POST",
					getAuthorization(), urlStr, bXML);
		}		
		LogUtil.i(TAG, "接收XML：" + receiveStr);
		return OSEXMLParse.parseSetBlacklistReceive(receiveStr);
	}


	/**
	 * 黑名单计费业务信息修改
	 * @param item
	 * @return
	 * @throws Exception
	 */
	public CommonReceive modifyBlacklistServiceInfo(BlacklistServiceXML item)
			throws Exception {
		// The same builder as the query call is used, so the request body has the same form and
		// only the URL differs.
		String bXML = OSEXMLBuilder.sendBlackListServiceInfo(item);
		LogUtil.i(TAG, "请求XML：" + bXML);
		String urlStr;
		String receiveStr;
		if(!HttpUtil.isTLSNeed){
			 urlStr = SettingManager.getInstance().getModifyServiceInfoURL();
			 receiveStr = HttpUtil.sendRequest("POST",
						getAuthorization(), urlStr, bXML);
		}else{
			 urlStr = SettingManager.getInstance().getHttpsModifyServiceInfoURL();
			 receiveStr = HttpsUtil.sendRequest("POST",
						getAuthorization(), urlStr, bXML);
		}		
		
		LogUtil.i(TAG, "接收XML：" + receiveStr);
		CommonReceive receive = null;
		// An empty reply yields null rather than a parsed object, so callers must check for null.
		if (!StringUtil.isNullOrEmpty(receiveStr)) {
			receive = OSEXMLParse.parseCommonReceive(receiveStr);
		}
		return receive;
	}

	/**
	 * Joins "mobile:", the account, ":" and the token, then Base64-encodes the bytes in the
	 * platform default charset; for example, account u1 and token t9 give the encoding of
	 * "mobile:u1:t9". Both calls assume getUserInfo returns a non-null object.
	 */
	private String getAuthorization() {
        UserInfoModel info = AASManager.getInstence().getUserInfo();
		StringBuffer buffer = new StringBuffer();
		buffer.append("mobile:").append(AASManager.getInstence().getUserInfo().getUserAccount())
                .append(":").append(info.getToken());
		return Base64Util.encode(buffer.toString().getBytes());
	}

}
