/*
 * Binds one row per passenger of an order to a read-only layout that shows text labels for rebook
 * and refund plus a status line. It follows the same decision rules as the received-order adapter,
 * based on the adapter-wide change_fee and order bean together with each passenger's refund and
 * change_status flags. It sets no colours or backgrounds and registers no click targets, so the
 * labels display state only. The change_fee and the order bean must be set before binding, because
 * their setters do not refresh rows.
 */
package com.bradaria.hjcuser.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.bean.OrderDetailInfoBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class OrderDetailRunningAndFinishedAdapter extends BaseQuickAdapter<OrderDetailInfoBean.UserInfoBean, BaseViewHolder> {
    /**
     * Shared by every row; while null, price, phone, flight and status are not written.
     */
    private OrderDetailInfoBean.OrderDetailDataBean mOrderBean;
    /**
     * Any positive value puts every row into the rebooked-order branch.
     */
    private int change_fee;

    public OrderDetailRunningAndFinishedAdapter(@Nullable List<OrderDetailInfoBean.UserInfoBean> data) {
        super(R.layout.item_orderdetail_runningandfinished_layout, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, OrderDetailInfoBean.UserInfoBean item) {
        // Hidden up front so the flight line shows only when the order bean carries a non-empty
        // flight number.
        helper.getView(R.id.tv_plane_number).setVisibility(View.GONE);
        helper.setText(R.id.tv_userName, item.getName());
        if (change_fee>0){//有改签费：退票文字按退票状态显示
            // With a change fee, the rebook label reads plain "改签", not "已改签" as in the
            // received-order layout.
            helper.setText(R.id.tv_show_gaiqian,"改签");
            if (item.getRefund() == 1)
                helper.setText(R.id.tv_show_tuipiao, "已退票");
            else
                helper.setText(R.id.tv_show_tuipiao, "退票");
        }else {
            //refund==1已退票 change_status == 1已改签 其他状态显示退票和改签
            if (item.getChange_status() == 1) {
                //已改签
                helper.setText(R.id.tv_show_tuipiao, "退票");
                // A rebooked passenger's refund label stays "退票"; only the rebook label changes.
                helper.setText(R.id.tv_show_gaiqian, "已改签");
            } else {
                if (item.getRefund() == 1) {
                    //已退票
                    helper.setText(R.id.tv_show_tuipiao, "已退票");
                    helper.setText(R.id.tv_show_gaiqian, "改签");
                } else {
                    helper.setText(R.id.tv_show_gaiqian, "改签");
                    helper.setText(R.id.tv_show_tuipiao, "退票");
                }
            }
        }
        if (mOrderBean != null) {
            helper.setText(R.id.tv_single_money, mOrderBean.getOne_price());
            helper.setText(R.id.tv_phone_number, "手机号： " + mOrderBean.getPhone());
            // Null and empty flight numbers are treated alike, and the line stays hidden.
            if (TextUtils.isEmpty(mOrderBean.getHangban())) {
                helper.getView(R.id.tv_plane_number).setVisibility(View.GONE);
                helper.setText(R.id.tv_plane_number, "航班： 无");
            } else {
                helper.getView(R.id.tv_plane_number).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_plane_number, "航班： " + mOrderBean.getHangban());
            }
            // Same precedence as the received-order adapter: refund first when there is a fee,
            // otherwise change_status, then refund, then the order status. Unlisted status codes
            // leave the previous text in place.
            if (change_fee>0){
                if (item.getRefund() == 1)
                    helper.setText(R.id.tv_status, "已退票");
                else if (mOrderBean.getStatus() == 0)
                    helper.setText(R.id.tv_status, "订车成功");
                else if (mOrderBean.getStatus() == 11)
                    helper.setText(R.id.tv_status, "已分配司机，等待发车");
                else if (mOrderBean.getStatus() == 1)
                    helper.setText(R.id.tv_status, "司机即将到达指定地点");
                else if (mOrderBean.getStatus() == 2)
                    helper.setText(R.id.tv_status, "乘客已上车，司机正在前往目的地");
                else if (mOrderBean.getStatus() == 3)
                    helper.setText(R.id.tv_status, "乘客已到达目的地");
                else if (mOrderBean.getStatus() == 4)
                    helper.setText(R.id.tv_status, "已评价");
                else if (mOrderBean.getStatus() == 8)
                    helper.setText(R.id.tv_status, "订单已超时");
                else if (mOrderBean.getStatus() == 9)
                    helper.setText(R.id.tv_status, "订单已取消");
            }else {
                if (item.getChange_status() == 1){//已改签
                    helper.setText(R.id.tv_status, "已改签");
                }else {
                    if (item.getRefund() == 1)//已退票
                        helper.setText(R.id.tv_status, "已退票");
                    else {//正常，按订单状态显示
                        if (mOrderBean.getStatus() == 0)
                            helper.setText(R.id.tv_status, "订车成功");
                        else if (mOrderBean.getStatus() == 11)
                            helper.setText(R.id.tv_status, "已分配司机，等待发车");
                        else if (mOrderBean.getStatus() == 1)
                            helper.setText(R.id.tv_status, "司机即将到达指定地点");
                        else if (mOrderBean.getStatus() == 2)
                            helper.setText(R.id.tv_status, "乘客已上车，司机正在前往目的地");
                        else if (mOrderBean.getStatus() == 3)
                            helper.setText(R.id.tv_status, "乘客已到达目的地");
                        else if (mOrderBean.getStatus() == 4)
                            helper.setText(R.id.tv_status, "已评价");
                        else if (mOrderBean.getStatus() == 8)
                            helper.setText(R.id.tv_status, "订单已超时");
                        else if (mOrderBean.getStatus() == 9)
                            helper.setText(R.id.tv_status, "订单已取消");
                    }
                }
            }
        }
    }

    public int getChange_fee() {
        return change_fee;
    }

    /**
     * Stores the value without notifying the adapter, so the caller must refresh the list.
     */
    public void setChange_fee(int change_fee) {
        this.change_fee = change_fee;
    }

    public OrderDetailInfoBean.OrderDetailDataBean getmOrderBean() {
        return mOrderBean;
    }

    /**
     * Stores the reference only; rows pick it up on their next bind.
     */
    public void setmOrderBean(OrderDetailInfoBean.OrderDetailDataBean mOrderBean) {
        this.mOrderBean = mOrderBean;
    }
}
