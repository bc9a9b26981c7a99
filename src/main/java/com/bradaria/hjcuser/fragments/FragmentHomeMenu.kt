/*
 * Drives the home side menu: it shows the user's ride count, phone, nickname and avatar from the
 * server, and routes taps on the menu entries to other screens. Profile data is fetched from
 * "/menu/index" whenever the fragment becomes visible and the user is logged in. Most entries
 * first pass through isLogin, which sends a logged-out user to the login screen with REQUEST_LOGIN
 * instead of navigating. EventBus events for new messages and coupons show red dots, which the
 * matching entries hide when tapped. The subscription is held only between resume and pause.
 */
package com.bradaria.hjcuser.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.bradaria.hjcuser.App
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.activity.AboutUsActivity
import com.bradaria.hjcuser.activity.CouponListActivity
import com.bradaria.hjcuser.activity.FeedBackActivity
import com.bradaria.hjcuser.activity.HelpCenterActivity
import com.bradaria.hjcuser.activity.LoginActivity
import com.bradaria.hjcuser.activity.MessageListActivity
import com.bradaria.hjcuser.activity.PopularizeAppActivity
import com.bradaria.hjcuser.activity.SetActivity
import com.bradaria.hjcuser.activity.SosConnectListActivity
import com.bradaria.hjcuser.activity.UserInfoActivity
import com.bradaria.hjcuser.bean.MenuInfoResultBean
import com.bradaria.hjcuser.event.NewCouponEvent
import com.bradaria.hjcuser.event.NewMesssageEvent
import com.bradaria.hjcuser.newversion.MainNewActivity
import com.ralrarel.UserUtils
import com.ralrarel.base.BaseLazyFragment
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.JsonCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.OkLogger
import kotlinx.android.synthetic.main.activity_home_menu.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FragmentHomeMenu: BaseLazyFragment(), View.OnClickListener {
    /**
     * Request code for the login screen; onActivityResult matches it only when the result is
     * RESULT_OK.
     */
    private val REQUEST_LOGIN = 105
    override fun getLayoutId(): Int {
        return R.layout.activity_home_menu
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        // It registers again on every resume, as it unregisters on every pause.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // An empty listener makes the root view clickable, so taps on blank areas are consumed
        // here rather than reaching views beneath the fragment.
        view.setOnClickListener {  }
    }

    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        // While paused the fragment is unsubscribed, so no red dot is set by events posted in that
        // time.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    override fun initView() {
        // All ten menu entries share one listener and are told apart by view id in onClick.
        myinfopanel.setOnClickListener(this)
        menu_aboutus.setOnClickListener(this)
        menu_message.setOnClickListener(this)
        menu_sosconnect.setOnClickListener(this)
        menu_couponlist.setOnClickListener(this)
        menu_set.setOnClickListener(this)
        menu_feedback.setOnClickListener(this)
        menu_myorderlist.setOnClickListener(this)
        menu_tuiguang.setOnClickListener(this)
        menu_help_center.setOnClickListener(this)
    }

    override fun onFirstUserVisible() {
        // A logged-out user keeps whatever the layout shows by default, since no request is made.
        if (UserUtils.isLogin()){
            getUserMenuData()
        }
    }

    override fun onUserVisible() {
        // Reloads on every later visibility, so edits made on other screens show up when the user
        // returns.
        if (UserUtils.isLogin()){
            getUserMenuData()
        }
    }

    //get user menu info data
    fun getUserMenuData() {
        // Sends an empty parameter map; the profile fields sit two levels deep, under data.data of
        // the response body.
        postData("/menu/index", HashMap<String, Any>(), object : JsonCallback<ResponseBean<MenuInfoResultBean>>(baseActivity) {
            override fun onSuccess(response: Response<ResponseBean<MenuInfoResultBean>>) {
                menu_order_count.text = "累计乘坐次数：" + response.body().data.data.order_count
                menu_phone.text = "手机号：" + response.body().data.data.phone
                menu_nick.text = response.body().data.data.nick
                // Keeps the phone number in a global field on App as well as in the view.
                App.phone = response.body().data.data.phone

                //没有姓名，暂时使用手机号代替
                if (TextUtils.isEmpty(menu_nick.text.toString())){
                    menu_nick.text = menu_phone.text
                    menu_phone.text = ""
                }

                // With an empty head value, the avatar view is left untouched and keeps its
                // current image.
                if (!TextUtils.isEmpty(response.body().data.data.head)) {
                    displayImage(response.body().data.data.head, R.drawable.icon_defalut_head2, menu_head)
                }
            }
        })
    }

    override fun onClick(v: View?) {
        // A null view would throw here; the listeners set in initView always pass their own view.
        when (v!!.id) {
            R.id.myinfopanel -> {
                if (isLogin())
                    startActivity(Intent(activity, UserInfoActivity::class.java))
            }
            R.id.menu_message -> {
                if (isLogin()) {
                    // The dot is hidden only when the user is logged in; a redirect to login
                    // leaves it visible.
                    message_redpoint.visibility = View.INVISIBLE

                    startActivity(Intent(activity, MessageListActivity::class.java))
                }
            }
            R.id.menu_sosconnect -> {
                if (isLogin())
                    startActivity(Intent(activity, SosConnectListActivity::class.java))
            }
            R.id.menu_couponlist -> {
                if (isLogin()){
                    coupon_redpoint.visibility = View.INVISIBLE
                    startActivity(Intent(activity, CouponListActivity::class.java))
                }
            }
            R.id.menu_set -> {
                if (isLogin())
                    startActivity(Intent(activity, SetActivity::class.java))
            }
            R.id.menu_feedback -> {
                if (isLogin())
                    startActivity(Intent(activity, FeedBackActivity::class.java))
            }
            R.id.menu_aboutus -> {
                // The only entry reachable without logging in.
                startActivity(Intent(activity, AboutUsActivity::class.java))
            }
            // Casts the host activity, so this entry throws if the fragment is hosted by any
            // activity other than MainNewActivity.
            R.id.menu_myorderlist -> {
                if (isLogin()){
                    (activity as MainNewActivity).checkOrderType()
                }
            }
            R.id.menu_tuiguang -> {
                if (isLogin())
                    startActivity(Intent(activity, PopularizeAppActivity::class.java))
            }
            R.id.menu_help_center -> {
                if (isLogin())
                    startActivity(Intent(activity, HelpCenterActivity::class.java))
            }
        }
    }


    fun isLogin(): Boolean {
        if (!UserUtils.isLogin()) {
            // Returns at once, so the tapped entry is not opened after a successful login; the
            // user must tap again.
            startActivityForResult(Intent(context, LoginActivity::class.java).putExtra("isFirst", false), REQUEST_LOGIN)
            return false
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful login only writes a log line; no menu data is reloaded here.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_LOGIN -> {
                    Log.e("onActivityResult", "FragmentHomeMenu----")
                }
            }
        }
    }

    /**
     * 有新消息时，显示消息红点
     */
    @Subscribe
    fun onEventMainThread(event: NewMesssageEvent) {
        OkLogger.e("接收到eventbus NewMesssageEvent")
        // Stays visible until the user opens the message list from this menu.
        message_redpoint.visibility = View.VISIBLE
    }


    /**
     * 有新优惠券时，显示红点
     */
    @Subscribe
    fun onEventMainThread(event: NewCouponEvent) {
        OkLogger.e("接收到eventbus NewCouponEvent ： ")
        // Stays visible until the user opens the coupon list from this menu.
        coupon_redpoint.visibility = View.VISIBLE
    }
}
