/*
 * Stand-in for AMap 3D map SDK com.amap.api.maps.model.Polyline: a line on the map. It keeps its
 * points and look; remove() takes it off the map.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final BitmapDescriptor customTexture;
    private boolean removed;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
        customTexture = options.customTexture;
    }

    public void remove() {
        removed = true;
    }

    @Override
    public String toString() {
        return "Polyline{" + points.size() + " points, width=" + width + ", color=#" + Integer.toHexString(color)
                + (customTexture != null ? ", texture=" + customTexture : "") + (removed ? ", removed" : "") + "}";
    }
}
