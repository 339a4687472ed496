package com.ralrovik.ums.utils.security;

/**
 * Thrown by password encoders when a hash can't be made.
 */
public class DataAccessException extends RuntimeException {

	public DataAccessException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
