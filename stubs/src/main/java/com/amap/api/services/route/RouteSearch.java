/*
 * Stand-in for AMap search SDK com.amap.api.services.route.RouteSearch: route planning. Only
 * driving is asked for. Instead of AMap's servers it computes the path start -> waypoints (in
 * order) -> end, one step per leg (legs of zero length dropped), with great-circle distances in
 * metres and a duration from an average speed of 40 km/h. calculateDriveRouteAsyn delivers the
 * result to the listener on the main thread, as the SDK does.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.AMapPlaces;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Computes the driving result at once inside calculateDriveRouteAsyn, then posts it with its code
 * to whichever listener is set when the main thread runs the post.
 */
public class RouteSearch {
    /** Driving strategy: AMap's default (fastest). */
    public static final int DRIVING_SINGLE_DEFAULT = 0;

    private static final double AVERAGE_SPEED_M_PER_S = 40000.0 / 3600.0;

    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        final DriveRouteResult result = drive(query);
        final int code = result != null ? AMapException.CODE_AMAP_SUCCESS : AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onDriveRouteSearched(result, code);
            }
        });
    }

    /**
     * Unlike AMap's service, this ignores mode, avoidPolygons and avoidRoad, and each step is a
     * straight two-point line rather than a course along roads.
     */
    private static DriveRouteResult drive(DriveRouteQuery query) {
        if (query == null || query.fromAndTo == null || query.fromAndTo.from == null || query.fromAndTo.to == null) {
            return null;
        }
        List<LatLonPoint> points = new ArrayList<>();
        points.add(query.fromAndTo.from);
        if (query.passedByPoints != null) points.addAll(query.passedByPoints);
        points.add(query.fromAndTo.to);
        List<DriveStep> steps = new ArrayList<>();
        double distance = 0;
        for (int i = 1; i < points.size(); i++) {
            LatLonPoint a = points.get(i - 1), b = points.get(i);
            double metres = AMapPlaces.distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
            // Legs under 1 m add no step, not just legs of zero length.
            if (metres < 1) continue;
            List<LatLonPoint> line = new ArrayList<>();
            line.add(a);
            line.add(b);
            steps.add(new DriveStep(line, (float) metres, (float) (metres / AVERAGE_SPEED_M_PER_S)));
            distance += metres;
        }
        DrivePath path = new DrivePath(steps, (float) distance, Math.round(distance / AVERAGE_SPEED_M_PER_S));
        return new DriveRouteResult(query, Collections.singletonList(path), query.fromAndTo.from, query.fromAndTo.to);
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        @Override
        public String toString() {
            return from + " -> " + to;
        }
    }

    public static class DriveRouteQuery {
        final FromAndTo fromAndTo;
        final int mode;
        final List<LatLonPoint> passedByPoints;
        final List<List<LatLonPoint>> avoidPolygons;
        final String avoidRoad;

        /** start and end, driving strategy, waypoints (may be null), areas and road to avoid. */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
            this.passedByPoints = passedByPoints == null ? null : new ArrayList<>(passedByPoints);
            this.avoidPolygons = avoidPolygons;
            this.avoidRoad = avoidRoad;
        }

        @Override
        public String toString() {
            return "DriveRouteQuery{" + fromAndTo + ", mode=" + mode + ", via=" + passedByPoints + ", avoid="
                    + avoidPolygons + "/" + avoidRoad + "}";
        }
    }
}
