/*
 * Builds an immediate order between two TuijianStartBean endpoints passed in the intent. It
 * fetches a quote for the route, lets the user pick a passenger count and a coupon, shows the
 * resulting price, and submits the order. The shared price state is onePriceResult, the per-person
 * quote; the displayed total is onePriceResult × userNumber minus any coupon, floored at 0.00.
 * Picking a count clears the coupon, and the coupon picker refuses to open before a count is
 * chosen because it is passed the current total. Submission checks agreement, count and phone,
 * posts the order, then opens WaitingForOrderActivity with the new id and finishes.
 */
package com.bradaria.hjcuser.newversion.immediateOrder;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.RegexUtils;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.activity.ShowAgreementActivity;
import com.bradaria.hjcuser.bean.CouponListBean;
import com.bradaria.hjcuser.bean.ImmediateOrderDetailBean;
import com.bradaria.hjcuser.bean.SubmitOrderResultBean;
import com.bradaria.hjcuser.bean.TuijianStartBean;
import com.bradaria.hjcuser.dialogs.ChooseConsumerNumDialog;
import com.bradaria.hjcuser.newversion.AllCouponListActivity;
import com.ralrarel.base.BaseActivity;
import com.ralrarel.bean.ResponseBean;
import com.ralrarel.callbck.DialogCallback;
import com.ralrarel.utils.SpUtils;
import com.ralrarel.utils.ToastUtils;
import com.lzy.okgo.model.Response;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * 即时订单创建页面
 */
public class CreateImmediateOrderActivity extends BaseActivity {
    private String route_id;
    /**
     * Taken from the intent and passed through unchanged to both the quote and the submit
     * requests.
     */
    private String able;
    /**
     * Defaults to 0 when the extra is absent; it is sent to the coupon list as the string "type".
     */
    private int airplane = 0;
    /**
     * Set only from the submit response, just before it is handed to the waiting screen.
     */
    private String user_order_id;
    TextView tvStartAdress;
    TextView tvEndAdress;
    TextView tvStartStation;
    TextView tvEndStation;
    TextView tvStartTime;
    LinearLayout llSelectPersonnum;
    TextView tvTotalPerson;
    EditText etPhone;
    LinearLayout llSelectCoupon;
    TextView tvCoupon;
    TextView tvCouponTip0;
    TextView tvCouponTip1;
    TextView tvOrderPrice;
    TextView tvPricePerson;
    TextView tvSubmitOrder;
    /**
     * Stays 0 until a count is picked; subOrder rejects any value of 0 or less.
     */
    private int userNumber = 0;
    private ChooseConsumerNumDialog mChooseDialog;
    /**
     * Request code 203; onActivityResult uses it to recognise the coupon picker's result.
     */
    private int tag_couponchoose = 203;
    /**
     * Null means no coupon is applied. It is reset to null whenever the passenger count changes.
     */
    private CouponListBean mCouponBean = null;
    /**
     * Never reassigned here, so onePriceResult ends up equal to the quoted price, at a scale of at
     * least two decimals.
     */
    private BigDecimal onePrice = new BigDecimal("0.00");
    private BigDecimal onePriceResult = new BigDecimal("0.00");
    CheckBox agreement_keyun;
    /**
     * Starts true and then follows the agreement checkbox; subOrder refuses to submit while it is
     * false.
     */
    private boolean isAgree = true;
    TextView keyunxieyi;
    /**
     * Both endpoints are read without null checks in getOrderInfo and subOrder, so both extras
     * must be present.
     */
    private TuijianStartBean tuijianStartBean_Start;
    private TuijianStartBean tuijianStartBean_End;
    /**
     * These three location values are sent only with the submit request, not with the quote.
     */
    private String userLatitude;
    private String userLongitude;
    private String userAdress;
    @Override
    protected void initView(Bundle savedInstanceState) {
        setTitleWithLeftText("创建订单", "返回");
        getParams_2();
        initView();
        initClick();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_immediate_order;
    }

    @Override
    protected void getNetWorkData() {
        getOrderInfo();
    }

    public void initView() {
        tvStartAdress = (TextView) findViewById(R.id.tvStartAdress);
        tvEndAdress = (TextView) findViewById(R.id.tvEndAdress);
        tvStartStation = (TextView) findViewById(R.id.tvStartStation);
        tvEndStation = (TextView) findViewById(R.id.tvEndStation);
        tvStartTime = (TextView) findViewById(R.id.tvStartTime);
        llSelectPersonnum = (LinearLayout) findViewById(R.id.llSelectPersonnum);
        tvTotalPerson = (TextView) findViewById(R.id.tvTotalPerson);
        etPhone = (EditText) findViewById(R.id.etPhone);
        llSelectCoupon = (LinearLayout) findViewById(R.id.llSelectCoupon);
        tvCoupon = (TextView) findViewById(R.id.tvCoupon);
        tvCouponTip0 = (TextView) findViewById(R.id.tvCouponTip0);
        tvCouponTip1 = (TextView) findViewById(R.id.tvCouponTip1);
        tvOrderPrice = (TextView) findViewById(R.id.tvOrderPrice);
        tvPricePerson = (TextView) findViewById(R.id.tvPricePerson);
        tvSubmitOrder = (TextView) findViewById(R.id.tvSubmitOrder);
        agreement_keyun = findViewById(R.id.agreement_keyun);
        keyunxieyi = findViewById(R.id.keyunxieyi);

        // Pre-fills the contact field with the stored login phone, if there is one; the user can
        // still edit it.
        String phone = (String) SpUtils.getInstance().get("loginPhone","");
        if (!TextUtils.isEmpty(phone)){
            etPhone.setText(phone);
        }
    }

    private void getParams_2() {
        Intent intent = getIntent();
        able = intent.getStringExtra("able");
        route_id = intent.getStringExtra("route_id");
        airplane = intent.getIntExtra("airplane",0);
        // Casts the serialized extras; an extra of another type would throw ClassCastException
        // here.
        tuijianStartBean_Start = (TuijianStartBean) intent.getSerializableExtra("TuijianStartBean_Start");
        tuijianStartBean_End = (TuijianStartBean) intent.getSerializableExtra("TuijianStartBean_End");
        userLatitude = getIntent().getStringExtra("latitude");
        userLongitude = getIntent().getStringExtra("longitude");
        userAdress = getIntent().getStringExtra("description");
    }

    private void initClick() {
        llSelectPersonnum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built once and reused on later taps; its dismiss listener calls
                // onDiss each time it closes.
                if (mChooseDialog == null) {
                    mChooseDialog = ChooseConsumerNumDialog.Builder(CreateImmediateOrderActivity.this)
                            .setOnSelectConsumerNumListener(new ChooseConsumerNumDialog.OnSelectConsumerNumListener() {
                                @Override
                                public void onSelect(int no) {
                                    initSelect(no);
                                }
                            }).build();
                    mChooseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (mChooseDialog != null) {
                                mChooseDialog.onDiss();
                            }
                        }
                    });
                }
                mChooseDialog.show();
            }
        });
        llSelectCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // tvTotalPerson stays empty until initSelect writes "N人", so this is the check
                    // that a passenger count has been chosen.
                    if (TextUtils.isEmpty(tvTotalPerson.getText().toString())) {
                        ToastUtils.showToast("请先选择乘车人数");
                        return;
                    }
                    Intent intent = new Intent(CreateImmediateOrderActivity.this, AllCouponListActivity.class);
                    // BigDecimal keeps the quote's scale, so a 12.50 price for 2 passengers is
                    // sent as "25.00".
                    BigDecimal total = onePriceResult.multiply(new BigDecimal(userNumber));
                    intent.putExtra("type", airplane + "");
                    intent.putExtra("total", total.toString() + "");
                    intent.putExtra("route_id", route_id);
                    if (mCouponBean != null) {
                        // Passes the coupon already applied, if any, to the list screen.
                        intent.putExtra("couponBean", mCouponBean);
                    }
                    startActivityForResult(intent, tag_couponchoose);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        agreement_keyun.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAgree = isChecked;
            }
        });
        keyunxieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateImmediateOrderActivity.this, ShowAgreementActivity.class);
                intent.putExtra("title","客运协议");
                intent.putExtra("type",1);
                startActivity(intent);
            }
        });
        tvSubmitOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subOrder();
            }
        });
    }

    /**
     * Resets the coupon because it was picked against the old total. For example, a 15.00 price
     * with 3 passengers shows 45.00 and "（15.00 *3）". It also serves as the path that restores the
     * undiscounted price.
     */
    private void initSelect(int no) {
        userNumber = no;
        tvTotalPerson.setText(userNumber + "人");
        tvCoupon.setText("");
        tvCouponTip0.setText("");
        tvCouponTip1.setText("");
        mCouponBean = null;
        tvOrderPrice.setText(onePriceResult.multiply(new BigDecimal(userNumber)).toString());
        tvPricePerson.setText("（" + onePriceResult.toString() + " *" + userNumber + "）");
    }
    private void getOrderInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("able", able);
        map.put("user_id", (String)SpUtils.getInstance().get("user_id",""));
        // For both endpoints the address falls back to the name when the description is empty;
        // subOrder applies the same fallback.
        map.put("start", tuijianStartBean_Start.getName());
        map.put("start_addr", TextUtils.isEmpty(tuijianStartBean_Start.getDesc()) ? tuijianStartBean_Start.getName() : tuijianStartBean_Start.getDesc());
        map.put("start_lat", tuijianStartBean_Start.getLat());
        map.put("start_lon", tuijianStartBean_Start.getLng());
        map.put("end", tuijianStartBean_End.getName());
        map.put("end_addr", TextUtils.isEmpty(tuijianStartBean_End.getDesc()) ? tuijianStartBean_End.getName() : tuijianStartBean_End.getDesc());
        map.put("end_lat", tuijianStartBean_End.getLat());
        map.put("end_lon", tuijianStartBean_End.getLng());
        postData("/shortroute/new_order_info", map, new DialogCallback<ResponseBean<ImmediateOrderDetailBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<ImmediateOrderDetailBean>> response) {
                if (response.body().data != null) {
                    ImmediateOrderDetailBean bean = response.body().data;
                    tvStartAdress.setText(bean.getStart_city());
                    tvEndAdress.setText(bean.getEnd_city());
                    tvStartStation.setText(bean.getStart());
                    tvEndStation.setText(bean.getEnd());
                    tvStartTime.setText(bean.getNow_time());
                    // Adding to the 0.00 constant forces at least two decimals: a price of "12.5"
                    // becomes 12.50. A non-numeric price throws NumberFormatException inside the
                    // callback.
                    onePriceResult = onePrice.add(new BigDecimal(bean.getPrice()));
                    tvOrderPrice.setText(onePriceResult.toString());
                    // If no count has been chosen yet, the label reads "（12.50 *0）" while the
                    // order price shows the per-person amount.
                    tvPricePerson.setText("（" + onePriceResult.toString() + " *" + userNumber + "）");
                }
            }
        });
    }

    private void subOrder(){
        // The checks run in this order and stop at the first failure, so only one toast appears
        // per tap.
        if (!isAgree){
            ToastUtils.showToast("请先阅读并同意《客运协议》！");
            return;
        }
        if (userNumber<=0){
            ToastUtils.showToast("请选择乘坐人数！");
            return;
        }
        if (TextUtils.isEmpty(etPhone.getText().toString())){
            ToastUtils.showToast("请输入联系方式！");
            return;
        }
        // Uses the utilcode library's exact mobile-number pattern, so formats with spaces or a
        // country prefix fail this check.
        if (!RegexUtils.isMobileExact(etPhone.getText().toString())){
            ToastUtils.showToast("请输入正确的手机号！");
            return;
        }
        //提交订单
        HashMap<String, String> map = new HashMap<>();
        map.put("able", able);
        map.put("user_id", (String)SpUtils.getInstance().get("user_id",""));
        map.put("people_num", ""+userNumber);
        map.put("phone", ""+etPhone.getText().toString());
        map.put("start", tuijianStartBean_Start.getName());
        map.put("start_lat", tuijianStartBean_Start.getLat());
        map.put("start_lon", tuijianStartBean_Start.getLng());
        map.put("start_addr", TextUtils.isEmpty(tuijianStartBean_Start.getDesc()) ? tuijianStartBean_Start.getName() : tuijianStartBean_Start.getDesc());
        map.put("end", tuijianStartBean_End.getName());
        map.put("end_lat", tuijianStartBean_End.getLat());
        map.put("end_lon", tuijianStartBean_End.getLng());
        map.put("end_addr",  TextUtils.isEmpty(tuijianStartBean_End.getDesc()) ? tuijianStartBean_End.getName() : tuijianStartBean_End.getDesc());
        // Null when no coupon is applied; the key is still present in the map.
        map.put("coupon_id", mCouponBean != null ? mCouponBean.getUser_coupon_id() : null);
        map.put("user_lat", this.userLatitude);
        map.put("user_lon", this.userLongitude);
        map.put("user_location_name", this.userAdress);
        postData("/shortroute/order_new", map, new DialogCallback<ResponseBean<SubmitOrderResultBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<SubmitOrderResultBean>> response) {
                if (response.body().data != null) {
                    SubmitOrderResultBean bean = response.body().data;
                    // The form is finished after the waiting screen starts, so going back does not
                    // return to a submitted order.
                    user_order_id = bean.getUser_order_id();
                    Intent intent = new Intent(CreateImmediateOrderActivity.this, WaitingForOrderActivity.class);
                    intent.putExtra("user_order_id", user_order_id);
                    intent.putExtra("isSubOrder", true);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data intent leaves the current coupon and prices untouched.
        if (requestCode == tag_couponchoose && data != null) {
            if (data.hasExtra("couponBean")) {
                mCouponBean = (CouponListBean) data.getSerializableExtra("couponBean");
                // For a 12.50 price, 2 passengers and a coupon of "30", last is 25.00 − 30 =
                // −5.00, so the price shows "0.00" and the label shows "（12.50 *2 - 30）". A coupon
                // of "5" gives 20.00 instead.
                BigDecimal couponprice = new BigDecimal(mCouponBean.getMoney());
                tvCoupon.setText(couponprice.toString() + "");
                tvCouponTip0.setText("-");
                tvCouponTip1.setText("¥");
                BigDecimal last = onePriceResult.multiply(new BigDecimal(userNumber)).subtract(couponprice);
                tvPricePerson.setText("（" + onePriceResult.toString() + " *" + userNumber + " - "+ couponprice.toString() + "）");
                if (last.compareTo(BigDecimal.ZERO) <= 0) {
                    tvOrderPrice.setText("0.00");
                } else {
                    tvOrderPrice.setText(last.toString());
                }
            } else {
                // A result without a coupon re-applies the same count, which clears the coupon and
                // restores the undiscounted total.
                initSelect(userNumber);
            }
        }
    }
}
