/*
 * Walks the main screen through picking a pick-up and drop-off point and submitting, then checks
 * the call-car create screen it opens. Each pick clicks a control on the main screen, builds the
 * screen that click asked for and taps a row in its list. It then feeds that screen's result back
 * to the main screen, as a real result delivery would. The intent the submit button starts is
 * checked for the route extras, then used to open the create screen, which must show the start
 * point and a nonzero price.
 */
package com.bradaria.hjcuser.callcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bradaria.hjcuser.AppTestBase;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.bean.TuijianStartBean;
import com.bradaria.hjcuser.newversion.MainNewActivity;
import com.bradaria.hjcuser.newversion.immediateOrder.CreateImmediateOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The main screen's way into a call-car order: a pick-up and drop-off on a city's call-car line. */
public class CallCarFromMainTest extends AppTestBase {

    /** The next screen the activity starts, passing over permission requests. */
    private static Intent next(Activity from) {
        // A one-element array lets the lambda store the intent it finds; a plain local captured by
        // the lambda would have to be final.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            // Intents with no component, such as permission requests, are skipped; the wait goes
            // on until a screen intent turns up.
            if (i != null && i.getComponent() != null) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the screen the main screen asked for, clicks a row of its list and hands its result back. */
    private static void pick(MainNewActivity main, int control, int listId, int row) throws Exception {
        main.findViewById(control).performClick();
        Intent asked = next(main);
        // The screen class is taken from the intent itself, so one helper serves every picker the
        // main screen opens. `asSubclass` throws if the named class isn't an Activity.
        Activity screen = Robolectric.buildActivity(Class.forName(asked.getComponent().getClassName()).asSubclass(Activity.class), asked).setup().get();
        RecyclerView list = screen.findViewById(listId);
        // The list fills after its data loads, so the wait lasts until row index `row` exists; for
        // row 1 that means at least two children.
        waitFor(() -> list.getChildCount() > row);
        list.getChildAt(row).performClick();
        waitFor(screen::isFinishing);
        // Hands the picker's result intent back to the main screen as an activity result, with the
        // original request intent so its request code matches.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
    }

    @Test
    public void sameCityPointsLeadToTheCallCarOrder() throws Exception {
        signIn("13700000101");
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        // The first two picks use the start and end panels' hot-position lists.
        pick(main, R.id.panel_start_layout, R.id.recyclerView_hot_position_list, 0);
        pick(main, R.id.panel_end_layout, R.id.recyclerView_hot_position_list, 0);
        // The start and end names then pick from the stop lists. The end takes row 1 and the start
        // row 0, so the two points differ.
        pick(main, R.id.start_name, R.id.recyclerView, 0);
        pick(main, R.id.end_name, R.id.recyclerView, 1);
        // With no departure time chosen, the time field shows the leave-now text.
        assertEquals("现在出发", ((TextView) main.findViewById(R.id.end_time)).getText().toString());
        main.findViewById(R.id.ly_main_input_submit).performClick();
        Intent create = next(main);
        assertEquals(CreateImmediateOrderActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("11", create.getStringExtra("route_id"));
        // The first five characters of the `able` JSON array are the bracket and the quoted first
        // id. For a value like `["11","101"]` that is `["11"`, which matches `route_id`.
        assertEquals("[\"11\"", create.getStringExtra("able").substring(0, 5));
        TuijianStartBean start = (TuijianStartBean) create.getSerializableExtra("TuijianStartBean_Start");
        assertEquals(((TextView) main.findViewById(R.id.start_name)).getText().toString(), start.getName());
        // The main screen also passes its own location; the check is only that a latitude was
        // sent.
        assertFalse(create.getStringExtra("latitude").isEmpty());

        Activity order = Robolectric.buildActivity(CreateImmediateOrderActivity.class, create).setup().get();
        waitFor(() -> ((TextView) order.findViewById(R.id.tvStartStation)).getText().toString().equals(start.getName()));
        // The price starts at `0.00` and changes once the create screen has worked out the fare.
        waitFor(() -> !((TextView) order.findViewById(R.id.tvOrderPrice)).getText().toString().equals("0.00"));
    }
}
