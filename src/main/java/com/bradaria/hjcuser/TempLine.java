/*
 * Holds fixed map geometry and draws it onto an AMap map. The constructor fills two lists: station
 * points kept public for callers, and the ring of vertices that drawChaoYangPolygon uses. Both
 * draw methods follow the same pattern. Each takes the map and the shape returned by the previous
 * call, and removes that shape if it is still shown. It then adds a fresh shape with the same
 * translucent blue styling and returns it, so the caller can pass it back next time.
 */
package com.bradaria.hjcuser;

import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;

public class TempLine {
    /**
     * drawJCCircle uses point_airport as its centre; this class never reads the other static
     * points.
     */
    public static LatLng point_changchun = new LatLng(43.828511, 125.324517);
    public static LatLng point_chaoyang = new LatLng(42.66149, 126.06589);
    public static LatLng point_airport = new LatLng(43.986807, 125.678301);

    public static LatLng line_changchun_center = new LatLng(43.886532, 125.324249);

    /**
     * Eight station points kept in insertion order, stored as LatLonPoint from the search services
     * package rather than the map LatLng type.
     */
    public ArrayList<LatLonPoint> routeStation = new ArrayList<>();
    ArrayList<LatLng> chaoyangPolygonPointList = new ArrayList<>();

    public TempLine() {
        // The list is a fresh field here, so clearing it has no effect. The vertices below are
        // added in ring order, and the polygon draws its outline in that order.
        chaoyangPolygonPointList.clear();
        routeStation.add(new LatLonPoint(43.919498, 125.317207));
        routeStation.add(new LatLonPoint(43.909199, 125.321072));
        routeStation.add(new LatLonPoint(43.908133, 125.325423));
        routeStation.add(new LatLonPoint(43.904854, 125.329367));
        routeStation.add(new LatLonPoint(43.894124, 125.332265));
        routeStation.add(new LatLonPoint(43.864740, 125.325207));
        routeStation.add(new LatLonPoint(43.828370, 125.325905));
        routeStation.add(new LatLonPoint(43.808039, 125.363658));

        chaoyangPolygonPointList.add(new LatLng(42.774911, 126.050047));
        chaoyangPolygonPointList.add(new LatLng(42.761806, 126.030134));
        chaoyangPolygonPointList.add(new LatLng(42.749706, 126.015028));
        chaoyangPolygonPointList.add(new LatLng(42.724994, 125.999921));
        chaoyangPolygonPointList.add(new LatLng(42.711877, 125.988248));
        chaoyangPolygonPointList.add(new LatLng(42.691188, 125.984129));
        chaoyangPolygonPointList.add(new LatLng(42.664433, 125.999921));
        chaoyangPolygonPointList.add(new LatLng(42.654839, 126.025327));
        chaoyangPolygonPointList.add(new LatLng(42.640193, 126.032883));
        chaoyangPolygonPointList.add(new LatLng(42.626553, 126.028074));
        chaoyangPolygonPointList.add(new LatLng(42.608363, 126.018461));
        chaoyangPolygonPointList.add(new LatLng(42.597749, 126.014684));
        chaoyangPolygonPointList.add(new LatLng(42.585364, 126.020521));
        chaoyangPolygonPointList.add(new LatLng(42.583089, 126.033567));
        chaoyangPolygonPointList.add(new LatLng(42.580814, 126.051077));
        chaoyangPolygonPointList.add(new LatLng(42.590167, 126.082662));
        chaoyangPolygonPointList.add(new LatLng(42.604825, 126.100858));
        chaoyangPolygonPointList.add(new LatLng(42.612254, 126.114248));
        chaoyangPolygonPointList.add(new LatLng(42.625391, 126.136221));
        chaoyangPolygonPointList.add(new LatLng(42.637516, 126.145147));
        chaoyangPolygonPointList.add(new LatLng(42.650143, 126.150643));
        chaoyangPolygonPointList.add(new LatLng(42.675389, 126.149953));
        chaoyangPolygonPointList.add(new LatLng(42.703149, 126.137594));
        chaoyangPolygonPointList.add(new LatLng(42.725851, 126.109441));
        chaoyangPolygonPointList.add(new LatLng(42.747033, 126.092275));
        chaoyangPolygonPointList.add(new LatLng(42.763167, 126.071676));
        chaoyangPolygonPointList.add(new LatLng(42.774256, 126.046957));
    }

    /**
     * A previous polygon is removed only when it is non-null and visible. Keep the returned
     * polygon and pass it back on the next call so repeated draws do not stack shapes.
     */
    public Polygon drawChaoYangPolygon(AMap aMap, Polygon polygon) {
        if (polygon != null && polygon.isVisible()) {
            polygon.remove();
        }
        PolygonOptions polygonOption = new PolygonOptions();
        polygonOption.addAll(chaoyangPolygonPointList);
        // Alpha 50 of 255 for the stroke and 30 of 255 for the fill draw the same blue at roughly
        // 20% and 12% opacity, so the map underneath stays readable.
        polygonOption.strokeWidth(5)
                .strokeColor(Color.argb(50, 56, 153, 250))
                .fillColor(Color.argb(30, 56, 153, 250));
        return aMap.addPolygon(polygonOption);
    }


    public Circle drawJCCircle(AMap aMap, Circle jcCircle) {
        if (jcCircle != null && jcCircle.isVisible()) {
            jcCircle.remove();
        }
        CircleOptions circleOptions = new CircleOptions();
        // The circle has a 3000 metre radius around point_airport and uses the same stroke and
        // fill as the polygon.
        circleOptions.center(point_airport)
                .radius(3000)
                .strokeWidth(5)
                .strokeColor(Color.argb(50, 56, 153, 250))
                .fillColor(Color.argb(30, 56, 153, 250));
        return aMap.addCircle(circleOptions);
    }


}
