/*
 * Back-end replacement, places area (stand-in, test source only; never part of the app): the Google Places
 * search that the location screen asks (GET /maps/api/place/search/json on the HTTPS listener). It holds the
 * places a test adds (add) and answers those within `radius` metres of `location` ("lat,lng"), and whose name
 * holds `name` (any case) when given, as Places JSON: status OK with results (geometry.location, name,
 * vicinity, types), ZERO_RESULTS when none match, REQUEST_DENIED without a key, INVALID_REQUEST without a
 * location or radius.
 */
package com.ralrovik.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PlacesService implements HttpHandler {

    private static final class Place {
        final String name, vicinity, types;
        final double lat, lng;

        Place(String name, String vicinity, double lat, double lng, String types) {
            this.name = name;
            this.vicinity = vicinity;
            this.lat = lat;
            this.lng = lng;
            this.types = types;
        }
    }

    private final List<Place> places = new CopyOnWriteArrayList<Place>();

    public static void install(BackEnd be) {
        PlacesService s = new PlacesService();
        be.put("places", "service", s);
        be.https.createContext("/maps/api/place/search/json", s);
    }

    /** Adds a place that searches can find; types are Places type names such as "store". */
    public static void add(BackEnd be, String name, String vicinity, double lat, double lng, String... types) {
        StringBuilder t = new StringBuilder();
        for (String type : types) t.append(t.length() == 0 ? "" : ",").append(json(type));
        PlacesService s = be.get("places", "service");
        s.places.add(new Place(name, vicinity, lat, lng, t.toString()));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String status;
        StringBuilder results = new StringBuilder();
        if (q.get("key") == null || q.get("key").isEmpty()) {
            status = "REQUEST_DENIED";
        } else if (q.get("location") == null || q.get("radius") == null || q.get("location").split(",").length != 2) {
            status = "INVALID_REQUEST";
        } else {
            String[] at = q.get("location").split(",");
            double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]);
            double radius = Double.parseDouble(q.get("radius"));
            String name = q.get("name") == null ? null : q.get("name").toLowerCase(Locale.ROOT);
            for (Place p : places) {
                if (metres(lat, lng, p.lat, p.lng) > radius) continue;
                if (name != null && !p.name.toLowerCase(Locale.ROOT).contains(name)) continue;
                results.append(results.length() == 0 ? "" : ",").append("{\"geometry\":{\"location\":{\"lat\":")
                        .append(p.lat).append(",\"lng\":").append(p.lng).append("}},\"name\":").append(json(p.name))
                        .append(",\"vicinity\":").append(json(p.vicinity)).append(",\"types\":[").append(p.types).append("]}");
            }
            status = results.length() == 0 ? "ZERO_RESULTS" : "OK";
        }
        BackEnd.reply(ex, 200, "application/json; charset=UTF-8",
                "{\"results\":[" + results + "],\"status\":\"" + status + "\"}");
    }

    /** The great-circle distance in metres. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
