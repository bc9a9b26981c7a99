package com.bradaria.hjcuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.bradaria.hjcuser.activity.SetActivity;
import com.bradaria.hjcuser.newversion.MainNewActivity;
import com.bradaria.hjcuser.utils.IAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

/** What the push and WeChat services send back to the app: alias results, and WeChat's refresh. */
public class JPushResultTest extends AppTestBase {

    /** The alias results MyJPushMessageReceiver has logged so far. */
    private static List<String> aliasResults() {
        return ShadowLog.getLogsForTag("OkGo").stream().map(l -> l.msg)
                .filter(m -> m.contains("onAliasOperatorResult")).collect(Collectors.toList());
    }

    @Test
    public void aliasSetOnStartAndDeletedOnSignOutReachTheReceiver() throws Exception {
        String phone = "13900000301";
        signIn(phone);
        Robolectric.buildActivity(MainNewActivity.class).setup();
        waitFor(() -> aliasResults().size() == 1);
        assertTrue(aliasResults().get(0), aliasResults().get(0).endsWith("JPushMessage{alias='" + phone + "', sequence=0, errorCode=0}"));

        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.btn_set_exit).performClick();
        ((IAlertDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        waitFor(() -> aliasResults().size() == 2);
        assertTrue(aliasResults().get(1), aliasResults().get(1).endsWith("JPushMessage{alias='null', sequence=0, errorCode=0}"));
    }

    /** The app-register messages the WeChat SDK has broadcast to WeChat. */
    private static List<Intent> registrations(Application app) {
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
        shadowOf(app.getPackageManager()).installPackage(weChat);

        assertTrue(registrations(app).isEmpty());
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> register = registrations(app);
        assertEquals(1, register.size());
        assertEquals("weixin://registerapp?appid=YOUR_WECHAT_APP_ID", register.get(0).getStringExtra("_mmessage_content"));
        assertEquals(app.getPackageName(), register.get(0).getStringExtra("_mmessage_appPackage"));
    }
}
