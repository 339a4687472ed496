package com.ralrovik.ums.utils.transport.sns.model;

/**
 * Comment sent to the service (serialized with Gson, so the field names are the wire format).
 */
public class SendCommentInfo {

    private String message;
    private String type;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
