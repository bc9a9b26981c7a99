/*
 * Shows the cancellation screen for one immediate order, named by the "user_order_id" extra: it
 * loads the order's start, end and cancel-rule text and, once the user confirms in a dialog, posts
 * a status change of 9. After a successful change it broadcasts an ImmediateOrderEvent. It then
 * either opens PayCancelFeeActivity when the returned charge is above zero or posts a
 * CancelImmediateFeeEvent itself. The screen finishes when a CancelImmediateFeeEvent tagged with
 * this order's id arrives, including the one it posts on the no-fee path.
 */
package com.bradaria.hjcuser.newversion.immediateOrder;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.bean.CancelOrderBean;
import com.bradaria.hjcuser.bean.ImmediateOrderDetailBean;
import com.bradaria.hjcuser.event.CancelImmediateFeeEvent;
import com.bradaria.hjcuser.event.ImmediateOrderEvent;
import com.bradaria.hjcuser.newversion.immediateOrder.dialog.CancelmmediateOrderDialog;
import com.ralrarel.base.BaseActivity;
import com.ralrarel.bean.ResponseBean;
import com.ralrarel.callbck.DialogCallback;
import com.ralrarel.utils.ToastUtils;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 临时取消订单页面
 */
public class CloseImmediateOrderActivity extends BaseActivity {
    TextView tvStartStation;
    TextView tvEndStation;
    TextView tvCancelRules;
    Button btnNotCancel;
    Button btnSureCancel;
    /**
     * Read once from the launching intent. It is sent with both requests and builds the event tag;
     * it stays null if the extra is missing.
     */
    private String user_order_id;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTitleWithLeftText("取消订单", "返回");
        // Must run before getOrderInfo or cancelOrder, since both put user_order_id into their
        // request maps.
        getParams_2();
        // Binds the views; it has to come before the listeners below, which would otherwise be
        // attached to null buttons.
        initView();
        btnNotCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnSureCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel request is sent only from the dialog's onCancel callback, so tapping
                // the confirm button alone changes nothing on the server.
                CancelmmediateOrderDialog.Builder(CloseImmediateOrderActivity.this)
                        .setOnSelectLisener(new CancelmmediateOrderDialog.OnCancelOrderListener() {
                            @Override
                            public void onCancel() {
                                cancelOrder();
                            }
                        }).build().show();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_close_immediate_order2;
    }

    @Override
    protected void getNetWorkData() {
        getOrderInfo();
    }

    private void getParams_2() {
        Intent intent = getIntent();
        user_order_id = intent.getStringExtra("user_order_id");
    }

    private void initView() {
        tvStartStation = findViewById(R.id.tvStartStation);
        tvEndStation = findViewById(R.id.tvEndStation);
        tvCancelRules = findViewById(R.id.tvCancelRules);
        btnNotCancel = findViewById(R.id.btnNotCancel);
        btnSureCancel = findViewById(R.id.btnSureCancel);
    }
    private void getOrderInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_order_id", user_order_id);
        postData("/shortroute/user_order_info", map, new DialogCallback<ResponseBean<ImmediateOrderDetailBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<ImmediateOrderDetailBean>> response) {
                // When data is null the three text views keep their layout defaults.
                if (response.body().data != null) {
                    ImmediateOrderDetailBean bean = response.body().data;
                    tvStartStation.setText(bean.getStart());
                    tvEndStation.setText(bean.getEnd());
                    tvCancelRules.setText(bean.getCancel_rule_txt());
                }
            }
        });
    }

    private void cancelOrder() {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_order_id", user_order_id);
        // Status 9 is the cancelled state; the same 9 goes into the ImmediateOrderEvent posted on
        // success.
        map.put("status", "9");
        postData("/shortroute/taxi_order_change", map, new DialogCallback<ResponseBean<CancelOrderBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<CancelOrderBean>> response) {
                // A null payload ends the callback silently: no event is posted and no toast is
                // shown.
                if (response.body().data != null) {
                    //通知即时订单已取消
                    EventBus.getDefault()
                            .post(new ImmediateOrderEvent(user_order_id, 9));
                    //判断是否有取消费用
                    if (!TextUtils.isEmpty(response.body().data.getCharge())) {
                        try {
                            // A non-numeric charge throws NumberFormatException, which the catch
                            // turns into the error toast. For example "5.00" parses to 5.0 and
                            // opens the payment screen, while "0" goes to the else branch.
                            Double cancleMoney = Double.valueOf(Double.parseDouble(response.body().data.getCharge()));
                            if (cancleMoney > 0) {
                                //有取消费用,进入支付取消费用页面
                                Intent intent = new Intent(CloseImmediateOrderActivity.this, PayCancelFeeActivity.class);
                                intent.putExtra("user_order_id", user_order_id);
                                // Forwards the charge string as received, not the parsed Double.
                                intent.putExtra("cancleMoney", response.body().data.getCharge());
                                startActivity(intent);
                            }else {
                                //无取消费用,发送取消费用事件
                                CancelImmediateFeeEvent event = new CancelImmediateFeeEvent();
                                // Builds the tag that PaySuccessEvent compares against, so this
                                // post makes this same screen finish.
                                event.setOrderExtraStr("cancelImmediateOrderFee" + user_order_id);
                                EventBus.getDefault().post(event);
                            }
                        }catch (Exception e){
                            ToastUtils.showToast("取消订单错误！");
                        }
                    } else {
                        ToastUtils.showToast("取消订单错误！");
                    }
                }
            }
        });
    }
    /**
     * Runs on the main thread. The tag comparison ignores fee events for other orders, so only the
     * event for this user_order_id closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void PaySuccessEvent(CancelImmediateFeeEvent event) {
        if (("cancelImmediateOrderFee" + user_order_id).equals(event.getOrderExtraStr())) {
            finish();
        }
    }
}
