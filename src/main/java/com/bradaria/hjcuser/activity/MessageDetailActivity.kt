/*
 * Shows one message in full. It receives a MessageResultBean as the "msg" extra from the message
 * list, asks the server for that message's details by id, and fills the text views. If the message
 * is linked to an order, it also shows an order panel with a link to the order list. initView must
 * store the bean before getNetWorkData reads its id.
 */
package com.bradaria.hjcuser.activity

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.MessageDetailBean
import com.bradaria.hjcuser.bean.MessageDetailResultBean
import com.bradaria.hjcuser.bean.MessageResultBean
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.lzy.okgo.model.Response

class MessageDetailActivity : BaseActivity() {
    /**
     * Stays null until initView reads the extra.
     */
    var bean: MessageResultBean? = null

    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("消息详情")
        // If the "msg" extra is missing, this yields null, and the id lookup in getNetWorkData
        // then throws.
        bean = intent.getSerializableExtra("msg") as MessageResultBean?
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_message_detail
    }

    override fun getNetWorkData() {
        val params = HashMap<String, Any>()
        params.put("msg_id", bean!!.id)
        postData("/menu/message_info", params, object : DialogCallback<ResponseBean<MessageDetailResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<MessageDetailResultBean>>) {
                // The response nests the message twice: body.data is the result wrapper, and its
                // own data field is the message.
                initData(response.body().data!!.data)
            }
        })
    }

    private fun initData(data: MessageDetailBean) {
        val msgTitle = findViewById<TextView>(R.id.msg_title)
        msgTitle.text = data.title
        val createTime = findViewById<TextView>(R.id.create_time)
        createTime.text = data.create_time
        val msgContent = findViewById<TextView>(R.id.msg_content)
        // The content is HTML, so it is turned into styled text rather than shown as raw markup.
        msgContent.text = Html.fromHtml(data.content)

        // A non-zero user_order_id shows the order panel. With 0 the panel keeps whatever
        // visibility the layout gives it.
        if (data.user_order_id != 0) {
            val orderPanel = findViewById<LinearLayout>(R.id.order_panel)
            orderPanel.visibility = View.VISIBLE
            val start = findViewById<TextView>(R.id.start)
            start.text = data.start
            val end = findViewById<TextView>(R.id.end)
            end.text = data.end
            val startTime = findViewById<TextView>(R.id.start_time)
            startTime.text = data.start_time
            val peopleNum = findViewById<TextView>(R.id.people_num)
            // A count of 3 is shown as "3人".
            peopleNum.text = data.people_num.toString() + "人"
            val remark = findViewById<TextView>(R.id.remark)
            remark.text = data.remark
            val toOrderlist = findViewById<LinearLayout>(R.id.to_orderlist)
            toOrderlist.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The order list receives data.index minus one, so an index of 1 is sent as 0.
                    startActivity(Intent(this@MessageDetailActivity, MyOrderListActivity::class.java).putExtra("index", data.index - 1))

                }

            })
        }
    }
}
