// Stand-in (own code): part of the small working replacement of the smack-3 variant the app calls.
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

/**
 * The server's acknowledgement {@code <a xmlns="urn:xmpp:sm:2" id=".." sTime="yyyy-MM-ddTHH:mm:ssZ"/>}
 * of a message the client sent: id is the message's id, sTime the time the server stored it.
 */
public class APacket extends Packet {

    private final String id;
    private final String sTime;

    public APacket(String id, String sTime) {
        this.id = id;
        this.sTime = sTime;
        setPacketID(id);
    }

    public String getId() {
        return id;
    }

    public String getsTime() {
        return sTime;
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<a xmlns=\"urn:xmpp:sm:2\"");
        if (getFrom() != null) {
            buf.append(" from=\"").append(StringUtils.escapeForXML(getFrom())).append("\"");
        }
        if (getTo() != null) {
            buf.append(" to=\"").append(StringUtils.escapeForXML(getTo())).append("\"");
        }
        if (id != null) {
            buf.append(" id=\"").append(StringUtils.escapeForXML(id)).append("\"");
        }
        if (sTime != null) {
            buf.append(" sTime=\"").append(StringUtils.escapeForXML(sTime)).append("\"");
        }
        buf.append("/>");
        return buf.toString();
    }
}
