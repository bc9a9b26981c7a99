/*
 * Shows a tap-through sequence of guide images and blocks the back key, so the user has to reach
 * the end. After the last image it posts to "/login/guide" and closes once the request finishes,
 * whether it succeeded or failed.
 */
package com.bradaria.hjcuser.activity

import android.os.Bundle
import android.view.KeyEvent

import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.ADResultBean
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.JsonCallback
import com.lzy.okgo.model.Response

import kotlinx.android.synthetic.main.activity_guidehelp.*

import java.util.HashMap

class GuideHelpActivity : BaseActivity() {

    var imageList = arrayListOf<Int>()

    /**
     * Index of the next image to show. Starting at 1 means the first tap shows guide_help2, and
     * guide_help1 is never set from this code.
     */
    var currentIndex = 1

    override fun initView(savedInstanceState: Bundle?) {
        imageList.add(R.drawable.guide_help1)
        imageList.add(R.drawable.guide_help2)
        imageList.add(R.drawable.guide_help3)
        imageList.add(R.drawable.guide_help4)
        imageList.add(R.drawable.guide_help5)
        imageList.add(R.drawable.guide_help6)

        iv_guid.setOnClickListener {
            showNext();
        }
    }

    private fun showNext() {
        // With six images, taps show indices 1 to 5. On the sixth tap currentIndex is 6, so the
        // guide ends.
        if (currentIndex == imageList.size) {
            lookEnd()
        } else {
            iv_guid.setImageResource(imageList[currentIndex])
            currentIndex++
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Consumes every back key event, both down and up, so the guide cannot be dismissed with
        // the back key.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    private fun lookEnd() {
        val params: HashMap<String, String> = HashMap()
        postData(
            "/login/guide",
            params,
            object : JsonCallback<ResponseBean<ADResultBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<ADResultBean>>) {
                }

                // Closing in onFinish ends the guide on success and on error alike.
                override fun onFinish() {
                    super.onFinish()
                    finish()
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_guidehelp
    }

    override fun getNetWorkData() {
    }
}
