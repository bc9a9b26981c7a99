/*
 * Covers the launcher's first-start flow in Robolectric. The consent dialog links to two web pages
 * and is either agreed to, which stores showService, or refused, which kills the process. The
 * launcher then asks the test server whether login is forced and starts either the main or the
 * login screen. The server setting and the hjc.server system property are changed inside tests and
 * restored after each one.
 */
package com.bradaria.hjcuser.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.bradaria.hjcuser.AppTestBase;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.activity.LauncherActivity;
import com.bradaria.hjcuser.activity.LoginActivity;
import com.bradaria.hjcuser.activity.WebViewActivity;
import com.bradaria.hjcuser.newversion.MainNewActivity;
import com.ralrarel.UserUtils;
import com.ralrarel.utils.SpUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.net.InetAddress;
import java.net.ServerSocket;

/** First start: the consent dialog, then /login/forceLogin choosing the next screen. */
public class LauncherActivityTest extends AppTestBase {

    @After
    public void restore() {
        // Resetting force_login and the server address keeps a test that changed them from
        // steering the next test's launch.
        server.setSetting("force_login", "0");
        System.setProperty("hjc.server", server.url());
    }

    private static Activity launch() {
        return Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    /**
     * Returns the latest dialog after checking it is the consent dialog by its title, so later
     * clicks hit the right buttons.
     */
    private static Dialog consent() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("服务协议和隐私政策", ((TextView) dialog.findViewById(R.id.tv_spannable_title)).getText().toString());
        return dialog;
    }

    /**
     * The one-slot array lets the lambda store the intent it found. getNextStartedActivity removes
     * the intent from the queue, so the same intent is not read twice.
     */
    private static Intent nextScreen(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void consentLinksThenAgreeOpensMainAndIsRemembered() {
        Activity activity = launch();
        Dialog dialog = consent();
        TextView message = dialog.findViewById(R.id.tv_spannable_message);
        // Exactly two clickable spans are expected, clicked in order. Each must open
        // WebViewActivity with the matching title and URL, including the double slash as written.
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] titles = {"服务协议", "隐私政策"}, urls = {"https://portal.example//yinsi/", "https://portal.example//yinsi2/"};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(message);
            Intent web = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(titles[i], web.getStringExtra("title"));
            assertEquals(urls[i], web.getStringExtra("url"));
        }
        assertNotNull(Robolectric.buildActivity(WebViewActivity.class, shadowOf(activity).peekNextStartedActivity()).setup().get());

        dialog.findViewById(R.id.tv_spannable_positive).performClick();
        // Agreeing stores showService, and with force_login "0" and nobody signed in, the launcher
        // goes on to the main screen and finishes itself.
        assertTrue(SpUtils.getInstance().contains("showService"));
        // force_login "0" and nobody signed in: the main screen
        assertEquals(MainNewActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(UserUtils.isForceLogin());

        // the next start asks nothing
        int shown = ShadowDialog.getShownDialogs().size();
        Activity again = launch();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(MainNewActivity.class.getName(), nextScreen(again).getComponent().getClassName());
    }

    @Test
    public void refusingEndsTheAppAndAsksAgain() {
        Activity activity = launch();
        // Refusing finishes the activity, kills the process, stores nothing and starts no screen.
        consent().findViewById(R.id.tv_spannable_negative).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(SpUtils.getInstance().contains("showService"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        Dialog first = ShadowDialog.getLatestDialog();
        launch();
        // A new launch shows a different dialog instance, so consent is asked again after a
        // refusal.
        assertTrue(consent() != first);
    }

    @Test
    public void forcedLoginOrAFailedRequestLeadsToLoginAndASignedInUserToMain() throws Exception {
        // Storing showService beforehand skips the consent dialog, so the first started intent is
        // the one chosen by force_login.
        SpUtils.getInstance().put("showService", "1");
        server.setSetting("force_login", "1");
        Intent login = nextScreen(launch());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isFirst", false));

        // a request that fails also forces login
        server.setSetting("force_login", "0");
        int closed;
        // Binding to port 0 obtains a free port that is closed again at once. Requests to it then
        // fail, which must also lead to the login screen.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        System.setProperty("hjc.server", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + closed);
        assertEquals(LoginActivity.class.getName(), nextScreen(launch()).getComponent().getClassName());
        System.setProperty("hjc.server", server.url());

        // a signed-in user goes to the main screen even when login is forced
        server.setSetting("force_login", "1");
        // Being signed in wins over force_login "1", so the main screen is started.
        signIn("13900000001");
        assertEquals(MainNewActivity.class.getName(), nextScreen(launch()).getComponent().getClassName());
    }
}
