/*
 * Performs package-related request round trips: each public method builds a request XML with
 * PackageXMLBuilder, sends it over HTTP or HTTPS, logs both sides, and hands the reply text to
 * OSEXMLParse for a typed result. For three of the four calls, the global HttpUtil.isTLSNeed flag
 * picks the transport, and those calls carry an Authorization value built from the current AAS
 * user. Exceptions from building, sending or parsing propagate to the caller. The class keeps no
 * state beyond its single shared instance.
 */
package com.ralrovik.ums.more.packageset.logic;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.model.UserInfoModel;
import com.ralrovik.ums.more.blackmanag.logic.parser.OSEXMLParse;
import com.ralrovik.ums.more.packageset.logic.action.PackageXMLBuilder;
import com.ralrovik.ums.more.packageset.model.AllPackageServiceXML;
import com.ralrovik.ums.more.packageset.model.SubChangeXML;
import com.ralrovik.ums.more.packageset.model.UserPackageServiceXMl;
import com.ralrovik.ums.utils.Base64Util;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;

public class PackageConnect {

	private static final String TAG = "PackageConnect";
	/**
	 * Created eagerly at class load; the private constructor keeps this the only instance.
	 */
	private static PackageConnect instance = new PackageConnect();
	private PackageConnect(){};
	
	public static PackageConnect getInstance(){
		return instance;
	}
	
	/**
	 * 
	* @Title: querySubPkgInfo 
	* @Description: TODO(端到端包月包列表) 
	* @param @return    
	* @return AllPackageServiceXML
	* @throws
	 */
	public AllPackageServiceXML querySubPkgInfo() throws Exception {
		String sndXML = PackageXMLBuilder.sendQuerySubPkgInfo();
		LogUtil.d(TAG, "请求XML-所有套餐：" + sndXML);
		// This query always goes through HttpUtil with GET, whatever isTLSNeed says, and sends no
		// authorization value.
		String recvXML = HttpUtil.sendPackageRequset( "GET", sndXML , "");
		LogUtil.d(TAG, "接收XML-所有套餐：" + recvXML);
		return OSEXMLParse.parseQueryAllPackageService(recvXML);
	}
	
	
	/**
	 * 
	* @Title: queryUserPkgInfo 
	* @Description: TODO(获取用户套餐列表) 
	* @param @return    
	* @return UserPackageServiceXMl
	* @throws
	 */
	public UserPackageServiceXMl queryUserPkgInfo() throws Exception {
		String sndXML = PackageXMLBuilder.sendQueryUserPkgInfo();
		LogUtil.d(TAG, "请求XML-用户套餐：" + sndXML);
		String URL = null;
		String recvXML = null;
		// When isTLSNeed is true, both the URL and the sender switch to their HTTPS versions;
		// otherwise the plain HTTP settings are used.
		if(HttpUtil.isTLSNeed) {
			URL = SettingManager.getInstance().getHttpsUserPackageInfo();
			recvXML = HttpsUtil.sendHTTPSXMLRequest("POST",getAuthorization(),URL, sndXML);
		}else {
			URL = SettingManager.getInstance().getUserPackageInfo();
			recvXML = HttpUtil.sendXMLRequest("POST", getAuthorization(), URL, sndXML);
		}
		LogUtil.d(TAG, "接收XML-用户套餐：" + recvXML);
		return OSEXMLParse.parseUserPackageService(recvXML);
	}
	
	/**
	 * 
	* @Title: changeServSub 
	* @Description: TODO(换包) 
	* @param @return    
	* @return SubChangeXML
	* @throws
	 */
	public SubChangeXML changeServSub(String pkbId) throws Exception {
		String sndXML = PackageXMLBuilder.sendChangeServSub(pkbId);
		LogUtil.d(TAG, "请求XML：" + sndXML);
		String URL = null;
		String recvXML = null;
		// Same choice as the user package query with the condition inverted: a false flag picks
		// the HTTP URL and sender.
		if(!HttpUtil.isTLSNeed) {
			URL = SettingManager.getInstance().getChangeServSubURL();
			recvXML = HttpUtil.sendXMLRequest("POST", getAuthorization(), URL, sndXML);
		}else {
			URL = SettingManager.getInstance().getChangeServSubURL_HTTPS();
			recvXML = HttpsUtil.sendXMLRequest("POST", getAuthorization(), URL, sndXML);
		}
		
		LogUtil.d(TAG, "接收XML：" + recvXML);
		return OSEXMLParse.parseSubChangeService(recvXML);
	}
	
	
	/**
	 * 
	* @Title: changeUserPack 
	* @Description: TODO(订购退订) 
	* @param @return    
	* @return SubChangeXML
	* @throws
	 */
	public SubChangeXML changeUserPack(String packId,boolean isDeleted) throws Exception {
		String recvXML = null;
		// Here the flag also decides which builder shapes the request, not only which sender posts
		// it.
		if(HttpUtil.isTLSNeed){
			String sndXML = PackageXMLBuilder.changePackgeHttps(packId,isDeleted);
			LogUtil.d(TAG, "订购退订请求XML：" + sndXML);
			recvXML = HttpsUtil.sendHTTPSXMLRequest("POST", getAuthorization(), sndXML, "");
		} else {
			String sndXML = PackageXMLBuilder.changePackge(packId, isDeleted);
			LogUtil.d(TAG, "订购退订请求XML：" + sndXML);
			recvXML = HttpUtil.sendXMLRequest("POST", getAuthorization(), sndXML, "");
		}
		LogUtil.d(TAG, "订购退订接收XML：" + recvXML);
		return OSEXMLParse.parseSubChangeService(recvXML);
	}
	
	private String getAuthorization() {
		UserInfoModel user = AASManager.getInstence().getUserInfo();
		// Needs a logged-in user, since getUserInfo() is dereferenced directly; the credential is
		// "mobile:" + account + ":" + token, Base64 encoded, so account a and token t encode the
		// text "mobile:a:t".
		String temp = "mobile:" + user.getUserAccount() + ":" + user.getToken();
		return Base64Util.encode(temp.getBytes());
	}
}
