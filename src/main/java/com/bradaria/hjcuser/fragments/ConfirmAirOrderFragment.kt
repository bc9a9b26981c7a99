/*
 * Runs an airport shuttle order form shown inside MainActivity. It reads the start and end markers
 * picked on the map, asks the server for seat and price data for the end point, and fills the
 * form. The user then picks passengers, time, headcount and coupon, and the order is posted before
 * a payment dialog opens. Setup goes from onFirstUserVisible through initMyView, resetViewData and
 * getEndSeat; the seat reply then flows through getEndSussce into initConfirmOrderForm, which arms
 * the pickers and enables submit. Price state lives in onePrice, orderTotalPrice and couponBean,
 * and headcount, coupon and checkbox changes all rewrite the order_price and total_price labels
 * from those fields.
 */
package com.bradaria.hjcuser.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.amap.api.maps.model.Marker
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.activity.ChooseAirPortPointActivity
import com.bradaria.hjcuser.activity.ContactListActivity
import com.bradaria.hjcuser.activity.CouponOrderListActivity
import com.bradaria.hjcuser.activity.MainActivity
import com.bradaria.hjcuser.activity.ShowAgreementActivity
import com.bradaria.hjcuser.bean.AirPortEndChooseResultBean
import com.bradaria.hjcuser.bean.ContactListBean
import com.bradaria.hjcuser.bean.CouponListBean
import com.bradaria.hjcuser.bean.StationListResultBean.StationListBean
import com.bradaria.hjcuser.bean.SubmitOrderResultBean
import com.bradaria.hjcuser.event.CouponChooseEvent
import com.bradaria.hjcuser.event.ReChooseAirPortPointEvent
import com.bradaria.hjcuser.utils.IAlertDialog
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.OkLogger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.math.BigDecimal
import java.util.Calendar
import java.util.Locale

/**
 * Reads the host through mainActivity and baseActivity, so it relies on being hosted by
 * MainActivity; the casts in the event handlers and in onActivityResult fail otherwise.
 */
class ConfirmAirOrderFragment : OrderBaseFragment() {

    /**
     * Copied from mainActivity.airprotMarkers under "s" and "e" each time initMyView runs; each
     * marker's object is expected to be a StationListBean.
     */
    var startMaker: Marker? = null
    var endMaker: Marker? = null
    /**
     * True when mainActivity.airprotDirection equals 1; it decides which of the two place labels
     * is start and which is end, and the towards value sent to /index/airport_end.
     */
    var gotoJiChang = false
    /**
     * Price of the smallest-group tier after initConfirmOrderForm sorts the price list; the
     * deposit is not included.
     */
    var onePrice: BigDecimal = BigDecimal(0.00)
    /**
     * Order amount before any coupon, deposit included; the coupon is only subtracted into the
     * order_price label, never into this field.
     */
    var orderTotalPrice: BigDecimal = BigDecimal(0.00)

    /**
     * Set only by a CouponChooseEvent; cleared by resetViewData and by a headcount change, because
     * the discount was shown against the old total.
     */
    var couponBean: CouponListBean? = null
    /**
     * Server reply from /index/airport_end; the pricing and picker methods dereference it with !!,
     * so they must run after a non-null reply.
     */
    var endSeatBean: AirPortEndChooseResultBean? = null

    /**
     * Passenger list returned by ContactListActivity; submit joins its ids into the passenger
     * field.
     */
    var contactlist = arrayListOf<ContactListBean>()

    companion object {
        fun newInstance() = ConfirmAirOrderFragment()
    }

    /**
     * Only logs; the real view setup is deferred to initMyView, which onFirstUserVisible and the
     * point-change event call.
     */
    override fun initView() {
        OkLogger.e("-------------------initView-")
    }

    /**
     * Rebuilds the whole form from the current markers. It re-registers the click and checkbox
     * listeners on each call, so calling it again after a point change is harmless.
     */
    fun initMyView() {
        addOnClickListeners(
            R.id.choose_time,
            R.id.reversalDirection,
            R.id.chose_customer_number,
            R.id.choose_coupon,
            R.id.ll_choose_start_point,
            R.id.ll_choose_end_point,
            R.id.submit_order,
            R.id.keyunxieyi,
            R.id.ll_choose_passenger,
            R.id.alert_gantanhao
        )
        // Strikes through total_price, which shows the pre-coupon amount next to the discounted
        // order_price once a coupon is applied.
        val paint = requireView().findViewById<TextView>(R.id.total_price).getPaint()
        paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        gotoJiChang = (mainActivity!!.airprotDirection == 1)
        startMaker = mainActivity!!.airprotMarkers["s"]
        endMaker = mainActivity!!.airprotMarkers["e"]

        // Must come after the markers are read, because initDataView prints their names and
        // getEndSeat posts the end marker's coordinates.
        initDataView()
        // Checking or unchecking the coupon box only recomputes labels when a coupon is held; see
        // checkCouponUserState.
        requireView().findViewById<CheckBox>(R.id.checkbox_usercoupon)
            .setOnCheckedChangeListener { checkBox, isChecked ->
                checkCouponUserState()
            }

    }

    /**
     * Clears every price and seat field first, so stale values from an earlier point or direction
     * are never shown while the new seat request is pending.
     */
    private fun initDataView() {
        resetViewData()
        // The two labels swap with direction: when gotoJiChang is true the start reads 朝阳镇 and the
        // end reads 机场, otherwise the reverse.
        if (gotoJiChang) {
            requireView().findViewById<TextView>(R.id.tx_endpanel_startname).text = "朝阳镇"
            requireView().findViewById<TextView>(R.id.tv_main_address_end).text = "机场"
        } else {
            requireView().findViewById<TextView>(R.id.tx_endpanel_startname).text = "机场"
            requireView().findViewById<TextView>(R.id.tv_main_address_end).text = "朝阳镇"
        }
        (startMaker?.`object` as? StationListBean)?.let {
            requireView().findViewById<TextView>(R.id.et_main_input_start_point).text =
                "" + it.showname
        }
        (endMaker?.`object` as? StationListBean)?.let {
            requireView().findViewById<TextView>(R.id.et_main_input_end_point).text = "" + it.showname
        }
        // Fetches seat and price data; the submit button stays disabled until that reply arrives
        // and reports seats left.
        getEndSeat()
    }

    //选择类监听
    override fun onClick(v: View?) {
        super.onClick(v)
        // super.onClick runs first, then the id picks the action; v must not be null.
        when (v!!.id) {
            // Passes type "1" and the current pre-coupon total so the coupon list can match the
            // order amount; the chosen coupon returns via CouponChooseEvent, not an activity
            // result.
            R.id.choose_coupon -> {
                mainActivity.startActivity(
                    Intent(baseActivity, CouponOrderListActivity::class.java)
                        .putExtra("type", "1")
                        .putExtra("total", "${orderTotalPrice.toString()}")
                )
            }
            R.id.chose_customer_number -> consumerNumChoosePicker?.show()
            R.id.choose_time -> startTimeChoosePicker?.show()
            // isChaoYang marks whether the point being picked lies on the 朝阳镇 side: for the end
            // point it is true only when not heading as gotoJiChang, and isStatr is false. The
            // pick comes back as a ReChooseAirPortPointEvent.
            R.id.ll_choose_end_point -> {
                //终点
                val intent =
                    Intent(mainActivity, ChooseAirPortPointActivity::class.java)
                if (gotoJiChang) {
                    intent.putExtra("isChaoYang", false)
                    intent.putExtra("isStatr", false)
                } else {
                    intent.putExtra("isChaoYang", true)
                    intent.putExtra("isStatr", false)
                }
                startActivity(intent)
            }
            // Mirror of the end-point case: isChaoYang is true when gotoJiChang is true, and
            // isStatr is true so the event updates the "s" marker.
            R.id.ll_choose_start_point -> {
                //起点
                val intent =
                    Intent(mainActivity, ChooseAirPortPointActivity::class.java)
                if (gotoJiChang) {
                    intent.putExtra("isChaoYang", true)
                    intent.putExtra("isStatr", true)
                } else {
                    intent.putExtra("isChaoYang", false)
                    intent.putExtra("isStatr", true)

                }
                startActivity(intent)
            }
            R.id.submit_order -> submit()
            R.id.keyunxieyi -> startActivity(
                Intent(mainActivity, ShowAgreementActivity::class.java)
                    .putExtra("title", "客运协议")
                    .putExtra("type", 1)
            )
            // Request code 111 is matched in onActivityResult; the current list is sent along with
            // choose set to true.
            R.id.ll_choose_passenger -> {//选择乘客
                val intent =
                    Intent(mainActivity, ContactListActivity::class.java)
                intent.putExtra("choose", true)
                intent.putExtra("contactlist", contactlist)
                startActivityForResult(intent, 111)
            }
            // Shows the text already in late_time as a centered long toast.
            R.id.alert_gantanhao -> {
                val toast =
                    Toast.makeText(baseActivity, requireView().findViewById<TextView>(R.id.late_time).text.toString(), Toast.LENGTH_LONG)
                toast.setText(requireView().findViewById<TextView>(R.id.late_time).text.toString())
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
        }
    }


    //获取点座位信息
    private fun getEndSeat() {
        // towards is "1" when gotoJiChang and "0" otherwise, the same value submit sends from
        // airprotDirection.
        val hashMap = hashMapOf<String, String>()
        if (gotoJiChang) {
            hashMap["towards"] = "1"
        } else {
            hashMap["towards"] = "0"
        }
        // Requires endMaker and its StationListBean object; a missing marker throws here before
        // any request is made.
        endMaker!!.`object`.apply {
            val endPoint = endMaker!!.`object` as StationListBean
            hashMap.put("end_addr", endPoint.showname)
            hashMap.put("end_lat", endPoint.lat)
            hashMap.put("end_lon", endPoint.lon)
        }
        // DialogCallback shows a progress dialog for the request; only the success path is handled
        // here.
        postData("/index/airport_end", hashMap, object : DialogCallback<ResponseBean<AirPortEndChooseResultBean>>(baseActivity) {
            override fun onSuccess(response: Response<ResponseBean<AirPortEndChooseResultBean>>) {
                endSeatBean = response.body().data
                // A null data payload disables submit and shows a toast, leaving the form as
                // resetViewData left it.
                if (endSeatBean == null) {
                    requireView().findViewById<TextView>(R.id.submit_order).isEnabled = false
                    requireView().findViewById<TextView>(R.id.submit_order).background = resources.getDrawable(R.drawable.rect_gray2_radius4_panel)
                    ToastUtils.showToast("获取座位信息失败，请稍后重试")
                    return
                }
                getEndSussce()
            }
        })
    }

    /**
     * Splits on seats left. With 0 it shows a dialog and never builds the form, so submit stays
     * disabled. With 1 to 5 it warns and then builds the form. Above 5 it builds the form
     * silently.
     */
    fun getEndSussce() {
        if (endSeatBean!!.rest_seat == 0) {
            val mDialog = IAlertDialog(baseActivity, IAlertDialog.LayoutStyle.SEAT_ALERT, Gravity.CENTER)
            mDialog.setCanceledOnTouchOutside(true)
            mDialog.setTitle("无法下单！")
            mDialog.setMessage("当日剩余 0 张车票")
            mDialog.show()
        } else {
            if (endSeatBean!!.rest_seat <= 5) {
                val mDialog = IAlertDialog(baseActivity, IAlertDialog.LayoutStyle.SEAT_ALERT, Gravity.CENTER)
                mDialog.setCanceledOnTouchOutside(true)
                mDialog.setTitle("当日车座仅剩${endSeatBean!!.rest_seat}张！")
                mDialog.setMessage("请抓紧时间订票")
                mDialog.show()
            }
            initConfirmOrderForm()
        }
    }

    //下单表单
    @SuppressLint("SetTextI18n")
    fun initConfirmOrderForm() {
        // The headcount picker gets the car's seat count and the seats left; choosConsumerEnd
        // still checks the pick against rest_seat.
        initConsumerNumChoosePicker(endSeatBean!!.car_seat, endSeatBean!!.rest_seat)
        requireView().findViewById<TextView>(R.id.tv_rest_seat).text = "${endSeatBean!!.rest_seat}张"
        requireView().findViewById<EditText>(R.id.phone).setText("${endSeatBean!!.phone}" + "")
        val list = endSeatBean!!.price
        // Sorting by people_num puts the smallest group first, so price[0] is the single-passenger
        // rate. The list must hold at least one entry, or the next line throws.
        if (list.size > 1) {
            list.sortBy { price -> price.people_num }
        }
        endSeatBean!!.price[0].price.let { onePrice = BigDecimal(it) }
        // Initial total for one passenger plus one deposit: price "30" and yajin "10" give 40.
        orderTotalPrice = onePrice.add(BigDecimal(endSeatBean!!.yajin))
        requireView().findViewById<TextView>(R.id.order_price).text = "" + orderTotalPrice.toString()
        requireView().findViewById<TextView>(R.id.total_price).text = "" + ""
        // Shows the breakdown, for those numbers "(¥30+ 1 *10押金)", using the currency sign string
        // resource.
        requireView().findViewById<TextView>(R.id.price_person).text =
            "(" + baseActivity.resources.getString(R.string.text_rmb_sign) + "" + onePrice.toString() + "+ 1" + " *" + endSeatBean!!.yajin + "押金)"
        // When reached from getEndSussce, rest_seat is already above zero. late_time must be
        // numeric text or parseInt throws.
        if (endSeatBean!!.rest_seat > 0) {
            initTimeChooseView(requireView().findViewById<TextView>(R.id.start_time), requireView().findViewById<TextView>(R.id.late_time), Integer.parseInt(endSeatBean!!.late_time))
            requireView().findViewById<TextView>(R.id.submit_order).isEnabled = true
            requireView().findViewById<TextView>(R.id.submit_order).background = resources.getDrawable(R.drawable.select_btn_rect_blue_bg)
        } else {
            requireView().findViewById<TextView>(R.id.submit_order).isEnabled = false
            requireView().findViewById<TextView>(R.id.submit_order).background = resources.getDrawable(R.drawable.rect_gray2_radius4_panel)
        }
    }

    /**
     * Called when a headcount is picked; a count above the seats left shows an error and changes
     * nothing.
     */
    override fun choosConsumerEnd(number: Int) {
        super.choosConsumerEnd(number)
        if (number > endSeatBean!!.rest_seat) {
            showChooseSeatErrorDialog()
            return
        }
        requireView().findViewById<TextView>(R.id.tv_consumerNum).text = "$number" + "人"
        requireView().findViewById<TextView>(R.id.tv_coupon_money).text = ""
        requireView().findViewById<TextView>(R.id.total_price).text = ""
        requireView().findViewById<TextView>(R.id.order_price).text = ""
        // Fallback total when no tier matches: onePrice times the count, with no deposit added
        // since onePersonytotalPrice stays zero.
        orderTotalPrice = onePrice.multiply(BigDecimal(number))
        var onePersonytotalPrice = BigDecimal("0")
        // A tier with this exact people_num replaces the total with its package price plus one
        // deposit per person. With tier price "55", yajin "10" and 2 people: 55 + 20 = 75. Without
        // a tier for 3 people at onePrice 30, the total is 90.
        for (price in endSeatBean!!.price) {
            if (price.people_num == number) {
                orderTotalPrice = BigDecimal(price.price)
                onePersonytotalPrice = BigDecimal(endSeatBean!!.yajin).multiply(BigDecimal(number))
                requireView().findViewById<TextView>(R.id.price_person).text = "(" + baseActivity.resources.getString(R.string.text_rmb_sign) + "" + orderTotalPrice.toString() + " + ${price.people_num} * ${endSeatBean!!.yajin}押金)"
                break
            }
        }
        orderTotalPrice = orderTotalPrice.add(onePersonytotalPrice)
        requireView().findViewById<TextView>(R.id.order_price).text =
            "" + orderTotalPrice.toString()
        // The coupon is dropped because its amount was shown against the old total; the checkbox
        // state is left as it was.
        couponBean = null
    }

    //选择座位超出提示
    private fun showChooseSeatErrorDialog() {
        // Uses the SEAT_ALERT_ERROR style with a positive button that only dismisses the dialog.
        val mDialog = IAlertDialog(baseActivity, IAlertDialog.LayoutStyle.SEAT_ALERT_ERROR, Gravity.CENTER)
        mDialog.setCanceledOnTouchOutside(true)
        mDialog.setTitle("座位数不足!")
        mDialog.setMessage("请修改乘坐人数或稍后下单！")
        mDialog.setPositiveOnClickListener { it, _ ->
            it.dismiss()
        }
        mDialog.show()
    }

    //重置view值
    @SuppressLint("SetTextI18n")
    fun resetViewData() {
        // Disables submit and zeroes the price fields; only initConfirmOrderForm turns submit back
        // on.
        requireView().findViewById<TextView>(R.id.submit_order).isEnabled = false
        requireView().findViewById<TextView>(R.id.submit_order).background = resources.getDrawable(R.drawable.rect_gray2_radius4_panel)
        requireView().findViewById<TextView>(R.id.tv_consumerNum).text = "1" + "人"
        requireView().findViewById<TextView>(R.id.et_main_input_start_point).text = ""
        requireView().findViewById<TextView>(R.id.et_main_input_end_point).text = ""
        requireView().findViewById<TextView>(R.id.order_price).text = ""
        requireView().findViewById<TextView>(R.id.total_price).text = ""
        orderTotalPrice = BigDecimal("0.00")
        onePrice = BigDecimal("0.00")
        requireView().findViewById<TextView>(R.id.price_person).text = ""
        couponBean = null
        requireView().findViewById<TextView>(R.id.tv_coupon_money).text = ""
        requireView().findViewById<TextView>(R.id.tv_rest_seat).text = "0张"

    }

    //event
    @Subscribe
    fun onEventMainThread(event: CouponChooseEvent) {
        (baseActivity as MainActivity).isFirst = true
        // A null coupon in the event leaves everything unchanged.
        event.couponListBean?.let {
            couponBean = it
            val moneyDecimal = BigDecimal(couponBean!!.money)
            requireView().findViewById<TextView>(R.id.tv_coupon_money).text = "-" + baseActivity.resources.getString(R.string.text_rmb_sign) + moneyDecimal.toString()
            requireView().findViewById<TextView>(R.id.total_price).text = baseActivity.resources.getString(R.string.text_rmb_sign) + "" + orderTotalPrice.toString()
            // Pays the total minus the coupon money: 75 minus 10 shows 65, with the struck-through
            // total_price showing ¥75.
            val payMoney = orderTotalPrice.subtract(moneyDecimal)
            requireView().findViewById<TextView>(R.id.order_price).text = "" + payMoney.toString()
            // Checking the box fires checkCouponUserState, which writes the same values again when
            // a coupon is held.
            requireView().findViewById<CheckBox>(R.id.checkbox_usercoupon).isChecked = true
        }
    }

    /**
     * The annotation sets no thread mode, so EventBus delivers this on the posting thread despite
     * the method name.
     */
    @Subscribe
    fun onEventMainThread(event: ReChooseAirPortPointEvent) {
        (baseActivity as MainActivity).isFirst = true
        // Stores the new marker under "s" or "e" in the host's map, then initMyView rereads both
        // markers, resets the form and fetches seats again.
        event.marker?.let {
            requireView().findViewById<TextView>(R.id.order_price).text = ""
            if (event.isStatr) {
                mainActivity!!.airprotMarkers["s"] = event.marker!!
            } else {
                mainActivity!!.airprotMarkers["e"] = event.marker!!
            }
            initMyView()
        }
    }

    //checkbox优惠券使用情况监听
    fun checkCouponUserState() {
        // Without a coupon the checkbox has no effect on the labels.
        if (couponBean != null) {
            if (requireView().findViewById<CheckBox>(R.id.checkbox_usercoupon).isChecked()) {
                // Checked: order_price is the total minus the coupon and total_price shows the
                // original. Unchecked: order_price is the full total and total_price is blank.
                val payMoney = orderTotalPrice.subtract(BigDecimal(couponBean!!.money))
                requireView().findViewById<TextView>(R.id.order_price).text = "" + payMoney.toString()
                requireView().findViewById<TextView>(R.id.total_price).text = baseActivity.resources.getString(R.string.text_rmb_sign) + "" + orderTotalPrice.toString()
            } else {
                requireView().findViewById<TextView>(R.id.order_price).text = "" + orderTotalPrice.toString()
                requireView().findViewById<TextView>(R.id.total_price).text = "" + ""
            }
        }
    }


    //拼接出发时间字符串
    private fun comStartTime(): String {
        // Expects start_time text like "MM-dd HH:mm": the part before the first space is month and
        // day.
        val mmdd = requireView().findViewById<TextView>(R.id.start_time).text.toString().split(" ")[0]
        // Characters 6 to 10 inclusive form the five-character HH:mm time; shorter text throws.
        val time = requireView().findViewById<TextView>(R.id.start_time).text.toString().slice(6..10)
        // Prefixes the current year, giving "yyyy-MM-dd HH:mm".
        return Calendar.getInstance(Locale.CHINA).get(Calendar.YEAR).toString() + "-" + "" + mmdd + " " + time
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request 111 carrying a contactlist extra updates
        // passengers; any other result keeps the current list.
        if (resultCode == Activity.RESULT_OK && requestCode == 111) {
            (baseActivity as MainActivity).isFirst = true
            if (data != null) {
                if (data.hasExtra("contactlist")) {
                    // Names are joined with a trailing comma; an empty list shows "无" and restores
                    // the required-field hint.
                    contactlist = data.getSerializableExtra("contactlist") as ArrayList<ContactListBean>
                    if (contactlist.isNotEmpty()) {
                        val sb = StringBuffer("")
                        contactlist.forEach {
                            sb.append(it.name + ",")
                        }
                        requireView().findViewById<TextView>(R.id.tv_passenger).text = sb.toString()
                        requireView().findViewById<TextView>(R.id.ll_choose_passenger_alert).text = ""
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_passenger).text = "无"
                        requireView().findViewById<TextView>(R.id.ll_choose_passenger_alert).text = "(必填*)"
                    }
                }
            }
        }
    }

    private fun submit() {
        // The checks run in order and stop at the first empty field: start point, end point, start
        // time, phone.
        if (requireView().findViewById<TextView>(R.id.et_main_input_start_point).text.toString().isEmpty()) {
            ToastUtils.showToast("起点不能为空")
            return
        }
        if (requireView().findViewById<TextView>(R.id.et_main_input_end_point).text.toString().isEmpty()) {
            ToastUtils.showToast("终点不能为空")
            return
        }
        if (requireView().findViewById<TextView>(R.id.start_time).text.toString().isEmpty()) {
            ToastUtils.showToast("请选择出发时间")
            return
        }
        if (requireView().findViewById<EditText>(R.id.phone).text.toString().isEmpty()) {
            ToastUtils.showToast("请输入联系方式")
            return
        }
        val hash = HashMap<String, String>()
        hash["towards"] = "" + (mainActivity!!.airprotDirection).toString()
        // The count is read back from the label by stripping the 人 suffix, so "3人" sends "3".
        hash.put("people_num", "" + requireView().findViewById<TextView>(R.id.tv_consumerNum).text.toString().replace("人", "").trim())
        hash.put("phone", "" + requireView().findViewById<EditText>(R.id.phone).text.toString())
        hash.put("remark", "" + requireView().findViewById<EditText>(R.id.remark).text.toString())
        hash.put("start_time", "" + comStartTime())
        // Coordinates come from the markers while the names come from the labels, so both markers
        // must still be set.
        val startPoint = startMaker!!.`object` as StationListBean
        hash["start"] = requireView().findViewById<TextView>(R.id.tx_endpanel_startname).text.toString()
        hash["start_addr"] = requireView().findViewById<TextView>(R.id.et_main_input_start_point).text.toString()
        hash["start_lon"] = startPoint.lon
        hash["start_lat"] = startPoint.lat
        val endPoint = endMaker!!.`object` as StationListBean
        hash["end"] = requireView().findViewById<TextView>(R.id.tv_main_address_end).text.toString()
        hash["end_addr"] = requireView().findViewById<TextView>(R.id.et_main_input_end_point).text.toString()
        hash["end_lon"] = endPoint.lon
        hash["end_lat"] = endPoint.lat
        hash["hangban"] = requireView().findViewById<EditText>(R.id.hangban).text.toString()
        // "0" means no coupon; the coupon's user_coupon_id is sent only when a coupon is held and
        // the box is checked.
        hash["coupon_id"] = "" + 0
        if (couponBean != null) {
            if (requireView().findViewById<CheckBox>(R.id.checkbox_usercoupon).isChecked()) {
                hash["coupon_id"] = couponBean!!.user_coupon_id
            }
        }
        hash.put("dai_phone", "" + requireView().findViewById<EditText>(R.id.et_main_input_dai_phone).text.toString())

        // Passenger ids are comma-joined and the trailing comma is cut: ids 3 and 7 give "3,7"; no
        // passengers send an empty string.
        val sb = StringBuffer("")
        if (contactlist.isNotEmpty()) {
            contactlist.forEach {
                sb.append(it.id + ",")
            }
        }
        if (sb.toString().isNotEmpty()) {
            hash.put("passenger", "${sb.toString().take(sb.length - 1)}")
        } else {
            hash.put("passenger", "")
        }

        // On success the returned order goes straight to the payment dialog; failures are left to
        // DialogCallback.
        postData("/index/order_airport", hash, object : DialogCallback<ResponseBean<SubmitOrderResultBean>>(baseActivity) {

            override fun onSuccess(response: Response<ResponseBean<SubmitOrderResultBean>>) {
                choosePayWay(response.body().data)
            }
        })

    }

    /**
     * Passes the order number, order id and pay_true as strings to ShowPayWayFragment, shown in
     * this fragment's child manager.
     */
    fun choosePayWay(orderbean: SubmitOrderResultBean) {
        val mDialog = ShowPayWayFragment()
        val bundle = Bundle()
        bundle.putString("orderno", "" + orderbean.orderno)
        bundle.putString("user_order_id", "" + orderbean.user_order_id)
        bundle.putString("pay_true", "" + orderbean.pay_true)
        mDialog.arguments = bundle
        mDialog.show(childFragmentManager, "choosePayWasy")
    }

    /**
     * The first visible call registers for events and builds the form; later visible calls only
     * re-register.
     */
    override fun onFirstUserVisible() {
        OkLogger.e("-------------------onFirstUserVisible-")
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initMyView()
    }


    /**
     * Re-registers after onDestroyView has unregistered, without rebuilding the form.
     */
    override fun onUserVisible() {
        OkLogger.e("-------------------onUserVisible-")
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Both teardown hooks check registration first, so unregistering twice does not throw.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Inflated by OrderBaseFragment; every view id used above belongs to this layout.
     */
    override fun getLayoutId() = R.layout.main_submit_line_orderinfo


}
