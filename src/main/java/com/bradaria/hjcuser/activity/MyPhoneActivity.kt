/*
 * Shows the user's phone number, masked, and a button that opens the change-phone screen. The
 * number is fetched again in every onResume, so a number changed on that screen appears on return.
 */
package com.bradaria.hjcuser.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.ChangePhoneGetPhoneResultBean
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.OkLogger

/**
 * 我的手机号
 */
class MyPhoneActivity : BaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("手机号")
        addOnClickListeners(R.id.btn_set_changephone)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // v is assumed non-null; the change-phone screen opens only for the button registered in
        // initView.
        if (v!!.id==R.id.btn_set_changephone){
            startActivity(Intent(this,ChangePhoneActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        getMyPhone()
    }

    private fun getMyPhone() {
        postData("/menu/change",HashMap<String, Any>(),object : DialogCallback<ResponseBean<ChangePhoneGetPhoneResultBean>>(this){
            override fun onSuccess(response: Response<ResponseBean<ChangePhoneGetPhoneResultBean>>) {
                OkLogger.v("-----------:"+response.body().data.phone)
                var phone = response.body().data.phone
                // Only a number of at least 11 characters is shown. An empty or shorter value
                // leaves the view's text unchanged.
                if (!TextUtils.isEmpty(phone) && phone!!.length>=11)
                    // replaceRange(3, 7) replaces the characters at indexes 3 to 6, so
                    // "13812345678" becomes "138****5678".
                    findViewById<TextView>(R.id.set_change_phone_myphone).text = phone.replaceRange(3,7,"****")
            }
        })
    }

    override fun getNetWorkData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_myphone
    }
}
