/*
 * Runs the app's launch flow: on first use it shows a consent dialog for the service agreement and
 * privacy statement, and afterwards it asks the server whether login is forced and opens the next
 * screen. Control goes onCreate → showService → checkForceLogin → changeActivituy. Two pieces of
 * state decide the route: the stored "showService" key, which records consent, and UserUtils'
 * login and force-login flags. The next screen is chosen only after the server call returns or
 * fails.
 */
package com.bradaria.hjcuser.activity

import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.text.TextUtils
import android.util.Log
import com.bradaria.hjcuser.bean.ForceLogin
import com.bradaria.hjcuser.event.AcceptEvent
import com.bradaria.hjcuser.newversion.MainNewActivity
import com.bradaria.hjcuser.utils.SpannableDialog
import com.ralrarel.UserUtils
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.JsonCallbackNoBindContext
import com.ralrarel.utils.AppUtils
import com.ralrarel.utils.SpUtils
import com.lzy.okgo.model.Response
import org.greenrobot.eventbus.EventBus

class LauncherActivity : RequestActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When an existing task is only brought to the front, this activity finishes at once, so
        // the launch flow does not run again over screens that are already open.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }
        showService()
    }

    /**
     * 用户服务协议
     */
    private fun showService(){
        // Only the key's presence is checked, not its value. The key is written only when the user
        // agrees, so the dialog keeps appearing on each launch until then.
        if (!SpUtils.getInstance().contains("showService")){
            val title = AppUtils.getAppName(this)
            val spannableList = listOf("《用户服务协议》","《隐私声明》")
            // The app name fills the first two placeholders and the two bracketed titles fill the
            // rest. The titles appear word for word in the message, so they can be passed to
            // setMessage as clickable spans.
            val message = String.format("感谢您下载%s！\n我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在使用我们的产品前，请您务必审慎阅读、充分理解%s%s、%s各条款，我们会按照上述政策收集、存储、保护和使用您的个人信息。\n基于您的明示授权，我们会在必要范围内获取您的地理位置(为您提供个性化服务体验)、设备信息(以保障账户安全)、 相机(为了使用拍照功能)等权限或信息，您有权拒绝授权。更多详情敬请参阅上述条款。\n如您同意，请点击“同意”开始接受我们的服务。", title, title, spannableList[0],spannableList[1])
            var dialog = SpannableDialog(this)
                .setTitle("服务协议和隐私政策")
                .setMessage(message,spannableList)
                .setPositive("同意")
                .setNegative("拒绝")
                .setMessageClickListener(object: SpannableDialog.OnSpanClickListener{
                    override fun onClick(content: String?) {
                        // The first title opens the service agreement page. A click on any other
                        // span opens the privacy page.
                        if (TextUtils.equals(content, spannableList[0])){
                            startActivity(Intent(this@LauncherActivity,WebViewActivity::class.java)
                                .putExtra("title", "服务协议")
                                .putExtra("url","https://portal.example//yinsi/"))
                        }else{
                            startActivity(Intent(this@LauncherActivity,WebViewActivity::class.java)
                                .putExtra("title", "隐私政策")
                                .putExtra("url","https://portal.example//yinsi2/"))
                        }
                    }

                })
                .setPositiveOnClickListener{ dialogInterface, i ->
                    SpUtils.getInstance().put("showService","1")
                    // The consent key is stored before the check starts, and AcceptEvent is then
                    // posted to any subscriber.
                    checkForceLogin()
                    EventBus.getDefault().post(AcceptEvent())
                }
                .setNegativeOnClickListener{dialogInterface, i -> finish()
                    // Refusing finishes the screen and ends the process, so the app cannot be used
                    // without consent.
                    Process.killProcess(Process.myPid())
                }
            dialog.show()
        }else {
            // Consent was given earlier, so the flow goes straight to the force-login check.
            checkForceLogin()
        }
    }

    /**
     * 获取是否强制登录
     */
    private fun checkForceLogin() {
        postData("/login/forceLogin",HashMap<String, Any>(),object : JsonCallbackNoBindContext<ResponseBean<ForceLogin>>(){
            override fun onSuccess(response: Response<ResponseBean<ForceLogin>>) {
                Log.e("response",response.toString())
                // Only code 0 with force_login equal to "1" turns forced login on; any other value
                // turns it off. A non-zero code, like a failed request, sets it to true.
                if (response.body().code== 0){
                    UserUtils.setForceLogin(response.body()!!.data.force_login == "1" )
                }else{
                    UserUtils.setForceLogin(true)
                }
                changeActivituy()
            }

            override fun onError(response: Response<ResponseBean<ForceLogin>>) {
                UserUtils.setForceLogin(true)
                changeActivituy()
            }
        })
    }
    private fun changeActivituy(){
        // A logged-in user always goes to the main screen. Otherwise the force-login flag picks
        // the login screen (with isFirst true) or the main screen. Both branches finish this
        // screen.
        if (UserUtils.isLogin()){
            startActivity(Intent(this, MainNewActivity::class.java))
            finish()
        }else {
            startActivity(if (UserUtils.isForceLogin()) Intent(this, LoginActivity::class.java).putExtra("isFirst",true) else Intent(this, MainNewActivity::class.java))
            finish()
        }
    }
}
