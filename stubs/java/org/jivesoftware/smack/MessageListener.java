// Stand-in (own code): part of the small working replacement of the smack-3 variant the app calls.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Message;

public interface MessageListener {
    void processMessage(Chat chat, Message message);
}
