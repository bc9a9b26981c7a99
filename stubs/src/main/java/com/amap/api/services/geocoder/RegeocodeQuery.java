/*
 * Stand-in for AMap search SDK com.amap.api.services.geocoder.RegeocodeQuery: a reverse-geocode
 * request: the point, the radius in metres to list POIs within, and the coordinate system.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;
    final float radius;
    final String latLonType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }

    @Override
    public String toString() {
        return "RegeocodeQuery{" + point + ", radius=" + radius + ", type=" + latLonType + "}";
    }
}
