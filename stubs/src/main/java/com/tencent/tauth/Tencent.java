// Stand-in for the QQ open SDK (com.tencent.tauth.Tencent), a sign-in and share service, which is not
// rebuilt: it plays the part of an installed QQ. login() signs in at once (on the next main-loop
// turn) with a stand-in account of the app id: the openid is derived from the app id, the
// access_token is new for each sign-in, and both are kept as the session. Shares report done.
// No activity is started, so onActivityResultData has nothing to hand on.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class Tencent {

    private static final Map<String, Tencent> INSTANCES = new HashMap<>();
    /** Seconds a stand-in sign-in lasts (90 days). */
    private static final long EXPIRES_IN = 7776000L;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    /** One instance (and session) per app id. */
    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent tencent = INSTANCES.get(appId);
        if (tencent == null) {
            tencent = new Tencent(appId);
            INSTANCES.put(appId, tencent);
        }
        return tencent;
    }

    public boolean isQQInstalled(Context context) {
        return true;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    /**
     * Answers {@code listener} with {"ret":0, "openid", "access_token", "expires_in"} and keeps
     * the session.
     */
    public int login(Activity activity, String scope, final IUiListener listener, boolean qrcode) {
        String openId = hex("openid:" + token.getAppId());
        String accessToken = hex("access_token:" + token.getAppId() + ":" + openId + ":" + System.nanoTime());
        token.setOpenId(openId);
        token.setAccessToken(accessToken, String.valueOf(EXPIRES_IN));
        final JSONObject account = new JSONObject();
        try {
            account.put("ret", 0);
            account.put("openid", openId);
            account.put("access_token", accessToken);
            account.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(account);
            }
        });
        return 0;
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        reportShared(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        reportShared(listener);
    }

    private static void reportShared(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        final JSONObject done = new JSONObject();
        try {
            done.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(done);
            }
        });
    }

    /** Nothing was started through an activity, so there is no result to hand on. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** 32 upper-case hex digits, the form of QQ's openid and access_token. */
    static String hex(String seed) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
