/*
 * Shows the user's emergency contacts in a pull-to-refresh list, fetched from "/menu/jinji_list"
 * on every resume, on refresh and after each deletion. The adapter and the activity share one
 * ArrayList, listData, which setListData refills from each response. Tapping a row's delete button
 * opens a confirm dialog, then posts "/menu/jinji_del" and reloads the list. The header button
 * flips a flag on every contact, and the empty view and footer both open SosConnectAddActivity.
 */
package com.bradaria.hjcuser.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.adapter.SOSConnectListAdapter
import com.bradaria.hjcuser.bean.AResultBean
import com.bradaria.hjcuser.bean.SOSConnectBean
import com.bradaria.hjcuser.bean.SOSConnectListResultBean
import com.bradaria.hjcuser.utils.IAlertDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_onlylist.*

class SosConnectListActivity : BaseActivity(), BaseQuickAdapter.OnItemChildClickListener {

    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("紧急联系人")
        val tvRight = findViewById<View>(R.id.right_text) as TextView
        tvRight.text = "完成"

        initRecyclerView()
    }

    override fun getLayoutId(): Int = R.layout.activity_onlylist
    override fun getNetWorkData() = Unit

    lateinit var adapter: SOSConnectListAdapter

    fun initRecyclerView() {
        // The adapter is built over listData itself, so the later in-place changes to listData
        // show up in the adapter.
        adapter = SOSConnectListAdapter(R.layout.item_sosconnect_list, listData)
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        //设置空布局
        val emptyView = LayoutInflater.from(this).inflate(R.layout.view_list_nodata, null, false)
        val btnConnectAdd = emptyView.findViewById<View>(R.id.btn_connect_add)
        btnConnectAdd.visibility = View.VISIBLE
        btnConnectAdd.setOnClickListener {
            startActivity(Intent(this, SosConnectAddActivity::class.java))
        }
        adapter.emptyView = emptyView

        //设置headerView，设置显示
        val headerView = LayoutInflater.from(this).inflate(R.layout.activity_sosconnect_list_headview, null, false)
        headerView.findViewById<View>(R.id.btn_sos_headview_delete).setOnClickListener(this)
        adapter.setHeaderView(headerView)

        //设置footerview
        val footerView = LayoutInflater.from(this).inflate(R.layout.activity_sosconnect_list_footview, null, false)
        footerView.findViewById<View>(R.id.footview_btn_connect_add).setOnClickListener { startActivity(Intent(this, SosConnectAddActivity::class.java)) }
        adapter.setFooterView(footerView)
        // Keeps the header on screen together with the empty view when there are no contacts.
        adapter.setHeaderAndEmpty(true)

        //设置刷新
        refreshLayout.setOnRefreshListener {
            // The local list is cleared before reloading, so the rows stay empty until the
            // response arrives.
            listData.clear()
            page = 1
            getDataList()
        }
        adapter.setOnItemChildClickListener(this)
        // The spinner starts at setup and is turned off in setListData when a list response
        // succeeds.
        refreshLayout.isRefreshing = true
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Every contact's deleteFlage is flipped: "1" becomes "0", and any other value, including
        // null, becomes "1". For example, flags "0", null and "1" become "1", "1" and "0".
        if (v!!.id == R.id.btn_sos_headview_delete) {
            if (listData.size > 0) {
                listData.forEach {
                    if (!TextUtils.equals("1", it.deleteFlage)) {
                        it.deleteFlage = "1"
                    } else {
                        it.deleteFlage = "0"
                    }

                }
            }
            // Redraws all rows so they show the new flags.
            adapter.notifyDataSetChanged()
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Of the row's child views, only the delete button is handled here.
        if (view!!.id == R.id.btn_sosconnect_delete) {
            deleteSosConnect(position)
        }
    }

    fun deleteSosConnect(position: Int) {
        val dialog = IAlertDialog(this, IAlertDialog.LayoutStyle.NEW_THEME_WHITE_TITLE, Gravity.CENTER)
        dialog.setMessage("确定要删除这个紧急联系人？")
        dialog.setPositiveMsg("删除")
        // Confirming passes on the position that was captured when the dialog was built.
        dialog.setPositiveOnClickListener { dialog1, view ->
            deleteSos(position)
        }
        dialog.setNegativeOnClickListener { dialog1, view ->
            dialog1.dismiss()
        }
        dialog.show()
    }

    private fun deleteSos(position: Int) {
        var bean: SOSConnectBean? = listData[position]
        if (bean != null) {
            var params = hashMapOf<String, Any>()
            // The server identifies the contact by its id, sent as jinji_id.
            params["jinji_id"] = bean.id
            postData("/menu/jinji_del", params, object : DialogCallback<ResponseBean<AResultBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {
                    ToastUtils.showToast("${response.body().msg}")
                    // After a successful delete, the server's msg is shown and the whole list is
                    // fetched again rather than removing the one row.
                    getDataList()
                }
            })
        }
    }


    private val listData = ArrayList<SOSConnectBean>()
    var page = 0

    override fun onResume() {
        super.onResume()
        // Reloading on every resume lets contacts added in SosConnectAddActivity appear after
        // returning.
        getDataList()
    }

    internal fun getDataList() {
        val params = hashMapOf<String, Any>()
        postData("/menu/jinji_list", params, object : DialogCallback<ResponseBean<SOSConnectListResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<SOSConnectListResultBean>>) {
                val data = response.body().data
                // The contacts sit in the data field of the response's data object.
                setListData(data.data)
            }
        })
    }

    fun setListData(list: ArrayList<SOSConnectBean>) {
        // The list's contents are replaced in place, so the adapter's reference stays valid, and
        // setNewData is given that same list.
        listData.clear()
        listData.addAll(list)
        adapter.setNewData(listData)
        adapter.notifyDataSetChanged()
        refreshLayout.isRefreshing = false
        adapter.loadMoreComplete()
        // Load-more is removed and marked ended because each response carries the whole list at
        // once.
        adapter.setOnLoadMoreListener(null, recyclerView)
        adapter.loadMoreEnd()
    }


}
