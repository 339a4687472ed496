package com.ralrovik.ums.more.emailconf.model;

import java.io.Serializable;

/**
 * One number or address of a rule's number list (or a blacklist entry) with its display name.
 */
public class WhiteBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	private String name;

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setName(String name) {
		this.name = name;
	}
}
