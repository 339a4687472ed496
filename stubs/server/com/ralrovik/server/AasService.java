/*
 * Back-end replacement, AAS area (stand-in, test source only): the sign-in service of the app.
 * Accounts made by registration (getDyncPasswd + verifyDyncPasswd), password and two-step login, tokens and their
 * refresh, logout, the one-time codes an SMS would carry (written to BackEnd.log instead), the trusted-device list
 * and the two-step switch (OSE saes_MGFAuth.IAuth), and the client update check (checkVersion.action).
 * The login reply hands the app every other server address, all on 127.0.0.1.
 */
package com.ralrovik.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AasService {
    static final String AREA = "aas";
    static final String XML = "text/xml;charset=UTF-8";
    /** Version the update check offers (state key "version", "versionID") and the lowest still allowed ("minVersion"). */
    public static final String KEY_VERSION = "version", KEY_VERSION_ID = "versionID", KEY_MIN_VERSION = "minVersion";
    /** A token's lifetime in seconds that the login reply gives (state key "expireTime"; 3600 unless a test sets it). */
    public static final String KEY_EXPIRE_TIME = "expireTime";

    private final BackEnd be;
    /** One-time codes waiting for use, by msisdn. */
    private final Map<String, Pending> pending = new ConcurrentHashMap<String, Pending>();
    private final AtomicLong nextUserId = new AtomicLong(10000001L);
    private final SecureRandom random = new SecureRandom();

    static final class Pending {
        final String code, random, reqType, password;

        Pending(String code, String random, String reqType, String password) {
            this.code = code;
            this.random = random;
            this.reqType = reqType;
            this.password = password;
        }
    }

    /** A trusted device of an account: id, name (as the client encoded it) and detail. */
    public static final class Device {
        public final String id;
        public volatile String name, detail;

        Device(String id, String name, String detail) {
            this.id = id;
            this.name = name;
            this.detail = detail;
        }
    }

    private AasService(BackEnd be) {
        this.be = be;
    }

    public static void install(BackEnd be) {
        final AasService s = new AasService(be);
        be.put(AREA, "service", s);
        if (be.get(AREA, KEY_VERSION) == null) {
            be.put(AREA, KEY_VERSION, "1.0");
            be.put(AREA, KEY_VERSION_ID, "1");
            be.put(AREA, KEY_MIN_VERSION, "1.0");
        }
        for (String[] c : new String[][] {{"/tellin/login.do", "login"}, {"/tellin/authTokenRefresh.do", "refresh"},
                {"/tellin/logout.do", "logout"}, {"/tellin/getDyncPasswd.do", "dync"},
                {"/tellin/verifyDyncPasswd.do", "verify"}, {"/richlifeApp/devapp/saes_MGFAuth.IAuth", "ose"},
                {"/OUS/webService/checkVersion.action", "version"}, {"/apk/", "apk"}}) {
            final String op = c[1];
            HttpHandler h = new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    try {
                        s.handle(op, ex);
                    } catch (RuntimeException e) {
                        BackEnd.log("aas " + op + " failed: " + e);
                        BackEnd.reply(ex, 500, XML, "");
                    }
                }
            };
            be.http.createContext(c[0], h);
            be.https.createContext(c[0], h);
        }
    }

    /** The account of this msisdn, made as registration would make it (for tests and the start). */
    public static BackEnd.Account createAccount(BackEnd be, String msisdn, String password) {
        AasService s = be.get(AREA, "service");
        return s.create(msisdn, password);
    }

    /** The last one-time code sent to msisdn (what the SMS would carry), or null. */
    public static String lastCode(BackEnd be, String msisdn) {
        AasService s = be.get(AREA, "service");
        Pending p = s.pending.get(msisdn);
        return p == null ? null : p.code;
    }

    /** The trusted devices of an account. */
    @SuppressWarnings("unchecked")
    public static List<Device> devices(BackEnd.Account a) {
        Object l = a.data.get("trustedDevices");
        if (l == null) {
            l = new java.util.concurrent.CopyOnWriteArrayList<Device>();
            a.data.put("trustedDevices", l);
        }
        return (List<Device>) l;
    }

    /** "1" when the account asks for an SMS code on logins from devices it does not trust. */
    public static String authMultiple(BackEnd.Account a) {
        Object f = a.data.get("authMultiple");
        return f == null ? "0" : (String) f;
    }

    private synchronized BackEnd.Account create(String msisdn, String password) {
        BackEnd.Account a = be.accounts.get(msisdn);
        if (a == null) {
            a = new BackEnd.Account(msisdn, password, String.valueOf(nextUserId.getAndIncrement()));
            be.accounts.put(msisdn, a);
            BackEnd.log("aas: account " + msisdn + " created, user id " + a.userId);
        }
        return a;
    }

    private void handle(String op, HttpExchange ex) throws IOException {
        if ("apk".equals(op)) {
            // the package the update check points at; not signed like the installed app
            BackEnd.reply(ex, 200, "application/vnd.android.package-archive", "not a signed package");
            return;
        }
        String req = BackEnd.body(ex);
        String out;
        if ("login".equals(op)) out = login(req, ex);
        else if ("refresh".equals(op)) out = refresh(req);
        else if ("logout".equals(op)) out = logout(req);
        else if ("dync".equals(op)) out = dync(req);
        else if ("verify".equals(op)) out = verify(req);
        else if ("ose".equals(op)) out = ose(req, ex);
        else out = checkVersion(req);
        BackEnd.reply(ex, 200, XML, out);
    }

    private static String ret(String code) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><return>" + code + "</return></root>";
    }

    private String login(String req, HttpExchange ex) {
        String user = tag(req, "user"), rnd = tag(req, "random"), secinfo = tag(req, "secinfo");
        String pintype = tag(req, "pintype"), deviceId = tag(req, "deviceID");
        BackEnd.Account a = user == null ? null : be.accounts.get(user);
        if (a == null) {
            return ret("200059506");
        }
        String version = tag(req, "version");
        if (version != null && compare(version, (String) be.get(AREA, KEY_MIN_VERSION)) < 0) {
            return ret("200049434"); // this client version may no longer log in: forced update
        }
        if ("4".equals(pintype)) {
            // two-step login: secinfo = SHA256(msisdn + SHA256(code) + random)
            Pending p = pending.get(user);
            if (p == null || !"5".equals(p.reqType) || secinfo == null
                    || !(secinfo.equalsIgnoreCase(sha256(user + sha256(p.code) + rnd))
                    || secinfo.equalsIgnoreCase(sha256(user + sha256(p.code).toUpperCase() + rnd)))) {
                return ret("200049441");
            }
            pending.remove(user);
            trust(a, deviceId, deviceName(ex), "");
        } else {
            boolean ok = secinfo != null && (secinfo.equals(a.password)
                    || secinfo.equalsIgnoreCase(sha256(user + sha256(a.password) + rnd))
                    || secinfo.equalsIgnoreCase(sha256(user + sha256(a.password).toUpperCase() + rnd)));
            if (!ok) {
                return ret("200050401");
            }
            if ("1".equals(authMultiple(a)) && find(a, deviceId) == null) {
                return ret("200050428");
            }
            if (find(a, deviceId) == null && deviceId != null) {
                trust(a, deviceId, deviceName(ex), "");
            }
        }
        a.token = UUID.randomUUID().toString().replace("-", "");
        a.loginId = String.valueOf(System.currentTimeMillis());
        String h = "127.0.0.1", http = "http://" + h + ":" + be.httpPort(), https = "https://" + h + ":" + be.httpsPort();
        BackEnd.log("aas: " + user + " logged in");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><return>0</return>"
                + "<userid>" + a.userId + "</userid><loginid>" + a.loginId + "</loginid>"
                + "<token>" + a.token + "</token><user>" + a.msisdn + "</user><expiretime>"
                + (be.get(AREA, KEY_EXPIRE_TIME) != null ? be.get(AREA, KEY_EXPIRE_TIME) : "3600") + "</expiretime>"
                + "<countryCode>+7</countryCode>"
                + "<xmppaddr>" + h + ":" + be.xmppPort() + "</xmppaddr>"
                + "<portalurl>" + http + "</portalurl>"
                + "<cabsrvurl>" + h + ":" + be.httpPort() + "</cabsrvurl>"
                + "<cabsyncmlurl>" + http + "/sync/</cabsyncmlurl>"
                + "<cabhttpurl>" + http + "</cabhttpurl>"
                + "<cabhttpsurl>" + https + "</cabhttpsurl>"
                + "<rifurl>" + http + "/</rifurl>"
                + "<rifhttpsurl>" + https + "/</rifhttpsurl>"
                + "<liveupdateurl>" + http + "</liveupdateurl>"
                + "<snsconnectorurl>" + http + "</snsconnectorurl>"
                + "<snsconnectorhttpsurl>" + https + "</snsconnectorhttpsurl>"
                + "<email4Welcome>welcome@127.0.0.1</email4Welcome><email4MSISDN>10001</email4MSISDN>"
                + "</root>";
    }

    private String refresh(String req) {
        BackEnd.Account a = be.accountByToken(tag(req, "token"));
        if (a == null || !a.userId.equals(tag(req, "userid"))) {
            return ret("200050401");
        }
        a.token = UUID.randomUUID().toString().replace("-", "");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><return>0</return><token>" + a.token + "</token></root>";
    }

    private String logout(String req) {
        BackEnd.Account a = be.accountByToken(tag(req, "token"));
        if (a == null || !a.userId.equals(tag(req, "userid"))) {
            return ret("200050401");
        }
        a.token = null;
        a.loginId = null;
        BackEnd.log("aas: " + a.msisdn + " logged out");
        return ret("0");
    }

    /** Sends a one-time code: reqType 1 registers a new number, 5 is the second step of a login. */
    private String dync(String req) {
        String msisdn = tag(req, "msisdn"), reqType = tag(req, "reqType"), pwd = tag(req, "aaaPasswd");
        if (msisdn == null) {
            return ret("200049103");
        }
        BackEnd.Account a = be.accounts.get(msisdn);
        if ("1".equals(reqType) && a != null) {
            return ret("200059507");
        }
        if ("5".equals(reqType) && (a == null || !a.password.equals(pwd))) {
            return ret("200050401");
        }
        sendCode(msisdn, tag(req, "random"), reqType, pwd);
        return ret("0");
    }

    private String sendCode(String msisdn, String rnd, String reqType, String pwd) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        pending.put(msisdn, new Pending(code, rnd, reqType, pwd));
        BackEnd.log("aas: SMS to " + msisdn + ": verification code " + code);
        return code;
    }

    /** Checks a code: secinfo = upper-case MD5(random + msisdn + code); a registration code makes the account. */
    private String verify(String req) {
        String msisdn = tag(req, "msisdn"), secinfo = tag(req, "secinfo");
        Pending p = msisdn == null ? null : pending.get(msisdn);
        if (p == null) {
            return ret("200049442");
        }
        if (secinfo == null || !secinfo.equalsIgnoreCase(md5(p.random + msisdn + p.code))) {
            return ret("200049441");
        }
        pending.remove(msisdn);
        if ("1".equals(p.reqType)) {
            String pwd = tag(req, "aaaPasswd");
            create(msisdn, pwd != null ? pwd : p.password);
        }
        return ret("0");
    }

    /** The trusted-device requests (root element names the operation), Basic account:token. */
    private String ose(String req, HttpExchange ex) {
        Matcher m = Pattern.compile("<(\\w+)>").matcher(req.replaceFirst("^<\\?xml[^>]*\\?>", ""));
        String root = m.find() ? m.group(1) : "";
        BackEnd.Account a = be.accountByBasicAuth(ex);
        if (a == null || !a.msisdn.equals(tag(req, "account"))) {
            return result(root, "200050401", "");
        }
        if ("getTrustClient".equals(root)) {
            StringBuilder sb = new StringBuilder("<clientList length=\"" + devices(a).size() + "\">");
            for (Device d : devices(a)) {
                sb.append("<trustClientInfo><devID>").append(d.id).append("</devID><devName>").append(d.name)
                        .append("</devName><devDetail>").append(d.detail).append("</devDetail></trustClientInfo>");
            }
            return result(root, "0", sb.append("</clientList>").toString());
        }
        if ("updateTrustClient".equals(root)) {
            for (String info : all(req, "trustClientInfo")) {
                Device d = find(a, tag(info, "devID"));
                if (d == null) {
                    return result(root, "208000404", "");
                }
                d.name = tag(info, "devName");
                d.detail = tag(info, "devDetail");
            }
            return result(root, "0", "");
        }
        if ("delTrustClient".equals(root)) {
            for (String id : all(req, "item")) {
                Device d = find(a, id);
                if (d != null) {
                    devices(a).remove(d);
                }
            }
            return result(root, "0", "");
        }
        if ("getAuthMultipleFlag".equals(root)) {
            return result(root, "0", "<authMultiple>" + authMultiple(a) + "</authMultiple>");
        }
        if ("setAuthMultipleFlag".equals(root)) {
            // switching the SMS check on must be confirmed by a code (verify4Setting)
            if ("1".equals(tag(req, "authMultiple"))) {
                return result(root, "208000401", "");
            }
            a.data.put("authMultiple", "0");
            return result(root, "0", "");
        }
        if ("verify4Setting".equals(root)) {
            if ("0".equals(tag(req, "operation"))) {
                sendCode(a.msisdn, null, "setting", null);
                return result(root, "0", "");
            }
            Pending p = pending.get(a.msisdn);
            if (p == null || !"setting".equals(p.reqType) || !p.code.equals(tag(req, "vcode"))) {
                return result(root, "208000400", "");
            }
            pending.remove(a.msisdn);
            String flag = tag(req, "authMultiple");
            a.data.put("authMultiple", "1".equals(flag) ? "1" : "0");
            String info = tag(req, "clientInfo");
            if (info != null) {
                trust(a, tag(info, "devID"), tag(info, "devName"), tag(info, "devDetail"));
            }
            return result(root, "0", "");
        }
        return result(root, "208000400", "");
    }

    private static String result(String root, String code, String inner) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + "Resp><result resultCode=\"" + code + "\"/>"
                + inner + "</" + root + "Resp>";
    }

    /** Update check: 1 = up to date, 0 = a newer version may be installed, 3 = the running one is no longer allowed. */
    private String checkVersion(String req) {
        Matcher m = Pattern.compile("<rule name=\"Version\">([^<]*)</rule>").matcher(req);
        String running = m.find() ? m.group(1).trim() : "";
        String latest = be.get(AREA, KEY_VERSION), min = be.get(AREA, KEY_MIN_VERSION);
        int status = compare(running, latest) >= 0 ? 1 : compare(running, min) < 0 ? 3 : 0;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><status>")
                .append(status).append("</status>");
        if (status != 1) {
            sb.append("<component><name>AndroidClient</name><versionID>").append((String) be.get(AREA, KEY_VERSION_ID))
                    .append("</versionID><url>http://127.0.0.1:").append(be.httpPort()).append("/apk/</url></component>");
        }
        return sb.append("</root>").toString();
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Device find(BackEnd.Account a, String id) {
        for (Device d : devices(a)) {
            if (d.id.equals(id)) return d;
        }
        return null;
    }

    private void trust(BackEnd.Account a, String id, String name, String detail) {
        if (id == null) return;
        Device d = find(a, id);
        if (d == null) {
            devices(a).add(new Device(id, name == null ? "Android" : name, detail == null ? "" : detail));
        } else if (name != null) {
            d.name = name;
            d.detail = detail == null ? "" : detail;
        }
    }

    /** The device model the login request names in its x-UserAgent header (os|maker and model|os version|app version). */
    private static String deviceName(HttpExchange ex) {
        String ua = ex.getRequestHeaders().getFirst("x-UserAgent");
        String[] parts = ua == null ? new String[0] : ua.split("\\|");
        return parts.length > 1 && !parts[1].trim().isEmpty() ? parts[1].trim() : "Android";
    }

    static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    static List<String> all(String xml, String name) {
        List<String> out = new ArrayList<String>();
        Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        while (m.find()) out.add(m.group(1));
        return out;
    }

    static String sha256(String s) {
        return hex("SHA-256", s);
    }

    static String md5(String s) {
        return hex("MD5", s);
    }

    private static String hex(String alg, String s) {
        try {
            byte[] d = MessageDigest.getInstance(alg).digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
