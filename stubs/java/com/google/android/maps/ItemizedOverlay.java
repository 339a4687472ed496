/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), a renderer of a Google service that no
 * registry serves: it keeps the points, overlays and zoom that the app hands it and draws no map.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    protected static Drawable boundCenterBottom(Drawable d) {
        if (d != null) d.setBounds(-d.getIntrinsicWidth() / 2, -d.getIntrinsicHeight(), d.getIntrinsicWidth() / 2, 0);
        return d;
    }

    protected static Drawable boundCenter(Drawable d) {
        if (d != null) d.setBounds(-d.getIntrinsicWidth() / 2, -d.getIntrinsicHeight() / 2, d.getIntrinsicWidth() / 2,
                d.getIntrinsicHeight() / 2);
        return d;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) items.add(createItem(i));
    }

    public Item getItem(int position) { return items.get(position); }

    protected boolean onTap(int index) {
        return false;
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        for (int i = 0; i < items.size(); i++) {
            GeoPoint q = items.get(i).getPoint();
            if (q.getLatitudeE6() == p.getLatitudeE6() && q.getLongitudeE6() == p.getLongitudeE6()) return onTap(i);
        }
        return false;
    }
}
