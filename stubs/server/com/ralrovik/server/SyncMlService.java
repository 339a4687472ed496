/*
 * Back-end replacement, SyncML DS 1.1 contact area (stand-in, test source only; never part of the app):
 * POST /sync/. The init message (Cred = b64 userid:token, Alert 200 fast / 201 slow / 203 backup) opens a
 * session whose id rides in the RespURI that every reply hands back; the client's Sync messages
 * (Add/Replace/Restore/Delete items with their local ids, vCards, MoreData chunks) are stored as the
 * account's vCards; a backup (203) drops what it did not send; Alert 222 asks for the server's items (a slow
 * sync gets those the client did not send, a fast one those never mapped); the Map message keeps the
 * client-id/server-id pairs. Anchors: a fast sync whose Last anchor is not the one stored gets 508 (slow sync).
 * State is per account in BackEnd.Account.data. Bodies are gzipped both ways under application/x-gxml.
 */
package com.ralrovik.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * Answers each POST by finding its session from the s= query parameter, or, when there is none, by
 * checking the Base64 credential against an account's token and its user id or msisdn before it
 * opens a new session. The message is handled while holding that account's lock. Each Status and
 * server command in the reply takes its CmdID from a shared one-element counter, so the ids rise
 * in the order they are appended. Items and per-device local-id maps live in the account's data
 * map under ds.* keys, so they last across sessions. The reply is gzipped only when the request's
 * Content-Type was application/x-gxml.
 */
public final class SyncMlService implements HttpHandler {

    private static final AtomicLong IDS = new AtomicLong(5000);
    private static final AtomicLong SESSIONS = new AtomicLong(1);

    /** One sync session of one account. */
    static final class Session {
        final BackEnd.Account account;
        final String device;
        String code;
        String next;
        final Set<String> seen = new HashSet<String>();
        final Map<String, StringBuilder> chunks = new LinkedHashMap<String, StringBuilder>();

        Session(BackEnd.Account account, String device) {
            this.account = account;
            this.device = device;
        }
    }

    private final BackEnd be;
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

    private SyncMlService(BackEnd be) {
        this.be = be;
    }

    public static void install(BackEnd be) {
        SyncMlService s = new SyncMlService(be);
        be.http.createContext("/sync", s);
        be.https.createContext("/sync", s);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> items(BackEnd.Account a) {
        return (Map<String, String>) a.data.computeIfAbsent("ds.items", k -> new LinkedHashMap<String, String>());
    }

    /** client local id -> server id, per device. */
    @SuppressWarnings("unchecked")
    static Map<String, String> luids(BackEnd.Account a, String device) {
        return (Map<String, String>) a.data.computeIfAbsent("ds.luid." + device, k -> new LinkedHashMap<String, String>());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        boolean gzip = type != null && type.startsWith("application/x-gxml");
        String msg = BackEnd.body(ex);
        String query = ex.getRequestURI().getQuery();
        String sid = query != null && query.startsWith("s=") ? query.substring(2) : null;
        String device = first(msg, "<SyncHdr>.*?<Source>\\s*<LocURI>(.*?)</LocURI>");
        String msgId = first(msg, "<SyncHdr>.*?<MsgID>(.*?)</MsgID>");
        String base = (ex instanceof HttpsExchange ? "https" : "http") + "://127.0.0.1:"
                + (ex instanceof HttpsExchange ? be.httpsPort() : be.httpPort()) + "/sync/";

        Session s = sid != null ? sessions.get(sid) : null;
        StringBuilder body = new StringBuilder();
        int[] cmd = {1};
        if (s == null) {
            BackEnd.Account a = auth(first(msg, "<Cred>.*?<Data>(.*?)</Data>"));
            if (a == null) {
                status(body, cmd, msgId, "0", "SyncHdr", "401");
                send(ex, gzip, header(base, null, device, msgId) + "<SyncBody>" + body + "<Final/></SyncBody></SyncML>");
                return;
            }
            sid = String.valueOf(SESSIONS.incrementAndGet());
            s = new Session(a, device != null ? device : "device");
            sessions.put(sid, s);
        }
        String respUri = base + "?s=" + sid;
        boolean sentChanges;
        synchronized (s.account) {
            sentChanges = handle(s, msg, msgId, body, cmd);
        }
        // the server's items all go in one message, so that reply ends its package too
        if (sentChanges || msg.contains("<Final/>") || msg.contains("<Final></Final>")) {
            body.append("<Final/>");
        }
        send(ex, gzip, header(respUri, respUri, s.device, msgId) + "<SyncBody>" + body + "</SyncBody></SyncML>");
    }

    /** Answers one client message into body; true when the server's own items were sent. */
    private boolean handle(Session s, String msg, String msgId, StringBuilder body, int[] cmd) {
        BackEnd.Account a = s.account;
        status(body, cmd, msgId, "0", "SyncHdr", s.code == null ? "212" : "200");
        String syncBody = first(msg, "<SyncBody>(.*)</SyncBody>");
        if (syncBody == null) {
            syncBody = "";
        }
        // Alert: the init (200/201/202/203) or the request for the server's changes (222)
        Matcher alert = Pattern.compile("<Alert>(.*?)</Alert>", Pattern.DOTALL).matcher(syncBody);
        boolean wantsChanges = false;
        while (alert.find()) {
            String al = alert.group(1);
            String code = first(al, "<Data>(\\d+)</Data>");
            String alertCmd = first(al, "<CmdID>(.*?)</CmdID>");
            if ("222".equals(code)) {
                wantsChanges = true;
                status(body, cmd, msgId, alertCmd, "Alert", "200");
                continue;
            }
            String last = first(al, "<Last>(.*?)</Last>");
            s.next = first(al, "<Next>(.*?)</Next>");
            String stored = (String) a.data.get("ds.anchor." + s.device);
            String st = "200";
            s.code = code;
            if ("200".equals(code) && (stored == null || !stored.equals(last))) {
                st = "508";
                s.code = "201";
            }
            status(body, cmd, msgId, alertCmd, "Alert", st);
            body.append("<Alert><CmdID>").append(cmd[0]++).append("</CmdID><Data>").append(s.code)
                    .append("</Data><Item><Target><LocURI>./contact</LocURI></Target><Source><LocURI>./contact</LocURI></Source>")
                    .append("<Meta><Anchor><Last>").append(stored == null ? "" : stored).append("</Last><Next>")
                    .append(s.next == null ? "" : s.next).append("</Next></Anchor></Meta></Item></Alert>");
        }
        if (syncBody.contains("<Put>")) {
            status(body, cmd, msgId, first(syncBody, "<Put>\\s*<CmdID>(.*?)</CmdID>"), "Put", "200");
        }
        if (syncBody.contains("<Sync>")) {
            status(body, cmd, msgId, first(syncBody, "<Sync>\\s*<CmdID>(.*?)</CmdID>"), "Sync", "200");
        }
        Map<String, String> items = items(a);
        Map<String, String> luids = luids(a, s.device);
        Matcher c = Pattern.compile("<(Add|Replace|Restore|Delete)>(.*?)</\\1>", Pattern.DOTALL).matcher(syncBody);
        while (c.find()) {
            String kind = c.group(1);
            String part = c.group(2);
            String cmdId = first(part, "<CmdID>(.*?)</CmdID>");
            String luid = first(part, "<Source>\\s*<LocURI>(.*?)</LocURI>");
            if (luid == null) {
                status(body, cmd, msgId, cmdId, kind, "400");
                continue;
            }
            if (kind.equals("Delete")) {
                String id = luids.remove(luid);
                status(body, cmd, msgId, cmdId, kind, id != null && items.remove(id) != null ? "200" : "211");
                continue;
            }
            String data = data(part);
            StringBuilder chunk = s.chunks.get(luid);
            if (part.contains("<MoreData")) {
                if (chunk == null) {
                    s.chunks.put(luid, chunk = new StringBuilder());
                }
                chunk.append(data);
                status(body, cmd, msgId, cmdId, kind, "213");
                continue;
            }
            if (chunk != null) {
                data = chunk.append(data).toString();
                s.chunks.remove(luid);
            }
            String id = luids.get(luid);
            boolean added = id == null || !items.containsKey(id);
            if (added) {
                id = String.valueOf(IDS.incrementAndGet());
                luids.put(luid, id);
            }
            items.put(id, data);
            s.seen.add(id);
            status(body, cmd, msgId, cmdId, kind, added ? "201" : "200");
        }
        Matcher m = Pattern.compile("<MapItem>(.*?)</MapItem>", Pattern.DOTALL).matcher(syncBody);
        boolean map = syncBody.contains("<Map>");
        while (m.find()) {
            String target = first(m.group(1), "<Target>\\s*<LocURI>(.*?)</LocURI>");
            String source = first(m.group(1), "<Source>\\s*<LocURI>(.*?)</LocURI>");
            if (target != null && source != null && items.containsKey(target)) {
                luids.put(source, target);
                s.seen.add(target);
            }
        }
        if (map) {
            status(body, cmd, msgId, first(syncBody, "<Map>\\s*<CmdID>(.*?)</CmdID>"), "Map", "200");
        }
        boolean clientDone = msg.contains("<Final/>") && syncBody.contains("<Sync>");
        if (clientDone && "203".equals(s.code)) {
            // backup: the server keeps exactly what this session sent
            items.keySet().retainAll(s.seen);
            luids.values().retainAll(s.seen);
        }
        if (clientDone || map) {
            if (s.next != null) {
                a.data.put("ds.anchor." + s.device, s.next);
            }
        }
        if (wantsChanges) {
            List<String> out = new ArrayList<String>();
            for (String id : items.keySet()) {
                boolean known = "200".equals(s.code) ? luids.containsValue(id) : s.seen.contains(id);
                if (!known) {
                    out.add(id);
                }
            }
            body.append("<Sync><CmdID>").append(cmd[0]++).append("</CmdID>")
                    .append("<Target><LocURI>./contact</LocURI></Target><Source><LocURI>./contact</LocURI></Source>")
                    .append("<NumberOfChanges>").append(out.size()).append("</NumberOfChanges>");
            for (String id : out) {
                body.append("<Add><CmdID>").append(cmd[0]++).append("</CmdID><Meta><Type>text/x-vcard</Type></Meta>")
                        .append("<Item><Source><LocURI>").append(id).append("</LocURI></Source><Data><![CDATA[")
                        .append(items.get(id)).append("]]></Data></Item></Add>");
                s.seen.add(id);
            }
            body.append("</Sync>");
        }
        return wantsChanges;
    }

    private BackEnd.Account auth(String cred) {
        if (cred == null) {
            return null;
        }
        String[] pair;
        try {
            pair = new String(Base64.getDecoder().decode(cred.trim()), StandardCharsets.UTF_8).split(":", 2);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (pair.length < 2) {
            return null;
        }
        BackEnd.Account a = be.accountByToken(pair[1]);
        return a != null && (pair[0].equals(a.userId) || pair[0].equals(a.msisdn)) ? a : null;
    }

    private static String header(String respUri, String source, String device, String msgId) {
        return "<SyncML><SyncHdr><VerDTD>1.1</VerDTD><VerProto>SyncML/1.1</VerProto><SessionID>1</SessionID><MsgID>"
                + (msgId == null ? "1" : msgId) + "</MsgID><Target><LocURI>" + (device == null ? "" : device)
                + "</LocURI></Target><Source><LocURI>" + (source == null ? respUri : source) + "</LocURI></Source>"
                + (respUri != null && source != null ? "<RespURI>" + respUri + "</RespURI>" : "") + "</SyncHdr>";
    }

    private static void status(StringBuilder body, int[] cmd, String msgRef, String cmdRef, String name, String code) {
        body.append("<Status><CmdID>").append(cmd[0]++).append("</CmdID><MsgRef>").append(msgRef == null ? "1" : msgRef)
                .append("</MsgRef><CmdRef>").append(cmdRef == null ? "0" : cmdRef).append("</CmdRef><Cmd>").append(name)
                .append("</Cmd><Data>").append(code).append("</Data></Status>");
    }

    /**
     * The item's Data. CDATA markers are dropped wherever they stand (a chunked item opens its CDATA in
     * one message and closes it in another); plain text has its XML entities undone.
     */
    private static String data(String part) {
        String d = first(part, "<Data>(.*?)</Data>");
        if (d == null) {
            return "";
        }
        if (d.contains("<![CDATA[") || d.contains("]]>")) {
            return d.replace("<![CDATA[", "").replace("]]>", "");
        }
        return d.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    private static String first(String text, String regex) {
        if (text == null) {
            return null;
        }
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static void send(HttpExchange ex, boolean gzip, String xml) throws IOException {
        byte[] b = xml.getBytes(StandardCharsets.UTF_8);
        if (gzip) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (GZIPOutputStream g = new GZIPOutputStream(bo)) {
                g.write(b);
            }
            b = bo.toByteArray();
        }
        ex.getResponseHeaders().set("Content-Type", gzip ? "application/x-gxml" : "application/vnd.syncml+xml");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
