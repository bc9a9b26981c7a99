/*
 * Binds message rows with a title, a creation time and an icon chosen by message type; the whole
 * row and its delete control are registered as child clicks for the adapter's listener.
 */
package com.bradaria.hjcuser.adapter

import android.widget.ImageView
import android.widget.TextView

import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.MessageResultBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Desc 消息列表
 */
 class MessageListAdapter :
        BaseQuickAdapter<MessageResultBean, BaseViewHolder>(R.layout.item_message_detail) {
    protected override fun convert(helper: BaseViewHolder?, item: MessageResultBean?) {
        helper!!.addOnClickListener(R.id.msg_item_layout)
        var textView = helper.getView<TextView>(R.id.msg_title)
        textView.text = item!!.title
        textView = helper.getView<TextView>(R.id.msg_create_time)
        textView.text = item.create_time
        helper.addOnClickListener(R.id.msg_delete)
        // The order icon is set first as the default, so a recycled row never keeps a clock icon;
        // only type "2" switches to the clock, while "0", "1" and any other value keep the
        // default.
        helper.getView<ImageView>(R.id.msg_icon).setImageResource(R.drawable.icon_msg_order)
        when (item.type) {
            "0" -> {
            }
            "1" -> {
            }
            "2" -> helper.getView<ImageView>(R.id.msg_icon).setImageResource(R.drawable.icon_msg_clock)
        }
    }
}
