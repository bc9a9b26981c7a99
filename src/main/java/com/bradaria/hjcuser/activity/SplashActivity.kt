/*
 * Runs the splash screen: a one-second countdown, then a move to the main or login screen, plus
 * optional ad display and an update flow. The countdown's Disposable is shared by time(), the
 * close button and onDestroy. mustUpdate, set by CheckVersionCallback on a forced update, makes
 * toMainActivituy() return early so the forced dialog keeps the user here. Updates go
 * showUpdatePanel or showStrongUpdatePanel, then downLoadApk, then installApk. installApk only
 * opens the installer when the archive has this app's package name and signature set.
 */
package com.bradaria.hjcuser.activity

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.ADResultBean
import com.bradaria.hjcuser.bean.CheckVersionResultBean
import com.bradaria.hjcuser.newversion.MainNewActivity
import com.bradaria.hjcuser.utils.IAlertDialog
import com.ralrarel.Constants
import com.ralrarel.UserUtils
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.JsonCallback
import com.ralrarel.utils.SpUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.io.File
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * 开屏页
 */
class SplashActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun getNetWorkData() {
    }

    /**
     * time() assigns this, and initView calls time() first, so the close button's dispose() finds
     * it set; onDestroy checks isInitialized for the case where initView never ran.
     */
    lateinit var disposable: Disposable

    override fun initView(savedInstanceState: Bundle?) {
        time(1)
        findViewById<LinearLayout>(R.id.logo_image).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ad_image).visibility = View.GONE
        checkVersion()
        findViewById<TextView>(R.id.close_splash).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Disposing first keeps the countdown's doOnComplete from calling
                // toMainActivituy() a second time.
                disposable.dispose()
                toMainActivituy()
            }
        })
    }

    /**
     * Posts an empty parameter map to /index/ad. A non-empty image replaces the logo with the ad,
     * and tapping the ad opens WebViewActivity on its url. An empty image leaves the logo showing.
     */
    private fun getad() {
        postData("/index/ad", HashMap<String, Any>(), object : JsonCallback<ResponseBean<ADResultBean>>(this@SplashActivity) {
            override fun onSuccess(response: Response<ResponseBean<ADResultBean>>) {
                if (!TextUtils.isEmpty(response.body().data.ad.image)) {
                    findViewById<LinearLayout>(R.id.logo_image).visibility = View.GONE
                    findViewById<ImageView>(R.id.ad_image).visibility = View.VISIBLE
                    displayImage(response.body().data.ad.image, findViewById<ImageView>(R.id.ad_image))
                    findViewById<ImageView>(R.id.ad_image).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            startActivity(
                                Intent(this@SplashActivity, WebViewActivity::class.java)
                                    .putExtra("title", "广告")
                                    .putExtra("url", response.body().data.ad.url)
                            )
                        }

                    })
                }
            }
        })
    }

    /**
     * Only a forced update sets this to true, and nothing here resets it, so afterwards neither
     * the countdown nor the close button leaves the screen.
     */
    var mustUpdate = false
    /**
     * With l = 1, interval ticks 0 and 1 at about 1 s and 2 s. The map turns them into 1 and 0,
     * and take(2) completes after the second tick, so the screen leaves about two seconds after
     * start.
     */
    fun time(l: Long) {
        disposable = Observable.interval(1, TimeUnit.SECONDS)
            .map(object : Function<Long, Long> {
                override fun apply(aLong: Long): Long {
                    // Converts the tick index into seconds remaining, counting down to 0.
                    return l - aLong
                }
            })
            .take(l + 1)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(object : Action {
                // Runs after the last tick, the one that shows zero, and on the main thread
                // because observeOn comes earlier in the chain.
                override fun run() {
                    toMainActivituy()
                }
            })
            .subscribe(object : Consumer<Long> {
                // For l = 1 the text reads "01秒" and then "00秒".
                override fun accept(l: Long?) {
                    var tvCount = findViewById<TextView>(R.id.tv_countdown)
                    tvCount.setText("0" + l.toString() + "秒")

                }
            })
    }

    /**
     * The target depends on UserUtils.isLogin(): the main screen when logged in, otherwise the
     * login screen. finish() takes the splash screen off the back stack.
     */
    private fun toMainActivituy() {
        if (mustUpdate) {
            return //弹出强制更新面板,直接返回
        }
        var intent: Intent
        if (UserUtils.isLogin()) {
            intent = Intent(this@SplashActivity, MainNewActivity::class.java)
        } else {
            intent = Intent(this@SplashActivity, LoginActivity::class.java)
        }
        startActivity(intent)
        finish()
    }

    /**
     * Disposing stops a pending countdown from calling toMainActivituy() after the activity is
     * gone.
     */
    override fun onDestroy() {
        if (::disposable.isInitialized) {
            disposable.dispose()
        }
        super.onDestroy()
    }

    fun checkVersion() {
    }

    /**
     * igronVersionNum holds the version the user chose to ignore, and a matching versionCode shows
     * no dialog. For example, ignoring "2.0" hides later "2.0" offers, but "2.1" prompts again.
     */
    fun showUpdatePanel(updateban: CheckVersionResultBean) {
        var igronVersionNum = SpUtils.getInstance().get("igronVersionNum", "") as String
        if (TextUtils.equals(updateban.versionCode, igronVersionNum))
            return;
        var downLoadDialog = IAlertDialog(this, IAlertDialog.LayoutStyle.THEME_WHITE_TITLE, Gravity.CENTER)
        downLoadDialog.setTitle("更新提示")
        downLoadDialog.setMessage(updateban.updateMessage)
        downLoadDialog.setPositiveMsg("去更新")
        downLoadDialog.setPositiveOnClickListener(object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, i: Int) {
                downLoadApk(updateban)
            }

        })
        downLoadDialog.setNegativeMsg("忽略更新")
        downLoadDialog.setNegativeOnClickListener(object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, i: Int) {
                // Storing the offered version is what makes the check at the top skip it next
                // time.
                SpUtils.getInstance().put("igronVersionNum", updateban.versionCode)
                di!!.dismiss()
            }

        })
        downLoadDialog.show()
    }


    //Show force update dialog.
    fun showStrongUpdatePanel(updateban: CheckVersionResultBean) {
        // Unlike the optional panel, this one skips the ignore check and sets no negative button.
        var downLoadDialog = IAlertDialog(this, IAlertDialog.LayoutStyle.UPDATE_STRONG, Gravity.CENTER)
        downLoadDialog.setTitle("更新提示")
        downLoadDialog.setMessage(updateban.updateMessage)
        downLoadDialog.setPositiveMsg("去更新")
        downLoadDialog.setPositiveOnClickListener(object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, i: Int) {
                downLoadApk(updateban)
            }

        })

        downLoadDialog.show()
    }


    /**
     * Kept as a field for the running download. It is dismissed on success; on error it stays open
     * showing the error text.
     */
    var dowloadPanelDialog: IAlertDialog? = null
    private fun downLoadApk(updateban: CheckVersionResultBean) {

        // The APK is saved as hjcuser.apk in Constants.IMAGE_CACHE_DIR; mkdirs creates the folder
        // when it is absent.
        var dir = File(Constants.IMAGE_CACHE_DIR)
        if (!dir.exists())
            dir.mkdirs()

        dowloadPanelDialog = IAlertDialog(this, IAlertDialog.LayoutStyle.DOWNLOAD_PANLE, Gravity.CENTER)
        var downloadProgressText = dowloadPanelDialog?.findViewById<TextView>(R.id.download_progress_text)
        var downloadProgress = dowloadPanelDialog?.findViewById<ProgressBar>(R.id.download_progress)
        // A max of 10000 lets a 0..1 fraction map to hundredths of a percent, so 0.4567 becomes
        // 4567.
        downloadProgress?.max = 10000
        dowloadPanelDialog?.show()
        OkGo.get<File>(updateban.url)//请求方式和请求url
            .tag(this)//请求的 tag, 主要用于取消对应的请求
            .execute(object : FileCallback(Constants.IMAGE_CACHE_DIR, "hjcuser.apk") {
                override fun onSuccess(response: Response<File>) {
                    downloadProgressText?.text = "下载完成"
                    dowloadPanelDialog?.dismiss()
                    // Passes the saved path to installApk, which checks the archive before
                    // anything is installed.
                    installApk(response.body().path)
                }

                override fun onError(response: Response<File>) {
                    downloadProgressText?.text = "下载出错."
                }

                override fun onStart(request: Request<File, out Request<Any, Request<*, *>>>?) {
                }

                override fun downloadProgress(progress: Progress?) {
                    // fraction runs from 0 to 1, and multiplying by 10000 matches the bar's max.
                    downloadProgress?.setProgress((progress!!.fraction * 10000).toInt())
                }

            })
    }

    fun installApk(apkpath: String) {
        val file = File(apkpath)
        if (!file.exists()) {
            return
        } else if (!isSignedLikeThisApp(file)) {
            file.delete()
            return
        } else {
            val i = Intent(Intent.ACTION_VIEW)
            i.setDataAndType(
                Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive"
            )
            this@SplashActivity.startActivity(i)
        }
    }

    /**
     * Compares the archive's package name and signatures with the installed package. An unreadable
     * archive, a different name, or null or empty signatures give false.
     */
    private fun isSignedLikeThisApp(apk: File): Boolean {
        val archiveInfo = packageManager.getPackageArchiveInfo(apk.path, PackageManager.GET_SIGNATURES)
        if (archiveInfo == null || archiveInfo.packageName != packageName) {
            return false
        }
        val archiveSignatures = archiveInfo.signatures
        val installedSignatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
        if (archiveSignatures == null || archiveSignatures.isEmpty() || installedSignatures == null) {
            return false
        }
        // The comparison uses sets, so signer order is ignored, but one extra or different signer
        // on either side gives false.
        return archiveSignatures.toSet() == installedSignatures.toSet()
    }


}
