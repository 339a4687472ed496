/*
 * Static entry points that parse a response XML string into a model object. Each one creates its
 * own SAX handler and runs it through readerXml. It then returns the handler's result, or null if
 * parsing throws, after printing the stack trace. Each call builds a new handler and parser, so no
 * state is shared between calls.
 */
package com.ralrovik.ums.more.setting.logic.parser;

import com.ralrovik.ums.more.setting.model.ModifyMsgServiceStatusXML;
import com.ralrovik.ums.more.setting.model.QueryMsgServiceStatusXML;
import com.ralrovik.ums.more.setting.model.ServiceInfoXML;
import com.ralrovik.ums.more.setting.utils.CommonHandler;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RMCXMLParse {
	
	public static QueryMsgServiceStatusXML parseQueryMsgServiceStatus(String resultXml){
		QueryMsgServiceStatusXML re = null;
		try{
			QueryMsgServiceStatusHandler msgStatus = new QueryMsgServiceStatusHandler();
			// readerXml returns the handler it was given, so the cast gives back the type created
			// above.
			msgStatus = (QueryMsgServiceStatusHandler) readerXml(msgStatus, resultXml);
			re = msgStatus.getReceive();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			
		}
		
		return re;
	}
	
	public static ModifyMsgServiceStatusXML parseModifyMsgServiceStatus(String resultXml){
		ModifyMsgServiceStatusXML re = null;
		try{
			ModifyMsgServiceStatusHandler msgStatus = new ModifyMsgServiceStatusHandler();
			msgStatus = (ModifyMsgServiceStatusHandler) readerXml(msgStatus, resultXml);
			re = msgStatus.getReceive();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			
		}
		
		return re;
	}
	
	public static ServiceInfoXML parseServiceInfo(String resultXml){
		ServiceInfoXML re = null;
		try{
			ServiceInfoHandler serviceInfo = new ServiceInfoHandler();
			serviceInfo = (ServiceInfoHandler)readerXml(serviceInfo, resultXml);
			re=serviceInfo.getReceive();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			
		}		
		return re;
	}
	
	public static ServiceInfoXML paseMsgReceivePolicy(String resultXml){
		ServiceInfoXML re = null;
		try{
			QueryMsgReceivePolicyHandle msgPolicy = new QueryMsgReceivePolicyHandle();
			msgPolicy = (QueryMsgReceivePolicyHandle)readerXml(msgPolicy, resultXml);
			re = msgPolicy.getReceive();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			
		}
		return re;
	}
	
	/**
	 * Parses a plain result with CommonHandler and returns its CommonReceive.
	 */
	public static CommonReceive parseAddService(String resultXml){
		CommonReceive re = null;
		try{
			CommonHandler commonHandle = new CommonHandler();
			commonHandle = (CommonHandler)readerXml(commonHandle, resultXml);
			re = commonHandle.getReceive();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
		}
		return re;
	}
	
	/**
	 * Builds a new parser for every call, with external general and parameter entities turned off
	 * and an entity resolver that answers with empty input. It parses the string in full into h
	 * and returns h, so the caller reads results from that object. Any parser or configuration
	 * error is thrown to the caller.
	 */
	private static ContentHandler readerXml(ContentHandler h,String result) throws Exception{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();
		XMLReader reader = parser.getXMLReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		reader.setContentHandler(h);
		// 读取xml文档
		StringReader sr = new StringReader(result);
		InputSource is = new InputSource(sr);
		reader.parse(is);
		return h;
	}
}
