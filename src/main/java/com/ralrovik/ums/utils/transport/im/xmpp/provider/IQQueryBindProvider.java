/*
 * Rebuilds the children of a query element from pull-parser events as bare start tags, escaped
 * text and end tags. It returns them in an ExtensionIQ under rcs:register, with the xmlns in
 * single quotes. The content matches IQBindProvider; only the quote style of the namespace
 * attribute differs.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class IQQueryBindProvider implements IQProvider {
    @Override
    public IQ parseIQ(XmlPullParser xmlPullParser) throws Exception {
        int eventType;
        StringBuffer sb = new StringBuffer();
        while(true) {
        	eventType = xmlPullParser.next();
	        switch(eventType) {
	        
	        case XmlPullParser.START_TAG: //2
	        	// Attributes are never copied, so each child comes back as a plain <name> tag.
	        	sb.append("<" + xmlPullParser.getName() + ">");
	        	break;
	        case XmlPullParser.END_TAG: //3
	        	if("query".equals(xmlPullParser.getName()))
	            {
	                return new ExtensionIQ("<query xmlns='rcs:register'>\n" + sb.toString().trim() + "\n" + "</query>");
	            } else {
	                sb.append("</" + xmlPullParser.getName() + ">");
	            }
	            break;
	        case XmlPullParser.TEXT: //4
	        	String sta = xmlPullParser.getText();
	            sb.append(StringUtils.escapeForXML(sta));
	            break;	
	        }
        }
        
    }

}
