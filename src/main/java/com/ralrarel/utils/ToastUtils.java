/*
 * Shows toasts through the application context saved by init, so callers need no Context of their
 * own; show throws until init has run, and calls from other threads are posted to the main looper.
 */
package com.ralrarel.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts from anywhere, on the main thread. The Application calls init(Context) in onCreate.
 */
public class ToastUtils {
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    /**
     * Bound to the main looper when the class loads, so posted toasts always run on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        ToastUtils.context = context.getApplicationContext();
    }

    public static void showToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int duration) {
        if (context == null) {
            throw new IllegalStateException("ToastUtils.init(Context) has not been called");
        }
        // On the main thread the toast shows at once; elsewhere it is queued with the caller's msg
        // and duration.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, duration).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, duration).show();
                }
            });
        }
    }
}
