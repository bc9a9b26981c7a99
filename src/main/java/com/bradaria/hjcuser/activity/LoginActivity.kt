/*
 * Runs user sign-in through three paths: a phone number with an SMS code, QQ, and WeChat. The SMS
 * path gates the code request behind a CodeDialog and then calls two endpoints in a chain. The QQ
 * path goes through the Tencent SDK to get a token and a profile, then posts them to the server.
 * Every successful login stores the user with UserUtils and posts a ThirdLoginEvent, whose handler
 * opens the main screen. The isFirst flag, read before anything else in onCreate, decides both the
 * theme and how the activity leaves once login succeeds.
 */
package com.bradaria.hjcuser.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface

import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.LoginResultBean
import com.bradaria.hjcuser.bean.QQLoginUserDetail
import com.bradaria.hjcuser.bean.SMSResultBean
import com.bradaria.hjcuser.bean.VerificationBean
import com.bradaria.hjcuser.bean.WXUserInfo
import com.bradaria.hjcuser.dialogs.CodeDialog
import com.bradaria.hjcuser.event.ThirdLoginEvent
import com.bradaria.hjcuser.event.WechatLoginEvent
import com.bradaria.hjcuser.newversion.MainNewActivity
import com.bradaria.hjcuser.utils.IAlertDialog
import com.bradaria.hjcuser.utils.SpannableDialog
import com.google.gson.Gson
import com.ralrarel.UserUtils
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.AppUtils
import com.ralrarel.utils.SpUtils
import com.ralrarel.utils.ToastUtils
import com.ralrarel.utils.appSign.MD5
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.OkLogger
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.connect.UserInfo
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.Serializable
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class LoginActivity : BaseActivity() {

    /**
     * Permission-denied alert, created lazily by requestPerFailed and reused on later denials.
     */
    internal var dialog: IAlertDialog? = null
    /**
     * Subscription of the SMS resend countdown started by time(); disposed in onDestroy.
     */
    var disposable: Disposable? = null
    var wxapi: IWXAPI? = null
    lateinit var mTencent: Tencent
    /**
     * Permission scope string passed to mTencent.login in checkQQLogin.
     */
    val SCOPE = "get_user_info, get_simple_userinfo, add_share"
    /**
     * Taken from the "isFirst" intent extra and true when the extra is absent; when false the
     * activity shows a back toolbar and returns to the main screen without clear-top flags.
     */
    var isFirst: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun getNetWorkData() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it is in place before any view is created.
        isFirst = intent.getBooleanExtra("isFirst", true)
        if (isFirst) {
            setTheme(R.style.SplashActivityTheme)
        }
        super.onCreate(savedInstanceState)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Only a non-first launch gets the visible toolbar with a back action.
        if (!isFirst) {
            findViewById<LinearLayout>(R.id.lb_toolbar).visibility = View.VISIBLE
            initTitleBar()
        }
        addOnClickListeners(R.id.btn_start_login, R.id.login_getsms, R.id.login_openqq, R.id.tvServiceWeb, R.id.tvPriWeb, R.id.login_openweixin)
        requestPermissions()

        wxapi = WXAPIFactory.createWXAPI(this@LoginActivity, "YOUR_WX_APP_ID", true)
        wxapi?.registerApp("YOUR_WX_APP_ID")
        // The WeChat and QQ buttons stay hidden unless the matching app is installed on the
        // device.
        if (wxapi!!.isWXAppInstalled) {
            login_openweixin.visibility = View.VISIBLE
        }
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", applicationContext)
        if (mTencent != null) {
            if (mTencent!!.isQQInstalled(this)) {
                login_openqq.visibility = View.VISIBLE
            }
        }
    }

    private fun initTitleBar() {
        val leftBar = findViewById<LinearLayout>(R.id.left_bar)
        val iconBack = findViewById<ImageView>(R.id.toolbar_icon_back)
        val iconBackText = findViewById<TextView>(R.id.toolbar_icon_back_text)

        leftBar.visibility = View.VISIBLE
        iconBack.visibility = View.GONE
        iconBackText.visibility = View.VISIBLE
        // The back button is shown as text; the icon variant is hidden.
        iconBackText.text = "返回"
        leftBar.setOnClickListener {
            // The keyboard is hidden before finishing so it does not stay open over the previous
            // screen.
            closeSoftKeyboard()
            finish()

        }
    }

    private fun showService() {
        // Shown only once: the "showService" key is written when the user accepts, so any stored
        // value skips the dialog.
        if (SpUtils.getInstance().contains("showService")) return
        val allName = AppUtils.getAppName(this)
        val content = arrayListOf("《用户服务协议》", "《隐私声明》")
        // The template has four %s slots, filled in order with the app name twice and then the two
        // clickable titles, which setMessage also receives so they can be matched on click.
        val contentMsg = ("感谢您下载%s！\n我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在使用我们的产品前，请您务必审慎阅读、充分理解" +
                "%s%s、%s各条款，我们会按照上述政策收集、存储、保护和使用您的个人信息。\n基于您的明示授权，我们会在必要范围内获取您的地理位置(为您提供个性化服务体验)、设备信息(以保障账户安全)、" +
                " 相机(为了使用拍照功能)等权限或信息，您有权拒绝授权。更多详情敬请参阅上述条款。\n如您同意，请点击“同意”开始接受我们的服务。")
                .format(allName, allName, content[0], content[1])
        val spanDialog = SpannableDialog(this)
                .setTitle("服务协议和隐私政策")
                .setMessage(contentMsg, content)
                .setPositive("同意")
                .setNegative("暂不使用")
                .setMessageClickListener(SpannableDialog.OnSpanClickListener { key ->
                    if (TextUtils.equals(key, content[0])) {
                        startActivity(Intent(this, WebViewActivity::class.java)
                                .putExtra("title", "服务协议")
                                .putExtra("url", "https://portal.example//yinsi/"))
                    } else {
                        startActivity(Intent(this, WebViewActivity::class.java)
                                .putExtra("title", "隐私政策")
                                .putExtra("url", "https://portal.example//yinsi2/"))
                    }
                }).setPositiveOnClickListener { view, which ->
                    SpUtils.getInstance().put("showService", "1")
                }.setNegativeOnClickListener { view, which ->
                    android.os.Process.killProcess(android.os.Process.myPid())
                }
        spanDialog.show()
    }

    override fun onClick(v: View?) {
        // The base class handling runs before this screen's own buttons are dispatched.
        super.onClick(v)
        when (v!!.id) {
            R.id.login_getsms -> {
                // A phone number must be exactly 11 characters before the verification dialog is
                // shown.
                if (TextUtils.isEmpty(login_phone.text.toString())
                        || login_phone.text.toString().length != 11) {
                    ToastUtils.showToast("手机号码无效")
                    return
                }
                showCode()
            }
            R.id.btn_start_login -> {
                // Checks run in a fixed order, so the agreement checkbox is reported first, then
                // the phone length, then an empty code.
                if (!cbCheck.isChecked) {
                    ToastUtils.showToast("请先同意用户服务协议和隐私声明")
                    return
                }
                if (TextUtils.isEmpty(login_phone.text.toString())
                        || login_phone.text.toString().length != 11) {
                    ToastUtils.showToast("手机号码无效")
                    return
                }
                if (TextUtils.isEmpty(login_sms.text.toString())) {
                    ToastUtils.showToast("输入验证码")
                    return
                }
                login()
            }
            R.id.login_openqq -> checkQQLogin()
            R.id.login_openweixin -> checkWXLogin()
            R.id.tvPriWeb -> startActivity(Intent(this, WebViewActivity::class.java)
                    .putExtra("title", "隐私政策")
                    .putExtra("url", "https://portal.example//yinsi2/"))
            R.id.tvServiceWeb -> startActivity(Intent(this, WebViewActivity::class.java)
                    .putExtra("title", "服务协议")
                    .putExtra("url", "https://portal.example//yinsi/"))
        }
    }

    /**
     * The SMS request is sent only after the CodeDialog reports success through its callback.
     */
    fun showCode() {
        val codeDialog = CodeDialog(this)
        codeDialog.setOnVerfyCallLitioner(object : CodeDialog.OnVerfyCallLitioner {
            override fun onSuccess() {
                getSMS()
            }
        })
        codeDialog.show()
    }

    /**
     * Step one of sending an SMS: the server returns a code for the phone, which is salted and
     * MD5-hashed and passed to getSMS2 as proof for the actual send request.
     */
    private fun getSMS() {
        val params = HashMap<String, String>()
        params["phone"] = "${login_phone.text}"
        postData("/login/verification", params, object : DialogCallback<ResponseBean<VerificationBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<VerificationBean>>) {
                val code = response.body().data.code
                getSMS2(MD5.hexdigest("YOUR_SMS_SALT$code"))
            }
        })
    }

    /**
     * Step two: sends the phone and the hashed verification to trigger the SMS, shows the server
     * message, and locks the resend button for 60 seconds.
     */
    private fun getSMS2(verification: String) {
        val params = HashMap<String, String>()
        params["phone"] = "${login_phone.text}"
        params["verification"] = verification
        postData("/login/new_login", params, object : DialogCallback<ResponseBean<SMSResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<SMSResultBean>>) {
                ToastUtils.showToast("${response.body().msg}")
                time(60)
            }
        })
    }

    private fun login() {
        // Push collection is authorized and auto wakeup turned off before the login request is
        // sent.
        JCollectionAuth.enableAutoWakeup(this, false)
        JCollectionAuth.setAuth(this, true)

        val params = HashMap<String, String>()
        params["phone"] = "${login_phone.text}"
        params["code"] = "${login_sms.text}"
        postData("/login/login", params, object : DialogCallback<ResponseBean<LoginResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<LoginResultBean>>) {
                ToastUtils.showToast("${response.body().msg}")
                // The push alias is the phone number as typed in the field.
                JPushInterface.setAlias(this@LoginActivity, 0, "${login_phone.text}")
                UserUtils.login(response.body().data.user_id, response.body().data.head,
                        response.body().data.nick, response.body().data.phone)
                val loginResult = response.body().data
                // Navigation is left to the ThirdLoginEvent handler, which QQ and WeChat logins
                // share.
                EventBus.getDefault().post(ThirdLoginEvent(loginResult))

            }
        })
    }

    /**
     * Registers or logs in with the QQ openid and profile; response code 2 means the account still
     * needs a phone number, so the profile, with its openid filled in, is handed to the bind
     * screen instead of logging in.
     */
    private fun qq_login(userDetail: QQLoginUserDetail, openId: String) {
        val params = HashMap<String, String>()
        params["qq_openid"] = openId
        params["head"] = userDetail.figureurl_qq_2
        params["nick"] = userDetail.nickname
        postData("/login/qq_login", params, object : DialogCallback<ResponseBean<LoginResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<LoginResultBean>>) {
                if (response.body().code == 2) {
                    //code为2时跳转绑定手机号页面
                    ToastUtils.showToast("${response.body().msg}")
                    userDetail.qq_openid = openId
                    val intent = Intent(this@LoginActivity, BindQQInputPhoneActivity::class.java)
                    intent.putExtra("qqBean", userDetail as Serializable)
                    startActivity(intent)

                } else {
                    UserUtils.login(response.body().data.user_id, response.body().data.head,
                            response.body().data.nick, response.body().data.phone)
                    // Here the push alias comes from the phone in the server response, not from an
                    // input field.
                    JPushInterface.setAlias(this@LoginActivity, 0, "${response.body().data.phone}")
                    val loginResult = response.body().data
                    EventBus.getDefault().post(ThirdLoginEvent(loginResult))

                }
            }
        })
    }

    /**
     * Same flow as qq_login for WeChat: code 2 opens the phone-binding screen with the openid and
     * profile, and any other code logs in and posts ThirdLoginEvent.
     */
    private fun wechat_login(openid: String?, userinfo: WXUserInfo) {
        val params = HashMap<String, String>()
        params["wx_openid"] = openid.toString()
        params["head"] = userinfo.headimgurl
        params["nick"] = userinfo.nickname
        postData("/login/wx_login", params, object : DialogCallback<ResponseBean<LoginResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<LoginResultBean>>) {
                if (response.body().code == 2) {
                    //code为2时跳转绑定手机号页面
                    val intent = Intent(this@LoginActivity, BindWXInputPhoneActivity::class.java)
                    intent.putExtra("openid", openid.toString())
                    intent.putExtra("wxUserInfo", userinfo as Serializable)
                    startActivity(intent)
                } else {
                    UserUtils.login(response.body().data.user_id, response.body().data.head,
                            response.body().data.nick, response.body().data.phone)
                    val loginResult = response.body().data
                    EventBus.getDefault().post(ThirdLoginEvent(loginResult))
                }
            }
        })
    }

    /**
     * Locks the SMS button and counts down. For time 60, interval emits 0, 1, 2, … each second and
     * map turns these into 60, 59, …; take(61) stops after 0, so the button reads "60s" to "0s"
     * and is re-enabled when the stream completes, about 61 seconds later.
     */
    fun time(time: Long) {
        login_getsms.isEnabled = false
        disposable = Observable.interval(1, TimeUnit.SECONDS)
                .map { time - it }
                .take(time + 1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    login_getsms.isEnabled = true
                    login_getsms.text = "获取验证码"
                    // On completion the normal colour filter replaces the grey one applied on each
                    // tick.
                    login_getsms.background.setColorFilter(resources.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC)
                }
                .subscribe { t ->
                    login_getsms.text = "${t}s"
                    login_getsms.background.setColorFilter(resources.getColor(R.color.color_e5e5e5), PorterDuff.Mode.SRC)
                }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the countdown so its callbacks no longer change views after the activity
        // is destroyed.
        if (disposable != null) {
            disposable!!.dispose()
        }
    }

    fun checkQQLogin() {
        ToastUtils.showToast("正在启动QQ，请稍后！");
        // With a valid stored session the profile is fetched straight away; otherwise the SDK
        // login runs and its result arrives through onActivityResult.
        if (mTencent!!.isSessionValid()) {
            getQQSimpleUserInfo()
        } else {
            val loginListener = QQLoginCallback()
            mTencent!!.login(this, SCOPE, loginListener, true)
        }
    }

    /**
     * Fetches the QQ profile with the current token; the result goes to GetQQUserInfoListener,
     * which continues into qq_login.
     */
    fun getQQSimpleUserInfo() {
        val userInfo = UserInfo(this, mTencent!!.qqToken)
        userInfo.getUserInfo(GetQQUserInfoListener(this))
    }

    fun closeSoftKeyboard() {
        // Nothing to do when no view has focus; focus is cleared before the keyboard is hidden
        // through the window token.
        val v = currentFocus ?: return
        try {
            val inputManager = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            v.clearFocus()
            inputManager.hideSoftInputFromWindow(v.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Takes the token, expiry and openid from the QQ login response. All three must be non-empty
     * before the session is set and the profile requested. A missing key makes getString throw,
     * which is caught, so nothing further happens.
     */
    fun initOpenidAndToken(jsonObject: JSONObject) {
        try {
            val token = jsonObject.getString("access_token")
            val expires = jsonObject.getString("expires_in")
            val openId = jsonObject.getString("openid")
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent!!.setAccessToken(token, expires)
                mTencent!!.openId = openId
                getQQSimpleUserInfo()
            }
        } catch (e: Exception) {
        }
    }

    private fun requestPermissions() {
        // RxPermissions emits one combined result, so granted is true only when all four
        // permissions are given.
        RxPermissions(this)
                .request(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (!granted) {
                        requestPerFailed()
                    }
                }
    }

    private fun requestPerFailed() {
        // The dialog is built on first failure only; later failures show the same instance again.
        if (dialog == null) {
            dialog = IAlertDialog(this, IAlertDialog.LayoutStyle.THEME_WHITE_TITLE_SINGLEBUTTON, 0x11)
            dialog!!.setMessage(resources.getString(R.string.app_name) + "需要定位和存储权限获取您的位置，否则无法正常使用，请到设置开启权限允许")
            dialog!!.setPositiveMsg("确定")
        }
        dialog!!.show()
    }

    fun checkWXLogin() {
        ToastUtils.showToast("正在启动微信，请稍后！");
        // Starts WeChat authorization; the login then continues when a WechatLoginEvent is
        // received by the handler below.
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_xb_live_state"
        wxapi!!.sendReq(req)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only these two request codes are forwarded to the Tencent SDK, which delivers the result
        // to a new QQLoginCallback.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, QQLoginCallback())
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Receives the QQ login result. An empty JSON object counts as failure; otherwise the token
     * data is handed to initOpenidAndToken. A cancel is ignored.
     */
    inner class QQLoginCallback : IUiListener {
        override fun onComplete(response: Any) {
            val jsonResponse = response as JSONObject
            if (jsonResponse.length() == 0) {
                ToastUtils.showToast("登录失败，请重试");
                return
            }
            initOpenidAndToken(jsonResponse)
        }

        override fun onError(uiError: UiError) {
            OkLogger.e("----------qqlogin :onError" + uiError.errorMessage)
            ToastUtils.showToast(uiError.errorMessage)
        }

        override fun onCancel() {
        }
    }

    /**
     * Receives the QQ profile. Its JSON text is mapped with Gson onto QQLoginUserDetail and sent
     * to qq_login together with the openid already stored on mTencent.
     */
    private inner class GetQQUserInfoListener(private val mContext: Context, private var mScope: String = "") : IUiListener {
        override fun onComplete(arg0: Any) {
            val userDetail = Gson().fromJson(arg0.toString(), QQLoginUserDetail::class.java)
            OkLogger.e("----------qq :onComplete" + arg0.toString())
            qq_login(userDetail, mTencent.openId)
        }

        override fun onCancel() {
            OkLogger.e("----------qq :onCancel");

        }

        override fun onError(arg0: UiError) {
            OkLogger.e("----------qq :onError" + arg0.toString())
        }
    }

    /**
     * Handler for the WeChat result: passes the openid and profile from the event to wechat_login.
     */
    @Subscribe
    fun onEventMainThread(event: WechatLoginEvent) {
        val openid = event.openid
        val userinfo = event.userinfo
        wechat_login(openid, userinfo)
    }

    /**
     * Common end of all successful logins. A non-first launch simply opens the main screen and
     * finishes. A first launch reuses an existing main screen through CLEAR_TOP and SINGLE_TOP.
     */
    @Subscribe
    fun onEventMainThread(event: ThirdLoginEvent) {
        val loginResult = event.loginResult
        if (!isFirst) {
            startActivity(Intent(this, MainNewActivity::class.java))
            finish()
        } else {
            val intent = Intent(this, MainNewActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // The "isFristInstall" extra is true only when is_new is exactly "0"; a null, empty or
            // other value gives false.
            if (loginResult.is_new.isNullOrEmpty() || !TextUtils.equals(loginResult.is_new, "0")) {
                intent.putExtra("isFristInstall", false)
            } else {
                intent.putExtra("isFristInstall", true)
            }
            startActivity(intent)
            finish()
        }
    }
}
