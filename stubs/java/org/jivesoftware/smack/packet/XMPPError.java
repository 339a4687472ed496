// Stand-in (own code): part of the small working replacement of the smack-3 variant the app calls.
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

/** The error child of a stanza: code, type, condition and text. */
public class XMPPError {

    public enum Type {
        WAIT, CANCEL, MODIFY, AUTH, CONTINUE
    }

    private final int code;
    private final Type type;
    private final String condition;
    private final String message;

    public XMPPError(int code, Type type, String condition, String message) {
        this.code = code;
        this.type = type;
        this.condition = condition;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public Type getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Smack 3 also writes the error's application-specific extensions. This stub keeps none of
     * them.
     */
    public String toXML() {
        StringBuilder buf = new StringBuilder("<error");
        if (code != 0) {
            buf.append(" code=\"").append(code).append("\"");
        }
        if (type != null) {
            buf.append(" type=\"").append(type.name().toLowerCase()).append("\"");
        }
        buf.append(">");
        if (condition != null) {
            buf.append("<").append(condition).append(" xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/>");
        }
        if (message != null) {
            buf.append("<text xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\">")
                    .append(StringUtils.escapeForXML(message)).append("</text>");
        }
        buf.append("</error>");
        return buf.toString();
    }

    @Override
    public String toString() {
        return condition + (code != 0 ? "(" + code + ")" : "") + (message != null ? " " + message : "");
    }
}
