/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), an analytics service: it keeps
 * what it is handed and sends nothing.
 */
package com.google.analytics.tracking.android;

public class Fields {
    public static final String SCREEN_NAME = "&cd";
}
