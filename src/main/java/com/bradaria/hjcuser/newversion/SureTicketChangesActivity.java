/*
 * Lets a passenger confirm moving an existing ticket order to a new trip. It shows the trip and
 * price passed in the intent, lets the user pick a coupon and enter contact details, and posts the
 * change to the server. Intent extras are read first, then views are bound and filled, then
 * listeners are attached; getNetWorkData refreshes the remaining seat count. The change_submit
 * answer's pay_type opens a payment screen, requests a refund, or only shows the server message. A
 * finished refund or a received PaySuccessEvent posts a ChangeOrderSuccessEvent for the new order
 * and closes the screen.
 */
package com.bradaria.hjcuser.newversion;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.activity.MyOrderListActivity;
import com.bradaria.hjcuser.activity.ShowAgreementActivity;
import com.bradaria.hjcuser.bean.CouponListBean;
import com.bradaria.hjcuser.bean.FrequencyListBean;
import com.bradaria.hjcuser.bean.MainGetTimeHourResultBean;
import com.bradaria.hjcuser.bean.RecommandTicketBean;
import com.bradaria.hjcuser.bean.SubmitOrderResultNewBean;
import com.bradaria.hjcuser.bean.TicketChangeMoneyBean;
import com.bradaria.hjcuser.event.ChangeOrderSuccessEvent;
import com.bradaria.hjcuser.event.PaySuccessEvent;
import com.ralrarel.base.BaseActivity;
import com.ralrarel.bean.ResponseBean;
import com.ralrarel.callbck.DialogCallback;
import com.ralrarel.callbck.DialogNoMyErrorCallback;
import com.ralrarel.exception.MyException;
import com.ralrarel.utils.SpUtils;
import com.ralrarel.utils.ToastUtils;
import com.lzy.okgo.model.Response;

import java.math.BigDecimal;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements OnTouchListener only so the remaining-tickets badge can be dragged inside its
 * container; all other views use click listeners.
 */
public class SureTicketChangesActivity extends BaseActivity implements View.OnTouchListener {

    // Title bar
    private  LinearLayout left_bar;
    private ImageView left_img;
    private TextView left_text;
    private  LinearLayout right_bar;
    private ImageView right_img;
    private TextView right_text;

    private TextView tv_start_adress;
    private TextView tv_end_adress;
    private TextView tv_start_station;
    private TextView tv_end_station;
    private TextView tv_start_time;
    private TextView tv_late_time;
    private TextView tv_total_person;
    private TextView tv_detail_info;
    private EditText et_phone1;
    private EditText et_phone;
    private TextView tv_coupon;
    private  LinearLayout ll_coupon;

    private EditText et_remark;

    // Remaining ticket count
    private TextView tv_ticket_number;
    // Submit order button at the bottom
    private TextView tv_submit_order;
    private TextView tv_order_price;
    private FrameLayout fl_content_ticketinfo;
    private  LinearLayout ll_tickets_remainder;

    /**
     * Press and release times of a badge touch. In onTouch, their difference decides whether the
     * gesture counts as a drag.
     */
    private long startTouchTime = 0;
    private long endTouchTime = 0;
    /**
     * Last raw screen coordinates of the pointer. Each move shifts the badge by the distance from
     * these, then overwrites them.
     */
    int lastX = 0, lastY = 0;
    /**
     * Width and height of the badge's container, not of the device screen. Both stay zero until
     * the first global layout, and while they are zero onTouch does not clamp.
     */
    int screenWidth,screenHeight;

    // Whether flight information is needed: 0 = no, 1 = yes
    private  int airplane;
    private CheckBox agreement_keyun;
    private TextView keyunxieyi;



    private TextView tv_price_person;


    private  String old_user_order_id;
    private FrequencyListBean mFrequencyListBean;
    // Whether the order comes from a recommended ticket
    private  Boolean  isRecommend=false;
    /**
     * Set only when the intent carries both the isRecommend and the detail extras. Otherwise the
     * screen runs in plain route mode.
     */
    private  RecommandTicketBean.RecommandTicketDetailBean recommandTicketDetailBean=null;
    /**
     * Recommend id sent on submit when no recommended ticket detail is present; it is "0" when the
     * intent has none.
     */
    private  String recommend_id="0";
    private  String userInfo;

    /**
     * Passenger count. It is sent as people_num to both endpoints and shown in the price
     * breakdown.
     */
    private  int userNumber=0;
    private  String userId;
    private  String ticketLateNumbers;
    /**
     * The base values start at scale two, so adding a server amount keeps at least two decimals:
     * "0.00" plus "25" gives 25.00.
     */
    private BigDecimal onePrice=new BigDecimal("0.00");
    /**
     * Per-person and total amounts from the price bean. They stay 0.00 when that bean or the trip
     * bean is missing.
     */
    private BigDecimal onePriceResult=new BigDecimal("0.00");
    private BigDecimal totalPrice=new BigDecimal("0.00");
    private BigDecimal totalPriceResult=new BigDecimal("0.00");

    // Flight related views
    private  TextView tv_transport_company;
    private  LinearLayout ll_hangban;
    private  EditText et_plane;

    // Coupon display views
    private TextView tv_coupon_tip0;
    private TextView tv_coupon_tip1;


    /**
     * Request code for the coupon chooser, matched again in onActivityResult.
     */
    private  int TAG_CouponChoose=0X00CB;
    /**
     * Coupon returned by the chooser; null when none was picked or the choice was cleared.
     */
    private CouponListBean couponBean=null;

    /**
     * Price data for the change. A positive coupon id in it means the order already has a coupon:
     * choosing another is blocked, and that id is sent on submit.
     */
    private       TicketChangeMoneyBean.DataBean mDataBean;
    /**
     * Mirrors the agreement checkbox. It starts true, so submitting is allowed unless the box is
     * unchecked.
     */
    private boolean isAgree=true;
    @Override
    protected void initView(Bundle savedInstanceState) {
        setTitle("\u6539\u7b7e\u8ba2\u5355");

        // Read intent parameters
        initPamarms();

        // initPamarms must run before initDataView, which reads airplane, the trip bean, the price
        // bean and userNumber. initClickListener runs last because it attaches to views bound in
        // initDataView.
        initTitleBar();
        initDataView();
        initClickListener();
    }

    /**
     * Reads the parameters passed in the intent.
     */
    private void initPamarms() {
        old_user_order_id=getIntent().getStringExtra("old_user_order_id");
        airplane = getIntent().getIntExtra("airplane", 0);
        mFrequencyListBean = (FrequencyListBean) getIntent().getSerializableExtra("frequencyListBean");

        // Both extras are required; with only one of them present, the recommended data is
        // ignored.
        if(getIntent().hasExtra("isRecommend")&&getIntent().hasExtra("RecommandTicketDetailBean")){
            isRecommend=getIntent().getBooleanExtra("isRecommend",false);
            recommandTicketDetailBean= (RecommandTicketBean.RecommandTicketDetailBean) getIntent().getSerializableExtra("RecommandTicketDetailBean");
        }else{
            isRecommend=false;
            recommandTicketDetailBean=null;
        }

        if(getIntent().hasExtra("recommend_id")){
            recommend_id=getIntent().getStringExtra("recommend_id");
        }else{
            recommend_id="0";
        }

        // Defaults to 0 when missing, which then goes into both requests and the price text.
        userNumber = getIntent().getIntExtra("userNumber", 0);
        userInfo=getIntent().getStringExtra("userInfo");
        userId=getIntent().getStringExtra("userId");
        // May be null; the price fields then keep 0.00 and coupon choice is not blocked.
        mDataBean= (TicketChangeMoneyBean.DataBean) getIntent().getSerializableExtra("TicketChangeMoneyBean");


    }


    private void initClickListener() {
        tv_submit_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit the order
                subOrder();
            }
        });

        ll_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choose a coupon, unless the order already carries one
                if(mDataBean!=null&&mDataBean.getCoupon_id()>0){
                    ToastUtils.showToast("\u5f53\u524d\u8ba2\u5355\u4e0d\u53ef\u4ee5\u4f7f\u7528\u4f18\u60e0\u5238\uff01");
                }else{
                    Intent intent=new Intent(SureTicketChangesActivity.this, AllCouponListActivity.class);
                    // Sends the flight flag as a string and the total before any coupon.
                    // totalPriceResult never has the coupon subtracted, so the chooser always sees
                    // the full amount.
                    intent.putExtra("type",""+airplane);
                    intent.putExtra("total",totalPriceResult.toString());
                    if(couponBean!=null){
                        intent.putExtra("couponBean",couponBean);
                    }
                    // The route id comes from the recommended ticket in recommended mode, and from
                    // the trip bean otherwise.
                    if(isRecommend&&recommandTicketDetailBean!=null){
                        intent.putExtra("route_id",recommandTicketDetailBean.getRoute_id());
                    }else{
                        intent.putExtra("route_id",mFrequencyListBean.getRoute_id());
                    }
                    startActivityForResult(intent,TAG_CouponChoose);
                }
            }
        });


        // Agreement checkbox
        agreement_keyun.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isAgree=b;
            }
        });



        // Show the ticket change agreement
        keyunxieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(SureTicketChangesActivity.this, ShowAgreementActivity.class);
                intent.putExtra("title","\u4e58\u5ba2\u6539\u7b7e\u534f\u8bae");
                intent.putExtra("type",2);
                startActivity(intent);

            }
        });
    }

    /**
     * Loads network data.
     */
    @Override
    protected void getNetWorkData() {
        // Fetch the current route information
        check_time_with_people_num(userNumber);
    }
    /*
     * Checks the selected time.
     * chose_time	string (required)	selected start time
     * people_num	int (required)	selected number of people
     */
    private void check_time_with_people_num(int userNumber) {
        HashMap<String, String> params = new HashMap<>();
        // Asks about seats for the trip's start time and passenger count. In recommended mode the
        // recommended ticket id is sent instead of route_id.
        params.put("chose_time", mFrequencyListBean.getStart_time());
        params.put("people_num", userNumber + "");
        if(isRecommend&&recommandTicketDetailBean!=null){
            params.put("recommend_id",recommandTicketDetailBean.getId());
        }else{
            params.put("route_id",mFrequencyListBean.getRoute_id());
        }

        postData( "/index/check_time",params, new DialogNoMyErrorCallback<ResponseBean<MainGetTimeHourResultBean>>(SureTicketChangesActivity.this) {
            @Override
            public void onSuccess(Response<ResponseBean<MainGetTimeHourResultBean>> response) {
                // Writes the returned count back into the trip bean so the bean and the badge
                // agree. The count is shown with a fixed suffix, as in initDataView.
                mFrequencyListBean.setReal_seat(response.body().data.getRest_seat());
                ticketLateNumbers = mFrequencyListBean.getReal_seat();
                tv_ticket_number.setText(ticketLateNumbers + "\u5f20");


            }


            @Override
            public void onError(Response<ResponseBean<MainGetTimeHourResultBean>> response) {
                // Only the base error handling runs; the badge keeps the count from the intent.
                super.onError(response);

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results with no data, so closing the chooser without a result leaves the current
        // coupon. A result without a couponBean extra clears the coupon.
        if (requestCode == TAG_CouponChoose && data != null) {
            if (data.hasExtra("couponBean")) {
                couponBean = (CouponListBean) data.getSerializableExtra("couponBean");
                BigDecimal b = new BigDecimal(couponBean.getMoney());
                tv_coupon.setText(""+ b.toString());
                tv_coupon_tip0.setText("-");
                tv_coupon_tip1.setText("\u00a5");
                // The discount affects only the display: total 50.00 minus coupon 10 gives 40.00,
                // while coupon 60 gives -10.00, which is shown as 0.00. totalPriceResult is never
                // changed, so each new choice starts from the full total.
                BigDecimal change_price_result= totalPriceResult.subtract(b);


                tv_price_person.setText("\uff08"+onePriceResult.toString()+" *"+userNumber+" - "+b.toString()+"\uff09");
                if (change_price_result.compareTo(BigDecimal.ZERO) <= 0) {
                    tv_order_price.setText("0.00");
                } else {
                    tv_order_price.setText(change_price_result.toString());
                }

            } else {
                // Restores the undiscounted breakdown and total.
                couponBean = null;
                tv_coupon.setText("");
                tv_coupon_tip0.setText("");
                tv_coupon_tip1.setText("");
                tv_price_person.setText("\uff08"+onePriceResult.toString()+" *"+userNumber+"\uff09");
                tv_order_price.setText(totalPriceResult.toString());

            }
        }
    }

    /**
     * Id of the order created by change_submit, read by the PaySuccessEvent handler. It stays null
     * until a submit succeeds.
     */
    private String neworder_user_order_id;

    /**
     * Submits the ticket change order.
     * Parameters: route_id, start, start_addr, start_lon, start_lat, end, end_addr, end_lon, end_lat,
     * start_no / end_no (station numbers), towards (direction), old_user_order_id (original order id),
     * people_num, start_time, hangban (flight number), remark (optional), coupon_id (optional),
     * phone (contact), dai_phone (phone of the person ordered for),
     * airport (whether flight information is needed: 0 = no, 1 = yes).
     */
    private void subOrder() {
        // The contact phone is checked before the agreement flag. Either check stops the submit
        // with a toast, and nothing is sent.
        if (TextUtils.isEmpty(et_phone1.getText().toString().trim())) {
            ToastUtils.showToast("\u8bf7\u8f93\u5165\u8054\u7cfb\u65b9\u5f0f");
            return;
        }
        if(!isAgree){
            ToastUtils.showToast("\u8bf7\u9605\u8bfb\u5e76\u540c\u610f\u4e58\u5ba2\u6539\u7b7e\u534f\u8bae\uff01");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // Route and station fields are sent only when the trip bean is present; the remaining
        // fields are sent either way.
        if (mFrequencyListBean != null) {
            // Route information
            params.put("route_id", mFrequencyListBean.getRoute_id());
            params.put("start", mFrequencyListBean.getStart());
            params.put("start_addr", mFrequencyListBean.getStart_desc());
            params.put("start_lon", mFrequencyListBean.getStart_lng());
            params.put("start_lat", mFrequencyListBean.getStart_lat());
            params.put("end", mFrequencyListBean.getEnd());
            params.put("end_addr", mFrequencyListBean.getEnd_desc());
            params.put("end_lon", mFrequencyListBean.getEnd_lng());
            params.put("end_lat", mFrequencyListBean.getEnd_lat());
            params.put("start_no",mFrequencyListBean.getStart_station_id());
            params.put("end_no", mFrequencyListBean.getEnd_station_id());
            params.put("towards", mFrequencyListBean.getTowards());
        }
        // Original order id
        params.put("old_user_order_id", old_user_order_id);
        params.put("people_num", userNumber+"");

        params.put("phone", et_phone1.getText().toString().trim());
        params.put("remark", et_remark.getText().toString().trim());
        // The user id from the intent is sent as the passenger.
        params.put("passenger", userId);

        if (isRecommend&&recommandTicketDetailBean!=null) {
            params.put("recommend_id", recommandTicketDetailBean.getId());
        }else{
            params.put("recommend_id", recommend_id);
        }
        // Departure time
        params.put("start_time", tv_start_time.getText().toString().trim());



        // Flight information
        params.put("hangban",  et_plane.getText().toString().trim());

        // Coupon information
        if(mDataBean!=null&&mDataBean.getCoupon_id()>0){
            params.put("coupon_id", ""+mDataBean.getCoupon_id());
        }else if(couponBean!=null){
            params.put("coupon_id", couponBean.getUser_coupon_id());
        }

        params.put("dai_phone",  et_phone.getText().toString().trim());
        params.put("airport",  ""+airplane);



        postData( "/myorder/change_submit",params, new DialogCallback<ResponseBean<SubmitOrderResultNewBean>>(SureTicketChangesActivity.this) {
            @Override
            public void onSuccess(Response<ResponseBean<SubmitOrderResultNewBean>> response) {
                if (response.body().data != null) {
                    neworder_user_order_id=response.body().data.getUser_order_id();
                    // pay_type is compared as a string. For "1", the payment screen gets the
                    // amount, order number and new order id, and this screen stays open until a
                    // PaySuccessEvent arrives.
                    if ("1".equals(response.body().data.getPay_type())) {
                        // Extra payment needed
                        Intent intent = new Intent(SureTicketChangesActivity.this, PayTicketChangesActivity.class);
                        intent.putExtra("pay_true", response.body().data.getPay_true());
                        intent.putExtra("orderno", response.body().data.getOrderno());
                        intent.putExtra("user_order_id", response.body().data.getUser_order_id());
                        startActivity(intent);
                    } else if ("2".equals(response.body().data.getPay_type())) {
                        // Refund request
                        refundOrderMoney(response.body().data.getUser_order_id());
                    }else {
                        // Any other pay_type only shows a non-empty server message, and the screen
                        // stays open.
                        if(!TextUtils.isEmpty(response.body().msg)){
                            ToastUtils.showToast(response.body().msg);
                        }
                    }
                } else {
                    ToastUtils.showToast("\u672a\u83b7\u53d6\u5230\u8ba2\u5355\u4fe1\u606f\uff0c\u8bf7\u7a0d\u540e\u5c1d\u8bd5\uff01");
                }
            }


        });

    }

    /**
     * Requests the refund for the changed order.
     */
    private void refundOrderMoney(final String user_order_id) {
        HashMap<String, String> params = new HashMap<>();
        // The refund request carries both the original and the new order id.
        params.put("old_user_order_id",old_user_order_id);
        params.put("user_order_id", user_order_id);
        postData("/notify/refund", params, new DialogCallback<ResponseBean>(SureTicketChangesActivity.this) {
            @Override
            public void onSuccess(Response<ResponseBean> response) {
                if(!TextUtils.isEmpty(response.body().msg)){
                    ToastUtils.showToast(response.body().msg);
                }
                // Posts the event with the new order id, opens the order list, and closes this
                // screen.
                ChangeOrderSuccessEvent event1=new ChangeOrderSuccessEvent(user_order_id);
                EventBus.getDefault().post(event1);

                Intent intent_refund_express=new Intent(SureTicketChangesActivity.this,MyOrderListActivity.class);
                startActivity(intent_refund_express);
                finish();
            }

            @Override
            public void onError(Response<ResponseBean> response) {
                super.onError(response);
                // Only a MyException whose error code is 1 closes the screen; other errors leave
                // it open.
                if(response!=null&&response.getException()!=null&&response.getException() instanceof  MyException){
                    if(((MyException) (response.getException())).getErrorBean().code==1){
                        // Error code 1: close the screen
                        finish();
                    }
                }
            }
        });
    }
    /**
     * After a successful payment, reports the changed order and closes the screen.
     */
    @Subscribe
    public void PaySuccessEvent(PaySuccessEvent event) {
        // Uses the id saved by the last successful submit; it is null if none has succeeded.
        ChangeOrderSuccessEvent event1=new ChangeOrderSuccessEvent(neworder_user_order_id);
        EventBus.getDefault().post(event1);
        finish();
    }

    /**
     * Sets up the title bar.
     */
    private void initTitleBar() {
        left_bar = (LinearLayout) findViewById(R.id.left_bar);
        left_img = (ImageView) findViewById(R.id.left_img);
        left_text = (TextView) findViewById(R.id.left_text);
        right_bar = (LinearLayout) findViewById(R.id.right_bar);
        right_img = (ImageView) findViewById(R.id.right_img);
        right_text = (TextView) findViewById(R.id.right_text);

        // Both bars show text with their images hidden. Both only finish the screen, so cancelling
        // sends nothing to the server.
        left_bar.setVisibility(View.VISIBLE);
        left_img.setVisibility(View.GONE);
        left_text.setVisibility(View.VISIBLE);
        left_text.setText("\u8fd4\u56de");
        left_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        right_bar.setVisibility(View.VISIBLE);
        right_img.setVisibility(View.GONE);
        right_text.setVisibility(View.VISIBLE);
        right_text.setText("\u53d6\u6d88\u6539\u7b7e");
        right_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initDataView() {
        tv_start_adress = (TextView) findViewById(R.id.tv_start_adress);
        tv_end_adress = (TextView) findViewById(R.id.tv_end_adress);
        tv_start_station = (TextView) findViewById(R.id.tv_start_station);
        tv_end_station = (TextView) findViewById(R.id.tv_end_station);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_late_time = (TextView) findViewById(R.id.tv_late_time);
        tv_total_person = (TextView) findViewById(R.id.tv_total_person);
        tv_detail_info = (TextView) findViewById(R.id.tv_detail_info);
        et_phone1 = (EditText) findViewById(R.id.et_phone1);
        et_phone = (EditText) findViewById(R.id.et_phone);
        ll_coupon = (LinearLayout) findViewById(R.id.ll_coupon);
        tv_coupon = (TextView) findViewById(R.id.tv_coupon);
        et_remark = (EditText) findViewById(R.id.et_remark);

        tv_ticket_number = (TextView) findViewById(R.id.tv_ticket_number);
        tv_submit_order = (TextView) findViewById(R.id.tv_submit_order);
        tv_order_price = (TextView) findViewById(R.id.tv_order_price);

        agreement_keyun = (CheckBox) findViewById(R.id.agreement_keyun);
        tv_price_person=(TextView) findViewById(R.id.tv_price_person);
        keyunxieyi = (TextView) findViewById(R.id.keyunxieyi);

        // Flight information
        ll_hangban=(LinearLayout)findViewById(R.id.ll_hangban);
        et_plane=(EditText) findViewById(R.id.et_plane);
        tv_transport_company=(TextView) findViewById(R.id.tv_transport_company);
        tv_coupon_tip0=(TextView) findViewById(R.id.tv_coupon_tip0);
        tv_coupon_tip1=(TextView) findViewById(R.id.tv_coupon_tip1);

        // Draggable remaining-tickets badge
        ll_tickets_remainder=(LinearLayout)findViewById(R.id.ll_tickets_remainder);
        // Works with onTouch: the click listener fires only when onTouch returned false, as it
        // does for short taps.
        ll_tickets_remainder.setOnTouchListener(this);
        ll_tickets_remainder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("\u70b9\u51fb\u4e86","------------");
            }
        });
        fl_content_ticketinfo=(FrameLayout) findViewById(R.id.fl_content_ticketinfo);
        // Measure the container that bounds the drag area
        ViewTreeObserver vto = fl_content_ticketinfo.getViewTreeObserver();
        // The container's size is known only after layout. The listener removes itself after its
        // first call, so later size changes are not picked up.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                screenWidth=fl_content_ticketinfo.getWidth();
                screenHeight=fl_content_ticketinfo.getHeight();
                fl_content_ticketinfo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });


        // Show the passed route information
        if(airplane==0){
            // The flight section shows for any nonzero flag, not just 1.
            ll_hangban.setVisibility(View.GONE);
        }else {
            ll_hangban.setVisibility(View.VISIBLE);
        }

        if (mFrequencyListBean != null) {
            tv_start_adress.setText(mFrequencyListBean.getStart_city());
            tv_end_adress.setText(mFrequencyListBean.getEnd_city());
            tv_start_station.setText(mFrequencyListBean.getStart());
            tv_end_station.setText(mFrequencyListBean.getEnd());
            tv_transport_company.setText(mFrequencyListBean.getAdmin_name());
            tv_start_time.setText(mFrequencyListBean.getStart_time());
            tv_late_time.setText(mFrequencyListBean.getLate_time());
            tv_total_person.setText(userNumber + "");
            // Shows the seat count from the intent first; check_time may replace it later.
            ticketLateNumbers = mFrequencyListBean.getReal_seat();
            tv_ticket_number.setText(ticketLateNumbers + "\u5f20");
            if(mDataBean!=null){
                // Both amounts are parsed from the server's values, so a value BigDecimal cannot
                // parse throws here.
                onePriceResult=onePrice.add(new BigDecimal(mDataBean.getReal_money_one()));
                totalPriceResult = totalPrice.add(new BigDecimal(mDataBean.getReal_money()));
                tv_order_price.setText(totalPriceResult.toString());
                tv_price_person.setText("\uff08"+onePriceResult.toString()+" *"+userNumber+"\uff09");
            }
        }
        tv_detail_info.setText(userInfo);


        // Called after et_phone1 is bound, because it fills that field and attaches a watcher to
        // it.
        setLastPhone();


    }


    /**
     * Restores the last used contact phone and saves it again once 11 digits are entered.
     */
    private void setLastPhone() {
        // Restores the saved phone before the watcher is attached, so restoring it does not
        // trigger a save.
        if(SpUtils.getInstance().contains("last_phone")){
            String last_phone= (String) SpUtils.getInstance().get("last_phone",String .class);
            et_phone1.setText(""+last_phone);
        }


        et_phone1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(!TextUtils.isEmpty(et_phone1.getText().toString())){
                    // Saves when the trimmed text is 11 characters long, but stores the untrimmed
                    // text. Shorter or longer input is not saved.
                    if(et_phone1.getText().toString().trim().length()==11){
                        SpUtils.getInstance().put("last_phone",et_phone1.getText().toString());
                    }
                }
            }
        });

    }

    /**
     * Return value of onTouch. True consumes the gesture, so the badge's click listener does not
     * fire.
     */
    private  boolean isclick;
    @Override
    public boolean onTouch(View v, MotionEvent event) {


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Record the press position and time
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                isclick = false;
                startTouchTime = System.currentTimeMillis();

                break;
            case MotionEvent.ACTION_MOVE:
                // Any move marks the gesture as consumed.
                isclick = true;

                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;

                // Compute the new bounds of the view
                int left = v.getLeft() + dx;
                int top = v.getTop() + dy;
                int right = v.getRight() + dx;
                int bottom = v.getBottom() + dy;
                // Keep the view inside the container once its size is known
                if (screenWidth > 0 && screenHeight > 0) {
                    // Each overflow pins one edge and rebuilds the other from the view's size.
                    // With a container 1080 wide and a badge 200 wide, a computed right of 1100
                    // becomes right 1080 and left 880.
                    if (left < 0) {
                        left = 0;
                        right = left + v.getWidth();
                    }
                    if (right > screenWidth) {
                        right = screenWidth;
                        left = right - v.getWidth();
                    }
                    if (top < 0) {
                        top = 0;
                        bottom = top + v.getHeight();
                    }
                    if (bottom > screenHeight) {
                        bottom = screenHeight;
                        top = bottom - v.getHeight();
                    }
                }

                v.layout(left, top, right, bottom);
                // Remember the current position
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();

                break;
            case MotionEvent.ACTION_UP:
                endTouchTime = System.currentTimeMillis();
                // A press longer than 100 ms is treated as a drag, not a click
                if ((endTouchTime - startTouchTime) > 100) {
                    isclick = true;
                } else {
                    isclick = false;
                }
                break;
        }

        return isclick;


    }


    @Override
    protected int getLayoutId() {
        // Layout resource that must contain every view id bound in initTitleBar and initDataView.
        return R.layout.activity_sure_ticketcahnges_layout;
    }
}
