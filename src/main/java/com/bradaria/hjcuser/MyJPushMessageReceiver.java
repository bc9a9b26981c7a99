/*
 * Logs the results of the push SDK's tag, tag-check, alias and mobile-number operations. Each of
 * the four overrides first lets the superclass handle the JPushMessage and then writes its
 * toString to the debug log. Each log line has its own numbered prefix, so the callbacks can be
 * told apart in output. Nothing is stored or forwarded.
 */
package com.bradaria.hjcuser;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.lzy.okgo.utils.OkLogger;

/*极光广播*/
public class MyJPushMessageReceiver extends JPushMessageReceiver {
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
        OkLogger.d("------------极光111-----：onTagOperatorResult ："+jPushMessage.toString());
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
        OkLogger.d("------------极光22-----：onCheckTagOperatorResult ："+jPushMessage.toString());
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        OkLogger.d("------------极光33-----：onAliasOperatorResult ："+jPushMessage.toString());
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
        OkLogger.d("------------极光44-----：onMobileNumberOperatorResult ："+jPushMessage.toString());
    }
}
