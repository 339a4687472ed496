/*
 * SAX handler that copies the resultCode attribute of each result element into a public field. The
 * field stays null if the attribute is absent, and a later result element overwrites it.
 */
package com.ralrovik.ums.more.setting.logic;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the feedback reply: {@code <result resultCode="0"/>}.
 */
public class FeedBackXmlHandler extends DefaultHandler {

	public String resultCode;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("result".equals(localName)) {
			resultCode = attributes.getValue("resultCode");
		}
	}
}
