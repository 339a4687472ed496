// Stand-in (own code): part of the small working replacement of the smack-3 variant the app calls.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Message;

/** A chat with one participant: messages sent through it go to that participant as type chat. */
public class Chat {

    private final ChatManager manager;
    private final String participant;
    private final String threadID;
    private final MessageListener listener;

    Chat(ChatManager manager, String participant, String threadID, MessageListener listener) {
        this.manager = manager;
        this.participant = participant;
        this.threadID = threadID;
        this.listener = listener;
    }

    MessageListener getListener() {
        return listener;
    }

    public void sendMessage(Message message) throws XMPPException {
        message.setTo(participant);
        if (message.getType() == null || message.getType() == Message.Type.normal) {
            message.setType(Message.Type.chat);
        }
        message.setThread(threadID);
        manager.sendMessage(message);
    }
}
