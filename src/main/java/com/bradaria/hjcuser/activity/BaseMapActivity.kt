/*
 * Shows an AMap map and obtains the device location for subclasses to build on. initView passes
 * the saved state to the map view and runs initMap. initMap sets up the map UI and location dot,
 * then creates and starts a location client that reports every 3 seconds. Each result reaches
 * onLocationChanged, which keeps the latest non-empty address, calls the onLocatioFinish hook, and
 * stops the client after the first success unless alwaysLocation is true. The lifecycle overrides
 * forward to the map view. The camera and start/stop helpers use !!, so they need initMap to have
 * run first.
 */
package com.bradaria.hjcuser.activity

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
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
import com.amap.api.maps.model.MyLocationStyle
import com.bradaria.hjcuser.R
import com.ralrarel.base.BaseActivity
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.utils.OkLogger
import kotlinx.android.synthetic.main.activity_basemap.*

/**
 * 高德地图显示与定位的基类
 */
abstract class BaseMapActivity : BaseActivity(), AMapLocationListener {
    // Holds the last non-empty address from a successful fix. It stays empty until one arrives,
    // and failed fixes or fixes with no address do not clear it.
    var myLocationAddress = ""
    // Checked after each successful fix: false stops the client after the first one, while true
    // leaves it reporting at the option's interval.
    var alwaysLocation = false  //是否持续定位  默认为否
    // Filled once from mapView in initMap. The camera and style helpers dereference it with !!, so
    // they must not run before initView.
    var aMap: AMap? = null
    // lateinit, assigned only inside the aMap == null branch of initMap, so reading it before
    // initMap throws.
    private lateinit var mUiSettings: UiSettings
    //声明AMapLocationClient类对象，定位发起端
    private var locationClient: AMapLocationClient? = null
    //声明mLocationOption对象，定位参数
    private var locationOption: AMapLocationClientOption? = null
    private var myLocationStyle: MyLocationStyle? = null
    // Border colour of the accuracy circle around the location dot. FILL_COLOR is the circle's
    // fill, and both are applied in setupLocationStyle.
    private val STROKE_COLOR = Color.argb(180, 3, 145, 255)
    private val FILL_COLOR = Color.argb(10, 0, 0, 180)

    override fun getLayoutId(): Int {
        return R.layout.activity_basemap
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The map view must receive onCreate before initMap reads its map.
        mapView.onCreate(savedInstanceState)

        initMap()

        // Clicks on the re-locate view are handled in onClick below.
        addOnClickListeners(R.id.tv_basemap_reLocation)
    }

    private fun initMap() {
        if (aMap == null) {
            aMap = mapView.map
            mUiSettings = aMap?.uiSettings!!    //实例化UiSettings类对象
        }
        //设置缩放比例
        mCameraUpdate = CameraUpdateFactory.zoomTo(10f)


        setupLocationStyle()
        aMap!!.uiSettings.isMyLocationButtonEnabled = false
        aMap!!.isMyLocationEnabled = true
        mUiSettings.isZoomControlsEnabled = false    //取消缩放按钮
        mUiSettings.isRotateGesturesEnabled = false  //不允许手势旋转
        mUiSettings.isTiltGesturesEnabled = false    //禁止改变俯仰角
        //地图加载完成后回调
        aMap!!.setOnMapLoadedListener(AMap.OnMapLoadedListener {
            onMapLoadFinish()
        })

        // The client must exist before startLocation, which dereferences it with !!.
        initLocation()
        startLocation()
    }

    // Every camera helper overwrites this before applying it, so it never carries state between
    // calls.
    lateinit var mCameraUpdate: CameraUpdate
    //视角变化
    fun cameraLookAtPosion(postion: LatLng, zoomloat: Float) {
        // Moves in two steps. First it zooms out one level from the current zoom over 500 ms (for
        // example 15 to 14), then it flies to postion at zoomloat over 1000 ms.
        mCameraUpdate = CameraUpdateFactory.zoomTo(aMap!!.cameraPosition.zoom - 1)
        aMap!!.animateCamera(mCameraUpdate, 500, object : AMap.CancelableCallback {
            override fun onFinish() {
                mCameraUpdate = CameraUpdateFactory.newCameraPosition(CameraPosition(postion, zoomloat, 0f, 0f))
                aMap!!.animateCamera(mCameraUpdate, 1000, null)
            }

            // If the zoom-out is interrupted, the second move never starts.
            override fun onCancel() {

            }
        })
    }

    //直接到达
    fun cameraFastLookAtPosion(postion: LatLng, zoomloat: Float) {
        // Jumps to the target with no animation, with bearing and tilt set to 0.
        mCameraUpdate = CameraUpdateFactory.newCameraPosition(CameraPosition(postion, zoomloat, 0f, 0f))
        aMap!!.moveCamera(mCameraUpdate)
    }

    /**
     * function:自定义系统定位小蓝点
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
        // 将自定义的 myLocationStyle 对象添加到地图上（定位类型 5）
        aMap!!.myLocationStyle = myLocationStyle!!.myLocationType(5)
        aMap!!.myLocationStyle = myLocationStyle
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v!!.id == R.id.tv_basemap_reLocation) {
            // Stopping before starting again makes the button begin a new request, even while
            // continuous locating is running.
            stopLocation()
            startLocation()
        }
    }

    open fun onMapLoadFinish() {
    }

    /******************************************高德地图定位*******************************************/
    /**
     * 初始化定位，传入上下文
     */
    private fun initLocation() {
        //初始化client
        locationClient = AMapLocationClient(getApplicationContext())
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
        // The options are re-applied on every start. This throws if initLocation has not run.
        locationClient!!.setLocationOption(locationOption)
        // 启动定位
        locationClient!!.startLocation()
    }

    /**
     * 地图定位监听  定位成功失败通过错误码区分。
     * @param location
     */
    override fun onLocationChanged(location: AMapLocation?) {
        // A null result only shows the toast; nothing is logged and the client is not stopped.
        if (null != location) {

            val sb = StringBuffer()
            //errCode等于0代表定位成功，其他的为定位失败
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
                // Keeps the earlier address when this fix has none.
                if (!TextUtils.isEmpty(location.address)) {
                    myLocationAddress = location.address
                }
                // The hook runs on every successful fix, before the client is stopped.
                onLocatioFinish(location)   //定位成功回调

                //不再需要重复定位
                if (!alwaysLocation) {
                    stopLocation()
                }
            } else {
                //定位失败
                ToastUtils.showToast("定位失败，请检查手机网络状况." + location.errorInfo)
                // A failure does not stop the client, so with the continuous option further
                // attempts keep arriving at the interval.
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

    // The default does nothing; override it to use a successful fix.
    open fun onLocatioFinish(location: AMapLocation) {

    }

    /**
     * 停止定位
     */
    fun stopLocation() {
        // 停止定位
        locationClient!!.stopLocation()
    }

    /**
     * 默认的定位参数
     */
    private fun getDefaultOption(): AMapLocationClientOption {
        val mOption = AMapLocationClientOption()
        mOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy   //设置高精度定位
        mOption.isGpsFirst = false                                                             //设置是否优先返回GPS定位结果
        mOption.httpTimeOut = 30000                                                           //设置网络请求超时时间
        // Sets 3000 ms between updates while isOnceLocation stays false. One-shot behaviour comes
        // from onLocationChanged stopping the client, not from this option.
        mOption.interval = 3000                                                               //设置连续定位间隔
        mOption.isNeedAddress = true                                                          //设置是否需要显示地址信息
        mOption.isOnceLocation = false                                                        //设置是否单次定位
        mOption.isOnceLocationLatest = false                                                  //设置是否等待 WIFI 刷新，默认为 false。如果设置为 true ，会自动变为单次定位，持续定位时不要使用
        // The protocol is set on the class, not on mOption, so it is not part of the returned
        // option.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP)       //设置定位协议类型
        mOption.isSensorEnable = false                                                        //设置是否使用传感器
        mOption.isWifiScan = true                                                             //设置是否开启 WIFI 扫描。如果设置为 false 时同时会停止定位
        mOption.isLocationCacheEnable = true                                                  //设置是否使用缓存定位
        mOption.geoLanguage = AMapLocationClientOption.GeoLanguage.DEFAULT                                          //设置逆地理信息的语言
        mOption.locationPurpose = AMapLocationClientOption.AMapLocationPurpose.Transport
        return mOption
    }

    /*************************************************************************************************/

    /**
     * 方法必须重写
     */
    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    /**
     * 方法必须重写
     */
    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    /**
     * 方法必须重写
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    /**
     * 方法必须重写
     */
    override fun onDestroy() {
        super.onDestroy()
        // The ?. calls do nothing if the client was never created.
        locationClient?.stopLocation()
        locationClient?.onDestroy()
        mapView.onDestroy()
    }

    // Returns the same value as the aMap property, which is null before initMap runs.
    fun getMap(): AMap? {
        return aMap
    }

    override fun getNetWorkData() {
    }

}
