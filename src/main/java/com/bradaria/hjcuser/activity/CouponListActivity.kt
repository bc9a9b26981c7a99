/*
 * Shows the user's coupons in a RecyclerView with two tabs. One tab posts to "/menu/coupon" (type
 * 0) and the other posts to "/menu/coupon_shop" (type 1). Both requests pass their result to
 * setListData, which fills the list that the adapter shares and then refreshes it. The adapter
 * reads the activity's type field at bind time, so type must be set before the matching request
 * returns. For shop coupons, a confirmation dialog leads to shiyong. When that call succeeds, the
 * coupon is added to usedCoupons and its row is redrawn as used.
 */
package com.bradaria.hjcuser.activity

import android.content.DialogInterface
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView

import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.AResultBean
import com.bradaria.hjcuser.bean.CouponListBean
import com.bradaria.hjcuser.bean.CouponListResultBean
import com.bradaria.hjcuser.utils.IAlertDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.lzy.okgo.model.Response
import com.readystatesoftware.chuck.internal.support.DividerItemDecoration
import kotlinx.android.synthetic.main.activity_coupon_list.*

class CouponListActivity : BaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("优惠券")
        // The checked button id picks the mode. titlebar_btn_help gives type 1 plus shop coupons,
        // and titlebar_btn_message gives type 0 plus the other list. Other ids do nothing.
        findViewById<RadioGroup>(R.id.main_top_bar).setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                R.id.titlebar_btn_help -> {
                    type = 1
                    getBussnisCouponList()
                }
                R.id.titlebar_btn_message -> {
                    type = 0
                    getCouponList()
                }
            }
        }
        initRecyclerView()
    }

    override fun getLayoutId(): Int  = R.layout.activity_coupon_list
    override fun getNetWorkData() {
    }

    // This is 0 for "/menu/coupon" rows and 1 for "/menu/coupon_shop" rows. convert reads it each
    // time a row binds, so a change only shows in rows drawn afterwards.
    var type  = 0
    lateinit var adapter: CouponListAdapter
    // This same list instance is handed to the adapter, so clearing and refilling it in place,
    // then notifying, is how new rows appear.
    private val listData: ArrayList<CouponListBean> = ArrayList<CouponListBean>()
    // These are coupons redeemed while this activity lives. Nothing shown clears the set, so it
    // outlives tab switches and reloads. Lookups go through CouponListBean's equals and hashCode.
    private val usedCoupons: HashSet<CouponListBean> = HashSet<CouponListBean>()
    private fun initRecyclerView() {

        adapter = CouponListAdapter(R.layout.item_couponlist, listData)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        recyclerView!!.addItemDecoration(DividerItemDecoration(this,
                LinearLayoutManager(this).orientation, true))
        // The adapter shows this view whenever listData has no rows.
        val emptyView = LayoutInflater.from(this).inflate(R.layout.empty_nodata_layout, null, false) as View
        adapter!!.setEmptyView(emptyView)
        // The first load uses the default type 0, matching the non-shop list.
        getCouponList()
    }

    private fun getBussnisCouponList() {
        listData.clear()
        val params = HashMap<String, Any>()
        postData("/menu/coupon_shop", params, object : DialogCallback<ResponseBean<CouponListResultBean>>(this@CouponListActivity) {
            override fun onSuccess(response: Response<ResponseBean<CouponListResultBean>>) {
               setListData(response.body().data)
            }
        })
    }

    fun getCouponList() {
        listData.clear()
        val params = HashMap<String, Any>()
        postData("/menu/coupon", params, object : DialogCallback<ResponseBean<CouponListResultBean>>(this@CouponListActivity) {
            override fun onSuccess(response: Response<ResponseBean<CouponListResultBean>>) {
                setListData(response.body().data)
            }
        })
    }
    // Both fields of the result are appended, data first, and a null field is skipped. For
    // example, 2 items in data and 3 in list give 5 rows. loadMoreEnd marks the list as complete,
    // so no further page is requested.
    fun setListData(list: CouponListResultBean) {
        listData.clear()
        if (list.data != null)
            listData.addAll(list.data)
        if (list.list != null)
            listData.addAll(list.list)
        adapter.notifyDataSetChanged()
        adapter.loadMoreComplete()
        adapter.loadMoreEnd()

    }
    inner class CouponListAdapter(@LayoutRes layoutResId: Int, data: ArrayList<CouponListBean>) : BaseQuickAdapter<CouponListBean, BaseViewHolder>(layoutResId, data) {
        override fun convert(helper: BaseViewHolder?, item: CouponListBean?) {
            if (helper != null) {
                helper.getView<TextView>(R.id.name).text = item!!.name + ""
                helper.getView<TextView>(R.id.end_time).text = item.indate + "到期"
                helper.getView<TextView>(R.id.money).text = item.money.toString() + ""
                helper.getView<TextView>(R.id.limit).text = "满" + item.limit.toString() + "元可用"
                helper.getView<TextView>(R.id.user_phone).text = "限定手机号：" + item.phone
                // Type 0 names the adv field as sponsor, removes the address from layout and hides
                // the use button while keeping its space. Type 1 shows the shop name, the address
                // and the button.
                if (type == 0)
                {
                    helper.getView<TextView>(R.id.adv).text = "赞助商：" + item.adv
                    helper.getView<TextView>(R.id.adv_address).visibility = android.view.View.GONE
                    helper.getView<TextView>(R.id.coupon_touser).visibility = android.view.View.INVISIBLE
                }else {
                    helper.getView<TextView>(R.id.coupon_touser).visibility = android.view.View.VISIBLE
                    helper.getView<TextView>(R.id.adv_address).visibility = android.view.View.VISIBLE
                    helper.getView<TextView>(R.id.adv).text = "赞助商：" + item.shop_name
                    helper.getView<TextView>(R.id.adv_address).text = item.shop_addr
                    // A coupon counts as used if the server sent a non-empty used_time or it was
                    // redeemed on this screen. The click listener is cleared because a recycled
                    // view may still hold one from an earlier unused row.
                    if (!TextUtils.isEmpty(item.used_time) || usedCoupons.contains(item)) {
                        helper.getView<TextView>(R.id.coupon_touser).setOnClickListener(null)
                        helper.getView<TextView>(R.id.coupon_touser).background = resources.getDrawable(R.drawable.shape_gray2_panel_r4)
                        helper.getView<TextView>(R.id.coupon_touser).text = "已使用"
                    }else {
                        helper.getView<TextView>(R.id.coupon_touser).background = resources.getDrawable(R.drawable.select_btn_rect_blue_bg)
                        helper.getView<TextView>(R.id.coupon_touser).text = "立即使用"

                        helper.getView<TextView>(R.id.coupon_touser).setOnClickListener {
                            // A tap only opens a confirmation. Only the dialog's positive button
                            // calls shiyong with this row's item.
                            IAlertDialog(mContext, IAlertDialog.LayoutStyle.THEME_WHITE_TITLE, Gravity.CENTER).apply{
                                setPositiveMsg("立即使用")
                                setMessage("该优惠券需要在适用店铺中当面核销使用")
                                setPositiveOnClickListener(DialogInterface.OnClickListener { di, i ->
                                    shiyong(item)
                                })
                            }.show()

                        }
                    }
                }
            }

        }
    }

    // Posts the coupon's user_coupon_shop_id to the redeem endpoint. Only onSuccess is overridden
    // here, so a failed call leaves usedCoupons unchanged and the button stays active.
    internal fun shiyong(couponBean: CouponListBean) {
        val params = HashMap<String, Any>()
        params["user_coupon_shop_id"] = couponBean.user_coupon_shop_id
        postData("/index/coupon_shop_use", params, object : DialogCallback<ResponseBean<AResultBean>>(this@CouponListActivity) {
            override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {
                // On success the coupon is remembered as used and the rows are bound again.
                usedCoupons.add(couponBean)
                adapter.notifyDataSetChanged()

            }
        })
    }

}
