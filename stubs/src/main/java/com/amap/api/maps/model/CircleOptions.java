/*
 * Stand-in for AMap 3D map SDK com.amap.api.maps.model.CircleOptions: the centre, radius (metres)
 * and look of a circle added with AMap.addCircle.
 */
package com.amap.api.maps.model;

public final class CircleOptions {
    LatLng center;
    double radius;
    float strokeWidth = 10F;
    int strokeColor = 0xFF000000;
    int fillColor = 0;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }
}
