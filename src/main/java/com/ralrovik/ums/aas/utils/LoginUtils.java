/*
 * Keeps process-wide login state in static fields: the current user plus logout and login-failure
 * flags, each with a getter and setter, and clearLoginData resets all three at once.
 * filterUserAccount reformats an account string that contains a single semicolon.
 */
package com.ralrovik.ums.aas.utils;

import com.ralrovik.ums.aas.model.UserLoginHistoryInfo;
import com.ralrovik.ums.utils.LogUtil;

public class LoginUtils {

	public static final String CLASS_NAME = "LoginUtils@0437z";
	private static UserLoginHistoryInfo loginUser = null;
	private static boolean isLogOut = false;
	private static boolean isLoginFail = false;

	public static final UserLoginHistoryInfo getLoginUser() {
		return loginUser;
	}

	public static void setLoginUser(UserLoginHistoryInfo user) {
		if (user != null) {
			LogUtil.e("sns", "LoginUtil->" + user.getAccount());
		}
		loginUser = user;
	}

	public static boolean isLogOut() {
		return isLogOut;
	}

	public static void setLogOut(boolean is) {
		isLogOut = is;
	}

	public static boolean isLoginFail() {
		return isLoginFail;
	}

	public static void setLoginFail(boolean is) {
		isLoginFail = is;
	}

	/**
	 * Removes a lone ';' by joining the two halves, so "ab;cd" becomes "abcd". "a;b;c" and strings
	 * without ';' come back unchanged, and so does "ab;", because split drops the trailing empty
	 * part and leaves one element. A null account throws NullPointerException.
	 */
	public static String filterUserAccount(String account) {
		LogUtil.e("aas", "LoginUtil->" + account);
		String[] accountTemp = account.split(";");
		if (accountTemp.length == 2) {
			account = accountTemp[0];
			account = account + accountTemp[1];
			LogUtil.e("aas", "LoginUtil->" + account);
		}
		return account;
	}

	public static void clearLoginData() {
		setLoginUser(null);
		setLogOut(false);
		setLoginFail(false);
	}

}
