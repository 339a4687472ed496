/*
 * Holds an incoming friend request as six strings with getters and setters. It stores what the
 * caller sets and does nothing else.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.xml;

/**
 * An incoming friend request (rcs:roster set with noti-kind subscribe).
 */
public class ThirdAddFriend {

    private String from;
    private String to;
    /**
     * The request id as received; nothing here generates or checks it.
     */
    private String id;
    private String type;
    /**
     * The accessors keep the underscores: getOperation_kind and getAuth_info.
     */
    private String operation_kind;
    /**
     * Free text that came with the request, kept unchanged.
     */
    private String auth_info;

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOperation_kind() {
        return operation_kind;
    }

    public void setOperation_kind(String operation_kind) {
        this.operation_kind = operation_kind;
    }

    public String getAuth_info() {
        return auth_info;
    }

    public void setAuth_info(String auth_info) {
        this.auth_info = auth_info;
    }
}
