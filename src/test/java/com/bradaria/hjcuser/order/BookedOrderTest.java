/*
 * Runs a two-passenger booked order through per-ticket refunds on the order detail screen. The
 * order is made on the server, and the detail screen is opened with its id and a change fee of 0.
 * Each refund goes through the confirm dialog, which must show the fee-free note. After the first
 * refund, the toast gives the amount and only the first passenger is marked refunded, while the
 * order keeps status 0. After the second refund, the test waits for the order's status to become
 * 9.
 */
package com.bradaria.hjcuser.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.dialogs.SureRefundTicketPopDialog;
import com.bradaria.hjcuser.newversion.OrderDetailHasReceivedActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BookedOrderTest extends OrdersTestBase {

    @Test
    public void refundChosenPassengerThenTheLastCancelsTheOrder() throws Exception {
        String user = signIn("13700000201").get("user_id").getAsString();
        String a = passenger(user, "赵一"), b = passenger(user, "钱二");
        String id = book(user, 2, "08:30", true, a, b);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailHasReceivedActivity.class)
                .putExtra("user_order_id", Integer.parseInt(id)).putExtra("change_fee", 0);
        OrderDetailHasReceivedActivity activity = Robolectric.buildActivity(OrderDetailHasReceivedActivity.class, intent).setup().get();
        RecyclerView tickets = activity.findViewById(R.id.recyclerView_tickets);
        // Both tickets must be in the adapter before the list is laid out; otherwise the rows
        // clicked later would not exist.
        waitFor(() -> tickets.getAdapter() != null && tickets.getAdapter().getItemCount() == 2);
        // Measure and layout are called by hand so the RecyclerView creates child views for its
        // adapter's rows.
        tickets.measure(0, 0);
        tickets.layout(0, 0, 1080, 1920);
        java.util.List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("长春站", "吉林站", "赵一", "钱二")));

        refund(activity, tickets, 0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // ¥35.00 is route 1's fare from book(), refunded here for one ticket.
        assertTrue(ShadowToast.getTextOfLatestToast().toString(), ShadowToast.getTextOfLatestToast().toString().startsWith("退票成功，退款¥35.00"));
        assertEquals(1, info(user, id).getAsJsonArray("user_info").get(0).getAsJsonObject().get("refund").getAsInt());
        assertEquals(0, info(user, id).get("status").getAsInt());

        refund(activity, tickets, 1);
        waitFor(() -> info(user, id).get("status").getAsInt() == 9);
    }

    private static void refund(OrderDetailHasReceivedActivity activity, RecyclerView tickets, int row) {
        // The toast is reset so the wait after the click sees only this refund's toast.
        ShadowToast.reset();
        // The list is laid out again because the earlier refund may have changed its rows.
        tickets.measure(0, 0);
        tickets.layout(0, 0, 1080, 1920);
        tickets.getChildAt(row).findViewById(R.id.tv_tuipiao).performClick();
        Dialog[] dialog = new Dialog[1];
        // The one-element array lets the lambda keep the dialog it found. The poll repeats until
        // that dialog is a refund dialog and is showing.
        waitFor(() -> (dialog[0] = ShadowDialog.getLatestDialog()) instanceof SureRefundTicketPopDialog && dialog[0].isShowing());
        assertTrue(texts(dialog[0].getWindow().getDecorView()).toString().contains("免收手续费"));
        dialog[0].findViewById(R.id.btn_sure).performClick();
    }

    private static JsonObject info(String user, String id) {
        try {
            return post("/myorder/order_info", "user_id", user, "user_order_id", id).getAsJsonObject("data").getAsJsonObject("data");
        } catch (java.io.IOException e) {
            // IOException is wrapped as an AssertionError so info needs no throws clause and can
            // sit inside the waitFor condition.
            throw new AssertionError(e);
        }
    }
}
