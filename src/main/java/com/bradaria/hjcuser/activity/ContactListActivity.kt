/*
 * Lists the user's saved contacts as passengers, lets the user pick exactly the number the caller
 * asked for, and returns the picked contacts as the activity result. initView reads the "choose"
 * and "chooseNum" extras, sets up the title bar and builds the list with its footer. onResume then
 * loads the contacts from the server into msglist, which backs the adapter. Row taps flip each
 * entry's select flag. The footer button collects the selected entries, and the delete icon asks
 * for confirmation before removing a contact on the server and in the list.
 */
package com.bradaria.hjcuser.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.adapter.ContactListAdapter
import com.bradaria.hjcuser.bean.AResultBean
import com.bradaria.hjcuser.bean.ContactListBean
import com.bradaria.hjcuser.utils.IAlertDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.CharacterParser
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

/**
 * Takes the adapter's child-click callback so that taps on a row's choose area and delete icon
 * reach this activity.
 */
class ContactListActivity : BaseActivity(), BaseQuickAdapter.OnItemChildClickListener {
    lateinit var adapter: ContactListAdapter
    private var characterParser: CharacterParser? = null
    var choose: Boolean = false
    var isEdit: Boolean = false
    /**
     * Rebuilt on each submit from the selected entries of msglist, and sent back to the caller.
     */
    var contactlist: ArrayList<ContactListBean> = ArrayList()
    /**
     * Rows shown by the adapter; each entry's select flag is the only record of the user's choice.
     */
    var msglist: ArrayList<ContactListBean> = ArrayList()
    /**
     * Exact number of passengers the caller wants. It is 0 when the extra is missing, and then no
     * row can be selected.
     */
    var chooseNum: Int? = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_contact_list
    }

    override fun getNetWorkData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        characterParser = CharacterParser.getInstance()
        intent?.let {
            choose = intent.getBooleanExtra("choose", false)
            chooseNum = intent.getIntExtra("chooseNum", 0)
        }

        findViewById<LinearLayout>(R.id.left_bar).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.left_img).visibility = View.GONE
        findViewById<TextView>(R.id.left_text).visibility = View.VISIBLE
        findViewById<TextView>(R.id.left_text).text = "返回"

        findViewById<LinearLayout>(R.id.center_bar).visibility = View.VISIBLE
        findViewById<TextView>(R.id.center_text).visibility = View.VISIBLE
        findViewById<TextView>(R.id.center_text).text = "选择乘客"

        findViewById<TextView>(R.id.right_text).visibility = View.GONE
        findViewById<ImageView>(R.id.right_img).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.right_img)
            .setImageResource(R.mipmap.choose_passengers_delete)

        // The right bar toggles delete mode and the left bar closes the screen, both handled in
        // onClick.
        addOnClickListeners(R.id.right_bar, R.id.left_bar)

        initRecyclerView()
    }


    override fun onResume() {
        super.onResume()
        // Reloading on every resume shows contacts added in ContactAddActivity. It also replaces
        // the entries, so any selection made before leaving is lost.
        getDataList()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.right_bar -> {
                isEdit = !isEdit

                // The adapter gets this flag to decide whether rows show their delete icon.
                adapter.setShowDelete(isEdit)
            }

            R.id.left_bar -> {
                finish()
            }
        }
    }

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>?,
        view: View?,
        position: Int
    ) {
        adapter!!
        when (view?.id) {
            //选定此乘客
            R.id.ll_choose_contact -> {
                // Unselecting needs no limit check; only a new selection is counted against
                // chooseNum.
                if (msglist[position].select) {
                    msglist[position].select = false
                } else {
                    //判断已经选择了多少人
                    var selectNum = 0
                    //取出所有选定的联系人
                    for (i in msglist.indices) {
                        if (msglist[i].select) {
                            selectNum++
                        }
                    }
                    // The count is taken before this row is added. With chooseNum 2 and two rows
                    // already selected, selectNum is 2, so a third tap is refused with a toast.
                    if (selectNum >= chooseNum!!) {
                        ToastUtils.showToast("超出乘客人数！")
                        return
                    }
                    msglist[position].select = true
                }
                // Only the tapped row's checkbox is updated; the rest of the list is not redrawn.
                view!!.findViewById<CheckBox>(R.id.contact_checkbox).isChecked = msglist[position].select
            }
            R.id.iv_delete -> {
                // Nothing is deleted here; a confirmation dialog is shown first.
                deleteSosConnect(position)
            }
        }
    }
    fun initRecyclerView() {
        // The lateinit adapter is set here, so getDataList must not run before initRecyclerView.
        adapter = ContactListAdapter(this@ContactListActivity, msglist)
        val mLayoutManger = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = mLayoutManger
        var footView = LayoutInflater.from(this)
            .inflate(R.layout.view_contact_footerview_add_new, null, false)
        footView.findViewById<ImageView>(R.id.iv_add).setOnClickListener {
            //去添加常用联系人
            startActivity(Intent(this@ContactListActivity, ContactAddActivity::class.java))
        }
        footView.findViewById<Button>(R.id.btn_subject).setOnClickListener {
            //提交选择的联系人
            //先做一下判断
            contactlist.clear()
            if (!msglist.isEmpty()) {
                for (i in 0 until msglist.size) {
                    if (msglist[i].select) {
                        contactlist.add(msglist[i])
                    }
                }
            }
            var num = contactlist.size
            // Only an exact match returns. With chooseNum 3 and two rows picked, num is 2, so the
            // toast asks for 3 passengers and the screen stays open.
            if (chooseNum != null && num == chooseNum) {
                setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra("contactlist", contactlist as Serializable)
                )
                finish()
            } else {
                ToastUtils.showToast("请选择" + chooseNum + "位乘客！")
            }
        }
        adapter.setFooterView(footView)
        adapter.disableLoadMoreIfNotFullPage(findViewById(R.id.recyclerView) as RecyclerView)
        adapter.onItemChildClickListener = this
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.bindToRecyclerView(findViewById(R.id.recyclerView))

    }
    /**
     * 获取常用联系人列表
     */
    fun getDataList() {
        msglist.clear()
        adapter.data.clear()
        val param = HashMap<String, String>()
        param.put("page", 1.toString())
        // Requests page 1 with a limit of 999, so all contacts come in one request and load-more
        // paging is not used.
        param.put("limit", 999.toString())
        postData("/index/cont_list", param, object : DialogCallback<ResponseBean<ArrayList<ContactListBean>>>(this@ContactListActivity){
            override fun onSuccess(response: Response<ResponseBean<ArrayList<ContactListBean>>>?) {
                // The body's data list replaces whatever rows are currently shown.
                setListData(response!!.body().data)
            }
        })
    }

    fun setListData(list: ArrayList<ContactListBean>?) {
        msglist.clear()
        adapter.data.clear()
        // A null data list leaves the screen empty instead of failing.
        if (list != null) {
            msglist.addAll(list)
        }
        adapter.loadMoreComplete()
        adapter.notifyDataSetChanged()
    }
    /**
     * Groups contacts under letter headers. Each name's first pinyin letter, upper-cased, becomes
     * its letters key, or "#" when that letter is not A to Z.
     */
    fun setListData2(list: ArrayList<ContactListBean>) {

        msglist.clear()
        for (item in list) {
            val pinyin: String = characterParser!!.getSelling(item.name)
            var sortString = pinyin.substring(0, 1).toUpperCase()

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches(Regex("[A-Z]"))) {
                item.letters = sortString.toUpperCase()
            } else {
                item.letters = "#"
            }
        }
        // 根据a-z进行排序源数据
        list.sortBy { it.letters }
        // Walks the sorted list and inserts a section row before each new letter: A, A, B becomes
        // header A, A, A, header B, B. At index 0 msglist is still empty, so list[i - 1] is only
        // read from index 1 on.
        for ((i, item) in list.withIndex()) {
            if (msglist.isEmpty()) {
                msglist.add(0,ContactListBean("", "", "", "", item.letters, ContactListBean.getITEM_TYPE_SETION(),1))
                msglist.add(item)
            } else {
                if (TextUtils.equals(list[i - 1].letters, item.letters)) {
                    msglist.add(item)
                } else {
                    msglist.add(ContactListBean("", "", "", "", item.letters, ContactListBean.getITEM_TYPE_SETION(),1))
                    msglist.add(item)
                }
            }
        }
        adapter.data.addAll(msglist)
        adapter.loadMoreComplete()
        adapter.notifyDataSetChanged()
    }

        private fun deleteSosConnect(position: Int) {
            val alertDialog =
                IAlertDialog(this, IAlertDialog.LayoutStyle.NEW_THEME_WHITE_TITLE, Gravity.CENTER)
            alertDialog.setMessage("确定删除这个乘客？")
            alertDialog.setNegativeMsg("取消")
            alertDialog.setPositiveMsg("删除")
            // Confirming deletes the contact at the position captured when the icon was tapped.
            alertDialog.setPositiveOnClickListener(DialogInterface.OnClickListener { dialog, which ->
                deleteContact(position)
            })
            alertDialog.setNegativeOnClickListener(DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
            alertDialog.show()


        }

        private fun deleteContact(position: Int) {
            // The bean is read before the request and later removed as an object, not by index, so
            // the row removed is the one confirmed.
            var currentBean = msglist[position]
            var param: HashMap<String, String> = HashMap<String, String>()
            param["realname_id"] = "${currentBean.id}"
            postData("/index/cont_del",
                param,
                object : DialogCallback<ResponseBean<AResultBean>>(this@ContactListActivity) {
                    override fun onSuccess(response: Response<ResponseBean<AResultBean>>?) {
                        // Code 0 means the server deleted the contact. Any other code shows the
                        // server's message and keeps the row.
                        if (response!!.body().code == 0) {
                            msglist.remove(currentBean)
                            adapter!!.notifyDataSetChanged()
                        } else {
                            ToastUtils.showToast("" + response!!.body().msg)
                        }
                    }
                })
        }


}
