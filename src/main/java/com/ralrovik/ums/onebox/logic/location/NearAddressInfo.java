/*
 * Mutable holder of one search result's coordinates, name and vicinity, plus a selected flag.
 */
package com.ralrovik.ums.onebox.logic.location;

/**
 * A nearby place from the places search.
 */
public class NearAddressInfo {

    /**
     * Both coordinates are doubles and read 0.0 until they are set.
     */
    private double lat;
    private double lng;
    private String name;
    private String vicinity;
    /**
     * False by default; only the setter changes it, and nothing from the search sets it.
     */
    private boolean selected;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVicinity() {
        return vicinity;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
