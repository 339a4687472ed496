/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), an analytics service: it keeps
 * what it is handed and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public synchronized Tracker getTracker(String trackingId) {
        Tracker t = trackers.get(trackingId);
        if (t == null) trackers.put(trackingId, t = new Tracker());
        return t;
    }
}
