/*
 * Shows a single, unpaged list of help categories that is fetched once while the view is built,
 * with pull-to-refresh turned off. initRecyclerView binds the adapter to listData before it
 * requests the data, and the response replaces the contents of that same list.
 */
package com.bradaria.hjcuser.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.adapter.HelpCenterListAdapter
import com.bradaria.hjcuser.bean.HelpCenterIndexBean
import com.bradaria.hjcuser.bean.HelpCenterIndexResultBean
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.lzy.okgo.model.Response
import com.readystatesoftware.chuck.internal.support.DividerItemDecoration

import kotlinx.android.synthetic.main.activity_help_center.*

import java.util.ArrayList
import java.util.HashMap

class HelpCenterActivity : BaseActivity() {

    lateinit var adapter: HelpCenterListAdapter
    var page = 0

    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("帮助中心")
        initRecyclerView()
    }

    fun initRecyclerView() {
        refreshLayout.isEnabled = false
        adapter = HelpCenterListAdapter(R.layout.item_helpcenter, listData)
        val manager = LinearLayoutManager(this)
        recyclerView.layoutManager = manager
        recyclerView.adapter = adapter
        //分割线
        val decoration = DividerItemDecoration(
            this, manager.orientation, false
        )
        recyclerView!!.addItemDecoration(decoration)
        // Called only after the adapter is assigned, because setListData uses the lateinit
        // adapter.
        getDataList()
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view!!.id) {
        }
    }

    override fun getNetWorkData() {
    }

    /**
     * Initialized when the activity is constructed, so it already exists when initRecyclerView
     * passes it to the adapter, even though it is declared further down.
     */
    private val listData = ArrayList<HelpCenterIndexBean>()
    fun getDataList() {
        postData("/menu/help_class",
            HashMap<String, Any>(),
            object : DialogCallback<ResponseBean<HelpCenterIndexResultBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<HelpCenterIndexResultBean>>) {
                    // The category items are nested at body().data.data.
                    setListData(response.body().data.data)
                }
            })
    }

    fun setListData(list: ArrayList<HelpCenterIndexBean>) {
        // Clears and refills the same instance the adapter holds, then ends load-more because the
        // whole list arrives in one response.
        listData.clear()
        listData.addAll(list)
        adapter.setNewData(listData)
        adapter.notifyDataSetChanged()
        adapter.loadMoreComplete()
        adapter.loadMoreEnd()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_help_center
    }


}
