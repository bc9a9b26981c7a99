/*
 * Holds an AMapLocation in a public field that the constructor sets.
 */
package com.bradaria.hjcuser.event;

import com.amap.api.location.AMapLocation;

public class LocationSuccseEvent {
    public AMapLocation location;

    public LocationSuccseEvent(AMapLocation location) {
        this.location = location;
    }
}
