/*
 * Stand-in for AMap search SDK com.amap.api.services.geocoder.GeocodeSearch: reverse geocoding
 * (coordinate to address). It answers from the stand-in place list (AMapPlaces) instead of AMap's
 * servers: the address is that of the nearest place (with its province; only the province, city
 * and district when no place lies within 1000 m), and the POIs are the places within the query's
 * radius, each with its distance in metres. getFromLocationAsyn delivers the result to the listener
 * on the main thread, as the SDK does.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.AMapPlaces;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    /** Coordinates in AMap's (GCJ-02) system. */
    public static final String AMAP = "autonavi";

    private static final double ADDRESS_RANGE_M = 1000;

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final RegeocodeResult result = regeocode(query);
        final int code = result != null ? AMapException.CODE_AMAP_SUCCESS : AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onRegeocodeSearched(result, code);
            }
        });
    }

    private static RegeocodeResult regeocode(RegeocodeQuery query) {
        if (query == null || query.point == null) return null;
        double lat = query.point.getLatitude(), lon = query.point.getLongitude();
        AMapPlaces.Place nearest = AMapPlaces.nearest(lat, lon);
        String province = AMapPlaces.province(nearest.adcode);
        String formatAddress;
        if (AMapPlaces.distance(lat, lon, nearest.latitude, nearest.longitude) <= ADDRESS_RANGE_M) {
            formatAddress = province + nearest.address;
        } else {
            formatAddress = province + nearest.city + AMapPlaces.district(nearest.adcode);
        }
        List<PoiItem> pois = new ArrayList<>();
        List<AMapPlaces.Place> all = AMapPlaces.all();
        for (int i = 0; i < all.size(); i++) {
            AMapPlaces.Place place = all.get(i);
            double metres = AMapPlaces.distance(lat, lon, place.latitude, place.longitude);
            if (metres <= query.radius) {
                PoiItem item = new PoiItem("B" + i, new LatLonPoint(place.latitude, place.longitude), place.name, place.address);
                item.setDistance((int) Math.round(metres));
                pois.add(item);
            }
        }
        return new RegeocodeResult(query, new RegeocodeAddress(formatAddress, pois));
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
