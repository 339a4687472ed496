package com.ralrovik.ums.aas.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrovik.ums.RalroVikDroid;

/**
 * Login and address settings kept in SharedPreferences: first-run flags, the last user, the
 * sign (portal) and login (AAS) addresses, the TLS / certificate / SG switches and sync flags.
 */
public class SettingIpUtils {

	private static final String PREF_NAME = "setting_ip";

	private static final String FIRST_LOGIN = "first_login";
	private static final String FIRST_TO_CONTACT = "first_to_contact";
	private static final String LOGIN_FROM_WAITTING = "login_from_waitting";
	private static final String AUTO_LOGIN_BOOT = "auto_login_boot_completed";
	private static final String LAST_LOGIN_USERID = "last_login_userid";
	private static final String SIGN_IP = "sign_ip";
	private static final String SIGN_PORT = "sign_port";
	private static final String LOGIN_IP = "login_ip";
	private static final String LOGIN_PORT = "login_port";
	private static final String LOGIN_IP_HTTPS = "login_ip_https";
	private static final String LOGIN_PORT_HTTPS = "login_port_https";
	private static final String IS_TLS = "is_tls";
	private static final String IS_SERVER_VER = "is_server_ver";
	private static final String IS_SG = "is_sg";
	private static final String NETWORK_TYPE = "network_type";
	private static final String NEED_SYNC = "need_sync";

	/** Results of the address setters. */
	private static final int SAVE_OK = 0;
	private static final int SAVE_FAILED = -1;
	private static final int BAD_FORMAT = -2;

	private final SharedPreferences prefs;

	private SettingIpUtils(Context context) {
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** The store of the application's preferences (the context caches them). */
	public static SettingIpUtils getInstance(Context context) {
		Context app = context != null ? context.getApplicationContext() : null;
		return new SettingIpUtils(app != null ? app : RalroVikDroid.getContext());
	}

	private boolean putBoolean(String key, boolean value) {
		return prefs.edit().putBoolean(key, value).commit();
	}

	private boolean putString(String key, String value) {
		return prefs.edit().putString(key, value).commit();
	}

	/** True until the first login has been done. */
	public boolean isFirstLogin() {
		return prefs.getBoolean(FIRST_LOGIN, true);
	}

	public void setFirsrLogin(boolean firstLogin) {
		putBoolean(FIRST_LOGIN, firstLogin);
	}

	/** True until the contact screen has been opened once. */
	public boolean isFirsrToContact() {
		return prefs.getBoolean(FIRST_TO_CONTACT, true);
	}

	public void setFirsrToContact(boolean first) {
		putBoolean(FIRST_TO_CONTACT, first);
	}

	public boolean isLoginFromWaitting() {
		return prefs.getBoolean(LOGIN_FROM_WAITTING, false);
	}

	public void setLoginFromWaitting(boolean fromWaitting) {
		putBoolean(LOGIN_FROM_WAITTING, fromWaitting);
	}

	/** Auto login after boot; on unless turned off (a user's own auto-login flag still applies). */
	public boolean isAutoLoginBootComleted() {
		return prefs.getBoolean(AUTO_LOGIN_BOOT, true);
	}

	public String getlastLoginUserid() {
		return prefs.getString(LAST_LOGIN_USERID, "");
	}

	public void setLastLoginUserid(String userid) {
		putString(LAST_LOGIN_USERID, userid);
	}

	/** True when logged in from the inner network, so server addresses are rewritten. */
	public boolean getNetworkType() {
		return prefs.getBoolean(NETWORK_TYPE, false);
	}

	public void setNeedSync(boolean needSync) {
		putBoolean(NEED_SYNC, needSync);
	}

	/**
	 * Saves "host:port" under the two keys: 0 saved, -1 not saved, -2 not of that form.
	 */
	private int setAddressAndPort(String ipAndPort, String ipKey, String portKey) {
		if (ipAndPort == null) {
			return BAD_FORMAT;
		}
		int colon = ipAndPort.trim().lastIndexOf(':');
		if (colon <= 0) {
			return BAD_FORMAT;
		}
		String ip = ipAndPort.trim().substring(0, colon).trim();
		String port = ipAndPort.trim().substring(colon + 1).trim();
		try {
			int p = Integer.parseInt(port);
			if (p <= 0 || p > 65535) {
				return BAD_FORMAT;
			}
		} catch (NumberFormatException e) {
			return BAD_FORMAT;
		}
		boolean saved = prefs.edit().putString(ipKey, ip).putString(portKey, port).commit();
		return saved ? SAVE_OK : SAVE_FAILED;
	}

	public int setSignIpAddressAndPort(String ipAndPort) {
		return setAddressAndPort(ipAndPort, SIGN_IP, SIGN_PORT);
	}

	public int setLoginIpAddressAndPort(String ipAndPort) {
		return setAddressAndPort(ipAndPort, LOGIN_IP, LOGIN_PORT);
	}

	public int setLoginIpAddressAndPortHttps(String ipAndPort) {
		return setAddressAndPort(ipAndPort, LOGIN_IP_HTTPS, LOGIN_PORT_HTTPS);
	}

	public String getSignIpAddress() {
		return prefs.getString(SIGN_IP, "");
	}

	public String getSignIpPort() {
		return prefs.getString(SIGN_PORT, "");
	}

	public String getLoginIpAddress() {
		return prefs.getString(LOGIN_IP, "");
	}

	public String getLoginIpPort() {
		return prefs.getString(LOGIN_PORT, "");
	}

	public String getLoginIpAddressHttps() {
		return prefs.getString(LOGIN_IP_HTTPS, "");
	}

	public String getLoginIpPortHttps() {
		return prefs.getString(LOGIN_PORT_HTTPS, "");
	}

	/** "true" or "false". */
	public void setIsTls(String isTls) {
		putString(IS_TLS, isTls);
	}

	public void setIsServerVer(String isServerVer) {
		putString(IS_SERVER_VER, isServerVer);
	}

	public void setIsSg(String isSg) {
		putString(IS_SG, isSg);
	}

	/** The saved switch, or def when none was saved. */
	public boolean isTls(boolean def) {
		return Boolean.parseBoolean(prefs.getString(IS_TLS, String.valueOf(def)));
	}

	public boolean isServerVer(boolean def) {
		return Boolean.parseBoolean(prefs.getString(IS_SERVER_VER, String.valueOf(def)));
	}

	public boolean isSg(boolean def) {
		return Boolean.parseBoolean(prefs.getString(IS_SG, String.valueOf(def)));
	}
}
