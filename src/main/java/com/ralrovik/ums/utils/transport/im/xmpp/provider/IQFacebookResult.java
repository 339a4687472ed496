/*
 * Collects the contents of a query element as attribute-free tags and escaped text, and returns
 * them inside an ExtensionIQ with the rcs:register:oauth namespace. Unlike the sibling query
 * providers, it puts no newlines around the collected content.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class IQFacebookResult implements IQProvider {
	
    @Override
    public IQ parseIQ(XmlPullParser xmlPullParser) throws Exception {
           int eventType;
            StringBuffer sb = new StringBuffer();
            while(true) {
            	eventType = xmlPullParser.next();
		        switch(eventType) {
		    
		        case XmlPullParser.START_TAG: //2
            		sb.append("<" + xmlPullParser.getName() + ">");	            		
		            break;
		        case XmlPullParser.END_TAG: //3
		        	if("query".equals(xmlPullParser.getName()))
		            {
		                // trim removes whitespace text captured before the first child or after
		                // the last one, since this wrapper adds no whitespace of its own.
		                return new ExtensionIQ("<query xmlns=\"rcs:register:oauth\">" + sb.toString().trim() + "</query>");
		            } else {
		                sb.append("</" + xmlPullParser.getName() + ">");
		            }
		            break;
		        case XmlPullParser.TEXT: //4
		            sb.append(StringUtils.escapeForXML(xmlPullParser.getText()));
		            break;
		        }
            }
    }
}
