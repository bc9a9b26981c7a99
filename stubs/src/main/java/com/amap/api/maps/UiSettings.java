/*
 * Stand-in for AMap 3D map SDK com.amap.api.maps.UiSettings: which controls and gestures the map
 * offers. The stand-in map draws no controls and takes no gestures; it keeps the settings.
 */
package com.amap.api.maps;

/**
 * Each setter only stores its flag or logo position, which callers read back through the getters
 * and AMap's toString; unlike the AMap SDK, where these settings show controls and enable gestures
 * on the drawn map, changing them here affects nothing else.
 */
public final class UiSettings {
    private boolean scaleControlsEnabled;
    private boolean zoomControlsEnabled = true;
    private boolean compassEnabled;
    private boolean myLocationButtonEnabled;
    private int logoPosition = AMapOptions.LOGO_POSITION_BOTTOM_LEFT;
    private boolean scrollGesturesEnabled = true;
    private boolean zoomGesturesEnabled = true;
    private boolean tiltGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;

    UiSettings() {
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setLogoPosition(int position) {
        logoPosition = position;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public boolean isTiltGesturesEnabled() {
        return tiltGesturesEnabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    @Override
    public String toString() {
        return "UiSettings{scale=" + scaleControlsEnabled + ", zoomControls=" + zoomControlsEnabled + ", compass="
                + compassEnabled + ", myLocationButton=" + myLocationButtonEnabled + ", logo=" + logoPosition
                + ", gestures scroll/zoom/tilt/rotate=" + scrollGesturesEnabled + "/" + zoomGesturesEnabled + "/"
                + tiltGesturesEnabled + "/" + rotateGesturesEnabled + "}";
    }
}
