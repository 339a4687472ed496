/*
 * Pairs a numeric result code with a list of Message objects, each of which carries its own sender
 * and receivers.
 */
package com.ralrovik.ums.utils.transport.sns.model.response.twitter;

import java.util.List;

/**
 * Inbox or outbox reply.
 */
public class BoxMessage {

    private long resultCode;
    /**
     * Null until set, so callers check it before iterating.
     */
    private List<Message> messageList;

    public long getResultCode() {
        return resultCode;
    }

    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

    public List<Message> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<Message> messageList) {
        this.messageList = messageList;
    }
}
