/*
 * Holds the duplicate-contact result as two lists. In the first, each inner list of ContactBean is
 * one group for automatic merging; the second holds HandMergeBean entries for manual merging.
 */
package com.ralrovik.ums.contact.model;

import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.io.Serializable;
import java.util.List;

/**
 * 重复联系人合并结果
 */
public class DuplicatedContactSet implements Serializable {

	/**
	 * Both lists start null, so readers must null-check them before iterating.
	 */
	private List<List<ContactBean>> autoMergeList = null;
	private List<HandMergeBean> manualMergeList = null;

	public List<List<ContactBean>> getAutoMergeList() {
		return autoMergeList;
	}

	public void setAutoMergeList(List<List<ContactBean>> autoMergeList) {
		this.autoMergeList = autoMergeList;
	}

	public List<HandMergeBean> getManualMergeList() {
		return manualMergeList;
	}

	public void setManualMergeList(List<HandMergeBean> manualMergeList) {
		this.manualMergeList = manualMergeList;
	}

	public void clearData() {
	}
}
