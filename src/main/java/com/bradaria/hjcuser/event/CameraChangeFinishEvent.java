/*
 * Holds a map CameraPosition in a public, writable field set by the constructor.
 */
package com.bradaria.hjcuser.event;

import com.amap.api.maps.model.CameraPosition;

public class CameraChangeFinishEvent {
    public CameraPosition cameraPosition;

    public CameraChangeFinishEvent(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }
}
