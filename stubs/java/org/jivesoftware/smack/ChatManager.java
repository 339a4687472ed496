// Stand-in (own code): part of the small working replacement of the smack-3 variant the app calls.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

/** Creates chats on one connection. */
public class ChatManager {

    private final XMPPConnection connection;

    ChatManager(XMPPConnection connection) {
        this.connection = connection;
    }

    public Chat createChat(String userJID, MessageListener listener) {
        return new Chat(this, userJID, StringUtils.randomString(6), listener);
    }

    void sendMessage(Message message) {
        connection.sendPacket(message);
    }
}
