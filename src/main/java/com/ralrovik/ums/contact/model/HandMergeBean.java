/*
 * One manual-merge entry: an int equelType and the list of ContactBean that it covers, both given
 * to the constructor.
 */
package com.ralrovik.ums.contact.model;

import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.io.Serializable;
import java.util.List;

/**
 * 单条手动合并模型类,包括同号码和同姓名联系人
 */
public class HandMergeBean implements Serializable {

	public HandMergeBean(int equelType, List<ContactBean> dataList) {
		this.equelType = equelType;
		this.dataList = dataList;
	}

	private int equelType;
	private List<ContactBean> dataList;

	public List<ContactBean> getDataList() {
		return dataList;
	}

	public void setDataList(List<ContactBean> dataList) {
		this.dataList = dataList;
	}

	public int getEquelType() {
		return equelType;
	}

	public void setEquelType(int equelType) {
		this.equelType = equelType;
	}

	/**
	 * Empties the list in place, so any other holder of the same list reference sees it emptied
	 * too. A null list is skipped.
	 */
	public void clearData() {
		if (dataList != null)
			dataList.clear();
	}
}
