/*
 * SAX handler for a service-status query response. One temp accumulator gathers the retCode text,
 * which is stored when that element ends. It is then reused for userInfo text while the code is
 * "0". At the end of userInfo, a second parser runs QueryMsgServiceStatusHandlerCDATA over that
 * text, and its items go onto the result.
 */
package com.ralrovik.ums.more.setting.logic.parser;

import com.ralrovik.ums.more.setting.model.QueryMsgServiceStatusXML;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class QueryMsgServiceStatusHandler extends DefaultHandler {

	private QueryMsgServiceStatusXML receive = null;
	/**
	 * Shared accumulator, emptied after retCode is stored so that userInfo text starts fresh.
	 */
	private String temp ="";
	private String preTag ="";
	@Override
	public void startDocument() throws SAXException {
		receive = new QueryMsgServiceStatusXML();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {		
		// localName can be empty on a parser that is not namespace-aware, which would match
		// neither tag below.
		preTag = localName;
	}	

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String data = new String(ch, start, length);
		if(preTag.equals("retCode"))
			temp+= data;		
		else if(preTag.equals("userInfo"))
		{
			// Requires retCode to come before userInfo; the code is read here on every chunk.
			if(receive.getRetCode().equals("0")){
				temp += data;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if(preTag.equals("retCode")){
			receive.setRetCode(temp);
			temp ="";
		}else if(preTag.equals("userInfo"))
			if(receive.getRetCode().equals("0")){
				QueryMsgServiceStatusHandlerCDATA h = new QueryMsgServiceStatusHandlerCDATA();
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser;
				try {
					parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					// The inner parser does not load external entities, and any entity it must
					// resolve reads as empty input.
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					reader.setEntityResolver(new EntityResolver() {
						@Override
						public InputSource resolveEntity(String publicId, String systemId) {
							return new InputSource(new StringReader(""));
						}
					});
					reader.setContentHandler(h);
					StringReader sr = new StringReader(temp);
					InputSource is = new InputSource(sr);
					reader.parse(is);
					receive.setItems(h.getItems());
				} catch (Exception e) {
				
					e.printStackTrace();
				}
			}
		// Text after a closing tag (such as indentation) belongs to no element.
		preTag = "";
	}

	@Override
	public void endDocument() throws SAXException {
	}

	public QueryMsgServiceStatusXML getReceive() {
		return receive;
	}

}
