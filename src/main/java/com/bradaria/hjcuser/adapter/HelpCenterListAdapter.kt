/*
 * Lists help-center categories and writes each HelpCenterIndexBean's name into a text view.
 * Tapping that text starts HelpCenterOneTypeActivity with the bean under the "typeBean" extra.
 */
package com.bradaria.hjcuser.adapter

import android.content.Intent
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.TextView

import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.activity.HelpCenterOneTypeActivity
import com.bradaria.hjcuser.bean.HelpCenterIndexBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

 class HelpCenterListAdapter : BaseQuickAdapter<HelpCenterIndexBean, BaseViewHolder> {
    constructor(@LayoutRes layoutResId: Int, data: ArrayList<HelpCenterIndexBean>) : super(layoutResId, data) {}

    protected override fun convert(helper: BaseViewHolder?, item: HelpCenterIndexBean?) {
        helper!!.getView<TextView>(R.id.item_help_center_index_typename).setText(item!!.name.toString() + "")
        // A new listener is set on every bind and captures that bind's item, so a recycled view
        // always opens the category it currently shows.
        helper.getView<TextView>(R.id.item_help_center_index_typename).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mContext.startActivity(Intent(mContext, HelpCenterOneTypeActivity::class.java).putExtra("typeBean", item))
            }
        })
    }
}
