/*
 * Plain Serializable holder for one row of contact data, carrying the row id, the raw contact it
 * belongs to and the generic columns data1 to data8 under column-specific names. Callers fill it
 * through the setters and read it back through the getters, and toString joins most fields into
 * one line for logging.
 */
package com.ralrovik.ums.utils.transport.syncml.pim.bean;

import java.io.Serializable;

public class ContactData implements Serializable {
	/**
	 * Set through setFormatedNumber, whose parameter is named regularNumber; it is the only field
	 * that toString leaves out.
	 */
	private String formatedNumber;
	/**
	 * A primitive, so an unset row id reads as 0 rather than null; every other field starts as
	 * null.
	 */
	private long data_id; //contacts_data表 data_id
	private String raw_contact_id; //contacts_data表 raw_contacts_id
	private String phone_type; //contacts_data表 data2
	private String type_sort; //contacts_data表 data1
	private String my_profile_id; //contacts_data表 data1
	private String data1_number; //contacts_data表 data1 各类型电话号码
	private String data2_userid; //contacts_data表 data2 用户ID
	private String data3_photourl; //contacts_data表 data3 photourl
	/**
	 * Like data6 to data8, no column is named for this field; nothing in this class reads it
	 * beyond its getter and toString.
	 */
	private String data4_freetext;
	private String data5; //contacts_data表 data5
	private String data6;
	private String data7;
	private String data8;
	
	
	public String getFormatedNumber() {
		return formatedNumber;
	}
	public void setFormatedNumber(String regularNumber) {
		this.formatedNumber = regularNumber;
	}
	
	public long getData_id() {
		return data_id;
	}
	public void setData_id(long data_id) {
		this.data_id = data_id;
	}
	public String getRaw_contact_id() {
		return raw_contact_id;
	}
	public void setRaw_contact_id(String raw_contact_id) {
		this.raw_contact_id = raw_contact_id;
	}
	public String getPhone_type() {
		return phone_type;
	}
	public void setPhone_type(String phone_type) {
		this.phone_type = phone_type;
	}
	public String getType_sort() {
		return type_sort;
	}
	public void setType_sort(String type_sort) {
		this.type_sort = type_sort;
	}
	public String getMy_profile_id() {
		return my_profile_id;
	}
	public void setMy_profile_id(String my_profile_id) {
		this.my_profile_id = my_profile_id;
	}
	public String getData1_number() {
		return data1_number;
	}
	public void setData1_number(String data1_number) {
		this.data1_number = data1_number;
	}
	public String getData2_userid() {
		return data2_userid;
	}
	public void setData2_userid(String data2_userid) {
		this.data2_userid = data2_userid;
	}
	public String getData3_photourl() {
		return data3_photourl;
	}
	public void setData3_photourl(String data3_photourl) {
		this.data3_photourl = data3_photourl;
	}
	public String getData4_freetext() {
		return data4_freetext;
	}
	public void setData4_freetext(String data4_freetext) {
		this.data4_freetext = data4_freetext;
	}
	public String getData5() {
		return data5;
	}
	public void setData5(String data5) {
		this.data5 = data5;
	}
	public String getData6() {
		return data6;
	}
	public void setData6(String data6) {
		this.data6 = data6;
	}
	public String getData7() {
		return data7;
	}
	public void setData7(String data7) {
		this.data7 = data7;
	}
	public String getData8() {
		return data8;
	}
	public void setData8(String data8) {
		this.data8 = data8;
	}
	
	@Override
	public String toString(){
		// Starts with room for 512 chars and grows if the fields are longer; a field left unset
		// appends the text null.
		StringBuffer sb = new StringBuffer(512);
		// After data_id, the fields are written in declaration order, each preceded by a space and
		// its name.
		sb.append("data_id:").append(getData_id())
			.append(" raw_contact_id:").append(getRaw_contact_id())
			.append(" phone_type:").append(getPhone_type())
			.append(" type_sort:").append(getType_sort())
			.append(" my_profile_id").append(getMy_profile_id())
			.append(" data1_number").append(getData1_number())
			.append(" data2_userid").append(getData2_userid())
			.append(" data3_photourl").append(getData3_photourl())
			.append(" data4_freetext").append(getData4_freetext())
			.append(" data5").append(getData5())
			.append(" data6").append(getData6())
			.append(" data7").append(getData7())
			.append(" data8").append(getData8());
		
		return sb.toString();
	}
	
}
