package com.bradaria.hjcuser.utils;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Common part of the route overlays (DrivingRouteOverlay, ToStartDrivingRouteOverlay,
 * DrivingRouteOverlay2): keeps the markers and lines an overlay put on the map, so removeFromMap()
 * can take them off again and zoomToSpan() can fit the camera to them.
 */
public abstract class RouteOverlay {
    /** Pixels kept free around the route when the camera is fitted to it. */
    private static final int SPAN_PADDING = 100;

    protected final Context context;
    protected final AMap aMap;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> lines = new ArrayList<>();
    private final List<LatLng> spanPoints = new ArrayList<>();

    protected RouteOverlay(Context context, AMap aMap) {
        this.context = context;
        this.aMap = aMap;
    }

    /** Puts the route on the map. Call removeFromMap() first when it may already be there. */
    public abstract void addToMap();

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        for (Polyline line : lines) {
            line.remove();
        }
        markers.clear();
        lines.clear();
        spanPoints.clear();
    }

    /** Moves the camera so that everything the overlay shows is in view. */
    public void zoomToSpan() {
        if (spanPoints.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : spanPoints) {
            builder.include(point);
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), SPAN_PADDING));
    }

    protected Marker addMarker(LatLng position, float hue, String title, Object object) {
        Marker marker = aMap.addMarker(new MarkerOptions().position(position)
                .icon(BitmapDescriptorFactory.defaultMarker(hue)).title(title));
        marker.setObject(object);
        markers.add(marker);
        spanPoints.add(position);
        return marker;
    }

    protected void addLine(List<LatLng> points, int color, float width) {
        if (points.size() < 2) {
            return;
        }
        lines.add(aMap.addPolyline(new PolylineOptions().addAll(points).color(color).width(width)));
        spanPoints.addAll(points);
    }

    /** The path's points in order, from start (if given) through every step to end (if given). */
    protected static List<LatLng> pathPoints(DrivePath path, LatLonPoint start, LatLonPoint end) {
        List<LatLng> points = new ArrayList<>();
        addPoint(points, start);
        if (path != null && path.getSteps() != null) {
            for (DriveStep step : path.getSteps()) {
                if (step.getPolyline() == null) {
                    continue;
                }
                for (LatLonPoint point : step.getPolyline()) {
                    addPoint(points, point);
                }
            }
        }
        addPoint(points, end);
        return points;
    }

    private static void addPoint(List<LatLng> points, LatLonPoint point) {
        if (point == null) {
            return;
        }
        LatLng latLng = toLatLng(point);
        if (points.isEmpty() || !points.get(points.size() - 1).equals(latLng)) {
            points.add(latLng);
        }
    }

    protected static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
