/*
 * Covers the call-car order flow across its screens: creating an order with person count and
 * coupon, the waiting screen, the trip screen with the driver, cancelling before and after
 * acceptance, paying and rating. Orders are placed either through the create screen or directly on
 * the test server with `placeOrder`. The server's state is then advanced with the `server.driver*`
 * and `markPaid` calls, and the app learns of each step through a push broadcast built by `push`.
 * Each test signs in with its own phone number. Screens are built one at a time from the intent
 * the previous screen started, found with `next`, and checks compare screen text with the server's
 * record from `order`.
 */
package com.bradaria.hjcuser.callcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradaria.hjcuser.AppTestBase;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.activity.MyOrderListActivity;
import com.bradaria.hjcuser.adapter.AllCouponAdapter;
import com.bradaria.hjcuser.bean.TuijianStartBean;
import com.bradaria.hjcuser.newversion.AllCouponListActivity;
import com.bradaria.hjcuser.newversion.immediateOrder.CloseImmediateOrderActivity;
import com.bradaria.hjcuser.newversion.immediateOrder.CreateImmediateOrderActivity;
import com.bradaria.hjcuser.newversion.immediateOrder.EvaluationImmediateOrderActivity;
import com.bradaria.hjcuser.newversion.immediateOrder.HasCloseImmediateOrderActivity;
import com.bradaria.hjcuser.newversion.immediateOrder.PayCancelFeeActivity;
import com.bradaria.hjcuser.newversion.immediateOrder.PayImmediateOrderActivity;
import com.bradaria.hjcuser.newversion.immediateOrder.StrokeOfImmediateOrderActivity;
import com.bradaria.hjcuser.newversion.immediateOrder.WaitingForOrderActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** Call-car (immediate) orders: creating, waiting, the trip, cancelling after acceptance, paying and rating. */
public class CallCarOrderTest extends AppTestBase {
    /**
     * A JSON array of ids sent both in the create intent and in directly placed orders. Its first
     * entry, "11", matches the route id the create intent carries.
     */
    private static final String ABLE = "[\"11\",\"101\",\"102\",\"4\"]";

    /** The extras the main screen's call-car tab sends (goImmediateOrderActivity): Changchun station to People's Square. */
    private static Intent createIntent(String endLat) {
        // The end point's latitude is the only part tests change: "43.8839" falls inside the
        // service area, while "44.3" makes the create screen report the drop-off as out of range.
        TuijianStartBean start = new TuijianStartBean();
        start.setName("长春站");
        start.setDesc("长春火车站北广场");
        start.setLat("43.9067");
        start.setLng("125.3245");
        TuijianStartBean end = new TuijianStartBean();
        end.setName("人民广场");
        end.setDesc("");
        end.setLat(endLat);
        end.setLng("125.3319");
        return new Intent().putExtra("able", ABLE).putExtra("airplane", 0).putExtra("route_id", "11")
                .putExtra("TuijianStartBean_Start", start).putExtra("TuijianStartBean_End", end)
                .putExtra("latitude", "43.9000").putExtra("longitude", "125.3200").putExtra("description", "长春市朝阳区");
    }

    /** Places an order on the server as the create screen does, returning its id. */
    private static String placeOrder(String userId, String phone) throws Exception {
        // Posts the same fields the create screen sends, for one person, so tests that don't
        // exercise creation can start from an existing order.
        JsonObject r = post("/shortroute/order_new", "user_id", userId, "able", ABLE, "people_num", "1", "phone", phone,
                "start", "长春站", "start_lat", "43.9067", "start_lon", "125.3245", "start_addr", "长春火车站北广场",
                "end", "人民广场", "end_lat", "43.8839", "end_lon", "125.3319", "end_addr", "人民广场");
        return r.getAsJsonObject("data").get("user_order_id").getAsString();
    }

    private static JsonObject order(String userId, String id) throws Exception {
        // The server's current record of the order, read again after each action so checks see the
        // state after that action.
        return post("/shortroute/user_order_info", "user_id", userId, "user_order_id", id).getAsJsonObject("data");
    }

    /** Delivers a push notification to the app as the push service does (the broadcast MyReceiver handles). */
    private static void push(String type, String id) {
        // The type and id are spliced into the JSON as raw text, so neither may contain a quote or
        // backslash. The category is the app's package, which the push receiver is registered
        // under.
        Intent i = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory("com.bradaria.hjcuser")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\",\"user_order_id\":\"" + id + "\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(i);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Activity start(Class<? extends Activity> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Activity start(Class<? extends Activity> type, String id) {
        return start(type, new Intent().putExtra("user_order_id", id));
    }

    /** Waits for the next screen the activity starts and checks its class. */
    private static Intent next(Activity a, Class<?> type) {
        Intent[] next = new Intent[1];
        // A one-element array holds the intent the lambda finds.
        waitFor(() -> { // passes over intents with no screen, such as a permission request
            Intent i = shadowOf(a).getNextStartedActivity();
            if (i != null && i.getComponent() != null) next[0] = i;
            return next[0] != null;
        });
        // Fails if the first screen intent found is for some other class, so the order in which
        // screens start matters.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Taps the dialog's view with the given id (the latest dialog shown other than the loading one). */
    private static void tapDialog(int id) {
        // Waiting until the latest dialog contains the view skips the loading dialog, which lacks
        // it, as well as any moment with no dialog shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static void toast(String text) {
        // Only the latest toast is compared, so a matching toast followed by another one would not
        // end the wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void createsOrderWaitsAndDriverAccepts() throws Exception {
        String uid = signIn("13700000001").get("user_id").getAsString();
        Activity a = start(CreateImmediateOrderActivity.class, createIntent("43.8839"));
        waitFor(() -> text(a, R.id.tvStartStation).equals("长春站"));
        assertEquals("人民广场", text(a, R.id.tvEndStation));
        assertEquals("长春市", text(a, R.id.tvStartAdress));
        assertEquals("13700000001", text(a, R.id.etPhone));
        String price = text(a, R.id.tvOrderPrice);

        // The person-count list lives in a dialog, which is measured and laid out by hand so its
        // rows exist as children. Row 1 is two people.
        a.findViewById(R.id.llSelectPersonnum).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(com.ralrarel.R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(1).performClick();
        assertEquals("2人", text(a, R.id.tvTotalPerson));
        // The total is the one-person price times two with BigDecimal: a price of 12.50 becomes
        // 25.00, since the scale is kept.
        assertEquals(new java.math.BigDecimal(price).multiply(new java.math.BigDecimal(2)).toString(), text(a, R.id.tvOrderPrice));
        a.findViewById(R.id.tvSubmitOrder).performClick();
        String id = next(a, WaitingForOrderActivity.class).getStringExtra("user_order_id");
        // The server holds the count chosen on screen, and a new order has status 0.
        assertEquals(2, order(uid, id).get("people_num").getAsInt());
        assertEquals(0, order(uid, id).get("status").getAsInt());

        // This opens the waiting screen with the `isSubOrder` flag set, as the create screen's
        // launch would.
        Activity w = start(WaitingForOrderActivity.class, new Intent().putExtra("user_order_id", id).putExtra("isSubOrder", true));
        waitFor(() -> text(w, R.id.tvStartStation).equals("长春站"));
        // The countdown text has a leading space; " 00:01" is the first second.
        waitFor(() -> text(w, R.id.tvCountdown).equals(" 00:01"));
        server.driverAccept(id);
        // The server marks the order accepted before the type-30 push, so when the screen reacts
        // it finds a driver and moves to the trip screen, then finishes.
        push("30", id);
        next(w, StrokeOfImmediateOrderActivity.class);
        assertTrue(w.isFinishing());
    }

    @Test
    public void createWithCouponFromCouponList() throws Exception {
        String uid = signIn("13700000007").get("user_id").getAsString();
        Activity a = start(CreateImmediateOrderActivity.class, createIntent("43.8839"));
        waitFor(() -> text(a, R.id.tvStartStation).equals("长春站"));
        a.findViewById(R.id.llSelectPersonnum).performClick();
        RecyclerView count = ShadowDialog.getLatestDialog().findViewById(com.ralrarel.R.id.recyclerView);
        count.measure(0, 0);
        count.layout(0, 0, 1000, 2000);
        count.getChildAt(2).performClick(); // 3 people: above the sign-up coupon's 30 yuan threshold
        String total = text(a, R.id.tvOrderPrice);
        a.findViewById(R.id.llSelectCoupon).performClick();
        Intent pick = next(a, AllCouponListActivity.class);
        // The coupon list gets the three-person total, so it can show only coupons whose threshold
        // the total reaches.
        assertEquals(total, pick.getStringExtra("total"));
        Activity c = start(AllCouponListActivity.class, pick);
        RecyclerView coupons = c.findViewById(com.ralrarel.R.id.recyclerView);
        // The list must have data in both its item count and the adapter's list before the first
        // row is laid out and tapped.
        waitFor(() -> coupons.getAdapter().getItemCount() > 0 && ((AllCouponAdapter) coupons.getAdapter()).getData().size() > 0);
        coupons.measure(0, 0);
        coupons.layout(0, 0, 1000, 2000);
        coupons.getChildAt(0).performClick();
        c.findViewById(R.id.btn_sure_coupon).performClick();
        assertTrue(c.isFinishing());
        // Passes the coupon list's result back to the create screen with the original request
        // intent.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        String money = text(a, R.id.tvCoupon);
        // The order price is the total minus the coupon's amount: 45.00 − 10 = 35.00.
        java.math.BigDecimal expected = new java.math.BigDecimal(total).subtract(new java.math.BigDecimal(money));
        assertEquals(expected.toString(), text(a, R.id.tvOrderPrice));
        a.findViewById(R.id.tvSubmitOrder).performClick();
        String id = next(a, WaitingForOrderActivity.class).getStringExtra("user_order_id");
        // `compareTo` ignores scale, so the server's `pay_true` of "35" still equals 35.00.
        assertEquals(0, expected.compareTo(new java.math.BigDecimal(order(uid, id).get("pay_true").getAsString())));
    }

    @Test
    public void createRefusesMissingFieldsAndSecondOrder() throws Exception {
        String uid = signIn("13700000002").get("user_id").getAsString();
        // The first screen is only there to raise the out-of-range toast; the rest of the test
        // uses a second screen with an in-range drop-off.
        Activity far = start(CreateImmediateOrderActivity.class, createIntent("44.3"));
        toast("下车地点不在服务范围内");

        Activity a = start(CreateImmediateOrderActivity.class, createIntent("43.8839"));
        waitFor(() -> text(a, R.id.tvStartStation).equals("长春站"));
        View submit = a.findViewById(R.id.tvSubmitOrder);
        // The checks fire in a set order: person count first, and picking a coupon before a count
        // is refused too.
        submit.performClick();
        toast("请选择乘坐人数！");
        a.findViewById(R.id.llSelectCoupon).performClick();
        toast("请先选择乘车人数");
        a.findViewById(R.id.llSelectPersonnum).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(com.ralrarel.R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        // The agreement control is a toggle. The first click unticks it so submit is refused, and
        // the second ticks it again before the phone checks.
        a.findViewById(R.id.agreement_keyun).performClick();
        submit.performClick();
        toast("请先阅读并同意《客运协议》！");
        a.findViewById(R.id.agreement_keyun).performClick();
        EditText phone = a.findViewById(R.id.etPhone);
        phone.setText("");
        submit.performClick();
        toast("请输入联系方式！");
        // Seven digits fail the phone-number format check; the earlier empty field gives its own
        // message.
        phone.setText("1370000");
        submit.performClick();
        toast("请输入正确的手机号！");

        // An unfinished order placed directly on the server makes the next otherwise valid submit
        // fail with the unfinished-order toast.
        placeOrder(uid, "13700000002");
        phone.setText("13700000002");
        submit.performClick();
        toast("您有未完成的订单，请先处理");
        // The refused submit starts no screen at all.
        assertTrue(shadowOf(a).peekNextStartedActivity() == null);
    }

    @Test
    public void waitingCancelClosesOrder() throws Exception {
        String uid = signIn("13700000003").get("user_id").getAsString();
        String id = placeOrder(uid, "13700000003");
        Activity w = start(WaitingForOrderActivity.class, id);
        waitFor(() -> text(w, R.id.tvEndStation).equals("人民广场"));
        // The wait covers any countdown value in the first ten seconds, so cancelling happens
        // while the order is still unaccepted.
        waitFor(() -> text(w, R.id.tvCountdown).startsWith(" 00:0"));
        w.findViewById(R.id.llCancelOrder).performClick();
        tapDialog(R.id.btnCancelOrder);
        Intent closed = next(w, HasCloseImmediateOrderActivity.class);
        // Cancelling while waiting leaves the order with status 9 on the server.
        assertEquals(9, order(uid, id).get("status").getAsInt());

        Activity h = start(HasCloseImmediateOrderActivity.class, closed);
        waitFor(() -> text(h, R.id.tvStartStation).equals("长春站"));
        h.findViewById(R.id.llCancelOrderRules).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null);
        // The closed-order screen's rules dialog shows the 5-yuan cancel fee text.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString().contains("取消费用5元"));

        // a driver took the order before the cancel was confirmed: no cancel, the trip screen opens
        String id2 = placeOrder(uid, "13700000003");
        Activity w2 = start(WaitingForOrderActivity.class, id2);
        waitFor(() -> text(w2, R.id.tvEndStation).equals("人民广场"));
        // The order is accepted on the server before the cancel is confirmed, so the confirmation
        // finds a driver and opens the trip screen instead. The order keeps status 1.
        server.driverAccept(id2);
        w2.findViewById(R.id.llCancelOrder).performClick();
        tapDialog(R.id.btnCancelOrder);
        next(w2, StrokeOfImmediateOrderActivity.class);
        toast("已有司机接单，请查看！");
        assertEquals(1, order(uid, id2).get("status").getAsInt());
    }

    @Test
    public void tripShowsDriverRouteCallAndAlarm() throws Exception {
        String uid = signIn("13700000004").get("user_id").getAsString();
        String id = placeOrder(uid, "13700000004");
        server.driverAccept(id);
        // Placing the driver at a point away from the start lets the screen show a distance to the
        // passenger.
        server.driverMove(id, 43.8950, 125.3150);
        Activity s = start(StrokeOfImmediateOrderActivity.class, id);
        waitFor(() -> !text(s, R.id.tvDriverName).isEmpty());
        JsonObject o = order(uid, id);
        assertEquals(o.get("driver_name").getAsString(), text(s, R.id.tvDriverName));
        assertEquals(o.get("chepai").getAsString(), text(s, R.id.tvNumberPlate));
        assertTrue(text(s, R.id.tvPickUpLocation).contains("请前往长春站上车"));
        waitFor(() -> !text(s, R.id.tvValueTopLeft).isEmpty());
        assertEquals("司机距您", text(s, R.id.tvTagTopLeft));

        s.findViewById(R.id.llCallDriver).performClick();
        tapDialog(R.id.tv_tips_dialog_confirm);
        // Confirming the call dialog dials the driver's phone from the server's record.
        assertEquals("tel:" + o.get("driver_phone").getAsString(), shadowOf(s).getNextStartedActivity().getDataString());
        s.findViewById(R.id.llCallPolice).performClick();
        tapDialog(R.id.tv_tips_dialog_confirm);
        // The alarm button dials 110 and also reports an alarm to the server, counted once for
        // this user.
        assertEquals("tel:110", shadowOf(s).getNextStartedActivity().getDataString());
        waitFor(() -> server.alarmCount(uid) == 1);

        server.driverArrive(id);
        // The type-31 push after arrival updates the driver line. The type-32 push after start and
        // finish opens the pay screen with the server's `pay_true` as the total.
        push("31", id);
        waitFor(() -> text(s, R.id.tvDriverLocation).contains("已到达"));
        server.driverStart(id);
        server.driverFinish(id);
        push("32", id);
        Intent pay = next(s, PayImmediateOrderActivity.class);
        assertEquals(o.get("pay_true").getAsString(), pay.getStringExtra("totalMoney"));
    }

    @Test
    public void cancelAfterAcceptChargesFee() throws Exception {
        String uid = signIn("13700000005").get("user_id").getAsString();
        String id = placeOrder(uid, "13700000005");
        server.driverAccept(id);
        Activity s = start(StrokeOfImmediateOrderActivity.class, id);
        waitFor(() -> !text(s, R.id.tvDriverName).isEmpty());
        s.findViewById(R.id.llCancelOrder).performClick();
        // The cancel screen is built from the intent the trip screen started.
        Activity c = start(CloseImmediateOrderActivity.class, next(s, CloseImmediateOrderActivity.class));
        waitFor(() -> text(c, R.id.tvCancelRules).contains("取消费用5元"));
        c.findViewById(R.id.btnSureCancel).performClick();
        tapDialog(R.id.btnCancelOrder);
        Intent fee = next(c, PayCancelFeeActivity.class);
        // Cancelling after acceptance charges 5.00, moves the order to status 8 and finishes the
        // trip screen.
        assertEquals("5.00", fee.getStringExtra("cancleMoney"));
        assertTrue(s.isFinishing());
        assertEquals(8, order(uid, id).get("status").getAsInt());

        Activity p = start(PayCancelFeeActivity.class, fee);
        assertEquals("5.00", text(p, R.id.tvTotalMoney));
        p.findViewById(R.id.btnSurePayMoyey).performClick();
        // The test device has no WeChat, so paying fails with a toast and the status stays 8.
        toast("您手机尚未安装微信，支付失败");
        assertEquals(8, order(uid, id).get("status").getAsInt());

        server.markPaid(id);
        // Opening a type-50 notification, as opposed to receiving it, starts the closed-order
        // screen for this order. The wait passes over any other started intents.
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.bradaria.hjcuser")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"50\",\"user_order_id\":\"" + id + "\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(opened);
        waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(HasCloseImmediateOrderActivity.class.getName())
                    && id.equals(i.getStringExtra("user_order_id"));
        });

        // once the passenger is on board the order can no longer be cancelled
        String id2 = placeOrder(uid, "13700000005");
        server.driverAccept(id2);
        server.driverArrive(id2);
        server.driverStart(id2);
        // Once the driver has started the trip, status 2, a cancel attempt is refused and the
        // status doesn't change.
        Activity c2 = start(CloseImmediateOrderActivity.class, id2);
        waitFor(() -> text(c2, R.id.tvStartStation).equals("长春站"));
        c2.findViewById(R.id.btnSureCancel).performClick();
        tapDialog(R.id.btnCancelOrder);
        toast("行程已开始，无法取消");
        assertEquals(2, order(uid, id2).get("status").getAsInt());
    }

    @Test
    public void paysFinishedTripAndRates() throws Exception {
        String uid = signIn("13700000006").get("user_id").getAsString();
        String id = placeOrder(uid, "13700000006");
        server.driverAccept(id);
        server.driverArrive(id);
        server.driverStart(id);
        server.driverFinish(id);
        String total = order(uid, id).get("pay_true").getAsString();
        Activity p = start(PayImmediateOrderActivity.class, new Intent().putExtra("user_order_id", id).putExtra("totalMoney", total));
        assertEquals(total, text(p, R.id.tvTotalMoney));
        p.findViewById(R.id.btnSurePayMoyey).performClick();
        toast("您手机尚未安装微信，支付失败");
        // The failed WeChat pay leaves `pay_status` at 0 until the server marks the order paid.
        assertEquals(0, order(uid, id).get("pay_status").getAsInt());
        server.markPaid(id);
        // The type-33 push after payment sends the pay screen to the order list, flagged for
        // call-car orders.
        push("33", id);
        Intent list = next(p, MyOrderListActivity.class);
        assertTrue(list.getBooleanExtra("isImmediateOrder", false));

        Activity e = start(EvaluationImmediateOrderActivity.class, id);
        waitFor(() -> text(e, R.id.tvPayAmount).equals(total));
        e.findViewById(R.id.btnSubEvaluation).performClick();
        toast("请填写您的评价！");
        ((EditText) e.findViewById(R.id.etEvaluation)).setText("司机很准时");
        // The counter shows the length of the comment: "司机很准时" is five characters.
        assertEquals("5", text(e, R.id.tvCurrentNumber));
        e.findViewById(R.id.btnSubEvaluation).performClick();
        toast("评价成功！");
        assertTrue(e.isFinishing());
        // A submitted rating finishes the screen and moves the order to status 5.
        assertEquals(5, order(uid, id).get("status").getAsInt());

        // Reopening a rated order shows the saved comment in a disabled field, with the submit
        // button gone.
        Activity e2 = start(EvaluationImmediateOrderActivity.class, id);
        waitFor(() -> text(e2, R.id.etEvaluation).equals("司机很准时"));
        assertFalse(e2.findViewById(R.id.etEvaluation).isEnabled());
        assertEquals(View.GONE, e2.findViewById(R.id.btnSubEvaluation).getVisibility());
    }
}
