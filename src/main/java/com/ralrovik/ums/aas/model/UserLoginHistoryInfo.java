/*
 * Records one saved login: account, password, remember and auto-login flags, whether it was the
 * last account used, and the login time. Two instances are equal when their trimmed account
 * strings match, and compare sorts the newest loginTime first, so a list can be de-duplicated by
 * account and ordered by recency.
 */
package com.ralrovik.ums.aas.model;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Description: Login history information
 * 
 */
public class UserLoginHistoryInfo implements Serializable, Comparator<UserLoginHistoryInfo> {

	private String account;

	private String accountType;

	private String accountName;

	private String password;

	private boolean autoLogin;

	private boolean rememberPsd;

	private boolean lastAccount;

	private long loginTime;

	private String userId;

	public UserLoginHistoryInfo() {
	}

	/**
	 * Leaves userId, accountType and accountName null.
	 */
	public UserLoginHistoryInfo(String account, String password, boolean autoLogin, boolean rememberPsd, boolean lastAccount, long loginTime) {
		this.account = account;
		this.password = password;
		this.autoLogin = autoLogin;
		this.rememberPsd = rememberPsd;
		this.lastAccount = lastAccount;
		this.loginTime = loginTime;

	}

	public UserLoginHistoryInfo(String account, String password, boolean autoLogin, boolean rememberPsd, boolean lastAccount, long loginTime, String userId) {
		this.account = account;
		this.password = password;
		this.autoLogin = autoLogin;
		this.rememberPsd = rememberPsd;
		this.lastAccount = lastAccount;
		this.loginTime = loginTime;
		this.userId = userId;
	}

	public String getUserId() {

		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean isRememberPsd() {
		return rememberPsd;
	}

	public void setRememberPsd(boolean rememberPsd) {
		this.rememberPsd = rememberPsd;
	}

	public boolean isLastAccount() {
		return lastAccount;
	}

	public void setLastAccount(boolean lastAccount) {
		this.lastAccount = lastAccount;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	@Override
	public String toString() {
		// Comma-joins six fields, including the password as stored; userId, accountType and
		// accountName are left out.
		return account + "," + password + "," + autoLogin + "," + rememberPsd + "," + lastAccount + "," + loginTime;
	}

	@Override
	public boolean equals(Object o) {
		boolean flag = false;
		if (o instanceof UserLoginHistoryInfo) {
			UserLoginHistoryInfo li = (UserLoginHistoryInfo) o;
			// Requires a non-null account on both sides; trimming makes "abc " equal "abc", and
			// hashCode trims the same way so hash-based sets agree with equals.
			flag = this.account.trim().equals(li.getAccount().trim());
		}
		return flag;
	}

	@Override
	public int hashCode() {
		return account.trim().hashCode();
	}

	@Override
	public int compare(UserLoginHistoryInfo user1, UserLoginHistoryInfo user2) {
		// Reversed order: a later loginTime yields -1 so it sorts first. Equal times return 0 even
		// for different accounts, so a sorted set using this comparator keeps only one of them.
		// The receiver's own fields are not used.
		int flag = 0;

		if (user1.getLoginTime() > user2.getLoginTime()) {
			flag = -1;
		} else if (user1.getLoginTime() < user2.getLoginTime()) {
			flag = 1;
		}

		return flag;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

}
