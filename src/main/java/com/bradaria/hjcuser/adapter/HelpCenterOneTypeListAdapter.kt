/*
 * Lists the questions of one help-center category, writing each HelpCenterTypeBean's title into
 * the same text view id that the category list uses. Tapping it starts
 * HelpCenterOneTypeQuestionDetailActivity with the bean under the "questionBean" extra.
 */
package com.bradaria.hjcuser.adapter

import android.content.Intent
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.TextView

import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.activity.HelpCenterOneTypeQuestionDetailActivity
import com.bradaria.hjcuser.bean.HelpCenterTypeBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

 class HelpCenterOneTypeListAdapter : BaseQuickAdapter<HelpCenterTypeBean, BaseViewHolder> {
    constructor(@LayoutRes layoutResId: Int, data: ArrayList<HelpCenterTypeBean>) : super(layoutResId, data) {}

    protected override fun convert(helper: BaseViewHolder?, item: HelpCenterTypeBean?) {
        helper!!.getView<TextView>(R.id.item_help_center_index_typename).setText(item!!.title.toString() + "")
        // The listener is replaced on every bind and captures the current item, so a recycled view
        // opens the question it now displays.
        helper.getView<TextView>(R.id.item_help_center_index_typename).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mContext.startActivity(Intent(mContext, HelpCenterOneTypeQuestionDetailActivity::class.java).putExtra("questionBean", item))
            }
        })
    }
}
