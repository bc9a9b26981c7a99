/*
 * Provides the shared base for the main map screen: it hosts a map view, runs a location client,
 * switches the top tab bar between panel layouts, and shows emergency-contact, customer-call and
 * app-update dialogs. initView forwards the saved state to the map view, registers with EventBus
 * and wires clicks, then initMap styles the map and builds the location client. startLocation
 * begins updates that arrive in onLocationChanged, which posts a sticky LocationSuccseEvent and
 * stops the client after the first successful fix. Subclasses supply onMapLoadFinish and
 * changePinCheType, and the update dialogs lead through downLoadApk to installApk.
 */
package com.bradaria.hjcuser.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdate
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.UiSettings
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.MyLocationStyle
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.AResultBean
import com.bradaria.hjcuser.bean.BaoCheListResultBean
import com.bradaria.hjcuser.bean.CheckVersionResultBean
import com.bradaria.hjcuser.bean.SOSConnectBean
import com.bradaria.hjcuser.bean.SOSConnectListResultBean
import com.bradaria.hjcuser.event.LocationSuccseEvent
import com.bradaria.hjcuser.fragments.BaseLineFragment
import com.bradaria.hjcuser.utils.IAlertDialog
import com.bradaria.hjcuser.utils.KeyboardVisibleEvent
import com.google.gson.Gson
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.SpUtils
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.lzy.okgo.utils.OkLogger

import java.io.File
import java.io.FileInputStream

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements AMapLocationListener itself so the client built in initLocation reports to
 * onLocationChanged; it is abstract so subclasses must define onMapLoadFinish and
 * changePinCheType.
 */
abstract class MainBaseActivity : BaseActivity(), AMapLocationListener {


    /**
     * Null until initMap first takes it from mapView; the null check there keeps one instance
     * across repeated calls.
     */
    var aMap: AMap? = null
    /**
     * Holds the progress dialog created by downLoadApk so the download callback can update and
     * dismiss it.
     */
    var dowloadPanelDialog: IAlertDialog? = null
    /**
     * Written into the saved state under KEY_INDEX by onSaveInstanceState; nothing in this class
     * changes it from 0.
     */
    var fragmentIndex: Int = 0
    /**
     * Set to true at the start of onDestroy, before the location client and map view are torn
     * down.
     */
    internal var isDestroy = false
    /**
     * Keeps the Bundle passed to initView; it is null on a fresh start.
     */
    var saveInstanceState: Bundle? = null
    var KEY_INDEX = "index"
    var fragmentList = arrayListOf<BaseLineFragment>()

    /**
     * lateinit and assigned only inside initMap's null check, so initMap must run before any
     * access.
     */
    private lateinit var mUiSettings: UiSettings//定义一个UiSettings对象

    /**
     * Built in initMap as a zoom-to-10 camera update.
     */
    lateinit var mCameraUpdate: CameraUpdate
    /**
     * Created in initLocation and released and nulled in onDestroy; startLocation and stopLocation
     * assert it is non-null, so they need initMap to have run and onDestroy not yet.
     */
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null
    private var myLocationStyle: MyLocationStyle? = null
    /**
     * Alpha 180 of 255 gives a mostly opaque blue border for the accuracy circle around the
     * location marker.
     */
    private val STROKE_COLOR = Color.argb(180, 3, 145, 255)
    /**
     * Alpha 10 of 255 leaves the accuracy circle's fill nearly transparent.
     */
    private val FILL_COLOR = Color.argb(10, 0, 0, 180)
    /**
     * 0 for the status_new tab, 1 for status_jichang, 2 for status_lina; set before every
     * changePinCheType call.
     */
    var currType: Int = 0
    /**
     * Updated only by a successful fix with a non-empty address, so a later fix without an address
     * keeps the previous text.
     */
    var myLocationAddress = ""

    /**
     * 初始化控件视图
     * @param savedInstanceState Bundle?
     */
    override fun initView(savedInstanceState: Bundle?) {
        // The map view must receive onCreate with the saved state before initMap reads its map.
        mapView.onCreate(savedInstanceState)
        // Pairs with the unregister in onDestroy; EventBus needs the @Subscribe method below to
        // accept the registration.
        EventBus.getDefault().register(this)
        saveInstanceState = savedInstanceState
        // These clicks all go to onClick below, which picks the action by view id.
        addOnClickListeners(R.id.left_bar, R.id.btn_location, R.id.btn_home_call, R.id.server_phone_copy)
        // initMap also builds the location client, but no fix is requested until startLocation
        // runs.
        initMap()
        getServicePhone()

        // Each checked radio id selects a layout; only status_lina shows the call-car layout and
        // hides the bottom panel, the location button and the SOS button.
        main_top_bar.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.status_new -> {
                    //拼车pinche
                    pinche()
                }
                R.id.status_jichang -> {
                    //机场
                    jichang()
                }
                R.id.status_lina -> {
                    confim_order_layout.visibility = View.GONE
                    main_callcar_layout.visibility = View.VISIBLE
                    main_call_police.visibility = View.GONE
                    main_bottom_panel.visibility = View.GONE
                    main_location_button.visibility = View.GONE
                    right_text.visibility = View.GONE
                    currType = 2
                    changePinCheType(currType)
                }
            }
        }

        // The contact list is fetched first; showCallPolicePanel runs from onFinish, so the dialog
        // opens whether or not the request succeeds, with the previous listData on failure.
        main_call_police.setOnClickListener {
            //一键求救
            /**
             * 请求紧急联系人列表
             */
            getSosConnectList()
        }
        main_call_order.setOnClickListener {
            //查看历史订单列表
            startActivity(Intent(this@MainBaseActivity, MyOrderListActivity::class.java))
        }
    }

    /**
     * Same visibility set as pinche; it differs only by passing currType 1.
     */
    private fun jichang() {
        confim_order_layout.visibility = View.GONE
        main_callcar_layout.visibility = View.GONE
        main_call_police.visibility = View.VISIBLE
        main_location_button.visibility = View.VISIBLE
        main_bottom_panel.visibility = View.VISIBLE
        right_text.visibility = View.GONE
        currType = 1
        changePinCheType(currType)
    }

    /**
     * Shows the bottom panel, location button and SOS button, hides the order and call-car
     * layouts, then reports currType 0.
     */
    private fun pinche() {
        confim_order_layout.visibility = View.GONE
        main_callcar_layout.visibility = View.GONE
        main_call_police.visibility = View.VISIBLE
        main_location_button.visibility = View.VISIBLE
        main_bottom_panel.visibility = View.VISIBLE
        right_text.visibility = View.GONE
        currType = 0
        changePinCheType(currType)
    }

    /**
     * 初始化地图控件
     */
    private fun initMap() {
        // Only the first call fetches the map and its UI settings; later calls reuse them.
        if (aMap == null) {
            aMap = mapView.map
            mUiSettings = aMap?.uiSettings!!//实例化UiSettings类对象
        }

        mCameraUpdate = CameraUpdateFactory.zoomTo(10f)

        // setupLocationStyle dereferences aMap, so it must follow the assignment above.
        setupLocationStyle()


        aMap!!.uiSettings.isMyLocationButtonEnabled = false// 设置默认定位按钮是否显示，非必需设置。

        aMap!!.isMyLocationEnabled = true// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。

        mUiSettings.isZoomControlsEnabled = false   //隐藏地图放大缩小的缩放按钮
        mUiSettings.isRotateGesturesEnabled = false //地图不旋转
        mUiSettings.isTiltGesturesEnabled = false   //地图不倾斜

        // Defers the subclass hook until the map reports that it has loaded.
        aMap!!.setOnMapLoadedListener {//地图加载完毕
            onMapLoadFinish()
        }
        initLocation()
    }

    abstract fun onMapLoadFinish()

    /**
     * Starts empty and is replaced wholesale by each successful /menu/jinji_list response.
     */
    private var listData = arrayListOf<SOSConnectBean>()
    /**
     * Lets onResume skip the tab reset on the first resume after creation.
     */
    var isFirst = true;
    /**
     * 展示 一键报警的界面
     */
    fun getSosConnectList() {
        // Sends an empty parameter map; the whole contact list arrives in the response data.
        postData("/menu/jinji_list", HashMap<String, Any>(), object : DialogCallback<ResponseBean<SOSConnectListResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<SOSConnectListResultBean>>) {
                listData = response.body().data.data
            }

            override fun onFinish() {
                super.onFinish()
                showCallPolicePanel()
            }
        })
    }

    private fun showCallPolicePanel() {
        val dialog: IAlertDialog = IAlertDialog(this@MainBaseActivity, IAlertDialog.LayoutStyle.MAIN_CALL_POLICE, Gravity.BOTTOM)
        // The SOS button's click reaches this activity's onClick, which opens callPoliceConfig.
        dialog.findViewById<View>(R.id.iv_sos_callpolice).setOnClickListener(this)
        val sos1layout: View = dialog.findViewById(R.id.main_sos1);
        val sos2layout: View = dialog.findViewById(R.id.main_sos2)
        val sos3layout: View = dialog.findViewById(R.id.main_sos3)

        sos1layout.visibility = View.GONE
        sos2layout.visibility = View.GONE
        sos3layout.visibility = View.GONE

        // Up to three contacts are shown, one per slot, and a slot turns visible only if the list
        // has that many entries; for example two contacts show sos1 and sos2 and keep sos3 hidden,
        // and entries past the third never appear.
        listData?.let {
            if (listData?.size!! >= 1) {
                var bean = listData?.get(0)
                sos1layout.visibility = View.VISIBLE
                sos1layout.findViewById<TextView>(R.id.main_sos1_relation).text = "${bean?.relation}"
                sos1layout.findViewById<TextView>(R.id.main_sos1_phone).text = "${bean?.phone}"
            }
            if (listData?.size!! >= 2) {
                var bean = listData?.get(1)
                sos2layout.visibility = View.VISIBLE
                sos2layout.findViewById<TextView>(R.id.main_sos2_relation).text = "${bean?.relation}"
                sos2layout.findViewById<TextView>(R.id.main_sos2_phone).text = "${bean?.phone}"
            }
            if (listData?.size!! >= 3) {
                var bean = listData?.get(2)
                sos3layout.visibility = View.VISIBLE
                sos3layout.findViewById<TextView>(R.id.main_sos3_relation).text = "${bean?.relation}"
                sos3layout.findViewById<TextView>(R.id.main_sos3_phone).text = "${bean?.phone}"
            }
        }
        dialog.findViewById<ImageView>(R.id.btn_colose).setOnClickListener {
            dialog.dismiss()
        }
        // Closes the panel before opening the contact list screen, so returning does not land on a
        // stale panel.
        dialog.findViewById<TextView>(R.id.btn_tososconnect).setOnClickListener {
            dialog.dismiss()
            var intent = Intent(this@MainBaseActivity, SosConnectListActivity::class.java)
            startActivity(intent)
        }
        dialog.show()
    }

    /**
     * 设置自定义定位蓝点
     */
    private fun setupLocationStyle() {
        myLocationStyle = MyLocationStyle()
        // The custom marker icon, border and fill are set on one style object that is then handed
        // to the map.
        myLocationStyle!!.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.navi_map_gps_locked))// 自定义定位蓝点图标

        myLocationStyle!!.strokeColor(STROKE_COLOR)// 自定义精度范围的圆形边框颜色

        myLocationStyle!!.radiusFillColor(FILL_COLOR)// 设置圆形的填充颜色

// 将自定义的 myLocationStyle 对象添加到地图上

        aMap!!.setMyLocationStyle(myLocationStyle!!.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER))

        aMap!!.setMyLocationStyle(myLocationStyle)
    }

    /**
     * 销毁
     */
    override fun onDestroy() {
        isDestroy = true
        // Stops and releases the client, then nulls it; any later startLocation or stopLocation
        // call would throw on its non-null assertion.
        locationClient?.stopLocation()
        locationClient?.onDestroy()
        locationClient = null
        mapView.onDestroy()
        // Matches the register in initView so EventBus holds no reference to the destroyed
        // activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    fun checkVersion() {
    }


    override fun onResume() {
        mapView.onResume()
        // On every resume after the first, the tabs reset to status_new; if it is already checked
        // pinche runs directly, because re-checking a checked radio button fires no change
        // listener, otherwise checking it fires the listener, which calls pinche.
        if (isFirst) {
            isFirst = false
        } else {
            if (status_new.isChecked) {
                pinche()
            } else {
                status_new.isChecked = true
            }
        }
        super.onResume()
    }

    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }


    override fun onClick(v: View?) {
        super.onClick(v)
        // The view is asserted non-null; super.onClick has already run.
        when (v!!.id) {
            R.id.left_bar -> {
                drawer_layout.openDrawer(Gravity.LEFT)
            }
            R.id.btn_home_call -> {
                callDriver()
            }
            R.id.server_phone_copy -> {
                //拷贝到剪切板
                val cm: ClipboardManager = getSystemService(
                        Context.CLIPBOARD_SERVICE) as ClipboardManager
                // 将文本内容放到系统剪贴板里。
                cm.primaryClip = ClipData.newPlainText("server_phone", server_phone.text.toString())

                ToastUtils.showToast("复制电话号码成功！")

            }
            // Reached from the SOS panel, whose button listener is this activity.
            R.id.iv_sos_callpolice -> {
                //提示是否确定要报警报警
                callPoliceConfig()
            }
            // Each tap restarts location, which stops again after the next successful fix.
            R.id.btn_location -> {
                startLocation()
            }
        }
    }

    /**
     * 一键报警的提示
     */
    private fun callPoliceConfig() {
        // Confirmation sends the alarm request first and then opens the dialer with 110 filled in;
        // ACTION_DIAL does not place the call itself, so the user still presses call.
        var dialog = IAlertDialog(this@MainBaseActivity, IAlertDialog.LayoutStyle.THEME_WHITE_TITLE, Gravity.CENTER)
        dialog.setPositiveMsg("确定拨打110")
        dialog.setMessage("添加紧急联系人后,拨打110同时发送信息给已添加紧急联系人")
        dialog.setPositiveOnClickListener(object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, idx: Int) {
                /**
                 * 调用一键报警接口
                 */
                callPoliceNet()
                //打电话
                var intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:110"))
                startActivity(intent)
            }
        })
        dialog.show()
    }

    /**
     * 请求一键报警接口
     */
    fun callPoliceNet() {
        // Posts an empty map; the response data is not read.
        postData("/index/baojing", HashMap<String, Any>(), object : DialogCallback<ResponseBean<AResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {

            }
        })
    }

    fun getServicePhone() {
        // Requests /index/baoche and logs the returned data.
        postData("/index/baoche", HashMap<String, Any>(), object : DialogCallback<ResponseBean<BaoCheListResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<BaoCheListResultBean>>) {
                OkLogger.e("--------包车：" + response.body().data.data)
                response.body().data.data
            }
        })
    }

    /**
     * 拨打客服电话
     */
    private fun callDriver() {
        var dialog = IAlertDialog(this@MainBaseActivity, IAlertDialog.LayoutStyle.THEME_WHITE_TITLE, Gravity.CENTER)
        dialog.setTitle("拨打电话？")
        dialog.setMessage("确定拨打客服电话？")
        dialog.setPositiveMsg("确定")
        dialog.setPositiveOnClickListener(object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, idx: Int) {
                // Dials whatever server_phone shows at the moment of confirmation.
                val uri = Uri.parse("tel:" + server_phone.text.toString())
                val intent = Intent(Intent.ACTION_DIAL, uri)
                startActivity(intent)
            }
        })
        dialog.setNegativeOnClickListener(object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, idx: Int) {
                di.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * 初始化定位
     */
    private fun initLocation() {
        //初始化client
        locationClient = AMapLocationClient(applicationContext)
        // Options come from getDefaultOption, and setting this activity as listener routes every
        // result to onLocationChanged.
        locationOption = getDefaultOption()
        //设置定位参数
        locationClient!!.setLocationOption(locationOption)
        // 设置定位监听
        locationClient!!.setLocationListener(this)
    }


    /**
     * 定位
     */
    fun startLocation() {

        // Reapplies the stored options before each start.
        locationClient!!.setLocationOption(locationOption)
        // 启动定位
        locationClient!!.startLocation()
    }

    /**
     * 停止定位
     */
    fun stopLocation() {
        // 停止定位
        locationClient!!.stopLocation()
    }

    /**
     * A null location shows a toast, errorCode 0 is success and any other code is only logged; on
     * success the non-empty address is kept, a sticky event is posted and the client stops, so
     * with the 1000 ms interval failed fixes repeat every second until one succeeds.
     */
    override fun onLocationChanged(location: AMapLocation?) {
        if (null != location) {

            val sb = StringBuffer()
            //errCode等于0代表定位成功，其他的为定位失败，具体的可以参照官网定位错误码说明
            if (location.errorCode == 0) {
                sb.append("定位成功" + "\n")
                sb.append("定位类型: " + location.locationType + "\n")
                sb.append("经    度    : " + location.longitude + "\n")
                sb.append("纬    度    : " + location.latitude + "\n")
                sb.append("精    度    : " + location.accuracy + "米" + "\n")
                sb.append("速    度    : " + location.speed + "米/秒" + "\n")
                sb.append("角    度    : " + location.bearing + "\n")

                OkLogger.e(sb.toString())
                OkLogger.e("--------定位地址：" + location.address)
                if (!TextUtils.isEmpty(location.address)) {
                    myLocationAddress = ("${location.address}")
                }

                // Sticky posting keeps the last fix in EventBus, so subscribers that register
                // later still receive it.
                EventBus.getDefault().postSticky(LocationSuccseEvent(location))
                stopLocation()
            } else {
                //定位失败
                sb.append("定位失败" + "\n")
                sb.append("错误码:" + location.errorCode + "\n")
                sb.append("错误信息:" + location.errorInfo + "\n")
                sb.append("错误描述:" + location.locationDetail + "\n")
                OkLogger.e(sb.toString())
            }
        } else {
            ToastUtils.showToast("定位失败，请检查手机网络状况.")
        }
    }

    /**
     * 默认的定位参数
     */
    private fun getDefaultOption(): AMapLocationClientOption {
        // Continuous mode, with isOnceLocation false and a 1000 ms interval, keeps requesting
        // until onLocationChanged stops the client; the network timeout is 30000 ms and addresses
        // are requested so location.address can fill myLocationAddress.
        val mOption = AMapLocationClientOption()
        mOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.isGpsFirst = false//可选，设置是否gps优先，只在高精度模式下有效。默认关闭
        mOption.httpTimeOut = 30000//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
        mOption.interval = 1000//可选，设置定位间隔。默认为2秒
        mOption.isNeedAddress = true//可选，设置是否返回逆地理地址信息。默认是true
        mOption.isOnceLocation = false//可选，设置是否单次定位。默认是false
        mOption.isOnceLocationLatest = false//可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
        // setLocationProtocol is static, so it sets the protocol for every client, not only this
        // option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP)//可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
        mOption.isSensorEnable = false//可选，设置是否使用传感器。默认是false
        mOption.isWifiScan = true//可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.isLocationCacheEnable = true//可选，设置是否使用缓存定位，默认为true
        mOption.geoLanguage = AMapLocationClientOption.GeoLanguage.DEFAULT//可选，设置逆地理信息的语言，默认值为默认语言（根据所在地区选择语言）
        mOption.locationPurpose = AMapLocationClientOption.AMapLocationPurpose.Transport
        return mOption
    }

    /**
     * 显示Fragment，替换原有的Fragment,并加进堆栈
     */
    fun showFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        // The four animations apply in order to enter, exit, pop-enter and pop-exit.
        transaction.setCustomAnimations(
                R.anim.slide_right_in, R.anim.slide_left_out,
                R.anim.slide_left_in, R.anim.slide_right_out)
        // Replaces whatever fragment_container holds, tagged by class name; addToBackStack(null)
        // lets Back restore the previous fragment.
        transaction.replace(R.id.fragment_container, fragment, fragment.javaClass.name).addToBackStack(null)
        transaction.commit()
    }


    /**
     * 保存到堆栈
     * @param outState Bundle
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // The map view writes its own state into the same Bundle, beside fragmentIndex under
        // KEY_INDEX.
        mapView.onSaveInstanceState(outState)
        outState.putInt(KEY_INDEX, fragmentIndex)
        super.onSaveInstanceState(outState)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: KeyboardVisibleEvent) {

    }

    /**
     * 监听返回事件
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key returns false without reaching super.onKeyDown; every other key takes the
        // default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 监听返回键
            false
        } else super.onKeyDown(keyCode, event)
    }


    override fun getNetWorkData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Called after currType is set, so subclasses see the new value both as the argument and in
     * currType.
     */
    abstract fun changePinCheType(currType: Int)


    fun showUpdatePanel(updateban: CheckVersionResultBean) {
        val igronVersionNum = SpUtils.getInstance().get("igronVersionNum", "");
        // Returns early when the offered versionCode equals the one stored by the ignore button,
        // so an ignored version is not offered again while a different versionCode still is.
        if (TextUtils.equals(updateban.versionCode, igronVersionNum as String)) {
            return
        }
        val dialog = IAlertDialog(this@MainBaseActivity, IAlertDialog.LayoutStyle.THEME_WHITE_TITLE, Gravity.CENTER)
        dialog.setTitle("更新提示")
        dialog.setMessage(updateban.updateMessage)
        dialog.setPositiveMsg("去更新")
        dialog.setPositiveOnClickListener(object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, idx: Int) {
                downLoadApk(updateban)
            }
        })
        dialog.setNegativeMsg("忽略更新")
        dialog.setNegativeOnClickListener(object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, idx: Int) {
                // Stores the ignored versionCode, which the check above compares on the next call.
                SpUtils.getInstance().put("igronVersionNum", updateban.versionCode)
                di.dismiss()
            }
        })
        dialog.show()
    }

    fun showStrongUpdatePanel(updateban: CheckVersionResultBean) {
        // Unlike showUpdatePanel no negative button is set, so this dialog offers no way to ignore
        // the version.
        val dialog = IAlertDialog(this@MainBaseActivity, IAlertDialog.LayoutStyle.UPDATE_STRONG, Gravity.CENTER)
        dialog.setTitle("更新提示")
        dialog.setMessage(updateban.updateMessage)
        dialog.setPositiveMsg("去更新")
        dialog.setPositiveOnClickListener(object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, idx: Int) {
                downLoadApk(updateban)
            }
        })
        dialog.show()
    }

    private fun downLoadApk(updateban: CheckVersionResultBean) {
        // Creates the cache directory if needed; the APK is saved there as hjcuser.apk.
        var tempFile = File(com.ralrarel.Constants.IMAGE_CACHE_DIR)
        if (!tempFile.exists()) {
            tempFile.mkdirs()
        }
        dowloadPanelDialog = IAlertDialog(this@MainBaseActivity, IAlertDialog.LayoutStyle.DOWNLOAD_PANLE, Gravity.CENTER)
        val downloadProgressText = dowloadPanelDialog?.findViewById<TextView>(R.id.download_progress_text)
        val downloadProgress = dowloadPanelDialog?.findViewById<ProgressBar>(R.id.download_progress)
        // A 0 to 10000 scale gives hundredth-of-a-percent steps; for example a fraction of 0.4567
        // becomes progress 4567.
        downloadProgress?.max = 10000

        dowloadPanelDialog?.show()


        // tag(this) ties the request to this activity in OkGo's request tagging.
        OkGo.get<File>(updateban.url).tag(this).execute(object : FileCallback(com.ralrarel.Constants.IMAGE_CACHE_DIR, "hjcuser.apk") {

            override fun onSuccess(response: Response<File>) {
                downloadProgressText?.text = "下载完成"

                // The dialog closes before installation starts, so it is not left on screen behind
                // the installer.
                dowloadPanelDialog?.dismiss()
                installApk(response.body().path)
            }

            override fun downloadProgress(progress: Progress?) {
                downloadProgress?.progress = (progress!!.fraction * 10000).toInt()
            }

            // On error the dialog stays open, showing the error text.
            override fun onError(response: Response<File>) {
                downloadProgressText?.text = "下载出错."
            }

            override fun onStart(request: Request<File, out Request<*, *>>?) {

            }
        })
    }

    /**
     * 安装文件
     */
    internal fun installApk(apkpath: String) {
        val file = File(apkpath)
        // A missing file returns silently; otherwise a view intent with a file URI and the APK
        // MIME type opens the installer.
        if (!file.exists()) return
        val intent = Intent(Intent.ACTION_VIEW)
        /**
         * 通过Intent安装APK文件
         */
        intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive")
        this@MainBaseActivity.startActivity(intent)
    }

    /**
     * Reads the downloaded JSON into CheckVersionResultBean and compares its versionCode with the
     * installed versionName; when they differ, force 1 opens the strong panel and any other value
     * the dismissible one, so an installed 1.0.2 against versionCode 1.0.3 with force 0 shows
     * showUpdatePanel.
     */
    class CheckVersionCallback(private val activity: MainBaseActivity, destFileDir: String, destFileName: String) : FileCallback(destFileDir, destFileName) {
        override fun onSuccess(response: Response<File>) {
            val fileInputStream = FileInputStream(response.body())
            // The buffer is sized from available() and filled by one read; use closes the stream
            // afterward.
            val bytes = ByteArray(fileInputStream.available())
            fileInputStream.use { it.read(bytes) }
            // Decodes the bytes with the platform default charset before Gson parses them.
            val result = String(bytes)
            val versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            val updateban = Gson().fromJson(result, CheckVersionResultBean::class.java)
            if (!TextUtils.equals(updateban.versionCode, versionName)) {
                if (updateban.force == 1) {
                    activity.showStrongUpdatePanel(updateban)
                } else {
                    activity.showUpdatePanel(updateban)
                }
            }
        }

        override fun downloadProgress(progress: Progress?) {
        }

        override fun onError(response: Response<File>) {
        }

        override fun onStart(request: Request<File, out Request<*, *>>?) {
        }

    }
}
