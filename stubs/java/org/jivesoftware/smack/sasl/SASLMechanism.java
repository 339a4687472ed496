// Stand-in (own code): part of the small working replacement of the smack-3 variant the app calls.
package org.jivesoftware.smack.sasl;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The SASL outcome packets. The variant authenticates inside connect() with the token of
 * ConnectionConfiguration (mechanism {@link #TOKEN_MECHANISM}) and hands the server's
 * {@code <success heartbeat="N"/>} or {@code <failure code=".."/>} to the packet collectors.
 */
public abstract class SASLMechanism {

    public static final String NAMESPACE = "urn:ietf:params:xml:ns:xmpp-sasl";
    public static final String TOKEN_MECHANISM = "X-UMS-TOKEN";

    public static class Success extends Packet {
        private final String heartbeat;

        public Success(String heartbeat) {
            this.heartbeat = heartbeat;
        }

        /** Heartbeat interval in seconds that the server asks for, or null. */
        public String getHeartbeat() {
            return heartbeat;
        }

        @Override
        public String toXML() {
            StringBuilder buf = new StringBuilder("<success xmlns=\"" + NAMESPACE + "\"");
            if (heartbeat != null) {
                buf.append(" heartbeat=\"").append(StringUtils.escapeForXML(heartbeat)).append("\"");
            }
            return buf.append("/>").toString();
        }
    }

    public static class Failure extends Packet {
        private final String code;
        private final String condition;

        public Failure(String code, String condition) {
            this.code = code;
            this.condition = condition;
        }

        public String getCode() {
            return code;
        }

        @Override
        public String toXML() {
            StringBuilder buf = new StringBuilder("<failure xmlns=\"" + NAMESPACE + "\"");
            if (code != null) {
                buf.append(" code=\"").append(StringUtils.escapeForXML(code)).append("\"");
            }
            buf.append(">");
            if (condition != null) {
                buf.append("<").append(condition).append("/>");
            }
            return buf.append("</failure>").toString();
        }
    }
}
