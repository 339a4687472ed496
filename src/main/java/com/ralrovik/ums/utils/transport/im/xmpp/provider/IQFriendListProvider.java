/*
 * Serializes the children of a jabber:iq:roster query back into XML and wraps them in an
 * ExtensionIQ. Roster item tags always keep jid and subscription, and keep name and ask only when
 * present, using IQ3rdAddProvider.optionalAttribute. Other tags drop their attributes, text is
 * escaped, and the first closing query tag ends the loop.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class IQFriendListProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser xmlPullParser) throws Exception {
		int eventType;
		StringBuffer sb = new StringBuffer();
		while (true) {
			eventType = xmlPullParser.next();
			switch (eventType) {
			case XmlPullParser.START_TAG: // 2
				if (xmlPullParser.getAttributeCount() > 0) {
					String TagName = xmlPullParser.getName();
					if (TagName.equals("item")) {
						String strElement = xmlPullParser.getName();
						// For example, jid a@b with subscription both and no name or ask gives
						// <item jid="a@b" subscription="both">, with no empty name or ask
						// attributes.
						sb.append(String.valueOf('<') + strElement
								+ " jid=\""
								+ StringUtils.escapeForXML(xmlPullParser.getAttributeValue(null, "jid"))
								+ "\""
								+ IQ3rdAddProvider.optionalAttribute(xmlPullParser, "name")
								+ " subscription=\""
								+ StringUtils.escapeForXML(xmlPullParser.getAttributeValue(null,
										"subscription")) + "\""
								+ IQ3rdAddProvider.optionalAttribute(xmlPullParser, "ask")
								+ '>');
					} else {
						sb.append(String.valueOf('<') + TagName + '>');
					}
				} else {
					String strElement = xmlPullParser.getName();
					sb.append(String.valueOf('<') + strElement + '>');
				}
				break;
			case XmlPullParser.END_TAG: // 3
				if ("query".equals(xmlPullParser.getName())) {
					// The fixed wrapper puts back the roster namespace, because the original
					// opening query tag was consumed before parsing.
					return new ExtensionIQ("<query xmlns=\"jabber:iq:roster\">\n"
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
