/*
 * Routes WebView navigation and page loads: every clicked link is kept inside the client rather
 * than loaded, tel: links go to an optional listener, and each finished page gets a script that
 * sizes its images to fit.
 */
package com.bradaria.hjcuser.utils

import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient

class MyWebViewClient : WebViewClient {
    var webview_content: WebView
    lateinit var mListener: OnOverrideTelListener
    constructor(webview: WebView) : super() {
        webview_content = webview
    }
    constructor(webview: WebView, listener: OnOverrideTelListener) : this(webview) {
        webview_content = webview
        mListener = listener
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        imgReset()
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        Log.e("shouldOverrideUrl", url)
        if (url.contains("tel:")){
            // Keeps the text before the first dot, prefix included, so tel:123.45 reaches the
            // listener as tel:123.
            val result = url.split(".")
            Log.e("shouldOverrideUrl", result[0])
            // Only the two-argument constructor sets mListener, so the call checks isInitialized
            // first.
            if (this::mListener.isInitialized){
                mListener.onOverrideTel(result[0])
            }
        }
        Log.e("shouldOverrideUrl", url)
        return true
    }

    //重置webview中img标签的图片大小
    private fun imgReset() {
        // Caps every img at full width and lets its height follow the width.
        webview_content.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{"
                + "var img = objs[i];   " +
                " img.style.maxWidth = '100%';img.style.height='auto';" +
                "}" +
                "})()")
    }
}
