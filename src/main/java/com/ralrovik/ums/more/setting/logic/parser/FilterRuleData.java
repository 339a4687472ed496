/*
 * SAX handler that builds a list of RuleProperty objects from the inner rule document that
 * FilterRuleHandler passes in. startElement records the current tag and opens a RuleProperty at
 * each property element. characters appends text to one shared buffer, and endElement hands the
 * buffer to the setter for a known field and clears it. Each serviceItem end appends the current
 * RuleProperty to the list that getRules returns.
 */
package com.ralrovik.ums.more.setting.logic.parser;

import com.ralrovik.ums.more.setting.model.RuleProperty;
import com.ralrovik.ums.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FilterRuleData extends DefaultHandler{
	private String tag = "";
	private RuleProperty property = null;
	private List<RuleProperty> propertys = null;
	/**
	 * Text gathered since the last clear. It is cleared only when a known field or a serviceItem
	 * ends, so text inside other elements stays in it until then.
	 */
	private StringBuffer fullData=new StringBuffer();

		@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		  // tag is null after a field or serviceItem has been stored, so text arriving before the
		  // next start tag is dropped.
		  if(tag != null){ 
			  String data = new String(ch, start, length);
			  fullData.append(data);
		    }
		}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equals("serviceItem")) {
			// Appends the current property reference and stops collecting until the next start
			// tag.
			propertys.add(property);
			tag = null;
			fullData.setLength(0);
		}
		if (tag != null) {
			if (tag.equals("status")) {
				property.setState(fullData.toString());
				tag = null;
				fullData.setLength(0);
			} else if (tag.equals("datemode")) {
				property.setDateMode(fullData.toString());
				tag = null;
				fullData.setLength(0);
			} else if (tag.equals("time")) {
				property.setTime(fullData.toString());
				tag = null;
				fullData.setLength(0);
			} else if (tag.equals("date")) {
				property.setDate(fullData.toString());
				tag = null;
				fullData.setLength(0);
			} else if (tag
					.equals("fromnumbers")) {
				// Undoes the encoding that FilterRuleHandler.getNewString applied to fromnumbers
				// content so that the inner XML could parse.
				property.setNumbers(StringUtil.decodeString(fullData.toString()));
				tag = null;
				fullData.setLength(0);
			} else if (tag.equals("copytype")) {
				// copytype and forwardtype share one value slot; OprType records which of the two
				// tags supplied it.
				property.setOprType("copytype");
				property.setOprValue(fullData.toString());
				tag = null;
				fullData.setLength(0);
			} else if (tag.equals("forwardtype")) {
				property.setOprType("forwardtype");
				property.setOprValue(fullData.toString());
				tag = null;
				fullData.setLength(0);
			} else if (tag.equals("uicallparty")) {
				property.setUiCallParty(StringUtil.decodeString(fullData.toString()));
				tag = null;
				fullData.setLength(0);
			} else if (tag.equals("origmailaddress")) {
				property.setForward(fullData.toString());
				tag = null;
				fullData.setLength(0);
			} else if (tag.equals("callparty")) {
				property.setCallParty(fullData.toString());
				tag = null;
				fullData.setLength(0);
			}
		}}

	@Override
	public void startDocument() throws SAXException {
		// The list exists only once parsing starts; getRules returns null before that.
		propertys = new ArrayList<RuleProperty>();
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// A parser that is not namespace-aware may report an empty localName, so qName is used
		// instead.
		tag = localName.length() > 0 ? localName : qName;
		if (qName.equals("property")){
			property=new RuleProperty();	
			// The server id is read from the second attribute of property, by position.
			property.setServerId(attributes.getValue(1));
		}
	}
	public List<RuleProperty> getRules() {
		return propertys;
	}	
}
