// Stand-in (own code): part of the small working replacement of the smack-3 variant the app calls.
package org.jivesoftware.smack.packet;

/** An info/query stanza; subclasses give the child element. */
public abstract class IQ extends Packet {

    /**
     * IQ.toXML in Smack 3 writes the child and the error but not the extensions; this stub also
     * writes any extensions.
     */
    private Type type = Type.GET;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type == null ? Type.GET : type;
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<iq");
        appendAddressing(buf);
        buf.append(" type=\"").append(getType()).append("\">");
        String child = getChildElementXML();
        if (child != null) {
            buf.append(child);
        }
        String ext = getExtensionsXML();
        if (ext != null) {
            buf.append(ext);
        }
        if (getError() != null) {
            buf.append(getError().toXML());
        }
        buf.append("</iq>");
        return buf.toString();
    }

    public abstract String getChildElementXML();

    public static class Type {

        public static final Type GET = new Type("get");
        public static final Type SET = new Type("set");
        public static final Type RESULT = new Type("result");
        public static final Type ERROR = new Type("error");

        private final String value;

        private Type(String value) {
            this.value = value;
        }

        public static Type fromString(String type) {
            if (type == null) {
                return null;
            }
            type = type.toLowerCase();
            if (GET.value.equals(type)) {
                return GET;
            } else if (SET.value.equals(type)) {
                return SET;
            } else if (ERROR.value.equals(type)) {
                return ERROR;
            } else if (RESULT.value.equals(type)) {
                return RESULT;
            }
            return null;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
