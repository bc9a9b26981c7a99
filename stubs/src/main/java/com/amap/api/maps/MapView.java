/*
 * Stand-in for AMap 3D map SDK com.amap.api.maps.MapView: the map's view, usable in layouts as
 * <com.amap.api.maps.MapView>. It draws nothing (an empty FrameLayout); it hands out its AMap and
 * forwards the activity lifecycle calls to it. The camera is kept across onSaveInstanceState and
 * onCreate.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
    private static final String CAMERA_KEY = "com.amap.api.maps.MapView.camera";

    private AMap map;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AMap getMap() {
        if (map == null) map = new AMap(this);
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        CameraPosition restored = null;
        double[] saved = savedInstanceState != null ? savedInstanceState.getDoubleArray(CAMERA_KEY) : null;
        if (saved != null && saved.length == 5) {
            restored = new CameraPosition(new LatLng(saved[0], saved[1]), (float) saved[2], (float) saved[3], (float) saved[4]);
        }
        getMap().onViewCreated(restored);
    }

    public void onResume() {
        getMap().onViewResumed();
    }

    public void onPause() {
        getMap().onViewPaused();
    }

    public void onDestroy() {
        getMap().onViewDestroyed();
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) return;
        CameraPosition camera = getMap().getCameraPosition();
        outState.putDoubleArray(CAMERA_KEY, new double[]{camera.target.latitude, camera.target.longitude,
                camera.zoom, camera.tilt, camera.bearing});
    }
}
