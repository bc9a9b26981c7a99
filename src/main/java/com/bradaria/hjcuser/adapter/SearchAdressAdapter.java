/*
 * Shows each search result as a main name plus a context line, choosing which address parts to
 * show from the result's level string. Level "2" shows the city under its province, level "3"
 * shows the district under "city province", and any other level, including null, shows only the
 * province with an empty second line.
 */
package com.bradaria.hjcuser.adapter;

import android.support.annotation.Nullable;

import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.bean.MulitCitySearchListDataBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SearchAdressAdapter extends BaseQuickAdapter<MulitCitySearchListDataBean.SearchBean, BaseViewHolder> {
    public SearchAdressAdapter(@Nullable List<MulitCitySearchListDataBean.SearchBean> data) {
        super(R.layout.item_search_adress_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MulitCitySearchListDataBean.SearchBean item) {
        // The constant is on the left of equals, so a null level falls through to the last branch
        // instead of throwing.
        if ("2".equals(item.getLevel())){
            helper.setText(R.id.tv_cityName, item.getCity());
            helper.setText(R.id.tv_expandName, item.getProvince());
        }else if ("3".equals(item.getLevel())) {
            helper.setText(R.id.tv_cityName, item.getDistrict());
            helper.setText(R.id.tv_expandName, item.getCity()+" "+item.getProvince());
        } else {
            helper.setText(R.id.tv_cityName, item.getProvince());
            helper.setText(R.id.tv_expandName, "");
        }
    }
}
