/*
 * SAX handler that turns a reply-settings document into a list of ReplyProperty objects. One
 * ReplyProperty is always being filled. Its name and id come from the property start tag,
 * single-value fields come from text matched by preTag, and content or replyinfo text is gathered
 * across chunks. At a property end tag, the property is added to the list and a new empty one
 * takes its place.
 */
package com.ralrovik.ums.more.setting.logic.parser;

import com.ralrovik.ums.more.setting.model.ReplyProperty;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ReplyDataHandler extends DefaultHandler {
	
	/**记录前一个标签**/
	private String preTag ="";
	/**保存所有的数据**/
	private List<ReplyProperty> propertys = null;
	/**保存一条属性**/
	private ReplyProperty property = null;
	/**标记多行数据**/
	private boolean hasMore = false;
	/**多行数据的累加器**/
	private String replyInfo = "";
	/**当前标签文本的累加器**/
	private String fieldData = "";
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// A single-value field runs its setter for every chunk until its end tag, each time with
		// the text gathered so far, so a split value is kept whole.
		super.characters(ch, start, length);
		String data = new String(ch, start, length);
		fieldData += data;
		// hasMore is set at a content or replyinfo start tag, so all text up to the end tag is
		// gathered.
		if(hasMore){
			replyInfo += data;
		}
		if("groupname".equals(preTag)){
			property.setGroupName(fieldData);
		}else if ("groupid".equals(preTag)){
			property.setGroupId(fieldData);
		}else if ("dcs".equals(preTag)){
			property.setDcs(fieldData);
		}else if ("active".equals(preTag)){
			property.setAvtive(fieldData);
		}else if ("starttime".equals(preTag)){
			property.setStartTime(fieldData);
		}else if ("endtime".equals(preTag)){
			property.setEndTime(fieldData);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if ("content".equals(localName)
				|| "replyinfo".equals(localName)) {
			hasMore = false;
			// filterToken turns entity text back into characters. "&amp;" goes last, so "&amp;lt;"
			// yields "&lt;", not "<".
			property.setReplyInfo(filterToken(replyInfo));
			LogUtil.d("log", " ret reply info : " + replyInfo);
			replyInfo = "";
		}
		if("property".equals(qName)){
			propertys.add(property);
			// The next property's attributes then land on this new object; startDocument creates
			// the first one.
			property = new ReplyProperty();
			LogUtil.d("log", " propertys size : " + propertys.size());
		}
		// With preTag cleared, whitespace after an end tag no longer reaches a field setter.
		preTag = "";
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		propertys = new ArrayList<ReplyProperty>();
		property = new ReplyProperty();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if  ("property".equals(qName)){
			// Name and id are the first and second attributes of property, read by position.
			property.setName(attributes.getValue(0));
			property.setId(attributes.getValue(1));
			LogUtil.d("service", "property Id : "+property.getId());
		}
		
		if ("content".equals(localName)
				|| "replyinfo".equals(localName)) {
			hasMore = true;
		}
		preTag = qName;
		// Each start tag begins a new value for its field.
		fieldData = "";
	}

	/**
	 * 返回全部的ReplyProperty
	 */
	public List<ReplyProperty> getPropertys() {
		return propertys;
	}
	
	/**
	 * Replaces the five predefined XML entity names with their characters; null or empty input is
	 * returned as given. For example, "&lt;b&gt; &amp;" becomes "<b> &".
	 */
	private static String filterToken(String source) {
		if (!StringUtil.isNullOrEmpty(source)) {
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
		}

		return source;
	}

}
