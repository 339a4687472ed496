// Stand-in (own code): part of the small working replacement of the smack-3 variant the app calls.
package org.jivesoftware.smack.util;

import org.jivesoftware.smack.packet.APacket;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

/** Reads stanzas from a namespace-aware XmlPullParser that stands on their start tag. */
public class PacketParserUtils {

    private PacketParserUtils() {
    }

    public static Message parseMessage(XmlPullParser parser) throws Exception {
        Message message = new Message();
        readAddressing(parser, message);
        message.setType(Message.Type.fromString(parser.getAttributeValue("", "type")));
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                String ns = parser.getNamespace();
                if ("subject".equals(name)) {
                    message.setSubject(parser.nextText());
                } else if ("body".equals(name)) {
                    message.setBody(parser.nextText());
                } else if ("thread".equals(name)) {
                    message.setThread(parser.nextText());
                } else if ("utc".equals(name)) {
                    message.setUtc(parser.nextText());
                } else if ("stickerid".equals(name)) {
                    message.setStickerid(parser.nextText());
                } else if ("error".equals(name)) {
                    message.setError(parseError(parser));
                } else if ("mime".equals(name)) {
                    message.setMime(new Message.Mime(parser.getAttributeValue("", "src")));
                    skip(parser);
                } else if ("locshare".equals(name)) {
                    message.setLocshare(new Message.Locshare(parser.getAttributeValue("", "la"),
                            parser.getAttributeValue("", "lo"), parser.getAttributeValue("", "desc")));
                    skip(parser);
                } else if ("event".equals(name)) {
                    message.setEvent(parseEvent(parser));
                } else if ("request".equals(name)) {
                    message.setRequest(ns);
                    skip(parser);
                } else if ("received".equals(name)) {
                    message.setReceipts(parser.getAttributeValue("", "id"));
                    skip(parser);
                } else {
                    // Any unrecognised child becomes an extension. For example, a child element
                    // with no registered provider is stored as its raw XML by parseExtension and
                    // written back by Message.toXML through getExtensionsXML.
                    message.addExtension(parseExtension(parser));
                }
            } else if (event == XmlPullParser.END_TAG && "message".equals(parser.getName())) {
                return message;
            }
        }
    }

    private static Message.Event parseEvent(XmlPullParser parser) throws Exception {
        String id = parser.getAttributeValue("", "id");
        Message.EventData data = null;
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                if ("eventdata".equals(parser.getName())) {
                    data = new Message.EventData();
                } else if (data != null) {
                    String name = parser.getName().toLowerCase();
                    data.set(name, parser.nextText());
                } else {
                    skip(parser);
                }
            } else if (event == XmlPullParser.END_TAG && "event".equals(parser.getName())) {
                return new Message.Event(id, data);
            }
        }
    }

    public static Presence parsePresence(XmlPullParser parser) throws Exception {
        Presence.Type type = Presence.Type.available;
        String typeString = parser.getAttributeValue("", "type");
        if (typeString != null && !typeString.equals("")) {
            try {
                type = Presence.Type.valueOf(typeString);
            } catch (IllegalArgumentException e) {
                type = Presence.Type.available;
            }
        }
        Presence presence = new Presence(type);
        readAddressing(parser, presence);
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("status".equals(name)) {
                    presence.setStatus(parser.nextText());
                } else if ("priority".equals(name)) {
                    try {
                        presence.setPriority(Integer.parseInt(parser.nextText().trim()));
                    } catch (NumberFormatException e) {
                        // an unreadable priority is left unset
                    }
                } else if ("show".equals(name)) {
                    String show = parser.nextText().trim();
                    try {
                        presence.setMode(Presence.Mode.valueOf(show));
                    } catch (IllegalArgumentException e) {
                        presence.setMode(Presence.Mode.available);
                    }
                } else if ("error".equals(name)) {
                    presence.setError(parseError(parser));
                } else {
                    presence.addExtension(parseExtension(parser));
                }
            } else if (event == XmlPullParser.END_TAG && "presence".equals(parser.getName())) {
                return presence;
            }
        }
    }

    /**
     * Reads an IQ. A child with a registered IQProvider is parsed by it. A result or error whose
     * child has no provider gives an IQ without child XML; a get or set with such a child gives null
     * (the caller answers it with feature-not-implemented).
     */
    public static IQ parseIQ(XmlPullParser parser) throws Exception {
        String id = parser.getAttributeValue("", "id");
        String to = parser.getAttributeValue("", "to");
        String from = parser.getAttributeValue("", "from");
        IQ.Type type = IQ.Type.fromString(parser.getAttributeValue("", "type"));
        IQ iq = null;
        XMPPError error = null;
        boolean unknownChild = false;
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                String ns = parser.getNamespace();
                if ("error".equals(name)) {
                    error = parseError(parser);
                } else {
                    // Smack 3 also accepts a registered IQ class and fills it in by introspection.
                    // This stub uses only IQProvider instances. Only the first child with a
                    // provider is parsed; later children are skipped.
                    Object provider = ProviderManager.getInstance().getIQProvider(name, ns);
                    if (provider instanceof IQProvider && iq == null) {
                        iq = ((IQProvider) provider).parseIQ(parser);
                    } else {
                        unknownChild = true;
                        skip(parser);
                    }
                }
            } else if (event == XmlPullParser.END_TAG && "iq".equals(parser.getName())) {
                break;
            }
        }
        if (iq == null) {
            // Smack 3 sends the feature-not-implemented error itself before returning null. This
            // stub only returns null, so the caller must send that error.
            if (unknownChild && (type == IQ.Type.GET || type == IQ.Type.SET)) {
                return null;
            }
            iq = new IQ() {
                @Override
                public String getChildElementXML() {
                    return null;
                }
            };
        }
        iq.setPacketID(id);
        iq.setTo(to);
        iq.setFrom(from);
        iq.setType(type);
        iq.setError(error);
        return iq;
    }

    public static APacket parseAPacket(XmlPullParser parser) throws Exception {
        APacket packet = new APacket(parser.getAttributeValue("", "id"), parser.getAttributeValue("", "sTime"));
        packet.setFrom(parser.getAttributeValue("", "from"));
        packet.setTo(parser.getAttributeValue("", "to"));
        skip(parser);
        return packet;
    }

    public static XMPPError parseError(XmlPullParser parser) throws Exception {
        int code = 0;
        String codeString = parser.getAttributeValue("", "code");
        if (codeString != null) {
            try {
                code = Integer.parseInt(codeString.trim());
            } catch (NumberFormatException e) {
                code = 0;
            }
        }
        XMPPError.Type type = null;
        String typeString = parser.getAttributeValue("", "type");
        if (typeString != null) {
            try {
                type = XMPPError.Type.valueOf(typeString.toUpperCase());
            } catch (IllegalArgumentException e) {
                type = null;
            }
        }
        String condition = null;
        String text = null;
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                if ("text".equals(parser.getName())) {
                    text = parser.nextText();
                } else {
                    // Smack 3 takes the condition only from a child in the stanzas namespace and
                    // keeps other children as error extensions. This stub takes the name of the
                    // last non-text child of any namespace and drops the rest.
                    condition = parser.getName();
                    skip(parser);
                }
            } else if (event == XmlPullParser.END_TAG && "error".equals(parser.getName())) {
                return new XMPPError(code, type, condition, text);
            }
        }
    }

    /** An extension through its registered provider, else kept as the XML it was received as. */
    public static PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        String name = parser.getName();
        String ns = parser.getNamespace();
        Object provider = ProviderManager.getInstance().getExtensionProvider(name, ns);
        if (provider instanceof PacketExtensionProvider) {
            return ((PacketExtensionProvider) provider).parseExtension(parser);
        }
        // Smack 3 fills a DefaultPacketExtension with name/value pairs read from the child
        // elements. This stub keeps the whole element as XML text instead, so nested structure and
        // attributes survive a round trip.
        return new DefaultPacketExtension(name, ns, readXml(parser));
    }

    /** The element the parser stands on, written back out as XML; the parser ends on its end tag. */
    public static String readXml(XmlPullParser parser) throws Exception {
        StringBuilder buf = new StringBuilder();
        writeElement(parser, buf, null);
        return buf.toString();
    }

    private static void writeElement(XmlPullParser parser, StringBuilder buf, String parentNs) throws Exception {
        String name = parser.getName();
        String ns = parser.getNamespace();
        buf.append('<').append(name);
        if (ns != null && ns.length() > 0 && !ns.equals(parentNs)) {
            buf.append(" xmlns=\"").append(StringUtils.escapeForXML(ns)).append('"');
        }
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String prefix = parser.getAttributePrefix(i);
            buf.append(' ');
            if ("xml".equals(prefix)) {
                buf.append("xml:");
            }
            buf.append(parser.getAttributeName(i)).append("=\"")
                    .append(StringUtils.escapeForXML(parser.getAttributeValue(i))).append('"');
        }
        buf.append('>');
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                writeElement(parser, buf, ns);
            } else if (event == XmlPullParser.TEXT) {
                buf.append(StringUtils.escapeForXML(parser.getText()));
            } else if (event == XmlPullParser.END_TAG) {
                buf.append("</").append(name).append('>');
                return;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new java.io.EOFException("stream ended inside <" + name + ">");
            }
        }
    }

    /** Moves the parser to the end tag of the element it stands on. */
    public static void skip(XmlPullParser parser) throws Exception {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new java.io.EOFException("stream ended");
            }
        }
    }

    private static void readAddressing(XmlPullParser parser, Packet packet) {
        String id = parser.getAttributeValue("", "id");
        packet.setPacketID(id == null ? Packet.ID_NOT_AVAILABLE : id);
        packet.setTo(parser.getAttributeValue("", "to"));
        packet.setFrom(parser.getAttributeValue("", "from"));
    }
}
