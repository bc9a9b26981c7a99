/*
 * Shows a dialog that lets the user pay for one order with WeChat Pay or Alipay and then starts
 * the chosen payment SDK. The fragment arguments supply the order number, order id and amount. The
 * host activity's postData fetches the chosen method's payment data into wxPayBean or zbfPayStr,
 * and the submit button starts the SDK that the WeChat checkbox selects. Alipay results return
 * from a worker thread through mHandler, and a success in either path arrives as a PaySuccessEvent
 * on EventBus. That event sets payEnd, and the next onResume dismisses the dialog, so EventBus
 * registration must last from onViewCreated until onDismiss.
 */
package com.bradaria.hjcuser.newversion

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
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
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.OkLogger
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ShowPayWayRecommendFragment : DialogFragment(), View.OnClickListener {

    private var orderno = ""
    private var user_order_id = ""
    var pay_true = ""

    /**
     * Set by casting the host activity in onCreateView; it serves as the network caller, the
     * dialog context and the Alipay PayTask activity.
     */
    var mainActivity: ConfirmLineRecommandActivity? = null
    /**
     * 0 selects WeChat and 1 selects Alipay; onClick sets it, but submit decides by the checkbox
     * state, not by this field.
     */
    var payTyppe = 0
    /**
     * Becomes true only through onEventMainThread, and onResume checks it.
     */
    var payEnd = false
    var wxPayBean: PayWXResultBean? = null
    var zbfPayStr: String? = null
    val SDK_PAY_FLAG = 1
    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    val payResult = PayResult(msg.obj as Map<String, String>)
                    payResult.result // 同步返回需要验证的信息

                    if (TextUtils.equals(payResult.resultStatus, "9000")) {  //支付成功
                        EventBus.getDefault().post(PaySuccessEvent())
                    } else {   //支付失败
                        // The dialog's only button dismisses this payment dialog as well, so a
                        // retry needs the dialog to be opened again.
                        IAlertDialog(mainActivity, IAlertDialog.LayoutStyle.THEME_WHITE_TITLE_SINGLEBUTTON, Gravity.CENTER).apply {
                            setMessage("支付失败")
                            setPositiveMsg("确定")
                            setPositiveOnClickListener(DialogInterface.OnClickListener { dialog, which ->
                                this@ShowPayWayRecommendFragment.dismiss()
                            })
                            show()
                        }
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // Runs in onCreateView because a window feature must be requested before the dialog's
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A non-null host of any other type makes this cast throw ClassCastException.
        mainActivity = activity as ConfirmLineRecommandActivity?
        return inflater.inflate(R.layout.fragment_showpayway, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The check is there because registering the same subscriber twice makes EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            orderno = arguments!!.getString("orderno")
            user_order_id = arguments!!.getString("user_order_id")
            pay_true = arguments!!.getString("pay_true")
            // The amount string is shown as given, after the currency sign from resources.
            view!!.findViewById<TextView>(R.id.pay_money).text = context!!.resources.getString(R.string.text_rmb_sign) + pay_true
        }
        // When there is no order id, no click listeners are attached, so nothing in the dialog can
        // start a payment.
        if (TextUtils.isEmpty(user_order_id)) {
            ToastUtils.showLongToast("获取支付信息错误，请稍后尝试！")
        } else {

            view!!.findViewById<LinearLayout>(R.id.paytype_weixin).setOnClickListener(this)
            view!!.findViewById<LinearLayout>(R.id.paytype_zhifubao).setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.pay_submit).setOnClickListener(this)
            view!!.findViewById<CheckBox>(R.id.paytype_weixin_checkbox).setOnClickListener(this)
            view!!.findViewById<CheckBox>(R.id.paytype_zhifubao_checkbox).setOnClickListener(this)

            payTyppe = 0
            // WeChat is the default method, so its payment data is fetched at once and is usually
            // ready before the user taps submit.
            getWX()
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.paytype_weixin -> {
                payTyppe = 0
                view!!.findViewById<CheckBox>(R.id.paytype_weixin_checkbox).isChecked = true
                view!!.findViewById<CheckBox>(R.id.paytype_zhifubao_checkbox).isChecked = false
                getWX()
            }
            R.id.paytype_weixin_checkbox -> {
                payTyppe = 0
                view!!.findViewById<CheckBox>(R.id.paytype_weixin_checkbox).isChecked = true
                view!!.findViewById<CheckBox>(R.id.paytype_zhifubao_checkbox).isChecked = false
                getWX()
            }
            R.id.paytype_zhifubao -> {
                payTyppe = 1
                view!!.findViewById<CheckBox>(R.id.paytype_weixin_checkbox).isChecked = false
                view!!.findViewById<CheckBox>(R.id.paytype_zhifubao_checkbox).isChecked = true
                getZFB()
            }
            R.id.paytype_zhifubao_checkbox -> {
                payTyppe = 1
                view!!.findViewById<CheckBox>(R.id.paytype_weixin_checkbox).isChecked = false
                view!!.findViewById<CheckBox>(R.id.paytype_zhifubao_checkbox).isChecked = true
                getZFB()
            }
            // Any state in which the WeChat box is unchecked leads to the Alipay path.
            R.id.pay_submit -> {
                if (view!!.findViewById<CheckBox>(R.id.paytype_weixin_checkbox).isChecked) {
                    startWx()
                } else {
                    startZFB()
                }
            }
        }
    }

    private fun getWX() {
        val params: HashMap<String, String> = HashMap()
        params["user_order_id"] = user_order_id
        // The response arrives asynchronously, and each tap sends a new request that overwrites
        // wxPayBean; a submit before the first reply finds it null, and startWx handles that case.
        mainActivity?.postData("/index/wxpay", params, object : DialogCallback<ResponseBean<PayWXResultBean>>(mainActivity) {
            override fun onSuccess(response: Response<ResponseBean<PayWXResultBean>>) {
                wxPayBean = response.body().data
            }
        })
    }

    private fun getZFB() {
        val params: HashMap<String, String> = HashMap()
        params["user_order_id"] = user_order_id
        // The server's Alipay order string is kept in zbfPayStr and passed unchanged to payV2.
        mainActivity?.postData("/index/alipay", params, object : DialogCallback<ResponseBean<String>>(mainActivity) {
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
        // The appid is stored in App.wxId before the API is created, so any code reading that
        // field gets the appid of this order.
        App.wxId = wxPayBean!!.appid
        val msgApi: IWXAPI = WXAPIFactory.createWXAPI(context, App.wxId)
        msgApi.registerApp(wxPayBean!!.appid)

        if (!msgApi.isWXAppInstalled) {
            ToastUtils.showToast("您手机尚未安装微信，支付失败")
            return
        }
        val request = PayReq()
        request.appId = wxPayBean!!.appid
        request.partnerId = wxPayBean!!.partnerid
        request.prepayId = wxPayBean!!.prepayid
        request.nonceStr = wxPayBean!!.noncestr
        request.timeStamp = wxPayBean!!.timestamp
        request.packageValue = "Sign=WXPay"
        request.sign = wxPayBean!!.sign
        // sendReq only hands the request to the WeChat app; the outcome is not returned here, and
        // this class learns of a success only through PaySuccessEvent.
        msgApi.sendReq(request)
    }

    private fun startZFB() {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread, and its result map
        // goes back to the UI thread through mHandler.
        val payRunnable = Runnable {
            val alipay = PayTask(mainActivity)
            val result: Map<String, String> = alipay.payV2(zbfPayStr, true)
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
        // After paying in another app, the user comes back, this dialog resumes, and a payEnd set
        // during the absence closes it.
        if (payEnd) {
            OkLogger.e("--------------------支付完成")
            dismiss()
        }
        if (activity != null) {   //+++++++++++++++++++++++控制Dialog窗体大小
            val wm: WindowManager = activity?.windowManager!!
            val dm = DisplayMetrics()
            @Suppress("DEPRECATION")
            wm.defaultDisplay.getMetrics(dm)
            val lp = dialog.window.attributes
            // The dialog takes four fifths of the screen width, for example 1080 px becomes 864
            // px.
            lp.width = dm.widthPixels * 4 / 5
            if (dialog.window != null) {
                dialog.window!!.attributes = lp
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // Unregistering here ends event delivery to a dialog that is being dismissed; the check
        // avoids unregistering a subscriber that was never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDismiss(dialog)
    }

    /**
     * With no thread mode given, the handler runs on the posting thread, which for the Alipay path
     * is the main thread through mHandler.
     */
    @Subscribe
    fun onEventMainThread(event: PaySuccessEvent?) {
        payEnd = true
    }
}
