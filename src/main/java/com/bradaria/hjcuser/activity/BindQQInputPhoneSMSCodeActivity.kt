/*
 * Lets the user type the SMS code that binds a QQ account to a phone number, using the QQ profile
 * and phone passed in the intent. A 60-second countdown starts as soon as the screen opens and
 * keeps the submit button disabled while it runs. The submit button asks
 * "/login/qq_login_bind_yzm" for a new code and restarts the countdown. When the code input
 * reports completion, the code, phone and QQ profile fields go to "/login/qq_login_bind". On
 * success the returned account replaces the local login, the screen closes, and a ThirdLoginEvent
 * carries the result to subscribers.
 */
package com.bradaria.hjcuser.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.AResultBean
import com.bradaria.hjcuser.bean.LoginResultBean
import com.bradaria.hjcuser.bean.QQLoginUserDetail
import com.bradaria.hjcuser.event.ThirdLoginEvent
import com.ralrarel.UserUtils
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.ToastUtils
import com.ralrarel.utils.VerificationCodeInput
import com.lzy.okgo.model.Response
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.HashMap
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

class BindQQInputPhoneSMSCodeActivity : BaseActivity() {

    /**
     * Filled from the "qqBean" extra in initView and dereferenced with !! when binding, so the
     * extra must be present.
     */
    var qqBean: QQLoginUserDetail? = null
    var phone: String = ""
    /**
     * Countdown length in seconds, used both when the screen opens and after each successful
     * resend.
     */
    var delyTime: Long = 60

    override fun initView(savedInstanceState: Bundle?) {

        qqBean = intent.getSerializableExtra("qqBean") as QQLoginUserDetail?

        phone = intent.getStringExtra("phone")
        findViewById<TextView>(R.id.tv_bindqq_sms_phone).setText("" + phone)
        findViewById<Button>(R.id.btn_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getBindSMSCode()
            }

        })
        findViewById<ImageView>(R.id.bindqq_close).setOnClickListener { finish() }
        // Starting here keeps the resend button disabled for the first delyTime seconds.
        time(delyTime)
        findViewById<VerificationCodeInput>(R.id.verificationCodeInput).setOnCompleteListener(object :
            VerificationCodeInput.Listener {
            override fun onComplete(content: String) {
                // The completed input is sent to the server without any local format check.
                checkSMSCodeAndBindQQ(content)
            }

        })
    }

    private fun checkSMSCodeAndBindQQ(code: String) {
        var map: HashMap<String, Any?> = HashMap()
        map.put("phone", phone)
        map.put("code", code.toString())
        // Each !! here throws a NullPointerException if the activity was opened without a "qqBean"
        // extra.
        map.put("qq_openid", qqBean!!.qq_openid)
        map.put("head", qqBean!!.figureurl_qq_2)
        map.put("nick", qqBean!!.nickname)
        postData("/login/qq_login_bind",
            map,
            object : DialogCallback<ResponseBean<LoginResultBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<LoginResultBean>>) {
                    ToastUtils.showToast("" + response.body().msg)
                    // Logs out with false before UserUtils.login stores the user_id, head, nick
                    // and phone from the response.
                    UserUtils.loginOut(false)
                    UserUtils.login(
                        response.body().data.user_id,
                        response.body().data.head,
                        response.body().data.nick,
                        response.body().data.phone
                    )
                    var result = response.body().data
                    // The screen closes first, and the event then hands the LoginResultBean to
                    // other screens.
                    finish()
                    EventBus.getDefault().post(ThirdLoginEvent(result))
                }

            }
        )
    }


    private fun getBindSMSCode() {
        var map: HashMap<String, Any?> = HashMap()
        map.put("phone", phone)
        postData("/login/qq_login_bind_yzm",
            map,
            object : DialogCallback<ResponseBean<AResultBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {
                    ToastUtils.showToast("" + response.body().msg)
                    // The countdown restarts only after the server answers successfully, so the
                    // button stays enabled when the request fails.
                    time(delyTime)
                }

            }
        )
    }


    /**
     * With l = 60, interval emits t = 0..60 one second apart, and the map turns these into 60 down
     * to 0. The first label appears one second after the call, and the 0 label is replaced by the
     * reset text when the stream completes.
     */
    fun time(l: Long) {

        addDisposable(
            Observable.interval(1, TimeUnit.SECONDS)
                .map { t ->
                    (l - t)   //t从0开始递增,用l-t得到l,l-1,...,0的倒计时序列
                }.take(l + 1)
                //倒计时应输出l+1次,前l次输出l->1,最后一次0,所以这里要+1
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(object : Action {
                    // Runs on the main thread after the final 0 tick and restores the resend label
                    // and the enabled state.
                    override fun run() {
                        findViewById<Button>(R.id.btn_submit).setText("重新发送")
                        findViewById<Button>(R.id.btn_submit).setEnabled(true)
                        findViewById<VerificationCodeInput>(R.id.verificationCodeInput).setEnabled(true)
                    }

                })
                .subscribe(object : Consumer<Long?> {
                    override fun accept(aLong: Long?) {
                        // Disabling on every tick keeps the button locked for the whole countdown.
                        findViewById<Button>(R.id.btn_submit).setEnabled(false)
                        findViewById<Button>(R.id.btn_submit).setText(aLong.toString() + "秒后重新获取")
                    }

                })
        )

    }

    /**
     * Nothing is loaded from the network when the screen opens.
     */
    override fun getNetWorkData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bindqq_inputsmscode
    }
}
