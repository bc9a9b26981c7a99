/*
 * Stand-in for AMap 3D map SDK com.amap.api.maps.model.MarkerOptions: what a marker added with
 * AMap.addMarker starts with.
 */
package com.amap.api.maps.model;

/**
 * Fluent setters fill package-private fields that the Marker constructor copies; fields left unset
 * keep Java defaults.
 */
public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    String title;
    float zIndex;
    boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
