/*
 * Builds XEP-0198 acknowledgements for received messages and keeps process-wide message counters
 * as public static fields. createResultSmPacket copies a message's packet id and sender into a new
 * anonymous subclass, so the ack goes back to the sender; toXML then writes a self-closing sm:a
 * element whose h attribute is the current offlinemessageaccount. The class keeps its own to and
 * id fields, which shadow those of Packet, and toXML reads only these.
 */
package com.ralrovik.ums.utils.transport.im.xmpp;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Xep-0198 消息应答(a)包
 */
public abstract class SmPacket extends Packet {
	/**
	 * Read when toXML runs, not when the ack is created: with value 3, every ack written
	 * afterwards carries sm:h="3".
	 */
	public static int offlinemessageaccount = 0;
	public static int gtalkMessageAccount = -1;
	public static int vkMessageAccount = -1;
	public static int odMessageAccount = -1;
	public static int mailruMessageAccount = -1;
	public static int multifonMessageAccount = -1;
	public static int facebookMessageAccount = -1;

	private String to;

	private String id;
	
	@Override
	public String getTo() {
		return to;
	}

	@Override
	public void setTo(String to) {
		this.to = to;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public static SmPacket createResultSmPacket(Message msg) {
		SmPacket result = new SmPacket() {

			@Override
			public String getChildElementXML() {
				return null;
			}

		};
		result.setId(msg.getPacketID());
		result.setTo(msg.getFrom());

		return result;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<sm:a xmlns:sm=\"urn:xmpp:sm:2\"").append(" sm:h=\"").append(String.valueOf(offlinemessageaccount))
				.append("\"");
		buf.append(" to=\"").append(StringUtils.escapeForXML(getTo())).append("\"");
		buf.append(" id=\"").append(StringUtils.escapeForXML(getId())).append("\"");
		buf.append("/>");
		return buf.toString();
	}

	public abstract String getChildElementXML();
}
