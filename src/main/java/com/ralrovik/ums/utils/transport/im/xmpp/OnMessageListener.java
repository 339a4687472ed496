/*
 * Callback contract that passes an implementer an integer code together with a Smack packet.
 */
package com.ralrovik.ums.utils.transport.im.xmpp;

import org.jivesoftware.smack.packet.Packet;

/**
 * IM相关Callback
 *
 */
public interface OnMessageListener {
    void processMessage(int what, Packet packet);
}
