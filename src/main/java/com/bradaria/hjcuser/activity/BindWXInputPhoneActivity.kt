/*
 * Asks a user who signed in with WeChat for the phone number to bind. The WeChat nickname and
 * avatar come from the "wxUserInfo" extra. Submitting checks the number's length, then requests a
 * code from "/login/wx_login_bind_yzm". On success it opens the SMS-code screen with the WeChat
 * profile, the phone and the openid.
 */
package com.bradaria.hjcuser.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.AResultBean
import com.bradaria.hjcuser.bean.WXUserInfo
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import java.io.Serializable
import java.util.HashMap

class BindWXInputPhoneActivity : BaseActivity() {

    /**
     * Dereferenced with !! in initView, so the "wxUserInfo" extra must be present.
     */
    var wxUserInfo: WXUserInfo? = null
    var openid: String = ""
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.bindqq_close).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.alert_info).setText("已关联微信账号，请绑定您的手机号")
        wxUserInfo = intent.getSerializableExtra("wxUserInfo") as WXUserInfo?
        openid=intent.getStringExtra("openid")
        findViewById<TextView>(R.id.qq_nickname).setText(wxUserInfo!!.nickname)
        // Loads the WeChat avatar, with icon_wechat as the fallback drawable.
        displayImage(
            wxUserInfo!!.headimgurl,
            R.drawable.icon_wechat,
            findViewById<QMUIRadiusImageView>(R.id.image_login_openqq)
        )

        findViewById<EditText>(R.id.qq_bind_phone).setText("")
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // Only the character count is checked. "1380013800" (10 characters) is rejected, but
            // any 11 characters, including non-digits, are accepted.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.qq_bind_phone).text.toString()) || findViewById<EditText>(R.id.qq_bind_phone).text.toString().length!=11) {
                ToastUtils.showToast("请输入完整的手机号码")
            } else {
                getBindSMSCode()
            }
        }

    }

    private fun getBindSMSCode() {
        var map: HashMap<String, Any?> = HashMap()
        // The number is read from the field again in the callback below rather than stored.
        map.put("phone", findViewById<EditText>(R.id.qq_bind_phone).text.toString())
        postData("/login/wx_login_bind_yzm",
            map,
            object : DialogCallback<ResponseBean<AResultBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {
                    var intent = Intent(
                        this@BindWXInputPhoneActivity,
                        BindWXInputPhoneSMSCodeActivity::class.java
                    )
                    intent.putExtra("wxUserInfo", wxUserInfo as Serializable?)
                    intent.putExtra("phone", "" + findViewById<EditText>(R.id.qq_bind_phone).text.toString())
                    // The openid is forwarded unchanged to the next screen.
                    intent.putExtra("openid",openid)
                    // This screen is not finished, so Back from the code screen returns here.
                    startActivity(intent)
                }

            }
        )
    }

    override fun getNetWorkData() {
    }

    override fun getLayoutId(): Int {
        // Reuses the QQ binding layout, which is why the view ids carry qq names.
        return R.layout.activity_bindqq_phone
    }
}
