/*
 * Tests the drawer fragment inside MainNewActivity. It covers a signed-in user's nick and ride
 * count, the message and coupon red dots driven by EventBus events, and which screen each entry
 * starts. drawer finds the fragment's view by its container id. opens empties the activity's queue
 * of started Intents before a click, so only the Intent caused by that click is read.
 */
package com.bradaria.hjcuser.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bradaria.hjcuser.AppTestBase;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.activity.AboutUsActivity;
import com.bradaria.hjcuser.activity.LoginActivity;
import com.bradaria.hjcuser.activity.MessageListActivity;
import com.bradaria.hjcuser.event.NewCouponEvent;
import com.bradaria.hjcuser.event.NewMesssageEvent;
import com.bradaria.hjcuser.newversion.MainNewActivity;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The drawer (FragmentHomeMenu in the main screen): the user's line from /menu/index, red dots, entries. */
public class DrawerMenuTest extends AppTestBase {

    private static View drawer(MainNewActivity main) {
        // The fragment is found by the id it has in the main screen's layout. getView returns its
        // view only after setup has taken the fragment through its lifecycle.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_home_menu).getView();
    }

    /** The screen an entry opens, after dropping what the main screen started on its own. */
    private static String opens(MainNewActivity main, View entry) {
        // Drains every Intent the main screen started during setup. Without this, the click's own
        // Intent would sit behind them in the queue.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        entry.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Null means the click started nothing, and the equality assert in the caller then fails
        // on that entry.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void showsUserAndRedDotsAndOpensMessages() throws Exception {
        JsonObject user = signIn("13800007001");
        ActivityController<MainNewActivity> screen = Robolectric.buildActivity(MainNewActivity.class).setup();
        MainNewActivity main = screen.get();
        View menu = drawer(main);
        TextView nick = menu.findViewById(R.id.menu_nick);
        // The nick is compared with the one the sign-in answer returned, so the drawer must show
        // the current user's data.
        waitFor(() -> nick.getText().toString().equals(user.get("nick").getAsString()));
        assertEquals("累计乘坐次数：0", ((TextView) menu.findViewById(R.id.menu_order_count)).getText().toString());

        // The asserts that follow read the dots with no wait, so each event has to be handled
        // while post runs.
        EventBus.getDefault().post(new NewMesssageEvent("1"));
        EventBus.getDefault().post(new NewCouponEvent("1"));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.message_redpoint).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.coupon_redpoint).getVisibility());
        assertEquals(MessageListActivity.class.getName(), opens(main, menu.findViewById(R.id.menu_message)));
        // Opening the message list hides the message dot with INVISIBLE rather than GONE, so the
        // dot keeps its space in the layout.
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.message_redpoint).getVisibility());
        // Back from the list: a new message shows the dot again.
        screen.pause().resume();
        // After the pause and resume, a new event must still reach the drawer and show the dot
        // again.
        EventBus.getDefault().post(new NewMesssageEvent("2"));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.message_redpoint).getVisibility());
    }

    @Test
    public void signedOutEntriesAskForLoginExceptAboutUs() {
        // Nothing signs in before this screen is built, so the drawer runs signed out.
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        View menu = drawer(main);
        assertEquals(LoginActivity.class.getName(), opens(main, menu.findViewById(R.id.menu_sosconnect)));
        assertEquals(LoginActivity.class.getName(), opens(main, menu.findViewById(R.id.menu_feedback)));
        // Of these three entries, about us is the only one that opens without asking for a login.
        assertEquals(AboutUsActivity.class.getName(), opens(main, menu.findViewById(R.id.menu_aboutus)));
    }
}
