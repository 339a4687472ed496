package com.ralrovik.ums.more.setting.logic.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the reply of getChargeInfo: the text of its {@code <balance>} element (the account's
 * balance) goes to {@link #balance}; it stays null when the reply has none.
 */
public class ChargeInfoHandle extends DefaultHandler {

    public String balance;

    private StringBuilder text;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        String name = localName != null && localName.length() > 0 ? localName : qName;
        text = "balance".equals(name) ? new StringBuilder() : null;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (text != null) {
            text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String name = localName != null && localName.length() > 0 ? localName : qName;
        if ("balance".equals(name) && text != null) {
            balance = text.toString().trim();
        }
        text = null;
    }
}
