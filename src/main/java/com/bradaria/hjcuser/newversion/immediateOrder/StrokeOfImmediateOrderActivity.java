/*
 * Shows the pickup stage of an immediate order: a map, the driver's card and a live distance and
 * time to pickup. getOrderInfo loads the order and, from its status, sets the texts and either
 * starts polling or leaves the screen. A Timer thread counts ticks and, every tenth tick, posts to
 * a main-thread Handler. The Handler then fetches the driver's position and routes between driver
 * and pickup point (status 1), or routes the user's own position to the pickup point (status 2).
 * routeSearchListener writes each route result into the top card, and EventBus handlers reload the
 * order or close the screen.
 */
package com.bradaria.hjcuser.newversion.immediateOrder;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DriveRouteResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.bean.AResultBean;
import com.bradaria.hjcuser.bean.DriverPositionBean;
import com.bradaria.hjcuser.bean.ImmediateOrderDetailBean;
import com.bradaria.hjcuser.event.CancelImmediateFeeEvent;
import com.bradaria.hjcuser.event.ImmediateOrderEvent;
import com.bradaria.hjcuser.event.PayImmediateOrderEvent;
import com.bradaria.hjcuser.event.PaySuccessEvent;
import com.bradaria.hjcuser.event.RouteLocationEvent;
import com.bradaria.hjcuser.newversion.immediateOrder.utils.GMapControler;
import com.bradaria.hjcuser.utils.IAlertDialog;
import com.ralrarel.base.BaseActivity;
import com.ralrarel.bean.ResponseBean;
import com.ralrarel.callbck.DialogCallback;
import com.ralrarel.callbck.JsonCallback;
import com.ralrarel.utils.ToastUtils;
import com.ralrarel.view.CustomRatingBar;
import com.ralrarel.view.MaskViewGroup;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Map lifecycle calls and the delayed route requests all go through mapControler, which is created
 * in initBaiduMap and set to null in onDestroy. The network callbacks check it for null because
 * they can arrive after onDestroy.
 */
public class StrokeOfImmediateOrderActivity extends BaseActivity {

    ImageView ivDriverHeaderImage;
    TextView tvTagTopLeft, tvValueTopLeft, tvTagTopRight, tvValueTopRight, tvDriverLocation, tvPickUpLocation, tvNumberPlate, tvDriverName;
    LinearLayout llMyLocation, llCallPolice, llCallDriver, llCancelOrder;
    MaskViewGroup cardViewTop, cardViewBottom;
    View viewCenter;
    CustomRatingBar ratingBar;
    MapView mapView;
    private String user_order_id;
    private GMapControler mapControler;
    private int currentOrderStatus;//1等待接驾 2司机到达
    private String driverPhone;

    private int second = 0;//计时器执行的时间
    /**
     * Built with the no-argument constructor while the activity is being created, so it is bound
     * to the main thread's Looper. TimerTask ticks arrive on the Timer thread and are handed over
     * here, so all network and map calls start on the UI thread. Any other status leaves the
     * message unused.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (currentOrderStatus == 1) {
                upgrade_driver_position();
            } else if (currentOrderStatus == 2) {
                buildUserPath();
            }
        }
    };
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Read in onResume to decide whether to restart polling after the screen comes back to the
     * foreground.
     */
    private boolean shouldTimer = false;//标记是否在获取司机位置

    /**
     * The route results only change the top card. onError leaves the card as it was, so the last
     * known distance and time stay on screen when a search fails.
     */
    private GMapControler.OnRouteSearchResultListener routeSearchListener = new GMapControler.OnRouteSearchResultListener() {
        @Override
        public void onSuccess(DriveRouteResult driveRouteResult, String driveDistance, String driveRemainTime) {
            // Both branches write the same labels, so the same two text views show either
            // driver-to-pickup or user-to-pickup figures. A result that arrives while the status
            // is anything other than 1 or 2 is ignored.
            if (1 == currentOrderStatus) {//司机接单后的行程
                tvTagTopLeft.setText("司机距您");
                tvValueTopLeft.setText(driveDistance);
                tvTagTopRight.setText("预计还需");
                tvValueTopRight.setText(driveRemainTime);
            } else if (2 == currentOrderStatus) {
                tvTagTopLeft.setText("司机距您");
                tvValueTopLeft.setText(driveDistance);
                tvTagTopRight.setText("预计还需");
                tvValueTopRight.setText(driveRemainTime);
            }
        }

        @Override
        public void onError() {

        }


    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Keeps the display awake while the user watches the driver approach.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitleWithLeftText("等待接驾", "返回");
        initView();
        // Reads the order id before any request uses it.
        getParams_2();
        initClick();
        // Must run before any deferred callback such as the viewCenter.post runnable dereferences
        // mapControler.
        initBaiduMap(savedInstanceState);
    }

    @Override
    protected void getNetWorkData() {
        getOrderInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stroke_of_immediate_order;
    }

    private void getParams_2() {
        // Every request, event filter and follow-up screen keys on this id. If the extra is
        // missing it stays null.
        user_order_id = getIntent().getStringExtra("user_order_id");
    }

    private void initView() {
        mapView = findViewById(R.id.mapView);
        tvTagTopLeft = findViewById(R.id.tvTagTopLeft);
        tvValueTopLeft = findViewById(R.id.tvValueTopLeft);
        tvTagTopRight = findViewById(R.id.tvTagTopRight);
        tvValueTopRight = findViewById(R.id.tvValueTopRight);
        llMyLocation = findViewById(R.id.llMyLocation);
        tvDriverLocation = findViewById(R.id.tvDriverLocation);
        tvPickUpLocation = findViewById(R.id.tvPickUpLocation);
        tvNumberPlate = findViewById(R.id.tvNumberPlate);
        tvDriverName = findViewById(R.id.tvDriverName);
        ratingBar = findViewById(R.id.ratingBar);
        ivDriverHeaderImage = findViewById(R.id.ivDriverHeaderImage);
        llCallPolice = findViewById(R.id.llCallPolice);
        llCallDriver = findViewById(R.id.llCallDriver);
        llCancelOrder = findViewById(R.id.llCancelOrder);
        cardViewTop = findViewById(R.id.cardViewTop);
        cardViewBottom = findViewById(R.id.cardViewBottom);
        viewCenter = findViewById(R.id.viewCenter);
    }

    private void initClick() {
        llMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the map controller has a location fix for the user.
                if (mapControler.getmPositionLatLng() != null) {
                    mapControler.cameraLookAtPosion(mapControler.getmPositionLatLng(), 18f);
                }
            }
        });
        // Deferred until after layout so the view sizes are no longer zero; by then initBaiduMap
        // has also assigned mapControler. The scroll offset is half the map height minus the top
        // card and half the center marker. For example, a 1600 px map, a 300 px card and a 100 px
        // marker give 800 - 300 - 50 = 450.
        viewCenter.post(new Runnable() {
            @Override
            public void run() {
                mapControler.setUserLookArea(viewCenter.getWidth(), viewCenter.getHeight());
                mapControler.setShouldScrollByPy(mapView.getHeight() / 2 - cardViewTop.getHeight() - viewCenter.getHeight() / 2);
            }
        });
        llCallPolice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPoliceConfig();
            }
        });
        llCallDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // driverPhone is only set by the last successful order-info response.
                callDriver(tvDriverName.getText().toString(), driverPhone);
            }
        });
        llCancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancellation is handed to a separate screen. This screen closes later through
                // onCancelImmediateFeeEvent or the status-9 order event.
                Intent intent = new Intent(StrokeOfImmediateOrderActivity.this, CloseImmediateOrderActivity.class);
                intent.putExtra("user_order_id", user_order_id);
                startActivity(intent);
            }
        });
    }

    private void initBaiduMap(Bundle bundle) {
        mapControler = new GMapControler(this, mapView);
        // Passes the saved state on so the map view can restore itself; the later lifecycle
        // overrides keep forwarding to the same controller.
        mapControler.onCreate(bundle);
        mapControler.init(true);
        mapControler.setRouteSearchListener(routeSearchListener);
    }


    private void getOrderInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_order_id", user_order_id);

        // Called on first load and again from the payment and order-status event handlers, so each
        // call rebuilds the whole screen from the server's current status.
        postData("/shortroute/user_order_info", params, new DialogCallback<ResponseBean<ImmediateOrderDetailBean>>(this) {

            @Override
            public void onSuccess(Response<ResponseBean<ImmediateOrderDetailBean>> response) {
                if (response.body().data != null) {
                    ImmediateOrderDetailBean dataBean = response.body().data;
                    // Stored before any route or timer call, because the Handler, the route
                    // listener and buildUserPath all branch on this value.
                    currentOrderStatus = dataBean.getStatus();
                    if (dataBean.getStatus() == 1) {
                        shouldTimer = true;
                        // The order's start coordinates become the pickup point used as one end of
                        // every later route search.
                        userOrderPosition = new LatLng(dataBean.getStart_lat(), dataBean.getStart_lon());
                        startTimer();
                        // Fetches once right away; the timer otherwise waits until its tenth tick,
                        // about 18 seconds.
                        upgrade_driver_position();
                    } else if (dataBean.getStatus() == 2) {//司机已经到达
                        shouldTimer = true;
                        userOrderPosition = new LatLng(dataBean.getStart_lat(), dataBean.getStart_lon());
                        startTimer();
                        buildUserPath();
                    } else {
                        // Any status other than 1 or 2 stops polling here, before the screen is
                        // finished further down.
                        shouldTimer = false;
                        cancelTimer();
                    }
                    tvNumberPlate.setText(dataBean.getChepai());
                    tvDriverName.setText(dataBean.getDriver_name());
                    // Caps the stars at five, so a score of 7 shows 5 stars, and a score of 4
                    // shows 4.
                    ratingBar.setStar(dataBean.getDriver_score() > 5 ? 5 : dataBean.getDriver_score());
                    driverPhone = dataBean.getDriver_phone();
                    Glide.with(StrokeOfImmediateOrderActivity.this)
                            .load(dataBean.getDriver_head())
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable @org.jetbrains.annotations.Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Returning true tells Glide the failure is handled, so the
                                    // built-in drawable set here is what stays in the view.
                                    ivDriverHeaderImage.setImageResource(R.drawable.order_driver);
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Returning false lets Glide place the loaded image into the
                                    // target itself.
                                    return false;
                                }
                            })
                            .apply(new RequestOptions().circleCrop().centerCrop())
                            .into(ivDriverHeaderImage);

                    if (1 == dataBean.getStatus()) {
                        setStatusWaiting(dataBean);
                    } else if (2 == dataBean.getStatus()) {
                        setStatusArrived(dataBean);
                    } else if (3 == dataBean.getStatus()) {
                        // A finished order (status 3) that is not marked paid (pay_status 1) opens
                        // the payment screen with the order id and the pay_true amount. Either way
                        // this screen closes.
                        if (1 != dataBean.getPay_status()) {
                            ToastUtils.showToast("该订单待支付！");
                            Intent intent = new Intent(StrokeOfImmediateOrderActivity.this, PayImmediateOrderActivity.class);
                            intent.putExtra("user_order_id", user_order_id);
                            intent.putExtra("totalMoney", dataBean.getPay_true());
                            startActivity(intent);

                            finish();
                        } else {
                            finish();
                        }
                    } else {
                        // Every status other than 1, 2 or 3 closes the screen without a message.
                        finish();
                    }
                }
            }
        });

    }

    /**
     * 等待接驾
     *
     * @param dataBean
     */
    private void setStatusWaiting(ImmediateOrderDetailBean dataBean) {
        tvTagTopLeft.setText("司机距您");
        tvTagTopRight.setText("预计还需");
        // The driver part of the sentence comes from buildDriverCarStr, which returns the same
        // fixed text for every order.
        tvDriverLocation.setText(buildDriverCarStr(dataBean) + "司机正在努力赶来接您，请到避开人群等候上车");
        tvPickUpLocation.setText(builderPickUpTipsStr(dataBean.getStart()));
    }

    /**
     * 已到达指定上车地点
     *
     * @param dataBean
     */
    private void setStatusArrived(ImmediateOrderDetailBean dataBean) {
        tvTagTopLeft.setText("司机距您");
        tvTagTopRight.setText("预计还需");
        // Once the driver has arrived, the remaining time is shown as zero minutes until a route
        // result overwrites it.
        tvValueTopRight.setText("0分钟");
        tvDriverLocation.setText(builderDriverArriedStr(buildDriverCarStr(dataBean)));
        tvPickUpLocation.setText(builderPickUpTipsStr(dataBean.getStart()));
    }

    /**
     * 已上车去发车站点
     *
     * @param dataBean
     */
    private void setStatusHasPickUp(ImmediateOrderDetailBean dataBean) {
        tvTagTopLeft.setText("距离固定发车站点");
        tvTagTopRight.setText("预计还需");
        tvDriverLocation.setText(buildDriverCarStr(dataBean) + "司机正在前往固定发车站点，请您耐心等待");
        // Passes a fixed label instead of the order's start address, so the pickup line names the
        // departure station.
        tvPickUpLocation.setText(builderPickUpTipsStr("固定发车站点"));
    }

    /**
     * 司机的位置
     */
    private LatLng driverPosition;
    private LatLng userOrderPosition;//用户下单位置

    private void upgrade_driver_position() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_order_id", user_order_id);
        postData("/shortroute/upgrade_driver_position", params, new JsonCallback<ResponseBean<DriverPositionBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<DriverPositionBean>> response) {
                // Skips the update when the body has no data or either coordinate string is empty.
                // Otherwise it parses both strings as doubles.
                if (response.body().data != null && !TextUtils.isEmpty(response.body().data.getLat()) &&
                        !TextUtils.isEmpty(response.body().data.getLon())) {
                    driverPosition = new LatLng(Double.parseDouble(response.body().data.getLat()),
                            Double.parseDouble(response.body().data.getLon()));
                    // userOrderPosition is only set by getOrderInfo, so an early response before
                    // the order loads draws no route.
                    if (driverPosition != null && userOrderPosition != null) {
                        Log.e("构建了司机的路线", "--------");
                        // The activity may have been destroyed while the request was in flight,
                        // after onDestroy set mapControler to null.
                        if (mapControler == null) return;
                        mapControler.initRouteSearch();
                        LatLonPoint from = new LatLonPoint(userOrderPosition.latitude, userOrderPosition.longitude);
                        LatLonPoint to = new LatLonPoint(driverPosition.latitude, driverPosition.longitude);
                        // The pickup point is the first point and the driver the second. The
                        // current status is passed through so the search knows which trip it is
                        // for.
                        mapControler.searchRouteResult(from, to, 2, 0, currentOrderStatus);
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRouteLocationEvent(RouteLocationEvent routeLocationEvent) {
        // Only while the driver has arrived: each location event redraws the walking route from
        // the user's new position to the pickup point.
        if (currentOrderStatus == 2) {
            Log.e("构建了用户的路径", "----------");
            buildUserPath();
        }
    }

    private void buildUserPath() {
        if (currentOrderStatus == 2 && mapControler != null) {//用户去上车地点
            // Returns quietly until both the user's own location fix and the order's pickup point
            // are known.
            if (mapControler.getmPositionLatLng() == null) return;
            if (userOrderPosition == null) return;
            mapControler.initRouteSearch();
            LatLonPoint from = new LatLonPoint(mapControler.getmPositionLatLng().latitude, mapControler.getmPositionLatLng().longitude);
            LatLonPoint to = new LatLonPoint(userOrderPosition.latitude, userOrderPosition.longitude);
            // Passes the pickup point first and the user's current position second, the same order
            // the driver route uses with the pickup point first.
            mapControler.searchRouteResult(to, from, 2, 0, currentOrderStatus);
        }
    }

    public void callPoliceConfig() {
        IAlertDialog dialog = new IAlertDialog(this, IAlertDialog.LayoutStyle.THEME_WHITE_TITLE, Gravity.CENTER);
        dialog.setPositiveMsg("确定拨打110");
        dialog.setMessage("添加紧急联系人后,拨打110同时发送信息给已添加紧急联系人");
        dialog.setPositiveOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The alert request is sent before the dialer opens. ACTION_DIAL only fills in the
                // number, and the user still has to place the call.
                callPoliceNet();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:110"));
                startActivity(intent);
            }
        });
        dialog.show();
    }

    private void callPoliceNet() {
        // Posts an empty parameter map; the success callback ignores the response.
        postData("/index/baojing", new HashMap<>(), new DialogCallback<ResponseBean<AResultBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<AResultBean>> response) {

            }
        });
    }

    private void callDriver(String driverName, String phone) {
        IAlertDialog dialog = new IAlertDialog(this, IAlertDialog.LayoutStyle.THEME_WHITE_TITLE, Gravity.CENTER);
        dialog.setTitle("拨打电话？");
        dialog.setMessage("确定给司机【" + driverName + "】拨打电话？");
        dialog.setPositiveMsg("确定");
        dialog.setPositiveOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Builds the tel: URI from whatever phone value the click handler captured.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                startActivity(intent);
            }
        });
        dialog.setNegativeOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Only the negative button dismisses the dialog explicitly here.
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    private SpannableStringBuilder builderDriverArriedStr(String carStr) {
        SpannableStringBuilder spBuilder = new SpannableStringBuilder();
        SpannableString spCarStr = new SpannableString(carStr);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
        // Colours the whole prefix. The spans that follow use fixed end indexes equal to their
        // literal's length; an end past the text would throw IndexOutOfBoundsException, so editing
        // a literal means updating its index.
        spCarStr.setSpan(colorSpan, 0, carStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spBuilder.append(spCarStr);

        SpannableString spArriedStr = new SpannableString("已到达");
        // 3 is the length of this literal; it is the only segment given the blue colour, so only
        // the arrival word stands out.
        spArriedStr.setSpan(new ForegroundColorSpan(Color.parseColor("#0090FF")), 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spBuilder.append(spArriedStr);

        SpannableString spTipsStr = new SpannableString("您的指定上车地点，请及时上车");
        spTipsStr.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, 14, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spBuilder.append(spTipsStr);
        return spBuilder;
    }

    /**
     * Builds the pickup prompt as grey text, then the address in blue, then grey text again. The
     * address span uses address.length(), so an address of any length is fully coloured.
     */
    private SpannableStringBuilder builderPickUpTipsStr(String address) {
        SpannableStringBuilder spPickUpTips = new SpannableStringBuilder();
        SpannableString spTips_1 = new SpannableString("请前往");
        spTips_1.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spPickUpTips.append(spTips_1);

        SpannableString spAddress = new SpannableString(address);
        spAddress.setSpan(new ForegroundColorSpan(Color.parseColor("#0090FF")), 0, address.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spPickUpTips.append(spAddress);

        SpannableString spTips_2 = new SpannableString("上车。若您改变行程，取消订单需要支付取消费，近期车辆较少，请尽量不要取消。");
        // 37 is the exact character count of the literal above.
        spTips_2.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, 37, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spPickUpTips.append(spTips_2);
        return spPickUpTips;
    }

    private String buildDriverCarStr(ImmediateOrderDetailBean dataBean) {
        // Ignores the order it receives and returns the same label for every order.
        return "七座商务车司机";
    }


    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Both save-state overloads forward to the map controller so the map view keeps its state
        // across recreation.
        mapControler.onSaveInstanceState(outState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapControler.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarding pause and resume keeps the map view in step with the activity. The polling
        // timer is not stopped here.
        mapControler.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapControler.onResume();
        // When the screen returns to the foreground during status 1 or 2, polling restarts if it
        // was stopped and one update runs at once instead of waiting for the next tick.
        if (shouldTimer) {
            startTimer();
            if (currentOrderStatus == 1) {
                upgrade_driver_position();
            } else if (currentOrderStatus == 2) {
                buildUserPath();
            }
        } else {
            cancelTimer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Timer thread before the map goes away. Nulling the controller makes later
        // network callbacks skip their map work.
        cancelTimer();
        mapControler.onDestroy();
        mapControler = null;
    }

    /**
     * 开启定时器
     */
    private void startTimer() {
        // The tick count is reset only when a new task or timer is about to be made, so calling
        // this while polling is already running keeps the current count.
        if (timerTask == null || timer == null) {
            second = 0;
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread every 2 seconds from the start. Ticks
                    // at 0, 2 … 18 seconds reach ten, so the first post comes after about 18
                    // seconds and later ones every 20 seconds.
                    ++second;
                    if (second == 10) {//计数满10次后获取一次司机的位置
                        second = 0;
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    }
                }
            };
        }
        // A running timer is never scheduled twice, so repeated calls from getOrderInfo and
        // onResume keep a single polling loop.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(timerTask, 0, 2000);//2s执行一次
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            // A cancelled Timer cannot take new tasks, and a TimerTask cannot be scheduled again.
            // Both references are cleared so the next startTimer builds fresh ones.
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask = null;
        }
    }

    //当前订单的事件状态为9时关闭页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ImmediateOrderEvent(ImmediateOrderEvent event) {
        // The event must carry this screen's order id; other orders' events are ignored.
        if (!TextUtils.isEmpty(event.getUser_order_id()) && event.getUser_order_id().equals(user_order_id) && event.getActionStatus() == 9) {
            finish();
        }
    }

    //用户取消订单所产生的费用
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelImmediateFeeEvent(CancelImmediateFeeEvent cancelImmediateFeeEvent) {
        // The event's tag must equal the fixed prefix followed by this screen's order id; any
        // other order's tag is ignored.
        if (("cancelImmediateOrderFee" + user_order_id).equals(cancelImmediateFeeEvent.getOrderExtraStr())) {
            finish();
        }
    }

    //用户支付状态改变,实时刷新页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayImmediateOrderEvent(PayImmediateOrderEvent payImmediateOrderEvent) {
        // Matches on the same prefix-plus-id tag form and reloads the order, so a status-3 order
        // that is now paid closes the screen.
        if (("payImmediateOrder" + user_order_id).equals(payImmediateOrderEvent.getOrderExtraStr())) {
            getOrderInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayImmediateOrderEvent(PaySuccessEvent paySuccessEvent) {
        // Reloads for any payment success, without checking which order it belongs to.
        getOrderInfo();
    }

    //当前订单的事件状态为2或3时刷新页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImmediateOrderEvent(ImmediateOrderEvent event) {
        // EventBus delivers each ImmediateOrderEvent to this handler and to the status-9 handler
        // above. This one reloads the order when the action status is 2 or 3 and the order id
        // matches.
        if ((2 == event.getActionStatus() || 3 == event.getActionStatus()) && !TextUtils.isEmpty(event.getUser_order_id()) && event
                .getUser_order_id().equals(user_order_id)) {
            getOrderInfo();
            Log.e("收到了通知，刷新了页面", "----------");
        }
    }

}
