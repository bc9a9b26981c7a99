/*
 * Stand-in for AMap 3D map SDK com.amap.api.maps.model.Circle: a circle on the map. It keeps its
 * centre and radius, answers whether a point lies inside (great-circle distance), and remove()
 * takes it off the map.
 */
package com.amap.api.maps.model;

public final class Circle {
    private static final double EARTH_RADIUS_M = 6371008.8;

    private final LatLng center;
    private final double radius;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;
    private boolean visible = true;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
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

    public boolean contains(LatLng point) {
        if (point == null || center == null) return false;
        double p1 = Math.toRadians(center.latitude), p2 = Math.toRadians(point.latitude);
        double dp = p2 - p1, dl = Math.toRadians(point.longitude - center.longitude);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        double metres = 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
        return metres <= radius;
    }

    @Override
    public String toString() {
        return "Circle{center=" + center + ", radius=" + radius + "m, strokeWidth=" + strokeWidth + ", stroke=#"
                + Integer.toHexString(strokeColor) + ", fill=#" + Integer.toHexString(fillColor) + ", visible=" + visible + "}";
    }
}
