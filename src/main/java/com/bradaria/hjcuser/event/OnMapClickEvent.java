/*
 * Holds a LatLng in the public field clickPostion; the constructor sets it, but it stays writable.
 */
package com.bradaria.hjcuser.event;

import com.amap.api.maps.model.LatLng;

import java.io.Serializable;

public class OnMapClickEvent implements Serializable {
    public LatLng clickPostion;

    public OnMapClickEvent(LatLng clickPostion) {
        this.clickPostion = clickPostion;
    }

}
