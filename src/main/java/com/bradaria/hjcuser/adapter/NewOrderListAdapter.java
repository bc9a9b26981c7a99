/*
 * Binds order records to rows of the order list, choosing a status label, tags and a company line
 * from the order's fields. Immediate orders map status codes to one set of labels and show the
 * creation time. Other orders use a second set, show the start time, and add a rebooking tag and a
 * lottery entry when the record calls for them. The status label and lottery view are registered
 * as child click targets, so the hosting screen handles their taps through the adapter's child
 * click listener.
 */
package com.bradaria.hjcuser.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.bean.MyOrderResultBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class NewOrderListAdapter extends BaseQuickAdapter<MyOrderResultBean, BaseViewHolder> {
    public NewOrderListAdapter(@Nullable List<MyOrderResultBean> data) {
        super(R.layout.item_new_orderlist_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyOrderResultBean item) {
        // Rows are recycled, so the status text and both optional views are reset first. A status
        // code with no matching branch below then shows an empty label instead of a previous row's
        // text.
        helper.setText(R.id.tv_status, "");
        helper.getView(R.id.tv_quchoujiang).setVisibility(View.GONE);
        helper.getView(R.id.iv_tag_gaiqian).setVisibility(View.GONE);
        helper.setText(R.id.tv_start_station, item.getStart());
        helper.setText(R.id.tv_end_station, item.getEnd());
        // Appending an empty string turns the numeric passenger count into text. Passing an int to
        // setText would treat it as a string resource id.
        helper.setText(R.id.tv_consumer_num, item.getPeople_num() + "");
        helper.setText(R.id.tv_order_price, item.getTotal());
        if (item.isImmediateOrder() == 1) {
            if (item.getStatus() == 0) {
                helper.setText(R.id.tv_status, "等待司机接单");
            } else if (item.getStatus() == 1) {
                helper.setText(R.id.tv_status, "司机已接单");
            } else if (item.getStatus() == 2) {
                helper.setText(R.id.tv_status, "司机已到达");
            } else if (item.getStatus() == 3) {
                // Status 3 splits on pay_status, and only a value of 1 counts as paid.
                if (item.getPay_status() == 1) {
                    helper.setText(R.id.tv_status, "已付款");
                } else {
                    helper.setText(R.id.tv_status, "待付款");
                }
            } else if (item.getStatus() == 4) {
                helper.setText(R.id.tv_status, "待评价");
            } else if (item.getStatus() == 5) {
                helper.setText(R.id.tv_status, "订单已完成");
            } else if (item.getStatus() == 8) {
                helper.setText(R.id.tv_status, "待支付手续费");
            } else if (item.getStatus() == 9) {
                helper.setText(R.id.tv_status, "已取消");
            }
            helper.setText(R.id.tv_companyName, "即时出行");
            helper.setText(R.id.tv_start_date, item.getCreate_time());
            helper.setText(R.id.tvTagTime, "下单时间：");
        } else {
            helper.setText(R.id.tvTagTime, "上车时间：");
            // The lottery entry is shown only when luck_draw_status is the string 1.
            if ("1".equals(item.getLuck_draw_status())) {
                helper.getView(R.id.tv_quchoujiang).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.tv_quchoujiang).setVisibility(View.GONE);
            }
            // A positive change fee marks the order as rebooked and shows the tag. Statuses then
            // map to the same labels as the branch below.
            if (item.getChange_fee() > 0) {
                helper.getView(R.id.iv_tag_gaiqian).setVisibility(View.VISIBLE);
                if (item.getStatus() == 0) {
                    helper.setText(R.id.tv_status, "订车成功");
                } else if (item.getStatus() == 11) {
                    helper.setText(R.id.tv_status, "已分配司机，等待发车");
                } else if (item.getStatus() == 1) {
                    helper.setText(R.id.tv_status, "司机即将到达指定地点");
                } else if (item.getStatus() == 2) {
                    helper.setText(R.id.tv_status, "乘客已上车，司机正在前往目的地");
                } else if (item.getStatus() == 3) {
                    helper.setText(R.id.tv_status, "乘客已到达目的地");
                } else if (item.getStatus() == 4) {
                    helper.setText(R.id.tv_status, "已评价");
                } else if (item.getStatus() == 8) {
                    helper.setText(R.id.tv_status, "订单已超时");
                } else if (item.getStatus() == 9) {
                    helper.setText(R.id.tv_status, "订单已取消");
                }
            } else {
                helper.getView(R.id.iv_tag_gaiqian).setVisibility(View.GONE);
                // An old_change_status of 1 takes precedence over the status code and labels the
                // order as already rebooked.
                if (item.getOld_change_status() == 1) {
                    helper.setText(R.id.tv_status, "已改签");
                } else {
                    if (item.getStatus() == 0) {
                        helper.setText(R.id.tv_status, "订车成功");
                    } else if (item.getStatus() == 11) {
                        helper.setText(R.id.tv_status, "已分配司机，等待发车");
                    } else if (item.getStatus() == 1) {
                        helper.setText(R.id.tv_status, "司机即将到达指定地点");
                    } else if (item.getStatus() == 2) {
                        helper.setText(R.id.tv_status, "乘客已上车，司机正在前往目的地");
                    } else if (item.getStatus() == 3) {
                        helper.setText(R.id.tv_status, "乘客已到达目的地");
                    } else if (item.getStatus() == 4) {
                        helper.setText(R.id.tv_status, "已评价");
                    } else if (item.getStatus() == 8) {
                        helper.setText(R.id.tv_status, "订单已超时");
                    } else if (item.getStatus() == 9) {
                        helper.setText(R.id.tv_status, "订单已取消");
                    }
                }

            }
            // Other orders name the operator from admin_name and show the start time instead of
            // the creation time.
            helper.setText(R.id.tv_companyName, "示例客运-" + item.getAdmin_name());
            helper.setText(R.id.tv_start_date, item.getStart_time());
        }
        // Both views get click listeners on every bind, even when the lottery view is hidden.
        helper.addOnClickListener(R.id.tv_status);
        helper.addOnClickListener(R.id.tv_quchoujiang);
    }
}
