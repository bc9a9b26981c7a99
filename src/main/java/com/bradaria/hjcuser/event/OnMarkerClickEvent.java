/*
 * Holds a Marker in a public field; unlike the other marker events, it is not Serializable.
 */
package com.bradaria.hjcuser.event;

import com.amap.api.maps.model.Marker;

public class OnMarkerClickEvent{
    public Marker marker;

    public OnMarkerClickEvent(Marker marker) {
        this.marker = marker;
    }

}
