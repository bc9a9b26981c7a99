/*
 * Checks that the WeChat SDK registers the app with WeChat when WeChat broadcasts its refresh
 * action. WeChat is first installed in the shadow package manager with the signature the SDK
 * checks against. The refresh is then broadcast and the main looper is run, so the app's receiver
 * handles it. Finally the app-register broadcasts the SDK sent out are counted and read.
 */
package com.bradaria.hjcuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

/** AppRegister as WeChat reaches it: WeChat's refresh broadcast, answered through the real WeChat SDK. */
public class WeChatRegisterTest extends AppTestBase {

    /** The app-register messages the WeChat SDK has broadcast to WeChat. */
    private static List<Intent> registrations(Application app) {
        // Filters every broadcast the app has sent so far down to the SDK's app-register action;
        // other broadcasts the app sends don't affect the count.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(i.getAction())).collect(Collectors.toList());
    }

    @Test
    public void weChatRefreshRegistersTheAppWithWeChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // WeChat installed, signed with the certificate the SDK checks it against
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) cert.get(null))};
        // Without this installed package carrying a matching signature, the SDK's check of WeChat
        // would fail.
        shadowOf(app.getPackageManager()).installPackage(weChat);

        // Before the refresh no registration has been sent, so the count checked later comes from
        // the refresh alone.
        assertTrue(registrations(app).isEmpty());
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // The broadcast is queued on the main looper, and idling the looper runs the receiver
        // before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> register = registrations(app);
        // One refresh produces one registration.
        assertEquals(1, register.size());
        assertEquals("weixin://registerapp?appid=YOUR_WECHAT_APP_ID", register.get(0).getStringExtra("_mmessage_content"));
        assertEquals(app.getPackageName(), register.get(0).getStringExtra("_mmessage_appPackage"));
    }
}
