package com.ralrovik.ums.onebox.model;

/**
 * The jid of an IM conversation with its session id.
 */
public class JidAndSessionId {

    private String jid;
    private String sessionId;

    public JidAndSessionId(String jid, String sessionId) {
        this.jid = jid;
        this.sessionId = sessionId;
    }

    public String getJid() {
        return jid;
    }

    public String getSessionId() {
        return sessionId;
    }
}
