package com.ralrovik.ums.utils.transport.sns.model;

/**
 * Post text sent to the service (serialized with Gson, so the field names are the wire format).
 */
public class SendMessageInfo {

    private String message;
    private String privacy;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }
}
