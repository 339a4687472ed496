/*
 * SAX handler for a receive-policy query response. startElement records the tag and reads the
 * return code from the result element. characters gathers retInfo text only when that code is "0".
 * At the end of retInfo, a second parser runs QueryMsgReceivePolicyHandleCDATA over the gathered
 * text, and its receive policy is wrapped in a Property on the ServiceInfoXML.
 */
package com.ralrovik.ums.more.setting.logic.parser;

import com.ralrovik.ums.more.setting.model.ServiceInfoXML;
import com.ralrovik.ums.onebox.model.Property;
import com.ralrovik.ums.utils.StringUtil;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class QueryMsgReceivePolicyHandle extends DefaultHandler {

	private ServiceInfoXML receive = null;
	private String preTag = null;
	/**
	 * Holds the nested document text found inside retInfo.
	 */
	private StringBuffer  xmlBuf = null;
	@Override
	public void startDocument() throws SAXException {
		receive = new ServiceInfoXML();
		xmlBuf = new StringBuffer();
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// preTag is never cleared, so it names the last element that started.
		preTag = qName;
		if("result".equals(localName)){
			//<result retcode="0">
		String retCode =attributes.getValue(0);
		receive.setRetCode(retCode);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// "0" is put first so that a return code not yet set is simply not equal to it.
		if("0".equals(receive.getRetCode()) && "retInfo".equals(preTag)){
			String data = new String(ch, start, length);
			xmlBuf.append(data);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Relies on result having set a return code before retInfo ends.
		if("retInfo".equals(localName) && receive.getRetCode().equals("0") && !StringUtil.isNullOrEmpty(xmlBuf.toString()))
		{
			QueryMsgReceivePolicyHandleCDATA msgCdata = new QueryMsgReceivePolicyHandleCDATA();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser paser;
			try {
				paser = factory.newSAXParser();
				XMLReader reader = paser.getXMLReader();
				// The inner parser does not load external entities, and any entity it must resolve
				// reads as empty input.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				reader.setContentHandler(msgCdata);
				StringReader str = new StringReader(xmlBuf.toString());
				InputSource is = new InputSource(str);
				reader.parse(is);
				Property property = new Property();
				// A Property is attached only when the inner handler produced a policy; otherwise
				// receive keeps no property.
				if(msgCdata.getReceive()!=null){
					property.setReceivepolicy(msgCdata.getReceive());
					receive.setProperty(property);
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public ServiceInfoXML getReceive() {
		return receive;
	}

	
	
}
