/*
 * Lets the user type a place keyword, runs an asynchronous AMap POI search on it, lists the hits,
 * and hands the tapped place back to the calling screen. Text changes pass through a debounce into
 * doSearchQuery, and onPoiSearched refills listData, the same list instance the adapter displays.
 * A tap posts the place to one of two server endpoints, chosen by isStart. Only a successful
 * response makes the activity put the place, and in start mode the server's ChooseResultBean, into
 * the result intent and finish. initRecyclerView must create the adapter before any search result
 * arrives.
 */
package com.bradaria.hjcuser.newversion

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.amap.api.services.core.AMapException
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.ChooseResultBean
import com.bradaria.hjcuser.bean.TuijianStartBean
import com.bradaria.hjcuser.bean.TuijianStartResultBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.jakewharton.rxbinding2.widget.RxTextView
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.lzy.okgo.model.Response
import com.readystatesoftware.chuck.internal.support.DividerItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.Serializable
import java.util.concurrent.TimeUnit

class ChoosePostionSearchActivity : BaseActivity(), PoiSearch.OnPoiSearchListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so any use of the flag during the base class's onCreate
        // already sees false.
        blackTopbarFont = false
        super.onCreate(savedInstanceState)
    }

    /**
     * Passed as the area argument of every POI query.
     */
    var queryCode: String? = ""
    var towards: String? = ""
    /**
     * Defaults to true and is replaced only when the intent carries the extra, so a caller that
     * omits it gets start mode.
     */
    var isStart = true
    /**
     * endTuiJian dereferences this with !!, so end mode needs the caller to supply the
     * ChooseResultBean extra.
     */
    var chooseResultBean: ChooseResultBean? = null
    var start_city_id: String? = null
    var end_city_id: String? = null
    var airplane:Int = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_choose_search_postion
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("选择位置")
        intent?.let {
            towards = it.getStringExtra("towards")
            queryCode = it.getStringExtra("queryCode")
            if (it.hasExtra("isStart")) {
                // The default false never applies here, because hasExtra was checked first.
                isStart = intent.getBooleanExtra("isStart", false)
            }
            if (it.hasExtra("ChooseResultBean")) {
                chooseResultBean = intent.getSerializableExtra("ChooseResultBean") as ChooseResultBean?
            }
            start_city_id = it.getStringExtra("start_city_id")
            end_city_id = it.getStringExtra("end_city_id")
            airplane = it.getIntExtra("airplane",0)
        }
        // Runs before the text subscription so the lateinit adapter exists before onPoiSearched
        // can call notifyDataSetChanged on it.
        initRecyclerView()
        // With the 200 ms debounce, typing "abc" quickly sends one query for "abc" after the
        // pause, not three queries.
        val observable = RxTextView.textChanges(findViewById<EditText>(R.id.search_text))
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
        // Empty text is skipped, so clearing the box leaves the previous results on screen.
        addDisposable(observable.map { it.toString() }.subscribe({ t: String? ->
            if (!t.isNullOrEmpty()) {
                t?.let { doSearchQuery(t) }
            }
        }))
    }

    override fun getNetWorkData() {
    }

    lateinit var adapter: ChoosePostionListAdapter
    private fun initRecyclerView() {
        adapter = ChoosePostionListAdapter(listData)
        adapter.bindToRecyclerView(findViewById(R.id.recyclerView))
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int) {
                adapter?.let {
                    // Position i indexes listData directly, which works because the adapter was
                    // built on this same list.
                    var item = listData.get(i)
                    if (isStart) startTuiJian(item)
                    else endTuiJian(item)
                }
            }
        })
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(DividerItemDecoration(this, LinearLayoutManager(this).orientation, true))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Sends the coordinates, towards, both city ids, the airport flag as a string and the POI
     * title; only onSuccess is overridden, so no result is returned unless the request succeeds.
     */
    fun startTuiJian(item: PoiItem) {
        val map = HashMap<String, String?>()
        map.put("lng", item.latLonPoint.longitude.toString())
        map.put("lat", item.latLonPoint.latitude.toString())
        map.put("towards", towards)
        map.put("start_city",start_city_id)
        map.put("end_city",end_city_id)
        map.put("airport",airplane.toString())
        map.put("cityName",item.title)
        // Returns the picked place under "TuijianStartBean" together with the server's
        // ChooseResultBean data.
        postData("/index/chose_start", map, object : DialogCallback<ResponseBean<ChooseResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<ChooseResultBean>>) {
                val bean = TuijianStartBean()
                bean.lng = item.latLonPoint.longitude.toString()
                bean.lat = item.latLonPoint.latitude.toString()
                bean.name = item.title
                bean.desc = item.snippet
                bean.isTuiJian = false
                val intent = Intent()
                intent.putExtra("TuijianStartBean", bean as Serializable)
                intent.putExtra("ChooseResultBean", response.body().data)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }

    /**
     * Unlike startTuiJian, this sends the earlier result's able field serialized to JSON and no
     * city ids.
     */
    fun endTuiJian(item: PoiItem) {
        val map = HashMap<String, String?>()
        map.put("lng", item.latLonPoint.longitude.toString())
        map.put("lat", item.latLonPoint.latitude.toString())
        map.put("towards", towards)
        val gson = Gson()
        map.put("able", gson.toJson(chooseResultBean!!.able))
        map.put("airport",airplane.toString())
        map.put("cityName",item.title)
        postData("/index/tuijian_end", map, object : DialogCallback<ResponseBean<TuijianStartResultBean>>(this) {
            // The response body is not read; success alone returns the place under
            // "TuijianEndBean".
            override fun onSuccess(response: Response<ResponseBean<TuijianStartResultBean>>) {
                val intent = Intent()
                val bean = TuijianStartBean()
                bean.lng = item.latLonPoint.longitude.toString()
                bean.lat = item.latLonPoint.latitude.toString()
                bean.name = item.title
                bean.desc = item.snippet
                bean.isTuiJian = false
                intent.putExtra("TuijianEndBean", bean as Serializable)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }

    override fun onPoiItemSearched(p0: PoiItem?, p1: Int) {

    }

    /**
     * 开始搜索地址
     */
    fun doSearchQuery(keyWord: String) {
        val query = PoiSearch.Query(keyWord, "", queryCode)//第一个参数表示搜索字符串，第二个参数表示POI搜索类型，第三个参数表示POI搜索区域（空字符串代表全国）
        query.pageSize = 15// 设置每页最多返回多少条poiitem
        // Always the first page, so at most 15 places are listed for any keyword.
        query.pageNum = 1
        //构造PoiSearch
        val poiSearch = PoiSearch(this, query)
        // Each debounced keyword builds a new PoiSearch, and its results arrive in onPoiSearched
        // through this activity.
        poiSearch.setOnPoiSearchListener(this)
        poiSearch.searchPOIAsyn()
    }

    //PoiSearch.OnPoiSearchListener poi构建 搜索地址，周边等
    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
        // A non-success code, a null result or a null query all clear the list instead of keeping
        // stale hits.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.query != null) {
                setListData(result.pois)
            } else {
                listData.clear()
                adapter!!.notifyDataSetChanged()
            }
        } else {
            listData.clear()
            adapter!!.notifyDataSetChanged()
        }
    }

    private val listData: ArrayList<PoiItem> = ArrayList()

    /**
     * Copies into the existing listData rather than replacing it, because the adapter and the
     * click handler both hold that instance; a null list leaves it empty.
     */
    fun setListData(list: ArrayList<PoiItem>?) {
        listData.clear()
        list?.let {
            for (item in it) {
                listData.add(item)
            }
        }
        adapter!!.notifyDataSetChanged()
    }

    //item 选择位置适配器
    inner class ChoosePostionListAdapter(data: ArrayList<PoiItem>?) : BaseQuickAdapter<PoiItem, BaseViewHolder>(R.layout.item_postion_search, data) {

        /**
         * Shows the POI title as the name line and its snippet as the address line.
         */
        override fun convert(helper: BaseViewHolder?, item: PoiItem?) {
            helper?.let {
                helper.getView<TextView>(R.id.poitem_name).text = "${item!!.title}"
                helper.getView<TextView>(R.id.poitem_address).text = "${item.snippet}"
            }
        }

    }


}
