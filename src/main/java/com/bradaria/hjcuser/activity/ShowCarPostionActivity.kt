/*
 * Shows one order on a map with start and end markers, a live car marker and driving routes, plus
 * the remaining driving distance from the user's position. After the map loads, a RouteSearch is
 * created and the order is fetched. On success the markers are drawn, a driving leg from the
 * user's location is requested and the distance is calculated. For type 0 the station list is also
 * fetched and a route through every station is requested, and the car position is polled every two
 * seconds. Location fixes update aMapLocation and retry the leg and distance. Both route requests
 * share one listener, which tells them apart by comparing the result's query with queryLine and
 * queryToStartLine.
 */
package com.bradaria.hjcuser.activity

import android.os.Bundle
import android.view.View
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DistanceResult
import com.amap.api.services.route.DistanceSearch
import com.amap.api.services.route.DrivePath
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.amap.api.services.core.AMapException
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.CarPostionResultBean
import com.bradaria.hjcuser.bean.OrderInfoDataBean
import com.bradaria.hjcuser.bean.OrderInfoDataResultBean
import com.bradaria.hjcuser.bean.StationListResultBean
import com.bradaria.hjcuser.utils.AMapUtil
import com.bradaria.hjcuser.utils.DrivingRouteOverlay
import com.bradaria.hjcuser.utils.ToStartDrivingRouteOverlay
import com.ralrarel.base.BaseParamMap
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.callbck.JsonCallbackNoBindContext
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.OkLogger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 *   显示车辆位置
 * */
class ShowCarPostionActivity : BaseMapActivity(), RouteSearch.OnRouteSearchListener {

    /**
     * Read from the intent extra in initView and sent as the key of the order_info request.
     */
    var user_order_id: String = ""

    /**
     * 当前定位
     * */
    var aMapLocation: AMapLocation? = null

    //    订单信息
    var orderBean: OrderInfoDataBean? = null
    //    起点标志
    var startMarker: Marker? = null
    //    终点标志
    var endMarker: Marker? = null

    /**
     * 线路规划
     * 根据订单 type来判断  =0 有中途   否者 没有 也就是直接计算出到终点的路线
     * */
    lateinit var stationInfoList: ArrayList<StationListResultBean.StationListBean>

    /**
     * 路线规划对象
     * */
    var mRouteSearch: RouteSearch? = null

    /**
     * 路线查询管理参数对象
     * */
    var queryLine: RouteSearch.DriveRouteQuery? = null
    /**
     * Query for the leg from the user's location to a marker; it stays null until that leg is
     * first requested, and onLocatioFinish treats null as "not yet requested".
     */
    var queryToStartLine: RouteSearch.DriveRouteQuery? = null

    /**
     * 路线规划
     * */
    var drivingRouteOverlay: DrivingRouteOverlay? = null
    /**
     * Replaced on every leg result; the previous overlay is removed from the map before the new
     * one is added.
     */
    var toStartDrivingRouteOverlay: ToStartDrivingRouteOverlay? = null


    /**
     * 规划路线点
     * */
    var throughPointList: ArrayList<LatLonPoint> = arrayListOf()

    /**
     * 计算距离
     * */
    var distanceSearch: DistanceSearch? = null

    /**
     * 刷新
     * */
    var rotateAnimation: RotateAnimation? = null

    /**
     * 也就是路线对象 和 地图上的路线
     * */
    var driverOverlayList: ArrayList<DrivingRouteOverlay> = arrayListOf()

    /**
     * The RouteSearch and its listener must exist before getOrderInfo, because the order's success
     * path ends in calculateDriveRouteAsyn through mRouteSearch!!.
     */
    override fun onMapLoadFinish() {
        mRouteSearch = RouteSearch(this)
        mRouteSearch!!.setRouteSearchListener(this)
        getOrderInfo()
    }


    /**
     * alwaysLocation is assigned before super.initView runs.
     */
    override fun initView(savedInstanceState: Bundle?) {
        alwaysLocation = true
        super.initView(savedInstanceState)
        setTitleWithBack("查看地图")
        user_order_id = intent.getStringExtra("user_order_id")
        findViewById<LinearLayout>(R.id.showcar_bottom_layout).visibility = View.VISIBLE
        distanceSearch = DistanceSearch(this)
        startLocation()
        // Mode 1 is relative-to-self, so the 0.5f pivots spin the refresh icon about its centre
        // from 0 to 359 degrees in 500 ms; repeatCount 1 plays it twice, and fillAfter keeps the
        // final angle.
        rotateAnimation = RotateAnimation(0F, 359F, 1, 0.5f, 1, 0.5f)
        rotateAnimation!!.duration = 500
        rotateAnimation!!.repeatCount = 1
        rotateAnimation!!.fillAfter = true

    }

    /**
     * 根据user_order_id 来获取订单信息
     * */
    private fun getOrderInfo() {
        val params: HashMap<String, String> = hashMapOf()
        params["user_order_id"] = "$user_order_id"
        postData("/myorder/order_info", params, object : DialogCallback<ResponseBean<OrderInfoDataResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<OrderInfoDataResultBean>>) {
                orderBean = response.body().data.data
                // The markers, routes and car polling all start only once the order is loaded,
                // since getCarinfo and the drawing methods dereference orderBean with !!.
                if (orderBean != null) {
                    initOrderView()
                    initCarInfo()
                } else {
                    ToastUtils.showToast("获取订单信息异常，请重试!")
                }
            }
        })
    }

    /**
     * 计算剩余路上的距离
     */
    fun reckonDistanceInfo() {
        // 定位或订单信息尚未就绪时无法计算
        if (aMapLocation == null || orderBean == null) {
            // Returns silently; onLocatioFinish calls this again after every fix, and
            // drawStartAndEndMarker calls it once the markers exist.
            return
        }
        val query = DistanceSearch.DistanceQuery()
        query.setOrigins(arrayListOf(LatLonPoint(aMapLocation!!.latitude, aMapLocation!!.longitude)))
        // Status 1 measures to the start marker and status 2 to the end marker; any other status
        // leaves the destination unset.
        if (orderBean!!.status == 1) {
            query.setDestination(LatLonPoint(startMarker!!.position.latitude, startMarker!!.position.longitude))
        }
        if (orderBean!!.status == 2) {
            query.setDestination(LatLonPoint(endMarker!!.position.latitude, endMarker!!.position.longitude))
        }
        query.setType(DistanceSearch.TYPE_DRIVING_DISTANCE)
        distanceSearch!!.calculateRouteDistanceAsyn(query)
        // Each call registers a new listener object that replaces the previous one.
        distanceSearch!!.setDistanceSearchListener(object : DistanceSearch.OnDistanceSearchListener {
            override fun onDistanceSearched(distanceResult: DistanceResult?, errorCode: Int) {
                if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
                    var distance = 0f
                    val results = distanceResult!!.distanceResults
                    // Adds up every returned distance in metres; for example, 1234.7 becomes 1234
                    // after toInt before it is formatted by getFriendlyLength.
                    for (item in results) {
                        distance += item.distance
                    }
                    if (orderBean!!.status == 1) {
                        findViewById<TextView>(R.id.tv_showcar_distance_left).text = "我的位置距离起点还有"
                    }
                    if (orderBean!!.status == 2) {
                        findViewById<TextView>(R.id.tv_showcar_distance_left).text = "我的位置距离终点还有"
                    }
                    findViewById<TextView>(R.id.tv_showcar_distance).text = AMapUtil.getFriendlyLength(distance.toInt())
                } else {
                    // On any error code the label shows the failure text and the distance text is
                    // cleared.
                    findViewById<TextView>(R.id.tv_showcar_distance_left).text = "计算距离失败，请检查网络"
                    findViewById<TextView>(R.id.tv_showcar_distance).text = ""
                }
            }
        })
    }

    /**
     * 绘制起点和终点标志
     * */
    fun drawStartAndEndMarker() {
        //            首先绘制起点和终点的Maker
        val startLatlot = LatLng(orderBean!!.start_lat.toDouble(), orderBean!!.start_lon.toDouble())
        // Both markers are kept in fields because reckonDistanceInfo and onLocatioFinish read
        // their positions later.
        startMarker = getMap()!!.addMarker(MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_start)).position(startLatlot))
        val endLatlot = LatLng(orderBean!!.end_lat.toDouble(), orderBean!!.end_lon.toDouble())
        endMarker = getMap()!!.addMarker(MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_end)).position(endLatlot))
        // Both calls need a location fix; without one they do nothing, and onLocatioFinish repeats
        // them once a fix arrives.
        drawToMarkerLine(startLatlot, endLatlot)
        reckonDistanceInfo()
    }


    /**
     *
     * 如果 status ==  1 画到起点的  2 画到终点的
     * */
    fun drawToMarkerLine(startLatLon: LatLng, endLatLon: LatLng) {
        // Status 1 routes to the start point and status 2 to the end point; both go through
        // requestDrawToStartPolyline.
        if (orderBean!!.status == 1) {
            requestDrawToStartPolyline(startLatLon)
        }
        if (orderBean!!.status == 2) {
            requestDrawToStartPolyline(endLatLon)
        }
    }

    /**
     * 根据订单的信息来绘制页面
     * */
    private fun initOrderView() {
        // Type 1 shows only the two markers and the leg, type 0 also fetches the station route,
        // and any other type draws nothing.
        when (orderBean!!.type) {
            1 -> {
//                  显示路线 起点终点
                drawStartAndEndMarker()
            }
            0 -> {
//                    显示路线 起点终点  中间站点
                drawStartAndEndMarker()
                getStationList()
            }
        }
    }

    /**
     * 获取站点并显示路线
     * */
    private fun getStationList() {
        val data = HashMap<String, String>()
        data.put("route_id", orderBean!!.route_id.toString())
        postData("/index/route_station", data, object : DialogCallback<ResponseBean<StationListResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<StationListResultBean>>) {
                // stationInfoList is lateinit and assigned only here; drawLine reads it, which is
                // sound only because queryLine is issued after this assignment.
                stationInfoList = response.body().data.data
                if (stationInfoList != null && stationInfoList.size > 0) {
                    requestRouteSearchLine()
                }
            }
        })

    }

    /**
     *
     * 绘制 点和点的 路线
     * */
    fun requestRouteSearchLine() {
        // The first station is the origin and the last is the destination; every station,
        // including those two, is also passed as a waypoint.
        if (stationInfoList.size > 0) {

            val start = LatLonPoint(stationInfoList[0].lat.toDouble(), stationInfoList[0].lon.toDouble())
            val end = LatLonPoint(stationInfoList.last().lat.toDouble(), stationInfoList.last().lon.toDouble())


            val fromAndTo = RouteSearch.FromAndTo(start, end)

//                  避免重复
            throughPointList.clear()
            stationInfoList.forEach {
                throughPointList.add(LatLonPoint(it.lat.toDouble(), it.lon.toDouble()))
            }
            // Default single-route driving strategy, with no avoid areas (null) and an empty
            // avoid-road value.
            queryLine = RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DRIVING_SINGLE_DEFAULT, throughPointList, null, "")
            mRouteSearch!!.calculateDriveRouteAsyn(queryLine)
        }
    }


    /**
     * 请求到达起点的路线  or 到达终点的路线
     * */
    fun requestDrawToStartPolyline(markerPosition: LatLng) {
        // Before the first location fix no leg is requested; the first fix after the markers
        // exist requests it.
        if (aMapLocation != null) {
            val start = LatLonPoint(aMapLocation!!.latitude, aMapLocation!!.longitude)
            val end = LatLonPoint(markerPosition.latitude, markerPosition.longitude)
            val fromAndTo = RouteSearch.FromAndTo(start, end)
            // Storing the query makes queryToStartLine non-null, so onLocatioFinish does not
            // request the leg again, and lets onDriveRouteSearched recognise this result.
            queryToStartLine = RouteSearch.DriveRouteQuery(fromAndTo, 2, null, null, "")
            mRouteSearch!!.calculateDriveRouteAsyn(queryToStartLine)
        }
    }


    fun drawLine(result: DriveRouteResult) {
        // Only the first returned path is drawn.
        val path = result.paths[0] as DrivePath
        // The old station route is removed so only one is shown; driverOverlayList still keeps a
        // reference to every overlay ever created.
        drivingRouteOverlay?.removeFromMap()
        drivingRouteOverlay = DrivingRouteOverlay(this, getMap(), path, result.startPos,
                result.targetPos, throughPointList, stationInfoList
        )
        drivingRouteOverlay!!.removeFromMap()
        drivingRouteOverlay!!.addToMap()
        driverOverlayList.add(drivingRouteOverlay!!)
    }


    fun drawToPointLine(result: DriveRouteResult) {
        // Like drawLine but for the user's leg, drawn with its own overlay type and without
        // station points.
        val path = result.paths[0] as DrivePath
        toStartDrivingRouteOverlay?.removeFromMap()
        toStartDrivingRouteOverlay = ToStartDrivingRouteOverlay(this, getMap(), path
        )
        toStartDrivingRouteOverlay!!.removeFromMap()
        toStartDrivingRouteOverlay!!.addToMap()
    }


    /**
     * Each fix attaches the spin animation to the refresh icon, stores the location and updates
     * the leg and distance.
     */
    override fun onLocatioFinish(location: AMapLocation) {
        super.onLocatioFinish(location)
        aMapLocation = location
        findViewById<ImageView>(R.id.imag_refresh).animation = rotateAnimation
        if (aMapLocation != null) {
            // The camera centres on the user at zoom 18 only on the first fix; the refresh click
            // sets the flag again.
            if (firstLocation) {
                cameraLookAtPosion(LatLng(location.latitude, location.longitude), 18f)
                firstLocation = false
            }
            // Covers a first fix that arrives after the markers were drawn; once queryToStartLine
            // is set, later fixes only recompute the distance and do not redraw the leg.
            if (queryToStartLine == null && startMarker != null && endMarker != null) {
                drawToMarkerLine(startMarker!!.position, endMarker!!.position)
            }
            reckonDistanceInfo()
        }
    }


    /**
     * True until the camera has been centred on a fix; reset by the refresh button.
     */
    var firstLocation = true


    /**
     * Placeholder until initCarInfo replaces it with a marker that is actually on the map.
     */
    var carMarker: Marker = Marker(null)

    private fun initCarInfo() {
        // zIndex 20 draws the car above markers with a lower zIndex.
        carMarker = getMap()!!.addMarker(MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_car_marker)).zIndex(20F))
        carMarker.setObject("car")
        // The first tick comes after 2000 ms and then every 2000 ms, delivered on the main thread;
        // the subscription is handed to addDisposable.
        addDisposable(Observable.interval(2000, 2000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            getCarinfo()
        })
    }


    /**
     * 获取车辆数据
     * */
    private fun getCarinfo() {
        val stringMap = java.util.HashMap<String, String>()
        // The car lookup uses the order's order_id, not the user_order_id from the intent.
        stringMap["order_id"]=orderBean!!.order_id.toString()
        val baseParamMap = BaseParamMap()
        baseParamMap.putAll(stringMap)
        OkGo.post<ResponseBean<CarPostionResultBean>>("https://service.example//user//myorder/get_car").tag(this).isMultipart(true).params(baseParamMap).execute(object : JsonCallbackNoBindContext<ResponseBean<CarPostionResultBean>>() {
            override fun onSuccess(response: Response<ResponseBean<CarPostionResultBean>>) {
                val lat = response.body().data.data.lat
                // A missing or empty latitude or longitude leaves the car marker at its last
                // position.
                if (lat.isNullOrEmpty()) {
                    return
                }
                val lon = response.body().data.data.lon
                if (lon.isNullOrEmpty()) {
                    return
                }
                val latitude = response.body().data.data.lat.toDouble()
                val longitude = response.body().data.data.lon.toDouble()
                carMarker.position = LatLng(latitude, longitude)
                // The reported direction is used directly as the marker's rotation angle.
                carMarker.rotateAngle = response.body().data.data.direction.toFloat()

            }

            // Errors are ignored; the next two-second tick simply requests the position again.
            override fun onError(response: Response<ResponseBean<CarPostionResultBean>>) {
            }

        })

    }

    /**
     * 路线规划
     * */
    override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
        OkLogger.e("路线初始化完成---1---------")
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.paths != null) {
                if (result.paths.size > 0) {
                    // In Kotlin, == compares with equals; a result whose query matches neither
                    // stored query is dropped without a message.
                    if (result.driveQuery == queryLine) {
                        drawLine(result)
                    } else if (result.driveQuery == queryToStartLine) {
                        drawToPointLine(result)
                    }
                } else {
                    ToastUtils.showToast("规划线路失败");
                }
            } else {
                ToastUtils.showToast("规划线路失败");
            }
        } else {
            ToastUtils.showToast("规划线路失败");
        }
    }

    /**
     * Restarting location and resetting firstLocation makes the next fix recentre the camera and
     * refresh the distance.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.imag_refresh -> {
                stopLocation()
                firstLocation = true
                startLocation()
            }
        }
    }
    /**
     * Only driving routes are requested, so the bus, ride and walk callbacks are left empty.
     */
    override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {}
    override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {}
    override fun onWalkRouteSearched(result: WalkRouteResult?, rCode: Int) {}
}
