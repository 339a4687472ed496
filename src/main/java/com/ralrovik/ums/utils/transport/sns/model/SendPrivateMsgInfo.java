package com.ralrovik.ums.utils.transport.sns.model;

/**
 * Direct message body sent to the service (serialized with Gson, so the field names are the wire format).
 */
public class SendPrivateMsgInfo {

    private String body;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
