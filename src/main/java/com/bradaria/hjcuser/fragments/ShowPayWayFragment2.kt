/*
 * Shows a payment dialog that displays the order amount and fetches payment parameters from the
 * server for the selected method, then starts a WeChat or Alipay payment when the submit button is
 * pressed. Selecting a method posts a request through the host BaseActivity, and its callback
 * stores the reply in wxPayBean or zbfPayStr; submit later reads whichever of these is currently
 * set. The Alipay result comes back from a worker thread through a Handler, and a success status
 * is broadcast as PaySuccessEvent on EventBus. The fragment also subscribes to that event, so any
 * success sets payEnd, and the next onResume dismisses the dialog.
 */
package com.bradaria.hjcuser.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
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
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import com.alipay.sdk.app.PayTask
import com.bradaria.hjcuser.App
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.PayWXResultBean
import com.bradaria.hjcuser.event.PaySuccessEvent
import com.bradaria.hjcuser.utils.IAlertDialog
import com.bradaria.hjcuser.utils.PayResult
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.SpUtils
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.OkLogger
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ShowPayWayFragment2 : DialogFragment(), View.OnClickListener {

    /**
     * Set only by getWX's success callbacks. startWx stops with a toast while this is still null.
     */
    var wxPayBean: PayWXResultBean? = null
    /**
     * Order string from getZFB's responses, passed unchanged to PayTask.payV2.
     */
    var zbfPayStr: String? = null
    /**
     * Filled in onCreateView by casting the host activity. A host that is not a BaseActivity makes
     * the cast throw.
     */
    var mainActivity: BaseActivity? = null
    private var orderno: String = ""
    private var user_order_id: String = ""
    /**
     * Only the value "1" selects the /shortroute/pay endpoints. Any other value, including the
     * empty default, uses /index/wxpay or /index/alipay.
     */
    private var isImmediateOrder: String = ""
    var pay_true: String = ""
    var payTyppe: Int = 0 //0微信,1支付宝
    /**
     * Set to true by onEventMainThread and read in onResume, which dismisses the dialog once it is
     * set.
     */
    var payEnd = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // 去掉自带的 背景
        dialog.window?.run {
            this.setBackgroundDrawable(ColorDrawable(0))
        }
        // Called before the view is returned, because window features must be requested before
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mainActivity = activity as BaseActivity?
        return inflater.inflate(R.layout.fragment_showpayway, null)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The check avoids registering twice when the view is recreated. The matching unregister
        // happens in onDismiss.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            arguments!!.run {
                orderno = getString("orderno")
                user_order_id = getString("user_order_id")
                isImmediateOrder = getString("isImmediateOrder")
                pay_true = getString("pay_true")
                // For example, pay_true "25.00" is shown as the currency-sign string followed by
                // 25.00.
                view.findViewById<TextView>(R.id.pay_money).text = "${context!!.resources.getString(R.string.text_rmb_sign)}$pay_true"
            }
        }

        // Without an order id no click listeners are attached, so the dialog only shows the amount
        // and cannot start a payment.
        if (TextUtils.isEmpty(user_order_id)) {
            ToastUtils.showLongToast("获取支付信息错误，请稍后尝试！")
        } else {
            view.findViewById<LinearLayout>(R.id.paytype_weixin).setOnClickListener(this)
            view.findViewById<LinearLayout>(R.id.paytype_zhifubao).setOnClickListener(this)
            view.findViewById<TextView>(R.id.pay_submit).setOnClickListener(this)
            view.findViewById<CheckBox>(R.id.paytype_weixin_checkbox).setOnClickListener(this)
            view.findViewById<CheckBox>(R.id.paytype_zhifubao_checkbox).setOnClickListener(this)
            // WeChat is the default, so its parameters are requested as soon as the dialog opens.
            payTyppe = 0
            getWX()
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.pay_submit -> {
                // The choice depends only on the WeChat checkbox state. If it is unchecked, the
                // Alipay path runs.
                if (view!!.findViewById<CheckBox>(R.id.paytype_weixin_checkbox).isChecked) {
                    startWx()
                } else {
                    startZFB()
                }
            }
            // Each selection sends a fresh request, and its reply overwrites any earlier one.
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
        }
    }

    private fun getWX() {
        if ("1".equals(isImmediateOrder)) {
            val map = HashMap<String, String>()
            map["user_order_id"] = user_order_id
            map["user_id"] = SpUtils.getInstance().get("user_id", "") as String
            // The /shortroute/pay endpoint is told the method through pay_type: "1" here for
            // WeChat, and "0" in getZFB for Alipay.
            map["pay_type"] = "1"
            mainActivity?.postData("/shortroute/pay", map, object : DialogCallback<ResponseBean<PayWXResultBean>>(mainActivity!!) {
                override fun onSuccess(response: Response<ResponseBean<PayWXResultBean>>) {
                    wxPayBean = response.body().data
                }
            })
        } else {
            val map = HashMap<String, String>()
            map["user_order_id"] = user_order_id
            mainActivity?.postData("/index/wxpay", map, object : DialogCallback<ResponseBean<PayWXResultBean>>(mainActivity!!) {
                override fun onSuccess(response: Response<ResponseBean<PayWXResultBean>>) {
                    wxPayBean = response.body().data
                }
            })
        }
    }

    private fun getZFB() {
        if ("1".equals(isImmediateOrder)) {
            val map = HashMap<String, String>()
            map["user_order_id"] = user_order_id
            map["user_id"] = SpUtils.getInstance().get("user_id", "") as String
            map["pay_type"] = "0"
            mainActivity?.postData("/shortroute/pay", map, object : DialogCallback<ResponseBean<String>>(mainActivity!!) {
                override fun onSuccess(response: Response<ResponseBean<String>>) {
                    zbfPayStr = response.body().data
                }
            })
        } else {
            val map = HashMap<String, String>()
            map["user_order_id"] = user_order_id
            mainActivity?.postData("/index/alipay", map, object : DialogCallback<ResponseBean<String>>(mainActivity!!) {
                override fun onSuccess(response: Response<ResponseBean<String>>) {
                    zbfPayStr = response.body().data
                }
            })
        }

    }


    /**
     * 微信支付
     */
    fun startWx() {
        ToastUtils.showLongToast("正在打开微信支付...")
        if (wxPayBean == null) {
            ToastUtils.showToast("微信支付信息获取失败")
            return
        }
        //拉取微信支付SDK
        App.wxId = wxPayBean!!.appid
        // The app id from the server reply is stored in App.wxId before the API object is created,
        // so other code reading App.wxId sees the same id.
        val api = WXAPIFactory.createWXAPI(context, App.wxId)
        api.registerApp(wxPayBean!!.appid)//注册到微信支付


        // This check runs after registration, so an app without WeChat installed still stops here
        // before any request is sent.
        if (!api.isWXAppInstalled) {
            ToastUtils.showToast("您手机尚未安装微信，支付失败")
            return
        }
        // Every field except packageValue comes straight from the server reply. packageValue is
        // the fixed string given here.
        val reqAlipay = PayReq().apply {
            appId = wxPayBean!!.appid
            partnerId = wxPayBean!!.partnerid
            prepayId = wxPayBean!!.prepayid
            nonceStr = wxPayBean!!.noncestr
            timeStamp = wxPayBean!!.timestamp
            packageValue = "Sign=WXPay"
            sign = wxPayBean!!.sign
        }
        api.sendReq(reqAlipay)
    }

    @SuppressLint("HandlerLeak")
    private inner class PayResultHandler : Handler() {
        override fun handleMessage(msg: Message) {
            // Only messages tagged with SDK_PAY_FLAG are handled; any other message is ignored.
            if (msg.what == SDK_PAY_FLAG) {
                val payResult = PayResult(msg.obj as Map<String, String>)
                val resultStatus = payResult.resultStatus
                // Only the status "9000" counts as success. Any other status opens a single-button
                // alert, and that button dismisses this dialog.
                if (TextUtils.equals(resultStatus, "9000")) {
                    // This event also reaches this fragment's own subscriber and sets payEnd, so
                    // the dialog is closed on its next onResume, not right away.
                    EventBus.getDefault().post(PaySuccessEvent())
                } else {
                    val iAlertDialog = IAlertDialog(mainActivity as Context?, IAlertDialog.LayoutStyle.THEME_WHITE_TITLE_SINGLEBUTTON, Gravity.CENTER)
                    iAlertDialog.setMessage("支付失败")
                    iAlertDialog.setPositiveMsg("确定")
                    iAlertDialog.setPositiveOnClickListener { dialog, which -> this@ShowPayWayFragment2.dismiss() }
                    iAlertDialog.show()
                }


            }
        }
    }

    /**
     * Tag set on the message built in startZFB and checked in PayResultHandler.
     */
    val SDK_PAY_FLAG = 1
    /**
     * Built when the fragment is constructed, so it uses the Looper of the constructing thread,
     * and handleMessage runs there instead of on the payment thread.
     */
    private val mHandler = PayResultHandler()

    private fun startZFB() {
        // payV2 blocks until the Alipay flow ends, so it runs on a separate thread. Its result map
        // is handed to mHandler.
        val payRunnable = Runnable {
            val alipay = PayTask(mainActivity as Activity?)
            val result = alipay.payV2(zbfPayStr, true)
            Log.i("msp", result.toString())
            val msg = Message().apply {
                what = SDK_PAY_FLAG
                obj = result
            }
            mHandler.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }


    /**
     * Returning from an external payment app resumes the dialog. If a PaySuccessEvent has arrived
     * by then, the dialog closes.
     */
    override fun onResume() {
        super.onResume()
        if (payEnd) {
            OkLogger.e("--------------------支付完成")
            dismiss()
        }
        if (activity != null) {
            val defaultDisplay: WindowManager? = activity?.windowManager

            val displaysMetrics = DisplayMetrics()

            defaultDisplay!!.defaultDisplay.getMetrics(displaysMetrics)

            val p = dialog.window!!.attributes
            // The dialog is sized to four fifths of the screen width using integer math. For
            // example, 1080 px gives 1080 * 4 / 5 = 864 px.
            p.width = displaysMetrics.widthPixels * 4 / 5
            dialog?.window?.attributes = p
        }
    }

    /**
     * Unregistering here stops this fragment from receiving further PaySuccessEvents once it is
     * dismissed.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDismiss(dialog)
    }

    /**
     * With no thread mode given, EventBus delivers this on the posting thread. It only sets a flag
     * and touches no views.
     */
    @Subscribe
    fun onEventMainThread(event: PaySuccessEvent?) {
        payEnd = true
    }

}
