/*
 * Hosts a web page in a WebView built in code, taking the "url" and "title" extras from the
 * starting intent. The chrome client drives the progress bar and sets the screen title, preferring
 * the intent title over the page's own title. Links the page serves as downloads go to the system
 * DownloadManager, falling back to an external viewer if queuing throws. Page script can reach a
 * Game_Methods instance under the name "YSClient".
 */
package com.bradaria.hjcuser.activity

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.bradaria.hjcuser.R
import com.ralrarel.Constants
import com.ralrarel.base.BaseActivity
import com.ralrarel.utils.ToastUtils
import java.net.URLDecoder

open class WebViewActivity : BaseActivity() {
    fun onLoadFinish() {
    }

    var webTitle: String? = null
    var webview: WebView? = null

    private var loadUrl: String? = null
    override fun getLayoutId(): Int = R.layout.activity_webview

    override fun getNetWorkData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        webTitle = intent.getStringExtra("title")
        loadUrl = intent.getStringExtra("url")

        webview = WebView(this)
        // -1 is MATCH_PARENT, so the WebView fills its container in both directions.
        findViewById<FrameLayout>(R.id.webViewContainnerFL).addView(webview, android.widget.FrameLayout.LayoutParams(-1, -1))
        // Together with LOAD_NO_CACHE below, this makes each load fetch fresh content.
        webview!!.clearCache(true)
        val settings = webview!!.settings

        // mixedContentMode only exists from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.LOAD_NORMAL
        }
        webview!!.setDownloadListener(DownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val request = DownloadManager.Request(Uri.parse(url))
            // The file name is the part after the last slash, URL-decoded. For example,
            // ".../files/a%20b.pdf" gives "a%20b.pdf", which becomes "a b.pdf" and serves as both
            // the file name and the notification title.
            val lastIndexOf = url.lastIndexOf("/") + 1
            val substring = url.substring(lastIndexOf)
            val decode = URLDecoder.decode(substring)
            request.setDestinationInExternalPublicDir(Constants.CACHE_DIR + "download/", decode)
            request.setTitle(decode)
            request.allowScanningByMediaScanner()
            request.setVisibleInDownloadsUi(true)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // If enqueue throws, the same URL is handed to any app that handles ACTION_VIEW.
            try {
                manager.enqueue(request)
                ToastUtils.showToast("开始下载...")
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.showToast("下载失败，正在通过浏览器下载..")
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = uri
                startActivity(intent)
            }
        })
        webview!!.webChromeClient = YangSuWebChromeClient()
        // The YSClient bridge registered below is only callable from page script while JavaScript
        // is enabled.
        settings.javaScriptEnabled = true
        settings.setSupportZoom(true)
        settings.displayZoomControls = false
        settings.builtInZoomControls = true
        settings.allowContentAccess = true
        settings.allowFileAccess = true
        settings.loadWithOverviewMode = true
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        // Pins text at 100% so the system font scale does not resize page text.
        settings.textZoom = 100
        // With loadWithOverviewMode, the page is laid out at its own viewport width and zoomed out
        // to fit the screen.
        settings.useWideViewPort = true
        // Script can call only the @JavascriptInterface methods of this object, which here is just
        // onBack.
        webview!!.addJavascriptInterface(Game_Methods(), "YSClient")
        webview!!.loadUrl(loadUrl)
    }

    private inner class YangSuWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: android.webkit.WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // newProgress runs from 0 to 100 and is copied straight into the bar.
            findViewById<ProgressBar>(R.id.progressBar).progress = newProgress
        }

        override fun onReceivedTitle(view: android.webkit.WebView, title: String?) {
            super.onReceivedTitle(view, title)
            // The page title is used only when the intent carried no "title" extra.
            setTitleWithBack(webTitle ?: title)  // 设置title
        }
    }

    /**
     * onBack is the only method page script can call, and its body is empty. The two private
     * fields are not reachable from script.
     */
    internal class Game_Methods {
        @JavascriptInterface
        fun onBack() {
        }

        private var shareUrl: String? = null

        private val money: String? = null
    }


}
