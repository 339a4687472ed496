/*
 * Turns the body of an rcs:disc query into an XML string and wraps it in an ExtensionIQ. Start
 * tags are rebuilt with a fixed attribute set chosen by tag name, text is escaped, and end tags
 * are copied. The closing query tag returns the result. The wrapper declares its xmlns with single
 * quotes.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class IQConnectorProvider implements IQProvider {
    @Override
    public IQ parseIQ(XmlPullParser xmlPullParser) throws Exception {
        int eventType;
        StringBuffer sb = new StringBuffer();
        while(true) {
	        switch(eventType = xmlPullParser.next()) {
	        case XmlPullParser.START_TAG: //2
	        	
	            // Only tags that carry attributes reach the name checks. Item keeps jid, name, var
	            // and bind; avatar_data keeps type; feature keeps var. Any other attribute is
	            // discarded, and other tag names are written bare.
	            if(xmlPullParser.getAttributeCount()<=0)
	                sb.append(String.valueOf('<') + xmlPullParser.getName() + '>');
	            else
	            if(xmlPullParser.getName().equals("item"))
	                sb.append("<" + xmlPullParser.getName() + " jid=\"" + StringUtils.escapeForXML(xmlPullParser.getAttributeValue(null, "jid")) + "\" name=\"" + StringUtils.escapeForXML(xmlPullParser.getAttributeValue(null, "name")) + "\" var=\"" + StringUtils.escapeForXML(xmlPullParser.getAttributeValue(null, "var")) + "\" bind=\"" + StringUtils.escapeForXML(xmlPullParser.getAttributeValue(null, "bind")) + "\">");
	            else
	            if(xmlPullParser.getName().equals("avatar_data"))
	                sb.append("<" + xmlPullParser.getName() + " type=\"" + StringUtils.escapeForXML(xmlPullParser.getAttributeValue(null, "type")) + "\">");
	            else
	            if(xmlPullParser.getName().equals("feature"))
	                sb.append("<" + xmlPullParser.getName() + " var=\"" + StringUtils.escapeForXML(xmlPullParser.getAttributeValue(null, "var")) + "\">");
	            else
	                sb.append(String.valueOf('<') + xmlPullParser.getName() + '>');
	            break;
	        case XmlPullParser.END_TAG: //3
	            if("query".equals(xmlPullParser.getName()))
	            {
	                // A self-closing child comes back as an explicit start and end pair, because
	                // the pull parser reports both events for an empty element.
	                return new ExtensionIQ("<query xmlns='rcs:disc'>\n" + sb.toString().trim() + "\n" + "</query>");
	            } else {
	                sb.append("</" + xmlPullParser.getName() + ">");
	            }
	            break;
	        case XmlPullParser.TEXT: //4
	            sb.append(StringUtils.escapeForXML(xmlPullParser.getText()));
	            break;
	        default:
	            break;
	        }
        }
    }

}
