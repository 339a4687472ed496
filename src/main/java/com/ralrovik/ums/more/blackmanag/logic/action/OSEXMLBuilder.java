/*
 * Builds the blacklist-management request bodies as XML strings by appending tags in order to a
 * StringBuffer. Each builder reads the current user from the AASManager singleton, so user info
 * must be available before any call, or the getter chain throws. Two builders nest a second XML
 * document, with its own declaration, inside a CDATA section of xmlServiceInfo. The list-update
 * builders pass each item name through appendCData, while every other value is appended exactly as
 * given. No state is kept between calls, so the methods can be called in any order.
 */
package com.ralrovik.ums.more.blackmanag.logic.action;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.model.UserInfoModel;
import com.ralrovik.ums.more.blackmanag.model.BlackListItem;
import com.ralrovik.ums.more.blackmanag.model.BlacklistServiceXML;
import com.ralrovik.ums.utils.StringUtil;

import java.util.List;

public class OSEXMLBuilder {
	/**
	 * Used only by getMsgContactsSend, which ends every element line with it; the other builders
	 * produce a single line of text.
	 */
	public static final String LINE_END = "\r\n";
	/**
	 * 发送黑名单服务信息
	 */
	public static String sendBlackListServiceInfo(BlacklistServiceXML xml){
		// Puts one serviceItem, built from the svcId, action and optional property of xml, into an
		// inner document held in CDATA, with the user account as strSCCUserName. Example: svcId 5,
		// action query and no property give
		// <root><strSCCUserName>…</strSCCUserName><xmlServiceInfo><![CDATA[<?xml
		// …?><services><serviceItem><svcId>5</svcId><action>query</action></serviceItem></services>]]></xmlServiceInfo></root>.
		StringBuffer sendStr = new StringBuffer();
		sendStr.append("<root>");
		sendStr.append("<strSCCUserName>");
		sendStr.append(AASManager.getInstence().getUserInfo().getUserAccount());
		sendStr.append("</strSCCUserName>");
		sendStr.append("<xmlServiceInfo><![CDATA[<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sendStr.append("<services>");
		//service
			sendStr.append("<serviceItem>");
				sendStr.append("<svcId>"+xml.getSvcId()+"</svcId>");
				sendStr.append("<action>"+xml.getAction()+"</action>");
			//property
			if (xml.getProperty() != null) {
				// When the property name is empty, the attribute is left out and the tag becomes
				// <property >. getName must not return null, or the equals call throws.
				sendStr.append("<property ");
				if (!xml.getProperty().getName().equals("")) {
					sendStr.append("name=\"" + xml.getProperty().getName()
							+ "\"");
				}
				sendStr.append(">");
				//numbers
				if (xml.getProperty().getNumbers() != null) {
					// The numbers element is written only when numbers is non-null. Its text is
					// inserted unchanged inside the CDATA content.
					sendStr.append("<numbers>" + xml.getProperty().getNumbers()
							+ "</numbers>");
				}
				sendStr.append("</property>");
			}
		sendStr.append("</serviceItem>");
		sendStr.append("</services>");
		sendStr.append("]]></xmlServiceInfo>");
		sendStr.append("</root>");
    	return sendStr.toString();

	}
	/**
	 * 获取黑名单列表
	 */
	public static String sendGetBlackList(){
		// Asks for the current user's blacklist by userID, with a fixed startNum of -1.
		StringBuffer sendStr = new StringBuffer();
		UserInfoModel user = AASManager.getInstence().getUserInfo();
		sendStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sendStr.append("<root>");	
		sendStr.append("<userID>");
		sendStr.append(user.getUserid());
		sendStr.append("</userID>");				
		sendStr.append("<startNum>");
		sendStr.append("-1");
		sendStr.append("</startNum>");
		sendStr.append("</root>");
		return sendStr.toString();
	}

	/**
	 * 更新黑名单
	 */
	public static String sendSetBlackList(List<BlackListItem> items, String oprType){
		// Applies a single oprType to the whole list. Each item becomes one BlackList entry
		// holding name, nameFlag and nameType, in list order. items must not be null, because the
		// for-each loop dereferences it; an empty list gives an empty blackList element.
		StringBuffer sendStr = new StringBuffer();
		UserInfoModel user = AASManager.getInstence().getUserInfo();
		sendStr.append("<?xml version=\"1.0\"?>");
		sendStr.append("<root>");	
		sendStr.append("<userID>");
		sendStr.append(user.getUserid());
		sendStr.append("</userID>");		
		
		sendStr.append("<oprType>");
		sendStr.append(oprType);
		sendStr.append("</oprType>");	
		sendStr.append("<blackList>");	
		//<BlackList>
		for(BlackListItem item : items) {
			sendStr.append("<BlackList>");
				sendStr.append("<name>");
				// Names with characters special to XML reach the server wrapped in CDATA; other
				// names are written as they are.
				sendStr.append(appendCData(item.getName()));
				sendStr.append("</name>");
				sendStr.append("<nameFlag>");
				sendStr.append(item.getNameFlag());
				sendStr.append("</nameFlag>");
				sendStr.append("<nameType>");
				sendStr.append(item.getNameType());
				sendStr.append("</nameType>");
			sendStr.append("</BlackList>");
		}
		//</BlackList>
		sendStr.append("</blackList>");
		sendStr.append("</root>");
		return sendStr.toString();
	}
	/**
	 * 更新黑名单
	 */
	public static String sendSetBlackListMix(List<BlackListItem> delItems, List<BlackListItem> addItems){
		// Puts deletions and additions in one request: first a group with oprType 3 for delItems,
		// then a group with oprType 1 for addItems. A group is written only for a non-null,
		// non-empty list, so two empty lists give an oprBlackList with no children. Example: one
		// item to delete and none to add give a single OprBlackList holding oprType 3 and one
		// BlackList.
		StringBuffer sendStr = new StringBuffer();
		UserInfoModel user = AASManager.getInstence().getUserInfo();
		sendStr.append("<?xml version=\"1.0\"?>");
		sendStr.append("<root>");	
		sendStr.append("<userID>");
		sendStr.append(user.getUserid());
		sendStr.append("</userID>");		
		
		//<oprBlackList>
		sendStr.append("<oprBlackList>");	
		if(delItems != null && delItems.size() > 0){
			sendStr.append("<OprBlackList><oprType>3</oprType>");
			sendStr.append("<blackList>");	
			//<BlackList>
			for(BlackListItem item : delItems) {
				sendStr.append("<BlackList>");
					sendStr.append("<name>");
					sendStr.append(appendCData(item.getName()));
					sendStr.append("</name>");
					sendStr.append("<nameFlag>");
					sendStr.append(item.getNameFlag());
					sendStr.append("</nameFlag>");
					sendStr.append("<nameType>");
					sendStr.append(item.getNameType());
					sendStr.append("</nameType>");
				sendStr.append("</BlackList>");
			}
			//</BlackList>
			sendStr.append("</blackList>");
			sendStr.append("</OprBlackList>");
		}
		if(addItems != null && addItems.size() > 0){
			sendStr.append("<OprBlackList><oprType>1</oprType>");
			sendStr.append("<blackList>");	
			//<BlackList>
			for(BlackListItem item : addItems) {
				sendStr.append("<BlackList>");
					sendStr.append("<name>");
					sendStr.append(appendCData(item.getName()));
					sendStr.append("</name>");
					sendStr.append("<nameFlag>");
					sendStr.append(item.getNameFlag());
					sendStr.append("</nameFlag>");
					sendStr.append("<nameType>");
					sendStr.append(item.getNameType());
					sendStr.append("</nameType>");
				sendStr.append("</BlackList>");
			}
			//</BlackList>
			sendStr.append("</blackList>");
			sendStr.append("</OprBlackList>");
		}
		sendStr.append("</oprBlackList>");
		//</oprBlackList>
		sendStr.append("</root>");
		return sendStr.toString();
	}

	/**
	 * Returns null or empty names unchanged. A name containing any of ' < > & " is wrapped in
	 * CDATA, and each ]]> inside it is split across two CDATA sections so the section does not
	 * close early. Any other name is returned unchanged. Example: a]]>b< becomes
	 * <![CDATA[a]]]]><![CDATA[>b<]]>, which a parser reads back as a]]>b<.
	 */
	private static String appendCData(String name) {
		if(StringUtil.isNullOrEmpty(name)){
			return name;
		}
		if(name.contains("'") || name.contains("<") || name.contains(">") || name.contains("&") || name.contains("\"")){
			return "<![CDATA["+name.replace("]]>", "]]]]><![CDATA[>")+"]]>";
		}
		return name;
	}

	public static String sendQueryEmailBlacklist() {
		// A fixed query for service id 100009 with the email_svc_param property, whose three
		// elements are each set to 1. Only the user id, placed in strSCCUserName, varies between
		// calls.
		StringBuffer sendStr = new StringBuffer();
		UserInfoModel user = AASManager.getInstence().getUserInfo();
		sendStr.append("<root>");
		sendStr.append("<strSCCUserName>");
		sendStr.append(user.getUserid());
		sendStr.append("</strSCCUserName>");
		sendStr.append("<xmlServiceInfo>");
		sendStr.append("<![CDATA[<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sendStr.append("<services>");
		//service
			sendStr.append("<serviceItem>");
				sendStr.append("<svcId>");
				sendStr.append("100009");
				sendStr.append("</svcId>");
				sendStr.append("<action>");
				sendStr.append("query");
				sendStr.append("</action>");
				//property name="email_svc_param"
				sendStr.append("<property name=\"email_svc_param\">");
				sendStr.append("<email_alias>");
				sendStr.append("1");
				sendStr.append("</email_alias>");
				sendStr.append("<display_name>");
				sendStr.append("1");
				sendStr.append("</display_name>");
				sendStr.append("<filter_email>");
				sendStr.append("1");
				sendStr.append("</filter_email>");
				sendStr.append("</property>");
			sendStr.append("</serviceItem>");
		sendStr.append("</services>]]>");
		sendStr.append("</xmlServiceInfo>");
		sendStr.append("</root>");
		return  sendStr.toString();
	}

        public static String getMsgContactsSend() {
                // Uses the user account as MSISDN and fixed values for every other field, with
                // catalogID sent empty.
                StringBuffer sendStr = new StringBuffer();
                sendStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+LINE_END);
                sendStr.append("<getMsgContacts>"+LINE_END);
                sendStr.append("<MSISDN>");
                sendStr.append(AASManager.getInstence().getUserInfo().getUserAccount());
                sendStr.append("</MSISDN>"+ LINE_END);
                sendStr.append("<catalogID></catalogID>"+LINE_END);
                sendStr.append("<logType>-23</logType>"+LINE_END);
                sendStr.append("<operation>1</operation>"+LINE_END);
                sendStr.append("<startNum>0</startNum>"+LINE_END);
                sendStr.append("<endNum>0</endNum>"+LINE_END);
                sendStr.append("<reFreshFlag >0</reFreshFlag>"+LINE_END);
                sendStr.append("</getMsgContacts>"+ LINE_END);
                return sendStr.toString();
        }

}
