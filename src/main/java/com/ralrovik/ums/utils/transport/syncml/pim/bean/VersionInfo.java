package com.ralrovik.ums.utils.transport.syncml.pim.bean;

/**
 * Модель атрибутов информации для получения новой версии
 *
 */
public class VersionInfo {
	/**
	 * The update flag is kept as a string and defaults to "-1", not to an empty value, so a fresh
	 * object holds a definite flag.
	 */
	private String strUpdateFlag = "-1";//强制更新标志位
	/**
	 * Version, date, description and URL default to "", so a new object reports empty values
	 * rather than null until a setter stores null.
	 */
	private String strSoftVersion = "";//版本
	private String strReleaseDate = "";//发布时间
	private String strDescription = "";//版本更新描述
	private String strDownloadURL = "";//版本下载地址
	
	/**
	 * 返回值为：strDescription
	 * @return strDescription
	 */
	public String getStrDescription() {
		return strDescription;
	}
	/**
	 * 设置strDescription
	 * @param description strDescription
	 */
	public void setStrDescription(String description) {
		strDescription = description;
	}
	/**
	 * 返回值为：strDownloadURL
	 * @return strDownloadURL
	 */
	public String getStrDownloadURL() {
		return strDownloadURL;
	}
	/**
	 * 设置strDownloadURL
	 * @param downloadURL strDownloadURL
	 */
	public void setStrDownloadURL(String downloadURL) {
		strDownloadURL = downloadURL;
	}
	/**
	 * 返回值为：strReleaseDate
	 * @return strReleaseDate
	 */
	public String getStrReleaseDate() {
		return strReleaseDate;
	}
	/**
	 * 设置strReleaseDate
	 * @param releaseDate strReleaseDate
	 */
	public void setStrReleaseDate(String releaseDate) {
		strReleaseDate = releaseDate;
	}
	/**
	 * 返回值为：strSoftVersion
	 * @return strSoftVersion
	 */
	public String getStrSoftVersion() {
		return strSoftVersion;
	}
	/**
	 * 设置strSoftVersion
	 * @param softVersion strSoftVersion
	 */
	public void setStrSoftVersion(String softVersion) {
		strSoftVersion = softVersion;
	}
	/**
	 * 返回值为：strUpdateFlag
	 * @return strUpdateFlag
	 */
	public String getStrUpdateFlag() {
		return strUpdateFlag;
	}
	/**
	 * 设置strUpdateFlag
	 * @param updateFlag strUpdateFlag
	 */
	public void setStrUpdateFlag(String updateFlag) {
		strUpdateFlag = updateFlag;
	}
}
