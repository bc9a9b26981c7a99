/*
 * Holds a CameraPosition just like CameraChangeFinishEvent, so only the class type tells the two
 * apart.
 */
package com.bradaria.hjcuser.event;

import com.amap.api.maps.model.CameraPosition;

public class CameraChangeFlyingEvent {
    public CameraPosition cameraPosition;

    public CameraChangeFlyingEvent(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }
}
