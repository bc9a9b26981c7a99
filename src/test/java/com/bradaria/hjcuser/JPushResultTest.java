/*
 * Signs a phone in, starts the main screen and waits for the receiver's log of an alias set to
 * that phone. It then signs out from the settings screen and waits for a second log showing a null
 * alias, both with error code 0.
 */
package com.bradaria.hjcuser;

import static org.junit.Assert.assertTrue;

import com.bradaria.hjcuser.activity.SetActivity;
import com.bradaria.hjcuser.newversion.MainNewActivity;
import com.bradaria.hjcuser.utils.IAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** The push service's answers to the app's alias operations, as MyJPushMessageReceiver gets them. */
public class JPushResultTest extends AppTestBase {

    /** The alias results MyJPushMessageReceiver has logged so far. */
    private static List<String> aliasResults() {
        // Reads the log lines under the tag "OkGo" and keeps the ones mentioning
        // onAliasOperatorResult, in logged order.
        return ShadowLog.getLogsForTag("OkGo").stream().map(l -> l.msg)
                .filter(m -> m.contains("onAliasOperatorResult")).collect(Collectors.toList());
    }

    @Test
    public void aliasSetOnStartAndDeletedOnSignOutReachTheReceiver() throws Exception {
        String phone = "13900000301";
        signIn(phone);
        Robolectric.buildActivity(MainNewActivity.class).setup();
        settle();
        // Exactly one result is expected after the start; the sign-out's result must be the
        // second.
        waitFor(() -> aliasResults().size() == 1);
        assertTrue(aliasResults().get(0), aliasResults().get(0).endsWith("JPushMessage{alias='" + phone + "', sequence=0, errorCode=0}"));

        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.btn_set_exit).performClick();
        ((IAlertDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        waitFor(() -> aliasResults().size() == 2);
        assertTrue(aliasResults().get(1), aliasResults().get(1).endsWith("JPushMessage{alias='null', sequence=0, errorCode=0}"));
    }
}
