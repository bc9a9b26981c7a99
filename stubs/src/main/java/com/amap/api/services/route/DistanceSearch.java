/*
 * Stand-in for AMap search SDK com.amap.api.services.route.DistanceSearch: distances from each
 * origin to one destination. Instead of AMap's servers it computes great-circle distances in
 * metres (durations from an average speed of 40 km/h). calculateRouteDistanceAsyn computes with
 * the query as it is at the call and delivers to the listener set at delivery time, on the main
 * thread, as the SDK does.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.AMapPlaces;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class DistanceSearch {
    /** Distance along the driving route. */
    public static final int TYPE_DRIVING_DISTANCE = 1;

    private static final double AVERAGE_SPEED_M_PER_S = 40000.0 / 3600.0;

    private OnDistanceSearchListener listener;

    public DistanceSearch(Context context) {
    }

    public void setDistanceSearchListener(OnDistanceSearchListener listener) {
        this.listener = listener;
    }

    public void calculateRouteDistanceAsyn(DistanceQuery query) {
        final DistanceResult result = calculate(query);
        final int code = result != null ? AMapException.CODE_AMAP_SUCCESS : AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onDistanceSearched(result, code);
            }
        });
    }

    private static DistanceResult calculate(DistanceQuery query) {
        if (query == null || query.destination == null || query.origins == null || query.origins.isEmpty()) return null;
        List<DistanceItem> items = new ArrayList<>();
        for (LatLonPoint origin : query.origins) {
            if (origin == null) return null;
            double metres = AMapPlaces.distance(origin.getLatitude(), origin.getLongitude(),
                    query.destination.getLatitude(), query.destination.getLongitude());
            items.add(new DistanceItem((float) metres, (float) (metres / AVERAGE_SPEED_M_PER_S)));
        }
        return new DistanceResult(items);
    }

    public interface OnDistanceSearchListener {
        void onDistanceSearched(DistanceResult result, int errorCode);
    }

    public static class DistanceQuery {
        private List<LatLonPoint> origins;
        private LatLonPoint destination;
        private int type = TYPE_DRIVING_DISTANCE;

        public void setOrigins(List<LatLonPoint> origins) {
            this.origins = origins;
        }

        public void setDestination(LatLonPoint destination) {
            this.destination = destination;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "DistanceQuery{" + origins + " -> " + destination + ", type=" + type + "}";
        }
    }
}
