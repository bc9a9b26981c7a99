/*
 * Holds a map Marker in a public field that the constructor sets.
 */
package com.bradaria.hjcuser.event;

import com.amap.api.maps.model.Marker;

import java.io.Serializable;

public class ChooseLineMarkerEvent implements Serializable {
    public Marker marker;

    public ChooseLineMarkerEvent(Marker marker) {
        this.marker = marker;
    }
}
