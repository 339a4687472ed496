/*
 * SAX callbacks collect the character data of each "return" element into a buffer and keep its
 * trimmed text as the status. getParsedStatus returns null until a return element has closed, and
 * if several close, the last one wins.
 */
package com.ralrovik.ums.aas.logic;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the return code of the getDyncPasswd.do and verifyDyncPasswd.do replies ("0" is success).
 */
public class DyncPasswdResultXMLParserHandler extends DefaultHandler {
	private String status;
	private StringBuilder text;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("return".equals(localName)) {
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
		// Setting text to null makes characters() ignore any content that follows, such as
		// whitespace between later tags, until the next return element opens.
		if ("return".equals(localName) && text != null) {
			status = text.toString().trim();
			text = null;
		}
	}

	public String getParsedStatus() {
		return status;
	}
}
