/*
 * Turns the rcs:imp:user:query IQ into an ExtensionIQ that holds the payload as an XML string.
 * parseIQ pulls events from the parser and appends start tags, escaped text and end tags to a
 * buffer. When it meets the closing query tag, it wraps the trimmed buffer in a query element with
 * that namespace and returns.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Rebuilds the rcs:imp:user:query reply. The user elements keep their order and result
 * attributes, which XmppPacketListener.parserUmsUser reads; other tags are copied by name.
 */
public class IQUserQueryProvider implements IQProvider {
    @Override
    public IQ parseIQ(XmlPullParser xmlPullParser) throws Exception {
        StringBuffer sb = new StringBuffer();
        // The loop ends only through the return on the closing query tag, or through an exception
        // from the parser.
        while (true) {
            switch (xmlPullParser.next()) {
            case XmlPullParser.START_TAG:
                if ("user".equals(xmlPullParser.getName())) {
                    // Only order and result are copied, each escaped; any other attributes on user
                    // are dropped.
                    sb.append("<user order=\"" + StringUtils.escapeForXML(xmlPullParser.getAttributeValue(null, "order"))
                            + "\" result=\"" + StringUtils.escapeForXML(xmlPullParser.getAttributeValue(null, "result")) + "\">");
                } else {
                    // Any other element loses all its attributes, so <item id="3"> is rebuilt as
                    // <item>.
                    sb.append('<' + xmlPullParser.getName() + '>');
                }
                break;
            case XmlPullParser.END_TAG:
                if ("query".equals(xmlPullParser.getName())) {
                    // The namespace is written as a constant, not read from the input, and trim
                    // removes leading and trailing whitespace text.
                    return new ExtensionIQ("<query xmlns=\"rcs:imp:user:query\">" + sb.toString().trim() + "</query>");
                } else {
                    sb.append("</" + xmlPullParser.getName() + ">");
                }
                break;
            case XmlPullParser.TEXT:
                // getText returns entity-decoded text, so the text is escaped again here; an & in
                // the input becomes &amp; in the output.
                sb.append(StringUtils.escapeForXML(xmlPullParser.getText()));
                break;
            default:
                break;
            }
        }
    }
}
