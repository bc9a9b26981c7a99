/*
 * Screen for adding or editing one emergency contact, made of a phone number and a relation picked
 * from a three-entry wheel. initView reads an optional SOSConnectBean extra, which switches the
 * screen to edit mode and prefills both fields. It then fills cardItem before building the picker,
 * and wires a debounced phone watcher to updateDoneButton and a throttled tap on the right-hand
 * text to addSOSConnect. Choosing a relation also re-runs updateDoneButton. On a valid submit,
 * relation, phone and an id ("0" for new) are posted to /menu/jinji, and the screen closes on
 * success.
 */
package com.bradaria.hjcuser.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.RegexUtils
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.AResultBean
import com.bradaria.hjcuser.bean.CardBean
import com.bradaria.hjcuser.bean.SOSConnectBean
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * Describe:添加紧急联系人
 *
 */
class SosConnectAddActivity : BaseActivity() {
    /**
     * Built in initPopWheel and null before it, so onClick's non-null assertion relies on initView
     * having run first.
     */
    private var pvCustomOptions: OptionsPickerView<CardBean>? = null
    /**
     * The wheel's first-level index maps straight into this list, so list order is the order shown
     * in the wheel.
     */
    private val cardItem = ArrayList<CardBean>()
    /**
     * Non-null means edit mode, which is checked by both updateDoneButton and addSOSConnect.
     */
    var sosBean: SOSConnectBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_sosconnect_add
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("添加紧急联系人")
        findViewById<TextView>(R.id.right_text).visibility = View.VISIBLE
        findViewById<TextView>(R.id.right_text).text = "完成"
        // Only the colour is greyed here; isEnabled is first set when the watcher's initial
        // emission clears the 300 ms debounce and reaches updateDoneButton.
        findViewById<TextView>(R.id.right_text).setTextColor(ContextCompat.getColor(this, R.color.color_a0d1ff))
        addOnClickListeners(R.id.linearLayout13,R.id.rl_choose_ship)


        if (intent.hasExtra("sosBean")) {// 获取传递过来的紧急联系人数据
            sosBean = intent.getSerializableExtra("sosBean") as SOSConnectBean
            if (sosBean != null) {
                setTitleWithBack("编辑紧急联系人")
                findViewById<TextView>(R.id.tv_choose_ship_text).text = "${sosBean?.relation}"
                findViewById<EditText>(R.id.et_sosadd_phone).setText("${sosBean?.phone}")
            }
        }

        getCardData()// 获取关系list
        initPopWheel()// 初始化关系选择器
        // textChanges emits the current text on subscribe, so prefilled edit data is evaluated
        // too. observeOn brings debounce's timer-thread output back to the main thread for the
        // view updates.
        val observable: Observable<CharSequence> = RxTextView.textChanges(findViewById(R.id.et_sosadd_phone)).debounce(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())

        addDisposable(observable.map { charSequence -> charSequence.toString() }.subscribe(object : Consumer<String> {
            override fun accept(o: String) {
                updateDoneButton()
            }
        }))

        //添加联系人完成按钮
        addDisposable(
                RxView.clicks(findViewById<TextView>(R.id.right_text)).throttleFirst(3, TimeUnit.SECONDS).subscribe(object : io.reactivex.functions.Consumer<Any> {
                    @Throws(Exception::class)
                    override fun accept(o: Any) {
                        addSOSConnect()
                    }
                })
        )
    }

    override fun getNetWorkData() {
    }

    // Sets 完成 from the phone typed and, in edit mode, from whether the phone or the relation
    // differs from the contact being edited.
    private fun updateDoneButton() {
        // An empty field or any length other than 11 disables the button. For example, a 10-digit
        // "1381234567" stays disabled.
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_sosadd_phone).text.toString()) || findViewById<EditText>(R.id.et_sosadd_phone).text.toString().length != 11) {
            findViewById<TextView>(R.id.right_text).setTextColor(ContextCompat.getColor(this@SosConnectAddActivity, R.color.color_a0d1ff))
            findViewById<TextView>(R.id.right_text).isEnabled = false
        } else {
            findViewById<TextView>(R.id.right_text).setTextColor(ContextCompat.getColor(this@SosConnectAddActivity, R.color.color_white))
            findViewById<TextView>(R.id.right_text).isEnabled = true
            if (sosBean != null) {
                // In edit mode the button stays disabled while neither the phone nor the
                // relation was changed.
                if (TextUtils.equals(sosBean!!.phone,findViewById<EditText>(R.id.et_sosadd_phone).text.toString()) && TextUtils.equals("${sosBean!!.relation}", findViewById<TextView>(R.id.tv_choose_ship_text).text.toString())) {
                    findViewById<TextView>(R.id.right_text).setTextColor(ContextCompat.getColor(this@SosConnectAddActivity, R.color.color_a0d1ff))
                    findViewById<TextView>(R.id.right_text).isEnabled = false
                }
            }
        }
    }

    /**
     * 添加紧急联系人
     */
    private fun addSOSConnect() {
        // The format check runs before the length check, so a malformed 11-digit number is
        // rejected here with the same toast.
        if (!RegexUtils.isMobileExact(findViewById<EditText>(R.id.et_sosadd_phone).text.toString())) {
            ToastUtils.showToast("手机号不合法")
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_sosadd_phone).text.toString()) || findViewById<EditText>(R.id.et_sosadd_phone).text.toString().length != 11) {
            ToastUtils.showToast("手机号不合法")
            return
        } else {
            val params = HashMap<String, String>()
            params["jinji_id"] = "0"// 0表示新增；大于0 表示修改
            if (sosBean != null)
                // In edit mode, the bean's id replaces "0" so the post updates that contact.
                params["jinji_id"] = "${sosBean!!.id}"
            params["relation"] = findViewById<TextView>(R.id.tv_choose_ship_text).text.toString()
            params["phone"] = findViewById<EditText>(R.id.et_sosadd_phone).text.toString()
            // The server's msg is toasted and the screen finishes only in onSuccess. On failure
            // the user stays here with the input intact.
            postData("/menu/jinji", params, object : DialogCallback<ResponseBean<AResultBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {
                    ToastUtils.showToast("" + response.body().msg)
                    finish()
                }
            })
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when(v!!.id){
            R.id.rl_choose_ship->{
                // Opens the dialog; the chosen value only reaches the screen through the select
                // listener.
                pvCustomOptions!!.show()// 打开关系选择器
            }
        }
        
    }

    /**
     * 初始化关系选择器
     */
    fun initPopWheel() {
        pvCustomOptions = OptionsPickerBuilder(this,
                OnOptionsSelectListener { options1, option2, options3, v -> //返回的分别是三个级别的选中位置
                    val tx = cardItem[options1].pickerViewText
                    findViewById<TextView>(R.id.tv_choose_ship_text).text = "" + tx
                    // Re-evaluated because in edit mode a changed relation alone is enough to
                    // enable 完成.
                    updateDoneButton()
                })
                .setLayoutRes(R.layout.sosconnect_addchoose_ship, CustomListener { v ->
                    val tv_add = v.findViewById<TextView>(R.id.tv_add)
                    tv_add.setOnClickListener {
                        // returnData feeds the current wheel position to the
                        // OnOptionsSelectListener above before the dialog is dismissed.
                        pvCustomOptions!!.returnData()
                        pvCustomOptions!!.dismiss()
                    }
                })
                .isDialog(true)
                .build<CardBean>()
        // cardItem must already be filled, which initView ensures by calling getCardData first.
        pvCustomOptions!!.setPicker(cardItem)
    }

    /**
     * 关系list
     */
    private fun getCardData() {
        // Ids 0 to 2 match the list positions; only the text is sent as relation.
        cardItem.add(CardBean(0, "家人"))
        cardItem.add(CardBean(1, "亲人"))
        cardItem.add(CardBean(2, "朋友"))
    }
}
