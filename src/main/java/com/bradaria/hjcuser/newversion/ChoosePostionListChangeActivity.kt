/*
 * Shows a list of recommended pick-up or drop-off points for a chosen coordinate and lets the user
 * confirm one. Launch extras decide the mode, the coordinate and the earlier ride data. initView
 * fills the list through initDataList. A tap on a row goes to chooseStart or chooseEnd, which post
 * the pick to the server and finish with RESULT_OK. The search screen can add its own pick through
 * onActivityResult, and each self-chosen row starts an async route-distance lookup while it binds.
 */
package com.bradaria.hjcuser.newversion

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.DistanceResult
import com.amap.api.services.route.DistanceSearch
import com.amap.api.services.core.AMapException
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.ChooseEndResultBean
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

class ChoosePostionListChangeActivity : BaseActivity() {

    var lng: String? = null
    var lat: String? = null
    var towards: String? = null
    var queryCode: String? = null
    /**
     * Stays true unless the launch intent carries an "isStart" extra, which then decides between
     * start mode and end mode.
     */
    var isStart = true
    /**
     * Request code for the search screen; onActivityResult only handles results tagged with this
     * value.
     */
    var TAG_BACK = 200
    /**
     * Result of an earlier start choice. When it is present, its able field is sent as JSON in end
     * mode; otherwise the raw able_to string is sent.
     */
    var chooseResultBean: ChooseResultBean? = null
    /**
     * Sent to every endpoint as the "airport" parameter, as a decimal string (0 becomes "0").
     */
    var airplane: Int = 0

    var able_to: String? = null

    lateinit var adapter: ChoosePostionListAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        blackTopbarFont = true
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId() = R.layout.activity_choose_postion2

    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("选择位置")
        val intent = getIntent()
        if (intent != null) {
            lng = intent.getStringExtra("lng")
            lat = intent.getStringExtra("lat")
            towards = intent.getStringExtra("towards")
            queryCode = intent.getStringExtra("queryCode")
            // The false default is never used, because hasExtra has already confirmed the key is
            // present.
            if (intent.hasExtra("isStart"))
                isStart = getIntent().getBooleanExtra("isStart", false)
            if (intent.hasExtra("ChooseResultBean")) {
                val serializableExtra = getIntent().getSerializableExtra("ChooseResultBean")
                chooseResultBean = serializableExtra as ChooseResultBean?
            }
            able_to=intent.getStringExtra("able_to")
            airplane=intent.getIntExtra("airplane",0)
        }
        // The adapter must exist before any list update, since setListData calls
        // adapter.notifyDataSetChanged on the lateinit field.
        initRecyclerView()
        initDataList()

        findViewById<TextView>(R.id.to_search_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The result comes back to onActivityResult under TAG_BACK; ChooseResultBean is
                // passed on so the search screen can use it too.
                startActivityForResult(Intent(this@ChoosePostionListChangeActivity, ChoosePostionSearchChangeActivity::class.java)
                        .putExtra("queryCode", queryCode)
                        .putExtra("isStart", isStart)
                        .putExtra("towards", towards)
                        .putExtra("towards", towards)
                        .putExtra("able_to", able_to)
                        .putExtra("ChooseResultBean", chooseResultBean), TAG_BACK)
            }

        })

    }

    override fun getNetWorkData() {

    }

    /**
     * Backing list shared by the adapter and the click handler, so a click position indexes
     * straight into it.
     */
    private val listData = ArrayList<TuijianStartBean>()

    private fun initRecyclerView() {
        adapter = ChoosePostionListAdapter(listData)
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(DividerItemDecoration(
                this,
                LinearLayoutManager(this).orientation, true));
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        //设置子项点击事件
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
            if (adapter != null) {
                // Position comes from the adapter that was built over listData, so the same index
                // picks the tapped bean.
                val tuijianStartBean = listData.get(position)

                if (isStart) {
                    chooseStart(tuijianStartBean)

                } else {
                    chooseEnd(tuijianStartBean)
                }
            }
        }

    }

    /**
     * Reports a start choice: posts the point's coordinates and heading, stores the returned
     * ChooseResultBean, and hands both it and the item back to the caller.
     */
    private fun chooseStart(item: TuijianStartBean) {
        val params = HashMap<String, String?>()
        params["lng"] = item.lng.toString()
        params["lat"] = item.lat.toString()
        params["towards"] = towards

        // Only an explicit true sends "1"; a null or false flag sends "0".
        if (item.isTuiJian != null) {
            if (item.isTuiJian!!)
                params["tuijian"] = "1"
            else
                params["tuijian"] = "0"
        } else
            params["tuijian"] = "0"

        params.put("airport",airplane.toString())
        postData("/index/chose_start", params, object : DialogCallback<ResponseBean<ChooseResultBean>>(this@ChoosePostionListChangeActivity) {
            override fun onSuccess(response: Response<ResponseBean<ChooseResultBean>>) {
                val body = response.body()
                // Overwrites any bean received at launch, so the caller gets the server's answer
                // for this point.
                chooseResultBean = body.data
                val intent = Intent()
                intent.putExtra("TuijianStartBean", item)
                intent.putExtra("ChooseResultBean", chooseResultBean)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })

    }

    /**
     * Reports an end choice. Unlike chooseStart it sends no towards but sends able, and it returns
     * a ChooseEndResultBean without changing chooseResultBean.
     */
    private fun chooseEnd(item: TuijianStartBean) {
        val params = HashMap<String, String?>()
        params["lng"] = item.lng.toString()
        params["lat"] = item.lat.toString()
        if (chooseResultBean == null)
            params["able"] = able_to
        else {
            val gson = Gson()
            params["able"] = gson.toJson(chooseResultBean!!.able)
        }

        if (item.isTuiJian != null) {
            if (item.isTuiJian!!)
                params["tuijian"] = "1"
            else
                params["tuijian"] = "0"
        } else
            params["tuijian"] = "0"

        params.put("airport",airplane.toString())

        postData("/index/chose_end", params, object : DialogCallback<ResponseBean<ChooseEndResultBean>>(this@ChoosePostionListChangeActivity) {
            override fun onSuccess(response: Response<ResponseBean<ChooseEndResultBean>>) {
                val body = response.body()
                val intent = Intent()
                intent.putExtra("TuijianStartBean", item)
                intent.putExtra("ChooseEndResultBean", body.data)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }

    /**
     * isStart为true时加载推荐起点，否则加载推荐终点
     */
    fun initDataList() {

        // The start mode sends towards. The end mode sends able instead, built the same way as in
        // chooseEnd.
        if (isStart) {
            val params = HashMap<String, String?>()
            params["lng"] = lng
            params["lat"] = lat
            params["towards"] = towards
            params.put("airport",airplane.toString())

            postData("/index/tuijian", params, object : DialogCallback<ResponseBean<TuijianStartResultBean>>(this@ChoosePostionListChangeActivity) {
                override fun onSuccess(response: Response<ResponseBean<TuijianStartResultBean>>) {
                    val data = response.body().data
                    // A null response data gives a null list, which setListData turns into an
                    // empty list.
                    setListData(data?.data)
                }
            })
        } else {
            val params = HashMap<String, String?>()
            params["lng"] = lng
            params["lat"] = lat
            params.put("airport",airplane.toString())
            if (chooseResultBean == null)
                params["able"] = able_to
            else {
                val gson = Gson()
                params["able"] = gson.toJson(chooseResultBean!!.able)
            }
            postData("/index/tuijian_end", params, object : DialogCallback<ResponseBean<TuijianStartResultBean>>(this@ChoosePostionListChangeActivity) {
                override fun onSuccess(response: Response<ResponseBean<TuijianStartResultBean>>) {
                    val dt = response.body().data
                    setListData(dt?.data)
                }
            })
        }
    }

    /**
     * 更新列表数据
     */
    fun setListData(list: ArrayList<TuijianStartBean>?) {
        // Clears first, so each response replaces the list rather than adding to it, including
        // entries the search screen added earlier.
        listData.clear()
        if (list != null) {
            for (tuijianStartBean in list) {
                // Every server entry is marked recommended, so its row shows the recommended label
                // and a tap on it sends tuijian "1".
                tuijianStartBean.isTuiJian = true
                listData.add(tuijianStartBean)
            }
        }
        adapter.notifyDataSetChanged()

    }


    /**
     * Merges picks from the search screen. Each returned bean is put at index 0, so when both are
     * present the end bean is placed last and ends up on top.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TAG_BACK && resultCode == Activity.RESULT_OK) {
            var tuijianStartBean: TuijianStartBean? = null
            var tuijianEndBean: TuijianStartBean? = null
            // A bean from the search screen keeps whatever isTuiJian it came with; setListData's
            // flag is not applied here.
            if (data?.hasExtra("TuijianStartBean")!!)
                tuijianStartBean = data?.getSerializableExtra("TuijianStartBean") as TuijianStartBean
            if (tuijianStartBean != null) {
                listData.add(0, tuijianStartBean)
            }
            if (data?.hasExtra("ChooseResultBean")!!)
                // A replaced ChooseResultBean changes the able value that later end-mode calls
                // send.
                chooseResultBean = data.getSerializableExtra("ChooseResultBean") as ChooseResultBean

            if (data?.hasExtra("TuijianEndBean")!!)
                tuijianEndBean = data?.getSerializableExtra("TuijianEndBean") as TuijianStartBean
            if (tuijianEndBean != null)
                listData.add(0, tuijianEndBean)

            adapter.notifyDataSetChanged()

        }

    }

    /**
     * Inner class so that binding can read the activity's lat/lng as the route origin and use the
     * activity as the DistanceSearch context.
     */
    inner class ChoosePostionListAdapter(data: ArrayList<TuijianStartBean>?) : BaseQuickAdapter<TuijianStartBean, BaseViewHolder>(R.layout.item_choose_postion2, data) {

        override fun convert(helper: BaseViewHolder?, item: TuijianStartBean?) {
            if (item != null) {
                helper!!.setText(R.id.name, item?.name + "")
                helper?.setText(R.id.desc, if (item?.desc.isNullOrEmpty()) "" else item?.desc)
                // The desc row is shown only for non-empty text; otherwise it is hidden entirely
                // rather than left blank.
                if (!TextUtils.isEmpty(item?.desc)) {
                    helper?.setVisible(R.id.desc, true)
                } else {
                    helper?.setGone(R.id.desc, true)

                }

                // Visibility depends on the bean's juli field, while the text itself is only
                // written by the distance lookup below.
                if (!TextUtils.isEmpty(item?.juli)) {
                    helper?.setVisible(R.id.juli, true)
                } else
                    helper?.setGone(R.id.juli, true)

                // Recommended rows return here, so no distance lookup runs for them; only
                // self-chosen rows get a computed distance.
                if (item.isTuiJian != null && item.isTuiJian!!) {
                    helper?.setText(R.id.tuijian_text, "推荐站点")
                    return
                } else
                    helper?.setText(R.id.tuijian_text, "自选地点")


                //起终点距离
                // Each bind uses its own query and search, so its result goes to this row.
                val rowQuery = DistanceSearch.DistanceQuery()
                rowQuery.setOrigins(arrayListOf(LatLonPoint(lat!!.toDouble(), lng!!.toDouble())))
                rowQuery.setDestination(LatLonPoint(item.lat!!.toDouble(), item.lng!!.toDouble()))
                val rowSearch = DistanceSearch(this@ChoosePostionListChangeActivity)

                rowSearch.setDistanceSearchListener(object : DistanceSearch.OnDistanceSearchListener {
                    override fun onDistanceSearched(p0: DistanceResult?, p1: Int) {
                        // On any non-success code nothing is written, so juli keeps the text it
                        // already had.
                        if (AMapException.CODE_AMAP_SUCCESS == p1) {
                            // 累加路线距离
                            val distanceItems = p0!!.distanceResults
                            // Sums every result. With one origin that is usually one value, for
                            // example 1500.7 becomes 1500 after toInt before formatting.
                            var allDistance = 0f
                            for (distanceItem in distanceItems)
                                allDistance += distanceItem.distance
                            helper?.setText(R.id.juli,""+AMapUtil.getFriendlyLength(allDistance.toInt()))
                        }
                    }

                })
                // Asynchronous, so the callback runs later and writes into the holder captured for
                // this bind.
                rowSearch.calculateRouteDistanceAsyn(rowQuery)
            }
        }

    }
}
