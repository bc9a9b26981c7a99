/*
 * Binds order records to list rows in one of three layouts, chosen by the record's item type. The
 * three types are JIEDAN, RUNING and FINISH. convert runs for every bind: first a type-specific
 * init method fills that layout's fields. Then the shared top area, the flight row and the
 * status-11 text are set, so these overwrite what the init method wrote. Rows are recycled views,
 * so most visibility and text settings are written in both branches of a condition; otherwise a
 * reused row would keep the previous order's state. Taps on child views are registered through
 * addOnClickListener and reach the adapter's item-child click listener.
 */
package com.bradaria.hjcuser.adapter

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.MyOrderResultBean
import com.bradaria.hjcuser.newversion.MainNewActivity
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton

/**
 * The backing list is passed to the library's multi-item adapter, which reads each record's item
 * type to pick the row layout registered in init.
 */
class MyOrderListAdapter(data: ArrayList<MyOrderResultBean>) :
    BaseMultiItemQuickAdapter<MyOrderResultBean, BaseViewHolder>(data) {
    /**
     * Set from the adapter's context in init and used only to load the driver photo. When it is
     * null, the photo call is skipped and the row keeps whatever image it had.
     */
    var mainActivity: MainNewActivity? = null

    /**
     * Each addItemType call maps one item-type constant to one row layout. A record whose type has
     * no mapping here has no layout to inflate.
     */
    init {
        addItemType(MyOrderResultBean.JIEDAN, R.layout.item_orderdetail_jiedan)
        addItemType(MyOrderResultBean.RUNING, R.layout.item_orderdetail_runing)
        addItemType(MyOrderResultBean.FINISH, R.layout.item_orderdetail_finish)
        mainActivity = mContext as MainNewActivity?
    }

    override fun convert(helper: BaseViewHolder?, item: MyOrderResultBean?) {
        helper?.run {
            item?.run {
                // itemViewType is the type the library resolved from this record. A type outside
                // the three constants fills no type-specific fields, but the shared steps below
                // still run.
                when (helper.itemViewType) {
                    MyOrderResultBean.JIEDAN -> {
                        initJieDan(helper, item)
                    }
                    MyOrderResultBean.RUNING -> {
                        initRunOrder(helper, item)
                    }
                    MyOrderResultBean.FINISH -> {
                        initFinishOrder(helper, item)
                    }
                }

            }
            val dingche_top = helper.getView(R.id.dingche_top) as LinearLayout
            // Only type "0" gets the standard top background; every other value, including null,
            // gets the air variant.
            when (item!!.type == "0") {
                true -> dingche_top.background = mContext.resources.getDrawable(R.drawable.bg_order_item_top)
                else -> dingche_top.background = mContext.resources.getDrawable(R.drawable.bg_order_item_top_air)
            }
            // Example: type "1" with hangban "MU123" shows the flight row reading "MU123". Type
            // "0" or "2" hides that row and clears its text, so a recycled row shows no stale
            // flight number.
            if (item.type == "1") {
                val flight_layout = helper.getView(R.id.hangban_layout) as LinearLayout
                flight_layout.visibility = View.VISIBLE
                val tv_flight_No = helper.getView(R.id.hangban) as TextView
                tv_flight_No.text = item.hangban
            } else {
                val flight_layout = helper.getView(R.id.hangban_layout) as LinearLayout
                flight_layout.visibility = View.GONE
                val tv_flight_No = helper.getView(R.id.hangban) as TextView
                tv_flight_No.text = ""
            }
            // The status label is registered as clickable for every layout, on every bind.
            helper.addOnClickListener(R.id.tv_order_states_text)
            // This check runs after the init methods, so status 11 replaces whatever status text
            // they set. Example: a JIEDAN record with status 11 first gets the non-zero text,
            // which is then overwritten here.
            if (item.status == 11) {
                val itemView = helper.getView(R.id.tv_order_states_text) as TextView
                itemView.text = "已分配司机，等待发车"
            }
        }
    }

    /**
     * Fills a JIEDAN row with route, times, passenger count, remark, phone, the paid amount
     * prefixed with the currency sign string, and order number. It then registers the cancel,
     * rebook, ticket and bottom-layout clicks.
     */
    fun initJieDan(helper: BaseViewHolder, item: MyOrderResultBean) {
        val item_order_start = helper.getView(R.id.item_order_start) as TextView
        item_order_start.text = item.start
        val item_order_end = helper.getView(R.id.item_order_end) as TextView
        item_order_end.text = item.end
        val item_order_time = helper.getView(R.id.start_time) as TextView
        item_order_time.text = item.start_time
        val item_order_renshu = helper.getView(R.id.people_num) as TextView
        item_order_renshu.text = item.people_num.toString()
        val tv_remark = helper.getView(R.id.remark) as TextView
        tv_remark.text = item.remark
        val item_order_phoneno = helper.getView(R.id.phone) as TextView
        item_order_phoneno.text = item.phone
        val pay_true = helper.getView(R.id.pay_true) as TextView
        pay_true.text = mContext.resources.getString(R.string.text_rmb_sign) + item.pay_true
        val create_time = helper.getView(R.id.create_time) as TextView
        create_time.text = item.create_time
        val itemorderno = helper.getView(R.id.orderno) as TextView
        itemorderno.text = item.orderno
        // The cancel button is made visible on every bind of this layout.
        val cancel_order = helper.getView<View>(R.id.cancel_order)
        cancel_order.visibility = View.VISIBLE
        // Status 0 gets one label; every other status, including 11 before convert overrides it,
        // gets the dispatched label.
        if (item.status == 0) {
            val itemView = helper.getView(R.id.tv_order_states_text) as TextView
            itemView.text = "订车成功"
        } else {
            val itemView = helper.getView(R.id.tv_order_states_text) as TextView
            itemView.text = "已成功派单"
        }
        helper.addOnClickListener(R.id.cancel_order)
        helper.addOnClickListener(R.id.btn_gaiqian)
        // The ticket view is shown in both branches, but only kefu_id 0 registers a click on it.
        // With any other kefu_id, tapping it sends no child-click event.
        if (item.kefu_id == 0) {
            val tuipiao = helper.getView<View>(R.id.tuipiao)
            tuipiao.visibility = View.VISIBLE
            helper.addOnClickListener(R.id.tuipiao)
        } else {
            val tuipiao = helper.getView<View>(R.id.tuipiao)
            tuipiao.visibility = View.VISIBLE
        }
        helper.addOnClickListener(R.id.bootmlayout_choujiang_layout)
    }

    /**
     * Fills a RUNING row with the same trip fields as JIEDAN, plus driver photo, name, plate and
     * score. It shows and registers the call-driver button.
     */
    private fun initRunOrder(helper: BaseViewHolder, item: MyOrderResultBean) {
        val item_order_start = helper.getView(R.id.item_order_start) as TextView
        item_order_start.text = item.start
        val item_order_end = helper.getView(R.id.item_order_end) as TextView
        item_order_end.text = item.end
        val item_order_time = helper.getView(R.id.start_time) as TextView
        item_order_time.text = item.start_time
        val item_order_renshu = helper.getView(R.id.people_num) as TextView
        item_order_renshu.text = item.people_num.toString()
        val tv_remark = helper.getView(R.id.remark) as TextView
        tv_remark.text = item.remark
        //司机头像
        mainActivity?.displayImage(item.driver_head,R.drawable.icon_bind_qq,helper.getView(R.id.image_driver_head))
        //司机姓名
        val driver_name = helper.getView(R.id.driver_name) as TextView
        driver_name.text = item.driver_name
        //车牌
        val chepai = helper.getView(R.id.chepai) as QMUIRoundButton
        chepai.text = item.chepai
        //司机评分
        val driver_score = helper.getView(R.id.driver_score) as TextView
        driver_score.text = item.driver_score
        // The call-driver view is explicitly shown here because initFinishOrder hides the same id.
        // This matters whenever such a view is reused across layouts.
        val call_driver = helper.getView<View>(R.id.call_driver)
        call_driver.visibility = View.VISIBLE
        helper.addOnClickListener(R.id.call_driver)
        val item_order_phoneno = helper.getView(R.id.phone) as TextView
        item_order_phoneno.text = item.phone
        val pay_true = helper.getView(R.id.pay_true) as TextView
        pay_true.text = mContext.resources.getString(R.string.text_rmb_sign) + item.pay_true
        val create_time = helper.getView(R.id.create_time) as TextView
        create_time.text = item.create_time
        val itemorderno = helper.getView(R.id.orderno) as TextView
        itemorderno.text = item.orderno
        // Only statuses 1, 2 and 3 set a label here. Any other status leaves the text the recycled
        // view already had, unless convert's status-11 check replaces it.
        if (item.status == 1) {
            val itemView = helper.getView(R.id.tv_order_states_text) as TextView
            itemView.text = "司机即将到达指定地点，乘客尽快上车"
        } else if (item.status == 2) {
            val itemView = helper.getView(R.id.tv_order_states_text) as TextView
            itemView.text = "乘客已上车，司机正在前往目的地"
        } else if (item.status == 3) {
            val itemView = helper.getView(R.id.tv_order_states_text) as TextView
            itemView.text = "乘客已到达目的地"
        }
        helper.addOnClickListener(R.id.bootmlayout_choujiang_layout)
    }

    /**
     * Fills a FINISH row with trip, driver and review fields. It first writes default states for
     * the evaluate controls, then lets the status branch below override them.
     */
    private fun  initFinishOrder(helper: BaseViewHolder, item: MyOrderResultBean) {
        val item_order_start = helper.getView(R.id.item_order_start) as TextView
        item_order_start.text = item.start
        val item_order_end = helper.getView(R.id.item_order_end) as TextView
        item_order_end.text = item.end
        val item_order_time = helper.getView(R.id.start_time) as TextView
        item_order_time.text = item.start_time
        val item_order_renshu = helper.getView(R.id.people_num) as TextView
        item_order_renshu.text = item.people_num.toString()
        val item_order_phoneno = helper.getView(R.id.phone) as TextView
        // toString on phone turns a null value into the text "null" rather than an empty field.
        item_order_phoneno.text = item.phone.toString()
        val tv_remark = helper.getView(R.id.remark) as TextView
        tv_remark.text = item.remark
        val pay_true = helper.getView(R.id.pay_true) as TextView
        pay_true.text = mContext.resources.getString(R.string.text_rmb_sign) + item.pay_true
        val create_time = helper.getView(R.id.create_time) as TextView
        create_time.text = item.create_time
        val itemorderno = helper.getView(R.id.orderno) as TextView
        itemorderno.text = item.orderno
        helper.addOnClickListener(R.id.bootmlayout_choujiang_layout)
        mainActivity?.displayImage(item.driver_head,R.drawable.icon_bind_qq,helper.getView(R.id.image_driver_head))
        val driver_name = helper.getView(R.id.driver_name) as TextView
        driver_name.text = item.driver_name
        val chepai = helper.getView(R.id.chepai) as QMUIRoundButton
        chepai.text = item.chepai
        val driver_score = helper.getView(R.id.driver_score) as TextView
        driver_score.text = item.driver_score
        val tv_evaluate_evalueinfo = helper.getView(R.id.tv_evaluate_evalueinfo) as TextView
        // Concatenating with "" means a null review shows as "null", and non-string values are
        // converted to text.
        tv_evaluate_evalueinfo.text = "" + item.pingjia
        // Finished orders never show the call-driver button.
        val call_driver = helper.getView<View>(R.id.call_driver)
        call_driver.visibility = View.GONE
        val bootmlayout = helper.getView<View>(R.id.bootmlayout)
        bootmlayout.visibility = View.VISIBLE
        val bootmlayout_pingjia_layout = helper.getView<View>(R.id.bootmlayout_pingjia_layout)
        bootmlayout_pingjia_layout.visibility = View.GONE
        // These defaults (text, primary color, no background, bottom layout visible, review layout
        // hidden) must be written before the when block. Statuses 3 and 4 change only some of
        // them; without the reset, a recycled row would carry over their changes.
        val btn_orderitem_evaluate = helper.getView(R.id.btn_orderitem_evaluate) as TextView
        btn_orderitem_evaluate.text = "待评价"
        btn_orderitem_evaluate.setTextColor(ContextCompat.getColor(mContext,R.color.colorPrimary))
        btn_orderitem_evaluate.setBackground(null)
        // The driver block is shown only when driver_id has text. It is hidden for null or empty
        // ids, for example an order that timed out before a driver was assigned.
        if (!item.driver_id.isNullOrEmpty()){
            val dirver_layout = helper.getView<View>(R.id.dirver_layout)
            dirver_layout.visibility = View.VISIBLE
        }else{
            val dirver_layout = helper.getView<View>(R.id.dirver_layout)
            dirver_layout.visibility = View.GONE
        }
        // Statuses 8 and 9 change only the label and keep the defaults above. Any other status
        // leaves the label untouched.
        when (item.status) {
            8 -> {
                val itemView = helper.getView(R.id.tv_order_states_text) as TextView
                itemView.text = "已超时"
            }
            9 -> {
                val itemView = helper.getView(R.id.tv_order_states_text) as TextView
                itemView.text = "已取消"
            }
            // Status 4 restyles the evaluate button with white text and a gray rounded background,
            // instead of the default primary-colored text with no background.
            4 -> {
                val itemView = helper.getView(R.id.tv_order_states_text) as TextView
                itemView.text = "已完成"
                val btn_orderitem_evaluate = helper.getView(R.id.btn_orderitem_evaluate) as TextView
                btn_orderitem_evaluate.text = "已评价"
                (btn_orderitem_evaluate).setTextColor(ContextCompat.getColor(mContext,R.color.white))
                val btn_orderitem_evaluate1 = helper.getView(R.id.btn_orderitem_evaluate) as TextView
                btn_orderitem_evaluate1.setBackground(mContext.resources.getDrawable(R.drawable.rect_gray3_radius4_panel))
            }
            // Status 3 swaps the bottom layout for the review layout and makes the review layout
            // clickable. That click is registered only for this status.
            3 -> {
                val itemView = helper.getView(R.id.tv_order_states_text) as TextView
                itemView.text = "去评价"
                val btn_orderitem_evaluate = helper.getView(R.id.btn_orderitem_evaluate) as TextView
                btn_orderitem_evaluate.text = "待评价"
                helper.addOnClickListener(R.id.bootmlayout_pingjia_layout)
                val bootmlayout = helper.getView<View>(R.id.bootmlayout)
                bootmlayout.visibility = View.GONE
                val bootmlayout_pingjia_layout = helper.getView<View>(R.id.bootmlayout_pingjia_layout)
                bootmlayout_pingjia_layout.visibility = View.VISIBLE
            }
        }
    }
}
