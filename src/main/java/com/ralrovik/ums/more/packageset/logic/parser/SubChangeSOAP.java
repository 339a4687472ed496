/*
 * SAX handler that creates a new SubChangeXML at the start of each document. It fills retCode and
 * retDesc from the text gathered between tags. getReceive returns null before any parse.
 */
package com.ralrovik.ums.more.packageset.logic.parser;

import com.ralrovik.ums.more.packageset.model.SubChangeXML;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the reply of a package subscribe or unsubscribe:
 * {@code <root><retCode>0</retCode><retDesc>..</retDesc></root>}.
 */
public class SubChangeSOAP extends DefaultHandler {

	private SubChangeXML receive = null;
	private StringBuffer text = new StringBuffer();

	@Override
	public void startDocument() throws SAXException {
		receive = new SubChangeXML();
	}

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
		if ("retCode".equals(localName)) {
			receive.setRetCode(text.toString().trim());
		} else if ("retDesc".equals(localName)) {
			// Unlike retCode, the description is stored untrimmed, so whitespace around it in the
			// reply is kept.
			receive.setRetDesc(text.toString());
		}
		text.setLength(0);
	}

	public SubChangeXML getReceive() {
		return receive;
	}
}
