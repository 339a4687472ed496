/*
 * Wraps a ready-made XML string in a Smack IQ whose child element XML is that string, returned
 * unchanged.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.provider;

import org.jivesoftware.smack.packet.IQ;

public class ExtensionIQ extends IQ {
	
	private final String xml;
	
	public ExtensionIQ(String xml){
		
		this.xml = xml;
		
	}
	
	@Override
	public String getChildElementXML() {
		return xml;
	}

}
