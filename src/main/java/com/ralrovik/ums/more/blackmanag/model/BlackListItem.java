package com.ralrovik.ums.more.blackmanag.model;

import java.io.Serializable;

/**
 * One blacklist entry: the blocked name (number or address) with its flag and type.
 */
public class BlackListItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String nameFlag;
	private String nameType;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNameFlag() {
		return nameFlag;
	}
	public void setNameFlag(String nameFlag) {
		this.nameFlag = nameFlag;
	}
	public String getNameType() {
		return nameType;
	}
	public void setNameType(String nameType) {
		this.nameType = nameType;
	}
}
