package com.bradaria.hjcuser.utils;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.bradaria.hjcuser.bean.StationListResultBean;

import java.util.List;

/**
 * Draws a line's driving route: the path as a blue line and one marker per station, the first
 * green (start), the last red (end), the others azure. Each station marker carries its
 * StationListBean as the marker's object and the station name as its title, so a tap on it picks
 * the station. Without stations, the start, end and waypoints get the markers.
 */
public class DrivingRouteOverlay extends RouteOverlay {
    private static final int ROUTE_COLOR = 0xFF537EDC;
    private static final float ROUTE_WIDTH = 18F;

    private final DrivePath drivePath;
    private final LatLonPoint start;
    private final LatLonPoint target;
    private final List<LatLonPoint> throughPointList;
    private final List<StationListResultBean.StationListBean> stationInfoList;

    public DrivingRouteOverlay(Context context, AMap aMap, DrivePath drivePath, LatLonPoint start, LatLonPoint target,
                               List<LatLonPoint> throughPointList,
                               List<StationListResultBean.StationListBean> stationInfoList) {
        super(context, aMap);
        this.drivePath = drivePath;
        this.start = start;
        this.target = target;
        this.throughPointList = throughPointList;
        this.stationInfoList = stationInfoList;
    }

    @Override
    public void addToMap() {
        addLine(pathPoints(drivePath, start, target), ROUTE_COLOR, ROUTE_WIDTH);
        if (stationInfoList != null && !stationInfoList.isEmpty()) {
            int last = stationInfoList.size() - 1;
            for (int i = 0; i <= last; i++) {
                StationListResultBean.StationListBean station = stationInfoList.get(i);
                LatLng position = stationPosition(station);
                if (position == null) {
                    continue;
                }
                float hue = i == 0 ? BitmapDescriptorFactory.HUE_GREEN
                        : i == last ? BitmapDescriptorFactory.HUE_RED : BitmapDescriptorFactory.HUE_AZURE;
                addMarker(position, hue, station.getName(), station);
            }
            return;
        }
        if (start != null) {
            addMarker(toLatLng(start), BitmapDescriptorFactory.HUE_GREEN, "起点", null);
        }
        if (throughPointList != null) {
            for (LatLonPoint point : throughPointList) {
                addMarker(toLatLng(point), BitmapDescriptorFactory.HUE_AZURE, "途经点", null);
            }
        }
        if (target != null) {
            addMarker(toLatLng(target), BitmapDescriptorFactory.HUE_RED, "终点", null);
        }
    }

    private static LatLng stationPosition(StationListResultBean.StationListBean station) {
        try {
            return new LatLng(Double.parseDouble(station.getLat()), Double.parseDouble(station.getLon()));
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }
}
