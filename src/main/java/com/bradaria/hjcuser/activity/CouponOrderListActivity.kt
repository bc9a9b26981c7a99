/*
 * Shows a list of coupons so the user can pick one and hand it back to the launching screen.
 * initView reads "type" and "total" from the intent, builds the adapter over the shared listData,
 * and posts both values to the coupon list endpoint. Each response is merged into listData through
 * setListData. Tapping the button on a usable row either returns the coupon at once or first posts
 * a use request, and the coupon comes back as the "couponBean" extra with RESULT_OK.
 */
package com.bradaria.hjcuser.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.AResultBean
import com.bradaria.hjcuser.bean.CouponListBean
import com.bradaria.hjcuser.bean.CouponListResultBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.lzy.okgo.model.Response
import com.readystatesoftware.chuck.internal.support.DividerItemDecoration
import kotlinx.android.synthetic.main.activity_coupon_order_list.*

class CouponOrderListActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_coupon_order_list
     lateinit var adapter: CouponListAdapter
    // Chooses the tap behaviour: 0 returns a usable coupon directly, and any other value sends it
    // through shiyong first. It starts at 0.
    var typeselect=0
    override fun getNetWorkData() {
    }

    var type = ""
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("选择优惠券")
        // Both extras are passed unchanged as request parameters by getCouponList, so they must be
        // read before that call.
        type = intent.getStringExtra("type")
        total= intent.getStringExtra("total")
        initRecyclerView()
        getCouponList()
    }

    private val listData: ArrayList<CouponListBean> = arrayListOf()
    private fun initRecyclerView() {
        // The adapter holds this same listData list, so clearing or filling listData changes what
        // it shows once it is notified.
        adapter = CouponListAdapter(R.layout.item_couponlist_order, listData)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                this,
                LinearLayoutManager(this).getOrientation()
                , true
            )
        )

        // Shown whenever listData is empty, for example when both lists in the response are null.
        adapter.setEmptyView(
            LayoutInflater.from(this).inflate(R.layout.view_list_nodata, null, false)
        )
        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View, i: Int) {
                if (adapter != null) {
                    when (view.id) {
                        R.id.coupon_touser -> {
                            // The position i indexes listData directly, because that list is the
                            // adapter's data.
                            var bean = listData[i]
                            if (typeselect==0){
                                //1可用 0不可用
                                if (bean.usable==1){
                                    val intent = Intent()
                                    intent.putExtra("couponBean", bean)
                                    setResult(Activity.RESULT_OK, intent)
                                    finish()
                                }
                            }
                            else{
                                shiyong(bean)
                            }
                        }
                    }
                }
            }
        })
    }

    // Posts the coupon's user_coupon_shop_id. Only onSuccess returns the bean and finishes, so
    // otherwise the screen stays open for another choice.
    private fun shiyong(couponBean: CouponListBean) {
        val map = HashMap<String, Any?>()
        map["user_coupon_shop_id"] = couponBean.user_coupon_shop_id
        postData("/index/coupon_shop_use", map, object : DialogCallback<ResponseBean<AResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {
                val intent = Intent()
                intent.putExtra("couponBean", couponBean)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }

    var total = ""
    /**
     * 优惠券列表
     */
    fun getCouponList() {
        listData.clear()
        val map = HashMap<String, Any>()
        map["type"] = type
        map["total"] = total
        postData("/index/coupon_list", map, object : DialogCallback<ResponseBean<CouponListResultBean>>(this@CouponOrderListActivity) {
            override fun onSuccess(response: Response<ResponseBean<CouponListResultBean>>) {
                var resultBean = response.body().data
                setListData(resultBean)
            }
        })
    }
    // Loads from the shop coupon endpoint with no parameters and feeds the result through
    // setListData, in the same way as getCouponList.
    private fun getBussnisCouponList() {
        listData.clear()
        postData("/menu/coupon_shop", HashMap<String, Any>(), object : DialogCallback<ResponseBean<CouponListResultBean>>(this@CouponOrderListActivity) {
            override fun onSuccess(response: Response<ResponseBean<CouponListResultBean>>) {
                var resultBean = response.body().data
                setListData(resultBean)
            }
        })
    }
    // Replaces the rows with data first and then list. For example, 2 items in data and 3 in list
    // give 5 rows, with the 2 from data on top. A null list adds nothing.
    fun setListData(list: CouponListResultBean) {
        listData.clear()
        if (list.data != null)
            listData.addAll(list.data)
        if (list.list != null)
            listData.addAll(list.list)
        adapter.notifyDataSetChanged()
        adapter.loadMoreComplete()
        // Marks loading as finished with no further pages, so each request fills the whole list at
        // once.
        adapter.loadMoreEnd()
    }

    inner class CouponListAdapter(@LayoutRes layoutResId: Int, data: ArrayList<CouponListBean>) : BaseQuickAdapter<CouponListBean, BaseViewHolder>(layoutResId, data) {
        override fun convert(helper: BaseViewHolder?, item: CouponListBean?) {
            if (helper != null) {
                helper!!.getView<TextView>(R.id.name).text = item!!.name+""
                helper!!.getView<TextView>(R.id.end_time).text = item!!.indate+"到期"
                // Prefixing an empty string turns money into text, whatever its type.
                helper!!.getView<TextView>(R.id.money).text = "" + item!!.money
                helper!!.getView<TextView>(R.id.limit).text = "满${item!!.limit}元可用"
                helper!!.getView<TextView>(R.id.adv).text = "赞助商：${item!!.adv}"
                helper!!.getView<TextView>(R.id.user_phone).text = "限定手机号：${item!!.phone}"

                //1可用 0不可用
                if (item.usable==1){
                    helper!!.getView<TextView>(R.id.coupon_touser).background=resources.getDrawable(R.drawable.select_btn_rect_blue_bg)
                    // Only usable rows register the button as a child click target, so
                    // onItemChildClick is reached through them. Unusable rows only get the gray
                    // background.
                    helper!!.addOnClickListener(R.id.coupon_touser)
                }
                else{
                    helper!!.getView<TextView>(R.id.coupon_touser).background=resources.getDrawable(R.drawable.shape_gray2_panel_r4)
                }
            }
        }
    }
}
