/*
 * Covers the order list screen. The main screen's order button must open the list on the right
 * tab, and each row must open its matching detail screen. Further cases are paging by ten, the
 * running tab's map and detail launches, and the call-car mode's waiting order. Orders are made
 * through the server helpers, and driver steps move one of them to running. The list is laid out
 * by hand before any row is read or clicked. Extra rows are pulled by calling the refresh layout's
 * load-more listener, which is reached by reflection.
 */
package com.bradaria.hjcuser.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.activity.MyOrderListActivity;
import com.bradaria.hjcuser.newversion.MainNewActivity;
import com.bradaria.hjcuser.newversion.OrderDetailHasReceivedActivity;

import android.widget.RadioButton;

import com.bradaria.hjcuser.activity.ShowCarPostionActivity;
import com.bradaria.hjcuser.newversion.OrderDetailRunningAndFinishedActivity;
import com.bradaria.hjcuser.newversion.immediateOrder.WaitingForOrderActivity;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OrderListTest extends OrdersTestBase {

    @Test
    public void lastOrderPicksTabAndRowOpensItsScreen() throws Exception {
        String user = signIn("13700000101").get("user_id").getAsString();
        String p = passenger(user, "张三");
        String id = book(user, 2, "10:00", true, p);

        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        // Each poll takes one recorded launch off the shadow, so launches made before the list
        // screen are dropped until its intent comes up.
        main.findViewById(R.id.main_call_order).performClick();
        Intent[] list = new Intent[1];
        waitFor(() -> (list[0] = shadowOf(main).getNextStartedActivity()) != null
                && list[0].getComponent().getClassName().equals(MyOrderListActivity.class.getName()));
        // The freshly booked paid order must send the list to tab index 0. The default of -1 makes
        // a missing extra fail.
        assertEquals(0, list[0].getIntExtra("index", -1));

        MyOrderListActivity activity = Robolectric.buildActivity(MyOrderListActivity.class, list[0]).setup().get();
        // The count is read from the adapter's data, which is filled before any row view exists.
        waitFor(() -> activity.getAdapter().getData().size() == 1);
        View row = layout(activity);
        assertTrue(texts(row).toString(), texts(row).containsAll(java.util.Arrays.asList("订车成功", "长春站", "吉林站", "35.00")));
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailHasReceivedActivity.class.getName(), next.getComponent().getClassName());
        // The detail launch carries the id as an int extra, so it is turned into a string to
        // compare with the id the server returned.
        assertEquals(id, String.valueOf(next.getIntExtra("user_order_id", -1)));
    }

    @Test
    public void pagingStatusesAndCallCarMode() throws Exception {
        String user = signIn("13700000102").get("user_id").getAsString();
        String p = passenger(user, "李四");
        // Ten paid orders, plus the paid 18:00 one below, make eleven for the default tab. That is
        // one more than the first page of ten holds.
        for (int i = 0; i < 10; i++) book(user, 3, "12:00", true, p);
        // Left unpaid, so the list does not show it.
        book(user, 3, "14:00", false, p);
        String running = book(user, 3, "16:00", true, p);
        // Once accepted and arrived, this order belongs to the running tab, not to the default
        // tab.
        server.driverAccept(running);
        server.driverArrive(running);
        String first = book(user, 3, "18:00", true, p);
        // A call-car order is posted straight to the server; it shows only in call-car mode.
        JsonObject call = post("/shortroute/order_new", "user_id", user, "able", "[[\"11\"]]", "start", "长春站", "start_lat", "43.9067",
                "start_lon", "125.3245", "end", "人民广场", "end_lat", "43.8839", "end_lon", "125.3319", "people_num", "1", "phone", "13800000002");
        assertEquals(call.toString(), 0, call.get("code").getAsInt());

        MyOrderListActivity activity = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
        // Only the first page of ten is loaded, although eleven paid booked orders exist.
        waitFor(() -> activity.getAdapter().getData().size() == 10);
        // newest first, the unpaid order is left out
        assertEquals(first, String.valueOf(activity.getAdapter().getData().get(0).getUser_order_id()));
        SmartRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        // the user pulls up at the list's end: the refresh kernel calls its load-more listener
        Object kernel = refresh.getChildAt(0);
        Field listener = kernel.getClass().getDeclaredField("mLoadMoreListener");
        listener.setAccessible(true);
        ((OnLoadMoreListener) listener.get(kernel)).onLoadMore((RefreshLayout) kernel);
        // The second page brings the count to eleven.
        waitFor(() -> activity.getAdapter().getData().size() == 11);

        // the running tab: tapping the status shows the car, the row opens the running screen
        ((RadioButton) activity.findViewById(R.id.status_running)).setChecked(true);
        // The size and the status of 1 together show that the running tab's data has replaced the
        // earlier tab's rows.
        waitFor(() -> activity.getAdapter().getData().size() == 1 && activity.getAdapter().getData().get(0).getStatus() == 1);
        View row = layout(activity);
        assertTrue(texts(row).contains("司机即将到达指定地点"));
        row.findViewById(R.id.tv_status).performClick();
        Intent car = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowCarPostionActivity.class.getName(), car.getComponent().getClassName());
        // Here the order id is a string extra, unlike the int extra of the detail launch.
        assertEquals(running, car.getStringExtra("user_order_id"));
        row.performClick();
        // The row itself opens the running detail screen, while its status text opens the map.
        assertEquals(OrderDetailRunningAndFinishedActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // call-car mode: the waiting order, opened by its server status
        activity.findViewById(R.id.layoutJishi).performClick();
        ((RadioButton) activity.findViewById(R.id.status_hasReceived)).setChecked(true);
        // isImmediateOrder() == 1 shows that the single row is the call-car order, not a booked
        // one.
        waitFor(() -> activity.getAdapter().getData().size() == 1 && activity.getAdapter().getData().get(0).isImmediateOrder() == 1);
        row = layout(activity);
        assertTrue(texts(row).contains("等待司机接单"));
        row.performClick();
        Intent[] next = new Intent[1];
        // The launch is polled because it does not happen within the click.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(WaitingForOrderActivity.class.getName(), next[0].getComponent().getClassName());
    }

    /**
     * Measures and lays the list out at 1080×1920 so its first child exists, then returns that
     * row. Returns null when the list has no rows.
     */
    private static View layout(MyOrderListActivity activity) {
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        return rows.getChildAt(0);
    }
}
