/*
 * Reads a person presence extension into a PersencePerson, passing its sign, nick and logo
 * attributes to the setters. The loop starts from the start tag the parser is already on and stops
 * at the matching person end tag, logging each step.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.provider;

import com.ralrovik.ums.utils.LogUtil;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class PresencePersonParser implements PacketExtensionProvider {
	/**
	 * Reads the sign, nick and logo attributes of the person element.
	 *
	 * @return PersencePerson
	 */
	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		LogUtil.i("PresencePersonParser ", " ++++++++++++++++++++++++++++++++++++++++++");
		PersencePerson info = new PersencePerson();
		boolean done = false;
		// Seeding eventType as START_TAG lets the first pass read the current tag before any
		// next() call; advancing first would skip past the person element's attributes.
		int eventType = XmlPullParser.START_TAG;
		String sign = "";
		String nick = "";
		String logo = "";
		while (!done) {
			LogUtil.i("PresencePersonParser ", " 000000000000000000000");
			if (eventType == XmlPullParser.START_TAG) {
				String getname = parser.getName();
				LogUtil.i("PresencePersonParser", " getname = " + getname);
				if (getname.equals("person")) {
					LogUtil.i("PresencePersonParser ", " parser");
					sign = parser.getAttributeValue("", "sign");
					nick = parser.getAttributeValue("", "nick");
					logo = parser.getAttributeValue("", "logo");
					info.setSign(sign);
					info.setNick(nick);
					info.setLogo(logo);
				}
			}else if (eventType == XmlPullParser.END_TAG){
				if (parser.getName().equals("person")) {
					LogUtil.i("PresencePersonParser ", " break");
					done = true;
					break;
				}
			}
			// Tags other than person are passed over, whether opening or closing.
			eventType = parser.next();
		}
		return info;

	}

}
