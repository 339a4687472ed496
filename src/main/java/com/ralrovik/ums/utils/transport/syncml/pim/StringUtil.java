package com.ralrovik.ums.utils.transport.syncml.pim;

/**
 * String helper of the PIM (SyncML) code.
 */
public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
