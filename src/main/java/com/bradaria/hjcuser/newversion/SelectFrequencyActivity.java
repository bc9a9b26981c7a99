/*
 * Lists the bus runs (班次) that match the trip the caller chose, and sends a tapped run either to
 * normal ticket purchase or, when isGaiqian is set, to a price-difference check. initView first
 * copies every intent extra into fields with initPamarms, then builds the title bar and the list.
 * getNetWorkData and pull-to-refresh both call getFrequencyListData, which posts to
 * /citys/chose_rank and refills mDataList, the list the adapter shares. In isGaiqian mode a tap
 * calls sum_ticket, and its dialog's confirm button opens SureTicketChangesActivity. A
 * PaySuccessEvent closes the screen.
 */
package com.bradaria.hjcuser.newversion;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.adapter.SelectFrequencyAdapter;
import com.bradaria.hjcuser.bean.ChooseEndResultNewBean;
import com.bradaria.hjcuser.bean.FrequencyListBean;
import com.bradaria.hjcuser.bean.OderInfoDetailBean;
import com.bradaria.hjcuser.bean.RecommandTicketBean;
import com.bradaria.hjcuser.bean.TicketChangeMoneyBean;
import com.bradaria.hjcuser.bean.TuijianStartBean;
import com.bradaria.hjcuser.dialogs.DepartureTimeTipDialog;
import com.bradaria.hjcuser.dialogs.TicketChangesMoneyNoticePopDialog;
import com.bradaria.hjcuser.event.PaySuccessEvent;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.ralrarel.base.BaseActivity;
import com.ralrarel.bean.ResponseBean;
import com.ralrarel.callbck.DialogCallback;
import com.ralrarel.utils.ToastUtils;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Screen state is held in fields filled once from the intent, and both network requests read those
 * fields rather than taking arguments.
 */
public class SelectFrequencyActivity extends BaseActivity {
    /** 自定义头部组件 */
    private LinearLayout left_bar, right_bar;
    private ImageView left_img, right_img;
    private TextView left_text, right_text, center_text;
    /** 获取传递的参数 */
    private int airplane;
    /**
     * Sent as chose_time in the non-recommended branch of getFrequencyListData.
     */
    private String start_time;
    //终点参数
    private ChooseEndResultNewBean chooseResuleBean_End;
    //地点推荐获取到的site
    private TuijianStartBean tuijianStartBean_Start,tuijianStartBean_End;
    /** RecyclerView **/
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SelectFrequencyAdapter mSelectFrequencyAdapter;
    /**
     * The adapter is built on this same instance, so the list must be refilled in place with clear
     * and addAll; reassigning the field would leave the adapter showing the old list.
     */
    private List<FrequencyListBean> mDataList=new ArrayList<>();
    /**
     * 是否为改签
     */
    private Boolean isGaiqian=false;
    /**
     * 改签的订单
     */
    private OderInfoDetailBean.DataBean mOderInfoDetailBean;
    /**
     * 可以选择的站点ids
     */
    private String able_to="";
    /**
     * 老订单id
     */
    private String old_user_order_id=null;

    /**
     * 是否为优惠券--推荐站点
     */
    private Boolean isRecommend=false;
    /**
     * 优惠券-推荐站点
     */
    private RecommandTicketBean.RecommandTicketDetailBean recommandTicketDetailBean=null;
    /**
     * 推荐位id
     */
    private String recommend_id="0";
    /**
     * These three are only forwarded to the rebooking flow; userNumber is also sent as people_num
     * in sum_ticket.
     */
    private String userInfo;
    private String userId;
    private int userNumber;
    @Override
    protected void initView(Bundle savedInstanceState) {
        // initPamarms must run first, because the click listener and the request builder read the
        // fields it fills.
        initPamarms();
        initTitleBar();
        initRecyclerView();
    }

    @Override
    protected void getNetWorkData() {
        // Uses the same loader as pull-to-refresh, so the first load and refreshes build identical
        // requests.
        getFrequencyListData();
    }
    /**
     * getStringExtra returns null for a missing key, so the hasExtra guards keep the non-null
     * defaults: with no recommend_id extra the request sends "0" rather than null, and a missing
     * able_to becomes "".
     */
    private void initPamarms(){
        airplane = getIntent().getIntExtra("airplane", 0);
        start_time=getIntent().getStringExtra("start_time");
        //终点参数-无数据为null
        chooseResuleBean_End=(ChooseEndResultNewBean)getIntent().getSerializableExtra("ChooseEndResultBean");
        //地点推荐获取到的site
        if (getIntent().hasExtra("TuijianStartBean_Start")) {
            tuijianStartBean_Start = (TuijianStartBean) getIntent().getSerializableExtra("TuijianStartBean_Start");
        }else {
            tuijianStartBean_Start=null;
        }
        //地点推荐获取到的site
        if (getIntent().hasExtra("TuijianStartBean_End")) {
            tuijianStartBean_End = (TuijianStartBean) getIntent().getSerializableExtra("TuijianStartBean_End");
        }else {
            tuijianStartBean_End=null;
        }
        //是否为改签
        isGaiqian= getIntent().getBooleanExtra("isGaiqian",false);


        //改签的订单
        if (getIntent().hasExtra("mOderInfoDetailBean")) {
            mOderInfoDetailBean=(OderInfoDetailBean.DataBean) getIntent().getSerializableExtra("mOderInfoDetailBean");
        }else {
            mOderInfoDetailBean=null;
        }
        //可以选择的站点ids
        if (getIntent().hasExtra("able_to")) {
            able_to= getIntent().getStringExtra("able_to");
        }else {
            able_to= "";
        }
        /**
         * 老订单id
         */
        old_user_order_id=getIntent().getStringExtra("old_user_order_id");
        //推荐位id
        if (getIntent().hasExtra("recommend_id")) {
            recommend_id= getIntent().getStringExtra("recommend_id");
        }else {
            recommend_id= "0";
        }
        //如果有优惠券--推荐站点
        if (getIntent().hasExtra("isRecommend")&&getIntent().hasExtra("RecommandTicketDetailBean")) {
            isRecommend= getIntent().getBooleanExtra("isRecommend",false);
            recommandTicketDetailBean=(RecommandTicketBean.RecommandTicketDetailBean) getIntent().getSerializableExtra("RecommandTicketDetailBean");
        }else {
            isRecommend= false;
            recommandTicketDetailBean=null;
        }

        userInfo=getIntent().getStringExtra("userInfo");
        userId=getIntent().getStringExtra("userId");
        // With no userNumber extra this is 0, and sum_ticket then sends people_num "0".
        userNumber=getIntent().getIntExtra("userNumber",0);
    }
    private void initRecyclerView(){
        refreshLayout=findViewById(R.id.refreshLayout);
        // Refresh only: the whole list arrives in one request, so load-more paging is turned off.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                getFrequencyListData();
            }
        });

        // This id comes from the library module's R class, not the app's, so the layout must
        // contain that library id.
        recyclerView =findViewById(com.ralrarel.R.id.recyclerView);
       LinearLayoutManager layoutManager = new LinearLayoutManager(SelectFrequencyActivity.this);//这里用线性显示 类似于listview
        recyclerView.setLayoutManager(layoutManager);
        mSelectFrequencyAdapter=new SelectFrequencyAdapter(mDataList);
        mSelectFrequencyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                //点击提示
                //0:时间不足
                if(mDataList.get(i).getTime_status()==0){
                    //提示不允许乘车，提示服务电话
                    final DepartureTimeTipDialog timeTipDialog= DepartureTimeTipDialog.Builder(SelectFrequencyActivity.this)
                            .setLateTime(mDataList.get(i).getBan_order_time())
                            .setServicePhone(mDataList.get(i).getKefu_phone())
                            .build();

                    timeTipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // onDiss is called on the dialog whenever it is dismissed, whichever
                            // way it closes.
                            if(timeTipDialog!=null)
                                timeTipDialog.onDiss();
                        }
                    });
                    timeTipDialog.show();
                    return;
                }
                // real_seat is a string. "0" or "-1" shows the toast, but only outside isGaiqian
                // mode. A null or non-numeric value throws, the empty catch swallows it, and the
                // tap carries on as if seats were available.
                try{
                    //剩余座位数小于等于0不能购票
                    if(Integer.parseInt(mDataList.get(i).getReal_seat())<=0&&!isGaiqian){
                        ToastUtils.showToast("剩余座位数为0！");
                        return;
                    }}catch (Exception e) {

                }
                //判断是不是改签，改签使用不同的流程
                if(isGaiqian){
                    //获取改签的票差价
                    sum_ticket(recommandTicketDetailBean,mDataList.get(i));
                }else {
                    //转跳到购票页面
                    Intent orderIntent = new Intent(SelectFrequencyActivity.this, SureOrdinaryTicketActivity.class);
                    // The purchase screen gets the recommendation pair, the tapped run and
                    // airplane; the isGaiqian fields and user extras are not passed on.
                    orderIntent.putExtra("isRecommend",isRecommend);
                    orderIntent.putExtra("RecommandTicketDetailBean",recommandTicketDetailBean);
                    // The cast makes putExtra choose the Serializable overload for the bean.
                    orderIntent.putExtra("frequencyListBean", (Serializable) mDataList.get(i));
                    orderIntent.putExtra("airplane",airplane);
                    startActivity(orderIntent);
                }
            }
        });

        // Although load-more is already disabled on the refresh layout, the adapter's own
        // load-more is also suppressed when the list does not fill the screen.
        mSelectFrequencyAdapter.disableLoadMoreIfNotFullPage(recyclerView);
        recyclerView.setAdapter(mSelectFrequencyAdapter);

    }
    /**
     * 获取可用班次数据
     */
    private void getFrequencyListData() {
        // The request has two forms. A usable recommendation sends just its id and start time.
        // Otherwise it sends able, recommend_id, chose_time and optional start/end places.
        // old_user_order_id is added in isGaiqian mode in either case.
        HashMap<String, String> map = new HashMap<>();
        //判断是不是推荐站点----推荐站点使用不同的流程
        if(isRecommend&&recommandTicketDetailBean!=null){
            //地点推荐
            map.put("recommend_id", recommandTicketDetailBean.getId());
            // In this branch no able list and no start or end coordinates are sent; the
            // recommendation id and its start time alone define the query.
            map.put("chose_time", recommandTicketDetailBean.getStart_time());
        }else {
            //可以选择的站点ids
            if(chooseResuleBean_End!=null) {
                // A chosen end bean wins over able_to and is serialized to JSON with Gson;
                // otherwise the raw able_to string is sent, which may be "".
                map.put("able", new Gson().toJson(chooseResuleBean_End.getAble()));
            }else{
                map.put("able", able_to);
            }
            map.put("recommend_id", recommend_id);
            map.put("chose_time", start_time);


            //起点站，位置推荐获取到的site
            if (tuijianStartBean_Start != null) {
                // Start place priority: the recommended site, then the old order's start (only in
                // isGaiqian mode with an order present), otherwise no start keys are sent at all.
                map.put("start_lat", tuijianStartBean_Start.getLat());
                map.put("start_lon", tuijianStartBean_Start.getLng());
                map.put("start", tuijianStartBean_Start.getName());
            } else {
                if (isGaiqian) {
                    //改签获取老订单的start_lat start_lon start
                    if (mOderInfoDetailBean != null) {
                        map.put("start_lat", mOderInfoDetailBean.getStart_lat());
                        map.put("start_lon", mOderInfoDetailBean.getStart_lon());
                        map.put("start",  mOderInfoDetailBean.getStart());
                    }
                }
            }
            //终点站，位置推荐获取到的site
            if (tuijianStartBean_End != null) {
                // End place uses the same priority as the start: recommended site, then old order
                // in isGaiqian mode, else omitted.
                map.put("end_lat", tuijianStartBean_End.getLat());
                map.put("end_lon", tuijianStartBean_End.getLng());
                map.put("end", tuijianStartBean_End.getName());
            } else {
                if (isGaiqian) {
                    //改签获取老订单的end_lat end_lon end
                    if (mOderInfoDetailBean != null) {
                        map.put("end_lat", mOderInfoDetailBean.getEnd_lat());
                        map.put("end_lon", mOderInfoDetailBean.getEnd_lon());
                        map.put("end",  mOderInfoDetailBean.getEnd());
                    }
                }
            }
        }
        //改签参数
        if(isGaiqian){
            //老订单id
            map.put("old_user_order_id",old_user_order_id);
        }

        // DialogCallback is built with this activity as its context. The response is expected to
        // be a ResponseBean wrapping a list of runs.
        postData("/citys/chose_rank", map, new DialogCallback<ResponseBean<ArrayList<FrequencyListBean>>>(SelectFrequencyActivity.this) {

            @Override
            public void onSuccess(Response<ResponseBean<ArrayList<FrequencyListBean>>> response) {
                // Stops the pull-to-refresh spinner when a refresh triggered the load.
                if(refreshLayout!=null){
                    refreshLayout.finishRefresh();
                }
                //数据显示
                if (response.body().data != null && response.body().data.size() > 0) {
                    mDataList.clear();
                    mDataList.addAll(response.body().data);
                    mSelectFrequencyAdapter.notifyDataSetChanged();
                }else {
                    ToastUtils.showToast("暂无班次！");
                    //无班次关闭页面
                    finish();

                }
            }

            @Override
            public void onError(Response<ResponseBean<ArrayList<FrequencyListBean>>> response) {
                super.onError(response);
                // Ends the spinner on failure as well; onFinish repeats it so every completion
                // path stops the indicator.
                if(refreshLayout!=null){
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if(refreshLayout!=null){
                    refreshLayout.finishRefresh();
                }


            }
        });
    }

    //获取改签的票差价
    private void sum_ticket(RecommandTicketBean.RecommandTicketDetailBean recommandTicketDetailBean,FrequencyListBean frequencyListBean) {
        // Asks the server for the fare difference when moving the old order to the tapped run. The
        // parameter shadows the field of the same name, and the only caller passes that field.
        // people_num is built by string concatenation, so a userNumber of 2 becomes "2".
        HashMap<String, String> map = new HashMap<>();
        //老订单id
        map.put("user_order_id",old_user_order_id);
        //乘车人数
        map.put("people_num",""+ userNumber);
        // If the run is null, route, station ids and start time are left out of the request.
        if(frequencyListBean!=null) {
            //线路id
            map.put("route_id", frequencyListBean.getRoute_id());
            //起迄点站id
            map.put("start_no", frequencyListBean.getStart_station_id());
            map.put("end_no", frequencyListBean.getEnd_station_id());
            //出发时间
            map.put("start_time", frequencyListBean.getStart_time());
        }

        //判断是不是推荐站点----推荐站点使用不同的流程
        if(isRecommend&&recommandTicketDetailBean!=null){
            //地点推荐
            map.put("recommend_id", recommandTicketDetailBean.getId());
        }else {
            //地点推荐id
            map.put("recommend_id", recommend_id);

            //起点站，位置推荐获取到的site
            if (tuijianStartBean_Start != null) {
                // Only place names are sent here, not coordinates. The old-order fallback is not
                // gated on isGaiqian because this method is only reached from the isGaiqian branch
                // of the click handler.
                map.put("start", tuijianStartBean_Start.getName());
            } else {
                //改签获取老订单的start
                if (mOderInfoDetailBean != null) {
                    map.put("start", mOderInfoDetailBean.getStart());
                }
            }
            //终点站，位置推荐获取到的site
            if (tuijianStartBean_End != null) {
                map.put("end", tuijianStartBean_End.getName());
            } else {
                //改签获取老订单的end
                if (mOderInfoDetailBean != null) {
                    map.put("end", mOderInfoDetailBean.getEnd());
                }
            }
        }

        // The response holds a TicketChangeMoneyBean whose inner DataBean carries the amounts
        // shown in the dialog.
        postData("/myorder/sum_ticket", map, new DialogCallback<ResponseBean<TicketChangeMoneyBean>>(SelectFrequencyActivity.this) {

            @Override
            public void onSuccess(Response<ResponseBean<TicketChangeMoneyBean>> response) {
                // If either level of data is null, nothing is shown and the user gets no message.
                if(response.body().data!=null){
                    if(response.body().data.getData()!=null){
                        //显示票务改变金额对话框
                        final TicketChangeMoneyBean.DataBean dataBean=response.body().data.getData();
                        // dataBean and frequencyListBean are final so the confirm callback can
                        // pass them to the next screen.
                        final TicketChangesMoneyNoticePopDialog dialogTicketChangesMoneyNotice= TicketChangesMoneyNoticePopDialog.Builder(SelectFrequencyActivity.this)
                                .setDataBean(dataBean)
                                .setOnSelectLisener(new TicketChangesMoneyNoticePopDialog.OnSelectLisener() {
                                    @Override
                                    public void onSure() {

                                        //跳转到改签差价支付页面
                                        Intent intent=new Intent(SelectFrequencyActivity.this,SureTicketChangesActivity.class);
                                        //老订单id
                                        intent.putExtra("old_user_order_id",old_user_order_id);
                                        //新的订单班次信息frequencyListBean
                                        intent.putExtra("frequencyListBean", (Serializable) frequencyListBean);
                                        //票务改变金额信息
                                        intent.putExtra("TicketChangeMoneyBean",dataBean);

                                        // The confirm path forwards the old order id, new run,
                                        // fare data, airplane, the three user extras and the
                                        // recommendation fields.
                                        intent.putExtra("airplane",airplane);
                                        //乘客列表，json
                                        intent.putExtra("userInfo",userInfo);
                                        //乘客信息
                                        intent.putExtra("userId",userId);
                                        //乘车人数
                                        intent.putExtra("userNumber",userNumber);

                                        //优惠券-推荐站点
                                        intent.putExtra("isRecommend",isRecommend);
                                        intent.putExtra("RecommandTicketDetailBean",recommandTicketDetailBean);
                                        intent.putExtra("recommend_id",recommend_id);

                                        startActivity(intent);
                                    }

                                    // Cancel does nothing extra; closing the dialog is left to the
                                    // dismiss listener below.
                                    @Override
                                    public void onCancel() {
                                    }
                                })
                                .build();
                        dialogTicketChangesMoneyNotice.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // onDiss runs on every dismissal, whether after confirm or cancel.
                                if(dialogTicketChangesMoneyNotice!=null)
                                    dialogTicketChangesMoneyNotice.onDiss();
                            }
                        });
                        dialogTicketChangesMoneyNotice.show();
                    }
                }

            }
        });
    }
    /**
     * 监听支付成功返回
     *
     * @param event
     */
    @Subscribe
    public void PaySuccessEvent(PaySuccessEvent event) {
        // Closes this list when a payment-success event is received, so going back after paying
        // does not return to the run list.
        finish();
    }

    private void initTitleBar() {
        left_bar = findViewById(R.id.left_bar);
        left_img = findViewById(R.id.left_img);
        left_text = findViewById(R.id.left_text);
        right_bar = findViewById(R.id.right_bar);
        right_img = findViewById(R.id.right_img);
        right_text = findViewById(R.id.right_text);
        center_text = findViewById(R.id.center_text);
        //设置按钮可见性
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
        // INVISIBLE keeps the right bar's space so the centered title stays in place, and its
        // click listener does nothing.
        right_bar.setVisibility(View.INVISIBLE);
        right_img.setVisibility(View.GONE);
        right_text.setVisibility(View.GONE);
        center_text.setVisibility(View.VISIBLE);
        center_text.setText("选择班次");
        right_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }
    @Override
    protected int getLayoutId() {
        // The inflated layout must contain every id looked up in initTitleBar and
        // initRecyclerView.
        return R.layout.activity_frequency_select_layout;
    }
}
