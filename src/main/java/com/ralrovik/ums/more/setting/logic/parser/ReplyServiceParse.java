/*
 * Parses a service reply in two passes. SAX callbacks over the outer document collect retCode and
 * retInfo text, routed by the last opened tag and held in fields, and a fresh SetReplyService is
 * built at each "result" tag. When retInfo closes with retCode "0", its text is itself XML: the
 * text is escaped and parsed again by ReplyDataHandler to fill the service's property list.
 * Callers read that service through getService after parsing.
 */
package com.ralrovik.ums.more.setting.logic.parser;

import com.ralrovik.ums.more.setting.model.ReplyProperty;
import com.ralrovik.ums.more.setting.model.SetReplyService;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX解析查询是否定制了自动回复服务
 */

public class ReplyServiceParse  extends DefaultHandler{
	/**
	 * Name of the most recently opened element. It is cleared in endElement, so text after a
	 * closing tag is not routed to any element.
	 */
	private String preTag = "";
	/**
	 * Created at each "result" start tag, so a "result" element must open before any "retCode",
	 * "retInfo" or "desc" element is handled; getService returns null until then.
	 */
	private SetReplyService service = null;
	/**
	 * Reset to an empty list at each "result" tag, then replaced by the inner handler's list after
	 * a successful inner parse.
	 */
	private List<ReplyProperty> propertys = null;
	/**
	 * Collects retInfo text across characters() calls, because SAX may split one element's text
	 * into several chunks; desc is set once per chunk.
	 */
	private String temp = "";
	/** Collects retCode text across characters() calls; it is set, trimmed, at its end tag. */
	private StringBuffer retCode = new StringBuffer();
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (preTag != null) {
			String data = new String(ch, start, length);
			if ("retCode".equals(preTag)) {
				retCode.append(data);
			} else if ("retInfo".equals(preTag)) {
				temp += data;
			} else if("desc".equals(preTag)){
				service.setDesc(data);
			}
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
		preTag = "";
		if ("retCode".equals(qName)) {
			service.setRetCode(retCode.toString().trim());
		}
		if ("retInfo".equals(qName)) {
			// The check reads the retCode already stored, so it passes only when the retCode
			// element closed before retInfo does.
			if ("0".equals(service.getRetCode()) && !StringUtil.isNullOrEmpty(temp)) {
				LogUtil.d("log", temp);
				// Escapes the content spans first, so characters such as & or < in message text do
				// not break the inner parse.
				temp = getNewString(temp);
				
				// retInfo 内容本身是XML，再次解析
				SAXParserFactory factory = SAXParserFactory.newInstance();
		        try {
		            // These three features keep the inner parse from loading external entities or
		            // an external DTD named in the retInfo text.
		            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		            SAXParser parser = factory.newSAXParser();
		            ReplyDataHandler handler = new ReplyDataHandler();
		            parser.parse(new InputSource(new StringReader(temp)),handler);
		            propertys = handler.getPropertys();
		            LogUtil.d("service", " propertys : " + propertys.size());
		            service.setPropertys(propertys);
		        } 
		        catch (Exception e) {
		        	 e.printStackTrace();
		        }
			}
		}
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if("result".equals(qName)){
			service = new SetReplyService();
			propertys = new ArrayList<ReplyProperty>();
		}
		preTag = qName;
	}
	
	//返回结果
	public SetReplyService getService(){
		return service;
	}
	
	// 对每个 content 节点中的特殊字符进行转义
	private String getNewString(String str){
		boolean flag = true;
		StringBuffer result = new StringBuffer();
		String endStr = "</content><groupid>";
		String startStr = "</dcs><content>";
		while(flag){
			if(str.contains(startStr)){
				String substring = str.substring(str.indexOf(startStr) + startStr.length(), str.indexOf(endStr));
				String finalStr = filterToken(substring);
				str = str.substring(0, str.indexOf(startStr) + startStr.length()) + finalStr + str.substring(str.indexOf(endStr));
				int index = str.indexOf(endStr) + endStr.length();
				result.append(str.substring(0, index));
				str = str.substring(index);
			}else{
				flag = false;
				if(str.length() > 0){
					result.append(str);
				}
			}
		}
		
		return result.toString();
	}
	
	/**
	 * & is replaced first so the ampersands added by later entities are not escaped again, e.g.
	 * "<&" becomes "&lt;&amp;".
	 */
	private static String filterToken(String source) {
		// Input for which StringUtil.isNullOrEmpty is true comes back unchanged.
		if (!StringUtil.isNullOrEmpty(source)) {
			if (source.contains("&")) {
				source = source.replace("&", "&amp;");
			}
			if (source.contains(">")) {
				source = source.replace(">", "&gt;");
			}
			if (source.contains("<")) {
				source = source.replace("<", "&lt;");
			}
			if (source.contains("'")) {
				source = source.replace("'", "&apos;");
			}
			if (source.contains("\"")) {
				source = source.replace("\"", "&quot;");
			}
		}
		return source;
	}
}
