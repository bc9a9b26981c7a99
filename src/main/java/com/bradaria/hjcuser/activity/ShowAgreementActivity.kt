/*
 * Shows one of two agreements, chosen by the "type" intent extra. Type 1 posts "/index/agreement"
 * and displays the response's agreement field. Type 2 posts "/myorder/ticket_agreement" and
 * displays its content field. Either way, the HTML is rendered into a TextView through
 * Html.fromHtml. Any other type loads nothing.
 */
package com.bradaria.hjcuser.activity

import android.os.Bundle
import android.text.Html
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.ArgeeMent_KEYUNBean
import com.bradaria.hjcuser.bean.GAIQIAN_KEYUNBean
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_agreement.*
import java.util.HashMap

class ShowAgreementActivity : BaseActivity() {
    var type: Int = 0
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("协议")
        // This second call replaces the fixed title with the "title" extra.
        setTitleWithBack(intent.getStringExtra("title"))
        // The default 0 matches no branch, so the screen stays empty when the extra is missing.
        type = intent.getIntExtra("type", 0)
        when (type) {
            1 -> {
                keyun()
            }
            2 -> {
                gaiqian()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_agreement
    }

    override fun getNetWorkData() {
    }

    private fun keyun() {
        postData("/index/agreement", HashMap<String, Any>(), object : DialogCallback<ResponseBean<ArgeeMent_KEYUNBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<ArgeeMent_KEYUNBean>>) {
                // Html.fromHtml turns the markup into styled text, so the TextView shows basic
                // formatting only, not a full page.
                agreement_detail.text = Html.fromHtml(response.body().data.agreement)
            }
        })
    }

    private fun gaiqian() {
        postData("/myorder/ticket_agreement", HashMap<String, Any>(), object : DialogCallback<ResponseBean<GAIQIAN_KEYUNBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<GAIQIAN_KEYUNBean>>) {
                agreement_detail.text = Html.fromHtml(response.body().data.content)
            }
        })
    }
}
