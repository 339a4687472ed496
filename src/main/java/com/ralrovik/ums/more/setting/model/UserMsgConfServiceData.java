/*
 * Holds one user's message-service settings: eight on/off service switches that start false, an
 * extra isFlag, and the data the services use. That data is shiftProp, copyProps, autoReplyProp,
 * signProp, a contact blacklist, a filter rule and a service id list. The constructor gives every
 * list and object field a fresh empty instance, so their getters return non-null values until a
 * setter stores null.
 */
package com.ralrovik.ums.more.setting.model;

import com.ralrovik.ums.onebox.model.Property;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.util.ArrayList;
import java.util.List;

public class UserMsgConfServiceData{
	private String userAccount = "";
	/**
	 * Its accessors are isFlag() and setFlag(), since the field name already starts with "is".
	 */
	private boolean isFlag;
	private boolean blacklistService = false;// 黑名单服务
	private boolean shiftService = false;// 消息转移服务
	private boolean copyService = false;// 消息抄送服务
	private boolean callReceiptService = false;//接收方回执服务
	private boolean autoReplyService = false;// 自动回复服务
	private boolean signService = false;// 签名服务
	private boolean receiveService = false;// 是否接收短彩信
	private boolean newMsgNoticeService = false;// 新消息通知服务
	
	private List<String> serviceIDList;//用来存放和判断是否已经对服务进行配置/开启了
	private Property shiftProp;//消息转移
	private List<Property> copyProps;//消息抄送
	private Property autoReplyProp;//自动回复
	private Property signProp;//签名
	private List<ContactBean> contactList;//黑名单
	/**
	 * Starts as a new SetSMSFilterRule from the constructor rather than null.
	 */
	private SetSMSFilterRule fireData;
	
	
	/**
	 * Each instance gets its own lists and objects, so two instances never share them unless a
	 * setter passes the same reference to both.
	 */
	public UserMsgConfServiceData(){
		serviceIDList = new ArrayList<String>();
		copyProps = new ArrayList<Property>();
		contactList = new ArrayList<ContactBean>();
		shiftProp = new Property();
		autoReplyProp = new Property();
		signProp = new Property();
		fireData = new SetSMSFilterRule();
		
	}
	
	
	
	public SetSMSFilterRule getFireData() {
		return fireData;
	}



	/**
	 * Stores the given reference itself, so later changes to that SetSMSFilterRule show through
	 * this object.
	 */
	public void setFireData(SetSMSFilterRule fireData) {
		this.fireData = fireData;
	}



	public String getUserAccount() {
		return userAccount;
	}



	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}



	public boolean isBlacklistService() {
		return blacklistService;
	}


	public void setBlacklistService(boolean blacklistService) {
		this.blacklistService = blacklistService;
	}


	public boolean isShiftService() {
		return shiftService;
	}


	public void setShiftService(boolean shiftService) {
		this.shiftService = shiftService;
	}


	public Property getShiftProp() {
		return shiftProp;
	}


	public void setShiftProp(Property shiftProp) {
		this.shiftProp = shiftProp;
	}


	public boolean isCopyService() {
		return copyService;
	}


	public void setCopyService(boolean copyService) {
		this.copyService = copyService;
	}


	public List<Property> getCopyProps() {
		return copyProps;
	}


	/**
	 * Keeps the caller's list rather than a copy. Passing null replaces the empty list the
	 * constructor made, and getCopyProps then returns null.
	 */
	public void setCopyProps(List<Property> copyProps) {
		this.copyProps = copyProps;
	}

	


	public boolean isCallReceiptService() {
		return callReceiptService;
	}



	public void setCallReceiptService(boolean callReceiptService) {
		this.callReceiptService = callReceiptService;
	}



	public boolean isAutoReplyService() {
		return autoReplyService;
	}


	public void setAutoReplyService(boolean autoReplyService) {
		this.autoReplyService = autoReplyService;
	}


	public Property getAutoReplyProp() {
		return autoReplyProp;
	}


	public void setAutoReplyProp(Property autoReplyProp) {
		this.autoReplyProp = autoReplyProp;
	}


	public boolean isSignService() {
		return signService;
	}


	public void setSignService(boolean signService) {
		this.signService = signService;
	}


	public Property getSignProp() {
		return signProp;
	}


	public void setSignProp(Property signProp) {
		this.signProp = signProp;
	}


	public boolean isReceiveService() {
		return receiveService;
	}


	public void setReceiveService(boolean receiveService) {
		this.receiveService = receiveService;
	}


	public boolean isNewMsgNoticeService() {
		return newMsgNoticeService;
	}


	public void setNewMsgNoticeService(boolean newMsgNoticeService) {
		this.newMsgNoticeService = newMsgNoticeService;
	}


	public List<String> getServiceIDList() {
		return serviceIDList;
	}


	/**
	 * Same reference rule as setCopyProps: the given list is kept as is, and callers that add to
	 * the list returned by getServiceIDList change this object's state.
	 */
	public void setServiceIDList(List<String> serviceIDList) {
		this.serviceIDList = serviceIDList;
	}


	public List<ContactBean> getContactList() {
		return contactList;
	}


	public void setContactList(List<ContactBean> contactList) {
		this.contactList = contactList;
	}



	public boolean isFlag() {
		return isFlag;
	}



	public void setFlag(boolean isFlag) {
		this.isFlag = isFlag;
	}
	
	

}
