/*
 * SAX handler that turns a blacklist query response into a GetBlackListXML. startElement records
 * the open tag in preTag, characters routes text by that tag, and endElement stores collected
 * values and clears preTag. A blackList element creates the item list attached to the result, and
 * each BlackList inside it appends a new item that later text fills. Name text is gathered across
 * calls and stored, decoded, when the element closes.
 */
package com.ralrovik.ums.more.blackmanag.logic.parser;

import com.ralrovik.ums.more.blackmanag.model.BlackListItem;
import com.ralrovik.ums.more.blackmanag.model.GetBlackListXML;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BlacklistXMLHandler extends DefaultHandler{
	private GetBlackListXML			receive		= null;
	private List<BlackListItem> items = null;
	private BlackListItem item = null;
	private String 			preTag 			= null;
	private String tempStr = ""; 
	private boolean flag = false;
	private StringBuffer retCode = new StringBuffer();

	public BlacklistXMLHandler() {
		super();
	}
	@Override
	public void startDocument() throws SAXException {
		receive = new GetBlackListXML();
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		preTag = localName;
		if(preTag.equals("blackList")){
			items = new ArrayList<BlackListItem>();
			receive.setBlacklistItems(items);
		}else if(preTag.equals("BlackList")){
			item = new BlackListItem();
			items.add(item);
		}else if(preTag.equals("name")){
			flag = true;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		String data = new String(ch,start,length);

		// Text inside name is checked first, so it is never taken for another field. SAX may split
		// that text over several calls, hence the accumulation in tempStr.
		if(flag){
			tempStr += data;
		}else if("retCode".equals(preTag)) {
			retCode.append(data);
		}else if ("retDesc".equals(preTag)){
			receive.setRetDesc(data);
		}else if ("NameFlag".equals(preTag)){
			item.setNameFlag(data);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// preTag is cleared after each closing tag, so when a parent closes right after a child,
		// nothing happens here.
		if(preTag!=null){
			if("retCode".equals(preTag)) {
				receive.setRetCode(retCode.toString().trim());
			}
			if(flag){
				item.setName(delCData(tempStr));
				tempStr = "";
				flag = false;
			}
			preTag = null;
		}
	}
	@Override
	public void endDocument() throws SAXException {

	}
	public GetBlackListXML getReceive() {
		return receive;
	}

	/**
	 * Strips a leading <![CDATA[ and the last three characters, so <![CDATA[abc]]> gives abc. It
	 * then logs the value and returns it passed through StringUtil.decodeString.
	 */
	private String delCData(String data) {
		if(!StringUtil.isNullOrEmpty(data) && data.startsWith("<![CDATA[")){
			data = data.substring("<![CDATA[".length(), data.length() - "]]>".length());
		}
		LogUtil.d("log", "black list : "+data);
		return StringUtil.decodeString(data);
	}
}
