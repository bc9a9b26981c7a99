/*
 * Collects a contact's name, passenger type and, for adults, an ID card number, then posts them to
 * /index/realname after the user confirms. The adult and child frames set passenger_type and
 * restyle both type labels, and that value decides both the ID length check and what idcard holds
 * in the request. Control runs from the button click through validation and the confirmation
 * dialog to the network post; on success the server's message is toasted and the screen closes.
 */
package com.bradaria.hjcuser.activity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.adapter.ContactListAdapter
import com.bradaria.hjcuser.bean.AResultBean
import com.bradaria.hjcuser.utils.IAlertDialog
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_contact_add.*

class ContactAddActivity : BaseActivity()  {

    lateinit var adapter: ContactListAdapter
    // 1 means adult and 2 child; starting at 1 means the 18-character ID check applies until
    // flChild is tapped.
    var passenger_type = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_contact_add
    }

    override fun getNetWorkData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("添加联系人")

        // Taps on these three views reach onClick below; ids not matched by its when do nothing.
        this.addOnClickListeners(R.id.btnSure,R.id.flAdult,R.id.flChild)

    }

    @SuppressLint("WrongViewCast")
    override fun onClick(v: View?) {
        super.onClick(v)

        when(v!!.id){
            R.id.btnSure->{
                // Length is counted without trimming, so two spaces pass as a name.
                if(contact_name.text.toString().length<2){
                    ToastUtils.showLongToast("姓名太短了")
                    return
                }

                // only adults need an 18-digit ID card number
                if(passenger_type==1){
                    // Only the count is checked, not the digits, so any 18 characters pass.
                    if(contact_idcard.text.toString().length!=18){
                        ToastUtils.showLongToast("不是18位的身份证")
                        return
                    }
                }

                submitDialog()
            }

            R.id.flAdult->{
                passenger_type= 1

                // The chosen label gets blue and the select shape while the other gets gray and
                // the unselect shape, keeping exactly one type marked.
                tvAdult.setTextColor(Color.parseColor("#0090FF"))
                tvAdult.setBackgroundResource(R.drawable.shape_contact_type_select)
                ivSelectAdult.visibility = View.VISIBLE

                tvChild.setTextColor(Color.parseColor("#C0C0C0"))
                tvChild.setBackgroundResource(R.drawable.shape_contact_type_unselect)
                ivSelectChild.visibility = View.GONE
                flIDCard.visibility = View.VISIBLE

            }
            R.id.flChild->{
                passenger_type= 2

                tvChild.setTextColor(Color.parseColor("#0090FF"))
                tvChild.setBackgroundResource(R.drawable.shape_contact_type_select)
                ivSelectChild.visibility = View.VISIBLE

                tvAdult.setTextColor(Color.parseColor("#C0C0C0"))
                tvAdult.setBackgroundResource(R.drawable.shape_contact_type_unselect)
                ivSelectAdult.visibility = View.GONE
                // Hiding the ID frame keeps its text, but submit ignores it when passenger_type is
                // 2.
                flIDCard.visibility = View.GONE
            }
        }
    }

    private fun submitDialog(){
        var dialog = IAlertDialog(this, IAlertDialog.LayoutStyle.THEME_WHITE_TITLE, Gravity.CENTER)
        dialog.show()
        dialog.setTitle("提示")
        dialog.setMessage("确定添加联系人？")

        // submit runs only from this positive button, so nothing is posted unless the user
        // confirms.
        dialog.setPositiveOnClickListener(object: DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                submit()
            }
        })
    }

    fun submit() {
        var userMap = HashMap<String, String>()

        userMap["name"] = contact_name.text.toString()

        if(passenger_type==1){
            userMap["idcard"] = contact_idcard.text.toString()
        }else {
            // Children send an empty idcard rather than omitting the key, so every request carries
            // name, idcard and passenger_type.
            userMap["idcard"] = ""
        }

        userMap["passenger_type"] = passenger_type.toString()

        postData("/index/realname", userMap, object : DialogCallback<ResponseBean<AResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {
                ToastUtils.showToast(response.body().msg)
                finish()
            }
        })
    }

}
