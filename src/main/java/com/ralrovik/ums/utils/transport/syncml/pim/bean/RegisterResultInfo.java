package com.ralrovik.ums.utils.transport.syncml.pim.bean;

/**
 * The result code is kept as text and reads as "" until it is set.
 */
public class RegisterResultInfo {
	private String strResultCode = "";

	/**
	 * @return the strResultCode
	 */
	public String getStrResultCode() {
		return strResultCode;
	}

	/**
	 * @param resultCode
	 *            the strResultCode to set
	 */
	public void setStrResultCode(String resultCode) {
		this.strResultCode = resultCode;
	}
}
