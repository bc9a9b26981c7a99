/*
 * Lists the contacts offered when choosing passengers for an order, binding only each
 * ContactListBean's name into contact_name; this adapter registers no clicks.
 */
package com.bradaria.hjcuser.adapter

import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.ContactListBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Desc 首页 提交订单 选择乘机人
 */
 class OrderChooseContactListAdapter :
        BaseQuickAdapter<ContactListBean, BaseViewHolder>(R.layout.item_order_choose_contact) {
    protected override fun convert(helper: BaseViewHolder?, item: ContactListBean?) {
        helper!!.setText(R.id.contact_name, item!!.name.toString() + "")
        helper.setText(R.id.contact_name, item.name.toString() + "")
    }
}
