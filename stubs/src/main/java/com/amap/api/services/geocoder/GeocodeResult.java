/*
 * Stand-in for AMap search SDK com.amap.api.services.geocoder.GeocodeResult: the answer to a
 * forward geocode (address to coordinate). The app never asks for one, so the stand-in never
 * makes one; the type exists for the listener the app implements.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
    private GeocodeResult() {
    }
}
