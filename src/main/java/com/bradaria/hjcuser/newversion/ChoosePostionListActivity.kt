/*
 * Shows a list of recommended places for picking a trip's start point or end point, and returns
 * the picked place to the calling screen. initView reads the request context from the intent,
 * binds the adapter to listData and asks the server for recommendations. It posts to
 * /index/tuijian or /index/tuijian_end depending on isStart, and setListData then fills listData.
 * Tapping a row posts that place to the server through chooseStart or chooseEnd; on success it
 * sets the result and finishes. The search button opens ChoosePostionSearchActivity, and
 * onActivityResult puts the places it returns at the top of the same listData. For rows not marked
 * as recommended, the adapter requests a route distance from the activity's own position.
 */
package com.bradaria.hjcuser.newversion

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.DistanceResult
import com.amap.api.services.route.DistanceSearch
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.ChooseEndResultNewBean
import com.bradaria.hjcuser.bean.ChooseResultBean
import com.bradaria.hjcuser.bean.TuijianStartBean
import com.bradaria.hjcuser.bean.TuijianStartResultBean
import com.bradaria.hjcuser.utils.AMapUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.lzy.okgo.model.Response
import com.readystatesoftware.chuck.internal.support.DividerItemDecoration

class ChoosePostionListActivity : BaseActivity() {
     override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the flag is already in place while the base class's
        // onCreate runs.
        blackTopbarFont = true
        super.onCreate(savedInstanceState)
    }

    var lng: String? = null
    var lat: String? = null
    var queryCode: String? = null
    /**
     * Stays true unless the caller passes an isStart extra. It decides which endpoints
     * initDataList and a row tap use.
     */
    var isStart = true //true选择起点  false选择终点
    /**
     * Holds the caller's value, the /index/chose_start answer or a value returned by the search
     * screen. When it is set, end-point requests send its able field as JSON in place of able_to.
     */
    var chooseResultBean: ChooseResultBean? = null

    /**
     * Never changed here, so every start request and the search screen receive "1".
     */
    var towards: String? = "1"
    var airplane: Int = 0
    var start_city_id: String? = null
    var end_city_id: String? = null
    var able_to: String? = null

    /**
     * Request code for the search screen; onActivityResult handles only results carrying this
     * code.
     */
    var TAG_BACK: Int = 200


    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("选择位置")
        intent?.apply {
            lng = getStringExtra("lng")
            lat = getStringExtra("lat")
            queryCode = getStringExtra("queryCode")
            if (this.hasExtra("isStart"))
                // The false default is never used, because the extra is read only after hasExtra
                // confirms it is present.
                isStart = intent.getBooleanExtra("isStart", false)

            if (this.hasExtra("ChooseResultBean"))
                chooseResultBean = intent.getSerializableExtra("ChooseResultBean") as ChooseResultBean?

            airplane = getIntExtra("airplane", 0)
            start_city_id = getStringExtra("start_city_id")
            end_city_id = getStringExtra("end_city_id")
            able_to = getStringExtra("able_to")

        }
        // The adapter is lateinit and setListData calls notifyDataSetChanged on it, so it must be
        // created before any recommendation request can answer.
        initRecyclerView()
        initDataList()
        findViewById<TextView>(R.id.to_search_btn).setOnClickListener {
            startActivityForResult(Intent(this@ChoosePostionListActivity, ChoosePostionSearchActivity::class.java)
                    .putExtra("queryCode", queryCode)
                    .putExtra("isStart", isStart)
                    .putExtra("towards", towards)
                    .putExtra("start_city_id", start_city_id)
                    .putExtra("end_city_id", end_city_id)
                    .putExtra("airplane", airplane)
                    .putExtra("able_to", able_to)
                    .putExtra("ChooseResultBean", chooseResultBean), TAG_BACK)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_postion;
    }

    lateinit var adapter: ChoosePostionListAdapter
    /**
     * The adapter is built on this same list object. Changing it and then calling
     * notifyDataSetChanged updates the rows, and a click position indexes it directly.
     */
    private val listData: ArrayList<TuijianStartBean> = ArrayList()

    private fun initRecyclerView() {
        adapter = ChoosePostionListAdapter(listData)
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this);
        // A new LinearLayoutManager is vertical by default, so the divider uses vertical
        // orientation.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(DividerItemDecoration(this, LinearLayoutManager(this).orientation, true))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        //点击
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                if (adapter != null) {
                    var item = listData[position]
                    if (isStart) {//选择起点
                        chooseStart(item)
                    } else {//选择终点
                        chooseEnd(item)
                    }
                }
            }
        }
    }

    /**
     * Sends the tapped place's coordinates and name together with the trip context (towards, both
     * city ids, airport flag). The response is not used to rebuild the list; it only becomes the
     * result.
     */
    private fun chooseStart(item: TuijianStartBean? = null) {
        var map = hashMapOf(
                "lng" to "${item!!.lng}",
                "lat" to "${item!!.lat}",
                "towards" to towards,
                "start_city" to start_city_id,
                "end_city" to end_city_id,
                "airport" to "$airplane",
                "cityName" to item!!.name
        )
        postData("/index/chose_start", map, object : DialogCallback<ResponseBean<ChooseResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<ChooseResultBean>>) {
                // Both the tapped place and the server's ChooseResultBean go back to the caller,
                // under the keys TuijianStartBean and ChooseResultBean.
                chooseResultBean = response.body().data
                var intent: Intent = Intent().putExtra("TuijianStartBean", item)
                        .putExtra("ChooseResultBean", chooseResultBean)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }

    /**
     * Unlike chooseStart, this sends no city ids or towards. Instead it sends able: the raw
     * able_to string when no ChooseResultBean is known, otherwise that bean's able serialized with
     * Gson.
     */
    private fun chooseEnd(item: TuijianStartBean? = null) {
        var map = hashMapOf(
                "lng" to "${item!!.lng}",
                "lat" to "${item!!.lat}",
                "able" to (if (chooseResultBean == null) able_to else Gson().toJson(chooseResultBean!!.able)),
                "airport" to "$airplane",
                "cityName" to item!!.name
        )
        postData("/index/chose_end_new", map, object : DialogCallback<ResponseBean<ArrayList<ArrayList<String>>>>(this@ChoosePostionListActivity) {
            override fun onSuccess(response: Response<ResponseBean<ArrayList<ArrayList<String>>>>) {
                var chooseEndResultNewBean = ChooseEndResultNewBean();
                // The server returns a list of string lists, which is wrapped in a
                // ChooseEndResultNewBean. It is returned under ChooseEndResultBean, a different
                // key from the start case.
                chooseEndResultNewBean.able = response.body().data

                var intent: Intent = Intent().putExtra("TuijianStartBean", item)
                        .putExtra("ChooseEndResultBean", chooseEndResultNewBean)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }

    override fun getNetWorkData() {

    }

    /**
     * Start mode sends both city ids. End mode sends able, built the same way as in chooseEnd.
     * Both responses go to setListData.
     */
    fun initDataList() {
        if (isStart) {
            var map = hashMapOf(
                    "lng" to lng,
                    "lat" to lat,
                    "towards" to towards,
                    "airport" to "$airplane",
                    "start_city" to start_city_id,
                    "end_city" to end_city_id
            )
            postData("/index/tuijian", map, object : DialogCallback<ResponseBean<TuijianStartResultBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<TuijianStartResultBean>>) {
                    // If the response has no inner data, setListData receives null and the list is
                    // left empty.
                    setListData(response.body().data?.data)
                }
            })
        } else {//选择终点时的推荐接口
            var map = hashMapOf(
                    "lng" to lng,
                    "lat" to lat,
                    "airport" to "$airplane",
                    "able" to (if (chooseResultBean == null) able_to else Gson().toJson(chooseResultBean!!.able)),
                    "towards" to towards
            )
            postData("/index/tuijian_end", map, object : DialogCallback<ResponseBean<TuijianStartResultBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<TuijianStartResultBean>>) {
                    setListData(response.body().data?.data)
                }
            })
        }
    }

    /**
     * Replaces the whole list rather than appending, so places added earlier from the search
     * screen are dropped. Every incoming bean is marked isTuiJian, which gives it the recommended
     * label and skips the distance lookup in the adapter.
     */
    fun setListData(list: ArrayList<TuijianStartBean>?) {
        listData.clear()
        list?.apply {
            for (bean in this) {
                bean.isTuiJian = true
                listData.add(bean)
            }
        }
        adapter.notifyDataSetChanged()
    }

    inner class ChoosePostionListAdapter(data: ArrayList<TuijianStartBean>?) : BaseQuickAdapter<TuijianStartBean, BaseViewHolder>(R.layout.item_choose_postion, data) {
        override fun convert(helper: BaseViewHolder?, item: TuijianStartBean?) {
            item?.apply {
                helper!!.setText(R.id.name, "$name")
                        .setText(R.id.desc, if (desc.isNullOrEmpty()) "" else desc)

                // juli must be an integer string, because it is parsed with toInt before being
                // formatted by AMapUtil.getFriendlyLength. A null or empty value shows as blank.
                helper.setText(R.id.juli, if (juli.isNullOrEmpty()) "" else AMapUtil.getFriendlyLength(juli!!.toInt()))
                // A null isTuiJian counts as not recommended, so the row goes to the self-chosen
                // branch.
                if (item.isTuiJian != null && item.isTuiJian!!)
                    helper.setText(R.id.tuijian_text, "推荐站点")
                else {
                    helper.setText(R.id.tuijian_text, "自选地点")
                    // origin is the activity's position, destination is this item
                    val rowQuery = DistanceSearch.DistanceQuery()
                    // Inside item.apply, plain lat and lng resolve to the item's fields, so the
                    // activity's position has to be qualified with this@ChoosePostionListActivity.
                    rowQuery.setOrigins(arrayListOf(LatLonPoint(this@ChoosePostionListActivity.lat!!.toDouble(), this@ChoosePostionListActivity.lng!!.toDouble())));
                    rowQuery.setDestination(LatLonPoint(lat!!.toDouble(), lng!!.toDouble()));

                    // Each bind uses its own query and search, so its result goes to this row.
                    // The listener is set before the request is sent.
                    val rowSearch = DistanceSearch(this@ChoosePostionListActivity)
                    rowSearch.setDistanceSearchListener(object : DistanceSearch.OnDistanceSearchListener {
                        override fun onDistanceSearched(result: DistanceResult?, code: Int) {
                            when (code) {
                                // Any other code leaves the juli text set above unchanged.
                                AMapException.CODE_AMAP_SUCCESS -> {
                                    //正常时的逻辑处理
                                    var distance = 0F
                                    // Adds up every entry in the result. For example, entries of
                                    // 1200 and 300 give 1500, which is passed to getFriendlyLength
                                    // as an Int.
                                    for (item in result!!.distanceResults) {
                                        distance += item.distance
                                    }
                                    helper!!.setText(R.id.juli, "" + AMapUtil.getFriendlyLength(distance.toInt()))
                                }
                            }
                        }
                    })
                    rowSearch.calculateRouteDistanceAsyn(rowQuery)
                }
            }
        }

    }


    /**
     * Only a successful return from the search screen is handled. Each place returned is inserted
     * at index 0, so when both a start bean and an end bean come back, the end bean ends up above
     * the start bean.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TAG_BACK && resultCode == RESULT_OK) {
            var item: TuijianStartBean? = data!!.let {
                if (it.hasExtra("TuijianStartBean")) data!!.getSerializableExtra("TuijianStartBean") as TuijianStartBean else null
            }
            item?.apply {
                listData.add(0, this)
            }
            var chooseResultBean1: ChooseResultBean? = data.let {
                if (it.hasExtra("ChooseResultBean")) data!!.getSerializableExtra("ChooseResultBean") as ChooseResultBean else null
            }

            // Replaces the current bean only when one was returned, so a result without it keeps
            // the earlier value for later able requests.
            chooseResultBean1?.let { chooseResultBean = it }

            var tuijianEndBean: TuijianStartBean? = data.let {
                if (it.hasExtra("TuijianEndBean")) data!!.getSerializableExtra("TuijianEndBean") as TuijianStartBean else null
            }
            tuijianEndBean?.apply {
                listData.add(0, this)
            }
            // A single refresh covers every insertion made above.
            adapter.notifyDataSetChanged()
        }
    }
}
