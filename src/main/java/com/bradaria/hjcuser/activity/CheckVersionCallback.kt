/*
 * Reads a downloaded version-description file as JSON into CheckVersionResultBean and compares its
 * versionCode with the installed versionName. When they differ, it asks SplashActivity for a
 * prompt. force == 1 sets mustUpdate before the forced dialog is shown, so the splash countdown
 * cannot leave the screen.
 */
package com.bradaria.hjcuser.activity

import android.text.TextUtils
import com.bradaria.hjcuser.bean.CheckVersionResultBean
import com.google.gson.Gson
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import java.io.File
import java.io.FileInputStream

class CheckVersionCallback(private val activity: SplashActivity, destFileDir: String, destFileName: String) : FileCallback(destFileDir, destFileName) {
    override fun onSuccess(response: Response<File>) {
        var fileInputStream = FileInputStream(response.body())
        var bytes = ByteArray(fileInputStream.available())
        fileInputStream.use { it.read(bytes) }
        // String(bytes) decodes with the platform default charset before Gson parses it.
        val data = String(bytes)
        val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
        //That is the app version now.
        val version = info.versionName
        val updateban = Gson().fromJson<CheckVersionResultBean>(data, CheckVersionResultBean::class.java)
        //Judge version update or not.
        if (!TextUtils.equals(updateban.versionCode, version)) {
            if (updateban.force == 1) {
                activity.mustUpdate = true
                activity.showStrongUpdatePanel(updateban)//Make a strong update prompt.
            } else {

                activity.showUpdatePanel(updateban)//Make a update prompt.
            }
        }
    }

    override fun onStart(request: Request<File, out Request<Any, Request<*, *>>>?) {
    }

    override fun downloadProgress(progress: Progress?) {
    }

    override fun onError(response: Response<File>) {
    }

}
