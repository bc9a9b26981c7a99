// Stand-in for JPush (cn.jpush.android.api.JPushInterface), a push service, which is not rebuilt: it
// keeps the alias the app sets, in memory, and answers each alias operation with a broadcast to the
// JPushMessageReceiver the app declares (as the SDK reaches it); it delivers no pushes by itself. The
// ACTION_* and EXTRA_* names are those of the broadcasts a push receiver (MyReceiver) listens for, so
// a test or a local sender can reach it the same way.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public final class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static volatile String alias;
    private static volatile boolean stopped;

    private JPushInterface() {
    }

    /** Names this device {@code alias} for pushes (kept in memory) and reports the result under {@code sequence}. */
    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
        aliasResult(context, sequence, alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
        aliasResult(context, sequence, null);
    }

    /**
     * Sends the operation result to the receiver the app declares for
     * cn.jpush.android.intent.RECEIVE_MESSAGE in its own package; the extras are this stand-in's own,
     * read by the JPushMessageReceiver stand-in. Error code 0 is success.
     */
    private static void aliasResult(Context context, int sequence, String alias) {
        String app = context.getPackageName();
        Intent result = new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").addCategory(app).setPackage(app)
                .putExtra("operation", "alias").putExtra("sequence", sequence).putExtra("alias", alias).putExtra("error_code", 0);
        context.sendBroadcast(result, app + ".permission.JPUSH_MESSAGE");
    }

    /** Stops delivery until resumePush. */
    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }
}
