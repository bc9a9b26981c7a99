/*
 * Holds the Marker given at construction in a public, writable field.
 */
package com.bradaria.hjcuser.event;

import com.amap.api.maps.model.Marker;

import java.io.Serializable;

public class MarkerDragEvent implements Serializable {
    public Marker marker;

    public MarkerDragEvent(Marker marker) {
        this.marker = marker;
    }
}
