/*
 * Stand-in for AMap 3D map SDK com.amap.api.maps.AMap: the map of a MapView. It draws nothing: it
 * keeps the camera, the markers, lines, areas and circles the code adds (remove() on each takes it
 * off), the settings, and fires the listeners the code sets, on the main thread:
 * - map loaded: once, after the MapView is created or resumed;
 * - camera change and camera change finish: when code moves the camera (moveCamera right after,
 *   animateCamera when its duration has passed; a new move cancels a running animation, whose
 *   callback then gets onCancel, otherwise onFinish);
 * - my-location change: while my-location is enabled and the view is resumed, with fixes of the
 *   device (AMapLocationClient); location types 0 and 1 locate once, the others keep locating at
 *   the style's interval; types 1-4 also move the camera to the position;
 * - marker click: when performMarkerClick(marker) is called (in place of a tap); unless the click
 *   listener consumes it, the info window adapter is asked for the marker's window.
 */
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    /** Old-style location type: locate once and move the camera there. */
    public static final int LOCATION_TYPE_LOCATE = 1;

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.90923, 116.397428), 10F, 0F, 0F);
    private Runnable runningAnimation;
    private CancelableCallback runningCallback;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();

    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean buildingsShown = true;
    private boolean mapTextShown = true;

    private boolean myLocationEnabled;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private AMapLocationClient myLocationClient;
    private boolean myLocationRunning;
    private Location myLocation;

    private boolean loadScheduled;
    private boolean loaded;
    private boolean resumed;
    private boolean destroyed;

    private OnMapLoadedListener onMapLoadedListener;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMarkerClickListener onMarkerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnPOIClickListener onPOIClickListener;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    // ---- lifecycle, forwarded by MapView

    void onViewCreated(CameraPosition restored) {
        if (restored != null) cameraPosition = restored;
        scheduleLoad();
    }

    void onViewResumed() {
        resumed = true;
        scheduleLoad();
        updateMyLocation(false);
    }

    void onViewPaused() {
        resumed = false;
        updateMyLocation(false);
    }

    void onViewDestroyed() {
        destroyed = true;
        resumed = false;
        updateMyLocation(false);
        if (myLocationClient != null) myLocationClient.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        runningAnimation = null;
        runningCallback = null;
    }

    private void scheduleLoad() {
        if (loadScheduled || destroyed) return;
        loadScheduled = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (onMapLoadedListener != null) onMapLoadedListener.onMapLoaded();
                updateMyLocation(false);
            }
        });
    }

    // ---- camera

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        final CameraPosition target = apply(update);
        cameraPosition = target;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fireCameraChanged(target);
            }
        });
    }

    /** Moves the camera when durationMs has passed; callback (may be null) hears how it ended. */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        cancelAnimation();
        final CameraPosition target = apply(update);
        runningCallback = callback;
        runningAnimation = new Runnable() {
            @Override
            public void run() {
                CancelableCallback finished = runningCallback;
                runningAnimation = null;
                runningCallback = null;
                cameraPosition = target;
                fireCameraChanged(target);
                if (finished != null) finished.onFinish();
            }
        };
        mainHandler.postDelayed(runningAnimation, Math.max(0, durationMs));
    }

    private void cancelAnimation() {
        if (runningAnimation == null) return;
        mainHandler.removeCallbacks(runningAnimation);
        CancelableCallback cancelled = runningCallback;
        runningAnimation = null;
        runningCallback = null;
        if (cancelled != null) cancelled.onCancel();
    }

    private CameraPosition apply(CameraUpdate update) {
        int width = mapView.getWidth(), height = mapView.getHeight();
        if (width <= 0 || height <= 0) {
            DisplayMetrics metrics = mapView.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        return update.apply(cameraPosition, width, height);
    }

    private void fireCameraChanged(CameraPosition position) {
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(position);
            onCameraChangeListener.onCameraChangeFinish(position);
        }
    }

    // ---- objects on the map

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    /**
     * Stand-in for a tap on a marker: fires the marker click listener and, unless it returns true,
     * asks the info window adapter for the marker's window. Returns whether the listener consumed
     * the click. Hidden or removed markers take no clicks.
     */
    public boolean performMarkerClick(Marker marker) {
        if (marker == null || !marker.isVisible()) return false;
        boolean consumed = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
        if (!consumed && infoWindowAdapter != null && infoWindowAdapter.getInfoWindow(marker) == null) {
            infoWindowAdapter.getInfoContents(marker);
        }
        return consumed;
    }

    // ---- my location

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateMyLocation(false);
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style != null ? style : new MyLocationStyle();
        updateMyLocation(true);
    }

    /** Old-style location type, as MyLocationStyle.myLocationType. */
    public void setMyLocationType(int type) {
        myLocationStyle.myLocationType(type);
        updateMyLocation(true);
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    private void updateMyLocation(boolean restart) {
        boolean wanted = myLocationEnabled && loaded && resumed && !destroyed;
        if (myLocationRunning && (!wanted || restart)) {
            myLocationClient.stopLocation();
            myLocationRunning = false;
        }
        if (wanted && !myLocationRunning) {
            if (myLocationClient == null) {
                myLocationClient = new AMapLocationClient(mapView.getContext());
                myLocationClient.setLocationListener(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation location) {
                        onMyLocation(location);
                    }
                });
            }
            int type = myLocationStyle.getMyLocationType();
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setOnceLocation(type <= 1);
            option.setInterval(myLocationStyle.getInterval());
            myLocationClient.setLocationOption(option);
            myLocationClient.startLocation();
            myLocationRunning = true;
        }
    }

    private void onMyLocation(AMapLocation location) {
        myLocation = location;
        int type = myLocationStyle.getMyLocationType();
        if (location.getErrorCode() == 0 && type >= 1 && type <= 4) {
            moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    new LatLng(location.getLatitude(), location.getLongitude()), cameraPosition.zoom,
                    cameraPosition.tilt, cameraPosition.bearing)));
        }
        if (onMyLocationChangeListener != null) onMyLocationChangeListener.onMyLocationChange(location);
    }

    // ---- settings and listeners

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void showBuildings(boolean show) {
        buildingsShown = show;
    }

    public void showMapText(boolean show) {
        mapTextShown = show;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        onMapLoadedListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnPOIClickListener(OnPOIClickListener listener) {
        onPOIClickListener = listener;
    }

    @Override
    public String toString() {
        return "AMap{" + cameraPosition + ", loaded=" + loaded + ", type=" + mapType + ", traffic=" + trafficEnabled
                + ", buildings=" + buildingsShown + ", text=" + mapTextShown + ", myLocation=" + myLocationEnabled + " "
                + myLocationStyle + " at " + myLocation + ", " + uiSettings + ", markers=" + markers + ", polylines="
                + polylines + ", polygons=" + polygons + ", circles=" + circles + ", click listeners: map="
                + onMapClickListener + ", long=" + onMapLongClickListener + ", poi=" + onPOIClickListener + "}";
    }

    // ---- listener types

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    /** Taps on the map; the stand-in takes no taps, so it never fires. */
    public interface OnMapClickListener {
    }

    /** Long presses on the map; the stand-in takes no presses, so it never fires. */
    public interface OnMapLongClickListener {
    }

    /** Taps on the map's own POIs; the stand-in takes no taps, so it never fires. */
    public interface OnPOIClickListener {
    }
}
