/*
 * Checks the car-position map that the order list opens from a row's status text. One test has the
 * driver accept and arrive, then waits for the car marker to reach the pick-up point. It checks
 * the start and end markers, the route's station names in order, both route overlays and the
 * distance labels. It then moves the driver south and checks that the marker follows and turns to
 * 180 degrees. The other test shows that a finished order's status starts nothing, and that a
 * started trip labels the distance to the end.
 */
package com.bradaria.hjcuser.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.activity.ShowCarPostionActivity;
import com.bradaria.hjcuser.bean.StationListResultBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CarPositionTest extends OrdersTestBase {

    @Test
    public void mapShowsStationsOrderAndTheMovingCar() throws Exception {
        String user = signIn("13700000401").get("user_id").getAsString();
        String id = book(user, 1, "10:00", true, passenger(user, "吴五"));
        server.driverAccept(id);
        server.driverArrive(id);

        // open(1) taps the status on the only row of list tab 1 and builds the map from the intent
        // that tap started.
        ActivityController<ShowCarPostionActivity> controller = open(1);
        ShowCarPostionActivity activity = controller.get();
        // the car polled from the car-position host stands at the pick-up point
        waitFor(() -> at(activity.getCarMarker().getPosition(), 43.9067, 125.3245));
        assertEquals(new LatLng(43.9067, 125.3245), activity.getStartMarker().getPosition());
        assertEquals(new LatLng(43.8597, 126.5602), activity.getEndMarker().getPosition());
        List<String> stations = new ArrayList<>();
        for (StationListResultBean.StationListBean s : activity.getStationInfoList()) stations.add(s.getName());
        assertEquals(Arrays.asList("长春站", "人民广场", "红旗街", "吉林站", "江南万达"), stations);
        assertNotNull(activity.getDrivingRouteOverlay());
        assertNotNull(activity.getToStartDrivingRouteOverlay());
        assertEquals("我的位置距离起点还有", ((TextView) activity.findViewById(R.id.tv_showcar_distance_left)).getText().toString());
        assertEquals("8.7公里", ((TextView) activity.findViewById(R.id.tv_showcar_distance)).getText().toString());

        // the driver moves due south: the marker follows, heading 180°
        server.driverMove(id, 43.9, 125.3245);
        // Latitude drops from 43.9067 to 43.9 while longitude stays the same, so the move is due
        // south and the rotation asserted next is 180.
        waitFor(() -> at(activity.getCarMarker().getPosition(), 43.9, 125.3245));
        assertEquals(180f, activity.getCarMarker().getRotateAngle(), 0.01f);
        // Ends the activity's lifecycle so it does not outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void onBoardMeasuresToTheEndAndFinishedOrderHasNoMap() throws Exception {
        String user = signIn("13700000402").get("user_id").getAsString();
        String done = book(user, 1, "08:30", true, passenger(user, "郑六"));
        server.driverAccept(done);
        server.driverArrive(done);
        server.driverStart(done);
        server.driverFinish(done);
        // On tab 2, tapping the finished order's status starts nothing, so openFromList returns
        // null.
        assertNull(openFromList(2, R.id.tv_status));

        String id = book(user, 1, "12:00", true, passenger(user, "王七"));
        server.driverAccept(id);
        server.driverArrive(id);
        server.driverStart(id);
        ActivityController<ShowCarPostionActivity> controller = open(1);
        TextView label = controller.get().findViewById(R.id.tv_showcar_distance_left);
        // The label is polled because it changes only after the screen has loaded the started
        // order.
        waitFor(() -> label.getText().toString().equals("我的位置距离终点还有"));
        controller.pause().stop().destroy();
    }

    /** The map the order list opens when the status of the only running order is tapped. */
    private static ActivityController<ShowCarPostionActivity> open(int tab) {
        Intent intent = openFromList(tab, R.id.tv_status);
        assertEquals(ShowCarPostionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ShowCarPostionActivity.class, intent).setup();
    }

    /**
     * Returns false for a null position; otherwise both coordinates must lie within 1e-6 degrees
     * of the expected point.
     */
    private static boolean at(LatLng p, double lat, double lon) {
        return p != null && Math.abs(p.latitude - lat) < 1e-6 && Math.abs(p.longitude - lon) < 1e-6;
    }
}
