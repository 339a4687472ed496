/*
 * Back-end replacement, settings area (stand-in, test source only; never part of the app): the rich-message
 * settings service (service status, receive policy, copy/forward rules, auto-replies, signature), the
 * subscriber blacklist, the package catalogue and the user's subscriptions, and feedback. State is kept per
 * account (BackEnd.Account.data); every answer is computed from what was sent. Package subscription is a
 * billing call: it answers "no balance" unless a test's own call setPaid(account, true) allows it.
 */
package com.ralrovik.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class RmcService {
    static final String XML = "text/xml; charset=utf-8";
    static final String RMC = "/richlifeApp/openIntf/IRichMsgMgt/";
    /** Code of a billed call refused for want of balance. */
    public static final String NO_BALANCE = "203020015";
    /** The services whose status queryUserSubscription reports. */
    static final String[] SERVICES = {"100006", "100007", "100011", "100012", "100013", "100014"};

    /** A package on offer. */
    public static final class Pkg {
        public final String id, name, desc, type, funcStr, canMultiSub, status, createTime, fee;

        public Pkg(String id, String name, String desc, String fee) {
            this.id = id;
            this.name = name;
            this.desc = desc;
            this.type = "3";
            this.funcStr = "";
            this.canMultiSub = "0";
            this.status = "1";
            this.createTime = "2014-01-01";
            this.fee = fee;
        }
    }

    private final BackEnd be;
    private final AtomicInteger nextId = new AtomicInteger(1000);
    /** The catalogue of packages on offer (service-wide). */
    public final List<Pkg> packages = new CopyOnWriteArrayList<Pkg>();

    private RmcService(BackEnd be) {
        this.be = be;
    }

    public static void install(BackEnd be) {
        RmcService s = new RmcService(be);
        be.put("rmc", "service", s);
        s.packages.add(new Pkg("3001", "Messages plus", "Extra message storage", "50"));
        s.packages.add(new Pkg("3002", "Blacklist", "Block senders", "30"));
        String[][] ctx = {
                {RMC + "queryUserSubscription", "status"}, {RMC + "notifyModUserInfo", "modStatus"},
                {RMC + "queryUserServiceInfo", "info"}, {RMC + "notifyModUserServiceInfo", "modInfo"},
                {"/richlifeApp/openIntf/ISubExt/getBlackList", "getBlack"},
                {"/richlifeApp/openIntf/ISubExt/setBlackList", "setBlack"},
                {"/richlifeApp/openIntf/ISub/subPkg4Self", "sub"},
                {"/megafonc03/ClientGetSerInfoByArea", "pkgs"},
                {"/richlifeApp/devapp/saes_MGFUser.IUser", "feedback"},
                {"/richlifeApp/devapp/IUser", "user"}};
        for (String[] c : ctx) {
            final String op = c[1];
            HttpHandler h = new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    try {
                        s.handle(op, ex);
                    } catch (RuntimeException e) {
                        BackEnd.log("rmc: " + op + " failed: " + e);
                        BackEnd.reply(ex, 500, XML, "");
                    }
                }
            };
            for (com.sun.net.httpserver.HttpServer srv : new com.sun.net.httpserver.HttpServer[]{be.http, be.https}) {
                try {
                    srv.createContext(c[0], h);
                } catch (IllegalArgumentException taken) {
                    // another area serves this path; it hands <getOrderation> requests to userRequest()
                    BackEnd.log("rmc: " + c[0] + " is served by another area");
                }
            }
        }
    }

    public static RmcService of(BackEnd be) {
        return be.get("rmc", "service");
    }

    /** Lets package subscription succeed (or answer "no balance" again) for this account. */
    public static void setPaid(BackEnd.Account a, boolean paid) {
        a.data.put("rmc.paid", paid);
    }

    @SuppressWarnings("unchecked")
    static <T> T state(BackEnd.Account a, String key, T empty) {
        Object v = a.data.putIfAbsent(key, empty);
        return v == null ? empty : (T) v;
    }

    public static Map<String, String> statuses(BackEnd.Account a) {
        return state(a, "rmc.status", Collections.synchronizedMap(new LinkedHashMap<String, String>()));
    }

    /** Rules of one service (100011 forward, 100012 copy): server id -> fields. */
    public static Map<String, Map<String, String>> rules(BackEnd.Account a, String svcId) {
        return state(a, "rmc.rules." + svcId, Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>()));
    }

    /** Auto-replies: server id -> fields (groupid, groupname, dcs, content). */
    public static Map<String, Map<String, String>> replies(BackEnd.Account a) {
        return state(a, "rmc.replies", Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>()));
    }

    /** The signature: id and content, empty until one is added. */
    public static Map<String, String> signature(BackEnd.Account a) {
        return state(a, "rmc.sign", Collections.synchronizedMap(new LinkedHashMap<String, String>()));
    }

    public static List<String> blacklist(BackEnd.Account a) {
        return state(a, "ose.blacklist", new CopyOnWriteArrayList<String>());
    }

    public static List<String> subscriptions(BackEnd.Account a) {
        return state(a, "rmc.subs", new CopyOnWriteArrayList<String>());
    }

    public static List<String> feedback(BackEnd.Account a) {
        return state(a, "rmc.feedback", new CopyOnWriteArrayList<String>());
    }

    public static int policy(BackEnd.Account a) {
        Object p = a.data.get("rmc.policy");
        return p == null ? 1 : (Integer) p;
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(String op, HttpExchange ex) throws IOException {
        String req = BackEnd.body(ex);
        if ("pkgs".equals(op)) {
            BackEnd.reply(ex, 200, XML, packageList());
            return;
        }
        BackEnd.Account a = caller(ex);
        if (a == null) {
            BackEnd.reply(ex, 401, XML, "");
            return;
        }
        String out;
        switch (op) {
            case "status": out = queryStatus(a); break;
            case "modStatus": out = modifyStatus(a, req); break;
            case "info": out = queryInfo(a, req); break;
            case "modInfo": out = modifyInfo(a, req); break;
            case "getBlack": out = getBlacklist(a); break;
            case "setBlack": out = setBlacklist(a, req); break;
            case "sub": out = subscribe(a, ex.getRequestURI()); break;
            case "feedback": out = feedback(a, req); break;
            default:
                out = userRequest(be, a, req);
                if (out == null) {
                    BackEnd.reply(ex, 404, XML, "");
                    return;
                }
        }
        BackEnd.reply(ex, 200, XML, out);
    }

    /** The caller of "Basic base64(mobile:account:token)" or "Basic base64(account:token)". */
    private BackEnd.Account caller(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null) return null;
        if (h.startsWith("Basic ")) h = h.substring(6);
        String[] p;
        try {
            p = new String(Base64.getDecoder().decode(h.trim()), StandardCharsets.UTF_8).split(":");
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (p.length < 2) return null;
        BackEnd.Account a = be.accountByToken(p[p.length - 1]);
        String user = p[p.length - 2];
        return a != null && (user.equals(a.msisdn) || user.equals(a.userId)) ? a : null;
    }

    /** The user-service requests this area answers on /richlifeApp/devapp/IUser (the user's packages); null otherwise. */
    public static String userRequest(BackEnd be, BackEnd.Account a, String req) {
        Element root = parse(req);
        if (root == null || !"getOrderation".equals(root.getTagName())) return null;
        StringBuilder sb = new StringBuilder("<result resultCode=\"0\"><array length=\"");
        List<String> subs = subscriptions(a);
        sb.append(subs.size()).append("\">");
        int seq = 1;
        for (String id : subs) {
            sb.append("<servOrderation><seqID>").append(seq++).append("</seqID><userID>").append(a.userId)
                    .append("</userID><serviceID>").append(esc(id)).append("</serviceID><startDate>2014-01-01</startDate>")
                    .append("<endDate>2099-12-31</endDate></servOrderation>");
        }
        return sb.append("</array></result>").toString();
    }

    // ------------------------------------------------------------------ RMC

    private String queryStatus(BackEnd.Account a) {
        Map<String, String> st = statuses(a);
        StringBuilder in = new StringBuilder("<services>");
        for (String id : SERVICES) {
            String s = st.get(id);
            in.append("<serviceItem><svcId>").append(id).append("</svcId><svcStatus>").append(s == null ? "0" : s)
                    .append("</svcStatus></serviceItem>");
        }
        in.append("</services>");
        return "<root><retCode>0</retCode><userInfo>" + esc(in.toString()) + "</userInfo></root>";
    }

    private String modifyStatus(BackEnd.Account a, String req) {
        Element inner = inner(req);
        if (inner == null) return "<root><retCode>1</retCode></root>";
        for (Element item : children(inner, "serviceItem")) {
            String svc = text(item, "svcId"), st = text(item, "svcStatus");
            if (svc == null || !("0".equals(st) || "1".equals(st))) return "<root><retCode>1</retCode></root>";
            statuses(a).put(svc, st);
            BackEnd.log("rmc: " + a.msisdn + " service " + svc + " status " + st);
        }
        return "<root><retCode>0</retCode></root>";
    }

    private static String result(String code, String inner) {
        return "<result retcode=\"" + code + "\"><retCode>" + code + "</retCode><desc>" + ("0".equals(code) ? "ok" : "failed")
                + "</desc><retInfo>" + esc(inner) + "</retInfo></result>";
    }

    private String queryInfo(BackEnd.Account a, String req) {
        Element inner = inner(req);
        Element item = inner == null ? null : first(inner, "serviceItem");
        String svc = item == null ? null : text(item, "svcId");
        if (svc == null) return result("1", "");
        switch (svc) {
            case "100005":
                return result("0", "<services><serviceItem><property name=\"policies\"><pc_receiving_policy>" + policy(a)
                        + "</pc_receiving_policy></property></serviceItem></services>");
            case "100011":
            case "100012":
                return result("0", rulesXml(svc, rules(a, svc), null));
            case "100013": {
                Map<String, String> sign = signature(a);
                String id = sign.get("id");
                return result("0", "<services><serviceItem>" + (id == null ? "" : signXml(sign)) + "</serviceItem></services>");
            }
            case "100014":
                return result("0", repliesXml(replies(a), null));
            default:
                return result("1", "");
        }
    }

    private String modifyInfo(BackEnd.Account a, String req) {
        Element inner = inner(req);
        List<Element> items = inner == null ? Collections.<Element>emptyList() : children(inner, "serviceItem");
        if (items.isEmpty()) return result("1", "");
        String svc = text(items.get(0), "svcId");
        if (svc == null) return result("1", "");
        switch (svc) {
            case "100005": {
                Element p = first(items.get(0), "property");
                String v = p == null ? null : text(p, "pc_receiving_policy");
                if (!"1".equals(v) && !"2".equals(v)) return result("1", "");
                a.data.put("rmc.policy", Integer.valueOf(v));
                return result("0", "<services><serviceItem><property name=\"policies\"><pc_receiving_policy>" + v
                        + "</pc_receiving_policy></property></serviceItem></services>");
            }
            case "100011":
            case "100012":
                return modifyRules(a, svc, items);
            case "100013":
                return modifySignature(a, items.get(0));
            case "100014":
                return modifyReply(a, items.get(0));
            default:
                return result("1", "");
        }
    }

    private static final String[] RULE_FIELDS = {"status", "datemode", "date", "time", "fromnumbers"};

    private String modifyRules(BackEnd.Account a, String svc, List<Element> items) {
        Map<String, Map<String, String>> rules = rules(a, svc);
        List<String> touched = new ArrayList<String>();
        synchronized (rules) {
            for (Element item : items) {
                String action = text(item, "action");
                Element p = first(item, "property");
                if (p == null || action == null) return result("1", "");
                String id = p.getAttribute("id");
                if ("delete".equals(action)) {
                    if (rules.remove(id) == null) return result("1", "");
                    continue;
                }
                Map<String, String> r;
                if ("add".equals(action)) {
                    id = String.valueOf(nextId.getAndIncrement());
                    r = new LinkedHashMap<String, String>();
                    rules.put(id, r);
                } else if ("modify".equals(action)) {
                    r = rules.get(id);
                    if (r == null) return result("1", "");
                } else {
                    return result("1", "");
                }
                for (String f : RULE_FIELDS) r.put(f, orEmpty(text(p, f)));
                String type = "100012".equals(svc) ? "copytype" : "forwardtype";
                String ov = text(p, "copytype") != null ? text(p, "copytype") : text(p, "forwardtype");
                r.put("type", type);
                r.put("typevalue", orEmpty(ov));
                r.put("uicallparty", orEmpty(text(p, "uicallparty")));
                r.put("origmailaddress", orEmpty(text(p, "origmailaddress")));
                if (!r.get("time").contains("-")) r.put("time", "00:00-00:00");
                touched.add(id);
            }
        }
        BackEnd.log("rmc: " + a.msisdn + " rules " + svc + " now " + rules.keySet());
        return result("0", rulesXml(svc, rules, touched));
    }

    private static String rulesXml(String svc, Map<String, Map<String, String>> rules, List<String> only) {
        StringBuilder sb = new StringBuilder("<services>");
        synchronized (rules) {
            for (Map.Entry<String, Map<String, String>> e : rules.entrySet()) {
                if (only != null && !only.contains(e.getKey())) continue;
                Map<String, String> r = e.getValue();
                sb.append("<serviceItem><property name=\"info\" id=\"").append(e.getKey()).append("\">");
                sb.append("<status>").append(esc(r.get("status"))).append("</status>");
                sb.append("<datemode>").append(esc(r.get("datemode"))).append("</datemode>");
                sb.append("<date>").append(esc(r.get("date"))).append("</date>");
                sb.append("<time>").append(esc(r.get("time"))).append("</time>");
                // the client escapes the numbers between </time><fromnumbers> and the type itself
                sb.append("<fromnumbers>").append(r.get("fromnumbers")).append("</fromnumbers>");
                sb.append("<").append(r.get("type")).append(">").append(esc(r.get("typevalue"))).append("</").append(r.get("type")).append(">");
                sb.append("<uicallparty>").append(esc(r.get("uicallparty"))).append("</uicallparty>");
                sb.append("<origmailaddress>").append(esc(r.get("origmailaddress"))).append("</origmailaddress>");
                sb.append("</property></serviceItem>");
            }
        }
        return sb.append("</services>").toString();
    }

    /** The client escapes the text between "</dcs><content>" and the end of content itself, so it goes raw. */
    private static String signXml(Map<String, String> sign) {
        return "<property name=\"info\" id=\"" + sign.get("id") + "\"><dcs>" + esc(sign.get("dcs")) + "</dcs><content>"
                + sign.get("content") + "</content></property>";
    }

    private String modifySignature(BackEnd.Account a, Element item) {
        String action = text(item, "action");
        Element p = first(item, "property");
        if (p == null) return result("1", "");
        Map<String, String> sign = signature(a);
        synchronized (sign) {
            if ("add".equals(action)) {
                sign.put("id", String.valueOf(nextId.getAndIncrement()));
            } else if (!"modify".equals(action) || sign.get("id") == null || !sign.get("id").equals(p.getAttribute("id"))) {
                return result("1", "");
            }
            sign.put("dcs", orEmpty(text(p, "dcs")));
            sign.put("content", orEmpty(text(p, "content")));
            BackEnd.log("rmc: " + a.msisdn + " signature " + sign.get("content"));
            return result("0", "<services><serviceItem>" + signXml(sign) + "</serviceItem></services>");
        }
    }

    private static String repliesXml(Map<String, Map<String, String>> replies, String only) {
        StringBuilder sb = new StringBuilder("<services><serviceItem>");
        synchronized (replies) {
            for (Map.Entry<String, Map<String, String>> e : replies.entrySet()) {
                if (only != null && !only.equals(e.getKey())) continue;
                Map<String, String> r = e.getValue();
                sb.append("<property name=\"info\" id=\"").append(e.getKey()).append("\"><dcs>").append(esc(r.get("dcs")))
                        .append("</dcs><content>").append(r.get("content")).append("</content><groupid>")
                        .append(esc(r.get("groupid"))).append("</groupid><groupname>").append(esc(r.get("groupname")))
                        .append("</groupname><active>1</active><starttime></starttime><endtime></endtime></property>");
            }
        }
        return sb.append("</serviceItem></services>").toString();
    }

    private String modifyReply(BackEnd.Account a, Element item) {
        String action = text(item, "action");
        Element p = first(item, "property");
        if (p == null) return result("1", "");
        Map<String, Map<String, String>> replies = replies(a);
        synchronized (replies) {
            String id = p.getAttribute("id");
            String group = text(p, "groupid");
            if ("delete".equals(action)) {
                if (replies.remove(id) == null) return result("1", "");
                return result("0", repliesXml(replies, ""));
            }
            Map<String, String> r;
            if ("add".equals(action)) {
                for (Map<String, String> other : replies.values()) {
                    if (other.get("groupid").equals(orEmpty(group))) return result("1", ""); // group reply exists
                }
                id = String.valueOf(nextId.getAndIncrement());
                r = new LinkedHashMap<String, String>();
                replies.put(id, r);
            } else if ("modify".equals(action)) {
                r = replies.get(id);
                if (r == null) return result("1", "");
            } else {
                return result("1", "");
            }
            r.put("groupid", orEmpty(group));
            r.put("groupname", orEmpty(text(p, "groupname")));
            r.put("dcs", orEmpty(text(p, "dcs")));
            r.put("content", orEmpty(text(p, "content")));
            BackEnd.log("rmc: " + a.msisdn + " reply for group " + group + ": " + r.get("content"));
            return result("0", repliesXml(replies, id));
        }
    }

    // ------------------------------------------------------------------ blacklist (OSE)

    private String getBlacklist(BackEnd.Account a) {
        StringBuilder sb = new StringBuilder("<root><retCode>0</retCode><retDesc>ok</retDesc><blackList>");
        for (String n : blacklist(a)) {
            sb.append("<BlackList><name>").append(esc(n)).append("</name><NameFlag>1</NameFlag></BlackList>");
        }
        return sb.append("</blackList></root>").toString();
    }

    private String setBlacklist(BackEnd.Account a, String req) {
        Element root = parse(req);
        if (root == null) return "<root><retCode>1</retCode><retDesc>bad request</retDesc></root>";
        List<String> list = blacklist(a);
        StringBuilder infos = new StringBuilder();
        NodeList ops = root.getElementsByTagName("OprBlackList");
        for (int i = 0; i < ops.getLength(); i++) {
            Element op = (Element) ops.item(i);
            String type = text(op, "oprType");
            for (Element b : descendants(op, "BlackList")) {
                String name = text(b, "name");
                String code;
                if (name == null || name.isEmpty()) {
                    code = "1";
                } else if ("1".equals(type)) {
                    code = list.contains(name) ? "1" : "0";
                    if ("0".equals(code)) list.add(name);
                } else if ("3".equals(type)) {
                    code = list.remove(name) ? "0" : "1";
                } else {
                    code = "1";
                }
                infos.append("<item><name>").append(esc(orEmpty(name))).append("</name><retCode>").append(code).append("</retCode></item>");
            }
        }
        BackEnd.log("rmc: " + a.msisdn + " blacklist now " + list);
        return "<root><retCode>0</retCode><retDesc>ok</retDesc><retInfos>" + infos + "</retInfos></root>";
    }

    // ------------------------------------------------------------------ packages, feedback

    private String packageList() {
        StringBuilder sb = new StringBuilder("<result resultCode=\"0\"><array length=\"").append(packages.size()).append("\">");
        for (Pkg p : packages) {
            sb.append("<srvPkgInfo><serviceID>").append(esc(p.id)).append("</serviceID><serviceName>").append(esc(p.name))
                    .append("</serviceName><serviceDesc>").append(esc(p.desc)).append("</serviceDesc><serviceType>").append(p.type)
                    .append("</serviceType><funcStr>").append(esc(p.funcStr)).append("</funcStr><canMultiSub>").append(p.canMultiSub)
                    .append("</canMultiSub><status>").append(p.status).append("</status><createTime>").append(p.createTime)
                    .append("</createTime><serviceFee>").append(esc(p.fee)).append("</serviceFee></srvPkgInfo>");
        }
        return sb.append("</array></result>").toString();
    }

    private String subscribe(BackEnd.Account a, URI uri) {
        Map<String, String> q = new LinkedHashMap<String, String>();
        String raw = uri.getRawQuery();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        if (!a.password.equals(q.get("PASSWORD"))) return "<root><retCode>1</retCode><retDesc>wrong password</retDesc></root>";
        String add = q.get("PACKS_TO_APPEND"), del = q.get("PACKS_TO_DELETE");
        List<String> subs = subscriptions(a);
        if (del != null) {
            return subs.remove(del) ? "<root><retCode>0</retCode><retDesc></retDesc></root>"
                    : "<root><retCode>1</retCode><retDesc>not subscribed</retDesc></root>";
        }
        boolean known = false;
        for (Pkg p : packages) known |= p.id.equals(add);
        if (!known) return "<root><retCode>1</retCode><retDesc>no such package</retDesc></root>";
        if (!Boolean.TRUE.equals(a.data.get("rmc.paid"))) {
            BackEnd.log("rmc: " + a.msisdn + " subscription to " + add + " refused: unpaid");
            return "<root><retCode>" + NO_BALANCE + "</retCode><retDesc>no balance</retDesc></root>";
        }
        if (!subs.contains(add)) subs.add(add);
        return "<root><retCode>0</retCode><retDesc></retDesc></root>";
    }

    private String feedback(BackEnd.Account a, String req) {
        Element root = parse(req);
        String comment = root == null ? null : text(root, "comment");
        if (comment == null || comment.trim().isEmpty()) return "<result resultCode=\"1\"/>";
        feedback(a).add(comment);
        BackEnd.log("rmc: feedback from " + a.msisdn + ": " + comment);
        return "<result resultCode=\"0\"/>";
    }

    // ------------------------------------------------------------------ XML helpers

    static Element parse(String xml) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setExpandEntityReferences(false);
            Document d = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim())));
            return d.getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    /** The services document carried as text of xmlServiceInfo. */
    static Element inner(String req) {
        Element root = parse(req);
        String in = root == null ? null : text(root, "xmlServiceInfo");
        return in == null ? null : parse(in);
    }

    static String text(Element e, String tag) {
        NodeList l = e.getElementsByTagName(tag);
        return l.getLength() == 0 ? null : l.item(0).getTextContent();
    }

    static Element first(Element e, String tag) {
        NodeList l = e.getElementsByTagName(tag);
        return l.getLength() == 0 ? null : (Element) l.item(0);
    }

    static List<Element> children(Element e, String tag) {
        List<Element> out = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && tag.equals(((Element) n).getTagName())) out.add((Element) n);
        }
        return out;
    }

    static List<Element> descendants(Element e, String tag) {
        List<Element> out = new ArrayList<Element>();
        NodeList l = e.getElementsByTagName(tag);
        for (int i = 0; i < l.getLength(); i++) out.add((Element) l.item(i));
        return out;
    }

    static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /** XML-escapes, and writes non-ASCII as character references (the client decodes 1 KB chunks separately). */
    static String esc(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default:
                    if (c > 126) sb.append("&#").append((int) c).append(';');
                    else sb.append(c);
            }
        }
        return sb.toString();
    }
}
