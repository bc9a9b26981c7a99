/*
 * Stand-in for AMap search SDK com.amap.api.services.geocoder.RegeocodeResult: the answer to a
 * reverse-geocode request.
 */
package com.amap.api.services.geocoder;

/**
 * Keeps the query only for toString, whereas the SDK's class also returns it through
 * getRegeocodeQuery.
 */
public class RegeocodeResult {
    private final RegeocodeQuery query;
    private final RegeocodeAddress regeocodeAddress;

    RegeocodeResult(RegeocodeQuery query, RegeocodeAddress regeocodeAddress) {
        this.query = query;
        this.regeocodeAddress = regeocodeAddress;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return regeocodeAddress;
    }

    @Override
    public String toString() {
        return "RegeocodeResult{" + query + " -> " + regeocodeAddress + "}";
    }
}
