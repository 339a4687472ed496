/*
 * Back-end replacement (stand-in, test source only; never part of the app): one small program on the JDK alone
 * that replaces the app's servers (AAS, portal, OSE/RMC, CAB and SyncML, SNS proxy, XMPP, places) on 127.0.0.1.
 * This file is the skeleton: the listeners, the accounts the AAS area creates, and small helpers. Each service
 * area lives in its own file with a static install(BackEnd) that this class calls when the area is present.
 */
package com.ralrovik.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackEnd {
    static final String[] AREAS = {"AasService", "CabService", "SyncMlService", "OseService", "RmcService",
            "SnsService", "XmppServer", "PlacesService"};
    static final String STORE_PASS = "changeit";
    static final File KEYSTORE = new File("target/backend-keystore.p12");
    static final File TRUSTSTORE = new File("target/backend-truststore.p12");

    /** An account of the sign-in service; the other areas find a caller by its token or user id. */
    public static final class Account {
        public final String msisdn;
        public volatile String password;
        public final String userId;
        public volatile String token;
        public volatile String loginId;
        public final Map<String, Object> data = new ConcurrentHashMap<String, Object>();

        public Account(String msisdn, String password, String userId) {
            this.msisdn = msisdn;
            this.password = password;
            this.userId = userId;
        }
    }

    public final HttpServer http;
    public final HttpsServer https;
    public final ServerSocket xmpp;
    public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final Map<String, Object> state = new ConcurrentHashMap<String, Object>();

    static {
        trustOwnCertificate();
    }

    private BackEnd() throws Exception {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        https = HttpsServer.create(new InetSocketAddress(lo, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        http.setExecutor(Executors.newCachedThreadPool());
        https.setExecutor(Executors.newCachedThreadPool());
        xmpp = new ServerSocket(0, 50, lo);
    }

    /** Starts the listeners on free ports of 127.0.0.1 and installs every area present. */
    public static BackEnd start() throws Exception {
        BackEnd be = new BackEnd();
        for (String area : AREAS) {
            Class<?> c;
            try {
                c = Class.forName("com.ralrovik.server." + area);
            } catch (ClassNotFoundException absent) {
                continue;
            }
            c.getMethod("install", BackEnd.class).invoke(null, be);
        }
        be.http.start();
        be.https.start();
        log("back end on 127.0.0.1: http " + be.httpPort() + ", https " + be.httpsPort() + ", xmpp " + be.xmppPort());
        return be;
    }

    public int httpPort() { return http.getAddress().getPort(); }
    public int httpsPort() { return https.getAddress().getPort(); }
    public int xmppPort() { return xmpp.getLocalPort(); }

    public void stop() {
        http.stop(0);
        https.stop(0);
        try {
            xmpp.close();
        } catch (IOException ignored) {
        }
    }

    public Account accountByToken(String token) {
        for (Account a : accounts.values()) {
            if (token != null && token.equals(a.token)) return a;
        }
        return null;
    }

    /** The caller of a request sent with "Authorization: Basic base64(user:token)", or null. */
    public Account accountByBasicAuth(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.startsWith("Basic ")) return null;
        String[] pair = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        if (pair.length < 2) return null;
        Account a = accountByToken(pair[1]);
        return a != null && (pair[0].equals(a.userId) || pair[0].equals(a.msisdn)) ? a : null;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String area, String key) { return (T) state.get(area + "/" + key); }

    public void put(String area, String key, Object value) { state.put(area + "/" + key, value); }

    /** The request body as UTF-8 text, gunzipped when it was sent with Content-Encoding: gzip. */
    public static String body(HttpExchange ex) throws IOException {
        return new String(bytes(ex), StandardCharsets.UTF_8);
    }

    /** The request body's bytes as sent (gunzipped), for bodies that carry files. */
    public static byte[] bytes(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void reply(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /** The stand-in's log: what a real service would send out of band (an SMS code, say) is written here. */
    public static void log(String line) {
        System.out.println("[back end] " + line);
    }

    /** A key pair and certificate for 127.0.0.1, made once with the JDK's keytool; the JVM trusts it. */
    private static synchronized void trustOwnCertificate() {
        KEYSTORE.getParentFile().mkdirs();
        try (java.nio.channels.FileChannel lock = java.nio.channels.FileChannel.open(new File("target/backend.lock").toPath(),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.WRITE);
                java.nio.channels.FileLock held = lock.lock()) {
            if (!KEYSTORE.exists() || !TRUSTSTORE.exists()) {
                KEYSTORE.delete();
                TRUSTSTORE.delete();
                String keytool = System.getProperty("java.home") + "/bin/keytool";
                File cer = new File("target/backend.cer");
                run(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                        "-keystore", KEYSTORE.getPath(), "-storepass", STORE_PASS, "-keypass", STORE_PASS);
                run(keytool, "-exportcert", "-alias", "backend", "-keystore", KEYSTORE.getPath(), "-storepass", STORE_PASS,
                        "-file", cer.getPath());
                run(keytool, "-importcert", "-noprompt", "-alias", "backend", "-file", cer.getPath(), "-storetype", "PKCS12",
                        "-keystore", TRUSTSTORE.getPath(), "-storepass", STORE_PASS);
            }
            System.setProperty("javax.net.ssl.trustStore", TRUSTSTORE.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASS);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        } catch (Exception e) {
            throw new IllegalStateException("back end certificate", e);
        }
    }

    private static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd) + ": " + out);
    }

    private static SSLContext serverContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEYSTORE)) {
            ks.load(in, STORE_PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
