/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), a renderer of a Google service that no
 * registry serves: it keeps the points, overlays and zoom that the app hands it and draws no map.
 */
package com.google.android.maps;

public class MapController {
    private final MapView view;

    MapController(MapView view) {
        this.view = view;
    }

    public int setZoom(int zoomLevel) {
        view.zoom = Math.max(1, Math.min(21, zoomLevel));
        return view.zoom;
    }

    public void animateTo(GeoPoint point) {
        view.center = point;
        view.invalidate();
    }
}
