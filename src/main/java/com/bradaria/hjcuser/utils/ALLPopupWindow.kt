package com.bradaria.hjcuser.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

class ALLPopupWindow(context: Activity, layoutId: Int) :
    PopupWindow() {
    internal var inflater: LayoutInflater
    internal var conentView: View

    /**
     * 重写showAsDropDown函数：Android N及以上且高度为MATCH_PARENT时，按锚点下方剩余高度显示Pop。
     *
     * @param anchorView A View on which to anchor the window
     * @param xoff A horizontal offset from the anchor in pixels
     * @param yoff A vertical offset from the anchor in pixels
     * @param gravity Control how the window is positioned. May be [Gravity.NO_GRAVITY] or
     * [Gravity.START] or [Gravity.TOP].
     */
    override fun showAsDropDown(anchorView: View, xoff: Int, yoff: Int, gravity: Int) {
        if (height == ViewGroup.LayoutParams.MATCH_PARENT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val location = IntArray(2)
            // 获取当前控件在窗口中的位置
            anchorView.getLocationInWindow(location)
            // 计算pop距离控件底部的距离
            val yInWindow = location[1] + anchorView.height + yoff
            // 求出pop剩余的高度,并赋给pop的高
            height = getPopMatchHeight(anchorView.context, yInWindow)
            // 执行showAtLocation方法将popupWindow显示出来
            showAtLocation(anchorView, gravity, xoff, yInWindow)
        } else {
            super.showAsDropDown(anchorView, xoff, yoff, gravity)
        }
    }

    /**
     * 计算pop的剩余高度
     */
    private fun getPopMatchHeight(context: Context, yoffInWindow: Int): Int {
        val wm = context.resources
        // 计算公式 屏幕总高度 - pop距离屏幕顶部的距离
        return wm.displayMetrics.heightPixels - yoffInWindow
    }

    init {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        conentView = inflater.inflate(layoutId, null)

        contentView = conentView
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isFocusable = true
        isOutsideTouchable = true
        update()
    }
}
