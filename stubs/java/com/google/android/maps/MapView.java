/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), a renderer of a Google service that no
 * registry serves: it keeps the points, overlays and zoom that the app hands it and draws no map.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    GeoPoint center = new GeoPoint(0, 0);
    int zoom = 1;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() { return controller; }

    public List<Overlay> getOverlays() { return overlays; }

    public void setBuiltInZoomControls(boolean on) {
    }

    public void setSatellite(boolean on) {
    }

    public Projection getProjection() { return new Projection(this); }
}
