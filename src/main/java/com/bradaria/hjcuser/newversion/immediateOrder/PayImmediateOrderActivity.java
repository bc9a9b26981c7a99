/*
 * Lets the user pay an immediate order by WeChat Pay or Alipay and, once paid, opens the order
 * list on its immediate-order tab. It reads the order id and total from the launching intent, and
 * payTyppe decides which request is posted to /shortroute/pay. The WeChat path fills a PayReq from
 * the reply and sends it to the WeChat app, tagging extData with "payImmediateOrder" plus the
 * order id. The Alipay path runs PayTask on a worker thread and returns through mHandler, which
 * posts a PayImmediateOrderEvent with the same tag on success. Two subscribers lead to the same
 * list screen: one checks the order tag, the other reacts to any PaySuccessEvent.
 */
package com.bradaria.hjcuser.newversion.immediateOrder;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bradaria.hjcuser.App;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.activity.MyOrderListActivity;
import com.bradaria.hjcuser.bean.PayWXResultBean;
import com.bradaria.hjcuser.event.PayImmediateOrderEvent;
import com.bradaria.hjcuser.event.PaySuccessEvent;
import com.bradaria.hjcuser.utils.IAlertDialog;
import com.bradaria.hjcuser.utils.PayResult;
import com.ralrarel.base.BaseActivity;
import com.ralrarel.bean.ResponseBean;
import com.ralrarel.callbck.DialogCallback;
import com.ralrarel.utils.SpUtils;
import com.ralrarel.utils.ToastUtils;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayImmediateOrderActivity extends BaseActivity {

    TextView tvTotalMoney;
    LinearLayout llPayWeixin;
    ImageView ivPayWeixin;
    LinearLayout llPayZhifubao;
    ImageView ivPayZhifubao;
    Button btnSurePayMoyey;

    /**
     * Both come from intent extras in getParams_2 and are null if the extra is missing.
     */
    private String user_order_id,totalMoney;
    /**
     * Only "1" (WeChat) and "0" (Alipay) are assigned, and the confirm button branches on exactly
     * these two values.
     */
    private String payTyppe = "1";//默认是微信支付
    private PayWXResultBean wxPayBean;
    private String zbfPayStr;

    /**
     * Has to equal the case 1 label below, or Alipay results reach the default branch and are
     * lost.
     */
    private int SDK_PAY_FLAG = 1;
    /**
     * Created on the main thread with the activity, so it runs on the main looper and may show
     * dialogs; the Alipay thread delivers its result map here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Tag format shared with extData and with the first subscriber; order id
                        // "55" gives "payImmediateOrder55".
                        PayImmediateOrderEvent payImmediateOrderEvent = new PayImmediateOrderEvent();
                        payImmediateOrderEvent.setOrderExtraStr("payImmediateOrder"+user_order_id);
                        EventBus.getDefault().post(payImmediateOrderEvent);
                    } else {
                        // Any non-success status, including a cancelled payment, shows the failure
                        // dialog and keeps this screen so the user can pay again.
                        IAlertDialog iAlertDialog = new IAlertDialog(PayImmediateOrderActivity.this,
                                IAlertDialog.LayoutStyle.THEME_WHITE_TITLE_SINGLEBUTTON,
                                Gravity.CENTER);
                        iAlertDialog.setMessage("支付失败");
                        iAlertDialog.setPositiveMsg("确定");
                        iAlertDialog.setPositiveOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        iAlertDialog.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_immediate_order;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // getParams_2 must precede setText(totalMoney), and initView must precede initClick, whose
        // listeners need the views found there.
        setTitleWithLeftText("订单支付","返回");
        getParams_2();
        initView();
        initClick();

        tvTotalMoney.setText(totalMoney);
    }

    /**
     * No data is loaded on entry; requests start only from the confirm button.
     */
    @Override
    protected void getNetWorkData() {

    }

    private void getParams_2() {
        Intent intent = getIntent();
        user_order_id = intent.getStringExtra("user_order_id");
        totalMoney = intent.getStringExtra("totalMoney");
    }


    private void initView(){
        tvTotalMoney = (TextView) findViewById(R.id.tvTotalMoney);
        llPayWeixin = (LinearLayout) findViewById(R.id.llPayWeixin);
        ivPayWeixin = (ImageView) findViewById(R.id.ivPayWeixin);
        llPayZhifubao = (LinearLayout) findViewById(R.id.llPayZhifubao);
        ivPayZhifubao = (ImageView) findViewById(R.id.ivPayZhifubao);
        btnSurePayMoyey = (Button) findViewById(R.id.btnSurePayMoyey);
    }

    private void initClick(){
        //选择微信支付
        llPayWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped row sets payTyppe and swaps the icons, keeping the selection marker
                // in step with what will be sent.
                payTyppe = "1";
                ivPayWeixin.setImageResource(R.mipmap.ic_pay_select);
                ivPayZhifubao.setImageResource(R.mipmap.ic_pay_normal);
            }
        });
        //选择支付宝支付
        llPayZhifubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payTyppe = "0";
                ivPayZhifubao.setImageResource(R.mipmap.ic_pay_select);
                ivPayWeixin.setImageResource(R.mipmap.ic_pay_normal);
            }
        });
        //确认支付
        btnSurePayMoyey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //0：支付宝 1：微信
                if ("1".equals(payTyppe)) {
                    //微信支付
                    getWeiXinPayInfo();
                } else if ("0".equals(payTyppe)) {
                    //支付宝支付
                    getZhifubaoPayInfo();
                }
            }
        });
    }

    /**
     * 获取调起微信支付所需要的参数
     */
    private void getWeiXinPayInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_order_id", user_order_id);
        params.put("pay_type", payTyppe);//支付方式 0 支付宝 1 微信
        // A missing stored user id is sent as "".
        params.put("user_id", (String) SpUtils.getInstance().get("user_id", ""));
        // The reply is parsed as WeChat payment fields, and a null data field stops here without
        // starting the payment.
        postData("/shortroute/pay", params, new DialogCallback<ResponseBean<PayWXResultBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<PayWXResultBean>> response) {
                if (response.body().data != null) {
                    wxPayBean = response.body().data;
                    startWeiXinPay();
                }
            }
        });
    }

    /**
     * 获取支付宝支付信息
     */
    private void getZhifubaoPayInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_order_id", user_order_id);
        params.put("pay_type", payTyppe);//支付方式 0 支付宝 1 微信
        params.put("user_id", (String) SpUtils.getInstance().get("user_id", ""));
        // Same endpoint as the WeChat path; with pay_type "0" the data is the Alipay order string.
        postData("/shortroute/pay", params, new DialogCallback<ResponseBean<String>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<String>> response) {
                if (response.body().data != null) {
                    zbfPayStr = response.body().data;
                    startZhifubaoPay(zbfPayStr);
                }
            }
        });
    }

    /**
     * 开启微信支付
     * description: 用于微信支付
     */
    private void startWeiXinPay() {
        // Shown before the null check, so a missing bean also shows the failure toast.
        ToastUtils.showLongToast("正在打开微信支付...");
        if (wxPayBean == null) {
            ToastUtils.showToast("微信支付信息获取失败");
            return;
        }
        // Stores the reply's app id in the shared App.wxId before creating and registering the API
        // with it.
        App.wxId = wxPayBean.getAppid();
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(PayImmediateOrderActivity.this, App.wxId);
        iwxapi.registerApp(wxPayBean.getAppid());
        //判断手机是否安装微信
        if (iwxapi.isWXAppInstalled()) {
            final PayReq req = new PayReq();
            //应用ID
            req.appId = wxPayBean.getAppid();
            //商户号
            req.partnerId = wxPayBean.getPartnerid();
            //预支付交易会话ID
            req.prepayId = wxPayBean.getPrepayid();
            //随机字符串
            req.nonceStr = wxPayBean.getNoncestr();
            //时间戳
            req.timeStamp = wxPayBean.getTimestamp();
            //扩展字段
            req.packageValue = "Sign=WXPay";
            //签名
            req.sign = wxPayBean.getSign();
            // Tags the request with this order, matching the string the first subscriber compares.
            req.extData = "payImmediateOrder"+user_order_id;
            iwxapi.sendReq(req);
        } else {
            ToastUtils.showToast("您手机尚未安装微信，支付失败");
        }
    }

    /**
     * 开启支付宝支付
     * description: 调用支付宝sdk，开启支付宝
     *
     * @param mPayInfo 支付所需要的服务器生产的字符串
     */
    private void startZhifubaoPay(final String mPayInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayImmediateOrderActivity.this);
                // payV2 blocks until the Alipay flow ends, so it is called from the worker thread
                // started below.
                Map<String, String> result = alipay.payV2(mPayInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // Each confirmed Alipay attempt starts a new thread.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 从这里接收消息
     * @param payImmediateOrderEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void PaySuccessEvent(PayImmediateOrderEvent payImmediateOrderEvent) {
        // Only the event carrying this order's tag continues; events for other orders are ignored.
        if (("payImmediateOrder"+user_order_id).equals(payImmediateOrderEvent.getOrderExtraStr())) {
            Intent intent = new Intent();
            intent.setClass(PayImmediateOrderActivity.this, MyOrderListActivity.class);
            // The list screen gets isImmediateOrder true and index 1, and finish() removes the
            // payment page from the back stack.
            intent.putExtra("isImmediateOrder", true);
            intent.putExtra("index", 1);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 从这里接收消息
     * @param paySuccessEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void PaySuccessEvent(PaySuccessEvent paySuccessEvent) {
        // Unlike the tagged handler, this one checks nothing in the event, so any PaySuccessEvent
        // opens the same list view and closes this screen.
        Intent intent = new Intent();
        intent.setClass(PayImmediateOrderActivity.this, MyOrderListActivity.class);
        intent.putExtra("isImmediateOrder", true);
        intent.putExtra("index", 1);
        startActivity(intent);
        finish();
    }


}
