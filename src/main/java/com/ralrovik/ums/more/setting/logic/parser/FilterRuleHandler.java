/*
 * SAX handler for a filter-rule query response. It keeps the trimmed retCode text and gathers the
 * retInfo text, which holds a nested rule document. At the end of retInfo, getNewString encodes
 * every fromnumbers value so that the nested document can parse. A second parser then runs
 * FilterRuleData over it, and the resulting rule list goes into the SetSMSFilterRule. tag is
 * shared by all callbacks and cleared at each end tag.
 */
package com.ralrovik.ums.more.setting.logic.parser;

import com.ralrovik.ums.more.setting.model.SetSMSFilterRule;
import com.ralrovik.ums.utils.LogUtil;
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

public class FilterRuleHandler extends DefaultHandler {
	// 当前标签名
	private String tag = "";
	private SetSMSFilterRule rules = null;
	private StringBuffer content = new StringBuffer();
	/**
	 * Gathers retCode text across chunks.
	 */
	private StringBuffer retCode = new StringBuffer();

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String temp = new String(ch, start, length);
		if (tag.equals("retCode")) {
			// retCode may also arrive in several chunks; it is set, trimmed, at its end tag.
			retCode.append(temp);
		} else if (tag.equals("retInfo")) {
			// retInfo may arrive in several chunks and is used only once its end tag is reached.
			content.append(temp);
		}

	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (tag.equals("retCode")) {
			rules.setRetCode(retCode.toString().trim());
		}
		if (tag.equals("retInfo")) {
			// An empty retInfo ends the handler's work here, and tag keeps its value.
			if (StringUtil.isNullOrEmpty(content.toString()))
				return;
			LogUtil.d("log", " +++++++++++++++++++" + content.toString());
			String temp = getNewString(content.toString());
			FilterRuleData filter = new FilterRuleData();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser;
			try {
				parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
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
				reader.setContentHandler(filter);
				InputSource is = new InputSource(new StringReader(temp));
				reader.parse(is);
				// A SAXException from the inner parse is not caught here, so it leaves endElement
				// and stops the outer parse.
				rules.setProperty(filter.getRules());
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Clearing tag keeps later end tags and whitespace from running the branches above again.
		tag = "";

	}

	@Override
	public void startDocument() throws SAXException {
		rules = new SetSMSFilterRule();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tag = localName;
	}

	public SetSMSFilterRule getRules() {
		return rules;
	}

	// 对retInfo中每个fromnumbers标签的内容进行编码，使内层xml能被正确解析
	private String getNewString(String str) {
		// Edits go to buffer while the search runs on preEnd, the unconsumed rest of the input.
		// next is the buffer index where preEnd begins, so a preEnd index i maps to buffer index
		// next + i.
		StringBuffer buffer = new StringBuffer(str);
		if (str.contains("</fromnumbers>")) {
			String preEnd = str;
			int next = 0;
			int start = 0;
			int end = 0;
			String tagCopyOrForward;
			while (preEnd.contains("</fromnumbers>")) {
				// The pair is chosen for each rule from whichever match comes first in the rest.
				int copyIdx = preEnd.indexOf("</fromnumbers><copytype>");
				int forwardIdx = preEnd.indexOf("</fromnumbers><forwardtype>");
				if(copyIdx >= 0 && (forwardIdx < 0 || copyIdx < forwardIdx))
				{
					tagCopyOrForward = "</fromnumbers><copytype>";
				}
				else
				{
					tagCopyOrForward = "</fromnumbers><forwardtype>";
				}	
				// Expects each fromnumbers value to follow a time element directly and be followed
				// directly by copytype or forwardtype. For example, if preEnd begins with
				// "</time><fromnumbers>12</fromnumbers><copytype>", start is 0 + 20 = 20 and end
				// is 22, so temp is "12".
				start = preEnd.indexOf("</time><fromnumbers>");
				start += "</time><fromnumbers>".length();
				end = preEnd.indexOf(tagCopyOrForward);
				LogUtil.d("log", " start : " + start + "  end : " + end);
				String temp = preEnd.substring(start, end);
				LogUtil.d("log", "replace before : " + temp);
				if (!StringUtil.isNullOrEmpty(temp)) {
					String encoded = StringUtil.encodeString(temp);
					LogUtil.d("log", "replace after : " + temp);
					LogUtil.d("tag", "need replace str == " + buffer.substring(next + start, next + end));
					buffer.replace(next + start, next + end, encoded);
					// After the replacement, the buffer text that matches the new preEnd starts
					// after the encoded value and the closing pair, which is where next moves to.
					next = next + start + encoded.length()+ tagCopyOrForward.length();
				} else {
					next = next + start + tagCopyOrForward.length();
				}
				preEnd = preEnd.substring(tagCopyOrForward.length() + end);
				LogUtil.d("log", "preEnd  " + buffer.toString());
			}
		}
		LogUtil.d("log", "get new String : " + buffer.toString());
		return buffer.toString();
	}

}
