/*
 * Parses a SAX stream of property elements into a list of Property objects. startElement opens a
 * new Property for each property tag and records the current tag name. characters then fills that
 * Property's fields from the text of known child tags, and endElement adds the finished Property
 * to the list. Text inside a content element is gathered separately and unescaped by filterToken
 * when that element closes. Read the results with getPropertys after parsing ends.
 */
package com.ralrovik.ums.more.setting.utils;

import com.ralrovik.ums.onebox.model.Property;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RetInfoXMLHandler extends DefaultHandler {
    private List<Property> propertys = null;
    private Property property = null;
    private String preTag = null;//作用是记录解析时的上一个节点名称  
    private boolean hasMore = false;
    private String signContent = "";
    private String tagText = "";

    @Override
    public void startDocument() throws SAXException {
        // Creates a fresh list for each document, so a reused handler returns only the latest
        // parse.
        propertys = new ArrayList<Property>();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        this.preTag = qName;
        tagText = "";
        if (qName.equals("property")) {
            property = new Property();
            property.setName(attributes.getValue("name"));
            property.setRetcode(attributes.getValue("retcode"));
            property.setId(attributes.getValue("id"));
        }
        if ("content".equals(qName)) {
            hasMore = true;
            signContent = "";
        }

        LogUtil.i("manager", " start : " + preTag);
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        String data = new String(ch, start, length);
        LogUtil.i("manager", " paser : " + preTag + " data " + data);
        if (hasMore) {
            signContent += data;
        }
        // A tag's text can arrive in several characters calls. tagText keeps the running total and
        // the matching setter is called again each time, so the last call leaves the full text.
        tagText += data;

        if (preTag.equals("boxtype")) {
            property.setBoxtype(tagText);
        } else if (preTag.equals("saveblacklist")) {
            property.setSaveblacklist(tagText);
        } else if (preTag.equals("uicallparty")) {
            property.setUicallparty(tagText);
        } else if (preTag.equals("callparty")) {
            property.setCallparty(tagText);
        } else if (preTag.equals("dcs")) {
            property.setDcs(tagText);
        } else if (preTag.equals("numbers")) {
            property.setNumbers(tagText);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        LogUtil.i("manager", " end : " + preTag);
        // Clearing the tag name stops whitespace after a closing tag from reaching a setter and
        // overwriting the last field.
        preTag = "";

        // content text may arrive over several characters() calls, so it is accumulated
        if ("content".equals(localName)) {
            hasMore = false;
            property.setContent(filterToken(signContent));
        }

        if (qName.equals("property")) {
            propertys.add(property);
            property = new Property();
            LogUtil.i("manager", "propertys length : " + propertys.size());
        }

    }

    @Override
    public void endDocument() throws SAXException {

    }

    public List<Property> getPropertys() {
        return propertys;
    }

    /**
     * After a property closes, this holds a fresh empty Property rather than the one just added to
     * the list.
     */
    public Property getProperty() {
        return property;
    }


    /**
     * Turns the five predefined XML entity references back into characters, handling &amp; last,
     * so only one level is undone. For example, "&amp;gt;" contains no "&gt;" before the last step
     * and comes out as "&gt;". Null or empty input is returned unchanged.
     */
    private static String filterToken(String source) {
        if (StringUtil.isNullOrEmpty(source)) {
            return source;
        }
        if (source.contains("&gt;")) {
            source = source.replace("&gt;", ">");
        }
        if (source.contains("&lt;")) {
            source = source.replace("&lt;", "<");
        }
        if (source.contains("&apos;")) {
            source = source.replace("&apos;", "'");
        }
        if (source.contains("&quot;")) {
            source = source.replace("&quot;", "\"");
        }
        if (source.contains("&amp;")) {
            source = source.replace("&amp;", "&");
        }
        return source;
    }

}
