/*
 * Drives the booking path through Robolectric-built activities, one screen at a time: the main
 * form, the trips list, the confirm screen and the screens it opens. Screens never start each
 * other here. Each helper pops the started intent, builds the named activity from it, clicks a row
 * or button, and hands the result intent back with receiveResult. The helpers chain in a fixed
 * order: filledToDropOff comes before chooseFirstHour, and filledMain before confirmScreen. Other
 * test classes reuse these helpers, and each test signs in with a different phone number.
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

/** Booking a seat from the main screen: cities, pick-up, drop-off, date and hour, the trips screen. */
public class BookingFlowTest extends AppTestBase {

    /** Waits for the screen of the given type to be started, passing over the system's permission request. */
    public static Intent started(Activity from, Class<?> type) {
        // A one-element array lets the lambda store the match, since captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // getNextStartedActivity removes the intent it returns. Every started intent that is
            // not the wanted screen, including any with no component, is therefore dropped for
            // good.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    /** The next intent the activity started, passing over the system's permission request; null if none. */
    static Intent nextScreen(Activity from) {
        Intent next;
        // Only permission-request intents are skipped. The first other intent is returned and
        // removed from the queue; once the queue is empty the result is null.
        do next = shadowOf(from).getNextStartedActivity();
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    /** Starts the screen the main screen asked for, clicks its list row and hands its result back. */
    static Activity pickRow(Activity from, int listId, int row) {
        Intent next = nextScreen(from);
        assertNotNull("no screen started", next);
        Class<? extends Activity> type;
        try {
            // The target class comes from the intent's component name, so the helper serves
            // whichever picker screen the main screen chose. A missing class fails the test as an
            // AssertionError rather than a checked exception.
            type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity screen = Robolectric.buildActivity(type, next).setup().get();
        RecyclerView list = screen.findViewById(listId);
        // Rows arrive only after the screen's list request answers, so the click waits until the
        // list has laid out more than row children; row 1 needs at least two.
        waitFor(() -> list.getChildCount() > row);
        list.getChildAt(row).performClick();
        // Clicking a row sets the result and finishes the screen. Waiting on isFinishing makes
        // sure the result intent is in place before it is read.
        waitFor(screen::isFinishing);
        // Robolectric does not pass results between separately built activities. The picker's
        // result is delivered to the main screen by hand, always as RESULT_OK.
        shadowOf(from).receiveResult(next, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        return screen;
    }

    /** Fills the main screen's form up to an enabled submit: 长春 to 吉林, first stations, tomorrow, first hour. */
    static MainNewActivity filledMain() {
        MainNewActivity main = filledToDropOff();
        chooseFirstHour(main);
        // The submit panel becomes clickable only once the form accepts the whole choice, so its
        // clickability marks that the hour was taken.
        waitFor(() -> main.findViewById(R.id.ly_main_input_submit).isClickable());
        return main;
    }

    static Calendar tomorrow() {
        // Calendar.add carries over month and year ends, so the last day of a month gives the
        // first day of the next.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        return tomorrow;
    }

    static void chooseFirstHour(MainNewActivity main) {
        // The hour list is requested directly for tomorrow's date rather than through a date
        // picker. The time picker exists only once that answer has arrived.
        main.get_time_hourEnd(tomorrow().getTime());
        waitFor(() -> main.getStartTimeChoosePicker() != null);
        // Opening the time layout shows the picker. Its confirm view is found by the "submit" tag
        // from the activity window's root, so it must sit in the activity's own view tree.
        main.findViewById(R.id.time_choose_layout2).performClick();
        main.findViewById(android.R.id.content).getRootView().findViewWithTag("submit").performClick();
    }

    static MainNewActivity filledToDropOff() {
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        // settle waits out the main screen's start requests before the first click, as
        // MainScreenTest.main does.
        settle();
        main.findViewById(R.id.panel_start_layout).performClick();
        // Cities are picked before their stations. The start city is hot-list row 0 and the
        // destination row 1, so the two differ; each station is the first row of its own list.
        pickRow(main, R.id.recyclerView_hot_position_list, 0);
        main.findViewById(R.id.panel_end_layout).performClick();
        pickRow(main, R.id.recyclerView_hot_position_list, 1);
        main.findViewById(R.id.start_name).performClick();
        pickRow(main, R.id.recyclerView, 0);
        main.findViewById(R.id.end_name).performClick();
        pickRow(main, R.id.recyclerView, 0);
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
        // The pickers left intents in the queue. Clearing it lets started see only what the submit
        // click starts.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.ly_main_input_submit).performClick();
        Intent trips = started(main, SelectFrequencyActivity.class);
        assertEquals(SelectFrequencyActivity.class.getName(), trips.getComponent().getClassName());
        // The trips screen receives the chosen time as one string, and its end matches the hour
        // text the form shows.
        assertTrue(trips.getStringExtra("start_time").endsWith(((TextView) main.findViewById(R.id.end_time)).getText().toString()));
    }

    /** The confirm screen for the first trip of the filled main screen's choice. */
    static SureOrdinaryTicketActivity confirmScreen() {
        MainNewActivity main = filledMain();
        main.findViewById(R.id.ly_main_input_submit).performClick();
        Intent tripsIntent = started(main, SelectFrequencyActivity.class);
        Activity trips = Robolectric.buildActivity(SelectFrequencyActivity.class, tripsIntent).setup().get();
        // The trips list id comes from the com.ralrarel resources, not the app's own R.
        RecyclerView tripList = trips.findViewById(com.ralrarel.R.id.recyclerView);
        waitFor(() -> tripList.getChildCount() > 0);
        tripList.getChildAt(0).performClick();
        // The queue is read without waiting, so the trip click must start the confirm screen at
        // once.
        Intent confirmIntent = shadowOf(trips).getNextStartedActivity();
        assertEquals(SureOrdinaryTicketActivity.class.getName(), confirmIntent.getComponent().getClassName());
        SureOrdinaryTicketActivity confirm = Robolectric.buildActivity(SureOrdinaryTicketActivity.class, confirmIntent).setup().get();
        // The ticket text must read as a positive count followed by 张, with no leading zero.
        // Waiting for it means the trip's seat data has arrived before the form is touched.
        waitFor(() -> ((TextView) confirm.findViewById(R.id.tv_ticket_number)).getText().toString().matches("[1-9]\\d*张"));
        return confirm;
    }

    /** Choosing the passenger count through its dialog (checked by /index/check_time). */
    static void choosePeople(SureOrdinaryTicketActivity confirm) {
        confirm.findViewById(R.id.ll_select_personnum).performClick();
        // The count list lives in the dialog the click just showed, so it is read from the latest
        // dialog rather than from the activity.
        RecyclerView nums = ShadowDialog.getLatestDialog().findViewById(com.ralrarel.R.id.recyclerView);
        waitFor(() -> nums.getChildCount() > 0);
        nums.getChildAt(0).performClick();
        // The first row stands for one passenger, and the total turning into 1人 confirms the
        // choice was accepted.
        waitFor(() -> ((TextView) confirm.findViewById(R.id.tv_total_person)).getText().toString().equals("1人"));
    }

    @Test
    public void confirmRefusalsAgreementAndCoupon() throws Exception {
        signIn("13800000203");
        SureOrdinaryTicketActivity confirm = confirmScreen();
        confirm.findViewById(R.id.keyunxieyi).performClick();
        Intent agreement = shadowOf(confirm).getNextStartedActivity();
        assertEquals("com.bradaria.hjcuser.activity.ShowAgreementActivity", agreement.getComponent().getClassName());
        // The agreement screen is told which agreement to show through the int extra type, here 1.
        assertEquals(1, agreement.getIntExtra("type", 0));

        ((android.widget.CompoundButton) confirm.findViewById(R.id.agreement_keyun)).setChecked(false);
        confirm.findViewById(R.id.tv_submit_order).performClick();
        // An unchecked agreement box refuses the order with the agreement toast.
        assertEquals("请先阅读并同意《客运协议》！", ShadowToast.getTextOfLatestToast());
        ((android.widget.CompoundButton) confirm.findViewById(R.id.agreement_keyun)).setChecked(true);
        ((EditText) confirm.findViewById(R.id.et_phone1)).setText("12345");
        // Once the box is ticked again, a five-digit number fails the phone check.
        confirm.findViewById(R.id.tv_submit_order).performClick();
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());

        choosePeople(confirm);
        confirm.findViewById(R.id.ll_coupon).performClick();
        Intent toCoupons = shadowOf(confirm).getNextStartedActivity();
        assertEquals(AllCouponListActivity.class.getName(), toCoupons.getComponent().getClassName());
        AllCouponListActivity coupons = Robolectric.buildActivity(AllCouponListActivity.class, toCoupons).setup().get();
        RecyclerView list = coupons.findViewById(com.ralrarel.R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 1);
        // Rows the coupon screen refuses raise a toast. Toasts are reset before each click, so the
        // loop stops at the first row that raises none, and that row stays chosen.
        for (int i = 0; i < list.getChildCount(); i++) {
            ShadowToast.reset();
            list.getChildAt(i).performClick();
            if (ShadowToast.getTextOfLatestToast() == null) break;
        }
        coupons.findViewById(R.id.btn_sure_coupon).performClick();
        assertTrue(coupons.isFinishing());
        shadowOf(confirm).receiveResult(toCoupons, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
        assertEquals("10", ((TextView) confirm.findViewById(R.id.tv_coupon)).getText().toString());
        assertEquals("25.00", ((TextView) confirm.findViewById(R.id.tv_order_price)).getText().toString());
    }

    /** From the trips screen: the first trip, one passenger added and chosen, phone, order, pay. */
    @Test
    public void confirmOrderAndPay() throws Exception {
        JsonObject user = signIn("13800000202");
        SureOrdinaryTicketActivity confirm = confirmScreen();

        ((EditText) confirm.findViewById(R.id.et_phone1)).setText("13800000202");
        confirm.findViewById(R.id.tv_submit_order).performClick();
        // A valid phone with no passenger count yet is refused with the ride-information toast.
        assertEquals("请输入乘车信息！", ShadowToast.getTextOfLatestToast());

        choosePeople(confirm);

        // The contact is added on its own ContactAddActivity, built without an intent. It finishes
        // once its tips dialog is confirmed, and the contact list opened next loads it.
        ContactAddActivity add = Robolectric.buildActivity(ContactAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.contact_name)).setText("张三");
        ((EditText) add.findViewById(R.id.contact_idcard)).setText("11010519491231002X");
        add.findViewById(R.id.btnSure).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips_dialog_confirm).performClick();
        waitFor(add::isFinishing);

        // Old intents are cleared so that the next intent read is the one the passenger row
        // starts.
        shadowOf(confirm).clearNextStartedActivities();
        confirm.findViewById(R.id.ll_select_allPerson).performClick();
        Intent toContacts = shadowOf(confirm).getNextStartedActivity();
        ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class, toContacts).setup().get();
        RecyclerView people = contacts.findViewById(R.id.recyclerView);
        waitFor(() -> people.getChildCount() > 1);
        // Row 0 is the contact just added and row 1 holds the submit button here. Clicking that
        // button sets the chosen list as the result and finishes the screen.
        people.getChildAt(0).findViewById(R.id.ll_choose_contact).performClick();
        people.getChildAt(1).findViewById(R.id.btn_subject).performClick();
        assertTrue(contacts.isFinishing());
        shadowOf(confirm).receiveResult(toContacts, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        assertEquals("张三", ((TextView) confirm.findViewById(R.id.tv_detail_info)).getText().toString());

        confirm.findViewById(R.id.tv_submit_order).performClick();
        // The pay choice is a DialogFragment under the tag choosePayWasy. It appears only after
        // the order request answers, and its arguments carry the new order id.
        waitFor(() -> ((FragmentActivity) confirm).getSupportFragmentManager().findFragmentByTag("choosePayWasy") != null);
        DialogFragment pay = (DialogFragment) confirm.getSupportFragmentManager().findFragmentByTag("choosePayWasy");
        String orderId = pay.getArguments().getString("user_order_id");
        settle(); // the dialog's own payment-data request answers before the click
        pay.getDialog().findViewById(R.id.pay_submit).performClick();
        // Paying here ends with a failure toast, and the confirm screen stays open afterwards.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("支付失败"));
        assertFalse(confirm.isFinishing());

        // The order is marked paid on the test server directly, and the order list is then asked
        // for it.
        server.markPaid(orderId);
        JsonObject orders = post("/myorder/myorder", "user_id", user.get("user_id").getAsString(), "type", "1");
        // The id is matched as an unquoted number followed by a comma, so id 12 cannot match
        // inside 123.
        assertTrue(orders.toString(), orders.toString().contains("\"user_order_id\":" + orderId + ","));
        // Posting PaySuccessEvent on the default bus moves the confirm screen on: it starts the
        // order detail screen with the same order id as an int extra.
        EventBus.getDefault().post(new PaySuccessEvent());
        Intent detail = shadowOf(confirm).getNextStartedActivity();
        assertEquals(OrderDetailHasReceivedActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Integer.parseInt(orderId), detail.getIntExtra("user_order_id", 0));
    }
}
