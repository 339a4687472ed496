/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), an analytics service: it keeps
 * what it is handed and sends nothing.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * set is private here, so only the factories fill a map, while Google Analytics v3 MapBuilder lets
 * callers set fields.
 */
public class MapBuilder {
    private final Map<String, String> map = new HashMap<String, String>();

    private MapBuilder set(String key, Object value) {
        map.put(key, value == null ? null : String.valueOf(value));
        return this;
    }

    public static MapBuilder createAppView() {
        return new MapBuilder().set("&t", "appview");
    }

    public static MapBuilder createTiming(String category, Long interval, String name, String label) {
        return new MapBuilder().set("&t", "timing").set("&utc", category).set("&utt", interval).set("&utv", name)
                .set("&utl", label);
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action).set("&el", label)
                .set("&ev", value);
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(map);
    }
}
