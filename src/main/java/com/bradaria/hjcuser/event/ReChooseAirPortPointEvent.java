/*
 * Pairs the boolean isStatr with a Marker, both public fields that the constructor sets.
 */
package com.bradaria.hjcuser.event;

import com.amap.api.maps.model.Marker;

import java.io.Serializable;

public class ReChooseAirPortPointEvent implements Serializable {
    public boolean isStatr;
    public Marker marker;

    public ReChooseAirPortPointEvent(boolean isStatr, Marker marker) {
        this.isStatr = isStatr;
        this.marker = marker;
    }
}
