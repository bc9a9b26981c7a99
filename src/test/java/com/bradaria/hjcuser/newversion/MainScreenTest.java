/*
 * Checks the main screen feature by feature against the test server. It covers the start-up
 * notice, update offer and coupon popup, the service phone line, the form's local refusals, the
 * blacklist tip, the SOS panel, the tabs, the side drawer and the city search screen. Each test
 * builds a fresh MainNewActivity through main() and reads dialogs through ShadowDialog. Tests that
 * change a server setting restore it in a finally block, because other tests rely on the restored
 * values, such as the service phone the blacklist test expects.
 */
package com.bradaria.hjcuser.newversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradaria.hjcuser.AppTestBase;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.bean.CityDataBean;
import com.bradaria.hjcuser.dialogs.BlacklistedUserTipDialog;
import com.bradaria.hjcuser.dialogs.SystemNoticeDialog;
import com.google.gson.JsonParser;

import org.junit.Test;
import com.bradaria.hjcuser.fragments.FragmentHomeMenu;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen: notice, the form's refusals, choosing the cities and the blacklist check. */
public class MainScreenTest extends AppTestBase {

    /**
     * Searches a view tree depth-first for a TextView whose whole text equals the given string; a
     * partial match does not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** The main screen, once its own start requests (update check, notice, coupon, phones) have answered. */
    private static MainNewActivity main() {
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        settle();
        return main;
    }

    /** The update prompts shown and still open. */
    private static java.util.List<AlertDialog> updatePrompts() {
        // Any AlertDialog still showing counts, whether from this main screen or an earlier one in
        // the same test. A dismissed prompt drops out through isShowing.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing())
                .map(d -> (AlertDialog) d).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void mainShowsNoticeAndCityChoiceReturnsToIt() throws Exception {
        signIn("13800000101");
        MainNewActivity activity = main();
        // The notice comes from a start request, so the test waits for it among all shown dialogs
        // rather than taking the latest one.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SystemNoticeDialog));
        Dialog notice = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SystemNoticeDialog).findFirst().get();
        assertEquals("春运期间部分班次调整，请以购票页显示的班次为准。",
                ((TextView) notice.findViewById(R.id.tv_content)).getText().toString());
        notice.dismiss();

        activity.findViewById(R.id.panel_start_layout).performClick();
        Intent toCities = BookingFlowTest.nextScreen(activity);
        assertEquals(SelectPositionActivity.class.getName(), toCities.getComponent().getClassName());
        // The city screen learns from the isStart extra whether it picks the start or the
        // destination.
        assertTrue(toCities.getBooleanExtra("isStart", false));

        SelectPositionActivity cities = Robolectric.buildActivity(SelectPositionActivity.class, toCities).setup().get();
        RecyclerView hot = cities.findViewById(R.id.recyclerView_hot_position_list);
        // Both counts are checked because the adapter can hold rows before the list has laid out
        // any child views to click.
        waitFor(() -> hot.getAdapter().getItemCount() > 0 && hot.getChildCount() > 0);
        hot.getChildAt(0).performClick();
        assertTrue(cities.isFinishing());
        // The chosen city travels back as a serialized CityDataBean under city_bean.
        CityDataBean chosen = (CityDataBean) shadowOf(cities).getResultIntent().getSerializableExtra("city_bean");
        assertNotNull(chosen);

        // Robolectric does not deliver the result itself, so it is handed to the main screen by
        // hand before the start panel is read.
        shadowOf(activity).receiveResult(toCities, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        assertEquals(chosen.getCity_name(), ((TextView) activity.findViewById(R.id.panel_start_text)).getText().toString());
    }

    @Test
    public void newerVersionIsOfferedUntilIgnoredAndTheSameVersionIsNot() throws Exception {
        String url = "https://hjc.example/download/hjcuser-1.1.apk";
        server.setSetting("latest_version", JsonParser.parseString(
                "{\"versionCode\": \"1.1\", \"url\": \"" + url + "\", \"updateMessage\": \"修复已知问题\", \"force\": 0}"));
        try {
            MainNewActivity activity = main();
            // The published latest version is 1.1, above the installed one, so the first start
            // shows a prompt with the update message.
            AlertDialog update = updatePrompts().get(0);
            assertEquals("修复已知问题", ((TextView) update.findViewById(android.R.id.message)).getText().toString());
            // While the update prompt is up, the system notice is not shown.
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof SystemNoticeDialog));
            // Accepting opens the download link through ACTION_VIEW rather than downloading inside
            // the app.
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent open = BookingFlowTest.nextScreen(activity);
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(Uri.parse(url), open.getData());

            // offered again at the next start, until it is ignored
            main();
            // Declining stores the declined version under igronVersionNum in SpUtils, and the test
            // waits until that value reads 1.1. The next start compares against it and shows no
            // prompt.
            updatePrompts().get(0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            waitFor(() -> "1.1".equals(com.ralrarel.utils.SpUtils.getInstance().get("igronVersionNum", "")));
            main();
            assertTrue(updatePrompts().isEmpty());

            // the installed version itself is published: nothing is offered
            server.setSetting("latest_version", JsonParser.parseString(
                    "{\"versionCode\": \"1.0\", \"url\": \"" + url + "\", \"updateMessage\": \"\", \"force\": 0}"));
            // Publishing 1.0, the installed version, offers nothing, even though it differs from
            // the ignored 1.1.
            main();
            assertTrue(updatePrompts().isEmpty());
        } finally {
            // The reset publishes 1.0 with an empty link, so later tests start without a prompt.
            server.setSetting("latest_version", JsonParser.parseString("{\"versionCode\": \"1.0\", \"url\": \"\", \"updateMessage\": \"\", \"force\": 0}"));
        }
    }

    @Test
    public void noServicePhoneListedLeavesTheNumbersBlank() throws Exception {
        // An empty service_phones list leaves the phone line as an empty string.
        server.setSetting("service_phones", JsonParser.parseString("[]"));
        try {
            signIn("13800000110");
            MainNewActivity activity = main();
            assertEquals("", ((TextView) activity.findViewById(R.id.server_phone)).getText().toString());
        } finally {
            // The first number of the restored list is the one the blacklist test expects in its
            // tip.
            server.setSetting("service_phones", JsonParser.parseString("[\"0431-80000000\", \"0431-80000001\"]"));
        }
    }

    @Test
    public void formRefusesMissingChoicesBeforeAnyRequest() throws Exception {
        signIn("13800000102");
        MainNewActivity activity = main();
        // No settle runs here, so each refusal is a toast shown at once. The swap button, the
        // station field and the hour field all need a start city first.
        activity.findViewById(R.id.bottom_convert).performClick();
        assertEquals("请先选择出发地！", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.start_name).performClick();
        assertEquals("请选择出发地！", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.time_choose_layout2).performClick();
        assertEquals("请选择出发地！", ShadowToast.getTextOfLatestToast());
        // An empty CityDataBean counts as a start city, so the next refusal moves on to the
        // missing destination.
        activity.setCityBean_start(new CityDataBean());
        activity.findViewById(R.id.time_choose_layout1).performClick();
        assertEquals("请选择到达地！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restrictedAccountSeesBlacklistTipAndGoesNoFurther() throws Exception {
        signIn("13800000009");
        MainNewActivity activity = BookingFlowTest.filledMain();
        shadowOf(activity).clearNextStartedActivities();
        // For this account the submit click raises the blacklist tip instead of starting the trips
        // screen.
        activity.findViewById(R.id.ly_main_input_submit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BlacklistedUserTipDialog);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvCallServicePhone)).getText().toString().contains("0431-80000000"));
        // nextScreen skips permission requests, so null means no other screen was started after
        // the queue was cleared.
        assertEquals(null, BookingFlowTest.nextScreen(activity));
    }

    @Test
    public void sosPanelShowsContactsAndDials110() throws Exception {
        String userId = signIn("13800000103").get("user_id").getAsString();
        // One emergency contact is saved first, so the panel fills its first slot and hides the
        // second.
        post("/menu/jinji", "user_id", userId, "relation", "父亲", "phone", "13900001111", "jinji_id", "0");
        MainNewActivity activity = main();
        activity.findViewById(R.id.main_call_police).performClick();
        // The panel fills only after its contact request, so the wait checks that the first slot
        // exists and is visible.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.main_sos1) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.main_sos1).getVisibility() == View.VISIBLE);
        Dialog panel = ShadowDialog.getLatestDialog();
        assertEquals("13900001111", ((TextView) panel.findViewById(R.id.main_sos1_phone)).getText().toString());
        assertEquals(View.GONE, panel.findViewById(R.id.main_sos2).getVisibility());
        panel.findViewById(R.id.iv_sos_callpolice).performClick();
        // Dialling needs a second confirmation in the tips dialog. Only then is an ACTION_DIAL
        // intent started with 110 filled in; it opens the dialer and places no call.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips_dialog_confirm).performClick();
        Intent dial = BookingFlowTest.nextScreen(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:110"), dial.getData());
    }

    @Test
    public void citySearchByNameAndEmptyResult() throws Exception {
        // No sign-in is needed, because the city screen is built on its own with isStart false.
        SelectPositionActivity cities = Robolectric.buildActivity(SelectPositionActivity.class,
                new Intent().putExtra("isStart", false)).setup().get();
        EditText name = cities.findViewById(R.id.et_startPosition);
        RecyclerView found = cities.findViewById(R.id.recyclerView_search);
        name.requestFocus();
        name.setText("火星");
        // idleFor advances the main looper's clock by 600 ms, so delayed work posted by the text
        // change runs. The one-second wall-clock wait after it gives the search request time to
        // answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
        // An unknown name yields exactly one row holding the no-result text, and the search panel
        // stays visible.
        assertTrue(found.getChildCount() == 1 && shows(found.getChildAt(0), "未搜索到相关城市"));
        assertEquals(View.VISIBLE, cities.findViewById(R.id.ll_search).getVisibility());
        name.setText("吉林市");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The second search waits until its first row is no longer the no-result row, since the
        // old result may still be shown.
        waitFor(() -> found.getChildCount() > 0 && !shows(found.getChildAt(0), "未搜索到相关城市"));
        found.getChildAt(0).performClick();
        assertTrue(cities.isFinishing());
        assertEquals("吉林市", ((CityDataBean) shadowOf(cities).getResultIntent().getSerializableExtra("city_bean")).getCity_name());
    }

    @Test
    public void newCouponPopupClaimsTheCoupon() throws Exception {
        String userId = signIn("13800000104").get("user_id").getAsString();
        MainNewActivity activity = main();
        // The coupon popup uses the tag choosePayWasy, the same tag as the pay dialog in
        // BookingFlowTest. Its Dialog exists only after the fragment is created, hence the second
        // wait.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("choosePayWasy") != null);
        android.support.v4.app.DialogFragment popup = (android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("choosePayWasy");
        waitFor(() -> popup.getDialog() != null);
        assertEquals("推广专享券", ((TextView) popup.getDialog().findViewById(R.id.coupon_name)).getText().toString());
        assertEquals("有效期15天", ((TextView) popup.getDialog().findViewById(R.id.coupon_indate)).getText().toString());
        popup.getDialog().findViewById(R.id.coupon_get).performClick();
        // Claiming closes the popup; the wait accepts either a dropped Dialog or a hidden one.
        waitFor(() -> popup.getDialog() == null || !popup.getDialog().isShowing());
        // Afterwards the user's coupon list holds the claimed coupon, and coupon_info no longer
        // offers it.
        assertTrue(post("/index/coupon_list", "user_id", userId, "type", "0", "total", "100", "route_id", "1").toString().contains("推广专享券"));
        assertTrue(!post("/index/coupon_info", "user_id", userId).toString().contains("推广专享券"));
    }

    @Test
    public void tabsSwitchBetweenBookingAirportAndCallCar() throws Exception {
        signIn("13800000105");
        MainNewActivity activity = main();
        // A start city is set first so the tab switch can be seen to keep it or clear it.
        activity.setCityBean_start(new CityDataBean());
        ((android.widget.RadioButton) activity.findViewById(R.id.status_call)).setChecked(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_callcar_layout).getVisibility());
        // The call-car tab keeps the start city. The airport tab then sets the airplane flag to 1
        // and clears it.
        assertNotNull(activity.getCityBean_start());
        ((android.widget.RadioButton) activity.findViewById(R.id.status_airport)).setChecked(true);
        assertEquals(View.GONE, activity.findViewById(R.id.main_callcar_layout).getVisibility());
        assertEquals(1, activity.getAirplane());
        assertEquals(null, activity.getCityBean_start());
    }

    @Test
    public void menuControlOpensDrawerWithMenu() {
        MainNewActivity activity = main();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View menu = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_home_menu).getView();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_home_menu) instanceof FragmentHomeMenu);
        // While closed, the menu fragment's view has no visible area on screen.
        assertTrue(!menu.getGlobalVisibleRect(new Rect()));
        activity.findViewById(R.id.left_bar).performClick();
        // The drawer slides in as frames are drawn (computeScroll); Robolectric draws none, so the test does.
        Canvas frame = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // Each pass draws the window once and advances the looper by 16 ms, about one frame. Sixty
        // passes allow roughly a second, and the loop stops as soon as the drawer is open.
        for (int i = 0; i < 60 && !drawer.isDrawerOpen(Gravity.LEFT); i++) {
            activity.getWindow().getDecorView().draw(frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        assertTrue(menu.isShown() && menu.getGlobalVisibleRect(new Rect()));
    }
}
