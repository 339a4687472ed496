package com.ralrovik.ums.utils.transport.syncml.pim.bean;

/**
 * 
 * 联系人同步当前信息 JavaBean
 * 
 */
public class ContactSyncInfo {
	/**
	 * 服务器端版本号
	 */
	private String version;
	/**
	 * 同步类型
	 */
	private int syncType;

	/**
	 * There is no no-arg constructor. Values are stored without checks, so any int is accepted as
	 * a sync type.
	 */
	public ContactSyncInfo(String ver, int sType) {
		version = ver;
		syncType = sType;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param ver
	 *            the version to set
	 */
	public void setVersion(String ver) {
		version = ver;
	}

	/**
	 * @return the syncType
	 */
	public int getSyncType() {
		return syncType;
	}

	/**
	 * @param sType
	 *            the syncType to set
	 */
	public void setSyncType(int sType) {
		syncType = sType;
	}

}
