/*
 * Back-end replacement (stand-in, test source only): the app's SNS proxy. It keeps, per app account, the
 * social networks bound to it (facebook, twitter, odnoklassniki, vkontakte) and, per network, what its
 * members posted, commented, liked, retweeted and sent each other. Everyone bound to the same network counts
 * as friends of everyone else there. The networks themselves are sign-in services: binding opens a plain
 * sign-in page of this stand-in (/bind/signin) where a display name is entered; it then leads the browser to
 * the bind's callback address (/bind/TokenServlet), which answers the result the app reads. A member who takes the
 * app's access back on the network keeps the binding; the network then refuses the app's calls with the token error.
 */
package com.ralrovik.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SnsService {
    static final String AREA = "sns";
    static final String JSON = "application/json; charset=UTF-8";
    static final List<String> DOMAINS = Arrays.asList("facebook", "twitter", "odnoklassniki", "vkontakte");
    static final String OK = "200001";
    static final String UNBOUND = "200061";
    /** The network no longer takes the member's token: the access was taken back there. */
    static final String TOKEN_REVOKED = "200057";
    static final String BAD_TOKEN = "200044005";
    static final String NOT_FOUND = "200004";
    static final String BAD_REQUEST = "200002";
    static final String ALREADY_SHARED = "200003";
    static final String DM_SAME_TEXT = "200007";
    static final String DM_NOT_FOLLOWER = "200006";
    static final int FEED_PAGE = 20;
    static final int DM_PAGE = 50;
    static final int COMMENT_PAGE = 20;
    /** A 1x1 PNG: the head picture of every network member. */
    static final byte[] HEAD_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC");

    /** One app account's identity on one network. */
    public static final class Member {
        public final String domain;
        public final String appUserId;
        public final String snsUserId;
        public volatile String displayName;
        public volatile String aboutMe = "";
        /** Whether the member took the app's access back on the network (the binding stays). */
        volatile boolean revoked;

        Member(String domain, String appUserId, String snsUserId, String displayName) {
            this.domain = domain;
            this.appUserId = appUserId;
            this.snsUserId = snsUserId;
            this.displayName = displayName;
        }

        String screenName() {
            return displayName.replaceAll("\\W", "").toLowerCase(Locale.ROOT) + snsUserId;
        }
    }

    static final class Comment {
        final String id;
        final Member from;
        final String message;
        final long time;

        Comment(String id, Member from, String message, long time) {
            this.id = id;
            this.from = from;
            this.message = message;
            this.time = time;
        }
    }

    public static final class Post {
        final long seq;
        public final String id;
        final Member from;
        public final String message;
        final long time;
        volatile String replyId;
        volatile Post shareOf;
        volatile String type = "status";
        volatile String mediaId;
        final Set<String> likes = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
        final Set<String> sharedBy = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
        final List<Comment> comments = new CopyOnWriteArrayList<Comment>();

        Post(long seq, String id, Member from, String message, long time) {
            this.seq = seq;
            this.id = id;
            this.from = from;
            this.message = message;
            this.time = time;
        }
    }

    static final class Dm {
        final long seq;
        final String id;
        final Member from;
        final Member to;
        final String body;
        final long time;

        Dm(long seq, String id, Member from, Member to, String body, long time) {
            this.seq = seq;
            this.id = id;
            this.from = from;
            this.to = to;
            this.body = body;
            this.time = time;
        }
    }

    static final class Media {
        final String id;
        final Member owner;
        final String title;
        final String kind;
        final byte[] data;
        volatile int seconds;

        Media(String id, Member owner, String title, String kind, byte[] data) {
            this.id = id;
            this.owner = owner;
            this.title = title;
            this.kind = kind;
            this.data = data;
        }
    }

    private final BackEnd be;
    private final AtomicLong seq = new AtomicLong(1000);
    /** domain -> app user id -> member. */
    final Map<String, Map<String, Member>> members = new ConcurrentHashMap<String, Map<String, Member>>();
    final List<Post> posts = new CopyOnWriteArrayList<Post>();
    final List<Dm> dms = new CopyOnWriteArrayList<Dm>();
    final Map<String, Media> media = new ConcurrentHashMap<String, Media>();
    /** Where the sign-in page leads the browser once signed in; the app reads the bind's result there. */
    static final String CALLBACK = "/bind/TokenServlet";
    /** sign-in ticket -> {app user id, domain}, plus a third entry once signed in. */
    private final Map<String, String[]> tickets = new ConcurrentHashMap<String, String[]>();

    private SnsService(BackEnd be) {
        this.be = be;
        for (String d : DOMAINS) {
            members.put(d, new ConcurrentHashMap<String, Member>());
        }
    }

    public static SnsService of(BackEnd be) {
        return be.get(AREA, "service");
    }

    public static void install(BackEnd be) {
        final SnsService s = new SnsService(be);
        be.put(AREA, "service", s);
        for (String path : new String[] {"/bind", "/people", "/activities", "/comment", "/photo", "/video", "/audio",
                "/relation", "/messages"}) {
            HttpHandler h = new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    try {
                        s.handle(ex);
                    } catch (RuntimeException e) {
                        BackEnd.log("sns: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " failed: " + e);
                        BackEnd.reply(ex, 500, JSON, error(BAD_REQUEST, String.valueOf(e)));
                    }
                }
            };
            for (com.sun.net.httpserver.HttpServer srv : new com.sun.net.httpserver.HttpServer[] {be.http, be.https}) {
                try {
                    srv.createContext(path, h);
                } catch (IllegalArgumentException taken) {
                    BackEnd.log("sns: path " + path + " is served by another area");
                }
            }
        }
    }

    /** Binds a network to an app account as the sign-in page does; the member's display name is given. */
    public Member bind(String appUserId, String domain, String displayName) {
        Map<String, Member> m = members.get(domain);
        Member old = m.get(appUserId);
        if (old != null) {
            old.displayName = displayName;
            old.revoked = false;
            return old;
        }
        Member mem = new Member(domain, appUserId, String.valueOf(seq.incrementAndGet()), displayName);
        m.put(appUserId, mem);
        BackEnd.log("sns: " + appUserId + " bound " + domain + " as " + displayName);
        return mem;
    }

    /** The member takes the app's access back on the network itself: the binding stays, the network refuses it. */
    public void revoke(String appUserId, String domain) {
        members.get(domain).get(appUserId).revoked = true;
    }

    /** Whether the app account has this network bound. */
    public boolean isBound(String appUserId, String domain) {
        Map<String, Member> m = members.get(domain);
        return m != null && m.containsKey(appUserId);
    }

    /** The direct messages one member sent to another, oldest first. */
    public List<String> sentTexts(Member from, Member to) {
        List<String> out = new ArrayList<String>();
        for (Dm d : dms) {
            if (d.from == from && d.to == to) {
                out.add(d.body);
            }
        }
        return out;
    }

    /** The texts a member posted, oldest first. */
    public List<String> postTexts(Member from) {
        List<String> out = new ArrayList<String>();
        for (Post p : posts) {
            if (p.from == from) {
                out.add(p.message);
            }
        }
        return out;
    }

    /** What a member posts on the network itself (outside the app). */
    public Post post(Member from, String message) {
        long n = seq.incrementAndGet();
        Post p = new Post(n, String.valueOf(n), from, message, System.currentTimeMillis() + n);
        posts.add(p);
        return p;
    }

    /** A piece of audio a member posts on the network itself, with its length in seconds. */
    public Post postAudio(Member from, String title, byte[] data, int seconds) {
        Post p = postMedia(from, title, "audio", data);
        media.get(p.mediaId).seconds = seconds;
        return p;
    }

    /** A picture (the 1x1 PNG) a member posts on the network itself. */
    public Post postPhoto(Member from, String title) {
        return postMedia(from, title, "photo", HEAD_PNG);
    }

    private Post postMedia(Member from, String title, String type, byte[] data) {
        long n = seq.incrementAndGet();
        Media md = new Media(String.valueOf(n), from, title, type, data);
        media.put(md.id, md);
        Post p = post(from, title);
        p.type = type;
        p.mediaId = md.id;
        return p;
    }

    /** What a member answers to a post on the network itself (a Twitter reply). */
    public Post reply(Member from, Post to, String message) {
        Post p = post(from, message);
        p.replyId = to.id;
        return p;
    }

    /** What a member comments on a post on the network itself; the post's comments count, oldest first. */
    public int comment(Member from, Post on, String message) {
        long n = seq.incrementAndGet();
        on.comments.add(new Comment(String.valueOf(n), from, message, System.currentTimeMillis() + n));
        return on.comments.size();
    }

    /** The texts of the comments on a post, oldest first. */
    public List<String> commentTexts(Post on) {
        List<String> out = new ArrayList<String>();
        for (Comment c : on.comments) {
            out.add(c.message);
        }
        return out;
    }

    /** The files a member uploaded (pictures, video, audio), oldest first. */
    public List<byte[]> uploads(Member from) {
        List<Media> mine = new ArrayList<Media>();
        for (Media md : media.values()) {
            if (md.owner == from) {
                mine.add(md);
            }
        }
        mine.sort((a, b) -> Long.compare(Long.parseLong(a.id), Long.parseLong(b.id)));
        List<byte[]> out = new ArrayList<byte[]>();
        for (Media md : mine) {
            out.add(md.data);
        }
        return out;
    }

    /** Whether the app account likes the post. */
    public boolean likes(String appUserId, Post p) {
        return p.likes.contains(appUserId);
    }

    // ---------------------------------------------------------------- dispatch

    void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (path.startsWith("/bind/signin")) {
            signIn(ex, method, q);
            return;
        }
        if (path.equals(CALLBACK)) {
            String[] t = q.get("ticket") == null ? null : tickets.get(q.get("ticket"));
            boolean done = t != null && t.length == 3 && isBound(t[0], t[1]);
            BackEnd.reply(ex, 200, JSON, done ? obj("results", obj("resultCode", s(OK))) : error(NOT_FOUND, "not signed in"));
            return;
        }
        String[] seg = path.substring(1).split("/");
        // A media file is fetched by the URL a feed hands out, without the app's token, as from a media host.
        if ("GET".equals(method) && seg.length >= 3 && "file".equals(seg[1]) && seg[0].matches("photo|video|audio")) {
            Media md = media.get(seg[2]);
            byte[] data = md == null ? HEAD_PNG : md.data;
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, data.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
            return;
        }
        BackEnd.Account acc = be.accountByToken(ex.getRequestHeaders().getFirst("Authorization"));
        if (acc == null) {
            BackEnd.reply(ex, 200, JSON, error(BAD_TOKEN, "unknown token"));
            return;
        }
        byte[] raw = "GET".equals(method) ? new byte[0] : BackEnd.bytes(ex);
        String body = new String(raw, StandardCharsets.UTF_8);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = ct != null && ct.startsWith("multipart/")
                ? multipart(new String(raw, StandardCharsets.ISO_8859_1), ct) : query(body);
        String out;
        switch (seg[0]) {
            case "bind":
                out = bindArea(ex, acc, method, seg, q);
                break;
            case "people":
                out = people(ex, acc, method, seg, q, form);
                break;
            case "activities":
                out = activities(ex, acc, method, seg, q, form);
                break;
            case "comment":
                out = comments(ex, acc, method, seg, q, form);
                break;
            case "photo":
            case "video":
            case "audio":
                out = mediaArea(ex, acc, method, seg, q, form, body);
                break;
            case "relation":
                out = relation(ex, acc, seg, q);
                break;
            case "messages":
                out = messages(ex, acc, method, seg, q, form);
                break;
            default:
                out = error(NOT_FOUND, "no such resource");
        }
        BackEnd.reply(ex, 200, JSON, out);
    }

    // ---------------------------------------------------------------- binding

    private String bindArea(HttpExchange ex, BackEnd.Account acc, String method, String[] seg, Map<String, String> q) {
        if (seg.length == 1 && "GET".equals(method)) {
            List<String> list = new ArrayList<String>();
            for (String d : DOMAINS) {
                Member m = members.get(d).get(acc.userId);
                if (m != null) {
                    list.add(obj("snsAccount", s(m.displayName), "snsDomain", s(d), "snsUserid", s(m.snsUserId)));
                }
            }
            return obj("results", obj("resultCode", s(OK), "bindResult", arr(list)));
        }
        if (seg.length == 1 && "DELETE".equals(method)) {
            for (String d : domains(q)) {
                Map<String, Member> m = members.get(d);
                if (m == null || m.remove(acc.userId) == null) {
                    return obj("results", obj("resultCode", s(UNBOUND)));
                }
                BackEnd.log("sns: " + acc.userId + " unbound " + d);
            }
            return obj("results", obj("resultCode", s(OK)));
        }
        if (seg.length == 2 && "snsdomain".equals(seg[1])) {
            String d = q.get("snsdomain");
            if (!DOMAINS.contains(d)) {
                return obj("results", obj("resultCode", s(BAD_REQUEST), "description", s("unknown network")));
            }
            String ticket = Long.toHexString(Double.doubleToLongBits(Math.random())) + seq.incrementAndGet();
            tickets.put(ticket, new String[] {acc.userId, d});
            // the page leads the browser on to the callback: named by redirect_uri (last, the app reads it to the
            // end); for Twitter the app knows it by "TokenServlet" in its path, which the first URL must not hold
            String back = "twitter".equals(d) ? "" : "&redirect_uri=" + encode(base(ex) + CALLBACK);
            return obj("results", obj("resultCode", s(OK), "url", s(base(ex) + "/bind/signin?ticket=" + ticket + back)));
        }
        if (seg.length == 2 && "public".equals(seg[1])) {
            List<String> list = new ArrayList<String>();
            for (String d : DOMAINS) {
                list.add(obj("sns", s(d), "url", s(base(ex) + "/bind/snsdomain?snsdomain=" + d), "status",
                        members.get(d).containsKey(acc.userId) ? "1" : "0"));
            }
            return obj("results", obj("resultCode", s(OK)), "description", arr(list));
        }
        return error(NOT_FOUND, "no such bind resource");
    }

    /** The network's sign-in page: a form asking the display name; sending it binds the account. */
    private void signIn(HttpExchange ex, String method, Map<String, String> q) throws IOException {
        String ticket = q.get("ticket");
        String name = q.get("name");
        if ("POST".equals(method)) {
            Map<String, String> form = query(BackEnd.body(ex));
            ticket = form.get("ticket");
            name = form.get("name");
        }
        String[] t = ticket == null ? null : tickets.get(ticket);
        String html;
        if (t == null || t.length == 3) {
            html = "<html><body><p>This sign-in link is not valid.</p></body></html>";
        } else if (name == null || name.trim().isEmpty()) {
            html = "<html><body><h3>Sign in to " + t[1] + "</h3><form method=\"post\" action=\"/bind/signin\">"
                    + "<input type=\"hidden\" name=\"ticket\" value=\"" + ticket + "\"/>"
                    + "<p>Name <input name=\"name\"/></p><p><input type=\"submit\" value=\"Allow\"/></p>"
                    + "</form></body></html>";
        } else {
            tickets.put(ticket, new String[] {t[0], t[1], "signed in"});
            bind(t[0], t[1], name.trim());
            // signed in: the browser goes on to the callback, whose answer the app reads
            ex.getResponseHeaders().set("Location", base(ex) + CALLBACK + "?ticket=" + ticket);
            BackEnd.reply(ex, 302, "text/html; charset=UTF-8", "");
            return;
        }
        BackEnd.reply(ex, 200, "text/html; charset=UTF-8", html);
    }

    // ---------------------------------------------------------------- people

    private String people(HttpExchange ex, BackEnd.Account acc, String method, String[] seg, Map<String, String> q,
            Map<String, String> form) {
        String d = q.get("snsdomain");
        if (seg.length == 3 && "me".equals(seg[1]) && "home".equals(seg[2])) {
            return home(ex, acc, q);
        }
        Member me = me(acc, d);
        if (refused(me) != null) {
            return single(d, obj("resultCode", s(refused(me))));
        }
        if ("PUT".equals(method) && seg.length == 2 && "me".equals(seg[1])) {
            String person = q.get("person");
            if (person == null) {
                person = form.get("person");
            }
            String name = field(person, "displayName");
            if (name != null && !name.trim().isEmpty()) {
                me.displayName = name.trim();
            }
            String about = field(person, "aboutMe");
            if (about != null) {
                me.aboutMe = about;
            }
            return single(d, obj("resultCode", s(OK), "person", person(ex, me)));
        }
        Member who = seg.length < 2 || "me".equals(seg[1]) ? me : bySnsId(d, seg[1]);
        if (who == null) {
            return single(d, obj("resultCode", s(NOT_FOUND)));
        }
        return single(d, obj("resultCode", s(OK), "person", person(ex, who)));
    }

    private String home(HttpExchange ex, BackEnd.Account acc, Map<String, String> q) {
        List<String> entries = new ArrayList<String>();
        long before = q.containsKey("before") ? Long.parseLong(q.get("before")) : Long.MAX_VALUE;
        long after = q.containsKey("after") ? Long.parseLong(q.get("after")) : -1;
        for (String d : domains(q)) {
            Member me = me(acc, d);
            if (refused(me) != null) {
                entries.add(obj("snsdomain", s(d), "results", obj("resultCode", s(refused(me)))));
                continue;
            }
            List<Post> page = new ArrayList<Post>();
            String owner = q.get("userid");
            for (int i = posts.size() - 1; i >= 0 && page.size() < FEED_PAGE; i--) {
                Post p = posts.get(i);
                if (p.from.domain.equals(d) && p.seq < before && p.seq > after
                        && members.get(d).containsKey(p.from.appUserId)
                        && (owner == null || owner.equals(p.from.snsUserId))) {
                    page.add(p);
                }
            }
            List<String> acts = new ArrayList<String>();
            for (Post p : page) {
                acts.add(activity(ex, p, me));
            }
            long first = page.isEmpty() ? Math.max(after, 0) : page.get(0).seq;
            long last = page.isEmpty() ? 0 : page.get(page.size() - 1).seq;
            String url = base(ex) + "/people/me/home?snsdomain=" + d;
            entries.add(obj("snsdomain", s(d), "results", obj("resultCode", s(OK), "data", obj("activity", arr(acts)),
                    "paging", obj("nextPage", s(url + "&before=" + last), "prePage", s(url + "&after=" + first)))));
        }
        return obj("mulitResult", arr(entries));
    }

    // ---------------------------------------------------------------- activities

    private String activities(HttpExchange ex, BackEnd.Account acc, String method, String[] seg,
            Map<String, String> q, Map<String, String> form) {
        if ("POST".equals(method) && seg.length == 2 && "me".equals(seg[1])) {
            String feed = twiceDecoded(form.get("feed"));
            String message = field(feed, "message");
            String replyId = field(feed, "id");
            List<String> entries = new ArrayList<String>();
            for (String d : domains(q)) {
                Member me = me(acc, d);
                if (refused(me) != null) {
                    entries.add(obj("snsdomain", s(d), "result", obj("resultCode", s(refused(me)))));
                } else if (message == null || message.trim().isEmpty()) {
                    entries.add(obj("snsdomain", s(d), "result", obj("resultCode", s(BAD_REQUEST))));
                } else {
                    Post p = post(me, message);
                    if (replyId != null) {
                        p.replyId = replyId;
                    }
                    entries.add(obj("snsdomain", s(d), "result", obj("resultCode", s(OK), "activity",
                            activity(ex, p, me))));
                }
            }
            return obj("mulitResult", arr(entries));
        }
        String d = q.get("snsdomain");
        Member me = me(acc, d);
        if (refused(me) != null) {
            return single(d, obj("resultCode", s(refused(me))));
        }
        if ("POST".equals(method) && seg.length == 4 && "share".equals(seg[3])) {
            Post orig = postById(seg[2]);
            if (orig == null) {
                return single(d, obj("resultCode", s(NOT_FOUND)));
            }
            if (!orig.sharedBy.add(me.appUserId)) {
                return single(d, obj("resultCode", s(ALREADY_SHARED)));
            }
            Post p = post(me, orig.message);
            p.shareOf = orig;
            return single(d, obj("resultCode", s(OK), "activity", activity(ex, p, me)));
        }
        if ("GET".equals(method) && seg.length == 3) {
            Post p = postById(seg[2]);
            if (p == null) {
                return single(d, obj("resultCode", s(NOT_FOUND)));
            }
            return single(d, obj("resultCode", s(OK), "activity", activity(ex, p, me)));
        }
        return single(d, obj("resultCode", s(NOT_FOUND)));
    }

    // ---------------------------------------------------------------- comments and likes

    private String comments(HttpExchange ex, BackEnd.Account acc, String method, String[] seg,
            Map<String, String> q, Map<String, String> form) {
        String d = q.get("snsdomain");
        Member me = me(acc, d);
        if (refused(me) != null) {
            return single(d, obj("resultCode", s(refused(me))));
        }
        if (seg.length < 3) {
            return single(d, obj("resultCode", s(BAD_REQUEST)));
        }
        Post p = postById(seg[2]);
        if (p == null) {
            return single(d, obj("resultCode", s(NOT_FOUND)));
        }
        if (seg.length == 4 && "likes".equals(seg[3])) {
            if ("POST".equals(method)) {
                p.likes.add(me.appUserId);
            } else if ("DELETE".equals(method)) {
                p.likes.remove(me.appUserId);
            } else {
                List<String> who = new ArrayList<String>();
                for (String uid : p.likes) {
                    Member m = members.get(d).get(uid);
                    if (m != null) {
                        who.add(person(ex, m));
                    }
                }
                return single(d, obj("resultCode", s(OK), "likes", obj("persons", arr(who), "account",
                        String.valueOf(who.size()))));
            }
            return single(d, obj("resultCode", s(OK), "likes", obj("flag", String.valueOf(p.likes.contains(
                    me.appUserId)), "count", String.valueOf(p.likes.size()))));
        }
        if ("POST".equals(method)) {
            String c = twiceDecoded(form.get("comment"));
            String message = field(c, "message");
            if (message == null || message.trim().isEmpty()) {
                return single(d, obj("resultCode", s(BAD_REQUEST)));
            }
            long n = seq.incrementAndGet();
            Comment cm = new Comment(String.valueOf(n), me, message, System.currentTimeMillis() + n);
            p.comments.add(cm);
            return single(d, obj("resultCode", s(OK), "comment", comment(ex, cm)));
        }
        int start = q.containsKey("start") ? Integer.parseInt(q.get("start")) : 0;
        List<String> list = new ArrayList<String>();
        for (int i = start; i < p.comments.size() && list.size() < COMMENT_PAGE; i++) {
            list.add(comment(ex, p.comments.get(i)));
        }
        String next = base(ex) + ex.getRequestURI().getRawPath() + "?snsdomain=" + d + "&start=" + (start + list.size());
        String paging = obj("count", String.valueOf(p.comments.size()), "nextPage", s(next));
        String data;
        if ("facebook".equals(d)) {
            data = obj("comment", arr(list));
        } else {
            data = obj("comments", obj("count", String.valueOf(p.comments.size()), "data", arr(list)));
        }
        return obj("mulitResult", arr(Collections.singletonList(obj("snsdomain", s(d), "results",
                obj("resultCode", s(OK), "data", data, "paging", paging)))));
    }

    // ---------------------------------------------------------------- pictures, video, audio

    private String mediaArea(HttpExchange ex, BackEnd.Account acc, String method, String[] seg,
            Map<String, String> q, Map<String, String> form, String body) {
        String kind = seg[0];
        if ("photo".equals(kind) && "GET".equals(method) && seg.length == 4) {
            String d = q.get("snsdomain");
            Media md = media.get(seg[3]);
            if (md == null) {
                return single(d, obj("resultCode", s(NOT_FOUND)));
            }
            return single(d, obj("resultCode", s(OK), "mediaitem", obj("width", "1", "height", "1", "source",
                    s(base(ex) + "/photo/file/" + md.id))));
        }
        String domains = form.containsKey("snsdomain") ? form.get("snsdomain") : q.get("snsdomain");
        String title = form.get("title") == null ? "" : form.get("title");
        String data = form.get("data");
        List<String> entries = new ArrayList<String>();
        for (String d : domains == null ? new ArrayList<String>() : Arrays.asList(domains.split(","))) {
            Member me = me(acc, d);
            if (refused(me) != null) {
                entries.add(obj("snsdomain", s(d), "result", obj("resultCode", s(refused(me)))));
                continue;
            }
            if (data == null) {
                entries.add(obj("snsdomain", s(d), "result", obj("resultCode", s(BAD_REQUEST))));
                continue;
            }
            long n = seq.incrementAndGet();
            Media md = new Media(String.valueOf(n), me, title, kind, data.getBytes(StandardCharsets.ISO_8859_1));
            media.put(md.id, md);
            Post p = post(me, title);
            p.type = "photo".equals(kind) ? "photo" : kind;
            p.mediaId = md.id;
            entries.add(obj("snsdomain", s(d), "result", obj("resultCode", s(OK), "mediaitem", mediaItem(ex, md))));
        }
        return obj("mulitResult", arr(entries));
    }

    // ---------------------------------------------------------------- friends

    private String relation(HttpExchange ex, BackEnd.Account acc, String[] seg, Map<String, String> q) {
        String d = q.get("snsdomain");
        Member me = me(acc, d);
        if (refused(me) != null) {
            return single(d, obj("resultCode", s(refused(me))));
        }
        List<Member> all = new ArrayList<Member>();
        if (seg.length == 3 && "lookup".equals(seg[2])) {
            String names = q.get("screen_name") == null ? "" : q.get("screen_name");
            for (String n : names.split(",")) {
                for (Member m : members.get(d).values()) {
                    if (m.screenName().equalsIgnoreCase(n.trim()) || m.displayName.equalsIgnoreCase(n.trim())) {
                        all.add(m);
                    }
                }
            }
        } else {
            for (Member m : members.get(d).values()) {
                if (m != me) {
                    all.add(m);
                }
            }
            Collections.sort(all, (a, b) -> Long.compare(Long.parseLong(a.snsUserId), Long.parseLong(b.snsUserId)));
        }
        int start = q.containsKey("start") ? Integer.parseInt(q.get("start")) : 0;
        int limit = 100;
        String page = q.get("page");
        if (page != null) {
            String l = field(page, "limit");
            String s = field(page, "startIndex");
            if (l != null) {
                limit = Integer.parseInt(l);
            }
            if (s != null && !q.containsKey("start")) {
                start = Integer.parseInt(s);
            }
        }
        List<String> list = new ArrayList<String>();
        for (int i = start; i < all.size() && list.size() < limit; i++) {
            list.add(person(ex, all.get(i)));
        }
        String next = base(ex) + "/relation/me/" + seg[seg.length - 1] + "?snsdomain=" + d + "&start="
                + (start + list.size());
        String data = obj("person", arr(list));
        // the app follows a friend list's nextPage for as long as one is given: the last page has none
        String paging = start + list.size() < all.size()
                ? obj("nextPage", s(next), "count", String.valueOf(list.size()))
                : obj("count", String.valueOf(list.size()));
        return obj("mulitResult", arr(Collections.singletonList(obj("snsdomain", s(d), "results",
                obj("resultCode", s(OK), "data", data, "person", arr(list), "paging", paging)))));
    }

    // ---------------------------------------------------------------- direct messages

    private String messages(HttpExchange ex, BackEnd.Account acc, String method, String[] seg,
            Map<String, String> q, Map<String, String> form) {
        String d = q.get("snsdomain");
        Member me = me(acc, d);
        if (refused(me) != null) {
            return single(d, obj("resultCode", s(refused(me))));
        }
        if ("POST".equals(method) && seg.length == 2) {
            Member to = bySnsId(d, seg[1]);
            if (to == null) {
                return single(d, obj("resultCode", s(DM_NOT_FOLLOWER)));
            }
            String body = field(twiceDecoded(form.get("message")), "body");
            if (body == null || body.trim().isEmpty()) {
                return single(d, obj("resultCode", s(BAD_REQUEST)));
            }
            for (int i = dms.size() - 1; i >= 0; i--) {
                Dm last = dms.get(i);
                if (last.from == me && last.to == to) {
                    if (last.body.equals(body)) {
                        return single(d, obj("resultCode", s(DM_SAME_TEXT)));
                    }
                    break;
                }
            }
            long n = seq.incrementAndGet();
            Dm dm = new Dm(n, String.valueOf(n), me, to, body, System.currentTimeMillis() + n);
            dms.add(dm);
            return single(d, obj("resultCode", s(OK), "message", message(dm)));
        }
        if (seg.length == 3 && ("inbox".equals(seg[2]) || "outbox".equals(seg[2]))) {
            boolean inbox = "inbox".equals(seg[2]);
            long before = q.containsKey("before") ? Long.parseLong(q.get("before")) : Long.MAX_VALUE;
            long after = q.containsKey("after") ? Long.parseLong(q.get("after")) : -1;
            List<Dm> page = new ArrayList<Dm>();
            for (int i = dms.size() - 1; i >= 0 && page.size() < DM_PAGE; i--) {
                Dm m = dms.get(i);
                if ((inbox ? m.to : m.from) == me && m.seq < before && m.seq > after) {
                    page.add(m);
                }
            }
            List<String> list = new ArrayList<String>();
            for (Dm m : page) {
                list.add(message(m));
            }
            long first = page.isEmpty() ? Math.max(after, 0) : page.get(0).seq;
            long last = page.isEmpty() ? 0 : page.get(page.size() - 1).seq;
            String url = base(ex) + "/messages/me/" + seg[2] + "?snsdomain=" + d;
            return obj("mulitResult", arr(Collections.singletonList(obj("snsdomain", s(d), "results",
                    obj("resultCode", s(OK), "data", obj("message", arr(list)), "paging",
                            obj("nextPage", s(url + "&before=" + last), "prePage", s(url + "&after=" + first)))))));
        }
        return single(d, obj("resultCode", s(NOT_FOUND)));
    }

    // ---------------------------------------------------------------- JSON of the state

    private String person(HttpExchange ex, Member m) {
        int friends = members.get(m.domain).size() - 1;
        String head = base(ex) + "/photo/file/head" + m.snsUserId;
        return obj("displayName", s(m.displayName), "userId", s(m.snsUserId), "screenName", s(m.screenName()),
                "thumbnailUrl", s(head), "photos", s(head), "profileUrl", s(base(ex) + "/people/" + m.snsUserId),
                "aboutMe", s(m.aboutMe), "verified", "false", "followersCount", String.valueOf(friends),
                "friendCount", String.valueOf(friends));
    }

    private String from(HttpExchange ex, Member m) {
        String head = base(ex) + "/photo/file/head" + m.snsUserId;
        return obj("displayName", s(m.displayName), "userId", s(m.snsUserId), "screenName", s(m.screenName()),
                "thumbnailUrl", s(head), "photos", s(head));
    }

    private String activity(HttpExchange ex, Post p, Member viewer) {
        Map<String, String> f = new LinkedHashMap<String, String>();
        f.put("id", s(p.id));
        f.put("type", s(p.type));
        f.put("message", s(p.message));
        f.put("from", from(ex, p.from));
        f.put("createdTime", s(time(p.time)));
        if (p.replyId != null) {
            f.put("replyId", s(p.replyId));
        }
        if (p.shareOf != null) {
            f.put("reacitivity", obj("message", s(p.shareOf.message), "from", from(ex, p.shareOf.from)));
        }
        Post counted = p.shareOf != null ? p.shareOf : p;
        f.put("retweeted", String.valueOf(counted.sharedBy.contains(viewer.appUserId)));
        f.put("likes", obj("count", String.valueOf(counted.likes.size())));
        f.put("comments", obj("count", String.valueOf(counted.comments.size())));
        f.put("isLike", String.valueOf(counted.likes.contains(viewer.appUserId)));
        f.put("isLikeable", "true");
        f.put("isCommentable", "true");
        Media md = p.mediaId == null ? null : media.get(p.mediaId);
        if (md != null) {
            String url = base(ex) + "/photo/file/" + md.id;
            if ("facebook".equals(p.from.domain) || "twitter".equals(p.from.domain)) {
                f.put("picture", s(url));
                f.put("source", s(url));
                f.put("objectId", s(md.id));
            } else {
                f.put("attachments", arr(Collections.singletonList(obj("type", s(p.type), "mediaitem",
                        mediaItem(ex, md)))));
                if ("audio".equals(md.kind)) {
                    // a track's title, performer and length are the activity's own fields
                    f.put("name", s(md.title));
                    f.put("artist", s(md.owner.displayName));
                    f.put("duration", String.valueOf(md.seconds));
                }
            }
        }
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : f.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(s(e.getKey())).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }

    private String mediaItem(HttpExchange ex, Media md) {
        String url = base(ex) + "/photo/file/" + md.id;
        return obj("id", s(md.id), "picture", s(url), "source", s(url), "title", s(md.title), "artist",
                s(md.owner.displayName), "duration", String.valueOf(md.seconds), "width", "1", "height", "1", "photoUrls",
                arr(Collections.singletonList(obj("url", s(url)))));
    }

    private String comment(HttpExchange ex, Comment c) {
        return obj("id", s(c.id), "type", s("status"), "message", s(c.message), "from", from(ex, c.from),
                "createdTime", s(time(c.time)), "numLikes", "0");
    }

    private static String message(Dm m) {
        String to = obj("userId", s(m.to.snsUserId), "displayName", s(m.to.displayName), "account",
                s(m.to.screenName()));
        return obj("id", s(m.id), "from", obj("userId", s(m.from.snsUserId), "displayName", s(m.from.displayName),
                "account", s(m.from.screenName())), "to", obj("account", arr(Collections.singletonList(to))),
                "body", s(m.body), "timeSent", s(time(m.time)));
    }

    // ---------------------------------------------------------------- helpers

    private Member me(BackEnd.Account acc, String domain) {
        Map<String, Member> m = domain == null ? null : members.get(domain);
        return m == null ? null : m.get(acc.userId);
    }

    /** Why a call as the member is refused: not bound, or its access taken back on the network; null if it is not. */
    private static String refused(Member me) {
        return me == null ? UNBOUND : me.revoked ? TOKEN_REVOKED : null;
    }

    private Member bySnsId(String domain, String snsUserId) {
        Map<String, Member> m = domain == null ? null : members.get(domain);
        if (m == null) {
            return null;
        }
        for (Member x : m.values()) {
            if (x.snsUserId.equals(snsUserId)) {
                return x;
            }
        }
        return null;
    }

    private Post postById(String id) {
        for (Post p : posts) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    private static List<String> domains(Map<String, String> q) {
        Set<String> out = new LinkedHashSet<String>();
        String d = q.get("snsdomain");
        if (d != null) {
            for (String x : d.split(",")) {
                if (!x.trim().isEmpty()) {
                    out.add(x.trim());
                }
            }
        }
        return new ArrayList<String>(out);
    }

    private static String single(String domain, String result) {
        return obj("mulitResult", arr(Collections.singletonList(obj("snsdomain", s(domain), "result", result))));
    }

    static String error(String code, String description) {
        return obj("results", obj("resultCode", s(code), "description", s(description)));
    }

    private static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        }
        return (ex instanceof HttpsExchange ? "https://" : "http://") + host;
    }

    static String time(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    /** The fields of a multipart/form-data body read as ISO-8859-1 (the file part under its name, bytes kept so). */
    static Map<String, String> multipart(String raw, String contentType) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) {
            return m;
        }
        String boundary = "--" + contentType.substring(bi + 9).trim();
        for (String part : raw.split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) {
                continue;
            }
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, h));
            if (!nm.find()) {
                continue;
            }
            String value = part.substring(h + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            boolean file = part.substring(0, h).contains("filename=");
            m.put(nm.group(1), file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String encode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** The app encodes these form values twice; query() undid one pass. */
    private static String twiceDecoded(String v) {
        return v == null ? null : decode(v);
    }

    /** A string or number field of a flat JSON object, or null. */
    static String field(String json, String key) {
        if (json == null) {
            return null;
        }
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(\"((?:\\\\.|[^\"\\\\])*)\"|(-?\\d+))")
                .matcher(json);
        if (!m.find()) {
            return null;
        }
        if (m.group(3) != null) {
            return m.group(3);
        }
        String v = m.group(2);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c == '\\' && i + 1 < v.length()) {
                char n = v.charAt(++i);
                switch (n) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'u': sb.append((char) Integer.parseInt(v.substring(i + 1, i + 5), 16)); i += 4; break;
                    default: sb.append(n);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    static String s(String v) {
        if (v == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : v.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }

    /** A JSON object of key, already-encoded value pairs. */
    static String obj(String... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(s(kv[i])).append(':').append(kv[i + 1]);
        }
        return sb.append('}').toString();
    }

    static String arr(List<String> items) {
        return "[" + String.join(",", items) + "]";
    }
}
