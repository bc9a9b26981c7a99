/*
 * Stand-in for AMap 3D map SDK com.amap.api.maps.AMapOptions: the constant the app passes for the
 * position of the AMap logo.
 */
package com.amap.api.maps;

public final class AMapOptions {
    public static final int LOGO_POSITION_BOTTOM_LEFT = 0;

    private AMapOptions() {
    }
}
