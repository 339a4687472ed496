/*
 * Turns server XML responses into model objects by running a fresh SAX handler over the text and
 * returning what that handler collected. Each public method follows the same path: create its
 * handler, pass it to readerXml, cast the returned handler back and read its result. readerXml
 * returns the very object it was given, so every cast matches. Setup and parse exceptions are
 * caught inside each method, printed, and turned into a null result, even when the handler had
 * already filled part of its model. Null or empty input skips parsing, so the result is whatever
 * the untouched handler holds before startDocument.
 */
package com.ralrovik.ums.more.blackmanag.logic.parser;

import com.ralrovik.ums.more.blackmanag.model.BlacklistServiceXML;
import com.ralrovik.ums.more.blackmanag.model.GetBlackListXML;
import com.ralrovik.ums.more.blackmanag.model.SetBlackListXML;
import com.ralrovik.ums.more.packageset.logic.parser.AllPackageServiceHandler;
import com.ralrovik.ums.more.packageset.logic.parser.SubChangeSOAP;
import com.ralrovik.ums.more.packageset.logic.parser.UserPackageServiceHandler;
import com.ralrovik.ums.more.packageset.model.AllPackageServiceXML;
import com.ralrovik.ums.more.packageset.model.SubChangeXML;
import com.ralrovik.ums.more.packageset.model.UserPackageServiceXMl;
import com.ralrovik.ums.more.setting.logic.parser.CommonReceive;
import com.ralrovik.ums.more.setting.logic.parser.FilterRuleHandler;
import com.ralrovik.ums.more.setting.logic.parser.TrustedListXMLHandler;
import com.ralrovik.ums.more.setting.model.GetTrustedListXML;
import com.ralrovik.ums.more.setting.model.SetSMSFilterRule;
import com.ralrovik.ums.more.setting.utils.CommonHandler;
import com.ralrovik.ums.utils.StringUtil;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class OSEXMLParse {

	 /**
     * 解析封装返回结果
     */
	public static CommonReceive parseCommonReceive(String result){
		// Throwable is caught as well, so errors also end in a null result after the trace is printed.
		CommonReceive receive = null;
		try {
			 CommonHandler handler = new CommonHandler();
			 handler =  (CommonHandler)readerXml(handler, result);
			 receive = handler.getReceive();
		}catch (Exception e) {
			e.printStackTrace();
		}catch (Throwable e) {
			e.printStackTrace();
		}
		return receive;
	}
	
	/**
	 * 解析全部套餐服务查询结果
	 */
	public static AllPackageServiceXML parseQueryAllPackageService(String result){
		
		// Throwable is caught here too, giving null after the trace is printed.
		AllPackageServiceXML receive = null;
		// This handler is created before the try, so its constructor is outside the catches,
		// unlike in the other methods.
		AllPackageServiceHandler handler = new AllPackageServiceHandler();
		try {

			 handler =  (AllPackageServiceHandler)readerXml(handler, result);
			 receive = handler.getReceive();
		}catch (Exception e) {
			e.printStackTrace();
		}catch (Throwable e) {
			e.printStackTrace();
		}
		return receive;
	}

	
	public static String parseGetUniMsgByIDReceive(String xml) {

		// Only the URL string read by the handler is returned; the value is null when parsing
		// throws.
		String receive = null;
		try {
			GetUniMsgByIDURLHandler handler = new GetUniMsgByIDURLHandler();
			handler =  (GetUniMsgByIDURLHandler)readerXml(handler, xml);
			receive = handler.getUrl();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return receive;
	
	}
	

	/**
	 * 解析黑名单服务详细信息
	 */
	public static BlacklistServiceXML parseBlackListServiceInfo(String result){
			// The handler parses the embedded retInfo document itself, and only when retCode is 0.
			// A non-zero code therefore gives a result with no property set.
			BlacklistServiceXML receive = null;
			try {

				BlacklistServiceXMLHandler handler = new BlacklistServiceXMLHandler();
				handler =  (BlacklistServiceXMLHandler)readerXml(handler, result);
				receive = handler.getReceive();
			}catch (Exception e) {
				e.printStackTrace();
			}
			return receive;
	}
	

	/**
	 * 黑名单列表查询结果
	 */
	public static GetBlackListXML parseGetBlacklistReceive(String result){
		
		        // Empty input gives null here, because BlacklistXMLHandler creates its
		        // GetBlackListXML only in startDocument.
		        GetBlackListXML receive=null;
		        try {

					BlacklistXMLHandler handler = new BlacklistXMLHandler();
					handler =  (BlacklistXMLHandler)readerXml(handler, result);					
					receive = handler.getReceive();
				}catch (Exception e) {
					e.printStackTrace();
				}
				
		        return receive;
	}
	
	/**
	 * 解析用户开关表信息
	 */
	public static UserPackageServiceXMl parseUserPackageService(String result){
		UserPackageServiceXMl receive = null;
		try {
			UserPackageServiceHandler handler = new UserPackageServiceHandler();
			handler =  (UserPackageServiceHandler)readerXml(handler, result);
			receive = handler.getReceive();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return receive;
	}

	/**
	 * 分户变更接口
	 */
	public static SubChangeXML parseSubChangeService(String result){
		SubChangeXML receive=null;
		try {
			SubChangeSOAP handler = new SubChangeSOAP();
			handler =  (SubChangeSOAP)readerXml(handler, result);
			receive = handler.getReceive();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return receive;
	}
	
    /**
     * 解析设置黑名单返回结果
     */
	public static SetBlackListXML parseSetBlacklistReceive(String resultXml){
		
		// Returns both the overall retCode and the per-number codes gathered by the handler. Empty
		// input gives null, since the result object is made only in startDocument.
		SetBlackListXML receive = null;
			try {
				SetBlackListXMLHandler handler = new SetBlackListXMLHandler();
				handler = (SetBlackListXMLHandler)readerXml(handler, resultXml);
				receive = handler.getReceive();
			} catch (Exception e) {
				e.printStackTrace();
			}
	return receive;
		
	}
	
	/**
	 * Parses result with a new SAX parser on each call, driving the handler's callbacks in
	 * document order, and hands back the same handler. Nothing is parsed for null or empty text.
	 * Setup and parse exceptions propagate to the caller, which is why each public method wraps
	 * this call in try/catch.
	 */
	private static ContentHandler readerXml(ContentHandler handler, String result) throws Exception {
		if(!StringUtil.isNullOrEmpty(result)){
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			// do not resolve external entities in server responses
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
				// parser does not support these features
			}
			reader.setContentHandler(handler);
			StringReader sr = new StringReader(result);
			InputSource is = new InputSource(sr);
			reader.parse(is);
		}
		return handler;
	}

    /**
     * 解析设置过滤规则返回结果
     */
	public static SetSMSFilterRule parseSetFilterRuleReceive(String xmlResult) {
		// The result comes from getRules rather than getReceive, and is null when parsing throws.
		SetSMSFilterRule rules = null;
		try {
			FilterRuleHandler handler = new FilterRuleHandler();
			handler =  (FilterRuleHandler)readerXml(handler, xmlResult);
			rules = handler.getRules();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rules;
	}
	
	/**
	 * 解析信任名单 结果
	 */
	public static GetTrustedListXML parseGetTrustedListReceive(String responseStr) {
		// Null when parsing throws, with the stack trace printed.
		GetTrustedListXML receive=null;
        try {
        	TrustedListXMLHandler handler = new TrustedListXMLHandler();
            handler =  (TrustedListXMLHandler)readerXml(handler, responseStr);
            receive = handler.getReceive();
        }catch (Exception e) {
                e.printStackTrace();
        }
        return receive;
	}
}
