/*
 * Holds the target, source and response URIs of a server header. When SettingIpUtils reports the
 * flag from getNetworkType as true, the target and response setters rewrite the URI before storing
 * it, swapping the sign-in IP and two fixed port strings for values from SettingManager. The
 * getters return the rewritten text.
 */
package com.ralrovik.ums.utils.transport.syncml.pim.bean;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.utils.SettingIpUtils;
import com.ralrovik.ums.utils.SettingManager;

public class ServerHeaderInfo {
	private String strTargetURI = "";

	private String strSourceURI = "";

	private String strRespURI = "";

	/**
	 * @return Returns the strSourceURI.
	 */
	public String getStrSourceURI() {
		return strSourceURI;
	}

	/**
	 * @param sourceURI
	 *            The strSourceURI to set.
	 */
	public void setStrSourceURI(String sourceURI) {
		this.strSourceURI = sourceURI;
	}

	/**
	 * @return Returns the strTargetURI.
	 */
	public String getStrTargetURI() {
		return strTargetURI;
	}

	/**
	 * @param targetURI
	 *            The strTargetURI to set.
	 */
	public void setStrTargetURI(String targetURI) {
		// 是否为内网登录
		if (SettingIpUtils.getInstance(RalroVikDroid.getContext()).getNetworkType()) {
			String innerNetwork = SettingIpUtils.getInstance(
					RalroVikDroid.getContext()).getSignIpAddress();
			// 地址里面是否存在内网IP,存在的话换成外网IP
			if (targetURI.indexOf(innerNetwork) != -1) {
				targetURI = targetURI
						.replaceAll(innerNetwork, SettingManager
								.getInstance().getCAB_DSServer_IP());
			}
			// 地址里面是否存在商用DS内部端口,存在的话换成DS端口
			if (targetURI.indexOf("35082") != -1) {
				// Replaces the port text wherever it appears in the URI, not only after a colon.
				targetURI = targetURI.replaceAll("35082",
						SettingManager.getInstance()
								.getCAB_DSServer_Port());
			}
			// 地址里面是否存在商用CAB内部端口,存在的话换成CAB端口
			if (targetURI.indexOf("33040") != -1) {
				targetURI = targetURI.replaceAll("33040",
						SettingManager.getInstance()
								.getCAB_CABServer_Port());
			}
		}
		this.strTargetURI = targetURI;
	}

	public String getStrRespURI() {
		return strRespURI;
	}

	/**
	 * A null URI throws once the rewrite branch runs, because indexOf is called on it; with the
	 * flag false, any value is stored as given.
	 */
	public void setStrRespURI(String respURI) {
		// 是否为内网登录
		if (SettingIpUtils.getInstance(RalroVikDroid.getContext()).getNetworkType()) {
			String innerNetwork = SettingIpUtils.getInstance(
					RalroVikDroid.getContext()).getSignIpAddress();
			// 地址里面是否存在内网IP,存在的话换成外网IP
			if (respURI.indexOf(innerNetwork) != -1) {
				// Unlike setStrTargetURI, which swaps in the DS server IP, the response URI takes
				// the CAB server IP.
				respURI = respURI.replaceAll(innerNetwork,
						SettingManager.getInstance()
								.getCAB_CABServer_IP());
			}
			// 地址里面是否存在商用DS内部端口,存在的话换成DS端口
			if (respURI.indexOf("35082") != -1) {
				respURI = respURI.replaceAll("35082",
						SettingManager.getInstance()
								.getCAB_DSServer_Port());
			}
			// 地址里面是否存在商用CAB内部端口,存在的话换成CAB端口
			if (respURI.indexOf("33040") != -1) {
				respURI = respURI.replaceAll("33040",
						SettingManager.getInstance()
								.getCAB_CABServer_Port());
			}
		}
		this.strRespURI = respURI;
	}
}
