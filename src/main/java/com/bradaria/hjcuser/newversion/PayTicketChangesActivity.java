/*
 * Pays for a ticket-change order through WeChat Pay or Alipay and shows a 30-minute countdown.
 * initView reads the amount, order number and order id from the Intent, lets the user choose a
 * method, and on confirm posts user_order_id to the matching server endpoint. The reply goes to
 * the WeChat SDK, or to the Alipay SDK on a worker thread whose result comes back through
 * mHandler. Success arrives as a PaySuccessEvent on EventBus, which toasts and closes the screen;
 * a zero amount posts that event at once. A Timer ticks once a second into handler, which counts
 * the minute and second fields down until onDestroy cancels it and unregisters.
 */
package com.bradaria.hjcuser.newversion;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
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
import com.bradaria.hjcuser.bean.PayWXResultBean;
import com.bradaria.hjcuser.event.PaySuccessEvent;
import com.bradaria.hjcuser.utils.IAlertDialog;
import com.bradaria.hjcuser.utils.PayResult;
import com.ralrarel.base.BaseActivity;
import com.ralrarel.bean.ResponseBean;
import com.ralrarel.callbck.DialogCallback;
import com.ralrarel.utils.ToastUtils;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 改签订单支付
 */
public class PayTicketChangesActivity extends BaseActivity {

    /**
     * 标题栏
     */
    private LinearLayout left_bar, right_bar;
    private ImageView left_img, right_img;
    private TextView left_text, right_text;
    private LinearLayout ll_pay_weixin;
    private ImageView iv_pay_weixin;
    private LinearLayout ll_pay_zhifubao;
    private ImageView iv_pay_zhifubao;
    private Button btn_sure_payorder;
    private TextView tv_count_down, tv_total_money;
    /**
     * The confirm button branches on this value, so WeChat is used unless the Alipay row is
     * tapped.
     */
    private String payType = "1";//1微信 2 支付宝
    /**
     * Amount text from the Intent, shown as is and parsed with BigDecimal, so it must be a
     * non-null decimal string or initView throws.
     */
    private String pay_true;
    private String orderno;

    /**
     * Sent as the only parameter to both payment endpoints.
     */
    private String user_order_id;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_ticket_changes;
    }

    @Override
    protected void getNetWorkData() {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        pay_true = getIntent().getStringExtra("pay_true");
        orderno = getIntent().getStringExtra("orderno");
        user_order_id = getIntent().getStringExtra("user_order_id");
        left_bar = findViewById(R.id.left_bar);
        left_img = findViewById(R.id.left_img);
        left_text = findViewById(R.id.left_text);
        right_bar = findViewById(R.id.right_bar);
        right_img = findViewById(R.id.right_img);
        right_text = findViewById(R.id.right_text);
        setTitle("改签订单支付");
        left_bar.setVisibility(View.VISIBLE);
        left_img.setVisibility(View.GONE);
        left_text.setVisibility(View.VISIBLE);
        left_text.setText("返回");
        left_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_pay_weixin = (LinearLayout) findViewById(R.id.ll_pay_weixin);
        iv_pay_weixin = (ImageView) findViewById(R.id.iv_pay_weixin);
        ll_pay_zhifubao = (LinearLayout) findViewById(R.id.ll_pay_zhifubao);
        iv_pay_zhifubao = (ImageView) findViewById(R.id.iv_pay_zhifubao);
        btn_sure_payorder = (Button) findViewById(R.id.btn_sure_payorder);
        tv_count_down = (TextView) findViewById(R.id.tv_count_down);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        // The guard avoids EventBus's exception on double registration, and registering before the
        // zero-amount check below lets that event reach this activity.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


        ll_pay_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row sets payType and swaps both icons, so only the chosen method shows the
                // selected image.
                payType = "1";
                iv_pay_weixin.setImageResource(R.mipmap.ic_pay_select);
                iv_pay_zhifubao.setImageResource(R.mipmap.ic_pay_normal);
            }
        });
        ll_pay_zhifubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = "2";
                iv_pay_weixin.setImageResource(R.mipmap.ic_pay_normal);
                iv_pay_zhifubao.setImageResource(R.mipmap.ic_pay_select);
            }
        });
        tv_total_money.setText(pay_true);
        btn_sure_payorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any payType other than "1" or "2" makes the button do nothing.
                if ("1".equals(payType)) {
                    getWX();
                } else if ("2".equals(payType)) {
                    getZFB();
                }
            }
        });
        // compareTo ignores scale, so "0.00" counts as zero where equals would not; the MAIN
        // subscriber then runs in this call, toasting and finishing before the timer is set up.
        if (new BigDecimal(pay_true).compareTo(BigDecimal.ZERO) == 0) {
            EventBus.getDefault().post(new PaySuccessEvent());
        }
        /**
         * 30分钟倒计时
         */
        tv_count_down.setText("30:00");
        // TimerTask runs on the Timer's own thread, so it only posts a message and handler changes
        // the TextView on the main thread.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }
        };
        timer = new Timer();
        // No delay and a 1000 ms period, so the first tick comes at once and "30:00" turns to
        // "29:59" right away.
        timer.schedule(timerTask, 0, 1000);
    }

    private void getWX() {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_order_id", user_order_id);
        //pay
        postData("/index/wxpay",map, new DialogCallback<ResponseBean<PayWXResultBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<PayWXResultBean>> response) {
                // data can be null; startWx checks this and shows an error toast.
                PayWXResultBean data = response.body().data;
                startWx(data);
            }
        });
    }
    private void getZFB() {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_order_id", user_order_id);
        //pay
        postData("/index/alipay",map, new DialogCallback<ResponseBean<String>>(PayTicketChangesActivity.this) {
            @Override
            public void onSuccess(Response<ResponseBean<String>> response) {
                // The server's order string is passed unchanged to the Alipay SDK.
                String data = response.body().data;
                startZFB(data);
            }
        });
    }

    //微信支付,唤起微信
    private void startWx(PayWXResultBean bean) {
        // This toast comes before the null and install checks, so it shows on failure too.
        ToastUtils.showLongToast("正在打开微信支付...");
        if (bean == null) {
            ToastUtils.showToast("微信支付信息获取失败");
            return;
        }
        // The app id is stored in the static App.wxId, where other code can read it, before the
        // API object is made with it.
        App.wxId = bean.getAppid();
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, App.wxId);
        //将该app注册到微信
        wxapi.registerApp(bean.getAppid());
        // Without WeChat installed sendReq is never called and no payment starts.
        if (!wxapi.isWXAppInstalled()) {
            ToastUtils.showToast("您手机尚未安装微信，支付失败");
            return;
        }
        PayReq request = new PayReq();
        request.appId = bean.getAppid();
        request.partnerId = bean.getPartnerid();
        request.prepayId = bean.getPrepayid();
        request.nonceStr = bean.getNoncestr();
        request.timeStamp = bean.getTimestamp();
        //固定值
        request.packageValue = "Sign=WXPay";
        request.sign = bean.getSign();
        wxapi.sendReq(request);
    }

    /**
     * 支付宝支付
     *
     * @param zbfPayStr App支付请求参数字符串
     */
    private void startZFB(final String zbfPayStr) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, so it runs on a new thread; true asks
                // the SDK to show its loading UI.
                PayTask alipay = new PayTask(PayTicketChangesActivity.this);
                Map<String, String> result = alipay.payV2(zbfPayStr, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result map goes back to the main thread through mHandler, tagged with
                // SDK_PAY_FLAG so the handler knows what it is.
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Message code that marks Alipay results for mHandler.
     */
    private int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == SDK_PAY_FLAG) {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // The subscriber below toasts and finishes the activity.
                    EventBus.getDefault().post(new PaySuccessEvent());
                    //支付成功
                } else {
                    //支付失败
                    IAlertDialog dialog = new IAlertDialog(PayTicketChangesActivity.this, IAlertDialog.LayoutStyle.THEME_WHITE_TITLE_SINGLEBUTTON, Gravity.CENTER);
                    dialog.setMessage("支付失败");
                    dialog.setPositiveMsg("确定");
                    dialog.setPositiveOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        }
    };
    /**
     * Countdown state read and changed by handler on the main thread; it starts at 30:00 to match
     * the initial text.
     */
    private int minute = 30;
    private int second = 0;
    private Timer timer;
    private TimerTask timerTask;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Trace: at 30:00 second is 0, so the else branch makes it 29:59; at 10:00 it gives
            // "09:59"; at 00:00 it shows the end text and stops the timer.
            if (minute == 0) {
                if (second == 0) {
                    tv_count_down.setText("结束");
                    // Cancelling and nulling the timer stops further ticks and lets onDestroy skip
                    // the cancel.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (timerTask != null) {
                        timerTask = null;
                    }
                } else {
                    second--;
                    // minute is 0 here, so "0" + minute gives "00" and only second needs padding.
                    if (second >= 10) {
                        tv_count_down.setText("0" + minute + ":" + second);
                    } else {
                        tv_count_down.setText("0" + minute + ":0" + second);
                    }
                }
            } else {
                if (second == 0) {
                    // After a borrow second is 59, so only minute needs a leading zero.
                    second = 59;
                    minute--;
                    if (minute >= 10) {
                        tv_count_down.setText(minute + ":" + second);
                    } else {
                        tv_count_down.setText("0" + minute + ":" + second);
                    }
                } else {
                    // Four cases pad minute and second separately, e.g. minute 5 and second 7
                    // shows "05:07".
                    second--;
                    if (second >= 10) {
                        if (minute >= 10) {
                            tv_count_down.setText(minute + ":" + second);
                        } else {
                            tv_count_down.setText("0" + minute + ":" + second);
                        }
                    } else {
                        if (minute >= 10) {
                            tv_count_down.setText(minute + ":0" + second);
                        } else {
                            tv_count_down.setText("0" + minute + ":0" + second);
                        }
                    }
                }
            }
        }
    };

    /**
     * MAIN mode runs this on the UI thread so it can finish the activity; the method has the
     * event's type name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void PaySuccessEvent(PaySuccessEvent event) {
        //支付完成
        ToastUtils.showToast("支付完成");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to, or keeping a reference to, the
        // destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Cancelling stops the background thread from posting more ticks to handler after the
        // screen is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask = null;
        }
        minute = -1;
        second = -1;
    }
}
