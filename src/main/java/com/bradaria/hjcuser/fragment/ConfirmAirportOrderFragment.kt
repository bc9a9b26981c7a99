/*
 * Shows the order-confirmation form for an airport transfer and submits it. The host must call
 * setFormData before initView runs, because initView posts the end point to /index/airport_end and
 * every later step reads the lateinit points and the returned endBean. getEndSussce gates the form
 * on the remaining seats, and initConfirmOrderForm then fills the views, builds the departure-time
 * and passenger-count pickers, and sets the base price. The passenger picker and the coupon result
 * (request 100, result 200) both rewrite the shared onePrice, orderTotalPrice and couponBean, and
 * the submit button validates the form and posts /index/order_airport.
 */
package com.bradaria.hjcuser.fragment

import android.content.Intent
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.ToolsTheProject
import com.bradaria.hjcuser.activity.CouponOrderListActivity
import com.bradaria.hjcuser.activity.MainActivity
import com.bradaria.hjcuser.bean.AResultBean
import com.bradaria.hjcuser.bean.AirPortEndChooseResultBean
import com.bradaria.hjcuser.bean.ChoosePointBean
import com.bradaria.hjcuser.bean.CouponListBean
import com.bradaria.hjcuser.utils.IAlertDialog
import com.ralrarel.base.BaseLazyFragment
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.OkLogger
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date

class ConfirmAirportOrderFragment : BaseLazyFragment() {
    companion object {
        fun newInstance(): ConfirmAirportOrderFragment {
            return ConfirmAirportOrderFragment()
        }
    }


    /**
     * Filled by appending in initTimeChooseView; index i here lines up with timeList[i], the hour
     * choices for that day.
     */
    private val dayList: ArrayList<String> = ArrayList<String>()            //出发时间选择范围（日）
    private val timeList = ArrayList<ArrayList<String>>()       //出发时间选择范围（日,时）
    /**
     * The 1 to 9 values are only a starting value; initConsumerNumChoosePicker replaces them with
     * 1..car_seat.
     */
    private val consumerNumChooseList = arrayListOf<String>("1", "2", "3", "4", "5", "6", "7", "8", "9")
    private var startTimeChoosePicker: OptionsPickerView<String>? = null                //出发时间选择器
    private var consumerNumChoosePicker: OptionsPickerView<String>? = null                //乘车人数选择器

    /**
     * onePrice is the price of the lowest people_num tier; orderTotalPrice is the pre-coupon
     * total, which is shown, struck through, and sent as "total" to the coupon list.
     */
    var onePrice: BigDecimal = BigDecimal(0.0)
    var orderTotalPrice: BigDecimal = BigDecimal(0.0)
    /**
     * Both points must be set through setFormData before initView, or the first access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var startFormPoint: ChoosePointBean
    lateinit var endFormPoint: ChoosePointBean
    /**
     * 0 labels the trip airport to chaoyangzhen, 1 the reverse, and any other value leaves both
     * labels empty; it is sent as "towards".
     */
    var direction = 0
    var couponBean: CouponListBean? = null
    private var endBean: AirPortEndChooseResultBean? = null

    fun setFormData(direction: Int, startFormPoint: ChoosePointBean, endFormPoint: ChoosePointBean) {
        this.direction = direction
        this.startFormPoint = startFormPoint
        this.endFormPoint = endFormPoint
    }

    override fun initView() {
        airport_end()
    }

    //机场结果
    private fun airport_end() {
        // Only the direction and the end point go to the server; the seats, phone, latest arrival
        // and price tiers come back in endBean.
        val params: HashMap<String, String> = HashMap<String, String>()
        params["towards"] = direction.toString()
        params["end_addr"] = endFormPoint.title
        params["end_lat"] = endFormPoint.postion.latitude.toString()    //纬度
        params["end_lon"] = endFormPoint.postion.longitude.toString()//经度
        postData("/index/airport_end", params, object : DialogCallback<ResponseBean<AirPortEndChooseResultBean?>?>(baseActivity) {
            override fun onSuccess(response: Response<ResponseBean<AirPortEndChooseResultBean?>?>) {
                // data may be null here; getEndSussce handles that case with an error toast.
                endBean = response.body()!!.data
                getEndSussce()
            }
        })
    }


    /**
     * With rest_seat 0, the dialog only says no tickets remain and its button just dismisses, so
     * the form is never built. With 3, a warning shows and its button builds the form. With 8, no
     * dialog appears and the form is built at once.
     */
    fun getEndSussce() {
        if (null == endBean) {
            ToastUtils.showToast(baseActivity.getString(R.string.app_data_error))
            return
        }
        val dialog = IAlertDialog(baseActivity, IAlertDialog.LayoutStyle.SEAT_ALERT, Gravity.CENTER)
        dialog.setCanceledOnTouchOutside(true)
        val restseat = endBean!!.rest_seat
        if (restseat == 0) {
            dialog.setTitle("无法下单！")
            dialog.setMessage("当日剩余 0 张车票")
        } else if (restseat <= 5) {
            dialog.setTitle("当日车座仅剩" + endBean!!.rest_seat + "张！")
            dialog.setMessage("请抓紧时间订票")
        }

        dialog.setPositiveOnClickListener { dialog, which ->
            if (restseat == 0) {
                dialog.dismiss()
            } else {
                dialog.dismiss()
                initConfirmOrderForm()
            }
        }
        if (restseat <= 5) {
            dialog.show()
        } else {
            initConfirmOrderForm()
        }

    }

    private fun initConfirmOrderForm() {
        // order_price holds the pre-coupon total, so it is drawn struck through next to the
        // discounted total_price.
        view!!.findViewById<TextView>(R.id.order_price).also { it.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG }
        // These clicks are only wired once seats allow ordering; they are handled in onClick.
        addOnClickListeners(R.id.start_time, R.id.people_num, R.id.choose_coupon, R.id.submit)

        var startString = ""
        var endString = ""
        when (direction) {
            0 -> {
                startString = baseActivity.getString(R.string.airport)
                endString = baseActivity.getString(R.string.chaoyangzhen)
            }
            1 -> {
                startString = baseActivity.getString(R.string.chaoyangzhen)
                endString = baseActivity.getString(R.string.airport)
            }
            else -> {
                startString = ""
                endString = ""
            }
        }
        view!!.findViewById<TextView>(R.id.tx_endpanel_startname).also { it.text = startString }
        view!!.findViewById<TextView>(R.id.tv_main_address_end).also { it.text = endString }
        view!!.findViewById<TextView>(R.id.et_main_input_start_point).also { it.text = startFormPoint.title }
        view!!.findViewById<TextView>(R.id.et_main_input_end_point).also { it.text = endFormPoint.title }
        view!!.findViewById<EditText>(R.id.phone).also { it.setText(endBean!!.phone + "") }

        // The start time starts empty, so toSubmitOrder refuses to post until a time is picked.
        view!!.findViewById<TextView>(R.id.start_time).also { it.text = "" }
        view!!.findViewById<TextView>(R.id.late_time).also { it.text = "车辆最晚到达时间： " + endBean!!.late_time + "" }
        view!!.findViewById<TextView>(R.id.tv_rest_seat).also { it.text = endBean!!.rest_seat.toString() + "张" }


        initTimeChooseView()
        initConsumerNumChoosePicker()
        val price = endBean!!.price

        // Sorting ascending by people_num makes price[0] the smallest tier, used as the per-person
        // price; price must hold at least one entry or price[0] throws.
        if (price.size > 1) {
            price.sortWith(Comparator { o1, o2 -> o1.people_num.compareTo(o2.people_num) })
        }

        val t = price[0]
        onePrice = BigDecimal(t.price)
        orderTotalPrice = BigDecimal(t.price)
        view!!.findViewById<TextView>(R.id.total_price).also { it.text = onePrice.toString() + "" }
        view!!.findViewById<TextView>(R.id.price_person).also {
            it.text = "(" + baseActivity.resources.getString(R.string.text_rmb_sign) +
                    onePrice.toString() + " * 1)"
        }
    }

    /**
     * Builds a two-level picker in which each day from getRangeFutureDay(15) gets its own
     * getRangeTime(0) list, and the chosen "day  time" text becomes the submitted start_time.
     */
    fun initTimeChooseView() {
        var project: ToolsTheProject = ToolsTheProject()
        dayList.addAll(project.getRangeFutureDay(15))
        val size = dayList.size
        for (i in 0 until size) {
            var timelist: ArrayList<String> = project.getRangeTime(0)
            timeList.add(timelist)
        }

        //时间选择器
        startTimeChoosePicker = OptionsPickerBuilder(baseActivity, OnOptionsSelectListener { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            val tx = dayList[options1] + "  " + timeList[options1][option2]
            // The label text is later sent unchanged as start_time, so its
            // day-plus-two-spaces-plus-time form is what the server receives.
            view!!.findViewById<TextView>(R.id.start_time).also { it.text = tx }

        }).setOptionsSelectChangeListener(OnOptionsSelectChangeListener { options1, options2, options3 -> }).setLayoutRes(R.layout.order_choosetime_pop, CustomListener { v ->
            val tv_finish = v.findViewById<TextView>(R.id.tv_finish)
            // returnData fires the select listener above before the picker closes; without it,
            // pressing finish would not update the label.
            tv_finish.setOnClickListener(View.OnClickListener {
                startTimeChoosePicker!!.returnData()
                startTimeChoosePicker!!.dismiss()
            })
        }).setTextColorCenter(ContextCompat.getColor(baseActivity, R.color.color_6b6b6b)).setDividerColor(ContextCompat.getColor(baseActivity, R.color.color_f3f3f3))
                .isDialog(true).build()

        startTimeChoosePicker!!.setPicker(dayList, timeList, null)
        // Preselects the second day and second hour, which needs at least two entries at both
        // levels.
        startTimeChoosePicker!!.setSelectOptions(1, 1, 0)

    }


    /**
     * Rebuilds the choices as 1..car_seat; car_seat 4 gives "1".."4", and car_seat 0 leaves the
     * list empty.
     */
    private fun initConsumerNumChoosePicker() {
        consumerNumChooseList.clear()
        val carseat = endBean!!.car_seat
        for (i in 1..carseat) {
            consumerNumChooseList.add(i.toString() + "")
        }

        consumerNumChoosePicker = OptionsPickerBuilder(baseActivity, OnOptionsSelectListener { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            val consumerNum = consumerNumChooseList[options1].toInt()
            // With onePrice 50 and 3 passengers, the total is 150 unless a tier has people_num 3,
            // in which case that tier's price, say 120, is used instead. A count above rest_seat
            // changes nothing and shows the seat error.
            if (consumerNum <= endBean!!.rest_seat) {
                view!!.findViewById<TextView>(R.id.tv_consumerNum).also { it.text = consumerNum.toString() + "人" }
                // A count change blanks the coupon amount line and clears couponBean and the
                // coupon checkbox, so the coupon has to be chosen again.
                couponBean = null
                view!!.findViewById<CheckBox>(R.id.checkbox_usercoupon).also { it.isChecked = false }
                view!!.findViewById<TextView>(R.id.tv_coupon_money).also { it.text = "" }
                view!!.findViewById<TextView>(R.id.order_price).also {
                    it.text = ""
                    val multiply = onePrice.multiply(consumerNum.toBigDecimal())
                    orderTotalPrice = multiply
                    for (buz in endBean!!.price) {
                        if (buz.people_num == consumerNum) {
                            orderTotalPrice = BigDecimal(buz.price)
                            break
                        }
                    }



                    view!!.findViewById<TextView>(R.id.total_price).also { price -> price.text = orderTotalPrice.toString() + "" }
                    view!!.findViewById<TextView>(R.id.price_person).also { price ->
                        price.text = "(" + baseActivity.resources.getString(R.string.text_rmb_sign) +
                                onePrice.toString() + " * " + consumerNum + ")"
                    }
                }

            } else {
                showChooseSeatErrorDialog()
            }
        }).setOptionsSelectChangeListener(OnOptionsSelectChangeListener { options1, options2, options3 -> }).setLayoutRes(R.layout.order_chooseconsumer_pop, CustomListener { v ->
            val tv_finish = v.findViewById<TextView>(R.id.tv_finish)
            tv_finish.setOnClickListener(View.OnClickListener {
                consumerNumChoosePicker!!.returnData()
                consumerNumChoosePicker!!.dismiss()
            })
        }).setTextColorCenter(ContextCompat.getColor(baseActivity, R.color.color_6b6b6b)).setDividerColor(ContextCompat.getColor(baseActivity, R.color.color_f3f3f3))
                .isDialog(true).isRestoreItem(true).build()
        consumerNumChoosePicker!!.setPicker(consumerNumChooseList, null, null)
        // Preselects index 1, which is "2" when car_seat is at least 2.
        consumerNumChoosePicker!!.setSelectOptions(1, 0, 0)
    }


    /**
     * Only informs the user; the form state is left as it was.
     */
    private fun showChooseSeatErrorDialog() {
        val dialog = IAlertDialog(baseActivity, IAlertDialog.LayoutStyle.SEAT_ALERT_ERROR, Gravity.CENTER)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setTitle("座位数不足!")
        dialog.setMessage("请修改乘坐人数或稍后下单！")

        dialog.setPositiveOnClickListener { dialog, which -> dialog.dismiss() }
        dialog.show()
    }


    override fun getLayoutId(): Int {
        return R.layout.main_submit_airport_orderinfo
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.choose_coupon -> {
                // The coupon list receives the current pre-coupon total, so it reflects the latest
                // passenger count.
                val intent = Intent(baseActivity, CouponOrderListActivity::class.java).putExtra("type", "1").putExtra("total", orderTotalPrice.toString() + "")
                // Started on MainActivity with request code 100, which onActivityResult checks
                // for.
                getMainActivity().startActivityForResult(intent, 100)
            }
            R.id.start_time -> {
                // Safe calls, because the pickers stay null until initConfirmOrderForm has run.
                startTimeChoosePicker?.show()
            }
            R.id.people_num -> {
                consumerNumChoosePicker?.show()
            }
            R.id.submit -> {
                toSubmitOrder()
            }
        }
    }

    /**
     * Throws ClassCastException if the host activity is not MainActivity.
     */
    private fun getMainActivity(): MainActivity {
        return activity as MainActivity
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 100 with result code 200 and a "couponBean" extra applies a coupon;
        // anything else leaves the prices as they are.
        if (requestCode == 100 && resultCode == 200 && null != data && data.hasExtra("couponBean")) {
            couponBean = data.getSerializableExtra("couponBean") as CouponListBean
            val price = couponBean!!.money
            val c = price.toBigDecimal()
            view!!.findViewById<TextView>(R.id.tv_coupon_money).also { it.text = "-" + baseActivity.resources.getString(R.string.text_rmb_sign) + c.toString() }
            view!!.findViewById<TextView>(R.id.order_price).also { order_price ->
                order_price.text = orderTotalPrice.toString()
                view!!.findViewById<TextView>(R.id.total_price).also { tv_total_price ->
                    tv_total_price.text = ""
                    // With a total of 150 and a coupon of 20, order_price shows 150 struck through
                    // and total_price shows 130. No lower bound is applied, so a coupon larger
                    // than the total gives a negative value.
                    val discountedPrice = orderTotalPrice.subtract(c)
                    view!!.findViewById<TextView>(R.id.total_price).also { tv_total_price1 -> tv_total_price1.text = discountedPrice.toString() + "" }

                    view!!.findViewById<CheckBox>(R.id.checkbox_usercoupon).also { it.isChecked = true }

                }
            }

        }
    }

    /**
     * The checks run in the order start, end, time, phone; the first empty field shows a toast and
     * stops the submit.
     */
    private fun toSubmitOrder() {
        val startaddress = view!!.findViewById<TextView>(R.id.et_main_input_start_point).text.toString()
        if (TextUtils.isEmpty(startaddress)) {
            ToastUtils.showToast("起点不能为空")
            return
        }
        val endaddress = view!!.findViewById<TextView>(R.id.et_main_input_end_point).text.toString()
        if (TextUtils.isEmpty(endaddress)) {
            ToastUtils.showToast("终点不能为空")
            return
        }
        val starttime = view!!.findViewById<TextView>(R.id.start_time).text.toString()
        if (TextUtils.isEmpty(starttime)) {
            ToastUtils.showToast("请选择出发时间")
            return
        }
        val phone = view!!.findViewById<EditText>(R.id.phone).text.toString()
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入联系方式")
            return
        }

        val params: HashMap<String, String> = HashMap<String, String>()
        params["towards"] = direction.toString()
        // The passenger label such as "3人" becomes "3".
        params["people_num"] = view!!.findViewById<TextView>(R.id.tv_consumerNum).text.toString().replace("人", "").trim()
        params["phone"] = phone
        params["remark"] = view!!.findViewById<EditText>(R.id.remark).text.toString()
        params["start_time"] = starttime
        // The start and end names are the direction labels set in initConfirmOrderForm, while
        // start_addr and end_addr are the chosen point titles.
        params["start"] = view!!.findViewById<TextView>(R.id.tx_endpanel_startname).text.toString()
        params["start_addr"] = startFormPoint.title
        params["start_lon"] = startFormPoint.postion.longitude.toString()    //经度
        params["start_lat"] = startFormPoint.postion.latitude.toString()//纬度

        params["end"] = view!!.findViewById<TextView>(R.id.tv_main_address_end).text.toString()
        params["end_addr"] = endFormPoint.title
        params["end_lat"] = endFormPoint.postion.latitude.toString()    //纬度
        params["end_lon"] = endFormPoint.postion.longitude.toString()//经度

        params["hangban"] = view!!.findViewById<EditText>(R.id.hangban).text.toString()//航班
        // coupon_id is sent only when a coupon was returned and its checkbox is still checked.
        if (null != couponBean) {
            if (view!!.findViewById<CheckBox>(R.id.checkbox_usercoupon).isChecked) {
                //优惠券id
                params["coupon_id"] = couponBean!!.user_coupon_id.toString()

            }
        }



        // On success only the server message is toasted; the form stays as it is.
        postData("/index/order_airport", params, object : DialogCallback<ResponseBean<AResultBean?>?>(baseActivity) {
            override fun onSuccess(response: Response<ResponseBean<AResultBean?>?>) {
                ToastUtils.showToast(response.body()!!.msg)

            }

        })
    }


    /**
     * Both visibility callbacks only log.
     */
    override fun onFirstUserVisible() {

        OkLogger.e("ConfirmOrderFragment-------------:" + "onFirstUserVisible")
    }




    override fun onUserVisible() {

        OkLogger.e("ConfirmOrderFragment-------------:" + "onUserVisible")
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * SimpleDateFormat here uses the device's default locale and time zone.
     */
    private fun getTime(date: Date): String { // yyyy-MM-dd HH:mm:ss
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return format.format(date)
    }

}
