/*
 * Shows one coupon, read from the fragment arguments under "couponBean", in a dialog the user can
 * close or use to claim the coupon. onCreateView sets up the dialog window and keeps the host
 * activity, and onViewCreated fills in the texts and click listeners. onResume sets the dialog
 * width to four fifths of the screen. A claim is posted through the host activity, and on success
 * the app shows the server message, opens the coupon list and closes the dialog.
 */
package com.bradaria.hjcuser.fragments

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.activity.CouponListActivity
import com.bradaria.hjcuser.bean.AResultBean
import com.bradaria.hjcuser.bean.PopCouponBean
import com.bradaria.hjcuser.newversion.MainNewActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response

class ShowCouponFragment : DialogFragment(), View.OnClickListener {
    /**
     * Set in onCreateView; the claim request is sent through this activity.
     */
    var mainActivity: MainNewActivity? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val window: Window? = dialog.window
        // A color of 0 is fully transparent, so only the inflated layout's own background shows.
        window?.setBackgroundDrawable(ColorDrawable(0))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)
        // Any host that is not a MainNewActivity makes this cast throw.
        mainActivity = activity as MainNewActivity?
        return inflater.inflate(R.layout.fragment_showcoupon, null)
    }

    override fun onViewCreated(mView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(mView, savedInstanceState)
        view!!.findViewById<ImageView>(R.id.close_btn).setOnClickListener(this)
        if (arguments != null) {
            val bundle = arguments
            // Without a bean the texts stay as laid out and coupon_get gets no listener, so the
            // user can only close the dialog.
            couponBean = bundle!!.getSerializable("couponBean") as PopCouponBean?
            if (couponBean != null) {
                view!!.findViewById<TextView>(R.id.coupon_name).text = couponBean!!.name
                view!!.findViewById<TextView>(R.id.coupon_money).text = couponBean!!.money
                view!!.findViewById<TextView>(R.id.coupon_limit).text =
                    "满${couponBean!!.limit}元可用"
                view!!.findViewById<TextView>(R.id.coupon_indate).text =
                    "有效期${couponBean!!.indate}天"
                view!!.findViewById<TextView>(R.id.coupon_get).setOnClickListener(this)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.close_btn -> {
                dismiss()
            }
            R.id.coupon_get -> {
                getCoupon()
            }
        }
    }

    private fun getCoupon() {
        val params = HashMap<String, Any>()
        // A local copy gives a stable non-null reference for the request and its callback.
        val mainActivity = this.mainActivity
        if (mainActivity != null) {
            // The request sends an empty parameter map.
            mainActivity.postData("/index/get_coupon", params, object : DialogCallback<ResponseBean<AResultBean>>(mainActivity) {
                override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {
                    ToastUtils.showToast(response.body().msg)
                    startActivity(Intent(this@ShowCouponFragment.mainActivity, CouponListActivity::class.java))
                    dismiss()
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        if (activity != null) {
            val wm = if (activity != null) activity!!.windowManager else null
            val dm = DisplayMetrics()
            wm!!.defaultDisplay.getMetrics(dm)
            val window = dialog.window
            val wl = window.attributes
            // For example, a screen 1080 pixels wide gives a dialog 864 pixels wide.
            wl.width = dm.widthPixels * 4 / 5
            val window1 = dialog.window
            window1?.attributes = wl
        }
    }

    /**
     * Set from the arguments in onViewCreated.
     */
    var couponBean: PopCouponBean? = null
}
