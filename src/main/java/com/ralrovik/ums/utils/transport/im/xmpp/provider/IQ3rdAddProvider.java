/*
 * Rebuilds the children of an incoming query element as an XML string and returns them inside an
 * ExtensionIQ under the rcs:roster namespace. parseIQ pulls events until the first closing query
 * tag. Item tags keep jid, plus name and ask when present; every other tag is written without
 * attributes. optionalAttribute is also used by IQFriendListProvider.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class IQ3rdAddProvider implements IQProvider {
    /**
     * Returns an empty string when the attribute is absent. Otherwise it returns a leading space
     * plus attrName="escaped value": a name of Bob gives ` name="Bob"`. Callers can therefore
     * concatenate the result straight after the jid attribute.
     */
    static String optionalAttribute(XmlPullParser xmlPullParser, String attrName) {
        String value = xmlPullParser.getAttributeValue(null, attrName);
        return value == null ? "" : " " + attrName + "=\"" + StringUtils.escapeForXML(value) + "\"";
    }

    @Override
    public IQ parseIQ(XmlPullParser xmlPullParser) throws Exception {
    	
        int eventType;
        StringBuffer sb = new StringBuffer();
        // The first next() moves past the opening query tag, so that tag is never copied, and the
        // fixed wrapper on return replaces it.
        while(true) {
        	eventType = xmlPullParser.next();
	        switch(eventType) {
	        case XmlPullParser.START_TAG: //2
	            if(xmlPullParser.getAttributeCount()>0){
	            	String TagName = xmlPullParser.getName();
	            	if(TagName.equals("item")){
	            		String strElement = xmlPullParser.getName();
	            		sb.append(String.valueOf('<') + strElement + " jid=\"" + StringUtils.escapeForXML(xmlPullParser.getAttributeValue(null, "jid")) + "\"" + optionalAttribute(xmlPullParser, "name") + optionalAttribute(xmlPullParser, "ask") + '>');
	            	}else{
	            		sb.append(String.valueOf('<') + TagName + '>');
	            	}
	            }
	            else{
	            	String strElement = xmlPullParser.getName();	            	
	            	sb.append(String.valueOf('<') + strElement + '>');	            	
	            }           
	            break;
	        case XmlPullParser.END_TAG: //3
	        	if("query".equals(xmlPullParser.getName()))
	            {
	                // trim drops whitespace text collected before the first child and after the
	                // last one; the wrapper then adds its own newlines.
	                return new ExtensionIQ("<query xmlns=\"rcs:roster\">\n" + sb.toString().trim() + "\n" + "</query>");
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
