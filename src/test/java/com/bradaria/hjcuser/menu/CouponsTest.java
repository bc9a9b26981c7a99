/*
 * Checks the coupon list screen against the test server. One test uses a shop coupon through the
 * screen and its confirm dialog. The other marks the coupon used through the API first, then
 * checks what the screen shows and what a second use returns. Both tests read rows through row,
 * which waits until adapter position 0 is bound. Both switch to the shop tab with the
 * titlebar_btn_help radio button.
 */
package com.bradaria.hjcuser.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bradaria.hjcuser.AppTestBase;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.activity.CouponListActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My coupons: ride coupons, the shop coupons tab, and using a shop coupon in the shop. */
public class CouponsTest extends AppTestBase {

    /**
     * Returns a view from the first bound row. The one-element array carries the holder out of the
     * lambda, which can only capture effectively final locals. Only position 0 is read, so each
     * coupon under test has to be first in its list.
     */
    private static TextView row(RecyclerView rv, int id) {
        RecyclerView.ViewHolder[] first = new RecyclerView.ViewHolder[1];
        waitFor(() -> (first[0] = rv.findViewHolderForAdapterPosition(0)) != null);
        return first[0].itemView.findViewById(id);
    }

    @Test
    public void shopCouponUsedOnce() throws Exception {
        String me = signIn("13800005001").get("user_id").getAsString();
        CouponListActivity screen = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        RecyclerView rv = screen.findViewById(R.id.recyclerView);
        // Waiting on the phone text as well as the count makes sure the first row has been bound,
        // not just added to the adapter.
        waitFor(() -> rv.getAdapter().getItemCount() > 0 && row(rv, R.id.user_phone).getText().length() > 0);
        assertEquals("限定手机号：13800005001", row(rv, R.id.user_phone).getText().toString());

        ((RadioButton) screen.findViewById(R.id.titlebar_btn_help)).setChecked(true);
        // After the tab switch the same RecyclerView shows shop coupons, and the sponsor line
        // taking this value shows the reload is done.
        waitFor(() -> row(rv, R.id.adv).getText().toString().equals("赞助商：站前便利店"));
        assertEquals("长春站北广场东侧", row(rv, R.id.adv_address).getText().toString());
        TextView use = row(rv, R.id.coupon_touser);
        assertEquals("立即使用", use.getText().toString());
        use.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.tv_tips_dialog_confirm).performClick();
        waitFor(() -> "已使用".equals(use.getText().toString()));
        // The latest dialog is kept so the next tap can be shown to open none.
        Dialog last = ShadowDialog.getLatestDialog();
        use.performClick();
        // A used coupon's button must not open the confirm dialog again, so the latest dialog is
        // still the one from before the tap.
        assertEquals(last, ShadowDialog.getLatestDialog());
        JsonObject shop = post("/menu/coupon_shop", "user_id", me).getAsJsonObject("data").getAsJsonArray("data").get(0).getAsJsonObject();
        // A non-null used_time on the server record shows the use reached the API and did not only
        // change the label.
        assertFalse(shop.get("used_time").isJsonNull());
    }

    @Test
    public void usedShopCouponShowsUsedAndCannotBeUsedAgain() throws Exception {
        String me = signIn("13800005002").get("user_id").getAsString();
        String couponId = post("/menu/coupon_shop", "user_id", me).getAsJsonObject("data").getAsJsonArray("data")
                .get(0).getAsJsonObject().get("user_coupon_shop_id").getAsString();
        // Marking the coupon used through the API before the screen opens checks that the list
        // reflects the server's state.
        post("/index/coupon_shop_use", "user_id", me, "user_coupon_shop_id", couponId);
        CouponListActivity screen = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        RecyclerView rv = screen.findViewById(R.id.recyclerView);
        ((RadioButton) screen.findViewById(R.id.titlebar_btn_help)).setChecked(true);
        waitFor(() -> row(rv, R.id.adv).getText().toString().equals("赞助商：站前便利店"));
        assertEquals("已使用", row(rv, R.id.coupon_touser).getText().toString());
        // The server refuses a second use with this message.
        assertEquals("该优惠券已使用", post("/index/coupon_shop_use", "user_id", me, "user_coupon_shop_id", couponId).get("msg").getAsString());
    }
}
