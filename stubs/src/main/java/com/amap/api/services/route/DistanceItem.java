/*
 * Stand-in for AMap search SDK com.amap.api.services.route.DistanceItem: the distance (metres) and
 * duration (seconds) from one origin to the destination.
 */
package com.amap.api.services.route;

public class DistanceItem {
    private final float distance;
    private final float duration;

    DistanceItem(float distance, float duration) {
        this.distance = distance;
        this.duration = duration;
    }

    public float getDistance() {
        return distance;
    }

    @Override
    public String toString() {
        return distance + " m/" + duration + " s";
    }
}
