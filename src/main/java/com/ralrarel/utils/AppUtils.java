package com.ralrarel.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Facts about the installed app.
 */
public class AppUtils {
    /** The app's label as the launcher shows it. */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(info).toString();
    }
}
