/*
 * Stand-in for AMap 3D map SDK com.amap.api.maps.model.MyLocationStyle: how the map shows and
 * follows the device's own position (the location dot). The type decides whether the map locates
 * once or keeps locating, and whether it moves the camera to the position; see AMap.
 */
package com.amap.api.maps.model;

public final class MyLocationStyle {
    /** Keeps locating, turns the dot with the device, does not move the camera. */
    public static final int LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER = 5;

    private int myLocationType = 4;
    private long interval = 2000;
    private boolean showMyLocation = true;
    private BitmapDescriptor myLocationIcon;
    private int strokeColor;
    private int radiusFillColor;

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    public int getMyLocationType() {
        return myLocationType;
    }

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        this.showMyLocation = show;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.myLocationIcon = icon;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }

    @Override
    public String toString() {
        return "MyLocationStyle{type=" + myLocationType + ", interval=" + interval + ", show=" + showMyLocation
                + ", icon=" + myLocationIcon + ", stroke=#" + Integer.toHexString(strokeColor) + ", fill=#"
                + Integer.toHexString(radiusFillColor) + "}";
    }
}
