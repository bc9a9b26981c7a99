/*
 * Binds each bus service to a row showing an operator name with a fixed prefix, the start and end
 * stops, the travel time, the departure time and the price. The travel time arrives in minutes and
 * is turned into an hours-and-minutes label.
 */
package com.bradaria.hjcuser.adapter;

import android.support.annotation.Nullable;

import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.bean.FrequencyListBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SelectFrequencyAdapter extends BaseQuickAdapter<FrequencyListBean, BaseViewHolder> {

    public SelectFrequencyAdapter(@Nullable List<FrequencyListBean> data) {
        super(R.layout.item_select_frequency_layout_new, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FrequencyListBean item) {
        helper.setText(R.id.tv_companyName, "掌上巴士-" + item.getAdmin_name());
        helper.setText(R.id.tv_start_station, item.getStart());
        helper.setText(R.id.tv_end_station, item.getEnd());
        int longTime = item.getLong_time();//单位：分钟
        // For example, 135 becomes 2 hours 15 minutes ("2小时15分钟") and 120 becomes "2小时", while
        // exactly 60 takes its own branch as "1小时". Anything under 60, including zero or negative
        // values, is shown as raw minutes, such as 45 as "45分钟".
        if (longTime>60){
            int hours = longTime /60;
            int minute = longTime%60;
            if (minute>0)
                helper.setText(R.id.tv_spend_time, hours+"小时"+minute+"分钟");
            else
                helper.setText(R.id.tv_spend_time, hours+"小时");
        }else if (longTime == 60){
            helper.setText(R.id.tv_spend_time, "1小时");
        }else {
            helper.setText(R.id.tv_spend_time, item.getLong_time()+"分钟");
        }
        helper.setText(R.id.tv_start_date, item.getStart_time());
        helper.setText(R.id.tv_order_price, item.getPrice());
    }
}
