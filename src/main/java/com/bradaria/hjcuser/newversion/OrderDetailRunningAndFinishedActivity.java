/*
 * Shows one order's detail screen. It reads an order id and a fee from the launching Intent,
 * fetches the order from "/myorder/order_info", and fills the trip times, passenger list, driver
 * block and rating from the reply. The order's status picks which action row is visible: call the
 * driver, leave a review, or already reviewed. The review dialog can hand off to a complaint
 * dialog, and each posts to the server; on success it dismisses itself and fetches the order again
 * so the screen matches the new status. mOrderBean is the shared state that every dialog and the
 * call path read, and only a successful fetch sets it.
 */
package com.bradaria.hjcuser.newversion;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.adapter.OrderDetailRunningAndFinishedAdapter;
import com.bradaria.hjcuser.bean.AResultBean;
import com.bradaria.hjcuser.bean.OrderDetailInfoBean;
import com.bradaria.hjcuser.utils.IAlertDialog;
import com.ralrarel.base.BaseActivity;
import com.ralrarel.bean.ResponseBean;
import com.ralrarel.callbck.DialogCallback;
import com.ralrarel.utils.ToastUtils;
import com.ralrarel.view.CustomRatingBar;
import com.ralrarel.view.SDRatingBar;
import com.lzy.okgo.model.Response;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OrderDetailRunningAndFinishedActivity extends BaseActivity {
    private TextView center_text;
    private LinearLayout left_bar;
    private ImageView left_img;
    private TextView left_text;
    private LinearLayout right_bar;
    private ImageView right_img;
    private TextView right_text;
    private TextView tv_orderNumber, tv_start_time, tv_start_date, tv_start_station, tv_end_date, tv_end_time,
            tv_end_station, tv_remark, tv_spend_time, tv_driver_name, tv_driver_license;
    private RecyclerView recyclerView_tickets;
    private QMUIRadiusImageView iv_driver_headerImage;
    private LinearLayout ll_call_driver, ll_to_comment, ll_has_comment,ll_driver_info;
    private CustomRatingBar ratingBar;
    /**
     * Null until the first successful fetch returns order data; callDriver and showEvaluatePanel
     * check it before use, and openTouSuPanel relies on being reached only from the review dialog,
     * which is opened only when it is set.
     */
    private OrderDetailInfoBean.OrderDetailDataBean mOrderBean;
    /**
     * The same list instance is handed to the adapter in initAllView, and the fetch clears and
     * refills it in place, so reassigning this field would leave the adapter showing a stale list.
     */
    private List<OrderDetailInfoBean.UserInfoBean> mDataList = new ArrayList<>();
    private OrderDetailRunningAndFinishedAdapter mAdapter;
    /**
     * Taken from the Intent with a default of 0 when the extra is absent; it is sent to the server
     * as a string, so a missing extra requests order "0".
     */
    private int user_order_id;
    private int change_fee;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The guard stops a second registration of the same subscriber, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
        user_order_id = getIntent().getIntExtra("user_order_id", 0);
        change_fee = getIntent().getIntExtra("change_fee", 0);
        // initAllView must run before any fetch result arrives, because the fetch callback writes
        // to mAdapter and the views it finds.
        initTitleBar();
        initAllView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_orderdetail_runningandfinished_layout;
    }

    @Override
    protected void getNetWorkData() {
        getOrderInfo();
    }

    private void getOrderInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_order_id", "" + user_order_id);
        postData("/myorder/order_info", params, new DialogCallback<ResponseBean<OrderDetailInfoBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<OrderDetailInfoBean>> response) {
                // A reply with no data, or data with no inner order, only shows a retry toast and
                // leaves the screen as it was.
                if (response.body().data != null) {
                    mOrderBean = response.body().data.getData();
                    if (mOrderBean != null) {
                        // The adapter is given the fresh order and the fee again on every fetch,
                        // so a refetch after a review or complaint updates its rows too.
                        mAdapter.setmOrderBean(mOrderBean);
                        mAdapter.setChange_fee(change_fee);
                        // Clearing first means a refetch replaces the passenger rows rather than
                        // appending duplicates; an empty or null user_info list leaves the list
                        // empty.
                        mDataList.clear();
                        if (mOrderBean.getUser_info() != null && mOrderBean.getUser_info().size() > 0) {
                            mDataList.addAll(mOrderBean.getUser_info());
                        }
                        mAdapter.notifyDataSetChanged();
                        tv_orderNumber.setText("订单号: " + mOrderBean.getOrderno());
                        try {
                            // The start time must match "yyyy-MM-dd HH:mm:ss"; if parsing or any
                            // later step in this block throws, the catch returns early, so the
                            // status rows, driver block and rating are not updated.
                            Date dateTime = tempformt_standard.parse(mOrderBean.getStart_time());
                            String dateStr = tempformt_mmdd.format(dateTime);//获得日期
                            String timeStr = tempformt_hhmm.format(dateTime);//获得时间
                            Calendar instance = Calendar.getInstance();
                            instance.setTime(dateTime);
                            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting
                            // 1 gives an index 0..6 into arr, which starts with Sunday; a
                            // Wednesday gives 4 - 1 = 3, which is "周三".
                            int w = instance.get(Calendar.DAY_OF_WEEK) - 1;
                            String weekDayText = arr[w];
                            tv_start_date.setText(dateStr + " " + weekDayText);
                            tv_start_time.setText(timeStr);
                            tv_start_station.setText(mOrderBean.getStart());
                            // The end time is the start plus long_time minutes, and Calendar
                            // carries any overflow into the date, so a start of 23:30 with 90
                            // minutes becomes 01:00 on the next day, with the next day's date and
                            // weekday.
                            instance.add(Calendar.MINUTE, mOrderBean.getLong_time());
                            Calendar newInstance = Calendar.getInstance();
                            newInstance.setTime(instance.getTime());
                            Date dateTime2 = newInstance.getTime();
                            String dateStr2 = tempformt_mmdd.format(dateTime2);//获得结束日期
                            String timeStr2 = tempformt_hhmm.format(dateTime2);//获得结束时间
                            int w2 = newInstance.get(Calendar.DAY_OF_WEEK) - 1;
                            String weekDayText2 = arr[w2];
                            tv_end_date.setText(dateStr2 + " " + weekDayText2);
                            tv_end_time.setText(timeStr2);
                            tv_end_station.setText(mOrderBean.getEnd());
                            tv_remark.setText(mOrderBean.getRemark());
                            int long_time = mOrderBean.getLong_time();
                            // A duration of 135 gives 2 hours and 15 minutes, shown as "约2小时15分钟",
                            // and 120 gives "约2小时". Exactly 60 needs its own branch because this
                            // test is strict. Anything below 60, including 0, is shown in minutes,
                            // so 45 gives "约45分钟".
                            if (long_time > 60) {
                                int hour = long_time / 60;
                                int min = long_time % 60;
                                if (min > 0) {
                                    tv_spend_time.setText("约" + hour + "小时" + min + "分钟");
                                } else {
                                    tv_spend_time.setText("约" + hour + "小时");
                                }
                            } else if (long_time == 60) {
                                tv_spend_time.setText("约1小时");
                            } else {
                                tv_spend_time.setText("约" + mOrderBean.getLong_time() + "分钟");
                            }
                            // Statuses 1 and 2 show the call row, 3 shows the review row, 4 shows
                            // the reviewed row, and 8 and 9 hide all three. Any other status
                            // leaves the rows as the layout or the previous load set them.
                            if (mOrderBean.getStatus() == 1 || mOrderBean.getStatus() == 2) {
                                //显示“联系司机”
                                ll_call_driver.setVisibility(View.VISIBLE);
                                ll_to_comment.setVisibility(View.GONE);
                                ll_has_comment.setVisibility(View.GONE);
                            } else if (mOrderBean.getStatus() == 3) {
                                //显示“去评价”
                                ll_call_driver.setVisibility(View.GONE);
                                ll_to_comment.setVisibility(View.VISIBLE);
                                ll_has_comment.setVisibility(View.GONE);
                            } else if (mOrderBean.getStatus() == 4) {
                                //显示“已评价”
                                ll_call_driver.setVisibility(View.GONE);
                                ll_to_comment.setVisibility(View.GONE);
                                ll_has_comment.setVisibility(View.VISIBLE);
                            } else if (mOrderBean.getStatus() == 8) {
                                ll_call_driver.setVisibility(View.GONE);
                                ll_to_comment.setVisibility(View.GONE);
                                ll_has_comment.setVisibility(View.GONE);
                            } else if (mOrderBean.getStatus() == 9) {
                                ll_call_driver.setVisibility(View.GONE);
                                ll_to_comment.setVisibility(View.GONE);
                                ll_has_comment.setVisibility(View.GONE);
                            }
                            //当司机名和车牌信息为空时，不展示司机信息区
                            if(TextUtils.isEmpty(mOrderBean.getDriver_name()) && TextUtils.isEmpty(mOrderBean.getChepai())){
                                ll_driver_info.setVisibility(View.GONE);
                            }else{
                                ll_driver_info.setVisibility(View.VISIBLE);
                            }
                            // The placeholder drawable is shown while the driver photo is loading.
                            RequestOptions mRequestOptions = new RequestOptions();
                            mRequestOptions.placeholder(R.drawable.order_driver);
                            // Loading through the application context ties the request to the
                            // app's lifecycle rather than to this activity's.
                            Glide.with(getApplicationContext()).load(mOrderBean.getDriver_head()).apply(mRequestOptions).into(iv_driver_headerImage);
                            tv_driver_name.setText(mOrderBean.getDriver_name());
                            tv_driver_license.setText(mOrderBean.getChepai());
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        try {
                            // The score arrives as a string. "4.5" shows 4.5 stars and "6" is
                            // clamped to 5. A null or non-numeric score throws and is swallowed,
                            // so the bar keeps its previous value.
                            float driver_score_f = Float.parseFloat(mOrderBean.getDriver_score());
                            ratingBar.setStar(driver_score_f > 5 ? 5 : driver_score_f);
                        } catch (Exception e) {
                            //评分格式异常时不更新评分
                        }
                    } else {
                        ToastUtils.showToast("获取订单信息异常，请重试!");
                    }
                } else {
                    ToastUtils.showToast("获取订单信息异常，请重试!");
                }
            }
        });
    }

    private void callDriver() {
        // A call is offered only after the order has loaded and only when it has a non-empty
        // driver phone; otherwise a toast asks the user to try later.
        if (mOrderBean != null && !TextUtils.isEmpty(mOrderBean.getDriver_phone())) {//弹出提示框
            IAlertDialog alertDailog = new IAlertDialog(this, IAlertDialog.LayoutStyle.THEME_WHITE_TITLE, Gravity.CENTER);
            alertDailog.setTitle("拨打电话？");
            alertDailog.setMessage("确定给司机【" + mOrderBean.getDriver_name() + "】拨打电话？");
            alertDailog.setPositiveMsg("确定");
            alertDailog.setPositiveOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call itself, so no call permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mOrderBean.getDriver_phone()));
                    startActivity(intent);
                }
            });
            alertDailog.setNegativeOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDailog.show();
        } else {
            ToastUtils.showToast("未获取到司机信息，请您稍后再试！");
        }
    }

    private void showEvaluatePanel() {
        if (mOrderBean != null) {
            // Only status 3 can be reviewed. A loaded order in any other status gets a toast, and
            // an unloaded order gets the "no driver info" toast.
            if (mOrderBean.getStatus() == 3) {
                final IAlertDialog dialog = new IAlertDialog(this, IAlertDialog.LayoutStyle.EVALUATE_ORDER, Gravity.CENTER);
                dialog.setCanceledOnTouchOutside(true);
                displayImage(mOrderBean.getDriver_head(), R.drawable.icon_driver_head, (QMUIRadiusImageView) dialog.findViewById(R.id.image_driver_head));
                ((TextView) dialog.findViewById(R.id.driver_name)).setText(mOrderBean.getDriver_name());
                ((TextView) dialog.findViewById(R.id.chepai)).setText(mOrderBean.getChepai());
                // TextUtils.equals accepts null, so a missing type falls into the second label
                // instead of throwing.
                if (TextUtils.equals(mOrderBean.getType(), "1")) {
                    ((TextView) dialog.findViewById(R.id.evaluate_ordertype)).setText("机场订单");
                } else {
                    ((TextView) dialog.findViewById(R.id.evaluate_ordertype)).setText("拼个车");
                }
                // The review dialog is dismissed before the complaint dialog opens, so only one of
                // the two is on screen at a time.
                dialog.findViewById(R.id.to_tousu).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        openTouSuPanel();
                    }
                });
                ((TextView) dialog.findViewById(R.id.evaluate_orderNo)).setText("订单号：" + mOrderBean.getOrderno());
                dialog.findViewById(R.id.evaluate_submit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The rating float is sent as text, so four stars become "4.0".
                        String score = ((SDRatingBar) dialog.findViewById(R.id.evaluate_score)).getRating() + "";
                        String evaluate = ((EditText) dialog.findViewById(R.id.ed_evaluate_evalueinfo)).getText().toString();
                        // The ids come from the loaded order's own string fields, not from the int
                        // user_order_id read from the Intent.
                        submitEvaluate(dialog, mOrderBean.getUser_order_id(), mOrderBean.getDriver_id(), score, evaluate);
                    }
                });
                dialog.show();
            } else {
                ToastUtils.showToast("当前订单暂不可以评价！");
            }
        } else {
            ToastUtils.showToast("未获取到司机信息，请您稍后再试！");
        }
    }

    /**
     * Unlike submitTouSu, this method sends the score and text as given, even when the text is
     * empty.
     */
    private void submitEvaluate(final IAlertDialog dialog, String user_order_id, String driver_id, String score, String score_txt) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_order_id", user_order_id);
        params.put("driver_id", driver_id);
        params.put("score", score);
        params.put("content", score_txt);
        postData("/myorder/score_submit", params, new DialogCallback<ResponseBean<AResultBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<AResultBean>> response) {
                // The server's message is shown as returned. The refetch then re-runs the status
                // switch, so the action rows follow whatever status the server now reports.
                ToastUtils.showToast(response.body().msg);
                if (dialog != null) {
                    dialog.dismiss();
                }
                getOrderInfo();
            }
        });
    }

    /**
     * Builds the complaint dialog from the same driver, type and order-number fields as the review
     * dialog, and reads mOrderBean without a null check.
     */
    private void openTouSuPanel() {
        final IAlertDialog dialogTouSu = new IAlertDialog(this, IAlertDialog.LayoutStyle.TOUSU_ORDER, Gravity.CENTER);
        dialogTouSu.setCanceledOnTouchOutside(true);
        displayImage(mOrderBean.getDriver_head(), R.drawable.icon_driver_head, (QMUIRadiusImageView) dialogTouSu.findViewById(R.id.image_driver_head));
        ((TextView) dialogTouSu.findViewById(R.id.driver_name)).setText(mOrderBean.getDriver_name());
        ((TextView) dialogTouSu.findViewById(R.id.chepai)).setText(mOrderBean.getChepai());
        if (TextUtils.equals(mOrderBean.getType(), "1")) {
            ((TextView) dialogTouSu.findViewById(R.id.evaluate_ordertype)).setText("机场订单");
        } else {
            ((TextView) dialogTouSu.findViewById(R.id.evaluate_ordertype)).setText("拼个车");
        }
        ((TextView) dialogTouSu.findViewById(R.id.evaluate_orderNo)).setText("订单号：" + mOrderBean.getOrderno());
        // The complaint layout reuses the review layout's submit and text-field ids, so these
        // lookups resolve inside the complaint dialog.
        dialogTouSu.findViewById(R.id.evaluate_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String evaluate = ((EditText) dialogTouSu.findViewById(R.id.ed_evaluate_evalueinfo)).getText().toString();
                submitTouSu(dialogTouSu, mOrderBean.getUser_order_id(), mOrderBean.getDriver_id(), evaluate);
            }
        });
        dialogTouSu.show();
    }

    private void submitTouSu(final IAlertDialog dialogTouSu, String user_order_id, String driver_id, String score_txt) {
        // Empty complaint text is rejected locally with a toast, and no request is sent.
        if (TextUtils.isEmpty(score_txt)) {
            ToastUtils.showToast("请填写投诉的内容！");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_order_id", user_order_id);
        params.put("driver_id", driver_id);
        params.put("content", score_txt);
        postData("/myorder/complain", params, new DialogCallback<ResponseBean<AResultBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<AResultBean>> response) {
                ToastUtils.showToast(response.body().msg);
                if (dialogTouSu != null) {
                    dialogTouSu.dismiss();
                }
                // Refetching after a complaint refreshes the status rows and the passenger list,
                // just as after a review.
                getOrderInfo();
            }
        });
    }

    private void initAllView() {
        tv_orderNumber = findViewById(R.id.tv_orderNumber);
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_start_date = findViewById(R.id.tv_start_date);
        tv_start_station = findViewById(R.id.tv_start_station);
        tv_end_date = findViewById(R.id.tv_end_date);
        tv_end_time = findViewById(R.id.tv_end_time);
        tv_end_station = findViewById(R.id.tv_end_station);
        recyclerView_tickets = findViewById(R.id.recyclerView_tickets);
        tv_remark = findViewById(R.id.tv_remark);
        tv_spend_time = findViewById(R.id.tv_spend_time);
        iv_driver_headerImage = findViewById(R.id.iv_driver_headerImage);
        tv_driver_name = findViewById(R.id.tv_driver_name);
        tv_driver_license = findViewById(R.id.tv_driver_license);
        ll_call_driver = findViewById(R.id.ll_call_driver);
        ll_to_comment = findViewById(R.id.ll_to_comment);
        ll_has_comment = findViewById(R.id.ll_has_comment);
        ratingBar = findViewById(R.id.ratingBar);
        // The bar is made non-clickable because it only displays the driver's score.
        ratingBar.setClickable(false);
        ll_driver_info = findViewById(R.id.ll_driver_info);
        // Both action rows stay wired at all times; which one the user can reach is decided only
        // by the visibility set from the order status.
        ll_call_driver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callDriver();
            }
        });
        ll_to_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEvaluatePanel();
            }
        });

        recyclerView_tickets.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds mDataList itself. It is given the fee here so rows drawn before the
        // first fetch have it, and it is given the fee again after each fetch.
        mAdapter = new OrderDetailRunningAndFinishedAdapter(mDataList);
        mAdapter.setChange_fee(change_fee);
        recyclerView_tickets.setAdapter(mAdapter);
    }

    /**
     * Index 0 is Sunday, matching DAY_OF_WEEK minus 1 as computed in the fetch callback.
     */
    String[] arr = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * Pattern letters are case-sensitive: HH is the 24-hour hour and mm is minutes, while MM in
     * the date format is the month. Parsing and formatting use the device's default time zone.
     */
    SimpleDateFormat tempformt_standard = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat tempformt_mmdd = new SimpleDateFormat("MM月dd日");
    SimpleDateFormat tempformt_hhmm = new SimpleDateFormat("HH:mm");

    /**
     * Sets up the shared title bar: the left side shows a text "back" that finishes the activity,
     * and the right bar is made INVISIBLE rather than GONE, so it keeps its space and the title
     * stays in the same position.
     */
    private void initTitleBar() {
        this.left_bar = (LinearLayout) findViewById(R.id.left_bar);
        this.left_img = ((ImageView) findViewById(R.id.left_img));
        this.left_text = ((TextView) findViewById(R.id.left_text));
        this.right_bar = ((LinearLayout) findViewById(R.id.right_bar));
        this.right_img = ((ImageView) findViewById(R.id.right_img));
        this.right_text = ((TextView) findViewById(R.id.right_text));
        this.center_text = ((TextView) findViewById(R.id.center_text));
        this.left_bar.setVisibility(View.VISIBLE);
        this.left_img.setVisibility(View.GONE);
        this.left_text.setVisibility(View.VISIBLE);
        this.left_text.setText("返回");
        this.left_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.right_bar.setVisibility(View.INVISIBLE);
        this.center_text.setVisibility(View.VISIBLE);
        this.center_text.setText("订单详情");
    }
}
