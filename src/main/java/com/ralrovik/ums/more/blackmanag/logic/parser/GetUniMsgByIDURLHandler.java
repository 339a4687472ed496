/*
 * SAX handler that keeps the trimmed text of the last url element. Text is cleared at every start
 * and end tag, so text from neighbouring elements does not leak in.
 */
package com.ralrovik.ums.more.blackmanag.logic.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the url element of a get-message-by-id reply.
 */
public class GetUniMsgByIDURLHandler extends DefaultHandler {

	private String url = null;
	private StringBuffer text = new StringBuffer();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("url".equals(localName)) {
			// A later url element overwrites an earlier one.
			url = text.toString().trim();
		}
		text.setLength(0);
	}

	public String getUrl() {
		return url;
	}
}
