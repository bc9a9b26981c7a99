// Stand-in for JPush (cn.jpush.android.service.JPushMessageReceiver), a push service, which is not
// rebuilt: the receiver apps extend to hear operation results. The JPushInterface stand-in sends it
// the result of each alias operation (the only operations the app makes); onReceive hands it on.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"alias".equals(intent.getStringExtra("operation"))) return;
        JPushMessage message = new JPushMessage();
        message.setAlias(intent.getStringExtra("alias"));
        message.setSequence(intent.getIntExtra("sequence", 0));
        message.setErrorCode(intent.getIntExtra("error_code", 0));
        onAliasOperatorResult(context, message);
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
