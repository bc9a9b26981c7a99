package com.ralrarel;

import android.text.TextUtils;

import com.ralrarel.event.LoginOutEvent;
import com.ralrarel.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * The signed-in user, kept in SpUtils under user_id, head, nickname and loginPhone.
 */
public class UserUtils {
    /** Whether the server asks for login before the main screen; set on each start (/login/forceLogin). */
    private static boolean forceLogin;

    public static boolean isLogin() {
        return !TextUtils.isEmpty((String) SpUtils.getInstance().get("user_id", ""));
    }

    /** Stores the user; a null or empty phone leaves loginPhone as it was. */
    public static void login(String userId, String head, String nick, String phone) {
        SpUtils sp = SpUtils.getInstance();
        sp.put("user_id", userId == null ? "" : userId);
        sp.put("head", head == null ? "" : head);
        sp.put("nickname", nick == null ? "" : nick);
        if (!TextUtils.isEmpty(phone)) {
            sp.put("loginPhone", phone);
        }
    }

    /**
     * Forgets the user. With closeScreens, a LoginOutEvent is posted and every open BaseActivity finishes.
     */
    public static void loginOut(boolean closeScreens) {
        SpUtils sp = SpUtils.getInstance();
        sp.remove("user_id");
        sp.remove("head");
        sp.remove("nickname");
        sp.remove("loginPhone");
        if (closeScreens) {
            EventBus.getDefault().post(new LoginOutEvent());
        }
    }

    public static void setForceLogin(boolean force) {
        forceLogin = force;
    }

    public static boolean isForceLogin() {
        return forceLogin;
    }
}
