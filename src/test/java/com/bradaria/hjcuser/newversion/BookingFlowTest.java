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

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

/** Booking a seat from the main screen: cities, pick-up, drop-off, date and hour, the trips screen. */
public class BookingFlowTest extends AppTestBase {

    /** Starts the screen the main screen asked for, clicks its list row and hands its result back. */
    static Activity pickRow(Activity from, int listId, int row) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        Class<? extends Activity> type;
        try {
            type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity screen = Robolectric.buildActivity(type, next).setup().get();
        RecyclerView list = screen.findViewById(listId);
        waitFor(() -> list.getChildCount() > row);
        list.getChildAt(row).performClick();
        waitFor(screen::isFinishing);
        shadowOf(from).receiveResult(next, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        return screen;
    }

    /** Fills the main screen's form up to an enabled submit: 长春 to 吉林, first stations, tomorrow, first hour. */
    static MainNewActivity filledMain() {
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        waitFor(() -> true);
        main.findViewById(R.id.panel_start_layout).performClick();
        pickRow(main, R.id.recyclerView_hot_position_list, 0);
        main.findViewById(R.id.panel_end_layout).performClick();
        pickRow(main, R.id.recyclerView_hot_position_list, 1);
        main.findViewById(R.id.start_name).performClick();
        pickRow(main, R.id.recyclerView, 0);
        main.findViewById(R.id.end_name).performClick();
        pickRow(main, R.id.recyclerView, 0);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        main.get_time_hourEnd(tomorrow.getTime());
        waitFor(() -> main.getStartTimeChoosePicker() != null);
        main.findViewById(R.id.time_choose_layout2).performClick();
        main.findViewById(android.R.id.content).getRootView().findViewWithTag("submit").performClick();
        waitFor(() -> main.findViewById(R.id.ly_main_input_submit).isClickable());
        return main;
    }

    @Test
    public void formFilledLeadsToTheTrips() throws Exception {
        signIn("13800000201");
        MainNewActivity main = filledMain();
        assertEquals("长春市", ((TextView) main.findViewById(R.id.panel_start_text)).getText().toString());
        assertEquals("吉林市", ((TextView) main.findViewById(R.id.panel_end_text)).getText().toString());
        assertFalse(((TextView) main.findViewById(R.id.start_name)).getText().toString().isEmpty());
        assertFalse(((TextView) main.findViewById(R.id.end_time)).getText().toString().isEmpty());
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.ly_main_input_submit).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent trips = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectFrequencyActivity.class.getName(), trips.getComponent().getClassName());
        assertTrue(trips.getStringExtra("start_time").endsWith(((TextView) main.findViewById(R.id.end_time)).getText().toString()));
    }
}
