package com.bradaria.hjcuser.order;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradaria.hjcuser.AppTestBase;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.activity.MyOrderListActivity;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Setup the order tests share: a signed-in user with passengers, and booking orders made on the server. */
public abstract class OrdersTestBase extends AppTestBase {
    private static int nextCard = 100;

    /** Adds a passenger with a valid id card for the user and returns its id. */
    protected static String passenger(String userId, String name) throws IOException {
        String base = "22010219900101" + String.format("%03d", nextCard++);
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (base.charAt(i) - '0') * w[i];
        String card = base + "10X98765432".charAt(sum % 11);
        assertEquals(0, post("/index/realname", "user_id", userId, "name", name, "idcard", card).get("code").getAsInt());
        for (com.google.gson.JsonElement c : post("/index/cont_list", "user_id", userId, "page", "1", "limit", "100").getAsJsonArray("data"))
            if (c.getAsJsonObject().get("idcard").getAsString().equals(card)) return c.getAsJsonObject().get("id").getAsString();
        throw new AssertionError("passenger not listed");
    }

    /**
     * Books route 1 (长春站 → 吉林站, ¥35) days ahead at the given time for the passengers and
     * returns the order id; paid orders are marked paid as the payment provider would.
     */
    protected static String book(String userId, int daysAhead, String time, boolean paid, String... passengerIds) throws IOException {
        JsonObject r = post("/index/order_new", "user_id", userId, "route_id", "1",
                "start_time", LocalDate.now().plusDays(daysAhead) + " " + time, "start_station_id", "101", "end_station_id", "201",
                "people_num", String.valueOf(passengerIds.length), "passenger", String.join(",", passengerIds), "phone", "13800000001");
        assertEquals(r.toString(), 0, r.get("code").getAsInt());
        String id = r.getAsJsonObject("data").get("user_order_id").getAsString();
        if (paid) server.markPaid(id);
        return id;
    }

    /**
     * Opens the order list on a tab (the index the main screen passes), taps its only row's view
     * (0: the row itself) and returns the screen that starts.
     */
    protected static Intent openFromList(int tab, int viewId) {
        Intent list = new Intent(RuntimeEnvironment.getApplication(), MyOrderListActivity.class).putExtra("index", tab);
        MyOrderListActivity activity = Robolectric.buildActivity(MyOrderListActivity.class, list).setup().get();
        waitFor(() -> activity.getAdapter().getData().size() == 1);
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        View row = rows.getChildAt(0);
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        return org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** The texts of the shown text views under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
}
