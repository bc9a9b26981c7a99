/*
 * Abstract base activity for a main map screen. It hosts an AMap map view and a location client
 * that keeps running until its first successful fix, then keeps a single centre marker and the
 * lng/lat strings in step with that fix and with camera moves. It also fetches server payloads
 * through postData (a coupon popup, service phones, an HTML block, emergency contacts) and fills
 * views and dialogs from them. Subclasses implement onMapLoadFinish and may override
 * onLocationSuccse. For updates, checkVersion reads a JSON file and shows an optional or forced
 * dialog, downLoadApk fetches the package with progress, and installApk opens it only when its
 * package name and signatures match the installed app.
 */
package com.bradaria.hjcuser.newversion

import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdate
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.UiSettings
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.activity.GuideHelpActivity
import com.bradaria.hjcuser.activity.SosConnectListActivity
import com.bradaria.hjcuser.bean.AResultBean
import com.bradaria.hjcuser.bean.BaoCheListResultBean
import com.bradaria.hjcuser.bean.BaoXianResultBean
import com.bradaria.hjcuser.bean.CheckVersionResultBean
import com.bradaria.hjcuser.bean.PopCouponBean
import com.bradaria.hjcuser.bean.PopCouponResultBean
import com.bradaria.hjcuser.bean.SOSConnectBean
import com.bradaria.hjcuser.bean.SOSConnectListResultBean
import com.bradaria.hjcuser.fragments.ShowCouponFragment
import com.bradaria.hjcuser.utils.IAlertDialog
import com.bradaria.hjcuser.utils.KeyboardVisibleEvent
import com.bradaria.hjcuser.utils.MyWebViewClient
import com.bradaria.hjcuser.utils.OnOverrideTelListener
import com.google.gson.Gson
import com.ralrarel.Constants
import com.ralrarel.UserUtils
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.callbck.StringCallback
import com.ralrarel.utils.SpUtils
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.utils.OkLogger
import java.io.File
import java.io.FileInputStream
import java.util.ArrayList
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_main_new.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Receives location fixes as the location client's listener and, through the camera callbacks,
 * copies the camera target into lng/lat and the marker.
 */
abstract class MainNewBaseActivity : BaseActivity(), AMapLocationListener, AMap.OnCameraChangeListener {
    /**
     * Keeps the bundle passed to initView so subclasses can read it after creation.
     */
    var saveInstanceState: Bundle? = null
    /**
     * Created in initLocation, which initMap calls from initView, so startLocation and
     * stopLocation must not run before initView.
     */
    private var locationClient: AMapLocationClient? = null
    /**
     * Built once in initLocation and reapplied to the client on every startLocation call.
     */
    private lateinit var locationOption: AMapLocationClientOption
    private lateinit var mUiSettings: UiSettings //定义一个UiSettings对象
    var aMap: AMap? = null
    private var myLocationStyle: MyLocationStyle? = null//定位样式

    private val STROKE_COLOR = Color.argb(180, 3, 145, 255)
    var airplane: Int = 0
    private val FILL_COLOR = Color.argb(10, 0, 0, 180)
    var myLocationAddress = ""

    /**
     * Called from the map-loaded listener before that listener adds the default marker, so a
     * subclass sees stationMaker as null here unless a location fix has already created it.
     */
    abstract fun onMapLoadFinish()

    override fun getLayoutId(): Int {
        return R.layout.activity_main_new
    }

    /**
     * mapView.onCreate must receive the saved state before initMap reads mapView.map. The coupon
     * request is only sent for a logged-in user, while both service-phone requests always run. The
     * guide screen opens only when the launch intent carries isFristInstall set to true.
     */
    override fun initView(savedInstanceState: Bundle?) {
        mapView.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        this.saveInstanceState = savedInstanceState
        addOnClickListeners(R.id.ll_main_location)
        initMap()

        if (UserUtils.isLogin()) {
            checkCoupon()
        }
        getServicePhone()
        getServicePhoneNew()

        if (intent?.hasExtra("isFristInstall")!! && intent.getBooleanExtra("isFristInstall", false)) {
            startActivity(Intent(this, GuideHelpActivity::class.java))
        }
    }



    /**
     * Posts with an empty parameter map and replaces listData on success. The panel is opened from
     * onFinish, so it appears after both success and failure, showing whatever listData holds at
     * that moment.
     */
    fun getSosConnectList() {
        postData("/menu/jinji_list", HashMap<String, String>(), object : DialogCallback<ResponseBean<SOSConnectListResultBean>>(this) {
            override fun onSuccess(response: com.lzy.okgo.model.Response<ResponseBean<SOSConnectListResultBean>>) {
                listData = response.body().data.data

            }

            override fun onFinish() {
                super.onFinish()
                showCallPolicePanel()
            }

        })

    }

    /**
     * The layout has three fixed contact rows. All are hidden first, then the first up to three
     * list entries are shown; further entries are ignored. Example: two contacts make rows 1 and 2
     * visible, and row 3 stays gone. Clicks on iv_sos_callpolice go to this activity's onClick,
     * where a subclass override can handle them.
     */
    private fun showCallPolicePanel() {

        val dialog = IAlertDialog(this, IAlertDialog.LayoutStyle.MAIN_CALL_POLICE, Gravity.BOTTOM)
        dialog.findViewById<View>(R.id.iv_sos_callpolice).setOnClickListener(this)

        var sos1 = dialog.findViewById<View>(R.id.main_sos1)
        sos1.visibility = View.GONE

        var sos2 = dialog.findViewById<View>(R.id.main_sos2)
        sos2.visibility = View.GONE

        var sos3 = dialog.findViewById<View>(R.id.main_sos3)
        sos3.visibility = View.GONE

        // Each size check is cumulative: a list of three passes all three blocks, and a list of
        // one passes only the first.
        if (listData != null) {

            if (listData!!.size >= 1) {
                val bean = listData!![0]

                sos1.visibility = View.VISIBLE

                val main_sos1_relation = sos1.findViewById<TextView>(R.id.main_sos1_relation)
                main_sos1_relation.text = "${bean.relation}"

                val main_sos1_phone = sos1.findViewById<TextView>(R.id.main_sos1_phone)
                main_sos1_phone.text = "${bean.phone}"
            }
            if (listData!!.size >= 2) {
                val bean = listData!![1]

                sos2.visibility = View.VISIBLE

                val main_sos1_relation = sos2.findViewById<TextView>(R.id.main_sos2_relation)
                main_sos1_relation.text = "${bean.relation}"

                val main_sos1_phone = sos2.findViewById<TextView>(R.id.main_sos2_phone)
                main_sos1_phone.text = "${bean.phone}"
            }
            if (listData!!.size >= 3) {
                val bean = listData!![2]

                sos3.visibility = View.VISIBLE

                val main_sos1_relation = sos3.findViewById<TextView>(R.id.main_sos3_relation)
                main_sos1_relation.text = "${bean.relation}"

                val main_sos1_phone = sos3.findViewById<TextView>(R.id.main_sos3_phone)
                main_sos1_phone.text = "${bean.phone}"
            }


        }

        // The close button only dismisses the dialog and leaves listData unchanged.
        dialog.findViewById<ImageView>(R.id.btn_colose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }

        })

        // The dialog is dismissed before the contact-list screen opens, so going back from that
        // screen does not show the panel again.
        dialog.findViewById<TextView>(R.id.btn_tososconnect).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                var intent = Intent(this@MainNewBaseActivity, SosConnectListActivity::class.java)
                startActivity(intent)
            }

        })

        dialog.show()
    }

    /**
     * Starts as an empty list, so a panel opened before any successful fetch shows no contact
     * rows.
     */
    private var listData = arrayListOf<SOSConnectBean>()

    /**
     * Enables JavaScript and, on API 21 and above (where the setting exists), always allows mixed
     * content. Phone links reported by MyWebViewClient open the dialer through ACTION_DIAL, which
     * only prefills the number and does not place the call.
     */
    fun initWebViewSet(webview_content: WebView) {
        webview_content.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webview_content.settings.javaScriptEnabled = true
        webview_content.settings.blockNetworkImage = false
        if (Build.VERSION.SDK_INT >= 21) {
            webview_content.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        webview_content.setWebViewClient(MyWebViewClient(webview_content, object : OnOverrideTelListener {
            override fun onOverrideTel(tel: String) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(tel))
                startActivity(intent)
            }
        }))
    }

    /**
     * Shared by initMap and cameraLookAtPosion; each of them overwrites it before use.
     */
    lateinit var mCameraUpdate: CameraUpdate

    /**
     * The map and UiSettings are fetched only on the first call. The built-in location button is
     * hidden, and locating is started through ll_main_location instead. Rotation and tilt gestures
     * are disabled, so the camera bearing and tilt stay at zero unless set in code.
     */
    private fun initMap() {
        if (aMap == null) {
            aMap = mapView.map
            mUiSettings = aMap?.uiSettings!!//实例化UiSettings类对象
        }
        mCameraUpdate = CameraUpdateFactory.zoomTo(10f)
        // 自定义定位蓝点图标
        setupLocationStyle()
        aMap!!.uiSettings.isMyLocationButtonEnabled = false//设置自带的定位按钮不显示
        aMap!!.isMyLocationEnabled = true// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位
        mUiSettings!!.isZoomControlsEnabled = false
        mUiSettings!!.isRotateGesturesEnabled = false//禁止手指旋转地图手势
        mUiSettings!!.isTiltGesturesEnabled = false//禁止手指倾斜地图手势

        aMap!!.setOnMapLoadedListener(object : AMap.OnMapLoadedListener {
            override fun onMapLoaded() {
                onMapLoadFinish()
                // A successful location fix may already have created the marker. Both places check
                // for null, so only one marker exists.
                if (stationMaker == null) {
                    stationMaker = aMap!!.addMarker(MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location)))
                }

            }

        })

        // Only creates and configures the client. Locating begins when startLocation is called,
        // for example from a tap on ll_main_location.
        initLocation()

    }

    /**
     * 设置定位样式
     */
    private fun setupLocationStyle() {
        // 自定义系统定位蓝点
        myLocationStyle = MyLocationStyle()
        // 自定义定位蓝点图标
        myLocationStyle!!.myLocationIcon(
                BitmapDescriptorFactory.fromResource(R.drawable.navi_map_gps_locked))
        // 自定义精度范围的圆形边框颜色
        myLocationStyle!!.strokeColor(STROKE_COLOR)
        // 设置圆形的填充颜色
        myLocationStyle!!.radiusFillColor(FILL_COLOR)
        // 将自定义的 myLocationStyle 对象添加到地图上
        aMap!!.myLocationStyle = myLocationStyle!!
                .myLocationType(5)

        aMap!!.setMyLocationStyle(myLocationStyle)
    }

    /**
     * Parses the raw response body with Gson instead of a typed callback. The coupon popup opens
     * only when code is 0 and data.list is present; any other response does nothing.
     */
    fun checkCoupon() {
        postData("/index/coupon_info", HashMap<String, String>(), object : StringCallback() {
            override fun onSuccess(response: com.lzy.okgo.model.Response<String>?) {
                val gson = Gson()
                val simpleUserInfoBean = gson.fromJson<PopCouponResultBean>(response!!.body(), PopCouponResultBean::class.java)
                if (simpleUserInfoBean != null) {
                    if (simpleUserInfoBean!!.code == 0) {
                        if (simpleUserInfoBean!!.data != null && simpleUserInfoBean!!.data.list != null) {
                            popCoupon(simpleUserInfoBean!!.data.list)
                        }
                    }
                }
            }
        })
    }

    /**
     * Holds the line most recently drawn, so clearMap can remove it. drawLine overwrites this
     * reference, so an older line stays on the map unless clearMap ran before the next draw.
     */
    var polyline: Polyline? = null

    /**
     * The latest successful fix, set in onLocationChanged before onLocationSuccse is called.
     */
    var location: AMapLocation? = null
    override fun getNetWorkData() {
    }

    /**
     * Runs two animations in a row. First it zooms out one level from the current zoom over 500
     * ms, then it moves to postion at zoomloat with zero tilt and bearing over 1000 ms. Example:
     * at zoom 15 with a target zoom of 17, the camera goes to 14, then to 17 centred on postion.
     * If the first animation is cancelled, the second never starts.
     */
    fun cameraLookAtPosion(postion: LatLng, zoomloat: Float) {

        mCameraUpdate = CameraUpdateFactory.zoomTo(aMap!!.getCameraPosition().zoom - 1)

        aMap!!.animateCamera(mCameraUpdate, 500, object : AMap.CancelableCallback {
            override fun onFinish() {
                mCameraUpdate = CameraUpdateFactory.newCameraPosition(CameraPosition(postion, zoomloat, 0f, 0f))
                aMap!!.animateCamera(mCameraUpdate, 1000, null)
            }

            override fun onCancel() {

            }
        })

    }

    /**
     * The bean travels to ShowCouponFragment as a Serializable argument under "couponBean", and
     * the fragment is shown with the tag "choosePayWasy".
     */
    private fun popCoupon(popCouponBean: PopCouponBean) {
        val newFragment = ShowCouponFragment()
        val bundle = Bundle()
        bundle.putSerializable("couponBean", popCouponBean)
        newFragment.arguments = bundle
        newFragment.show(supportFragmentManager, "choosePayWasy")
    }

    /**
     * Destroys the map view before super.onDestroy and unregisters from EventBus, matching the
     * registration made in initView.
     */
    override fun onDestroy() {
        mapView.onDestroy()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Forwards the lifecycle call to the map view so map rendering resumes with the activity.
     */
    override fun onResume() {
        mapView.onResume()
        super.onResume()
    }

    /**
     * Forwards the pause to the map view before the activity pauses.
     */
    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: KeyboardVisibleEvent) {
    }

    /**
     * v!! throws if a caller passes null. A tap on ll_main_location restarts the client, and
     * because the first success stops it again, each tap yields one fresh fix.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.ll_main_location -> {
                startLocation()
            }
        }
    }

    /**
     * Strings, not numbers. A null camera target becomes the text "null", because Kotlin's
     * toString on a null value returns "null".
     */
    var lng = ""
    var lat = ""

    /**
     * Stores the final camera target after a move, in the same form that onCameraChange uses.
     */
    override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
        lng = cameraPosition?.target?.longitude.toString()
        lat = cameraPosition?.target?.latitude.toString()
    }

    /**
     * Moves the marker to the camera target during each change, so it stays at the screen centre
     * while the map is dragged.
     */
    override fun onCameraChange(cameraPosition: CameraPosition?) {
        lng = cameraPosition?.target?.longitude.toString()
        lat = cameraPosition?.target?.latitude.toString()
        if (stationMaker != null) {
            stationMaker!!.setPosition(cameraPosition?.target)
        }
    }

    var toChangChun = true
    var codeHN = "220523"
    var codeCC = "220101"


    /**
     * On confirm, sends the alert request first without waiting for its result, then opens the
     * dialer prefilled with 110. The user still has to place the call.
     */
    fun callPoliceConfig() {
        val dialog = IAlertDialog(this, IAlertDialog.LayoutStyle.THEME_WHITE_TITLE, Gravity.CENTER)
        dialog.setPositiveMsg("确定拨打110")
        dialog.setMessage("添加紧急联系人后,拨打110同时发送信息给已添加紧急联系人")
        dialog.setPositiveOnClickListener(DialogInterface.OnClickListener { di, i ->
            callPoliceNet()
            val call110 = Intent(Intent.ACTION_DIAL, Uri.parse("tel:110"))
            startActivity(call110)
        })
        dialog.show()
    }

    /**
     * Sends an empty parameter map; the success callback ignores the response body.
     */
    fun callPoliceNet() {
        postData("/index/baojing", HashMap<String, String>(), object : DialogCallback<ResponseBean<AResultBean>>(this) {
            override fun onSuccess(response: com.lzy.okgo.model.Response<ResponseBean<AResultBean>>) {
            }
        })

    }


    /**
     * The single marker shared by the map-loaded listener, onLocationChanged and onCameraChange.
     */
    var stationMaker: Marker? = null

    /**
     * Writes the first entry into server_phone and, if there is a second one, into server_phone2.
     * callDriver later reads these TextViews, so the call dialog shows whatever this request has
     * written. Example: a one-entry list leaves server_phone2 as the layout set it.
     */
    fun getServicePhone() {
        postData("/index/baoche", HashMap<String, String>(), object : DialogCallback<ResponseBean<BaoCheListResultBean>>(this) {
            override fun onSuccess(response: com.lzy.okgo.model.Response<ResponseBean<BaoCheListResultBean>>) {
                OkLogger.e("--------包车：" + response.body().data.data)
                if (response.body().data.data != null && response.body().data.data.size > 0) {
                    var textView = findViewById<TextView>(R.id.server_phone)
                    textView.text = "" + response.body().data.data.get(0)
                    if (response.body().data.data.size > 1) {
                        var textView2 = findViewById<TextView>(R.id.server_phone2)
                        textView2.text = "" + response.body().data.data.get(1)
                    }

                }

            }
        })
    }

    fun getServicePhoneNew() {
        postData("/index/baoche_new", HashMap<String, String>(), object : DialogCallback<ResponseBean<BaoXianResultBean>>(this) {
            override fun onSuccess(response: com.lzy.okgo.model.Response<ResponseBean<BaoXianResultBean>>) {

                OkLogger.e("--------包车：" + response.body().data.data)
                initWebViewSet(webview)
                webview.postDelayed(object : Runnable {
                    override fun run() {
                        var data: String? = response.body().data.data
                        data = data?.replace("http://tel:", "tel:")
                        webview.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null)
                    }

                }, 20)
            }
        })
    }

    /**
     * The local dowloadPanelDialog shadows the field of the same name, so this method leaves the
     * field unchanged. The numbers are copied from the main screen's TextViews, and tapping either
     * one dismisses the dialog and opens the dialer with that number. The second row and its
     * divider are hidden when server_phone2 is empty.
     */
    fun callDriver() {
        var dowloadPanelDialog = IAlertDialog(this, IAlertDialog.LayoutStyle.Call_PANEL, Gravity.BOTTOM)
        dowloadPanelDialog.show()
        dowloadPanelDialog.findViewById<TextView>(R.id.phone1).text = findViewById<TextView>(R.id.server_phone).text.toString()
        dowloadPanelDialog.findViewById<TextView>(R.id.phone2).text = findViewById<TextView>(R.id.server_phone2).text.toString()
        dowloadPanelDialog.findViewById<TextView>(R.id.phone1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dowloadPanelDialog.dismiss()
                val data = Uri.parse("tel:" + findViewById<TextView>(R.id.server_phone)!!.text.toString())
                val intent = Intent(Intent.ACTION_DIAL, data)
                startActivity(intent)
            }

        })
        dowloadPanelDialog.findViewById<TextView>(R.id.phone2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dowloadPanelDialog.dismiss()
                val data = Uri.parse("tel:" + findViewById<TextView>(R.id.server_phone2)!!.text.toString())
                val intent = Intent(Intent.ACTION_DIAL, data)
                startActivity(intent)
            }

        })
        if (TextUtils.isEmpty(findViewById<TextView>(R.id.server_phone2).text.toString())) {
            dowloadPanelDialog.findViewById<View>(R.id.phone2_line).visibility = View.GONE
            dowloadPanelDialog.findViewById<TextView>(R.id.phone2).visibility = View.GONE
        }
        dowloadPanelDialog.findViewById<TextView>(R.id.tv_tips_dialog_cancel).setOnClickListener { dowloadPanelDialog.dismiss() }
    }

    /**
     * 初始化定位
     */
    private fun initLocation() {
        //初始化client
        locationClient = AMapLocationClient(applicationContext)
        // The options are built once and kept, so startLocation can reapply them. The listener is
        // this activity, so every fix arrives in onLocationChanged.
        locationOption = getDefaultOption()
        //设置定位参数
        locationClient!!.setLocationOption(locationOption)
        // 设置定位监听
        locationClient!!.setLocationListener(this)
    }

    /**
     * 开始定位
     */
    fun startLocation() {
        // 设置定位参数
        locationClient!!.setLocationOption(locationOption)
        // 启动定位
        locationClient!!.startLocation()
    }

    /**
     * 默认的定位参数
     */
    private fun getDefaultOption(): AMapLocationClientOption {
        // Requests continuous fixes every 1000 ms. Because onLocationChanged stops the client
        // after the first success, repeated fixes arrive only while attempts keep failing.
        // isNeedAddress fills address and district, which setLocationtext and center_text use.
        val mOption = AMapLocationClientOption()
        mOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络
        mOption.isGpsFirst = false//可选，设置是否gps优先，只在高精度模式下有效
        mOption.httpTimeOut = 30000//可选，设置网络请求超时时间，在仅设备模式下无效
        mOption.interval = 1000//可选，设置定位间隔
        mOption.isNeedAddress = true//可选，设置是否返回逆地理地址信息
        mOption.isOnceLocation = false//可选，设置是否单次定位
        mOption.isOnceLocationLatest = false//可选，设置是否等待wifi刷新，如果设置为true,会自动变为单次定位，持续定位时不要使用
        // setLocationProtocol is set on the class itself, not on mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP)//可选， 设置网络请求的协议。可选HTTP或者HTTPS
        mOption.isSensorEnable = false//可选，设置是否使用传感器
        mOption.isWifiScan = true //可选，设置是否开启wifi扫描，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.isLocationCacheEnable = true //可选，设置是否使用缓存定位
        mOption.geoLanguage = AMapLocationClientOption.GeoLanguage.DEFAULT//可选，设置逆地理信息的语言
        mOption.locationPurpose = AMapLocationClientOption.AMapLocationPurpose.Transport//可选，设置定位场景
        return mOption
    }

    /**
     * A null result only shows a toast. A nonzero errorCode is only logged, and the client keeps
     * running. On success, location, myLocationAddress and lng/lat are updated before
     * onLocationSuccse runs, but the marker is moved only afterwards, so the subclass hook still
     * sees the marker at its old position.
     */
    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        if (null != aMapLocation) {
            val sb = StringBuffer()
            //errCode等于0代表定位成功，其他的为定位失败
            if (aMapLocation.errorCode == 0) {
                sb.append("定位成功" + "\n")
                sb.append("定位类型: " + aMapLocation.locationType + "\n")
                sb.append("经    度    : " + aMapLocation.longitude + "\n")
                sb.append("纬    度    : " + aMapLocation.latitude + "\n")
                sb.append("精    度    : " + aMapLocation.accuracy + "米" + "\n")
                sb.append("速    度    : " + aMapLocation.speed + "米/秒" + "\n")
                sb.append("角    度    : " + aMapLocation.bearing + "\n")
                OkLogger.e(sb.toString())
                OkLogger.e("--------定位地址：" + aMapLocation.address)
                location = aMapLocation
                setLocationtext(aMapLocation)
                lng = aMapLocation?.longitude.toString()
                lat = aMapLocation?.latitude.toString()
                onLocationSuccse()
                // Stops after the first success, so each startLocation call produces at most one
                // successful fix in continuous mode.
                stopLocation()
                if (stationMaker == null) {
                    stationMaker = aMap!!.addMarker(MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location)))
                }
                // Puts the marker on the fix, overriding any position set by camera callbacks
                // until the camera moves again.
                stationMaker!!.setPosition(LatLng(aMapLocation.latitude, aMapLocation.longitude))
                // center_text changes only when a district is present; otherwise the previous text
                // stays.
                if (!TextUtils.isEmpty(aMapLocation.district)) {
                    var centerText = findViewById<TextView>(R.id.center_text)
                    centerText.text = aMapLocation.district
                }
            } else {
                //定位失败
                sb.append("定位失败" + "\n")
                sb.append("错误码:" + aMapLocation.errorCode + "\n")
                sb.append("错误信息:" + aMapLocation.errorInfo + "\n")
                sb.append("错误描述:" + aMapLocation.locationDetail + "\n")
                OkLogger.e(sb.toString())
            }
        } else {
            ToastUtils.showToast("定位失败，请检查手机网络状况.")
        }

    }

    /**
     * 定位成功 回调
     */
    open fun onLocationSuccse() {
    }

    /**
     * Prefers the full address. Otherwise it joins province, city, district, street, street number
     * and description. If that joined text is empty too, myLocationAddress keeps its previous
     * value.
     */
    fun setLocationtext(location: AMapLocation) {
        if (!TextUtils.isEmpty(location.address)) {
            myLocationAddress = location.address
        } else {
            val stationText = location.province + location.city + location.district + location.street + location.streetNum + location.description
            if (!TextUtils.isEmpty(stationText)) {
                myLocationAddress = stationText
            }
        }
    }

    /**
     * 停止定位
     */
    fun stopLocation() {
        // 停止定位
        locationClient!!.stopLocation()
    }

    /**
     * Draws one straight two-point segment, 64 wide, with the map_texture image, and stores it in
     * polyline.
     */
    fun drawLine(startPos: LatLng, targetPos: LatLng) {
        val list = ArrayList<LatLng>()
        list.add(startPos)
        list.add(targetPos)
        polyline = aMap!!.addPolyline(PolylineOptions().addAll(list).width(64f).setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.map_texture)))
    }

    /**
     * Removes only the line stored by the last drawLine; markers and older lines stay on the map.
     */
    fun clearMap() {
        val prePolyline = polyline
        //删除上一条线路
        prePolyline?.remove()

    }

    /**
     * Lets the map view save its state into the same bundle that initView later passes to
     * mapView.onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        mapView.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    /**
     * The back key returns false without reaching super.onKeyDown, so the base class's key-down
     * handling is skipped for back. Every other key goes to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) return false
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Downloads the JSON into IMAGE_CACHE_DIR as update.json and reads the whole file into a
     * string. Any difference between the server versionCode and the installed version text shows a
     * dialog, not only a newer version. A force value of 1 picks the forced panel. Errors are
     * ignored, and the request is tagged with this activity.
     */
    fun checkVersion() {
        OkGo.get<File>("https://updates.example/update/user/update.json")
                .tag(this)
                .execute(object : FileCallback(Constants.IMAGE_CACHE_DIR, "update.json") {
                    override fun onSuccess(response: com.lzy.okgo.model.Response<File>) {
                        var fin = FileInputStream(response.body())
                        // For a local file, available() gives the number of remaining bytes, so it
                        // serves as the buffer size for a single read.
                        var length = fin.available()
                        var buffer = ByteArray(length)
                        fin.use { it.read(buffer) }
                        var res = String(buffer)
                        var packageManager = packageManager
                        var packInfo = packageManager.getPackageInfo(packageName, 0)
                        // Despite its name, this variable holds versionName, and that is what gets
                        // compared with the server's versionCode field.
                        var versionCode = packInfo.versionName
                        val gson = Gson()
                        val updateban = gson.fromJson(res, CheckVersionResultBean::class.java)
                        if (!TextUtils.equals(updateban.versionCode, versionCode)) {
                            if (updateban.force == 1) {
                                showStrongUpdatePanel(updateban)
                            } else {
                                showUpdatePanel(updateban)
                            }
                        }
                    }

                    override fun onStart(request: com.lzy.okgo.request.base.Request<File, out com.lzy.okgo.request.base.Request<Any?, com.lzy.okgo.request.base.Request<*, *>>>?) {
                    }

                    override fun onError(response: com.lzy.okgo.model.Response<File>) {
                    }

                    override fun downloadProgress(progress: Progress?) {
                    }
                })
    }

    /**
     * Returns early when the user has already chosen to ignore this exact versionCode, which is
     * stored under "igronVersionNum". Example: with "2.1" ignored, a server "2.1" shows nothing,
     * but "2.2" shows the dialog again. Ignoring saves the code and dismisses the dialog.
     */
    fun showUpdatePanel(updateban: CheckVersionResultBean) {
        var igronVersionNum = SpUtils.getInstance().get("igronVersionNum", "") as String
        if (TextUtils.equals(updateban.versionCode, igronVersionNum)) return
        val dialog = IAlertDialog(this, IAlertDialog.LayoutStyle.THEME_WHITE_TITLE, Gravity.CENTER)
        dialog.setTitle("更新提示")
        dialog.setMessage(updateban.updateMessage)
        dialog.setPositiveMsg("去更新")
        dialog.setPositiveOnClickListener(DialogInterface.OnClickListener { di, i ->
            downLoadApk(updateban)
        })
        dialog.setNegativeMsg("忽略更新")
        dialog.setNegativeOnClickListener(DialogInterface.OnClickListener { di, i ->
            SpUtils.getInstance().put("igronVersionNum", updateban.versionCode)
            di.dismiss()
        })

        dialog.show()
    }

    var dowloadPanelDialog: IAlertDialog? = null
    /**
     * Sets only a positive button, which starts the download; unlike showUpdatePanel, it offers no
     * ignore option and does not check the stored ignored version.
     */
    fun showStrongUpdatePanel(updateban: CheckVersionResultBean) {
        val dialog = IAlertDialog(this, IAlertDialog.LayoutStyle.UPDATE_STRONG, Gravity.CENTER)
        dialog.setTitle("更新提示")
        dialog.setMessage(updateban.updateMessage)
        dialog.setPositiveMsg("去更新")
        dialog.setPositiveOnClickListener(DialogInterface.OnClickListener { di, i ->
            downLoadApk(updateban)
        })
        dialog.show()
    }

    /**
     * Creates the cache directory if needed, then shows a progress dialog and keeps it in the
     * field. The progress bar uses a 0 to 10000 scale for finer steps. On success the dialog
     * closes and installation starts; on error only the text changes and the dialog stays open.
     */
    private fun downLoadApk(updateban: CheckVersionResultBean) {
        val cacheDir = File(Constants.IMAGE_CACHE_DIR)
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        dowloadPanelDialog = IAlertDialog(this, IAlertDialog.LayoutStyle.DOWNLOAD_PANLE, Gravity.CENTER)
        val tvRoadName = dowloadPanelDialog?.findViewById<TextView>(R.id.download_progress_text)
        val progressBar = dowloadPanelDialog?.findViewById<ProgressBar>(R.id.download_progress)
        progressBar?.max = 10000
        dowloadPanelDialog?.show()
        OkGo.get<File>(updateban.url)
                .tag(this)
                .execute(object : FileCallback(Constants.IMAGE_CACHE_DIR, "hjcuser.apk") {
                    override fun onSuccess(response: com.lzy.okgo.model.Response<File>) {
                        tvRoadName?.text = "下载完成"
                        dowloadPanelDialog?.dismiss()
                        installApk(response.body().path)
                    }

                    override fun onStart(request: com.lzy.okgo.request.base.Request<File, out com.lzy.okgo.request.base.Request<Any?, com.lzy.okgo.request.base.Request<*, *>>>?) {
                    }

                    override fun onError(response: com.lzy.okgo.model.Response<File>) {
                        tvRoadName?.text = "下载出错."
                    }

                    override fun downloadProgress(progress: Progress?) {
                        // The fraction runs from 0 to 1 and is scaled to the bar's maximum: 0.4567
                        // becomes 4567.
                        progressBar?.progress = (10000 * progress!!.fraction).toInt()
                    }
                })
    }

    fun installApk(apkpath: String) {
        var file = File(apkpath)
        if (!file.exists())
            return
        if (!isSignedLikeThisApp(file.path))
            return
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive")
        startActivity(intent)
    }

    /**
     * Returns false when the archive can't be parsed, when either signature array is null, when
     * the archive has no signatures, or when its package name differs from this app's. Otherwise
     * it compares the signatures as sets, so order does not matter. Example: archive {A} against
     * installed {A} passes, while {A, B} against {A} fails.
     */
    private fun isSignedLikeThisApp(apkpath: String): Boolean {
        val archiveInfo = packageManager.getPackageArchiveInfo(apkpath, PackageManager.GET_SIGNATURES) ?: return false
        val installedInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        val archiveSignatures = archiveInfo.signatures ?: return false
        val installedSignatures = installedInfo.signatures ?: return false
        if (archiveSignatures.isEmpty() || archiveInfo.packageName != packageName) return false
        return archiveSignatures.toSet() == installedSignatures.toSet()
    }
}
