/*
 * Exercises ticket changes on a booked order, from the detail screen through the change form,
 * trips, fare notice, confirm screen and payment. Static helpers carry each step. pickRow serves
 * the pickers the form launches, drag turns a wheel by whole items and shown waits for a dialog of
 * one type. Each later helper builds its screen from the launch the previous screen recorded, so
 * they must run in the order the tests use. The tests cover a dearer trip that pays the
 * difference, a cheaper trip whose difference is refunded, and two refusals.
 */
package com.bradaria.hjcuser.order;

import static com.bradaria.hjcuser.newversion.BookingFlowTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.activity.MyOrderListActivity;
import com.bradaria.hjcuser.activity.ShowAgreementActivity;
import com.bradaria.hjcuser.event.PaySuccessEvent;
import com.bradaria.hjcuser.dialogs.SelectHHMMDialog;
import com.bradaria.hjcuser.dialogs.SelectYYMMDDDialog;
import com.bradaria.hjcuser.dialogs.SureTicketChangesPopDialog;
import com.bradaria.hjcuser.dialogs.TicketChangesMoneyNoticePopDialog;
import com.bradaria.hjcuser.newversion.OrderDetailHasReceivedActivity;
import com.bradaria.hjcuser.newversion.PayTicketChangesActivity;
import com.bradaria.hjcuser.newversion.SelectFrequencyActivity;
import com.bradaria.hjcuser.newversion.SureTicketChangesActivity;
import com.bradaria.hjcuser.newversion.TicaketChangesActivity;
import com.bradaria.hjcuser.newversion.WheelView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Rebooking a booked order: the change form, the trips, the fare difference, confirm and pay or refund. */
public class RebookTest extends OrdersTestBase {

    /** Starts the picker the form asked for, clicks a row of its list and hands its result back. */
    static void pickRow(Activity from, int listId, int row) {
        // Launches without a component are skipped, so the explicit intent for the picker is the
        // one used. Running out of launches leaves next null.
        Intent next;
        do next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null);
        assertNotNull("no screen started", next);
        Activity screen;
        try {
            // The class is loaded by name, so one helper can build whichever picker the form
            // started. A missing class becomes an AssertionError.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        RecyclerView list = screen.findViewById(listId);
        // Waits until the list has more children than the row index; picking row 3 needs four
        // rows.
        waitFor(() -> list.getChildCount() > row);
        list.getChildAt(row).performClick();
        // The picker must finish first. Its result is then delivered against the same launch
        // intent so the form can match its request.
        waitFor(screen::isFinishing);
        shadowOf(from).receiveResult(next, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
    }

    /** Drags a wheel (16sp items, 2.4 text heights each, as the dialogs set them) by whole items, slowly, as a finger would. */
    static void drag(WheelView wheel, int items) {
        // A count of zero sends no touch events at all.
        if (items == 0) return;
        // One item's height in pixels is 16sp converted through the display metrics, times 2.4. At
        // a scale of 1 that is 16 × 2.4 = 38.4, cut to 38 by the int cast.
        int h = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, wheel.getResources().getDisplayMetrics()) * 2.4f);
        long t = SystemClock.uptimeMillis();
        // The finger starts at y=1000 and moves up by items × h, or down for a negative count.
        // With h=38, three items end at y=886.
        float y = 1000;
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // The second move repeats the same point 4 s after the first, and the lift happens at that
        // same time. The finger rests before lifting, so the lift carries no velocity.
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_MOVE, 10, y - items * h, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 9000, MotionEvent.ACTION_MOVE, 10, y - items * h, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 9000, MotionEvent.ACTION_UP, 10, y - items * h, 0));
    }

    static Dialog shown(Class<? extends Dialog> type) {
        Dialog[] d = new Dialog[1];
        // The latest dialog is stored into the array inside the check, so the dialog that passed
        // the poll is the one returned.
        waitFor(() -> type.isInstance(d[0] = ShadowDialog.getLatestDialog()) && d[0].isShowing());
        return d[0];
    }

    /** The booked order's screen as the order list opens it, with its passengers shown. */
    static OrderDetailHasReceivedActivity detail(String id, int passengers) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailHasReceivedActivity.class)
                .putExtra("user_order_id", Integer.parseInt(id)).putExtra("change_fee", 0);
        OrderDetailHasReceivedActivity detail = Robolectric.buildActivity(OrderDetailHasReceivedActivity.class, intent).setup().get();
        RecyclerView tickets = detail.findViewById(R.id.recyclerView_tickets);
        // Waits until the adapter holds the expected number of tickets, then lays the list out so
        // form() can click the first row.
        waitFor(() -> tickets.getAdapter() != null && tickets.getAdapter().getItemCount() == passengers);
        tickets.measure(0, 0);
        tickets.layout(0, 0, 1080, 1920);
        return detail;
    }

    /** 改签 on the first ticket, the terms confirmed: the change form, loaded with the order. */
    static TicaketChangesActivity form(OrderDetailHasReceivedActivity detail, int passengers) {
        ((RecyclerView) detail.findViewById(R.id.recyclerView_tickets)).getChildAt(0).findViewById(R.id.tv_gaiqian).performClick();
        // Clicking 改签 must bring up the terms dialog, which is then checked for its fee-free note.
        Dialog terms = shown(SureTicketChangesPopDialog.class);
        assertTrue(texts(terms.getWindow().getDecorView()).toString().contains("免收手续费"));
        terms.findViewById(R.id.btn_sure).performClick();
        // started() returns the intent the detail screen launched for the change form, and the
        // form is built from it.
        TicaketChangesActivity form = Robolectric.buildActivity(TicaketChangesActivity.class, started(detail, TicaketChangesActivity.class)).setup().get();
        RecyclerView people = form.findViewById(R.id.rv_change_users);
        // The passenger rows are laid out so the tests can reach their switches.
        waitFor(() -> people.getAdapter().getItemCount() == passengers);
        people.measure(0, 0);
        people.layout(0, 0, 1080, 1920);
        // Both tests' orders start at station 101, which the form shows as this start city.
        assertEquals("长春市", ((TextView) form.findViewById(R.id.tv_start_city)).getText().toString());
        return form;
    }

    /** Another end city from the hot list, then the first pick-up and drop-off points offered. */
    static void newRoute(TicaketChangesActivity form, int cityRow, String city) {
        form.findViewById(R.id.ll_end_city).performClick();
        // The city name is checked straight away, so a wrong hot-list row fails here rather than
        // at the fare.
        pickRow(form, R.id.recyclerView_hot_position_list, cityRow);
        assertEquals(city, ((TextView) form.findViewById(R.id.tv_end_city)).getText().toString());
        form.findViewById(R.id.ll_startcar_adress).performClick();
        // The first row of each point picker is taken: first for pick-up, then for drop-off.
        pickRow(form, R.id.recyclerView, 0);
        form.findViewById(R.id.ll_endcar_adress).performClick();
        pickRow(form, R.id.recyclerView, 0);
    }

    /** The date some days ahead on the date wheels, then the given hour of those the server offers. */
    static void dateAndTime(TicaketChangesActivity form, int daysAhead, int hourIndex) {
        form.findViewById(R.id.ll_start_date).performClick();
        Dialog date = shown(SelectYYMMDDDialog.class);
        // The target date is today plus daysAhead, and each wheel moves by its difference from
        // what it shows.
        Calendar day = Calendar.getInstance();
        int year = day.get(Calendar.YEAR);
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        // The year wheel moves only when the added days cross into the next year; a difference of
        // 0 makes drag return at once.
        drag(date.findViewById(R.id.yearView), day.get(Calendar.YEAR) - year);
        // Calendar.MONTH is zero-based and is compared with the wheel's index. With index 4
        // selected and a target month of 5, the wheel moves 1 item.
        drag(date.findViewById(R.id.monthView), day.get(Calendar.MONTH) - ((WheelView) date.findViewById(R.id.monthView)).getSeletedIndex());
        // Day wheel index 0 is day 1, hence the minus 1. With a target of day 15 and index 9
        // selected, the wheel moves 15 − 1 − 9 = 5 items.
        drag(date.findViewById(R.id.dayView), day.get(Calendar.DAY_OF_MONTH) - 1 - ((WheelView) date.findViewById(R.id.dayView)).getSeletedIndex());
        date.findViewById(R.id.tv_sure_dialog).performClick();
        // Waits until the shared OkGo client has no running calls, so the hour dialog opens after
        // any request the date set off.
        waitFor(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        form.findViewById(R.id.ll_start_time).performClick();
        Dialog hour = shown(SelectHHMMDialog.class);
        // The hour wheel moves hourIndex items from where it opens. In these tests, index 0 gives
        // 07:30 and index 1 gives 08:30.
        drag(hour.findViewById(R.id.timeView), hourIndex);
        hour.findViewById(R.id.tv_sure_dialog).performClick();
    }

    /** 查询 on the form: the trips screen with its trips loaded. */
    static Activity trips(TicaketChangesActivity form) {
        // 查询 submits the form. The trips screen is built from the launch it recorded and returned
        // once its list has a row.
        form.findViewById(R.id.btn_sure_changeticket).performClick();
        Activity trips = Robolectric.buildActivity(SelectFrequencyActivity.class, started(form, SelectFrequencyActivity.class)).setup().get();
        RecyclerView list = trips.findViewById(com.ralrarel.R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        return trips;
    }

    /** Taps the first trip: the fare-difference notice, or a refusal's toast (then the latest dialog is returned as it is). */
    static Dialog fareNotice(Activity trips) {
        // Reset so that a toast from an earlier step is not read as a refusal.
        ShadowToast.reset();
        ((RecyclerView) trips.findViewById(com.ralrarel.R.id.recyclerView)).getChildAt(0).performClick();
        // The wait ends on either outcome: a toast for a refusal, or the fare notice dialog.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() instanceof TicketChangesMoneyNoticePopDialog);
        // After a refusal, the latest dialog can be any dialog shown earlier.
        return ShadowDialog.getLatestDialog();
    }

    /** Confirms the notice: the confirm screen, its seat count loaded, the contact phone typed. */
    static SureTicketChangesActivity confirm(Activity trips, Dialog notice, String phone) {
        // Confirming the notice starts the confirm screen, which is built from that launch.
        notice.findViewById(R.id.btn_sure).performClick();
        SureTicketChangesActivity confirm = Robolectric.buildActivity(SureTicketChangesActivity.class, started(trips, SureTicketChangesActivity.class)).setup().get();
        // The exact text 15张 is awaited, so the trips used here must report 15 seats.
        waitFor(() -> ((TextView) confirm.findViewById(R.id.tv_ticket_number)).getText().toString().equals("15张"));
        ((EditText) confirm.findViewById(R.id.et_phone1)).setText(phone);
        return confirm;
    }

    /**
     * Reads the notice's fare line, either the difference to pay or the amount to be refunded.
     */
    static String noticeText(Dialog notice) {
        return ((TextView) notice.findViewById(R.id.tv_ticket_changes1)).getText().toString();
    }

    /**
     * Unlike BookedOrderTest's helper, this one passes IOException on to the test.
     */
    static JsonObject info(String user, String id) throws IOException {
        return post("/myorder/order_info", "user_id", user, "user_order_id", id).getAsJsonObject("data").getAsJsonObject("data");
    }

    /** Route 1 (35) to 四平 (route 5, 45) for one of two passengers: ¥10 to pay, then the order shows the new trip. */
    @Test
    public void higherFarePaysTheDifferenceAndTheOrderShowsTheNewTrip() throws Exception {
        String user = signIn("13700000501").get("user_id").getAsString();
        // Two passengers are booked so that one can be switched off and stay on the old trip.
        String id = book(user, 2, "08:30", true, passenger(user, "孙三"), passenger(user, "周四"));
        OrderDetailHasReceivedActivity detail = detail(id, 2);
        TicaketChangesActivity form = form(detail, 2);
        ((Switch) ((RecyclerView) form.findViewById(R.id.rv_change_users)).getChildAt(1).findViewById(R.id.switcher_sure_changeticket)).setChecked(false);
        newRoute(form, 3, "四平市");
        // Tomorrow, at the first hour offered.
        dateAndTime(form, 1, 0);
        assertEquals("07:30", ((TextView) form.findViewById(R.id.tv_start_time)).getText().toString());
        Activity trips = trips(form);
        Dialog notice = fareNotice(trips);
        // 45 − 35 = 10 for the one passenger changed, plus a change fee of 0.
        assertEquals("需补差价¥10.00（含改签手续费¥0.00）", noticeText(notice));

        SureTicketChangesActivity confirm = confirm(trips, notice, "13700000501");
        // The confirm screen shows the difference to pay, not the new fare of 45.
        assertEquals("10.00", ((TextView) confirm.findViewById(R.id.tv_order_price)).getText().toString());
        // Only the passenger left switched on is listed.
        assertEquals("孙三", ((TextView) confirm.findViewById(R.id.tv_detail_info)).getText().toString());
        CompoundButton agree = confirm.findViewById(R.id.agreement_keyun);
        // With the agreement unticked, the submit stops at the toast.
        agree.setChecked(false);
        confirm.findViewById(R.id.tv_submit_order).performClick();
        assertEquals("请阅读并同意乘客改签协议！", ShadowToast.getTextOfLatestToast());
        agree.setChecked(true);
        assertEquals("《乘客改签协议》", ((TextView) confirm.findViewById(R.id.keyunxieyi)).getText().toString());
        confirm.findViewById(R.id.keyunxieyi).performClick();
        // Opening the agreement does not finish the confirm screen, which is submitted next.
        Activity agreement = Robolectric.buildActivity(ShowAgreementActivity.class, started(confirm, ShowAgreementActivity.class)).setup().get();
        waitFor(() -> ((TextView) agreement.findViewById(R.id.agreement_detail)).getText().toString().startsWith("乘客改签协议"));

        confirm.findViewById(R.id.tv_submit_order).performClick();
        // The changed order's id reaches the pay screen as a string extra.
        Intent payIntent = started(confirm, PayTicketChangesActivity.class);
        String newId = payIntent.getStringExtra("user_order_id");
        PayTicketChangesActivity pay = Robolectric.buildActivity(PayTicketChangesActivity.class, payIntent).setup().get();
        assertEquals("10.00", ((TextView) pay.findViewById(R.id.tv_total_money)).getText().toString());
        ShadowToast.reset();
        // The first payment attempt fails with the no-WeChat toast, and pay_status stays 0.
        pay.findViewById(R.id.btn_sure_payorder).performClick();
        waitFor(() -> "您手机尚未安装微信，支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, info(user, newId).get("pay_status").getAsInt());
        // The ll_pay_zhifubao option fails as well; this time a dialog containing 支付失败 reports it.
        pay.findViewById(R.id.ll_pay_zhifubao).performClick();
        pay.findViewById(R.id.btn_sure_payorder).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("支付失败"));

        // The server is marked paid first. After the event is posted on the default EventBus, the
        // pay, confirm and form screens are all finishing.
        server.markPaid(newId);
        EventBus.getDefault().post(new PaySuccessEvent());
        assertTrue(pay.isFinishing() && confirm.isFinishing() && form.isFinishing());
        // The detail screen shows the new trip. The changed passenger's row has route 5's station
        // and fare, and the passenger who was switched off is no longer listed.
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("四平站"));
        List<String> shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("07:30", "长春站", "孙三", "45.00")) && !shown.contains("周四"));
        JsonArray old = info(user, id).getAsJsonArray("user_info");
        // On the old order, only the first passenger's change_status becomes 1; the second keeps
        // 0.
        assertEquals(1, old.get(0).getAsJsonObject().get("change_status").getAsInt());
        assertEquals(0, old.get(1).getAsJsonObject().get("change_status").getAsInt());
    }

    /** Route 5 (45) to 吉林 (route 1, 35): nothing to pay, ¥10 refunded, the order list next. */
    @Test
    public void lowerFareIsRefunded() throws Exception {
        String user = signIn("13700000502").get("user_id").getAsString();
        String p = passenger(user, "吴五");
        // The order is booked by hand on route 5, ending at station 301, because book() always
        // uses route 1.
        JsonObject r = post("/index/order_new", "user_id", user, "route_id", "5", "start_time", LocalDate.now().plusDays(2) + " 07:30",
                "start_station_id", "101", "end_station_id", "301", "people_num", "1", "passenger", p, "phone", "13700000502");
        String id = r.getAsJsonObject("data").get("user_order_id").getAsString();
        // Marked paid, as book() does for paid orders.
        server.markPaid(id);
        TicaketChangesActivity form = form(detail(id, 1), 1);
        newRoute(form, 1, "吉林市");
        dateAndTime(form, 1, 0);
        Activity trips = trips(form);
        Dialog notice = fareNotice(trips);
        // 45 − 35 = 10 is refunded, so nothing is charged.
        assertEquals("改签后将退还差价¥10.00", noticeText(notice));
        SureTicketChangesActivity confirm = confirm(trips, notice, "13700000502");
        assertEquals("0.00", ((TextView) confirm.findViewById(R.id.tv_order_price)).getText().toString());
        ShadowToast.reset();
        confirm.findViewById(R.id.tv_submit_order).performClick();
        // The submit goes straight to the order list; no pay screen is started.
        started(confirm, MyOrderListActivity.class);
        assertEquals("改签成功，差价¥10.00将原路退回", ShadowToast.getTextOfLatestToast());
        assertTrue(confirm.isFinishing() && form.isFinishing());
        assertEquals(1, info(user, id).getAsJsonArray("user_info").get(0).getAsJsonObject().get("change_status").getAsInt());
        JsonObject orders = post("/myorder/myorder", "user_id", user, "type", "1");
        // The order list for type 1 now holds a trip ending at 吉林站.
        assertTrue(orders.toString(), orders.toString().contains("\"end\":\"吉林站\""));
    }

    /** No passenger switched on is refused before any request; the old trip itself is refused by the server. */
    @Test
    public void refusals() throws Exception {
        String user = signIn("13700000503").get("user_id").getAsString();
        String id = book(user, 2, "08:30", true, passenger(user, "郑六"));
        TicaketChangesActivity form = form(detail(id, 1), 1);
        // Two days ahead at hour index 1 gives the same 08:30 trip the order already holds.
        dateAndTime(form, 2, 1);
        assertEquals("08:30", ((TextView) form.findViewById(R.id.tv_start_time)).getText().toString());
        Switch only = ((RecyclerView) form.findViewById(R.id.rv_change_users)).getChildAt(0).findViewById(R.id.switcher_sure_changeticket);
        // With every passenger switched off, the form refuses with a toast and launches nothing.
        only.setChecked(false);
        form.findViewById(R.id.btn_sure_changeticket).performClick();
        assertEquals("请选择需要改签的人！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
        only.setChecked(true);
        // Choosing the order's own trip passes the form but is refused by the server, and the
        // refusal is shown as a toast.
        fareNotice(trips(form));
        assertEquals("请选择与原车票不同的班次", ShadowToast.getTextOfLatestToast());
    }
}
