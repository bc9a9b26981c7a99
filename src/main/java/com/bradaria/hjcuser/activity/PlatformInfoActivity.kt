/*
 * Fetches the platform introduction as HTML from "/menu/about_us" and shows it in a WebView.
 * getNetWorkData posts an empty parameter map. On success it first configures the WebView through
 * initWebViewSet, then loads the HTML from a task posted 20 ms later. initView only sets the
 * title.
 */
package com.bradaria.hjcuser.activity

import android.os.Build
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.AboutUsResultBean
import com.bradaria.hjcuser.utils.MyWebViewClient
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_platforminfo.*

/**
 * 平台介绍页面
 */
class PlatformInfoActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_platforminfo
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("平台介绍")
    }

    override fun getNetWorkData() {
        // The HTML is read from body().data.data.introduce in the response.
        postData("/menu/about_us", HashMap<String, Any>(), object : DialogCallback<ResponseBean<AboutUsResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<AboutUsResultBean>>) {
                // Settings and the client are applied before the delayed load, so they are in
                // force when the content renders.
                initWebViewSet(webview)
                webview.postDelayed({
                    // Loading with a base URL shows the HTML as written, without URL decoding.
                    webview.loadDataWithBaseURL(null, response.body().data.data.introduce, "text/html", "UTF-8", null)
                }, 20)
            }
        })
    }

    fun initWebViewSet(webview_content: WebView) {
        // SINGLE_COLUMN lays the content out to fit the screen width.
        webview_content.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webview_content.settings.javaScriptEnabled = true
        webview_content.settings.blockNetworkImage = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // mixedContentMode exists only from Lollipop (API 21), hence the version check.
            webview_content.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        // Page navigation inside the WebView is then handled by MyWebViewClient.
        webview_content.webViewClient = (MyWebViewClient(webview_content))
    }

}
