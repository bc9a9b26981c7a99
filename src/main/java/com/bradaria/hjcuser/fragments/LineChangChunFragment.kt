/*
 * Shows the fixed lines for the direction held in the main activity and lets the user pick a
 * station on the map. initData posts to /index/route to build one tab per line, then
 * getStationList posts to /index/route_station for the current line, and requestRouteSearchLine
 * asks the activity's route search for a driving route through every station. Route results come
 * back as EventBus events and are matched against queryLine or queryToStartLine before being drawn
 * as overlays. A marker tap sets stationMaker, and submit hands it to the activity; clearMap runs
 * on pause and on hide or show, and undoes the map drawing.
 */
package com.bradaria.hjcuser.fragments

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.amap.api.location.AMapLocation
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.DrivePath
import com.amap.api.services.route.RouteSearch.DriveRouteQuery
import com.amap.api.services.route.RouteSearch.FromAndTo
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.TempLine
import com.bradaria.hjcuser.activity.TabEntity
import com.bradaria.hjcuser.bean.LineListResultBean
import com.bradaria.hjcuser.bean.LineResultBean
import com.bradaria.hjcuser.bean.StationListResultBean
import com.bradaria.hjcuser.event.LocationSuccseEvent
import com.bradaria.hjcuser.event.OnDriveRouteResultEvent
import com.bradaria.hjcuser.event.OnMarkerClickEvent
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

import java.util.ArrayList
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LineChangChunFragment : BaseLineFragment(), OnTabSelectListener {
    var TAG: String = "LineChangChunFragment"
    /**
     * The single marker for the chosen station. Each marker tap replaces it, and clearMap resets
     * it to null. Submit refuses to proceed while it is null.
     */
    var stationMaker: Marker? = null
    var drivingRouteOverlay: DrivingRouteOverlay? = null
    var toStartDrivingRouteOverlay: ToStartDrivingRouteOverlay? = null
    /**
     * Kept so the result handler can tell which request an OnDriveRouteResultEvent answers. A
     * result whose query equals neither this nor queryToStartLine is ignored.
     */
    var queryLine: DriveRouteQuery? = null
    lateinit var currentLine: LineResultBean
    lateinit var lineList: ArrayList<LineResultBean>
    val mTabEntities = ArrayList<CustomTabEntity>()
    lateinit var stationInfoList: ArrayList<StationListResultBean.StationListBean>
    /**
     * Rebuilt for each line. It holds every station, including the first and the last, and is also
     * handed to the line overlay.
     */
    var throughPointList: ArrayList<LatLonPoint> = ArrayList()
    /**
     * The last location received from LocationSuccseEvent. Until one arrives,
     * requestDrawToStartPolyline does nothing.
     */
    var aMapLocation: AMapLocation? = null
    var queryToStartLine: DriveRouteQuery? = null
    var driverOverlayList: ArrayList<DrivingRouteOverlay> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.main_line_changchun_panel
    }

    override fun initView() {
        initData()
    }

    /**
     * If the bottom panel is hidden, the fragment unregisters from EventBus and returns without
     * starting location or loading lines.
     */
    private fun initData() {
        var linepanel = mainActivity.findViewById(R.id.main_bottom_panel) as LinearLayout
        if (linepanel.visibility == View.GONE) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this)
            }
            return
        }

        mainActivity.startLocation()

        // Direction 1 makes the chosen station the drop-off point, so it gets the end icon and the
        // "e" key. Any other value makes it the pickup point, with the start icon, a route from
        // the user's location, and the "s" key.
        if (mainActivity.pincheDirection == 1) {
            requireView().findViewById<TextView>(R.id.linepanel_start_text)!!.text = "朝阳镇"
            requireView().findViewById<TextView>(R.id.linepanel_end_text)!!.text = "长春市"
            requireView().findViewById<TextView>(R.id.ariport_submit_text)!!.text = "确认下车地点"
        } else {
            requireView().findViewById<TextView>(R.id.linepanel_start_text)!!.text = "长春市"
            requireView().findViewById<TextView>(R.id.linepanel_end_text)!!.text = "朝阳镇"
            requireView().findViewById<TextView>(R.id.ariport_submit_text)!!.text = "确认上车地点"
        }

        requireView().findViewById<CommonTabLayout>(R.id.line_choose_layout)!!.setOnTabSelectListener(this)

        addOnClickListeners(R.id.line_point_convert, R.id.ariport_submit_layout, R.id.ly_main_input_submit,
                R.id.ly_changchun_panel, R.id.ly_chaoyang_panel)
        getLineList_2()
    }


    private fun getLineList_2() {
        // Any earlier selection marker is removed before the lines reload, because the tabs and
        // the current line are about to change.
        if(stationMaker!=null){
            stationMaker!!.isVisible=false
            stationMaker!!.remove()
        }
        val params: HashMap<String, String> = HashMap()
        params["towards"] = mainActivity.pincheDirection.toString()
        postData("/index/route", params, object : DialogCallback<ResponseBean<LineListResultBean>>(mainActivity) {
            override fun onSuccess(response: Response<ResponseBean<LineListResultBean>>) {
                // Tabs are added in list order, so tab position i maps to lineList[i]; onTabSelect
                // depends on this. The first line becomes current and its stations are loaded at
                // once.
                lineList = response.body().data!!.data
                mTabEntities.clear()
                if (lineList != null && lineList!!.size > 0) {
                    currentLine = lineList!![0]
                    if (mTabEntities != null && mTabEntities!!.size > 0) {
                        mTabEntities!!.clear()

                    }
                    var i = 0
                    while (i < lineList!!.size) {
                        mTabEntities!!.add(TabEntity(lineList!![i].name, 0, 0))
                        i++
                    }
                    requireView().findViewById<CommonTabLayout>(R.id.line_choose_layout)!!.setTabData(mTabEntities)
                    getStationList()

                } else {
                    ToastUtils.showToast("线路获取失败")
                }

            }
        })

    }

    override fun onTabSelect(position: Int) {
        // Indexes the lineList filled by the last successful /index/route response. No tab exists
        // before one arrives.
        currentLine = lineList!![position]
        getStationList()
    }

    private fun getStationList() {
        // Clearing first drops stationMaker and resets the text and gray button, so a station from
        // the previous line cannot be submitted.
        clearMap()
        requireView().findViewById<TextView>(R.id.et_line_point_text)!!.text = ""
        requireView().findViewById<LinearLayout>(R.id.ly_main_input_submit)!!.background = resources.getDrawable(R.drawable.shape_botton_half_round_gray_bg)

        if (currentLine == null) {
            ToastUtils.showToast("线路获取失败!")
            return
        }
        val params: HashMap<String, String> = HashMap()
        params["route_id"] = currentLine!!.route_id.toString() + ""

        postData("/index/route_station", params, object : DialogCallback<ResponseBean<StationListResultBean>>(mainActivity) {
            override fun onSuccess(response: Response<ResponseBean<StationListResultBean>>) {
                stationInfoList = response.body().data!!.data
                if (stationInfoList != null && stationInfoList!!.size > 0) {
                    for (lineStationListBean in stationInfoList!!) {
                        // Labels each station with its line, so line "A" and station "B" give the
                        // showname "A-B".
                        lineStationListBean.showname = currentLine!!.name + "-" + lineStationListBean.name
                    }
                    requestRouteSearchLine()
                } else {
                    ToastUtils.showToast("没有站点信息!")
                }
            }
        })
    }

    /**
     * 请求规划线路
     */
    fun requestRouteSearchLine() {
        // The first station is the origin, the last is the destination, and all stations are
        // waypoints. For 5 stations: from s0, to s4, with a through list of s0..s4. The result
        // arrives later as an OnDriveRouteResultEvent.
        if (stationInfoList != null && stationInfoList!!.size > 0) {
            val fromPoint = LatLonPoint(stationInfoList!![0].lat.toDouble(), stationInfoList!![0].lon.toDouble())
            val toPoint = LatLonPoint(stationInfoList!!.last().lat.toDouble(), stationInfoList!!.last().lon.toDouble())
            val fromAndTo = FromAndTo(fromPoint, toPoint)

            throughPointList.clear()

            for (stationBean in stationInfoList!!) {
                throughPointList.add(LatLonPoint(stationBean.lat.toDouble(), stationBean.lon.toDouble()))
            }

            queryLine = DriveRouteQuery(fromAndTo, 0, throughPointList, null, "")
            mainActivity.mRouteSearch!!.calculateDriveRouteAsyn(queryLine)
        }

    }


    @Subscribe
    fun onEventMainThread(result_Location: OnDriveRouteResultEvent) {
        // Both kinds of route request share one event type, so the stored query decides which
        // overlay gets redrawn.
        if (result_Location.result.driveQuery == queryLine) {
            drawLine(result_Location)
        } else if (result_Location.result.driveQuery == queryToStartLine) {
            drawToStartLine(result_Location)
        }
    }

    fun drawLine(result_Location: OnDriveRouteResultEvent) {
        // Only the first returned path is drawn. The previous line overlay is removed before the
        // new one is built and the camera zooms to fit it.
        var path: DrivePath = result_Location.result!!.paths[0]
        drivingRouteOverlay?.removeFromMap()
        drivingRouteOverlay = DrivingRouteOverlay(baseActivity, map, path, result_Location.result!!.startPos,
                result_Location.result!!.targetPos, throughPointList as List<LatLonPoint>, stationInfoList
        )
        drivingRouteOverlay!!.removeFromMap()
        drivingRouteOverlay!!.addToMap()
        drivingRouteOverlay!!.zoomToSpan()

        driverOverlayList.add(drivingRouteOverlay!!)
    }

    /**
     *  画线提示起点
     */
    fun requestDrawToStartPolyline(markerPosition: LatLng) {
        // Plans a driving route from the last known location to the tapped station, with mode 2
        // and no waypoints. It is only called when the user is choosing a pickup station.
        if (aMapLocation != null) {
            val fromPoint = LatLonPoint(aMapLocation!!.latitude, aMapLocation!!.longitude)
            val toPoint = LatLonPoint(markerPosition.latitude, markerPosition.longitude)
            val fromAndTo = FromAndTo(fromPoint, toPoint)

            queryToStartLine = DriveRouteQuery(fromAndTo, 2, null, null, "")
            mainActivity.mRouteSearch!!.calculateDriveRouteAsyn(queryToStartLine)
        }
    }

    fun drawToStartLine(result: OnDriveRouteResultEvent) {
        // At most one to-start overlay stays on the map: the old one is removed before it is
        // replaced.
        toStartDrivingRouteOverlay?.removeFromMap()
        var path: DrivePath = result.result!!.paths[0]
        toStartDrivingRouteOverlay = ToStartDrivingRouteOverlay(baseActivity, map, path)
        toStartDrivingRouteOverlay!!.removeFromMap()
        toStartDrivingRouteOverlay!!.addToMap()
        toStartDrivingRouteOverlay!!.zoomToSpan()
    }

    @Subscribe
    fun onEventMainThread(marker: OnMarkerClickEvent) {
        OkLogger.e("------------绘制maker")
        // The old selection is removed first, so no more than one stationMaker exists at a time.
        if(stationMaker!=null){
            stationMaker!!.isVisible=false
            stationMaker!!.remove()
            stationMaker = null
        }
        // Only markers carrying a station bean count. Any other tap leaves no selection.
        if (marker.marker.`object` != null && marker.marker.`object` is StationListResultBean.StationListBean) {
            var markerOption: MarkerOptions = MarkerOptions()
                    .position(marker.marker.position)
                    .zIndex(10f)

            if (mainActivity.pincheDirection == 1) {
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_end))
            } else {
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_start))
                requestDrawToStartPolyline(marker.marker.position)
            }

            stationMaker = map!!.addMarker(markerOption)
            var checkStation: StationListResultBean.StationListBean = marker.marker.`object` as StationListResultBean.StationListBean
            // The current line is attached to the station, and the station becomes the new
            // marker's object, so the activity gets both line and station through pincheMarkers.
            checkStation.setLineInfo(currentLine!!)
            stationMaker!!.`object` = checkStation
            requireView().findViewById<TextView>(R.id.et_line_point_text)!!.text = "" + checkStation.name
            requireView().findViewById<LinearLayout>(R.id.ly_main_input_submit)!!.background = resources.getDrawable(R.drawable.btn_choose_line_blue)
        }
    }

    override fun onTabReselect(position: Int) {

    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Submit stores the marker under "e" and opens the order UI for direction 1; otherwise it
        // stores it under "s" and switches to fragment 0. The convert button asks the activity to
        // flip the direction, and the two panels move the camera to fixed points at zoom 16.
        when (v!!.id) {
            R.id.ly_main_input_submit -> {
                if (stationMaker == null) {
                    ToastUtils.showToast("请选择站点")
                    return
                }
                if (mainActivity.pincheDirection == 1) {
                    mainActivity.pincheMarkers["e"] = stationMaker!!
                    mainActivity.showLineOrderUI()

                } else {
                    mainActivity.pincheMarkers["s"] = stationMaker!!
                    mainActivity.chooseFragment(0)
                }
            }

            R.id.line_point_convert -> {
                mainActivity.changePincheDirection()
            }

            R.id.ly_changchun_panel -> {
                mainActivity.cameraLookAtPosion(LatLng(TempLine.point_changchun!!.latitude, TempLine.point_changchun!!.longitude), 16f)
            }
            R.id.ly_chaoyang_panel -> {
                mainActivity.cameraLookAtPosion(LatLng(TempLine.point_chaoyang!!.latitude, TempLine.point_chaoyang!!.longitude), 16f)
            }

        }
    }

    @Subscribe
    fun onEventMainThread(locationSuccseEvent: LocationSuccseEvent?) {
        if (null != driverOverlayList) {
            // Moves the camera to the new location at zoom 16 and keeps the location for later
            // to-start routes.
            mainActivity.cameraLookAtPosion(LatLng(locationSuccseEvent!!.location!!.latitude, locationSuccseEvent!!.location!!.longitude), 16f)
        }
        aMapLocation = locationSuccseEvent!!.location
    }

    override fun onPause() {
        super.onPause()
        // The map drawing is cleared whenever the fragment pauses, and in onHiddenChanged whenever
        // it is hidden or shown.
        clearMap()

    }

    override fun clearMap() {
        if(stationMaker!=null){
            stationMaker!!.isVisible=false
            stationMaker!!.remove()
            stationMaker = null
        }

        // queryLine and queryToStartLine are left as they are, so a result that arrives after
        // clearing still matches and is drawn.
        throughPointList.clear()
        driverOverlayList.clear()
        drivingRouteOverlay?.removeFromMap()
        toStartDrivingRouteOverlay?.removeFromMap()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        clearMap()
    }

    companion object {
        fun newInstance(): LineChangChunFragment {
            return LineChangChunFragment()
        }
    }


}
