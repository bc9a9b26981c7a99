/*
 * Sends the broadcasts the push library would deliver, with its notification id and a JSON extra
 * carrying a type, an order id and a message id, and checks what MyReceiver does with each. Tapped
 * notifications are judged by the activity start Robolectric records. Received ones are judged by
 * the EventBus events a registered Heard collects, or by the dialog shown. Orders are built first
 * on the server through form posts and its driver steps. The last test sends the connection-change
 * broadcast and checks JPush's stop state.
 */
package com.bradaria.hjcuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.blankj.utilcode.util.UtilsFileProvider;
import com.bradaria.hjcuser.activity.AboutUsActivity;
import com.bradaria.hjcuser.activity.CouponListActivity;
import com.bradaria.hjcuser.activity.MessageListActivity;
import com.bradaria.hjcuser.activity.MyOrderListActivity;
import com.bradaria.hjcuser.event.ImmediateOrderEvent;
import com.bradaria.hjcuser.event.NewCouponEvent;
import com.bradaria.hjcuser.event.NewMesssageEvent;
import com.bradaria.hjcuser.event.OrderEvent;
import com.bradaria.hjcuser.event.PayImmediateOrderEvent;
import com.bradaria.hjcuser.newversion.OrderDetailHasReceivedActivity;
import com.bradaria.hjcuser.newversion.OrderDetailRunningAndFinishedActivity;
import com.bradaria.hjcuser.newversion.immediateOrder.EvaluationImmediateOrderActivity;
import com.bradaria.hjcuser.newversion.immediateOrder.PayImmediateOrderActivity;
import com.bradaria.hjcuser.newversion.immediateOrder.StrokeOfImmediateOrderActivity;
import com.bradaria.hjcuser.newversion.immediateOrder.WaitingForOrderActivity;
import com.google.gson.JsonObject;
import com.ralrarel.base.LuckPanDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** MyReceiver as the push service reaches it: the manifest's broadcasts with JPush's extras. */
public class PushReceiverTest extends AppTestBase {

    /** Hears what MyReceiver posts. */
    public static class Heard {
        /**
         * Events in delivery order, so each can be matched to the push that caused it.
         */
        final List<Object> events = new ArrayList<>();
        @Subscribe public void on(NewMesssageEvent e) { events.add(e); }
        @Subscribe public void on(NewCouponEvent e) { events.add(e); }
        @Subscribe public void on(OrderEvent e) { events.add(e); }
        @Subscribe public void on(ImmediateOrderEvent e) { events.add(e); }
        @Subscribe public void on(PayImmediateOrderEvent e) { events.add(e); }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void push(String action, String type, String orderId) {
        // The app's package name serves as both the category and the target package, limiting
        // delivery to the app's own receivers.
        Intent i = new Intent(action).addCategory(app().getPackageName()).setPackage(app().getPackageName());
        i.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
        // For type "23" and order "12" this gives
        // {"type":23,"user_order_id":"12","message_id":"m12"}: the type goes in as a JSON number
        // and the ids as strings.
        i.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":" + type + ",\"user_order_id\":\"" + orderId + "\",\"message_id\":\"m" + orderId + "\"}");
        app().sendBroadcast(i);
        // Runs what the broadcast queued on the main thread before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a notification and returns the screen the app opens for it. */
    private static Intent tap(String type, String orderId) {
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, type, orderId);
        Intent[] next = new Intent[1];
        // The start may come only after the receiver asks the server about the order, so the wait
        // polls; the one-element array lets the lambda keep the intent it found.
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String screen(Intent i) {
        // The class name of the explicit component the receiver set.
        return i.getComponent().getClassName();
    }

    private static String bookedOrder(String userId, String phone) throws IOException {
        post("/index/realname", "user_id", userId, "name", "小明", "passenger_type", "2");
        String contact = post("/index/cont_list", "user_id", userId).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        JsonObject o = post("/index/order_new", "user_id", userId, "route_id", "1", "start_time", LocalDate.now().plusDays(1) + " 10:00",
                "start_station_id", "101", "end_station_id", "201", "people_num", "1", "passenger", contact, "phone", phone);
        String id = o.getAsJsonObject("data").get("user_order_id").getAsString();
        server.markPaid(id);
        return id;
    }

    /**
     * A call-car order with coordinates for both ends, one person and a JSON array in "able".
     */
    private static String callOrder(String userId, String phone) throws IOException {
        JsonObject o = post("/shortroute/order_new", "user_id", userId, "able", "[\"11\"]", "start", "长春站", "end", "人民广场",
                "start_lat", "43.9067", "start_lon", "125.3245", "end_lat", "43.8839", "end_lon", "125.3319", "people_num", "1", "phone", phone);
        return o.getAsJsonObject("data").get("user_order_id").getAsString();
    }

    @Test
    public void tappedNotificationOpensTheScreenForTheOrdersCurrentStatus() throws IOException {
        String user = signIn("13900000101").get("user_id").getAsString();
        String order = bookedOrder(user, "13900000101");
        server.driverAccept(order);

        Intent detail = tap("23", order);
        assertEquals(OrderDetailHasReceivedActivity.class.getName(), screen(detail));
        // The order id arrives as an int extra parsed from the id string, and the new-task flag is
        // set, which Android requires when an activity is started from outside an activity.
        assertEquals(Integer.parseInt(order), detail.getIntExtra("user_order_id", 0));
        assertTrue((detail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        server.driverArrive(order);
        // Once the driver has arrived, type 2 for the same order opens the running-or-finished
        // detail.
        assertEquals(OrderDetailRunningAndFinishedActivity.class.getName(), screen(tap("2", order)));

        // Types 0 and 21 need no order: with an empty id they open the message list and the coupon
        // list.
        assertEquals(MessageListActivity.class.getName(), screen(tap("0", "")));
        assertEquals(CouponListActivity.class.getName(), screen(tap("21", "")));
    }

    @Test
    public void tappedCallCarNotificationFollowsTheOrderOnTheServer() throws IOException {
        String user = signIn("13900000102").get("user_id").getAsString();
        String order = callOrder(user, "13900000102");

        Intent waiting = tap("30", order);
        assertEquals(WaitingForOrderActivity.class.getName(), screen(waiting));
        // Here the order id goes over as a string. isSubOrder is read with default true, so only
        // an explicit false passes.
        assertEquals(order, waiting.getStringExtra("user_order_id"));
        assertFalse(waiting.getBooleanExtra("isSubOrder", true));

        server.driverAccept(order);
        assertEquals(StrokeOfImmediateOrderActivity.class.getName(), screen(tap("31", order)));

        server.driverArrive(order);
        server.driverStart(order);
        server.driverFinish(order);
        Intent pay = tap("32", order);
        assertEquals(PayImmediateOrderActivity.class.getName(), screen(pay));
        // totalMoney must equal the pay_true the server reports for the order.
        assertEquals(post("/shortroute/user_order_info", "user_id", user, "user_order_id", order)
                .getAsJsonObject("data").get("pay_true").getAsString(), pay.getStringExtra("totalMoney"));

        server.markPaid(order);
        // After payment, type 50 opens the evaluation screen.
        assertEquals(EvaluationImmediateOrderActivity.class.getName(), screen(tap("50", order)));
    }

    @Test
    public void tappedNotificationForAnOrderTheServerRefusesOpensTheOrderList() throws IOException {
        String other = bookedOrder(signIn("13900000104").get("user_id").getAsString(), "13900000104");
        // Signing in the second phone makes it the current user, so the order looked up belongs to
        // another user.
        signIn("13900000103");

        Intent booking = tap("24", other);
        assertEquals(MyOrderListActivity.class.getName(), screen(booking));
        // Each getBooleanExtra default is the opposite of the expected value, so a missing extra
        // fails: the booking type falls back with false, the call-car type with true.
        assertFalse(booking.getBooleanExtra("isImmediateOrder", true));

        Intent call = tap("31", other);
        assertEquals(MyOrderListActivity.class.getName(), screen(call));
        assertTrue(call.getBooleanExtra("isImmediateOrder", false));
    }

    @Test
    public void receivedNotificationPostsTheEventForItsType() {
        Heard heard = new Heard();
        EventBus.getDefault().register(heard);
        try {
            push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "0", "5");
            push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "21", "5");
            push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "25", "5");
            push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "31", "5");
            push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "33", "5");
            // Type 99 posts nothing, so six pushes give five events.
            push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "99", "5");
        } finally {
            // EventBus.getDefault is process-wide, so unregistering in finally keeps a failed push
            // from leaving the subscriber registered for later tests.
            EventBus.getDefault().unregister(heard);
        }
        assertEquals(5, heard.events.size());
        assertEquals("m5", ((NewMesssageEvent) heard.events.get(0)).getMessage_id());
        assertTrue(heard.events.get(1) instanceof NewCouponEvent);
        assertTrue(heard.events.get(2) instanceof OrderEvent);
        // Type 31 yields an event carrying the order id and action status 2.
        ImmediateOrderEvent taken = (ImmediateOrderEvent) heard.events.get(3);
        assertEquals("5", taken.getUser_order_id());
        assertEquals(2, taken.getActionStatus());
        // Type 33's event joins a fixed prefix with the order id.
        assertEquals("payImmediateOrder5", ((PayImmediateOrderEvent) heard.events.get(4)).getOrderExtraStr());
    }

    @Test
    public void finishedTripNotificationShowsTheLuckyWheelOnTheTopScreen() throws IOException {
        String user = signIn("13900000105").get("user_id").getAsString();
        String order = bookedOrder(user, "13900000105");
        server.driverAccept(order);
        server.driverArrive(order);
        server.driverStart(order);
        server.driverFinish(order);
        // Android creates the manifest's providers when the app starts; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(UtilsFileProvider.class);
        // A started screen gives the receiver a top activity to show the wheel on.
        Robolectric.buildActivity(AboutUsActivity.class).setup();

        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "6", order);
        // A second of main-looper time lets delayed work run before polling for the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LuckPanDialog);
        Dialog wheel = ShadowDialog.getLatestDialog();
        assertTrue(wheel.isShowing());
    }

    @Test
    public void lostConnectionResumesPush() {
        // Push is stopped first, so the broadcasts decide whether it resumes.
        JPushInterface.stopPush(app());
        Intent connected = new Intent(JPushInterface.ACTION_CONNECTION_CHANGE).addCategory(app().getPackageName()).setPackage(app().getPackageName());
        app().sendBroadcast(connected.putExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, true));
        shadowOf(Looper.getMainLooper()).idle();
        // A change reporting a connection leaves push stopped.
        assertTrue(JPushInterface.isPushStopped(app()));

        // The same intent is sent again with the extra overwritten to false, and push must resume.
        app().sendBroadcast(connected.putExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(JPushInterface.isPushStopped(app()));
    }
}
