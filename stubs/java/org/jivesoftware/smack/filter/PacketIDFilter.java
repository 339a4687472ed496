// Stand-in (own code): part of the small working replacement of the smack-3 variant the app calls.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

/** Accepts packets with the given packet id. */
public class PacketIDFilter implements PacketFilter {

    private final String packetID;

    public PacketIDFilter(String packetID) {
        if (packetID == null) {
            throw new IllegalArgumentException("Packet ID cannot be null.");
        }
        this.packetID = packetID;
    }

    public boolean accept(Packet packet) {
        return packetID.equals(packet.getPacketID());
    }
}
