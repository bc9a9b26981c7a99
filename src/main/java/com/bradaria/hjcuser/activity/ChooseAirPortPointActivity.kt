/*
 * Lets the user pick a pickup or drop-off point on a map, within a service area that an intent
 * flag sets as either a town polygon or an airport circle. The point comes from the location fix,
 * from dragging the map or from tapping a POI search result. Each of these updates stationMaker
 * and the shared markerData, and calls checkInChaoYang, which turns the submit panel on or off.
 * When a drag ends, a reverse geocode fills the text box and the three nearest POIs. Typed text,
 * debounced, runs a keyword POI search only while the keyboard event has set searchOff. Submitting
 * posts the marker over EventBus and finishes.
 */
package com.bradaria.hjcuser.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polygon
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.TempLine
import com.bradaria.hjcuser.adapter.POIListAdapter
import com.bradaria.hjcuser.bean.StationListResultBean
import com.bradaria.hjcuser.event.ReChooseAirPortPointEvent
import com.bradaria.hjcuser.utils.KeyboardVisibleEvent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding2.widget.RxTextView
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.utils.OkLogger
import com.readystatesoftware.chuck.internal.support.DividerItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The activity is its own listener for item clicks, POI search, camera moves and geocoding, so
 * every callback below runs on this instance.
 */
class ChooseAirPortPointActivity : BaseMapActivity(), BaseQuickAdapter.OnItemChildClickListener, PoiSearch.OnPoiSearchListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener {


    var aMapLocation: AMapLocation? = null
    /**
     * This is the single marker for the chosen point. It stays null until the first fix, and while
     * it is null, submit shows a toast and camera-finish does nothing.
     */
    var stationMaker: Marker? = null
    /**
     * One shared instance is attached to the marker as its object, so the posted marker carries
     * whatever showname, lat and lon were written last.
     */
    var markerData = StationListResultBean.StationListBean()
    lateinit var adapterPOI: POIListAdapter

    /**
     * Only one of these two shapes is drawn, depending on isChaoYang; the other stays null.
     */
    var chaoyangPolygon: Polygon? = null
    var jichangCircle: Circle? = null
    /**
     * This is true when choosing the start point and false for the end point; it is also sent in
     * the submit event.
     */
    var isStatr: Boolean = false
    var isChaoYang: Boolean = false
    /**
     * This gates the search subscriber. The keyboard event sets it true, and any camera move
     * resets it to false.
     */
    var searchOff = false
    private var geocoderSearch: GeocodeSearch? = null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Both extras default to false, which means the airport circle and end-point mode.
        isChaoYang = intent.getBooleanExtra("isChaoYang", false)
        isStatr = intent.getBooleanExtra("isStatr", false)
        findViewById<LinearLayout>(R.id.main_bottom_panel).visibility = View.VISIBLE
        // The panel must be inflated here, before the lookups below for ariport_submit_text,
        // linepanel_start_text and et_line_point_text.
        findViewById<LinearLayout>(R.id.main_bottom_panel).addView(layoutInflater.inflate( R.layout.main_choose_line_point_panel, null, false))

        // The submit listener set here is later removed or re-added by checkInChaoYang and
        // onCameraChange.
        addOnClickListeners(R.id.ly_main_input_submit,R.id.back_btn )

        if (isStatr) {//站点选择
            setTitleWithBack("选择起点")
            findViewById<TextView>(R.id.ariport_submit_text).text = "确认上车地点"
            if (isChaoYang) {
                findViewById<TextView>(R.id.linepanel_start_text).text = "朝阳镇"
            } else {
                findViewById<TextView>(R.id.linepanel_start_text).text = "机场"
            }
        } else {//站点选择
            setTitleWithBack("选择终点")
            findViewById<TextView>(R.id.ariport_submit_text).text = "确认下车地点"
            if (isChaoYang) {
                findViewById<TextView>(R.id.linepanel_start_text).text = "朝阳镇"
            } else {
                findViewById<TextView>(R.id.linepanel_start_text).text = "机场"
            }
        }

        val _searchTv = findViewById<EditText>(R.id.et_line_point_text)

        // With the one-second debounce, typing "abc" quickly produces one emission, 1000 ms after
        // the last key. The result is moved to the main thread because the subscriber reads views.
        val searchTextObservable =
                RxTextView.textChanges(_searchTv).debounce(1000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
        addDisposable(searchTextObservable.map(CharSequence::toString)
                .subscribe { _: String ->
                    if (!TextUtils.isEmpty(_searchTv.text.toString())
                            && searchOff) {

                        // Text set by code also matches markerData.showname, so it does not start
                        // a search. For example, setPointName sets the address text and then
                        // showname within the same call, before the debounce fires.
                        if (!TextUtils.equals(markerData.showname, _searchTv.text.toString())) {
                            doSearchQuery(_searchTv.text.toString()) }
                    }

                })



        adapterPOI = POIListAdapter(R.layout.item_poiitem)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapterPOI
        // A new LinearLayoutManager is vertical by default, so its orientation gives vertical
        // dividers.
        val itemDecore = DividerItemDecoration(this, LinearLayoutManager(this).orientation, false)
        recyclerView.addItemDecoration(itemDecore)
        adapterPOI.onItemChildClickListener = this

    }

    override fun onMapLoadFinish() {

        // getFromLocationAsynMy uses this geocoder, so reverse geocoding depends on the map having
        // finished loading.
        geocoderSearch = GeocodeSearch(this)
        geocoderSearch!!.setOnGeocodeSearchListener(this)
        // checkInChaoYang dereferences whichever shape is drawn here.
        if (isChaoYang) {
            chaoyangPolygon = TempLine().drawChaoYangPolygon(aMap, chaoyangPolygon)
        } else {
            jichangCircle = TempLine().drawJCCircle(aMap, jichangCircle)
        }
        // The camera listener is registered only after the area shape exists.
        aMap!!.setOnCameraChangeListener(this)
    }



    fun setPointName(result: RegeocodeResult) {

        findViewById<EditText>(R.id.et_line_point_text).setText(result.regeocodeAddress.formatAddress)

        markerData.showname = result.regeocodeAddress.formatAddress


        // The list is cleared first, so a result with no POIs leaves the list empty.
        adapterPOI.data.clear()

            //按距离排序，最多保留三条
            if (result.regeocodeAddress.pois.size > 0) {

                if (result.regeocodeAddress.pois.size > 1) {
                    // POIs are sorted by ascending distance; for example, 80, 20, 50 becomes 20,
                    // 50, 80.
                    result.regeocodeAddress.pois.sortBy {
                        (it).distance
                    }
                }

                // subList(0, 3) keeps the three nearest; a list with fewer than three is kept
                // whole.
                if (result.regeocodeAddress.pois.size >= 3) {
                    result.regeocodeAddress.pois = result.regeocodeAddress.pois.subList(0, 3)
                }

                if (result.regeocodeAddress.pois != null) {
                    adapterPOI.data.clear()
                    adapterPOI.setNewData(result.regeocodeAddress.pois)
                }
            }

        // The adapter is refreshed even when no POIs arrived, so the cleared list is shown.
        adapterPOI.notifyDataSetChanged()


    }


    override fun onLocatioFinish(location: AMapLocation) {
        super.onLocatioFinish(location)
        aMapLocation = location
        cameraLookAtPosion(LatLng(location.latitude, location.longitude), 18f)
        findViewById<EditText>(R.id.et_line_point_text).setText(myLocationAddress)

        // The previous marker is removed, so each new fix leaves exactly one marker, at the fix
        // position.
        stationMaker?.isVisible = false
        stationMaker?.remove()

        stationMaker = aMap!!.addMarker(MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_red_point))
                .position(LatLng(aMapLocation!!.latitude, aMapLocation!!.longitude)))
        markerData.showname = myLocationAddress
        markerData.lat = aMapLocation!!.latitude.toString()
        markerData.lon = aMapLocation!!.longitude.toString()

        stationMaker!!.`object` = markerData

        // Submit is enabled only if the fix lies inside the service area.
        checkInChaoYang(LatLng(aMapLocation!!.latitude, aMapLocation!!.longitude))


    }

    //当前点是否在服务范围内（朝阳镇多边形或机场圆形区域），是 返回 true,否则 返回false
    fun checkInChaoYang(postion: LatLng): Boolean {
        //判断当前坐标点是否在朝阳镇
        if (isChaoYang) {
            // When the point is inside the area, the panel turns blue and the click listener is
            // re-attached. Outside, it turns gray and the listener is removed, so tapping does
            // nothing.
            val isContain = chaoyangPolygon!!.contains(postion)
            if (isContain) {

                findViewById<LinearLayout>(R.id.ly_main_input_submit).background = resources.getDrawable(R.drawable.btn_choose_line_blue)
                addOnClickListeners(R.id.ly_main_input_submit)
            } else {

                findViewById<LinearLayout>(R.id.ly_main_input_submit).background = resources.getDrawable(R.drawable.shape_botton_half_round_gray_bg)
                findViewById<LinearLayout>(R.id.ly_main_input_submit).setOnClickListener(null)
            }
            return isContain
        } else {
            // This mirrors the polygon branch, but tests the airport circle.
            val isContain = jichangCircle!!.contains(postion)
            if (isContain) {
                findViewById<LinearLayout>(R.id.ly_main_input_submit).background = resources.getDrawable(R.drawable.btn_choose_line_blue)
                addOnClickListeners(R.id.ly_main_input_submit)
            } else {
                findViewById<LinearLayout>(R.id.ly_main_input_submit).background = resources.getDrawable(R.drawable.shape_botton_half_round_gray_bg)
                findViewById<LinearLayout>(R.id.ly_main_input_submit).setOnClickListener(null)
            }
            return isContain
        }
    }



    override fun onClick(v: View?) {
        super.onClick(v)

        when (v!!.id) {
            R.id.ly_main_input_submit -> {
                if (stationMaker == null) {
                    ToastUtils.showToast("请选择站点")
                    return
                }
                // The marker's object is markerData, so the receiver gets the name and coordinates
                // together with the start or end flag.
                EventBus.getDefault().post(ReChooseAirPortPointEvent(isStatr,stationMaker))

                finish()
            }

        }
    }

    /**
     * POI信息查询回调方法
     */
    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
        // A failure code, a null result or query, or an empty POI list each show the same toast
        // and leave the current list unchanged.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.query != null) {
                if (result.pois != null && result.pois.size > 0) {
                    adapterPOI.data.clear()
                    adapterPOI.setNewData(result.pois)
                    adapterPOI.notifyDataSetChanged()

                } else {
                    ToastUtils.showToast("对不起，没有搜索到相关数据！")
                }
            } else {
                ToastUtils.showToast("对不起，没有搜索到相关数据！")
            }
        } else {
            ToastUtils.showToast("对不起，没有搜索到相关数据！")
        }
    }

    /**
     * POI信息查询回调方法
     */
    override fun onPoiItemSearched(result: PoiItem?, rCode: Int) {

    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (view!!.id == R.id.poi_item_linearlayout) {

            // The position indexes the adapter's current data, which the line below clears after
            // the pick.
            val item = adapterPOI.data[position]
            item?.let {
                findViewById<EditText>(R.id.et_line_point_text).setText(it.title)
            }

            adapterPOI.data.clear()
            adapterPOI.notifyDataSetChanged()

            // The chosen POI's title and coordinates replace markerData's fields.
            markerData.showname = item!!.title
            markerData.lat = (item.latLonPoint.latitude).toString()
            markerData.lon = item.latLonPoint.longitude.toString()


            // Moves the marker that onLocatioFinish created, if a fix has come yet. The area check
            // then decides whether submit is enabled.
            val position = LatLng(item.latLonPoint.latitude, item.latLonPoint.longitude)
            stationMaker?.setPosition(position)
            stationMaker?.`object` = markerData

            cameraFastLookAtPosion(position, 18f)

            checkInChaoYang(position)
        }
    }

    /**
     * 开始进行poi搜索
     */
    fun doSearchQuery(keyWord: String) {
        val  currentPage = 1
        // 设置每页最多返回多少条poiitem
        val pageSize = 5

        val query = PoiSearch.Query(keyWord, "", "")// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.pageSize = pageSize// 设置每页最多返回多少条poiitem
        query.pageNum = currentPage// 设置查第一页

        // A new PoiSearch is built for each query, and results arrive in onPoiSearched. Only page
        // 1 is requested, with up to 5 items.
        val poiSearch = PoiSearch(this, query)
        poiSearch.setOnPoiSearchListener(this)
        poiSearch.searchPOIAsyn()

    }

    /**
     * 地图移动结束
     */
    override fun onCameraChangeFinish(cameraPosition: CameraPosition) {

        // Until the first location fix creates the marker, drags end without geocoding or an area
        // check.
        if (stationMaker != null) {
            // This asks for the address within a 100 m radius of the map center; the answer
            // reaches setPointName through onRegeocodeSearched.
            getFromLocationAsynMy(LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude), 100f)


            checkInChaoYang(cameraPosition.target)

            // The coordinates come straight from the camera center, while showname waits for the
            // geocode callback.
            markerData.lat = cameraPosition.target.latitude.toString()
            markerData.lon = cameraPosition.target.longitude.toString()


            stationMaker!!.`object` = markerData

        }
    }

    /**
     * 地图移动时
     */
    override fun onCameraChange(cameraPosition: CameraPosition?) {
        // While the map moves, search and submit are both disabled. Submit comes back only through
        // checkInChaoYang when the move finishes inside the area.
        searchOff = false
        findViewById<LinearLayout>(R.id.ly_main_input_submit).setOnClickListener(null)
        // The marker follows the camera center during the drag.
        stationMaker?.position = cameraPosition?.target
    }

    /**
     * 逆地理编码回调
     */
    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {

        // A success code with a null result changes nothing.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            //成功的结果
            if (result != null) {
                setPointName(result)
            }
        } else {
            ToastUtils.showToast("对不起，没有搜索到相关数据！")
        }
    }

    /**
     * 地理编码查询回调
     */
    override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
        OkLogger.e("-------------onGeocodeSearched")
    }


    fun getFromLocationAsynMy(postion: LatLonPoint, radius: Float) {
        // GeocodeSearch.AMAP sets the coordinate system of the query point.
        val query = RegeocodeQuery(postion, radius, GeocodeSearch.AMAP)
        geocoderSearch!!.getFromLocationAsyn(query)
    }


    /**
     * This removes the marker and both shapes, but the fields keep their references.
     */
    fun clearMap(){
        stationMaker?.isVisible = false
        stationMaker?.remove()

        chaoyangPolygon?.remove()
        jichangCircle?.remove()

    }
    /**
     * When the keyboard shows, the clear icon appears, search is enabled and the list is emptied.
     * When it hides, the icon is hidden and search is disabled.
     */
    @Subscribe
    fun onEventMainThread(event: KeyboardVisibleEvent) {
        if (event.isVisible) {
            findViewById<ImageView>(R.id.clear_input).visibility = View.VISIBLE
            searchOff = true
            adapterPOI.data.clear()
            adapterPOI.notifyDataSetChanged()

        } else {
            findViewById<ImageView>(R.id.clear_input).visibility = View.GONE
            searchOff = false

        }

    }

    override fun getNetWorkData() {

    }

    override fun onDestroy() {
        super.onDestroy()

        // This unregisters the subscription made in initView, so events stop after the activity is
        // destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
