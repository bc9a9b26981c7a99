/*
 * Lists cities under index tags and shows each tag header only on the first row of its group. For
 * each row, the adapter scans its own data list for the first item that carries the same tag. It
 * then compares that item's position, shifted by the header count, with the row's adapter
 * position. The line below the city name depends on the level string, using the same level rules
 * as the search adapter.
 */
package com.bradaria.hjcuser.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.bean.CityDataBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class TypeAdressAdapter extends BaseQuickAdapter<CityDataBean, BaseViewHolder> {

    /**
     * The same list reference passed to the superclass; getPosByTag scans it on every bind.
     */
    private List<CityDataBean> mDataList;
    public TypeAdressAdapter(@Nullable List<CityDataBean> data) {
        super(R.layout.item_type_adress_layout, data);
        mDataList = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, CityDataBean item) {
        helper.setText(R.id.tv_tag, item.getBaseIndexTag());
        helper.setText(R.id.tv_adressName, item.getCity_name());
        // only the first item of each index group shows its tag
        if (getPosByTag(item.getBaseIndexTag())==helper.getAdapterPosition()){
            helper.getView(R.id.tv_tag).setVisibility(View.VISIBLE);
        }else {
            helper.getView(R.id.tv_tag).setVisibility(View.GONE);
        }
        // Level "2" shows the province and level "3" shows "city province"; any other level,
        // including null, clears the line.
        if ("2".equals(item.getLevel())){
            helper.setText(R.id.tv_province_name, item.getProvince());
        }else if ("3".equals(item.getLevel())) {
            helper.setText(R.id.tv_province_name, item.getCity()+" "+item.getProvince());
        } else {
            helper.setText(R.id.tv_province_name, "");
        }
    }

    /**
     * Returns the adapter position of the first item whose tag equals the given one, or -1 for a
     * null or empty list, an empty tag, or no match. Such rows never equal a real position, so
     * their tag stays hidden.
     */
    private int getPosByTag(String tag) {
        if (mDataList == null || mDataList.isEmpty())
            return -1;
        if (TextUtils.isEmpty(tag))
            return -1;
        for (int i=0;i<mDataList.size();i++){
            CityDataBean indexBean = mDataList.get(i);
            String indexTag = indexBean.getBaseIndexTag();
            if (tag.equals(indexTag))
                return i+getHeaderLayoutCount();
        }
        return -1;
    }
}
