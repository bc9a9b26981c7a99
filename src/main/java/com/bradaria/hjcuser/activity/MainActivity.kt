/*
 * Runs the main map screen of the ride-booking flow. It swaps the bottom fragment between line and
 * airport rides in each direction, shows order-confirmation panels, and connects the AMap map to
 * geocoding, route and POI searches. When the map reports it has loaded, onMapLoadFinish registers
 * this activity as marker, info-window and camera listener and creates the GeocodeSearch and
 * RouteSearch objects, so reverse geocoding and route searches can only run after that. Map and
 * search callbacks do little themselves: they wrap results in EventBus events for subscribers. The
 * direction flags and marker maps are public state that is reset whenever the ride type or
 * direction changes.
 */
package com.bradaria.hjcuser.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.amap.api.services.core.AMapException
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.PopCouponBean
import com.bradaria.hjcuser.bean.PopCouponResultBean
import com.bradaria.hjcuser.bean.StationListResultBean
import com.bradaria.hjcuser.event.CameraChangeFinishEvent
import com.bradaria.hjcuser.event.CameraChangeFlyingEvent
import com.bradaria.hjcuser.event.MapLoadFinishEvent
import com.bradaria.hjcuser.event.OnDriveRouteResultEvent
import com.bradaria.hjcuser.event.OnMarkerClickEvent
import com.bradaria.hjcuser.event.POISearchListEvent
import com.bradaria.hjcuser.event.PaySuccessEvent
import com.bradaria.hjcuser.event.RegeoResultEvent
import com.bradaria.hjcuser.fragments.AriChaoYangFragment
import com.bradaria.hjcuser.fragments.AriJiChangFragment
import com.bradaria.hjcuser.fragments.ConfirmAirOrderFragment
import com.bradaria.hjcuser.fragments.ConfirmLineOrderFragment
import com.bradaria.hjcuser.fragments.LineChangChunFragment
import com.bradaria.hjcuser.fragments.LineChaoYangFragment
import com.bradaria.hjcuser.fragments.ShowCouponFragment
import com.bradaria.hjcuser.utils.IAlertDialog
import com.ralrarel.UserUtils
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.SpUtils
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.OkLogger
import com.tbruyelle.rxpermissions2.RxPermissions

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Every AMap search, marker and camera callback of this screen arrives here, because the class
 * implements all those listener interfaces itself.
 */
class MainActivity : MainBaseActivity(), View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener, RouteSearch.OnRouteSearchListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, PoiSearch.OnPoiSearchListener,AMap.OnCameraChangeListener {

    /**
     * Built lazily by requestPerFailed and reused on later calls, so the failure message is set up
     * only once per activity instance.
     */
    internal var dialog: IAlertDialog? = null
    private var geocoderSearch: GeocodeSearch? = null

    /**
     * Relabels the right title text as a cancel action and routes its clicks to onClick. It clears
     * fragmentList before chooseFragment(0), so the first line-ride fragment starts from an empty
     * list. It then fetches coupon info, and offers the permission prompt only to logged-in users.
     */
    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val tv = findViewById<TextView>(R.id.right_text)
        tv.text = "取消"
        addOnClickListeners(R.id.right_text)
        fragmentList.clear()
        chooseFragment(0)
        checkCoupon()
        if(UserUtils.isLogin()){
            requestDialog()
        }
    }

    /*********************************************   定位权限  */
    private fun requestPermissions() {
        // Converted to seconds so it can be compared with lastime, which is an epoch value in
        // seconds.
        val currenttime = System.currentTimeMillis() / 1000
        //最晚截止时间（北京时间：2023/05/10 18:00:00）
        val lastime = 1683712800
        // A user who denied before (perfail == 1) is not asked again until the cutoff has passed.
        // With perfail unset (default 0), or after the cutoff, the request runs on every call.
        if (SpUtils.getInstance().get("perfail", 0) == 1 && currenttime < lastime)
            return
        // RxPermissions emits one combined boolean, true only when all four permissions are
        // granted. Any denial stores perfail = 1, and a later full grant does not reset it.
        RxPermissions(this)
                .request(Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)// 申请定位和存储权限
                .subscribe { aBoolean ->
                    if (!aBoolean)
                        SpUtils.getInstance().put("perfail", 1)
                }
    }

    /**
     * 权限请求因为用户点击或者手机权限问题导致失败
     */
    private fun requestPerFailed() {
        // Only the first call builds and configures the dialog; later calls reshow the same
        // instance.
        if (dialog == null) {
            dialog = IAlertDialog(this, IAlertDialog.LayoutStyle.THEME_WHITE_TITLE_SINGLEBUTTON, Gravity.CENTER)
            dialog!!.setMessage(resources.getString(R.string.app_name) + "需要定位和存储权限获取您的位置，否则无法正常使用，请到设置开启权限允许")
            dialog!!.setPositiveMsg("确定")
        }
        dialog!!.show()
    }

    /**
     * 是否弹出弹窗权限
     */
    private fun requestDialog() {
        // A fresh local dialog on each call that leaves the dialog field untouched. Only tapping
        // its positive button starts the system permission request.
        val dialog = IAlertDialog(this, IAlertDialog.LayoutStyle.THEME_WHITE_TITLE_SINGLEBUTTON, Gravity.CENTER)
        dialog.setMessage(resources.getString(R.string.app_name) + "需要定位和存储权限获取您的位置,辅助获取最近的上车位置")
        dialog.setPositiveMsg("确定")
        dialog.setPositiveOnClickListener(DialogInterface.OnClickListener { _, _ -> requestPermissions() })
        dialog.show()
    }


    /*********************************************  显示不同类型的拼车  */
    override fun changePinCheType(currType: Int) {
        // Both ride types reset both direction flags to 1 and clear both marker maps. Type 0 then
        // shows fragment 0 and type 1 shows fragment 2; any other value changes nothing.
        when (currType) {
            0 -> {
                pincheDirection = 1
                pincheMarkers!!.clear()
                airprotDirection = 1
                airprotMarkers!!.clear()
                chooseFragment(0)
            }
            1 -> {
                pincheDirection = 1
                pincheMarkers!!.clear()
                airprotDirection = 1
                airprotMarkers!!.clear()
                chooseFragment(2)
            }
        }

    }

    /**
     * 显示不同的fragment
     *
     * @param i
     */
    fun chooseFragment(i: Int) {
        // fragmentIndex is recorded even for values outside 0..3, which show no fragment.
        fragmentIndex = i
        when (i) {
            0 -> showFragment(LineChaoYangFragment.newInstance())
            1 -> showFragment(LineChangChunFragment.newInstance())
            2 -> showFragment(AriChaoYangFragment.newInstance())
            3 -> showFragment(AriJiChangFragment.newInstance())
        }
    }

    /*********************************************  切换fragment  */
    var pincheDirection = 1
    /**
     * pincheDirection 1 pairs with fragment 0 and arrival-time labels in station info windows; 0
     * pairs with fragment 1 and departure-time labels. pincheMarkers is cleared on every type or
     * direction change.
     */
    var pincheMarkers = HashMap<String, Marker>()

    /**
     * Toggles between 1 (fragment 0) and 0 (fragment 1). Any other value only clears the markers
     * and keeps the current fragment.
     */
    fun changePincheDirection() {
        pincheMarkers!!.clear()
        if (pincheDirection == 1) {
            pincheDirection = 0
            chooseFragment(1)
        } else if (pincheDirection == 0) {
            pincheDirection = 1
            chooseFragment(0)
        }
    }

    /**
     * Same scheme for airport rides: airprotDirection 1 pairs with fragment 2, and 0 pairs with
     * fragment 3.
     */
    var airprotDirection = 1
    var airprotMarkers = HashMap<String, Marker>()

    /**
     * Example: with airprotDirection at 1, the markers are cleared, the flag becomes 0 and
     * fragment 3 is shown; a second call returns to 1 and fragment 2.
     */
    fun changeAirPortDirection() {
        airprotMarkers!!.clear()
        if (airprotDirection == 1) {
            airprotDirection = 0
            chooseFragment(3)
        } else if (airprotDirection == 0) {
            airprotDirection = 1
            chooseFragment(2)
        }
    }

    /**
     * 显示订单确认ui
     */
    fun showLineOrderUI() {
        // Hides the bottom panel, call-car layout, police and location buttons, and shows the
        // confirm layout with the cancel text; cancelOrder undoes this. The replace is added to
        // the back stack, so Back pops the confirmation fragment.
        findViewById<View>(R.id.confim_order_layout).visibility = View.VISIBLE
        findViewById<View>(R.id.main_bottom_panel).visibility = View.GONE
        findViewById<View>(R.id.main_callcar_layout).visibility = View.GONE
        findViewById<View>(R.id.main_call_police).visibility = View.GONE
        findViewById<View>(R.id.main_location_button).visibility = View.GONE
        findViewById<TextView>(R.id.right_text).visibility = View.VISIBLE
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.bottom_fragment_frame, ConfirmLineOrderFragment.newInstance()).addToBackStack(null)
        transaction.commit()
    }

    /**
     * 显示机场订单确认ui
     */
    fun showAirOrderUI() {
        // Same view switch as showLineOrderUI; the only difference is that ConfirmAirOrderFragment
        // goes into bottom_fragment_frame.
        findViewById<View>(R.id.confim_order_layout).visibility = View.VISIBLE
        findViewById<View>(R.id.main_bottom_panel).visibility = View.GONE
        findViewById<View>(R.id.main_callcar_layout).visibility = View.GONE
        findViewById<View>(R.id.main_call_police).visibility = View.GONE
        findViewById<View>(R.id.main_location_button).visibility = View.GONE
        findViewById<TextView>(R.id.right_text).visibility = View.VISIBLE
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.bottom_fragment_frame, ConfirmAirOrderFragment.newInstance()).addToBackStack(null)
        transaction.commit()
    }

    /*****************************************************************************************************************   地图加载完成加载定位图层 */
    var mapLoad = false
    /**
     * geocoderSearch and mRouteSearch are created only here and are dereferenced with !!
     * elsewhere, so searches must wait for this call. The event is posted sticky, so subscribers
     * that register later still receive it. mapLoad is set to true only here.
     */
    override fun onMapLoadFinish() {
        mapLoad = true
        OkLogger.e("地图加载完成--------------")
        aMap!!.setOnMarkerClickListener(this)
        aMap!!.setInfoWindowAdapter(this)
        aMap!!.setOnCameraChangeListener(this)
        geocoderSearch = GeocodeSearch(this)
        geocoderSearch!!.setOnGeocodeSearchListener(this)//地址解析
        mRouteSearch = RouteSearch(this)
        mRouteSearch!!.setRouteSearchListener(this)//路径规划
        EventBus.getDefault().postSticky(MapLoadFinishEvent())
    }


    /**
     * Returns null; station windows are built entirely by getInfoWindow.
     */
    override fun getInfoContents(p0: Marker?): View? {
        return null
    }

    /**
     * Moves the camera in two stages. It first zooms out one level from the current zoom over 500
     * ms, then in onFinish flies to the target over 1000 ms with no tilt or bearing. Example: at
     * zoom 15 with target zoom 17, the camera goes to 14 and then to 17 at postion. If the first
     * animation is cancelled, the second never starts.
     */
    fun cameraLookAtPosion(postion: LatLng, zoomloat: Float) {
        val currentZoom = aMap!!.cameraPosition.zoom
        val cameraUpdate = CameraUpdateFactory.zoomTo(currentZoom - 1.0f)
        mCameraUpdate = cameraUpdate
        aMap!!.animateCamera(mCameraUpdate, 500, object : AMap.CancelableCallback {
            override fun onFinish() {
                val cameraUpdate = CameraUpdateFactory.newCameraPosition(CameraPosition(postion, zoomloat, 0f, 0f))
                mCameraUpdate = cameraUpdate
                aMap!!.animateCamera(mCameraUpdate, 1000, null)
            }

            override fun onCancel() {}
        })
    }

    /**
     * 控制相机飞到某一视角
     * @param postion latlon
     * @param zoomloat 层级
     */
    fun cameraFastLookAtPosion(postion: LatLng, zoomloat: Float,delay:Long) {
        // A single animation straight to the target; delay is passed as the animation duration in
        // milliseconds.
        val cameraUpdate = CameraUpdateFactory.newCameraPosition(CameraPosition(postion, zoomloat, 0f, 0f))
        mCameraUpdate = cameraUpdate
        aMap!!.animateCamera(mCameraUpdate, delay, null)
    }

    override fun onClick(v: View?) {
        // super.onClick runs first so the base class handles its own views; only right_text is
        // handled here.
        super.onClick(v)
        when (v!!.id) {
            R.id.right_text -> cancelOrder()
        }
    }

    fun cancelOrder() {
        // Empties and hides the confirmation layout, and shows the bottom panel, police and
        // location buttons again. main_callcar_layout stays hidden. The same reset runs after a
        // successful payment.
        findViewById<LinearLayout>(R.id.confim_order_layout).removeAllViews()
        findViewById<TextView>(R.id.right_text).visibility = View.GONE
        findViewById<View>(R.id.confim_order_layout).visibility = View.GONE
        findViewById<View>(R.id.main_bottom_panel).visibility = View.VISIBLE

        findViewById<View>(R.id.main_callcar_layout).visibility = View.GONE
        findViewById<View>(R.id.main_call_police).visibility = View.VISIBLE
        findViewById<View>(R.id.main_location_button).visibility = View.VISIBLE
    }

    /**
     * 显示站点信息
     * @param marker
     * @return
     */
    override fun getInfoWindow(marker: Marker?): View? {
        // Only markers whose attached object is a StationListBean get a custom window; any other
        // marker gets null.
        if (marker!!.`object` == null || !(marker.`object` is StationListResultBean.StationListBean))
            return null
        val data = marker.`object` as StationListResultBean.StationListBean
        val infoWindow = layoutInflater.inflate(R.layout.map_mark_infowindow, null)
        val tv = infoWindow.findViewById<TextView>(R.id.station_infowindow_name)
        tv.text = data.name
        val atv = infoWindow.findViewById<TextView>(R.id.station_infowindow_arrival_time)
        // start_time is used as a minute offset from now. Example: at 10:00 with start_time 25,
        // the time part of the label reads 10:25.
        val format = SimpleDateFormat("MM-dd HH:mm")
        val calendar = Calendar.getInstance(Locale.CHINA)
        calendar.time = Date()
        calendar.add(Calendar.MINUTE, data.start_time)
        // pincheDirection chooses the label: 1 gives arrival, 0 gives departure. Any other value
        // leaves the layout's own text in the view.
        if (pincheDirection == 1) {
            atv.text = "预计到达时间：" + format.format(calendar.time)
        }
        if (pincheDirection == 0) {
            atv.text = "预计发车时间：" + format.format(calendar.time)
        }
        return infoWindow
    }

    override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
        // Posted once when camera movement ends, while onCameraChange below posts repeatedly while
        // the camera is moving.
        EventBus.getDefault().post(CameraChangeFinishEvent(cameraPosition))
    }

    override fun onCameraChange(cameraPosition: CameraPosition?) {
        EventBus.getDefault().post(CameraChangeFlyingEvent(cameraPosition))
    }

    override fun onMarkerClick(marker: Marker?): Boolean {
        EventBus.getDefault().post(OnMarkerClickEvent(marker))
        // Returning false keeps the map's default marker-click handling in addition to the posted
        // event.
        return false
    }

    /**
     * 地理逆编码
     * @param postion
     * @param radius
     */
    fun getFromLocationAsynMy(postion: LatLonPoint, radius: Float) {
        // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        val query = RegeocodeQuery(postion, radius, GeocodeSearch.AMAP)
        // Asynchronous; the result arrives in onRegeocodeSearched. geocoderSearch is null until
        // onMapLoadFinish has run.
        geocoderSearch!!.getFromLocationAsyn(query) // 设置异步逆地理编码请求
    }

    /**
     * 逆地理编码结果
     * @param result
     * @param rCode
     */
    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
        // Only successful results become a RegeoResultEvent; on any other code nothing is posted,
        // so subscribers receive no error event.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            EventBus.getDefault().post(RegeoResultEvent(result))
        }
    }

    /**
     * 地理编码结果
     * @param result
     * @param rCode
     */
    override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
        OkLogger.e("-------------onGeocodeSearched")
    }


    /**
     * 驾车路线规划
     * @param driveRouteResult
     * @param errorCode
     */
    override fun onDriveRouteSearched(driveRouteResult: DriveRouteResult?, errorCode: Int) {
        OkLogger.e("路线初始化完成---1---------")
        // Non-success codes, null paths and an empty path list all end in the same toast. Only a
        // result with at least one path is posted as OnDriveRouteResultEvent.
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (driveRouteResult?.paths != null) {
                if (driveRouteResult!!.paths.size > 0) {
                    EventBus.getDefault().post(OnDriveRouteResultEvent(driveRouteResult!!))
                } else {
                    ToastUtils.showToast("规划线路失败")
                }
            } else {
                ToastUtils.showToast("规划线路失败")
            }
        } else {
            ToastUtils.showToast("规划线路失败")
        }
    }

    /**
     * 公交路线规划
     * @param busRouteResult
     * @param i
     */
    override fun onBusRouteSearched(busRouteResult: BusRouteResult?, i: Int) {
        OkLogger.e("路线初始化完成--2---------")
    }

    /**
     * 步行路线规划
     * @param walkRouteResult
     * @param i
     */
    override fun onWalkRouteSearched(walkRouteResult: WalkRouteResult?, i: Int) {

    }

    /**
     * 骑行路线规划
     * @param rideRouteResult
     * @param i
     */
    override fun onRideRouteSearched(rideRouteResult: RideRouteResult?, i: Int) {
        OkLogger.e("路线初始化完成---3--------")
    }

    /**
     * Null until onMapLoadFinish. Of its callbacks above, only driving results are forwarded.
     */
    var mRouteSearch: RouteSearch? = null

    fun doSearchQuery(keyWord: String) {
        // Searches the keyword with an empty category and the fixed city argument. It asks for at
        // most five items from page 1, and the result arrives in onPoiSearched.
        val query = PoiSearch.Query(keyWord, "", "220000")
        // keyWord表示搜索字符串，
        // CityCode表示POI搜索区域，可以是城市编码也可以是城市名称，空字符串表示全国搜索
        query.pageSize = 5// 设置每页最多返回多少条poiitem
        query.pageNum = 1//设置查询页码
        val poiSearch = PoiSearch(this, query)
        poiSearch.setOnPoiSearchListener(this)
        poiSearch.searchPOIAsyn()
    }

    /**
     * POI 信息查询回调方法
     */
    override fun onPoiItemSearched(poiItem: PoiItem?, i: Int) {

    }

    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {

            // Posts the first-page items as they are, which may be an empty list. A missing result
            // or query, or a non-success code, is only logged.
            if (result != null && result.query != null) {//搜索poi的结果
                val poiItems = result.pois // 取得第一页的poiitem数据
                EventBus.getDefault().post(POISearchListEvent(poiItems))
            } else {
                OkLogger.v("----------:22222")
            }
        } else {
            OkLogger.v("----------:33333")
        }
    }

    fun getMyLoactionAddress(): String {
        return myLocationAddress
    }

    override fun onResume() {
        OkLogger.e("----------------: onResume")
        // checkVersion runs on every resume, before the base onResume.
        checkVersion()
        super.onResume()
    }

    private fun checkCoupon() {
        val params = HashMap<String, Any>()
        // Posts an empty parameter map to the coupon-info path through postData, with a
        // DialogCallback bound to this activity.
        postData("/index/coupon_info", params, object : DialogCallback<ResponseBean<PopCouponResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<PopCouponResultBean>>) {
            }
        })
    }

    private fun popCoupon(popCouponBean: PopCouponBean?) {
        // The bean travels as a Serializable argument under the key couponBean; a null bean is
        // stored as null.
        val showCoupon = ShowCouponFragment()
        val bundle = Bundle()
        bundle.putSerializable("couponBean", popCouponBean)
        showCoupon.arguments = bundle
        //显示优惠券
        showCoupon.show(supportFragmentManager, "choosePayWasy")
    }

    /**
     * 支付订单成功
     *
     * @param paySuccessEvent
     */
    @Subscribe
    fun onEventMainThread(paySuccessEvent: PaySuccessEvent?) {
        // Resets the order views before opening the order list, so this screen shows the normal
        // bottom panel when the user comes back.
        cancelOrder()
        startActivity(Intent(this@MainActivity, MyOrderListActivity::class.java))
    }

}
