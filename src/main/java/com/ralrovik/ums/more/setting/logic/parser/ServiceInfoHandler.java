/*
 * Reads a service-info reply into a ServiceInfoXML with SAX. retCode text is collected and stored
 * at its end tag, and retInfo text is buffered only once retCode "0" has been stored. When retInfo
 * closes, the buffered text is itself XML: the content of each property in it is escaped, and the
 * text is parsed again by RetInfoXMLHandler. That handler's property list and first property are
 * put on the result. The result object is made in startDocument and read through getReceive.
 */
package com.ralrovik.ums.more.setting.logic.parser;

import com.ralrovik.ums.more.setting.model.ServiceInfoXML;
import com.ralrovik.ums.more.setting.utils.RetInfoXMLHandler;
import com.ralrovik.ums.onebox.model.Property;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ServiceInfoHandler extends DefaultHandler {
	
	private ServiceInfoXML receive = null;//保存响应的SMSServiceRuleInfo信息
	private String preTag = null;//作用是记录解析时的上一个节点名称
	
	private StringBuffer xmlBuf = null;//保存XML响应信息
	
	/**
	 * Collects retCode chunks and is never cleared, so a second retCode element in one document
	 * would be appended to the first.
	 */
	private StringBuffer retCodeBuf = new StringBuffer();
	
	@Override
	public void startDocument() throws SAXException {
		receive = new ServiceInfoXML();//初始化SMSServiceRuleInfo信息类
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		preTag = qName;//将正在解析的节点名称赋给preTag  
		LogUtil.i("log", qName);
		if(qName.equals("retInfo")){
			// A new buffer for each retInfo element drops the text of any earlier one.
			xmlBuf = new StringBuffer();
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(receive != null){//防止出现空指针异常
			/**characters()方法可能分多次返回节点内容，所以把每一次解析得到的内容保存到缓存中，最后再赋值*/
			String data = new String(ch, start, length);
			if(preTag.equals("retCode")){
				retCodeBuf.append(data);
			} else if(preTag.equals("retInfo") && receive.getRetCode().equals("0")){//获取成功时才会后面进行解析
				LogUtil.i("log", (xmlBuf == null) + " : " + (data == null));
				xmlBuf.append(data);
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Text after a closing tag (such as indentation) belongs to no element.
		preTag = "";
		if(qName.equals("retCode")){
			receive.setRetCode(retCodeBuf.toString().trim());
		}
		if(qName.equals("retInfo") && receive.getRetCode().equals("0") && !xmlBuf.toString().trim().equals("")){
			LogUtil.i("log", "XML_Buf:"+xmlBuf.toString());
			
			String temp = getNewString(xmlBuf.toString());
			
			RetInfoXMLHandler handler = new RetInfoXMLHandler();
	        SAXParserFactory factory = SAXParserFactory.newInstance();
	        try {
	            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	            SAXParser parser = factory.newSAXParser(); 
	            XMLReader reader = parser.getXMLReader();//得到一个SAX解析器
	            reader.setContentHandler(handler); 
	            LogUtil.i("manager", " parse xmlString " + temp);
	            StringReader sr = new StringReader(temp); //将返回的要解析的XML文本转为StringReader
	            InputSource is = new InputSource(sr);
	            reader.parse(is);//进行解析操作
	            List<Property> propertys = handler.getPropertys();
	            receive.setPropertys(propertys);
	            // On an empty property list get(0) throws; the catch below takes it, and by then
	            // setPropertys has already stored the empty list.
	            receive.setProperty(propertys.get(0));
	        } 
	        catch (Exception e) {
	        	 e.printStackTrace();
	        }
			
		}
	}
	
	@Override
	public void endDocument() throws SAXException {
	
	}
	
	public ServiceInfoXML getReceive(){
		return receive;
	}
	
	/**
	 * 验证服务器过来的数据包含特殊字符，比如>、<、’、”、&做特殊处理
	 */
	private  String getNewString(String str){
		// Escapes each property's content, from each "</dcs><content>" to the next
		// "</content></property>". Text outside those spans is left unchanged.
		int from = str.indexOf("</dcs><content>");
		while(from >= 0){
			int start = from + "</dcs><content>".length();
			// The end marker is searched from start, so only one after this content counts; if
			// none is found, end is -1 and substring throws out of endElement.
			int end = str.indexOf("</content></property>", start);
			String finalStr = filterToken(str.substring(start, end));
			str = str.substring(0, start) + finalStr + str.substring(end);
			// The search resumes after the escaped text, so the inserted entities are not scanned
			// again: content "a&b" at start 20 becomes "a&amp;b", 7 characters long, so the next
			// search begins at 27.
			from = str.indexOf("</dcs><content>", start + finalStr.length());
			LogUtil.d("log", "get New String : " + str); 
		}
		
		return str;
	}
	
	/**
	 * Turns & > < ' and " into their XML entities, replacing & first; "a<b" becomes "a&lt;b".
	 */
	private static String filterToken(String source) {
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
