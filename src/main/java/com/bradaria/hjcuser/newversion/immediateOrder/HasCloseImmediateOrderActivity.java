/*
 * Shows the summary of a closed immediate order: its start and end stations and its creation time,
 * reformatted. It also offers the cancellation rules, a customer-service call and a way back to
 * the main screen. The order id comes from the launching Intent and keys one order-info request.
 * That request fills the views and stores the rule text and service phone, which the click
 * handlers read later. Until the request succeeds, those handlers either do nothing or show a
 * toast.
 */
package com.bradaria.hjcuser.newversion.immediateOrder;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.bean.ImmediateOrderDetailBean;
import com.bradaria.hjcuser.newversion.MainNewActivity;
import com.bradaria.hjcuser.newversion.immediateOrder.dialog.CancelOrderRulesDialog;
import com.bradaria.hjcuser.utils.IAlertDialog;
import com.ralrarel.base.BaseActivity;
import com.ralrarel.bean.ResponseBean;
import com.ralrarel.callbck.DialogCallback;
import com.ralrarel.utils.ToastUtils;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HasCloseImmediateOrderActivity extends BaseActivity {
    TextView tvCloseTime;
    TextView tvStartStation;
    TextView tvEndStation;
    LinearLayout llCancelOrderRules;
    LinearLayout llNeedHelp;
    LinearLayout llBackToHome;

    /**
     * Both are set only by a successful order-info response and stay null before that; the click
     * handlers check them with TextUtils.isEmpty.
     */
    String cancel_rule_txt;
    String kefu_phone;


    /**
     * Read from the "user_order_id" Intent extra; it is the only parameter of the order-info
     * request.
     */
    private String user_order_id;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_close_immediate_order;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTitleWithLeftText("订单关闭", "返回");

        getParams_2();

        initView();

        initClick();
    }

    @Override
    protected void getNetWorkData() {
        getOrderInfo();
    }

    private void getParams_2() {
        user_order_id = getIntent().getStringExtra("user_order_id");
    }

    private void initView() {
        tvCloseTime = findViewById(R.id.tvCloseTime);
        tvStartStation = findViewById(R.id.tvStartStation);
        tvEndStation = findViewById(R.id.tvEndStation);
        llCancelOrderRules = findViewById(R.id.llCancelOrderRules);
        llNeedHelp = findViewById(R.id.llNeedHelp);
        llBackToHome = findViewById(R.id.llBackToHome);
    }

    private void initClick() {
        llCancelOrderRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the rules have loaded, a tap does nothing and shows no message.
                if (TextUtils.isEmpty(cancel_rule_txt)) {
                    return;
                }
                final CancelOrderRulesDialog dialog = CancelOrderRulesDialog.Builder(HasCloseImmediateOrderActivity.this).setContentString(cancel_rule_txt).build();

                // The dialog's own onDiss is hooked to the dismiss event so it runs however the
                // dialog gets closed.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog_) {
                        dialog.onDiss();
                    }
                });
                dialog.show();
            }
        });

        llNeedHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the rules row, a missing service phone is reported to the user with a
                // toast.
                if (TextUtils.isEmpty(kefu_phone)) {
                    ToastUtils.showToast("未获取到客服信息，请您稍后再试！");
                    return;
                }
                callService(kefu_phone);
            }
        });

        llBackToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the main screen as a new activity; this screen is not finished here.
                Intent intent = new Intent(HasCloseImmediateOrderActivity.this, MainNewActivity.class);
                startActivity(intent);
            }
        });
    }

    private void getOrderInfo() {
        final HashMap<String, String> map = new HashMap<>();
        map.put("user_order_id", user_order_id);
        postData("/shortroute/user_order_info", map, new DialogCallback<ResponseBean<ImmediateOrderDetailBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<ImmediateOrderDetailBean>> response) {
                // A response without data leaves the views blank and both stored values null.
                if (response.body().data != null) {
                    ImmediateOrderDetailBean orderDetailBean = response.body().data;
                    tvStartStation.setText(orderDetailBean.getStart());
                    tvEndStation.setText(orderDetailBean.getEnd());

                    formTime(orderDetailBean.getCreate_time());

                    cancel_rule_txt = orderDetailBean.getCancel_rule_txt();
                    kefu_phone = orderDetailBean.getKefu_phone();
                }
            }
        });
    }

    private void callService(final String servicePhone) {
        final IAlertDialog dialog = new IAlertDialog(this, IAlertDialog.LayoutStyle.THEME_WHITE_TITLE, Gravity.CENTER);
        dialog.setTitle("拨打电话？");
        dialog.setMessage("确定拨打客服电话？");
        dialog.setPositiveMsg("确定");
        dialog.setPositiveOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface _dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + servicePhone));
                startActivity(intent);
            }
        });
        dialog.setNegativeOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface _dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Converts a timestamp in the "yyyy-MM-dd HH:mm:ss" form into month and day with Chinese
     * markers plus hour and minute, dropping the year and the seconds.
     */
    private void formTime(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = format.parse(date);
            SimpleDateFormat f = new SimpleDateFormat("MM月dd日 HH:mm");
            date = f.format(d);

            tvCloseTime.setText(date);
        } catch (Exception e) {
            tvCloseTime.setText(date);
        }
    }
}
