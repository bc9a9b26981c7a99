/*
 * Holds a DriveRouteResult from the map route search services in a public field.
 */
package com.bradaria.hjcuser.event;

import com.amap.api.services.route.DriveRouteResult;

public class OnDriveRouteResultEvent {
    public DriveRouteResult result;

    public OnDriveRouteResultEvent(DriveRouteResult result) {
        this.result = result;
    }
}
