// Stand-in for the QQ open SDK (com.tencent.connect.UserInfo), a sign-in service, which is not rebuilt:
// the profile of the signed-in stand-in account (a nickname and avatar address made from its openid).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** Answers {"ret":0, "nickname", "figureurl_qq_1", "figureurl_qq_2", ...}, or an error without a session. */
    public void getUserInfo(final IUiListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!token.isSessionValid()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(100030, "用户未登录或登录已过期", null));
                }
            });
            return;
        }
        String openId = token.getOpenId();
        String avatar = "https://qlogo.example/qzapp/" + token.getAppId() + "/" + openId;
        final JSONObject info = new JSONObject();
        try {
            info.put("ret", 0);
            info.put("msg", "");
            info.put("nickname", "QQ用户" + openId.substring(0, Math.min(6, openId.length())));
            info.put("gender", "男");
            info.put("figureurl_qq_1", avatar + "/40");
            info.put("figureurl_qq_2", avatar + "/100");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(info);
            }
        });
    }
}
