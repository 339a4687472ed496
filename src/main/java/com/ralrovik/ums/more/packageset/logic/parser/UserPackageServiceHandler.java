/*
 * Parses the SAX stream of a user's subscription response into a UserPackageServiceXMl holding a
 * result code and a list of ServOrderation entries. startElement creates the list and each entry,
 * characters fills the latest entry by tag name alone, and endElement clears the tag so text
 * between elements is ignored. Read getReceive after the parse.
 */
package com.ralrovik.ums.more.packageset.logic.parser;

import com.ralrovik.ums.more.packageset.model.ServOrderation;
import com.ralrovik.ums.more.packageset.model.UserPackageServiceXMl;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserPackageServiceHandler extends DefaultHandler {

	public UserPackageServiceXMl getReceive() {
		return receive;
	}

	private UserPackageServiceXMl receive = null;

	private List<ServOrderation> servOrderations = null;

	private ServOrderation servOrderation = null;

	private String preTag = null;

	/**
	 * 描述：开始解析xml文档时创建接收对象
	 */
	@Override
	public void startDocument() throws SAXException {
		receive = new UserPackageServiceXMl();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		preTag = localName;
		if (preTag.equals("result")) {
			receive.setResultCode(attributes
					.getValue("resultCode"));
		} else if (preTag.equals("array")) {
			// Each array element creates a new list and attaches it to receive, replacing any
			// earlier one.
			servOrderations = new ArrayList<ServOrderation>();
			receive.setServOrderations(servOrderations);
		} else if (preTag.equals("servOrderation")) {
			servOrderation = new ServOrderation();
			servOrderations.add(servOrderation);
		}
	}

	/**
	 * 将xml文本内容转换为Java类
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Each call sets the field from its own chunk only, so a value that the parser delivers in
		// several chunks keeps just its last piece.
		String data = new String(ch, start, length);
		// These setters write to the latest servOrderation, so one must have opened before any
		// seqID, userID, serviceID, startDate or endDate text arrives.
		if (preTag.equals("seqID")) {
			servOrderation.setSeqID(data);
		} else if (preTag.equals("userID")) {
			servOrderation.setUserId(data);
		} else if (preTag.equals("serviceID")) {
			servOrderation.setServiceID(data);
		} else if (preTag.equals("startDate")) {
			servOrderation.setStartDate(data);
		} else if (preTag.equals("endDate")) {
			servOrderation.setEndDate(data);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		preTag = "";
	}

	/**
	 * xml文档结束时调用
	 */
	@Override
	public void endDocument() throws SAXException {
	}

}
