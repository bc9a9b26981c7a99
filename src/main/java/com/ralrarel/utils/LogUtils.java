package com.ralrarel.utils;

import android.util.Log;

/**
 * Log lines under one tag.
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
