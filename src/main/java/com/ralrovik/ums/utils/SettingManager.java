/*
 * Holds the client's server hosts, ports and login values, and builds full request URLs from them
 * when asked. One shared object comes from getInstance. Most URL builders read the host and port
 * getters on each call and append a fixed path, so a setter call changes every URL built
 * afterwards. Endpoints fall into groups, each with its own host and port pair: richlifeApp paths
 * use the OSE pair over http and the rif pair over https, AAS paths use the AAS HTTPS pair,
 * contact and profile paths use two CAB pairs, and servlet paths use the portal pair. A few
 * values, such as the invite link, the sync URL and the MemBank strings, are stored whole and do
 * not follow later host changes.
 */
package com.ralrovik.ums.utils;

import com.ralrovik.ums.RalroVikDroid;

public class SettingManager {
    /**
     * Null until getInstance first runs. getOnlyInstance returns it as it is, so that getter can
     * return null, and setOnlyInstance can replace or clear it.
     */
    private static SettingManager onlyInstance = null;

    /**
     * Static, like the other three AAS fields and the two portal host and port fields. Their
     * instance setters therefore write class-wide state, which stays in place when setOnlyInstance
     * installs a different object. The AAS URL builders below read the HTTPS pair, not this one.
     */
    private static String AAS_IP = "auth.msg.example";
    private static String AAS_Port = "15021";

/**
 * Host for every AAS URL built here: login, logout, token refresh, password reset, password
 * modification and the dynamic-password requests.
 */
private static String AAS_IP_HTTPS = "auth.msg.example";
private static String AAS_Port_HTTPS = "15020";

	/**
	 * Public and non-final, so other code can read or assign the XMPP host and port directly as
	 * well as through getXMPP_HOST and setXMPP_HOST.
	 */
	public String XMPP_HOST = "203.0.113.150";
	public int XMPP_PORT = 5222;
	/**
	 * Only getMODIFYPASSWORD_URL inserts this context. The other AAS builders write the same
	 * default path as a literal, so setAAS_CONTEXT changes only the modify-password URL.
	 */
	private String AAS_CONTEXT = "/tellin";

	/**
	 * Read by the portal servlet, registration and update-check URLs, and also read once at
	 * construction to build FRIEND_INVITE.
	 */
	private static String PORTAL_IP = "portal.msg.example";
	private static String PORTAL_Port = "8080";
    /**
     * account and password start null and stay null until their setters run. Within this class
     * only their getters read them.
     */
    private String account = null;

		/**
		 * Base for the version check. getAppUpdateUri appends its path directly, so a value set
		 * here should carry its scheme and no trailing slash, or the joined URL gets a doubled
		 * slash.
		 */
		private String appUpdate = "http://203.0.113.149:80";
		/**
		 * This CAB pair serves the contact-list, group, GDlink, friend-memo, account and some
		 * profile-search paths, and it has no https variant. cabHttpUrlIp and cabHttpUrlPort below
		 * form a separate pair with the same default host but a different port.
		 */
		private String CAB_CABServer_IP = "203.0.113.130";
		private String CAB_CABServer_Port = "3040";
		/**
		 * The DS host and port are read only by getSYNC_ADDR.
		 */
		private String CAB_DSServer_IP = "203.0.113.133";
		private String CAB_DSServer_Port = "5082";
		/**
		 * Https counterpart of the cabHttpUrl pair. Each ...Https contact or profile builder uses
		 * it with the same path as its http twin.
		 */
		private String cabHttpsUrlIP = "203.0.113.130";
		private String cabHttpsUrlPROT = "18433";
		private String cabHttpUrlIp = "203.0.113.130";
		private String cabHttpUrlPort = "13040";
		/**
		 * Stored whole, not rebuilt from CAB_DSServer_IP and CAB_DSServer_Port. Setting those
		 * changes getSYNC_ADDR but not this value, which also ends in a slash where getSYNC_ADDR
		 * does not.
		 */
		private String cabSyncUrl = "http://203.0.113.133:5082/sync/";
		/**
		 * Stored with its leading plus sign. Nothing in this class adds or strips it.
		 */
		private String countryCode = "+7";
		/**
		 * Has a getter but no setter, so it keeps its initial value.
		 */
		private String EASY_LOGIN_PORT = "5020";
		private String EMAIL4_MSISDN = "10001";
		private String EMAIL4_WELCOME = "Administrator@msg.example";
		// must be initialised before FRIEND_INVITE, which reads it
		private String PORTAL_CONTEXT = "/Portal/servlet";
		private String FRIEND_INVITE = "http://" + getPORTAL_IP() + ":" + getPORTAL_Port() + getPORTAL_CONTEXT()+ "/InviteUserServlet";

		private String googlePlacesUrl = "https://maps.googleapis.com";
		/**
		 * Full https base that getSNSUri returns when HttpUtil.snsIsHttps is true. It is stored
		 * with its scheme and port, unlike SNSUri, which setSNSUri prefixes.
		 */
		private String httpsSnsUrl = "https://sns.msg.example:8443";
		private String MemBank_Server_Host = "203.0.113.133";
		/**
		 * The MemBank host, full URL and sync path are three independent literals with no setters,
		 * so none of them is derived from another.
		 */
		private String MemBank_Server_IP = "http://203.0.113.133/ssss/dfsdsdf";
		private String MemBank_Server_SyncUrl = "/ssss/dfsdsdf";
		/**
		 * This http pair and the rif https pair below serve the richlifeApp paths. Several http
		 * builders on this pair have an https twin on the rif pair with the same path, for example
		 * getSendSMSURL and getHttpsSendSMSURL.
		 */
		private String OSE_IP = "203.0.113.131";
		private String OSE_Port = "5842";
		private String password = null;
		private String PORTAL_IP_HTTPS = "portal.msg.example";
		private String rifHttpsIP = "203.0.113.131";
		private String rifHttpsPORT = "8443";
		/**
		 * Http SNS base. setSNSUri stores its argument with a scheme added, and this default
		 * already includes one.
		 */
		private String SNSUri = "http://203.0.113.142:80";
		/**
		 * A compile-time constant: javac inlines its value into the code that reads it, so
		 * changing it requires recompiling those readers.
		 */
		public static final boolean isSG = true;
		public static final String svnVersion = "(11516)"; // 生成当前提交后的SVN版本号
		/**
		 * Starts with a fixed value rather than null, unlike account and password.
		 */
		private String username = "433001";

    /**
     * Private, so outside code obtains the object through getInstance.
     */
    private SettingManager() {}

    /**
     * Synchronized so that two threads making the first call at the same time cannot both see null
     * and build two objects. Every later call returns the stored object.
     */
    public static synchronized SettingManager getInstance(){
        if (onlyInstance == null)
            onlyInstance = new SettingManager();
        return onlyInstance;
    }

    /**
     * Unlike getInstance, this neither creates an object nor synchronizes. It returns null before
     * the first getInstance call or after setOnlyInstance(null).
     */
    public static SettingManager getOnlyInstance() {
        return onlyInstance;
    }

    /**
     * Replaces the shared object. The next getInstance returns the argument, or builds a fresh
     * object when null was passed. Instance fields then come from the new object, but the static
     * AAS and portal fields keep their current values.
     */
    public static void setOnlyInstance(SettingManager onlyInstance) {
        SettingManager.onlyInstance = onlyInstance;
    }


    public String addFireWallRuleURL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/devapp/IMSGSetting";
	}

	public String getAAS_CONTEXT() {
		return AAS_CONTEXT;
	}

	public String getAAS_IP() {
		return AAS_IP;
	}

public String getAAS_IP_HTTPS() {
	return AAS_IP_HTTPS;
}

	public String getAAS_Port() {
		return AAS_Port;
	}

public String getAAS_Port_HTTPS() {
	return AAS_Port_HTTPS;
}

	public String getAccount() {
		return account;
	}

	/**
	 * Returns the same string as getUPDATECONTACTGROUP_URL. Within this class the two differ only
	 * in name.
	 */
	public String getADDCONTACTGROUP_URL(){
		return "http://" + getCAB_CABServer_IP() + ":"+ getCAB_CABServer_Port() + "/v1/contactlists/me";
	};

	/**
	 * Ends with a slash, so an appended segment becomes the next path element without adding one.
	 * getMOVECONTACTBETWEENGROUPS_URL returns this same string.
	 */
	public String getADDCONTACTTOCONTACTGROUP_URL() {
		return "http://" + getCAB_CABServer_IP() + ":"+ getCAB_CABServer_Port() + "/v1/contactlists/me/";
	};

	/**
	 * Https twin of getADDEMAILACCOUNT_URL: the same path on the rif host and port.
	 */
	public String getADDEMAILACCOUNT_HTTPS_URL() {
		return "https://" + getRifHttpsIP() + ":" + getRifHttpsPORT()
				+ "/richlifeApp/openIntf/IEmailMgt/notifyModUserServiceInfo";
	}

	public String getADDEMAILACCOUNT_URL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/openIntf/IEmailMgt/notifyModUserServiceInfo";
	}

	public String getAddMsgServiceURL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/openIntf/IRichMsgMgt/notifyModUserInfo";
	}

	public String getAllFriendsProfilesUrl(){
		return "http://" + getCabHttpUrlIp() + ":" + getCabHttpUrlPort() + "/v1/profiles/all/friends/v2";
	}

	public String getAllFriendsProfilesUrlHttps() {
		return "https://" + getCabHttpsUrlIP() + ":" + getCabHttpsUrlPROT() + "/v1/profiles/all/friends/v2";
	}

	public String getAppUpdate() {
		return appUpdate;
	}

	// 获取版本检测URL
	public String getAppUpdateUri() {
		return this.getAppUpdate() + "/OUS/webService/checkVersion.action";
	}

	public String getBINDEMAIL_URL() {
		return "http://" + getPORTAL_IP() + ":" + getPORTAL_Port()
				+ getPORTAL_CONTEXT() + "/GetBindEmailLinkServlet";
	}

	public String getBINDPHONE_URL() {
		return "http://" + getPORTAL_IP() + ":" + getPORTAL_Port()
				+ getPORTAL_CONTEXT() + "/BindMobileServlet";
	}

	public String getCAB_CABServer_IP() {
		return CAB_CABServer_IP;
	}

	public String getCAB_CABServer_Port() {
		return CAB_CABServer_Port;
	}

	public String getCAB_DSServer_IP() {
		return CAB_DSServer_IP;
	}

	public String getCAB_DSServer_Port() {
		return CAB_DSServer_Port;
	}

	public String getCabHttpsUrlIP() {
		return cabHttpsUrlIP;
	}

	public String getCabHttpsUrlPROT() {
		return cabHttpsUrlPROT;
	}

	public String getCabHttpUrlIp() {
		return cabHttpUrlIp;
	}

	public String getCabHttpUrlPort() {
		return cabHttpUrlPort;
	}

	public String getCabSyncUrl() {
		return cabSyncUrl;
	}

	public String getChangeServSubURL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/openIntf/ISubExt/changeServSub";
	}

	public String getChangeServSubURL_HTTPS() {
		return "https://" + getRifHttpsIP() + ":" + getRifHttpsPORT()
				+ "/richlifeApp/openIntf/ISubExt/changeServSub";
	}

	public String getCHARGEINFO_URL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/devapp/IUser";
	}

	public String getCHARGEINFO_URL_HTTPS() {
		return "https://" + getRifHttpsIP() + ":" + getRifHttpsPORT()
				+ "/richlifeApp/devapp/IUser";
	}

	/**
	 * Uses the portal host and port but not PORTAL_CONTEXT, unlike the servlet URLs.
	 * getREGISTERACCOUNT_URL also leaves the context out.
	 */
	public String getCHECKUPDATE_URL() {
		return "http://" + getPORTAL_IP() + ":" + getPORTAL_Port() + "/cab/update.do";
	}

	public String getCountryCode() {
		return countryCode;
	}

	/**
	 * The query string is part of the returned value, so a caller adding parameters must join them
	 * with an ampersand, not a question mark.
	 */
	public String getCreateContactsUrl(){
		return "http://" + getCabHttpUrlIp() + ":" + getCabHttpUrlPort() + "/v1/contacts/me?ER=0";
	}

	public String getCreateContactsUrlHttps() {
		return "https://" + getCabHttpsUrlIP() + ":" + getCabHttpsUrlPROT() + "/v1/contacts/me?ER=0";
	}

	public String getDeleteAllContactsUrl(){
		return "http://" + getCabHttpUrlIp() + ":" + getCabHttpUrlPort() + "/v1/contacts/me/all?DelMode=0";
	}

	public String getDeleteAllContactsUrlHttps(){
		return "https://" + getCabHttpsUrlIP() + ":" + getCabHttpsUrlPROT() + "/v1/contacts/me/all?DelMode=0";
	}

	public String getDELETECONTACTFROMGROUPS_URL() {
		return "http://" + getCAB_CABServer_IP() + ":" + getCAB_CABServer_Port() + "/v1/contactlists/me/del/";
	};

	public String getDELETECONTACTGROUP_URL() {
		return "http://" + getCAB_CABServer_IP() + ":" + getCAB_CABServer_Port() + "/v1/contactlists/me/del/multi?DelMode=0";
	};

	public String getDeleteContactsUrl(){
		return "http://" + getCabHttpUrlIp() + ":" + getCabHttpUrlPort() + "/v1/contacts/me/del/multi?DelMode=0";
	}

	public String getDeleteContactsUrlHttps() {
		return "https://" + getCabHttpsUrlIP() + ":" + getCabHttpsUrlPROT() + "/v1/contacts/me/del/multi?DelMode=0";
	}

	// 删除单条短信
	public String getDeleteMsgFromService() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/devapp/IMessage";
	}

	/**
	 * Returns the same URL as getADDEMAILACCOUNT_URL, getMODIFYEMAILINFO_URL and
	 * getSETTINGEMAILINFO_URL, among others.
	 */
	public String getDELETEUSEREMAIL_URL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/openIntf/IEmailMgt/notifyModUserServiceInfo";
	}

	/**
	 * Logs the full URL through LogUtil.e and then returns it. Apart from the log, the result
	 * equals getHTTPSGETDYNCPASSWD_URL.
	 */
	public String getDYNCPASSWD_URL() {
		LogUtil.e("AASManager", "getDYNCPASSWD_URL :"+"https://" + getAAS_IP_HTTPS() + ":" + getAAS_Port_HTTPS()+"/tellin/getDyncPasswd.do");
		return "https://" + getAAS_IP_HTTPS() + ":" + getAAS_Port_HTTPS() + "/tellin/getDyncPasswd.do";
	}

	public String getEasyLoginPort() {
		return EASY_LOGIN_PORT;
	}

	public String getEMAIL4_MSISDN() {
		return EMAIL4_MSISDN;
	}

	public String getEMAIL4_WELCOME() {
		return EMAIL4_WELCOME;
	}

	public String getEmailServerInfo_Https_URL() {
		return "https://" + getRifHttpsIP() + ":" + getRifHttpsPORT()
				+ "/richlifeApp/devapp/IServiceMgt";
	}

	public String getEmailServerInfo_URL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/devapp/IServiceMgt";
	}

	/**
	 * getModifyVibration_URL returns this same ICall URL.
	 */
	public String getFireWallRuleURL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/devapp/ICall";
	}

	/**
	 * Returns the value fixed at construction or by the last setFRIEND_INVITE call.
	 * getINVITE_FRIEND returns the same field.
	 */
	public String getFRIEND_INVITE() {
		return FRIEND_INVITE;
	}

	public String getGDLink_USERS() {
		return "http://" + getCAB_CABServer_IP() + ":"
				+ getCAB_CABServer_Port() + "/v1/GDlinks/all";
	}

	public String getGET_ALL_FRIENDS_MEMOS() {
		return "http://" + getCAB_CABServer_IP() + ":" + getCAB_CABServer_Port()
				+ "/v1/friendmemos/get/all";
	}

	/**
	 * PageStartIndex is fixed at 1 and RstMode at 0 in the returned string.
	 */
	public String getGETALLCONTACT_URL() {
		return "http://" + getCAB_CABServer_IP() + ":" + getCAB_CABServer_Port() + "/v1/contacts/me/get/all?PageStartIndex=1&RstMode=0";
	};

	public String getGETALLCONTACTACCOUNT_URL() {
		return "http://" + getCAB_CABServer_IP() + ":"+ getCAB_CABServer_Port()
				+ "/v1/contacts/user/me/get/all";
	}

	// 返回url
	public String getGETALLCONTACTGROUP_URL() {
		return "http://" + getCAB_CABServer_IP() + ":" + getCAB_CABServer_Port() + "/v1/contactlists/me/all?RstMode=1";
	};

	// 获取联系人的URl
	public String getGETALLCONTACTLGUID_URL() {
		// Reads the device id on every call and appends it without URL encoding. A null id would
		// become the text null in the query through Java string concatenation.
		return "http://" + getCAB_CABServer_IP() + ":" + getCAB_CABServer_Port() + "/v1/contacts/ids/me/get/all?DeviceID=" + RalroVikDroid.getDeviceId_2();
	};

	public String getGETALLCONTACTUSERID_URL() {
		return "http://" + getCAB_CABServer_IP() + ":"+ getCAB_CABServer_Port() + "/v1/contacts/user/me/get/all";
	};

	public String getGetBlackListURL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/openIntf/ISubExt/getBlackList";
	}

	// 获取联系人详细信息的URL
	public String getGETCONTACTSLGUID_URL() {
		// Same device-id query as getGETALLCONTACTLGUID_URL, but on the multi path instead of the
		// all path.
		return "http://" + getCAB_CABServer_IP() + ":" + getCAB_CABServer_Port() + "/v1/contacts/ids/me/get/multi?DeviceID=" + RalroVikDroid.getDeviceId_2();
	};

	public String getGETFRIENDCONTACTID_URL() {
		return "http://" + getCAB_CABServer_IP() + ":"+ getCAB_CABServer_Port()
				+ "/v1/accounts/user/contact/me/get/multi";
	}

	// 获取大会话短信
	public String getGetUniMsgURL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/devapp/IMessage";
	}

	/**
	 * Returns the same URL as getGETFRIENDCONTACTID_URL.
	 */
	public String getGETUSERACCOUNTS_URL() {
		return "http://" + getCAB_CABServer_IP() + ":"+ getCAB_CABServer_Port()
				+ "/v1/accounts/user/contact/me/get/multi";
	};

	public String getGooglePlacesUrl() {
		return googlePlacesUrl;
	}

	public String getHttpsAddMsgServiceURL() {
		return "https://" + getRifHttpsIP() + ":" + getRifHttpsPORT()
				+ "/richlifeApp/openIntf/IRichMsgMgt/notifyModUserInfo";
	}

	public String getHttpsDeleteMsgFromService() {
		return "https://" + getRifHttpsIP() + ":" + getRifHttpsPORT()
				+ "/richlifeApp/devapp/IMessage";
	}

	public String getHttpsGetBlackListURL() {
		return "https://" + getRifHttpsIP() + ":" + getRifHttpsPORT()
				+ "/richlifeApp/openIntf/ISubExt/getBlackList";
	}

	public String getHTTPSGETDYNCPASSWD_URL() {
		return "https://" + getAAS_IP_HTTPS() + ":" + getAAS_Port_HTTPS()
				+ "/tellin/getDyncPasswd.do";
	}

	public String getHttpsGetUniMsgURL() {
		return "https://" + getRifHttpsIP() + ":" + getRifHttpsPORT()
				+ "/richlifeApp/devapp/IMessage";
	}

	public String getHttpsIUploadAndDownloadURL() {
		return "https://" + getRifHttpsIP() + ":" + getRifHttpsPORT()
				+ "/richlifeApp/devapp/IUploadAndDownload";
	}

	public String getHTTPSLOGIN_URL() {
		return "https://" + getAAS_IP_HTTPS() + ":" + getAAS_Port_HTTPS()
				+ "/tellin/login.do";
	}

	public String getHttpsModifyEmailServiceStatusURL() {
		return "https://" + getRifHttpsIP() + ":" + getRifHttpsPORT()
				+ "/richlifeApp/openIntf/IEmailMgt/notifyModUserInfo";
	}

	public String getHttpsModifyServiceInfoURL() {
		return "https://" + getRifHttpsIP() + ":" + getRifHttpsPORT()
				+ "/richlifeApp/openIntf/IRichMsgMgt/notifyModUserServiceInfo";
	}

	public String getHttpsModifyServiceStatusURL() {
		return "https://" + getRifHttpsIP() + ":" + getRifHttpsPORT()
				+ "/richlifeApp/openIntf/IRichMsgMgt/notifyModUserInfo";
	}

	/**
	 * Https twin of getOSE_URL. Both point at the saes_MGFAuth.IAuth service path.
	 */
	public String getHTTPSOSE_URL() {
		return "https://" + getRifHttpsIP() + ":" + getRifHttpsPORT()
				+ "/richlifeApp/devapp/saes_MGFAuth.IAuth";
	}

	public String getHttpsPullEmailURL() {
		return "https://" + getRifHttpsIP() + ":" + getRifHttpsPORT()
				+ "/richlifeApp/openIntf/IEmail/pullEmail";
	}

	public String getHttpsQueryEmailServiceStatusURL() {
		return "https://" + getRifHttpsIP() + ":" + getRifHttpsPORT()
				+ "/richlifeApp/openIntf/IEmailMgt/queryUserSubscription";
	}

	/**
	 * 用户的短信业务订制情况
	 */
	public String getHttpsQueryMsgServiceStatusURL() {
		return "https://" + getRifHttpsIP() + ":" + getRifHttpsPORT()
				+ "/richlifeApp/openIntf/IRichMsgMgt/queryUserSubscription";
	}

	public String getHttpsQueryServiceInfoURL() {
		return "https://" + getRifHttpsIP() + ":" + getRifHttpsPORT()
				+ "/richlifeApp/openIntf/IRichMsgMgt/queryUserServiceInfo";
	}

	public String getHttpsSendEmailURL() {
		return "https://" + getRifHttpsIP() + ":" + getRifHttpsPORT()
				+ "/richlifeApp/openIntf/IEmail/sendEmail";
	}

	/**
	 * Same IMessage path as getHttpsDeleteMsgFromService and getHttpsGetUniMsgURL, so all three
	 * return one string.
	 */
	public String getHttpsSendSMSURL() {
		return "https://" + getRifHttpsIP() + ":" + getRifHttpsPORT()
				+ "/richlifeApp/devapp/IMessage";
	}

	public String getHttpsSetBlackListURL() {
		return "https://" + getRifHttpsIP() + ":" + getRifHttpsPORT()
				+ "/richlifeApp/openIntf/ISubExt/setBlackList";
	}

	public String getHttpsSnsUrl() {
		return httpsSnsUrl;
	}

	/**
	 * getHttpsUniMsgInfoByIDURL returns this same extIntf string.
	 */
	public String getHttpsUniMsgByIDURL() {
		return "https://" + getRifHttpsIP() + ":" + getRifHttpsPORT()
				+ "/richlifeApp/extIntf/IMessage";
	}

	public String getHttpsUniMsgInfoByIDURL() {
		return "https://" + getRifHttpsIP() + ":" + getRifHttpsPORT()
				+ "/richlifeApp/extIntf/IMessage";
	}

	public String getHttpsUserPackageInfo() {
		return "https://" + getRifHttpsIP() + ":" + getRifHttpsPORT()
				+ "/richlifeApp/devapp/IUser";
	}

	public String getHTTPSVERIFYDYNCPASSWD_URL() {
		return "https://" + getAAS_IP_HTTPS() + ":" + getAAS_Port_HTTPS()
				+ "/tellin/verifyDyncPasswd.do";
	}

	public String getHttpsWebSendMMSURL() {
		return "https://" + getRifHttpsIP() + ":" + getRifHttpsPORT()
				+ "/richlifeApp/openIntf/IRichMsg/webSendMms";
	}

	public String getINVITE_FRIEND() {
		return FRIEND_INVITE;
	}

	public String getIServiceMgtURL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/devapp/IServiceMgt";
	}

	public String getIUploadAndDownloadURL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/devapp/IUploadAndDownload";
	}

	public String getLOGIN_RESET_URL() {
		return "https://" + getAAS_IP_HTTPS() + ":" + getAAS_Port_HTTPS()
				+ "/tellin/retrievePassword.do";
	}

	/**
	 * Logs before returning, like getDYNCPASSWD_URL. The value equals getHTTPSLOGIN_URL.
	 */
	public String getLOGIN_URL() {
		LogUtil.e("AASManager", "getLOGIN_URL :"+"https://" + getAAS_IP_HTTPS() + ":" + getAAS_Port_HTTPS()+"/tellin/login.do");
		return "https://" + getAAS_IP_HTTPS() + ":" + getAAS_Port_HTTPS() + "/tellin/login.do";
	}

	public String getLOGOUT_HTTPS_URL() {
		return "https://" + getAAS_IP_HTTPS() + ":" + getAAS_Port_HTTPS()
				+ "/tellin/logout.do";
	}

	/**
	 * Same value as getLOGOUT_HTTPS_URL.
	 */
	public String getLOGOUT_TURL() {
		return "https://" + getAAS_IP_HTTPS() + ":" + getAAS_Port_HTTPS()
				+ "/tellin/logout.do";
	}

	public String getMemBankServerHost() {
		return MemBank_Server_Host;
	}

	public String getMemBankServerIP() {
		return MemBank_Server_IP;
	}

	public String getMemBankServerSyncUrl() {
		return MemBank_Server_SyncUrl;
	}

	public String getMODIFYEMAILINFO_HTTPS_URL() {
		return "https://" + getRifHttpsIP() + ":" + getRifHttpsPORT()
				+ "/richlifeApp/openIntf/IEmailMgt/notifyModUserServiceInfo";
	}

	public String getMODIFYEMAILINFO_URL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/openIntf/IEmailMgt/notifyModUserServiceInfo";
	}

	public String getModifyEmailServerInfo_URL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/openIntf/IEmailMgt/notifyModUserServiceInfo";
	}

	public String getModifyEmailServiceStatusURL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/openIntf/IEmailMgt/notifyModUserInfo";
	}

	public String getMODIFYNEWMSGINFO_URL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/openIntf/IEmailMgt/notifyModUserInfo";
	}

	public String getMODIFYPASSWORD_URL() {
		// The only AAS builder that inserts getAAS_CONTEXT between the port and the path. With the
		// defaults it ends in :15020/tellin/pcmodifyPWD.do.
		return "https://" + getAAS_IP_HTTPS() + ":" + getAAS_Port_HTTPS() + getAAS_CONTEXT()
				+ "/pcmodifyPWD.do";
	}

	public String getModifyServiceInfoURL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/openIntf/IRichMsgMgt/notifyModUserServiceInfo";
	}

	public String getModifyServiceStatusURL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/openIntf/IRichMsgMgt/notifyModUserInfo";
	}

	public String getModifyVibration_URL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/devapp/ICall";
	}

	public String getMOVECONTACTBETWEENGROUPS_URL() {
		return "http://" + getCAB_CABServer_IP() + ":" + getCAB_CABServer_Port() + "/v1/contactlists/me/";
	};

	public String getMultiProfilesUrl(){
		return "http://" + getCabHttpUrlIp() + ":" + getCabHttpUrlPort() + "/v1/profiles/retrieve/multi?RstMode=1";
	}

	public String getMultiProfilesUrlHttps() {
		return "https://" + getCabHttpsUrlIP() + ":" + getCabHttpsUrlPROT() + "/v1/profiles/retrieve/multi?RstMode=1";
	}

	public String getONEBOX_IP() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port();
	}

	public String getOSE_IP() {
		return OSE_IP;
	}

	public String getOSE_Port() {
		return OSE_Port;
	}

	public String getOSE_URL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/devapp/saes_MGFAuth.IAuth";
	}

	public String getPassword() {
		return password;
	}

	public String getPORTAL_CONTEXT() {
		return PORTAL_CONTEXT;
	}

	public String getPORTAL_IP() {
		return PORTAL_IP;
	}

	public String getPORTAL_IP_HTTPS() {
		return PORTAL_IP_HTTPS;
	}

	public String getPORTAL_Port() {
		return PORTAL_Port;
	}

	public String getPullEmailURL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/openIntf/IEmail/pullEmail";
	}

	public String getQueryEmailServerInfo_Https_URL() {
		return "https://" + getRifHttpsIP() + ":" + getRifHttpsPORT()
				+ "/richlifeApp/openIntf/IEmailMgt/queryUserServiceInfo";
	}

	public String getQueryEmailServerInfo_URL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/openIntf/IEmailMgt/queryUserServiceInfo";
	}

	public String getQueryEmailServiceStatusURL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/openIntf/IEmailMgt/queryUserSubscription";
	}

	public String getQueryMsgServiceStatusURL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/openIntf/IRichMsgMgt/queryUserSubscription";
	}

	public String getQueryServiceInfoURL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/openIntf/IRichMsgMgt/queryUserServiceInfo";
	}

	// 查询业务包的URL
	public String getQuerySubPkgURL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/openIntf/ISub/getServiceInfo";
	}

	/**
	 * Queries services by area on the portal servlet context, while getQuerySubPkgURL goes to the
	 * OSE host.
	 */
	public String getQuerySubPkgURL2() {
		return "http://" + getPORTAL_IP() + ":" + getPORTAL_Port()
				+ getPORTAL_CONTEXT() + "/getServiceInfoByArea";
	}

	/**
	 * Email-management variant. It returns the same string as getQueryEmailServerInfo_URL and
	 * getUSERALLEMAILINFO_URL.
	 */
	public String getQueryUserServiceInfoURL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/openIntf/IEmailMgt/queryUserServiceInfo";
	}

	public String getREGISTERACCOUNT_URL() {
		return "http://" + getPORTAL_IP() + ":" + getPORTAL_Port()
				+ "/ClientReg";
	}

	public String getREGISTERACCOUNT_URL_HTTPS() {
		// Contains no port, so the https default port 443 applies unless PORTAL_IP_HTTPS itself
		// includes one. It also leaves out PORTAL_CONTEXT.
		return "https://" + getPORTAL_IP_HTTPS() + "/ClientReg";
	}

	public String getRESETPASSWORD_URL() {
		return "http://" + getPORTAL_IP() + ":" + getPORTAL_Port()
				+ getPORTAL_CONTEXT() + "/ResetPasswdServlet";
	}

	public String getRifHttpsIP() {
		return rifHttpsIP;
	}

	public String getRifHttpsPORT() {
		return rifHttpsPORT;
	}

	public String getSEARCH_ALL_FRIENDS(){
		return "http://" + getCAB_CABServer_IP() + ":"+ getCAB_CABServer_Port() + "/v1/profiles/all/friends?RstMode=3";
	}

	public String getSEARCH_MY_PROFILES(){
		return "http://" + getCabHttpUrlIp() + ":" + getCabHttpUrlPort() + "/v1/profiles/me";
	}

	public String getSEARCH_MY_PROFILESHttps() {
		return "https://" + getCabHttpsUrlIP() + ":" + getCabHttpsUrlPROT() + "/v1/profiles/me";
	}

	public String getSEARCH_OTHER_USER(){
		// Ends with a slash, so anything appended becomes the next path segment under profiles.
		return "http://" + getCabHttpUrlIp() + ":" + getCabHttpUrlPort() + "/v1/profiles/";
	}

	public String getSEARCH_POSSIBLE_USER(){
		return "http://" + getCAB_CABServer_IP() + ":" + getCAB_CABServer_Port() + "/v1/profiles/all/suggest?RstMode=1";
	}

	public String getSEARCH_USERS() {
		return "http://" + getCAB_CABServer_IP() + ":"+ getCAB_CABServer_Port() + "/v1/profiles/all";
	}

	public String getSendEmailURL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/openIntf/IEmail/sendEmail";
	}

	public String getSendFaxURL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/devapp/IMessage";
	}

	public String getSendMMSURL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/openIntf/IRichMsg/webSendMms";
	}

	/**
	 * getDeleteMsgFromService, getGetUniMsgURL and getSendFaxURL return this same IMessage URL.
	 */
	public String getSendSMSURL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/devapp/IMessage";
	}

	public String getSET_FRIEND_MEMOS() {
		return "http://" + getCAB_CABServer_IP() + ":"+ getCAB_CABServer_Port()
				+ "/v1/friendmemos";
	}

	public String getSetBlackListURL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/openIntf/ISubExt/setBlackList";
	}

	public String getSETMEGAFONALIAS_URL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/openIntf/IEmailMgt/notifyModUserServiceInfo";
	}

	public String getSETTINGEMAILINFO_URL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/openIntf/IEmailMgt/notifyModUserServiceInfo";
	}

	/**
	 * Chooses the base on every call from the HttpUtil.snsIsHttps flag, so changing that flag
	 * switches later results without touching this object.
	 */
	public String getSNSUri() {
		return HttpUtil.snsIsHttps?httpsSnsUrl:SNSUri;
	}

	public String getSYNC_ADDR() {
		return "http://" + getCAB_DSServer_IP() + ":"+ getCAB_DSServer_Port() + "/sync";
	}

	public String getTOKENREFRESH_URL() {
		return "https://" + getAAS_IP_HTTPS() + ":" + getAAS_Port_HTTPS()
				+ "/tellin/authTokenRefresh.do";
	}

	public String getUmsUsersHeadUrl(){
		return "http://" + getCabHttpUrlIp() + ":" + getCabHttpUrlPort() + "/v1/contacts/ids/user/me/get/all?DeviceID=" + (RalroVikDroid.getDeviceId_2());
	}

	/**
	 * Returns only the scheme, host and port of the cab http pair, which is the prefix of
	 * getUmsUsersHeadUrl, for joining with a path.
	 */
	public String getUmsUsersHeadUrlSuffix(){
		return "http://" + getCabHttpUrlIp() + ":" + getCabHttpUrlPort();
	}

	public String getUNBINDPHONE_URL() {
		return "http://" + getPORTAL_IP() + ":" + getPORTAL_Port()
				+ getPORTAL_CONTEXT() + "/UnBindMobileServlet";
	}

	// 获取大会话短信
	public String getUniMsgByIDURL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/extIntf/IMessage";
	}

	public String getUniMsgInfoByIDURL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/extIntf/IMessage";
	}

	public String getUNREGISTERACCOUNT_URL() {
		return "http://" + getPORTAL_IP() + ":" + getPORTAL_Port()
				+ getPORTAL_CONTEXT() + "/UserUnRegisterServlet";
	}

	public String getUPDATE_MY_PROFILES(){
		return "http://" + getCabHttpUrlIp() + ":" + getCabHttpUrlPort() + "/v1/profiles/me";
	}

	public String getUPDATE_MY_PROFILESHttps() {
		return "https://" + getCabHttpsUrlIP() + ":" + getCabHttpsUrlPROT() + "/v1/profiles/me";
	}

	public String getUPDATECONTACTGROUP_URL() {
		return "http://" + getCAB_CABServer_IP() + ":" + getCAB_CABServer_Port() + "/v1/contactlists/me";
	};

	public String getUpdateContactsUrl(){
		return "http://" + getCabHttpUrlIp() + ":" + getCabHttpUrlPort() + "/v1/contacts/me";
	}

	public String getUpdateContactsUrlHttps(){
		return "https://" + getCabHttpsUrlIP() + ":" + getCabHttpsUrlPROT() + "/v1/contacts/me";
	}

	public String getUSERALLEMAILINFO_HTTPS_URL() {
		return "https://" + getRifHttpsIP() + ":" + getRifHttpsPORT()
				+ "/richlifeApp/openIntf/IEmailMgt/queryUserServiceInfo";
	}

	public String getUSERALLEMAILINFO_URL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/openIntf/IEmailMgt/queryUserServiceInfo";
	}

	public String getUsername() {
		return username;
	}

	public String getUserPackageInfo() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/devapp/IUser";
	}

	/**
	 * Equals getHttpsUserPackageInfo and getCHARGEINFO_URL_HTTPS, since all three use the rif pair
	 * with the devapp IUser path.
	 */
	public String getUserPackageInfo_HTTPS() {
		return "https://" + getRifHttpsIP() + ":" + getRifHttpsPORT()
				+ "/richlifeApp/devapp/IUser";
	}

	public String getUserProfilesByAccountUrl() {
		return "http://" + getCabHttpUrlIp() + ":" + getCabHttpUrlPort() + "/v1/profiles/get/multi";
	}

	public String getUserProfilesByAccountUrlHttps(){
		return "https://" + getCabHttpsUrlIP() + ":" + getCabHttpsUrlPROT() + "/v1/profiles/get/multi";
	}

	public String getVERIFYDYNCPASSWD_URL() {
		return "https://" + getAAS_IP_HTTPS() + ":" + getAAS_Port_HTTPS()
				+ "/tellin/verifyDyncPasswd.do";
	}

	public String getWebSendMMSURL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/openIntf/IRichMsg/webSendMms";
	}

	/**
	 * Uses the IRichMsgMgt queryUserServiceInfo path, so it returns the same URL as
	 * getQueryServiceInfoURL.
	 */
	public String getWhiteListURL() {
		return "http://" + getOSE_IP() + ":" + getOSE_Port()
				+ "/richlifeApp/openIntf/IRichMsgMgt/queryUserServiceInfo";
	}

	public String getXMPP_HOST() {
		return XMPP_HOST;
	}

	public int getXMPP_PORT() {
		return XMPP_PORT;
	}

	/**
	 * Affects only getMODIFYPASSWORD_URL, because no other builder reads the context.
	 */
	public void setAAS_CONTEXT(String aAS_CONTEXT) {
		AAS_CONTEXT = aAS_CONTEXT;
	}

	/**
	 * Writes a static field through an instance method, so every SettingManager object sees the
	 * change, including one installed later by setOnlyInstance.
	 */
	public void setAAS_IP(String aAS_IP) {
		AAS_IP = aAS_IP;
	}

	public void setAAS_IP_HTTPS(String aAS_IP_HTTPS) {
		AAS_IP_HTTPS = aAS_IP_HTTPS;
	}

	public void setAAS_Port(String aAS_Port) {
		AAS_Port = aAS_Port;
	}

	public void setAAS_Port_HTTPS(String aAS_Port_HTTPS) {
		AAS_Port_HTTPS = aAS_Port_HTTPS;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setAppUpdate(String appUpdate) {
		this.appUpdate = appUpdate;
	}

	public void setCAB_CABServer_IP(String cAB_CABServer_IP) {
		CAB_CABServer_IP = cAB_CABServer_IP;
	}

	public void setCAB_CABServer_Port(String cAB_CABServer_Port) {
		CAB_CABServer_Port = cAB_CABServer_Port;
	}

	public void setCAB_DSServer_IP(String cAB_DSServer_IP) {
		CAB_DSServer_IP = cAB_DSServer_IP;
	}

	public void setCAB_DSServer_Port(String cAB_DSServer_Port) {
		CAB_DSServer_Port = cAB_DSServer_Port;
	}

	/**
	 * Logs the new value through LogUtil.i before storing it. The setters for the rif pair and for
	 * the portal host and port do the same.
	 */
	public void setCabHttpsUrlIP(String cabHttpsUrlIP) {
		LogUtil.i("SettingManager", " cabHttpsUrlIP = " + cabHttpsUrlIP);
		this.cabHttpsUrlIP = cabHttpsUrlIP;
	}

	public void setCabHttpsUrlPROT(String cabHttpsUrlPROT) {
		LogUtil.i("SettingManager", " cabHttpsUrlPROT = " + cabHttpsUrlPROT);
		this.cabHttpsUrlPROT = cabHttpsUrlPROT;
	}

	public void setCabHttpUrlIp(String cabHttpUrlIp) {
		this.cabHttpUrlIp = cabHttpUrlIp;
	}

	public void setCabHttpUrlPort(String cabHttpUrlPort) {
		this.cabHttpUrlPort = cabHttpUrlPort;
	}

	public void setCabSyncUrl(String cabSyncUrl) {
		this.cabSyncUrl = cabSyncUrl;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setEMAIL4_MSISDN(String eMAIL4MSISDN) {
		EMAIL4_MSISDN = eMAIL4MSISDN;
	}

	public void setEMAIL4_WELCOME(String eMAIL4WELCOME) {
		EMAIL4_WELCOME = eMAIL4WELCOME;
	}

	/**
	 * Overrides the link built at construction. getFRIEND_INVITE and getINVITE_FRIEND both return
	 * this value until the next call.
	 */
	public void setFRIEND_INVITE(String fRIEND_INVITE) {
		FRIEND_INVITE = fRIEND_INVITE;
	}

	public void setGooglePlacesUrl(String googlePlacesUrl) {
		this.googlePlacesUrl = googlePlacesUrl;
	}

	public void setHttpsSnsUrl(String httpsSnsUrl) {
		this.httpsSnsUrl = httpsSnsUrl;
	}

	/**
	 * Every http richlifeApp builder, getONEBOX_IP and getOSE_URL read this host on their next
	 * call.
	 */
	public void setOSE_IP(String oSE_IP) {
		OSE_IP = oSE_IP;
	}

	public void setOSE_Port(String oSE_Port) {
		OSE_Port = oSE_Port;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPORTAL_CONTEXT(String pORTAL_CONTEXT) {
		PORTAL_CONTEXT = pORTAL_CONTEXT;
	}

	/**
	 * Static field: this updates the portal host for every instance, but an existing FRIEND_INVITE
	 * keeps the host it was built with.
	 */
	public void setPORTAL_IP(String pORTAL_IP) {
		LogUtil.i("SettingManager", " pORTAL_IP = " + pORTAL_IP);
		PORTAL_IP = pORTAL_IP;
	}

	public void setPORTAL_IP_HTTPS(String pORTAL_IP_HTTPS) {
		PORTAL_IP_HTTPS = pORTAL_IP_HTTPS;
	}

	public void setPORTAL_Port(String pORTAL_Port) {
		LogUtil.i("SettingManager", " pORTAL_Port = " + pORTAL_Port);
		PORTAL_Port = pORTAL_Port;
	}

	public void setRifHttpsIP(String rifHttpsIP) {
		LogUtil.i("SettingManager", " rifHttpsIP = " + rifHttpsIP);
		this.rifHttpsIP = rifHttpsIP;
	}

	public void setRifHttpsPORT(String rifHttpsPORT) {
		LogUtil.i("SettingManager", " rifHttpsPORT = " + rifHttpsPORT);
		this.rifHttpsPORT = rifHttpsPORT;
	}

	public void setSNSUri(String sNSUri) {
		SNSUri = "http://" + sNSUri;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Writes the same public field that other code may also assign directly.
	 */
	public void setXMPP_HOST(String xMPP_HOST) {
		XMPP_HOST = xMPP_HOST;
	}

	/**
	 * Stores any int as given. No port range check is made here.
	 */
	public void setXMPP_PORT(int xMPP_PORT) {
		XMPP_PORT = xMPP_PORT;
	}

}
