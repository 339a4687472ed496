/*
 * Builds a GetTrustedListXML from a trusted-device list with SAX. resultCode comes from an
 * attribute of the "result" tag. Each "trustClientInfo" tag adds one TrustClientInfo to the list
 * made at "clientList", and that entry is filled as text arrives. Tags are matched by localName,
 * which SAX leaves empty unless the parser processes namespaces.
 */
package com.ralrovik.ums.more.setting.logic.parser;

import com.ralrovik.ums.more.setting.model.GetTrustedListXML;
import com.ralrovik.ums.more.setting.model.TrustClientInfo;
import com.ralrovik.ums.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 信任的设备列表查询结果解析
 */

public class TrustedListXMLHandler extends DefaultHandler {
	private GetTrustedListXML receive = null;
	private List<TrustClientInfo> items = null;
	private TrustClientInfo item = null;
	private String preTag = null;
	private boolean flag = false;
	private String tempStr = "";
	@Override
	public void startDocument() throws SAXException {
		receive = new GetTrustedListXML();//初始化GetTrustedListXML信息类
	}

	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		preTag = localName;//将正在解析的节点名称赋给preTag
		if(preTag.equals("result")){
			receive.setRetCode(attributes.getValue("resultCode"));
		}
		else if(preTag.equals("clientList")){
			items = new ArrayList<TrustClientInfo>();
			receive.setTrustClientInfoItems(items);
		}
		else if(preTag.equals("trustClientInfo")){
			item = new TrustClientInfo();
			items.add(item);
		}
		else if(preTag.equals("devName")){
			// devName text is buffered in tempStr and decoded by StringUtil.decodeString only at
			// the next end tag.
			flag  = true;
			
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String data = new String(ch, start, length);
		if(preTag.equals("devID")){
			tempStr += data;
			// Stored with the running total at each chunk, so the last call leaves the whole
			// element text.
			item.setDeviceId(tempStr);
		}
		else if(preTag.equals("devDetail")){
			tempStr += data;
			item.setDeviceDesc(tempStr);
		}
		//非ASCII码进行特殊处理
		else if(flag){
			tempStr += data;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if(preTag!= null && flag){
			item.setDeviceName(StringUtil.decodeString(tempStr));
			flag=false;
			tempStr = "";
		}
		// Clearing both here keeps one element's text out of the next.
		preTag = "";
		tempStr = "";
	}
	
	@Override
	public void endDocument() throws SAXException {
	}
	
	public GetTrustedListXML getReceive(){
		return receive;
	}
}
