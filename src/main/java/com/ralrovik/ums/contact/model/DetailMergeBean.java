/*
 * Bundles the parameters of a merge-detail view: the kind of field shown, the MergeContactBean
 * rows, the selection mode from MergeDetailActivity and a list of keys. Because it is
 * Serializable, every object it holds must also be serializable for an instance to be serialized.
 */
package com.ralrovik.ums.contact.model;

import com.ralrovik.ums.contact.ui.MergeDetailActivity;

import java.io.Serializable;
import java.util.List;

/**
 * 合并详情的参数模型
 */
public class DetailMergeBean implements Serializable {
	private PhoneType phoneType;
	private List<MergeContactBean> lists;
	private MergeDetailActivity.SelectType selectType;
	private List<String> key;

	/**
	 * The same enum tags single rows through MergeContactBean.phoneType, so adding a constant
	 * affects both classes.
	 */
	public enum PhoneType {
		HEADINFO, PHONE, EMAIL, ADRS, ORG, WEBURL, NAME, BRITH, SEX, NOTE, THIRDPART
	}

	public List<String> getKey() {
		return key;
	}

	public void setKey(List<String> key) {
		this.key = key;
	}

	public PhoneType getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(PhoneType phoneType) {
		this.phoneType = phoneType;
	}

	public MergeDetailActivity.SelectType getSelectType() {
		return selectType;
	}

	public void setSelectType(MergeDetailActivity.SelectType selectType) {
		this.selectType = selectType;
	}

	public List<MergeContactBean> getLists() {
		return lists;
	}

	public void setLists(List<MergeContactBean> lists) {
		this.lists = lists;
	}
}
