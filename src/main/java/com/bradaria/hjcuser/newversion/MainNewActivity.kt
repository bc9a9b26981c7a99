/*
 * Runs the home booking screen of a ride app on an AMap map. The user picks a departure and
 * arrival city, then a boarding and a drop-off point, then a date and a time slot. After that,
 * submission opens either SelectFrequencyActivity or CreateImmediateOrderActivity. Each choice
 * comes back through onActivityResult and is held in nullable fields, and choosing an earlier step
 * resets every later one; clearSubmit resets them all at once. Server calls go through postData
 * with DialogCallback and chain as get_time_hour, then check_time, then get_recommand_tickets. The
 * submit panel turns clickable and blue only when check_time reports seats, or when the chosen
 * route marks an immediate order with "4" at index 3 of able[0].
 */
package com.bradaria.hjcuser.newversion

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.v4.graphics.drawable.DrawableCompat
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import cn.jpush.android.api.JPushInterface

import com.amap.api.maps.model.LatLng
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.StringUtils
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.activity.LoginActivity
import com.bradaria.hjcuser.activity.MessageListActivity
import com.bradaria.hjcuser.activity.MyOrderListActivity
import com.bradaria.hjcuser.bean.ChooseEndResultNewBean
import com.bradaria.hjcuser.bean.ChooseResultBean
import com.bradaria.hjcuser.bean.CityDataBean
import com.bradaria.hjcuser.bean.ImmediateOrderDetailBean
import com.bradaria.hjcuser.bean.LastOrderBean
import com.bradaria.hjcuser.bean.MainGetTimeHourResultBean
import com.bradaria.hjcuser.bean.RecommandTicketBean
import com.bradaria.hjcuser.bean.RecommandTicketBean.RecommandTicketDetailBean
import com.bradaria.hjcuser.bean.SystemNoticeBean
import com.bradaria.hjcuser.bean.TuijianStartBean
import com.bradaria.hjcuser.bean.UserStatusBean
import com.bradaria.hjcuser.dialogs.BlacklistedUserTipDialog
import com.bradaria.hjcuser.dialogs.RecommendTrainNumberDialog
import com.bradaria.hjcuser.dialogs.SystemNoticeDialog
import com.bradaria.hjcuser.event.NewMesssageEvent
import com.bradaria.hjcuser.event.PayImmediateOrderEvent
import com.bradaria.hjcuser.event.PaySuccessEvent
import com.bradaria.hjcuser.newversion.immediateOrder.CreateImmediateOrderActivity
import com.bradaria.hjcuser.utils.IAlertDialog
import com.google.gson.Gson
import com.ralrarel.UserUtils
import com.ralrarel.base.BaseParamMap
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.SpUtils
import com.ralrarel.utils.ToastUtils
import com.ralrarel.utils.UpdateUtils
import com.lzy.okgo.model.Response
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_main_new.*

import org.greenrobot.eventbus.Subscribe

/**
 * Handles clicks for every view registered in initView through onClick, and takes its map,
 * location fields and the airplane mode flag from MainNewBaseActivity.
 */
class MainNewActivity : MainNewBaseActivity(), View.OnClickListener {
    /**
     * Request code for LoginActivity, started by isLogin; onActivityResult only logs when this
     * code comes back.
     */
    private val REQUEST_LOGIN = 105

    /**
     * Used only as a temporary slot while convertAdress swaps the start and end cities.
     */
    var cityBean_empty: CityDataBean? = null
    var cityBean_start: CityDataBean? = null
    var cityBean_end: CityDataBean? = null
    /**
     * Boarding point (tuijianStartBean_Start/chooseResultBean_Start) and drop-off point
     * (tuijianStartBean_End/chooseResuleBean_End) returned by ChoosePostionListActivity; each is
     * null until chosen and reset whenever an earlier step changes.
     */
    var tuijianStartBean_Start: TuijianStartBean? = null
    var chooseResultBean_Start: ChooseResultBean? = null
    var tuijianStartBean_End: TuijianStartBean? = null
    var chooseResuleBean_End: ChooseEndResultNewBean? = null
    /**
     * Time-slot picker built from the get_time_hour_two response; null means no slot list is
     * loaded for the current date, which makes the time slot tap fall back to recommendations.
     */
    var startTimeChoosePicker: OptionsPickerView<String>? = null
    /**
     * Holds the recommended trip chosen in the recommendation dialog; it is cleared each time the
     * dialog opens.
     */
    var recommandTicketDetailBean: RecommandTicketBean.RecommandTicketDetailBean? = null
  /**
   * Request codes for startActivityForResult. The city codes go to SelectPositionActivity and the
   * TAG_BACK codes go to ChoosePostionListActivity. onActivityResult dispatches on them, so they
   * must stay distinct from each other and from REQUEST_LOGIN (105).
   */
  var TAG_START_CITY = 100
    var TAG_END_CITY = 101
    var TAG_BACK_Start = 200
    var TAG_BACK_End = 201
   /**
    * Formats the chosen date into start_time, and is also used to cut the current time down to
    * midnight in get_time_hourEnd.
    */
   val simpleDateFormatyyyyMMdd=SimpleDateFormat("yyyy-MM-dd")
   val tempformt=SimpleDateFormat("yyyy-MM-dd HH:mm")
    /**
     * Location starts only once the map is ready, so the first fix can move the camera; aMap must
     * already be set by the base class when this callback runs.
     */
    override fun onMapLoadFinish() {
        startLocation()
        aMap!!.setOnCameraChangeListener(this)
    }

    /**
     * Sets up the screen in a fixed order: screen-on flag, click targets, mode tabs, update check,
     * user-only requests, the shortcut buttons, then the permission prompt, the centre icon and
     * the push alias.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        //保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        right_text.text = "取消"
        addOnClickListeners(
            R.id.left_bar,
            R.id.btn_home_call,
            R.id.panel_submit,
            R.id.bottom_convert,
            R.id.right_bar,
            R.id.panel_start_layout,
            R.id.panel_end_layout,
            R.id.start_name,
            R.id.end_name,
            R.id.ly_main_input_submit,
            R.id.time_choose_layout1,
            R.id.time_choose_layout2
        )

        //初始化相关信息
        main_top_bar.setOnCheckedChangeListener { _, i ->
            when (i) {
                // Mode 0 and mode 1 differ only in the airplane value. That value is passed on to
                // the point picker and the next screens, so switching modes calls
                // clearSubmit(true) and drops the cities and points chosen under the other mode.
                R.id.status_new -> {
                    airplane = 0
                    main_callcar_layout.visibility = View.GONE
                    clearSubmit(true)
                    // setTextAppearance(int) exists only from API 23, so older devices get just
                    // the highlight colour instead of the bold style.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        status_new.setTextAppearance(R.style.radio_text_bold)
                        status_airport.setTextAppearance(R.style.radio_text_nomal)
                        status_call.setTextAppearance(R.style.radio_text_nomal)
                    } else {
                        status_new.setTextColor(Color.parseColor("#0090ff"))
                        status_airport.setTextColor(Color.parseColor("#666666"))
                        status_call.setTextColor(Color.parseColor("#666666"))
                    }
                }
                R.id.status_airport -> {
                    airplane = 1
                    main_callcar_layout.visibility = View.GONE
                    clearSubmit(true)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        status_new.setTextAppearance(R.style.radio_text_nomal)
                        status_airport.setTextAppearance(R.style.radio_text_bold)
                        status_call.setTextAppearance(R.style.radio_text_nomal)
                    } else {
                        status_new.setTextColor(Color.parseColor("#666666"))
                        status_airport.setTextColor(Color.parseColor("#0090ff"))
                        status_call.setTextColor(Color.parseColor("#666666"))
                    }
                }
                // This tab only reveals the call-car panel; it leaves airplane and all current
                // selections untouched.
                R.id.status_call -> {
                    main_callcar_layout.visibility = View.VISIBLE
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        status_new.setTextAppearance(R.style.radio_text_nomal)
                        status_airport.setTextAppearance(R.style.radio_text_nomal)
                        status_call.setTextAppearance(R.style.radio_text_bold)
                    } else {
                        status_new.setTextColor(Color.parseColor("#666666"))
                        status_airport.setTextColor(Color.parseColor("#666666"))
                        status_call.setTextColor(Color.parseColor("#0090ff"))
                    }
                }
            }
        }

        // The system notice is fetched only in the noUpdate callback, so it is not requested when
        // the update utility goes down its other path.
        UpdateUtils.getInstance().checkUpdateStatus(this, object : UpdateUtils.OnUpdateCallBack {
            override fun noUpdate() {
                get_notice()
            }
        })

        // Coupon and service-phone lookups need a signed-in user, so they are skipped for guests.
        if (UserUtils.isLogin()) {
            checkCoupon()
            getServicePhoneNew()
        }

        // Both shortcuts go through isLogin, which opens the login screen for guests instead of
        // acting.
        main_call_police.setOnClickListener {
            if (isLogin()) {
                getSosConnectList()
            }
        }

        main_call_order.setOnClickListener {
            if (isLogin()) {
                checkOrderType()
            }
        }
        // Asks for location and storage permissions after an explanation dialog, unless fine
        // location is already granted.
        requestDialog()

        //中心转换图片状态
        checkCenterIcon()

        //极光设置别名
        if(UserUtils.isLogin()){
            (SpUtils.getInstance().get("loginPhone", "") as? String).let {
                // This return leaves initView itself; it is harmless only because the alias block
                // is the method's last step.
                if(StringUtils.isEmpty(it))return
                JPushInterface.setAlias(this, 0, it)
            }
        }
    }

    /**
     * Only ACCESS_FINE_LOCATION is checked to skip the prompt; when it is missing, the dialog's
     * confirm button leads to requestPermissions, which asks for all four permissions.
     */
    private fun requestDialog() {
        val rxPermissions = RxPermissions(this)
        if (rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return
        }
        val dialog = IAlertDialog(
            this,
            IAlertDialog.LayoutStyle.THEME_WHITE_TITLE,
            Gravity.CENTER
        )
        val msg =
            resources.getString(R.string.app_name) + "需要定位和存储权限获取您的位置,辅助获取最近的上车位置"
        dialog.setMessage(msg)
        dialog.setPositiveMsg("确定")
        dialog.setPositiveOnClickListener(
            DialogInterface.OnClickListener { di, i -> requestPermissions() }
        )
        dialog.show()
    }

    /**
     * 查询最近订单并跳转订单列表
     */
    fun checkOrderType() {
        val baseRequest = BaseParamMap()
        postData("myorder/last_order", baseRequest, object : DialogCallback<ResponseBean<LastOrderBean?>?>(this) {
            override fun onSuccess(response: Response<ResponseBean<LastOrderBean?>?>?) {
                val lastOrderBean = response?.body()?.data
                // With no last order in the response, nothing is opened at all; only onError falls
                // back to the list.
                if (lastOrderBean != null) {
                    // Immediate orders map status to tab: 0, 1, 2 go to tab 0; status 3 with
                    // pay_status 1, plus 4 and 9, go to tab 1; status 3 with pay_status 0, plus 8,
                    // go to tab 2. Example: status 3 with pay_status 0 fails the earlier 3-and-1
                    // branch and lands on tab 2. Status 3 with any other pay_status falls to the
                    // else branch and tab 0.
                    if (lastOrderBean.type == "immediate") {
                        var curStatus = 0
                        when {
                            (lastOrderBean.status == 0 || lastOrderBean.status == 1) -> curStatus = 0
                            lastOrderBean.status == 2 -> curStatus = 0
                            (lastOrderBean.status == 3 && lastOrderBean.pay_status == 1) -> curStatus = 1
                            lastOrderBean.status == 4 -> curStatus = 1
                            lastOrderBean.status == 9 -> curStatus = 1
                            (lastOrderBean.status == 3 && lastOrderBean.pay_status == 0) -> curStatus = 2
                            lastOrderBean.status == 8 -> curStatus = 2
                            else -> curStatus = 0
                        }
                        startActivity(
                            Intent(
                                this@MainNewActivity,
                                MyOrderListActivity::class.java
                            ).putExtra("isImmediateOrder", true).putExtra("index",curStatus)
                        )
                    } else {
                        // Other orders map status 0 and 11 to tab 0, status 1 and 2 to tab 1, and
                        // 3, 4, 8, 9 to tab 2; any other status opens tab 0. No isImmediateOrder
                        // extra is sent here.
                        var curStatus = 0;
                        when {
                            lastOrderBean.status == 0 || lastOrderBean.status == 11 -> {
                                curStatus = 0
                            }
                            lastOrderBean.status == 1 || lastOrderBean.status == 2 -> {
                                curStatus = 1
                            }
                            lastOrderBean.status == 3 || lastOrderBean.status == 4
                                    || lastOrderBean.status == 8 || lastOrderBean.status == 9 -> {
                                curStatus = 2
                            }
                            else -> curStatus = 0
                        }
                        startActivity(
                            Intent(
                                this@MainNewActivity,
                                MyOrderListActivity::class.java
                            ).putExtra("index", curStatus)
                        )
                    }
                }

            }

            // On a failed request the list still opens, with no tab index, so MyOrderListActivity
            // uses its own default.
            override fun onError(response: Response<ResponseBean<LastOrderBean?>?>?) {
                super.onError(response)
                startActivity(Intent(this@MainNewActivity, MyOrderListActivity::class.java))
            }
        })
    }

    /**
     * 动态权限申请
     */
    private fun requestPermissions() {
        // When the stored perfail flag is 1, the request is skipped until the current time in
        // epoch seconds reaches the fixed cutoff; after that it asks again.
        val time = System.currentTimeMillis() / 1000
        if (SpUtils.getInstance().get("perfail", 0) == 1) {
            if (time < 1683712800) {
                return
            }
        }
        val rxPermissions = RxPermissions(this)
        // RxPermissions.request emits a single Boolean that is true only when every listed
        // permission is granted, so any denial shows the failure dialog.
        rxPermissions
            .request(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .subscribe(object : Consumer<Boolean> {
                override fun accept(aBoolean: Boolean) {
                    if (!aBoolean) requestPerFailed()
                }
            })
    }

    /**
     * 权限申请失败
     */
    private fun requestPerFailed() {
        // The failure dialog is built once into the dialog field and reused, so repeated denials
        // show the same instance rather than stacking new ones.
        if (dialog == null) {
            dialog = IAlertDialog(
                this,
                IAlertDialog.LayoutStyle.THEME_WHITE_TITLE_SINGLEBUTTON,
                Gravity.CENTER
            )
            val msg =
                resources.getString(R.string.app_name) + "需要定位和存储权限获取您的位置，否则无法正常使用，请到设置开启权限允许"
            dialog!!.setMessage(msg)
            dialog!!.setPositiveMsg("确定")
        }
        dialog!!.show()
    }

    /**
     * Centres the camera on the new fix at zoom 18 once the base class has stored the location.
     */
    override fun onLocationSuccse() {
        super.onLocationSuccse()
        if (location != null) {
            cameraLookAtPosion(
                LatLng(
                    location!!.latitude,
                    location!!.longitude
                ), 18f
            )
        }
    }

    /**
     * 转换出发地 目的地
     */
    private fun convertAdress() {
        // Both cities must be set before swapping, since both are dereferenced when the panels are
        // relabelled.
        if (cityBean_start == null) {
            ToastUtils.showToast("请先选择出发地！")
            return
        }
        if (cityBean_end == null) {
            ToastUtils.showToast("请先选择到达地！")
            return
        }
        cityBean_empty = cityBean_start
        cityBean_start = cityBean_end
        cityBean_end = cityBean_empty
        panel_start_text.text = cityBean_start!!.city_name
        panel_end_text.text = cityBean_end!!.city_name
        // Keeps the swapped cities but clears points, times and the map line, because points
        // chosen for one direction belong to the old start and end cities.
        clearSubmit(false)
    }

    /**
     * Returns the form to its unsubmittable state: clears the map, optionally the cities, then all
     * point and time selections, grays out the submit panel and refreshes the centre icon.
     * checkCenterIcon runs last because it reads the cities just cleared.
     */
    fun clearSubmit(clearCity: Boolean) {
        clearMap()
        if (clearCity) {
            panel_start_text.text = ""
            panel_end_text.text = ""
            cityBean_start = null
            cityBean_end = null
        }
        start_name.text = ""
        end_name.text = ""
        start_time.text = ""
        end_time.text = ""
        startTimeChoosePicker = null
        tuijianStartBean_Start = null
        chooseResultBean_Start = null
        tuijianStartBean_End = null
        chooseResuleBean_End = null
        ly_main_input_submit!!.setClickable(false)
        cardView_bottom!!.setCardBackgroundColor(Color.parseColor("#c0c0c0"));
        ly_main_input_submit!!.setBackground(
            resources.getDrawable(R.drawable.shape_botton_half_round_gray_bg10)
        )
        checkCenterIcon()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Each pick step repeats the checks for earlier steps, so a tap out of order shows a toast
        // instead of opening a screen.
        when (v!!.id) {
            R.id.left_bar -> drawer_layout.openDrawer(Gravity.LEFT)
            R.id.right_bar -> {
                iv_newmessage_dot.visibility=View.INVISIBLE
                startActivity(Intent(this, MessageListActivity::class.java))
            }
            R.id.bottom_convert -> convertAdress()      //交换地址
            R.id.panel_end_layout -> {
                val intentEnd = Intent(this, SelectPositionActivity::class.java)
                intentEnd.putExtra("isStart", false)
                startActivityForResult(intentEnd, TAG_END_CITY)
            }
            R.id.panel_start_layout -> {
                val intentStart = Intent(this, SelectPositionActivity::class.java)
                intentStart.putExtra("isStart", true)
                startActivityForResult(intentStart, TAG_START_CITY)
            }
            R.id.start_name -> start_nameChoose()
            R.id.end_name -> end_nameChoose()
            R.id.btn_home_call -> callDriver()
            R.id.time_choose_layout1 -> time_choose1()
            // Time-slot tap. It needs both cities, both points and a date. For an immediate route
            // it returns silently, because start_time and end_time are preset in onActivityResult.
            R.id.time_choose_layout2 -> {
                if (cityBean_start == null) {
                    ToastUtils.showToast("请选择出发地！")
                    return
                }
                if (cityBean_end == null) {
                    ToastUtils.showToast("请选择到达地！")
                    return
                }
                if (chooseResultBean_Start == null) {
                    ToastUtils.showToast("请先选择上车地点")
                    return
                }
                if (chooseResuleBean_End == null) {
                    ToastUtils.showToast("请先选择下车地点")
                    return
                }
                val start_date = start_time.text.toString()
                if (start_date == null || start_date.length == 0) {
                    ToastUtils.showLongToast("请选择上车日期")
                    return
                }
                if (chooseResuleBean_End!!.able.get(0) != null) {
                    if (chooseResuleBean_End!!.able.get(0).size >= 4) {
                        if ("4" == chooseResuleBean_End!!.able.get(0).get(3)) {
                            return
                        }
                    }
                }
                // A null picker means get_time_hour_two returned no slots or none have been
                // loaded. Mode 0 then fetches recommended trips; other modes only show a
                // zero-ticket toast.
                if (startTimeChoosePicker == null) {
                    if (airplane == 0) {
                        get_recommand_tickets()
                    } else {
                        ToastUtils.showLongToast("当前票数为0")
                    }
                } else {
                    startTimeChoosePicker!!.show()
                }
            }
            R.id.iv_sos_callpolice -> callPoliceConfig()
            // Submit tap. Validation runs against the visible texts in step order, and the toast
            // names the first missing step.
            R.id.ly_main_input_submit -> {
                if (!isLogin()) {
                    return
                }
                if (cityBean_start == null) {
                    ToastUtils.showToast("请先选择出发地")
                    return
                }
                if (cityBean_end == null) {
                    ToastUtils.showToast("请先选择到达地")
                    return
                }
                if (start_name.text == null || start_name.text.length == 0) {
                    ToastUtils.showToast("请先选择上车地点")
                    return
                }
                if (end_name.text == null || end_name.text.length == 0) {
                    ToastUtils.showToast("请先选择下车地点")
                    return
                }
                if (start_time.text == null || start_time.text.length == 0) {
                    ToastUtils.showToast("请先选择上车日期")
                    return
                }
                if (end_time.text == null || end_time.text.length == 0) {
                    ToastUtils.showToast("请先选择上车时间")
                    return
                }
                // end_name is filled in the same onActivityResult branch that sets
                // chooseResuleBean_End and is cleared alongside it, so the `!!` relies on that
                // pairing. Immediate routes take the immediate-order path; all others go to
                // frequency selection.
                if (chooseResuleBean_End!!.able.get(0) != null) {
                    if (chooseResuleBean_End!!.able.get(0).size >= 4) {
                        if ("4" == chooseResuleBean_End!!.able.get(0).get(3)) {
                            checkUserStatusImmediate()
                            return
                        }
                    }
                }
                checkUserStatus()
            }

        }
    }

    /**
     * Hands every current selection to SelectFrequencyActivity. start_time is sent as the date
     * text, a space, then the time-slot text from end_time.
     */
    fun goSelectFrequencyActivity() {
        val startIntent = Intent(this, SelectFrequencyActivity::class.java)
        startIntent.putExtra("isRecommend", false)
        startIntent.putExtra("airplane", airplane)
        startIntent.putExtra("TuijianStartBean_Start", tuijianStartBean_Start)
        startIntent.putExtra("TuijianStartBean_End", tuijianStartBean_End)
        startIntent.putExtra("ChooseEndResultBean", chooseResuleBean_End);
        startIntent.putExtra(
            "start_time",
            start_time.text.toString() + " " + end_time.text.toString()
        )
        startActivity(startIntent)
    }

    /**
     * 查询黑名单
     */
    fun checkUserStatus() {
        // Gate before frequency selection: only user_status equal to 2 lets the flow continue. Any
        // other status shows the blacklist dialog with kefu_phone, and null data does nothing.
        postData(
            "/index/user_status",
            HashMap<String, Any>(),
            object : DialogCallback<ResponseBean<UserStatusBean?>?>(this) {
                override fun onSuccess(response: Response<ResponseBean<UserStatusBean?>?>) {
                    val body = response.body()
                    val userStatusBean = body!!.data
                    if (userStatusBean != null) {
                        if (userStatusBean.status != 2) {
                            val dialog = BlacklistedUserTipDialog.Builder(this@MainNewActivity)
                                .setServicePhone(userStatusBean.kefu_phone)
                                .build()
                            dialog.setOnDismissListener(DialogInterface.OnDismissListener { dialog.dismiss() })
                            dialog.show()
                        } else {
                            goSelectFrequencyActivity()
                        }
                    }
                }
            }
        )
    }

    /**
     * 急送订单查询黑名单
     */
    fun checkUserStatusImmediate() {
        // Same status gate as checkUserStatus, but a passing status continues into the
        // immediate-order path.
        postData(
            "/index/user_status",
            HashMap<String, Any>(),
            object : DialogCallback<ResponseBean<UserStatusBean?>?>(this) {
                override fun onSuccess(response: Response<ResponseBean<UserStatusBean?>?>) {
                    val body = response.body()
                    val userStatusBean = body!!.data
                    if (userStatusBean != null) {
                        if (userStatusBean.status != 2) {
                            val dialog = BlacklistedUserTipDialog.Builder(this@MainNewActivity)
                                .setServicePhone(userStatusBean.kefu_phone)
                                .build()
                            dialog.setOnDismissListener(DialogInterface.OnDismissListener { dialog.dismiss() })
                            dialog.show()
                        } else {
                            checkOrderInfo()
                        }
                    }
                }
            }
        )
    }


    /**
     * 查询急送订单详情
     */
    private fun checkOrderInfo() {
        // The immediate flow needs a successful location fix (AMap errorCode 0), because its next
        // screen receives the current coordinates.
        if (location != null && location!!.errorCode == 0) {
            val hashMap=HashMap<String,String>()
            val gson = Gson()
            // Only the first route entry able[0] is sent, as JSON; the slot requests send the
            // whole able list.
            hashMap["able"] =gson.toJson(chooseResuleBean_End!!.able.get(0))
            hashMap["user_id"] = SpUtils.getInstance().get("user_id","") as String
            hashMap["start"] =tuijianStartBean_Start!!.name!!
            // The address falls back to the point name when desc is empty, and the same rule
            // applies to end_addr.
            hashMap["start_addr"] = if(TextUtils.isEmpty(tuijianStartBean_Start!!.desc)) tuijianStartBean_Start!!.name!! else tuijianStartBean_Start!!.desc!!
            hashMap["start_lat"] = tuijianStartBean_Start!!.lat!!
            hashMap["start_lon"] = tuijianStartBean_Start!!.lng!!
            hashMap["end"] = tuijianStartBean_End!!.name!!
            hashMap["end_addr"] = if(TextUtils.isEmpty(tuijianStartBean_End!!.desc)) tuijianStartBean_End!!.name!! else tuijianStartBean_End!!.desc!!
            hashMap["end_lat"] = tuijianStartBean_End!!.lat!!
            hashMap["end_lon"] = tuijianStartBean_End!!.lng!!
            postData(
                "/shortroute/new_order_info",
                hashMap,
                object : DialogCallback<ResponseBean<ImmediateOrderDetailBean?>?>(this@MainNewActivity) {
                    // The response body is not read; a successful call alone moves on to the order
                    // screen.
                    override fun onSuccess(response: Response<ResponseBean<ImmediateOrderDetailBean?>?>?) {
                        goImmediateOrderActivity()
                    }
                }
            )
        } else {
            ToastUtils.showToast("定位失败，请稍后尝试")
        }
    }

    /**
     * Passes route_id (element 0 of able[0]), the route JSON, both points, the current coordinates
     * as strings and myLocationAddress. It depends on location being non-null, which
     * checkOrderInfo checked before posting.
     */
    private fun goImmediateOrderActivity(){
        val intent = Intent(this@MainNewActivity, CreateImmediateOrderActivity::class.java)
        val gson = Gson()
        intent.putExtra("able", gson.toJson(chooseResuleBean_End!!.able.get(0)))
        intent.putExtra("airplane",airplane)
        intent.putExtra("route_id",chooseResuleBean_End!!.able.get(0).get(0))
        intent.putExtra("TuijianStartBean_Start",tuijianStartBean_Start)
        intent.putExtra("TuijianStartBean_End",tuijianStartBean_End)
        intent.putExtra("latitude",location!!.getLatitude().toString())
        intent.putExtra("longitude", location!!.getLongitude().toString())
        intent.putExtra("description",myLocationAddress)
        startActivity(intent)
    }

    /**
     * Returns true for a signed-in user; otherwise it starts LoginActivity for a result and
     * returns false, so callers just stop.
     */
    fun isLogin(): Boolean {
        if (!UserUtils.isLogin()) {
            startActivityForResult(
                Intent(this, LoginActivity::class.java).putExtra("isFirst", false),
                REQUEST_LOGIN
            )
            return false
        }
        return true
    }

    /**
     * Opens the boarding-point list for the chosen city pair and the current position. It exits
     * early when the trimmed start_name text equals "今天"; `trim { it <= ' ' }` strips spaces and
     * control characters.
     */
    private fun start_nameChoose() {
        val starttext = start_name.text.toString()
        if ("今天" == starttext.trim { it <= ' ' }) {
            return
        }
        if (cityBean_start == null) {
            ToastUtils.showToast("请选择出发地！")
            return
        }
        if (cityBean_end == null) {
            ToastUtils.showToast("请选择到达地！")
            return
        }
        if (location != null && location!!.errorCode == 0) {
            val intent = Intent(this, ChoosePostionListActivity::class.java)
            intent.putExtra("lng", lng)
            intent.putExtra("lat", lat)
            intent.putExtra("isStart", true)
            intent.putExtra("airplane", airplane)
            intent.putExtra("start_city_id", cityBean_start!!.id)
            intent.putExtra("end_city_id", cityBean_end!!.id)
            // The start city's area_code is sent as queryCode; end_nameChoose sends the end city's
            // code instead.
            intent.putExtra("queryCode", cityBean_start!!.area_code)
            startActivityForResult(intent, TAG_BACK_Start)
        } else {
            ToastUtils.showToast("定位失败，请稍后尝试")
        }
    }

    /**
     * Opens the drop-off list. It needs the boarding point first, because chooseResultBean_Start
     * is passed along with the city ids, and it exits early when end_name reads "现在出发".
     */
    private fun end_nameChoose() {
        val endtext = end_name.text.toString()
        if ("现在出发" == endtext.trim { it <= ' ' }) {
            return
        }
        if (cityBean_start == null) {
            ToastUtils.showToast("请选择出发地！")
            return
        }
        if (cityBean_end == null) {
            ToastUtils.showToast("请选择到达地！")
            return
        }
        if (chooseResultBean_Start == null) {
            ToastUtils.showToast("请先选择上车地点")
            return
        }
        if (location != null && location!!.errorCode == 0) {
            val intent = Intent(this, ChoosePostionListActivity::class.java)
            intent.putExtra("lng", lng)
            intent.putExtra("lat", lat)
            intent.putExtra("isStart", false)
            intent.putExtra("ChooseResultBean", chooseResultBean_Start)
            intent.putExtra("airplane", airplane)
            intent.putExtra("start_city_id", cityBean_start!!.id)
            intent.putExtra("end_city_id", cityBean_end!!.id)
            intent.putExtra("queryCode", cityBean_end!!.area_code)
            startActivityForResult(intent, TAG_BACK_End)
        } else {
            ToastUtils.showToast("定位失败，请稍后尝试")
        }
    }

    /**
     * Opens a date picker once cities and both points are set; immediate routes skip it because
     * their date is preset.
     */
    private fun time_choose1() {
        if (cityBean_start == null) {
            ToastUtils.showToast("请选择出发地！")
            return
        }
        if (cityBean_end == null) {
            ToastUtils.showToast("请选择到达地！")
            return
        }
        if (chooseResultBean_Start == null) {
            ToastUtils.showToast("请先选择上车地点")
            return
        }
        if (chooseResuleBean_End == null) {
            ToastUtils.showToast("请先选择下车地点")
            return
        }
        if (chooseResuleBean_End!!.able.get(0) != null) {
            if (chooseResuleBean_End!!.able.get(0).size >= 4) {
                if ("4" == chooseResuleBean_End!!.able.get(0).get(3)) {
                    return
                }
            }
        }
        TimePickerBuilder(
            this,
            OnTimeSelectListener { date, v -> get_time_hourEnd(date) }).build().show()
    }

    /**
     * Cuts "now" to today's midnight by formatting and re-parsing, so any time on today passes and
     * earlier days are rejected. Example: a date picked for yesterday is before midnight today and
     * shows the toast; today at any hour is accepted.
     */
    fun get_time_hourEnd(date: Date?) {
        val str = simpleDateFormatyyyyMMdd.parse(simpleDateFormatyyyyMMdd.format(Date()))
        // The old slot and submit state are cleared before validating, so a rejected date still
        // leaves the form unsubmittable.
        end_time.text = ""
        ly_main_input_submit!!.setClickable(false)
        cardView_bottom!!.setCardBackgroundColor(Color.parseColor("#c0c0c0"));
        ly_main_input_submit!!.setBackground(
            resources.getDrawable(R.drawable.shape_botton_half_round_gray_bg10)
        )
        startTimeChoosePicker = null
        if (date!!.before(str)) { // 比较时间大小
            ToastUtils.showLongToast("距离发车时间不足一小时");
        } else {
            start_time.text = simpleDateFormatyyyyMMdd.format(date)
            get_time_hour(start_time.text.toString())
        }
    }

    /**
     * Asks get_time_hour_two for slots on the chosen date. Any slots build the picker, which is
     * shown later by the time-slot tap; an empty list goes straight to recommendations.
     */
    fun get_time_hour(start_date: String?) {
        val hashMap = HashMap<String, String?>()
        hashMap["start_date"] = start_date
        val gson = Gson()
        hashMap["able"] = gson.toJson(chooseResuleBean_End!!.able)
        postData(
            "/index/get_time_hour_two",
            hashMap,
            object : DialogCallback<ResponseBean<MainGetTimeHourResultBean>>(this@MainNewActivity) {
                override fun onSuccess(response: Response<ResponseBean<MainGetTimeHourResultBean>>) {
                    if (response.body().data != null) {
                        if (response.body().data.time_point.size > 0) {
                            initEndTimetime_type1Choose(
                                response.body().data
                            )
                        } else {
                            get_recommand_tickets()
                        }
                    }
                }
            })
    }

    /**
     * Builds a single-column picker from each time_point's time. Picking a row writes that text
     * into end_time and checks seats for it.
     */
    private fun initEndTimetime_type1Choose(data: MainGetTimeHourResultBean) {
        val time_point = data.time_point
        if (time_point == null || time_point!!.isEmpty()) {
            return
        }
        val timeList: ArrayList<String> = ArrayList<String>()
        for (item in time_point) {
            timeList.add(item.time)
        }
        startTimeChoosePicker = OptionsPickerBuilder((this),
            OnOptionsSelectListener { options1, option2, options3, v ->
                end_time.text = timeList[options1]
                check_time(timeList[options1])
            }).build()
        startTimeChoosePicker!!.setNPicker(timeList, null, null)
    }

    /**
     * Checks seats for the chosen date plus slot. rest_seat of "0", or one containing "-", leads
     * to recommendations; any other value enables the submit panel.
     */
    fun check_time(chose_time: String?) {
        val hashMap = HashMap<String, String?>()
        hashMap["chose_time"] = start_time.text.toString() + " " + chose_time
        val gson = Gson()
        hashMap["able"] = gson.toJson(chooseResuleBean_End!!.able)
        postData(
            "/index/check_time",
            hashMap,
            object : DialogCallback<ResponseBean<MainGetTimeHourResultBean>>(this@MainNewActivity) {
                override fun onSuccess(response: Response<ResponseBean<MainGetTimeHourResultBean>>) {
                    val data = response.body().data
                    if (data != null) {
                        if ("0" == data.rest_seat || data.rest_seat.contains("-")) {
                            get_recommand_tickets()
                        } else {
                            ly_main_input_submit!!.setBackground(
                                resources.getDrawable(R.drawable.btn_choose_line_blue10)
                            )
                            cardView_bottom!!.setCardBackgroundColor(Color.parseColor("#2585ED"));
                            ly_main_input_submit!!.setClickable(true)
                        }
                    }
                }
            })
    }

    /**
     * 查询推荐车次
     */
    fun get_recommand_tickets() {
        // Fetches alternative trips for the route and date. A non-empty list opens the
        // recommendation dialog, an empty one shows a zero-ticket toast, and null data does
        // nothing.
        val hashMap = HashMap<String, String?>()
        val gson = Gson()
        hashMap["able"] = gson.toJson(chooseResuleBean_End!!.able)
        hashMap["start_time"] = start_time.text.toString()
        postData(
            "/index/recommend_route",
            hashMap,
            object : DialogCallback<ResponseBean<RecommandTicketBean>>(this@MainNewActivity) {
                override fun onSuccess(response: Response<ResponseBean<RecommandTicketBean>>) {
                    val data = response.body().data
                    if (data != null) {
                        if (data.data != null && data.data.size > 0) {
                            showRecommandDialog(data.data)
                        } else {
                            ToastUtils.showLongToast("当前票数为0")
                        }
                    }
                }
            })
    }

    //展示推荐车次详情
    private fun showRecommandDialog(mRecommandList: List<RecommandTicketDetailBean>) {
        // Guests are sent to login instead of seeing recommendations.
        if (!isLogin()) {
            return
        }
        recommandTicketDetailBean = null
        val dialog = RecommendTrainNumberDialog.Builder(this@MainNewActivity)
            .setRecommandList(mRecommandList)
            .setOnNextStepLisener(object : RecommendTrainNumberDialog.OnNextStepLisener {
                // A null selection does nothing; a chosen trip opens SelectFrequencyActivity in
                // recommend mode, carrying only that trip and the airplane mode.
                override fun onNext(bean: RecommandTicketDetailBean?) {
                    if (bean != null) {
                        this@MainNewActivity.recommandTicketDetailBean = bean
                        val intent = Intent(
                            this@MainNewActivity,
                            SelectFrequencyActivity::class.java
                        )
                        intent.putExtra("isRecommend", true)
                        intent.putExtra("airplane", airplane)
                        intent.putExtra(
                            "RecommandTicketDetailBean",
                            this@MainNewActivity.recommandTicketDetailBean
                        )
                        startActivity(intent)
                    }
                }
            })
            .build()
        dialog.setOnDismissListener(DialogInterface.OnDismissListener { dialog.dismiss() })
        dialog.show()
    }

    /**
     * The centre button shows the swap icon until both cities are set, then the car icon.
     */
    fun checkCenterIcon() {
        if (cityBean_start == null || cityBean_end == null) {
            bottom_convert!!.setImageResource(R.drawable.ic_transformation)
        } else {
            bottom_convert!!.setImageResource(R.drawable.icon_centercar)
        }
    }

    /**
     * drawable 染色
     *
     * @param drawable drawable
     * @param colors   color
     * @return drawable
     */
    fun wrappedDrawable(drawable: Drawable, colors: ColorStateList): Drawable {
        val wrappedDrawable: Drawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTintList(wrappedDrawable, colors)
        return wrappedDrawable
    }

    /**
     * Only RESULT_OK results change state, while checkCenterIcon runs for every result so the
     * centre icon follows the current cities.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TAG_START_CITY) {
                // A new start city keeps the end city but clears both points, the date and the
                // slot, and grays the submit panel.
                cityBean_start = data?.getSerializableExtra("city_bean") as CityDataBean
                if (cityBean_start != null) {
                    panel_start_text.text = cityBean_start!!.city_name
                }
                tuijianStartBean_Start = null
                chooseResultBean_Start = null
                tuijianStartBean_End = null
                chooseResuleBean_End = null
                start_name.text = ""
                end_name.text = ""
                start_time.text = ""
                end_time.text = ""
                startTimeChoosePicker = null
                ly_main_input_submit!!.setClickable(false)
                cardView_bottom!!.setCardBackgroundColor(Color.parseColor("#c0c0c0"));
                ly_main_input_submit!!.setBackground(
                    resources.getDrawable(R.drawable.shape_botton_half_round_gray_bg10)
                )
            }
            if (requestCode == TAG_END_CITY) {
                // A new end city resets the same downstream selections as a new start city.
                cityBean_end = data?.getSerializableExtra("city_bean") as CityDataBean
                if (cityBean_end != null) {
                    panel_end_text.text = cityBean_end!!.city_name
                }
                tuijianStartBean_Start = null
                chooseResultBean_Start = null
                tuijianStartBean_End = null
                chooseResuleBean_End = null
                start_name.text = ""
                end_name.text = ""
                start_time.text = ""
                end_time.text = ""
                startTimeChoosePicker = null
                ly_main_input_submit!!.setClickable(false)
                cardView_bottom!!.setCardBackgroundColor(Color.parseColor("#c0c0c0"));
                ly_main_input_submit!!.setBackground(
                    resources.getDrawable(R.drawable.shape_botton_half_round_gray_bg10)
                )
            }
            // A new boarding point clears the drop-off point and times, since drop-off options
            // depend on the boarding point.
            if (requestCode == TAG_BACK_Start) {
                tuijianStartBean_Start =
                    data?.getSerializableExtra("TuijianStartBean") as TuijianStartBean
                chooseResultBean_Start =
                    data?.getSerializableExtra("ChooseResultBean") as ChooseResultBean
                start_name.text = tuijianStartBean_Start!!.name
                tuijianStartBean_End = null
                chooseResuleBean_End = null
                end_name.text = ""
                start_time.text = ""
                end_time.text = ""
                startTimeChoosePicker = null
                ly_main_input_submit!!.setClickable(false)
                cardView_bottom!!.setCardBackgroundColor(Color.parseColor("#c0c0c0"));
                ly_main_input_submit!!.setBackground(
                    resources.getDrawable(R.drawable.shape_botton_half_round_gray_bg10)
                )
            }
            if (requestCode == TAG_BACK_End) {
                tuijianStartBean_End =
                    data?.getSerializableExtra("TuijianStartBean") as TuijianStartBean
                chooseResuleBean_End =
                    data?.getSerializableExtra("ChooseEndResultBean") as ChooseEndResultNewBean
                end_name.text = tuijianStartBean_End!!.name

                //如果可选数组里有4 则为急送订单
                run immediate@{
                    if (chooseResuleBean_End!!.able.get(0) != null) {
                        if (chooseResuleBean_End!!.able.get(0).size >= 4) {
                            // Immediate route: submit is enabled at once and the date and slot
                            // texts are preset, so the time pickers and seat check are bypassed.
                            if ("4" == chooseResuleBean_End!!.able.get(0).get(3)) {
                                ly_main_input_submit!!.setClickable(true)
                                ly_main_input_submit!!.setBackground(
                                    resources.getDrawable(R.drawable.btn_choose_line_blue10)
                                )
                                cardView_bottom!!.setCardBackgroundColor(Color.parseColor("#2585ED"));
                                start_time.text = "今天"
                                end_time.text = "现在出发"
                                return@immediate
                            }
                        }
                    }

                    // Regular route: submit stays gray until a date and a slot with seats are
                    // chosen.
                    ly_main_input_submit!!.setClickable(false)
                    cardView_bottom!!.setCardBackgroundColor(Color.parseColor("#c0c0c0"));
                    ly_main_input_submit!!.setBackground(
                        resources.getDrawable(R.drawable.shape_botton_half_round_gray_bg10)
                    )

                    start_time.text = ""
                    end_time.text = ""
                    startTimeChoosePicker = null

                    //需要绘制地图
                    val latLng1 = LatLng(
                        tuijianStartBean_Start!!.lat!!.toDouble(),
                        tuijianStartBean_Start!!.lng!!.toDouble()
                    )
                    val latLng2 = LatLng(
                        tuijianStartBean_End!!.lat!!.toDouble(),
                        tuijianStartBean_End!!.lng!!.toDouble()
                    )
                    drawLine(latLng1, latLng2)
                }
            }
            if (requestCode == this.REQUEST_LOGIN) {
                Log.e("onActivityResult", "MainNewActivity----")
            }
        }
        checkCenterIcon()
    }

    /**
     * 获取系统公告
     */
    fun get_notice() {
        postData(
            "/index/notice",
            HashMap<String, Any>(),
            object : DialogCallback<ResponseBean<SystemNoticeBean?>?>(this) {
                override fun onSuccess(response: Response<ResponseBean<SystemNoticeBean?>?>) {
                    if (response.body()!!.data != null) {
                        if (!TextUtils.isEmpty(response.body()!!.data!!.content)) {
                            val dialog =
                                SystemNoticeDialog.Builder(this@MainNewActivity).setNoticeContent(
                                    response.body()!!.data!!.content
                                )
                                    .build()
                            dialog.setOnDismissListener(DialogInterface.OnDismissListener { dialog.dismiss() })
                            dialog.show()
                        }
                    }
                }
            })
    }

    @Subscribe
    fun onEventMainThread(event: PaySuccessEvent?) {
        clearSubmit(true)
    }

    /**
     * Paying an immediate order resets the form the same way as PaySuccessEvent.
     */
    @Subscribe
    fun onEventMainThread(event: PayImmediateOrderEvent?) {
        clearSubmit(true)
    }

    /**
     * Shows the unread-message dot; tapping right_bar hides it again before opening the message
     * list.
     */
    @Subscribe
    fun onEventMainThread(event: NewMesssageEvent) {
        iv_newmessage_dot.visibility=View.VISIBLE
    }

    /**
     * Permission-failure dialog, created lazily and reused by requestPerFailed.
     */
    internal var dialog: IAlertDialog? = null
}
