/*
 * Re-serializes the children of a query element into XML and returns them in an ExtensionIQ under
 * the namespace string in the wrapper. Start tags, escaped text and end tags are appended in event
 * order until the first end tag named query.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class multiEndNotify implements IQProvider {
    @Override
    public IQ parseIQ(XmlPullParser xmlPullParser) throws Exception {
        int eventType;
        StringBuffer sb = new StringBuffer();
        while(true) {
        	eventType = xmlPullParser.next();
	        switch(eventType) {
	        case XmlPullParser.START_TAG: //2
	        	
	            // Only group tags keep an attribute, their id. For example, <group id="7" x="y">
	            // becomes <group id="7">, and other tags lose all their attributes.
	            if(xmlPullParser.getAttributeCount()>0){
	            	
	                if(xmlPullParser.getName().equals("group"))
	        	    sb.append("<" + xmlPullParser.getName() + " id=\"" + StringUtils.escapeForXML(xmlPullParser.getAttributeValue(null, "id")) + "\"" +">");
	                else
	                sb.append(String.valueOf('<') + xmlPullParser.getName() + '>');
	           
	                }else{
	                	
	                sb.append(String.valueOf('<') + xmlPullParser.getName() + '>');
	                }
	            
	            break;
	        case XmlPullParser.END_TAG: //3
	            if("query".equals(xmlPullParser.getName()))
	            {
	                // Trimming removes whitespace text at the edges before the fixed,
	                // newline-separated wrapper is added.
	                return new ExtensionIQ("<query xmlns=\"rcs:mutli-end:notify\">\n" + sb.toString().trim() + "\n" + "</query>");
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
