/*
 * Stand-in for AMap search SDK com.amap.api.services.route.DriveStep: one step of a driving path,
 * with the line it follows.
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveStep {
    private final List<LatLonPoint> polyline;
    private final float distance;
    private final float duration;

    DriveStep(List<LatLonPoint> polyline, float distance, float duration) {
        this.polyline = polyline;
        this.distance = distance;
        this.duration = duration;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    @Override
    public String toString() {
        return "DriveStep{" + polyline + ", " + distance + " m, " + duration + " s}";
    }
}
