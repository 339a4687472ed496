// Stand-in (own code): part of the small working replacement of the smack-3 variant the app calls.
package org.jivesoftware.smack;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

/** Queues the incoming packets that its filter accepts, until it is cancelled. */
public class PacketCollector {

    private final PacketFilter filter;
    private final XMPPConnection connection;
    private final LinkedBlockingQueue<Packet> queue = new LinkedBlockingQueue<Packet>();
    private volatile boolean cancelled = false;

    PacketCollector(XMPPConnection connection, PacketFilter filter) {
        this.connection = connection;
        this.filter = filter;
    }

    public void cancel() {
        if (!cancelled) {
            cancelled = true;
            connection.removePacketCollector(this);
        }
    }

    public Packet nextResult() {
        try {
            return queue.take();
        } catch (InterruptedException e) {
            return null;
        }
    }

    public Packet nextResult(long timeout) {
        try {
            return queue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }

    void processPacket(Packet packet) {
        if (packet != null && !cancelled && (filter == null || filter.accept(packet))) {
            queue.add(packet);
        }
    }
}
