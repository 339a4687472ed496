/*
 * SAX handler with two outputs. status comes from the result element's attribute at its start tag.
 * flag is the trimmed text of the authMultiple element, gathered only while text is non-null.
 */
package com.ralrovik.ums.more.setting.logic.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the resultCode attribute of the result element and the authMultiple flag (two-step login on or
 * off) of the OSE getAuthMultipleFlag reply.
 */
public class GetAuthMultipleFlagResultXMLParserHandler extends DefaultHandler {
	private String status;
	private String flag;
	private StringBuilder text;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("result".equals(localName)) {
			status = attributes.getValue("resultCode");
		} else if ("authMultiple".equals(localName)) {
			// A new builder starts collecting text; characters that arrive while text is null are
			// dropped.
			text = new StringBuilder();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (text != null) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if ("authMultiple".equals(localName) && text != null) {
			flag = text.toString().trim();
			// Clearing text stops collection, so later elements' text is not appended.
			text = null;
		}
	}

	public String getParsedStatus() {
		return status;
	}

	public String getFlag() {
		return flag;
	}
}
