// Stand-in for AndroidUtilCode (com.blankj.utilcode.util.Utils): holds the Application and tracks the
// activities that are alive, in start order, with ActivityLifecycleCallbacks. The Application should
// call Utils.init(this) in onCreate (UtilsFileProvider, declared in the manifest, does) so every activity is seen; otherwise the first use finds the
// Application itself and tracks only the activities created from then on.
package com.blankj.utilcode.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;

public final class Utils {

    @SuppressLint("StaticFieldLeak")
    private static Application sApplication;

    /** Alive activities, the most recently created or resumed last. */
    static final LinkedList<Activity> ACTIVITIES = new LinkedList<>();

    private static final Application.ActivityLifecycleCallbacks CALLBACKS = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            moveToTop(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            moveToTop(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ACTIVITIES.remove(activity);
        }
    };

    private Utils() {
    }

    private static void moveToTop(Activity activity) {
        ACTIVITIES.remove(activity);
        ACTIVITIES.addLast(activity);
    }

    public static void init(Application application) {
        if (sApplication == application) {
            return;
        }
        if (sApplication != null) {
            sApplication.unregisterActivityLifecycleCallbacks(CALLBACKS);
            ACTIVITIES.clear();
        }
        sApplication = application;
        application.registerActivityLifecycleCallbacks(CALLBACKS);
    }

    /** The running Application (tracked from init, or else from its first use here). */
    public static Application getApp() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app instanceof Application) {
                init((Application) app);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Call Utils.init(application) first", e);
        }
        if (sApplication == null) {
            throw new IllegalStateException("Call Utils.init(application) first");
        }
        return sApplication;
    }
}
