package com.bradaria.hjcuser.newversion.immediateOrder.utils;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.bradaria.hjcuser.utils.RouteOverlay;

import java.util.List;

/**
 * Draws the route of an immediate order (GMapControler). The start is the pick-up point, a green
 * marker titled "从这里上车" (GMapControler gives that title its own info window). The end depends
 * on the order status: 1 (driver on the way; the route ends at the driver) gets an orange driver
 * marker, 2 (user walking to the pick-up point; the route ends at the user, shown by the location
 * dot) gets none, any other status a red end marker. Waypoints get azure markers while node icons
 * are visible. The line is blue, or green when colourful (the stand-in has no traffic data, so a
 * colourful line shows the whole route as clear).
 */
public class DrivingRouteOverlay2 extends RouteOverlay {
    private static final int STATUS_DRIVER_COMING = 1;
    private static final int STATUS_USER_TO_PICKUP = 2;
    private static final int PLAIN_COLOR = 0xFF537EDC;
    private static final int CLEAR_TRAFFIC_COLOR = 0xFF1AAD19;

    private final DrivePath drivePath;
    private final LatLonPoint start;
    private final LatLonPoint target;
    private final List<LatLonPoint> throughPoints;
    private int currentStatus;
    private boolean nodeIconVisible = true;
    private boolean colorfulLine;
    private float routeWidth = 18F;

    public DrivingRouteOverlay2(Context context, AMap aMap, DrivePath drivePath, LatLonPoint start, LatLonPoint target,
                                List<LatLonPoint> throughPoints) {
        super(context, aMap);
        this.drivePath = drivePath;
        this.start = start;
        this.target = target;
        this.throughPoints = throughPoints;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public void setNodeIconVisibility(boolean visible) {
        this.nodeIconVisible = visible;
    }

    public void setIsColorfulline(boolean colorful) {
        this.colorfulLine = colorful;
    }

    public void setRouteWidth(float width) {
        this.routeWidth = width;
    }

    @Override
    public void addToMap() {
        addLine(pathPoints(drivePath, start, target), colorfulLine ? CLEAR_TRAFFIC_COLOR : PLAIN_COLOR, routeWidth);
        if (start != null) {
            addMarker(toLatLng(start), BitmapDescriptorFactory.HUE_GREEN, "从这里上车", null);
        }
        if (nodeIconVisible && throughPoints != null) {
            for (LatLonPoint point : throughPoints) {
                addMarker(toLatLng(point), BitmapDescriptorFactory.HUE_AZURE, "途经点", null);
            }
        }
        if (target != null) {
            if (currentStatus == STATUS_DRIVER_COMING) {
                addMarker(toLatLng(target), BitmapDescriptorFactory.HUE_ORANGE, "司机位置", null);
            } else if (currentStatus != STATUS_USER_TO_PICKUP) {
                addMarker(toLatLng(target), BitmapDescriptorFactory.HUE_RED, "终点", null);
            }
        }
    }
}
