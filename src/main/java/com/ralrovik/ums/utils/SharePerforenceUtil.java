/*
 * Keeps login state and user settings in Android SharedPreferences so they persist across
 * launches. Every method except the balance pair opens the same private file named by
 * USERINFOSHAREPERFERENCE, then either reads one key with a default or writes keys through an
 * editor followed by commit. Balances live in a second file named by BALANCE, keyed by phone
 * number, which clearPerforence does not touch.
 */
package com.ralrovik.ums.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePerforenceUtil {
	/**
	 * Names the file that every non-balance method opens; changing it makes values stored under
	 * the old name unreachable.
	 */
	public static String USERINFOSHAREPERFERENCE = "usdserInfoShare";
	private static String FIRSTTIME = "isFirstTime";
	private static String SHOULDREMEMBERPASSWORD = "shouldrememberPassword";
	private static String SHOULDAUTOLOGIN = "SHOULDAUTOLOGIN";
	private static String USERINFOACCOUNT = "userInfoAccount";
	private static String USERINFOPASSWORD = "userInfoPassword"; 
	private static String USERLOGINHISTORY = "userLoginHistroy";
	private static String USERNICKNAME = "userNickName";
	private static String PHONENUMBER = "PHONENUMBER";
	private static String BALANCE = "balance";

	/**
	 * 用来存储用户的nickname
	 * 
	 * @param c
	 * @param nickname
	 */
	public static void writeUserNickName(Context c, String nickname) {
		// commit() writes before returning, so a read straight after this call sees the new
		// nickname.
		SharedPreferences sp = c
				.getSharedPreferences(USERINFOSHAREPERFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString(USERNICKNAME, nickname);
		e.commit();

	}

	public static String getUserNickName(Context c) {

		SharedPreferences sp = c
				.getSharedPreferences(USERINFOSHAREPERFERENCE, Context.MODE_PRIVATE);
		// Null comes back when no nickname has been written, because null is the default given to
		// getString.
		String result = sp.getString(USERNICKNAME, null);
		if (result != null) {
			return result;
		} else {
			return null;
		}
	}

	/**
	 * 用来保存用户的登陆历史信息
	 * 
	 * @param c
	 * @param data
	 */
	public static void weriteLoginHistory(Context c, String data) {
		SharedPreferences sp = c
				.getSharedPreferences(USERINFOSHAREPERFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString(USERLOGINHISTORY, data);
		e.commit();

	}

	/**
	 * 用来获取登陆历史信息，没有时返回空字符串
	 * 
	 * @param c
	 * @return
	 */
	public static String getLoginHistory(Context c) {
		SharedPreferences sp = c
				.getSharedPreferences(USERINFOSHAREPERFERENCE, Context.MODE_PRIVATE);
		// An empty string, not null, comes back when nothing has been saved, so callers need no
		// null check.
		String result = sp.getString(USERLOGINHISTORY, "");
		if (result != null) {
			return result;
		} else {
			return "";
		}
	}

	/**
	 * @param c
	 * @return 判断当前是不是第一次启动，默认为true
	 */
	public static boolean getFirstTime(Context c) {
		SharedPreferences sp = c
				.getSharedPreferences(USERINFOSHAREPERFERENCE, Context.MODE_PRIVATE);
		// Defaults to true, so a fresh install reports a first launch until setFirstTime(c, false)
		// is called.
		boolean result = sp.getBoolean(FIRSTTIME, true);
		if (result) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 存储是否第一次启动的标记
	 * 
	 * @param c
	 * @param status
	 */
	public static void setFirstTime(Context c, boolean status) {
		SharedPreferences sp = c
				.getSharedPreferences(USERINFOSHAREPERFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean(FIRSTTIME, status);
		e.commit();

	}

	/**
	 * 
	 * @param c
	 * @return 判断是否需要自动登陆
	 */
	public static boolean getAutoLogin(Context c) {
		SharedPreferences sp = c
				.getSharedPreferences(USERINFOSHAREPERFERENCE, Context.MODE_PRIVATE);
		// Auto-login defaults to false until saveState stores a value.
		boolean result = sp.getBoolean(SHOULDAUTOLOGIN, false);
		if (result) {
			return true;
		} else {

			return false;
		}
	}

	/**
	 * 
	 * @return 判断是否需要来记住密码
	 */
	public static boolean getShouldRememberPassword(Context c) {
		SharedPreferences sp = c
				.getSharedPreferences(USERINFOSHAREPERFERENCE, Context.MODE_PRIVATE);
		// Remembering the password defaults to true, unlike auto-login, until saveState stores a
		// value.
		boolean result = sp.getBoolean(SHOULDREMEMBERPASSWORD, true);
		if (result) {
			return true;
		} else {

			return false;
		}
	}

	/**
	 * 
	 * @param c
	 * @param account
	 * @param password
	 */
	public static void writeUserInfo(Context c, String account, String password) {
		// Account and password go through one editor and one commit, so both keys are updated
		// together.
		SharedPreferences sp = c
				.getSharedPreferences(USERINFOSHAREPERFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString(USERINFOACCOUNT, account);
		e.putString(USERINFOPASSWORD, password);
		e.commit();
	}

	/**
	 * autoSave goes under the key read by getShouldRememberPassword, and autoLogin under the key
	 * read by getAutoLogin.
	 */
	public static void saveState(Context c, boolean autoSave, boolean autoLogin) {
		SharedPreferences sp = c
				.getSharedPreferences(USERINFOSHAREPERFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean(SHOULDREMEMBERPASSWORD, autoSave);
		e.putBoolean(SHOULDAUTOLOGIN, autoLogin);
		e.commit();
	}

	/**
	 * 从本地读取，用户的用户名
	 * 
	 * @param c
	 * @return
	 */
	public static String getUserAccount(Context c) {
		SharedPreferences sp = c
				.getSharedPreferences(USERINFOSHAREPERFERENCE, Context.MODE_PRIVATE);
		return sp.getString(USERINFOACCOUNT, null);
	}

	/**
	 * 
	 * @param c
	 * @return 用户本地存储的账号密码
	 */
	public static String getUserPassWord(Context c) {
		SharedPreferences sp = c
				.getSharedPreferences(USERINFOSHAREPERFERENCE, Context.MODE_PRIVATE);
		return sp.getString(USERINFOPASSWORD, null);
	}

	public static void changePassword(Context c, String temPwd) {

		SharedPreferences sp = c
				.getSharedPreferences(USERINFOSHAREPERFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		// Only the password key is overwritten; the stored account stays as writeUserInfo left it.
		e.putString(USERINFOPASSWORD, temPwd);
		e.commit();

	}

	public static void clearPerforence(Context c) {
		SharedPreferences sp = c
				.getSharedPreferences(USERINFOSHAREPERFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		// Clearing removes every key in the user-info file, so afterwards getFirstTime returns
		// true again and the other getters return their defaults; balances stay in their own file.
		e.clear();
		e.commit();

	}

	/**
	 * 专门用来存储当前余额，按用户分别保存到本地
	 * 
	 * @param c
	 * @param phoneNumber
	 * @param balance
	 */
	public static void writeBalance(Context c, String phoneNumber, String balance) {
		// Each phone number is its own key in the balance file, so balances of different users
		// coexist.
		SharedPreferences sp = c.getSharedPreferences(BALANCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString(phoneNumber, balance);
		e.commit();
	}

	/**
	 * 读取本地保存的余额，如果获取不到就返回空字符串
	 * 
	 * @param c
	 * @param phoneNumber
	 *            ，在缓存的时候就要分用户
	 */
	public static String getBalance(Context c, String phoneNumber) {
		SharedPreferences sp = c.getSharedPreferences(BALANCE, Context.MODE_PRIVATE);
		// Empty string when nothing is stored for that phone number.
		return sp.getString(phoneNumber, "");
	}

}
