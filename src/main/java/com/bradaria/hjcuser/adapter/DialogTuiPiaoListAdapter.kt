/*
 * Binds the passenger list in the refund dialog: each RealNameContactBean shows its name and ID
 * number, and the refund button is registered as a child click, so the adapter's listener learns
 * which passenger was picked.
 */
package com.bradaria.hjcuser.adapter

import android.widget.TextView

import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.RealNameContactBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Desc 退票弹窗 乘客列表
 */
 class DialogTuiPiaoListAdapter : BaseQuickAdapter<RealNameContactBean, BaseViewHolder>(R.layout.item_dialog_tuipiao) {
    protected override fun convert(helper: BaseViewHolder?, item: RealNameContactBean?) {
        var textView = helper!!.getView<TextView>(R.id.tuipiao_name)
        textView.text = item!!.name.toString() + ""
        textView = helper.getView<TextView>(R.id.tuipiao_idcard)
        textView.text = "" + item.idcard
        helper.addOnClickListener(R.id.btn_tuipiao)
    }
}
