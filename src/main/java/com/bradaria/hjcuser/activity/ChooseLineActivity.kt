/*
 * Lets the user pick a boarding or alighting station on a map, from routes fetched from the
 * server. Loading starts in onMapLoadFinish, which chains three steps: fetch routes, fetch
 * stations for the current route, and request a driving route through those stations. All driving
 * results come back through onDriveRouteSearched, which checks the query to decide which overlay
 * to draw. A tapped station marker is replaced by one highlight marker, stationMaker, and for
 * boarding a drive from the last known location to it is also planned. The confirm button posts
 * that highlight marker through EventBus and closes the screen.
 */
package com.bradaria.hjcuser.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DrivePath
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.amap.api.services.core.AMapException
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.LineListResultBean
import com.bradaria.hjcuser.bean.LineResultBean
import com.bradaria.hjcuser.bean.StationListResultBean
import com.bradaria.hjcuser.bean.StationListResultBean.StationListBean
import com.bradaria.hjcuser.event.ChooseLineMarkerEvent
import com.bradaria.hjcuser.utils.DrivingRouteOverlay
import com.bradaria.hjcuser.utils.ToStartDrivingRouteOverlay
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.OkLogger
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * A single instance serves as route-search listener, marker-click listener, info-window adapter
 * and tab listener, so every callback reads and writes the same fields below.
 */
class ChooseLineActivity : BaseMapActivity(), RouteSearch.OnRouteSearchListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, com.flyco.tablayout.listener.OnTabSelectListener {
    // 是否是上车某某
    var isStart = false
    /**
     * Created in onMapLoadFinish, and both route requests dereference it with !!, so neither may
     * run before the map has loaded.
     */
    var mRouteSearch: RouteSearch? = null

    // 标记点
    var stationMaker: Marker? = null

    /**
     * Kept so onDriveRouteSearched can tell, by equals, that a result belongs to the station route
     * rather than to the drive to the station.
     */
    var queryLine: RouteSearch.DriveRouteQuery? = null

    /**
     * Query for the drive from the user's location to the tapped station, matched against results
     * the same way as queryLine.
     */
    var queryToStartLine: RouteSearch.DriveRouteQuery? = null

    /**
     * Filled by the getStationList callback, then read by requestRouteSearchLine, drawLine and,
     * through the overlay, the station markers.
     */
    lateinit var stationInfoList: java.util.ArrayList<StationListResultBean.StationListBean>

    /**
     * Built in the same order as lineList, so a tab position indexes lineList directly in
     * onTabSelect.
     */
    val mTabEntities: ArrayList<CustomTabEntity> = ArrayList<CustomTabEntity>()

    lateinit var lineList: ArrayList<LineResultBean>

    /**
     * Set to the first route when routes load and to the tapped route on tab selection; reading it
     * earlier throws, because it is lateinit.
     */
    lateinit var currentLine: LineResultBean

    /**
     * Stays null until the first location fix, and while null requestDrawToStartPolyline does
     * nothing.
     */
    var aMapLocation: AMapLocation? = null
    /**
     * Coordinates of every station, including the first and last, sent as waypoints and handed to
     * the route overlay.
     */
    var throughPointList = ArrayList<LatLonPoint>()

    /**
     * The extras decide the mode: isStart selects title, button text and route direction, and a
     * missing start_time extra throws because of the !! below.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        isStart = intent.getBooleanExtra("isStart", false)
        start_time = intent.getStringExtra("start_time")!!;
        findViewById<LinearLayout>(R.id.main_bottom_panel).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.main_bottom_panel).addView(layoutInflater.inflate(R.layout.main_choose_line_panel, null, false))
        addOnClickListeners(R.id.ariport_submit_text)
        findViewById<TextView>(R.id.linepanel_start_text).text = "长春市"
        if (isStart) {
            setTitleWithBack("选择起点")
            findViewById<TextView>(R.id.ariport_submit_text).text = "确认上车地点"
        } else {
            setTitleWithBack("选择终点")
            findViewById<TextView>(R.id.ariport_submit_text).text = "确认下车地点"
        }

        // Only the listener is set here; the tabs are filled once the route list arrives.
        findViewById<CommonTabLayout>(R.id.line_choose_layout).setOnTabSelectListener(this)

    }

    override fun onTabReselect(position: Int) {

    }

    /**
     * Switching tabs changes the current route and reloads its stations; getStationList clears the
     * old route and selection from the map first.
     */
    override fun onTabSelect(position: Int) {
        currentLine = lineList.get(position)
        getStationList()
    }

    /**
     * Left empty, because loading begins from onMapLoadFinish instead.
     */
    override fun getNetWorkData() {

    }

    /**
     * The stored fix is the origin of later drives to a station; the camera is centred on it at
     * zoom 16.
     */
    override fun onLocatioFinish(location: AMapLocation) {
        super.onLocatioFinish(location)
        aMapLocation = location
        cameraLookAtPosion(LatLng(location!!.latitude, location!!.longitude), 16F)
    }


    /**
     * Sends towards "0" when picking a boarding point and "1" for an alighting point. With three
     * routes returned, three tabs are made and the first route's stations load right away; an
     * empty list only shows a toast.
     */
    private fun getLineList_2() {
        val params = HashMap<String, String>()
        if (isStart) {
            params.put("towards", "0")
        } else {
            params.put("towards", "1")
        }
        postData("/index/route", params, object : DialogCallback<ResponseBean<LineListResultBean>>(this@ChooseLineActivity) {
            override fun onSuccess(response: Response<ResponseBean<LineListResultBean>>) {
                lineList = response!!.body().data.data
                mTabEntities!!.clear()
                if (lineList != null && lineList.size > 0) {
                    currentLine = lineList.get(0)
                    if (mTabEntities != null && mTabEntities.size > 0) {
                        mTabEntities!!.clear()
                    }
                    for (i in lineList.indices) {
                        mTabEntities.add(TabEntity(lineList.get(i).name, 0, 0))
                    }
                    findViewById<CommonTabLayout>(R.id.line_choose_layout).tabData = mTabEntities
                    getStationList()
                } else {
                    ToastUtils.showToast("没有找到线路")
                }
            }
        })
    }

    /**
     * Resets the panel to an empty station name and a gray button before the request. Because
     * clearMap nulls stationMaker, submitting now asks for a station again.
     */
    private fun getStationList() {
        clearMap()
        findViewById<TextView>(R.id.et_line_point_text).text = ""
        findViewById<LinearLayout>(R.id.ly_main_input_submit).background = resources.getDrawable(R.drawable.shape_botton_half_round_gray_bg)
        if (currentLine == null) {
            ToastUtils.showToast("线路获取失败!")
            return;
        }
        val params = HashMap<String, String>()
        params.put("route_id", currentLine.route_id.toString() + "")
        postData("/index/route_station", params, object : DialogCallback<ResponseBean<StationListResultBean>>(this@ChooseLineActivity) {
            override fun onSuccess(response: Response<ResponseBean<StationListResultBean>>) {
                stationInfoList = response!!.body().data.data
                if (stationInfoList != null && stationInfoList!!.size > 0) {
                    // Each station's display name is prefixed with its route name, e.g. route "L1"
                    // and station "East" give "L1-East".
                    for (stationInfo in stationInfoList!!) {
                        stationInfo.showname = currentLine.name + "-" + stationInfo.name
                    }
                    requestRouteSearchLine()
                } else ToastUtils.showToast("没有站点信息!")

            }
        })
    }

    /**
     * The first station is the origin and the last the destination, and every station is also a
     * waypoint in order. With four stations s0 to s3 that is s0 to s3 via s0, s1, s2, s3, in drive
     * mode 0. The result arrives asynchronously in onDriveRouteSearched.
     */
    fun requestRouteSearchLine() {
        if (stationInfoList != null && stationInfoList!!.size > 0) {
            var beginPoint = LatLonPoint(stationInfoList!![0].lat.toDouble(), stationInfoList!![0].lon.toDouble())
            val endPoint = LatLonPoint(stationInfoList!![stationInfoList!!.size - 1].lat.toDouble(), stationInfoList!![stationInfoList!!.size - 1].lon.toDouble())
            val fromAndTo = RouteSearch.FromAndTo(beginPoint, endPoint)

            throughPointList.clear()
            for (i in stationInfoList!!.indices) {
                throughPointList.add(LatLonPoint(stationInfoList!![i].lat.toDouble(), stationInfoList!![i].lon.toDouble()))
            }
            queryLine = RouteSearch.DriveRouteQuery(fromAndTo, 0, throughPointList, null, "")// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            mRouteSearch!!.calculateDriveRouteAsyn(queryLine)
        }
    }

    /**
     * The route search and map listeners are set up before getLineList_2, because that request's
     * callbacks end in calculateDriveRouteAsyn.
     */
    override fun onMapLoadFinish() {
        mRouteSearch = RouteSearch(this)
        mRouteSearch!!.setRouteSearchListener(this)
        aMap!!.setOnMarkerClickListener(this)
        aMap!!.setInfoWindowAdapter(this)
        getLineList_2()
    }

    override fun onRideRouteSearched(result: RideRouteResult?, rCode: Int) {
    }

    override fun onWalkRouteSearched(result: WalkRouteResult?, rCode: Int) {
    }

    /**
     * A non-success code, a null result or an empty path list shows a failure toast. A result
     * whose query matches neither stored query draws nothing, which covers an answer to an older
     * query after a newer one replaced it.
     */
    override fun onDriveRouteSearched(result: DriveRouteResult?, rCode: Int) {
        OkLogger.e("路线初始化完成---1---------")
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size > 0) {
                    if (result.driveQuery.equals(queryLine)) {
                        drawLine(result)
                    } else if (result.driveQuery.equals(queryToStartLine)) {
                        drawToStartLine(result);
                    }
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
     * The overlay for the station route, replaced on each drawLine call.
     */
    var drivingRouteOverlay: DrivingRouteOverlay? = null
    var toStartDrivingRouteOverlay: ToStartDrivingRouteOverlay? = null
    /**
     * Collects each station-route overlay drawn; clearMap empties it.
     */
    var driverOverlayList = ArrayList<DrivingRouteOverlay>()
    /**
     * Base departure time as "MM-dd HH:mm", to which each station's minute offset is added in
     * getInfoWindow.
     */
    var start_time: String=""
    /**
     * Only the first path is drawn. The old overlay comes off the map before the new one, built
     * with the stations and waypoints, is added, and the camera then fits the whole route.
     */
    fun drawLine(result: DriveRouteResult) {
        val drivePath: DrivePath = result.getPaths().get(0)
        if (drivingRouteOverlay != null) {
            drivingRouteOverlay!!.removeFromMap()
        }
        drivingRouteOverlay = DrivingRouteOverlay(
                this, aMap, drivePath,
                result.getStartPos(),
                result.getTargetPos(), throughPointList, stationInfoList)
        drivingRouteOverlay!!.removeFromMap()
        drivingRouteOverlay!!.addToMap()
        drivingRouteOverlay!!.zoomToSpan()
        driverOverlayList.add(drivingRouteOverlay!!)
    }

    /**
     * Plans, in drive mode 2 with no waypoints, a drive from the last location fix to the tapped
     * station; with no fix yet nothing is requested.
     */
    fun requestDrawToStartPolyline(markerPosition: LatLng) {
        if (aMapLocation != null) {
            val fromPoint = LatLonPoint(aMapLocation!!.latitude, aMapLocation!!.longitude)
            val toPoint = LatLonPoint(markerPosition.latitude, markerPosition.longitude)
            val fromAndTo = RouteSearch.FromAndTo(fromPoint, toPoint)
            queryToStartLine = RouteSearch.DriveRouteQuery(fromAndTo, 2, null, null, "")// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            mRouteSearch!!.calculateDriveRouteAsyn(queryToStartLine)
        }
    }

    /**
     * Draws the first path of the drive to the station in place of the previous one, without
     * moving the camera.
     */
    fun drawToStartLine(result: DriveRouteResult) {
        val drivePath: DrivePath = result.getPaths().get(0)
        if (toStartDrivingRouteOverlay != null) {
            toStartDrivingRouteOverlay!!.removeFromMap()
        }
        toStartDrivingRouteOverlay = ToStartDrivingRouteOverlay(
                this, aMap,
                drivePath)
        toStartDrivingRouteOverlay!!.removeFromMap()
        toStartDrivingRouteOverlay!!.addToMap()
    }

    override fun onBusRouteSearched(result: BusRouteResult?, rCode: Int) {
    }

    /**
     * Removes the previous highlight first, so at most one exists. Only markers carrying a
     * StationListBean are handled: the bean gets currentLine attached and is copied onto the new
     * highlight, which the submit event then carries. Returning false leaves the tap to the map's
     * default handling.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        if (stationMaker != null) {
            stationMaker!!.isVisible = false
            stationMaker!!.remove()
            stationMaker = null
        }
        if (marker != null && marker.`object` != null && marker.`object` is StationListBean) {
            val markerOptions = MarkerOptions().position(marker!!.getPosition())
                    .zIndex(10f)
            if (isStart) {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_start))
                requestDrawToStartPolyline(marker.position)
            } else {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_end))
            }
            stationMaker = aMap!!.addMarker(markerOptions)
            (marker.`object` as StationListBean).lineInfo = currentLine
            stationMaker!!.`object` = marker.`object`
            findViewById<TextView>(R.id.et_line_point_text).text = "" + (marker.`object` as StationListBean).name
            findViewById<LinearLayout>(R.id.ly_main_input_submit).background =
                    resources.getDrawable(R.drawable.btn_choose_line_blue)
        }
        return false
    }

    /**
     * Shows a window only for markers carrying a StationListBean. The shown time is start_time
     * plus the station's start_time in minutes; a base of 08:30 with an offset of 25 shows 08:55,
     * and the month and day roll over when the minutes pass midnight. Other markers get null here.
     */
    override fun getInfoWindow(marker: Marker?): View? {
        if (marker!!.`object` != null && marker!!.`object` is StationListBean) {
            val detailData = (marker!!.`object` as StationListBean)

            val infoWiondow = layoutInflater.inflate(
                    R.layout.map_mark_infowindow, null)
            infoWiondow.findViewById<TextView>(R.id.station_infowindow_name).setText(detailData!!.name)

            val longTextView = infoWiondow.findViewById<TextView>(R.id.station_infowindow_arrival_time)

            val sdf = SimpleDateFormat("MM-dd HH:mm")
            val calendar = Calendar.getInstance(Locale.CHINA)
            calendar.time = sdf.parse(start_time)
            calendar.add(Calendar.MINUTE, detailData.start_time)
            if (isStart) {
                longTextView.text = "预计发车时间：" + sdf.format(calendar.time)
            } else {
                longTextView.text = "预计到达时间：" + sdf.format(calendar.time)
            }
            return infoWiondow
        }
        return null

    }

    override fun getInfoContents(marker: Marker?): View? {
        return null
    }

    /**
     * Submitting requires a highlighted station. The event carries the highlight marker, whose
     * object holds the station and its route, and the screen then closes.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        // 选择地址提交
        if (v!!.id == R.id.ariport_submit_text) {
            if (stationMaker == null) {
                ToastUtils.showToast("请选择站点")
                return
            }
            EventBus.getDefault().post(ChooseLineMarkerEvent(stationMaker!!))
            finish()
        }
    }

    /**
     * Removes the highlight and both route overlays from the map and empties the waypoint and
     * overlay lists. The overlay references are kept, and the draw methods remove them again
     * before replacing them.
     */
    fun clearMap() {
        if (stationMaker != null) {
            stationMaker!!.isVisible = false
            stationMaker!!.remove()
            stationMaker = null
        }
        if (throughPointList != null) {
            throughPointList!!.clear()
        }

        if (driverOverlayList != null) {
            driverOverlayList!!.clear()
        }
        if (drivingRouteOverlay != null) {
            drivingRouteOverlay!!.removeFromMap()
        }
        if (toStartDrivingRouteOverlay != null) {
            toStartDrivingRouteOverlay!!.removeFromMap()
        }
    }

}
