// Stand-in (own code): part of the small working replacement of the smack-3 variant the app calls.
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

/**
 * A message stanza. Beside body, subject and thread, the variant carries the app's own fields:
 * {@code <utc>}, {@code <mime src=".."/>}, {@code <locshare la lo desc/>}, {@code <stickerid>},
 * {@code <event id=".."><eventdata>..</eventdata></event>}, a receipt request
 * {@code <request xmlns=".."/>} and a receipt {@code <received xmlns="urn:xmpp:receipts" id=".."/>}.
 */
public class Message extends Packet {

    public static final String RECEIPTS_NAMESPACE = "urn:xmpp:receipts";

    public enum Type {
        normal, chat, groupchat, headline, error,
        imsm, immms, imem, imeventnotify, imstate, imlocshare, im_sticker, smmcn;

        public static Type fromString(String name) {
            try {
                return Type.valueOf(name);
            } catch (Exception e) {
                return normal;
            }
        }
    }

    private Type type = Type.normal;
    private String subject = null;
    /**
     * Smack 3 keeps several bodies and subjects keyed by xml:lang; this stub holds one of each and
     * never reads or writes xml:lang.
     */
    private String body = null;
    private String thread = null;
    private String utc = null;
    private String stickerid = null;
    private String request = null;
    private String receipts = null;
    private Mime mime = null;
    private Locshare locshare = null;
    private Event event = null;

    public Message() {
    }

    public Message(String to) {
        setTo(to);
    }

    public Message(String to, Type type) {
        setTo(to);
        setType(type);
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        if (type == null) {
            throw new IllegalArgumentException("Type cannot be null.");
        }
        this.type = type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Smack 3 also has getThread. This stub has only the setter, so a parsed thread cannot be read
     * back except through toXML.
     */
    public void setThread(String thread) {
        this.thread = thread;
    }

    public String getUtc() {
        return utc;
    }

    public void setUtc(String utc) {
        this.utc = utc;
    }

    public String getStickerid() {
        return stickerid;
    }

    public void setStickerid(String stickerid) {
        this.stickerid = stickerid;
    }

    /** The namespace of the sender's receipt request, null when none was asked for. */
    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    /** The id of the message this one is a receipt for. */
    public void setReceipts(String receipts) {
        this.receipts = receipts;
    }

    public Mime getMime() {
        return mime;
    }

    public void setMime(Mime mime) {
        this.mime = mime;
    }

    public Locshare getLocshare() {
        return locshare;
    }

    public void setLocshare(Locshare locshare) {
        this.locshare = locshare;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<message");
        appendAddressing(buf);
        if (type != Type.normal) {
            buf.append(" type=\"").append(type).append("\"");
        }
        buf.append(">");
        element(buf, "subject", subject);
        element(buf, "body", body);
        element(buf, "thread", thread);
        element(buf, "utc", utc);
        element(buf, "stickerid", stickerid);
        if (mime != null) {
            buf.append(mime.toXML());
        }
        if (locshare != null) {
            buf.append(locshare.toXML());
        }
        if (event != null) {
            buf.append(event.toXML());
        }
        if (request != null) {
            buf.append("<request xmlns=\"").append(StringUtils.escapeForXML(request)).append("\"/>");
        }
        if (receipts != null) {
            buf.append("<received xmlns=\"" + RECEIPTS_NAMESPACE + "\" id=\"")
                    .append(StringUtils.escapeForXML(receipts)).append("\"/>");
        }
        if (type == Type.error && getError() != null) {
            buf.append(getError().toXML());
        }
        buf.append(getExtensionsXML());
        buf.append("</message>");
        return buf.toString();
    }

    static void element(StringBuilder buf, String name, String value) {
        if (value != null) {
            buf.append("<").append(name).append(">").append(StringUtils.escapeForXML(value))
                    .append("</").append(name).append(">");
        }
    }

    static void attribute(StringBuilder buf, String name, String value) {
        if (value != null) {
            buf.append(" ").append(name).append("=\"").append(StringUtils.escapeForXML(value)).append("\"");
        }
    }

    /** Attachment of a multimedia message: src is the id/address of the stored content. */
    public static class Mime {
        private final String src;

        public Mime(String src) {
            this.src = src;
        }

        public String getSrc() {
            return src;
        }

        public String toXML() {
            StringBuilder buf = new StringBuilder("<mime");
            attribute(buf, "src", src);
            return buf.append("/>").toString();
        }
    }

    /** A shared location. */
    public static class Locshare {
        private final String la;
        private final String lo;
        private final String desc;

        public Locshare(String la, String lo, String desc) {
            this.la = la;
            this.lo = lo;
            this.desc = desc;
        }

        public String getLa() {
            return la;
        }

        public String getLo() {
            return lo;
        }

        public String getDesc() {
            return desc;
        }

        public String toXML() {
            StringBuilder buf = new StringBuilder("<locshare");
            attribute(buf, "la", la);
            attribute(buf, "lo", lo);
            attribute(buf, "desc", desc);
            return buf.append("/>").toString();
        }
    }

    /** An event notice ({@code imeventnotify}): its id and data. */
    public static class Event {
        private final String eventId;
        private final EventData eventdata;

        public Event(String eventId, EventData eventdata) {
            this.eventId = eventId;
            this.eventdata = eventdata;
        }

        public String getEventId() {
            return eventId;
        }

        public EventData getEventdata() {
            return eventdata;
        }

        public String toXML() {
            StringBuilder buf = new StringBuilder("<event");
            attribute(buf, "id", eventId);
            buf.append(">");
            if (eventdata != null) {
                buf.append(eventdata.toXML());
            }
            return buf.append("</event>").toString();
        }
    }

    /** The data of an event: each field is a child element of {@code <eventdata>} of the same name in lower case. */
    public static class EventData {
        private String snsData;
        private String msgId;
        private String content;
        private String rcv;
        private String stickerID;
        private String itemIDList;
        private String status;
        private String itemType;
        private String sendType;

        public void set(String name, String value) {
            if ("snsdata".equals(name)) {
                snsData = value;
            } else if ("msgid".equals(name)) {
                msgId = value;
            } else if ("content".equals(name)) {
                content = value;
            } else if ("rcv".equals(name)) {
                rcv = value;
            } else if ("stickerid".equals(name)) {
                stickerID = value;
            } else if ("itemidlist".equals(name)) {
                itemIDList = value;
            } else if ("status".equals(name)) {
                status = value;
            } else if ("itemtype".equals(name)) {
                itemType = value;
            } else if ("sendtype".equals(name)) {
                sendType = value;
            }
        }

        public String getSnsData() {
            return snsData;
        }

        public String getMsgId() {
            return msgId;
        }

        public String getContent() {
            return content;
        }

        public String getRcv() {
            return rcv;
        }

        public String getStickerID() {
            return stickerID;
        }

        public String getItemIDList() {
            return itemIDList;
        }

        public String getStatus() {
            return status;
        }

        public String getItemType() {
            return itemType;
        }

        public String getSendType() {
            return sendType;
        }

        public String toXML() {
            StringBuilder buf = new StringBuilder("<eventdata>");
            element(buf, "snsdata", snsData);
            element(buf, "msgid", msgId);
            element(buf, "content", content);
            element(buf, "rcv", rcv);
            element(buf, "stickerid", stickerID);
            element(buf, "itemidlist", itemIDList);
            element(buf, "itemtype", itemType);
            element(buf, "sendtype", sendType);
            element(buf, "status", status);
            return buf.append("</eventdata>").toString();
        }
    }
}
