/*
 * Builds a XEP-0198 stream-management acknowledgement: the constructor stores sender, recipient
 * and id through Packet's setters, and toXML writes a self-closing a element in the urn:xmpp:sm:2
 * namespace carrying those three values escaped for XML.
 */
package com.ralrovik.ums.utils.transport.im.xmpp;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Xep-0198 应答(a)包
 */
public class PPacket extends Packet {
	
	public PPacket(String from, String to, String id) {
		super.setFrom(from);
		super.setTo(to);
		super.setPacketID(id);
	}
	
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<a xmlns=\"urn:xmpp:sm:2\"");
		buf.append(" from=\"").append(StringUtils.escapeForXML(getFrom())).append("\"");
		buf.append(" to=\"").append(StringUtils.escapeForXML(getTo())).append("\"");
		buf.append(" id=\"").append(StringUtils.escapeForXML(getPacketID())).append("\"");
		buf.append("/>");
		return buf.toString();
	}
}
