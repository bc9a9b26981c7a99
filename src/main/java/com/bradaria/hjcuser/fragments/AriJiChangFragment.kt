/*
 * Lets the user pick a single point for an airport trip on the map and submit it only while that
 * point lies inside the airport circle. Location, camera, reverse-geocode, POI-search and keyboard
 * events arrive through EventBus and all update one marker (`stationMaker`) and its backing
 * `markerData`. While the camera moves, the marker follows the camera centre; when it stops, the
 * point is reverse-geocoded and checked against `jichangCircle`. `clearMap` on pause or hide drops
 * the marker and circle, so the next `LocationSuccseEvent` must rebuild them before the camera
 * events do anything.
 */
package com.bradaria.hjcuser.fragments

import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View

import com.amap.api.location.AMapLocation
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.RegeocodeResult
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.TempLine
import com.bradaria.hjcuser.adapter.POIListAdapter
import com.bradaria.hjcuser.bean.StationListResultBean
import com.bradaria.hjcuser.event.CameraChangeFinishEvent
import com.bradaria.hjcuser.event.CameraChangeFlyingEvent
import com.bradaria.hjcuser.event.LocationSuccseEvent
import com.bradaria.hjcuser.event.MapLoadFinishEvent
import com.bradaria.hjcuser.event.POISearchListEvent
import com.bradaria.hjcuser.event.RegeoResultEvent
import com.bradaria.hjcuser.utils.KeyboardVisibleEvent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding2.widget.RxTextView
import com.readystatesoftware.chuck.internal.support.DividerItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.main_line_chaoyang_panel.*

import org.greenrobot.eventbus.Subscribe

class AriJiChangFragment : BaseLineFragment(), BaseQuickAdapter.OnItemChildClickListener {

    /**
     * marker 不为空 就表示有线路存在
     */
    var stationMaker: Marker? = null
    /**
     * marker 曾经的数据
     */
    var markerData = StationListResultBean.StationListBean()
    lateinit var adapterPOI: POIListAdapter
    var aMapLocation: AMapLocation? = null
    var jichangCircle: Circle? = null
    /**
     * True only while the keyboard is up. Camera movement and keyboard hiding set it false, which
     * stops typed-text POI searches.
     */
    var searchOff: Boolean = false
    var TAG="AriJiChangFragment"
    /**
     * 首次定位使用标志
     */
    var firstLocation: Boolean=true
    companion object {
        fun newInstance(): AriJiChangFragment = AriJiChangFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.main_line_chaoyang_panel
    }


    override fun initView() {
        addOnClickListeners(R.id.line_point_convert, R.id.clear_input,R.id.point_my_location)
        mainActivity.startLocation()
        initData()
    }

    private fun initData() {
        //设置机场切换的状态
        if (mainActivity.airprotDirection == 1) { //下
            linepanel_start_text.text = "朝阳镇"
            linepanel_end_text.text = "机场"
            ariport_submit_text.text = "确认下车地点"
        } else {
            linepanel_start_text.text = "机场"
            linepanel_end_text.text = "朝阳镇"
            ariport_submit_text.text = "确认上车地点"
        }

        // Debouncing 1000 ms means a search runs only after the text has been still for a second.
        // Empty text is ignored.
        addDisposable(
            RxTextView.textChanges(et_line_point_text)
                .debounce(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.toString() }
                .subscribe {
                    if (TextUtils.isEmpty(et_line_point_text.text.toString())) return@subscribe
                    // Text written by reverse geocoding also sets `markerData.showname`, so the
                    // texts match and no POI search is started from it. Only text the user changes
                    // while the keyboard is shown triggers `doSearchQuery`.
                    if (searchOff && !TextUtils.equals(markerData.showname,et_line_point_text.text.toString())) { //未准备好 数据 就进入了 禁止搜索 防止  POI搜索 中断 定位搜索
                        mainActivity.doSearchQuery(et_line_point_text.text.toString())
                    }
                }
        )

        adapterPOI= POIListAdapter(R.layout.item_poiitem)
        recyclerView.layoutManager = LinearLayoutManager(baseActivity)
        recyclerView.adapter = adapterPOI
        //分割线
        val divider = DividerItemDecoration(
            baseActivity, LinearLayoutManager(baseActivity).orientation, false
        )
        recyclerView.addItemDecoration(divider)
        adapterPOI.setOnItemChildClickListener(this)
    }


    @Subscribe
    fun onEventMainThread(result: RegeoResultEvent?) {
        if (result != null) {
            setPointName(result.result)
        }
    }

    /**
     * 地图移动停止
     */

    @Subscribe
    fun onEventMainThread(event: CameraChangeFinishEvent?) {
        // Before the first location fix, or after `clearMap`, nothing happens.
        // `markerData.showname` is refreshed later, when the reverse-geocode result arrives as a
        // `RegeoResultEvent`.
        if (stationMaker != null) {
            mainActivity.getFromLocationAsynMy(LatLonPoint(event!!.cameraPosition.target.latitude, event.cameraPosition.target.longitude), 100f)
            //检测当前位置是否在机场范围内
            checkInJiChang(event.cameraPosition.target)
            markerData.lat= event.cameraPosition.target.latitude.toString()
            markerData.lon= event.cameraPosition.target.longitude.toString()
        }
    }


    /**
     * 地图移动中
     */
    @Subscribe
    fun onEventMainThread(event: CameraChangeFlyingEvent?) {
        // While the map is moving, submit is unclickable. The finish handler re-enables it through
        // `checkInJiChang` only if the stopped position is inside the circle.
        searchOff = false
        ly_main_input_submit.setOnClickListener(null)
        if (stationMaker != null) {
            stationMaker!!.position = event!!.cameraPosition.target
        }
    }
    /**
     * 首次定位成功 获取自己定位图标与 位置信息  绘制机场外的圆
     */
    @Subscribe
    fun onEventMainThread(event: LocationSuccseEvent?) {
        aMapLocation = event!!.location
        // `checkInJiChang` below dereferences `jichangCircle` with `!!`, so the circle must exist
        // before that call.
        jichangCircle = TempLine().drawJCCircle(map, jichangCircle) //这是不能为空的
        et_line_point_text.setText(mainActivity.getMyLoactionAddress())
        //自己的位置 图标
        if (stationMaker != null) {
            stationMaker!!.isVisible = false
            stationMaker!!.remove()
        }

        stationMaker = map!!.addMarker(
            MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_red_point)).
                position(LatLng(event.location.latitude, event.location.longitude)))  //自己的图标
        markerData.showname= mainActivity.getMyLoactionAddress()
        markerData.lat= aMapLocation!!.latitude.toString()
        markerData.lon= aMapLocation!!.longitude.toString()

        val checkInJiChang = checkInJiChang(LatLng(event.location.latitude, event.location.longitude))
        // On the first fix outside the circle, the camera opens on the airport point. Otherwise it
        // centres on the user at zoom 16.
        if(firstLocation &&!checkInJiChang ) mainActivity.cameraLookAtPosion(TempLine.point_airport,16f)
        else mainActivity.cameraLookAtPosion(LatLng(event.location.latitude, event.location.longitude),16f)
        firstLocation=false
    }

    /**
     *  POI 列表显示
     * @param poiListEvent
     */
    @Subscribe
    fun onEventMainThread(poiListEvent: POISearchListEvent) {
        if (adapterPOI != null) {
            adapterPOI.data.clear()
            adapterPOI.setNewData(poiListEvent.poiList)
            adapterPOI.notifyDataSetChanged()
        }
    }


    /**
     * Shows the geocoded address and the nearest POIs in the list. The list is cleared even when
     * there are no POIs.
     */
    fun setPointName(result: RegeocodeResult) {
        et_line_point_text.setText(result.regeocodeAddress.formatAddress)
        markerData.showname= result.regeocodeAddress.formatAddress
        adapterPOI.data.clear()
        if(result.regeocodeAddress.pois.size>0){
            // Sorting by distance, then keeping the first three, leaves the nearest three.
            // Example: distances 40, 10, 80, 25 and 60 become 10, 25 and 40.
            result.regeocodeAddress.pois.sortBy { it.distance }
            if(result.regeocodeAddress.pois.size>=3) result.regeocodeAddress.setPois(result.regeocodeAddress.pois.subList(0,3))
            if(result.regeocodeAddress.pois!=null) {
                adapterPOI.data.clear()
                adapterPOI.setNewData(result.regeocodeAddress.pois)
            }
        }
        adapterPOI.notifyDataSetChanged()
    }


    /**
     * 检测是否在机场 true 表示 是在机场外
     * @param postion
     */
    fun checkInJiChang(postion: LatLng): Boolean {
        // The returned value is true when the position lies inside the circle. Only then is the
        // submit click listener attached and the button given the blue background.
        val contains = jichangCircle!!.contains(postion)
        if (contains) {
                ly_main_input_submit.background = resources.getDrawable(R.drawable.btn_choose_line_blue)
                addOnClickListeners(R.id.ly_main_input_submit)
        } else {
                ly_main_input_submit.background = resources.getDrawable(R.drawable.shape_botton_half_round_gray_bg)
                ly_main_input_submit.setOnClickListener(null)
        }
        return contains
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.line_point_convert -> {
                mainActivity.changeAirPortDirection()
            }
            R.id.point_my_location -> {
                // This moves the camera to the fixed airport point, not to the user's location.
                mainActivity.cameraLookAtPosion(TempLine.point_airport,16f)
            }
            //跳转选择订单列表页面
            R.id.ly_main_input_submit -> {
                // This branch is reachable only after `checkInJiChang` found the point inside the
                // circle. The marker carries `markerData` into `airprotMarkers` under key "e" when
                // the direction is 1, and under "s" otherwise.
                stationMaker!!.setObject(markerData)
                if (mainActivity.airprotDirection == 1) {
                    mainActivity.airprotMarkers["e"] = stationMaker!!
                    mainActivity.showAirOrderUI()
                } else {
                    mainActivity.airprotMarkers["s"] = stationMaker!!
                    mainActivity.chooseFragment(2)
                }
            }
            R.id.clear_input -> {
                et_line_point_text.setText("")
                adapterPOI.data.clear()
                adapterPOI.notifyDataSetChanged()
            }
        }
    }


    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view!!.id) {
            //赋值 虚拟marker 的 点位置
            R.id.poi_item_linearlayout -> {
                // A tapped POI replaces the current selection: the text, `markerData` and the
                // marker position all change. The camera flies there at zoom 18 over a duration of
                // 500.
                val item = adapterPOI.data[position]
                if(item!=null) et_line_point_text.setText(item.title)
                adapterPOI.data.clear()
                adapterPOI.notifyDataSetChanged()
                markerData.showname= item!!.title
                markerData.lat= item!!.latLonPoint.latitude.toString()
                markerData.lon= item!!.latLonPoint.longitude.toString()

                stationMaker?.setPosition(LatLng(item!!.latLonPoint.latitude, item!!.latLonPoint.longitude))
                mainActivity.cameraFastLookAtPosion(LatLng(item!!.latLonPoint.latitude, item!!.latLonPoint.longitude), 18f, 500)

                // After `clearMap` the circle is null, so in that case the inside check and the
                // submit button state are skipped.
                if (jichangCircle != null)
                    checkInJiChang(LatLng(item!!.latLonPoint.latitude, item!!.latLonPoint.longitude))
            }
        }
    }


    override fun onPause() {
        super.onPause()
        clearMap()
    }


    /**
     * This resets the selection state so that only a new location fix can draw the marker and
     * circle again. `markerData` keeps its previous values.
     */
    override fun clearMap() {
        et_line_point_text.setText("")
        ly_main_input_submit.setOnClickListener(null)
        if (stationMaker != null) {
            stationMaker!!.isVisible = false
            stationMaker!!.remove()
            stationMaker = null
        }
        if (jichangCircle != null) {
            jichangCircle!!.remove()
            jichangCircle = null
        }
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding or showing the fragment both clear the list and the map state.
        adapterPOI.data.clear()
        adapterPOI.notifyDataSetChanged()
        clearMap()
    }

    /**
     * 键盘是否弹起 的 广播 处理
     * @param event
     */
    @Subscribe
    fun onEventMainThread(event: KeyboardVisibleEvent) {
        // A visible keyboard allows typed searches and empties the POI list. A hidden keyboard
        // stops searches and hides the clear button.
        if(event.isVisible){
            clear_input.visibility= View.VISIBLE
            searchOff=true
            adapterPOI.data.clear()
            adapterPOI.notifyDataSetChanged()
        }else{
            clear_input.visibility= View.GONE
            searchOff=false
        }
    }

    @Subscribe
    fun onEventMainThread(event: MapLoadFinishEvent?) {
    }

}
