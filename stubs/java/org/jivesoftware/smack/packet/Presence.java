// Stand-in (own code): part of the small working replacement of the smack-3 variant the app calls.
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

/** A presence stanza: type, mode (show), status and priority. */
public class Presence extends Packet {

    public enum Type {
        available, unavailable, subscribe, subscribed, unsubscribe, unsubscribed, error
    }

    public enum Mode {
        chat, available, away, xa, dnd
    }

    private Type type = Type.available;
    private String status = null;
    private int priority = Integer.MIN_VALUE;
    private Mode mode = null;

    public Presence(Type type) {
        setType(type);
    }

    public Presence(Type type, String status, int priority, Mode mode) {
        setType(type);
        setStatus(status);
        setPriority(priority);
        setMode(mode);
    }

    public boolean isAvailable() {
        return type == Type.available;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        if (type == null) {
            throw new NullPointerException("Type cannot be null");
        }
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Smack 3 rejects a priority outside -128 to 128 with IllegalArgumentException. This stub
     * stores any value, and it has no getPriority.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<presence");
        appendAddressing(buf);
        if (type != Type.available) {
            buf.append(" type=\"").append(type).append("\"");
        }
        buf.append(">");
        if (status != null) {
            buf.append("<status>").append(StringUtils.escapeForXML(status)).append("</status>");
        }
        if (priority != Integer.MIN_VALUE) {
            buf.append("<priority>").append(priority).append("</priority>");
        }
        if (mode != null && mode != Mode.available) {
            buf.append("<show>").append(mode).append("</show>");
        }
        String ext = getExtensionsXML();
        if (ext != null) {
            buf.append(ext);
        }
        if (getError() != null) {
            buf.append(getError().toXML());
        }
        buf.append("</presence>");
        return buf.toString();
    }
}
