/*
 * Shows one received order: its route, start and end times, travel length, remark, and a list of
 * passengers, each with refund and change-ticket buttons. initView registers for EventBus events,
 * reads the order id and change flag from the intent, and builds the views and adapter;
 * getNetWorkData then calls getOrderInfo, which posts the id to the order-info endpoint and fills
 * the shared passenger list and the text views. A refund click fetches explanatory text, asks for
 * confirmation, submits the cancellation, broadcasts an OrderEvent and reloads. A change click
 * fetches fee text and, on confirmation, opens TicaketChangesActivity; a ChangeOrderSuccessEvent
 * then points the screen at the new order id, sets change_fee to 1 and reloads.
 */
package com.bradaria.hjcuser.newversion;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.adapter.OrderDetailHasReceivedAdapter;
import com.bradaria.hjcuser.bean.AResultBean;
import com.bradaria.hjcuser.bean.ContentBean;
import com.bradaria.hjcuser.bean.OrderDetailInfoBean;
import com.bradaria.hjcuser.bean.TipsTicketChangeBean;
import com.bradaria.hjcuser.dialogs.SureRefundTicketPopDialog;
import com.bradaria.hjcuser.dialogs.SureTicketChangesPopDialog;
import com.bradaria.hjcuser.event.ChangeOrderSuccessEvent;
import com.bradaria.hjcuser.event.OrderEvent;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralrarel.base.BaseActivity;
import com.ralrarel.bean.ResponseBean;
import com.ralrarel.callbck.DialogCallback;
import com.ralrarel.utils.ToastUtils;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderDetailHasReceivedActivity extends BaseActivity {
    private TextView center_text;
    private LinearLayout left_bar;
    private ImageView left_img;
    private TextView left_text;
    private LinearLayout right_bar;
    private ImageView right_img;
    private TextView right_text;
    /**
     * Stays null until getOrderInfo gets a non-null order back; the change dialog's confirm
     * handler checks for null before reading it.
     */
    private OrderDetailInfoBean.OrderDetailDataBean mOrderBean;
    private RecyclerView recyclerView_tickets;
    /**
     * Taken from the intent extra (0 if absent) and replaced by the id carried in a
     * ChangeOrderSuccessEvent; sent to the server as a decimal string.
     */
    private int user_order_id;
    private TextView tv_orderNumber,tv_start_time,tv_start_date,tv_start_station,tv_end_date,tv_end_time,tv_end_station,tv_remark,tv_spend_time;
    /**
     * The same list instance is handed to the adapter in initAllView, so it is always cleared and
     * refilled in place and followed by notifyDataSetChanged rather than replaced.
     */
    private List<OrderDetailInfoBean.UserInfoBean> mDataList = new ArrayList<>();
    private OrderDetailHasReceivedAdapter mAdapter;
    /**
     * The code only tests change_fee > 0 versus <= 0, so any positive value behaves as "in
     * change"; the event handler sets it to exactly 1.
     */
    private int change_fee;//订单是否在改签:0未改签，1改签中
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1: SUNDAY (1) maps to index 0, "周日", and SATURDAY (7)
     * to index 6, "周六".
     */
    String[] arr = {"周日","周一","周二","周三","周四","周五","周六"};
    /**
     * The server's start_time must match this pattern exactly, otherwise parse throws and the
     * catch below leaves the date and time views unfilled.
     */
    SimpleDateFormat tempformt_standard = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat tempformt_mmdd = new SimpleDateFormat("MM月dd日");//定义格式，不显示毫秒
    SimpleDateFormat tempformt_hhmm = new SimpleDateFormat("HH:mm");//定义格式，不显示毫秒

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The guard avoids a second register call, which EventBus rejects with an exception if the
        // same subscriber is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        user_order_id = getIntent().getIntExtra("user_order_id",0);
        change_fee = getIntent().getIntExtra("change_fee",0);
        // initAllView creates mAdapter, which the getOrderInfo callback calls into, so it must run
        // before any load completes.
        initTitleBar();
        initAllView();
    }

    @Override
    protected void getNetWorkData() {
        getOrderInfo();
    }
    private void getOrderInfo() {
        HashMap<String, String> param = new HashMap<>();
        param.put("user_order_id", ""+user_order_id);
        postData("/myorder/order_info", param, new DialogCallback<ResponseBean<OrderDetailInfoBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<OrderDetailInfoBean>> response) {
                // A missing data wrapper or a missing order inside it both end in the same retry
                // toast, and the views keep whatever they showed before.
                if (response.body().data!=null) {
                    mOrderBean = response.body().data.getData();
                    if (mOrderBean!=null) {
                        // The adapter gets the order and the current change flag before the
                        // refresh, so rebuilt rows use the values from this load.
                        mAdapter.setmOrderBean(mOrderBean);
                        mAdapter.setChange_fee(change_fee);
                        // Clearing first means a reload with a null or empty user_info leaves an
                        // empty list instead of stale passengers.
                        mDataList.clear();
                        if (mOrderBean.getUser_info()!=null&&mOrderBean.getUser_info().size()>0) {
                            mDataList.addAll(mOrderBean.getUser_info());
                        }
                        mAdapter.notifyDataSetChanged();
                        //订单号
                        tv_orderNumber.setText("订单号: "+mOrderBean.getOrderno());
                        //计算起始时间和结束时间
                        try {
                            String s_one = mOrderBean.getStart_time();

                            // For example, a start of 08:30 shows as "08:30", with the month/day
                            // and weekday text built from the same Date.
                            Date t=tempformt_standard.parse(s_one);//取得Date

                            String s_one_expand = tempformt_mmdd.format(t);
                            String s_time = tempformt_hhmm.format(t);
                            Calendar mCal = Calendar.getInstance();
                            mCal.setTime(t);
                            // DAY_OF_WEEK runs from 1 to 7, so subtracting 1 gives a valid index
                            // into arr.
                            int w = mCal.get(Calendar.DAY_OF_WEEK)-1;
                            s_one_expand = s_one_expand+" "+arr[w];
                            tv_start_date.setText(s_one_expand);
                            tv_start_time.setText(s_time);
                            tv_start_station.setText(mOrderBean.getStart());

                            // long_time is treated as minutes and added to the start; Calendar
                            // carries into the next day, so 22:00 plus 180 gives 01:00 with the
                            // following date and weekday.
                            int iLengthTime=mOrderBean.getLong_time();
                            mCal.add(Calendar.MINUTE,iLengthTime);
                            // The end time is read through a second Calendar set to mCal's moment,
                            // so it has the same date, time and weekday as mCal.
                            Calendar mCal2 = Calendar.getInstance();
                            mCal2.setTime(mCal.getTime());
                            Date t2=mCal2.getTime();//取得Date

                            String s_two_expand = tempformt_mmdd.format(t2);
                            String s_time2 = tempformt_hhmm.format(t2);
                            int w2 = mCal2.get(Calendar.DAY_OF_WEEK)-1;
                            s_two_expand = s_two_expand+" "+arr[w2];
                            tv_end_date.setText(s_two_expand);
                            tv_end_time.setText(s_time2);
                            tv_end_station.setText(mOrderBean.getEnd());

                            //备注
                            tv_remark.setText(mOrderBean.getRemark());
                            //时长
                            int iT=mOrderBean.getLong_time();
                            // Formats the travel length: 150 gives "约2小时30分钟", 120 gives "约2小时",
                            // exactly 60 takes the separate "约1小时" branch, and 45 gives "约45分钟".
                            if(iT>60){
                                int uuHour=iT/60;
                                int uuMinute=iT%60;
                                if(uuMinute>0){
                                    tv_spend_time.setText("约"+uuHour+"小时"+uuMinute+"分钟");
                                }else{
                                    tv_spend_time.setText("约"+uuHour+"小时");
                                }
                            }else if(iT==60){
                                tv_spend_time.setText("约1小时");
                            }else{
                                tv_spend_time.setText("约"+mOrderBean.getLong_time()+"分钟");
                            }

                        } catch (Exception e) {
                            // Any failure inside the try, such as a parse error or a null start
                            // time, stops filling at that point; the order number was set before
                            // the try and stays shown.
                            e.printStackTrace();
                        }

                    }else {
                        ToastUtils.showToast("获取订单信息异常，请重试!");
                    }

                }else {
                    ToastUtils.showToast("获取订单信息异常，请重试!");
                }

            }
        });
    }


    private void initAllView() {
        tv_orderNumber=findViewById(R.id.tv_orderNumber);
        tv_start_date=findViewById(R.id.tv_start_date);
        tv_start_time=findViewById(R.id.tv_start_time);
        tv_start_station=findViewById(R.id.tv_start_station);
        tv_end_date=findViewById(R.id.tv_end_date);
        tv_end_time=findViewById(R.id.tv_end_time);
        tv_end_station=findViewById(R.id.tv_end_station);
        recyclerView_tickets=findViewById(R.id.recyclerView_tickets);
        tv_remark=findViewById(R.id.tv_remark);
        tv_spend_time=findViewById(R.id.tv_spend_time);
        recyclerView_tickets.setLayoutManager(new LinearLayoutManager(this));
        //创建适配器
        mAdapter = new OrderDetailHasReceivedAdapter(mDataList);
        mAdapter.setChange_fee(change_fee);
        // Row clicks are told apart by child view id: the refund button goes through the refund
        // checks, and the change button only opens the change dialog when all of its conditions
        // hold.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId()==R.id.tv_tuipiao) {
                    // While the order is in change, refund is considered whatever the passenger's
                    // change_status is; otherwise a passenger with change_status 1 is silently
                    // ignored.
                    if (change_fee>0) {
                        // A refund value of 1 ends the click with no message; a value of 0 with
                        // kefu_id 0 fetches the refund text, while any other value gives
                        // "当前不能退票！".
                        if (mDataList.get(position).getRefund()!=1) {
                            //退票处理
                            if (mOrderBean.getKefu_id()==0) {
                                if (mDataList.get(position).getRefund()==0) {
                                    //可以退票
                                    getTuiPiaoTips(mDataList.get(position));
                                }else {
                                    //不能退票
                                    ToastUtils.showToast("当前不能退票！");
                                }
                            }else {
                                // A non-zero kefu_id blocks the refund for every passenger on this
                                // order, whatever their refund value.
                                ToastUtils.showToast("该订单不能退票！");
                            }
                        }

                    }else {
                        //未发起改签的话
                        if (mDataList.get(position).getChange_status()!=1) {
                            //如果不在改签中，并且等于未退票
                            if (mDataList.get(position).getRefund()!=1) {
                                //退票处理
                                if (mOrderBean.getKefu_id()==0) {
                                    if (mDataList.get(position).getRefund()==0) {
                                        //可以退票
                                        getTuiPiaoTips(mDataList.get(position));
                                    }else {
                                        //不能退票
                                        ToastUtils.showToast("当前不能退票！");
                                    }
                                }else {
                                    ToastUtils.showToast("该订单不能退票！");
                                }
                            }
                        }
                    }

                    } else if (view.getId() == R.id.tv_gaiqian) {
                        // The change dialog opens only when the order has no change pending, this
                        // passenger's change_status is not 1 and refund is not 1; in every other
                        // case the click does nothing.
                        if (change_fee<=0) {//未改签
                            if (mDataList.get(position).getChange_status()!=1) {//未在改签中
                                if (mDataList.get(position).getRefund()!=1) {//未退票
                                    showTicketChangesDialog();
                                }
                            }
                        }
            }
            }
        });
        //设置适配器
        recyclerView_tickets.setAdapter(mAdapter);

    }

    /**
     * Posts the order id under the key "order_id" (the order-info request uses "user_order_id")
     * and shows the returned fee text in a confirm dialog.
     */
    private void showTicketChangesDialog() {
        HashMap<String, String> param = new HashMap<>();
        param.put("order_id", ""+user_order_id);
        postData("/myorder/fee_text", param, new DialogCallback<ResponseBean<TipsTicketChangeBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<TipsTicketChangeBean>> response) {
                showGaiqianTipsDialog(response.body().data.getContent());
            }
        });
    }

    /**
     * On confirmation the next activity gets the id from the loaded order bean, not the
     * user_order_id field, which is why a null bean only shows a toast.
     */
    private void showGaiqianTipsDialog(final String content) {

        final SureTicketChangesPopDialog sureTicketChangesDialog = SureTicketChangesPopDialog.Builder(this)
                .setContentString(content)
                .setOnSelectLisener(new SureTicketChangesPopDialog.OnSelectLisener() {
                    @Override
                    public void onSure() {
                        if (mOrderBean!=null) {
                            Intent intentt = new Intent(OrderDetailHasReceivedActivity.this, TicaketChangesActivity.class);
                            intentt.putExtra("user_order_id", mOrderBean.getUser_order_id());
                            startActivity(intentt);
                        }else {
                            ToastUtils.showToast("未获取到订单信息，请稍后再试！");
                        }
                    }
                    @Override
                    public void onCancel() {

                    }
                })
                .build();
        // onDiss is called on every dismissal, whether by sure, cancel or back, so the dialog's
        // own teardown runs once per close.
        sureTicketChangesDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(sureTicketChangesDialog!=null){
                    sureTicketChangesDialog.onDiss();
                }
            }
        });
        sureTicketChangesDialog.show();
    }

    /**
     * The passenger is captured for the dialog callback, so the confirm button cancels that
     * passenger's ticket and not whichever row was clicked later.
     */
    private void getTuiPiaoTips(final OrderDetailInfoBean.UserInfoBean userInfoBean) {
        HashMap<String, String> param = new HashMap<>();
        param.put("order_id", ""+user_order_id);
        postData("/index/tuikuanshuoming", param, new DialogCallback<ResponseBean<ContentBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<ContentBean>> response) {
                // The dialog is built only after the refund explanation arrives, so its text
                // always comes from the server response.
                final SureRefundTicketPopDialog refundTicketPopDialog = SureRefundTicketPopDialog.Builder(OrderDetailHasReceivedActivity.this)
                        .setContentString(response.body().data.getContent())
                        .setOnSelectLisener(new SureRefundTicketPopDialog.OnSelectLisener() {
                            @Override
                            public void onSure() {
                                //退票接口调用
                                refundOrderSubmit(mOrderBean.getUser_order_id(),userInfoBean.getId());
                            }
                            @Override
                            public void onCancel() {

                            }
                        })
                        .build();
                refundTicketPopDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        refundTicketPopDialog.onDiss();
                    }
                });
                refundTicketPopDialog.show();
            }
        });
    }

    /**
     * The user_order_id parameter is a String and hides the int field of the same name; both the
     * request and the posted OrderEvent use this parameter.
     */
    private void refundOrderSubmit(final String user_order_id  ,String passengerId) {
        HashMap<String, String> param = new HashMap<>();
        param.put("user_order_id", user_order_id);
        param.put("passenger_id", passengerId);
        postData("/myorder/order_cancel", param, new DialogCallback<ResponseBean<AResultBean>>(this) {
            @Override
            public void onSuccess(Response<ResponseBean<AResultBean>> response) {
                // Shows the server's message, then posts an OrderEvent so other subscribers can
                // react to the cancelled order, then reloads so the row shows its new refund
                // state.
                ToastUtils.showToast(response.body().msg);
                OrderEvent orderEvent = new OrderEvent(user_order_id);
                EventBus.getDefault().post(orderEvent);
                getOrderInfo();
            }
        });
    }

    /**
     * Uses the shared title-bar ids: the left bar shows only the text "返回" and closes the screen,
     * and the centre shows the title.
     */
    private void initTitleBar() {
        left_bar = (LinearLayout) findViewById(R.id.left_bar);
        left_img = (ImageView) findViewById(R.id.left_img);
        left_text = (TextView) findViewById(R.id.left_text);
        right_bar = (LinearLayout) findViewById(R.id.right_bar);
        right_img = (ImageView) findViewById(R.id.right_img);
        right_text = (TextView) findViewById(R.id.right_text);
        center_text = (TextView) findViewById(R.id.center_text);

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

        // INVISIBLE rather than GONE keeps the right bar's space in the layout while hiding it.
        right_bar.setVisibility(View.INVISIBLE);
        center_text.setVisibility(View.VISIBLE);
        center_text.setText("订单详情");
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_orderdetail_hasreceived_layout;
    }

    /**
     * Integer.parseInt throws on a non-numeric id, which would end the handler before change_fee
     * is set or the reload starts.
     */
    @Subscribe
    public void ChangeOrderSuccessEvent(ChangeOrderSuccessEvent changeOrderSuccessEvent) {
        user_order_id = Integer.parseInt(changeOrderSuccessEvent.getUser_order_id());
        // Forcing change_fee to 1 switches the refund checks to the in-change branch and disables
        // the change button for every row after the reload.
        change_fee = 1;
        getOrderInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in initView, so a destroyed screen no
        // longer receives order events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
