// Stand-in for AndroidUtilCode (com.blankj.utilcode.util.ActivityUtils): the activity on top, from the
// activities Utils tracks.
package com.blankj.utilcode.util;

import android.app.Activity;

import java.util.Iterator;

public final class ActivityUtils {

    private ActivityUtils() {
    }

    /** The most recently created or resumed activity that is not finishing, or null. */
    public static Activity getTopActivity() {
        Utils.getApp();
        Iterator<Activity> it = Utils.ACTIVITIES.descendingIterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }
}
