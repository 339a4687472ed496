/*
 * Turns an XML reply string into a SetReplyService by running it through a SAX parser with a
 * ReplyServiceParse handler. parseSetReplyServer creates the handler, readerXml feeds the text
 * through it, and the result is then read back from that same handler.
 */
package com.ralrovik.ums.more.emailconf.logic.parser;

import com.ralrovik.ums.more.setting.logic.parser.ReplyServiceParse;
import com.ralrovik.ums.more.setting.model.SetReplyService;
import com.ralrovik.ums.utils.StringUtil;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class EmailParaParser {
	/**
	 * Returns the handler it was given, after the SAX reader has pushed the parse events of result
	 * into it, so callers read their result from that handler afterwards.
	 */
	private static ContentHandler readerXml(ContentHandler handler, String result) throws Exception {
		// Null or empty input skips parsing entirely, and the handler comes back in its initial
		// state.
		if (!StringUtil.isNullOrEmpty(result)) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities in server responses
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			reader.setContentHandler(handler);

			StringReader sr = new StringReader(result);
			InputSource is = new InputSource(sr);
			reader.parse(is);

		}
		return handler;
	}

	/** 
	* @Title: parseSetReplyServer 
	* @Description: TODO(Setup an automatic reply service XML parsing) 
	* @param @param result
	* @param @return    
	* @return SetReplyService    
	* @throws 
	*/
	public static SetReplyService parseSetReplyServer(String result) {
		SetReplyService service = null;

		try {
			ReplyServiceParse parseInstance = new ReplyServiceParse();
			// The cast holds because readerXml returns the very handler passed in.
			parseInstance = (ReplyServiceParse) readerXml(parseInstance, result);
			service = parseInstance.getService();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return service;
	}

}
