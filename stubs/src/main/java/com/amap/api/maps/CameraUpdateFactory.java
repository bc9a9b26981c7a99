/*
 * Stand-in for AMap 3D map SDK com.amap.api.maps.CameraUpdateFactory: makes the camera changes the
 * app asks for (see CameraUpdate for how they are worked out).
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(float zoom) {
        return CameraUpdate.zoomTo(zoom);
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return CameraUpdate.position(position);
    }

    /** Fits the bounds into the map view, keeping padding pixels free on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return CameraUpdate.bounds(bounds, 0, 0, padding, false);
    }

    /** Fits the bounds into a width x height pixel box around the centre, with padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return CameraUpdate.bounds(bounds, width, height, padding, true);
    }

    /** Moves the centre by the given pixels (right and down are positive). */
    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return CameraUpdate.scrollBy(xPixel, yPixel);
    }
}
