/*
 * Drives the order detail screen for an order the test server has moved along, once while it is
 * running and once after it has finished, and checks what the screen shows and what it sends back.
 * Each test signs in, books one order and advances it through the server calls. It then opens the
 * detail screen through the order list's tab and waits for the asynchronously loaded content. The
 * checks cover the screen's panels and dialogs, and then the order read back through the server's
 * order_info endpoint.
 */
package com.bradaria.hjcuser.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.newversion.OrderDetailRunningAndFinishedActivity;
import com.google.gson.JsonObject;
import com.ralrarel.view.SDRatingBar;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RunningOrderTest extends OrdersTestBase {

    /**
     * The order is only accepted and arrived, so it stays on the running tab, and only the call
     * panel, not the comment panel, may be visible.
     */
    @Test
    public void runningOrderShowsDriverAndTripAndCallsTheDriver() throws Exception {
        String user = signIn("13700000301").get("user_id").getAsString();
        String id = book(user, 1, "10:00", true, passenger(user, "孙三"));
        server.driverAccept(id);
        server.driverArrive(id);

        OrderDetailRunningAndFinishedActivity activity = open(1);
        TextView driver = activity.findViewById(R.id.tv_driver_name);
        // The screen fills its views after a request returns, so the driver name turning non-empty
        // marks the load as done before all texts are collected.
        waitFor(() -> driver.getText().length() > 0);
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("长春站", "吉林站", "10:00", "约1小时50分钟", "孙三", "吉A·12345", "王师傅")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_call_driver).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_to_comment).getVisibility());

        // Calling the driver goes through a confirm dialog whose message names the driver. Only
        // its confirm button starts the ACTION_DIAL intent, with the number as a tel: URI.
        activity.findViewById(R.id.ll_call_driver).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("确定给司机【王师傅】拨打电话？"));
        dialog.findViewById(R.id.tv_tips_dialog_confirm).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
    }

    /**
     * Here the order is accepted, arrived, started and finished, so it belongs on tab 2, and the
     * screen offers the comment panel instead of the call panel.
     */
    @Test
    public void finishedOrderTakesComplaintOnlyWithTextThenRating() throws Exception {
        String user = signIn("13700000302").get("user_id").getAsString();
        String id = book(user, 1, "12:00", true, passenger(user, "周四"));
        server.driverAccept(id);
        server.driverArrive(id);
        server.driverStart(id);
        server.driverFinish(id);

        OrderDetailRunningAndFinishedActivity activity = open(2);
        View toComment = activity.findViewById(R.id.ll_to_comment);
        waitFor(() -> toComment.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_call_driver).getVisibility());

        // the complaint, from the rating dialog: an empty one is refused before any request
        toComment.performClick();
        // The complaint is reached from a button inside the rating dialog, so the latest dialog
        // after this click is the complaint dialog, not the rating one.
        ShadowDialog.getLatestDialog().findViewById(R.id.to_tousu).performClick();
        Dialog complaint = ShadowDialog.getLatestDialog();
        complaint.findViewById(R.id.evaluate_submit).performClick();
        waitFor(() -> true);
        assertEquals("请填写投诉的内容！", ShadowToast.getTextOfLatestToast());
        // After the empty submit, the toast appears and the dialog is still showing, which is how
        // the test tells a local refusal from a sent complaint.
        assertTrue(complaint.isShowing());
        ((EditText) complaint.findViewById(R.id.ed_evaluate_evalueinfo)).setText("司机绕路");
        complaint.findViewById(R.id.evaluate_submit).performClick();
        waitFor(() -> !complaint.isShowing());
        assertEquals("投诉已提交，客服将尽快处理", ShadowToast.getTextOfLatestToast());

        // the rating with the stars chosen: the order becomes rated and the panel says so
        double before = info(user, id).get("driver_score").getAsDouble();
        toComment.performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        ((SDRatingBar) rating.findViewById(R.id.evaluate_score)).setRating(4);
        ((EditText) rating.findViewById(R.id.ed_evaluate_evalueinfo)).setText("准时");
        rating.findViewById(R.id.evaluate_submit).performClick();
        // Success is awaited through the rated panel appearing, and then the comment panel must be
        // gone and the stored order must carry status 4 and the comment text.
        waitFor(() -> activity.findViewById(R.id.ll_has_comment).getVisibility() == View.VISIBLE);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, toComment.getVisibility());
        JsonObject rated = info(user, id);
        assertEquals(4, rated.get("status").getAsInt());
        assertEquals("准时", rated.get("pingjia").getAsString());
        assertEquals(Math.round((before + 4) / 2 * 10) / 10.0, rated.get("driver_score").getAsDouble(), 0.001);
    }

    private static JsonObject info(String user, String id) throws java.io.IOException {
        // The order sits two levels deep in the response, under data and then data again.
        return post("/myorder/order_info", "user_id", user, "user_order_id", id).getAsJsonObject("data").getAsJsonObject("data");
    }

    /** The detail screen the order list opens for the only order on a tab (1 running, 2 finished). */
    private static OrderDetailRunningAndFinishedActivity open(int tab) {
        Intent intent = openFromList(tab, 0);
        // The list must route this row to the detail activity; building from the same intent
        // passes on whatever extras the list put in it.
        assertEquals(OrderDetailRunningAndFinishedActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OrderDetailRunningAndFinishedActivity.class, intent).setup().get();
    }
}
