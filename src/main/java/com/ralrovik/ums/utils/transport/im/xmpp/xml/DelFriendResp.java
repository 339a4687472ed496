/*
 * Holds the answer to a friend deletion as four plain strings with getters and setters; it parses
 * and checks nothing.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.xml;

/**
 * The answer to a friend deletion.
 */
public class DelFriendResp {

    private String from;
    private String to;
    /**
     * The result is kept as raw text, holding whatever value the reply carried.
     */
    private String type;
    private String operationKind;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOperationKind() {
        return operationKind;
    }

    public void setOperationKind(String operationKind) {
        this.operationKind = operationKind;
    }
}
