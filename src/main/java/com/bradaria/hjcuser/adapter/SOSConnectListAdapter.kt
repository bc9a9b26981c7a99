/*
 * Lists emergency contacts, showing each SOSConnectBean's relation and phone. Tapping the card
 * opens SosConnectAddActivity with the bean under "sosBean". The delete button appears, and is
 * registered as a child click, only when deleteFlage is "1".
 */
package com.bradaria.hjcuser.adapter

import android.content.Intent
import android.support.annotation.LayoutRes
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.activity.SosConnectAddActivity
import com.bradaria.hjcuser.bean.SOSConnectBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Desc 紧急联系人列表
 */
 class SOSConnectListAdapter : BaseQuickAdapter<SOSConnectBean, BaseViewHolder> {
    constructor(@LayoutRes layoutResId: Int, data: ArrayList<SOSConnectBean>) : super(layoutResId, data) {}

    protected override fun convert(helper: BaseViewHolder?, item: SOSConnectBean?) {
        helper!!.getView<TextView>(R.id.sos_list_relation).setText(item!!.relation.toString() + "")
        helper.getView<TextView>(R.id.sos_list_phone).setText("" + item.phone)
        //编辑
        helper.addOnClickListener(R.id.msg_item_layout)
        // The listener is replaced on every bind so that it captures the bean the recycled holder
        // currently shows.
        helper.getView<View>(R.id.cardView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mContext.startActivity(Intent(mContext, SosConnectAddActivity::class.java).putExtra("sosBean", item))
            }
        })
        // Both branches set visibility because holders are recycled; without the else branch, a
        // row whose flag is not "1" could keep a button made visible for an earlier row.
        if (TextUtils.equals("1", item.deleteFlage)) {
            helper.getView<View>(R.id.btn_sosconnect_delete).setVisibility(View.VISIBLE)
            helper.addOnClickListener(R.id.btn_sosconnect_delete)
        } else {
            helper.getView<View>(R.id.btn_sosconnect_delete).setVisibility(View.GONE)
        }
    }
}
