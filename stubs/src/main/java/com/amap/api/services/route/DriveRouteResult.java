/*
 * Stand-in for AMap search SDK com.amap.api.services.route.DriveRouteResult: the answer to a
 * driving route query: its paths, start and end, and the query itself.
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveRouteResult {
    private final RouteSearch.DriveRouteQuery driveQuery;
    private final List<DrivePath> paths;
    private final LatLonPoint startPos;
    private final LatLonPoint targetPos;

    DriveRouteResult(RouteSearch.DriveRouteQuery driveQuery, List<DrivePath> paths, LatLonPoint startPos, LatLonPoint targetPos) {
        this.driveQuery = driveQuery;
        this.paths = paths;
        this.startPos = startPos;
        this.targetPos = targetPos;
    }

    public RouteSearch.DriveRouteQuery getDriveQuery() {
        return driveQuery;
    }

    public List<DrivePath> getPaths() {
        return paths;
    }

    public LatLonPoint getStartPos() {
        return startPos;
    }

    public LatLonPoint getTargetPos() {
        return targetPos;
    }

    @Override
    public String toString() {
        return "DriveRouteResult{" + paths + "}";
    }
}
