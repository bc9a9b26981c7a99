/*
 * Shows one help-center category's question titles as a pull-to-refresh list, fetched ten at a
 * time. The category arrives as the "typeBean" extra, and initView builds the list and starts the
 * first request at once. getDataList posts the current page and passes the rows to setListData,
 * which replaces or appends them, decides whether load-more stays on and advances page.
 * Pull-to-refresh and load-more both go through getDataList, so page alone decides whether rows
 * replace or extend the list.
 */
package com.bradaria.hjcuser.activity

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.adapter.HelpCenterOneTypeListAdapter
import com.bradaria.hjcuser.bean.HelpCenterIndexBean
import com.bradaria.hjcuser.bean.HelpCenterTypeBean
import com.bradaria.hjcuser.bean.HelpCenterTypeResultBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.lzy.okgo.model.Response
import com.readystatesoftware.chuck.internal.support.DividerItemDecoration
import kotlinx.android.synthetic.main.activity_help_center.*

/**
 * 二级列表界面
 */
class HelpCenterOneTypeActivity : BaseActivity() {
    // Category being shown; its id is sent as the request's type and its name becomes the title.
    lateinit var typeBean: HelpCenterIndexBean
    lateinit var adapter: HelpCenterOneTypeListAdapter
    private val listData: ArrayList<HelpCenterTypeBean> = ArrayList()
    // Sent with each request and incremented only after a response is applied, so the first
    // request sends 1 and the next sends 2.
    var page = 1

    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("帮助中心")
        if (intent.hasExtra("typeBean")) {
            typeBean = intent.getSerializableExtra("typeBean") as HelpCenterIndexBean
            setTitleWithBack("${typeBean.name}")
            help_center_name.text = "${typeBean.name}"
        }
        initRecyclerView()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_help_center
    }

    override fun getNetWorkData() {

    }

    override fun onClick(v: View?) {
        super.onClick(v)
    }

    /**
     *  初始化列表
     */
    fun initRecyclerView() {
        adapter = HelpCenterOneTypeListAdapter(R.layout.item_helpcenter, listData)
        val linearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager//为 RecyclerView 显式设置 LayoutManager 是必须的。RecyclerView 不会提供默认的 LayoutManager。

        recyclerView.adapter = adapter
        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Resetting to 1 makes setListData discard the current rows instead of appending
                // the refreshed first page.
                page = 1
                getDataList()
            }
        })
        //分割线方向与列表方向一致
        val dividerItemDecoration = DividerItemDecoration(this, linearLayoutManager.orientation, false)

        recyclerView.addItemDecoration(dividerItemDecoration)

        refreshLayout.setProgressViewOffset(false, 0, 30)
        // Shows the spinner for the first load; setListData turns it off when the response
        // arrives.
        refreshLayout.isRefreshing = true
        getDataList()
    }

    fun getDataList() {
        val map = HashMap<String, String>()
        // Page size 10 must match the >= 10 check in setListData, which treats a full page as a
        // sign that more may exist.
        map["limit"] = 10.toString()
        map["page"] = page.toString()
        map["type"] = "${typeBean.id}"
        postData("/menu/help_title", map, object : DialogCallback<ResponseBean<HelpCenterTypeResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<HelpCenterTypeResultBean>>) {
                setListData(response.body().data.data)
            }
        })
    }

    fun setListData(list: ArrayList<HelpCenterTypeBean>) {
        refreshLayout.isRefreshing = false
        adapter.notifyDataSetChanged()//数据发生改变
        adapter.loadMoreComplete()
        // Only a page-1 response replaces the list; later pages are appended.
        if (page == 1) {
            adapter.getData().clear()
            adapter.notifyDataSetChanged()
        }
        adapter.addData(list)

        // Example: page 1 returns 10 rows, so load-more stays on and page becomes 2; page 2
        // returns 4 rows, so load-more is switched off and page becomes 3.
        if (list.size >= 10) {
            adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                    getDataList()
                }
            }, recyclerView)
            adapter.loadMoreComplete()
        } else {
            // 不足十条就不许加载更多，为null是不触发加载事件，反之。
            adapter.setOnLoadMoreListener(null, recyclerView)
        }
        // Incremented even when the page came back empty, so page names the next page to request.
        page++
    }
}
