/*
 * Plain holder of one auto-reply rule. Every field is a string that starts empty rather than null,
 * so a rule built without values can be read or sent without null checks.
 */
package com.ralrovik.ums.more.setting.model;

/**
 * One auto-reply: the reply text for one contact group (group "0" = everyone).
 */
public class ReplyProperty {

	private String id = "";
	private String name = "";
	/**
	 * groupId is a string, so the everyone group is matched as the text "0", not as a number.
	 */
	private String groupId = "";
	private String groupName = "";
	private String replyInfo = "";
	private String dcs = "";
	private String avtive = "";
	/**
	 * Start and end times are kept as the reply's strings; an empty value is the default, not a
	 * parsed time.
	 */
	private String startTime = "";
	private String endTime = "";

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getReplyInfo() {
		return replyInfo;
	}
	public void setReplyInfo(String replyInfo) {
		this.replyInfo = replyInfo;
	}
	public String getDcs() {
		return dcs;
	}
	public void setDcs(String dcs) {
		this.dcs = dcs;
	}
	public String getAvtive() {
		return avtive;
	}
	public void setAvtive(String avtive) {
		this.avtive = avtive;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
