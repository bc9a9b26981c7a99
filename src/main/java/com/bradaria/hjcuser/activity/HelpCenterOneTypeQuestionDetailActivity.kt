/*
 * Shows one help question's title and HTML body and lets the user mark it useful or not useful.
 * The question comes in the "questionBean" extra read by initView. getNetWorkData fetches its
 * detail by help_id and passes it to intData, which fills the views and picks each button's icon
 * from the user's current vote. like and unlike post to an add or a remove endpoint depending on
 * that vote, then call getNetWorkData again, so the screen and the next toggle follow the server's
 * latest state.
 */
package com.bradaria.hjcuser.activity

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View

import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.HelpCenterQuestionResultBean
import com.bradaria.hjcuser.bean.HelpCenterTypeBean
import com.jakewharton.rxbinding2.view.RxView
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_helpcenter_onetype_questiondetail.*

import java.util.concurrent.TimeUnit

class HelpCenterOneTypeQuestionDetailActivity : BaseActivity() {
    /**
     * Last fetched detail; like and unlike read its data.id and user flags, so they need a
     * completed fetch first.
     */
    lateinit var currentDetail: HelpCenterQuestionResultBean
    lateinit var questionBean: HelpCenterTypeBean
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("帮助中心")
        if (intent.hasExtra("questionBean")) {
            questionBean = intent.getSerializableExtra("questionBean") as HelpCenterTypeBean
        }
        addOnClickListeners(R.id.qbuton_like, R.id.qbuton_unlike)
    }


    /**
     * Reads questionBean, so it needs initView to have run with the extra present.
     */
    override fun getNetWorkData() {
        var map = HashMap<String, String>()
        map["help_id"] = "${questionBean.help_id}"
        postData("/menu/help_info", map, object : DialogCallback<ResponseBean<HelpCenterQuestionResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<HelpCenterQuestionResultBean>>) {
                currentDetail = response.body().data
                if (currentDetail != null) intData()
            }
        })
    }

    fun intData() {
        // Missing data or user leaves the views untouched, since every later step reads both.
        if (currentDetail.data == null) return
        if (currentDetail.user == null) return
        detail_title.text = "${currentDetail.data.title}"
        qbuton_like.text = "有用"
        qbuton_unlike.text = "没用"
        val drawable = resources.getDrawable(R.drawable.icon_hand_up)
        val drawable1 = resources.getDrawable(R.drawable.icon_hand_up_blue)
        val drawable2 = resources.getDrawable(R.drawable.icon_hand_down)
        val drawable3 = resources.getDrawable(R.drawable.icon_hand_down_blue)
        // A flag of 1 means the user already voted this way and selects the blue icon; any other
        // value shows the plain one.
        if (currentDetail.user.like == 1) {
            qbuton_like.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null)//设置图片位置
        } else {
            qbuton_like.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)//设置图片位置
        }
        if (currentDetail.user.unlike == 1) {
            qbuton_unlike.setCompoundDrawablesWithIntrinsicBounds(null, drawable3, null, null)//设置图片位置
        } else {
            qbuton_unlike.setCompoundDrawablesWithIntrinsicBounds(null, drawable2, null, null)//设置图片位置
        }

        // throttleFirst passes the first tap and drops taps for the next 3 seconds, which keeps a
        // double tap from sending the toggle twice before the refetch updates user.like.
        addDisposable(RxView.clicks(qbuton_like)
                .throttleFirst(3, TimeUnit.SECONDS)//3秒内只接受第一次点击
                .subscribe {
                    like()
                })
        addDisposable(RxView.clicks(qbuton_unlike)
                .throttleFirst(3, TimeUnit.SECONDS)//3秒内只接受第一次点击
                .subscribe {
                    unlike()
                })
        // The flags overload of Html.fromHtml exists only from API 24; older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            forum_context.text = Html.fromHtml(currentDetail.data.content, Html.FROM_HTML_MODE_LEGACY)
        } else {
            forum_context.text = Html.fromHtml(currentDetail.data.content)
        }
    }

    /**
     * 有用
     */
    private fun like() {
        var map = HashMap<String, String>()
        map["help_id"] = "${currentDetail.data.id}"
        // With user.like == 1 the vote is removed via help_like_del; otherwise it is added via
        // help_like. The refetch after success updates the flag, so the next tap takes the other
        // path.
        postData(if (currentDetail.user.like == 1) "/menu/help_like_del" else "/menu/help_like", map, object : DialogCallback<ResponseBean<HelpCenterQuestionResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<HelpCenterQuestionResultBean>>) {
                ToastUtils.showToast(response.body().msg)
                getNetWorkData()
            }
        })
    }

    /**
     * 没用
     */
    private fun unlike() {
        var map = HashMap<String, String>()
        map["help_id"] = "${currentDetail.data.id}"
        // Same toggle as like, driven by user.unlike and the unlike endpoints.
        postData(if (currentDetail.user.unlike == 1) "/menu/help_unlike_del" else "/menu/help_unlike", map, object : DialogCallback<ResponseBean<HelpCenterQuestionResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<HelpCenterQuestionResultBean>>) {
                ToastUtils.showToast(response.body().msg)
                getNetWorkData()
            }
        })
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_helpcenter_onetype_questiondetail
    }

    override fun onClick(v: View?) {
        super.onClick(v)
    }
}
