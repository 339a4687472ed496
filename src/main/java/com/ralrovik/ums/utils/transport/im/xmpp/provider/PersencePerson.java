/*
 * Writes the person child of an outgoing presence: the three strings set here become the sign,
 * nick and logo attributes of one self-closing element in the xmlnsperson namespace.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.provider;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The person extension of an app user's presence: {@code <person xmlns="xmlnsperson" sign nick logo/>}.
 */
public class PersencePerson implements PacketExtension {

	/**
	 * There are no getters; toXML is the only reader of these fields.
	 */
	private String sign;
	private String nick;
	private String logo;

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	@Override
	public String getElementName() {
		return "person";
	}

	@Override
	public String getNamespace() {
		return "xmlnsperson";
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder("<person xmlns=\"xmlnsperson\"");
		// A null field is written as an empty attribute and never left out, so every output has
		// sign, nick and logo in that order. Values are escaped, so nick A&B gives nick="A&amp;B".
		buf.append(" sign=\"").append(sign == null ? "" : StringUtils.escapeForXML(sign)).append("\"");
		buf.append(" nick=\"").append(nick == null ? "" : StringUtils.escapeForXML(nick)).append("\"");
		buf.append(" logo=\"").append(logo == null ? "" : StringUtils.escapeForXML(logo)).append("\"");
		buf.append("/>");
		return buf.toString();
	}
}
