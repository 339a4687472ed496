/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), a renderer of a Google service that no
 * registry serves: it keeps the points, overlays and zoom that the app hands it and draws no map.
 */
package com.google.android.maps;

import android.graphics.Point;

/** Plain equirectangular projection around the view's centre: 256 pixels span the world at zoom 1. */
public class Projection {
    private final MapView view;

    Projection(MapView view) {
        this.view = view;
    }

    private double pixelsPerDegree() { return 256.0 * (1 << (view.zoom - 1)) / 360.0; }

    public Point toPixels(GeoPoint in, Point out) {
        if (out == null) out = new Point();
        out.x = view.getWidth() / 2 + (int) ((in.getLongitudeE6() - view.center.getLongitudeE6()) / 1E6 * pixelsPerDegree());
        out.y = view.getHeight() / 2 - (int) ((in.getLatitudeE6() - view.center.getLatitudeE6()) / 1E6 * pixelsPerDegree());
        return out;
    }

    public float metersToEquatorPixels(float meters) {
        return (float) (meters / 111320.0 * pixelsPerDegree());
    }
}
