/*
 * Binds a sectioned contact list where each ContactListBean is either a letter header row or a
 * contact row, with the layout picked from itemMultiType through the delegate set up in init.
 * Header rows are reported as pinned view types, so PinnedHeaderItemDecoration can keep the
 * current letter stuck at the top. Contact rows read the hosting ContactListActivity's choose flag
 * and contactlist to show and pre-check a checkbox. showDelect, changed through setShowDelete,
 * controls the delete icon on every contact row.
 */
package com.bradaria.hjcuser.adapter

import android.text.TextUtils
import android.view.View
import android.widget.CheckBox

import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.activity.ContactListActivity
import com.bradaria.hjcuser.bean.ContactListBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.ralrarel.utils.PinnedHeaderItemDecoration

/**
 * Desc 常用联系人 实名认证列表
 */
class ContactListAdapter( context: ContactListActivity, data: List<ContactListBean>) : BaseQuickAdapter<ContactListBean, BaseViewHolder>(data), PinnedHeaderItemDecoration.PinnedHeaderAdapter {
 /**
  * Whether contact rows show the delete icon; only setShowDelete changes it, and it redraws every
  * row when it does.
  */
 private var showDelect = false
 /**
  * PinnedHeaderItemDecoration calls this to decide which view types stay pinned; only the section
  * header type qualifies.
  */
 override fun isPinnedViewType(viewType: Int): Boolean {
  return viewType == ContactListBean.Companion.getITEM_TYPE_SETION()
 }

 protected override fun convert(helper: BaseViewHolder?, item: ContactListBean?) {
  val itemViewType = item!!.itemMultiType
  if (itemViewType == ContactListBean.Companion.getITEM_TYPE_DATA()) {
   val checkbox = helper!!.getView<CheckBox>(R.id.contact_checkbox) as CheckBox
   // Holders are recycled, so the tag and the check are cleared first; otherwise a "" tag or a
   // check left from an earlier checked row would carry over to this one.
   checkbox.setTag(null)
   checkbox.isChecked = false
   helper.setText(R.id.contact_name, item.name)
   // passenger_type 2 shows a fixed child label in place of an ID; any other value shows the ID
   // number with its first 4 and last 3 characters left visible.
   if (item.passenger_type == 2) {
    helper.setText(R.id.contact_cardnumber, "儿童")
   } else {
    helper.setText(R.id.contact_cardnumber, idMask(item.idcard.toString() + "", 4, 3))
   }
   // In choose mode the checkbox is shown and the whole row is registered as a child click for the
   // adapter's listener; outside choose mode the checkbox is hidden.
   if ((mContext as ContactListActivity).choose) {
    val checkBox: CheckBox = helper.getView<View>(R.id.contact_checkbox) as CheckBox
    checkBox.setVisibility(View.VISIBLE)
    helper.addOnClickListener(R.id.ll_choose_contact)
    if ((mContext as ContactListActivity).contactlist.isNullOrEmpty()) {
    } else {
     // A row is pre-checked when its id equals the id of any bean already in the activity's
     // contactlist (TextUtils.equals also treats two nulls as equal); the empty-string tag marks
     // the box as checked from that list.
     for (contactListBean in (mContext as ContactListActivity).contactlist) {
      if (TextUtils.equals(contactListBean.id, item.id)) {
       val checkBox1: CheckBox = helper.getView<View>(R.id.contact_checkbox) as CheckBox
       checkBox1.isChecked = true
       val checkB: CheckBox = helper.getView<View>(R.id.contact_checkbox) as CheckBox
       checkB.tag = ""
       break
      }
     }
    }
   } else {
    val checkBox: CheckBox = helper.getView<View>(R.id.contact_checkbox) as CheckBox
    checkBox.setVisibility(View.GONE)
   }
   // The delete icon follows showDelect, but its child click is registered on every contact row
   // whether the icon is visible or not.
   helper.setVisible(R.id.iv_delete, showDelect)
   helper.addOnClickListener(R.id.iv_delete)
  } else if (itemViewType == ContactListBean.Companion.getITEM_TYPE_SETION()) {
   helper!!.setText(R.id.contact_setion, item.letters)
  }
 }

 /**
  * Redraws the list only when the flag actually changes, so repeated calls with the same value do
  * nothing.
  */
 fun setShowDelete(delete: Boolean) {
  if (showDelect != delete) {
   showDelect = delete
   notifyDataSetChanged()
  }
 }

 /**
  * 证件号码打码显示
  * @param idCardNum 证件号码
  * @param front 不屏蔽前几位
  * @param end   不屏蔽后几位
  * @return 打码后的号码，参数不合法时返回 null
  */
 fun idMask(idCardNum: String, front: Int, end: Int): String? {
  //判断是否为空
  if (TextUtils.isEmpty(idCardNum)) {
   return null
  }
  if (front + end > idCardNum.length) {
   return null
  }
  if (front < 0 || end < 0) {
   return null
  }
  //打码的实现
  val leng: Int = idCardNum.length - (front + end)
  val tmpStr = StringBuffer()
  // One star for each hidden character; for "ABCDEFGHIJ" with front 4 and end 3, leng is 10 - 7 =
  // 3.
  for (i in 0 until leng) {
   tmpStr.append("*")
  }
  // Group 1 takes the first front word characters, and greedy \w+ backtracks so that group 3 takes
  // exactly the last end; only the middle is swapped for the stars, so "ABCDEFGHIJ" becomes
  // "ABCD***HIJ".
  return idCardNum.replace(("(\\w{" + front + "})(\\w+)(\\w{" + end + "})").toRegex(), "$1" + tmpStr + "$3")
 }

 /**
  * The delegate must be in place before any row is bound; the two registered types have to match
  * the constants compared in convert and isPinnedViewType.
  */
 init {
  multiTypeDelegate = object : MultiTypeDelegate<ContactListBean>() {
   override fun getItemType(entity: ContactListBean) = entity.itemMultiType
  }
  multiTypeDelegate
          .registerItemType(ContactListBean.Companion.getITEM_TYPE_DATA(), R.layout.contact_type_data_new)
          .registerItemType(ContactListBean.Companion.getITEM_TYPE_SETION(), R.layout.contact_type_setion)
 }
}
