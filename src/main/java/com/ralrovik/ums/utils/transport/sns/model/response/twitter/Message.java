/*
 * Holds one message: its id, one sender and a list of receivers as User objects, the body text and
 * the sent time as a string. BoxMessage carries lists of these.
 */
package com.ralrovik.ums.utils.transport.sns.model.response.twitter;

import java.util.List;

/**
 * One Twitter direct message.
 */
public class Message {

    private String id;
    private User fromUser;
    /**
     * A list, so one message can name several receivers; it is null until set.
     */
    private List<User> toUser;
    private String body;
    /**
     * Kept as the raw string and never parsed here.
     */
    private String timeSent;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public User getFromUser() {
        return fromUser;
    }

    public void setFromUser(User fromUser) {
        this.fromUser = fromUser;
    }

    public List<User> getToUser() {
        return toUser;
    }

    public void setToUser(List<User> toUser) {
        this.toUser = toUser;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTimeSent() {
        return timeSent;
    }

    public void setTimeSent(String timeSent) {
        this.timeSent = timeSent;
    }
}
