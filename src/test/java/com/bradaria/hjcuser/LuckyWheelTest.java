/*
 * Builds a finished booking on the server through form posts and the server's driver steps, opens
 * the order list on its finished tab, and taps the row's draw entry to get the wheel dialog. The
 * first test draws and checks that the entry hides and that a prize toast goes with exactly one
 * new coupon. The second makes the draw through the server first, then checks that the wheel's
 * draw is refused and that no second wheel opens. Each test signs in its own phone and awaits a
 * list of exactly one row.
 */
package com.bradaria.hjcuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradaria.hjcuser.activity.MyOrderListActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrarel.base.LuckPanDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;

/** The lucky wheel a finished booking trip earns: opened from the order list, drawn once. */
public class LuckyWheelTest extends AppTestBase {

    /** A paid booking for tomorrow, driven to its end on the server; returns its id. */
    private static String finishedTrip(String userId, String phone) throws IOException {
        // Registers a real-name passenger, then takes the first contact's id as the order's
        // passenger.
        post("/index/realname", "user_id", userId, "name", "小红", "passenger_type", "2");
        String contact = post("/index/cont_list", "user_id", userId).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        // Route 1 from station 101 to 201, one seat, tomorrow at 10:00, so the start time is
        // always in the future.
        JsonObject o = post("/index/order_new", "user_id", userId, "route_id", "1", "start_time", LocalDate.now().plusDays(1) + " 10:00",
                "start_station_id", "101", "end_station_id", "201", "people_num", "1", "passenger", contact, "phone", phone);
        String id = o.getAsJsonObject("data").get("user_order_id").getAsString();
        // Payment and the four driver steps are applied in trip order, leaving the order finished.
        server.markPaid(id);
        server.driverAccept(id);
        server.driverArrive(id);
        server.driverStart(id);
        server.driverFinish(id);
        return id;
    }

    /** The order list on its finished tab, loaded, with its first row laid out. */
    private static MyOrderListActivity finishedList() {
        // Extra "index" 2 selects the finished tab; the wait covers the list's load over the
        // network.
        MyOrderListActivity list = Robolectric.buildActivity(MyOrderListActivity.class, new Intent().putExtra("index", 2)).setup().get();
        waitFor(() -> list.getAdapter().getData().size() == 1);
        return list;
    }

    private static JsonArray coupons(String user) throws IOException {
        // The coupon list sits in data.data of the reply; its size is compared before and after a
        // draw.
        return post("/menu/coupon", "user_id", user).getAsJsonObject("data").getAsJsonArray("data");
    }

    private static View firstRow(MyOrderListActivity list) {
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // RecyclerView creates no row views until it is measured and laid out; measure(0, 0)
        // passes unspecified specs, and the 1080 by 1920 layout gives the first row room.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        return rows.getChildAt(0);
    }

    @Test
    public void finishedTripDrawsFromTheOrderListAndTheEntryGoes() throws IOException {
        String user = signIn("13900000201").get("user_id").getAsString();
        String order = finishedTrip(user, "13900000201");
        int coupons = coupons(user).size();

        MyOrderListActivity list = finishedList();
        // Status "1" marks a draw still open, and the row's entry must show only then.
        assertEquals("1", list.getAdapter().getData().get(0).getLuck_draw_status());
        View entry = firstRow(list).findViewById(R.id.tv_quchoujiang);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LuckPanDialog);
        LuckPanDialog wheel = (LuckPanDialog) ShadowDialog.getLatestDialog();
        assertTrue(wheel.isShowing());

        wheel.findViewById(R.id.go).performClick();
        // Checked on the row already loaded, with no reload of the list.
        waitFor(() -> "0".equals(list.getAdapter().getData().get(0).getLuck_draw_status()));
        assertEquals(View.GONE, firstRow(list).findViewById(R.id.tv_quchoujiang).getVisibility());
        // the wheel turns (2 s, then 3 s) and names the prize
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast != null && !toast.isEmpty());
        // A winning toast starts with the prize prefix; any other text counts as no prize, and
        // then the coupon count must stay the same.
        boolean won = toast.startsWith("恭喜您,抽中了：");
        JsonArray after = coupons(user);
        assertEquals(won ? coupons + 1 : coupons, after.size());
        // The prize name after the prefix must appear among the user's coupons.
        if (won) assertTrue(after.toString(), after.toString().contains(toast.substring("恭喜您,抽中了：".length())));
    }

    @Test
    public void anOrderDrawsOnlyOnce() throws IOException {
        String user = signIn("13900000202").get("user_id").getAsString();
        String order = finishedTrip(user, "13900000202");
        MyOrderListActivity list = finishedList();
        View entry = firstRow(list).findViewById(R.id.tv_quchoujiang);
        entry.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LuckPanDialog);
        LuckPanDialog wheel = (LuckPanDialog) ShadowDialog.getLatestDialog();

        // meanwhile the order's draw is made elsewhere (the same sign-in on another phone)
        String drawId = post("/myorder/luck_draw_info", "user_id", user, "user_order_id", order).getAsJsonObject("data").get("id").getAsString();
        // Code 0 confirms the server took this draw, made with the draw id that luck_draw_info
        // returns.
        assertEquals(0, post("/myorder/get_draw", "user_id", user, "user_order_id", order, "draw_id", drawId).get("code").getAsInt());

        // the wheel's draw is refused: it closes with the server's word and the entry stays as it was
        wheel.findViewById(R.id.go).performClick();
        waitFor(() -> !wheel.isShowing());
        assertEquals("该订单暂无抽奖机会", ShadowToast.getTextOfLatestToast());
        // The list was loaded before the refusal and is not reloaded, so its row still reads "1".
        assertEquals("1", list.getAdapter().getData().get(0).getLuck_draw_status());

        // tapping the entry again opens no wheel; the refreshed list no longer offers it
        ShadowToast.reset();
        // The toasts were reset, so the wait below sees this tap's own toast and not the
        // refusal's.
        entry.performClick();
        waitFor(() -> "该订单暂无抽奖机会".equals(ShadowToast.getTextOfLatestToast()));
        // Only the first wheel counts among all dialogs shown in the test; a second tap that
        // opened another would make two.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LuckPanDialog).count());
        MyOrderListActivity again = finishedList();
        // A newly built list loads the server's status, now "0".
        assertEquals("0", again.getAdapter().getData().get(0).getLuck_draw_status());
        assertEquals(View.GONE, firstRow(again).findViewById(R.id.tv_quchoujiang).getVisibility());
    }
}
