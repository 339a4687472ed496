package com.ralrovik.ums.utils.transport.sns.model;

/**
 * Reply sent to the service (serialized with Gson, so the field names are the wire format).
 */
public class ReplayFeedInfo {

    private String id;
    private String message;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
