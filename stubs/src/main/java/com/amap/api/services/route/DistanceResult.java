/*
 * Stand-in for AMap search SDK com.amap.api.services.route.DistanceResult: one distance per origin
 * of the query.
 */
package com.amap.api.services.route;

import java.util.List;

public class DistanceResult {
    private final List<DistanceItem> distanceResults;

    DistanceResult(List<DistanceItem> distanceResults) {
        this.distanceResults = distanceResults;
    }

    public List<DistanceItem> getDistanceResults() {
        return distanceResults;
    }

    @Override
    public String toString() {
        return "DistanceResult" + distanceResults;
    }
}
