/*
 * Turns the body of an avatar query back into XML and wraps it in an ExtensionIQ declaring
 * rcs:avatar. The loop appends start tags, escaped text and end tags until an end tag named query
 * returns the result. For the same input it produces exactly the same output as
 * IQAvatarVersionProvider: only tagged items keep jid and avatar_version.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class IQAvatarVesion implements IQProvider {
    @Override
    public IQ parseIQ(XmlPullParser xmlPullParser) throws Exception {
       int eventType;
        StringBuffer sb = new StringBuffer();
        while(true) {
        	eventType = xmlPullParser.next();
	        switch(eventType) {
	        case XmlPullParser.START_TAG: //2
	        	String strElement;
	        	if(xmlPullParser.getAttributeCount()>0){
	            	strElement = xmlPullParser.getName();
	              // Any other attributed tag, or an item without attributes, is reduced to its
	              // bare name.
	              if(strElement.equals("item")){
	            	  sb.append(String.valueOf('<') + strElement + " jid=\"" + StringUtils.escapeForXML(xmlPullParser.getAttributeValue(null, "jid")) + "\" avatar_version=\"" + StringUtils.escapeForXML(xmlPullParser.getAttributeValue(null, "avatar_version")) + "\"" +  '>');	            		
	            }else{
	            	sb.append(String.valueOf('<') + strElement + '>');
	            }
	            }else{
	            	strElement = xmlPullParser.getName();
	            	sb.append(String.valueOf('<') + strElement + '>');	            	
	           
	            }           
	            break;
	        case XmlPullParser.END_TAG: //3
	        	if("query".equals(xmlPullParser.getName()))
	            {
	                // Because the wrapper is fixed, any attributes on the incoming query tag are
	                // not carried into the result.
	                return new ExtensionIQ("<query xmlns=\"rcs:avatar\">\n" + sb.toString().trim() + "\n" + "</query>");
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
