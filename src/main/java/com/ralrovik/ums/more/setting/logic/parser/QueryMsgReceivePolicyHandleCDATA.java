/*
 * SAX handler that gathers each element's text, clearing the buffer at every start and end tag. At
 * the end of pc_receiving_policy it parses the trimmed text as an Integer.
 */
package com.ralrovik.ums.more.setting.logic.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the retInfo document of the receive policy query:
 * {@code <services><serviceItem><property name="policies"><pc_receiving_policy>2</pc_receiving_policy></property></serviceItem></services>}.
 * getReceive() is null when no numeric policy was found.
 */
public class QueryMsgReceivePolicyHandleCDATA extends DefaultHandler {

	private Integer receive = null;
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
		if ("pc_receiving_policy".equals(localName)) {
			try {
				// Example: " 2 " gives 2. "abc" or empty text throws, which sets receive to null
				// and replaces any earlier value.
				receive = Integer.valueOf(text.toString().trim());
			} catch (NumberFormatException e) {
				receive = null;
			}
		}
		text.setLength(0);
	}

	public Integer getReceive() {
		return receive;
	}
}
