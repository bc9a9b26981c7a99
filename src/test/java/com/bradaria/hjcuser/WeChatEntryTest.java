/*
 * Drives the two WeChat callback screens with responses delivered through the WeChat SDK's own
 * message path, as WeChat delivers them, and checks what each screen posts and shows. `fromWeChat`
 * builds and sends that message, then hands back the intent Robolectric recorded, and each test
 * builds the screen from it. `Heard` is registered on the default EventBus before the screen
 * starts and unregistered before its events are checked. Sign-in responses should yield one
 * `WechatLoginEvent` when the user lookup succeeds, and none when it fails or when the response is
 * a refusal or a share. Pay responses post `PaySuccessEvent` for `ERR_OK` and show a toast
 * otherwise.
 */
package com.bradaria.hjcuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.bradaria.hjcuser.event.PaySuccessEvent;
import com.bradaria.hjcuser.event.WechatLoginEvent;
import com.bradaria.hjcuser.wxapi.WXEntryActivity;
import com.bradaria.hjcuser.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The WeChat callback screens, started the way WeChat starts them: the SDK's message with the response's bundle. */
public class WeChatEntryTest extends AppTestBase {

    /**
     * Records every `WechatLoginEvent` and `PaySuccessEvent` posted on the bus, in order, so a
     * test can check both how many arrived and which kind came first.
     */
    public static class Heard {
        final List<Object> events = new ArrayList<>();
        @Subscribe public void on(WechatLoginEvent e) { events.add(e); }
        @Subscribe public void on(PaySuccessEvent e) { events.add(e); }
    }

    /** The intent WeChat (package com.tencent.mm) sends to the app's entry screen with this response. */
    private static Intent fromWeChat(Class<? extends Activity> screen, BaseResp resp) {
        Context app = RuntimeEnvironment.getApplication();
        // The wrapper reports WeChat's package name, so the message the SDK builds from this
        // context names WeChat as its sender rather than this app.
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        Bundle bundle = new Bundle();
        // The response writes its own fields (error code, auth code and so on) into the bundle,
        // and the entry screen rebuilds the response from them.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = screen.getName();
        // The content carries the app's own WeChat id, `App.wxId`, so the response is addressed to
        // this app.
        args.content = "weixin://sendresp?appid=" + App.wxId;
        args.bundle = bundle;
        // The test fails here, before any screen starts, if the SDK declines to send the message.
        assertTrue(MMessageActV2.send(weChat, args));
        // Under Robolectric the started activity is recorded instead of launched, so the test
        // takes that intent and builds the screen from it itself.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Heard listen() {
        Heard heard = new Heard();
        EventBus.getDefault().register(heard);
        return heard;
    }

    /** The user's yes to the sign-in, with a code not used before. */
    private static SendAuth.Resp acceptedAuth() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // `nanoTime` gives each call a different code, even when several tests run in one JVM.
        resp.code = "code-" + System.nanoTime();
        return resp;
    }

    @Test
    public void authResponseFetchesTheWeChatUserAndHandsItToSignIn() {
        Heard heard = listen();
        SendAuth.Resp resp = acceptedAuth();
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, resp)).setup().get();

        // The login event arrives only after the user lookup finishes, so the test waits for it
        // instead of checking straight after setup.
        waitFor(() -> !heard.events.isEmpty());
        // The default bus is shared by every test, so the listener is removed before the
        // assertions; otherwise a failed assertion would leave it registered for later tests.
        EventBus.getDefault().unregister(heard);
        WechatLoginEvent login = (WechatLoginEvent) heard.events.get(0);
        assertTrue(login.openid.startsWith("o"));
        assertTrue(login.userinfo.getNickname().startsWith("微信用户"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void unreachableWeChatServerClosesTheScreenWithoutSignIn() {
        Heard heard = listen();
        SendAuth.Resp resp = acceptedAuth();
        // Points `hjc.server` at a port with nothing listening, so the lookup that follows the
        // accepted sign-in fails.
        System.setProperty("hjc.server", "http://127.0.0.1:1"); // nothing listens there
        try {
            Activity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, resp)).setup().get();
            waitFor(entry::isFinishing);
        } finally {
            // The property is restored in `finally` so that later tests reach the test server
            // again, even if the wait above fails.
            System.setProperty("hjc.server", server.url());
        }
        EventBus.getDefault().unregister(heard);
        // A failed lookup must close the screen without posting a login event.
        assertTrue(heard.events.isEmpty());
    }

    @Test
    public void refusedAuthAndShareResponsesCloseTheScreen() {
        Heard heard = listen();
        // A refused sign-in closes the screen at once, with no network call to wait for.
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, denied)).setup().get();
        assertTrue(entry.isFinishing());

        // A share response goes to the same entry screen as sign-in; it closes the screen and
        // shows the completion toast.
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, shared)).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals("操作完成", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        EventBus.getDefault().unregister(heard);
        // Neither a refusal nor a share may post an event.
        assertTrue(heard.events.isEmpty());
    }

    @Test
    public void payResponsePostsPaySuccessOnlyWhenPaid() {
        Heard heard = listen();
        // Three responses are sent in turn: cancelled, failed and paid. Each non-OK code shows its
        // own toast.
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Activity pay = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(WXPayEntryActivity.class, cancelled)).setup().get();
        assertTrue(pay.isFinishing());
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());

        PayResp failed = new PayResp();
        failed.errCode = BaseResp.ErrCode.ERR_COMM;
        Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(WXPayEntryActivity.class, failed)).setup();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // Two non-OK responses posted nothing; the events list is still empty.
        assertTrue(heard.events.isEmpty());

        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        pay = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(WXPayEntryActivity.class, paid)).setup().get();
        EventBus.getDefault().unregister(heard);
        // Exactly one event, the `PaySuccessEvent` from the paid response, which shows that the
        // earlier responses posted nothing after this point either.
        assertEquals(1, heard.events.size());
        assertTrue(heard.events.get(0) instanceof PaySuccessEvent);
        assertTrue(pay.isFinishing());
    }
}
