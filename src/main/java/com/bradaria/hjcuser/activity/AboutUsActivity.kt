/*
 * Shows an about page. Setup registers click handlers for four views. getNetWorkData posts an
 * empty map to "/menu/about_us" and fills the WeChat and phone text views from the response's
 * nested data. Clicks open the platform info screen, dial the shown phone number, or open a web
 * view with a title and url extra. downLoadApk saves a file from a url into the cache directory
 * while a dialog shows its progress, then passes the saved path to installApk, which opens it with
 * a package-archive view intent.
 */
package com.bradaria.hjcuser.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.blankj.utilcode.util.PhoneUtils
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.AboutUsResultBean
import com.bradaria.hjcuser.bean.CheckVersionResultBean
import com.bradaria.hjcuser.utils.IAlertDialog
import com.ralrarel.Constants
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import kotlinx.android.synthetic.main.activity_aboutus.*
import java.io.File

class AboutUsActivity : BaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("关于我们")
        addOnClickListeners(R.id.about_us_to_introduce,R.id.tvAbout0,R.id.tvAbout1,R.id.about_call)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.about_us_to_introduce -> {
                //平台详情
                startActivity(Intent(this, PlatformInfoActivity::class.java))

            }

            R.id.about_call -> {//联系我们
                // Dialing happens only once a number has been loaded; before that, the click does
                // nothing.
                if(about_us_phone.text.isNotEmpty()){
                    // Dashes are removed before dialing, so "400-123-4567" becomes "4001234567".
                    PhoneUtils.dial(about_us_phone.text.toString().replace("-",""))
                }
            }
            R.id.tvAbout0->{
                startActivity(
                        Intent(this, WebViewActivity::class.java)
                                .putExtra("title", "服务协议")
                                .putExtra("url", "https://portal.example//yinsi/")
                )
            }

            R.id.tvAbout1->{
                startActivity(
                        Intent(this, WebViewActivity::class.java)
                                .putExtra("title", "隐私政策")
                                .putExtra("url", "https://portal.example//yinsi2/")
                )
            }


        }
    }


    override fun getNetWorkData() {
        // No parameters are sent; the endpoint path alone selects the data.
        var map: HashMap<String, String> = HashMap()
        postData(
            "/menu/about_us",
            map,
            object : DialogCallback<ResponseBean<AboutUsResultBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<AboutUsResultBean>>) {
                    // Both values come from the doubly nested data field of the response body.
                    about_us_weixin.text = "" + response.body().data.data.weixin
                    about_us_phone.text = "" + response.body().data.data.phone
                }
            }
        )

    }

    var isClick: Boolean = false
    var updatebean: CheckVersionResultBean? = null
    /**
     * Held in a field so the download callbacks can update and dismiss the same dialog.
     */
    var dowloadPanelDialog: IAlertDialog? = null

    /**
     * 下载安装包
     * @param updateban
     */
    private fun downLoadApk(updateban: CheckVersionResultBean) {
        // The target directory is created first so FileCallback has a place to write the file.
        val file = File(Constants.IMAGE_CACHE_DIR)
        if (!file.exists()) {
            file.mkdirs()
        }
        dowloadPanelDialog = IAlertDialog(this, IAlertDialog.LayoutStyle.DOWNLOAD_PANLE, Gravity.CENTER)
        val progressText = dowloadPanelDialog?.findViewById<TextView>(R.id.download_progress_text)
        val progressBar = dowloadPanelDialog?.findViewById<ProgressBar>(R.id.download_progress)
        // A scale of 10000 keeps four decimal places of the fraction, so fraction 0.4567 shows as
        // progress 4567.
        progressBar?.max = 10000
        dowloadPanelDialog?.show()
        // The request is tagged with this activity, and the file is saved as "hjcuser.apk" in the
        // cache directory.
        OkGo.get<File>(updateban.url).tag(this)
            .execute(object : FileCallback(Constants.IMAGE_CACHE_DIR, "hjcuser.apk") {

                override fun onSuccess(response: com.lzy.okgo.model.Response<File>) {
                    progressText?.text = "下载完成"
                    // The dialog is closed before installation starts, so the installer opens on
                    // top of this screen.
                    dowloadPanelDialog?.dismiss()
                    var path = response?.body()?.path
                    //下载完成进行相关逻辑操作
                    installApk(path!!)
                }

                override fun onError(response: com.lzy.okgo.model.Response<File>) {
                    // The dialog stays open on error and shows the message in place of the
                    // progress text.
                    progressText?.text = "下载出错."
                }

                override fun downloadProgress(progress: Progress?) {
                    progressBar?.progress = (progress!!.fraction * 10000).toInt()
                }

                override fun onStart(request: Request<File, out Request<*, *>>?) {
                }
            })

    }

    fun installApk(apkpath: String) {
        val file = File(apkpath)
        // If the file is missing, the method returns and nothing is launched.
        if (!file.exists()) return

        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive")
        startActivity(intent)
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_aboutus
    }
}
