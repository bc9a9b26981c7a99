/*
 * Runs the settings screen: logout, account deletion, cache clearing with a displayed cache size,
 * and a link to the phone-change screen. initView registers the four clickable ids, calls
 * App.initApp and shows the current cache size. Logout and deletion end with the same steps:
 * remove the JPush alias, call UserUtils.loginOut(true), then open LoginActivity (with "isFirst")
 * when isForceLogin is true, otherwise MainNewActivity, and finish. Deletion first posts
 * "/index/user_del" and runs those steps only on success. Clearing shows a dialog for a fixed
 * countdown while the cache is cleared in parallel, then refreshes the size label.
 */
package com.bradaria.hjcuser.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import cn.jpush.android.api.JPushInterface
import com.bradaria.hjcuser.App
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.newversion.MainNewActivity
import com.bradaria.hjcuser.utils.IAlertDialog
import com.ralrarel.UserUtils
import com.ralrarel.base.BaseActivity
import com.ralrarel.base.BaseParamMap
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.CacheUtil
import com.lzy.okgo.model.Response
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_set.*
import java.util.concurrent.TimeUnit

/**
 * 设置
 *
 */
class SetActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_set
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("设置")
        addOnClickListeners(
            R.id.btn_set_exit,
            R.id.set_clearcache,
            R.id.set_changephone,
            R.id.btn_set_del)
        App.initApp()

        // The size arrives asynchronously and is written to tv_cache_size as a string.
        CacheUtil.getCacheSize(this)
            .subscribe { s -> tv_cache_size.setText("" + s) }
    }

    override fun getNetWorkData() {
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.btn_set_del -> {
                delUserDialog()
            }
            R.id.btn_set_exit -> {
                val conformDialog =
                    IAlertDialog(
                        this,
                        IAlertDialog.LayoutStyle.EXIT_PANEL, Gravity.BOTTOM
                    )
                conformDialog.setCanceledOnTouchOutside(true)
                // A low dim amount leaves the screen behind the bottom panel mostly visible.
                conformDialog.window.setDimAmount(0.1f)
                conformDialog.setPositiveMsg("退出登录")
                conformDialog.setPositiveOnClickListener(DialogInterface.OnClickListener { di, i ->
                    JPushInterface.deleteAlias(this, 0);
                    UserUtils.loginOut(true)
                    // isForceLogin is checked after loginOut and only decides which screen comes
                    // next.
                    val intent = if (UserUtils.isForceLogin()) {
                        Intent(this, LoginActivity::class.java).putExtra("isFirst", true)
                    } else {
                        Intent(this, MainNewActivity::class.java)
                    }
                    startActivity(intent)
                    // finish takes the settings screen off the back stack, so Back does not return
                    // to it after logout.
                    finish()
                })
                conformDialog.setNegativeOnClickListener(DialogInterface.OnClickListener { di, i -> di.dismiss() })
                conformDialog.show()
            }
            R.id.set_clearcache -> {
                clear(2L)
            }
            R.id.set_changephone -> {
                startActivity(Intent(this@SetActivity, MyPhoneActivity::class.java))
            }
        }
    }

    fun delUserDialog() {
        val delUserDialog =
            IAlertDialog(this, Gravity.CENTER);
        // Touching outside closes this dialog without sending a request.
        delUserDialog.setCanceledOnTouchOutside(true);
        delUserDialog.window.setDimAmount(0.1f);
        delUserDialog.setMessage("注销后您的账号信息将全部清除，您是否同意注销");
        delUserDialog.setNegativeMsg("拒绝");
        // The positive button only starts the request; the account is cleared later, in delUser's
        // success callback.
        delUserDialog.setPositiveOnClickListener(DialogInterface.OnClickListener { di, i ->
            delUser()
        })
        delUserDialog.setNegativeOnClickListener(DialogInterface.OnClickListener { di, i ->
            di.dismiss()
        })
        delUserDialog.show()
    }

    fun delUser() {
        // The logout steps run only in onSuccess, so a failed request leaves the user signed in
        // and on this screen.
        postData("/index/user_del", BaseParamMap(), object : DialogCallback<ResponseBean<Any>>(this) {
            override fun onSuccess(response: Response<ResponseBean<Any>>) {
                JPushInterface.deleteAlias(this@SetActivity, 0);
                UserUtils.loginOut(true)
                val intent = if (UserUtils.isForceLogin()) {
                    Intent(this@SetActivity, LoginActivity::class.java).putExtra("isFirst", true)
                } else {
                    Intent(this@SetActivity, MainNewActivity::class.java)
                }
                startActivity(intent)
                finish()
            }
        })
    }

    //清除缓存
    fun clear(time: Long) {
        // The dialog's lifetime depends only on the countdown below, not on how long the cache
        // clearing takes.
        val conformDialog =
            IAlertDialog(
                this,
                IAlertDialog.LayoutStyle.CLEAR_CACHE, Gravity.CENTER
            )
        conformDialog.setCanceledOnTouchOutside(true)
        conformDialog.show()
        // Worked example with time = 2: interval emits 0, 1, 2 at 1 s, 2 s and 3 s. The map turns
        // these into 2, 1, 0, and take(3) then completes, so the dialog closes after about 3
        // seconds. The mapped values themselves are never used by the empty subscriber.
        addDisposable(
            Observable.interval(
                1,
                TimeUnit.SECONDS
            )
                .map { aLong -> time - aLong }
                .take(time + 1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    conformDialog.dismiss()
                }
                .subscribe { }
        )
        // Clearing starts at the same time as the countdown rather than after it.
        CacheUtil.clearCache(this)
            .subscribe(Consumer<Int> {
                run {
                    // The size is read again only after clearing reports back, so the label shows
                    // what is left.
                    CacheUtil.getCacheSize(this)
                        .subscribe { s ->
                            tv_cache_size.setText(
                                "" + s
                            )
                        }
                }
            })
    }
}
