/*
 * Wraps a result code with a possibly null list of BindAddrInfo entries; the setter keeps the
 * caller's list reference, so later changes to that list show here.
 */
package com.ralrovik.ums.utils.transport.sns.model;

import java.util.List;

public class GetBindAddrResult {
	private long resultCode;// 结果代码 非空 int 0 正常
	private List<BindAddrInfo> addressInfos;// 获取地址结果 可空 list
	public long getResultCode() {
		return resultCode;
	}
	public void setResultCode(long resultCode) {
		this.resultCode = resultCode;
	}
	public List<BindAddrInfo> getAddressInfos() {
		return addressInfos;
	}
	public void setAddressInfos(List<BindAddrInfo> addressInfos) {
		this.addressInfos = addressInfos;
	}
}
