/*
 * Shows the temp layout. A click on btn_start_login opens LoginActivity and finishes this
 * activity; any other view gets only BaseActivity's onClick.
 */
package com.bradaria.hjcuser.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.bradaria.hjcuser.R
import com.ralrarel.base.BaseActivity

class StartActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.temp
    }

    override fun getNetWorkData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun onClick(v: View?) {
        // The base handling runs first for every click, before the id switch.
        super.onClick(v)
        // v!! throws if onClick is ever called with null.
        when (v!!.id) {
            R.id.btn_start_login -> {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
            else -> {

            }
        }
    }

    private fun onKeyboardState(b: Boolean) {

    }



}
