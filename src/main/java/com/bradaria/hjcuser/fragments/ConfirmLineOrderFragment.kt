/*
 * Builds, prices and submits a seat order on a fixed route whose one end is a station on the route
 * and whose other end is a freely chosen point. The direction and the two map markers are read
 * from mainActivity. A seat request to "/index/seat_set" then fills in the seat count, the unit
 * price, the time choices and the passenger-count picker. Shared fields hold the per-seat price,
 * the running total, the chosen coupon and the passengers, and every click, picker and event
 * handler recomputes the shown prices from them. The order is posted to "/index/order_pinche" and
 * the response opens a payment dialog. EventBus marker events rewrite mainActivity.pincheMarkers
 * and rerun the whole setup.
 */
package com.bradaria.hjcuser.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.amap.api.maps.model.Marker
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.activity.ChooseLineActivity
import com.bradaria.hjcuser.activity.ChoosePointActivity
import com.bradaria.hjcuser.activity.ContactListActivity
import com.bradaria.hjcuser.activity.CouponOrderListActivity
import com.bradaria.hjcuser.activity.MainActivity
import com.bradaria.hjcuser.activity.ShowAgreementActivity
import com.bradaria.hjcuser.bean.ContactListBean
import com.bradaria.hjcuser.bean.CouponListBean
import com.bradaria.hjcuser.bean.EndSeatInfoResultBean
import com.bradaria.hjcuser.bean.EndSeatInfoTimeSet
import com.bradaria.hjcuser.bean.LineResultBean
import com.bradaria.hjcuser.bean.StationListResultBean
import com.bradaria.hjcuser.bean.SubmitOrderResultBean
import com.bradaria.hjcuser.event.ChooseLineMarkerEvent
import com.bradaria.hjcuser.event.ChoosePointMarkerEvent
import com.bradaria.hjcuser.event.CouponChooseEvent
import com.bradaria.hjcuser.utils.IAlertDialog
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.OkLogger

import java.io.Serializable
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Setup is driven by visibility callbacks rather than by initView, because it needs the markers
 * that mainActivity already holds.
 */
class ConfirmLineOrderFragment : OrderBaseFragment() {
    // true when the trip heads towards Changchun
    var gotoChangChun = false

    /**
     * Each marker's getObject() is expected to hold a StationListResultBean.StationListBean; both
     * are copied from mainActivity.pincheMarkers under the keys "s" and "e" on every initMyView.
     */
    var startMaker: Marker? = null
    var endMaker: Marker? = null

    /**
     * Its route_id is sent both by getEndSeat and by submit.
     */
    var currentLine: LineResultBean? = null
    /**
     * Stays null until seat_set answers with data; getEndSussce and initConfirmOrderForm
     * dereference it with !!, so they may only run after a non-null response.
     */
    var endSeatBean: EndSeatInfoResultBean? = null

    /**
     * Cleared by resetViewData and choosConsumerEnd, so a discount is never shown against a total
     * it was not applied to.
     */
    var couponBean: CouponListBean? = null

    /**
     * Unit seat price parsed from endSeatBean.price; the total is always rebuilt from this value.
     */
    var onePrice: BigDecimal = BigDecimal(0)

    /**
     * Undiscounted total, onePrice times the passenger count; the coupon list receives it as
     * "total", and coupon handlers subtract from it without storing the result.
     */
    var orderTotalPrice: BigDecimal = BigDecimal(0)

    /**
     * Filled from the ContactListActivity result (request 111); its ids become the "passenger"
     * field on submit.
     */
    var contactlist = ArrayList<ContactListBean>()

    companion object {
        // Takes no arguments; all of its state comes from mainActivity once the fragment is
        // visible.
        fun newInstance(): ConfirmLineOrderFragment {
            val fragment = ConfirmLineOrderFragment()
            return fragment
        }
    }

    /**
     * Only logs; the real setup runs in initMyView, which requires the view and the markers of
     * mainActivity.
     */
    override fun initView() {
        OkLogger.e("-------------------initView-")
    }

    override fun getLayoutId(): Int {
        return R.layout.main_submit_line_orderinfo
    }

    /**
     * Rerun after every marker event, so click listeners are registered again and every field is
     * rebuilt from the current markers. It ends by starting a new seat request through
     * initDataView.
     */
    fun initMyView() {
        addOnClickListeners(
            R.id.start_time,
            R.id.reversalDirection,
            R.id.tv_consumerNum,
            R.id.choose_coupon,
            R.id.ll_address_start,
            R.id.ll_address_end,
            R.id.submit_order,
            R.id.keyunxieyi,
            R.id.ll_choose_passenger,
            R.id.alert_gantanhao
        )
        // The paint flag makes total_price read as a crossed-out original price next to the
        // discounted order_price when a coupon is in use.
        val price_paint = requireView().findViewById<TextView>(R.id.total_price).paint
        price_paint.flags = Paint.STRIKE_THRU_TEXT_FLAG

        requireView().findViewById<LinearLayout>(R.id.hangban_layout_line).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.hangban_layout).visibility = View.GONE

        // A pincheDirection of 1 is the only value that sets gotoChangChun; any other value means
        // the opposite direction.
        gotoChangChun = (mainActivity.pincheDirection == 1)
        // Either marker may be missing, but initDataView and getEndSeat force-unwrap the one that
        // carries the route, so that one must be present.
        startMaker = mainActivity.pincheMarkers["s"]
        endMaker = mainActivity.pincheMarkers["e"]

        initDataView()

        // Toggling the coupon box only swaps the shown prices; whether the coupon is sent is
        // decided again from the box in submit.
        requireView().findViewById<CheckBox>(R.id.checkbox_usercoupon)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    checkCouponUserState()
                }
            })
    }

    /**
     * Resets first, so prices and seat counts from a previous route are not shown while the new
     * seat request is running. Then it picks the route, labels the fixed ends, fills the addresses
     * and requests seats, in that order.
     */
    private fun initDataView() {
        resetViewData()
        // The marker chosen through ChooseLineActivity carries the route: the end marker when
        // gotoChangChun, otherwise the start marker. This matches the branching in onClick and the
        // marker event handlers.
        currentLine =
            if (gotoChangChun) (endMaker!!.getObject() as StationListResultBean.StationListBean).lineInfo else (startMaker!!.getObject() as StationListResultBean.StationListBean).lineInfo

        // The same two fixed place labels swap sides with the direction.
        if (gotoChangChun) {
            requireView().findViewById<TextView>(R.id.tx_endpanel_startname).setText("\u671d\u9633\u9547")
            requireView().findViewById<TextView>(R.id.tv_main_address_end).setText("\u957f\u6625\u5e02")
        } else {
            requireView().findViewById<TextView>(R.id.tx_endpanel_startname).setText("\u957f\u6625\u5e02")
            requireView().findViewById<TextView>(R.id.tv_main_address_end).setText("\u671d\u9633\u9547")
        }

        // The address is filled only when the marker holds a station bean; otherwise the field
        // keeps the empty text set by resetViewData, and submit rejects it.
        startMaker?.let {
            if (it != null) {
                if (it.getObject() != null) {
                    if (it.getObject() is StationListResultBean.StationListBean) {
                        val startBean = it.getObject() as StationListResultBean.StationListBean
                        requireView().findViewById<TextView>(R.id.et_main_input_start_point)
                            .setText("" + startBean.showname)
                        // a placeholder latitude means the address was typed in by hand
                        if (startBean.lat.equals("000000")) {
                            requireView().findViewById<TextView>(R.id.et_main_input_start_point)
                                .setText("" + startBean.getInputname())

                        }
                    }
                }
            }
        }

        endMaker?.let {
            if (it != null) {
                if (it.getObject() != null) {
                    if (it.getObject() is StationListResultBean.StationListBean) {
                        val endBean = it.getObject() as StationListResultBean.StationListBean
                        requireView().findViewById<TextView>(R.id.et_main_input_end_point)
                            .setText("" + endBean.showname)
                        if (endBean.lat.equals("000000")) {
                            requireView().findViewById<TextView>(R.id.et_main_input_end_point)
                                .setText("" + endBean.getInputname())
                        }
                    }
                }
            }
        }

        // Must come after currentLine is set, because getEndSeat reads currentLine!!.route_id.
        getEndSeat()
    }

    /**
     * The pickers for stations and points report back through the marker events, not through
     * onActivityResult. Only the passenger selection returns a result, under request code 111.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            // Repeats the late_time text as a long toast in the middle of the screen.
            R.id.alert_gantanhao -> {
                val toast = Toast.makeText(
                    baseActivity as Context,
                    requireView().findViewById<TextView>(R.id.late_time).text.toString(),
                    Toast.LENGTH_LONG
                )
                toast.setText(requireView().findViewById<TextView>(R.id.late_time).text.toString())
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
            R.id.choose_coupon -> {
                // Opened with type "1" and the undiscounted total as text, for example "105.00".
                // The chosen coupon comes back as a CouponChooseEvent.
                val intent = Intent(
                    baseActivity as Context,
                    CouponOrderListActivity::class.java
                ).putExtra("type", "1").putExtra("total", "" + orderTotalPrice.toString())
                mainActivity.startActivity(intent)
            }
            // Towards Changchun the start is a free point and the end is on the route; the other
            // direction swaps them. Only the route-side picker receives comStartTime().
            R.id.ll_address_start -> {
                if (gotoChangChun) {

                    val intent = Intent(mainActivity as Context, ChoosePointActivity::class.java)
                    intent.putExtra("isStart", true)
                    startActivity(intent)

                } else {

                    val intent = Intent(mainActivity as Context, ChooseLineActivity::class.java)
                    intent.putExtra("isStart", true)
                    intent.putExtra("start_time", comStartTime())
                    startActivity(intent)

                }
            }
            R.id.ll_address_end -> {
                if (gotoChangChun) {

                    val intent = Intent(mainActivity as Context, ChooseLineActivity::class.java)
                    intent.putExtra("isStart", false)
                    intent.putExtra("start_time", comStartTime())
                    startActivity(intent)

                } else {

                    val intent = Intent(mainActivity as Context, ChoosePointActivity::class.java)
                    intent.putExtra("isStart", false)
                    startActivity(intent)

                }
            }
            // The current list is passed in as Serializable, and the new selection replaces it in
            // onActivityResult.
            R.id.ll_choose_passenger -> {
                val intent = Intent(mainActivity as Context, ContactListActivity::class.java)
                intent.putExtra("choose", true)
                intent.putExtra("contactlist", contactlist as Serializable)
                startActivityForResult(intent, 111)
            }
            R.id.keyunxieyi -> {
                val intent =
                    Intent(mainActivity as Context, ShowAgreementActivity::class.java).putExtra(
                        "title",
                        "\u5ba2\u8fd0\u534f\u8bae"
                    ).putExtra("type", 1)
                startActivity(intent)
            }
            // The pickers come from the base class and the consumer picker is built in
            // initConfirmOrderForm; until they exist, these taps do nothing.
            R.id.start_time -> {
                startTimeChoosePicker?.show()
            }
            R.id.submit_order -> {
                submit()
            }
            R.id.tv_consumerNum -> {
                consumerNumChoosePicker?.show()
            }
        }
    }

    /**
     * Prefixes the current calendar year and a dash to whatever start_time shows. With an empty
     * label the result is just the year followed by a dash.
     */
    private fun comStartTime(): String {
        var result = ""
        if (gotoChangChun) {
            result =
                Calendar.getInstance(Locale.CHINA)
                    .get(Calendar.YEAR).toString() + "-" + requireView().findViewById<TextView>(
                    R.id.start_time
                ).text.toString()
        } else {
            result =
                Calendar.getInstance(Locale.CHINA)
                    .get(Calendar.YEAR).toString() + "-" + requireView().findViewById<TextView>(
                    R.id.start_time
                ).text.toString()
        }
        return result
    }


    /**
     * Only the route-side station id is sent; the free side is "0". For example, gotoChangChun
     * sends towards "1", start_station_id "0" and the end bean's start_station_id as
     * end_station_id.
     */
    private fun getEndSeat() {
        val map = HashMap<String, String>()
        if (gotoChangChun) {
            map.put("towards", "1")
        } else {
            map.put("towards", "0")
        }
        map.put("route_id", currentLine!!.route_id)

        var startStation: StationListResultBean.StationListBean?
        var endStation: StationListResultBean.StationListBean?
        if (gotoChangChun) {
            endStation = endMaker!!.getObject() as StationListResultBean.StationListBean
            map.put("start_station_id", "0")
            map.put("end_station_id", "" + endStation!!.start_station_id)
        } else {
            startStation = startMaker!!.getObject() as StationListResultBean.StationListBean
            map.put("start_station_id", "" + startStation!!.start_station_id)
            map.put("end_station_id", "0")
        }

        // A response without data leaves the form empty and disables the submit button. Any other
        // response goes on to getEndSussce.
        postData("/index/seat_set",
            map,
            object : DialogCallback<ResponseBean<EndSeatInfoResultBean>>(baseActivity) {
                override fun onSuccess(response: Response<ResponseBean<EndSeatInfoResultBean>>) {
                    endSeatBean = response!!.body()!!.data

                    if (endSeatBean == null) {
                        requireView().findViewById<TextView>(R.id.submit_order).setEnabled(false)
                        requireView().findViewById<TextView>(R.id.submit_order).background =
                            resources.getDrawable(R.drawable.rect_gray2_radius4_panel)
                        ToastUtils.showToast("\u83b7\u53d6\u5ea7\u4f4d\u4fe1\u606f\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5")
                    } else {
                        getEndSussce()
                    }
                }

            })
    }

    /**
     * With rest_seat 0, only a dialog is shown, and submit stays disabled from resetViewData. With
     * 1 to 5 seats a warning dialog precedes the form, for example 3 warns and continues; with 6
     * or more the form fills silently.
     */
    fun getEndSussce() {
        if (endSeatBean!!.rest_seat == 0) {
            val dialog =
                IAlertDialog(baseActivity as Context, IAlertDialog.LayoutStyle.SEAT_ALERT, Gravity.CENTER)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setTitle("\u65e0\u6cd5\u4e0b\u5355\uff01")
            dialog.setMessage("\u5f53\u65e5\u5269\u4f59 0 \u5f20\u8f66\u7968")
            dialog.show()
        } else {
            if (endSeatBean!!.rest_seat <= 5) {
                val dialog =
                    IAlertDialog(baseActivity as Context, IAlertDialog.LayoutStyle.SEAT_ALERT, Gravity.CENTER)
                dialog.setCanceledOnTouchOutside(true)
                dialog.setTitle("\u5f53\u65e5\u8f66\u5ea7\u4ec5\u5269" + endSeatBean!!.rest_seat + "\u5f20\uff01")
                dialog.setMessage("\u8bf7\u6293\u7d27\u65f6\u95f4\u8ba2\u7968")
                dialog.show()
            }


            initConfirmOrderForm()
        }

    }

    /**
     * Fills the form for one passenger: the picker is limited by car_seat and rest_seat, then
     * price, seat count, phone and departure times are set. Finally the submit button is enabled.
     */
    fun initConfirmOrderForm() {
        var timeList = endSeatBean!!.car_seat

        initConsumerNumChoosePicker(timeList, endSeatBean!!.rest_seat)


        // An empty string would make the BigDecimal constructor throw NumberFormatException, so
        // "0.00" is used instead.
        if (TextUtils.isEmpty(endSeatBean!!.price)) {
            endSeatBean!!.price = "0.00"
        }
        onePrice = BigDecimal(endSeatBean!!.price)

        // The total starts at one seat, matching the passenger label set by resetViewData.
        orderTotalPrice = onePrice
        requireView().findViewById<TextView>(R.id.order_price)
            .setText(orderTotalPrice.toString())
        requireView().findViewById<TextView>(R.id.total_price).setText("")

        requireView().findViewById<TextView>(R.id.price_person).setText(
            "(" + (baseActivity).resources.getString(
                R.string.text_rmb_sign
            ) + onePrice.toString() + " * 1)"
        )

        requireView().findViewById<TextView>(R.id.tv_rest_seat)
            .setText(endSeatBean!!.rest_seat.toString() + "\u5f20")

        requireView().findViewById<EditText>(R.id.phone).setText(
            "" + endSeatBean!!.phone + ""
        )

        if (endSeatBean!!.rest_seat > 0) {
            // Towards Changchun the time choices come straight from the server's time_set; the
            // other direction builds hourly choices from the limit times.
            if (gotoChangChun) {
                initTimeChooseViewChaoYang(
                    requireView().findViewById<TextView>(R.id.start_time),
                    requireView().findViewById<TextView>(R.id.late_time),
                    endSeatBean!!.time_set
                )
            } else {
                // build one entry per hour between the limit start and end times
                val startTime = endSeatBean!!.limit_start_time.split(":")[0].trim()
                    .toInt()
                val endTime =
                    endSeatBean!!.limit_end_time.split(":")[0].trim().toInt()


                // Only the hour parts count and both ends are included. Limits 07:30 and 10:00
                // give samples 3 and the four entries 7:00:00, 8:00:00, 9:00:00 and 10:00:00,
                // without zero-padding. If the end hour is before the start hour, samples is
                // negative and the list stays empty.
                var samples = endTime - startTime

                val carlistTimeWY = ArrayList<EndSeatInfoTimeSet>()
                if (samples >= 0) {
                    for (i in 0..samples) {
                        var temp = (startTime + i).toString() + ":00:00"

                        carlistTimeWY.add(EndSeatInfoTimeSet("", temp))
                    }
                }


                initTimeChooseViewChaoYang(
                    requireView().findViewById<TextView>(R.id.start_time),
                    requireView().findViewById<TextView>(R.id.late_time),
                    carlistTimeWY
                )
            }

            requireView().findViewById<TextView>(R.id.submit_order).setEnabled(true)
            requireView().findViewById<TextView>(R.id.submit_order).background =
                resources.getDrawable(R.drawable.select_btn_rect_blue_bg)
        } else {
            requireView().findViewById<TextView>(R.id.submit_order).setEnabled(false)
            requireView().findViewById<TextView>(R.id.submit_order).background =
                resources.getDrawable(R.drawable.rect_gray2_radius4_panel)
        }
    }


    /**
     * The picker calls this with the chosen count; the coupon is dropped because it was applied to
     * the old total. For example, onePrice 35.00 and number 3 give 105.00, keeping the two decimal
     * places of the unit price.
     */
    override fun choosConsumerEnd(number: Int) {
        super.choosConsumerEnd(number)
        requireView().findViewById<TextView>(R.id.tv_consumerNum).setText(
            number.toString() + "\u4eba"
        )
        requireView().findViewById<TextView>(R.id.tv_coupon_money).setText("")
        requireView().findViewById<TextView>(R.id.total_price).setText("")
        couponBean = null

        orderTotalPrice = onePrice.multiply(BigDecimal(number))
        requireView().findViewById<TextView>(R.id.order_price)
            .setText(orderTotalPrice.toString())

        requireView().findViewById<TextView>(R.id.price_person).setText(
            "(" + (baseActivity).resources.getString(
                R.string.text_rmb_sign
            ) + onePrice.toString() + " * " + number + ")"
        )
    }

    /**
     * Puts the form in its waiting state: one passenger, empty addresses, zero prices, no coupon,
     * zero seats and a disabled submit button. It stays that way until seat_set answers.
     */
    fun resetViewData() {
        requireView().findViewById<TextView>(R.id.tv_consumerNum).setText("1\u4eba")

        requireView().findViewById<TextView>(R.id.et_main_input_start_point).setText("")
        requireView().findViewById<TextView>(R.id.et_main_input_end_point).setText("")
        requireView().findViewById<TextView>(R.id.order_price).setText("")
        requireView().findViewById<TextView>(R.id.total_price).setText("")

        // The "0.00" form keeps two decimal places, so the labels show "0.00" rather than the "0"
        // of the field initializers.
        orderTotalPrice = BigDecimal("0.00")
        onePrice = BigDecimal("0.00")

        requireView().findViewById<TextView>(R.id.order_price)
            .setText(orderTotalPrice.toString())

        requireView().findViewById<TextView>(R.id.price_person).setText(
            "(" + (baseActivity).resources.getString(
                R.string.text_rmb_sign
            ) + onePrice.toString() + " * 1)"
        )

        couponBean = null
        requireView().findViewById<TextView>(R.id.tv_coupon_money)
            .setText("")

        requireView().findViewById<TextView>(R.id.tv_rest_seat).setText("0\u5f20")

        requireView().findViewById<TextView>(R.id.submit_order).setEnabled(false)
        requireView().findViewById<TextView>(R.id.submit_order).background =
            resources.getDrawable(R.drawable.rect_gray2_radius4_panel)
    }

    /**
     * An event without a coupon is ignored. Otherwise, with a total of 105.00 and money "10",
     * order_price shows 95.00 and total_price shows the struck-through 105.00. Checking the box
     * fires the listener only if it was unchecked, and the listener recomputes the same values.
     */
    @Subscribe
    fun onEventMainThread(event: CouponChooseEvent) {
        if (event.couponListBean != null) {
            couponBean = event.couponListBean

            // A money string that BigDecimal cannot parse throws NumberFormatException here.
            val discount = couponBean!!.money
            val discount_price = BigDecimal(discount)

            requireView().findViewById<TextView>(R.id.tv_coupon_money).setText(
                "-" + (baseActivity).resources.getString(
                    R.string.text_rmb_sign
                ) + discount_price.toString()
            )

            // the undiscounted total is shown struck through
            requireView().findViewById<TextView>(R.id.total_price).setText(
                (baseActivity).resources.getString(
                    R.string.text_rmb_sign
                ) + orderTotalPrice.toString()
            )

            requireView().findViewById<TextView>(R.id.order_price).setText(
                "" + (orderTotalPrice.subtract(
                    discount_price)).toString())
            requireView().findViewById<CheckBox>(R.id.checkbox_usercoupon).setChecked(true)
        }

    }

    /**
     * The route-side marker goes into "e" when gotoChangChun and into "s" otherwise, the same side
     * that opened ChooseLineActivity. initMyView then rebuilds the form and fetches seats again.
     */
    @Subscribe
    fun onEventMainThread(event: ChooseLineMarkerEvent) {
        (baseActivity as MainActivity).isFirst = true
        if (event.marker != null) {
            requireView().findViewById<TextView>(R.id.total_price).setText("")
            if (gotoChangChun) {
                mainActivity.pincheMarkers.put("e", event.marker!!)
            } else {
                mainActivity.pincheMarkers.put("s", event.marker!!)
            }
            initMyView()
        }
    }

    /**
     * Mirror of the route-side handler: the free point goes into "s" when gotoChangChun and into
     * "e" otherwise, followed by a full rebuild.
     */
    @Subscribe
    fun onEventMainThread(event: ChoosePointMarkerEvent) {
        (baseActivity as MainActivity).isFirst = true
        if (event.marker != null) {
            requireView().findViewById<TextView>(R.id.total_price).setText("")
            if (gotoChangChun) {
                mainActivity.pincheMarkers.put("s", event.marker!!)
            } else {
                mainActivity.pincheMarkers.put("e", event.marker!!)
            }
            initMyView()
        }
    }

    /**
     * Does nothing without a coupon. When checked, it shows total minus money with the
     * struck-through total; when unchecked, it shows the plain total and clears the struck-through
     * label.
     */
    fun checkCouponUserState() {
        if (couponBean != null) {
            if (requireView().findViewById<CheckBox>(R.id.checkbox_usercoupon)
                    .isChecked
            ) {

                val discount = couponBean!!.money
                val discount_price = BigDecimal(discount)
                val total_price_int = orderTotalPrice
                requireView().findViewById<TextView>(R.id.order_price).setText("" + (total_price_int
                    .subtract(discount_price).toString()))
                requireView().findViewById<TextView>(R.id.total_price).setText(
                    (baseActivity).resources.getString(
                        R.string.text_rmb_sign
                    ) + orderTotalPrice.toString()
                )
            } else {
                requireView().findViewById<TextView>(R.id.order_price).setText(orderTotalPrice.toString())
                requireView().findViewById<TextView>(R.id.total_price).setText("")
            }
        }
    }

    /**
     * Only a RESULT_OK result for request 111 that carries "contactlist" is used; anything else
     * leaves the passengers unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 111) {
                (baseActivity as MainActivity).isFirst = true
                if (data != null && data.hasExtra("contactlist")) {
                    contactlist =
                        data.getSerializableExtra("contactlist") as ArrayList<ContactListBean>
                    if (contactlist!!.isNotEmpty()) {
                        // Names are joined with a comma after each one, so "A" and "B" show as
                        // "A,B,". An empty list shows the fallback text and the required-field
                        // marker instead.
                        var str = StringBuffer("")
                        for (i in contactlist.indices) {
                            str.append(contactlist.get(i).name + ",")
                        }
                        requireView().findViewById<TextView>(R.id.tv_passenger).setText(str.toString())
                        requireView().findViewById<TextView>(R.id.ll_choose_passenger_alert)
                            .setText("")
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_passenger).setText("\u65e0")
                        requireView().findViewById<TextView>(R.id.ll_choose_passenger_alert)
                            .setText(
                                "(\u5fc5\u586b*)"
                            )
                    }
                }
            }
        }
    }

    /**
     * The checks run in order and the first failure shows its toast and stops: agreement box,
     * start, end, departure time, phone. Only when all pass is the order map built and posted.
     */
    private fun submit() {
        if (!requireView().findViewById<CheckBox>(R.id.agreement_keyun).isChecked) {
            ToastUtils.showToast("\u8bf7\u540c\u610f\u5ba2\u8fd0\u534f\u8bae")
        } else if (TextUtils.isEmpty(
                requireView().findViewById<TextView>(R.id.et_main_input_start_point).text.toString()
            )
        ) {
            ToastUtils.showToast("\u8d77\u70b9\u4e0d\u80fd\u4e3a\u7a7a")
        } else if (TextUtils.isEmpty(
                requireView().findViewById<TextView>(R.id.et_main_input_end_point).text.toString()
            )
        ) {
            ToastUtils.showToast("\u7ec8\u70b9\u4e0d\u80fd\u4e3a\u7a7a")
        } else if (TextUtils.isEmpty(
                requireView().findViewById<TextView>(R.id.start_time).text.toString()
            )
        ) {
            ToastUtils.showToast("\u8bf7\u9009\u62e9\u51fa\u53d1\u65f6\u95f4")
        } else if (TextUtils.isEmpty(
                requireView().findViewById<TextView>(R.id.phone).text.toString()
            )
        ) {
            ToastUtils.showToast("\u8bf7\u8f93\u5165\u8054\u7cfb\u65b9\u5f0f")
        } else {

            val map = java.util.HashMap<String, String>()

            // Sent straight from pincheDirection, the same value that set gotoChangChun.
            map.put("towards", "" + mainActivity.pincheDirection.toString())
            map.put("route_id", currentLine?.route_id.toString() + "")
            // The unit character is stripped from the passenger label, so a label showing 3 plus
            // the unit sends "3".
            map.put("people_num", requireView().findViewById<TextView>(R.id.tv_consumerNum).text.toString().replace("\u4eba","").trim() + "")
            map.put("phone", "" + requireView().findViewById<EditText>(R.id.phone).text.toString())
            map.put("remark", "" + requireView().findViewById<EditText>(R.id.remark).text.toString())
            map.put("start_time", comStartTime())

            val startMaker = startMaker!!
            val startbean = startMaker.getObject() as StationListResultBean.StationListBean

            // An empty station id is sent as "0", the same value getEndSeat uses for the free
            // side.
            if (!TextUtils.isEmpty(startbean.start_station_id)) {
                map.put("start_station_id", startbean.start_station_id)
            } else {
                map.put("start_station_id", "0")
            }
            map.put("start", requireView().findViewById<TextView>(R.id.tx_endpanel_startname).text.toString())
            map.put(
                "start_addr",
                requireView().findViewById<TextView>(R.id.et_main_input_start_point).text.toString()
            )
            // Coordinates are copied from the bean as they are, including the marker value of a
            // hand-typed address.
            map.put("start_lon", startbean.lon)
            map.put("start_lat", startbean.lat)

            val endMaker = endMaker!!
            val endbean = endMaker!!.getObject() as StationListResultBean.StationListBean

            if (!TextUtils.isEmpty(endbean.start_station_id)) {
                map.put("end_station_id", endbean.start_station_id)
            } else {
                map.put("end_station_id", "0")
            }
            map.put(
                "end",
                requireView().findViewById<TextView>(R.id.tv_main_address_end).text.toString()
            )
            map.put(
                "end_addr",
                requireView().findViewById<TextView>(R.id.et_main_input_end_point).text.toString()
            )
            map.put("end_lon", endbean.lon)
            map.put("end_lat", endbean.lat)

            // towards Changchun the start coordinates are not sent
            if (mainActivity.pincheDirection == 1) {
                map.put("start_lon", "")
                map.put("start_lat", "")
            }

            // "0" means no coupon; it is replaced only when a coupon exists and the box is still
            // checked at submit time.
            map.put("coupon_id", "0")
            if (couponBean != null) {
                if (requireView().findViewById<CheckBox>(R.id.checkbox_usercoupon).isChecked()) {
                    map.put("coupon_id", couponBean!!.user_coupon_id)
                }
            }

            map.put(
                "dai_phone",
                requireView().findViewById<EditText>(R.id.et_main_input_dai_phone).text.toString()
            )

            // comma-separated passenger ids without the trailing comma
            val str = StringBuffer("")
            if (contactlist!!.isNotEmpty()) {
                for (i in contactlist!!.indices) {
                    str.append(contactlist!![i].id + ",")
                }
            }
            // The last character is the trailing comma, so ids 12 and 15 become "12,15,", which is
            // sent as "12,15". No passengers send an empty string.
            if (str.toString().isNotEmpty()) {
                map.put("passenger", "" + str.toString().substring(0, str.length - 1))
            } else {
                map.put("passenger", "")
            }

            // A successful response goes straight to the payment choice; no form state is cleared
            // here.
            postData("/index/order_pinche",
                map,
                object : DialogCallback<ResponseBean<SubmitOrderResultBean>>(baseActivity) {
                    override fun onSuccess(response: Response<ResponseBean<SubmitOrderResultBean>>) {
                        choosePayWay(response!!.body()!!.data)
                    }

                })
        }

    }

    /**
     * The payment fragment receives the order number, user order id and pay_true as string
     * arguments and is shown as a dialog under this fragment's child manager.
     */
    fun choosePayWay(orderbean: SubmitOrderResultBean) {
        val payWasy = ShowPayWayFragment()
        val bundle = Bundle()
        bundle.putString("orderno", "" + orderbean.orderno)
        bundle.putString("user_order_id", "" + orderbean.user_order_id)
        bundle.putString("pay_true", "" + orderbean.pay_true)
        payWasy.arguments = bundle
        payWasy.show(childFragmentManager, "choosePayWasy")
    }

    /**
     * The isRegistered check matters because EventBus throws if the same subscriber is registered
     * twice. Only the first visibility builds the form.
     */
    override fun onFirstUserVisible() {
        OkLogger.e("-------------------onFirstUserVisible-")
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initMyView()

    }

    /**
     * Later visibility only registers again, so the form keeps its entries when the fragment is
     * shown again.
     */
    override fun onUserVisible() {
        OkLogger.e("-------------------onUserVisible-")
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Unregistering only here means events are still delivered while the fragment is hidden but
     * not destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
