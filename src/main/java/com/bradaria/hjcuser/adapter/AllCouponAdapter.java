/*
 * Binds coupon records to list rows and marks a single selected row. The selected position lives
 * in currentSelect and is set from outside. Each bind compares it with the row's adapter position
 * to show or hide the selection overlay.
 */
package com.bradaria.hjcuser.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.bean.CouponListBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class AllCouponAdapter extends BaseQuickAdapter<CouponListBean, BaseViewHolder> {

    /**
     * -1 means no row is selected, because no adapter position is negative. Setting this value
     * does not refresh rows; they show the new value only when they are next bound.
     */
    private int currentSelect = -1;

    public AllCouponAdapter(@Nullable List<CouponListBean> data) {
        super(R.layout.item_coupon_detail_layout, data);
    }

    public int getCurrentSelect() {
        return currentSelect;
    }

    public void setCurrentSelect(int currentSelect) {
        this.currentSelect = currentSelect;
    }

    @Override
    protected void convert(BaseViewHolder helper, CouponListBean item) {
        helper.setText(R.id.tv_couponMoney, item.getMoney());
        helper.setText(R.id.tv_coupon_condition, "满" + item.getLimit() + "元可用");
        helper.setText(R.id.tv_coupon_date, "有效期至 " + item.getIndate());
        // Usable 0 repeats the spending threshold, and 1 marks a region limit. Any other value
        // restricts use to the phone number from the record.
        if (item.getUsable() == 0) {
            helper.setText(R.id.tv_coupon_phone, "满" + item.getLimit() + "元可用");
        } else if (item.getUsable() == 1) {
            helper.setText(R.id.tv_coupon_phone, "仅用于指定地区");
        } else {
            helper.setText(R.id.tv_coupon_phone, "限订车手机号为" + item.getPhone() + "用户使用");
        }

        // Type is compared as a string. Only 2, 3 and 4 set the type label and icon; other values
        // leave both views as they were.
        if ("2".equals(item.getType())) {
            helper.setText(R.id.tv_couponType, item.getType_name());
            helper.setImageResource(R.id.iv_couponType, R.drawable.coupon_other);
        } else if ("3".equals(item.getType())) {
            helper.setText(R.id.tv_couponType, item.getType_name());
            helper.setImageResource(R.id.iv_couponType, R.drawable.coupon_register);
        } else if ("4".equals(item.getType())) {
            helper.setText(R.id.tv_couponType, item.getType_name());
            helper.setImageResource(R.id.iv_couponType, R.drawable.coupon_extension);
        }
        if (currentSelect == helper.getAdapterPosition()) {
            helper.getView(R.id.rl_selected).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.rl_selected).setVisibility(View.GONE);
        }

    }
}
