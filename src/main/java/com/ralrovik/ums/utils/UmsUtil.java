/*
 * Builds a file name from the contact ID, the separator "a" and the user ID from AASManager, e.g.
 * "c1" and "u2" give "c1au2".
 */
package com.ralrovik.ums.utils;

import com.ralrovik.ums.aas.logic.AASManager;

public class UmsUtil {

	public static final String SEP = "a";

	public static String getUmsFileName(String contactId) {
		return contactId + "a"
				+ AASManager.getInstence().getUserInfo().getUserid();
	}
}
