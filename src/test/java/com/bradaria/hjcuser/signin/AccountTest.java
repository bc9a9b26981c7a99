/*
 * Exercises a signed-in user's profile, phone change and settings screens against the test server
 * through Robolectric. Each test signs in through the base class, then drives the activity's
 * views. It waits for toasts or view states set after asynchronous requests, and confirms the
 * outcome by reading user_info back from the server. Push aliases are checked through a static
 * field read by reflection.
 */
package com.bradaria.hjcuser.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bradaria.hjcuser.AppTestBase;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.activity.ChangePhoneActivity;
import com.bradaria.hjcuser.activity.MyPhoneActivity;
import com.bradaria.hjcuser.activity.SetActivity;
import com.bradaria.hjcuser.activity.UserInfoActivity;
import com.bradaria.hjcuser.newversion.MainNewActivity;
import com.bradaria.hjcuser.utils.IAlertDialog;
import com.google.gson.JsonObject;
import com.ralrarel.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** Profile, change of phone and settings of a signed-in user. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTestBase {

    /**
     * setup() takes the activity through create, start, resume and visible, so its views and any
     * requests started there exist before the test touches it.
     */
    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static JsonObject info(String userId) throws Exception {
        return post("/menu/user_info", "user_id", userId);
    }

    /**
     * Reads the static field alias of JPushInterface by reflection. Null is taken as no alias
     * held; a missing field throws, failing the test.
     */
    private static String pushAlias() throws Exception {
        Field f = Class.forName("cn.jpush.android.api.JPushInterface").getDeclaredField("alias");
        f.setAccessible(true);
        return (String) f.get(null);
    }

    @Test
    public void profileShowsSavesNicknameAndUploadsATakenPhoto() throws Exception {
        String phone = "13933330001";
        String userId = signIn(phone).get("user_id").getAsString();
        UserInfoActivity profile = open(UserInfoActivity.class);
        // The expected nickname keeps the phone's last four digits, so 13933330001 is shown as the
        // name ending in 0001.
        waitFor(() -> text(profile, R.id.nick).equals("用户0001"));
        assertEquals(phone, text(profile, R.id.phone));

        // a photo taken with the camera is uploaded and shown
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The first click only has to bring isInitPhotoButton to true; the chooser dialog with the
        // camera option is taken from the second click.
        profile.findViewById(R.id.change_head).performClick();
        waitFor(() -> profile.isInitPhotoButton());
        profile.findViewById(R.id.change_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tocamera).performClick();
        Intent camera = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 120 by 80 blue bitmap stands in for the camera's result, handed back under the data
        // extra that ACTION_IMAGE_CAPTURE uses for its thumbnail.
        Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(profile.getHeadImage().isFile());
        // The stored head path must name an uploaded file under /files/head_, proving the upload
        // reached the server and not just the local file.
        assertTrue(info(userId).getAsJsonObject("data").getAsJsonObject("data").get("head").getAsString().contains("/files/head_"));

        // an empty nickname is refused with the server's message, a new one saved
        ((EditText) profile.findViewById(R.id.nick)).setText("");
        // The refusal text is awaited, not asserted at once, because it comes back from the
        // request rather than from a local check.
        profile.findViewById(R.id.right_text).performClick();
        waitFor(() -> "请输入昵称".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) profile.findViewById(R.id.nick)).setText("新昵称");
        profile.findViewById(R.id.right_text).performClick();
        // A saved nickname closes the profile screen, so finishing marks completion before the
        // toast and the stored nick are checked.
        waitFor(profile::isFinishing);
        assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新昵称", info(userId).getAsJsonObject("data").getAsJsonObject("data").get("nick").getAsString());
    }

    @Test
    public void changeOfPhoneRefusesBadInputThenChangesTheNumber() throws Exception {
        // The taken number is signed in first so that it already exists on the server, and the
        // second sign-in leaves the test's own user as the current one.
        String phone = "13933330002", taken = "13933330003", fresh = "13933330004";
        signIn(taken);
        String userId = signIn(phone).get("user_id").getAsString();
        MyPhoneActivity mine = open(MyPhoneActivity.class);
        // The screen masks the middle four digits, so 13933330002 is shown with 139, four stars
        // and then 0002.
        waitFor(() -> text(mine, R.id.set_change_phone_myphone).equals("139****0002"));
        mine.findViewById(R.id.btn_set_changephone).performClick();
        ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();

        ((EditText) change.findViewById(R.id.set_change_phone_newphone)).setText("1393333");
        // The seven-digit number is refused at once, with no waitFor, so the check happens locally
        // before any request.
        change.findViewById(R.id.change_get_sms_code).performClick();
        assertEquals("新手机号码无效", ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.set_change_phone_newphone)).setText(taken);
        change.findViewById(R.id.change_get_sms_code).performClick();
        // A number already in use is refused by the server, and the submit button stays disabled
        // because no code was sent.
        waitFor(() -> "该手机号已被注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.findViewById(R.id.right_text).isEnabled());

        ((EditText) change.findViewById(R.id.set_change_phone_newphone)).setText(fresh);
        change.findViewById(R.id.change_get_sms_code).performClick();
        waitFor(() -> change.findViewById(R.id.right_text).isEnabled());
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // Without a code the submit is refused immediately with a local toast; the code the server
        // sent to the fresh number is then read back from the test server.
        change.findViewById(R.id.right_text).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.set_change_phone_code)).setText(server.lastSmsCode(fresh));
        change.findViewById(R.id.right_text).performClick();
        waitFor(change::isFinishing);
        assertEquals("手机号修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(fresh, info(userId).getAsJsonObject("data").getAsJsonObject("data").get("phone").getAsString());

        // A newly opened phone screen must show the new number masked, proving the change was
        // stored and not only shown.
        MyPhoneActivity again = open(MyPhoneActivity.class);
        waitFor(() -> text(again, R.id.set_change_phone_myphone).equals("139****0004"));
    }

    @Test
    public void settingsClearCacheSignOutAndDeleteTheAccount() throws Exception {
        // A 2048-byte file in the cache directory is what the settings screen reports as 2.00KB,
        // 2048 / 1024 = 2.00. After clearing, it must read 0.00B and the file must be gone.
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[2048]);
        }
        signIn("13933330005");
        // An alias is set before sign-out so that its removal can be observed through pushAlias.
        JPushInterface.setAlias(RuntimeEnvironment.getApplication(), 0, "13933330005");
        // Login is not forced here, so sign-out leads to the main screen rather than the login
        // screen.
        UserUtils.setForceLogin(false);
        SetActivity set = open(SetActivity.class);
        waitFor(() -> text(set, R.id.tv_cache_size).equals("2.00KB"));
        set.findViewById(R.id.set_clearcache).performClick();
        waitFor(() -> text(set, R.id.tv_cache_size).equals("0.00B"));
        assertFalse(junk.exists());

        // sign-out: signed out, push alias removed, back to the main screen (login not forced)
        set.findViewById(R.id.btn_set_exit).performClick();
        ((IAlertDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        assertFalse(UserUtils.isLogin());
        assertNull(pushAlias());
        assertEquals(MainNewActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

        // deletion: the server forgets the account
        String userId = signIn("13933330006").get("user_id").getAsString();
        JPushInterface.setAlias(RuntimeEnvironment.getApplication(), 0, "13933330006");
        SetActivity del = open(SetActivity.class);
        del.findViewById(R.id.btn_set_del).performClick();
        ((IAlertDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // Deletion finishes after a request, so the test waits for the login state to clear before
        // checking the alias and the next screen.
        waitFor(() -> !UserUtils.isLogin());
        assertNull(pushAlias());
        assertEquals(MainNewActivity.class.getName(), shadowOf(del).getNextStartedActivity().getComponent().getClassName());
        // Once the account is deleted, user_info for that id answers with a non-zero code and a
        // message asking to sign in first.
        assertEquals("请先登录", info(userId).get("msg").getAsString());
        assertNotEquals(0, info(userId).get("code").getAsInt());
    }
}
