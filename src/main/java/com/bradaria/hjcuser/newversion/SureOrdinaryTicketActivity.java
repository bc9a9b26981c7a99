/*
 * Shows the order confirmation screen for one scheduled coach trip, builds the order from the
 * user's choices and submits it. The trip comes in the launching intent as a FrequencyListBean,
 * optionally with a recommended-ticket bean, and fills the route, time, fare and remaining-seat
 * views. Remaining seats are rechecked through "/index/check_time", first by checkSet and again
 * for each passenger count picked in the dialog. Passenger contacts and a coupon come back from
 * other activities through onActivityResult. The shared fields userNumber, onePriceResult,
 * couponBean and contactlist decide both the displayed price and the parameters that saveOrder
 * posts to "/index/order_new". A successful order either goes straight to the order-detail screen
 * through a PaySuccessEvent when nothing is left to pay, or opens the pay-way fragment.
 */
package com.bradaria.hjcuser.newversion;

import android.content.DialogInterface;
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

import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.RegexUtils;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.activity.ContactListActivity;
import com.bradaria.hjcuser.activity.ShowAgreementActivity;
import com.bradaria.hjcuser.bean.ContactListBean;
import com.bradaria.hjcuser.bean.CouponListBean;
import com.bradaria.hjcuser.bean.FrequencyListBean;
import com.bradaria.hjcuser.bean.MainGetTimeHourResultBean;
import com.bradaria.hjcuser.bean.RecommandTicketBean;
import com.bradaria.hjcuser.bean.SubmitOrderResultBean;
import com.bradaria.hjcuser.dialogs.ChooseConsumerNumDialog;
import com.bradaria.hjcuser.event.PaySuccessEvent;
import com.bradaria.hjcuser.fragments.ShowPayWayFragment2;
import com.ralrarel.base.BaseActivity;
import com.ralrarel.bean.ResponseBean;
import com.ralrarel.callbck.DialogCallback;
import com.ralrarel.utils.SpUtils;
import com.ralrarel.utils.ToastUtils;
import com.lzy.okgo.model.Response;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements View.OnTouchListener so that onTouch can drag the remaining-tickets panel inside its
 * container.
 */
public class SureOrdinaryTicketActivity extends BaseActivity implements View.OnTouchListener{

    /**
     * Trip type from the intent, 0 when absent: 0 hides the flight-number row, 1 makes a flight
     * number mandatory in saveOrder, and any other value shows the row without requiring it. The
     * value is also sent as the coupon "type" and the order "airplane" parameter.
     */
    private int airplane;
    //头部
    private LinearLayout left_bar;
    private LinearLayout right_bar;
    private LinearLayout center_bar;

    private ImageView left_img;
    private ImageView right_img;
    private TextView left_text;
    private TextView right_text;
    private TextView center_text;

    private TextView tv_start_adress;
    private TextView tv_end_adress;
    private TextView tv_start_station;
    private TextView tv_end_station;
    private TextView tv_transport_company;
    private TextView tv_start_time;
    private TextView tv_late_time;
    private TextView tv_total_person;
    private FrequencyListBean mFrequencyListBean;
    private LinearLayout ll_select_personnum;

    private LinearLayout ll_select_allPerson;

    private TextView tv_detail_info;
    private TextView tv_detail_info_tips;
    private EditText et_phone;
    private EditText et_phone1;
    private LinearLayout ll_coupon;
    private TextView tv_coupon;

    private EditText et_remark;
    private TextView tv_ticket_number;
    private TextView tv_submit_order;

    /**
     * Only true when the intent carried both recommendation extras; recommandTicketDetailBean then
     * supplies the id sent in place of, or alongside, the route id.
     */
    private Boolean isRecommend=false;
    private RecommandTicketBean.RecommandTicketDetailBean recommandTicketDetailBean=null;


    /**
     * Raw screen coordinates of the previous touch event, used by onTouch to turn each move into a
     * delta.
     */
    int lastX;
    int lastY;


    private TextView tv_order_price;
    /**
     * Request code for the coupon picker; the contact picker uses the literal 111.
     */
    private int TAG_CouponChoose=203;
    /**
     * Coupon currently applied, or null for none; choosing a new passenger count resets it to
     * null.
     */
    private CouponListBean couponBean=null;
    /**
     * Remaining-seat count as the server returns it, shown with a "张" suffix.
     */
    private String ticketLateNumbers;

    private CheckBox agreement_keyun;

    /**
     * Mirrors the agreement checkbox. It starts true, so saveOrder is not blocked until the
     * checkbox reports an unchecked state.
     */
    private boolean isAgree =true;
    private TextView keyunxieyi;

    private TextView tv_coupon_tip0;
    private TextView tv_coupon_tip1;

    private ArrayList<String> consumerNumChooseList = new ArrayList<String>() {
        {
            add("1");
            add("2");
            add("3");
            add("4");
            add("5");
            add("6");
        }
    };

    OptionsPickerView<String> consumerNumChoosePicker=null;

    /**
     * Passenger count confirmed by the server check; it stays 0 until one is picked and multiplies
     * onePriceResult for every total.
     */
    private int userNumber=0;
    /**
     * Zero base that the trip price is added to, so onePriceResult holds the unit fare as a
     * BigDecimal, for example "35.50" gives 35.50.
     */
    private BigDecimal onePrice = new BigDecimal("0.00");
    private BigDecimal onePriceResult = new BigDecimal("0.00");
    private TextView tv_price_person;
    private String user_order_id;

    /**
     * Passengers picked in ContactListActivity; the list is sent there again so the previous
     * choice is preselected, and it is cleared whenever the passenger count changes.
     */
    private ArrayList<ContactListBean> contactlist=new ArrayList<>();
    private LinearLayout ll_hangban;
    private EditText et_plane;
    private LinearLayout ll_tickets_remainder;



    /**
     * Width and height of fl_content_ticketinfo, not of the screen, measured once after the first
     * layout. While they are 0, onTouch skips clamping.
     */
    int screenWidth, screenHeight;
    /**
     * Press start and end times in milliseconds; their gap decides on ACTION_UP whether the touch
     * counts as a drag.
     */
    private  long startTouchTime=0;
    private  long endTouchTime=0;

    /**
     * Value returned by onTouch; true consumes the event, so the panel's click listener does not
     * fire.
     */
    private   boolean isclick=false;

    private FrameLayout fl_content_ticketinfo;
    ShowPayWayFragment2 choosePayWasy=null;

    private ChooseConsumerNumDialog mChooseDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sure_ordinary_ticket_layout;
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        // initPamarms must run first, because initOrderView reads airplane, mFrequencyListBean and
        // the recommendation fields that it sets.
        initPamarms();
        initTitleBar();
        initOrderView();
    }

    private void initPamarms() {
        airplane=getIntent().getIntExtra("airplane",0);
        mFrequencyListBean = (FrequencyListBean)getIntent().getSerializableExtra("frequencyListBean");
        // The trip counts as recommended only when both extras are present; if either one is
        // missing, both fields are reset.
        if (getIntent().hasExtra("isRecommend")&&getIntent().hasExtra("RecommandTicketDetailBean")) {
            isRecommend=getIntent().getBooleanExtra("isRecommend",false);
            recommandTicketDetailBean=(RecommandTicketBean.RecommandTicketDetailBean)getIntent().getSerializableExtra("RecommandTicketDetailBean") ;
        }else {
            isRecommend=false;
            recommandTicketDetailBean=null;
        }
    }

    private void initOrderView() {
        tv_start_adress=findViewById(R.id.tv_start_adress);
        tv_end_adress=findViewById(R.id.tv_end_adress);
        tv_start_station=findViewById(R.id.tv_start_station);
        tv_end_station=findViewById(R.id.tv_end_station);
        tv_transport_company=findViewById(R.id.tv_transport_company);
        tv_start_time=findViewById(R.id.tv_start_time);
        tv_late_time=findViewById(R.id.tv_late_time);
        ll_select_personnum=findViewById(R.id.ll_select_personnum);
        tv_total_person=findViewById(R.id.tv_total_person);
        ll_select_allPerson=findViewById(R.id.ll_select_allPerson);
        tv_detail_info=findViewById(R.id.tv_detail_info);

        tv_detail_info_tips=findViewById(R.id.tv_detail_info_tips);

        et_phone1=findViewById(R.id.et_phone1);
        et_phone=findViewById(R.id.et_phone);
        ll_coupon =findViewById(R.id.ll_coupon);
        tv_coupon=findViewById(R.id.tv_coupon);

        tv_coupon_tip0=findViewById(R.id.tv_coupon_tip0);
        tv_coupon_tip1=findViewById(R.id.tv_coupon_tip1);

        et_remark=findViewById(R.id.et_remark);
        tv_ticket_number=findViewById(R.id.tv_ticket_number);

        tv_submit_order=findViewById(R.id.tv_submit_order);
        tv_order_price=findViewById(R.id.tv_order_price);

        agreement_keyun=findViewById(R.id.agreement_keyun);
        tv_price_person=findViewById(R.id.tv_price_person);
        keyunxieyi=findViewById(R.id.keyunxieyi);

        ll_hangban=findViewById(R.id.ll_hangban);
        et_plane=findViewById(R.id.et_plane);

        ll_tickets_remainder=findViewById(R.id.ll_tickets_remainder);

        // The touch listener and the click listener share this view: a long press or a move
        // consumes the touch, and a quick tap reaches onClick.
        ll_tickets_remainder.setOnTouchListener(this);  // 设置触摸与滑动监听
        ll_tickets_remainder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("点击了", "------------");
            }
        });


        fl_content_ticketinfo=findViewById(R.id.fl_content_ticketinfo);


        // The container has no size until it is laid out, so its size is read in the first
        // global-layout callback. The listener then removes itself so the size is taken only once.
        fl_content_ticketinfo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                screenWidth = fl_content_ticketinfo.getWidth();  // 获取布局实际宽度
                screenHeight = fl_content_ticketinfo.getHeight();//获取布局实际高度
                fl_content_ticketinfo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });


        if (airplane==0) {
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
            try {
                // The server late time arrives with seconds and is shown without them. If parsing
                // throws ParseException, the raw string is shown instead.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = sdf.parse(mFrequencyListBean.getLate_time());
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                tv_late_time.setText(sdf1.format(date));
                long mins =date.getTime()-20*60*1000;
                Date date1 = new Date(mins);
                SimpleDateFormat sdf2= new SimpleDateFormat("HH:mm");
                String time= sdf2.format(date1);
                showTimeDialog(time);
            } catch (ParseException e) {
                tv_late_time.setText(mFrequencyListBean.getLate_time());
            }
            // new BigDecimal throws NumberFormatException for a non-numeric price, which the
            // ParseException catch above does not cover.
            onePriceResult=onePrice.add(new BigDecimal(mFrequencyListBean.getPrice()));
            ticketLateNumbers = mFrequencyListBean.getReal_seat();
            tv_order_price.setText(onePriceResult.toString());
            // At start userNumber is 0, so this label reads like "（35.50 *0）" until a count is
            // chosen.
            tv_price_person.setText("（"+onePriceResult.toString()+" *"+userNumber+"）");
            tv_ticket_number.setText(ticketLateNumbers+"张");
        }

        setLastPhone();

        // The dialog is built once on first tap and reused afterwards. A picked count is applied
        // only after the server seat check for that count succeeds.
        ll_select_personnum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mChooseDialog == null){
                    mChooseDialog = ChooseConsumerNumDialog.Builder(SureOrdinaryTicketActivity.this)
                            .setOnSelectConsumerNumListener(new ChooseConsumerNumDialog.OnSelectConsumerNumListener() {
                                @Override
                                public void onSelect(final int userNum) {
                                    check_time_with_people_num(userNum);
                                }

                            })
                            .build();
                    // On dismissal the dialog's own onDiss is called, guarded in case the dialog
                    // reference is null.
                    mChooseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if(mChooseDialog != null){
                                mChooseDialog.onDiss();
                            }
                        }
                    });
                }
                mChooseDialog.show();
            }
        });

        ll_select_allPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current count and list go to the contact picker, and its result returns
                // under request code 111.
                Intent intent=new Intent(SureOrdinaryTicketActivity.this,ContactListActivity.class);
                intent.putExtra("choose",true);
                intent.putExtra("chooseNum",userNumber);
                intent.putExtra("contactlist",contactlist);
                startActivityForResult(intent,111);
            }
        });

        // The hint is shown while the passenger text is empty or only whitespace. That text is set
        // by the contact result and cleared by a new count.
        tv_detail_info.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString().trim())){
                    tv_detail_info_tips.setVisibility(View.VISIBLE);
                }else {
                    tv_detail_info_tips.setVisibility(View.GONE);
                }
            }
        });


        tv_submit_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveOrder();
            }
        });


        ll_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent couponIntent = new Intent(SureOrdinaryTicketActivity.this, AllCouponListActivity.class);
                // The coupon picker receives the undiscounted total, for example 35.50 × 2 =
                // 71.00. With no count chosen yet this is 0.
                BigDecimal totalPrice = onePriceResult.multiply(new BigDecimal(userNumber));
                couponIntent.putExtra("type",airplane+"");
                couponIntent.putExtra("total",totalPrice.toString() );
                if (couponBean != null) {
                    couponIntent.putExtra("couponBean", couponBean);
                }
                // Coupons are looked up by the recommendation's route id when one exists,
                // otherwise by the trip's route id.
                if (isRecommend&&recommandTicketDetailBean!=null) {
                    couponIntent.putExtra("route_id", recommandTicketDetailBean.getRoute_id() );
                }else {
                    couponIntent.putExtra("route_id", mFrequencyListBean.getRoute_id() );
                }

                startActivityForResult(couponIntent,TAG_CouponChoose);
            }
        });

        agreement_keyun.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isAgree=b;
            }
        });

        // Opens the agreement screen with type 1 and a fixed title.
        keyunxieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(SureOrdinaryTicketActivity.this, ShowAgreementActivity.class);
                intent.putExtra("title","客运协议");
                intent.putExtra("type",1);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void getNetWorkData() {
        checkSet();
    }


    /**
     * Asks the server for the remaining seats at the trip's start time, identified by
     * recommendation id or by route id. It reads mFrequencyListBean without a null check.
     */
    private void checkSet() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("chose_time", mFrequencyListBean.getStart_time());
        if (isRecommend&&recommandTicketDetailBean!=null) {
            parmas.put("recommend_id", recommandTicketDetailBean.getId());
       }else {
            parmas.put("route_id", mFrequencyListBean.getRoute_id());
        }
        postData("/index/check_time", parmas, new DialogCallback<ResponseBean<MainGetTimeHourResultBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<MainGetTimeHourResultBean>> response) {
                // The comparison is an exact string match, so only "0" closes the screen with a
                // no-tickets toast. Any other value is written back into the bean, so later reads
                // of getReal_seat see the fresh count.
                if("0".equals(response.body().data.getRest_seat())){
                    ToastUtils.showLongToast("当前时间无票");
                    finish();
                }else {
                    mFrequencyListBean.setReal_seat(response.body().data.getRest_seat());
                    ticketLateNumbers = mFrequencyListBean.getReal_seat();
                    tv_ticket_number.setText(ticketLateNumbers+"张");
                }
            }

            @Override
            public void onError(Response<ResponseBean<MainGetTimeHourResultBean>> response) {
                super.onError(response);
            }
        });
    }

    /**
     * Prefills the main phone from the last saved value and saves it again whenever the trimmed
     * input is 11 characters long. The stored value is the untrimmed text.
     */
    private void setLastPhone() {
        if (SpUtils.getInstance().contains("last_phone")) {
            String last_phone1= (String)SpUtils.getInstance().get("last_phone",String.class);
            et_phone1.setText(""+last_phone1);
        }
        et_phone1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(et_phone1.getText().toString())) {
                    if (et_phone1.getText().toString().trim().length()==11) {
                        SpUtils.getInstance().put("last_phone", et_phone1.getText().toString());
                    }
                }
            }
        });
    }


    /**
     * Same seat check as checkSet plus "people_num". Only on success is the count applied through
     * choosConsumerEnd; on error the previous count, coupon and contacts stay as they were.
     */
    private void check_time_with_people_num(final int userNum) {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("chose_time", mFrequencyListBean.getStart_time());
        parmas.put("people_num", ""+userNum);
        if (isRecommend&&recommandTicketDetailBean!=null) {
            parmas.put("recommend_id", recommandTicketDetailBean.getId());
        }else {
            parmas.put("route_id", mFrequencyListBean.getRoute_id());
        }
        postData("/index/check_time", parmas, new DialogCallback<ResponseBean<MainGetTimeHourResultBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<MainGetTimeHourResultBean>> response) {
               choosConsumerEnd(userNum);
            }

            @Override
            public void onError(Response<ResponseBean<MainGetTimeHourResultBean>> response) {
                super.onError(response);
            }
        });
    }

    /**
     * A new count makes the chosen coupon and passengers stale, since coupon eligibility depends
     * on the total and the passenger list depends on the count. Both are cleared, and the price
     * becomes unit × count, for example 35.50 × 3 = 106.50.
     */
    private void choosConsumerEnd(int userNum) {
        userNumber=userNum;
        tv_total_person.setText(userNum+"人");
        tv_coupon.setText("");
        tv_coupon_tip0.setText("");
        tv_coupon_tip1.setText("");
        couponBean = null;
        tv_order_price.setText(onePriceResult.multiply(new BigDecimal(userNumber)).toString());
        tv_price_person.setText("（"+onePriceResult.toString()+" *"+userNumber+"）");
        contactlist.clear();
        tv_detail_info.setText("");
        }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returned couponBean applies that coupon. A result without one removes any applied
        // coupon. A null intent, such as a cancelled picker, changes nothing.
        if (requestCode == TAG_CouponChoose) {
            // 选优惠券
            if (data != null) {
                if (data.hasExtra("couponBean")) {
                    couponBean = (CouponListBean) data.getSerializableExtra("couponBean");
                    //给tv_coupon赋值

                    BigDecimal allMoney=new BigDecimal(couponBean.getMoney());
                    tv_coupon.setText(allMoney.toString());
                    tv_coupon_tip0.setText("-");
                    tv_coupon_tip1.setText("¥");
                    // The discount is subtracted from unit × count, for example 35.50 × 2 − 10 =
                    // 61.00. If the coupon is 80, the result −9.00 is shown as "0.00".
                    BigDecimal orderPrice=onePriceResult.multiply(new BigDecimal(userNumber)) .subtract(allMoney);
                    tv_price_person.setText("（"+onePriceResult.toString()+" *"+userNumber+" - "+allMoney.toString()+"）");
                    if (orderPrice.compareTo(BigDecimal.ZERO)<=0) {
                        tv_order_price.setText("0.00");
                    }else {
                        tv_order_price.setText(orderPrice.toString());
                    }
                } else {
                    tv_coupon.setText("");
                    tv_coupon_tip0.setText("");
                    tv_coupon_tip1.setText("");
                    couponBean = null;
                    tv_order_price.setText(onePriceResult.multiply(new BigDecimal(userNumber)).toString());
                    tv_price_person.setText("（"+onePriceResult.toString()+" *"+userNumber+"）");
                }
            }
        }else if (requestCode==111) {
            if (data !=null) {
                if (data.hasExtra("contactlist")) {
                    // The returned list replaces the current one, and the names are rebuilt from
                    // it.
                    contactlist=(ArrayList<ContactListBean>) data.getSerializableExtra("contactlist");
                    // Names are joined with commas, for example "A,B,C". An empty or null result
                    // clears the text shown.
                    if (contactlist!=null &&contactlist.size()>0) {
                        StringBuffer stringBuffer = new StringBuffer("");
                        for (int i=0; i<contactlist.size();i++) {
                            if (i==contactlist.size()-1) {
                                stringBuffer.append(""+contactlist.get(i).getName());
                            }else {
                                stringBuffer.append(contactlist.get(i).getName()+",");
                            }
                        }
                        tv_detail_info.setText(stringBuffer);
                    }else {
                        tv_detail_info.setText("");
                    }

                }
            }
            }
        }

    void showTimeDialog(String time) {

    }

    /**
     * Checks run in order: agreement, then main phone present and a valid mobile number, then the
     * optional second phone valid if filled, then the flight number when airplane is 1, then
     * passenger info present. The first failure shows a toast and returns without posting.
     */
    private void saveOrder() {
        if (!isAgree) {
            ToastUtils.showToast("请先阅读并同意《客运协议》！");
            return;
        }
        if (TextUtils.isEmpty(et_phone1.getText().toString())) {
            ToastUtils.showToast("请输入联系方式！");
            return;
        }
        if (!RegexUtils.isMobileExact(et_phone1.getText().toString())) {
            ToastUtils.showToast("请输入正确的手机号！");
            return;
        }
        // The second phone is optional and is validated only when not empty.
        if (!TextUtils.isEmpty(et_phone.getText().toString())) {
            if (!RegexUtils.isMobileExact(et_phone.getText().toString())) {
                ToastUtils.showToast("请输入正确的手机号！");
                return;
            }
        }
        if (airplane==1) {
            if (TextUtils.isEmpty(et_plane.getText().toString())) {
                ToastUtils.showToast("请输入航班号！");
                return;
            }
        }
        if (TextUtils.isEmpty(tv_detail_info.getText().toString())) {
            ToastUtils.showToast("请输入乘车信息！");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // For a recommended trip the recommendation id is sent in addition to route_id, which is
        // always sent.
        if (isRecommend) {
            if (recommandTicketDetailBean!=null) {
                params.put("recommend_id", recommandTicketDetailBean.getId());
            }
        }
        params.put("route_id",mFrequencyListBean.getRoute_id());
        params.put("towards",mFrequencyListBean.getTowards());
        params.put("people_num",""+userNumber);
        params.put("phone",et_phone1.getText().toString());
        params.put("remark",et_remark.getText().toString());
        params.put("start_time",mFrequencyListBean.getStart_time());

        params.put("start_station_id",mFrequencyListBean.getStart_station_id());
        params.put("start",mFrequencyListBean.getStart());
        params.put("start_addr",mFrequencyListBean.getStart_desc());
        params.put("start_lon",mFrequencyListBean.getStart_lng());
        params.put("start_lat",mFrequencyListBean.getStart_lat());
        // start_no and end_no carry the same station ids as start_station_id and end_station_id.
        params.put("start_no",mFrequencyListBean.getStart_station_id());


        params.put("end_station_id",mFrequencyListBean.getEnd_station_id());
        params.put("end",mFrequencyListBean.getEnd());
        params.put("end_addr",mFrequencyListBean.getEnd_desc());
        params.put("end_lon",mFrequencyListBean.getEnd_lng());
        params.put("end_lat",mFrequencyListBean.getEnd_lat());
        params.put("end_no",mFrequencyListBean.getEnd_station_id());
        // coupon_id is added only when a coupon is applied. The server gets the unit price below,
        // not the discounted total shown on screen.
        if (couponBean!=null) {
            params.put("coupon_id",couponBean.getUser_coupon_id());
        }
        params.put("price",mFrequencyListBean.getPrice());

        params.put("hangban",et_plane.getText().toString());
        params.put("airplane",""+airplane);
        params.put("dai_phone",et_phone.getText().toString());
        // Passenger ids are joined with commas, for example ids 3 and 7 give "3,7". With no
        // passengers, an empty string is sent.
        StringBuffer stringBuffer = new StringBuffer("");
        if (contactlist!=null &&contactlist.size()>0) {
            for (int i = 0; i <contactlist.size() ; i++) {
                if (i==contactlist.size()-1) {
                    stringBuffer.append(""+contactlist.get(i).getId());
                }else {
                    stringBuffer.append(contactlist.get(i).getId()+",");
                }
            }
        }

        if (!TextUtils.isEmpty(stringBuffer)) {
            params.put("passenger",stringBuffer.toString());
        }else {
            params.put("passenger","");
        }

        postData("/index/order_new", params, new DialogCallback<ResponseBean<SubmitOrderResultBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<SubmitOrderResultBean>> response) {
                SubmitOrderResultBean orderResultBean=response.body().data;
                // 如果是使用优惠券后支付金额为0 ，就直接跳到已付款
                if (new BigDecimal(orderResultBean.getPay_true()).compareTo(BigDecimal.ZERO) ==0) {
                    user_order_id = orderResultBean.getUser_order_id();
                    EventBus.getDefault().post(new PaySuccessEvent());
                }else {
                    choosePayWay(orderResultBean);
                    // The order id is stored whether or not payment is needed, because
                    // PaySuccessEvent reads it once payment finishes.
                    user_order_id = orderResultBean.getUser_order_id();
                }
            }

            @Override
            public void onError(Response<ResponseBean<SubmitOrderResultBean>> response) {
                super.onError(response);
            }
        });

    }

    //付款
    private void choosePayWay(SubmitOrderResultBean orderResultBean) {
            // A fresh fragment is created for each order and receives the order number, order id,
            // amount due and "isImmediateOrder" set to "0".
            choosePayWasy =new ShowPayWayFragment2();
            Bundle bundle = new Bundle();
            bundle.putString("orderno",orderResultBean.getOrderno());
            bundle.putString("user_order_id",orderResultBean.getUser_order_id());
            bundle.putString("isImmediateOrder","0");
            bundle.putString("pay_true",orderResultBean.getPay_true());
            choosePayWasy.setArguments(bundle);
            choosePayWasy.show(getSupportFragmentManager(), "choosePayWasy");
    }


    /**
     * Sets up the shared title bar: a centred title, a text-only back button that finishes the
     * activity, and a hidden right side that keeps its space.
     */
    private void initTitleBar() {
        ///////////////////////////左//////////////////////////////////
        left_bar=findViewById(R.id.left_bar);
        left_img = (ImageView)findViewById(R.id.left_img);
        left_text = (TextView)findViewById(R.id.left_text);

        //////////////////////////右/////////////////////////
        right_bar=findViewById(R.id.right_bar);
        right_img = (ImageView)findViewById(R.id.right_img);
        right_text = (TextView)findViewById(R.id.right_text);

        //////////////////////////中间////////////////////////////////
        center_bar=findViewById(R.id.center_bar);
        center_text = (TextView)findViewById(R.id.center_text);

        center_bar.setVisibility(View.VISIBLE);
        center_text.setVisibility(View.VISIBLE);
        center_text.setText("创建订单");

        //////////////////////////左//////////////////////////////////
        left_bar.setVisibility(View.VISIBLE);
        left_img.setVisibility(View.GONE);
        left_text.setVisibility(View.VISIBLE);
        left_text.setText("返回");

        left_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //////////////////////////右/////////////////////////
        right_bar.setVisibility(View.INVISIBLE);
        right_img.setVisibility(View.GONE);
        right_text.setVisibility(View.GONE);
    }


    /**
     * Handles a PaySuccessEvent delivered by EventBus, whether posted here for a zero amount or
     * after payment. It parses user_order_id as an int, so a non-numeric id throws
     * NumberFormatException. It then opens the order detail with change_fee 0 and finishes this
     * screen.
     */
    @Subscribe
    public void PaySuccessEvent(PaySuccessEvent event) {
        Intent intent=new Intent(SureOrdinaryTicketActivity.this,OrderDetailHasReceivedActivity.class);
        intent.putExtra("user_order_id", Integer.parseInt(user_order_id));
        intent.putExtra("change_fee", 0);
        startActivity(intent);
        finish();
    }


    //true表示是你作用的view事件
    //false表示没有做用的view事件
    //如果是false会一直传递，直到传递到有true的，
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Drags the view by the finger's movement and, when the container size is known, clamps it
        // inside the container. The return value decides whether the click listener still fires.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 获取触摸点的X坐标,
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                // Each press starts out as a possible click until a move or a long hold proves
                // otherwise.
                isclick=false;
                startTouchTime=System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                isclick=true;
                // Raw coordinates are used because the view itself moves, which would shift
                // coordinates taken relative to it.
                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;
                //获取到 触摸点 离父控件左上角的距离
                int left = v.getLeft() + dx;
                int top = v.getTop() + dy;
                int right = v.getRight() + dx;
                int bottom = v.getBottom() + dy;
                //2.矫正滑动范围
                if (screenWidth > 0 && screenHeight > 0) {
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
                //3.设置四个点
                v.layout(left, top, right, bottom);
                // 记录每次手指触摸的位置，用于移动。
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                endTouchTime=System.currentTimeMillis();
                // A press held longer than 100 ms is consumed as a drag. A shorter one returns
                // false, so a 60 ms tap, for example, reaches the click listener.
                if (endTouchTime-startTouchTime>100) {
                    isclick=true;
                }else {
                    isclick=false;
                }
                break;
            default:
                break;
        }

        // true from ACTION_MOVE or a long ACTION_UP consumes the event; false lets it continue to
        // the click handling.
        return isclick;
    }
}
