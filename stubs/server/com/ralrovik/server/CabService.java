/*
 * Back-end replacement, CAB contact area (stand-in, test source only; never part of the app): the user's own
 * profile (GET/PUT /v1/profiles/me), the profiles of friends (GET /v1/profiles/all/friends/v2, POST
 * /v1/profiles/get/multi) and the uploaded address book (POST/PUT /v1/contacts/me, POST
 * /v1/contacts/me/del/multi, DELETE /v1/contacts/me/all). Every call needs Basic base64(userid:token).
 * State is per account in BackEnd.Account.data: the profile JSON as last sent and the contacts by id. A
 * friend is another account whose number is the PrimaryMobile of one of the caller's uploaded contacts. The id
 * lookups (/v1/contacts/ids/me/get/all|multi) answer the local-id/contact-id pairs the SyncML area keeps. The
 * account's contact groups (GET /v1/contactlists/me/all) are the ones held in groups(a), id to name.
 */
package com.ralrovik.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CabService implements HttpHandler {

    private static final String JSON = "application/json;charset=UTF-8";
    private static final String OK = "\"Result\":{\"resultCode\":\"0\"}";
    private static final AtomicLong IDS = new AtomicLong(1000);

    private final BackEnd be;

    private CabService(BackEnd be) {
        this.be = be;
    }

    public static void install(BackEnd be) {
        CabService s = new CabService(be);
        be.http.createContext("/v1/profiles", s);
        be.http.createContext("/v1/contacts", s);
        be.https.createContext("/v1/profiles", s);
        be.https.createContext("/v1/contacts", s);
        be.http.createContext("/v1/contactlists", s);
        be.https.createContext("/v1/contactlists", s);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> contacts(BackEnd.Account a) {
        return (Map<String, String>) a.data.computeIfAbsent("cab.contacts", k -> new LinkedHashMap<String, String>());
    }

    /** The account's contact groups, id (numeric, as the app reads it) to name. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> groups(BackEnd.Account a) {
        return (Map<String, String>) a.data.computeIfAbsent("cab.groups", k -> new LinkedHashMap<String, String>());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        BackEnd.Account a = be.accountByBasicAuth(ex);
        if (a == null) {
            BackEnd.reply(ex, 401, JSON, "{\"Result\":{\"resultCode\":\"200001046\"}}");
            return;
        }
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        String body = BackEnd.body(ex);
        String reply;
        synchronized (a) {
            if (path.equals("/v1/profiles/me") && method.equals("GET")) {
                String p = (String) a.data.get("cab.profile");
                reply = "{" + OK + ",\"PrivateProfile\":" + (p != null ? p : "{\"PrimaryMobile\":\"" + a.msisdn + "\"}") + "}";
            } else if (path.equals("/v1/profiles/me") && method.equals("PUT")) {
                String p = object(body, "PrivateProfile");
                if (p == null) {
                    BackEnd.reply(ex, 400, JSON, "{\"Result\":{\"resultCode\":\"1\"}}");
                    return;
                }
                // the app sends WorkInfo's company under "company"; profiles answer it as "Company"
                a.data.put("cab.profile", p.replace("\"company\":", "\"Company\":"));
                a.data.put("cab.profileTime", String.valueOf(System.currentTimeMillis()));
                reply = "{" + OK + "}";
            } else if (path.startsWith("/v1/profiles/all/friends")) {
                StringBuilder fps = new StringBuilder();
                for (BackEnd.Account f : friends(a)) {
                    fps.append(fps.length() == 0 ? "" : ",").append("{\"ID\":\"").append(f.userId).append("\",\"A\":\"")
                            .append(f.msisdn).append("\",\"N\":\"\",\"PU\":\"\"}");
                }
                reply = "{" + OK + ",\"T\":\"" + System.currentTimeMillis() + "\",\"FPs\":[" + fps + "]}";
            } else if (path.equals("/v1/profiles/get/multi")) {
                StringBuilder list = new StringBuilder();
                for (String acc : strings(body, "AccountIDs|AID")) {
                    BackEnd.Account f = be.accounts.get(acc);
                    if (f != null) {
                        list.append(list.length() == 0 ? "" : ",").append("{\"UserID\":\"").append(f.userId)
                                .append("\",\"Account\":\"").append(f.msisdn).append("\",\"PhotoURL\":\"\",\"Notes\":\"\",\"LastUpdate\":\"")
                                .append(f.data.getOrDefault("cab.profileTime", "0")).append("\"}");
                    }
                }
                reply = "{" + OK + ",\"ProfileList\":[" + list + "]}";
            } else if (path.equals("/v1/contactlists/me/all") && method.equals("GET")) {
                StringBuilder lists = new StringBuilder();
                for (Map.Entry<String, String> g : groups(a).entrySet()) {
                    lists.append(lists.length() == 0 ? "" : ",").append("{\"ContactListID\":\"").append(g.getKey())
                            .append("\",\"ContactList\":{\"Name\":\"").append(g.getValue()).append("\",\"Note\":\"\"}}");
                }
                reply = "{" + OK + ",\"ContactListsVersion\":\"" + groups(a).hashCode() + "\",\"ContactListWithBothIDs\":[" + lists + "]}";
            } else if (path.equals("/v1/contacts/me") && method.equals("POST")) {
                StringBuilder ids = new StringBuilder();
                for (String info : objects(body, "ContactInfo")) {
                    String id = String.valueOf(IDS.incrementAndGet());
                    contacts(a).put(id, info);
                    ids.append(ids.length() == 0 ? "" : ",").append('"').append(id).append('"');
                }
                reply = "{" + OK + ",\"ContactIDs\":[" + ids + "]" + versions(a) + "}";
            } else if (path.equals("/v1/contacts/me") && method.equals("PUT")) {
                List<String> ids = strings(body, "ContactID");
                List<String> infos = objects(body, "ContactInfo");
                for (int i = 0; i < ids.size() && i < infos.size(); i++) {
                    contacts(a).put(ids.get(i), infos.get(i));
                }
                reply = "{" + OK + versions(a) + "}";
            } else if (path.equals("/v1/contacts/me/del/multi")) {
                for (String id : strings(body, "ContactIDs")) {
                    contacts(a).remove(id);
                }
                reply = "{" + OK + versions(a) + "}";
            } else if (path.equals("/v1/contacts/me/all") && method.equals("DELETE")) {
                contacts(a).clear();
                reply = "{" + OK + versions(a) + "}";
            } else if (path.startsWith("/v1/contacts/ids/me/get/")) {
                // the contact ids of the phone's local ids, as the SyncML store mapped them
                List<String> wanted = path.endsWith("/multi") ? strings(body, "LUIDs") : null;
                StringBuilder pairs = new StringBuilder();
                for (Map.Entry<String, Object> e : a.data.entrySet()) {
                    if (!e.getKey().startsWith("ds.luid.")) {
                        continue;
                    }
                    @SuppressWarnings("unchecked")
                    Map<String, String> map = (Map<String, String>) e.getValue();
                    for (Map.Entry<String, String> m : map.entrySet()) {
                        if (wanted == null || wanted.contains(m.getKey())) {
                            pairs.append(pairs.length() == 0 ? "" : ",").append("{\"ContactID\":\"").append(m.getValue())
                                    .append("\",\"LUID\":\"").append(m.getKey()).append("\"}");
                        }
                    }
                }
                reply = "{" + OK + ",\"ContactIDWithLUIDs\":[" + pairs + "]}";
            } else {
                BackEnd.reply(ex, 404, JSON, "{\"Result\":{\"resultCode\":\"404\"}}");
                return;
            }
        }
        BackEnd.reply(ex, 200, JSON, reply);
    }

    private String versions(BackEnd.Account a) {
        String v = String.valueOf(contacts(a).size());
        return ",\"AddrBookVersion\":\"" + v + "\",\"ContactsVersion\":\"" + v + "\",\"ContactListsVersion\":\"" + groups(a).hashCode() + "\"";
    }

    /** Accounts whose number is the PrimaryMobile of one of a's uploaded contacts. */
    private List<BackEnd.Account> friends(BackEnd.Account a) {
        List<BackEnd.Account> list = new ArrayList<BackEnd.Account>();
        for (String info : contacts(a).values()) {
            for (String number : strings(info, "PrimaryMobile")) {
                BackEnd.Account f = be.accounts.get(number);
                if (f != null && f != a && !list.contains(f)) {
                    list.add(f);
                }
            }
        }
        return list;
    }

    /** The JSON object value of the first "key": {...}, or null. */
    static String object(String json, String key) {
        List<String> all = objects(json, key);
        return all.isEmpty() ? null : all.get(0);
    }

    /** Every JSON object value of "key": {...}, in order. */
    static List<String> objects(String json, String key) {
        List<String> out = new ArrayList<String>();
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\\{").matcher(json);
        while (m.find()) {
            int start = m.end() - 1;
            int depth = 0;
            boolean str = false;
            for (int i = start; i < json.length(); i++) {
                char c = json.charAt(i);
                if (str) {
                    if (c == '\\') {
                        i++;
                    } else if (c == '"') {
                        str = false;
                    }
                } else if (c == '"') {
                    str = true;
                } else if (c == '{') {
                    depth++;
                } else if (c == '}' && --depth == 0) {
                    out.add(json.substring(start, i + 1));
                    break;
                }
            }
        }
        return out;
    }

    /** Every string (or number) value under the keys (a regex alternative), array values included. */
    static List<String> strings(String json, String keys) {
        List<String> out = new ArrayList<String>();
        Matcher m = Pattern.compile("\"(?:" + keys + ")\"\\s*:\\s*(\\[[^\\]]*\\]|\"(?:[^\"\\\\]|\\\\.)*\"|[0-9]+)").matcher(json);
        while (m.find()) {
            Matcher v = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"|([0-9]+)").matcher(m.group(1));
            while (v.find()) {
                out.add(v.group(1) != null ? v.group(1) : v.group(2));
            }
        }
        return out;
    }
}
