/*
 * Lets the user pick a boarding or drop-off point on a map for a line between two fixed places,
 * with the direction read from the main activity's pincheDirection (1 or anything else). A
 * LocationSuccseEvent draws the allowed-area polygon and places a red marker at the fix. Camera
 * movement drags the marker and disables submit, and the finished camera position is
 * reverse-geocoded and checked against the polygon. Geocode and search results fill a short POI
 * list. Submit stores the marker, carrying markerData, into the activity's pincheMarkers.
 * stationMaker and chaoyangPolygon are set only by the location event, and several handlers unwrap
 * them with !!, so that event must arrive before camera-finish, list-click or submit handling.
 */
package com.bradaria.hjcuser.fragments

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.amap.api.location.AMapLocation
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polygon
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
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.utils.OkLogger
import com.readystatesoftware.chuck.internal.support.DividerItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe

class LineChaoYangFragment : BaseLineFragment(), BaseQuickAdapter.OnItemChildClickListener {
    override fun getLayoutId() = R.layout.main_line_chaoyang_panel

    override fun initView() {
        // The submit button is absent here on purpose: it only gets a listener from
        // checkInChaoYang once the chosen point lies inside the polygon.
        addOnClickListeners(R.id.line_point_convert, R.id.line_point_searchCancel, R.id.line_point_chaoyang, R.id.line_point_changchun)
        // The fix comes back as a LocationSuccseEvent, which is what creates the marker and
        // polygon.
        getMainActivity().startLocation()
        initData()
    }

    private fun initData() {
        // Direction 1 and every other value show the two place labels swapped, and the submit
        // caption says boarding for 1 and drop-off otherwise.
        if (getMainActivity().pincheDirection == 1) {
            view!!.findViewById<TextView>(R.id.linepanel_start_text).text = "朝阳镇"
            view!!.findViewById<TextView>(R.id.linepanel_end_text).text = "长春市"
            view!!.findViewById<TextView>(R.id.ariport_submit_text).text = "确认上车地点"
        } else {
            view!!.findViewById<TextView>(R.id.linepanel_start_text).text = "长春市"
            view!!.findViewById<TextView>(R.id.linepanel_end_text).text = "朝阳镇"
            view!!.findViewById<TextView>(R.id.ariport_submit_text).text = "确认下车地点"
        }

        // Each keystroke restarts the 500 ms timer, so only text left unchanged for half a second
        // is emitted, then delivered on the main thread because the handler reads views.
        val starttextChanges = RxTextView.textChanges(view!!.findViewById<EditText>(R.id.et_line_point_text))
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())

        addDisposable(starttextChanges
                .map { charsequance -> charsequance.toString() }
                .subscribe({
                    OkLogger.e("--------------startBean.重置------------start ---")
                    // A search is issued only when the text is non-empty, the keyboard is up
                    // (searchOff), the text differs from markerData.showname and the direction is
                    // 0. The showname check stops addresses written in by reverse geocoding from
                    // starting a search.
                    if (!TextUtils.isEmpty(view!!.findViewById<EditText>(R.id.et_line_point_text).text.toString())
                            && searchOff) {
                        if (markerData.showname != view!!.findViewById<EditText>(R.id.et_line_point_text).text.toString()) {
                            if (getMainActivity().pincheDirection == 0) {
                                getMainActivity().doSearchQuery(view!!.findViewById<EditText>(R.id.et_line_point_text).text.toString())
                            }
                            OkLogger.e("--------------startBean.重置------------end ---")
                        }
                    }
                }))

        // adapterPOI is lateinit, so the event handlers that use it depend on initView having run
        // first.
        adapterPOI = POIListAdapter(R.layout.item_poiitem)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(baseActivity)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapterPOI

        // A throwaway LinearLayoutManager supplies only its default orientation for the divider.
        val itemDecoration = DividerItemDecoration(baseActivity, LinearLayoutManager(baseActivity).orientation, false)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration)
        adapterPOI.onItemChildClickListener = this
    }

    lateinit var adapterPOI: POIListAdapter
    /**
     * True only while the keyboard is visible. It is also reset when the camera starts moving.
     */
    var searchOff = false

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.line_point_convert -> {
                getMainActivity().changePincheDirection()
            }
            R.id.line_point_searchCancel -> {
                // Emptying the field also goes through the debounced stream, but empty text is
                // skipped there, so no search follows.
                view!!.findViewById<EditText>(R.id.et_line_point_text).setText("")
                adapterPOI.data.clear()
                adapterPOI.notifyDataSetChanged()
            }
            R.id.line_point_changchun -> {
                getMainActivity().cameraLookAtPosion(LatLng(TempLine.point_changchun.latitude, TempLine.point_changchun.longitude), 16f)
            }
            R.id.line_point_chaoyang -> {
                getMainActivity().cameraLookAtPosion(LatLng(TempLine.point_chaoyang.latitude, TempLine.point_chaoyang.longitude), 16f)
            }
            // This branch is reachable only after checkInChaoYang attached the listener for a
            // point inside the polygon.
            R.id.ly_main_submit_button -> {
                if (TextUtils.isEmpty(view!!.findViewById<EditText>(R.id.et_line_point_text).text.toString())) {
                    ToastUtils.showLongToast("请输入上车地点")
                    return
                }
                // Both names take the field's current text, so a typed edit replaces the geocoded
                // address.
                markerData.inputname = view!!.findViewById<EditText>(R.id.et_line_point_text).text.toString()
                markerData.showname = view!!.findViewById<EditText>(R.id.et_line_point_text).text.toString()
                stationMaker!!.`object` = markerData
                // Direction 1 saves the marker under "s" and switches fragment. Otherwise it is
                // saved under "e" and the order UI is shown.
                if (getMainActivity().pincheDirection == 1) {
                    getMainActivity().pincheMarkers["s"] = stationMaker!!
                    getMainActivity().chooseFragment(1)
                } else {
                    getMainActivity().pincheMarkers["e"] = stationMaker!!
                    getMainActivity().showLineOrderUI()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        clearMap()
    }

    /**
     * The marker and polygon are removed from the map, but the fields keep their references. The
     * next location event removes the marker again and passes the old polygon to
     * drawChaoYangPolygon.
     */
    override fun clearMap() {
        view!!.findViewById<EditText>(R.id.et_line_point_text).setText("")
        stationMaker?.let {
            it.isVisible = false
            it.remove()
        }

        chaoyangPolygon?.let {
            it.remove()
        }
    }

    /**
     * Runs both when hiding and when showing, so the list and map are cleared either way.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        adapterPOI.data.clear()
        adapterPOI.notifyDataSetChanged()

        clearMap()
    }

    /**
     * Only the first fix may send the camera to the fixed point instead of the user's position.
     */
    var firstLocation = true

    @Subscribe
    fun onEventMainThread(event: KeyboardVisibleEvent) {
        // Showing the keyboard reveals the clear icon, allows searching and drops stale
        // suggestions.
        if (event.isVisible) {
            view!!.findViewById<ImageView>(R.id.clear_input).visibility = View.VISIBLE
            searchOff = true
            adapterPOI.data.clear()
            adapterPOI.notifyDataSetChanged()

        } else {
            view!!.findViewById<ImageView>(R.id.clear_input).visibility = View.INVISIBLE
            searchOff = false
        }
    }

    @Subscribe
    fun onEventMainThread(result: RegeoResultEvent?) {
        result?.let {
            setPointName(it.result)
        }
    }

    @Subscribe
    fun onEventMainThread(event: CameraChangeFinishEvent?) {
        // Nothing happens before the first fix has created a marker. The reverse geocode, with
        // radius 100, answers through a RegeoResultEvent that is handled by setPointName.
        if (stationMaker != null) {
            getMainActivity().getFromLocationAsynMy(LatLonPoint(event!!.cameraPosition.target.latitude, event.cameraPosition.target.longitude), 100f);
            checkInChaoYang(event.cameraPosition.target)
            markerData.lat = event.cameraPosition.target.latitude.toString()
            markerData.lon = event.cameraPosition.target.longitude.toString()
        }

    }

    @Subscribe
    fun onEventMainThread(event: CameraChangeFlyingEvent?) {
        // While the camera moves, searching stops and the submit listener is dropped, so a
        // half-moved point cannot be submitted. The marker follows the camera target, and submit
        // is re-enabled on finish by checkInChaoYang.
        searchOff = false
        view!!.findViewById<View>(R.id.ly_main_submit_button).setOnClickListener(null)
        stationMaker?.let {
            it.position = event!!.cameraPosition.target
            markerData.lat = event!!.cameraPosition.target.latitude.toString()
            markerData.lon = event!!.cameraPosition.target.longitude.toString()
        }

    }

    @Subscribe
    fun onEventMainThread(event: MapLoadFinishEvent?) {
    }

    var markerData: StationListResultBean.StationListBean = StationListResultBean.StationListBean()
    @Subscribe
    fun onEventMainThread(event: LocationSuccseEvent?) {
        // The previous polygon is handed over so it can be replaced. In direction 0 the field is
        // prefilled with the activity's current address.
        aMapLocation = event!!.location
        chaoyangPolygon = TempLine().drawChaoYangPolygon(map, chaoyangPolygon)
        if (getMainActivity().pincheDirection == 0) {
            view!!.findViewById<EditText>(R.id.et_line_point_text).setText(getMainActivity().getMyLoactionAddress())

        }

        stationMaker?.let {
            it.isVisible = false
            it.remove()
        }
        stationMaker = map!!.addMarker(MarkerOptions().icon(BitmapDescriptorFactory.fromResource(
                R.drawable.icon_location_red_point)).position(LatLng(event.location.latitude, event.location.longitude)))

        markerData.showname = getMainActivity().getMyLoactionAddress()
        markerData.lat = aMapLocation!!.latitude.toString()
        markerData.lon = aMapLocation!!.longitude.toString()

        // For example, a first fix outside the polygon centres the camera on the fixed point at
        // zoom 16 while the marker stays at the fix. Later fixes, or a fix inside, centre on the
        // fix itself.
        val isCheckPass = checkInChaoYang(LatLng(event.location.latitude, event.location.longitude))

        if (firstLocation && !isCheckPass) {
            getMainActivity().cameraLookAtPosion(LatLng(TempLine.point_chaoyang.latitude, TempLine.point_chaoyang.longitude), 16f)
        } else {
            getMainActivity().cameraLookAtPosion(LatLng(event.location.latitude, event.location.longitude), 16f)
        }
        firstLocation = false
    }

    @Subscribe
    fun onEventMainThread(poiListEvent: POISearchListEvent) {
        // In direction 1 search results are ignored. Searches are only issued in direction 0
        // anyway.
        if (getMainActivity().pincheDirection == 1) {
            return
        }
        adapterPOI.data.clear()
        // An empty result simply leaves the list cleared.
        if (!poiListEvent.poiList.isEmpty()) {
            adapterPOI.setNewData(poiListEvent.poiList)
        }

        adapterPOI.notifyDataSetChanged()

    }

    var aMapLocation: AMapLocation? = null
    var chaoyangPolygon: Polygon? = null
    var stationMaker: Marker? = null
    var TAG = "LineChaoYangFragment"

    fun setPointName(result: RegeocodeResult) {
        // In direction 1 the address text and list are left unchanged.
        if (getMainActivity().pincheDirection == 1) {
            return
        }

        // This programmatic text matches markerData.showname, so the text stream will not turn it
        // into a search.
        view!!.findViewById<EditText>(R.id.et_line_point_text).setText(result.regeocodeAddress.formatAddress)
        markerData.showname = result.regeocodeAddress.formatAddress

        adapterPOI.data.clear()
        if (result.regeocodeAddress.pois.size > 0) {
            val pointList = result.regeocodeAddress.pois
            //排序
            if (pointList.size > 1) {
                // Sorting is ascending by distance before truncating. For example, POIs at 40, 10,
                // 90, 25 and 60 m leave 10, 25 and 40.
                pointList.sortBy { poiItem -> poiItem.distance }
            }
            result.regeocodeAddress.pois.apply {
                if (this.size >= 3) {
                    // Only the three nearest are kept, as a view over the sorted list.
                    result.regeocodeAddress.pois = this.subList(0, 3)
                }
            }
            result.regeocodeAddress.pois?.let {
                adapterPOI.data.clear()
                adapterPOI.setNewData(result.regeocodeAddress.pois)
            }
        }
        adapterPOI.notifyDataSetChanged()
    }

    fun checkInChaoYang(postion: LatLng): Boolean {
        // Inside the polygon, the blue background is set and a submit listener is attached.
        // Outside, the gray background is set and the listener is removed. The result also drives
        // the first-fix camera choice.
        val isCheckPass = chaoyangPolygon!!.contains(postion)
        if (isCheckPass) {
            view!!.findViewById<LinearLayout>(R.id.ly_main_input_submit).background = resources.getDrawable(R.drawable.btn_choose_line_blue)
            addOnClickListeners(R.id.ly_main_submit_button)
        } else {
            view!!.findViewById<LinearLayout>(R.id.ly_main_input_submit).background = resources.getDrawable(R.drawable.shape_botton_half_round_gray_bg)
            view!!.findViewById<View>(R.id.ly_main_submit_button).setOnClickListener(null)

        }
        return isCheckPass
    }


    /**
     * Choosing a suggestion copies its title and coordinates into the field and markerData, moves
     * the marker there, zooms to 18 over 500, and rechecks the polygon so submit matches the new
     * point.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view!!.id) {
            R.id.poi_item_linearlayout -> {
                val poiresult = adapterPOI.data[position]
                poiresult?.let {
                    this.view!!.findViewById<EditText>(R.id.et_line_point_text).setText(it.title)
                }
                adapterPOI.data.clear()
                adapterPOI.notifyDataSetChanged()
                markerData.showname = poiresult!!.title
                markerData.lat = poiresult!!.latLonPoint.latitude.toString()
                markerData.lon = poiresult!!.latLonPoint.longitude.toString()

                stationMaker!!.position = LatLng(poiresult!!.latLonPoint.latitude, poiresult!!.latLonPoint.longitude)
                getMainActivity().cameraFastLookAtPosion(stationMaker!!.position, 18f, 500)
                checkInChaoYang(LatLng(poiresult!!.latLonPoint.latitude, poiresult!!.latLonPoint.longitude))

            }
        }
    }

    companion object {
        /**
         * Takes no arguments. Everything is set up later by initView and by events.
         */
        fun newInstance(): LineChaoYangFragment {
            return LineChaoYangFragment()
        }
    }

}
