/*
 * Collects a reply's codes into a fresh CommonReceive on each parse. startDocument creates the
 * object, startElement reads the resultCode attribute of result, and endElement stores the text
 * that characters gathered for retCode.
 */
package com.ralrovik.ums.more.setting.utils;

import com.ralrovik.ums.more.setting.logic.parser.CommonReceive;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a plain reply: the resultCode attribute of result, or the retCode element.
 */
public class CommonHandler extends DefaultHandler {

	private CommonReceive receive = null;
	private StringBuffer text = new StringBuffer();

	@Override
	public void startDocument() throws SAXException {
		receive = new CommonReceive();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Clearing the buffer at every start tag keeps only the innermost element's text, so
		// retCode gets its own text and not a parent's.
		text.setLength(0);
		if ("result".equals(localName)) {
			receive.setResultCode(attributes.getValue("resultCode"));
		}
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
		}
		// Emptying the buffer here too means text after a closing tag cannot leak into the next
		// element.
		text.setLength(0);
	}

	/**
	 * Null until a parse has started; if a document has several result elements, the last one
	 * wins.
	 */
	public CommonReceive getReceive() {
		return receive;
	}
}
