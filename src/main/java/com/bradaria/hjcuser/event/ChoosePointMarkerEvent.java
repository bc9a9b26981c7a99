/*
 * Holds a map Marker in a public field, the same shape as ChooseLineMarkerEvent.
 */
package com.bradaria.hjcuser.event;

import com.amap.api.maps.model.Marker;

import java.io.Serializable;

public class ChoosePointMarkerEvent implements Serializable {
    public Marker marker;

    public ChoosePointMarkerEvent(Marker marker) {
        this.marker = marker;
    }
}
