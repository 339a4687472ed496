/*
 * Rebuilds the contents of a publish element into XML and returns it as an ExtensionIQ wrapped in
 * a publish tag with node rcs:avatar. Unlike the query-based providers, parsing ends at the first
 * end tag named publish. Item tags keep jid and avatar_version, data tags keep their namespace and
 * type, and all other tags are emitted bare. Text is escaped.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class IQFriendListIconProvider implements IQProvider {
    @Override
    public IQ parseIQ(XmlPullParser xmlPullParser) throws Exception {
       
        int eventType;
        StringBuffer sb = new StringBuffer();
        while(true) {
        	eventType = xmlPullParser.next();
	        switch(eventType) {
	        
	        case XmlPullParser.START_TAG: //2
	        	String strElement;
	        	// Always true: a data tag whose only attribute is its xmlns, which the namespace-aware
	        	// parser does not count, must still get the data branch so its namespace is kept.
	        	if(xmlPullParser.getAttributeCount()>=0){
	            	strElement = xmlPullParser.getName();
	              if(strElement.equals("item")){
	            	  sb.append(String.valueOf('<') + strElement + " jid=\"" + StringUtils.escapeForXML(xmlPullParser.getAttributeValue(null, "jid")) + "\" avatar_version=\"" + StringUtils.escapeForXML(xmlPullParser.getAttributeValue(null, "avatar_version")) + "\"" +  '>');	
	              }else if(xmlPullParser.getName().equals("data")){	  
	            	  
	            	  // getNamespace supplies the xmlns value. For example, type png under
	            	  // namespace X gives <data xmlns="X" type="png">.
	            	  sb.append(String.valueOf('<') + xmlPullParser.getName() +  " xmlns=\"" + StringUtils.escapeForXML(xmlPullParser.getNamespace()) + "\" type=\"" + StringUtils.escapeForXML(xmlPullParser.getAttributeValue(null, "type")) + "\"" +  '>');
	              }else{
	            	  sb.append(String.valueOf('<') + strElement + '>');
	              }	           
	            }else{
	            	strElement = xmlPullParser.getName();
	            	sb.append(String.valueOf('<') + strElement + '>');	            	
	           
	            }           
	            break;
	        case XmlPullParser.END_TAG: //3
	        	if("publish".equals(xmlPullParser.getName()))
	            {
	                // The outer publish start tag was consumed before the loop, so sb holds only
	                // its children. The node value is fixed rather than read from the input.
	                return new ExtensionIQ("<publish node=\"rcs:avatar\">\n" + sb.toString().trim() + "\n" + "</publish>");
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
