/*
 * Checks two rules of the booking flow by filling the main screen's form, opening the trips screen
 * and clicking its first trip. With ban_order_minutes at 60 that click goes on to the confirm
 * screen; raised to 3000, it shows the departure-time tip, starts nothing and offers a phone call.
 * On the airport tab the confirm screen shows a flight-number field and refuses to submit without
 * it. The number typed there must then appear in the server's order record. The setting lives on
 * the shared test server, so the raised value is undone in a finally block.
 */
package com.bradaria.hjcuser.newversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradaria.hjcuser.AppTestBase;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.activity.ContactListActivity;
import com.bradaria.hjcuser.dialogs.DepartureTimeTipDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The trips screen's departure-time rule and the airport trips' flight number. */
public class TripRulesTest extends AppTestBase {

    /** The trips screen for the main screen's form filled on the given tab; its first trip clicked. */
    private static Activity clickFirstTrip(int tab) {
        // A new main screen is built on each call, and settle() is called before the first click
        // on it.
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        settle();
        // The tab is clicked first because the choices made below belong to the selected tab.
        main.findViewById(tab).performClick();
        // The start city comes from the hot list's first row and the end city from its second, so
        // the two cities differ.
        main.findViewById(R.id.panel_start_layout).performClick();
        BookingFlowTest.pickRow(main, R.id.recyclerView_hot_position_list, 0);
        main.findViewById(R.id.panel_end_layout).performClick();
        BookingFlowTest.pickRow(main, R.id.recyclerView_hot_position_list, 1);
        // Inside each city, the first station offered is taken for both pick-up and drop-off.
        main.findViewById(R.id.start_name).performClick();
        BookingFlowTest.pickRow(main, R.id.recyclerView, 0);
        main.findViewById(R.id.end_name).performClick();
        BookingFlowTest.pickRow(main, R.id.recyclerView, 0);
        BookingFlowTest.chooseFirstHour(main);
        // The submit view is clicked only after isClickable() reports true, which happens once the
        // form is complete.
        waitFor(() -> main.findViewById(R.id.ly_main_input_submit).isClickable());
        main.findViewById(R.id.ly_main_input_submit).performClick();
        // The trips screen is built from the launch the main screen recorded. Its list id comes
        // from the com.ralrarel R class, not from the app's own R.
        Intent tripsIntent = BookingFlowTest.started(main, SelectFrequencyActivity.class);
        Activity trips = Robolectric.buildActivity(SelectFrequencyActivity.class, tripsIntent).setup().get();
        RecyclerView list = trips.findViewById(com.ralrarel.R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        // Returns no result of the click; callers inspect the dialog or the next launch that the
        // click produced.
        list.getChildAt(0).performClick();
        return trips;
    }

    @Test
    public void tripTooCloseToDepartureShowsTipAndFarOneGoesOn() throws Exception {
        signIn("13800000301");
        Activity far = clickFirstTrip(R.id.status_new);
        // Under the default limit of 60 minutes, the latest dialog is not the tip.
        assertFalse(ShadowDialog.getLatestDialog() instanceof DepartureTimeTipDialog);
        Intent confirm = BookingFlowTest.nextScreen(far);
        assertEquals(SureOrdinaryTicketActivity.class.getName(), confirm.getComponent().getClassName());
        // The normal tab asks for no flight number.
        assertEquals(View.GONE, Robolectric.buildActivity(SureOrdinaryTicketActivity.class, confirm).setup().get()
                .findViewById(R.id.ll_hangban).getVisibility());

        // Tomorrow's trips leave within two days: booking closing 3000 minutes ahead makes them too close.
        server.setSetting("ban_order_minutes", "3000");
        // The raised limit is set before the try and reset to 60 in finally, so a failing
        // assertion does not leave it in place for later tests.
        try {
            Activity near = clickFirstTrip(R.id.status_new);
            Dialog tip = ShadowDialog.getLatestDialog();
            assertTrue(tip instanceof DepartureTimeTipDialog && tip.isShowing());
            assertEquals("所选时间距离发车时间不足3000分钟", ((TextView) tip.findViewById(R.id.tvLateTime)).getText().toString());
            // While the tip is showing, the trip click has started no screen.
            assertNull(BookingFlowTest.nextScreen(near));
            // Confirming the tip starts an intent whose data is a tel: URI, not the confirm
            // screen.
            tip.findViewById(R.id.btnSure).performClick();
            assertEquals(Uri.parse("tel:0431-80000000"), BookingFlowTest.nextScreen(near).getData());
        } finally {
            server.setSetting("ban_order_minutes", "60");
        }
    }

    @Test
    public void airportTripAsksForFlightNumberAndSendsIt() throws Exception {
        // The user_id in signIn's JSON keys the realname and order_info posts below.
        String userId = signIn("13800000302").get("user_id").getAsString();
        // A passenger is registered on the server before the form is opened, so the contact list
        // later has rows to pick.
        post("/index/realname", "user_id", userId, "name", "赵六", "idcard", "11010519491231002X", "passenger_type", "1");
        Activity trips = clickFirstTrip(R.id.status_airport);
        Intent confirmIntent = BookingFlowTest.nextScreen(trips);
        // The default of 0 in getIntExtra means a launch without the airplane extra fails this
        // check.
        assertEquals(1, confirmIntent.getIntExtra("airplane", 0));
        SureOrdinaryTicketActivity confirm = Robolectric.buildActivity(SureOrdinaryTicketActivity.class, confirmIntent).setup().get();
        // Accepts any positive count followed by 张, such as 15张; a text of 0张, or one still empty,
        // keeps the wait going.
        waitFor(() -> ((TextView) confirm.findViewById(R.id.tv_ticket_number)).getText().toString().matches("[1-9]\\d*张"));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.ll_hangban).getVisibility());
        ((EditText) confirm.findViewById(R.id.et_phone1)).setText("13800000302");
        // With a phone number but no flight number, the submit stops at the toast.
        confirm.findViewById(R.id.tv_submit_order).performClick();
        assertEquals("请输入航班号！", ShadowToast.getTextOfLatestToast());

        BookingFlowTest.choosePeople(confirm);
        // Earlier launches are cleared, so the next started activity is the contact list that the
        // following click opens.
        shadowOf(confirm).clearNextStartedActivities();
        confirm.findViewById(R.id.ll_select_allPerson).performClick();
        Intent toContacts = shadowOf(confirm).getNextStartedActivity();
        ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class, toContacts).setup().get();
        RecyclerView people = contacts.findViewById(R.id.recyclerView);
        waitFor(() -> people.getChildCount() > 1);
        // The first contact is ticked and the second row's btn_subject is clicked. The contacts
        // screen's result intent is then fed back to the confirm screen.
        people.getChildAt(0).findViewById(R.id.ll_choose_contact).performClick();
        people.getChildAt(1).findViewById(R.id.btn_subject).performClick();
        shadowOf(confirm).receiveResult(toContacts, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());

        ((EditText) confirm.findViewById(R.id.et_plane)).setText("CZ6101");
        confirm.findViewById(R.id.tv_submit_order).performClick();
        // A successful submit shows up as a fragment tagged choosePayWasy; its arguments carry the
        // new order's id.
        waitFor(() -> confirm.getSupportFragmentManager().findFragmentByTag("choosePayWasy") != null);
        String orderId = confirm.getSupportFragmentManager().findFragmentByTag("choosePayWasy").getArguments().getString("user_order_id");
        String order = post("/myorder/order_info", "user_id", userId, "user_order_id", orderId).toString();
        // The raw JSON string is searched, and the whole order is used as the failure message.
        assertTrue(order, order.contains("\"hangban\":\"CZ6101\""));
    }
}
