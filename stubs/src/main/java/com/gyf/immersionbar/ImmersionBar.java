// Stand-in for ImmersionBar (com.gyf.immersionbar.ImmersionBar), status-bar styling, which is
// cosmetic: init() lets a dialog's window draw under a transparent status bar; nothing is kept, so
// destroy() has nothing to release.
package com.gyf.immersionbar;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class ImmersionBar {

    private final Window window;

    private ImmersionBar(Window window) {
        this.window = window;
    }

    /** Styles the bars of {@code dialog}, shown over {@code activity}. */
    public static ImmersionBar with(Activity activity, Dialog dialog) {
        return new ImmersionBar(dialog.getWindow() != null ? dialog.getWindow() : activity.getWindow());
    }

    public void init() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static void destroy(Activity activity, Dialog dialog) {
    }
}
