/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), a renderer of a Google service that no
 * registry serves: it keeps the points, overlays and zoom that the app hands it and draws no map.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
