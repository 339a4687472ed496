/*
 * Back-end replacement, OSE message area (stand-in, test source only; never part of the app): the unified
 * message box of every account. SMS, MMS (webSendMms) and e-mail (addMsg + sendEmail) sent by one account are
 * kept in its own box (drct 1) and delivered to the box of a recipient account (drct 2), or, to an IM friend's
 * jid, handed to that IM network (XmppServer.toNetwork); a message with a send
 * time (attime / dlvtime) is held until that time. getUniMsg lists the box, getUniMsgByID serves a message with
 * its MIME body, setMsgStatus keeps read flags, mgtMessageInfo moves to trash or deletes, IUser keeps the
 * read-receipt service status. Each subscriber has an operator mailbox, number@MAIL_DOMAIN, which
 * IEmailMgt/queryUserServiceInfo lists; a mail goes to the boxes of its To, Cc and Bcc mailboxes. A mail body of
 * 2 KB or more comes to addMsg as a file part after its XML and is kept as the mail's text. The body of a
 * mail past 100 KB is cut in the box listing, and its whole body (behind the mail's body URL) is held back until
 * getFullEmail asks for it. State is in memory per account (BackEnd.Account.data); answers are computed from
 * what was sent.
 */
package com.ralrovik.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OseService {
    static final String XML = "text/xml; charset=utf-8";
    /** The domain of the operator mailboxes (the welcome sender's, AasService). */
    public static final String MAIL_DOMAIN = "127.0.0.1";
    /** A mail body listed whole up to this size (UTF-8 bytes): the app's "Email more than 100k". */
    static final int FULL_BODY_LIMIT = 100 * 1024;
    private static final String BODY_PATH = "/richlifeApp/extIntf/IMessage/body/";
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() % 1000000L * 1000);

    /**
     * A new message id: letters and digits, no '-'. The app takes ids of digits only, ids with '-' and URLs for
     * ones of its own that the server never had (OneboxController.deleteLocalMessage).
     */
    private static String newId() {
        return "M" + Long.toHexString(IDS.incrementAndGet()).toUpperCase();
    }

    /** One message in one account's box. */
    public static final class Msg {
        public String id, snd, rcv, ttl = "", txt = "", cc = "", bcc = "", t, attime;
        public int mType, drct, rdFlg, dFlg, txtType, lType;
        public byte[] mime;
        /** Id of the same message in the sender's box (for read receipts). */
        public String origin;
        /** An incoming mail: the id of the mailbox it came to. */
        public String mailbox;
        /** A long mail whose whole body getFullEmail released. */
        public boolean full;
    }

    private final BackEnd be;

    private OseService(BackEnd be) {
        this.be = be;
    }

    public static void install(BackEnd be) {
        OseService s = new OseService(be);
        HttpHandler h = s::handle;
        for (String p : new String[] {"/richlifeApp/devapp/IMessage", "/richlifeApp/extIntf/IMessage",
                "/richlifeApp/openIntf/IEmail/sendEmail", "/richlifeApp/openIntf/IEmail/pullEmail",
                "/richlifeApp/openIntf/IEmailMgt/queryUserServiceInfo",
                "/richlifeApp/openIntf/IRichMsg/webSendMms", "/richlifeApp/devapp/IUser"}) {
            be.http.createContext(p, h);
            be.https.createContext(p, h);
        }
    }

    /** The box of an account (created on first use). */
    @SuppressWarnings("unchecked")
    public static List<Msg> box(BackEnd.Account a) {
        return (List<Msg>) a.data.computeIfAbsent("ose.box", k -> new CopyOnWriteArrayList<Msg>());
    }

    /** The operator mailbox of an account: its number at MAIL_DOMAIN (its id is the address). */
    public static String mailAddress(BackEnd.Account a) {
        return (String) a.data.computeIfAbsent("ose.mail", k -> digits(a.msisdn) + "@" + MAIL_DOMAIN);
    }

    private static boolean cut(Msg m) {
        return m.mType == 5 && !m.full && m.txt != null && m.txt.getBytes(StandardCharsets.UTF_8).length > FULL_BODY_LIMIT;
    }

    private static String now() {
        return utc(new Date());
    }

    private static String utc(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        if (!m.find()) return null;
        String v = m.group(1).trim();
        if (v.startsWith("<![CDATA[") && v.endsWith("]]>")) v = v.substring(9, v.length() - 3);
        return v;
    }

    private static List<String> tags(String xml, String name) {
        List<String> out = new ArrayList<String>();
        Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        while (m.find()) out.add(m.group(1).trim());
        return out;
    }

    private static String digits(String n) {
        return n == null ? "" : n.replaceAll("[^0-9]", "");
    }

    /** The account of a number (compared on its last 10 digits), or null. */
    private BackEnd.Account byNumber(String number) {
        String d = digits(number);
        if (d.isEmpty()) return null;
        for (BackEnd.Account a : be.accounts.values()) {
            String m = digits(a.msisdn);
            if (m.equals(d) || (m.length() >= 10 && d.length() >= 10
                    && m.substring(m.length() - 10).equals(d.substring(d.length() - 10)))) return a;
        }
        return null;
    }

    /** The caller from "Basic base64(mobile:account:token)" (or user:token). */
    private BackEnd.Account caller(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.startsWith("Basic ")) return null;
        String[] p = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8).split(":");
        if (p.length < 2) return null;
        BackEnd.Account a = be.accountByToken(p[p.length - 1]);
        return a;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static boolean visible(Msg m) {
        return m.attime == null || m.attime.compareTo(now()) <= 0;
    }

    private static String uniMsgXml(Msg m) {
        String txt = m.txt;
        if (cut(m)) {
            byte[] b = txt.getBytes(StandardCharsets.UTF_8);
            txt = new String(b, 0, FULL_BODY_LIMIT, StandardCharsets.UTF_8);
        }
        // the app takes an incoming mail's mailbox from the first part of its oID
        return "<uniMsg><msgID>" + m.id + "</msgID><oID>" + (m.mailbox != null ? m.mailbox + "|" : "") + m.id
                + "</oID><usr>" + esc(m.drct == 1 ? m.snd : m.rcv)
                + "</usr><rcv>" + esc(m.rcv) + "</rcv><snd>" + esc(m.snd) + "</snd><ttl>" + esc(m.ttl) + "</ttl><mType>"
                + m.mType + "</mType><drct>" + m.drct + "</drct><lType>" + m.lType + "</lType><t>"
                + (m.attime != null ? m.attime : m.t) + "</t><cc>" + esc(m.cc) + "</cc><bcc>" + esc(m.bcc)
                + "</bcc><txt>" + esc(txt) + "</txt><state>1</state><txtType>" + m.txtType + "</txtType><dFlg>"
                + m.dFlg + "</dFlg><rdFlg>" + m.rdFlg + "</rdFlg><cNum>0</cNum><attachInfo></attachInfo></uniMsg>";
    }

    private Msg find(BackEnd.Account a, String id) {
        for (Msg m : box(a)) if (m.id.equals(id)) return m;
        return null;
    }

    /** Stores a sent message in the sender's box and in the box of every recipient account. */
    private String deliver(BackEnd.Account from, List<String> rcvers, int mType, String ttl, String txt,
            String attime, byte[] mime) {
        return deliver(from, rcvers, mType, 0, ttl, txt, attime, mime);
    }

    /** As above, with the message's lType (202: a sticker, whose tag is the text). */
    private String deliver(BackEnd.Account from, List<String> rcvers, int mType, int lType, String ttl, String txt,
            String attime, byte[] mime) {
        String id = newId();
        String t = now();
        String at = attime == null || attime.trim().isEmpty() || "null".equals(attime.trim()) ? null : attime.trim();
        // SMS / MMS give the time as yyMMddHHmmss plus one digit, e-mail as yyyyMMddHHmmss (both UTC)
        if (at != null && at.length() == 13) at = "20" + at.substring(0, 12);
        Msg own = new Msg();
        own.id = id;
        own.snd = from.msisdn;
        own.rcv = String.join(",", rcvers);
        own.mType = mType;
        own.lType = lType;
        own.drct = 1;
        own.rdFlg = 1;
        own.ttl = ttl == null ? "" : ttl;
        own.txt = txt == null ? "" : txt;
        own.t = t;
        own.attime = at;
        own.mime = mime;
        box(from).add(own);
        for (String r : rcvers) {
            BackEnd.Account to = byNumber(r);
            if (to == null) {
                if (r.contains("@") && XmppServer.of(be) != null) XmppServer.of(be).toNetwork(from.msisdn, r, own.txt);
                continue;
            }
            Msg in = new Msg();
            in.id = newId();
            in.origin = id;
            in.snd = from.msisdn;
            in.rcv = to.msisdn;
            in.mType = mType;
            in.lType = lType;
            in.drct = 2;
            in.ttl = own.ttl;
            in.txt = own.txt;
            in.t = t;
            in.attime = at;
            in.mime = mime;
            box(to).add(in);
            BackEnd.log("OSE: " + from.msisdn + " -> " + to.msisdn + " mType " + mType + (at != null ? " held until " + at : ""));
            if (at == null) push(to, in);
        }
        return id;
    }

    /**
     * Pushes a new message to the recipient's XMPP session when it is online (SMS as imsm, location as imlocshare,
     * a sticker as im_sticker with its tag, MMS / vCard / voicemail as immms that the app then fetches with
     * getUniMsgByID); e-mail is not pushed. An
     * account that is offline finds the message in its box at its next login (getUniMsg).
     */
    private void push(BackEnd.Account to, Msg m) {
        XmppServer xs = XmppServer.of(be);
        if (m.mType == 5 || xs == null || !xs.isOnline(to.msisdn)) return;
        String utc = m.t.substring(0, 4) + "-" + m.t.substring(4, 6) + "-" + m.t.substring(6, 8) + "T"
                + m.t.substring(8, 10) + ":" + m.t.substring(10, 12) + ":" + m.t.substring(12, 14) + "Z";
        String type = m.mType == 0 ? "imsm" : m.mType == 11 ? "imlocshare" : m.lType == 202 ? "im_sticker" : "immms";
        StringBuilder sb = new StringBuilder("<message type=\"").append(type).append("\" id=\"push-").append(m.id)
                .append("\" from=\"").append(esc(m.snd)).append('@').append(XmppServer.DOMAIN).append("\" to=\"")
                .append(esc(to.msisdn)).append('@').append(XmppServer.DOMAIN).append("\">");
        if (m.mType == 0) sb.append("<body>").append(esc(m.txt)).append("</body>");
        if (m.lType == 202) sb.append("<stickerid>").append(esc(m.txt)).append("</stickerid>");
        if (m.mType == 11) {
            sb.append("<locshare la=\"").append(esc(attr(m.txt, "la"))).append("\" lo=\"").append(esc(attr(m.txt, "lo")))
                    .append("\" desc=\"").append(esc(attr(m.txt, "desc"))).append("\"/>");
        }
        sb.append("<utc>").append(utc).append("</utc><mime src=\"").append(m.id).append("\"/></message>");
        xs.send(to.msisdn, sb.toString());
    }

    /** An attribute of the location content (la='..' or la=".."), "" when absent. */
    private static String attr(String txt, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=['\"]([^'\"]*)['\"]").matcher(txt == null ? "" : txt);
        return m.find() ? m.group(1) : "";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(BODY_PATH)) {
                body(ex, path.substring(BODY_PATH.length()).split("/"));
                return;
            }
            BackEnd.Account a = caller(ex);
            if (path.endsWith("/webSendMms")) {
                webSendMms(ex, a);
                return;
            }
            String body = BackEnd.body(ex);
            if (a == null) {
                BackEnd.reply(ex, 401, XML, "<result resultCode=\"200000401\"></result>");
                return;
            }
            String ok = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result resultCode=\"0\">";
            if (path.endsWith("/sendEmail")) {
                String msgid = tag(body, "msgid");
                Msg m = msgid == null ? null : find(a, msgid);
                if (m == null) {
                    BackEnd.reply(ex, 200, XML, "<root><retCode>1</retCode></root>");
                    return;
                }
                String dlv = tag(body, "dlvtime");
                box(a).remove(m);
                // Delivered to To, Cc and Bcc: to an account whose number is the local part of the address.
                java.util.Set<String> numbers = new java.util.LinkedHashSet<String>();
                for (String r : (m.rcv + ";" + m.cc + ";" + m.bcc).split("[;,]")) {
                    if (r.trim().isEmpty()) continue;
                    numbers.add(r.contains("@") ? r.substring(0, r.indexOf('@')).replaceAll(".*<", "").trim() : r.trim());
                }
                String id = deliver(a, new ArrayList<String>(numbers), 5, m.ttl, m.txt, dlv, m.mime);
                // a mail keeps the id addMsg gave it and its addresses, in the sender's box and in each recipient's
                for (BackEnd.Account o : be.accounts.values()) {
                    for (Msg x : box(o)) {
                        if (!id.equals(x.id) && !id.equals(x.origin)) continue;
                        if (id.equals(x.id)) {
                            x.id = msgid;
                            x.bcc = m.bcc;
                        } else {
                            x.origin = msgid;
                            x.mailbox = mailAddress(o);
                        }
                        x.rcv = m.rcv;
                        x.snd = m.snd;
                        x.cc = m.cc;
                    }
                }
                BackEnd.reply(ex, 200, XML, "<root><retCode>0</retCode><msgid>" + msgid + "</msgid></root>");
                return;
            }
            if (path.endsWith("/queryUserServiceInfo")) {
                String mail = mailAddress(a);
                BackEnd.reply(ex, 200, XML, ok + "<emailList length=\"1\"><email><emailAddressId>" + mail
                        + "</emailAddressId><emailAddress>" + mail + "</emailAddress><emailDomain>" + MAIL_DOMAIN
                        + "</emailDomain><emailType>operator</emailType><defaultEmail>1</defaultEmail></email></emailList></result>");
                return;
            }
            if (path.endsWith("/pullEmail")) {
                BackEnd.reply(ex, 200, XML, "<root><retCode>0</retCode></root>");
                return;
            }
            if (path.endsWith("/IUser")) {
                String packages = RmcService.userRequest(be, a, body);
                if (packages != null) {
                    BackEnd.reply(ex, 200, XML, packages);
                } else if (body.contains("<getChargeInfo")) {
                    // the account's balance: a billing figure, zero unless a test's own call sets a.data "balance"
                    Object balance = a.data.get("balance");
                    BackEnd.reply(ex, 200, XML, ok + "<balance>" + (balance == null ? "0" : balance) + "</balance></result>");
                } else if (body.contains("<setSvcStatus")) {
                    // the read-receipt service: rdRpt 0 turns it on, 1 off
                    String rd = tag(body, "rdRpt");
                    a.data.put("ose.rdRpt", rd == null || rd.trim().isEmpty() ? "0" : rd.trim());
                    BackEnd.reply(ex, 200, XML, ok + "</result>");
                } else {
                    // its status in characters 15-16: "00" on (a new account), "01" off
                    boolean off = "1".equals(a.data.get("ose.rdRpt"));
                    BackEnd.reply(ex, 200, XML, ok + "<String>000000000000000" + (off ? "01" : "00") + "</String></result>");
                }
                return;
            }
            if (body.contains("<sendSMS")) {
                List<String> rcv = new ArrayList<String>();
                String recver = tag(body, "recver");
                if (recver != null) rcv.addAll(tags(recver, "item"));
                String ctn = tag(body, "ctn");
                String type = tag(body, "smstype");
                int mType = "5".equals(type) ? 11 : 0;
                // the app reads the text of an SMS from its ttl
                String id = deliver(a, rcv, mType, mType == 0 ? ctn : "", ctn, tag(body, "attime"), null);
                BackEnd.reply(ex, 200, XML, ok + "<String>" + id + "</String></result>");
            } else if (body.contains("<getUniMsgByID")) {
                Msg m = find(a, tag(body, "msgID"));
                if (m == null) {
                    BackEnd.reply(ex, 200, XML, "<?xml version='1.0' encoding='UTF-8'?><result resultCode=\"1\"></result>");
                    return;
                }
                // a long mail's whole body lies behind its body URL
                String url = cut(m) ? "<url>http://127.0.0.1:" + be.httpPort() + BODY_PATH + digits(a.msisdn) + "/" + m.id + "</url>" : "";
                byte[] head = ("<?xml version='1.0' encoding='UTF-8'?><result resultCode=\"0\">" + uniMsgXml(m) + url
                        + "</result>\r\n").getBytes(StandardCharsets.UTF_8);
                byte[] mime = m.mime == null ? new byte[0] : m.mime;
                ex.getResponseHeaders().set("Content-Type", XML);
                ex.sendResponseHeaders(200, head.length + mime.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(head);
                    os.write(mime);
                }
            } else if (body.contains("<getFullEmail")) {
                Msg m = find(a, tag(body, "msgid"));
                if (m != null) m.full = true;
                BackEnd.reply(ex, 200, XML, ok + "<int>" + (m != null ? 1 : 0) + "</int></result>");
            } else if (body.contains("<getUniMsg")) {
                getUniMsg(ex, a, body);
            } else if (body.contains("<setMsgStatus")) {
                String rd = tag(body, "readFlg");
                for (String id : tags(body, "ID")) {
                    Msg m = find(a, id);
                    if (m != null) m.rdFlg = rd == null ? 1 : Integer.parseInt(rd.trim());
                }
                BackEnd.reply(ex, 200, XML, ok + "</result>");
            } else if (body.contains("<mgtMessageInfo")) {
                String op = tag(body, "operate");
                String ids = tag(body, "messageID");
                for (String id : ids == null ? new ArrayList<String>() : tags(ids, "ID")) {
                    Msg m = find(a, id);
                    if (m == null) continue;
                    if ("2".equals(op)) box(a).remove(m);
                    else m.dFlg = 2;
                }
                BackEnd.reply(ex, 200, XML, ok + "</result>");
            } else if (body.contains("<getSpecUniMsgInfoByID")) {
                StringBuilder sb = new StringBuilder(ok);
                for (String id : tags(body, "ID").isEmpty() ? tags(body, "msgID") : tags(body, "ID")) {
                    Msg m = find(a, id);
                    if (m == null) continue;
                    // The read flag of a sent message is the recipient's.
                    int rd = m.rdFlg;
                    if (m.drct == 1) {
                        for (BackEnd.Account o : be.accounts.values())
                            for (Msg x : box(o)) if (id.equals(x.origin)) rd = x.rdFlg;
                    }
                    sb.append("<ndMsgID>").append(id).append("</ndMsgID><item>&lt;msgId&gt;").append(id)
                            .append("&lt;/msgId&gt;&lt;rdFlg&gt;").append(rd).append("&lt;/rdFlg&gt;</item>");
                }
                BackEnd.reply(ex, 200, XML, sb.append("</result>").toString());
            } else if (body.contains("<addMsg")) {
                List<String> parts = parts(body, ex.getRequestHeaders().getFirst("Content-Type"));
                String xml = parts.isEmpty() ? body : parts.get(0);
                Msg m = new Msg();
                m.id = newId();
                m.snd = tag(xml, "snd");
                m.rcv = tag(xml, "rcv");
                m.ttl = tag(xml, "ttl");
                m.txt = tag(xml, "txt");
                // a body of 2 KB or more came as a file: its ctnLst entry has sn 99, its part follows the XML in order
                List<String> ctns = tags(xml, "msgCtn");
                for (int i = 0; i < ctns.size() && i + 1 < parts.size(); i++) {
                    if ("99".equals(tag(ctns.get(i), "sn"))) m.txt = parts.get(i + 1);
                }
                m.cc = tag(xml, "cc");
                m.bcc = tag(xml, "bcc");
                m.mType = 5;
                m.drct = 1;
                m.rdFlg = 1;
                m.t = now();
                m.attime = "99999999999999";
                box(a).add(m);
                BackEnd.reply(ex, 200, XML, ok + "<msgID>" + m.id + "</msgID></result>");
            } else {
                BackEnd.reply(ex, 200, XML, "<result resultCode=\"1\"></result>");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            BackEnd.reply(ex, 500, XML, "<result resultCode=\"1\"></result>");
        }
    }

    /**
     * The parts of an addMsg sent as multipart/related (the app's addSendEmailFormField): the XML, then one part a
     * file. Each part opens on a line of hyphens and the boundary's token (the first with more hyphens), the last
     * such line ends in "--"; a part's content follows its first blank line, up to the CRLF before the next line.
     * Empty for a body that is XML alone (a mail whose files reach 100 KB is sent so, without them).
     */
    private static List<String> parts(String body, String contentType) {
        List<String> out = new ArrayList<String>();
        Matcher b = Pattern.compile("multipart/.*boundary=\"?-*([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!b.find()) return out;
        Matcher d = Pattern.compile("(?:^|\r\n)-+" + Pattern.quote(b.group(1).trim()) + "(--)?\r\n").matcher(body);
        for (int from = -1; d.find(); from = d.end()) {
            if (from >= 0) {
                String part = body.substring(from, d.start());
                int h = part.indexOf("\r\n\r\n");
                out.add(h < 0 ? "" : part.substring(h + 4));
            }
            if (d.group(1) != null) break;
        }
        return out;
    }

    private void getUniMsg(HttpExchange ex, BackEnd.Account a, String body) throws IOException {
        String mt = tag(body, "mType");
        int mType = mt == null || mt.isEmpty() ? -1 : Integer.parseInt(mt.trim());
        List<Msg> out = new ArrayList<Msg>();
        for (Msg m : box(a)) {
            if (!visible(m)) continue;
            boolean email = m.mType == 5;
            if (mType == 32 || mType == 160) {
                if (!email) continue;
            } else if (mType == 64) {
                if (!(m.mType == 2 || m.mType == 6 || m.mType == 11 || m.mType == 12)) continue;
            } else if (email) {
                continue;
            }
            out.add(m);
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result resultCode=\"0\"><count>")
                .append(out.size()).append("</count>");
        for (Msg m : out) sb.append(uniMsgXml(m));
        BackEnd.reply(ex, 200, XML, sb.append("</result>").toString());
    }

    /**
     * The body URL of a long mail (owner's number / message id): its whole body as a MIME text part once getFullEmail
     * released it, refused (403) before.
     */
    private void body(HttpExchange ex, String[] ownerAndId) throws IOException {
        BackEnd.Account a = ownerAndId.length == 2 ? byNumber(ownerAndId[0]) : null;
        Msg m = a == null ? null : find(a, ownerAndId[1]);
        if (m == null || !m.full) {
            BackEnd.reply(ex, m == null ? 404 : 403, XML, "");
            return;
        }
        BackEnd.reply(ex, 200, "message/rfc822", "Content-Type: text/plain; charset=utf-8\r\n\r\n" + m.txt);
    }

    /** multipart/form-data: sendHeader.xml, an optional base64 content.txt, then the files. */
    private void webSendMms(HttpExchange ex, BackEnd.Account a) throws IOException {
        java.io.InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new java.util.zip.GZIPInputStream(in);
        byte[] raw = in.readAllBytes();
        if (a == null) {
            BackEnd.reply(ex, 401, XML, "<result resultCode=\"200000401\"></result>");
            return;
        }
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        String header = tag(text, "root");
        if (header == null) header = text;
        String numbers = tag(header, "number");
        List<String> rcv = new ArrayList<String>();
        if (numbers != null) for (String n : numbers.split(",")) if (!n.trim().isEmpty()) rcv.add(n.trim());
        String ext = tag(header, "extendtype");
        int mType = "im-locshare".equals(ext) ? 11 : 2;
        String txt = "";
        Matcher m = Pattern.compile("content\\.txt\"[^\\r\\n]*\\r?\\n(?:[^\\r\\n]+\\r?\\n)*\\r?\\n([A-Za-z0-9+/=\\r\\n]+)").matcher(text);
        if (m.find()) {
            try {
                txt = new String(Base64.getMimeDecoder().decode(m.group(1).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException ignored) {
            }
        }
        String subject = tag(header, "subject");
        boolean sticker = subject != null && subject.contains("[") && "im-sticker".equals(ext);
        if (sticker) txt = subject;
        String id = deliver(a, rcv, mType, sticker ? 202 : 0, subject, txt, tag(header, "attime"), mime(raw, ex.getRequestHeaders().getFirst("Content-Type")));
        BackEnd.reply(ex, 200, XML, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result resultCode=\"0\"><String>" + id
                + "</String></result>");
    }

    /**
     * The MMS body kept for getUniMsgByID: the parts of the form (content.txt and the files, with their own
     * Content-Type, Content-Location and transfer encoding) as a multipart/related MIME message; sendHeader.xml
     * is left out.
     */
    private static byte[] mime(byte[] raw, String contentType) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        String boundary = b.find() ? b.group(1).trim() : "NextPart_000_0028_01C198.8469";
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        StringBuilder out = new StringBuilder("Content-Type: multipart/related; boundary=\"").append(boundary).append("\"\r\n\r\n");
        int at = text.indexOf(delim);
        while (at >= 0) {
            int next = text.indexOf(delim, at + delim.length());
            if (next < 0) break;
            String part = text.substring(at + delim.length(), next);
            if (!part.contains("sendHeader.xml")) out.append(delim).append(part);
            at = next;
        }
        out.append(delim).append("--\r\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Test helper: whether the read-receipt service of an account is on. */
    public static boolean readReceiptsOn(BackEnd be, String msisdn) {
        BackEnd.Account a = be.accounts.get(msisdn);
        return a != null && !"1".equals(a.data.get("ose.rdRpt"));
    }

    /** Test helper: the messages of an account's box. */
    public static List<Msg> messages(BackEnd be, String msisdn) {
        BackEnd.Account a = be.accounts.get(msisdn);
        return a == null ? new ArrayList<Msg>() : box(a);
    }
}
