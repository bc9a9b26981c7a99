/*
 * Lets the user pick a location by keyword and hands it back to the calling screen. Typing in
 * search_text is debounced into an AMap POI search, and its results replace listData, the list the
 * adapter was built on, so the adapter only needs notifyDataSetChanged. Tapping a row posts the
 * point's coordinates to the start or end endpoint depending on isStart. Only a successful
 * response sets RESULT_OK with a TuijianStartBean and finishes the activity. initView reads the
 * intent extras that feed both the query and the requests.
 */
package com.bradaria.hjcuser.newversion

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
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
import kotlinx.android.synthetic.main.activity_choose_search_postion.*
import java.util.concurrent.TimeUnit

class ChoosePostionSearchChangeActivity : BaseActivity(), PoiSearch.OnPoiSearchListener {
    /**
     * Passed as the city argument of each POI query. initView replaces it with the extra, which
     * becomes null when the extra is absent.
     */
    var queryCode: String? = ""
    var towards: String? = ""
    /**
     * Chooses the endpoint a tap uses: true posts to chose_start and false to tuijian_end. It
     * stays true unless the caller supplies the extra.
     */
    var isStart: Boolean = true
    /**
     * When present, its able field is sent as JSON in place of able_to for end-point requests.
     */
    var chooseResultBean: ChooseResultBean? = null
    var able_to: String? = null
    lateinit var adapter: ChoosePostionListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        blackTopbarFont = false
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_search_postion
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("选择位置")
        if (intent != null) {
            towards = intent.getStringExtra("towards")
            queryCode = intent.getStringExtra("queryCode")
            if (intent.hasExtra("isStart"))
                isStart = intent.getBooleanExtra("isStart", false)
            if (intent.hasExtra("ChooseResultBean"))
                chooseResultBean = intent.getSerializableExtra("ChooseResultBean") as ChooseResultBean?
            able_to = intent.getStringExtra("able_to")
        }
        initRecyclerView()
        // Emits only after input pauses for 200 ms, so quickly typing three letters yields one
        // search for the whole word rather than three.
        val disposable = RxTextView.textChanges(search_text)
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    it.toString()
                }
                .subscribe {
                    // Blank text starts no search, so clearing the box leaves the last results on
                    // screen.
                    if (!it.isNullOrEmpty())
                        doSearchQuery(it)
                }
        addDisposable(disposable)
    }

    override fun getNetWorkData() {
    }

    private fun initRecyclerView() {
        adapter = ChoosePostionListAdapter(listData)
        adapter.bindToRecyclerView(recyclerView)
        // position indexes listData directly, which holds because the adapter was constructed on
        // that same list.
        adapter.setOnItemClickListener { adapter, view, position ->
            if (adapter != null) {
                var item = listData[position]
                if (isStart) {
                    startTuiJian(item)

                } else {
                    endTuiJian(item)
                }
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DividerItemDecoration(this,
                LinearLayoutManager(this).orientation, true))
        recyclerView.adapter = adapter
    }


    /**
     * Sends the tapped point with towards. On success it returns the point as a TuijianStartBean
     * and the server's ChooseResultBean under two separate extras.
     */
    fun startTuiJian(item: PoiItem) {
        val map = HashMap<String, String?>()
        map.put("lng", "${item.latLonPoint.longitude}")
        map.put("lat", "${item.latLonPoint.latitude}")
        map.put("towards", towards)
        postData("/index/chose_start", map, object : DialogCallback<ResponseBean<ChooseResultBean>>(this@ChoosePostionSearchChangeActivity) {
            override fun onSuccess(response: Response<ResponseBean<ChooseResultBean>>) {
                val inTent = Intent()
                val bean = TuijianStartBean()
                bean.lng = "${item.latLonPoint.longitude}"
                bean.lat = "${item.latLonPoint.latitude}"
                bean.name = item.title
                bean.desc = item.snippet
                bean.isTuiJian = false
                inTent.putExtra("TuijianStartBean", bean)
                val payBack = response.body().data
                inTent.putExtra("ChooseResultBean", payBack)
                setResult(RESULT_OK, inTent)
                finish()

            }
        })
    }

    fun endTuiJian(item: PoiItem) {
        val map = HashMap<String, String?>()
        map.put("lng", "${item.latLonPoint.longitude}")
        map.put("lat", "${item.latLonPoint.latitude}")
        map.put("towards", towards)
        // Without a bean from the caller, the raw able_to extra is sent; otherwise the bean's able
        // field is serialized with Gson.
        if (chooseResultBean == null)
            map.put("able", able_to)
        else {
            val gson = Gson()
            val json_to = gson.toJson(chooseResultBean!!.able)
            map.put("able", "${json_to}")
        }
        postData("/index/tuijian_end", map, object : DialogCallback<ResponseBean<TuijianStartResultBean>>(this@ChoosePostionSearchChangeActivity) {
            override fun onSuccess(response: Response<ResponseBean<TuijianStartResultBean>>) {
                val inTent = Intent()
                val bean = TuijianStartBean()
                bean.lng = "${item.latLonPoint.longitude}"
                bean.lat = "${item.latLonPoint.latitude}"
                bean.name = item.title
                bean.desc = item.snippet
                bean.isTuiJian = false
                // Only the picked point is returned, and the TuijianStartResultBean in the
                // response is not read.
                inTent.putExtra("TuijianEndBean", bean)
                setResult(RESULT_OK, inTent)
                finish()
            }
        })
    }


    fun doSearchQuery(keyWord: String) {
        // An empty type string leaves the category open, and queryCode goes in the city slot.
        val query = PoiSearch.Query(keyWord, "", queryCode)
        // Only the first page of up to 15 POIs is requested, and no later pages are fetched.
        query.pageSize = 15
        query.pageNum = 1
        val poiSearch = PoiSearch(this, query)
        poiSearch.setOnPoiSearchListener(this)
        poiSearch.searchPOIAsyn()
    }

    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.query != null) {// 搜索poi的结果

                setListData(result.pois)
            } else {
                // A null result or any non-success code empties the list, so results from an
                // earlier keyword do not stay visible.
                listData.clear()
                adapter.notifyDataSetChanged()
            }
        } else {
            listData.clear()
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Initialized during construction, before onCreate, so it already exists when initRecyclerView
     * hands it to the adapter even though it is declared later.
     */
    private val listData: ArrayList<PoiItem> = ArrayList()

    fun setListData(list: ArrayList<PoiItem>?) {
        listData.clear()
        // A null list leaves the view empty rather than keeping old items.
        list?.forEach { item ->
            listData.add(item)
        }
        adapter.notifyDataSetChanged()
    }

    override fun onPoiItemSearched(p0: PoiItem?, p1: Int) {
    }

    inner class ChoosePostionListAdapter(data: ArrayList<PoiItem>?) : BaseQuickAdapter<PoiItem, BaseViewHolder>(R.layout.item_postion_search, data) {
        /**
         * Fills the name row with the POI title and the address row with its snippet.
         */
        override fun convert(helper: BaseViewHolder?, item: PoiItem?) {
            if (helper != null) {
                helper.getView<TextView>(R.id.poitem_name).text = "${item!!.title}".plus("")
                helper.getView<TextView>(R.id.poitem_address).text = "".plus("${item!!.snippet}")
            }
        }

    }
}
