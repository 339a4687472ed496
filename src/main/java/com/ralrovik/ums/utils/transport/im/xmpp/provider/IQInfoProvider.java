/*
 * Copies the children of a query element into an XML string wrapped in an ExtensionIQ with the
 * rcs:vcard namespace, stopping at the first closing query tag.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class IQInfoProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser xmlPullParser) throws Exception {
		int eventType;
		StringBuffer sb = new StringBuffer();
		while (true) {
			eventType = xmlPullParser.next();
			switch (eventType) {
			case XmlPullParser.START_TAG: // 2
				// Any tag with at least one attribute, whatever its name, is rewritten with only a
				// jid attribute; all its other attributes are discarded.
				if (xmlPullParser.getAttributeCount() > 0) {
					String strElement = xmlPullParser.getName();
					sb.append(String.valueOf('<') + strElement + " jid=\""
							+ StringUtils.escapeForXML(xmlPullParser.getAttributeValue(null, "jid"))
							+ "\"" + '>');
				} else {
					String strElement = xmlPullParser.getName();
					sb.append(String.valueOf('<') + strElement + '>');
				}
				break;

			case XmlPullParser.END_TAG: // 3
				if ("query".equals(xmlPullParser.getName())) {
					// The wrapper has two spaces before xmlns, which is still well-formed XML.
					return new ExtensionIQ("<query  xmlns=\"rcs:vcard\">\n"
							+ sb.toString().trim() + "\n" + "</query>");
				} else {
					sb.append("</" + xmlPullParser.getName() + ">");
				}
				break;
			case XmlPullParser.TEXT: // 4
				sb.append(StringUtils.escapeForXML(xmlPullParser.getText()));
				break;

			}
		}
	}

}
