/*
 * Holds the display values of one list row: text, two int image values, alterData, an optional
 * attached object and an unlink count, each with a plain getter and setter.
 */
package com.ralrovik.ums.more.setting.model;

public class ListItemEntity {

	private String unlinkCount;// 未关联数
	private String itemData;
	private int itemImgData;
	private int openImgData;
	private String alterData;
	/**
	 * Typed as Object, so a reader must cast it back to whatever type the setter or constructor
	 * stored.
	 */
	private Object attachedInfo;
	
	/**
	 * Leaves the Strings and attachedInfo null and both ints at 0.
	 */
	public ListItemEntity() {
	}

	public ListItemEntity(String itemData, int itemImgData, int openImgData,
			String alterData) {
		super();
		this.itemData = itemData;
		this.itemImgData = itemImgData;
		this.openImgData = openImgData;
		this.alterData = alterData;
	}
	
	/**
	 * Same as the four-argument constructor plus attachedInfo; neither constructor sets
	 * unlinkCount, which stays null until its setter runs.
	 */
	public ListItemEntity(String itemData, int itemImgData, int openImgData,
			String alterData, Object attachedInfo) {
		super();
		this.itemData = itemData;
		this.itemImgData = itemImgData;
		this.openImgData = openImgData;
		this.alterData = alterData;
		this.attachedInfo = attachedInfo;
	}
	
	

	public String getItemData() {
		return itemData;
	}

	public void setItemData(String itemData) {
		this.itemData = itemData;
	}

	public int getItemImgData() {
		return itemImgData;
	}
	
	public String getUnlinkCount() {
		return unlinkCount;
	}



	public void setUnlinkCount(String unlinkCount) {
		this.unlinkCount = unlinkCount;
	}



	public void setItemImgData(int itemImgData) {
		this.itemImgData = itemImgData;
	}

	public int getOpenImgData() {
		return openImgData;
	}

	public void setOpenImgData(int openImgData) {
		this.openImgData = openImgData;
	}

	public String getAlterData() {
		return alterData;
	}

	public void setAlterData(String alterData) {
		this.alterData = alterData;
	}

	public Object getAttachedInfo() {
		return attachedInfo;
	}

	public void setAttachedInfo(Object attachedInfo) {
		this.attachedInfo = attachedInfo;
	}
	
	

}
