// Stand-in (own code): part of the small working replacement of the smack-3 variant the app calls.
package org.jivesoftware.smack.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;

/** Accepts a packet when every filter does; with no filters it accepts every packet. */
public class AndFilter implements PacketFilter {

    private final List<PacketFilter> filters = new ArrayList<PacketFilter>();

    public AndFilter(PacketFilter... filters) {
        this.filters.addAll(Arrays.asList(filters));
    }

    public boolean accept(Packet packet) {
        for (PacketFilter filter : filters) {
            if (!filter.accept(packet)) {
                return false;
            }
        }
        return true;
    }
}
