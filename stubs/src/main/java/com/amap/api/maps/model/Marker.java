/*
 * Stand-in for AMap 3D map SDK com.amap.api.maps.model.Marker: a point shown on the map. The
 * stand-in map draws nothing; the marker keeps what the code sets (position, icon, title, the
 * attached object, rotation, visibility) and remove() takes it off the map (it is then hidden).
 */
package com.amap.api.maps.model;

public final class Marker {
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private float zIndex;
    private boolean draggable;
    private boolean visible = true;
    private boolean removed;
    private Object object;
    private float rotateAngle;

    /** A marker made from its options (AMap.addMarker); null options give an empty marker. */
    public Marker(MarkerOptions options) {
        if (options != null) {
            position = options.position;
            icon = options.icon;
            title = options.title;
            zIndex = options.zIndex;
            draggable = options.draggable;
        }
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible && !removed;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public void remove() {
        removed = true;
        visible = false;
    }

    @Override
    public String toString() {
        return "Marker{position=" + position + ", title=" + title + ", icon=" + icon + ", visible=" + visible
                + ", object=" + object + (removed ? ", removed" : "") + "}";
    }
}
