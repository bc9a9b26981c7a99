/*
 * Stand-in for AMap search SDK com.amap.api.services.route.BusRouteResult. The app plans no such
 * routes, so the stand-in never makes one; the type exists for the listener the app implements.
 */
package com.amap.api.services.route;

public class BusRouteResult {
    private BusRouteResult() {
    }
}
