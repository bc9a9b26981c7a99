/*
 * Shows an order-confirmation form for one recommended ride passed in the launching intent, lets
 * the user pick a passenger count, passengers and a coupon, and submits the order to the server.
 * initView reads the intent extras, fills the form through initDataView and initConfirmOrderForm,
 * then calls checkSet, whose /index/check_time answer can close the screen or enable submitting.
 * The per-seat price onePrice, the count shown in tv_consumerNum and couponBean together give the
 * displayed total and payable amount, which the coupon checkbox listener, onActivityResult and
 * choosConsumerEnd each recompute. saveOrder validates the form and posts /index/order_new; a zero
 * payable amount posts PaySuccessEvent at once, otherwise a payment fragment opens, which
 * onEventMainThread dismisses when a PaySuccessEvent is delivered.
 */
package com.bradaria.hjcuser.newversion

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
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bradaria.hjcuser.App
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.activity.ContactListActivity
import com.bradaria.hjcuser.activity.CouponOrderListActivity
import com.bradaria.hjcuser.activity.ShowAgreementActivity
import com.bradaria.hjcuser.bean.BaoXianResultBean
import com.bradaria.hjcuser.bean.ContactListBean
import com.bradaria.hjcuser.bean.CouponListBean
import com.bradaria.hjcuser.bean.MainGetTimeHourResultBean
import com.bradaria.hjcuser.bean.RecommandTicketBean
import com.bradaria.hjcuser.bean.SubmitOrderResultBean
import com.bradaria.hjcuser.event.PaySuccessEvent
import com.bradaria.hjcuser.utils.IAlertDialog
import com.bradaria.hjcuser.utils.MyWebViewClient
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.SpUtils
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.main_submit_line_orderinfo.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ConfirmLineRecommandActivity : BaseActivity() {

    /**
     * Read from the "airplane" intent extra, defaulting to 0; 0 hides the flight-number rows, and
     * 1 makes saveOrder require a flight number. It is also sent as "airplane" in the order and as
     * "type" to the coupon list.
     */
    var airplane: Int=0
    /**
     * True only when the ride bean's towards equals "1"; it decides which of the two fixed place
     * names is shown as start and which as end.
     */
    var toChangChun: Boolean = false
    /**
     * Built by initConsumerNumChoosePicker and shown when tv_consumerNum is clicked.
     */
    var consumerNumChoosePicker: OptionsPickerView<String>? = null
    /**
     * The picker's option index maps to this list, so index 1 is "2" passengers.
     */
    private val consumerNumChooseList: ArrayList<String> = arrayListOf("1", "2", "3", "4", "5", "6")
    /**
     * Ride data from the intent; almost every method dereferences it with !!, so the screen relies
     * on the extra being present.
     */
    var recommandTicketDetailBean: RecommandTicketBean.RecommandTicketDetailBean?=null
    /**
     * Null means no coupon; set from the coupon picker result and cleared when the checkbox is
     * unchecked or the passenger count changes. saveOrder sends its user_coupon_id, otherwise "0".
     */
    var couponBean: CouponListBean? = null
    /**
     * Request code matched in onActivityResult; the passenger picker uses 111.
     */
    var TAG_CouponChoose = 203
    var startTimeChoosePicker: OptionsPickerView<String>? = null
    /**
     * Per-passenger price parsed from the bean's pay_remark; every total is onePrice times the
     * count, e.g. 30.00 × 3 = 90.00.
     */
    var onePrice=BigDecimal(0.0)
    val dayList = ArrayList<String>()
    val timeList = ArrayList<String>()
    /**
     * Payment fragment created in choosePayWay and dismissed in onEventMainThread.
     */
    var choosePayWasy: ShowPayWayRecommendFragment?=null
    /**
     * Passengers picked in ContactListActivity; sent back to it so the previous selection is
     * passed along, and emptied whenever the passenger count changes.
     */
    var contactlist=ArrayList<ContactListBean>()
    /**
     * Server order id kept after a submit that still needs payment.
     */
    var user_order_id:String?=null

    override fun getNetWorkData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.main_submit_line_orderinfo
    }

    /**
     * The bean must be read from the intent before initDataView, setLastPhone's neighbour
     * checkSet, and every other dereference below, since they all use it with !!.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("确认订单")

        addOnClickListeners(R.id.reversalDirection,
                R.id.tv_consumerNum, R.id.choose_coupon, 2131296545, 2131296544, R.id.submit_order,
                R.id.keyunxieyi, R.id.ll_choose_passenger, R.id.baoxian, R.id.alert_gantanhao)

        if(intent!=null){
            // The cast accepts a missing extra, but the !! on the next line throws if it is
            // absent.
            recommandTicketDetailBean= intent.getSerializableExtra("RecommandTicketDetailBean") as RecommandTicketBean.RecommandTicketDetailBean?
            toChangChun = if(recommandTicketDetailBean!!.towards.equals("1")) true else false
            airplane= intent.getIntExtra("airplane",0)
            // This label is set again by initDataView from the bean's late_time, so the bean's
            // value is the one that stays.
            late_time.setText("车辆最晚到达时间："+intent.getStringExtra("late_time"))
        }

        // Non-airport rides have no flight number, so its rows are hidden.
        if(airplane==0){
            hangban_layout.visibility= View.GONE
            hangban_layout_line.visibility= View.GONE
        }


        initDataView()

        // Unchecking drops the coupon and shows the full price again; checking does nothing here,
        // since the box is only set checked after a coupon is picked in onActivityResult.
        checkbox_usercoupon.setOnCheckedChangeListener { buttonView, isChecked ->
            if(!isChecked){
                couponBean=null
                var price_coupon=BigDecimal.ZERO
                tv_coupon_money.setText("")

                // The count is the label with its "人" suffix removed, e.g. "3人" becomes "3";
                // BigDecimal throws if the rest is not a number.
                var consumerNum = tv_consumerNum.text.toString().replace("人", "")
                var total_price_int = onePrice.multiply(BigDecimal(consumerNum))//总价钱
                total_price.visibility= View.GONE
                total_price.text=""

                var pay_price = total_price_int.subtract(price_coupon)
                // A negative result is shown as "0.00"; in this branch the coupon is zero, so only
                // the plain total is shown.
                if (pay_price.compareTo(BigDecimal.ZERO) <= 0) {//少于0则为0
                    order_price.text = "0.00"
                } else {
                    order_price.text = "" + pay_price.toString()
                }
            }
        }
        // Runs after initDataView, so a stored last phone replaces the App.phone value set there.
        setLastPhone()
        checkSet()

    }


    /**
     * Asks /index/check_time about the ride's route, recommendation id and start time, without a
     * passenger count. A rest_seat of exactly "0" shows a no-tickets toast and closes the screen;
     * any other value is stored as seat_num, shown, and enables the submit button.
     */
    fun checkSet(){

        var map=HashMap<String,String>()
        map.put("route_id",recommandTicketDetailBean!!.route_id.toString())
        map.put("recommend_id",recommandTicketDetailBean!!.id.toString())
        map.put("chose_time",recommandTicketDetailBean!!.start_time.toString())

        postData("/index/check_time",map,object :DialogCallback<ResponseBean<MainGetTimeHourResultBean>>(this){
            override fun onSuccess(response: Response<ResponseBean<MainGetTimeHourResultBean>>) {
                // Null data leaves the form as initConfirmOrderForm set it.
                if (response.body().data != null) {

                    // rest_seat is compared as a string, so only the literal "0" closes the screen
                    // and every other value goes through toInt().
                    if("0".equals(response.body().data!!.rest_seat)){
                        ToastUtils.showLongToast("当前时间无票")
                        finish()
                    }else{
                        // The server's seat count replaces the one from the intent, and with seats
                        // left submitting is allowed, whatever initConfirmOrderForm set from the
                        // intent's value.
                        recommandTicketDetailBean!!.seat_num=response.body().data!!.rest_seat.toInt()
                        tv_rest_seat.setText(""+recommandTicketDetailBean!!.seat_num.toString()+"张")
                        submit_order.isEnabled=true
                        submit_order.background=resources.getDrawable(R.drawable.select_btn_rect_blue_bg)
                    }
                }
            }
        })

    }

    /**
     * Pre-fills the phone field from the stored "last_phone" value and stores the field's text
     * each time it loses focus, so the next order starts with the last number typed.
     */
    private fun setLastPhone() {
        if (SpUtils.getInstance().contains("last_phone")) {
            phone.setText("" + (SpUtils.getInstance().get("last_phone", "") as String))
        }
        phone.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    SpUtils.getInstance().put("last_phone", phone.text.toString())
                }
            }
        })
    }


    /**
     * Fills the route labels, addresses, seat count, start time and latest arrival from the bean,
     * then builds the price part of the form through initConfirmOrderForm. The start and end names
     * depend only on toChangChun.
     */
    private fun initDataView(){

        // Starts from App.phone or an empty field; setLastPhone may overwrite it afterwards.
        phone.setText(if(App.phone!=null) App.phone else "")
        if(airplane==0){
            if(toChangChun){
                tx_endpanel_startname.setText("辉南县")
                tv_main_address_end.setText("长春市")
            }else{
                tx_endpanel_startname.setText("长春市")
                tv_main_address_end.setText("辉南县")
            }
        }else{
            if(toChangChun){
                tx_endpanel_startname.setText("辉南县")
                tv_main_address_end.setText("长春市")
            }else{
                tx_endpanel_startname.setText("长春市")
                tv_main_address_end.setText("辉南县")
            }
        }

        et_main_input_start_point.setText(recommandTicketDetailBean!!.start)
        et_main_input_end_point.setText(recommandTicketDetailBean!!.end)
        // Shows the intent's seat count until checkSet replaces it with the server's.
        tv_rest_seat.setText(recommandTicketDetailBean!!.seat_num.toString()+"张")
        start_time.setText(recommandTicketDetailBean!!.start_time)
        late_time.setText("车辆最晚到达时间："+recommandTicketDetailBean!!.late_time)

        initConfirmOrderForm()

    }

    /**
     * Dispatches the clicks registered in initView; unlisted views reach no branch here.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {


            R.id.choose_coupon -> {
                // The total passed to the coupon list is onePrice times the current count, sent as
                // a string together with airplane as "type".
                var consumerNum = tv_consumerNum.text.toString().replace("人", "")
                var total_price_int = onePrice.multiply(BigDecimal(consumerNum))//总价钱

                startActivityForResult(
                        Intent(this, CouponOrderListActivity::class.java).putExtra("type", "" + airplane).putExtra("total", "" + total_price_int.toString()),
                        TAG_CouponChoose)
            }


            R.id.start_time -> {
                if(startTimeChoosePicker!=null){
                    startTimeChoosePicker!!.show()
                }
            }

            // A selection is not applied directly; it goes through check_time_with_people_num
            // first.
            R.id.tv_consumerNum -> {
                if(consumerNumChoosePicker!=null){
                    consumerNumChoosePicker!!.show()
                }
            }

            R.id.baoxian -> {
                popBaoXianWindows()
            }

            R.id.keyunxieyi -> {
                startActivity(Intent(this, ShowAgreementActivity::class.java).putExtra("title", "客运协议").putExtra("type",1))
            }

            R.id.submit_order -> {
                saveOrder()
            }

            // Sends the current count as "chooseNum" and the current selection; the result comes
            // back under request code 111.
            R.id.ll_choose_passenger -> {
                val intent=Intent(this,ContactListActivity::class.java)
                intent.putExtra("choose",true)
                intent.putExtra("chooseNum",tv_consumerNum.text.toString().replace("人", "").toInt())
                intent.putExtra("contactlist",contactlist)
                startActivityForResult(intent,111)
            }

            // Shows the latest-arrival text as a long toast centred on screen.
            R.id.alert_gantanhao -> {
                Toast.makeText(this,late_time.text.toString(),Toast.LENGTH_LONG)
                        .apply {
                            setText(late_time.text.toString())
                            setGravity(Gravity.CENTER,0,0)
                        }.show()
            }

        }
    }

    /**
     * Both branches run only for RESULT_OK; a cancelled picker changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode==RESULT_OK){
            if(requestCode==111&&data!=null&&data.hasExtra("contactlist")){
                // Names are joined with commas and no trailing comma, e.g. A, B, C gives "A,B,C".
                contactlist=data.getSerializableExtra("contactlist") as ArrayList<ContactListBean>
                if(contactlist.isNotEmpty()){
                    var passengers=StringBuffer("")
                    contactlist.forEachIndexed { index, contactListBean ->
                        if(index==contactlist.size-1){
                            passengers.append("${contactListBean.name}")
                        }else{
                            passengers.append("${contactListBean.name},")
                        }
                    }
                    tv_passenger.setText(passengers.toString())
                    ll_choose_passenger_alert.setText("")
                }else{
                    tv_passenger.setText("无")
                    ll_choose_passenger_alert.setText("(必填*)")
                }
            }
            if (requestCode == TAG_CouponChoose) {
                if (data != null && data.hasExtra("couponBean")) {
                    couponBean = data.getSerializableExtra("couponBean") as CouponListBean?

                    var temp_val = couponBean!!.money
                    // The coupon money is parsed as BigDecimal, so it must be a numeric string.
                    var price_coupon = BigDecimal(temp_val)
                    tv_coupon_money.setText("-"+resources.getString(R.string.text_rmb_sign) + price_coupon!!.toString())

                    var consumerNum = tv_consumerNum.text.toString().replace("人", "")
                    var total_price_int = onePrice.multiply(BigDecimal(consumerNum))//总价钱
                    // The total text is filled but the view stays hidden.
                    total_price.visibility= View.GONE
                    total_price.text=resources.getString(R.string.text_rmb_sign)+total_price_int.toString()
                    // e.g. onePrice 30.00 and "2人" give 60.00, and a 10 coupon leaves 50.00 to
                    // pay; a 70 coupon would give a negative value, shown as "0.00".
                    var pay_price = total_price_int.subtract(price_coupon)
                    if (pay_price.compareTo(BigDecimal.ZERO) <= 0) {//少于0则为0
                        order_price.text = "0.00"
                    } else {
                        order_price.text = "" + pay_price.toString()
                    }
                    // Setting the box checked does not reset the coupon, since the listener only
                    // acts on unchecking.
                    checkbox_usercoupon.isChecked=true
                }
            }
        }
    }

    /**
     * Builds the passenger picker, parses pay_remark as the price and shows it for one passenger.
     * Submitting is enabled only when the intent's seat_num is above zero; checkSet can still
     * enable it later from the server's count.
     */
    fun initConfirmOrderForm(){

        initConsumerNumChoosePicker()
        tv_rest_seat.setText(recommandTicketDetailBean!!.seat_num.toString()+"张")


        // pay_remark must be a numeric string, or BigDecimal throws here.
        onePrice = BigDecimal(recommandTicketDetailBean!!.pay_remark)
        price_person.setText("(" + resources.getString(R.string.text_rmb_sign)+ onePrice.toString() + " * " + 1 + ")")
        order_price.text =onePrice.toString()
        total_price.text =""

        if(recommandTicketDetailBean!!.seat_num>0){
            submit_order.isEnabled=true
            submit_order.background=resources.getDrawable(R.drawable.select_btn_rect_blue_bg)
        }else{
            submit_order.isEnabled=false
            submit_order.background=resources.getDrawable(R.drawable.rect_gray2_radius4_panel)
        }

        // The red marker appears only when airplane is 1, the same case in which saveOrder
        // requires a flight number.
        if(airplane==1){
            hangban_red.visibility=View.VISIBLE
        }else{
            hangban_red.visibility=View.GONE
        }

    }

    /**
     * A picked option is sent to check_time_with_people_num, and the picker is only dismissed once
     * the server answers with data. The custom layout's finish button calls returnData, which
     * hands the current option to the select listener.
     */
    fun initConsumerNumChoosePicker() {
        consumerNumChoosePicker = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            var chooseItem = consumerNumChooseList.get(options1).toInt()
            check_time_with_people_num(chooseItem)
        }).setOptionsSelectChangeListener(OnOptionsSelectChangeListener { options1, options, options2 -> })
                .setLayoutRes(R.layout.order_chooseconsumer_pop, object : CustomListener {
                    override fun customLayout(v: View?) {
                        val tv_finish = v!!.findViewById(R.id.tv_finish) as TextView
                        tv_finish.setOnClickListener { consumerNumChoosePicker!!.returnData() }
                    }

                })
                .setTextColorCenter(ContextCompat.getColor(this, R.color.color_6b6b6b))
                .setDividerColor(ContextCompat.getColor(this, R.color.color_f3f3f3))
                .isDialog(true)
                .isRestoreItem(true)
                .build()

        // Only the first column is filled; the other two are null.
        consumerNumChoosePicker!!.setPicker(consumerNumChooseList as List<String>, null, null)
        // Opens on index 1, i.e. "2".
        consumerNumChoosePicker!!.setSelectOptions(1, 0, 0)
    }

    /**
     * Re-checks the ride with the chosen people_num; non-null data applies the count and closes
     * the picker, while null data keeps the old count and leaves the picker open.
     */
    fun check_time_with_people_num(number:Int){
        var map=HashMap<String,String>()
        map.put("route_id",recommandTicketDetailBean!!.route_id.toString())
        map.put("chose_time",recommandTicketDetailBean!!.start_time.toString())
        map.put("recommend_id",recommandTicketDetailBean!!.id.toString())
        map.put("people_num",number.toString())

        postData("/index/check_time",map,object :DialogCallback<ResponseBean<MainGetTimeHourResultBean>>(this){
            override fun onSuccess(response: Response<ResponseBean<MainGetTimeHourResultBean>>) {
                if(response.body().data!=null){
                    choosConsumerEnd(number)
                    consumerNumChoosePicker!!.dismiss()
                }
            }
        })
    }

    /**
     * Resets the price to the plain total for the new count, e.g. 30.00 × 4 = 120.00, and drops
     * the coupon and passengers, since both were picked for the old count.
     */
    fun choosConsumerEnd(number:Int){
        tv_consumerNum.setText("" + number+"人")
        tv_coupon_money.setText("")
        total_price.text =""
        order_price.text =""
        price_person.setText("(" + resources.getString(R.string.text_rmb_sign)+ onePrice.toString() + " * " + number + ")")
        var total_price_int = onePrice.multiply(BigDecimal(number))//总价钱
        total_price.text =total_price_int.toString()
        order_price.text =total_price_int.toString()
        couponBean=null
        contactlist=ArrayList()
        tv_passenger.setText("")
    }

    /**
     * A null message is shown as an empty one; the dialog closes on its button or an outside
     * touch.
     */
    private fun showChooseSeatErrorDialog(msg:String?){
        var errordialog = IAlertDialog(this, IAlertDialog.LayoutStyle.SEAT_ALERT_ERROR, Gravity.CENTER)
        errordialog.setCanceledOnTouchOutside(true)
        errordialog.setTitle("提示")
        errordialog.setMessage(msg?:"")
        errordialog.setPositiveOnClickListener(object :DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface?, which: Int) {
                dialog!!.dismiss()
            }
        })
        errordialog!!.show()
    }


    /**
     * The start time is read from its label, in the "yyyy-MM-dd HH:mm" form that saveOrder parses.
     */
    private fun comStartTime():String{
        return  start_time.text.toString()
    }

    /**
     * Runs the checks in order (start at least an hour away, agreement ticked, start, end, time,
     * phone, flight number for airport rides) and stops at the first one that fails. It then posts
     * the order to /index/order_new.
     */
    private fun saveOrder(){
        // parse throws ParseException if the label does not match the pattern.
        var date = SimpleDateFormat("yyyy-MM-dd HH:mm").parse(comStartTime())

        var calendar = Calendar.getInstance(Locale.CHINA)
        calendar.setTime(Date())
        // e.g. at 10:30 the limit is 11:30; an 11:15 departure is refused, while exactly 11:30 is
        // not before the limit and passes.
        calendar.add(Calendar.HOUR,1)
        if(date.before(calendar.time)){
            var  toostartdialog= IAlertDialog(this, IAlertDialog.LayoutStyle.THEME_WHITE_TITLE_SINGLEBUTTON,Gravity.CENTER)
            toostartdialog.setMessage("当前时间与出发时间间隔小于一个小时，请在首页联系客服或修改出发时间！")
            toostartdialog.setPositiveMsg("确定")
            toostartdialog.setPositiveOnClickListener(object :DialogInterface.OnClickListener{
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    dialog!!.dismiss()
                }
            })
            toostartdialog.show()
            return
        }

        if(!agreement_keyun.isChecked()){
            ToastUtils.showToast("请先勾选客运协议！")
            return
        }
        if(TextUtils.isEmpty(et_main_input_start_point.text.toString())){
            ToastUtils.showToast("起点不能为空")
            return
        }

        if(TextUtils.isEmpty(et_main_input_end_point.text.toString())){
            ToastUtils.showToast("终点不能为空")
            return
        }
        if(TextUtils.isEmpty(start_time.text.toString())){
            ToastUtils.showToast("请选择出发时间")
            return
        }
        if(TextUtils.isEmpty(phone.text.toString())){
            ToastUtils.showToast("请输入联系方式")
            return
        }
        if (airplane==1&&hangban.text.toString().isEmpty()) {
            ToastUtils.showToast("请输入航班号")
            return
        }

        var map=HashMap<String,String>()
        map.put("recommend_id",recommandTicketDetailBean!!.id.toString())
        map.put("route_id",recommandTicketDetailBean!!.route_id.toString())
        map.put("towards",(recommandTicketDetailBean!!.towards).toString())
        // people_num is the count label without "人", e.g. "2".
        map.put("people_num",(""+tv_consumerNum.text.toString().replace("人","")).trim().toString()+"")
        map.put("phone",""+phone.text.toString())
        map.put("remark",""+remark.text.toString())

        map.put("start_time",""+comStartTime())
        map.put("start_station_id",recommandTicketDetailBean!!.route_id.toString())//--起点选其中一个值
        map.put("start",recommandTicketDetailBean!!.start.toString())//--起点选其中一个值
        if(recommandTicketDetailBean!!.start_addr==null){
            map.put("start_addr","")
        }else{
            map.put("start_addr",recommandTicketDetailBean!!.start_addr)
        }
        map.put("start_lon",recommandTicketDetailBean!!.start_lon.toString()+"")
        map.put("start_lat",recommandTicketDetailBean!!.start_lat.toString()+"")

        map.put("end_station_id",recommandTicketDetailBean!!.route_id.toString())//--终点选其中一个值
        map.put("end",recommandTicketDetailBean!!.end.toString())//--终点选其中一个值
        if(recommandTicketDetailBean!!.end_addr==null){
            map.put("end_addr","")
        }else{
            map.put("end_addr",recommandTicketDetailBean!!.end_addr)
        }

        map.put("end_lon",recommandTicketDetailBean!!.end_lon.toString()+"")
        map.put("end_lat",recommandTicketDetailBean!!.end_lat.toString()+"")

        // "0" stands for no coupon and is replaced when one is chosen.
        map.put("coupon_id", "0")//选择优惠券
        if(couponBean!=null){
            map.put("coupon_id",couponBean!!.user_coupon_id)//选择优惠券
        }
        // The per-passenger price is sent, not the total or the amount after the coupon.
        var price=onePrice.toString()
        map.put("price",price)

        map.put("hangban",hangban.text.toString())
        map.put("start_no",recommandTicketDetailBean!!.start_station_id.toString())
        map.put("end_no",recommandTicketDetailBean!!.end_station_id.toString())
        map.put("airplane",airplane.toString())
        map.put("dai_phone",et_main_input_dai_phone.text.toString())

        var passengers=StringBuffer("")
        if(contactlist.isNotEmpty()){
            contactlist.forEach {
                passengers.append("${it.id},")
            }
        }
        if(passengers.toString().isNotEmpty()){
            // Ids are joined with a trailing comma that take removes, e.g. ids 5 and 8 give "5,8,"
            // and then "5,8".
            map.put("passenger",passengers.toString().take(passengers.length-1))
        }else{
            map.put("passenger","")
        }


        postData("/index/order_new",map,object :DialogCallback<ResponseBean<SubmitOrderResultBean>>(this){
            override fun onSuccess(response: Response<ResponseBean<SubmitOrderResultBean>>) {
                if(response.body().data!=null){
                    var orderbean=response.body().data
                    // compareTo ignores scale, so "0" and "0.00" both count as nothing to pay.
                    if(BigDecimal(orderbean.pay_true).compareTo(BigDecimal.ZERO)==0){
                        EventBus.getDefault().post(PaySuccessEvent())//无需支付，按支付成功处理
                    }else{
                        choosePayWay(orderbean)
                        user_order_id=orderbean.user_order_id
                    }
                }
            }
        })


    }


    /**
     * Passes orderno, user_order_id and pay_true to the payment fragment as strings and shows it
     * under the tag "choosePayWasy".
     */
    fun choosePayWay(orderbean:SubmitOrderResultBean){
        choosePayWasy= ShowPayWayRecommendFragment()
        var  bundle=Bundle()
        bundle.putString("orderno",""+orderbean.orderno)
        bundle.putString("user_order_id",""+orderbean.user_order_id)
        bundle.putString("pay_true",""+orderbean.pay_true)
        choosePayWasy!!.setArguments(bundle);
        choosePayWasy!!.show(supportFragmentManager,"choosePayWasy")
    }

    /**
     * Fetches HTML from /index/baoxian and opens the dialog only when both the outer and inner
     * data are non-null.
     */
    private fun popBaoXianWindows() {
        postData("/index/baoxian", HashMap<String, String>(), object : DialogCallback<ResponseBean<BaoXianResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<BaoXianResultBean>>?) {
                if (response!!.body().data != null) {
                    if (response!!.body().data.data != null) {
                        baoxianDialog(response!!.body().data.data!!)
                    }
                }
            }

        })
    }

    /**
     * The dialog is shown before the web view is looked up in its layout, and the HTML is loaded
     * 100 ms later through postDelayed with no base URL.
     */
    fun baoxianDialog(html: String) {
        var baoxianDialog: IAlertDialog? = IAlertDialog(this, IAlertDialog.LayoutStyle.BaoXian_PANEL, Gravity.CENTER)
        baoxianDialog!!.show()
        baoxianDialog!!.setCanceledOnTouchOutside(true)
        baoxianDialog!!.setTitle("保险信息")
        var webview = baoxianDialog!!.findViewById(R.id.webview_content) as WebView
        initWebViewSet(webview)
        webview.postDelayed(object : Runnable {
            override fun run() {
                webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
            }
        }, 100)
    }

    /**
     * Single-column layout, JavaScript on, network images allowed, and on API 21 and above mixed
     * HTTP and HTTPS content allowed.
     */
    private fun initWebViewSet(webview_content: WebView) {
        webview_content.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webview_content.settings.javaScriptEnabled = true
        webview_content.settings.blockNetworkImage = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview_content.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        webview_content.webViewClient = MyWebViewClient(webview_content)
    }

    @Subscribe
    fun onEventMainThread(event: PaySuccessEvent?) {
        ToastUtils.showToast("支付完成")
        if(choosePayWasy!=null){
            choosePayWasy!!.dismiss()
        }

    }
}
