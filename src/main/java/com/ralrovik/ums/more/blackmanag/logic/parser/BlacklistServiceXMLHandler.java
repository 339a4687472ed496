package com.ralrovik.ums.more.blackmanag.logic.parser;

import com.ralrovik.ums.more.blackmanag.model.BlacklistServiceXML;
import com.ralrovik.ums.more.setting.utils.RetInfoXMLHandler;
import com.ralrovik.ums.onebox.model.Property;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the blacklist service response. When retCode is "0", the text of retInfo is parsed as a
 * second XML document, and its Property is copied into receive.
 */
public class BlacklistServiceXMLHandler extends DefaultHandler{
	private BlacklistServiceXML receive = null;
	private String preTag = null;
	private StringBuffer xmlBuf = null;
	private StringBuffer retCode = new StringBuffer();
	public BlacklistServiceXMLHandler() {
		super();
	}
	@Override
	public void startDocument() throws SAXException {
		receive = new BlacklistServiceXML();
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// preTag holds the last opened element and is cleared when an element closes, so text
		// that follows a closing tag is not attributed to that element.
		preTag = localName;
		if(preTag.equals("retInfo")) {
			xmlBuf = new StringBuffer();
		}
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		String data = new String(ch,start,length);
		if("retCode".equals(preTag)) {
			retCode.append(data);
		}else if("retInfo".equals(preTag)&&receive.getRetCode().equals("0")) {
			xmlBuf.append(data.trim());
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if("retCode".equals(preTag)) {
			receive.setRetCode(retCode.toString().trim());
		}
		if("retInfo".equals(preTag)&&receive.getRetCode().equals("0") ) {
			RetInfoXMLHandler handler = new RetInfoXMLHandler();
			SAXParserFactory factory = SAXParserFactory.newInstance();
            try {
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				// do not resolve external entities in the embedded document
				try {
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException ignored) {
					// parser does not support these features
				}
				reader.setContentHandler(handler);
				StringReader sr = new StringReader(xmlBuf.toString());
				InputSource is = new InputSource(sr);
				reader.parse(is);
				// The handler replaces its current property with a blank one after each
				// </property>, so the parsed property is the first of the list.
				if (handler.getPropertys() != null && handler.getPropertys().size() > 0) {
					receive.setProperty(handler.getPropertys().get(0));
				}
            }catch(Exception e) {
            	e.printStackTrace();
            }
		}
		preTag = null;
	}
	@Override
	public void endDocument() throws SAXException {

	}
	public BlacklistServiceXML getReceive() {
		return receive;
	}

}
