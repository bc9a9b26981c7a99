/*
 * Checks QQ and WeChat sign-in through LoginActivity. An account with no phone is sent to a bind
 * screen, the bind screens take a phone and an SMS code, and the flow ends on MainNewActivity;
 * after logging out, a later sign-in of the same account goes straight to the main screen. QQ
 * starts from its button, but WeChat's answer is built here as an intent to WXEntryActivity,
 * because the button stays hidden without a WeChat app. start checks that each started intent
 * names the expected class, and LoginActivityTest.nextScreen skips intents without a component.
 */
package com.bradaria.hjcuser.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bradaria.hjcuser.AppTestBase;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.activity.BindQQInputPhoneActivity;
import com.bradaria.hjcuser.activity.BindQQInputPhoneSMSCodeActivity;
import com.bradaria.hjcuser.activity.BindWXInputPhoneActivity;
import com.bradaria.hjcuser.activity.BindWXInputPhoneSMSCodeActivity;
import com.bradaria.hjcuser.activity.LoginActivity;
import com.bradaria.hjcuser.newversion.MainNewActivity;
import com.bradaria.hjcuser.wxapi.WXEntryActivity;
import com.ralrarel.UserUtils;
import com.ralrarel.utils.SpUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Sign-in with QQ and with WeChat, binding a phone when the account has none. */
public class ThirdPartySignInTest extends AppTestBase {

    private static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("isFirst", true)).setup().get();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails at once when the flow opened a different screen than expected, before anything is
        // built from the intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types the code digit by digit into the SMS code boxes. */
    private static void typeCode(Activity a, String code) {
        ViewGroup boxes = a.findViewById(R.id.verificationCodeInput);
        // All boxes are cleared from the last back to the first, then one digit goes into each box
        // starting from the first; the code needs at least as many boxes as it has digits.
        for (int i = boxes.getChildCount() - 1; i >= 0; i--) ((EditText) boxes.getChildAt(i)).setText("");
        for (int i = 0; i < code.length(); i++) ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
    }

    /** Binds {@code phone} on the two bind screens; returns the code screen after the first wrong and then right code. */
    private static Activity bind(Activity inputPhone, Class<? extends Activity> codeScreen, String phone) {
        ((EditText) inputPhone.findViewById(R.id.qq_bind_phone)).setText("1390000");
        // Seven digits are refused on the bind screen before anything is sent.
        inputPhone.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入完整的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) inputPhone.findViewById(R.id.qq_bind_phone)).setText(phone);
        inputPhone.findViewById(R.id.btn_submit).performClick();
        // The bind screen is expected to start the SMS-code screen with the phone as an extra.
        Intent next = LoginActivityTest.nextScreen(inputPhone);
        assertEquals(phone, next.getStringExtra("phone"));
        Activity code = start(codeScreen, next);
        String right = server.lastSmsCode(phone);
        // The first try is 000000 unless that happens to be the issued code, so it is always
        // wrong.
        typeCode(code, right.equals("000000") ? "000001" : "000000");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserUtils.isLogin());
        typeCode(code, right);
        // The code screen finishes itself once the right code is accepted.
        waitFor(code::isFinishing);
        return code;
    }

    @Test
    public void qqAccountWithoutPhoneBindsOneThenSignsInDirectly() {
        String phone = "13922220001";
        LoginActivity login = open();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_openqq).getVisibility());
        login.findViewById(R.id.login_openqq).performClick();
        Intent next = LoginActivityTest.nextScreen(login);
        // This account has no phone yet, so the login screen goes to the bind screen with this
        // toast.
        assertEquals("请先绑定手机号", ShadowToast.getTextOfLatestToast());
        bind(start(BindQQInputPhoneActivity.class, next), BindQQInputPhoneSMSCodeActivity.class, phone);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, SpUtils.getInstance().get("loginPhone", ""));
        // After the bind screens finish, the login screen itself goes on to the main screen.
        assertEquals(MainNewActivity.class.getName(), LoginActivityTest.nextScreen(login).getComponent().getClassName());

        // the QQ account now has a phone: the next QQ sign-in goes straight in
        UserUtils.loginOut(false);
        login.finish();
        LoginActivity again = open();
        again.findViewById(R.id.login_openqq).performClick();
        assertEquals(MainNewActivity.class.getName(), LoginActivityTest.nextScreen(again).getComponent().getClassName());
        assertEquals(phone, SpUtils.getInstance().get("loginPhone", ""));
        // pushes are addressed to the account's phone, though none was typed
        java.util.List<Intent> sent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the newest broadcast is checked, so the alias must be the last one sent during this
        // sign-in.
        assertEquals(phone, sent.get(sent.size() - 1).getStringExtra("alias"));
    }

    @Test
    public void weChatAuthResponseBindsAPhoneAndSignsIn() {
        String phone = "13922220002";
        LoginActivity login = open();
        // no WeChat app on this device: the SDK says so and the WeChat button stays hidden
        assertEquals(View.GONE, login.findViewById(R.id.login_openweixin).getVisibility());

        Intent next = weChatAnswers(login);
        // The WeChat answer reaches the bind screen as an openid extra.
        assertTrue(next.getStringExtra("openid").startsWith("o"));
        bind(start(BindWXInputPhoneActivity.class, next), BindWXInputPhoneSMSCodeActivity.class, phone);
        assertTrue(UserUtils.isLogin());
        assertEquals(phone, SpUtils.getInstance().get("loginPhone", ""));
        assertEquals(MainNewActivity.class.getName(), LoginActivityTest.nextScreen(login).getComponent().getClassName());

        // the WeChat account now has a phone: the next WeChat sign-in goes straight in
        UserUtils.loginOut(false);
        login.finish();
        LoginActivity again = open();
        // A fresh code on the second answer still leads to the same account, which now has a
        // phone.
        assertEquals(MainNewActivity.class.getName(), weChatAnswers(again).getComponent().getClassName());
        assertTrue(UserUtils.isLogin());
        assertEquals(phone, SpUtils.getInstance().get("loginPhone", ""));
    }

    /** WeChat's answer to the auth request (a new code each time), delivered to WXEntryActivity as WeChat sends it; returns the screen the login screen starts. */
    private static Intent weChatAnswers(LoginActivity login) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        // nanoTime gives each answer its own code, so two answers in one run never share one.
        resp.code = "wx-auth-code-" + System.nanoTime();
        resp.state = "wechat_sdk_xb_live_state";
        Bundle extras = new Bundle();
        // toBundle writes the response in the SDK's own extras format, so WXEntryActivity reads it
        // back as if WeChat had sent it.
        resp.toBundle(extras);
        // content, sdk and wxPackage fill their own extras and also go into the _mmessage_checksum
        // value, so the three must stay in step.
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID", wxPackage = "com.tencent.mm";
        int sdk = 638058496;
        Intent fromWx = new Intent(login, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", wxPackage)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, wxPackage))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWx).setup().get();
        // WXEntryActivity finishes once it has handed the answer on; only after that is the login
        // screen's next start read.
        waitFor(entry::isFinishing);
        return LoginActivityTest.nextScreen(login);
    }
}
