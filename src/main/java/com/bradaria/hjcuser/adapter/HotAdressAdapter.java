/*
 * Binds each city record to a row of the hot address list, showing only its city name.
 */
package com.bradaria.hjcuser.adapter;

import android.support.annotation.Nullable;

import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.bean.CityDataBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class HotAdressAdapter extends BaseQuickAdapter<CityDataBean, BaseViewHolder> {
    public HotAdressAdapter(@Nullable List<CityDataBean> data) {
        super(R.layout.item_hot_adress_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CityDataBean item) {
        helper.setText(R.id.tv_hot_adressName, item.getCity_name());
    }
}
