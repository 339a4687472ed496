package com.ralrovik.ums.more.setting.model;

import java.io.Serializable;

/**
 * A device on the account's trusted list: id, name and detail, as the OSE trust-list requests carry them.
 */
public class TrustClientInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String deviceId;
	private String deviceName;
	private String deviceDesc;
	/** Marked for deletion in the edit mode of the trusted-devices list. */
	private boolean checked;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceDesc() {
		return deviceDesc;
	}

	public void setDeviceDesc(String deviceDesc) {
		this.deviceDesc = deviceDesc;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
