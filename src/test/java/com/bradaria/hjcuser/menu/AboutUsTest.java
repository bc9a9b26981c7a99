/*
 * Drives the about-us screen under Robolectric. Once the contact lines have filled in, it taps the
 * call, terms and introduction entries in turn and checks the Intent each one starts. The Intent
 * for the platform page is then used to build a PlatformInfoActivity, so the HTML its WebView
 * receives can be checked as well.
 */
package com.bradaria.hjcuser.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bradaria.hjcuser.AppTestBase;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.activity.AboutUsActivity;
import com.bradaria.hjcuser.activity.PlatformInfoActivity;
import com.bradaria.hjcuser.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/** About us: phone and WeChat id from /menu/about_us, dialling, the terms pages and the platform page. */
public class AboutUsTest extends AppTestBase {

    @Test
    public void showsContactsAndOpensPages() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        TextView phone = about.findViewById(R.id.about_us_phone);
        // The phone line starts empty, so a non-empty text shows the about-us data has arrived.
        // The WeChat assert on the next line relies on that same load.
        waitFor(() -> phone.getText().length() > 0);
        assertEquals("hjc-kefu", ((TextView) about.findViewById(R.id.about_us_weixin)).getText().toString());

        about.findViewById(R.id.about_call).performClick();
        // The dial Intent is read from the application's queue of started activities, not from the
        // activity's own queue.
        Intent dial = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:043180000000", dial.getData().toString());

        about.findViewById(R.id.tvAbout1).performClick();
        Intent terms = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("隐私政策", terms.getStringExtra("title"));

        about.findViewById(R.id.about_us_to_introduce).performClick();
        Intent platform = shadowOf(about).getNextStartedActivity();
        // Building the activity from the captured Intent carries its extras over, as a real launch
        // would.
        PlatformInfoActivity info = Robolectric.buildActivity(PlatformInfoActivity.class, platform).setup().get();
        ShadowWebView web = shadowOf((android.webkit.WebView) info.findViewById(R.id.webview));
        // Each poll idles the main looper for 30 ms so posted work can run until the page reaches
        // loadDataWithBaseURL. Until that happens the last recorded call is null.
        waitFor(() -> { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(30)); return web.getLastLoadDataWithBaseURL() != null; });
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("城际拼车与即时出行服务平台"));
    }
}
