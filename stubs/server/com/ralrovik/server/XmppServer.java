/*
 * Back-end replacement (stand-in, test source only; never part of the app): the XMPP area. A small XMPP server on
 * be.xmpp (127.0.0.1). It accepts the token the AAS area issued (SASL mechanism X-UMS-TOKEN carrying
 * base64("driver:jid:token")), binds and opens the session, and keeps real state: each account's bound third-party
 * IM connectors and their bind parameters (removed when the app unbinds one), rosters, the connectors' friend
 * profiles and avatars, who is online.
 * It answers the app's rcs:* queries from that state, delivers presence and the app's message types between
 * logged-in accounts (stored and delivered with urn:xmpp:delay while the receiver is offline) and answers pings.
 * The third-party IM networks behind the connectors are a plain sign-in stand-in: a few accounts per network,
 * in the data below or added by a test's own call (addNetworkAccount), with their friends, profiles and avatars,
 * and the messages app users send them through the OSE (toNetwork);
 * Facebook chat (OAuth) takes the Facebook account the user bound on the SNS proxy.
 * A second login of the same account ends the older stream with a conflict stream error.
 */
package com.ralrovik.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

public final class XmppServer {

    public static final String DOMAIN = "service.example";
    public static final String UMS_DOMAIN = "ralrovik.ru";
    public static final String CONNECTORS = "im-connector.com";
    static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    static final String[][] NETWORKS = {
            {"google", "Google"}, {"odnoklassniki", "Odnoklassniki"}, {"vkontakte", "VKontakte"}, {"mrim", "Mail.Ru"},
            {"multifon", "MultiFon"}, {"icq", "ICQ"}, {"facebook", "Facebook"}};

    /** A third-party IM account on one network: password, friends (jid -> name), profile, avatar, messages got. */
    public static final class NetAccount {
        public final String username;
        public volatile String password;
        public volatile boolean locked;
        public final Map<String, String> friends = new LinkedHashMap<String, String>();
        public final Map<String, String> profile = new LinkedHashMap<String, String>();
        /** Messages app users sent it through their bound account of this network: "sender's username: text". */
        public final List<String> received = new CopyOnWriteArrayList<String>();
        public volatile String avatar;
        public volatile int avatarVersion;

        NetAccount(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    /** A connector an app account has bound: the network account, and whether it is signed in now. */
    static final class Bind {
        final String username;
        final String password;
        volatile boolean online = true;
        volatile String show = "available";
        final Map<String, String> roster = new LinkedHashMap<String, String>();

        Bind(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    private final BackEnd be;
    /** connector domain -> username -> account of that network. */
    private final Map<String, Map<String, NetAccount>> networks = new ConcurrentHashMap<String, Map<String, NetAccount>>();
    /** msisdn -> connector domain -> bind. */
    private final Map<String, Map<String, Bind>> binds = new ConcurrentHashMap<String, Map<String, Bind>>();
    /** msisdn -> the live session. */
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    /** msisdn -> stanzas kept while the account was offline. */
    private final Map<String, List<String>> offline = new ConcurrentHashMap<String, List<String>>();
    private final AtomicInteger ids = new AtomicInteger();
    /** One-way transit time of a stanza from the server to the client, in ms. */
    static final long LATENCY_MS = 40;

    private XmppServer(BackEnd be) {
        this.be = be;
        for (String[] n : NETWORKS) {
            networks.put(n[0] + "." + CONNECTORS, new ConcurrentHashMap<String, NetAccount>());
        }
        addNetworkAccount("google", "anna@gmail.example", "secret1");
        addNetworkAccount("google", "boris@gmail.example", "secret2");
        addNetworkAccount("icq", "123456", "icqpass");
        addNetworkAccount("vkontakte", "vera", "vkpass");
    }

    public static void install(BackEnd be) {
        final XmppServer server = new XmppServer(be);
        be.put("xmpp", "server", server);
        Thread t = new Thread(new Runnable() {
            public void run() {
                server.acceptLoop();
            }
        }, "xmpp-accept");
        t.setDaemon(true);
        t.start();
    }

    /** The running server of a back end. */
    public static XmppServer of(BackEnd be) {
        return be.get("xmpp", "server");
    }

    // ------------------------------------------------------------------ the sign-in stand-in of the networks

    /** Adds (or replaces) an account of a network; network is the connector's first label ("google", "icq", ...). */
    public NetAccount addNetworkAccount(String network, String username, String password) {
        NetAccount a = new NetAccount(username, password);
        networks.get(network + "." + CONNECTORS).put(username, a);
        return a;
    }

    public NetAccount networkAccount(String connector, String username) {
        Map<String, NetAccount> n = networks.get(connector);
        return n == null ? null : n.get(username);
    }

    /** The JID a network account has on its connector. */
    public static String jidOf(String connector, String username) {
        return username.replace("@", "\\40") + "@" + connector;
    }

    private NetAccount byJid(String jid) {
        if (jid == null || jid.indexOf('@') < 0) return null;
        String connector = jid.substring(jid.indexOf('@') + 1);
        int slash = connector.indexOf('/');
        if (slash >= 0) connector = connector.substring(0, slash);
        return networkAccount(connector, jid.substring(0, jid.indexOf('@')).replace("\\40", "@"));
    }

    /** The connectors an account has bound (state as the server holds it). */
    public Map<String, Boolean> boundConnectors(String msisdn) {
        Map<String, Boolean> out = new LinkedHashMap<String, Boolean>();
        for (Map.Entry<String, Bind> e : bindsOf(msisdn).entrySet()) out.put(e.getKey(), e.getValue().online);
        return out;
    }

    /** The presence show an account last sent to a bound connector (null when not bound). */
    public String showOf(String msisdn, String connector) {
        Bind b = bindsOf(msisdn).get(connector);
        return b == null ? null : b.show;
    }

    public Map<String, String> rosterOf(String msisdn, String connector) {
        Bind b = bindsOf(msisdn).get(connector);
        return b == null ? null : new LinkedHashMap<String, String>(b.roster);
    }

    /** Binds a connector for an account directly (as if done on another device). */
    public void bind(String msisdn, String connector, String username, String password) {
        Bind b = new Bind(username, password);
        NetAccount na = networkAccount(connector, username);
        if (na != null) b.roster.putAll(na.friends);
        bindsOf(msisdn).put(connector, b);
    }

    public boolean isOnline(String msisdn) {
        Session s = sessions.get(msisdn);
        return s != null && s.available;
    }

    public boolean isLoggedIn(String msisdn) {
        return sessions.containsKey(msisdn);
    }

    /** A network account asks an app account (bound to that network) to become friends. */
    public void requestFriendship(String connector, String fromUsername, String toMsisdn, String message) {
        send(toMsisdn, "<iq type=\"set\" id=\"" + nextId() + "\" from=\"" + jidOf(connector, fromUsername) + "\">"
                + "<query xmlns=\"rcs:roster\"><noti-kind>subscribe</noti-kind><auth_info>" + esc(message)
                + "</auth_info></query></iq>");
    }

    /**
     * A message an app account sent (through the OSE) to an IM friend's jid goes out from its bound account of that
     * network; the app sends the jid as it sends numbers, without '-' (google.imconnector.com). False when the jid
     * is no account of a network the sender has bound.
     */
    public boolean toNetwork(String fromMsisdn, String jid, String text) {
        for (String connector : networks.keySet()) {
            if (!jid.endsWith("@" + connector.replace("-", ""))) continue;
            NetAccount na = networkAccount(connector, jid.substring(0, jid.lastIndexOf('@')).replace("\\40", "@"));
            Bind b = bindsOf(fromMsisdn).get(connector);
            if (na == null || b == null) return false;
            na.received.add(b.username + ": " + text);
            return true;
        }
        return false;
    }

    /** An event notice to an account (eventId 5 carries Base64 JSON in snsdata). */
    public void sendEvent(String msisdn, String eventId, String snsData) {
        String xml = "<message type=\"imeventnotify\" id=\"" + nextId() + "\" from=\"" + UMS_DOMAIN + "\" to=\""
                + msisdn + "@" + DOMAIN + "\"><event id=\"" + esc(eventId) + "\"><eventdata>"
                + (snsData != null ? "<snsdata>" + esc(snsData) + "</snsdata>" : "") + "</eventdata></event></message>";
        deliverOrStore(msisdn, xml);
    }

    /** Sends a stanza to a logged-in account; false when it is not logged in. */
    public boolean send(String msisdn, String xml) {
        Session s = sessions.get(msisdn);
        if (s == null) return false;
        s.write(xml);
        return true;
    }

    // ------------------------------------------------------------------ connections

    private void acceptLoop() {
        while (!be.xmpp.isClosed()) {
            try {
                final Socket socket = be.xmpp.accept();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        new Session(socket).run();
                    }
                }, "xmpp-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!be.xmpp.isClosed()) BackEnd.log("xmpp: accept failed: " + e);
            }
        }
    }

    /** A parsed stanza: name, namespace, attributes, children and text. */
    static final class El {
        final String name;
        final String ns;
        final Map<String, String> attrs = new LinkedHashMap<String, String>();
        final List<El> children = new ArrayList<El>();
        final StringBuilder text = new StringBuilder();

        El(String name, String ns) {
            this.name = name;
            this.ns = ns == null ? "" : ns;
        }

        String attr(String n) {
            return attrs.get(n);
        }

        El child(String n) {
            for (El c : children) if (c.name.equals(n)) return c;
            return null;
        }

        String childText(String n) {
            El c = child(n);
            return c == null ? null : c.text.toString().trim();
        }

        El find(String n) {
            for (El c : children) {
                if (c.name.equals(n)) return c;
                El d = c.find(n);
                if (d != null) return d;
            }
            return null;
        }
    }

    static El read(XMLStreamReader r) throws Exception {
        El e = new El(r.getLocalName(), r.getNamespaceURI());
        for (int i = 0; i < r.getAttributeCount(); i++) e.attrs.put(r.getAttributeLocalName(i), r.getAttributeValue(i));
        while (true) {
            int ev = r.next();
            if (ev == XMLStreamConstants.START_ELEMENT) e.children.add(read(r));
            else if (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA) e.text.append(r.getText());
            else if (ev == XMLStreamConstants.END_ELEMENT) return e;
        }
    }

    final class Session {
        final Socket socket;
        Writer out;
        BackEnd.Account account;
        String msisdn;
        volatile boolean available;
        volatile boolean closed;
        String show = "available";
        String status = "";

        Session(Socket socket) {
            this.socket = socket;
        }

        synchronized void write(String xml) {
            if (closed) return;
            try {
                // a stanza reaches a device after a network's transit time: the app (as any smack-3 client) sends a
                // request first and only then opens the collector for its reply, so an instant loopback reply is lost
                Thread.sleep(LATENCY_MS);
                out.write(xml);
                out.flush();
            } catch (IOException | InterruptedException e) {
                close();
            }
        }

        void close() {
            closed = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        String jid() {
            return msisdn + "@" + DOMAIN;
        }

        void run() {
            try {
                out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                InputStream in = socket.getInputStream();
                XMLInputFactory f = XMLInputFactory.newInstance();
                f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                f.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, true);
                XMLStreamReader r = f.createXMLStreamReader(in, "UTF-8");
                while (!closed && r.hasNext()) {
                    int ev = r.next();
                    if (ev == XMLStreamConstants.START_ELEMENT) {
                        if ("stream".equals(r.getLocalName())) {
                            openStream();
                        } else {
                            handle(read(r));
                        }
                    } else if (ev == XMLStreamConstants.END_ELEMENT && "stream".equals(r.getLocalName())) {
                        write("</stream:stream>");
                        break;
                    }
                }
            } catch (Exception e) {
                if (!closed) BackEnd.log("xmpp: session of " + msisdn + " ended: " + e);
            } finally {
                ended();
            }
        }

        void ended() {
            close();
            if (msisdn != null && sessions.get(msisdn) == this) {
                sessions.remove(msisdn);
                if (available) broadcastPresence(this, false);
                for (Bind b : bindsOf(msisdn).values()) b.online = false;
            }
        }

        void openStream() {
            write("<stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" from=\""
                    + DOMAIN + "\" id=\"" + Integer.toHexString(System.identityHashCode(this)) + nextId() + "\" version=\"1.0\">");
            if (account == null) {
                write("<stream:features><mechanisms xmlns=\"" + SASL + "\"><mechanism>X-UMS-TOKEN</mechanism>"
                        + "</mechanisms></stream:features>");
            } else {
                write("<stream:features><bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"/>"
                        + "<session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/></stream:features>");
            }
        }

        void handle(El e) {
            if (account == null) {
                if ("auth".equals(e.name)) auth(e);
                else {
                    write("<stream:error><not-authorized xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error>");
                    close();
                }
                return;
            }
            if ("iq".equals(e.name)) iq(e);
            else if ("presence".equals(e.name)) presence(e);
            else if ("message".equals(e.name)) message(e);
            // <a xmlns="urn:xmpp:sm:2"/> acknowledgements of the client need no answer
        }

        void auth(El e) {
            String decoded;
            try {
                decoded = new String(Base64.getDecoder().decode(e.text.toString().trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException bad) {
                decoded = "";
            }
            String[] parts = decoded.split(":", 3);
            BackEnd.Account a = parts.length == 3 ? be.accountByToken(parts[2]) : null;
            String user = parts.length == 3 && parts[1].indexOf('@') > 0 ? parts[1].substring(0, parts[1].indexOf('@')) : null;
            if (a == null || user == null || !user.replace("+", "").equals(a.msisdn.replace("+", ""))) {
                BackEnd.log("xmpp: token refused");
                write("<failure xmlns=\"" + SASL + "\" code=\"206000019\"><not-authorized/></failure>");
                write("</stream:stream>");
                close();
                return;
            }
            account = a;
            msisdn = a.msisdn;
            Session old = sessions.put(msisdn, this);
            if (old != null && old != this) {
                old.write("<stream:error><conflict xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error></stream:stream>");
                old.close();
            }
            write("<success xmlns=\"" + SASL + "\"/>");
            BackEnd.log("xmpp: " + msisdn + " logged in");
        }

        // -------------------------------------------------------------- iq

        void iq(El e) {
            String type = e.attr("type");
            String id = e.attr("id");
            String to = e.attr("to");
            if ("result".equals(type) || "error".equals(type)) return;
            El q = e.children.isEmpty() ? null : e.children.get(0);
            String ns = q == null ? "" : q.ns;
            if (q != null && "bind".equals(q.name)) {
                result(id, null, "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><jid>" + jid() + "/"
                        + (q.childText("resource") != null ? esc(q.childText("resource")) : "app") + "</jid></bind>");
            } else if (q != null && ("session".equals(q.name) || "urn:xmpp:ping".equals(ns))) {
                result(id, to, null);
            } else if ("rcs:disc".equals(ns) && "set".equals(type)) {
                // an item with bind="0" asks to remove that connector's bind
                El item = q.child("item");
                if (item == null || !"0".equals(item.attr("bind")) || bindsOf(msisdn).remove(item.attr("jid")) == null) {
                    error(id, to, "cancel", "item-not-found", 404, "not bound");
                } else {
                    BackEnd.log("xmpp: " + msisdn + " unbound " + item.attr("jid"));
                    result(id, to, null);
                }
            } else if ("rcs:disc".equals(ns)) {
                StringBuilder sb = new StringBuilder("<query xmlns=\"rcs:disc\">");
                Map<String, Bind> mine = bindsOf(msisdn);
                for (String[] n : NETWORKS) {
                    String c = n[0] + "." + CONNECTORS;
                    sb.append("<item jid=\"").append(c).append("\" name=\"").append(n[1]).append("\" bind=\"")
                            .append(mine.containsKey(c) ? "1" : "0").append("\"/>");
                }
                result(id, to, sb.append("</query>").toString());
            } else if ("rcs:register".equals(ns) && "get".equals(type)) {
                Bind b = bindsOf(msisdn).get(to);
                if (b == null) {
                    error(id, to, "cancel", "item-not-found", 404, "not bound");
                } else {
                    result(id, to, "<query xmlns=\"rcs:register\"><username>" + esc(b.username) + "</username><password>"
                            + esc(b.password) + "</password><instructions>Bound account</instructions></query>");
                }
            } else if ("rcs:register".equals(ns) && q.child("remove") != null) {
                Bind b = bindsOf(msisdn).get(to);
                if (b != null) b.online = false;
                result(id, to, null);
            } else if ("rcs:register:username".equals(ns) || "rcs:register:oauth".equals(ns)) {
                register(id, to, q);
            } else if ("rcs:vcard".equals(ns)) {
                El item = q.child("item");
                NetAccount na = item == null ? null : byJid(item.attr("jid"));
                if (na == null) {
                    error(id, to, "cancel", "item-not-found", 404, "no such user");
                } else {
                    StringBuilder sb = new StringBuilder("<query xmlns=\"rcs:vcard\"><item jid=\"" + esc(item.attr("jid")) + "\"><entity>");
                    for (Map.Entry<String, String> p : na.profile.entrySet()) {
                        sb.append('<').append(p.getKey()).append('>').append(esc(p.getValue())).append("</").append(p.getKey()).append('>');
                    }
                    result(id, to, sb.append("</entity></item></query>").toString());
                }
            } else if ("rcs:imp:user:query".equals(ns)) {
                StringBuilder sb = new StringBuilder("<query xmlns=\"rcs:imp:user:query\"><userlist>");
                El list = q.child("userlist");
                if (list != null) {
                    for (El u : list.children) {
                        sb.append("<user order=\"").append(esc(u.attr("order"))).append("\" result=\"")
                                .append(isUser(u.text.toString().trim()) ? "1" : "0").append("\"/>");
                    }
                }
                result(id, to, sb.append("</userlist></query>").toString());
            } else if ("rcs:roster".equals(ns) && "set".equals(type)) {
                roster(id, to, q);
            } else if ("rcs:avatar".equals(ns) && "get".equals(type)) {
                El item = q.child("item");
                NetAccount na = item == null ? null : byJid(item.attr("jid"));
                if (na == null) {
                    error(id, to, "cancel", "item-not-found", 404, "no such user");
                } else if (na.avatar == null) {
                    result(id, to, null); // the user has no picture: an answer, not an error of the network
                } else {
                    write("<iq type=\"result\" id=\"" + esc(id) + "\" from=\"" + esc(to) + "\" to=\"" + jid() + "\">"
                            + "<publish xmlns=\"rcs:avatar\" node=\"rcs:avatar\"><item jid=\"" + esc(item.attr("jid"))
                            + "\" avatar_version=\"" + na.avatarVersion + "\"><data xmlns=\"urn:xmpp:avatar:data\" type=\"image/png\">"
                            + na.avatar + "</data></item></publish></iq>");
                }
            } else {
                error(id, to, "cancel", "service-unavailable", 503, null);
            }
        }

        void register(String id, String connector, El q) {
            Map<String, NetAccount> net = networks.get(connector);
            String username = q.childText("username");
            String password = q.childText("password");
            boolean oauth = "rcs:register:oauth".equals(q.ns);
            if (oauth && net != null) {
                // Facebook chat signs in with the Facebook account the user bound on the SNS proxy
                SnsService sns = SnsService.of(be);
                SnsService.Member fb = sns == null ? null : sns.members.get("facebook").get(account.userId);
                username = fb == null ? null : fb.snsUserId;
                if (username != null) net.putIfAbsent(username, new NetAccount(username, ""));
            }
            NetAccount na = net == null || username == null ? null : net.get(username);
            if (na == null || (!oauth && !na.password.equals(password == null ? "" : password))) {
                error(id, connector, "auth", "not-authorized", 401, "The password or user name is incorrect");
                return;
            }
            if (na.locked) {
                error(id, connector, "cancel", "not-allowed", 403, "Sign-in attempts limit reached, account locked");
                return;
            }
            Bind b = bindsOf(msisdn).get(connector);
            if (b == null || !b.username.equals(username)) {
                b = new Bind(username, password == null ? "" : password);
                b.roster.putAll(na.friends);
                bindsOf(msisdn).put(connector, b);
            }
            b.online = true;
            String show = q.childText("show");
            if (show != null) b.show = show;
            if (oauth) {
                result(id, connector, "<query xmlns=\"rcs:register:oauth\"><user_jid>" + esc(jidOf(connector, username))
                        + "</user_jid></query>");
            } else {
                result(id, connector, null);
            }
            pushRoster(connector, b);
        }

        /** The friend list of a connector, then the friends' presence. */
        void pushRoster(String connector, Bind b) {
            if (b.roster.isEmpty()) return;
            StringBuilder sb = new StringBuilder("<iq type=\"set\" id=\"" + nextId() + "\" from=\"" + connector + "\" to=\""
                    + jid() + "\"><query xmlns=\"rcs:roster\">");
            for (Map.Entry<String, String> f : b.roster.entrySet()) {
                sb.append("<item jid=\"").append(esc(f.getKey())).append("\" name=\"").append(esc(f.getValue()))
                        .append("\" ask=\"\"><subscription>both</subscription><group>Friends</group></item>");
            }
            write(sb.append("</query></iq>").toString());
            for (String friend : b.roster.keySet()) {
                if (isNetworkOnline(friend)) {
                    write("<presence from=\"" + esc(friend) + "/web\" to=\"" + jid() + "\"><show>available</show></presence>");
                }
            }
        }

        void roster(String id, String to, El q) {
            String kind = q.childText("operation_kind");
            El item = q.child("item");
            if ("subscribe".equals(kind)) {
                // to = the friend's JID on a connector
                NetAccount na = byJid(to);
                String connector = to == null ? null : to.substring(to.indexOf('@') + 1);
                Bind b = connector == null ? null : bindsOf(msisdn).get(connector);
                if (na == null || b == null) {
                    error(id, to, "cancel", "item-not-found", 404, "no such user");
                    return;
                }
                result(id, to, null);
                // the stand-in network accepts at once
                b.roster.put(to, na.profile.containsKey("FN") ? na.profile.get("FN") : na.username);
                NetAccount me = networkAccount(connector, b.username);
                if (me != null) {
                    me.friends.put(to, na.username);
                    na.friends.put(jidOf(connector, me.username), me.username);
                }
                write("<iq type=\"result\" id=\"" + nextId() + "\" from=\"" + esc(to) + "\" to=\"" + jid() + "\">"
                        + "<query xmlns=\"rcs:roster\"><noti-kind>subscribed</noti-kind></query></iq>");
            } else if ("unsubscribe".equals(kind) && item != null) {
                String friend = item.attr("jid");
                Bind b = bindsOf(msisdn).get(to);
                if (b == null || b.roster.remove(friend) == null) {
                    error(id, to, "cancel", "item-not-found", 404, "not a friend");
                    return;
                }
                NetAccount me = networkAccount(to, b.username);
                if (me != null) me.friends.remove(friend);
                result(id, to, null);
            } else {
                error(id, to, "modify", "bad-request", 400, null);
            }
        }

        void result(String id, String from, String child) {
            write("<iq type=\"result\"" + (id != null ? " id=\"" + esc(id) + "\"" : "") + (from != null ? " from=\"" + esc(from) + "\"" : "")
                    + " to=\"" + jid() + "\">" + (child != null ? child : "") + "</iq>");
        }

        void error(String id, String from, String type, String condition, int code, String text) {
            write("<iq type=\"error\"" + (id != null ? " id=\"" + esc(id) + "\"" : "") + (from != null ? " from=\"" + esc(from) + "\"" : "")
                    + " to=\"" + jid() + "\"><error code=\"" + code + "\" type=\"" + type + "\"><" + condition
                    + " xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/>"
                    + (text != null ? "<text xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\">" + esc(text) + "</text>" : "")
                    + "</error></iq>");
        }

        // -------------------------------------------------------------- presence and messages

        void presence(El e) {
            String to = e.attr("to");
            String type = e.attr("type");
            if (to != null && to.endsWith(CONNECTORS) && !to.equals(CONNECTORS)) {
                Bind b = bindsOf(msisdn).get(to);
                if (b != null) {
                    b.online = !"unavailable".equals(type);
                    String show = e.childText("show");
                    if (show != null) b.show = show;
                }
                return;
            }
            if ("unavailable".equals(type)) {
                for (Bind b : bindsOf(msisdn).values()) b.online = false;
                if (available) broadcastPresence(this, false);
                available = false;
                return;
            }
            if (to == null || to.equals(CONNECTORS)) {
                show = e.childText("show") != null ? e.childText("show") : "available";
                status = e.childText("status") != null ? e.childText("status") : "";
                boolean first = !available;
                available = true;
                broadcastPresence(this, true);
                if (first) {
                    for (Session other : sessions.values()) {
                        if (other != this && other.available) write(other.presenceXml(jid()));
                    }
                    List<String> kept = offline.remove(msisdn);
                    if (kept != null) for (String xml : kept) write(xml);
                }
            }
        }

        String presenceXml(String toJid) {
            return "<presence from=\"" + msisdn + "@" + UMS_DOMAIN + "\" to=\"" + toJid + "\"><show>" + esc(show)
                    + "</show><status>" + esc(status) + "</status><person xmlns=\"xmlnsperson\" nick=\"" + esc(msisdn)
                    + "\" logo=\"\" sign=\"" + esc(status) + "\"/></presence>";
        }

        void message(El e) {
            String to = e.attr("to");
            String type = e.attr("type");
            if (to == null || type == null || "normal".equals(type)) return; // receipts end here
            String target = to.substring(0, to.indexOf('@') > 0 ? to.indexOf('@') : to.length());
            String id = e.attr("id") != null ? e.attr("id") : nextId();
            String stamp = stamp();
            if (isUser(target)) {
                StringBuilder sb = new StringBuilder("<message type=\"" + esc(type) + "\" id=\"" + esc(id) + "\" from=\""
                        + jid() + "\" to=\"" + esc(to) + "\">");
                for (El c : e.children) sb.append(xml(c, "jabber:client"));
                sb.append("<utc>").append(stamp).append("</utc>");
                String target2 = userMsisdn(target);
                deliverOrStore(target2, sb.append("</message>").toString());
            }
            write("<a xmlns=\"urn:xmpp:sm:2\" id=\"" + esc(id) + "\" sTime=\"" + stamp + "\"/>");
        }
    }

    // ------------------------------------------------------------------ helpers

    void broadcastPresence(Session from, boolean available) {
        for (Session s : sessions.values()) {
            if (s == from || !s.available) continue;
            s.write(available ? from.presenceXml(s.jid())
                    : "<presence type=\"unavailable\" from=\"" + from.msisdn + "@" + UMS_DOMAIN + "\" to=\"" + s.jid() + "\"/>");
        }
    }

    void deliverOrStore(String msisdn, String xml) {
        Session s = sessions.get(msisdn);
        if (s != null && s.available) {
            s.write(xml);
        } else {
            List<String> kept = offline.get(msisdn);
            if (kept == null) {
                kept = new CopyOnWriteArrayList<String>();
                offline.put(msisdn, kept);
            }
            int end = xml.lastIndexOf("</message>");
            kept.add(xml.substring(0, end) + "<delay xmlns=\"urn:xmpp:delay\" stamp=\"" + stamp() + "\"/></message>");
        }
    }

    boolean isNetworkOnline(String jid) {
        NetAccount na = byJid(jid);
        if (na == null) return false;
        String connector = jid.substring(jid.indexOf('@') + 1);
        for (Map<String, Bind> m : binds.values()) {
            Bind b = m.get(connector);
            if (b != null && b.online && b.username.equals(na.username)) return true;
        }
        return false;
    }

    boolean isUser(String number) {
        return userMsisdn(number) != null;
    }

    String userMsisdn(String number) {
        String n = number.replace("+", "");
        for (String m : be.accounts.keySet()) {
            String k = m.replace("+", "");
            if (k.equals(n) || (n.length() >= 10 && k.endsWith(n.substring(n.length() - 10)))) return m;
        }
        return null;
    }

    Map<String, Bind> bindsOf(String msisdn) {
        return binds.computeIfAbsent(msisdn, k -> new ConcurrentHashMap<String, Bind>());
    }

    String nextId() {
        return "srv" + ids.incrementAndGet();
    }

    static String stamp() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    static String xml(El e, String parentNs) {
        StringBuilder sb = new StringBuilder("<").append(e.name);
        if (!e.ns.isEmpty() && !e.ns.equals(parentNs)) sb.append(" xmlns=\"").append(esc(e.ns)).append('"');
        for (Map.Entry<String, String> a : e.attrs.entrySet()) {
            sb.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue())).append('"');
        }
        sb.append('>').append(esc(e.text.toString()));
        for (El c : e.children) sb.append(xml(c, e.ns));
        return sb.append("</").append(e.name).append('>').toString();
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
