/*
 * Lets the user pick a boarding or drop-off point on an AMap map and hands it back as a marker
 * through EventBus. After the map loads, a geocoder and an area polygon are set up and camera
 * changes are observed. Dragging the map moves the marker, and when the camera settles a reverse
 * geocode fills the text box and a list of nearby POIs. Typing runs a debounced keyword POI search
 * only while the keyboard is shown, and picking a result moves the marker and camera. Each new
 * position is tested against the polygon, which enables or disables the submit button, and
 * submitting posts the marker and closes the screen.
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
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polygon
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.amap.api.services.core.AMapException
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.TempLine
import com.bradaria.hjcuser.adapter.POIListAdapter
import com.bradaria.hjcuser.bean.StationListResultBean
import com.bradaria.hjcuser.event.ChoosePointMarkerEvent
import com.bradaria.hjcuser.utils.KeyboardVisibleEvent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding2.widget.RxTextView
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.utils.OkLogger
import com.readystatesoftware.chuck.internal.support.DividerItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ChoosePointActivity : BaseMapActivity(), BaseQuickAdapter.OnItemChildClickListener, PoiSearch.OnPoiSearchListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * The single marker for the chosen point, carrying markerData as its object; until it exists,
     * camera callbacks do nothing and submit only shows a toast.
     */
    var stationMaker: Marker? = null
    /**
     * Set in onMapLoadFinish; checkInChaoYang dereferences it with !!, so position checks must not
     * run before the map has loaded.
     */
    var chaoyangPolygon: Polygon? = null
    var aMapLocation: AMapLocation? = null
    lateinit var adapterPOI: POIListAdapter
    /**
     * True only while the keyboard is visible; gates the debounced keyword search and is cleared
     * again whenever the camera starts moving.
     */
    var searchOff: Boolean = false
    /**
     * Created in onMapLoadFinish; getFromLocationAsynMy assumes it already exists.
     */
    private var geocoderSearch: GeocodeSearch? = null

    var isStart:Boolean = true

    /**
     * One shared instance, mutated in place by every selection path and re-attached to the marker,
     * so the posted marker carries the latest name and coordinates.
     */
    var markerData: StationListResultBean.StationListBean  = StationListResultBean.StationListBean()

    override fun getNetWorkData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // A missing extra reads as false, so the screen then shows the end-point wording.
        isStart = intent.getBooleanExtra("isStart",false)

        findViewById<LinearLayout>(R.id.main_bottom_panel).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.main_bottom_panel).addView(layoutInflater.inflate(R.layout.main_choose_line_point_panel, null, false))
        // checkInChaoYang later removes or re-adds the submit listener depending on whether the
        // point lies inside the polygon.
        addOnClickListeners(R.id.ly_main_input_submit,
                R.id.clear_input)

        findViewById<TextView>(R.id.linepanel_start_text).text = "朝阳镇"

        if (isStart){
            setTitleWithBack("选择起点")
            findViewById<TextView>(R.id.ariport_submit_text).text="确认上车地点"
        }
        else{
            setTitleWithBack("选择终点")
            findViewById<TextView>(R.id.ariport_submit_text).text="确认下车地点"
        }


        // 输入框内容动态监听
        val inputEighteenAftertext = RxTextView.textChanges(findViewById<EditText>(R.id.et_line_point_text))
                // 输入停止1秒后做出响应
                .debounce(1000, TimeUnit.MILLISECONDS)
                // 在主线程执行接下来的动作
                .observeOn(AndroidSchedulers.mainThread()).map { it.toString() }

        // 添加订阅信息
        addDisposable(inputEighteenAftertext
                // 配置订阅
                .subscribe(object : Consumer<String> {
                    // Fires one second after typing stops; searches only when the box is
                    // non-empty, search mode is on and the text differs from markerData.showname,
                    // so an address written by setPointName, which sets both, does not start a
                    // search.
                    override fun accept(keyword: String) {
                        if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_line_point_text).text.toString())) {
                            if (searchOff && !TextUtils.equals(markerData.showname, findViewById<EditText>(R.id.et_line_point_text).text.toString())) {
                                doSearchQuery(findViewById<EditText>(R.id.et_line_point_text).text.toString())
                            }

                        }
                    }
                })
        )



        // Taps on item children are routed to onItemChildClick through the listener set below.
        adapterPOI = POIListAdapter(R.layout.item_poiitem)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this);
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapterPOI
        // A fresh LinearLayoutManager defaults to vertical, which sets the divider orientation to
        // match the list.
        val dividerItemDecoration = DividerItemDecoration(this, LinearLayoutManager(this).orientation, false)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(dividerItemDecoration)
        adapterPOI.setOnItemChildClickListener(this)
    }

    /**
     * The geocoder is created before the camera listener is attached, because onCameraChangeFinish
     * reverse-geocodes through geocoderSearch!!.
     */
    override fun onMapLoadFinish() {

        geocoderSearch = GeocodeSearch(this)
        geocoderSearch!!.setOnGeocodeSearchListener(this)


        // The returned polygon is kept for the containment checks and for removal in clearMap.
        chaoyangPolygon = TempLine().drawChaoYangPolygon(aMap, chaoyangPolygon)

        aMap!!.setOnCameraChangeListener(this)

    }

    /**
     * Writes the address to both the text box and markerData.showname, then lists the nearest
     * POIs: sorted by ascending distance and cut to three, so distances 120, 30, 80, 10 and 60 m
     * leave 10, 30 and 60.
     */
    fun setPointName(result: RegeocodeResult) {
        findViewById<EditText>(R.id.et_line_point_text).setText(result.regeocodeAddress.formatAddress)

        markerData.showname = result.regeocodeAddress.formatAddress
        adapterPOI.data.clear()
        // With no POIs the list stays cleared and only the address is shown.
        if (result.regeocodeAddress.pois.size > 0) {
            if (result.regeocodeAddress.pois.size > 1) {
                result.regeocodeAddress.pois.sortBy {
                    it.distance
                }
            }
            if (result.regeocodeAddress.pois.size >= 3) {
                // Replaces the result's own list with a view of its first three entries.
                result.regeocodeAddress.pois = result.regeocodeAddress.pois.subList(0, 3)
            }

            if (result.regeocodeAddress.pois != null) {
                adapterPOI.data.clear()
                adapterPOI.setNewData(result.regeocodeAddress.pois)
            }


        }


        adapterPOI.notifyDataSetChanged()

    }

    /**
     * Centres the camera at zoom 18 on the fix, fills the box with myLocationAddress from the base
     * class, and replaces any existing marker with a new one at the fix.
     */
    override fun onLocatioFinish(location: AMapLocation) {
        super.onLocatioFinish(location)

        aMapLocation = location
        if (aMapLocation != null) {

            cameraLookAtPosion(LatLng(location.latitude, location.longitude), 18f)

            findViewById<EditText>(R.id.et_line_point_text).setText(myLocationAddress)

            if (stationMaker != null) {
                stationMaker!!.isVisible = false
                stationMaker!!.remove()
            }
            stationMaker = aMap!!.addMarker(MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_red_point)).position(LatLng(aMapLocation!!.latitude, aMapLocation!!.longitude)))

            markerData.showname = myLocationAddress
            // Coordinates are stored as strings in markerData.
            markerData.lat = aMapLocation!!.latitude.toString()
            markerData.lon = aMapLocation!!.longitude.toString()
            stationMaker!!.setObject(markerData)


            checkInChaoYang(LatLng(aMapLocation!!.latitude, aMapLocation!!.longitude))

        }

    }

    /**
     * Inside the polygon the submit button turns blue and is clickable; outside it turns gray and
     * its listener is removed, so tapping it does nothing.
     */
    fun checkInChaoYang(postion: LatLng): Boolean {


        var check = chaoyangPolygon!!.contains(postion)
        if (check) {
            findViewById<LinearLayout>(R.id.ly_main_input_submit).background = resources.getDrawable(R.drawable.btn_choose_line_blue)
            addOnClickListeners(R.id.ly_main_input_submit)
        } else {
            findViewById<LinearLayout>(R.id.ly_main_input_submit).background = resources.getDrawable(R.drawable.shape_botton_half_round_gray_bg)
            (findViewById<LinearLayout>(R.id.ly_main_input_submit)).setOnClickListener(null)

        }

        return check
    }

    /**
     * Submitting posts the marker itself, with markerData attached, and then finishes; without a
     * marker only a toast is shown.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {

            R.id.ly_main_input_submit -> {
                if (stationMaker == null) {

                    ToastUtils.showToast("请选择站点")
                    return
                }
                EventBus.getDefault().post(ChoosePointMarkerEvent(stationMaker))
                finish()
            }
        }
    }



    override fun onPoiItemSearched(result: PoiItem?, rCode: Int) {

    }

    /**
     * Only a success code with a non-empty POI list replaces the list; every other case shows the
     * same toast and leaves the list unchanged.
     */
    override fun onPoiSearched(result: PoiResult?, rcode: Int) {
        if (rcode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.query != null) {
                if (result.pois != null && result.pois.size > 0) {
                    if (adapterPOI !=null){
                        adapterPOI.data.clear()
                        adapterPOI.setNewData(result.pois)
                        adapterPOI.notifyDataSetChanged()

                    }

                } else {
                    ToastUtils.showToast("对不起，没有搜索到相关数据！");
                }
            } else {
                ToastUtils.showToast("对不起，没有搜索到相关数据！");
            }
        } else {
            ToastUtils.showToast("对不起，没有搜索到相关数据！");
        }


    }

    /**
     * Copies the picked POI's title and coordinates into markerData, empties the list, then moves
     * the marker and camera to the POI and re-checks the polygon.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view!!.id) {
            R.id.poi_item_linearlayout -> {
                var item: PoiItem = adapterPOI.data[position]
                if (item != null) {

                    findViewById<EditText>(R.id.et_line_point_text).setText(item.title)
                }

                adapterPOI.data.clear()
                adapterPOI.notifyDataSetChanged()

                markerData.showname = item.title
                markerData.lat = item.latLonPoint.latitude.toString()
                markerData.lon = item.latLonPoint.longitude.toString()
                // stationMaker is normally created in onLocatioFinish; without a location fix yet,
                // it is created here at the picked result.
                if (stationMaker == null) {
                    stationMaker = aMap!!.addMarker(MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_red_point)).position(LatLng(item.latLonPoint.latitude, item.latLonPoint.longitude)))
                }
                stationMaker!!.position = LatLng(item.latLonPoint.latitude, item.latLonPoint.longitude)

                stationMaker!!.setObject(markerData)

                cameraFastLookAtPosion(stationMaker!!.position, 18f)

                checkInChaoYang(LatLng(item.latLonPoint.latitude, item.latLonPoint.longitude))


            }
        }

    }

    /**
     * Empty type and city arguments; asks for the first page of five results, and the asynchronous
     * answer arrives in onPoiSearched.
     */
    fun doSearchQuery(keyWord: String) {

        val query = PoiSearch.Query(keyWord, "", "")
        query.pageSize = 5
        query.pageNum = 1
        val poiSearch = PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this)
        poiSearch.searchPOIAsyn()

    }

    /**
     * Runs when the drag ends and only once a marker exists; coordinates are stored at once, while
     * the name arrives later via onRegeocodeSearched and setPointName.
     */
    override fun onCameraChangeFinish(cameraPosition: CameraPosition) {

        if (stationMaker != null) {
            // The search radius is 100 metres around the new camera centre.
            getFromLocationAsynMy(LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude), 100f)
            checkInChaoYang(cameraPosition.target)

            markerData.lat = cameraPosition.target.latitude.toString()
            markerData.lon = cameraPosition.target.longitude.toString()
            stationMaker!!.setObject(markerData)

        }
    }

    /**
     * While the map moves, search and submit are turned off and the marker follows the centre;
     * submit comes back only through checkInChaoYang in onCameraChangeFinish.
     */
    override fun onCameraChange(cameraPosition: CameraPosition?) {
        searchOff= false
        findViewById<LinearLayout>(R.id.ly_main_input_submit).setOnClickListener(null)
        if (stationMaker != null) {
            stationMaker!!.position = cameraPosition?.target

        }
    }

    /**
     * A failing code shows a toast, and a null result on success is ignored.
     */
    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null) {
                setPointName(result)
            }

        } else {
            ToastUtils.showToast("对不起，没有搜索到相关数据！")
        }
    }

    override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {

        OkLogger.e("-------------onGeocodeSearched")
    }

    /**
     * The radius is in metres with AMap coordinates; the answer arrives in onRegeocodeSearched.
     */
    fun getFromLocationAsynMy(postion: LatLonPoint, radius: Float) {
        var query: RegeocodeQuery = RegeocodeQuery(postion, radius, GeocodeSearch.AMAP);
        geocoderSearch!!.getFromLocationAsyn(query);
    }

    /**
     * Removes the marker and polygon from the map but leaves both fields holding their old
     * references.
     */
    fun clearMap() {
        if (stationMaker != null) {
            stationMaker!!.isVisible = false
            stationMaker!!.remove()
        }
        if (chaoyangPolygon != null) {
            chaoyangPolygon!!.remove()
        }

    }

    /**
     * When the keyboard shows, the clear button appears, search is enabled and the POI list is
     * emptied; when it hides, the button goes away and search is turned off.
     */
    @Subscribe
    fun onEventMainThread(event: KeyboardVisibleEvent) {
        if (event.isVisible) {
            (findViewById<ImageView>(R.id.clear_input)).visibility=View.VISIBLE
            searchOff = true
            adapterPOI.data.clear()
            adapterPOI.notifyDataSetChanged()
        } else {
            (findViewById<ImageView>(R.id.clear_input)).visibility=View.GONE

            searchOff = false
        }
    }

    /**
     * Matches the registration done in initView.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

}
