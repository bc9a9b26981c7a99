/*
 * On each broadcast it receives, creates a WeChat API object for the app id and registers that id
 * with it.
 */
package com.bradaria.hjcuser.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class AppRegister: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val api = WXAPIFactory.createWXAPI(context,"YOUR_WECHAT_APP_ID")
        api.registerApp("YOUR_WECHAT_APP_ID")
    }
}
