/*
 * Holds a connector's removal of a bound account as four strings with getters and setters and no
 * logic.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.xml;

/**
 * A connector's removal of a bound account (rcs:register set with remove).
 */
public class RegisterError {

    private String from;
    private String type;
    /**
     * The remove marker is kept as text; a null here only means its setter was not called.
     */
    private String remove;
    /**
     * The reason text is kept as received, unparsed.
     */
    private String reason;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRemove() {
        return remove;
    }

    public void setRemove(String remove) {
        this.remove = remove;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
