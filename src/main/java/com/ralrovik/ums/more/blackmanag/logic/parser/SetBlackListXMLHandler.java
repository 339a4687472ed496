/*
 * SAX handler that reads the response to a blacklist update into a SetBlackListXML. Before
 * retInfos opens, retCode text builds the overall code. Once retInfos opens, tag stays set for the
 * rest of the document, and each retCode is paired through addBlacks with the number from the
 * preceding name element. retDesc is stored wherever it appears.
 */
package com.ralrovik.ums.more.blackmanag.logic.parser;

import com.ralrovik.ums.more.blackmanag.model.SetBlackListXML;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SetBlackListXMLHandler extends DefaultHandler{
	private SetBlackListXML receive = null;
	private String preTag = "";
	private boolean flag = false;
	private String tempStr = "";
	private boolean tag;
	private String code;
	private String number;
	private StringBuffer retCode = new StringBuffer();

	@Override
	public void startDocument() throws SAXException {
		receive = new SetBlackListXML();
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		preTag = localName;
		if(preTag.equals("retInfos")){
			tag = true;
		}else if (preTag.equals("name")){
			flag = true;
		}  
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String data = new String(ch,start,length);
		if(preTag.equals("retDesc")) {
			receive.setRetDesc(data);
			LogUtil.i("log", data);
		}else if (tag){
			if (preTag.equals("retCode")){
				 // A pair is added only when both code and number are non-empty, and both are then
				 // reset. For example, <name>138</name><retCode>0</retCode> adds code 0 for number
				 // 138, while a retCode before any name adds nothing.
				 code = data;
				 if(!StringUtil.isNullOrEmpty(code) && !StringUtil.isNullOrEmpty(number)){
					 receive.addBlacks(code, number);
					 code = "";
					 number = "";
				 }
			}else if(flag){
				tempStr += data;
			}
		}else if (preTag.equals("retCode")){
			retCode.append(data);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if(preTag!=null){
			if(!tag && preTag.equals("retCode")){
				receive.setRetCode(retCode.toString().trim());
			}
			if(flag){
				number = StringUtil.decodeString(tempStr);
				tempStr = "";
				flag = false;
			}
		}
		// Reset to empty rather than null, so the equals calls on preTag in characters never hit
		// null.
		preTag = "";
	}
	@Override
	public void endDocument() throws SAXException {
	}
	public SetBlackListXML getReceive() {
		return receive;
	}

}
