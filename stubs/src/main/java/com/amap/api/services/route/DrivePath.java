/*
 * Stand-in for AMap search SDK com.amap.api.services.route.DrivePath: one driving path: its steps,
 * length in metres and duration in seconds.
 */
package com.amap.api.services.route;

import java.util.List;

public class DrivePath {
    private final List<DriveStep> steps;
    private final float distance;
    private final long duration;

    DrivePath(List<DriveStep> steps, float distance, long duration) {
        this.steps = steps;
        this.distance = distance;
        this.duration = duration;
    }

    public List<DriveStep> getSteps() {
        return steps;
    }

    public float getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "DrivePath{" + steps.size() + " steps, " + distance + " m, " + duration + " s}";
    }
}
