/*
 * Holds the home screen's current orders as MainOrderResultBean rows in the supplied layout;
 * convert binds nothing, so each row shows the layout exactly as inflated.
 */
package com.bradaria.hjcuser.adapter

import android.support.annotation.LayoutRes

import com.bradaria.hjcuser.bean.MainOrderResultBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Desc 首页 当前订单 list
 */
 class MainOrderAdapter : BaseQuickAdapter<MainOrderResultBean, BaseViewHolder> {
    constructor(@LayoutRes layoutResId: Int, data: ArrayList<MainOrderResultBean>) : super(layoutResId, data) {}

    protected override fun convert(helper: BaseViewHolder?, item: MainOrderResultBean?) {}
}
