/*
 * Shows the user's messages as a paged list with pull-to-refresh and load-more, and a tap on an
 * item opens its detail screen. Every load posts the current page with a limit of 10, and
 * setListData either replaces or appends the rows, then advances the page. Pull-to-refresh and
 * new-message events reset the page to 1 before loading. Load-more reuses the page number that the
 * last response already advanced.
 */
package com.bradaria.hjcuser.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.adapter.MessageListAdapter
import com.bradaria.hjcuser.bean.MessageListResultBean
import com.bradaria.hjcuser.bean.MessageResultBean
import com.bradaria.hjcuser.event.NewMesssageEvent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.OkLogger
import kotlinx.android.synthetic.main.activity_message_list.*
import org.greenrobot.eventbus.Subscribe

class MessageListActivity : BaseActivity(), BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Created in initRecyclerView, which initView calls before the first load.
     */
    lateinit var adapter: MessageListAdapter
    /**
     * Page 1 is the first page: the first load asks for it, and pull-to-refresh and new-message
     * events restart at it.
     */
    var page = 1
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("消息")
        initRecyclerView()
        getDataList()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_message_list
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The tapped item is cast to MessageResultBean and passed as the serializable "msg" extra,
        // which the detail screen reads back.
        if (adapter!!.data[position] != null) {
            val any = adapter.data[position]
            val bean: MessageResultBean = any as MessageResultBean
            startActivity(Intent(this, MessageDetailActivity::class.java).putExtra("msg", bean))
        }
    }

    /**
     * 初始化RecyclerView并配置上拉加载，下拉刷新和空布局
     */
    fun initRecyclerView() {
        adapter = MessageListAdapter()
        val manager = LinearLayoutManager(this)
        recyclerView.layoutManager = manager
        recyclerView.adapter = adapter
        val emptyView = LayoutInflater.from(this).inflate(R.layout.empty_nodata_layout, null, false)
        adapter.setEmptyView(emptyView)
        // If the first page does not fill the screen, load-more is turned off so it does not fire
        // at once.
        adapter.disableLoadMoreIfNotFullPage(recyclerView)
        adapter.setOnItemChildClickListener(this)
        refreshLayout.setOnRefreshListener {
            page = 1
            getDataList()
        }
        refreshLayout.setOnLoadMoreListener {
            // No reset here: the request uses the page that setListData already incremented.
            getDataList()
        }
    }

    /**
     * 获取数据
     */
    fun getDataList() {
        val params = HashMap<String, Any>()
        params["page"] = page.toString()
        params["limit"] = 10.toString()
        postData("/menu/message", params, object : DialogCallback<ResponseBean<MessageListResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<MessageListResultBean>>) {
                val data: MessageListResultBean = response.body().data!!
                setListData(data.data)
            }
        })
    }

    private fun setListData(list: List<MessageResultBean>?) {
        // Only a page-1 response replaces the list. Every later page is appended.
        if (page == 1) {
            adapter.data.clear()
        }
        // Both indicators are stopped, whichever gesture started the request.
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        if (list != null) {
            adapter.data.addAll(list)
        }
        // Only a null or empty page marks the end of the data. A short page that is not empty, say
        // 4 items, still allows one more load.
        if (list == null || list.isEmpty()) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        adapter.notifyDataSetChanged()
        // After the first load, page goes from 1 to 2, so the next load-more asks for page 2 and
        // appends it, leaving page at 3.
        page++
    }

    /**
     * 消息推送事件
     */
    @Subscribe
    fun onEventMainThread(event: NewMesssageEvent) {
        OkLogger.e("接收到eventbus NewMesssageEvent ： MessageListActivity")
        // The page is reset to 1 so the reload replaces the list instead of appending a duplicate
        // first page.
        page=1
        getDataList()
    }

    /**
     * Loading starts from initView, so nothing is done here.
     */
    override fun getNetWorkData() {
    }
}
