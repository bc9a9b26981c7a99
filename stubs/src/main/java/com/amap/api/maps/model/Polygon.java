/*
 * Stand-in for AMap 3D map SDK com.amap.api.maps.model.Polygon: an area on the map. It keeps its
 * outline, answers whether a point lies inside it, and remove() takes it off the map.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<LatLng> points;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;
    private boolean visible = true;

    public Polygon(PolygonOptions options) {
        points = new ArrayList<>(options.points);
        strokeWidth = options.strokeWidth;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
    }

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        visible = false;
    }

    /** Whether the point lies inside the outline (even-odd rule on latitude/longitude). */
    public boolean contains(LatLng point) {
        if (point == null || points.size() < 3) return false;
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            LatLng a = points.get(i), b = points.get(j);
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)) {
                double lonAtLat = a.longitude + (point.latitude - a.latitude) * (b.longitude - a.longitude)
                        / (b.latitude - a.latitude);
                if (point.longitude < lonAtLat) inside = !inside;
            }
        }
        return inside;
    }

    @Override
    public String toString() {
        return "Polygon{" + points.size() + " points, strokeWidth=" + strokeWidth + ", stroke=#"
                + Integer.toHexString(strokeColor) + ", fill=#" + Integer.toHexString(fillColor) + ", visible=" + visible + "}";
    }
}
