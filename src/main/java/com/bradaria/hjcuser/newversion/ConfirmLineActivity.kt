/*
 * Shows the confirmation form for a booked route trip and submits it as an order. initView reads
 * the route and stop beans from the launching Intent. initDataView and initConfirmOrderForm then
 * fill the labels, compute the per-person price onePrice and build the passenger-count picker, and
 * checkSet asks the server how many seats are left at the chosen time. Picking a count, a coupon
 * or passengers changes the shared state (onePrice, couponBean, contactlist) and recomputes the
 * displayed amount. saveOrder validates the form, posts /index/order_new, and either opens the
 * payment sheet or posts a PaySuccessEvent when nothing is owed.
 */
package com.bradaria.hjcuser.newversion

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import android.widget.Toast

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bradaria.hjcuser.App
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.activity.ContactListActivity
import com.bradaria.hjcuser.activity.CouponOrderListActivity
import com.bradaria.hjcuser.activity.ShowAgreementActivity
import com.bradaria.hjcuser.bean.BaoXianResultBean
import com.bradaria.hjcuser.bean.ChooseEndResultBean
import com.bradaria.hjcuser.bean.ChooseResultBean
import com.bradaria.hjcuser.bean.ContactListBean
import com.bradaria.hjcuser.bean.CouponListBean
import com.bradaria.hjcuser.bean.MainGetTimeHourResultBean
import com.bradaria.hjcuser.bean.SubmitOrderResultBean
import com.bradaria.hjcuser.bean.TuijianStartBean
import com.bradaria.hjcuser.event.PaySuccessEvent
import com.bradaria.hjcuser.fragments.ShowPayWayFragment
import com.bradaria.hjcuser.utils.IAlertDialog
import com.bradaria.hjcuser.utils.MyWebViewClient
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.SpUtils
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response

import java.io.Serializable
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.main_submit_line_orderinfo.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Holds the order state shared by the form views, the picker and the network callbacks.
 * chooseEndResultBean, tuijianStartBean_Start and tuijianStartBean_End are dereferenced with !!
 * throughout, so the launching Intent has to supply all three.
 */
class ConfirmLineActivity : BaseActivity() {

    /**
     * The picker returns an index into this list and the chosen entry is converted with toInt(),
     * so every entry must stay a plain number.
     */
    private val consumerNumChooseList:ArrayList<String> = arrayListOf("1", "2", "3", "4", "5", "6")
    var consumerNumChoosePicker: OptionsPickerView<String>? = null
    var startTimeChoosePicker: OptionsPickerView<String>? = null
    /**
     * Start stop: its name fills the start field, and its lng/lat (plus name/desc when isTuiJian
     * is set) go into the order request.
     */
    var tuijianStartBean_Start: TuijianStartBean? = null
    var tuijianStartBean_End: TuijianStartBean? = null
    /**
     * Route result carrying the station prices, station ids, car_seat and rest_seat; checkSet
     * overwrites rest_seat with the server's current count.
     */
    var chooseEndResultBean: ChooseEndResultBean? = null
    var chooseResultBean_Start: ChooseResultBean? = null
    /**
     * With 0 the flight-number rows are hidden; with 1 the red marker shows and saveOrder requires
     * a flight number. The value is also passed to the coupon list as "type" and sent with the
     * order.
     */
    var airplane: Int = 0
    /**
     * Picks the direction: it decides which place label is the start and which is the end, and it
     * is sent as towards "1" or "0".
     */
    var toChangChun: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.main_submit_line_orderinfo
    }

    /**
     * Request code for the coupon list, matched again in onActivityResult.
     */
    var TAG_CouponChoose = 203

    /**
     *  优惠券
     */
    var couponBean: CouponListBean? = null

    /**
     * 单价
     */
    var onePrice: BigDecimal = BigDecimal(0)

    /**
     * Extras must be read before initDataView, which dereferences the beans, and checkSet runs
     * last because it sends the start_time text set here.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("确认订单")
        this.addOnClickListeners(
            R.id.reversalDirection
            ,
            R.id.tv_consumerNum,
            R.id.choose_coupon,
            R.id.to_pay,
            R.id.reback_username_submit,
            R.id.submit_order,
            R.id.keyunxieyi,
            R.id.ll_choose_passenger,
            R.id.baoxian,
            R.id.alert_gantanhao
        )
        if (intent != null) {
            toChangChun = intent.getBooleanExtra("toChangChun", false)
            // These casts accept a missing extra as null, but the later !! uses throw if any of
            // the three beans is absent.
            tuijianStartBean_Start = intent.getSerializableExtra("TuijianStartBean_Start") as TuijianStartBean?
            chooseResultBean_Start = intent.getSerializableExtra("ChooseResultBean") as ChooseResultBean?
            tuijianStartBean_End = intent.getSerializableExtra("TuijianStartBean_End") as TuijianStartBean?
            chooseEndResultBean = intent.getSerializableExtra("ChooseEndResultBean") as ChooseEndResultBean?
            airplane = intent.getIntExtra("airplane", 0)
            // saveOrder parses this text with the pattern yyyy-MM-dd HH:mm, and checkSet and the
            // order request send it unchanged, so the extra has to be in that form.
            start_time.text = intent.getStringExtra("start_time")
            chose_time = intent.getStringExtra("chose_time")
            late_time.text = "车辆最晚到达时间：" +intent.getStringExtra("late_time")
        }
        if(airplane==0){
            hangban_layout.visibility=View.GONE
            hangban_layout_line.visibility=View.GONE
        }

        initDataView()

        // Only unchecking acts: it drops the coupon and shows onePrice × count with no discount.
        // Checking is done by onActivityResult after a coupon has been set, so it triggers no
        // recalculation.
        checkbox_usercoupon.setOnCheckedChangeListener { buttonView, isChecked ->
            if(!isChecked){
                couponBean = null
                val price = BigDecimal.ZERO
                tv_coupon_money.text = ""
                // The count is stored in the view as text with the "人" suffix that
                // choosConsumerEnd appends, e.g. "3人" becomes 3. BigDecimal throws
                // NumberFormatException if what remains is not a number.
                var consumerNum: String? = tv_consumerNum.text.toString().replace("人","")
                val consumerNumKey: BigDecimal? = BigDecimal(consumerNum)
                val price_money = onePrice.multiply(consumerNumKey)
                total_price.visibility = View.GONE
                total_price.text = ""
                var mon=price_money.subtract(price)
                // Amounts at or below zero are shown as "0.00"; with a zero discount this only
                // happens when onePrice or the count is zero.
                if(mon.compareTo(BigDecimal.ZERO)<=0){
                    order_price.text="0.00"
                }else{
                    order_price.text = "" + mon.toString()
                }
            }
        }
        setLastPhone()
        checkSet()
    }
    var chose_time: String? = ""

    /**
     * Posts the route id and the displayed start time to /index/check_time. If rest_seat comes
     * back as the exact string "0", it toasts and closes the screen; otherwise it stores and shows
     * the count. The picker and the submit button keep the state they got from the Intent value.
     */
    fun checkSet() {

        var toast_sp = HashMap<String, String>()
        toast_sp.put("route_id", chooseEndResultBean!!.route_info.id.toString())
        toast_sp.put("chose_time", start_time.text.toString())
        postData(
            "/index/check_time",
            toast_sp,
            object : DialogCallback<ResponseBean<MainGetTimeHourResultBean>>(this as BaseActivity) {
                override fun onSuccess(response: Response<ResponseBean<MainGetTimeHourResultBean>>) {
                    val bean = response.body().data
                    if (bean != null) {
                        if("0"==bean.rest_seat){
                            ToastUtils.showLongToast("当前时间无票")
                            finish()
                        }else{
                            // toInt() throws NumberFormatException if the server sends a
                            // non-numeric seat count.
                            chooseEndResultBean!!.rest_seat = bean.rest_seat.toInt()
                            tv_rest_seat.text = chooseEndResultBean!!.rest_seat.toString() + "张"
                        }
                    }
                }
            })
    }

    /**
     * Runs after initDataView, so a stored last_phone replaces App.phone in the field. The field's
     * value is written back whenever it loses focus.
     */
    private fun setLastPhone() {
        if (SpUtils.getInstance().contains("last_phone")) {
            val last_phone =SpUtils.getInstance().get("last_phone","") as String
            phone!!.setText(""+last_phone)
        }

        phone!!.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                SpUtils.getInstance().put("last_phone",phone.text.toString())
            }
        }
    }

    val dayList = ArrayList<String>()
    val timeList = ArrayList<String>()

    /**
     * The place labels depend only on toChangChun; both airplane branches assign the same pair.
     */
    private fun initDataView() {
        phone.setText(App.phone ?: "")
        if(airplane==0){
            if (toChangChun) {
                tx_endpanel_startname.text = "辉南县"
                tv_main_address_end.text = "长春市"
            } else {
                tx_endpanel_startname.text = "长春市"
                tv_main_address_end.text = "辉南县"
            }
        }else{
            if (toChangChun) {
                tx_endpanel_startname.text = "辉南县"
                tv_main_address_end.text = "长春市"
            } else {
                tx_endpanel_startname.text = "长春市"
                tv_main_address_end.text = "辉南县"
            }
        }

        // The station names are written first and then replaced by the stop-bean names, so the
        // stop names are what is shown and what saveOrder checks for emptiness.
        et_main_input_start_point.text=chooseEndResultBean!!.start.name
        et_main_input_end_point.text=chooseEndResultBean!!.end.name
        tv_rest_seat.text = chooseEndResultBean!!.rest_seat.toString() + "张"
        et_main_input_start_point.text = tuijianStartBean_Start!!.name + ""
        et_main_input_end_point.text = tuijianStartBean_End!!.name + ""

        initConfirmOrderForm()

    }


    /**
     * Dispatches the clicks registered in initView; v is assumed non-null.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.alert_gantanhao -> {
                // Shows the latest-arrival text as a long toast centred on the screen.
                var alert = Toast.makeText(this, late_time.text.toString(), Toast.LENGTH_LONG)
                alert.setText(late_time.text.toString());
                alert.setGravity(Gravity.CENTER, 0, 0);
                alert.show();
            }
            R.id.baoxian -> {
                popBaoXianWindows()
            }
            R.id.ll_choose_passenger -> {
                var intent = Intent(this, ContactListActivity::class.java)
                intent.putExtra("choose", true)
                // Sends the current count as chooseNum and the current selection so the contact
                // list can preselect it; the result comes back under request code 111.
                intent.putExtra("chooseNum", tv_consumerNum.text.toString().replace("人","").toInt())
                intent.putExtra(
                    "contactlist",
                    contactlist as Serializable
                )
                startActivityForResult(intent,111)
            }
            // Does nothing while the picker has not been built yet.
            R.id.tv_consumerNum -> consumerNumChoosePicker?.show()
            R.id.start_time -> startTimeChoosePicker?.show()
            R.id.choose_coupon -> {
                var consumerNum: String? = tv_consumerNum.text.toString().replace("人","")
                val consumerNumKey: BigDecimal? = BigDecimal(consumerNum)
                // The coupon list gets the undiscounted total onePrice × count as a string, plus
                // the trip type.
                val price_money = onePrice.multiply(consumerNumKey)
                startActivityForResult(
                    Intent(
                        this,
                        CouponOrderListActivity::class.java
                    ).putExtra("type",airplane.toString()).putExtra(
                        "total",
                        "" + price_money.toString()
                    ),
                    TAG_CouponChoose
                )


            }
            R.id.keyunxieyi -> {
                startActivity(
                    Intent(
                        this,
                        ShowAgreementActivity::class.java
                    ).putExtra("title", "客运协议")
                        .putExtra(
                        "type",
                        1
                    ))
            }
            R.id.submit_order -> {
                saveOrder()
            }

        }
    }

    override fun getNetWorkData() {
    }

    var choosePayWasy: ShowPayWayFragment? = null
    var user_order_id: String? = null
    var contactlist=ArrayList<ContactListBean>();

    /**
     * Only RESULT_OK results with data are used: 111 carries the chosen passengers and
     * TAG_CouponChoose carries the chosen coupon.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 111&&data!=null) {
                if (data!!.hasExtra("contactlist")) {
                    contactlist = data!!.getSerializableExtra("contactlist") as ArrayList<ContactListBean>

                    if(contactlist.isNotEmpty()){
                        val str = StringBuffer("")
                        var i=0
                        // Joins the names with commas and no trailing comma, using the counter i
                        // to spot the last one, e.g. A, B, C gives "A,B,C".
                        contactlist.forEach { it->
                            if(i==contactlist.size-1){
                                str.append("${it.name}")
                            }else{
                                str.append("${it.name},")
                            }
                            i++
                        }
                        tv_passenger.text=str.toString()
                        ll_choose_passenger_alert.text=""
                    }else{
                        tv_passenger.text="无"
                        ll_choose_passenger_alert.text="(必填*)"
                    }
                }
            }
            if (requestCode == TAG_CouponChoose&&data!=null) {
                if (data!!.hasExtra("couponBean")) {
                    // order_price = onePrice × count − coupon money, clamped to "0.00". For
                    // example, 35.50 × 2 − 10 = 61.00, and a coupon of 80 on the same trip shows
                    // 0.00.
                    couponBean = data!!.getSerializableExtra("couponBean") as CouponListBean
                    val couponMoney = couponBean!!.money
                    val couponKey: BigDecimal? = BigDecimal(couponMoney)
                    tv_coupon_money.text =
                        "-" + resources.getString(R.string.text_rmb_sign) + couponKey.toString()
                    var consumerNum: String? = tv_consumerNum.text.toString().replace("人","")
                    val consumerNumKey: BigDecimal? = BigDecimal(consumerNum)
                    val price_money = onePrice.multiply(consumerNumKey)
                    // Hidden, but it still holds the undiscounted amount with the currency sign.
                    total_price.visibility = View.GONE
                    total_price.text =
                        resources.getString(R.string.text_rmb_sign) + price_money.toString()
                    val mon = price_money.subtract(couponKey)
                    if (mon.compareTo(BigDecimal.ZERO)<=0) {
                        order_price.text = "0.00"
                    } else {
                        order_price.text = "" + mon.toString()
                    }
                    // Ticks the box after couponBean is set; the listener ignores checked changes,
                    // so unticking it later is what clears the coupon.
                    checkbox_usercoupon.isChecked=true
                }
            }
        }
    }

    /**
     * Handles a PaySuccessEvent, which includes the one saveOrder posts itself for zero-amount
     * orders, and closes the payment sheet if it is open.
     */
    @Subscribe
    fun onEventMainThread(event: PaySuccessEvent?) {
        ToastUtils.showToast("支付完成")
        choosePayWasy?.dismiss()
    }


    /**
     * 可选座位数
     */
    fun initConfirmOrderForm() {
        // Builds the count picker, then derives onePrice from the two station prices.
        // BigDecimal(String) throws if either price is not numeric text.
        val fillDataPeople = chooseEndResultBean!!.car_seat.toInt()
        val selectSeatNum = chooseEndResultBean!!.rest_seat
        initConsumerNumChoosePicker(
            fillDataPeople,
            selectSeatNum
        )
        tv_rest_seat.text = chooseEndResultBean!!.rest_seat.toString() + "张"
        val price = chooseEndResultBean!!.start.price
        val startPrice: BigDecimal? = BigDecimal(price)
        var endPrice: BigDecimal? = BigDecimal(chooseEndResultBean!!.end.price)
        onePrice = startPrice!!.add(endPrice)
        // Starts at a count of 1, so the label reads onePrice "* 1" and the payable amount equals
        // onePrice.
        price_person.text =
            "(" + resources.getString(R.string.text_rmb_sign) + onePrice.toString() + " * 1)"
        order_price.text = onePrice.toString()
        total_price.text = ""
        // Submit is enabled only when the Intent's rest_seat is above zero when the form is built.
        if (chooseEndResultBean!!.rest_seat > 0) {
            submit_order.isEnabled = true
            submit_order.background = resources.getDrawable(R.drawable.select_btn_rect_blue_bg)
        } else {
            submit_order.isEnabled = false
            submit_order.background = resources.getDrawable(R.drawable.rect_gray2_radius4_panel)
        }
        if(airplane==1){
            hangban_red.visibility=View.VISIBLE
        }else{
            hangban_red.visibility=View.GONE
        }
    }

    /**
     * 可选人数
     */
    fun initConsumerNumChoosePicker(car_seat: Int, rest_seat: Int) {
        // The chosen count is not applied directly: the select listener first asks the server via
        // check_time_with_people_num. The custom tv_finish button calls returnData, which is what
        // fires that listener.
        consumerNumChoosePicker = OptionsPickerBuilder(
            this,
            OnOptionsSelectListener { options1, option2, options3, v ->
                var consumerNumKey = consumerNumChooseList[options1].toInt()
                check_time_with_people_num(consumerNumKey)

            })
            .setOptionsSelectChangeListener(OnOptionsSelectChangeListener { options1, option2, options3 ->
            })
            .setLayoutRes(
                R.layout.order_chooseconsumer_pop
            ) { v ->
                v!!.findViewById<TextView>(R.id.tv_finish).setOnClickListener { v ->
                    consumerNumChoosePicker!!.returnData()

                }
            }
            .setTextColorCenter(
                ContextCompat.getColor(
                    this,
                    R.color.color_6b6b6b
                )
            )
            .setDividerColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_f3f3f3
                )
            )
            .isDialog(true)
            .isRestoreItem(true)
            .build<String>()
        consumerNumChoosePicker!!.setPicker(consumerNumChooseList, null, null)
        // Preselects index 1 (the entry "2") in the wheel only; tv_consumerNum changes only after
        // a selection passes the server check.
        consumerNumChoosePicker!!.setSelectOptions(1, 0, 0)
    }

    /**
     * Same endpoint as checkSet, plus people_num. Any non-null data counts as success, and the
     * returned seat count is not read. The count is then applied and the picker closed; null data
     * leaves both unchanged.
     */
    fun check_time_with_people_num(number: Int) {
        var toast_sp = HashMap<String, String>()
        toast_sp.put("route_id", chooseEndResultBean!!.route_info.id.toString())
        toast_sp.put("chose_time", start_time.text.toString())
        toast_sp.put("people_num", number.toString())
        postData(
            "/index/check_time",
            toast_sp,
            object : DialogCallback<ResponseBean<MainGetTimeHourResultBean>>(this as BaseActivity) {
                override fun onSuccess(response: Response<ResponseBean<MainGetTimeHourResultBean>>) {
                    val bean = response.body().data
                    if (bean != null) {
                        choosConsumerEnd(number)
                        consumerNumChoosePicker!!.dismiss()
                    }
                }
            })
    }

    /**
     * Recomputes the per-person label and the totals for the new count, e.g. 3 × 35.50 = 106.50.
     * It also drops the coupon and the passenger list, since both were chosen for the old count.
     */
    fun choosConsumerEnd(number: Int) {
        tv_consumerNum.text = number.toString() + "人"
        tv_coupon_money.text = ""
        total_price.text = ""
        order_price.text = ""
        price_person.text =
            "(" + resources.getString(R.string.text_rmb_sign) + onePrice.toString() + " * " + number + ")"
        val price_money = onePrice.multiply(BigDecimal(number))
        total_price.text = price_money.toString()
        order_price.text = price_money.toString()

        couponBean = null
        contactlist=ArrayList<ContactListBean>()
        tv_passenger.text = ""
    }

    private fun showChooseSeatErrorDialog(leastSeats: String?) {
        val dialog: IAlertDialog
        dialog =
            IAlertDialog(
                this,
                IAlertDialog.LayoutStyle.SEAT_ALERT_ERROR,
                Gravity.CENTER
            )
        dialog.setCanceledOnTouchOutside(true)
        dialog.setTitle("提示")
        dialog.setMessage(leastSeats ?: "")
        dialog.setPositiveOnClickListener(DialogInterface.OnClickListener { di, arg1 -> di.dismiss() })
        dialog.show()
    }


    /**
     * 出发时间
     */
    private fun comStartTime(): String {
        // The single source of the departure time for both the one-hour check and the request.
        return start_time!!.text.toString()
    }

    /**
     * 提交订单
     */
    @SuppressLint("SimpleDateFormat")
    private fun saveOrder() {
        // Guards run in order: departure at least one hour ahead, agreement ticked, start and end
        // filled, time and phone present, and a flight number when airplane is 1. parse throws
        // ParseException if the text does not match the pattern.
        val mFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val showTime = comStartTime()
        val chooseTime = mFormat.parse(showTime)
        val calendar: Calendar = Calendar.getInstance(Locale.CHINA)
        calendar.setTime(Date()) // 设置当前日期
        // Now plus one hour: at 14:20, a 15:10 departure is refused and a 15:30 one passes.
        calendar.add(Calendar.HOUR, 1)
        if(chooseTime.before(calendar.getTime())){
            val alertDialog = IAlertDialog(
                this,
                IAlertDialog.LayoutStyle.THEME_WHITE_TITLE_SINGLEBUTTON,
                Gravity.CENTER
            )
            alertDialog.setMessage("当前时间与出发时间间隔小于一个小时，请在首页联系客服或修改出发时间！")
            alertDialog.setPositiveMsg("确定")
            alertDialog.setPositiveOnClickListener(DialogInterface.OnClickListener { di, arg1 -> di.dismiss() })
            alertDialog.show()
            return;
        }
        if(agreement_keyun.isChecked==false){
            ToastUtils.showToast("请先勾选客运协议！")
            return;
        }
        if (TextUtils.isEmpty(et_main_input_start_point.text.toString())) {
            ToastUtils.showToast("起点不能为空")
            return
        }
        if (TextUtils.isEmpty(et_main_input_end_point.text.toString())) {
            ToastUtils.showToast("终点不能为空")
            return
        }
        if (TextUtils.isEmpty(start_time.text.toString())) {
            ToastUtils.showToast("请选择出发时间")
            return
        }
        if (TextUtils.isEmpty(phone!!.text.toString())) {
            ToastUtils.showToast("请输入联系方式")
            return
        }
        if(airplane==1){
            val hangbanText=hangban.text.toString()
            if(hangbanText.isEmpty()){
                ToastUtils.showToast("请输入航班号")
                return
            }

        }
        var mapParmas = HashMap<String, String>()

        mapParmas.put("route_id", chooseEndResultBean!!.route_info.id.toString())
        // towards is "1" when toChangChun is set and "0" otherwise.
        mapParmas.put("towards", if (toChangChun == true) "1" else "0")
        mapParmas.put(
            "people_num",
            tv_consumerNum.text.toString().replace("人","").trim() + ""
        )
        mapParmas.put("phone", phone.text.toString() + "")
        mapParmas.put("remark", remark.text.toString() + "")
        mapParmas.put("start_time", comStartTime())
        mapParmas.put("start_station_id", chooseEndResultBean!!.start.route_id.toString())
        // start/start_addr default to the direction label and the station desc, and are replaced
        // below by the stop's name and desc when isTuiJian is non-null; the same applies to end.
        mapParmas.put("start", tx_endpanel_startname.text.toString())
        mapParmas.put("start_addr", chooseEndResultBean!!.start.desc)
        mapParmas.put("start_lon", tuijianStartBean_Start!!.lng.toString() + "")
        mapParmas.put("start_lat", tuijianStartBean_Start!!.lat.toString() + "")
        mapParmas.put("end_station_id", chooseEndResultBean!!.end.route_id.toString())
        mapParmas.put("end", tv_main_address_end.text.toString())
        mapParmas.put("end_addr", chooseEndResultBean!!.end.desc)
        mapParmas.put("end_lon", tuijianStartBean_End!!.lng.toString() + "")
        mapParmas.put("end_lat", tuijianStartBean_End!!.lat.toString() + "")

        if (tuijianStartBean_Start!!.isTuiJian != null) {
            mapParmas.put("start", "" + tuijianStartBean_Start!!.name)
            mapParmas.put("start_addr", "" + tuijianStartBean_Start!!.desc)
        }
        if (tuijianStartBean_End!!.isTuiJian != null) {
            mapParmas.put("end", "" + tuijianStartBean_End!!.name)
            mapParmas.put("end_addr", "" + tuijianStartBean_End!!.desc)
        }

        // "0" stands for no coupon and is replaced by user_coupon_id when one is selected.
        mapParmas.put("coupon_id", "0")
        if (couponBean != null) {
            mapParmas.put("coupon_id", couponBean!!.user_coupon_id)
        }
        // Sends the per-person price, not the total; the count goes separately as people_num.
        mapParmas.put("price", "" +  onePrice.toString())
        // Sent for every trip, as an empty value when the flight row is hidden.
        mapParmas.put("hangban", "" +  hangban.text.toString())
        mapParmas.put("start_no", "" +  chooseEndResultBean!!.start.xuhao.toString())
        mapParmas.put("end_no", "" +  chooseEndResultBean!!.end.xuhao.toString())
        mapParmas.put("airplane", "" +  airplane.toString())
        mapParmas.put("dai_phone", "" +  et_main_input_dai_phone.text.toString())

        // Builds comma-separated passenger ids, then take(length - 1) strips the trailing comma,
        // e.g. ids 4 and 9 give "4,9," then "4,9". No passengers sends an empty value.
        val str = StringBuffer("")
        if(contactlist.isNotEmpty()){
            contactlist.forEach { it->
                str.append("${it.id},")
            }
        }
        if(str.toString().isNotEmpty()){
            mapParmas.put("passenger", "${str.toString().take( str.length-1)}")
        }else{
            mapParmas.put("passenger", "")
        }


        postData(
            "/index/order_new",
            mapParmas,
            object : DialogCallback<ResponseBean<SubmitOrderResultBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<SubmitOrderResultBean>>) {
                    val bean = response.body().data
                    if (bean != null) {
                        // compareTo treats "0" and "0.00" alike. Zero skips payment by posting
                        // PaySuccessEvent; otherwise the payment sheet opens and user_order_id is
                        // kept.
                        val price: BigDecimal? = BigDecimal(bean.pay_true)
                        if (price!!.compareTo(BigDecimal.ZERO) == 0) {
                            EventBus.getDefault().post(PaySuccessEvent())

                        } else {
                            choosePayWay(bean)
                            user_order_id = bean.user_order_id
                        }
                    }
                }
            })


    }

    /**
     * 选择支付方式
     */
    fun choosePayWay(orderbean: SubmitOrderResultBean) {
        /** 调取支付对话框*/
        choosePayWasy = ShowPayWayFragment()
        // The sheet receives orderno, user_order_id and pay_true as strings. It is kept in
        // choosePayWasy so onEventMainThread can dismiss it.
        var bundle = Bundle()
        bundle!!.putString("orderno", "" + orderbean.orderno)
        bundle!!.putString("user_order_id", "" + orderbean.user_order_id)
        bundle!!.putString("pay_true", "" + orderbean.pay_true)
        choosePayWasy!!.arguments = bundle
        choosePayWasy!!.show(supportFragmentManager, "choosePayWasy")
    }


    /**
     * 显示保险信息
     */
    private fun popBaoXianWindows() {
        // Posts empty parameters and renders the nested data string as HTML; a null response or
        // null field shows nothing.
        postData(
            "/index/baoxian",
            HashMap<String, String>(),
            object : DialogCallback<ResponseBean<BaoXianResultBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<BaoXianResultBean>>) {
                    val bean = response.body().data
                    if (bean != null) {
                        if(bean.data!=null){
                            baoxianDialog(bean.data!!)
                        }
                    }
                }
            })
    }

    fun baoxianDialog(html: String) {
        val dialog = IAlertDialog(
            this@ConfirmLineActivity,
            IAlertDialog.LayoutStyle.BaoXian_PANEL,
            Gravity.CENTER
        )
        // The WebView is looked up after show(), and the HTML is loaded 100 ms later through the
        // view's postDelayed.
        dialog.show()
        dialog.setCanceledOnTouchOutside(true)
        dialog.setTitle("保险信息")
        val webview: WebView = dialog.findViewById(R.id.webview_content)
        initWebViewSet(webview)
        webview.postDelayed(object : Runnable {
            override fun run() {
                // Loading with a base URL shows the HTML as written, without URL or base64 decoding.
                webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }
        }, 100L)
    }
    /**
     * Configures the WebView before any load: single-column layout, JavaScript on, network images
     * allowed, mixed content on API 21 and above, and MyWebViewClient as the client.
     */
    private fun initWebViewSet(webview_content: WebView) {
        webview_content.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        webview_content.settings.javaScriptEnabled = true;
        val webSettings = webview_content.settings
        webSettings.blockNetworkImage = false
        if (Build.VERSION.SDK_INT >= 21) {
            webview_content.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW;  //注意安卓5.0以上的权限
        }
        webview_content.webViewClient = MyWebViewClient(webview_content)


    }

}
