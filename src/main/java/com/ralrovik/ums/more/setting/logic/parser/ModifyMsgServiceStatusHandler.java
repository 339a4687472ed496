/*
 * SAX handler that creates a new result object at each document start. It collects characters only
 * while the current element is retCode, tracked through preTag, and stores the trimmed text at
 * retCode's end tag.
 */
package com.ralrovik.ums.more.setting.logic.parser;

import com.ralrovik.ums.more.setting.model.ModifyMsgServiceStatusXML;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the retCode of a service status change: {@code <root><retCode>0</retCode></root>}.
 */
public class ModifyMsgServiceStatusHandler extends DefaultHandler {

	private ModifyMsgServiceStatusXML receive = null;
	private String preTag = "";
	private StringBuffer retCode = new StringBuffer();

	@Override
	public void startDocument() throws SAXException {
		receive = new ModifyMsgServiceStatusXML();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		preTag = localName;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if ("retCode".equals(preTag)) {
			retCode.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("retCode".equals(localName)) {
			receive.setRetCode(retCode.toString().trim());
		}
		// Clearing preTag at every end tag keeps text after </retCode>, such as whitespace before
		// the next tag, out of the retCode text.
		preTag = "";
	}

	public ModifyMsgServiceStatusXML getReceive() {
		return receive;
	}
}
