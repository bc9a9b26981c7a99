/*
 * Shows a pull-to-refresh list of coupons fetched from the server for a given type, total and
 * route, and lets the user pick at most one usable coupon to return to the caller as an activity
 * result. initView reads the request values and an optional earlier choice from the launching
 * intent, then wires the views. Both getNetWorkData and a pull-to-refresh run getCouponList, which
 * rebuilds mDataList in place from two lists in the response. The adapter's current-select index
 * is the shared state: item clicks toggle it, the load sets or clears it, and the confirm button
 * reads it to build the result.
 */
package com.bradaria.hjcuser.newversion;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.adapter.AllCouponAdapter;
import com.bradaria.hjcuser.bean.CouponListBean;
import com.bradaria.hjcuser.bean.CouponListResultBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralrarel.base.BaseActivity;
import com.ralrarel.bean.ResponseBean;
import com.ralrarel.callbck.DialogCallback;
import com.ralrarel.utils.ToastUtils;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;

public class AllCouponListActivity extends BaseActivity {

    /**
     * Sent unchanged as request parameters; initView overwrites these defaults with
     * getStringExtra, which returns null when an extra is absent.
     */
    private String type = "";
    private String total = "";
    private String route_id = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_coupon_layout;
    }

    private LinearLayout left_bar;
    private ImageView left_img;
    private TextView left_text;
    private LinearLayout right_bar;
    private ImageView right_img;
    private TextView right_text;
    private TextView center_text;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;

    /**
     * The adapter is built on this same list object, so it is cleared and refilled rather than
     * replaced, and positions in it are the indices the adapter's selection refers to.
     */
    private ArrayList<CouponListBean> mDataList = new ArrayList<>();
    private AllCouponAdapter mAllCouponAdapter;
    private Button btn_sure_coupon;

    @Override
    protected void initView(Bundle savedInstanceState) {

        type = getIntent().getStringExtra("type");
        total = getIntent().getStringExtra("total");
        couponBean = (CouponListBean) getIntent().getSerializableExtra("couponBean");
        route_id = getIntent().getStringExtra("route_id");
        initTitleBar();

        smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
        // This id comes from the ralrarel resources, not the app's R, so the layout must define
        // it under that name.
        recyclerView = findViewById(com.ralrarel.R.id.recyclerView);
        btn_sure_coupon = findViewById(R.id.btn_sure_coupon);

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getCouponList();
            }
        });
        // Load-more is off because the request carries no paging parameter and each load replaces
        // the whole list.
        smartRefreshLayout.setEnableLoadMore(false);

        btn_sure_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The usable check is repeated here because a selection restored from the caller's
                // coupon after a load is set without checking usability.
                if (mAllCouponAdapter.getCurrentSelect() >= 0){
                    if (mDataList.get(mAllCouponAdapter.getCurrentSelect()).getUsable() == 2){
                        Intent putParams = new Intent();
                        // Uses the same "couponBean" key that initView reads, so a caller can pass
                        // a returned coupon back in to have it preselected.
                        putParams.putExtra("couponBean",  mDataList.get(mAllCouponAdapter.getCurrentSelect()));
                        setResult(RESULT_OK,putParams);
                        finish();
                    } else {
                        ToastUtils.showToast("该优惠券不可用！");
                    }
                } else {
                    // No coupon selected: return an empty result
                    Intent putParams = new Intent();
                    // RESULT_OK is still returned, with an intent that has no couponBean extra.
                    setResult(RESULT_OK,putParams);
                    finish();
                }
            }
        });

        mAllCouponAdapter = new AllCouponAdapter(mDataList);
        // Shown by the adapter in place of rows whenever mDataList is empty.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_nodata_layout, null, false);
        mAllCouponAdapter.setEmptyView(emptyView);
        mAllCouponAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the selected usable row again clears the selection to -1, and tapping
                // another moves it. For example, with row 2 selected, tapping 2 gives -1 and
                // tapping 0 gives 0, so at most one row is ever selected. notifyDataSetChanged
                // redraws every row so the old and new rows both update.
                if (mDataList.get(position).getUsable() == 2) {
                    if (mAllCouponAdapter.getCurrentSelect() == position){
                        mAllCouponAdapter.setCurrentSelect(-1);
                    } else {
                        mAllCouponAdapter.setCurrentSelect(position);
                    }
                    mAllCouponAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToast("该优惠券不可用！");
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAllCouponAdapter);
    }

    @Override
    protected void getNetWorkData() {
        // The first load uses the same request as a pull-to-refresh.
        getCouponList();
    }

    private void getCouponList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("total", total);
        params.put("route_id",route_id);
        postData("/index/coupon_list", params, new DialogCallback<ResponseBean<CouponListResultBean>>(this) {

            @Override
            public void onSuccess(Response<ResponseBean<CouponListResultBean>> response) {
                // finishRefresh is called in onSuccess, onError and onFinish, so the refresh
                // indicator stops whatever the outcome.
                smartRefreshLayout.finishRefresh();
                // Items from getData come first, then items from getList. For example, 3 data
                // items and 2 list items put the list items at positions 3 and 4.
                mDataList.clear();
                if (response.body().data != null && response.body().data.getData() != null) {
                    mDataList.addAll(response.body().data.getData());
                }
                if (response.body().data != null && response.body().data.getList() != null) {
                    mDataList.addAll(response.body().data.getList());
                }
                // Preselect the coupon passed in by the caller, only on the first load
                if (couponBean != null){
                    // The loop does not break, so if several rows share the id the last match is
                    // selected. If none match, the adapter's selection is left as it was.
                    for(int i = 0; i < mDataList.size(); i++){
                        if(mDataList.get(i).getUser_coupon_id().equals(couponBean.getUser_coupon_id())){
                            mAllCouponAdapter.setCurrentSelect(i);
                        }
                    }
                    // Cleared so that every later refresh takes the else branch, which resets the
                    // selection to -1.
                    couponBean = null;
                } else {
                    mAllCouponAdapter.setCurrentSelect(-1);
                }
                mAllCouponAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Response<ResponseBean<CouponListResultBean>> response) {
                super.onError(response);
                smartRefreshLayout.finishRefresh();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                smartRefreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Sets up the title bar included by the layout: a text-only back button on the left that
     * finishes without setting a result, and a centered title.
     */
    private void initTitleBar() {
        left_bar = findViewById(R.id.left_bar);
        left_img = findViewById(R.id.left_img);
        left_text = findViewById(R.id.left_text);

        right_bar = findViewById(R.id.right_bar);
        right_img = findViewById(R.id.right_img);
        right_text = findViewById(R.id.right_text);

        center_text = findViewById(R.id.center_text);

        left_bar.setVisibility(View.VISIBLE);
        left_img.setVisibility(View.GONE);
        left_text.setVisibility(View.VISIBLE);
        left_text.setText("返回");
        left_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllCouponListActivity.this.finish();
            }
        });

        // INVISIBLE rather than GONE keeps the right bar's space in the layout.
        right_bar.setVisibility(View.INVISIBLE);
        center_text.setVisibility(View.VISIBLE);
        center_text.setText("选择优惠券");
    }

    /**
     * The caller's earlier choice from the "couponBean" extra, set in initView and cleared by the
     * first successful load.
     */
    private CouponListBean couponBean = null;

}
