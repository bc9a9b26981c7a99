/*
 * Shows a map panel where the user picks a pickup or drop-off point in the Chaoyang town area for
 * an airport trip, driven mostly by events from the host activity. A location fix draws the town
 * boundary polygon, places a red marker and moves the camera; dragging the map moves the marker
 * and greys out the confirm button; when the camera stops, a reverse-geocode request is sent and
 * the boundary check re-enables or greys the button. Reverse-geocode results and debounced keyword
 * searches fill the POI list, and tapping a list item moves both the marker and the camera.
 * markerData carries the chosen name and coordinates between these handlers; on confirm it is
 * attached to the marker, which is stored in the activity's marker map under "s" or "e". Pausing
 * or hiding the fragment clears the input, the marker and the polygon.
 */
package com.bradaria.hjcuser.fragments

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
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
import com.readystatesoftware.chuck.internal.support.DividerItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.Subscribe
import java.util.concurrent.TimeUnit

class AriChaoYangFragment : BaseLineFragment(),BaseQuickAdapter.OnItemChildClickListener {
    var TAG="AriChaoYangFragment";
    var aMapLocation: AMapLocation? =null;
    var chaoyangPolygon: Polygon?=null;
    /**
     * Set to true only while the keyboard is visible and to false while the camera is moving, so
     * keyword searches fire only while the user is typing.
     */
    var searchOff=false;
    var stationMaker: Marker?=null;
    /**
     * Is true until the first LocationSuccseEvent has been handled. After that, the camera always
     * follows the reported location.
     */
    var firstLocation=true;
    /**
     * Holds the point currently chosen. Its name and coordinates are overwritten by location
     * fixes, camera stops and POI taps, and on confirm it becomes the marker's attached object.
     */
    var markerData: StationListResultBean.StationListBean =StationListResultBean.StationListBean();
    lateinit var adapterPOI:POIListAdapter;

    companion object {
        fun newInstance(): AriChaoYangFragment {
            val fragment = AriChaoYangFragment();
            return fragment;
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.main_line_chaoyang_panel
    }

    override fun initView() {
        addOnClickListeners(
                R.id.line_point_convert,
                R.id.ly_map_center_location,
                R.id.iv_clear_input
        );
        getMainActivity()?.startLocation();
        initData();
    }
    private fun initData(){
        // A direction value of 1 labels the trip as town to airport with the pickup wording. Any
        // other value swaps the labels and uses the drop-off wording.
        if(getMainActivity().airprotDirection==1){
            view!!.findViewById<TextView>(R.id.linepanel_start_text)!!.text="朝阳镇";
            view!!.findViewById<TextView>(R.id.linepanel_end_text)!!.text="机场";
            view!!.findViewById<TextView>(R.id.ariport_submit_text)!!.text="确认上车地点";
        }else{
            view!!.findViewById<TextView>(R.id.linepanel_start_text)!!.text="机场";
            view!!.findViewById<TextView>(R.id.linepanel_end_text)!!.text="朝阳镇";
            view!!.findViewById<TextView>(R.id.ariport_submit_text)!!.text="确认下车地点";
        }
        // Waits until the text has been unchanged for 1000 ms before emitting, so typing a word
        // produces one search rather than one per keystroke.
        var textChangedSub=  RxTextView.textChanges(view!!.findViewById<EditText>(R.id.et_line_point_text)!!)                //操作的对象
                .debounce(1000, TimeUnit.MILLISECONDS) //多长时间操作对象
                .observeOn(AndroidSchedulers.mainThread());          //回调的线程
        addDisposable(textChangedSub.map { t -> t.toString() }
                .subscribe { t ->
                    if(!TextUtils.isEmpty(view!!.findViewById<EditText>(R.id.et_line_point_text)!!.text.toString())&&searchOff){
                        // Skips the search when the text equals the name already chosen. Otherwise
                        // the setText calls made by geocoding or a POI tap would trigger a search
                        // for the address that was just picked.
                        if(!TextUtils.equals(markerData.showname,view!!.findViewById<EditText>(R.id.et_line_point_text)!!.text.toString()))
                            getMainActivity()?.doSearchQuery(view!!.findViewById<EditText>(R.id.et_line_point_text)!!.text.toString());
                    }

                })

        adapterPOI= POIListAdapter(R.layout.item_poiitem);
        view!!.findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager=LinearLayoutManager(getBaseActivity());
        view!!.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter=adapterPOI;
        // Draws a divider between POI rows, following the orientation of a default
        // LinearLayoutManager.
        val itemDecoration = DividerItemDecoration(getBaseActivity(), LinearLayoutManager(getBaseActivity()).orientation, false);
        view!!.findViewById<RecyclerView>(R.id.recyclerView)!!.addItemDecoration(itemDecoration);
        adapterPOI?.setOnItemChildClickListener(this);
    }
    //高德 地址解析成功
    @Subscribe
    fun onEventMainThread(result: RegeoResultEvent?) {
        result?.let { setPointName(it.result) };

    }
    /**@param event
     * 地图移动停止 找地址
     */
    @Subscribe
    fun onEventMainThread(event: CameraChangeFinishEvent?) {
        // stationMaker is only created in the location handler, after the polygon is drawn. This
        // guard therefore also ensures chaoyangPolygon exists before checkInChaoYang uses it.
        if(stationMaker!=null){
            getMainActivity()?.getFromLocationAsynMy(LatLonPoint(event!!.cameraPosition.target.latitude, event!!.cameraPosition.target.longitude),100f);
            checkInChaoYang(event!!.cameraPosition.target);
            // Coordinates are stored as strings by concatenating with an empty string; for
            // example, latitude 43.5 becomes "43.5".
            markerData.lat="" + event!!.cameraPosition.target.latitude;
            markerData.lon="" + event!!.cameraPosition.target.longitude;
        }
    }

    @Subscribe
    fun onEventMainThread(event: CameraChangeFlyingEvent?) {
        // While the camera is moving, the confirm button stops responding and the marker tracks
        // the camera target. The button is re-armed only by the boundary check once the camera
        // stops.
        searchOff=false;
        view!!.findViewById<LinearLayout>(R.id.ly_main_input_submit)!!.setOnClickListener(null);
        stationMaker?.setPosition(event!!.cameraPosition.target);
    }
    /**
     * 麻点 已经加载完毕
     * @param event
     */
    @Subscribe
    fun onEventMainThread(event: MapLoadFinishEvent?) {


    }
    /** * 高德 定位成功后
     * @param event
     */
    @Subscribe
    fun onEventMainThread(event: LocationSuccseEvent?) {
        aMapLocation = event!!.location;
        // The previous polygon is passed in so the drawing helper can work with it. Drawing
        // happens before any boundary check in this handler.
        chaoyangPolygon=TempLine().drawChaoYangPolygon(getMap(),chaoyangPolygon);
        view!!.findViewById<EditText>(R.id.et_line_point_text)!!.setText(getMainActivity()?.getMyLoactionAddress())
        // Removes any earlier marker so repeated fixes leave a single marker on the map.
        if(stationMaker!=null){
            stationMaker?.setVisible(false);
            stationMaker?.remove();
        }
        stationMaker=getMap()!!.addMarker(MarkerOptions()
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_location_red_point)).position(LatLng(event.location.latitude, event.location.longitude)));
        markerData.showname=getMainActivity()?.getMyLoactionAddress();
        markerData.lat=""+aMapLocation!!.latitude;
        markerData.lon=""+aMapLocation!!.longitude;
        var isInPermisson=checkInChaoYang(LatLng(event.location.latitude, event.location.longitude));
        // On the first fix, if the user is outside the boundary, the camera shows the town point
        // instead of the user's position. Every later fix centres on the user at zoom 16.
        if(firstLocation&&!isInPermisson){
            getMainActivity().cameraLookAtPosion(LatLng(TempLine.point_chaoyang.latitude,TempLine.point_chaoyang.longitude),16f);
        }else{
            getMainActivity().cameraLookAtPosion(LatLng(event.location.latitude, event.location.longitude),16f);
        }
        firstLocation=false;
    }
    /**
     * 高德  poi 搜索完毕后回调
     * @param poiListEvent
     *
     */
    @Subscribe
    fun onEventMainThread(poiListEvent: POISearchListEvent) {
        // Replaces the list with the search results. The handler does not check searchOff, so
        // results always overwrite the current list.
        adapterPOI?.data?.clear();
        adapterPOI.setNewData(poiListEvent?.poiList);
        adapterPOI.notifyDataSetChanged();
    }

    /**
     * 选中地址或位置 改变input 地址
     * @param result
     */
    fun setPointName(result: RegeocodeResult) {
        view!!.findViewById<EditText>(R.id.et_line_point_text)!!.setText(result.regeocodeAddress.formatAddress);
        markerData?.showname=result.regeocodeAddress.formatAddress;
        adapterPOI?.data?.clear();
        if(result.regeocodeAddress.pois.size>0){//如果地址弹出框 有兴趣地址点
            if(result.regeocodeAddress.pois.size>1)
                // Sorts the POIs nearest first, then keeps at most three. For example, distances
                // 40, 10, 25, 70 and 5 become 5, 10 and 25.
                result.regeocodeAddress.pois.sortBy {it.distance  } // 用[distance] 对列表排序。
            if(result.regeocodeAddress.pois.size>=3) result.regeocodeAddress.pois= result.regeocodeAddress.pois.subList(0,3);
            if(result.regeocodeAddress.pois!=null){
                adapterPOI?.data?.clear();
                adapterPOI.setNewData(result.regeocodeAddress.pois);
            }
        }
        // Called even when no POIs came back, so a list cleared above is redrawn as empty.
        adapterPOI.notifyDataSetChanged();
    }
    /**
     * @param postion
     * @return
     *检查是否在朝阳镇范围内  UI显示
     */
    fun checkInChaoYang(postion: LatLng): Boolean {
        // Throws if the polygon has not been drawn yet. Callers rely on the location handler
        // having run first.
        var isInPermisson=chaoyangPolygon!!.contains(postion)//检查 坐标是否在朝阳镇边界内
        if(isInPermisson){ //高亮 确认位置按钮
            view!!.findViewById<LinearLayout>(R.id.ly_main_input_submit)!!.background=resources.getDrawable(R.drawable.btn_choose_line_blue)
            // Inside the boundary, the confirm button turns blue and gets a click listener.
            // Outside it turns grey and the listener is removed, so confirming outside the town is
            // not possible.
            addOnClickListeners(R.id.ly_main_input_submit);
        }else{//置灰 确认位置按钮
            view!!.findViewById<LinearLayout>(R.id.ly_main_input_submit)!!.background=resources.getDrawable(R.drawable.shape_botton_half_round_gray_bg)
            view!!.findViewById<LinearLayout>(R.id.ly_main_input_submit)!!.setOnClickListener(null);
        }
        return isInPermisson;
    }
    override fun onClick(v: View?) {
        super.onClick(v)
        when(v!!.id){
            R.id.line_point_convert->{//切换地图 机场方向
                getMainActivity()?.changeAirPortDirection();
            }
            R.id.ly_map_center_location->{//视图看向朝阳镇
                getMainActivity()?.cameraLookAtPosion(LatLng(TempLine.point_chaoyang.latitude,TempLine.point_chaoyang.longitude),16f);
            }

            R.id.ly_main_input_submit->{ //确认 地址
                // The chosen name and coordinates travel with the marker object into the
                // activity's marker map.
                stationMaker!!.`object`=markerData;
                if( getMainActivity().airprotDirection==1){//前往机场
                    // Key "s" stores the start marker when heading to the airport. Key "e" stores
                    // the end marker when leaving it. Each key holds one marker, and a later
                    // confirm replaces it.
                    var tempmaps= getMainActivity().airprotMarkers as MutableMap<String, Marker> ;
                    tempmaps.put("s",stationMaker!!);
                    getMainActivity().chooseFragment(3);
                }else{//从机场出发
                    var tempmaps= getMainActivity().airprotMarkers as MutableMap<String, Marker> ;
                    tempmaps.put("e",stationMaker!!);
                    getMainActivity().showAirOrderUI();
                }
            }
            R.id.iv_clear_input->{//清空输出框
                // Empty text produces no search, because the subscription rejects empty input.
                view!!.findViewById<EditText>(R.id.et_line_point_text)!!.setText("");
                adapterPOI.data.clear();
                adapterPOI?.notifyDataSetChanged();
            }
        }
    }
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        var poiItem: PoiItem?;
        when(view!!.id){
            R.id.poi_item_linearlayout->{
                // Reads the tapped item before the list is cleared. Clearing first would make the
                // position invalid.
                poiItem=adapterPOI?.data?.get(position);
                if(poiItem!=null)
                    this.view!!.findViewById<EditText>(R.id.et_line_point_text)!!.setText(poiItem.title);
                adapterPOI?.data?.clear();
                adapterPOI?.notifyDataSetChanged();
                markerData?.showname=poiItem!!.title; // 记录 当前站点的实际地址名
                markerData?.lat=""+ poiItem.latLonPoint.latitude;
                markerData?.lon=""+ poiItem.latLonPoint.longitude;
                // Moves the marker and flies the camera there at zoom 18 over 500 ms. The
                // following camera-stop event then reverse-geocodes the point again.
                stationMaker?.setPosition(LatLng(poiItem.latLonPoint.latitude,poiItem.latLonPoint.longitude)); // 搜索结果 定位到屏幕中央
                getMainActivity().cameraFastLookAtPosion(LatLng(poiItem.latLonPoint.latitude,poiItem.latLonPoint.longitude),18f,500); // 搜索结果 定位到屏幕中央
                // Rechecks the boundary only once the polygon exists, updating the confirm button
                // for the tapped point.
                if(chaoyangPolygon!=null)
                    checkInChaoYang(LatLng(poiItem.latLonPoint.latitude,poiItem.latLonPoint.longitude));
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen drops the marker and polygon. The next location event rebuilds both.
        clearMap();
    }

    /**
     * Removes the map objects but does not null the fields, which is why the location handler
     * checks stationMaker before removing it again.
     */
    override fun clearMap() {
        view!!.findViewById<EditText>(R.id.et_line_point_text).setText("");
        if(stationMaker!=null){
            stationMaker?.setVisible(false);
            stationMaker?.remove();
        }
        if(chaoyangPolygon!=null)
            chaoyangPolygon?.remove();
    }

    /**
     * Runs on both hide and show, so the panel always starts with an empty list, an empty input
     * and a clean map.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        adapterPOI.data.clear();
        adapterPOI?.notifyDataSetChanged();
        clearMap();
    }

    @Subscribe
    fun onEventMainThread(event:KeyboardVisibleEvent) {
       // Showing the keyboard enables searching, shows the clear icon and empties the list. Hiding
       // it disables searching.
       if(event.isVisible){
           searchOff=true;
           view!!.findViewById<ImageView>(R.id.clear_input).visibility=View.VISIBLE;
           adapterPOI.data.clear();
           adapterPOI?.notifyDataSetChanged();
       }else{
           view!!.findViewById<ImageView>(R.id.clear_input).visibility=View.GONE;
           searchOff=false;
       }
    }
}
