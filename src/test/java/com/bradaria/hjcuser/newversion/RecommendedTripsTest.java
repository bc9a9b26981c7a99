/*
 * Fills every remaining seat of tomorrow's first hour on each route of the chosen drop-off through
 * the API. It then lets the main screen choose that hour and checks that recommended trips are
 * offered instead of an enabled submit. The seat count comes from check_time, passengers are
 * created and listed through the API, and one order per route takes them all. idCard gives each
 * created passenger a distinct, well-formed ID number.
 */
package com.bradaria.hjcuser.newversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bradaria.hjcuser.AppTestBase;
import com.bradaria.hjcuser.R;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.bradaria.hjcuser.activity.ContactAddActivity;
import com.bradaria.hjcuser.activity.ContactListActivity;
import com.bradaria.hjcuser.event.PaySuccessEvent;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

/** Its own server: a sold-out hour would change the hours the other booking tests choose. */
public class RecommendedTripsTest extends AppTestBase {
    /** A sold-out hour: the seats are booked by another account, so the main screen offers recommended trips. */
    @Test
    public void soldOutHourOffersRecommendedTrips() throws Exception {
        MainNewActivity main;
        String other = signIn("13800000204").get("user_id").getAsString();
        main = BookingFlowTest.filledToDropOff();
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(BookingFlowTest.tomorrow().getTime());
        // The route list able is sent back as JSON so the server returns the hours for those
        // routes. first joins the day, a space and the first hour's time.
        JsonObject hours = post("/index/get_time_hour_two", "user_id", other, "start_date", day,
                "able", new com.google.gson.Gson().toJson(main.getChooseResuleBean_End().getAble()));
        String first = day + " " + hours.getAsJsonObject("data").getAsJsonArray("time_point").get(0).getAsJsonObject().get("time").getAsString();
        int id = 100;
        // Each able entry holds a route id, a start station id and an end station id at indexes 0,
        // 1 and 2. Routes with no seat left are skipped.
        for (java.util.List<String> able : main.getChooseResuleBean_End().getAble()) {
            int rest = Integer.parseInt(post("/index/check_time", "user_id", other, "route_id", able.get(0), "chose_time", first)
                    .getAsJsonObject("data").get("rest_seat").getAsString());
            if (rest <= 0) continue;
            StringBuilder ids = new StringBuilder();
            // One new passenger is created per remaining seat. id keeps counting across routes, so
            // no two passengers get the same ID number.
            for (int i = 0; i < rest; i++) {
                post("/index/realname", "user_id", other, "name", "乘客" + i, "idcard", idCard(id++), "passenger_type", "1");
            }
            for (com.google.gson.JsonElement c : post("/index/cont_list", "user_id", other, "limit", "100").getAsJsonArray("data")) {
                // The check runs before appending, so the loop stops at exactly rest ids when the
                // list is long enough. For rest 2, the first two contacts are taken and the third
                // ends the loop.
                if (ids.length() > 0 && ids.toString().split(",").length == rest) break;
                ids.append(ids.length() > 0 ? "," : "").append(c.getAsJsonObject().get("id").getAsString());
            }
            JsonObject booked = post("/index/order_new", "user_id", other, "route_id", able.get(0), "start_time", first, "start_station_id", able.get(1),
                    "end_station_id", able.get(2), "people_num", String.valueOf(rest), "passenger", ids.toString(), "phone", "13800000204");
            // Code 0 marks a booked order; any other code fails with the server's reply as the
            // message.
            assertEquals(booked.toString(), 0, booked.get("code").getAsInt());
        }
        BookingFlowTest.chooseFirstHour(main);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.bradaria.hjcuser.dialogs.RecommendTrainNumberDialog);
        assertFalse(main.findViewById(R.id.ly_main_input_submit).isClickable());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_next).performClick();
        Intent trips = BookingFlowTest.nextScreen(main);
        assertEquals(SelectFrequencyActivity.class.getName(), trips.getComponent().getClassName());
        assertTrue(trips.getBooleanExtra("isRecommend", false));
        Activity tripScreen = Robolectric.buildActivity(SelectFrequencyActivity.class, trips).setup().get();
        RecyclerView tripList = tripScreen.findViewById(com.ralrarel.R.id.recyclerView);
        waitFor(() -> tripList.getChildCount() > 0);
        // first.substring(11) drops the ten-character date and its space, leaving the hour. The
        // first recommended trip must not show both the sold-out day and that hour.
        assertFalse(shadowOf(tripList.getChildAt(0)).innerText().contains(first.substring(11)) && shadowOf(tripList.getChildAt(0)).innerText().contains(day));
    }

    /** An 18-digit ID card number with a valid check digit. */
    private static String idCard(int n) {
        // The 17-digit body is a fixed prefix, a day from 01 to 28 taken from n mod 28, and a
        // sequence from 000 to 999 taken from n mod 1000. That pair fixes n mod 7000, so numbers
        // repeat only 7000 apart.
        String body = "110105199001" + String.format("%02d", 1 + n % 28) + String.format("%03d", n % 1000);
        // The weights and the check table follow the ISO 7064 MOD 11-2 check digit of resident ID
        // numbers. For n 100 the body is 11010519900117100 and the weighted sum is 168. 168 mod 11
        // is 3, and index 3 of the table is 9.
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (body.charAt(i) - '0') * w[i];
        return body + "10X98765432".charAt(sum % 11);
    }
}
