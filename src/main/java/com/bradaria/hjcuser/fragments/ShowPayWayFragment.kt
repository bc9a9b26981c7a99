/*
 * Shows a payment-method dialog for the order whose ids arrive in the fragment arguments, and
 * fetches a WeChat or Alipay payment payload from the server each time a method is picked. The
 * payload is cached in wxPayBean or zbfPayStr. The submit button then hands it to the WeChat SDK,
 * or runs Alipay's PayTask on a worker thread whose result returns through mHandler. Any
 * PaySuccessEvent received while registered sets payEnd, and the dialog closes itself on its next
 * onResume. EventBus registration starts in onViewCreated and ends in onDismiss.
 */
package com.bradaria.hjcuser.fragments

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import com.alipay.sdk.app.PayTask
import com.bradaria.hjcuser.App
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.PayWXResultBean
import com.bradaria.hjcuser.event.PaySuccessEvent
import com.bradaria.hjcuser.newversion.ConfirmLineActivity
import com.bradaria.hjcuser.utils.IAlertDialog
import com.bradaria.hjcuser.utils.PayResult
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.OkLogger
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ShowPayWayFragment : DialogFragment(), View.OnClickListener {
    var mainActivity: ConfirmLineActivity? = null
    /**
     * Set only by the PaySuccessEvent subscriber. onResume reads it to close the dialog once the
     * user returns after paying.
     */
    var payEnd = false
    /**
     * Holds 0 for WeChat or 1 for Alipay, as onClick sets it. Submit decides by the WeChat
     * checkbox state, not by this field.
     */
    var payTyppe = 0 //0:微信
    /**
     * Filled asynchronously by getWX and stays null until that request succeeds. A later WeChat
     * selection overwrites it.
     */
    var wxPayBean: PayWXResultBean? = null
    /**
     * Filled asynchronously by getZFB and passed unchanged to PayTask.payV2.
     */
    var zbfPayStr: String? = null
    private var orderno = ""
    private var user_order_id = ""
    var pay_true = ""
    /**
     * Message code that links the Alipay worker thread's result to the branch in mHandler.
     */
    @JvmField
    val SDK_PAY_FLAG = 1

    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == SDK_PAY_FLAG) {
                val payResult = PayResult(msg.obj as Map<String, String>)
                val resultStatus = payResult.resultStatus
                // Only this exact status string posts PaySuccessEvent. Any other status, including
                // a missing one, shows the failure dialog.
                if (TextUtils.equals(resultStatus, "9000")) {
                    EventBus.getDefault().post(PaySuccessEvent())
                } else {
                    val alertDialog = IAlertDialog(mainActivity, IAlertDialog.LayoutStyle.THEME_WHITE_TITLE_SINGLEBUTTON, Gravity.CENTER)
                    alertDialog.setMessage("支付失败")
                    alertDialog.setPositiveMsg("确定")
                    // Confirming the failure message also dismisses this payment dialog.
                    alertDialog.setPositiveOnClickListener(DialogInterface.OnClickListener { dialog, which -> dismiss()
                    })
                    alertDialog.show()
                }
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // requestWindowFeature must run before the dialog's content is set, which is why it runs
        // in onCreateView.
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(0x00000000))
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The host must be a ConfirmLineActivity, because its postData carries both payment
        // requests.
        mainActivity = activity as ConfirmLineActivity?
        val view = inflater.inflate(R.layout.fragment_showpayway, null)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The guard stops a second registration if the view is recreated while the fragment is
        // still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            orderno = arguments!!.getString("orderno")
            user_order_id = arguments!!.getString("user_order_id")
            pay_true = arguments!!.getString("pay_true")
            view!!.findViewById<TextView>(R.id.pay_money).text = context!!.resources.getString(R.string.text_rmb_sign) + pay_true
        }
        // Without an order id, no click listeners are attached and no payload is fetched, so the
        // dialog shows the amount but its controls do nothing.
        if (TextUtils.isEmpty(user_order_id)) {
            ToastUtils.showLongToast("获取支付信息错误，请稍后尝试！")
            return
        }
        view!!.findViewById<LinearLayout>(R.id.paytype_weixin).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.paytype_zhifubao).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.pay_submit).setOnClickListener(this)
        view!!.findViewById<CheckBox>(R.id.paytype_weixin_checkbox).setOnClickListener(this)
        view!!.findViewById<CheckBox>(R.id.paytype_zhifubao_checkbox).setOnClickListener(this)
        // WeChat is the default method, and its payload is requested at once so submit works
        // without first tapping a method.
        payTyppe = 0
        getWX()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // A row and its checkbox share one branch. The checkboxes are set by hand so that only
            // one stays checked, and each selection requests a fresh payload.
            R.id.paytype_weixin, R.id.paytype_weixin_checkbox -> {
                payTyppe = 0
                view!!.findViewById<CheckBox>(R.id.paytype_weixin_checkbox).isChecked = true
                view!!.findViewById<CheckBox>(R.id.paytype_zhifubao_checkbox).isChecked = false
                getWX()
            }
            R.id.paytype_zhifubao, R.id.paytype_zhifubao_checkbox -> {
                payTyppe = 1
                view!!.findViewById<CheckBox>(R.id.paytype_weixin_checkbox).isChecked = false
                view!!.findViewById<CheckBox>(R.id.paytype_zhifubao_checkbox).isChecked = true
                getZFB()
            }
            R.id.pay_submit -> {
                // Any state other than WeChat checked falls through to Alipay, including neither
                // box being checked.
                if (view!!.findViewById<CheckBox>(R.id.paytype_weixin_checkbox).isChecked) {
                    startWx()
                } else {
                    startZFB()
                }
            }
            else -> {
            }
        }

    }

    private fun getWX() {
        val activity_ = if (mainActivity != null) mainActivity else null
        // With no host activity this returns silently and keeps whatever payload was cached
        // before.
        if (activity_ == null) return
        val map = HashMap<String, String>()
        map["user_order_id"] = user_order_id
        activity_.postData("/index/wxpay", map, object : DialogCallback<ResponseBean<PayWXResultBean>>(activity_) {
            // Only onSuccess is overridden, so a failed request leaves wxPayBean unchanged.
            override fun onSuccess(response: Response<ResponseBean<PayWXResultBean>>) {
                wxPayBean = response.body().data
            }
        })
    }


    private fun getZFB() {
        val activity_ = if (mainActivity != null) mainActivity else null
        if (activity_ == null) return
        val map = HashMap<String, String>()
        map["user_order_id"] = user_order_id
        activity_.postData("/index/alipay", map, object : DialogCallback<ResponseBean<String>>(activity_) {
            override fun onSuccess(response: Response<ResponseBean<String>>) {
                zbfPayStr = response.body().data
            }
        })
    }


    fun startWx() {
        ToastUtils.showLongToast("正在打开微信支付...")
        if (wxPayBean == null) {
            ToastUtils.showToast("微信支付信息获取失败")
            return
        }
        // App.wxId is stored before createWXAPI, so the app-wide WeChat id matches the one used
        // for this payment.
        App.wxId = wxPayBean!!.appid
        val msgApi = WXAPIFactory.createWXAPI(context, App.wxId)
        msgApi.registerApp(wxPayBean!!.appid)
        if (!msgApi.isWXAppInstalled) {
            ToastUtils.showToast("您手机尚未安装微信，支付失败")
        } else {
            val req = PayReq()
            req.appId = wxPayBean!!.appid
            req.partnerId = wxPayBean!!.partnerid
            req.prepayId = wxPayBean!!.prepayid
            req.nonceStr = wxPayBean!!.noncestr
            req.timeStamp = wxPayBean!!.timestamp
            // Fixed package value that the WeChat app-payment request expects.
            req.packageValue = "Sign=WXPay"
            req.sign = wxPayBean!!.sign
            msgApi.sendReq(req)
        }
    }

    private fun startZFB() {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread, and only the
        // message goes back to mHandler.
        val payRunnable = Runnable {
            val alipay = PayTask(mainActivity)
            val result: Map<String, String> = alipay.payV2(zbfPayStr, true)// 调用支付接口，获取支付结果
            Log.i("msp", result.toString())
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    override fun onResume() {
        super.onResume()
        // After handing off to the payment app, the user comes back here. If a success event
        // arrived meanwhile, the dialog closes.
        if (payEnd) {
            OkLogger.e("--------------------支付完成")
            dismiss()
        }
        if (activity != null) {
            val dm = DisplayMetrics()
            activity!!.windowManager.defaultDisplay.getMetrics(dm)
            val params = dialog!!.window!!.attributes
            // Sets the dialog width to four fifths of the screen width, so a 1080 px screen gives
            // 864 px. The width is applied again on every resume.
            params.width = dm.widthPixels * 4 / 5
            dialog!!.window?.attributes = params
        }
    }


    override fun onDismiss(dialog: DialogInterface?) {
        // Unregistering here pairs with the registration in onViewCreated, so a dismissed dialog
        // stops receiving events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDismiss(dialog)
    }

    @Subscribe
    fun onEventMainThread(event: PaySuccessEvent?) {
        payEnd = true
    }
}
