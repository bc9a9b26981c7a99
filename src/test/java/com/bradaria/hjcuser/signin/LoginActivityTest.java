/*
 * Drives LoginActivity under Robolectric against the server from AppTestBase. Each test types into
 * views by id and clicks buttons, then checks toasts, the next started screen, saved preferences
 * and the last SMS code the server holds for a phone. The sign-in test takes a new phone from
 * captcha to the main screen, replays the started intent into MainNewActivity and
 * GuideHelpActivity, and signs the same phone in again to see the new-user flag cleared. The
 * refusal test meets LoginActivity's checks one at a time, so each toast has a single cause.
 */
package com.bradaria.hjcuser.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bradaria.hjcuser.AppTestBase;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.activity.GuideHelpActivity;
import com.bradaria.hjcuser.activity.LoginActivity;
import com.bradaria.hjcuser.newversion.MainNewActivity;
import com.bradaria.hjcuser.utils.CodeUtils;
import com.ralrarel.UserUtils;
import com.ralrarel.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Sign-in by phone: captcha, SMS code, /login/login, then the main screen and its guide for a new user. */
public class LoginActivityTest extends AppTestBase {

    private static LoginActivity open() {
        // setup() takes the activity through create, start and resume, so its views can be found
        // as soon as this returns.
        return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("isFirst", true)).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Asks for a code through the image captcha, answering it with {@code answer} (null: the right one). */
    private static void requestCode(Activity a, String answer) {
        // A null answer types the result held by the CodeUtils singleton; any other string is
        // typed as it stands.
        click(a, R.id.login_getsms);
        // The dialog must be read straight after the click, since getLatestDialog gives whichever
        // dialog was shown last.
        Dialog captcha = ShadowDialog.getLatestDialog();
        assertTrue(captcha.isShowing());
        ((EditText) captcha.findViewById(R.id.etResult)).setText(answer != null ? answer : CodeUtils.getInstance().getResult());
        captcha.findViewById(R.id.btnSure).performClick();
    }

    private static String pushAlias() throws Exception {
        // The class is looked up by name, so this test does not compile against JPushInterface;
        // get(null) below reads alias as a static field.
        Field f = Class.forName("cn.jpush.android.api.JPushInterface").getDeclaredField("alias");
        f.setAccessible(true);
        return (String) f.get(null);
    }

    /** The next screen the activity starts, past the system's permission request. */
    static Intent nextScreen(Activity a) {
        // A one-slot array lets the lambda hand back what it found, as a lambda may only capture
        // effectively final locals.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // Each getNextStartedActivity call removes the intent it returns, so intents without a
            // component are drained and the loop stops only at an explicit screen or an empty
            // queue.
            next[0] = shadowOf(a).getNextStartedActivity();
            while (next[0] != null && next[0].getComponent() == null) next[0] = shadowOf(a).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    @Test
    public void phoneSignInOpensMainAndTheGuideForANewUser() throws Exception {
        String phone = "13911110001";
        LoginActivity login = open();
        type(login, R.id.login_phone, phone);
        requestCode(login, null);
        waitFor(() -> server.lastSmsCode(phone) != null);
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        TextView getSms = login.findViewById(R.id.login_getsms);
        assertFalse(getSms.isEnabled());
        waitFor(() -> getSms.getText().toString().equals("60s"));

        ((CheckBox) login.findViewById(R.id.cbCheck)).setChecked(true);
        type(login, R.id.login_sms, server.lastSmsCode(phone));
        click(login, R.id.btn_start_login);
        Intent next = nextScreen(login);
        assertEquals(MainNewActivity.class.getName(), next.getComponent().getClassName());
        // isFristInstall true marks the user as new, and the main screen built below answers that
        // by starting the guide.
        assertTrue(next.getBooleanExtra("isFristInstall", false));
        assertTrue(UserUtils.isLogin());
        assertEquals(phone, SpUtils.getInstance().get("loginPhone", ""));
        assertEquals(phone, pushAlias());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class, next).setup().get();
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(GuideHelpActivity.class.getName(), guide.getComponent().getClassName());
        GuideHelpActivity help = Robolectric.buildActivity(GuideHelpActivity.class, guide).setup().get();
        // Six taps on iv_guid are expected to reach the guide's end, after which it finishes
        // itself.
        for (int i = 0; i < 6; i++) click(help, R.id.iv_guid);
        waitFor(help::isFinishing);

        // the guide was seen: the next sign-in of this user is not a new one
        login.finish();
        LoginActivity again = open();
        type(again, R.id.login_phone, phone);
        requestCode(again, null);
        // The wait ends only once the held code differs from the one still typed on the first
        // screen, that is, once the second request has been answered.
        waitFor(() -> server.lastSmsCode(phone) != null && !server.lastSmsCode(phone).equals(((EditText) login.findViewById(R.id.login_sms)).getText().toString()));
        ((CheckBox) again.findViewById(R.id.cbCheck)).setChecked(true);
        type(again, R.id.login_sms, server.lastSmsCode(phone));
        click(again, R.id.btn_start_login);
        // The default true makes a missing extra fail this check too.
        assertFalse(nextScreen(again).getBooleanExtra("isFristInstall", true));
    }

    @Test
    public void malformedInputAWrongCaptchaOrAWrongCodeIsRefused() {
        String phone = "13911110002";
        LoginActivity login = open();
        type(login, R.id.login_phone, "1391111");
        click(login, R.id.login_getsms);
        assertEquals("手机号码无效", ShadowToast.getTextOfLatestToast());

        // With the box still unchecked, the agreement refusal comes first even though the phone is
        // invalid.
        click(login, R.id.btn_start_login);
        assertEquals("请先同意用户服务协议和隐私声明", ShadowToast.getTextOfLatestToast());
        ((CheckBox) login.findViewById(R.id.cbCheck)).setChecked(true);
        click(login, R.id.btn_start_login);
        assertEquals("手机号码无效", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_phone, phone);
        click(login, R.id.btn_start_login);
        assertEquals("输入验证码", ShadowToast.getTextOfLatestToast());

        // a wrong captcha sends nothing
        requestCode(login, "????");
        assertEquals("验证码输入有误！", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        // No code for this phone shows the wrong captcha led to no SMS being sent.
        assertNull(server.lastSmsCode(phone));
        assertTrue(((TextView) login.findViewById(R.id.login_getsms)).isEnabled());

        requestCode(login, null);
        waitFor(() -> server.lastSmsCode(phone) != null);
        String right = server.lastSmsCode(phone);
        // Picks a six-digit code that differs from the issued one.
        type(login, R.id.login_sms, right.equals("000000") ? "000001" : "000000");
        click(login, R.id.btn_start_login);
        waitFor(() -> ShadowToast.showedToast("验证码错误"));
        assertFalse(UserUtils.isLogin());
        // Any intent left in the queue must lack a component, so the refused code opened no
        // screen.
        for (Intent i; (i = shadowOf(login).getNextStartedActivity()) != null; ) assertNull(i.getComponent());
    }
}
