/*
 * Receives WeChat Pay results from the SDK and closes itself after each one. onCreate and
 * onNewIntent hand the intent to the SDK, which calls onResp. A successful payment is announced on
 * EventBus as PaySuccessEvent, while cancel and error codes show a toast.
 */
package com.bradaria.hjcuser.wxapi

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.bradaria.hjcuser.App
import com.bradaria.hjcuser.event.PaySuccessEvent
import com.ralrarel.base.BaseActivity
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.utils.OkLogger
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

//微信支付
class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, App.wxId)

        api!!.handleIntent(this.intent, this)
        OkLogger.e("----------------WXPayEntryActivity 支付进入")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // The setIntent call above keeps getIntent in step with the intent passed here.
        api!!.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq) {
        OkLogger.e("----------------微信支付onReq：")
    }

    /**
     * Posts before finishing, so subscribers learn of the payment as this screen closes.
     */
    fun ShowPayEnd(){
        EventBus.getDefault().post(PaySuccessEvent())
        finish()
    }


    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    override fun onResp(resp: BaseResp) {
        OkLogger.e("----------------onResp支付 - errCode:" + resp.errCode)
        OkLogger.e("----------------onResp支付 - errCode:" + resp.type)
        // Only payment responses are handled, and responses of any other type leave the activity
        // open.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    ToastUtils.showToast("支付取消")
                    finish()
                }
                BaseResp.ErrCode.ERR_COMM -> {
                    ToastUtils.showToast("支付失败")
                    finish()
                }
                // Success is the only branch without a toast, while cancel, common error and
                // unknown codes all toast and then finish.
                BaseResp.ErrCode.ERR_OK -> {
                    ShowPayEnd()
                }
                else -> {
                    ToastUtils.showToast("支付失败")
                    finish()
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun getLayoutId(): Int {
        return 0
    }

    override fun getNetWorkData() {
    }

    override fun onClick(v: View?) {
    }
}
