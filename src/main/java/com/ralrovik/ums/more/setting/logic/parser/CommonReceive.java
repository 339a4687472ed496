/*
 * Holds the result of a service call as three strings: a return code, a result code and an info
 * text, which getStr and setStr read and write.
 */
package com.ralrovik.ums.more.setting.logic.parser;

public class CommonReceive {

	
	private String retCode;
	
	private String resultCode;
	
	private String info;

	public String getRetCode() {
		return retCode;
	}

	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getStr() {
		return info;
	}

	public void setStr(String str) {
		this.info = str;
	}
	
	
}
