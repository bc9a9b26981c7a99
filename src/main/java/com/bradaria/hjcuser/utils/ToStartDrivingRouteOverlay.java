package com.bradaria.hjcuser.utils;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.route.DrivePath;

/**
 * Draws the leg from the user's position to the chosen station as a light blue line. Its ends are
 * already marked on the map (the location dot and the chosen station's marker), so it adds no
 * markers.
 */
public class ToStartDrivingRouteOverlay extends RouteOverlay {
    private static final int ROUTE_COLOR = 0xFF8FB8FF;
    private static final float ROUTE_WIDTH = 12F;

    private final DrivePath drivePath;

    public ToStartDrivingRouteOverlay(Context context, AMap aMap, DrivePath drivePath) {
        super(context, aMap);
        this.drivePath = drivePath;
    }

    @Override
    public void addToMap() {
        addLine(pathPoints(drivePath, null, null), ROUTE_COLOR, ROUTE_WIDTH);
    }
}
