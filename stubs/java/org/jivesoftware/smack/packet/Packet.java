// Stand-in (own code): part of the small working replacement of the smack-3 variant the app calls.
package org.jivesoftware.smack.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/** Base of all stanzas: id, to, from, error and extensions. */
public abstract class Packet {

    public static final String ID_NOT_AVAILABLE = "ID_NOT_AVAILABLE";

    private String packetID = null;
    private String to = null;
    private String from = null;
    private XMPPError error = null;
    private final List<PacketExtension> packetExtensions = new ArrayList<PacketExtension>();

    public String getPacketID() {
        if (ID_NOT_AVAILABLE.equals(packetID)) {
            return null;
        }
        if (packetID == null) {
            packetID = StringUtils.nextID();
        }
        return packetID;
    }

    public void setPacketID(String packetID) {
        this.packetID = packetID;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public XMPPError getError() {
        return error;
    }

    public void setError(XMPPError error) {
        this.error = error;
    }

    public PacketExtension getExtension(String namespace) {
        return getExtension(null, namespace);
    }

    public synchronized PacketExtension getExtension(String elementName, String namespace) {
        if (namespace == null) {
            return null;
        }
        for (PacketExtension ext : packetExtensions) {
            if ((elementName == null || elementName.equals(ext.getElementName()))
                    && namespace.equals(ext.getNamespace())) {
                return ext;
            }
        }
        return null;
    }

    public synchronized void addExtension(PacketExtension extension) {
        packetExtensions.add(extension);
    }

    public abstract String toXML();

    /**
     * In Smack 3 this method also writes the packet's properties. This stub keeps no properties,
     * so only the extensions are written.
     */
    protected synchronized String getExtensionsXML() {
        StringBuilder buf = new StringBuilder();
        for (PacketExtension ext : packetExtensions) {
            buf.append(ext.toXML());
        }
        return buf.toString();
    }

    /** Writes the id, to and from attributes that are set. */
    protected void appendAddressing(StringBuilder buf) {
        if (getPacketID() != null) {
            buf.append(" id=\"").append(StringUtils.escapeForXML(getPacketID())).append("\"");
        }
        if (getTo() != null) {
            buf.append(" to=\"").append(StringUtils.escapeForXML(getTo())).append("\"");
        }
        if (getFrom() != null) {
            buf.append(" from=\"").append(StringUtils.escapeForXML(getFrom())).append("\"");
        }
    }
}
