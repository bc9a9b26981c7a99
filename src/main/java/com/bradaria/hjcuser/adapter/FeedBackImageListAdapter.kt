/*
 * Shows the images chosen on the feedback screen, one LocalMedia per row, by hiding the row's add
 * placeholder and showing its image frame. Each picture is loaded from its compressed file path
 * through the hosting FeedBackActivity's displayImage, so this adapter only works inside that
 * activity.
 */
package com.bradaria.hjcuser.adapter

import android.support.annotation.LayoutRes
import android.view.View
import android.widget.ImageView

import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.activity.FeedBackActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luck.picture.lib.entity.LocalMedia

import java.io.File

/**
 * Desc 意见反馈 图片列表
 */
 class FeedBackImageListAdapter(@LayoutRes layoutResId: Int, data: ArrayList<LocalMedia>) : BaseQuickAdapter<LocalMedia, BaseViewHolder>(layoutResId, data) {
    protected override fun convert(helper: BaseViewHolder?, item: LocalMedia?) {
        var linearLayout = helper!!.getView<View>(R.id.feedback_add)
        linearLayout.visibility = View.GONE
        linearLayout = helper.getView<View>(R.id.feedback_imagelayout)
        linearLayout.visibility = View.VISIBLE
        (mContext as FeedBackActivity).displayImage(File(item!!.compressPath), helper.getView<View>(R.id.feedback_image) as ImageView)
        // The delete control is registered as a child click, so the adapter's listener receives
        // the position of the image to remove.
        helper.addOnClickListener(R.id.feedback_delete)
    }
}
