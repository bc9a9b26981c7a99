/*
 * Shows a list of contacts passed in through the "contactlist" intent extra in a recycler view,
 * with a title bar that shows a right-hand "添加乘客" action. initView reads the extra first, then
 * sets up the title bar, then calls initRecyclerView. initRecyclerView creates the adapter and
 * calls setListData, which closes the refresh layout's states and copies the list into the
 * adapter. A child-view click on a row opens MessageDetailActivity, but only when that row's item
 * is a MessageResultBean.
 */
package com.bradaria.hjcuser.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.adapter.OrderChooseContactListAdapter
import com.bradaria.hjcuser.bean.ContactListBean
import com.bradaria.hjcuser.bean.MessageResultBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ralrarel.base.BaseActivity
import kotlinx.android.synthetic.main.activity_contact_list.*

class OrderChooseContactListActivity : BaseActivity(), BaseQuickAdapter.OnItemChildClickListener {

    lateinit  var adapter: OrderChooseContactListAdapter
    // Starts empty and is replaced wholesale by the intent extra; setListData reads it once, when
    // the adapter is built.
    var contactlist: ArrayList<ContactListBean> = ArrayList()



    override fun initView(savedInstanceState: Bundle?) {
        if (intent != null) {
            // Must run before initRecyclerView, because setListData copies whatever this list
            // holds at that moment.
            contactlist =
                intent.getSerializableExtra("contactlist") as ArrayList<ContactListBean>
        }
        right_text.visibility = View.VISIBLE
        setTitleWithBack("乘客")
        right_text.text = "添加乘客"
        // Clicks on right_bar reach onClick, whose when block has no branches, so only
        // super.onClick handles them.
        addOnClickListeners(R.id.right_bar)
        initRecyclerView()

    }



    override fun getLayoutId(): Int {
        return R.layout.activity_contact_list
    }

    override fun getNetWorkData() {
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (adapter!!.data.get(position) != null) {
            // Rows whose item is not a MessageResultBean make the handler return without starting
            // anything.
            val msg: MessageResultBean = adapter.data.get(position) as? MessageResultBean ?: return
            startActivity(
                Intent(
                    this,
                    MessageDetailActivity::class.java
                ).putExtra("msg", msg)
            )
        }
    }


    fun initRecyclerView() {
        adapter = OrderChooseContactListAdapter()
        val manager = LinearLayoutManager(this)
        recyclerView.layoutManager = manager
        recyclerView.adapter = adapter
        // Turns off load-more when the items do not fill the screen.
        adapter.disableLoadMoreIfNotFullPage(recyclerView)
        adapter.onItemChildClickListener = this

        setListData()

    }

    private fun setListData() {
        // The list comes whole from the intent and is never paged, so all three refresh and load
        // states are closed at once.
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        refreshLayout.finishLoadMoreWithNoMoreData()
        if (contactlist != null) {
            // addAll appends, so a second call to setListData would show every entry twice.
            adapter.data.addAll(contactlist)

        }
        // Items went straight into the adapter's backing list, so the view is not told of them
        // until this call.
        adapter.notifyDataSetChanged()
    }

}
