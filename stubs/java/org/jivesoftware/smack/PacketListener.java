// Stand-in (own code): part of the small working replacement of the smack-3 variant the app calls.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Packet;

public interface PacketListener {
    void processPacket(Packet packet);
}
