package com.ralrovik.ums.more.setting.logic.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the resultCode attribute of the result element of an OSE trust-list reply.
 */
public class Verify4SettingResultXMLParserHandler extends DefaultHandler {
	private String status;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("result".equals(localName)) {
			status = attributes.getValue("resultCode");
		}
	}

	public String getParsedStatus() {
		return status;
	}
}
