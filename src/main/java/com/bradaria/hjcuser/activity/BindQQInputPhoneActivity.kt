/*
 * Collects a phone number to bind to a QQ login. It shows the QQ nickname and avatar passed in,
 * checks the typed number, and asks the server for a bind SMS code. On success it forwards the QQ
 * details and the number to BindQQInputPhoneSMSCodeActivity. The details arrive as a Serializable
 * extra and are kept in qqBean for that callback.
 */
package com.bradaria.hjcuser.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.AResultBean
import com.bradaria.hjcuser.bean.QQLoginUserDetail
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_bindqq_phone.*
import java.io.Serializable
import java.util.HashMap

class BindQQInputPhoneActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_bindqq_phone
    }

    override fun initView(savedInstanceState: Bundle?) {
        bindqq_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // The launching intent must carry a QQLoginUserDetail under "qqBean"; the !! reads below
        // throw otherwise.
        qqBean = intent.getSerializableExtra("qqBean") as QQLoginUserDetail?

        qq_nickname.setText(qqBean!!.getNickname())
        displayImage(qqBean!!.getFigureurl_qq_2(), R.drawable.icon_bind_qq, image_login_openqq)
        // The number field starts empty each time the screen is built.
        qq_bind_phone.setText("")

        btn_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only input of exactly 11 characters passes. A 10-character entry shows the toast
                // and sends nothing.
                if (TextUtils.isEmpty(qq_bind_phone.getText().toString()) || qq_bind_phone.getText().toString().length != 11) {
                    ToastUtils.showToast("请输入完整的手机号码")
                } else {
                    getBindSMSCode()
                }
            }

        })
    }

    /**
     * 获取验证码
     */
    private fun getBindSMSCode() {
        val map = HashMap<String, String>()
        map.put("phone", qq_bind_phone.getText().toString())
        // Posts the typed number to the bind-code endpoint, passing this activity to
        // DialogCallback.
        postData("/login/qq_login_bind_yzm", map, object : DialogCallback<ResponseBean<AResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {
                // Prefixing with "" prints "null" for a missing message instead of throwing.
                ToastUtils.showToast("" + response.body().msg)
                // This screen is not finished, so pressing back on the code screen returns here.
                var intent=Intent(this@BindQQInputPhoneActivity,BindQQInputPhoneSMSCodeActivity::class.java)
                intent.putExtra("qqBean", qqBean as Serializable?)
                intent.putExtra("phone", "" + qq_bind_phone.getText().toString())
                startActivity(intent)
            }
        })
    }

    /**
     * Set in initView and read again when forwarding to the code screen.
     */
    var qqBean: QQLoginUserDetail? = null

    override fun getNetWorkData() {
    }
}
