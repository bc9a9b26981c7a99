/*
 * Stand-in for AMap location SDK com.amap.api.location.AMapLocationClient: the device's position.
 * The position comes from the Java system property amap.location = "lat,lon[,city,adcode]"
 * (default: Changchun 43.8285,125.3245, 长春市, adcode 220104); without city and adcode they are
 * those of the nearest known place within 50 km. After startLocation() the first fix goes to the
 * listener on the main thread at once, then one every interval unless the option locates once,
 * until stopLocation(). A property that is not of that form gives fixes with error code 13.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapPlaces;

public class AMapLocationClient {
    /** The system property holding the device position. */
    private static final String LOCATION_PROPERTY = "amap.location";

    private static final int ERROR_LOCATE_FAILED = 13;
    private static final double PLACE_RANGE_M = 1000;
    private static final double CITY_RANGE_M = 50000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable nextFix = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            AMapLocation location = locate(option.isNeedAddress());
            if (option.isOnceLocation() || option.isOnceLocationLatest()) {
                started = false;
            } else {
                mainHandler.postDelayed(this, Math.max(1000, option.getInterval()));
            }
            if (listener != null) listener.onLocationChanged(location);
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option != null ? option : new AMapLocationClientOption();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        mainHandler.removeCallbacks(nextFix);
        started = true;
        mainHandler.post(nextFix);
    }

    public void stopLocation() {
        started = false;
        mainHandler.removeCallbacks(nextFix);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation locate(boolean needAddress) {
        AMapLocation location = new AMapLocation("gps");
        location.setTime(System.currentTimeMillis());
        String setting = System.getProperty(LOCATION_PROPERTY, "43.8285,125.3245,长春市,220104").trim();
        String[] parts = setting.split("\\s*,\\s*");
        double lat, lon;
        try {
            if (parts.length != 2 && parts.length != 4) throw new NumberFormatException(setting);
            lat = Double.parseDouble(parts[0]);
            lon = Double.parseDouble(parts[1]);
        } catch (NumberFormatException e) {
            location.errorCode = ERROR_LOCATE_FAILED;
            location.errorInfo = "定位失败: " + LOCATION_PROPERTY + " is not lat,lon[,city,adcode]: " + setting;
            location.locationType = 0;
            putExtras(location);
            return location;
        }
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(10F);
        putExtras(location);
        if (!needAddress) return location;

        AMapPlaces.Place nearest = AMapPlaces.nearest(lat, lon);
        double metres = AMapPlaces.distance(lat, lon, nearest.latitude, nearest.longitude);
        if (parts.length == 4) {
            location.city = parts[2];
            location.adCode = parts[3];
        } else if (metres <= CITY_RANGE_M) {
            location.city = nearest.city;
            location.adCode = nearest.adcode;
        }
        location.province = AMapPlaces.province(location.adCode);
        location.district = AMapPlaces.district(location.adCode);
        if (metres <= PLACE_RANGE_M && nearest.adcode.equals(location.adCode)) {
            location.address = location.province + nearest.address + "靠近" + nearest.name;
            location.description = "在" + nearest.name + "附近";
        } else {
            location.address = location.province + location.city + location.district;
        }
        return location;
    }

    /** The result also travels in the extras, as the map's location layer reads it. */
    private static void putExtras(AMapLocation location) {
        Bundle extras = new Bundle();
        extras.putInt("errorCode", location.errorCode);
        extras.putString("errorInfo", location.errorInfo);
        extras.putInt("locationType", location.locationType);
        location.setExtras(extras);
    }
}
