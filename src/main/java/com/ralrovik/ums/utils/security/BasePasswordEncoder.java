package com.ralrovik.ums.utils.security;

/**
 * Base of the password encoders: joins a password and its salt as "password{salt}" (just the
 * password when there is no salt).
 */
public abstract class BasePasswordEncoder implements PasswordEncoder {

	protected String mergePasswordAndSalt(String password, Object salt) {
		if (password == null) {
			password = "";
		}
		if (salt == null || "".equals(salt)) {
			return password;
		}
		return password + "{" + salt.toString() + "}";
	}
}
