/*
 * Binds a WeChat identity to a phone number by SMS code, then signs the user in with the account
 * the server returns. initView reads the WeChat profile, openid and phone from the intent extras
 * and starts a resend countdown as soon as the screen opens. The submit button asks for a new code
 * and restarts the countdown. Filling the code input posts the code, openid and profile to the
 * bind endpoint. On success the session is replaced, the screen closes and a ThirdLoginEvent
 * carries the login result to subscribers.
 */
package com.bradaria.hjcuser.activity

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.AResultBean
import com.bradaria.hjcuser.bean.LoginResultBean
import com.bradaria.hjcuser.bean.WXUserInfo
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
import org.greenrobot.eventbus.EventBus
import java.util.HashMap
import java.util.concurrent.TimeUnit

class BindWXInputPhoneSMSCodeActivity : BaseActivity() {
    override fun getNetWorkData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bindqq_inputsmscode

    }

    override fun initView(savedInstanceState: Bundle?) {
        // This is read as nullable, but checkSMSCodeAndBindQQ dereferences it with !!, so a caller
        // that passes no wxUserInfo makes the bind request throw before anything is sent.
        wxUserInfo = intent.getSerializableExtra("wxUserInfo") as WXUserInfo?
        openid = intent.getStringExtra("openid")
        phone = intent.getStringExtra("phone")
        findViewById<TextView>(R.id.tv_bindqq_sms_phone).text = "" + phone
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            getBindSMSCode()
        }
        findViewById<ImageView>(R.id.bindqq_close).setOnClickListener {
            finish()
        }
        // The first tick, one second after entry, disables the submit button; it is enabled again
        // only when the countdown completes.
        time(delyTime)

        findViewById<VerificationCodeInput>(R.id.verificationCodeInput).setOnCompleteListener {
            checkSMSCodeAndBindQQ(it)
        }
    }

    private fun checkSMSCodeAndBindQQ(code: String) {
        var map = HashMap<String, Any>()
        map.put("phone", phone)
        map.put("code", code.toString())
        map.put("wx_openid", openid)
        map.put("head", wxUserInfo!!.headimgurl)
        map.put("nick", wxUserInfo!!.nickname)
        postData("/login/wx_login_bind", map, object : DialogCallback<ResponseBean<LoginResultBean>>(this) {

            override fun onSuccess(response: Response<ResponseBean<LoginResultBean>>) {
                ToastUtils.showToast("" + response.body().msg)
                // The current session is logged out first, then the user id, head, nick and phone
                // from the response are stored as the new login.
                UserUtils.loginOut(false)
                UserUtils.login(
                    response.body().data.user_id,
                    response.body().data.head,
                    response.body().data.nick,
                    response.body().data.phone
                )
                var data = response.body().data
                // The activity finishes before the event is posted, so subscribers get the login
                // result while this screen is already closing.
                finish()
                EventBus.getDefault().post(ThirdLoginEvent(data))
            }
        })
    }

    private fun getBindSMSCode() {
        var map = HashMap<String, Any>()
        map.put("phone", phone)

        postData("/login/qq_login_bind_yzm", map, object : DialogCallback<ResponseBean<AResultBean>>(this) {

            override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {
                ToastUtils.showToast("" + response.body().msg)
                // A successful resend restarts the countdown from delyTime seconds.
                time(delyTime)
            }
        })
    }

    var wxUserInfo: WXUserInfo? = null
    var openid: String = ""
    var phone: String = ""
    /**
     * Countdown length in seconds, used both on entry and after each resend.
     */
    var delyTime: Long = 60

    // Counts down from l seconds on the submit button, re-enabling it when done
    fun time(l: Long) {
        // interval emits 0, 1, 2… once per second and map turns them into l, l-1, …, 0. take(l +
        // 1) stops after the 0, so with l = 60 the label runs 60 down to 0 and completion arrives
        // about 61 seconds after the call.
        addDisposable(
            Observable.interval(1, TimeUnit.SECONDS)
                .map { l - it }
                .take(l + 1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    // On completion both the submit button and the code input are enabled again,
                    // and the button's label switches to the resend text.
                    findViewById<Button>(R.id.btn_submit).text = "重新发送"
                    findViewById<Button>(R.id.btn_submit).isEnabled = true
                    findViewById<VerificationCodeInput>(R.id.verificationCodeInput).isEnabled = true

                }
                .subscribe {
                    // Disabling on every tick keeps the button locked for the whole countdown
                    // while the label shows the seconds remaining.
                    findViewById<Button>(R.id.btn_submit).isEnabled = false
                    findViewById<Button>(R.id.btn_submit).text = it.toString() + "秒后重新获取"
                }
        )

    }


}
