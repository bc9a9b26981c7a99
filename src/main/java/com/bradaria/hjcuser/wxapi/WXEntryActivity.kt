/*
 * Handles WeChat SDK callbacks for sign-in and sharing. onCreate and onNewIntent pass the incoming
 * intent to the SDK, which calls back onReq or onResp. A share response just closes the screen. A
 * granted sign-in yields a code that getAccessToken trades for a token and openid, and getUserInfo
 * then fetches the profile and posts it on EventBus as a WechatLoginEvent. Every network error or
 * empty body finishes the activity.
 */
package com.bradaria.hjcuser.wxapi

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.bradaria.hjcuser.App
import com.bradaria.hjcuser.activity.BindWXInputPhoneActivity
import com.bradaria.hjcuser.bean.LoginResultBean
import com.bradaria.hjcuser.bean.WXOpenId
import com.bradaria.hjcuser.bean.WXUserInfo
import com.bradaria.hjcuser.event.ThirdLoginEvent
import com.bradaria.hjcuser.event.WechatLoginEvent
import com.google.gson.Gson
import com.ralrarel.UserUtils
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.OkLogger
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import java.io.Serializable
import java.util.HashMap

//微信登陆
class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {
    /**
     * Created in onCreate, and the non-null assertions in onCreate and onNewIntent depend on that
     * order.
     */
    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, App.wxId)

        // The SDK reads the intent and calls onReq or onResp on this handler.
        api!!.handleIntent(this.intent, this)
        OkLogger.e("----------------WXEntryActivity 登录进入")
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun onClick(v: View?) {

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so later getIntent calls see the newest callback rather than
        // the one that first launched the activity.
        setIntent(intent)
        api!!.handleIntent(intent, this)
    }

    override fun getLayoutId(): Int {
        return 0
    }

    override fun getNetWorkData() {
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    override fun onReq(baseReq: BaseReq) {
        OkLogger.e("----------------微信登录onReq：")
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    override fun onResp(resp: BaseResp) {
        OkLogger.e("----------------微信登录onResp - errCode:" + resp.errCode)
        OkLogger.e("----------------微信登录onResp - errCode:" + resp.type)
        // Share results close the screen for every error code, and only success shows a toast.
        if (resp.type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    ToastUtils.showToast("操作完成")
                    finish()
                }
                BaseResp.ErrCode.ERR_USER_CANCEL ->
                    finish()
                BaseResp.ErrCode.ERR_COMM ->
                    finish()
                else ->
                    finish()
            }
        }
        // For sign-in results, denial and cancel close the screen, and codes other than these and
        // success take no branch.
        if (resp.type == ConstantsAPI.COMMAND_SENDAUTH) {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_AUTH_DENIED ->
                    finish()
                BaseResp.ErrCode.ERR_USER_CANCEL ->
                    finish()
                BaseResp.ErrCode.ERR_OK -> {
                    // 用户确认登陆
                    val code = (resp as SendAuth.Resp).code
                    getAccessToken(code)
                }
            }
        }
    }


    /**
     * 获取微信的openid和token
     */
    private fun getAccessToken(code: String) {
        // Builds the OAuth token request from the app id, the secret and the one-time code, with
        // grant type authorization_code.
        val infoUrl = StringBuffer()
                .append("https://api.weixin.qq.com/sns/oauth2/access_token")
                .append("?appid=")
                .append("YOUR_WX_APP_ID")
                .append("&secret=")
                .append("YOUR_WX_APP_SECRET")
                .append("&code=")
                .append(code)
                .append("&grant_type=authorization_code")
        OkGo.get<String>(infoUrl.toString())
                .tag(this)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: com.lzy.okgo.model.Response<String>) {
                        if (!"".equals(response.body())) {
                            // The body is parsed into WXOpenId, which carries the access_token and
                            // openid that getUserInfo needs.
                            val openId = Gson().fromJson(response.body(), WXOpenId::class.java)
                            OkLogger.e("----------getAccessToken")
                            getUserInfo(openId)
                        } else finish()
                    }

                    override fun onError(response: com.lzy.okgo.model.Response<String>) {
                        finish()
                    }
                })
    }

    /**
     * 获取用户信息
     * @param openId
     */
    private fun getUserInfo(openId: WXOpenId?) {
        // Both query values come from the token response, and this request only runs after
        // getAccessToken succeeds.
        OkGo.get<String>("https://api.weixin.qq.com/sns/userinfo?access_token=" + openId?.access_token + "&openid=" + openId?.openid)
                .tag(this)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: com.lzy.okgo.model.Response<String>) {
                        if (!"".equals(response.body())) {
                            val userInfo = Gson().fromJson(response.body(), WXUserInfo::class.java)
                            OkLogger.e("----------getUserInfo:" + response.body())
                            // Subscribers receive the openid together with the profile, and the
                            // activity finishes right after posting.
                            EventBus.getDefault().post(WechatLoginEvent(openId?.openid,userInfo))
                            this@WXEntryActivity.finish()
                        } else this@WXEntryActivity.finish()
                    }

                    override fun onError(response: com.lzy.okgo.model.Response<String>) {
                        this@WXEntryActivity.finish()
                    }
                })
    }

    /**
     * Sends the openid, avatar URL and nickname to the login endpoint. Response code 2 starts the
     * binding flow, which opens BindWXInputPhoneActivity with the openid and the serialized
     * profile. Any other code stores the returned user through UserUtils.login and posts
     * ThirdLoginEvent.
     */
    private fun weixin_login(openid: String?, userinfo: WXUserInfo) {
        val mapVailCode = HashMap<String, String>()
        mapVailCode["wx_openid"] = openid.toString()
        mapVailCode["head"] = userinfo.headimgurl
        mapVailCode["nick"] = userinfo.nickname
        postData("/login/wx_login", mapVailCode, object : DialogCallback<ResponseBean<LoginResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<LoginResultBean>>) {
                if (response.body().code == 2) { //走绑定流程
                    val intent = Intent(this@WXEntryActivity, BindWXInputPhoneActivity::class.java)
                    intent.putExtra("openid", openid.toString())
                    // The cast only succeeds if WXUserInfo implements Serializable.
                    intent.putExtra("wxUserInfo", userinfo as Serializable)
                    startActivity(intent)
                    finish()
                } else {
                    //账号信息
                    com.ralrarel.UserUtils.login(response.body().data.user_id, response.body().data.head, response.body().data.nick, response.body().data.phone)
                    val data = response.body().data
                    // The event is posted after finish(), which only schedules the close, so
                    // subscribers still receive it.
                    finish()
                    EventBus.getDefault().post(ThirdLoginEvent(data))
                }
            }
        })
    }
}
