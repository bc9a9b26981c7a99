/*
 * Stand-in for AMap 3D map SDK com.amap.api.maps.model.BitmapDescriptor: the image of a marker,
 * location dot or line texture. The stand-in map draws nothing, so it only records where the image
 * comes from (a drawable resource id, or the default pin of a hue).
 */
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;
    private final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    @Override
    public String toString() {
        return resourceId != 0 ? "BitmapDescriptor{resource=0x" + Integer.toHexString(resourceId) + "}"
                : "BitmapDescriptor{defaultMarker hue=" + hue + "}";
    }
}
