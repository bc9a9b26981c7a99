/*
 * Stand-in for AMap 3D map SDK com.amap.api.maps.CameraUpdate: a camera change made by
 * CameraUpdateFactory, applied by AMap.moveCamera / animateCamera. Bounds and pixel scrolls are
 * worked out in Web Mercator with 256-pixel tiles, as the map's own projection; zoom stays in
 * AMap's range 3-20.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Carries one of five kinds of camera change as plain fields, and works out the new CameraPosition
 * only when AMap applies it, using the camera of that moment.
 */
public final class CameraUpdate {
    static final float MIN_ZOOM = 3F;
    static final float MAX_ZOOM = 20F;
    private static final double TILE = 256;

    enum Kind { ZOOM_TO, POSITION, BOUNDS, BOUNDS_IN_BOX, SCROLL_BY }

    private final Kind kind;
    private float zoom;
    private CameraPosition position;
    private LatLngBounds bounds;
    private int width, height, padding;
    private float xPixel, yPixel;

    private CameraUpdate(Kind kind) {
        this.kind = kind;
    }

    static CameraUpdate zoomTo(float zoom) {
        CameraUpdate u = new CameraUpdate(Kind.ZOOM_TO);
        u.zoom = zoom;
        return u;
    }

    static CameraUpdate position(CameraPosition position) {
        CameraUpdate u = new CameraUpdate(Kind.POSITION);
        u.position = position;
        return u;
    }

    static CameraUpdate bounds(LatLngBounds bounds, int width, int height, int padding, boolean inBox) {
        CameraUpdate u = new CameraUpdate(inBox ? Kind.BOUNDS_IN_BOX : Kind.BOUNDS);
        u.bounds = bounds;
        u.width = width;
        u.height = height;
        u.padding = padding;
        return u;
    }

    static CameraUpdate scrollBy(float xPixel, float yPixel) {
        CameraUpdate u = new CameraUpdate(Kind.SCROLL_BY);
        u.xPixel = xPixel;
        u.yPixel = yPixel;
        return u;
    }

    /** The camera after this change, from the current camera and the size of the map view. */
    CameraPosition apply(CameraPosition current, int viewWidth, int viewHeight) {
        switch (kind) {
            case ZOOM_TO:
                return new CameraPosition(current.target, clampZoom(zoom), current.tilt, current.bearing);
            case POSITION:
                return new CameraPosition(position.target, clampZoom(position.zoom), position.tilt, position.bearing);
            case BOUNDS:
                return fit(current, viewWidth, viewHeight);
            case BOUNDS_IN_BOX:
                return fit(current, width, height);
            // Scrolls along the Mercator axes whatever the camera's bearing, unlike AMap, whose
            // pixel scroll follows the rotated screen. For example, at zoom 10 the world is 262144
            // pixels wide, so an xPixel of 256 moves the target 0.3515625 degrees east.
            default: {
                double world = TILE * Math.pow(2, current.zoom);
                double x = mercatorX(current.target.longitude) * world + xPixel;
                double y = mercatorY(current.target.latitude) * world + yPixel;
                return new CameraPosition(new LatLng(latitude(y / world), longitude(x / world)), current.zoom,
                        current.tilt, current.bearing);
            }
        }
    }

    private CameraPosition fit(CameraPosition current, int boxWidth, int boxHeight) {
        double west = mercatorX(bounds.southwest.longitude), east = mercatorX(bounds.northeast.longitude);
        double north = mercatorY(bounds.northeast.latitude), south = mercatorY(bounds.southwest.latitude);
        double usableWidth = Math.max(1, boxWidth - 2 * padding), usableHeight = Math.max(1, boxHeight - 2 * padding);
        double fitZoom = MAX_ZOOM;
        if (east - west > 0) fitZoom = Math.min(fitZoom, log2(usableWidth / (TILE * (east - west))));
        if (south - north > 0) fitZoom = Math.min(fitZoom, log2(usableHeight / (TILE * (south - north))));
        LatLng centre = new LatLng(latitude((north + south) / 2), longitude((west + east) / 2));
        return new CameraPosition(centre, clampZoom((float) fitZoom), current.tilt, current.bearing);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private static double longitude(double x) {
        return x * 360 - 180;
    }

    private static double latitude(double y) {
        return 90 - 360 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI;
    }
}
