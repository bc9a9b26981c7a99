package com.bradaria.hjcuser.callcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.bradaria.hjcuser.AppTestBase;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.bean.TuijianStartBean;
import com.bradaria.hjcuser.newversion.immediateOrder.CreateImmediateOrderActivity;
import com.bradaria.hjcuser.newversion.immediateOrder.WaitingForOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Call-car (immediate) orders: creating, waiting, the trip, cancelling, paying and rating. */
public class CallCarOrderTest extends AppTestBase {

    /** The extras the main screen's call-car tab sends (goImmediateOrderActivity) for Changchun station to People's Square. */
    static Intent createIntent() {
        TuijianStartBean start = new TuijianStartBean();
        start.setName("长春站");
        start.setDesc("长春火车站北广场");
        start.setLat("43.9067");
        start.setLng("125.3245");
        TuijianStartBean end = new TuijianStartBean();
        end.setName("人民广场");
        end.setDesc("");
        end.setLat("43.8839");
        end.setLng("125.3319");
        return new Intent().putExtra("able", "[\"11\",\"101\",\"102\",\"4\"]").putExtra("airplane", 0).putExtra("route_id", "11")
                .putExtra("TuijianStartBean_Start", start).putExtra("TuijianStartBean_End", end)
                .putExtra("latitude", "43.9000").putExtra("longitude", "125.3200").putExtra("description", "长春市朝阳区");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks a passenger count in the count dialog as the user taps it. */
    private static void choosePeople(Activity a, int people) {
        a.findViewById(R.id.llSelectPersonnum).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView list = d.findViewById(com.ralrarel.R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(people - 1).performClick();
    }

    @Test
    public void createsOrderAndWaitsForDriver() throws Exception {
        signIn("13700000001");
        Activity a = Robolectric.buildActivity(CreateImmediateOrderActivity.class, createIntent()).setup().get();
        waitFor(() -> text(a, R.id.tvStartStation).equals("长春站"));
        assertEquals("人民广场", text(a, R.id.tvEndStation));
        assertEquals("长春市", text(a, R.id.tvStartAdress));
        String price = text(a, R.id.tvOrderPrice);
        assertTrue(price, Double.parseDouble(price) > 8);

        choosePeople(a, 2);
        assertEquals("2人", text(a, R.id.tvTotalPerson));
        a.findViewById(R.id.tvSubmitOrder).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(WaitingForOrderActivity.class.getName(), next.getComponent().getClassName());
        System.out.println(ShadowToast.getTextOfLatestToast());
    }
}
