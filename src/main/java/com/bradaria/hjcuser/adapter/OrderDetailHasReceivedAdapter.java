/*
 * Binds one row per passenger of an order to a layout with a rebook button, a refund button and a
 * status line. Each row combines the passenger's own refund and change_status flags with two
 * adapter-wide values set from outside: change_fee and the order bean. Both values should be set
 * before the list binds, because the setters do not refresh rows that are already shown. When
 * change_fee is above zero, the rebook button always shows as rebooked and only the refund flag
 * varies; otherwise change_status takes priority over refund. Both buttons are registered as child
 * click targets, so the host receives their taps through the library's item-child click listener.
 */
package com.bradaria.hjcuser.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.bean.OrderDetailInfoBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class OrderDetailHasReceivedAdapter extends BaseQuickAdapter<OrderDetailInfoBean.UserInfoBean, BaseViewHolder> {

    /**
     * Order-wide data shared by every row. While it is null, convert skips price, phone, flight
     * and status, so those views keep their inflated or previously bound content.
     */
    private OrderDetailInfoBean.OrderDetailDataBean mOrderBean;
    /**
     * Order-wide value that defaults to 0. Any positive value switches every row into the
     * rebooked-order branch for both the buttons and the status text.
     */
    private int change_fee;

    public OrderDetailHasReceivedAdapter(@Nullable List<OrderDetailInfoBean.UserInfoBean> data) {
        super(R.layout.item_orderdetail_hasreceived_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderDetailInfoBean.UserInfoBean item) {
        // Hidden first so the flight line stays hidden when no order bean is set; the order block
        // below re-shows it only for a non-empty flight number.
        helper.getView(R.id.tv_plane_number).setVisibility(View.GONE);
        helper.setText(R.id.tv_userName, item.getName());
        if (change_fee>0){//有改签费：改签按钮置灰为已改签，退票按钮按退票状态显示
            helper.setText(R.id.tv_gaiqian,"已改签");
            helper.setTextColor(R.id.tv_gaiqian, Color.parseColor("#999999"));
            helper.setBackgroundRes(R.id.tv_gaiqian, R.drawable.shape_grey_border_btn);
            if (item.getRefund() == 1) {
                helper.setText(R.id.tv_tuipiao, "已退票");
                helper.setTextColor(R.id.tv_tuipiao, Color.parseColor("#999999"));
                helper.setBackgroundRes(R.id.tv_tuipiao, R.drawable.shape_grey_border_btn);
            }
            else {
                helper.setText(R.id.tv_tuipiao, "退票");
                helper.setTextColor(R.id.tv_tuipiao, Color.parseColor("#0090ff"));
                helper.setBackgroundRes(R.id.tv_tuipiao, R.drawable.shape_blue_border_btn);
            }
        }else {
            //refund==1已退票 change_status == 1已改签，这两种状态下两个按钮都置灰
            if (item.getChange_status() == 1) {//已改签
                // A rebooked passenger keeps the plain "退票" text on the refund button but in grey,
                // so both buttons look inactive even though their click targets are still
                // registered below.
                helper.setText(R.id.tv_tuipiao, "退票");
                helper.setTextColor(R.id.tv_tuipiao, Color.parseColor("#999999"));
                helper.setBackgroundRes(R.id.tv_tuipiao, R.drawable.shape_grey_border_btn);
                helper.setText(R.id.tv_gaiqian, "已改签");
                helper.setTextColor(R.id.tv_gaiqian, Color.parseColor("#999999"));
                helper.setBackgroundRes(R.id.tv_gaiqian, R.drawable.shape_grey_border_btn);
            } else {
                if (item.getRefund() == 1) {//已退票
                    helper.setText(R.id.tv_tuipiao, "已退票");
                    helper.setTextColor(R.id.tv_tuipiao, Color.parseColor("#999999"));
                    helper.setBackgroundRes(R.id.tv_tuipiao, R.drawable.shape_grey_border_btn);
                    // A refunded passenger keeps the "改签" text on the rebook button, greyed like
                    // the refund button.
                    helper.setText(R.id.tv_gaiqian, "改签");
                    helper.setTextColor(R.id.tv_gaiqian, Color.parseColor("#999999"));
                    helper.setBackgroundRes(R.id.tv_gaiqian, R.drawable.shape_grey_border_btn);
                } else {//正常（退票和改签按钮可用）
                    helper.setText(R.id.tv_gaiqian, "改签");
                    helper.setTextColor(R.id.tv_gaiqian, Color.parseColor("#0090ff"));
                    helper.setBackgroundRes(R.id.tv_gaiqian, R.drawable.shape_blue_border_btn);
                    helper.setText(R.id.tv_tuipiao, "退票");
                    helper.setTextColor(R.id.tv_tuipiao, Color.parseColor("#0090ff"));
                    helper.setBackgroundRes(R.id.tv_tuipiao, R.drawable.shape_blue_border_btn);
                }
            }
        }
        if (mOrderBean != null) {
            helper.setText(R.id.tv_single_money, mOrderBean.getOne_price());
            helper.setText(R.id.tv_phone_number, "手机号： " + mOrderBean.getPhone());
            // TextUtils.isEmpty treats null and "" alike; the placeholder text is still set even
            // though the view is hidden.
            if (TextUtils.isEmpty(mOrderBean.getHangban())) {
                helper.getView(R.id.tv_plane_number).setVisibility(View.GONE);
                helper.setText(R.id.tv_plane_number, "航班： 无");
            } else {
                helper.getView(R.id.tv_plane_number).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_plane_number, "航班： " + mOrderBean.getHangban());
            }
            // Status precedence: with a change fee, refund wins and then the order status applies;
            // without one, change_status wins, then refund, then the order status. For example,
            // change_fee 0, change_status 0, refund 0 and status 11 shows "已分配司机，等待发车". A status
            // code not listed, such as 5, leaves the status text untouched.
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
                if (item.getChange_status() == 1) {//已改签
                    helper.setText(R.id.tv_status, "已改签");
                } else {
                    if (item.getRefund() == 1) {//已退票
                        helper.setText(R.id.tv_status, "已退票");
                    } else {//正常，按订单状态显示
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
        // Registered on every bind, so recycled rows keep routing both buttons to the item-child
        // click listener.
        helper.addOnClickListener(R.id.tv_tuipiao);
        helper.addOnClickListener(R.id.tv_gaiqian);
    }

    public int getChange_fee() {
        return change_fee;
    }

    /**
     * Only stores the value and does not notify the adapter; visible rows change only after the
     * caller refreshes the list.
     */
    public void setChange_fee(int change_fee) {
        this.change_fee = change_fee;
    }

    public OrderDetailInfoBean.OrderDetailDataBean getmOrderBean() {
        return mOrderBean;
    }

    /**
     * Also only stores the reference, so a refresh is needed before rows show the new order data.
     */
    public void setmOrderBean(OrderDetailInfoBean.OrderDetailDataBean mOrderBean) {
        this.mOrderBean = mOrderBean;
    }
}
