/*
 * Keeps per-user SNS settings in a private SharedPreferences file named from the config prefix
 * plus the logged-in user id. It stores notification flags for the OD and VK services and
 * free-form user-id-to-URL entries. getInstance creates one shared instance lazily and reuses it
 * until clear() drops it, so the file stays tied to the user logged in at first access. When no
 * preferences could be opened, reads return false or an empty string and writes do nothing.
 */
package com.ralrovik.ums.sns.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrovik.ums.aas.logic.AASManager;

public class SnsIcoUtils {
	public static final String NEXT = "next_";
	public static final String PRE = "pre_";
	public static final String BIND_INFO = "bindinfo";
	public static final String LAST_FEED_HOME_TIME = "last_feed_home_time";
	public static final String OD_HAD_SHOW_NOTIFICATION = "od_had_show_notification";
	public static final String VK_HAD_SHOW_NOTIFICATION = "vk_had_show_notification";
	public static final String VK_UNAVAILABLE_NOTIFICATION = "vk_unavailable_notification";
	private static final String XMLNAME = "sns_config";
	private static SnsIcoUtils instance;
	private SharedPreferences settingPreferences;
	private Context context;

	/**
	 * With a null context, settingPreferences stays null and this instance is kept until clear(),
	 * so every getter returns its default and every setter is ignored.
	 */
	private SnsIcoUtils(Context context) {
		if (settingPreferences == null && context != null) {
			settingPreferences = context.getSharedPreferences(XMLNAME
					+ AASManager.getInstence().getUserInfo().getUserid(),
					Context.MODE_PRIVATE);
		}

		this.context = context;
	}

	public static synchronized SnsIcoUtils getInstance(Context context) {
		if (instance == null) {
			instance = new SnsIcoUtils(context);
		}
		return instance;
	}

	/**
	 * Only drops the shared reference. The next getInstance builds a fresh instance, which opens
	 * the file for whatever user id is current then.
	 */
	public void clear() {
		instance = null;
	}

	public boolean getOdHadShowNotification() {
		return settingPreferences != null?settingPreferences.getBoolean(OD_HAD_SHOW_NOTIFICATION, false):false;
	}

	public String getUrlByUserid(String userid) {
		return settingPreferences == null ? "" : settingPreferences.getString(
				userid, "");
	}
	
	public boolean getVkHadShowNotification() {
		return settingPreferences != null?settingPreferences.getBoolean(VK_HAD_SHOW_NOTIFICATION, false):false;
	}

	public boolean getVkUnavailableNotification() {
		return settingPreferences != null?settingPreferences.getBoolean(VK_UNAVAILABLE_NOTIFICATION, false):false;
	}
	
	/**
	 * set od notification state
	 */
	public void setOdHadShowNotification(boolean hadShow){
		if(settingPreferences != null) {
			settingPreferences.edit().putBoolean(OD_HAD_SHOW_NOTIFICATION, hadShow).commit();
		}
	}
	
	public void setUrlByUserid(String userid, String url) {
		if (settingPreferences == null) {
			return;
		}
		SharedPreferences.Editor editor = settingPreferences.edit();
		editor.putString(userid, url).commit();
	}
	/**
	 * set vk unavailable notification state
	 */
	public void setVkUnavailableNotification(boolean needShow){
		if(settingPreferences != null){
			settingPreferences.edit().putBoolean(VK_UNAVAILABLE_NOTIFICATION, needShow).commit();
		}
	}
	/**
	 * set vk notification state
	 */
	public void setVkVkHadShowNotification(boolean hadShow){
		if(settingPreferences != null){
			settingPreferences.edit().putBoolean(VK_HAD_SHOW_NOTIFICATION, hadShow).commit();
		}
	}
}
