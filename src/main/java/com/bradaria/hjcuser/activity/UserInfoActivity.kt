/*
 * Shows and edits the signed-in user's account details. On start it posts to "/menu/user_info" and
 * fills the nick field, phone text and avatar from the nested response data. The avatar button
 * works in two stages on API 23 and above: while isInitPhotoButton is false a tap only asks for
 * permission, and a later tap after a grant opens a bottom panel that starts the camera (request
 * 1001) or the gallery picker (1002). onActivityResult uploads the first returned path to
 * "/menu/user_head" and previews the file locally. Save posts the edited nick to "/menu/user_nick"
 * and closes the screen on success.
 */
package com.bradaria.hjcuser.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.UserInfoResultBean
import com.bradaria.hjcuser.utils.IAlertDialog
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File
import java.util.HashMap
import net.arvin.selector.SelectorHelper

class UserInfoActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_useinfo_edit

    override fun getNetWorkData() {

    }

    var isInitPhotoButton: Boolean = false

    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("编辑账号信息")
        findViewById<ImageView>(R.id.left_img).visibility = View.GONE
        findViewById<ImageView>(R.id.right_img).visibility = View.GONE
        findViewById<TextView>(R.id.left_text).text = "返回"
        findViewById<TextView>(R.id.left_text).visibility = View.VISIBLE
        findViewById<TextView>(R.id.right_text).text = "保存"
        findViewById<TextView>(R.id.right_text).visibility = View.VISIBLE
        addOnClickListeners(R.id.btn_changephone, R.id.change_head, R.id.left_text, R.id.right_text)

        getUserInfo()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.btn_changephone -> startActivity(Intent(this, ChangePhoneActivity::class.java))
            // Below API 23 the flag is not checked and the panel opens at once. On API 23 and
            // above the first tap only runs the permission request; once that sets the flag, the
            // next tap opens the panel.
            R.id.change_head -> if (!isInitPhotoButton && Build.VERSION.SDK_INT >= 23) requestPhotoPermissions() else popChangeHeadPanel()
            R.id.left_text -> finish()
            R.id.right_text -> submitName()
        }
    }

    private fun popChangeHeadPanel() {
        val dialog = IAlertDialog(this, IAlertDialog.LayoutStyle.CHANGEHEAD, Gravity.BOTTOM)
        dialog.setPositiveMsg("从相册中选择")
        dialog.findViewById<View>(R.id.tocamera).setOnClickListener {
            SelectorHelper.takePhoto(this@UserInfoActivity, true, 1001)
        }
        dialog.setPositiveOnClickListener { _, _ ->
            SelectorHelper.selectPicture(this@UserInfoActivity, true, false, 1002)
        }
        dialog.show()
    }

    private fun requestPhotoPermissions() {
        RxPermissions(this)
            .request(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { aBoolean: Boolean? ->
                if (aBoolean!!) {
                    // Only a grant sets the flag, so after a denial the next tap asks again.
                    isInitPhotoButton = true
                } else {
                    requestPerFailed(resources
                        .getString(R.string.app_name) + "需要相册权限，请到设置开启权限允许")
                }
            }
    }
    
    /**
     * Set only by requestPerFailed. A successful avatar upload dismisses it if it is still open.
     */
    internal var dialog: IAlertDialog?=null

    fun requestPerFailed(msg: String) {
        dialog = IAlertDialog(this, IAlertDialog.LayoutStyle.THEME_WHITE_TITLE_SINGLEBUTTON, Gravity.CENTER)
        dialog!!.setMessage(msg)
        dialog!!.setPositiveMsg("确定")
        dialog!!.show()
    }


    fun getUserInfo() {
        val map = HashMap<String, String>()
        // The request body is an empty map. The payload sits two levels deep in the response, as
        // body().data.data.
        postData("/menu/user_info", map, object : DialogCallback<ResponseBean<UserInfoResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<UserInfoResultBean>>) {
                findViewById<EditText>(R.id.nick).setText(response.body().data.data.nick)
                findViewById<TextView>(R.id.phone).text = response.body().data.data.phone
                // The default head drawable is passed along with the server's head value for the
                // userhead view.
                displayImage(response.body().data.data.head, R.drawable.icon_defalut_head2, findViewById(R.id.userhead))
            }
        })
    }

    /**
     * The file last picked for the avatar. Only onActivityResult sets it.
     */
    var headImage: File ? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // The camera and gallery codes read the same "key_back_pictures" extra. Any other
            // code, a missing intent or a non-OK result leaves ims null, and nothing changes.
            val ims = when (requestCode) {
                1001 -> {
                    if (data != null) data.getStringArrayListExtra("key_back_pictures") else null
                }
                1002 -> {
                    if (data != null) data.getStringArrayListExtra("key_back_pictures") else null
                }
                else -> null
            }
            // Only the first path is used. For example, a list of [a, b] uploads and shows only a.
            if (ims != null && ims!!.size > 0) {
                updateImage(ims!![0])

                headImage = File(ims!![0])
                // The local preview shows at once without waiting for the upload. The upload's
                // success handler later redraws the view from the head value the server returns.
                displayImage(headImage, findViewById(R.id.userhead))
            }
        }
    }

    private fun updateImage(path: String) {
        val map = HashMap<String, String>()
        val file = File(path)
        // The picked file is sent under the part name "head", alongside an empty parameter map.
        postDataWithFile("/menu/user_head", map, "head", file, object : DialogCallback<ResponseBean<UserInfoResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<UserInfoResultBean>>) {
                dialog?.dismiss()
                ToastUtils.showToast(response.body().msg)
                findViewById<EditText>(R.id.nick).setText(response.body().data.data.nick)
                findViewById<TextView>(R.id.phone).text = response.body().data.data.phone
                displayImage(response.body().data.data.head, R.drawable.icon_defalut_head2, findViewById(R.id.userhead))
            }
        })
    }

    private fun submitName() {
        val map = HashMap<String, String>()
        // The field text is sent exactly as typed, including an empty string.
        map.put("nick", findViewById<EditText>(R.id.nick).text.toString())
        postData("/menu/user_nick", map, object : DialogCallback<ResponseBean<UserInfoResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<UserInfoResultBean>>) {
                ToastUtils.showToast(response.body().msg)
                // The screen closes only on success; otherwise it stays open with the edits
                // intact.
                finish()
            }
        })
    }
}
