/*
 * Changes the account's phone number in two steps: request an SMS code for the new number, then
 * submit that number with the code. Clicks from the get-code view and from the title bar's right
 * text both go through onClick, which validates the input before calling getSMS or changePhone.
 * The right text starts disabled, and only a successful code request enables it, so the change
 * cannot be submitted before a code has been sent. A single disposable holds the resend countdown;
 * time disposes the previous one before starting, and onDestroy disposes the last.
 */
package com.bradaria.hjcuser.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.RegexUtils
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.SMSResultBean
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.HashMap
import java.util.concurrent.TimeUnit

class ChangePhoneActivity : BaseActivity() {
    override fun getNetWorkData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_changephone

    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("更换手机号")
        findViewById<TextView>(R.id.right_text).visibility = View.VISIBLE
        findViewById<TextView>(R.id.right_text).text = "完成"
        findViewById<TextView>(R.id.right_text).isEnabled = false
        addOnClickListeners(R.id.change_get_sms_code, R.id.right_text)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // v is dereferenced with !!, so a null view throws here.
        when (v!!.id) {
            R.id.change_get_sms_code -> {
                // RegexUtils.isMobileExact checks the new number against a mobile phone pattern;
                // an invalid number only shows a toast and sends nothing.
                if (RegexUtils.isMobileExact(findViewById<EditText>(R.id.set_change_phone_newphone).text.toString())
                ) {
                    getSMS()
                } else {
                    ToastUtils.showToast("新手机号码无效")
                }
            }
            R.id.right_text -> {
                // Any code shorter than 4 characters is rejected, which also covers the empty
                // case. For example, "12" shows the toast and returns without a request.
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.set_change_phone_code).text.toString()) || findViewById<EditText>(
                        R.id.set_change_phone_code
                    ).text.toString().length < 4
                ) {
                    ToastUtils.showToast("请输入验证码")
                    return
                }
                changePhone()

            }
        }
    }

    fun changePhone() {
        val map = HashMap<String, Any>()
        // The number and the code are both read from the fields at submit time; on success the
        // screen closes.
        map.put("phone", findViewById<EditText>(R.id.set_change_phone_newphone).text.toString())
        map.put("code", findViewById<EditText>(R.id.set_change_phone_code).text.toString())
        postData("/menu/phone_new", map,
            object : DialogCallback<ResponseBean<SMSResultBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<SMSResultBean>>) {
                    ToastUtils.showToast("" + response.body().msg)
                    finish()
                }
            }
        )
    }

    private fun getSMS() {
        val map = HashMap<String, Any>()
        map.put("phone", findViewById<EditText>(R.id.set_change_phone_newphone).text.toString())
        postData("/menu/phone_yzm", map,
            object : DialogCallback<ResponseBean<SMSResultBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<SMSResultBean>>) {
                    ToastUtils.showToast("" + response.body().msg)
                    // This is the only place the completion action is enabled, after the server
                    // has accepted the code request.
                    findViewById<TextView>(R.id.right_text).isEnabled = true
                    time(60)
                }
            }
        );
    }

    // Counts down from l seconds on the get-code view, re-enabling it when done
    fun time(l: Long) {
        // The countdown view is disabled at once rather than on the first tick.
        findViewById<TextView>(R.id.changephone_getsms).isEnabled = false
        // Disposing any earlier countdown first keeps a second code request from running two
        // timers that write to the same label.
        disposable?.dispose()
        // With l = 60 the label reads (60) through (0), one step per second. Completion, about 61
        // seconds after the call, resets the text and enables the view.
        disposable = Observable.interval(1, TimeUnit.SECONDS)
            .map { l - it }
            .take(l + 1)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                findViewById<TextView>(R.id.changephone_getsms).isEnabled = true
                findViewById<TextView>(R.id.changephone_getsms).text = "获取验证码"
            }
            .subscribe {
                findViewById<TextView>(R.id.changephone_getsms).text = "(" + it.toString() + ")重新获取"

            }
    }

    /**
     * Holds only the current countdown and is replaced on each call to time.
     */
    var disposable: Disposable? = null
    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer so it does not touch the views after the activity is destroyed.
        disposable?.dispose()
    }
}
