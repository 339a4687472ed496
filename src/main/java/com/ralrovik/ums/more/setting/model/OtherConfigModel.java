/*
 * Holds three settings with defaults: empty numbers, vibration "0" and packageConf 10005.
 */
package com.ralrovik.ums.more.setting.model;

public class OtherConfigModel {

	private String numbers = "";
	private String vibration = "0";
	/**
	 * Kept as an int while the other two settings are Strings.
	 */
	private int packageConf = 10005;

	public String getNumbers() {
		return numbers;
	}

	public void setNumbers(String numbers) {
		this.numbers = numbers;
	}

	public String getVibration() {
		return vibration;
	}

	public void setVibration(String vibration) {
		this.vibration = vibration;
	}

	public int getPackageConf() {
		return packageConf;
	}

	public void setPackageConf(int packageConf) {
		this.packageConf = packageConf;
	}
}
