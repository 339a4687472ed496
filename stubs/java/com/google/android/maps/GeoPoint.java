/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), a renderer of a Google service that no
 * registry serves: it keeps the points, overlays and zoom that the app hands it and draws no map.
 */
package com.google.android.maps;

public class GeoPoint {
    private final int latitudeE6;
    private final int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() { return latitudeE6; }

    public int getLongitudeE6() { return longitudeE6; }
}
