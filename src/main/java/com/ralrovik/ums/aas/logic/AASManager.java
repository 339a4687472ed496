/*
 * Singleton client for the account server. Each action builds an XML or query-string request,
 * sends it on a new background thread through HttpUtil or HttpsUtil (chosen by
 * HttpUtil.isTLSNeed), pulls a result code out of the reply, and reports through
 * handleActionSuccess or handleActionFailure to the caller's ActionHandlerListener. A successful
 * login replaces the shared userInfo, copies the server addresses in the reply into
 * SettingManager, and starts a repeating heartbeat that refreshes the token or falls back to a
 * full login. Logout, token refresh, password change and the unbind request all read that same
 * userInfo, so a login must have succeeded first, or the login database must hold a current user
 * for getUserInfo to refill from. The class also keeps a per-contact map of contacts with a number
 * accepted by CountryCodeUtil, and a cached list of account types read from the login database.
 */
package com.ralrovik.ums.aas.logic;

import android.content.pm.PackageManager;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.model.UserInfoModel;
import com.ralrovik.ums.aas.model.UserLoginHistoryInfo;
import com.ralrovik.ums.aas.utils.LoginUtils;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.more.blackmanag.logic.parser.OSEXMLParse;
import com.ralrovik.ums.more.setting.logic.parser.DeleteClientResultXMLParserHandler;
import com.ralrovik.ums.more.setting.logic.parser.GetAuthMultipleFlagResultXMLParserHandler;
import com.ralrovik.ums.more.setting.logic.parser.UpdateClientResultXMLParserHandler;
import com.ralrovik.ums.more.setting.logic.parser.Verify4SettingResultXMLParserHandler;
import com.ralrovik.ums.more.setting.model.GetTrustedListXML;
import com.ralrovik.ums.more.setting.model.TrustClientInfo;
import com.ralrovik.ums.more.setting.ui.TrustedDevicesActivity;
import com.ralrovik.ums.sns.utils.SnsIcoUtils;
import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.DecodeUtil;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.LoginDBHelper;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.syncml.logic.MainMenuAction;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Extends BaseAction, whose inherited handleActionSuccess, handleActionFailure and catchException
 * deliver every result below. Implements ActionHandlerListener so that logins started by the
 * heartbeat can report back to this same instance.
 */
public class AASManager extends BaseAction implements ActionHandlerListener {

	public static final String REGISTPASSWD = "registPasswd";
	public static final String REGISTACCOUT = "registAccount";
	/**
	 * Created lazily by getInstence. The constructor is private, so every caller shares this one
	 * object and all of its session fields.
	 */
	private static AASManager onlyInstance = null;
	public static final String TAG = "AASManager";

	/**
	 * If first login account is true; if not false
	 */
	public boolean accountFirstLogin = false;

	public boolean firstLoginSetResouce = false;

	public boolean hasDuplicatedContacts = false;
	/**
	 * Heartbeat
	 */
	private Timer heartBeatTimer;
	/**
	 * Each login run reads this once into a local copy. When it is true, a successful login still
	 * stores its data, but it starts no heartbeat and calls no listener.
	 */
	private boolean userStoped = false;
	/**
	 * Shared session model. Each login parse replaces it wholesale, getUserInfo refills it and the
	 * heartbeat's token refresh changes it in place. The request builders and the heartbeat read
	 * it from their own threads.
	 */
	private UserInfoModel userInfo = new UserInfoModel();
	private boolean isLoginSucceedField = false;
	/**
	 * volatile because login() sets it on the caller's thread, the worker's finally block clears
	 * it, and isLoging() may be read from any thread.
	 */
	private volatile boolean isLogingField = false;

	/**
	 * The four social ids below are filled lazily by their getters from SnsIcoUtils and can be
	 * overridden through the setters.
	 */
	private String facebookUserId = null;
	private String twitterUserId = null;
	private String vkUserId = null;
	private String odUserId = null;

	private boolean isLoginMainframeField = false;

	private boolean isNeedAASInMainframeField = false;

	private String cabHttpsUrl = null;
	private String rifHttpsUrl = null;

	private boolean isBootAutoLogin = false;

	private int launchAction = 0;

	private boolean isServiceStarted = false;
	private List<String> accountTypeList = null;

	/**
	 * Lets actionFailure show the network-lost toast only once in a row. actionFailure clears it
	 * after showing the toast, and each successful login or token refresh sets it again.
	 */
	private boolean isRefreshTokenToast = true;

	/**
	 * Maps a contact's people id, written as decimal text, to 1 when the contact has a number
	 * accepted by CountryCodeUtil.isRalroVikNumber and to 0 otherwise. checkRalroVikUser writes it
	 * and both isRalroVikUser overloads read it, so a ConcurrentHashMap is used for reads without
	 * a lock.
	 */
	private Map<String, Integer> ralroVikUserMap = new ConcurrentHashMap<String, Integer>();
	private AASManager() {
	}

	/**
	 * Synchronized so that two threads making the first call at the same moment end up with the
	 * same instance.
	 */
	public static synchronized AASManager getInstence() {
		if (onlyInstance == null) {
			onlyInstance = new AASManager();
		}
		return onlyInstance;
	}

	public boolean isNeedAASInMainframe() {
		return isNeedAASInMainframeField;
	}

	public void setNeedAASInMainframe(boolean isNeedAASInMainframe) {
		this.isNeedAASInMainframeField = isNeedAASInMainframe;
	}

	public boolean isLoginSucceed() {
		return this.isLoginSucceedField;
	}

	public void setLoginSucceed(boolean isLoginSucceed) {
		this.isLoginSucceedField = isLoginSucceed;
	}

	public boolean isLoginMainframe() {
		return this.isLoginMainframeField;
	}

	public void setLoginMainframe(boolean isLoginMainframe) {
		this.isLoginMainframeField = isLoginMainframe;
	}

	public boolean isLoging() {
		return this.isLogingField;
	}

	public boolean isBootCompletedAutoLogin() {
		return this.isBootAutoLogin;
	}

	public void setBootCompletedAutoLogin(boolean isAuto) {
		this.isBootAutoLogin = isAuto;
	}

	public int getLaunchAction() {
		return this.launchAction;
	}

	public void setLaunchAction(int action) {
		this.launchAction = action;
	}

	public boolean isIMServiceStarted() {
		return this.isServiceStarted;
	}

	public void setIMServiceStarted(boolean isStarted) {
		this.isServiceStarted = isStarted;
	}

	/**
	 * Returns the cached id. When the cache is null or empty, it asks SnsIcoUtils for the facebook
	 * entry and caches the answer. An empty answer is looked up again on the next call.
	 */
	public String getFacebookUserId() {
		if(StringUtil.isNullOrEmpty(facebookUserId)) {
			facebookUserId = SnsIcoUtils.getInstance(RalroVikDroid.getContext()).getUrlByUserid("facebook");
		}
		return facebookUserId;
	}

	public void setFacebookUserId(String facebookUserId) {
		this.facebookUserId = facebookUserId;
	}

	/**
	 * Same lazy lookup as getFacebookUserId, keyed by twitter.
	 */
	public String getTwitterUserId() {
		if(StringUtil.isNullOrEmpty(twitterUserId)) {
			twitterUserId = SnsIcoUtils.getInstance(RalroVikDroid.getContext()).getUrlByUserid("twitter");
		}
		return twitterUserId;
	}

	public void setTwitterUserId(String twitterUserId) {
		this.twitterUserId = twitterUserId;
	}

	/**
	 * Same lazy lookup as getFacebookUserId, keyed by vkontakte.
	 */
	public String getVkUserId() {
		if(StringUtil.isNullOrEmpty(vkUserId)) {
			vkUserId = SnsIcoUtils.getInstance(RalroVikDroid.getContext()).getUrlByUserid("vkontakte");
		}
		return vkUserId;
	}

	public void setVkUserId(String vkUserId) {
		this.vkUserId = vkUserId;
	}

	/**
	 * Same lazy lookup as getFacebookUserId, keyed by odnoklassniki.
	 */
	public String getOdUserId() {
		if(StringUtil.isNullOrEmpty(odUserId)) {
			odUserId = SnsIcoUtils.getInstance(RalroVikDroid.getContext()).getUrlByUserid("odnoklassniki");
		}
		return odUserId;
	}

	public void setOdUserId(String odUserId) {
		this.odUserId = odUserId;
	}

	public boolean isUserStoped() {
		return userStoped;
	}

	public void setUserStoped(boolean userStoped) {
		this.userStoped = userStoped;
	}

	/**
	 * Returns the shared model itself, not a copy. When its account or user id is empty, it fills
	 * account, password and user id from the login database's current user. That lets logout, the
	 * heartbeat and the unbind request work after a restart, before any new login. With no current
	 * user in the database, the model comes back unfilled.
	 */
	public final UserInfoModel getUserInfo() {
		if(userInfo != null &&(
				StringUtil.isNullOrEmpty(userInfo.getUserAccount()) ||
				StringUtil.isNullOrEmpty(userInfo.getUserid())
				)) {
			UserLoginHistoryInfo info = LoginDBHelper.getInstance(RalroVikDroid.getContext()).getCurrentUserInfo();
			if(info != null) {
				userInfo.setUserAccount(info.getAccount());
				userInfo.setPasswd(info.getPassword());
				userInfo.setUserId(info.getUserId());
			}
		}

		return userInfo;
	}

	/**
	 * Starts an asynchronous login. The account gets SettingManager's country code in front unless
	 * it already starts with it: with code 7, account 9001234567 becomes 79001234567, while
	 * 79001234567 is sent as is. When account or password is null or empty, the failure is
	 * reported at once on the caller's thread and no request is made.
	 */
	public void login(String userAccount, String passwd, String randomStr,
			ActionHandlerListener listener, ActionTypes actionType) {
		// Raised before the worker starts, so isLoging() already reports true when this call
		// returns. LoginRunnable's finally block clears it, or the invalid-parameter branch below
		// does.
		isLogingField = true;
		String contryCode = SettingManager.getInstance().getCountryCode();

		if (!StringUtil.isNullOrEmpty(userAccount)&&!StringUtil.isNullOrEmpty(passwd)) {
			String account;
			if (!userAccount.startsWith(contryCode)) {
				account = contryCode
						+ userAccount;
			} else {
				account = userAccount;
			}

			XmppManager.getInstance().FileLog(
					"AASManager LOGIN start>>>> actionType is " + actionType);
			RalroVikDroid.printCurrentActionTime("LOGIN start:", System.currentTimeMillis());
			new Thread(new LoginRunnable(account, passwd, randomStr,
					actionType, listener)).start();
		} else {
			handleActionFailure(actionType,
					ErrorTypes.ERROR_PARAMETER_INVALID, "", listener);
			isLogingField = false;
		}
	}

	/**
	 * Password retrieval. An empty account fails synchronously with ERROR_PARAMETER_INVALID under
	 * RESET_PASSWORD. Otherwise LoginPasswordRunnable sends the request, and its result arrives
	 * under the same action type.
	 */
	public void loginPassword(String userAccount, ActionHandlerListener listener) {
		if (StringUtil.isNullOrEmpty(userAccount)) {
			handleActionFailure(ActionTypes.RESET_PASSWORD,
					ErrorTypes.ERROR_PARAMETER_INVALID, "", listener);
		} else {
			new Thread(new LoginPasswordRunnable(userAccount,ActionTypes.RESET_PASSWORD, listener)).start();
		}
	}


	/**
	 * Asks the server for the device's account number on a new thread. LoginGetAccount reduces the
	 * answer to its last ten characters before passing it to the listener.
	 */
	public void loginAccount( ActionHandlerListener listener) {
		new Thread(new LoginGetAccount(ActionTypes.GET_ACCOUNT,
				listener)).start();
	}

	/**
	 * The result arrives under MODIFY_PASSWORD from ModifyPasswordThread, which sends the body
	 * built by getModifyparameter.
	 */
	public void modifyPassword(String oldPassword, String newPassword,
			ActionHandlerListener listener) {
		new Thread(new ModifyPasswordThread(oldPassword, newPassword,
				ActionTypes.MODIFY_PASSWORD, listener)).start();
	}

	/**
	 * @param oldPass
	 *            old password
	 * @param newPass
	 *            new password
	 * @return parameter string
	 */
	public String getModifyparameter(String oldPass, String newPass) {
		// Reads the account from the userInfo field directly, not through getUserInfo, so no
		// database refill happens here. Both passwords are sent only as SHA256_Encode digests, and
		// usertype is fixed at 0.
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<root>");
		xml.append("<user>"+userInfo.getUserAccount()
				+ "</user>");
		xml.append("<usertype>0</usertype>");
		xml.append("<oldpwd>" + DecodeUtil.SHA256_Encode(oldPass) + "</oldpwd>");
		xml.append("<newpwd>" + DecodeUtil.SHA256_Encode(newPass) + "</newpwd>");
		xml.append("</root>");
		return xml.toString();
	}
	
	/**
	 * Starts GetDyncPasswdRunnable. The caller picks the action type that is reported back,
	 * together with the five request values.
	 */
	public void getDyncPasswd(ActionHandlerListener listener,
			ActionTypes actiontype, String randomStr, String mode, String reqType, String msisdn, String aaaPasswd) {
		new Thread(new GetDyncPasswdRunnable(listener, actiontype, randomStr, mode, reqType, msisdn, aaaPasswd)).start();
	}
	
	/**
	 * All five values go in as given. A null becomes the text null through string concatenation,
	 * and nothing is hashed or escaped here.
	 */
	public String getDyncPasswdRequestParameter(String randomStr, String mode, String reqType, String msisdn, String aaaPasswd) {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<root>");
		xml.append("<random>"+ randomStr + "</random>");
		xml.append("<mode>" + mode + "</mode>");
		xml.append("<reqType>" + reqType + "</reqType>");
		xml.append("<msisdn>" + msisdn + "</msisdn>");
		xml.append("<aaaPasswd>" + aaaPasswd + "</aaaPasswd>");
		xml.append("</root>");
		return xml.toString();
	}
	
	/**
	 * Counterpart of getDyncPasswd for checking a received code. VerifyDyncPasswdRunnable reports
	 * the result under the caller's action type.
	 */
	public void verifyDyncPasswd(ActionHandlerListener listener,
			ActionTypes actiontype, String secinfo, String reqType, String pwd, String msisdn, String aaaPasswd) {
		new Thread(new VerifyDyncPasswdRunnable(listener, actiontype, secinfo, reqType, pwd, msisdn, aaaPasswd)).start();
	}
	
	/**
	 * Unlike the request for a code, the caller supplies secinfo and the code itself in pwd. Both
	 * are inserted unchanged.
	 */
	public String getVerifyPasswdRequestParameter(String secinfo, String reqType, String pwd, String msisdn, String aaaPasswd) {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<root>");
		xml.append("<secinfo>"+ secinfo + "</secinfo>");
		xml.append("<reqType>" + reqType + "</reqType>");
		xml.append("<pwd>" + pwd + "</pwd>");
		xml.append("<msisdn>" + msisdn + "</msisdn>");
		xml.append("<aaaPasswd>" + aaaPasswd + "</aaaPasswd>");
		xml.append("</root>");
		return xml.toString();
	}
	
	/**
	 * SAX-parses the whole reply with DyncPasswdResultXMLParserHandler and returns the status text
	 * it collected. Both dynamic-password runnables use it. Malformed XML surfaces as
	 * SAXException, which their catch blocks report.
	 */
	public String parseDyncPasswdResult(String responseStr)
			throws ParserConfigurationException, SAXException, IOException {
		StringReader read = new StringReader(responseStr);
		InputSource source = new InputSource(read);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		DyncPasswdResultXMLParserHandler parserHandler = new DyncPasswdResultXMLParserHandler();
		xr.setContentHandler(parserHandler);
		xr.parse(source);
		return parserHandler.getParsedStatus();
	}

	/**
	 * First clears the stored third-party service accounts on the caller's thread. Then, on a
	 * worker thread, it sends a logout with the current session values. stopTimerBeat sits outside
	 * the try, so the heartbeat stops after the request whatever the outcome, exceptions included.
	 */
	public void logout(ActionHandlerListener listener) {
		final ActionTypes curAction = ActionTypes.LOGOUT;
		final ActionHandlerListener logoutListener = listener;

		ThirdServiceUserAccountDbHelper.getInstance(null).clear();

		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean iscollectOrPush = false;
				String responseStr = "";
				try {
					String url = "";
					LogUtil.d(TAG, "LOGOUT");
					// Plain HTTP uses getLOGOUT_TURL and TLS mode uses getLOGOUT_HTTPS_URL. Both
					// bodies come from getUserInfo, so a restarted app still logs out the user
					// stored in the database.
					if(!HttpUtil.isTLSNeed) {
						url = SettingManager.getInstance().getLOGOUT_TURL();
						iscollectOrPush = false;
						responseStr = HttpUtil.AASRequest(iscollectOrPush, url,
								getLogoutRequestParameter(getUserInfo()), 5000, 1000);
					} else {
						url = SettingManager.getInstance().getLOGOUT_HTTPS_URL();
						responseStr = HttpsUtil.AASRequest(iscollectOrPush, url,
								getLogoutRequestParameter(getUserInfo()), 5000, 5000);
					}
					LogUtil.e(TAG, responseStr);
					LogUtil.d(TAG, "LOGOUT RETURN(" + responseStr + ")");
					// contains checks only the bare word; the extraction then assumes an opening
					// and a closing return tag exist. For a reply whose return element holds 0,
					// pos points at the opening tag and sub starts just after it. resultCode is
					// then the text before the closing tag, here 0. Without a closing tag,
					// substring throws, and the catch reports that through catchException.
					if (responseStr.contains("return")) {
						int pos = responseStr.indexOf("<return>");
						String sub = responseStr
								.substring(pos + "<return>".length());
						String resultCode = sub.substring(0, sub
								.indexOf("</return>"));
						// Only the exact text 0 counts as success. Any other code is forwarded as
						// the failure message with ERROR_SERVER_EXCEPTION.
						if (resultCode.equals("0")) {
							handleActionSuccess(curAction, null, logoutListener);
						} else {
							handleActionFailure(curAction,
									ErrorTypes.ERROR_SERVER_EXCEPTION,
									resultCode, logoutListener);
						}
					} else {
						handleActionFailure(curAction,
								ErrorTypes.ERROR_SERVER_EXCEPTION, null,
								logoutListener);
					}
				} catch (Exception e) {
					LogUtil.e(TAG, "aas logout exception: ", e);
					catchException(curAction, e, logoutListener);
				}
				stopTimerBeat();
			}
		}).start();
	}

	/**
	 * Builds the logout body from the model's account (sent as msisdn), user id, token and login
	 * id, taken as they stand.
	 */
	private String getLogoutRequestParameter(UserInfoModel userInfoModel) {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<root>");
		xml.append("<msisdn>" + userInfoModel.getUserAccount() + "</msisdn>");
		xml.append("<userid>" + userInfoModel.getUserid() + "</userid>");
		xml.append("<token>" + userInfoModel.getToken() + "</token>");
		xml.append("<loginid>" + userInfoModel.getLoginId() + "</loginid>");
		xml.append("</root>");
		return xml.toString();
	}

	/**
	 * userType and resetType are written into the XML as plain numbers. ResetPasswordThread
	 * reports under RESET_PASSWORD.
	 */
	public void resetPassword(String userinfo, int userType, int resetType,
			ActionHandlerListener listener) {
		new Thread(new ResetPasswordThread(userinfo, userType, resetType,
				ActionTypes.RESET_PASSWORD, listener)).start();
	}

	/**
	 * @param userInfoStr
	 *            user information
	 * @param usertype
	 *            user type
	 * @param resettype
	 *            reset type
	 * @return parameter string
	 */
	private String getResetParamaterStr(String userInfoStr, int usertype,
			int resettype) {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<root>");
		xml.append("<user>"+userInfoStr + "</user>");
		xml.append("<userType>"+usertype + "</userType>");
		xml.append("<resetType>"+resettype + "</resetType>");
		xml.append("</root>");
		return xml.toString();
	}

	public void bindEmail(String emaiAddress, ActionHandlerListener listener) {
		new Thread(new BindEmailThread(emaiAddress, ActionTypes.BIND_EMAIL,
				listener)).start();
	}

	/**
	 * The account comes from the model passed in. BindEmailThread fetches that model through
	 * getUserInfo, so a database refill can happen first.
	 */
	private String getBindEmailParameterStr(String emailAdd,
			UserInfoModel userInfoModel) {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<root>");
		xml.append("<account>"+userInfoModel.getUserAccount() + "</account>");
		xml.append("<emailAddr>"+emailAdd + "</emailAddr>");
		xml.append("</root>");
		return xml.toString();
	}

	/**
	 * Sends the account as userID together with the password held in the model. LoginRunnable
	 * stores that password after a successful login, and getUserInfo can refill it from the
	 * database.
	 */
	private String getUnbindPhoneParameterStr(UserInfoModel userInfoModel) {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<root>");
		xml.append("<userID>" + userInfoModel.getUserAccount() + "</userID>");
		xml.append("<passwd>" + userInfoModel.getPasswd() + "</passwd>");
		xml.append("</root>");
		return xml.toString();
	}


	/**
	 * RegisterRunnable sends nickname and password as form fields. On success the listener
	 * receives them back joined by a semicolon.
	 */
	public void registerAccount(String nickname, String password,
			String invateCode, ActionHandlerListener listener) {
		new Thread(
				new RegisterRunnable(nickname, password, invateCode,
						ActionTypes.REGISTE_ACCOUNT, listener)).start();
	}

	/**
	 * Unlike the other actions, this runs the HTTP request on the caller's thread and blocks until
	 * HttpUtil returns. The reply is parsed only when a listener was given. The retCode extraction
	 * works like logout's return extraction, and any exception, including a missing tag, goes to
	 * catchException.
	 */
	public void unregisterAccount(ActionHandlerListener listener) {
		final ActionTypes curAction = ActionTypes.UNREGISTE_ACCOUNT;
		final ActionHandlerListener unregListener = listener;
		try {
			String responseStr = HttpUtil.AASRequest(true, SettingManager
					.getInstance().getUNREGISTERACCOUNT_URL(),
					getUnbindPhoneParameterStr(getUserInfo()));
			if (unregListener != null) {

				int pos = responseStr.indexOf("<retCode>");
				String sub = responseStr.substring(pos + "<retCode>".length());
				String resultCode = sub.substring(0, sub.indexOf("</retCode>"));
				if (resultCode.equals("0")) {
					handleActionSuccess(curAction, null, unregListener);
				} else {
					handleActionFailure(curAction,
							ErrorTypes.ERROR_SERVER_EXCEPTION, resultCode,
							unregListener);
				}
			}
		} catch (Exception e) {
			catchException(curAction, e, unregListener);
		}
	}

	/**
	 * start heartbeat timer to refresh token
	 */
	private void startTimerBeat() {
		// Cancels any running heartbeat first, so each successful login leaves exactly one timer
		// in heartBeatTimer.
		stopTimerBeat();
		heartBeatTimer = new Timer();
		// Default lifetime in seconds. It is used when the model's expire time is missing or not a
		// number, because the empty catch below leaves it in place.
		long expirdtime = 3600;

		try {
			expirdtime = Long.parseLong(getUserInfo().getExpireTime());
		} catch (Exception e) {
		}
		// Aims to refresh two minutes before a third of the lifetime has passed, in milliseconds,
		// dividing by 3 first as integers. For 3600 s: 3600/3*1000 - 120000 = 1080000 ms, which is
		// 18 minutes. For 300 s: 100000 - 120000 = -20000, so the fallback below applies.
		long period = expirdtime / 3 * 1000 - 120000;
		// Any lifetime below 363 s gives zero or less here; for example 362/3 is 120, and 120*1000
		// - 120000 = 0. The fallback then uses a third of the lifetime: 300 s gives 300*1000/3 =
		// 100000 ms. Its max with 1 keeps the period positive for a lifetime of 0 or less, because
		// Timer rejects a non-positive period.
		if (period <= 0) {
			// short-lived token: refresh at a third of its lifetime
			period = Math.max(expirdtime * 1000 / 3, 1);
		}
		// The first refresh comes after one period and then repeats every period. At fixed rate,
		// runs that fell behind are made up in quick succession rather than skipped.
		heartBeatTimer.scheduleAtFixedRate(new HeartbeatTast(), period,
				period);
	}

	/**
	 * Runs one heartbeat about a second from now on its own Timer. The finally block cancels that
	 * Timer after the single run so its thread can end, and heartBeatTimer is left untouched.
	 */
	public void startTime() {
		final Timer timer = new Timer();
		timer.schedule(new HeartbeatTast() {
			@Override
			public void run() {
				try {
					super.run();
				} finally {
					timer.cancel();
				}
			}
		}, 1000);

	}

	/**
	 * Writes a RefreshToken log entry only when LogUtil.DEBUG is on. Calendar.MONTH counts from
	 * zero, hence the +1. The fields are not zero-padded, so 9:05:03 prints as 9:5:3.
	 */
	private void storeRefreshToken(String prefix) {
		if (LogUtil.DEBUG) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			int second = calendar.get(Calendar.SECOND);
			String currentTime = year + "-" + month + "-" + day + " " + hour
					+ ":" + minute + ":" + second;
			LogUtil.storeLog("RefreshToken", prefix + " " + currentTime);
		}
	}

	/**
	 * stop heartbeat
	 */
	public void stopTimerBeat() {
		// Does nothing when no timer is set. Nulling the field lets the next startTimerBeat start
		// from a clean state.
		if (heartBeatTimer != null) {
			heartBeatTimer.cancel();
			heartBeatTimer = null;
		}
	}

	/**
	 * Binds an e-mail address to the current account over plain HTTP, with the first AASRequest
	 * flag true. The reply is examined only when a listener was supplied.
	 */
	public class BindEmailThread implements Runnable {
		private ActionTypes curAction;
		private String myEmainAdd = null;
		private ActionHandlerListener beListener;

		public BindEmailThread(String emailAdd, ActionTypes actiontype,
				ActionHandlerListener listener) {
			myEmainAdd = emailAdd;
			curAction = actiontype;
			beListener = listener;
		}

		@Override
		public void run() {
			try {
				String responseStr = "";
				responseStr = HttpUtil.AASRequest(true, SettingManager
						.getInstance().getBINDEMAIL_URL(),
						getBindEmailParameterStr(myEmainAdd, getUserInfo()));
				// handle result
				if (beListener != null) {
					// A reply without the word retCode is a server exception with no message. With
					// it, 0 means success, and any other code is forwarded as the message.
					if (responseStr.contains("retCode")) {
						int pos = responseStr.indexOf("<retCode>");
						String sub = responseStr.substring(pos
								+ "<retCode>".length());
						String resultCode = sub.substring(0, sub
								.indexOf("</retCode>"));
						if (resultCode.equals("0")) {
							handleActionSuccess(curAction, null, beListener);
						} else {
							handleActionFailure(curAction,
									ErrorTypes.ERROR_SERVER_EXCEPTION, resultCode, beListener);
						}
					} else {
						handleActionFailure(curAction,
								ErrorTypes.ERROR_SERVER_EXCEPTION, null, beListener);
					}
				}
			} catch (Exception e) {
				catchException(curAction, e, beListener);
			}
		}
	}

	public void checkVersion(String version, String language, String type,
			ActionHandlerListener listener) {
		new Thread(new UpdateVersionThread(version, language, type,
				ActionTypes.CHECK_UPDATE, listener)).start();

	}

	/**
	 * 该类被启动以后会直接开始检查版本更新,根据服务器端传回来的字符串转换为json格式的数据进行处理
	 *
	 */
	public class UpdateVersionThread implements Runnable {
		private String version;
		private String language;
		private String type;
		private ActionTypes curAction;
		private ActionHandlerListener upListener;

		public UpdateVersionThread(String version, String language,
				String type, ActionTypes actiontype,
				ActionHandlerListener listener) {
			this.version = version;
			this.language = language;
			this.type = type;
			this.curAction = actiontype;
			this.upListener = listener;
		}

		@Override
		public void run() {
			LogUtil.i(TAG, "check version run");
			try {
				// The query string is appended to the check-update URL after a question mark. For
				// example, version 2.1, language en and type 1 give
				// cversion=2.1&clanguage=en&cType=1.
				String requestParameterStr = "cversion=" + version
						+ "&clanguage=" + language + "&cType=" + type;
				String responseStr = HttpUtil
						.sendUpdateRequest(SettingManager.getInstance()
								.getCHECKUPDATE_URL()
								+ "?" + requestParameterStr);
				LogUtil.i(
						TAG,
						SettingManager.getInstance().getCHECKUPDATE_URL()
								+ "?" + requestParameterStr);
				LogUtil.i(TAG, responseStr == null ? "NULL" : responseStr);
				if (!StringUtil.isNullOrEmpty(responseStr)) {
					// The body has to be a JSON object. Non-JSON text throws JSONException, and
					// the catch below turns that into ERROR_SERVER_EXCEPTION.
					JSONObject versionInfo = new JSONObject(responseStr);
					if (versionInfo.has("resCode")) {
						String resCode = versionInfo.getString("resCode");
						// resCode 0000 is success. When isUpdate is Y, the message becomes
						// updateTipInfo and updateURL joined by a semicolon. Otherwise success is
						// reported with a null message.
						if ("0000".equals(resCode)) {
							String isUpdate = versionInfo.getString("isUpdate");
							String msg = null;
							if ("Y".equals(isUpdate)) {
								String updateTipInfo = versionInfo
										.getString("updateTipInfo");
								String updateURL = versionInfo
										.getString("updateURL");
								msg = updateTipInfo + ";" + updateURL;
							}
							if (msg != null)
								LogUtil.i(TAG, msg);
							handleActionSuccess(curAction, msg, upListener);
						} else if ("0001".equals(resCode)) {
							LogUtil.i(TAG, "version is null");
							handleActionFailure(curAction,
									ErrorTypes.ERROR_CVERSION_NULL, null,
									upListener);
						} else if ("0002".equals(resCode)) {
							LogUtil.i(TAG, "version id invalid");
							handleActionFailure(curAction,
									ErrorTypes.ERROR_VERSION_INVALID, null,
									upListener);
						}
					}
				}
			} catch (Exception e) {
				// Every exception here, including a key missing from a 0000 reply, becomes
				// ERROR_SERVER_EXCEPTION with no message; catchException is not used.
				handleActionFailure(curAction,
						ErrorTypes.ERROR_SERVER_EXCEPTION, null, upListener);
			}
		}
	}

	/**
	 * One heartbeat run posts the current token and user id to the refresh URL. A zero login code
	 * in the reply copies the new token into the shared model. Any other result triggers a full
	 * login with a fresh six-character random string and this manager as the listener: an empty
	 * reply, a null parse or a non-zero code. Exceptions such as a network error or a non-numeric
	 * code are reported to this manager as a REFRESH_TOKEN timeout, which leads to the toast in
	 * actionFailure.
	 */
	class HeartbeatTast extends TimerTask {
		@Override
		public void run() {
			try {
				// Goes through getUserInfo so that account and password can be refilled from the
				// login database; the relogin below needs both.
				UserInfoModel userInfoModel = getUserInfo();
				if (userInfoModel != null) {
					boolean refushSuccess = false;
					String responseStr = HttpUtil
							.AASRequest(false, SettingManager.getInstance()
									.getTOKENREFRESH_URL(),
									getRefreshRequestPara(userInfoModel));
					if (!StringUtil.isNullOrEmpty(responseStr)) {
						UserInfoModel model = parseXMLresult(responseStr);
						if (model != null) {
							// parseInt throws on a null or non-numeric code. That exception lands
							// in the catch below rather than taking the relogin path.
							int code = Integer.parseInt(model.getLoginCode());
							if (code == 0) {
								storeRefreshToken("Refresh token successfully at");
								refushSuccess = true;
								// A good refresh re-arms the network toast, so the next failure
								// streak shows it once again.
								isRefreshTokenToast = true;
								userInfoModel.setToken(model.getToken());
							}
						}
					}

					if (!refushSuccess) {
						storeRefreshToken("Refresh token failed. Relogin at");
						String randomStr = StringUtil.randomString(6);
						// The relogin uses the stored account and password; login() adds the
						// country code only if it is missing. On success, LoginRunnable calls
						// startTimerBeat, which cancels the timer running this very task. Timer
						// lets the current run finish and then replaces the timer with a new one.
						login(userInfoModel.getUserAccount(), userInfoModel
								.getPasswd(), randomStr, AASManager.this,
								ActionTypes.LOGIN);
					}
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "aas heart exception: ", e);
				handleActionFailure(
						ActionTypes.REFRESH_TOKEN,
						ErrorTypes.ERROR_HTTP_TIMEOUT, "", AASManager.this);
			}
		}
	}

	/**
	 * fetch the account MSISDN from the server
	 *
	 */
	class LoginGetAccount implements Runnable {
		private ActionTypes curAction;
		private ActionHandlerListener lgListener;

		public LoginGetAccount(ActionTypes actiontype,
				ActionHandlerListener listener) {
			curAction = actiontype;
			lgListener = listener;
		}
		
		@Override
		public void run() {			
			

			try {

				// The URL is built by hand as plain HTTP to the AAS host on the easy-login port,
				// whatever isTLSNeed says.
				String url="http://" + SettingManager.getInstance().getAAS_IP()
						+ ":" + SettingManager.getInstance().getEasyLoginPort() + "/tellin/getmsisdn.do";
				LogUtil.v("enc", "zidonghuoquzhanghao url:"+url);
				
				String responseStr = HttpUtil
						.getInputStreamFromUrlAccount(
								url);
				
				LogUtil.v("enc", "responseStr:"+responseStr);
				
				if (!StringUtil.isNullOrEmpty(responseStr)) {
					// The return and msisdn elements are both cut out by plain index search. A
					// missing closing tag throws, and the catch then reports failure with a null
					// error type.
					int pos = responseStr.indexOf("<return>");
					String sub = responseStr
							.substring(pos + "<return>".length());
					String rt = sub.substring(0, sub
							.indexOf("</return>"));
					
					pos = responseStr.indexOf("<msisdn>");
					sub = responseStr.substring(pos + "<msisdn>".length());
					String msidsn = sub.substring(0, sub
							.indexOf("</msisdn>"));
					
					LogUtil.v("enc", "return:"+rt);
					LogUtil.v("enc", "msidsn:"+msidsn);
					
					// Success keeps only the last ten characters: 12345678901 gives 2345678901. A
					// return of 0 with a number shorter than ten characters fails with a null
					// error type and an empty message.
					if ("0".equals(rt)) {
						LogUtil.v("enc", "return is 0 ");
						if(msidsn.length()>=10){
							String msidsnPart = msidsn.substring(msidsn.length()-10, msidsn.length());
							handleActionSuccess(curAction,msidsnPart,
									lgListener);
						}else{
							LogUtil.v("enc", "return numsize <10 ");
							handleActionFailure(curAction,
									null, "", lgListener);
						}

					} else {
						LogUtil.v("enc", "return is not 0 ");
						handleActionFailure(curAction, null, "",
								lgListener);
					}
				} else {
					LogUtil.i(TAG, " loginGetAccount = null");
					handleActionFailure(curAction, null, "", lgListener);
				}
			} catch (Exception e) {
				handleActionFailure(curAction, null, "", lgListener);
				LogUtil.e("enc", "e.tostring"+e.toString());
			}
		}
	}


	/**
	 * handle retrieve password action
	 *
	 */
	class LoginPasswordRunnable implements Runnable {
		private ActionTypes curAction;
		private ActionHandlerListener lpListener;
		private String account;

		public LoginPasswordRunnable(String account, ActionTypes actiontype,
				ActionHandlerListener listener) {
			this.account = account;
			curAction = actiontype;
			lpListener = listener;
		}

		@Override
		public void run() {
			String responseStr = "";
			try {


				// The body comes from getResetParameter, which carries the account and oprType 3.
				String requestParameterStr = getResetParameter(account);

				// TLS mode targets the HTTPS host and port with AASHTTPSRequest. Otherwise the
				// request goes over plain HTTP to AAS_IP and AAS_Port. Both use the same
				// retrievePassword.do path, with the first flag false.
				if(HttpUtil.isTLSNeed) {

					String url = "https://" + SettingManager.getInstance().getAAS_IP_HTTPS()
							+ ":" + SettingManager.getInstance().getAAS_Port_HTTPS() + "/tellin/retrievePassword.do";
					responseStr = HttpsUtil.AASHTTPSRequest(false, url, requestParameterStr);


				}else {

					String url = "http://" + SettingManager.getInstance().getAAS_IP()
							+ ":" + SettingManager.getInstance().getAAS_Port() + "/tellin/retrievePassword.do";
					responseStr = HttpUtil.AASRequest(false, url, requestParameterStr);


				}

				LogUtil.v("enc", "responseStr:"+responseStr);

				if (!StringUtil.isNullOrEmpty(responseStr)) {
					int pos = responseStr.indexOf("<return>");
					String sub = responseStr
							.substring(pos + "<return>".length());
					String rt = sub.substring(0, sub
							.indexOf("</return>"));//返回0 则成功

					// Success needs the exact text 0. Every failure here, including an empty reply
					// or an exception, carries a null error type and a null message.
					if ("0".equals(rt)) {
						handleActionSuccess(curAction, null,
								lpListener);
					} else {

						handleActionFailure(curAction, null,null,
								lpListener);
					}
				} else {
					handleActionFailure(curAction, null, null, lpListener);
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "aas loginpassword exception: ", e);


				handleActionFailure(curAction, null,null,
						lpListener);

			}
		}
	}
	/**
	 * handle login action
	 *
	 */
	class LoginRunnable implements Runnable {
		private ActionTypes curAction;
		private String account;
		private String password;
		private String randomStr;
		private ActionHandlerListener loginListener;

		public LoginRunnable(String account, String password, String randomStr,
				ActionTypes actiontype, ActionHandlerListener listener) {
			this.account = account;
			this.password = password;
			this.randomStr = randomStr;
			curAction = actiontype;
			loginListener = listener;
		}

		@Override
		public void run() {
			String url = "";
			boolean iscollectOrPush = false;
			String responseStr = "";
			try {
				LogUtil.d(TAG, "LOGIN(" + account + ")" + " curAction: " + curAction);
				// The body carries the digest secinfo from getLoginRequestParameter. The start
				// time recorded next lets printCurrentActionTime log how long the web call took.
				String requestParameterStr = getLoginRequestParameter(account,
						password, randomStr);
				RalroVikDroid.setCurrentAcionTime(System.currentTimeMillis());
				// isTLSNeed switches between the plain login URL with loginAASRequest and the
				// HTTPS login URL with loginAASHTTPSRequest.
				if(!HttpUtil.isTLSNeed){
					url = SettingManager.getInstance().getLOGIN_URL();
					responseStr = HttpUtil.loginAASRequest(
							iscollectOrPush, url, requestParameterStr);
				} else {
					url =  SettingManager.getInstance().getHTTPSLOGIN_URL();
					responseStr = HttpsUtil.loginAASHTTPSRequest(iscollectOrPush,
							url, requestParameterStr);
				}
				LogUtil.e(TAG, "responseStr"+responseStr);
				RalroVikDroid.printCurrentActionTime("LOGIN web: ", System.currentTimeMillis());
				if (!StringUtil.isNullOrEmpty(responseStr)) {
					if (!responseStr.contains("return"))  { // no return node, so the response is encrypted: decrypt it
						// The AES key is the first 16 characters of SHA256_Encode of the password
						// the user entered. A wrong key or a malformed body throws into the catch
						// below.
						responseStr = DecodeUtil.decryptAES(responseStr,
								DecodeUtil.SHA256_Encode(password).substring(0, 16));
						LogUtil.e(TAG, "Login action. Response after decoding is "+ responseStr);
					}

					// Replaces the shared userInfo before the code is checked. From here on, other
					// threads reading getUserInfo see the model from this reply.
					userInfo = parseXMLresult(responseStr);
					if(userInfo != null) {
						LogUtil.d(TAG, "LOGIN RETURN(" + userInfo.getLoginCode() + ")");
					}

					// Snapshot of userStoped, so the heartbeat decision and the listener decision
					// below agree even if setUserStoped runs in between.
					boolean userStopedBoolean = userStoped;
					if (userInfo != null
							&& userInfo.getLoginCode().equals("0")) {
						// The plain password is kept in the model because heartbeat relogins and
						// getUnbindPhoneParameterStr read it from there.
						userInfo.setPasswd(password);

						// Copies the server addresses from this reply into SettingManager and
						// pushes the sync configuration before the listener hears of success. A
						// port that is not a number can throw here; that lands in the catch as a
						// failed login.
						writeSettingManager(userInfo);
						
						// A result of zero or less is only logged. The login still counts as
						// successful.
						int result = LoginDBHelper.getInstance(RalroVikDroid.getContext()).updateUserId(userInfo.getUserid(), account);
						if(result <= 0) {
							LogUtil.e(TAG, "[LoginRunnable]update userid failed.");
						}
						
						// Keeps the in-memory login user from LoginUtils in step with the user id
						// from this reply, when both are present.
						if(LoginUtils.getLoginUser() != null && userInfo.getUserid() != null) {
							LoginUtils.getLoginUser().setUserId(userInfo.getUserid());
						}

						// The heartbeat period is derived from this reply's expire time, which
						// startTimerBeat reads through getUserInfo.
						if (!userStopedBoolean) {
							startTimerBeat();
						}
					}
					// Reached only when the user has not stopped and a listener exists, which
					// includes heartbeat relogins with this manager as listener. The chain maps
					// each known login code to an ErrorTypes value and passes the raw code as the
					// message. Codes not listed fall through to ERROR_UNKNOW. Success also re-arms
					// the network toast and clears the logout flag in LoginUtils.
					if (!userStopedBoolean && loginListener != null) {
						if (userInfo.getLoginCode().equals("0")) {
							LogUtil.v(TAG, curAction.toString());
							isRefreshTokenToast = true;
							handleActionSuccess(curAction, null,
									loginListener);
							LoginUtils.setLogOut(false);
						} else if (userInfo.getLoginCode().equals("200050416")) {
							handleActionFailure(
									curAction,
									ErrorTypes.ERROR_ACCOUNT_REGISTERING,
									userInfo.getLoginCode(), loginListener);
						} else if (userInfo.getLoginCode().equals("200049430")) {
							handleActionFailure(curAction,
									ErrorTypes.ERROR_ACCOUNT_EXCEPTION,
									userInfo.getLoginCode(), loginListener);
						} else if (userInfo.getLoginCode().equals("200049431")) {
							handleActionFailure(curAction,
									ErrorTypes.ERROR_ACCOUNT_EXCEPTION,
									userInfo.getLoginCode(), loginListener);
						} else if (userInfo.getLoginCode().equals("200049432")) {
							handleActionFailure(curAction,
									ErrorTypes.ERROR_ACCOUNT_EXCEPTION,
									userInfo.getLoginCode(), loginListener);
						} else if (userInfo.getLoginCode().equals("200049103")) {
							handleActionFailure(
									curAction,
									ErrorTypes.ERROR_PARAMETER_INVALID,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure> error type is ERROR_PARAMETER_INVALID");
						}else if (userInfo.getLoginCode().equals("200050401")) {
							handleActionFailure(curAction,
									ErrorTypes.ERROR_ACCOUNT_EXCEPTION,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is ERROR_USERNAME_NOT_EXISTS");
						}else if (userInfo.getLoginCode().equals("200059506")) {
							handleActionFailure(curAction,
									ErrorTypes.ERROR_ACCOUNT_NOT_EXISTS,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is ERROR_USERNAME_NOT_EXISTS");
						} else if (userInfo.getLoginCode().equals("200059505")) {

							handleActionFailure(curAction,
									ErrorTypes.ERROR_USERNAME_LOCKED,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is ERROR_USERNAME_LOCKED");

						} else if (userInfo.getLoginCode().equals("200049434")) {

							handleActionFailure(curAction,
									ErrorTypes.ERROR_VERSION_INVALID,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is ERROR_VERSION_INVALID");

						} else if (userInfo.getLoginCode().equals("200059504")) {

							handleActionFailure(curAction,
									ErrorTypes.ERROR_USERNAME_LOCKED,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is 200059504 ERROR_USERNAME_LOCKED");

						} else if (userInfo.getLoginCode().equals("200050405")) {

							handleActionFailure(curAction,
									ErrorTypes.ERROR_BLACKLIST_ACCOUNT,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is 200050405 ERROR_BLACKLIST_ACCOUNT");

						} else if (userInfo.getLoginCode().equals("200050406")) {

							handleActionFailure(curAction,
									ErrorTypes.ERROR_SMSPLUS_LOGIN_FORBID,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is 200050406 ERROR_SMSPLUS_LOGIN_FORBID");

						} else if (userInfo.getLoginCode().equals("200050418")) {

							handleActionFailure(curAction,
									ErrorTypes.ERROR_NO_SGPSWD,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is 200050418 ERROR_NO_SGPSWD");

						} else if (userInfo.getLoginCode().equals("200050419")) {

							handleActionFailure(
									curAction,
									ErrorTypes.ERROR_NO_SGPERMISSION,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is 200050419 ERROR_NO_SGPSWD");

						} else if (userInfo.getLoginCode().equals("200050420")) {

							handleActionFailure(curAction,
									ErrorTypes.ERROR_ACCOUNT_FRIZE,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is 200050420 ERROR_ACCOUNT_FRIZE");

						} else if (userInfo.getLoginCode().equals("200050417")) {

							handleActionFailure(curAction,
									ErrorTypes.ERROR_UMS_FORBID,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is 200050417 ERROR_UMS_FORBID");

						} else if (userInfo.getLoginCode().equals("200049430")) {

							handleActionFailure(curAction,
									ErrorTypes.ERROR_ACCOUNT_EXCEPTION,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is 200049430 ERROR_ACCOUNT_EXCEPTION");

						} else if (userInfo.getLoginCode().equals("200049431")) {

							handleActionFailure(curAction,
									ErrorTypes.ERROR_ACCOUNT_EXCEPTION,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is 200049431 ERROR_ACCOUNT_EXCEPTION");

						} else if (userInfo.getLoginCode().equals("200049432")) {

							handleActionFailure(curAction,
									ErrorTypes.ERROR_ACCOUNT_EXCEPTION,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is 200049432 ERROR_ACCOUNT_EXCEPTION");

						} else if (userInfo.getLoginCode().equals("200050428")) {

							handleActionFailure(curAction,
									ErrorTypes.ERROR_ACCOUNT_NEED_VERIFY,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is 200050428 ERROR_ACCOUNT_EXCEPTION");

						} else {
							handleActionFailure(curAction,
									ErrorTypes.ERROR_UNKNOW,
									userInfo.getLoginCode(), loginListener);
							XmppManager.getInstance().FileLog(
									"AASManager LoginRunnable failure>>>>  ERROR_UNKNOW");
						}
					}
				} else {
					// An empty or null reply is reported as a server exception without a code.
					handleActionFailure(curAction,
							ErrorTypes.ERROR_SERVER_EXCEPTION, null,
							loginListener);
					XmppManager
							.getInstance()
							.FileLog("AASManager LoginRunnable failure>>>> error type is ERROR_SERVER_EXCEPTION");

				}
			} catch (Exception e) {
                LogUtil.e(TAG, "aas loginrunnable exception: ", e);
				catchException(curAction, e, loginListener);
				XmppManager.getInstance().FileLog(
						"AASManager LoginRunnable failure>>>> Exception occured");
			}finally{
				// Cleared on every path, exceptions included, so isLoging() goes back to false
				// when this run ends.
				isLogingField = false;
			}
		}
	}

	/***
	 * modify password :send modify password thread
	 *
	 *
	 */
	public class ModifyPasswordThread implements Runnable {
		private String thisOldPassword;
		private String thisNewPassword;
		private ActionTypes curAction;
		private ActionHandlerListener mpListener;

		public ModifyPasswordThread(String oldPassword, String newPassword,
				ActionTypes actiontype, ActionHandlerListener listener) {
			thisOldPassword = oldPassword;
			thisNewPassword = newPassword;
			curAction = actiontype;
			mpListener = listener;
		}

		@Override
		public void run() {
			try {
				// Plain HTTP through AASRequest with the first flag true; this request does not
				// look at isTLSNeed.
				String responseStr = HttpUtil.AASRequest(true, SettingManager
						.getInstance().getMODIFYPASSWORD_URL(),
						getModifyparameter(thisOldPassword, thisNewPassword));
				if (!StringUtil.isNullOrEmpty(responseStr)) {
					int pos = responseStr.indexOf("<return>");
					String sub = responseStr
							.substring(pos + "<return>".length());
					String resultCode = sub.substring(0, sub
							.indexOf("</return>"));
					LogUtil.v(TAG, resultCode);
					// Any non-zero code is reported as a server exception without the code itself.
					// An exception, such as a missing closing return tag, goes to catchException.
					if (resultCode.equals("0")) {
						handleActionSuccess(curAction, null, mpListener);
					} else {
						handleActionFailure(curAction,
								ErrorTypes.ERROR_SERVER_EXCEPTION, null,
								mpListener);
					}
				} else {
					handleActionFailure(curAction,
							ErrorTypes.ERROR_SERVER_EXCEPTION, null, mpListener);
				}
			} catch (Exception e) {
				catchException(curAction, e, mpListener);
			}
		}
	}

	/**
	 * Registers a new account by form post. Success is judged by isRegSuccess over the raw reply,
	 * not by a single result code.
	 */
	class RegisterRunnable implements Runnable {
		private ActionTypes curAction;
		private String password;
		private String nickname;
		private String invateCode;
		private ActionHandlerListener regListener;

		public RegisterRunnable(String nickname, String password,
				String invateCode, ActionTypes actiontype,
				ActionHandlerListener listener) {
			this.password = password;
			this.nickname = nickname;
			this.invateCode = invateCode;
			curAction = actiontype;
			regListener = listener;
		}
		@Override
		public void run() {
			LogUtil.i(TAG, "regist Thread start");
			LogUtil.i(TAG, "I am here!");
			try {
				String responseStr;

				// TLS mode picks the HTTPS register URL; both variants send the same form body.
				if(HttpUtil.isTLSNeed)
				responseStr = HttpsUtil
						.RegisterRequest(SettingManager.getInstance()
								.getREGISTERACCOUNT_URL_HTTPS(),
								getRegisterParameter(nickname,password));
				else
					responseStr = HttpUtil
							.RegisterRequest(SettingManager.getInstance()
									.getREGISTERACCOUNT_URL(),
									getRegisterParameter(nickname,password));

				LogUtil.i(TAG, "返回的报文:" + responseStr);
				if (isRegSuccess(responseStr)) {

					// The listener gets nickname and password joined by a semicolon: nickname anna
					// and password pw1 give anna;pw1.
					handleActionSuccess(curAction, nickname + ";" + password, regListener);
				} else {
					// A failure has no error type and a fixed code string as its message.
					handleActionFailure(curAction, null, "201110203",
							regListener);
				}
			} catch (Exception e) {
				LogUtil.i(TAG, "异常了啊...");
				LogUtil.e(TAG, "aas register exception: ", e);
				catchException(curAction, e, regListener);
			}
		}


		/**
		 * compress parameter
		 *
		 * @param account
		 *            account
		 * @param pwd
		 *            password
		 * @return compress parameter
		 */
		private String getRegisterParameter(String account,String pwd) {
			// Form body of the shape name=value&pwd=value, with both values appended as given.
			StringBuffer buf = new StringBuffer();

			buf.append("name=").append(account);
			buf.append("&").append("pwd=").append(pwd);
			return buf.toString();

		}

	}

	/***
	 * send reset password thread
	 *
	 *
	 */
	class ResetPasswordThread implements Runnable {
		private String theUserInfo;
		private int theResetType;
		private int theUserType;
		private ActionTypes curAction;
		private ActionHandlerListener rpListener;

		public ResetPasswordThread(String userAccount, int userType,
				int resetType, ActionTypes actiontype,
				ActionHandlerListener listener) {
			theUserInfo = userAccount;
			theResetType = resetType;
			theUserType = userType;
			curAction = actiontype;
			rpListener = listener;
		}

		@Override
		public void run() {
			try {
				String responseStr = HttpUtil.AASRequest(false, SettingManager
						.getInstance().getRESETPASSWORD_URL(),
						getResetParamaterStr(theUserInfo, theUserType,
								theResetType));
				// Needs both a non-empty reply and the word retCode before extracting the retCode
				// element. Otherwise it reports a server exception with no message.
				if (!StringUtil.isNullOrEmpty(responseStr) && responseStr.contains("retCode")) {
					int pos = responseStr.indexOf("<retCode>");
					String sub = responseStr.substring(pos
							+ "<retCode>".length());
					String resultCode = sub.substring(0, sub
							.indexOf("</retCode>"));
					if (resultCode.equals("0")) {
						handleActionSuccess(curAction, null, rpListener);
					} else {
						handleActionFailure(curAction,
								ErrorTypes.ERROR_SERVER_EXCEPTION, resultCode, rpListener);
					}
				} else {
					handleActionFailure(curAction,
							ErrorTypes.ERROR_SERVER_EXCEPTION, null, rpListener);
				}
			} catch (Exception e) {
				catchException(curAction, e, rpListener);
			}
		}
	}

	/**
	 * register according to the solutions
	 * @param response
	 * @return
	 */
	private boolean isRegSuccess(String response) {
		if (response != null) {
				return registerSolution2(response);
		}
		return false;
	}

	/**
	 * judge register success by single dom parse
	 * @param response
	 * @return
	 */
	private boolean registerSolution2(String response) {
		// Success needs all five checks at once: no ERROR tag, empty APPEND_DEPENDENCES,
		// DELETE_DEPENDENCES and COLLISIONS nodes, and no retCode text. isNodeEmpty returns false
		// for an absent node, so a reply missing any of the three nodes counts as a failure.
		boolean haveErrorNode = response.contains("<ERROR>");
		boolean isAppendDependencesEmpty = isNodeEmpty(response, "APPEND_DEPENDENCES");
		boolean isDeleteDependencesEmpty = isNodeEmpty(response, "DELETE_DEPENDENCES");
		boolean isCollisionsEmpty = isNodeEmpty(response, "COLLISIONS");
		boolean haveRetCode = response.contains("retCode");
		if (!haveErrorNode && isAppendDependencesEmpty
				&& isDeleteDependencesEmpty && isCollisionsEmpty
				&& !haveRetCode) {
			return true;
		}
		return false;
	}

	/**
	 * @param response
	 *            the response string returned by register interface
	 * @param nodeName
	 *            the inner string in field named invalid
	 * @return true if it is empty, false if it is not
	 */
	private boolean isNodeEmpty(String response, String nodeName) {
		// A node is empty when the text between its first open tag and first close tag trims to
		// nothing; a COLLISIONS pair around a single space qualifies. The self-closing form
		// checked below also qualifies.
		String startNodeName = "<" + nodeName + ">";
		String endNodeName = "</" + nodeName + ">";
		int startNodeIndex = response.indexOf(startNodeName);
		int endNodeIndex = response.indexOf(endNodeName);
		if (startNodeIndex != -1 /* node exists */&& endNodeIndex != -1) { // node
																			// closes
			String nodeContent = response.substring(startNodeIndex
					+ startNodeName.length(), endNodeIndex);
			try {
				if ("".equals(nodeContent.trim())) {
					return true;
				}
			} catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(),e);
			}
		} else {
			// When the open and close pair is incomplete, only the self-closing form counts as
			// empty. A node that is missing entirely returns false.
			String node = "<" + nodeName + "/>";
			if (response.contains(node)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * send get dyncPasswd thread
	 *
	 *
	 */
	public class GetDyncPasswdRunnable implements Runnable {
		private ActionTypes actionTypes;
		private ActionHandlerListener listener;
		private String randomStr;
		private String mode;
		private String reqType;
		private String msisdn; 
		private String aaaPasswd; 

		public GetDyncPasswdRunnable(ActionHandlerListener listener, ActionTypes action, String randomStr, String mode, String reqType, String msisdn, String aaaPasswd) {
			this.listener = listener;
			actionTypes = action;
			this.randomStr = randomStr;
			this.mode = mode;
			this.reqType = reqType;
			this.msisdn = msisdn;
			this.aaaPasswd = aaaPasswd;
		}

		@Override
		public void run() {
			// The body is built before the try, from the values captured when the runnable was
			// constructed.
			String requestParameterStr = getDyncPasswdRequestParameter(randomStr, mode, reqType, msisdn, aaaPasswd);

			try {
				String responseStr;
				// TLS mode uses the HTTPS dynamic-password URL with AASHTTPSRequest. Both variants
				// pass true as the first flag.
				if(!HttpUtil.isTLSNeed)
					responseStr = HttpUtil
							.AASRequest(true, SettingManager.getInstance().getDYNCPASSWD_URL(),
									requestParameterStr);
				else
					responseStr = HttpsUtil.AASHTTPSRequest(true, SettingManager.getInstance().getHTTPSGETDYNCPASSWD_URL(), requestParameterStr);

				LogUtil.e(TAG, "responseStr:"+responseStr);

				if(!StringUtil.isNullOrEmpty(responseStr)) {
					String status = parseDyncPasswdResult(responseStr);
					// Status 0 is success. Any other parsed status, null included, goes to the
					// listener as the message with no error type.
					if("0".equals(status)) {
						LogUtil.e(TAG, "Success:" + responseStr);
						handleActionSuccess(actionTypes, null, listener);
					} else {
						handleActionFailure(actionTypes, null, status, listener);
					}
				}
			} catch (Exception e) {
                LogUtil.e(TAG, "aas GetDyncPasswdRunnable exception: ", e);
				catchException(actionTypes, e, listener);
				XmppManager.getInstance().FileLog("AASManager GetDyncPasswdRunnable failure>>>> Exception occured");
			}
		}
	}

	/**
	 * compress parameter request
	 * @param username
	 * @param password
	 * @param randomStr
	 * @return requestParameterStr
	 * @throws PackageManager.NameNotFoundException
	 */
	private String getLoginRequestParameter(String username, String password,
			String randomStr) throws PackageManager.NameNotFoundException {
		// The username arrives with the country code already added by login(). getPackageInfo on
		// this app's own package name declares NameNotFoundException; if it is thrown,
		// LoginRunnable's catch reports it.
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<root>");
		xml.append("<user>"+username + "</user>");
		xml.append("<random>"+randomStr + "</random>");
		// Without SG access, secinfo is SHA256_Encode of username + SHA256_Encode(password) +
		// randomStr, so this path sends a digest rather than the password. With isAccessSG set,
		// the password is sent as given.
		if(!HttpUtil.isAccessSG) {
			xml.append("<secinfo>"
					+ DecodeUtil.SHA256_Encode(username
							+ DecodeUtil.SHA256_Encode(password) + randomStr)
					+ "</secinfo>");
		} else {
			xml.append("<secinfo>"+password+"</secinfo>");
		}
		// The version is this app's installed versionName, read on every call.
		xml.append("<version>" + RalroVikDroid.getContext().getPackageManager().getPackageInfo
				(RalroVikDroid.getContext().getPackageName(), 0).versionName+"</version>");
		xml.append("<clienttype>2000000</clienttype>"); // Android Client
		xml.append("<pintype>0</pintype>");
		// usertype comes from the account text through getUserType.
		xml.append("<usertype>" + getUserType(username) + "</usertype>");


		// requestip is the first address getLocalIpAddress accepts, or the text null when it finds
		// none.
		xml.append("<deviceID>" + RalroVikDroid.getTrustClientDeviceId() + "</deviceID>");
		xml.append("<requestip>" + getLocalIpAddress() + "</requestip>");


		xml.append("</root>");
		return xml.toString();

	}

	/***
	 * parse xml result
	 *
	 * @param result
	 * @return UserInfoModel
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	private UserInfoModel parseXMLresult(String result)
			throws ParserConfigurationException, SAXException, IOException {
		// Parses a login or token-refresh reply into a new UserInfoModel with XMLParserHandler.
		// Factory, parser and handler are created on each call, so the login and heartbeat threads
		// share no parser state.
		StringReader read = new StringReader(result);
		InputSource source = new InputSource(read);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		// 创建一个解析xml的对象
		XMLParserHandler parserHandler = new XMLParserHandler();
		// 将解析器关联解析处理器
		xr.setContentHandler(parserHandler);
		// 解析xml
		xr.parse(source);
		// 用具体的属性接受解析的数据。
		return parserHandler.getParsedData();
	}

	/**
	 * The token-refresh body carries only the current token and user id from the given model.
	 */
	private String getRefreshRequestPara(UserInfoModel userInfoModel) {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<root>");
		xml.append("<token>"+userInfoModel.getToken() + "</token>");
		xml.append("<userid>"+userInfoModel.getUserid() + "</userid>");
		xml.append("</root>");
		return xml.toString();
	}

	/**
	 * Password-retrieval body with oprType fixed at 3. LoginPasswordRunnable sends it to
	 * retrievePassword.do.
	 */
	private String getResetParameter(String acvount) {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<root>");
		xml.append("<account>"+acvount + "</account>");
		xml.append("<oprType>3</oprType>");
		xml.append("</root>");
		return xml.toString();
	}


	/**
	 * Walks every interface and every address in enumeration order and returns the first one that
	 * is neither loopback nor link-local. That may be an IPv4 or an IPv6 address. Returns null
	 * when nothing qualifies or the interfaces cannot be listed.
	 */
	public String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
						LogUtil.i(TAG, inetAddress.getHostAddress()
								.toString());
						return inetAddress.getHostAddress()
								.toString();
					}
				}
			}
		} catch (SocketException ex) {
            LogUtil.e(TAG, ex.toString());
		}
		return null;
	}

	/**
	 * retrieve the user type
	 * @param account MSISDN
	 * @return usertype
	 */
	private String getUserType(String account) {
		// The @ test runs first, so an account containing both @ and +86 is typed 2. Otherwise +86
		// anywhere in the text gives 10, and anything else, such as a plain number, gives 0.
		String userType = "";
		if(account.contains("@")) {
			userType = "2";
		} else if(account.contains("+86")) {
			userType = "10";
		} else {
			userType = "0"; // MSISDN
		}
		return userType;
	}
	
	public String getCabHttpsUrl() {
		return cabHttpsUrl;
	}

	public void setCabHttpsUrl(String cabHttpsUrl) {
		this.cabHttpsUrl = cabHttpsUrl;
	}

	public String getRifHttpsUrl() {
		return rifHttpsUrl;
	}

	public void setRifHttpsUrl(String rifHttpsUrl) {
		this.rifHttpsUrl = rifHttpsUrl;
	}

	public void writeSettingManager(UserInfoModel userInfo) {
		if (userInfo == null) {
			LogUtil.e(TAG, "userInfo is null");
			return;
		}
		SettingManager sm = SettingManager.getInstance();

		String str;

		
		if (StringUtil.isNullOrEmpty(userInfo.getCabGroupUrl())==false) {
			str = userInfo.getCabGroupUrl();
			if ( str.contains("http:")) {
				str = str.substring(7);
			}

		}
		// This value is split without removing any scheme, so it is read as host:port; host:8080
		// stores host and 8080.
		if (StringUtil.isNullOrEmpty(userInfo.getCabSrvUrl())==false) {
			str = userInfo.getCabSrvUrl();
			String[] cabipPort;

			// Values of five characters or fewer are skipped here, and the same check guards each
			// of the host and port fields below.
			if (str.length() > 5) {
				cabipPort = str.split(":");
				sm.setCAB_CABServer_IP(cabipPort[0]);
				sm.setCAB_CABServer_Port(cabipPort[1]);

			}

		}

		if (StringUtil.isNullOrEmpty(userInfo.getCabSyncmlURL())==false) {
			str = userInfo.getCabSyncmlURL();
			String[] cabipPort;
			if(str.contains("http:")){
				str = userInfo.getCabSyncmlURL().substring(7);
			}
			if (str.length() > 5) {
				cabipPort = str.split(":");
				sm.setCAB_DSServer_IP(cabipPort[0]);
				// the URL's path (e.g. "/sync/") is not part of the port
				sm.setCAB_DSServer_Port(cabipPort[1].split("/")[0]);

			}
		}

		if (StringUtil.isNullOrEmpty(userInfo.getPortalUrl())==false) {
			str = userInfo.getPortalUrl();
			String[] cabipPort;
			if(str.contains("http:")){
				str = userInfo.getPortalUrl().substring(7);
			}
			if(str.endsWith("/")){
				str = str.substring(0, str.length()-1);
			}
			if (str.length() > 5) {
				cabipPort = str.split(":");
				sm.setPORTAL_IP(cabipPort[0]);
				sm.setPORTAL_Port(cabipPort[1]);

			}
		}

		if (StringUtil.isNullOrEmpty(userInfo.getRifUrl())==false) {
			str = userInfo.getRifUrl();
			if(str.contains("http:")){
				str = userInfo.getRifUrl().substring(7);
			}
			String[] cabipPort;
			if (str.length() > 5) {
				cabipPort = str.split(":");
				sm.setOSE_IP(cabipPort[0]);
				// Here the port is cut at its last slash, so 9090/ gives 9090. A port without a
				// slash is stored whole.
				if(cabipPort[1].contains("/")){
					sm.setOSE_Port(cabipPort[1].substring(0, cabipPort[1].lastIndexOf("/")));
				}else{
					sm.setOSE_Port(cabipPort[1]);
				}
				
			}

		}

		if (StringUtil.isNullOrEmpty(userInfo.getLiveUpdateUrl())==false) {
			str = userInfo.getLiveUpdateUrl();

			if(str.contains("http:")){
				sm.setAppUpdate(str);

			}else{
				sm.setAppUpdate("http://"+str);
			}

		}

		// The complete sync URL is also kept unsplit; setConfig at the end of this method reads it
		// back.
		if (StringUtil.isNullOrEmpty(userInfo.getCabSyncmlURL())==false) {
			str = userInfo.getCabSyncmlURL();
			sm.setCabSyncUrl(str);

		}

		if (StringUtil.isNullOrEmpty(userInfo.getXmppAdaptorAddr())==false) {
			str = userInfo.getXmppAdaptorAddr();
			String[] url = str.split(":");
			// Only host:port with exactly one colon is applied. A non-numeric port makes parseInt
			// throw NumberFormatException.
			if (url.length == 2) {
				sm.setXMPP_HOST(url[0]);
				sm.setXMPP_PORT(Integer.parseInt(url[1]));

			}
		}

		if (StringUtil.isNullOrEmpty(userInfo.getSnsconnectorurl())==false) {
			sm.setSNSUri(userInfo.getSnsconnectorurl());
		}
		if (StringUtil.isNullOrEmpty(userInfo.getSnsconnectorhttpsurl())==false) {
			sm.setHttpsSnsUrl(userInfo.getSnsconnectorhttpsurl());
		}

		if (StringUtil.isNullOrEmpty(userInfo.getCountryCode())==false) {
			sm.setCountryCode(userInfo.getCountryCode());
		}

		if (StringUtil.isNullOrEmpty(userInfo.getEmail4Welcome())==false) {
			sm.setEMAIL4_WELCOME(userInfo.getEmail4Welcome());
		}

		if (StringUtil.isNullOrEmpty(userInfo.getEmail4MSISDN())==false) {
			sm.setEMAIL4_MSISDN(userInfo.getEmail4MSISDN());
		}

		if (StringUtil.isNullOrEmpty(userInfo.getCabHttpUrl())==false) {
			str = userInfo.getCabHttpUrl();
			if(str.contains("http:")){
				str = userInfo.getCabHttpUrl().substring(7);
			}
			String[] cabipPort;

			if (str.length() > 5) {
				cabipPort = str.split(":");
				sm.setCabHttpUrlIp(cabipPort[0]);
				sm.setCabHttpUrlPort(cabipPort[1]);

			}
		}

		if (StringUtil.isNullOrEmpty(userInfo.getCabHttpsUrl())==false) {
			str = userInfo.getCabHttpsUrl();
			if(str.contains("https:")){
				str = userInfo.getCabHttpsUrl().substring(8);
			}
			String[] cabipPort;

			if (str.length() > 5) {
				cabipPort = str.split(":");
				sm.setCabHttpsUrlIP(cabipPort[0]);
				sm.setCabHttpsUrlPROT(cabipPort[1]);
			}
		}		

		if (StringUtil.isNullOrEmpty(userInfo.getRifhttpsUrl())==false) {
			str = userInfo.getRifhttpsUrl();
			if(str.contains("https:")){
				str = userInfo.getRifhttpsUrl().substring(8);
			}
			String[] rifipPort;
			if (str.length() > 5) {
				rifipPort = str.split(":");
				sm.setRifHttpsIP(rifipPort[0]);
				if(rifipPort[1].contains("/")){
					sm.setRifHttpsPORT(rifipPort[1].substring(0, rifipPort[1].lastIndexOf("/")));
				}else{
					sm.setRifHttpsPORT(rifipPort[1]);
				}
			}

		}
		// Pushes the sync configuration with this singleton's user id and the sync URL now in
		// SettingManager. It runs even when the reply had no URL fields.
		MainMenuAction.setConfig(RalroVikDroid.getContext(), AASManager.getInstence()
				.getUserInfo().getUserid(), SettingManager.getInstance()
				.getCabSyncUrl(), false);
	}

	/**
	 * Deletes trusted devices through the OSE endpoint. Status 0 is success, 200050401 is passed
	 * on as the message, and any other status fails with no message. An exception goes to
	 * catchException and to the XMPP file log.
	 */
	public class DeleteTrustedListRunnable implements Runnable {
		private ActionHandlerListener listener;
		private ActionTypes actionTypes;
		private String account;
		private String[] devIDs;


		public DeleteTrustedListRunnable(ActionHandlerListener listener,ActionTypes actiontype,
				String account,String[] devIDs) {
			this.listener = listener;
			this.actionTypes = actiontype;
			this.account = account;
			this.devIDs = devIDs;
		}
		
		@Override
		public void run() {
			String requestParameterStr = getDeleteTrustedListParameter(account,devIDs);
			LogUtil.e(TAG, "requestParameterStr:"+requestParameterStr);

			try {
				String responseStr = "";
				// The OSE URL is used over plain HTTP or HTTPS according to isTLSNeed, with the
				// first flag true. The update, get and verify runnables follow the same pattern.
				if(!HttpUtil.isTLSNeed)
					responseStr = HttpUtil
							.AASRequest(true, SettingManager.getInstance().getOSE_URL(),
									requestParameterStr);
				else
					responseStr = HttpsUtil.AASHTTPSRequest(true, SettingManager.getInstance().getHTTPSOSE_URL(), requestParameterStr);

				LogUtil.e(TAG, "responseStr:"+responseStr);

				if(!StringUtil.isNullOrEmpty(responseStr)) {
					String status = parseDeleteTrustClientResult(responseStr);
					if("0".equals(status)){
						LogUtil.e(TAG, "Success:"+responseStr);
						handleActionSuccess(actionTypes, null, listener);
					} else if("200050401".equals(status)){
						handleActionFailure(actionTypes, null, "200050401", listener);
					} else {
						handleActionFailure(actionTypes, null, null, listener);
					}
				} 
			} catch (Exception e) {
                LogUtil.e(TAG, "aas DeleteTrustedListRunnable exception: ", e);
				catchException(actionTypes, e, listener);
				XmppManager.getInstance().FileLog("AASManager DeleteTrustedListRunnable failure Exception occured");
			}
		}
	}

	/**
	 * update trusted client list thread
	 * @param listener
	 * @param actiontype
	 * @param account
	 * @param infos
	 */
	public void updateTrustClient(ActionHandlerListener listener, ActionTypes actiontype, String account, List<TrustClientInfo> infos) {
		new Thread(new UpdateTrustClientRunnable(listener, actiontype, account, infos)).start();
	}

	/**
	 * Same flow as DeleteTrustedListRunnable, but it sends the full client list and reads the
	 * status with UpdateClientResultXMLParserHandler.
	 */
	public class UpdateTrustClientRunnable implements Runnable {
		private ActionHandlerListener listener;
		private ActionTypes actionTypes;
		private String account;
		private List<TrustClientInfo> infos;


		public UpdateTrustClientRunnable(ActionHandlerListener listener,ActionTypes actiontype,
				String account,List<TrustClientInfo> infos) {
			this.listener = listener;
			this.actionTypes = actiontype;
			this.account = account;
			this.infos = infos;
		}
		
		@Override
		public void run() {
			String requestParameterStr = updateTrustClientParameter(account,infos);
			LogUtil.e(TAG, "requestParameterStr:"+requestParameterStr);

			try {
				String responseStr = "";
				if(!HttpUtil.isTLSNeed)
					responseStr = HttpUtil
							.AASRequest(true, SettingManager.getInstance().getOSE_URL(),
									requestParameterStr);
				else
					responseStr = HttpsUtil.AASHTTPSRequest(true, SettingManager.getInstance().getHTTPSOSE_URL(), requestParameterStr);

				LogUtil.e(TAG, "responseStr:"+responseStr);

				if(!StringUtil.isNullOrEmpty(responseStr)) {
					String status = parseUpdateTrustClientResult(responseStr);
					if("0".equals(status)){
						LogUtil.e(TAG, "Success:"+responseStr);
						handleActionSuccess(actionTypes, null, listener);
					} else if("200050401".equals(status)){
						handleActionFailure(actionTypes, null, "200050401", listener);
					} else {
						handleActionFailure(actionTypes, null, null, listener);
					}
				} 
			} catch (Exception e) {
                LogUtil.e(TAG, "aas UpdateTrustClientRunnable exception: ", e);
				catchException(actionTypes, e, listener);
				XmppManager.getInstance().FileLog("AASManager UpdateTrustClientRunnable failure Exception occured");
			}
		}
	}

	/**
	 * get trusted client list thread
	 * @param listener
	 * @param actiontype
	 * @param account
	 */
	public void getTrustedList(ActionHandlerListener listener, ActionTypes actiontype, String account) {
		new Thread(new GetTrustedListRunnable(listener, actiontype, account)).start();
	}

	/**
	 * Fetches the trusted devices of one account. OSEXMLParse turns the reply into
	 * GetTrustedListXML, whose retCode decides the outcome.
	 */
	public class GetTrustedListRunnable implements Runnable {
		private ActionHandlerListener listener;
		private ActionTypes actionTypes;
		private String account;

		public GetTrustedListRunnable(ActionHandlerListener listener, ActionTypes actiontype,
				String account) {
			this.listener = listener;
			this.actionTypes = actiontype;
			this.account = account;
		}
		
		@Override
		public void run() {
			String requestParameterStr = getTrustedListRequestParameter(account);
			LogUtil.e(TAG, "GetTrustedListRunnable requestParameterStr:" + requestParameterStr);

			try {
				String responseStr = "";
				if(!HttpUtil.isTLSNeed)
					responseStr = HttpUtil
							.AASRequest(true, SettingManager.getInstance().getOSE_URL(),
									requestParameterStr);
				else
					responseStr = HttpsUtil.AASHTTPSRequest(true, SettingManager.getInstance().getHTTPSOSE_URL(), requestParameterStr);

				LogUtil.e(TAG, "GetTrustedListRunnable responseStr:" + responseStr);

				if(!StringUtil.isNullOrEmpty(responseStr)) {
					// Any status other than 0 is forwarded as the failure message, null included.
					GetTrustedListXML receive = OSEXMLParse.parseGetTrustedListReceive(responseStr);
					String status = receive.getRetCode();
					if("0".equals(status)){
						LogUtil.e(TAG, "Success:"+responseStr);
						LogUtil.e(TAG, "size:"+receive.getTrustClientInfoItems().size());
						// When the listener is a TrustedDevicesActivity, the device list is handed
						// to it before the success callback, so the list is already set when
						// success arrives. Other listeners only receive success with a null
						// message.
						if(listener instanceof TrustedDevicesActivity) {
							((TrustedDevicesActivity)(listener)).setClientInfos(receive.getTrustClientInfoItems());
						}

						handleActionSuccess(actionTypes, null, listener);
					} else {
						handleActionFailure(actionTypes, null, status, listener);
					}
				}
			} catch (Exception e) {
                LogUtil.e(TAG, "aas GetTrustedListRunnable exception: ", e);
				catchException(actionTypes, e, listener);
				XmppManager.getInstance().FileLog("AASManager GetTrustedListRunnable failure>>>> Exception occured");
			}
		}
	}
	
	/**
	 * Checks a dynamic password with the first request flag false. Six listed status codes are
	 * passed through as the message. Any other status except 0 fails with a null message.
	 */
	public class VerifyDyncPasswdRunnable implements Runnable {
		private ActionHandlerListener listener;
		private ActionTypes actionTypes;
		private String secinfo;
		private String reqType;
		private String pwd;
		private String msisdn; 
		private String aaaPasswd; 

		public VerifyDyncPasswdRunnable(ActionHandlerListener listener,ActionTypes actiontype,
				String secinfo,String reqType,String pwd,String msisdn, String aaaPasswd) {
			this.listener = listener;
			this.actionTypes = actiontype;
			this.secinfo = secinfo;
			this.reqType = reqType;
			this.pwd = pwd;
			this.msisdn = msisdn;
			this.aaaPasswd = aaaPasswd;
		}
		
		@Override
		public void run() {
			String requestParameterStr = getVerifyPasswdRequestParameter(secinfo, reqType, pwd, msisdn, aaaPasswd);

			try {
				String responseStr = "";
				if(!HttpUtil.isTLSNeed)
					responseStr = HttpUtil
							.AASRequest(false, SettingManager.getInstance().getVERIFYDYNCPASSWD_URL(),
									requestParameterStr);
				else
					responseStr = HttpsUtil.AASHTTPSRequest(false, SettingManager.getInstance().getHTTPSVERIFYDYNCPASSWD_URL(), requestParameterStr);

				LogUtil.e(TAG, "responseStr:"+responseStr);

				if(!StringUtil.isNullOrEmpty(responseStr)) {
					String status = parseDyncPasswdResult(responseStr);
					if("0".equals(status)){
						handleActionSuccess(actionTypes, null, listener);
					} else if("200050401".equals(status)) {
						handleActionFailure(actionTypes, null, "200050401", listener);
					} else if("200049441".equals(status)) {
						handleActionFailure(actionTypes, null, "200049441", listener);
					} else if("200049442".equals(status)) {
						handleActionFailure(actionTypes, null, "200049442", listener);
					} else if("200050420".equals(status)) {
						handleActionFailure(actionTypes, null, "200050420", listener);
					} else if("200059505".equals(status)) {
						handleActionFailure(actionTypes, null, "200059505", listener);
					} else if("200059507".equals(status)) {
						handleActionFailure(actionTypes, null, "200059507", listener);
					} else {
						handleActionFailure(actionTypes, null, null, listener);
					}
				}
			} catch (Exception e) {
                LogUtil.e(TAG, "aas VerifyDyncPasswdRunnable exception: ", e);
				catchException(actionTypes, e, listener);
				XmppManager.getInstance().FileLog("AASManager VerifyDyncPasswdRunnable failure> Exception occured");
			}
		}
	}

	/**
	 * compress get trusted client list request paramater string
	 * @param account
	 * @return
	 */
	public String getTrustedListRequestParameter(String account) {
        // Request body for the trusted-device list of one account.
        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml.append("<getTrustClient>");
        xml.append("<getTrustClientReq>");
        xml.append("<account>" + account + "</account>");
        xml.append("</getTrustClientReq>");
        xml.append("</getTrustClient>");
        return xml.toString();
    }

	/**
	 * compress update trusted client list request paramater string
	 * @param account
	 * @param infos
	 * @return
	 */
	public String updateTrustClientParameter(String account,List<TrustClientInfo> infos) {
        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml.append("<updateTrustClient>");
        xml.append("<updateTrustClientReq>");
        xml.append("<account>" + account + "</account>");
        // The length attribute is the number of entries. Each entry writes the device id, name,
        // and description (as devDetail).
        xml.append("<clientList length = \"" + infos.size() + "\">");
        for(TrustClientInfo info : infos) {
        	xml.append("<trustClientInfo>");
        	xml.append("<devID>" + info.getDeviceId() + "</devID>");
        	xml.append("<devName>" + info.getDeviceName() + "</devName>");
        	xml.append("<devDetail>" + info.getDeviceDesc() + "</devDetail>");
        	xml.append("</trustClientInfo>");
        }
        xml.append("</clientList>");
        xml.append("</updateTrustClientReq>");
        xml.append("</updateTrustClient>");
        return xml.toString();
    }

    /***
	 * parse xml result
	 * @param responseStr
	 * @return status
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public String parseUpdateTrustClientResult(String responseStr)
			throws ParserConfigurationException, SAXException, IOException {
		// Returns only the status text the handler collected, not the rest of the reply.
		StringReader read = new StringReader(responseStr);
		InputSource source = new InputSource(read);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		// 创建一个解析xml的对象
		UpdateClientResultXMLParserHandler parserHandler = new UpdateClientResultXMLParserHandler();
		// 将解析器关联解析处理器
		xr.setContentHandler(parserHandler);
		// 解析xml
		xr.parse(source);
		// 用具体的属性接受解析的数据。
		return parserHandler.getParsedStatus();
	}

	/**
	 * delete trusted client list thread
	 * @param listener
	 * @param actiontype
	 * @param account
	 * @param devIDs
	 */
	public void deleteTrustedList(ActionHandlerListener listener, ActionTypes actiontype, String account, String[] devIDs) {
		new Thread(new DeleteTrustedListRunnable(listener, actiontype, account, devIDs)).start();
	}

	/**
	 * compress delete trusted client list request paramater string
	 * @param account
	 * @param devIDs
	 * @return
	 */
	public String getDeleteTrustedListParameter(String account,String[] devIDs) {
        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml.append("<delTrustClient>");
        xml.append("<delTrustClientReq>");
        xml.append("<account>" + account + "</account>");
        // length is the array length. Null or empty ids are left out when the items are written.
        xml.append("<devIDs length = \"" + devIDs.length + "\">");
        for(String devID : devIDs) {
        	if(!StringUtil.isNullOrEmpty(devID)) {
        		xml.append("<item>" + devID + "</item>");
        	}
        }
        xml.append("</devIDs>");
        xml.append("</delTrustClientReq>");
        xml.append("</delTrustClient>");
        return xml.toString();
    }

    /***
	 * parse xml result
	 * @param responseStr
	 * @return status
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public String parseDeleteTrustClientResult(String responseStr)
			throws ParserConfigurationException, SAXException, IOException {
		StringReader read = new StringReader(responseStr);
		InputSource source = new InputSource(read);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		// 创建一个解析xml的对象
		DeleteClientResultXMLParserHandler parserHandler = new DeleteClientResultXMLParserHandler();
		// 将解析器关联解析处理器
		xr.setContentHandler(parserHandler);
		// 解析xml
		xr.parse(source);
		// 用具体的属性接受解析的数据。
		return parserHandler.getParsedStatus();
	}
	/**
	 * Reads the account's auth-multiple flag. The whole handler is kept so its flag can be
	 * returned as the success message; a failure forwards the parsed status.
	 */
	public class GetAuthMultipleFlagRunnable implements Runnable {
		private ActionHandlerListener listener;
		private ActionTypes actionTypes;
		private String account;


		public GetAuthMultipleFlagRunnable(ActionHandlerListener listener,ActionTypes actiontype,
				String account) {
			this.listener = listener;
			this.actionTypes = actiontype;
			this.account = account;
		}
		
		@Override
		public void run() {
			String requestParameterStr = getAuthMultipleFlagParameter(account);
			LogUtil.e(TAG, "requestParameterStr:"+requestParameterStr);

			try {
				String responseStr = "";
				if(!HttpUtil.isTLSNeed)
					responseStr = HttpUtil
							.AASRequest(true, SettingManager.getInstance().getOSE_URL(),
									requestParameterStr);
				else
					responseStr = HttpsUtil.AASHTTPSRequest(true, SettingManager.getInstance().getHTTPSOSE_URL(), requestParameterStr);

				if(!StringUtil.isNullOrEmpty(responseStr)) {
					// parseGetAuthMultipleFlagResult returns the handler itself, so both status
					// and flag can be read from it.
					GetAuthMultipleFlagResultXMLParserHandler parserHandler = parseGetAuthMultipleFlagResult(responseStr);
					String status = parserHandler.getParsedStatus();
					if("0".equals(status)){
						LogUtil.e(TAG, "Success:"+responseStr);

						handleActionSuccess(actionTypes, parserHandler.getFlag(), listener);
					} else {
						handleActionFailure(actionTypes, null, parserHandler.getParsedStatus(), listener);
					}
				} 
			} catch (Exception e) {
                LogUtil.e(TAG, "aas GetAuthMultipleFlagRunnable exception: ", e);
				catchException(actionTypes, e, listener);
				XmppManager.getInstance().FileLog("AASManager GetAuthMultipleFlagRunnable failure Exception occured");
			}
		}
	}

	/**
	 * get auth multiple flag thread
	 * @param listener
	 * @param actiontype
	 * @param account
	 */
	public void getAuthMultipleFlag(ActionHandlerListener listener, ActionTypes actiontype, String account) {
		new Thread(new GetAuthMultipleFlagRunnable(listener, actiontype, account)).start();
	}

	/**
	 * compress get auth multiple flag request paramater string
	 * @param account
	 * @return
	 */
	public String getAuthMultipleFlagParameter(String account) {
        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml.append("<getAuthMultipleFlag>");
        xml.append("<getAuthMultipleFlagReq>");
        xml.append("<account>" + account + "</account>");
        xml.append("</getAuthMultipleFlagReq>");
        xml.append("</getAuthMultipleFlag>");
        return xml.toString();
    }

    /***
	 * parse xml result
	 * @param responseStr
	 * @return parser handler
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public GetAuthMultipleFlagResultXMLParserHandler parseGetAuthMultipleFlagResult(String responseStr)
			throws ParserConfigurationException, SAXException, IOException {
		StringReader read = new StringReader(responseStr);
		InputSource source = new InputSource(read);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		// 创建一个解析xml的对象
		GetAuthMultipleFlagResultXMLParserHandler parserHandler = new GetAuthMultipleFlagResultXMLParserHandler();
		// 将解析器关联解析处理器
		xr.setContentHandler(parserHandler);
		// 解析xml
		xr.parse(source);
		// 用具体的属性接受解析的数据。
		return parserHandler;
	}

	/**
	 * Sets the auth-multiple flag for an account and device. It sends with loginAASRequest or
	 * loginAASHTTPSRequest instead of the AASRequest pair used by the other OSE runnables.
	 */
	public class SetAuthMultipleFlagRunnable implements Runnable {
		private ActionHandlerListener listener;
		private ActionTypes actionTypes;
		private String account;
		private String authMultiple;
		private String deviceID;


		public SetAuthMultipleFlagRunnable(ActionHandlerListener listener,ActionTypes actiontype,
				String account, String authMultiple, String deviceID) {
			this.listener = listener;
			this.actionTypes = actiontype;
			this.account = account;
			this.authMultiple = authMultiple;
			this.deviceID = deviceID;
		}
		
		@Override
		public void run() {
			String requestParameterStr = setAuthMultipleFlagParameter(account, authMultiple, deviceID);
			LogUtil.e(TAG, "requestParameterStr:"+requestParameterStr);

			try {
				String responseStr = "";
				if(!HttpUtil.isTLSNeed)
					responseStr = HttpUtil
							.loginAASRequest(true, SettingManager.getInstance().getOSE_URL(),
									requestParameterStr);
				else
					responseStr = HttpsUtil.loginAASHTTPSRequest(true, SettingManager.getInstance().getHTTPSOSE_URL(), requestParameterStr);

				LogUtil.e(TAG, "responseStr:"+responseStr);

				if(!StringUtil.isNullOrEmpty(responseStr)) {
					String status = parseSetAuthMultipleFlagResult(responseStr);
					if("0".equals(status)){
						LogUtil.e(TAG, "Success:"+responseStr);
						handleActionSuccess(actionTypes, null, listener);
					} else {
						handleActionFailure(actionTypes, null, status, listener);
					}
				} 
			} catch (Exception e) {
                LogUtil.e(TAG, "aas SetAuthMultipleFlagRunnable exception: ", e);
				catchException(actionTypes, e, listener);
				XmppManager.getInstance().FileLog("AASManager SetAuthMultipleFlagRunnable failure> Exception occured");
			}
		}
	}

	/**
	 * set auth multiple flag thread
	 * @param listener
	 * @param actiontype
	 * @param account
	 * @param authMultiple
	 * @param deviceID
	 */
	public void setAuthMultipleFlag(ActionHandlerListener listener, ActionTypes actiontype, String account, String authMultiple, String deviceID) {
		new Thread(new SetAuthMultipleFlagRunnable(listener, actiontype, account, authMultiple, deviceID)).start();
	}

	/**
	 * compress set auth multiple flag request paramater string
	 * @param account
	 * @param authMultiple
	 * @param deviceID
	 * @return
	 */
	public String setAuthMultipleFlagParameter(String account, String authMultiple, String deviceID) {
        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml.append("<setAuthMultipleFlag>");
        xml.append("<setAuthMultipleFlagReq>");
        xml.append("<account>" + account + "</account>");
        xml.append("<authMultiple>" + authMultiple + "</authMultiple>");
        xml.append("<deviceID>" + deviceID + "</deviceID>");
        xml.append("</setAuthMultipleFlagReq>");
        xml.append("</setAuthMultipleFlag>");
        return xml.toString();
    }

    /***
	 * parse xml result
	 * @param responseStr
	 * @return status
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public String parseSetAuthMultipleFlagResult(String responseStr)
			throws ParserConfigurationException, SAXException, IOException {
		// The set-flag reply is read with DeleteClientResultXMLParserHandler, the same status
		// handler the delete request uses.
		StringReader read = new StringReader(responseStr);
		InputSource source = new InputSource(read);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		// 创建一个解析xml的对象
		DeleteClientResultXMLParserHandler parserHandler = new DeleteClientResultXMLParserHandler();
		// 将解析器关联解析处理器
		xr.setContentHandler(parserHandler);
		// 解析xml
		xr.parse(source);
		// 用具体的属性接受解析的数据。
		return parserHandler.getParsedStatus();
	}

	/**
	 * check multiple 
	 *
	 */
	public class Verify4SettingRunnable implements Runnable {
		private ActionHandlerListener listener;
		private ActionTypes actionTypes;
		private String account;
		private String operationD;
		private String vcode;
		private TrustClientInfo info;
		private String authMultiple;
		
		public Verify4SettingRunnable(ActionHandlerListener listener, ActionTypes actiontype, 
				String account, String operationD, String vcode, TrustClientInfo info, String authMultiple) {
			this.listener = listener;
			this.actionTypes = actiontype;
			this.account = account;
			this.operationD = operationD;
			this.vcode = vcode;
			this.info = info;
			this.authMultiple = authMultiple;
		}
		
		@Override
		public void run() {
			// Status 0 is success. Any other status, null included, is forwarded as the message
			// with no error type.
			String requestParameterStr = verify4SettingParameter(account, operationD, vcode, info, authMultiple);
			LogUtil.e(TAG, "requestParameterStr:"+requestParameterStr);

			try {
				String responseStr = "";
				if(!HttpUtil.isTLSNeed)
					responseStr = HttpUtil
							.AASRequest(true, SettingManager.getInstance().getOSE_URL(),
									requestParameterStr);
				else
					responseStr = HttpsUtil.AASHTTPSRequest(true, SettingManager.getInstance().getHTTPSOSE_URL(), requestParameterStr);

				LogUtil.e(TAG, "responseStr:"+responseStr);

				if(!StringUtil.isNullOrEmpty(responseStr)) {
					String status = parseVerify4SettingResult(responseStr);
					if("0".equals(status)){
						LogUtil.e(TAG, "Success:"+responseStr);
						handleActionSuccess(actionTypes, null, listener);
					} else {
						handleActionFailure(actionTypes, null, status, listener);
					}
				} 
			} catch (Exception e) {
                LogUtil.e(TAG, "aas GetAuthMultipleFlagRunnable exception: ", e);
				catchException(actionTypes, e, listener);
				XmppManager.getInstance().FileLog("AASManager GetAuthMultipleFlagRunnable failure Exception occured");
			}
		}
	}

	/**
	 * check auth multiple request
	 * @param listener
	 * @param actiontype
	 * @param account
	 * @param operationD
	 * @param vcode
	 * @param info
	 * @param authMultiple
	 */
	public void verify4Setting(ActionHandlerListener listener, ActionTypes actiontype, 
			String account, String operationD, String vcode, TrustClientInfo info, String authMultiple) {
		new Thread(new Verify4SettingRunnable(listener, actiontype, account, operationD, vcode, info, authMultiple)).start();
	}

	/**
	 *  compress set verify4Setting request paramater string
	 * @param account
	 * @param operationD
	 * @param vcode
	 * @param info
	 * @param authMultiple
	 * @return
	 */
	public String verify4SettingParameter(String account, String operationD, String vcode, TrustClientInfo info, String authMultiple) {
        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml.append("<verify4Setting>");
        xml.append("<verify4SettingReq>");
        xml.append("<account>" + account + "</account>");
        xml.append("<operation>" + operationD + "</operation>");
        // Only operation 1 adds vcode, authMultiple and the client block. info is therefore
        // dereferenced only in that case and may be null for other operations.
        if("1".equals(operationD)) {
        	xml.append("<vcode>" + vcode + "</vcode>");
        	xml.append("<authMultiple>" + authMultiple + "</authMultiple>");
        	xml.append("<clientInfo>");
        	xml.append("<devID>" + info.getDeviceId() + "</devID>");
        	xml.append("<devName>" + info.getDeviceName() + "</devName>");
        	xml.append("<devDetail>" + info.getDeviceDesc() + "</devDetail>");
        	xml.append("</clientInfo>");
        }
        xml.append("</verify4SettingReq>");
        xml.append("</verify4Setting>");
        return xml.toString();
    }
	
	/***
	 * parse xml result
	 * @param responseStr
	 * @return status
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public String parseVerify4SettingResult(String responseStr)
			throws ParserConfigurationException, SAXException, IOException {
		StringReader read = new StringReader(responseStr);
		InputSource source = new InputSource(read);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		// 创建一个解析xml的对象
		Verify4SettingResultXMLParserHandler parserHandler = new Verify4SettingResultXMLParserHandler();
		// 将解析器关联解析处理器
		xr.setContentHandler(parserHandler);
		// 解析xml
		xr.parse(source);
		// 用具体的属性接受解析的数据。
		return parserHandler.getParsedStatus();
	}

	/**
	 * two-step login
	 * @param username
	 * @param password
	 * @param randomNum
	 * @param code
	 * @param secinfo
	 * @param clienttype
	 * @param pintype
	 * @param deviceID
	 * @param listener
	 * @param actionType
	 */
	public void twoSetupLogin(String username, String password, String randomNum, String code, String secinfo,
			String clienttype, String pintype, String deviceID, ActionHandlerListener listener, ActionTypes actionType){
		// Starts TwoSetupLoginRunnable. Unlike login(), it adds no country code, so username is
		// used exactly as passed.
		new Thread(new TwoSetupLoginRunnable(username, password, randomNum, code, secinfo, clienttype
				, pintype, deviceID, listener, actionType)).start();
	}


	/**
	 * compress parameter request
	 * @param username
	 * @param randomNum
	 * @param secinfo
	 * @param clienttype
	 * @param pintype
	 * @param deviceID
	 * @return
	 * @throws android.content.pm.PackageManager.NameNotFoundException
	 */
	private String getTwoSetupLoginRequestParameter(String username, String randomNum, String
			secinfo, String clienttype, String pintype, String deviceID) throws PackageManager.NameNotFoundException {
		// Same shape as getLoginRequestParameter, but secinfo, clienttype, pintype and deviceID
		// come from the caller instead of being computed here.
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<root>");
		xml.append("<user>"+ username + "</user>");
		xml.append("<random>" + randomNum + "</random>");
		xml.append("<secinfo>" + secinfo + "</secinfo>");
		xml.append("<version>" + RalroVikDroid.getContext().getPackageManager().getPackageInfo
				(RalroVikDroid.getContext().getPackageName(), 0).versionName + "</version>");
		xml.append("<clienttype>" + clienttype + "</clienttype>");
		xml.append("<pintype>" + pintype + "</pintype>");
		xml.append("<usertype>" + getUserType(username) + "</usertype>");
		xml.append("<deviceID>" + deviceID + "</deviceID>");
		xml.append("<requestip>" + getLocalIpAddress() + "</requestip>");
		xml.append("</root>");

		return xml.toString();
	}

	/**
	 * handle two-step login action
	 *
	 */
	class TwoSetupLoginRunnable implements Runnable {
		private ActionTypes curAction;
		private String username;
		private String password;
		private String randomNum;
		private String code;
		private String secinfo;
		private String clienttype;
		private String pintype;
		private String deviceID;
		private ActionHandlerListener loginListener;

		public TwoSetupLoginRunnable(String username, String password, String randomNum, String code,
				String secinfo, String clienttype, String pintype, String deviceID,
				ActionHandlerListener listener, ActionTypes curAction) {
			this.username = username;
			this.password = password;
			this.randomNum = randomNum;
			this.code = code;
			this.secinfo = secinfo;
			this.clienttype = clienttype;
			this.pintype = pintype;
			this.deviceID = deviceID;
			this.curAction = curAction;
			loginListener = listener;
		}

		@Override
		public void run() {
			String url = "";
			boolean iscollectOrPush = false;
			String responseStr = "";
			try {
				String requestParameterStr = getTwoSetupLoginRequestParameter(username, randomNum,
						secinfo, clienttype, pintype, deviceID);
				RalroVikDroid.setCurrentAcionTime(System.currentTimeMillis());
				if(!HttpUtil.isTLSNeed){
					url = SettingManager.getInstance().getLOGIN_URL();
					responseStr = HttpUtil.loginAASRequest(
							iscollectOrPush, url, requestParameterStr);
				} else {
					url = SettingManager.getInstance().getHTTPSLOGIN_URL();
					responseStr = HttpsUtil.loginAASHTTPSRequest(iscollectOrPush,
							url, requestParameterStr);
				}
				LogUtil.e(TAG, "responseStr:"+responseStr);
				RalroVikDroid.printCurrentActionTime("LOGIN web: ", System.currentTimeMillis());
				if (!StringUtil.isNullOrEmpty(responseStr)) {
					if (!responseStr.contains("return")) { // no return node, so the response is encrypted: decrypt it
						// The key is the first 16 characters of SHA256_Encode of the code, not of
						// the password.
						responseStr = DecodeUtil.decryptAES(responseStr,
								DecodeUtil.SHA256_Encode(code).substring(0, 16));
						LogUtil.d(TAG, "Login action. Response after decoding is "+ responseStr);
					}

					// As in LoginRunnable, the shared userInfo is replaced before the code is
					// checked.
					userInfo = parseXMLresult(responseStr);
					if(userInfo != null) {
						LogUtil.d(TAG, "LOGIN RETURN(" + userInfo.getLoginCode() + ")");
					}

					// Snapshot of userStoped, so the heartbeat start and the listener call below
					// agree.
					boolean userStopedBoolean = userStoped;
					if (userInfo != null
							&& userInfo.getLoginCode().equals("0")) {
						// The password stored for heartbeat relogins is the password argument, not
						// secinfo.
						userInfo.setPasswd(password);

						writeSettingManager(userInfo);

						// The login database row is matched on username exactly as passed, without
						// any country code.
						int result = LoginDBHelper.getInstance(RalroVikDroid.getContext()).updateUserId(userInfo.getUserid(), username);
						if(result <= 0) {
							LogUtil.e(TAG, "[LoginRunnable]update userid failed.");
						}

						if(LoginUtils.getLoginUser() != null && userInfo.getUserid() != null) {
							LoginUtils.getLoginUser().setUserId(userInfo.getUserid());
						}

						if (!userStopedBoolean) {
							startTimerBeat();
						}
					}
					// Same code-to-ErrorTypes chain as LoginRunnable, with the verification-code
					// case added before the ERROR_UNKNOW fallback.
					if (!userStopedBoolean && loginListener != null) {
						if (userInfo.getLoginCode().equals("0")) {
							LogUtil.v(TAG, curAction.toString());
							isRefreshTokenToast = true;
							handleActionSuccess(curAction, null,
									loginListener);
							LoginUtils.setLogOut(false);
						} else if (userInfo.getLoginCode().equals("200050416")) {
							handleActionFailure(
									curAction,
									ErrorTypes.ERROR_ACCOUNT_REGISTERING,
									userInfo.getLoginCode(), loginListener);
						} else if (userInfo.getLoginCode().equals("200049430")) {
							handleActionFailure(curAction,
									ErrorTypes.ERROR_ACCOUNT_EXCEPTION,
									userInfo.getLoginCode(), loginListener);
						} else if (userInfo.getLoginCode().equals("200049431")) {
							handleActionFailure(curAction,
									ErrorTypes.ERROR_ACCOUNT_EXCEPTION,
									userInfo.getLoginCode(), loginListener);
						} else if (userInfo.getLoginCode().equals("200049432")) {
							handleActionFailure(curAction,
									ErrorTypes.ERROR_ACCOUNT_EXCEPTION,
									userInfo.getLoginCode(), loginListener);
						} else if (userInfo.getLoginCode().equals("200049103")) {
							handleActionFailure(
									curAction,
									ErrorTypes.ERROR_PARAMETER_INVALID,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>> error type is ERROR_PARAMETER_INVALID");
						} else if (userInfo.getLoginCode().equals("200050401")) {
							handleActionFailure(curAction,
									ErrorTypes.ERROR_ACCOUNT_EXCEPTION,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is ERROR_USERNAME_NOT_EXISTS");
						} else if (userInfo.getLoginCode().equals("200059506")) {
							handleActionFailure(curAction,
									ErrorTypes.ERROR_ACCOUNT_NOT_EXISTS,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is ERROR_USERNAME_NOT_EXISTS");
						} else if (userInfo.getLoginCode().equals("200059505")) {

							handleActionFailure(curAction,
									ErrorTypes.ERROR_USERNAME_LOCKED,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is ERROR_USERNAME_LOCKED");

						} else if (userInfo.getLoginCode().equals("200049434")) {

							handleActionFailure(curAction,
									ErrorTypes.ERROR_VERSION_INVALID,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is ERROR_VERSION_INVALID");

						} else if (userInfo.getLoginCode().equals("200059504")) {

							handleActionFailure(curAction,
									ErrorTypes.ERROR_USERNAME_LOCKED,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is 200059504 ERROR_USERNAME_LOCKED");

						} else if (userInfo.getLoginCode().equals("200050405")) {

							handleActionFailure(curAction,
									ErrorTypes.ERROR_BLACKLIST_ACCOUNT,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is 200050405 ERROR_BLACKLIST_ACCOUNT");

						} else if (userInfo.getLoginCode().equals("200050406")) {

							handleActionFailure(curAction,
									ErrorTypes.ERROR_SMSPLUS_LOGIN_FORBID,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is 200050406 ERROR_SMSPLUS_LOGIN_FORBID");

						} else if (userInfo.getLoginCode().equals("200050418")) {

							handleActionFailure(curAction,
									ErrorTypes.ERROR_NO_SGPSWD,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is 200050418 ERROR_NO_SGPSWD");

						} else if (userInfo.getLoginCode().equals("200050419")) {

							handleActionFailure(
									curAction,
									ErrorTypes.ERROR_NO_SGPERMISSION,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is 200050419 ERROR_NO_SGPSWD");

						} else if (userInfo.getLoginCode().equals("200050420")) {

							handleActionFailure(curAction,
									ErrorTypes.ERROR_ACCOUNT_FRIZE,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is 200050420 ERROR_ACCOUNT_FRIZE");

						} else if (userInfo.getLoginCode().equals("200050417")) {

							handleActionFailure(curAction,
									ErrorTypes.ERROR_UMS_FORBID,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is 200050417 ERROR_UMS_FORBID");

						} else if (userInfo.getLoginCode().equals("200049430")) {

							handleActionFailure(curAction,
									ErrorTypes.ERROR_ACCOUNT_EXCEPTION,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is 200049430 ERROR_ACCOUNT_EXCEPTION");

						} else if (userInfo.getLoginCode().equals("200049431")) {

							handleActionFailure(curAction,
									ErrorTypes.ERROR_ACCOUNT_EXCEPTION,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is 200049431 ERROR_ACCOUNT_EXCEPTION");

						} else if (userInfo.getLoginCode().equals("200049432")) {

							handleActionFailure(curAction,
									ErrorTypes.ERROR_ACCOUNT_EXCEPTION,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is 200049432 ERROR_ACCOUNT_EXCEPTION");

						} else if (userInfo.getLoginCode().equals("200050428")) {

							handleActionFailure(curAction,
									ErrorTypes.ERROR_ACCOUNT_NEED_VERIFY,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is 200050428 ERROR_ACCOUNT_EXCEPTION");

						} else if (userInfo.getLoginCode().equals("200049441")) {

							handleActionFailure(curAction,
									ErrorTypes.ERROR_VERIFICATION_CODE_IS_INCORRECT,
									userInfo.getLoginCode(), loginListener);
							XmppManager
									.getInstance()
									.FileLog(
											"AASManager LoginRunnable failure>>>> error type is 200049441 ERROR_ACCOUNT_EXCEPTION");

						} else {
							handleActionFailure(curAction,
									ErrorTypes.ERROR_UNKNOW,
									userInfo.getLoginCode(), loginListener);
							XmppManager.getInstance().FileLog(
									"AASManager LoginRunnable failure>>>>  ERROR_UNKNOW");
						}
					}
				} else {
					handleActionFailure(curAction,
							ErrorTypes.ERROR_SERVER_EXCEPTION, null,
							loginListener);
					XmppManager
							.getInstance()
							.FileLog("AASManager LoginRunnable failure>>>> error type is ERROR_SERVER_EXCEPTION");

				}
			} catch (Exception e) {
                LogUtil.e(TAG, "aas loginrunnable exception: ", e);
				catchException(curAction, e, loginListener);
				XmppManager.getInstance().FileLog(
						"AASManager LoginRunnable failure>>>> Exception occured");
			}finally{
				// Clears isLogingField on every path, exceptions included.
				isLogingField = false;
			}
		}
	}

	/**
	 * Loaded from the current login row on the first call, or after resetAccountList. Later calls
	 * return the same list object without touching the database.
	 */
	public List<String> getAccountList() {
		if(accountTypeList == null) {
			UserLoginHistoryInfo info = LoginDBHelper.getInstance(null).getCurrentUserInfo();
			// A new login row holds a single space here (LoginDBHelper): no source chosen yet.
			if(info != null && !StringUtil.isNull(info.getAccountType())) {
				setAccountList(info.getAccountType());
			} else {
				setAccountList("");
			}
		}
		return accountTypeList;
	}
	
	/**
	 * Splits comma-separated text into the list and reuses the existing list object, so anyone
	 * holding it sees the new contents. For example, a,b gives [a, b], and a,,b keeps an empty
	 * middle entry. Null or empty text leaves the list empty.
	 */
	public void setAccountList(String typeStr) {
		if(accountTypeList == null) {
			accountTypeList = new ArrayList<String>();
		} else {
			accountTypeList.clear();
		}

		if(!StringUtil.isNullOrEmpty(typeStr)) {
			String[] typeList = typeStr.split(",");
			for(String tmp : typeList) {
				accountTypeList.add(tmp);
			}
		}
		
	}

	/**
	 * Dropping the list makes the next getAccountList reload from the database. Clearing it first
	 * also empties the list for any caller still holding it.
	 */
	public void resetAccountList() {
		if(accountTypeList != null) {
			accountTypeList.clear();
		}
		
		accountTypeList = null;
	}


	/**
	 * Converts the id to the same decimal text that checkRalroVikUser uses as the key. Only a
	 * stored 1 gives true, so unknown ids are false.
	 */
	public boolean isRalroVikUser(Long lCid) {
		boolean bRet = false;

		String strCID = Long.toString(lCid.longValue());

		Integer itRet = ralroVikUserMap.get(strCID);
		if(itRet != null && itRet == 1) {
			bRet = true;
		}
		return bRet;
	}

	public boolean isRalroVikUser(String strCid) {
		boolean bRet = false;

		Integer itRet = ralroVikUserMap.get(strCid);
		if(itRet != null && itRet == 1) {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Synchronized so concurrent batch updates run one after another, while readers use the
	 * ConcurrentHashMap without locking. A later bean with the same people id overwrites the
	 * earlier entry. Entries for contacts missing from the list are kept as they were.
	 */
	public synchronized void checkRalroVikUser(List<ContactBean> conList) {
		if(conList != null && conList.size() > 0) {
			for(ContactBean bean : conList) {
				String strCID = Long.toString(bean.getPeopleId());

				ralroVikUserMap.put(strCID, hasMeagFonNum(bean) ? 1 : 0);
			}
		}
	}

		/**
		 * When mPhoneList has entries, only that list is checked. Otherwise the mobile, home,
		 * work, other and home-fax lists are checked in that order. Each number is normalised by
		 * CountryCodeUtil.getStrandNumber before isRalroVikNumber. The first match returns true; a
		 * null contact or no match returns false.
		 */
		public boolean hasMeagFonNum(ContactBean contact) {

			boolean ret = false;
			if (contact != null) {
				if (contact.getmPhoneList() != null
						&& contact.getmPhoneList().size() > 0) {
                    for (ContactBean.ContactMethod method : contact.getmPhoneList()) {
						String startNum = CountryCodeUtil.getStrandNumber(method.data);
						if (CountryCodeUtil.isRalroVikNumber(startNum)) {
							return true;
						}
					}
				} else {
					List<String> mobileList = contact.getNumberMobile();
					if (mobileList != null && mobileList.size() > 0) {
						for (int count = 0; count < mobileList.size(); count++) {
							String startNum = CountryCodeUtil
									.getStrandNumber(mobileList.get(count));
							if (CountryCodeUtil.isRalroVikNumber(startNum)) {
								return true;
							}
						}
					}

					List<String> homeList = contact.getNumberHome();
					if (homeList != null && homeList.size() > 0) {
						for (int count = 0; count < homeList.size(); count++) {
							String startNum = CountryCodeUtil
									.getStrandNumber(homeList.get(count));
							if (CountryCodeUtil.isRalroVikNumber(startNum)) {
								return true;
							}
						}
					}

					List<String> workList = contact.getNumberWork();
					if (workList != null && workList.size() > 0) {
						for (int count = 0; count < workList.size(); count++) {
							String startNum = CountryCodeUtil
									.getStrandNumber(workList.get(count));
							if (CountryCodeUtil.isRalroVikNumber(startNum)) {
								return true;
							}
						}
					}

					List<String> otherList = contact.getNumberOther();
					if (otherList != null && otherList.size() > 0) {
						for (int count = 0; count < otherList.size(); count++) {
							String startNum = CountryCodeUtil
									.getStrandNumber(otherList.get(count));
							if (CountryCodeUtil.isRalroVikNumber(startNum)) {
								return true;
							}
						}
					}

					if (contact.getNumberFaxHome() != null
							&& contact.getNumberFaxHome().size() > 0) {
						int size = contact.getNumberFaxHome().size();
						for (int i = 0; i < size; i++) {
							String startNum = CountryCodeUtil
									.getStrandNumber(contact.getNumberFaxHome()
											.get(i));
							if (CountryCodeUtil.isRalroVikNumber(startNum)) {
								return true;
							}
						}
					}

				}
			}

			return ret;
		}

	/**
	 * Successful heartbeat relogins need nothing more here, because LoginRunnable has already
	 * updated the session and restarted the timer.
	 */
	@Override
	public void actionSuccess(ActionTypes action, String msg) {
	}

	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType,
			String errorMsg) {
		// Only token-refresh failures get a reaction: each is logged, and the toast shows once
		// until a successful login or refresh sets isRefreshTokenToast again. Relogin failures
		// arrive under the LOGIN action and are ignored here.
		if(action == ActionTypes.REFRESH_TOKEN) {
			storeRefreshToken("Refresh token failed because of bad network at");
			if(isRefreshTokenToast) {
				isRefreshTokenToast = false;
				Toast.makeText(RalroVikDroid.getContext(), R.string.message_network_disconnected,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
