// Stand-in for JCore (cn.jiguang.api.utils.JCollectionAuth), a push service, which is not rebuilt:
// the stand-in collects nothing and never wakes the app, so the consent and auto-wakeup switches
// have nothing to change.
package cn.jiguang.api.utils;

import android.content.Context;

public final class JCollectionAuth {

    private JCollectionAuth() {
    }

    public static void setAuth(Context context, boolean auth) {
    }

    public static void enableAutoWakeup(Context context, boolean enable) {
    }
}
