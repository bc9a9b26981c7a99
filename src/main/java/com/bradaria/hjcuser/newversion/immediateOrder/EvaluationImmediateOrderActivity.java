/*
 * Shows an immediate order's driver, plate, fare and any earlier review, and lets the rider rate
 * the driver and write a review for that order. The order id comes from the launching Intent and
 * is the key for both the order-info request and the review submission. The order-info response
 * fills the views and decides from the order status whether the review can still be edited. The
 * rating bar writes into myScore, which is read only when the review is submitted. Call buttons
 * open the dialer after a confirmation dialog.
 */
package com.bradaria.hjcuser.newversion.immediateOrder;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.bean.AResultBean;
import com.bradaria.hjcuser.bean.ImmediateOrderDetailBean;
import com.bradaria.hjcuser.event.SubmitImmediateEvaluateEvent;
import com.bradaria.hjcuser.utils.IAlertDialog;
import com.ralrarel.base.BaseActivity;
import com.ralrarel.bean.ResponseBean;
import com.ralrarel.callbck.DialogCallback;
import com.ralrarel.utils.ToastUtils;
import com.ralrarel.view.CustomRatingBar;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class EvaluationImmediateOrderActivity extends BaseActivity {
    TextView tvNumberPlate;
    TextView tvDriverName;
    CustomRatingBar ratingBar;
    ImageView ivDriverHeaderImage;
    LinearLayout llCallPolice;
    LinearLayout llCallDriver;
    LinearLayout llCancelOrder;
    TextView tvPayAmount;
    EditText etEvaluation;
    TextView tvCurrentNumber;
    Button btnSubEvaluation;


    /**
     * Read from the "user_order_id" Intent extra and sent with both the order-info request and the
     * review submission.
     */
    private String user_order_id;
    /**
     * Filled only when the order-info request succeeds; until then the call-driver dialog has no
     * number from the server.
     */
    private String driverPhone;
    /**
     * Starts at the full five stars, so submitting without touching the rating bar sends a grade
     * of 5.
     */
    private float myScore = 5;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_evaluation_immediate_order;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTitleWithLeftText("评价", "返回");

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
        tvNumberPlate = findViewById(R.id.tvNumberPlate);
        tvDriverName = findViewById(R.id.tvDriverName);
        ratingBar = findViewById(R.id.ratingBar);
        ivDriverHeaderImage = findViewById(R.id.ivDriverHeaderImage);

        llCallPolice = findViewById(R.id.llCallPolice);
        llCallDriver = findViewById(R.id.llCallDriver);
        llCancelOrder = findViewById(R.id.llCancelOrder);
        tvPayAmount = findViewById(R.id.tvPayAmount);

        etEvaluation = findViewById(R.id.etEvaluation);
        tvCurrentNumber = findViewById(R.id.tvCurrentNumber);

        btnSubEvaluation = findViewById(R.id.btnSubEvaluation);
        // Keeps the rider's chosen rating in myScore so evaluate_submit can send it without
        // reading the widget.
        ratingBar.setOnRatingChangeListener(new CustomRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                myScore = RatingCount;
            }
        });
    }

    private void initClick() {
        llCallPolice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPoliceConfig();
            }
        });

        llCallDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The driver name is read from the TextView at click time, so it shows whatever
                // getOrderInfo last set.
                callDriver(tvDriverName.getText().toString(), driverPhone);
            }
        });

        etEvaluation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Shows the review's character count: typing "ok" displays 2, and clearing the box
            // displays 0. Text set by getOrderInfo also fires this watcher, so a prefilled review
            // updates the counter too.
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    tvCurrentNumber.setText(s.toString().length() + "");
                } else {
                    tvCurrentNumber.setText("0");
                }
            }
        });

        btnSubEvaluation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evaluate_submit();
            }
        });
    }

    // 评论
    private void evaluate_submit() {
        // An empty review is rejected with a toast and nothing is sent; the rating alone is not
        // enough.
        if (TextUtils.isEmpty(etEvaluation.getText().toString())) {
            ToastUtils.showToast("请填写您的评价！");
            return;
        }
        final HashMap<String, String> map = new HashMap<>();
        map.put("user_order_id", user_order_id);
        map.put("content", etEvaluation.getText().toString());
        // The float is turned into text by concatenation, so a rating of 5 goes out as "5.0" and
        // 3.5 as "3.5".
        map.put("grade", myScore + "");
        postData("/shortroute/evaluate_submit", map, new DialogCallback<ResponseBean<Object>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ToastUtils.showToast("评价成功！");

                // Tells any EventBus subscribers that a review was submitted before this screen
                // closes.
                EventBus.getDefault().post(new SubmitImmediateEvaluateEvent());

                finish();
            }
        });
    }

    private void getOrderInfo() {
        final HashMap<String, String> map = new HashMap<>();
        map.put("user_order_id", user_order_id);
        postData("/shortroute/user_order_info", map, new DialogCallback<ResponseBean<ImmediateOrderDetailBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<ImmediateOrderDetailBean>> response) {
                // A response without data leaves every view unchanged.
                if (response.body().data != null) {
                    ImmediateOrderDetailBean orderDetailBean = response.body().data;

                    tvNumberPlate.setText(orderDetailBean.getChepai());
                    tvDriverName.setText(orderDetailBean.getDriver_name());
                    // Scores above 5 are capped to fit the five-star bar: a driver score of 7
                    // shows as 5 stars, while lower values pass through unchanged.
                    ratingBar.setStar(orderDetailBean.getDriver_score() > 5 ? 5 : orderDetailBean.getDriver_score());
                    driverPhone = orderDetailBean.getDriver_phone();

                    Glide.with(EvaluationImmediateOrderActivity.this).load(orderDetailBean.getDriver_head()).apply(new RequestOptions().circleCrop().centerCrop()).into(ivDriverHeaderImage);

                    tvPayAmount.setText(orderDetailBean.getPay_true());

                    // Shows any review already stored for the order, so a reviewed order opens
                    // with its text in place.
                    etEvaluation.setText(orderDetailBean.getPingjia());

                    // Status 4 leaves the review editable with the submit button shown. Status 5
                    // locks the text and hides the button. Any other status leaves both widgets as
                    // the layout defined them.
                    if (orderDetailBean.getStatus() == 4) {
                        etEvaluation.setEnabled(true);
                        btnSubEvaluation.setVisibility(View.VISIBLE);
                    } else if (orderDetailBean.getStatus() == 5) {
                        etEvaluation.setEnabled(false);
                        btnSubEvaluation.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public void callPoliceConfig() {
        final IAlertDialog iAlertDialog = new IAlertDialog(this, IAlertDialog.LayoutStyle.THEME_WHITE_TITLE, Gravity.CENTER);
        iAlertDialog.setPositiveMsg("确定拨打110");
        iAlertDialog.setMessage("添加紧急联系人后,拨打110同时发送信息给已添加紧急联系人");
        // Confirming first fires the alarm request and then opens the dialer prefilled with 110 at
        // once, without waiting for the request to finish. ACTION_DIAL only fills in the number;
        // the user still has to place the call.
        iAlertDialog.setPositiveOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callPoliceNet();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "110"));
                startActivity(intent);
            }
        });
        iAlertDialog.show();
    }

    /**
     * Posts an empty parameter map and ignores the response body; its only effect is the
     * server-side request itself.
     */
    private void callPoliceNet() {
        HashMap<String, String> map = new HashMap<String, String>();
        postData("/index/baojing", map, new DialogCallback<ResponseBean<AResultBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<AResultBean>> response) {
            }
        });
    }


    private void callDriver(String driverName, final String phone) {
        final IAlertDialog dialog = new IAlertDialog(this, IAlertDialog.LayoutStyle.THEME_WHITE_TITLE, Gravity.CENTER);
        dialog.setTitle("拨打电话？");
        dialog.setMessage("确定给司机【" + driverName + "】拨打电话？");
        dialog.setPositiveMsg("确定");
        dialog.setPositiveOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface _dialog, int which) {
                // Dials whatever number was passed in at the time the dialog was built.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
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


}
