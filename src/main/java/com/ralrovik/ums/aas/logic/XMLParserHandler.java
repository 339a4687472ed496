/*
 * A SAX handler that fills one UserInfoModel from a flat XML reply, matching each element's name
 * against a fixed list and passing its text to the matching setter. startDocument swaps in a fresh
 * model, so getParsedData should be read after parsing finishes; unknown elements are ignored.
 */
package com.ralrovik.ums.aas.logic;

import com.ralrovik.ums.aas.model.UserInfoModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParserHandler extends DefaultHandler {

	/**
	 * Replaced at each startDocument, so a handler reused for another parse drops the earlier
	 * values.
	 */
	private UserInfoModel myParsedExampleDataSet = new UserInfoModel();
	private String tag = null;
	private StringBuilder text = new StringBuilder();

	public UserInfoModel getParsedData() {
		return this.myParsedExampleDataSet;
	}

	@Override
	public void startDocument() throws SAXException {
		this.myParsedExampleDataSet = new UserInfoModel();
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		// Matching uses localName, which SAX fills only when the parser processes namespaces;
		// names are compared case-sensitively, as with countryCode.
		tag = localName;
		// Clearing here keeps the text of one element out of the next.
		text.setLength(0);

	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		// Clearing tag makes characters() skip the whitespace between elements, so a setter never
		// receives text that follows a closing tag.
		tag = null;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one text node across several calls, so text accumulates and the setter is
		// called again with the whole string each time; the last call leaves the complete value.
		if (tag != null) {
			text.append(ch, start, length);
			String data = text.toString();

			if (tag.equals("userid")) {
				myParsedExampleDataSet.setUserId(data);
			} else if (tag.equals("loginid")) {
				myParsedExampleDataSet.setLoginId(data);
			} else if (tag.equals("token")) {
				myParsedExampleDataSet.setToken(data);
			} else if (tag.equals("user")) {
				myParsedExampleDataSet.setUserAccount(data);
			} else if (tag.equals("return")) {
				myParsedExampleDataSet.setLoginCode(data);
			} else if (tag.equals("expiretime")) {
				myParsedExampleDataSet.setExpireTime(data);
			} else if (tag.equals("cabsrvurl")) {
				myParsedExampleDataSet.setCabSrvUrl(data);
			} else if (tag.equals("chatserversipuri")) {
				myParsedExampleDataSet.setChatServerSipUri(data);
			} else if (tag.equals("imsuser")) {
				myParsedExampleDataSet.setImsuser(data);
			} else if (tag.equals("imsaddr")) {
				myParsedExampleDataSet.setImsAddr(data);
			} else if (tag.equals("cabsyncmlurl")) {
				myParsedExampleDataSet.setCabSyncmlURL(data);
			} else if (tag.equals("portalurl")) {
				myParsedExampleDataSet.setPortalUrl(data);
			} else if (tag.equals("svnuser")) {
				myParsedExampleDataSet.setSvnUser(data);
			} else if (tag.equals("svnpwd")) {
				myParsedExampleDataSet.setSvnPwd(data);
			} else if (tag.equals("svnlist")) {
				myParsedExampleDataSet.setSvnList(data);
			} else if (tag.equals("cabgroupurl")) {
				myParsedExampleDataSet.setCabGroupUrl(data);
			} else if (tag.equals("nduploadurl")) {
				myParsedExampleDataSet.setNdUploadUrl(data);
			} else if (tag.equals("liveupdateurl")) {
				myParsedExampleDataSet.setLiveUpdateUrl(data);
			} else if (tag.equals("imsdomain")) {
				myParsedExampleDataSet.setImsDomain(data);
			} else if (tag.equals("imspwd")) {
				myParsedExampleDataSet.setImspwd(data);
			} else if (tag.equals("psxcapurl")) {
				myParsedExampleDataSet.setPsXcapUrl(data);
			} else if (tag.equals("rifurl")) {
				myParsedExampleDataSet.setRifUrl(data);
			} else if (tag.equals("xmppaddr")) {
				myParsedExampleDataSet.setXmppAdaptorAddr(data);
			} else if (tag.equals("snsconnectorurl")) {
				myParsedExampleDataSet.setSnsconnectorurl(data);
			} else if (tag.equals("snsconnectorhttpsurl")) {
				myParsedExampleDataSet.setSnsconnectorhttpsurl(data);
			} else if (tag.equals("countryCode")) {
				// Uses the accumulated text and not the stored value, so a split value never gets
				// two plus signs: 44 becomes +44 even if it arrives as 4 and then 4.
				if (!data.startsWith("+")) {
					data = "+" + data;
				}
				myParsedExampleDataSet.setCountryCode(data);
			} else if (tag.equals("email4Welcome")) {
				myParsedExampleDataSet.setEmail4Welcome(data);
			} else if (tag.equals("email4MSISDN")) {
				myParsedExampleDataSet.setEmail4MSISDN(data);
			} else if (tag.equals("cabhttpurl")) {
				myParsedExampleDataSet.setCabHttpUrl(data);
			} else if (tag.equals("cabhttpsurl")) {
				myParsedExampleDataSet.setCabHttpsUrl(data);
			} else if (tag.equals("rifhttpsurl")) {
				myParsedExampleDataSet.setRifhttpsUrl(data);
			}
		}
	}
}
