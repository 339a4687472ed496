/*
 * Holds one user's login reply: IDs, token, account, expiry, the server's result code and many
 * service addresses, each a plain string field with a getter and setter. XMLParserHandler fills
 * most fields, one per XML element; tokenSns and passwd are not set by it. Two getters turn a null
 * field into an empty string. The password is stored in whatever form
 * LoginDBHelper.obscurePassword returns and is read back through parsePassword.
 */
package com.ralrovik.ums.aas.model;

import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.db.LoginDBHelper;

public class UserInfoModel {

	/**
	 * Log tag used by the password accessors.
	 */
	public static final String TAG = "UserInfoModel";

	private String userId;

	private String loginId;

	private String token;

	private String userAccount;

	/**
	 * Holds the output of LoginDBHelper.obscurePassword, not the text passed to setPasswd; read it
	 * through getPasswd.
	 */
	private String passwd;

	private String expireTime;

	/**
	 * Save login result code from server
	 */
	private String loginCode;

	private String cabSrvUrl;

	private String chatServerSipUri;

	private String imsuser;

	private String imsAddr;

	private String cabSyncmlURL;

	private String portalUrl;

	private String psXcapUrl;

	private String rifUrl;

	private String svnUser;

	private String svnPwd;

	private String svnList;

	private String cabGroupUrl;

	private String ndUploadUrl;

	private String liveUpdateUrl;

	private String imsDomain;

	private String imspwd;

	private String xmppAdaptorAddr;

	private String snsconnectorurl;

	private String snsconnectorhttpsurl;

	/**
	 * No element in XMLParserHandler maps here; it is set only through setTokenSns.
	 */
	private String tokenSns;

	/**
	 * Values set by XMLParserHandler always begin with a plus sign; setCountryCode itself adds
	 * nothing.
	 */
	private String countryCode;

	private String email4MSISDN;

	private String email4Welcome;
	
	private String cabHttpUrl;

	private String cabHttpsUrl;

	private String rifhttpsUrl;

	public String getTokenSns() {
		return tokenSns;
	}

	public void setTokenSns(String tokenSns) {
		this.tokenSns = tokenSns;
	}

	public String getSnsconnectorhttpsurl() {
		return snsconnectorhttpsurl;
	}

	public void setSnsconnectorhttpsurl(String snsconnectorhttpsurl) {
		this.snsconnectorhttpsurl = snsconnectorhttpsurl;
	}

	public String getCabHttpUrl() {
		return cabHttpUrl;
	}

	public void setCabHttpUrl(String cabHttpUrl) {
		this.cabHttpUrl = cabHttpUrl;
	}

	public String getEmail4Welcome() {
		return email4Welcome;
	}

	public void setEmail4Welcome(String email4Welcome) {
		this.email4Welcome = email4Welcome;
	}

	public String getEmail4MSISDN() {
		return email4MSISDN;
	}

	/**
	 * The parameter differs in case from the field, so the assignment needs no this.
	 */
	public void setEmail4MSISDN(String email4msisdn) {
		email4MSISDN = email4msisdn;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getXmppAdaptorAddr() {
		return xmppAdaptorAddr;
	}

	public void setXmppAdaptorAddr(String xmppAdaptorAddr) {
		this.xmppAdaptorAddr = xmppAdaptorAddr;
	}

	public String getSnsconnectorurl() {
		return snsconnectorurl;
	}

	public void setSnsconnectorurl(String snsconnectorurl) {
		this.snsconnectorurl = snsconnectorurl;
	}

	public String getLoginCode() {
		return loginCode;
	}

	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}

	/**
	 * Stores an empty string the first time a null value is read, so callers never get null and
	 * the field stays non-null until setUserId(null) is called.
	 */
	public String getUserid() {
		if (userId == null) {
			userId = "";
		}
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLoginId() {

		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Same null-to-empty rule as getUserid; setPasswd reads the field directly and not through
	 * this getter.
	 */
	public String getUserAccount() {
		if (userAccount == null) {
			userAccount = "";
		}
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	/**
	 * Decodes the stored form through LoginDBHelper.parsePassword; any exception is logged under
	 * TAG and null is returned, so callers must handle null.
	 */
	public String getPasswd() {
		try {
			return LoginDBHelper.parsePassword(passwd);
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
			return null;
		}
	}

	public void setPasswd(String passwd) {
		try {
			// Passes the current userAccount, so set the account before the password; if
			// obscurePassword throws, the error is logged and passwd keeps its earlier value.
			this.passwd = LoginDBHelper.obscurePassword(userAccount, passwd);
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
		}
	}

	public String getExpireTime() {

		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public String getPsXcapUrl() {

		return psXcapUrl;
	}

	public void setPsXcapUrl(String psXcapUrl) {
		this.psXcapUrl = psXcapUrl;
	}

	public String getRifUrl() {

		return rifUrl;
	}

	public void setRifUrl(String rifUrl) {
		this.rifUrl = rifUrl;
	}

	public String getCabSyncmlURL() {

		return cabSyncmlURL;
	}

	public void setCabSyncmlURL(String cabSyncmlURL) {
		this.cabSyncmlURL = cabSyncmlURL;
	}

	public String getPortalUrl() {
		return portalUrl;
	}

	public void setPortalUrl(String portalUrl) {
		this.portalUrl = portalUrl;
	}

	public String getSvnUser() {
		return svnUser;
	}

	public void setSvnUser(String svnUser) {
		this.svnUser = svnUser;
	}

	public String getSvnPwd() {
		return svnPwd;
	}

	public void setSvnPwd(String svnPwd) {
		this.svnPwd = svnPwd;
	}

	public String getSvnList() {
		return svnList;
	}

	public void setSvnList(String svnList) {
		this.svnList = svnList;
	}

	public String getCabGroupUrl() {

		return cabGroupUrl;
	}

	public void setCabGroupUrl(String cabGroupUrl) {
		this.cabGroupUrl = cabGroupUrl;
	}

	public String getNdUploadUrl() {
		return ndUploadUrl;
	}

	public void setNdUploadUrl(String ndUploadUrl) {
		this.ndUploadUrl = ndUploadUrl;
	}

	public String getLiveUpdateUrl() {
		return liveUpdateUrl;
	}

	public void setLiveUpdateUrl(String liveUpdateUrl) {
		this.liveUpdateUrl = liveUpdateUrl;
	}

	public String getImsAddr() {
		return imsAddr;
	}

	public void setImsAddr(String imsAddr) {
		this.imsAddr = imsAddr;
	}

	public String getImsuser() {
		return imsuser;
	}

	public void setImsuser(String imsuser) {
		this.imsuser = imsuser;
	}

	public String getImspwd() {
		return imspwd;
	}

	public void setImspwd(String imspwd) {
		this.imspwd = imspwd;
	}

	public String getImsDomain() {
		return imsDomain;
	}

	public void setImsDomain(String imsDomain) {
		this.imsDomain = imsDomain;
	}

	public String getCabSrvUrl() {
		return cabSrvUrl;
	}

	public void setCabSrvUrl(String cabSrvUrl) {
		this.cabSrvUrl = cabSrvUrl;
	}

	public String getChatServerSipUri() {
		return chatServerSipUri;
	}

	public void setChatServerSipUri(String chatServerSipUri) {
		this.chatServerSipUri = chatServerSipUri;
	}

	@Override
	public String toString() {
		// Fields are joined with no separator before each label, so the output reads like Userid =
		// 7loginid=...; passwd and the URLs are left out.
		return "Userid = " + userId + "loginid=" + loginId + "token=" + token + "user=" + userAccount;
	}

	public String getRifhttpsUrl() {
		return rifhttpsUrl;
	}

	public void setRifhttpsUrl(String rifhttpsUrl) {
		this.rifhttpsUrl = rifhttpsUrl;
	}

	public String getCabHttpsUrl() {
		return cabHttpsUrl;
	}

	public void setCabHttpsUrl(String cabHttpsUrl) {
		this.cabHttpsUrl = cabHttpsUrl;
	}
}
