/*
 * Serializable bean of fourteen String fields for one rule. Each field starts as an empty string,
 * so a getter returns null only after a setter stores null.
 */
package com.ralrovik.ums.more.setting.model;

import java.io.Serializable;

public class RuleProperty implements Serializable{
	/**
	 * Part of the serialized form; changing it makes instances written before the change fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 10000000000000001L;
	/**
	 * Field names are part of the serialized form. A renamed field comes back null, not "", when
	 * older data is read, because field initializers do not run during deserialization.
	 */
	private String localId = "";
	private String time = "";
	private String oprType = "";
	private String oprValue = "";
	private String dateMode = "";
	private String state = "";
	private String date = "";
	/**
	 * Kept apart from callParty below; nothing in this class links the two.
	 */
	private String uiCallParty = "";
	private String numbers = "";
	private String name = "";
	/**
	 * The field name begins with "get", so its accessors are getGetSMSEmail and setGetSMSEmail.
	 */
	private String getSMSEmail = "";
	private String forward = "";
	private String serverId = "";
	private String callParty = "";
	
	
	
	
	
	/**
	 * Static accessor for the serialization constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getCallParty() {
		return callParty;
	}
	public void setCallParty(String callParty) {
		this.callParty = callParty;
	}
	public String getServerId() {
		return serverId;
	}
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	public String getOprValue() {
		return oprValue;
	}
	public void setOprValue(String oprValue) {
		this.oprValue = oprValue;
	}
	public String getLocalId() {
		return localId;
	}
	public void setLocalId(String localId) {
		this.localId = localId;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getOprType() {
		return oprType;
	}
	public void setOprType(String oprType) {
		this.oprType = oprType;
	}
	public String getDateMode() {
		return dateMode;
	}
	public void setDateMode(String dateMode) {
		this.dateMode = dateMode;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getUiCallParty() {
		return uiCallParty;
	}
	public void setUiCallParty(String uiCallParty) {
		this.uiCallParty = uiCallParty;
	}
	public String getNumbers() {
		return numbers;
	}
	public void setNumbers(String numbers) {
		this.numbers = numbers;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getGetSMSEmail() {
		return getSMSEmail;
	}
	public void setGetSMSEmail(String getSMSEmail) {
		this.getSMSEmail = getSMSEmail;
	}
	public String getForward() {
		return forward;
	}
	public void setForward(String forward) {
		this.forward = forward;
	}
}
