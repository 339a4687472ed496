/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), an analytics service: it keeps
 * what it is handed and sends nothing.
 */
package com.google.analytics.tracking.android;

public class Log {
    public static void i(String msg) {
        android.util.Log.i("GAV3", msg);
    }
}
