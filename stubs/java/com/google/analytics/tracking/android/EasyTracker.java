/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), an analytics service: it keeps
 * what it is handed and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {
    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) instance = new EasyTracker();
        return instance;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
