/*
 * Shows the waiting screen for an immediate order that no driver has accepted yet, with a running
 * count of the seconds since the order was created. A java.util.Timer posts a message each second
 * to the handler, which bumps and shows the count; after five minutes an Rx interval starts
 * polling the order every five seconds and leaves for the closed-order screen once status 9 comes
 * back. onResume, onPause and getOrderInfo share orderCreateTime and second, restarting the count
 * from the creation time each time the screen comes back. Cancelling goes through the dialog, a
 * fresh status check, then a status change to 9; EventBus events for a driver accepting or a
 * cancellation fee close the screen.
 */
package com.bradaria.hjcuser.newversion.immediateOrder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.bean.CancelOrderBean;
import com.bradaria.hjcuser.bean.ImmediateOrderDetailBean;
import com.bradaria.hjcuser.event.CancelImmediateFeeEvent;
import com.bradaria.hjcuser.event.ImmediateOrderEvent;
import com.bradaria.hjcuser.newversion.MainNewActivity;
import com.bradaria.hjcuser.newversion.immediateOrder.dialog.CancelmmediateOrderDialog;
import com.ralrarel.base.BaseActivity;
import com.ralrarel.bean.ResponseBean;
import com.ralrarel.callbck.DialogCallback;
import com.ralrarel.utils.ToastUtils;
import com.lzy.okgo.model.Response;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WaitingForOrderActivity extends BaseActivity {

    TextView tvStartStation;
    TextView tvEndStation;
    TextView tvCountdown;
    LinearLayout llCancelOrder;

    private String user_order_id;
    private boolean isSubOrder;
    private String orderCreateTime;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Counts onResume calls so a just-submitted order takes "now" as its creation time only on the
     * first one.
     */
    private int onResumeNumber = 0;
    private int minute = 0;
    /**
     * Elapsed seconds since orderCreateTime; the handler increments it and onResume recomputes it
     * from the clock.
     */
    private int second = 0;

    /**
     * Polling subscription; it stays null until the five-minute mark, and that null is what keeps
     * the handler from starting a second poll.
     */
    private Disposable subscribe;

    /**
     * Ticks at once and then every 5 seconds; each tick fetches the order on the main thread
     * without a loading dialog, until status 9 or onDestroy disposes it.
     */
    public void startCutDown() {
        subscribe = Observable.interval(0, 5, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                getOrderInfoNoTip();
            }
        });
    }

    /**
     * Created during construction, so it handles messages on the main thread; the timer thread
     * only sends messages here, and all view updates stay on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            second++;
            tvCountdown.setText(formatTime(second));
            // Once second reaches 300, polling starts once; later ticks see subscribe non-null and
            // skip it.
            if (second>=5*60&&subscribe==null){
                startCutDown();
            }
        }
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTitleWithLeftText("等待应答", "返回");
        getParams_2();
        initView();
        initClick();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_waiting_for_order;
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeNumber++;
        //isSubOrder==true代表是提交订单第一次进来待接单，集体操作是创建时间即开始等待时间，当onResume()执行多
        // 次的时候就要解析约车时间的数据跳转。
        if (isSubOrder) {
            // A fresh order has no server time yet, so the local clock at first resume becomes the
            // creation time; later resumes measure from it, e.g. 90 seconds in the background
            // resume the count at 90 rather than at the value before the pause.
            if (onResumeNumber == 1) {
                Date date = new Date();
                SimpleDateFormat simpleDateFormat_3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                orderCreateTime = simpleDateFormat_3.format(date);
                second = 0;
            } else {
                second = getDifferSecond(orderCreateTime).intValue();
            }
            startTimer();
        } else {
            // Before getOrderInfo returns, orderCreateTime is empty and no timer starts; the
            // response starts it instead.
            if (!TextUtils.isEmpty(orderCreateTime)) {
                second = getDifferSecond(orderCreateTime).intValue();
                startTimer();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the count while hidden; onResume recomputes second from the creation time, so no
        // time is lost.
        cancelTimer();
    }

    @Override
    protected void onDestroy() {
        // Stops polling so no response can start another screen after this one is gone.
        if (subscribe != null) {
            subscribe.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void getNetWorkData() {
        getOrderInfo();
    }

    private void getParams_2() {
        Intent intent = getIntent();
        user_order_id = intent.getStringExtra("user_order_id");
        isSubOrder = intent.getBooleanExtra("isSubOrder", false);
    }

    public void initView() {
        tvStartStation = (TextView) findViewById(R.id.tvStartStation);
        tvEndStation = (TextView) findViewById(R.id.tvEndStation);
        tvCountdown = (TextView) findViewById(R.id.tvCountdown);
        llCancelOrder = (LinearLayout) findViewById(R.id.llCancelOrder);
    }

    private void initClick() {
        llCancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelmmediateOrderDialog.Builder(WaitingForOrderActivity.this).setOnSelectLisener(new CancelmmediateOrderDialog.OnCancelOrderListener() {
                    @Override
                    public void onCancel() {
                        getOrderInfoForCancel();
                    }
                }).build().show();
            }
        });

    }

    private void getOrderInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_order_id", user_order_id);
        postData("/shortroute/user_order_info", params, new DialogCallback<ResponseBean<ImmediateOrderDetailBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<ImmediateOrderDetailBean>> response) {
                if (response.body().data != null) {
                    ImmediateOrderDetailBean bean = response.body().data;
                    // Status 9 here opens MainNewActivity; this screen is not finished.
                    if (bean.getStatus() == 9) {
                        Intent intent_1 = new Intent(WaitingForOrderActivity.this, MainNewActivity.class);
                        startActivity(intent_1);
                    } else {
                        tvStartStation.setText(bean.getStart());
                        tvEndStation.setText(bean.getEnd());
                        // Only an existing order takes its start time from the server; a
                        // just-submitted one keeps the local time set in onResume.
                        if (!isSubOrder) {
                            orderCreateTime = bean.getCreate_time();
                            second = getDifferSecond(orderCreateTime).intValue();
                            startTimer();
                        }
                    }
                }
            }
        });
    }

    private void getOrderInfoNoTip() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_order_id", user_order_id);
        // The same request as getOrderInfo, but with no activity handed to the callback, since it
        // repeats in the background.
        postData("/shortroute/user_order_info", params, new DialogCallback<ResponseBean<ImmediateOrderDetailBean>>(null) {
            @Override
            public void onSuccess(Response<ResponseBean<ImmediateOrderDetailBean>> response) {
                if (response.body().data != null) {
                    ImmediateOrderDetailBean bean = response.body().data;
                    if (bean.getStatus() == 9) {
                        // Stops both the poll and the second timer before leaving, so neither
                        // fires for a finished screen.
                        if (subscribe!=null){
                            subscribe.dispose();
                        }
                        cancelTimer();
                        Intent intent_1 = new Intent(WaitingForOrderActivity.this, HasCloseImmediateOrderActivity.class);
                        intent_1.putExtra("user_order_id", user_order_id);
                        startActivity(intent_1);
                        finish();
                    }
                }
            }
        });
    }

    private void getOrderInfoForCancel() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_order_id", user_order_id);
        postData("/shortroute/user_order_info", params, new DialogCallback<ResponseBean<ImmediateOrderDetailBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<ImmediateOrderDetailBean>> response) {
                if (response.body().data != null) {
                    ImmediateOrderDetailBean bean = response.body().data;
                    // The status is re-read before cancelling: 0 is still waiting and may be
                    // cancelled, 1 or 2 means a driver took it and the trip screen opens without
                    // finishing this one, any other value only shows a toast.
                    if (bean.getStatus() == 0) {
                        cancelOrder();
                    } else {
                        if (1 == bean.getStatus() || 2 == bean.getStatus()) {
                            ToastUtils.showToast("已有司机接单，请查看！");
                            Intent intent = new Intent(WaitingForOrderActivity.this, StrokeOfImmediateOrderActivity.class);
                            intent.putExtra("user_order_id", user_order_id);
                            startActivity(intent);
                        } else {
                            ToastUtils.showToast("当前无法取消订单！");
                        }
                    }
                }
            }
        });
    }

    private void cancelOrder() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_order_id", user_order_id);
        // Status 9 is the closed value the other checks in this screen look for.
        params.put("status", "9");
        postData("/shortroute/taxi_order_change", params, new DialogCallback<ResponseBean<CancelOrderBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<CancelOrderBean>> response) {
                if (response.body().data != null) {
                    // Tells other listeners that this order went to status 9 before leaving for
                    // the closed-order screen.
                    EventBus.getDefault().post(new ImmediateOrderEvent(user_order_id,9));
                    Intent intent = new Intent(WaitingForOrderActivity.this, HasCloseImmediateOrderActivity.class);
                    intent.putExtra("user_order_id", user_order_id);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private void startTimer() {
        // The task is rebuilt after cancelTimer nulls it, because a TimerTask that has been
        // scheduled cannot be scheduled again.
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            };
        }
        // The null check stops a second schedule when onResume and getOrderInfo both call this,
        // which would double the tick rate.
        if (this.timer == null) {
            this.timer = new Timer();
            this.timer.schedule(this.timerTask, 0, 1000);
        }
    }

    private void cancelTimer() {
        if (this.timer != null) {
            // A cancelled Timer takes no new tasks, so both references are cleared for startTimer
            // to build new ones.
            this.timer.cancel();
            this.timer = null;
        }
        if (this.timerTask != null) {
            this.timerTask = null;
        }
    }

    /**
     * Hours appear only from 3600 up, e.g. 3725 gives 1 hour, 125 left, so " 01:02:05", while 125
     * gives " 02:05"; the result starts with a space.
     */
    private String formatTime(long time) {
        if (time >= 3600) {
            long hour = time / 3600;
            long temp = time % 3600;
            long minute1 = temp / 60;
            long second1 = temp % 60;
            return String.format(" %02d:%02d:%02d", hour, minute1, second1);
        }
        return String.format(" %02d:%02d", time / 60, time % 60);
    }

    /**
     * 获取当前时间与下单时间的时间差
     */
    public static Long getDifferSecond(String ondertiem) {
        Long sec = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date now = new Date();
            // Now is formatted and parsed with the same pattern so its milliseconds are dropped
            // and the difference is whole seconds, e.g. a gap of 5 min 30 s gives 330000 ms and
            // returns 330. If either parse throws, the exception is printed and null is returned.
            String nowTime = simpleDateFormat.format(now);
            Date d1 = simpleDateFormat.parse(nowTime);
            Date d2 = simpleDateFormat.parse(ondertiem);
            Log.e("现在的时间", nowTime);
            Log.e("下单的时间", ondertiem);
            //毫秒ms
            long diff = d1.getTime() - d2.getTime();
             sec = diff / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sec;
    }

    /**
     * 取消即时下单订单费用的事件，带上订单号作关闭判断。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void PaySuccessEvent(CancelImmediateFeeEvent event) {
        // Only the event tagged with this screen's order id closes it; events for other orders are
        // ignored.
        String extra = "cancelImmediateOrderFee" + user_order_id;
        if (extra.equals(event.getOrderExtraStr())) {
            finish();
        }
    }
    /**
     * 即时下单司机接单，跳转到行程界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImmediateOrderEvent(ImmediateOrderEvent event) {
        // Acts only on action status 1 for this same order id, then opens the trip screen and
        // closes this one.
        if (1 == event.getActionStatus()) {
            if (!TextUtils.isEmpty(event.getUser_order_id()) && event.getUser_order_id().equals(user_order_id)) {
                ToastUtils.showToast("司机已接单!");
                Intent intent = new Intent(this, StrokeOfImmediateOrderActivity.class);
                intent.putExtra("user_order_id", event.getUser_order_id());
                startActivity(intent);
                finish();
            }
        }
    }
}
