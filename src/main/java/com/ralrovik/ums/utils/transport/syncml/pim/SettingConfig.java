package com.ralrovik.ums.utils.transport.syncml.pim;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.LoginInfo;

/**
 * App settings kept in SharedPreferences: the PIM (SyncML) server and login, contact matching,
 * first login, the analytics switch, notification switches and count, and the time stamp of the
 * last profile match.
 */
public class SettingConfig {

	private static final String PREF_NAME = "setting_config";

	private static final String PIM_NAME = "pim_name";
	private static final String PIM_SERVER = "pim_server";
	private static final String PIM_HTTPS = "pim_https";
	private static final String LOGIN_NAME = "login_name";
	private static final String LOGIN_PASSWORD = "login_password";
	private static final String CONTACT_MATCH = "contact_match";
	private static final String FIRST_LOGIN = "first_login";
	private static final String ENABLE_GA = "enable_ga";
	private static final String SHOW_NOTIFY = "show_notify";
	private static final String SHOW_PREVIEW = "show_preview";
	private static final String SHOW_STATUS_ICON = "show_status_icon";
	private static final String NOTIFY_NUM = "notify_num";
	private static final String PROFILE_TIME_MATCH = "profile_time_match";

	/** Id of the new-message notification: the one onebox NotificationUtil.NOTIFY_ID cancels. */
	private static final int NOTIFY_ID = 102;

	private static final SettingConfig INSTANCE = new SettingConfig();

	private SettingConfig() {
	}

	public static SettingConfig getInstance() {
		return INSTANCE;
	}

	private SharedPreferences prefs() {
		return RalroVikDroid.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** Saves the PIM server of an account: 0 saved, -1 no server given or not saved. */
	public int setConfig(String name, String url, boolean isHttps) {
		if (url == null || url.length() == 0) {
			return -1;
		}
		boolean saved = prefs().edit().putString(PIM_NAME, name).putString(PIM_SERVER, url)
				.putBoolean(PIM_HTTPS, isHttps).commit();
		return saved ? 0 : -1;
	}

	public String getPimServer() {
		return prefs().getString(PIM_SERVER, "");
	}

	public boolean getIsHttps() {
		return prefs().getBoolean(PIM_HTTPS, false);
	}

	public void setLoginInfo(String name, String password, boolean isHttps) {
		prefs().edit().putString(LOGIN_NAME, name).putString(LOGIN_PASSWORD, password)
				.putBoolean(PIM_HTTPS, isHttps).commit();
	}

	/** Never null; name and password are "" until set. */
	public LoginInfo getLoginInfo() {
		SharedPreferences p = prefs();
		return new LoginInfo(p.getString(LOGIN_NAME, ""), p.getString(LOGIN_PASSWORD, ""));
	}

	public boolean getIsContactMatch() {
		return prefs().getBoolean(CONTACT_MATCH, false);
	}

	public void setContactMatch(boolean match) {
		prefs().edit().putBoolean(CONTACT_MATCH, match).commit();
	}

	public boolean getIsFirstLogin() {
		return prefs().getBoolean(FIRST_LOGIN, true);
	}

	public void setFirstLogin(boolean first) {
		prefs().edit().putBoolean(FIRST_LOGIN, first).commit();
	}

	/** Analytics; off unless the user turns it on. */
	public boolean enableGA() {
		return prefs().getBoolean(ENABLE_GA, false);
	}

	public void setEnableGA(boolean enable) {
		prefs().edit().putBoolean(ENABLE_GA, enable).commit();
	}

	public boolean getShowNotify() {
		return prefs().getBoolean(SHOW_NOTIFY, true);
	}

	public void setShowNotify(boolean show) {
		prefs().edit().putBoolean(SHOW_NOTIFY, show).commit();
	}

	public boolean getShowPreview() {
		return prefs().getBoolean(SHOW_PREVIEW, true);
	}

	public void setShowPreview(boolean show) {
		prefs().edit().putBoolean(SHOW_PREVIEW, show).commit();
	}

	public boolean getShowStatusIcon() {
		return prefs().getBoolean(SHOW_STATUS_ICON, true);
	}

	public void setShowStatusIcon(boolean show) {
		prefs().edit().putBoolean(SHOW_STATUS_ICON, show).commit();
	}

	/** Messages counted into the current notification. */
	public int getNotifyNum() {
		return prefs().getInt(NOTIFY_NUM, 0);
	}

	public void setNotifyNum(int num) {
		prefs().edit().putInt(NOTIFY_NUM, num).commit();
	}

	public int getNotifyID() {
		return NOTIFY_ID;
	}

	/** The "T" of the last profile match reply, "" before the first. */
	public String getProfileTimeMatch() {
		return prefs().getString(PROFILE_TIME_MATCH, "");
	}

	public void setProfileTimeMatch(String time) {
		prefs().edit().putString(PROFILE_TIME_MATCH, time).commit();
	}
}
