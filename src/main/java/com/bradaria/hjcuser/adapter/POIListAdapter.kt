/*
 * Lists map points of interest from AMap search results. Each row shows its PoiItem's title, and
 * the row layout is registered as a child click so the adapter's listener can act on the chosen
 * place; nothing is bound when no holder is passed.
 */
package com.bradaria.hjcuser.adapter

import android.support.annotation.LayoutRes
import android.widget.TextView

import com.amap.api.services.core.PoiItem
import com.bradaria.hjcuser.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Desc 地图选址列表
 */
 class POIListAdapter(@LayoutRes layoutResId: Int) :
        BaseQuickAdapter<PoiItem, BaseViewHolder>(layoutResId) {
    protected override fun convert(helper: BaseViewHolder?, item: PoiItem?) {
        if (null != helper) {
            run {
                val textView = helper.getView<TextView>(R.id.poitem_name)
                textView.text = item!!.title + ""
                helper.addOnClickListener(R.id.poi_item_linearlayout)
            }
        }
    }
}
