/*
 * Builds the request bodies and URLs that the package screens send to servers: XML strings for
 * ordering a package, querying a user's monthly packages and switching a service's default
 * package, and query-string URLs for listing packages and for adding or removing one. Each method
 * is static and keeps no state between calls. Each reads the current user from the AASManager
 * singleton, and some also read the phone from the stored MyProfileDbHelper profile and hosts and
 * ports from SettingManager, so a user must be logged in before any call. Values are placed into
 * the XML text as given.
 */
package com.ralrovik.ums.more.packageset.logic.action;

import android.net.Uri;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.model.UserInfoModel;
import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.MyProfileDbHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Description：业务套餐类报文封装类
 */
public class PackageXMLBuilder {

	/**
	 * Number of leading characters dropped from the user account to form rcsUserID.
	 */
	private static final int THREE = 3;
	private static final int SEVEN = 7;

	/**
	 * 描述：订购业务套餐报文
	 * 
	 * @return String
	 */
	public static String sendUpdateSubPkgInfo(String pkgID) {
		StringBuffer sendStr = new StringBuffer();
		UserInfoModel user = AASManager.getInstence().getUserInfo();
		sendStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>");
		sendStr.append("<updateSubPkg>");
		sendStr.append("<rcsUserID>");
		// The account loses its first three characters here, so a ten-character account yields its
		// last seven; an account shorter than three characters makes substring throw
		// StringIndexOutOfBoundsException.
		sendStr.append(user.getUserAccount().substring(THREE));
		sendStr.append("</rcsUserID>");
		sendStr.append("<outerName>mobile</outerName>");
		// Each request carries exactly one package: the list length and the count are both fixed
		// at 1.
		sendStr.append("<pkgInfoList length=\"1\">");
		sendStr.append("<PkgInfo>");
		sendStr.append("<pkgID>");
		sendStr.append(pkgID);
		sendStr.append("</pkgID>");
		sendStr.append("<count>1</count>");
		sendStr.append("</PkgInfo>");
		sendStr.append("</pkgInfoList>");
		sendStr.append("</updateSubPkg>");
		return sendStr.toString();

	}

	/**
	 * Returns a GET URL, not XML, for listing the packages offered to the account. The host comes
	 * from the user's portal URL, or from the AAS IP setting when that is null or empty. The
	 * account comes from the stored profile and goes into the query without URL encoding.
	 */
	public static String sendQuerySubPkgInfo() {
		StringBuffer sendStr = new StringBuffer();
		String ip = AASManager.getInstence().getUserInfo().getPortalUrl();
		String phone = MyProfileDbHelper.getInstance(RalroVikDroid.getContext())
				.queryMyprofile().getUserAccount();
		if (StringUtil.isNullOrEmpty(ip)) {
			ip = SettingManager.getInstance().getAAS_IP();
		}
		LogUtil.d("log", " pack Ip : " + ip);
		// 去掉 "http://" 或 "https://" 前缀
		String scheme = "http://";
		if (ip.startsWith("https://")) {
			scheme = "https://";
			ip = ip.substring("https://".length());
		} else if (ip.startsWith("http")) {
			ip = ip.substring(SEVEN);
		}
		UserInfoModel user = AASManager.getInstence().getUserInfo();
		String token = scheme + ip
				+ "/megafonc03/ClientGetSerInfoByArea?account=" + phone
				+ "&type=0&flag=2&token=" + user.getToken();
		LogUtil.d("log", " pack query url built for : " + ip);
		sendStr.append(token);
		return sendStr.toString();

	}

	/**
	 * 描述：查询用户包月套餐报文
	 * 
	 * @return String
	 */
	public static String sendQueryUserPkgInfo() {
		StringBuffer sendStr = new StringBuffer();
		UserInfoModel user = AASManager.getInstence().getUserInfo();
		sendStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
		sendStr.append("<getOrderation>");
		sendStr.append("<user>");
		// Unlike sendUpdateSubPkgInfo, this sends the full account without dropping any
		// characters.
		sendStr.append(user.getUserAccount());
		sendStr.append("</user>");

		sendStr.append("<type>0</type></getOrderation>");
		return sendStr.toString();
	}

	/**
	 * 业务套餐：切换主服务默认套餐报文（订购）
	 * 
	 * @return String
	 */
	public static String sendChangeServSub(String newServiceID) {
		StringBuffer sendStr = new StringBuffer();
		UserInfoModel user = AASManager.getInstence().getUserInfo();
		sendStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sendStr.append("<root>");
		// userID and oldService are sent as empty elements; only the account and the new service
		// ID carry values, and activeFlag is always 1.
		sendStr.append("<userID>");
		sendStr.append("</userID>");
		sendStr.append("<account>");
		sendStr.append(CountryCodeUtil.getCountryCodeNumber(user
				.getUserAccount()));
		sendStr.append("</account>");
		sendStr.append("<oldService>");
		sendStr.append("</oldService>");
		sendStr.append("<newService>");
		sendStr.append("<newServiceItem>");
		sendStr.append(newServiceID);
		sendStr.append("</newServiceItem>");
		sendStr.append("</newService>");
		sendStr.append("<activeFlag>1</activeFlag>");
		sendStr.append("</root>");
		return sendStr.toString();
	}

	/**
	 * 描述：生成订购或退订套餐的 https 请求地址
	 * 
	 * @return String
	 */
	public static String changePackgeHttps(String packId, boolean isDelete) {
		String token;
		// Password and phone go through Uri.encode so characters such as '+', '&' or spaces cannot
		// split or alter the query parameters; packId and the date are inserted as they are.
		String password = Uri.encode(AASManager.getInstence().getUserInfo().getPasswd());
		String phone = Uri.encode(MyProfileDbHelper.getInstance(RalroVikDroid.getContext())
				.queryMyprofile().getUserAccount());
		// Today's date in the device's default time zone, written as two-digit day, two-digit
		// month and four-digit year joined by dots.
		SimpleDateFormat formate = new SimpleDateFormat("dd.MM.yyyy");
		String date = formate.format(new Date());
		// The two branches differ only in the parameter name: PACKS_TO_APPEND adds the package and
		// PACKS_TO_DELETE removes it. Both send the date as DATES_TO_APPEND.
		if (!isDelete) {
			token = "https://"
					+ SettingManager.getInstance().getRifHttpsIP()
					+ ":"
					+ SettingManager.getInstance().getRifHttpsPORT()
					+ "/richlifeApp/openIntf/ISub/subPkg4Self?PASSWORD="
					+ password
					+ "&CHANNEL=WWW&SUBSCRIBER_MSISDN="
					+ phone
					+ "&PACKS_TO_APPEND="
					+ packId
					+ "&DATES_TO_APPEND=" + date;
		} else {
			token = "https://"
					+ SettingManager.getInstance().getRifHttpsIP()
					+ ":"
					+ SettingManager.getInstance().getRifHttpsPORT()
					+ "/richlifeApp/openIntf/ISub/subPkg4Self?PASSWORD="
					+ password
					+ "&CHANNEL=WWW&SUBSCRIBER_MSISDN="
					+ phone
					+ "&PACKS_TO_DELETE="
					+ packId
					+ "&DATES_TO_APPEND=" + date;
		}
		// Only the package ID and mode are logged; the URL, which contains the password, is not.
		LogUtil.d("log", " pack id : " + packId + " delete : " + isDelete);
		return token;
	}

	/**
	 * Builds the same URL as changePackgeHttps, from the same settings, parameters and date.
	 */
	public static String changePackge(String packId, boolean isDelete) {
		String token;
		String password = Uri.encode(AASManager.getInstence().getUserInfo().getPasswd());
		String phone = Uri.encode(MyProfileDbHelper.getInstance(RalroVikDroid.getContext())
				.queryMyprofile().getUserAccount());
		SimpleDateFormat formate = new SimpleDateFormat("dd.MM.yyyy");
		String date = formate.format(new Date());
		if (!isDelete) {
			token = "https://"
					+ SettingManager.getInstance().getRifHttpsIP()
					+ ":"
					+ SettingManager.getInstance().getRifHttpsPORT()
					+ "/richlifeApp/openIntf/ISub/subPkg4Self?PASSWORD="
					+ password
					+ "&CHANNEL=WWW&SUBSCRIBER_MSISDN="
					+ phone
					+ "&PACKS_TO_APPEND="
					+ packId
					+ "&DATES_TO_APPEND=" + date;
		} else {
			token = "https://"
					+ SettingManager.getInstance().getRifHttpsIP()
					+ ":"
					+ SettingManager.getInstance().getRifHttpsPORT()
					+ "/richlifeApp/openIntf/ISub/subPkg4Self?PASSWORD="
					+ password
					+ "&CHANNEL=WWW&SUBSCRIBER_MSISDN="
					+ phone
					+ "&PACKS_TO_DELETE="
					+ packId
					+ "&DATES_TO_APPEND=" + date;
		}
		LogUtil.d("log", " pack id : " + packId + " delete : " + isDelete);
		return token;
	}
}
