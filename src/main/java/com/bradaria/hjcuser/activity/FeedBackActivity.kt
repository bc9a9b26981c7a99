/*
 * Lets the user enter a feedback keyword and description, attach up to three images from a gallery
 * picker, and post them together to "/menu/suggest". The list listData is shared by the adapter,
 * the picker (as its preselection) and the upload. Picker results replace the list wholesale, and
 * tapping an item's child view removes that entry. The add button in the adapter footer requests
 * storage and camera permissions first, and opens the gallery only if they are all granted;
 * otherwise it shows a dialog. Submitting checks both text fields, disables the submit text and
 * closes the screen on success.
 */
package com.bradaria.hjcuser.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.bradaria.hjcuser.App
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.adapter.FeedBackImageListAdapter
import com.bradaria.hjcuser.bean.SMSResultBean
import com.bradaria.hjcuser.utils.IAlertDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ralrarel.Constants
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.ToastUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.OkLogger
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_feedback.*

import java.io.File

class FeedBackActivity : BaseActivity() {

    /**
     * Selected images. The adapter shows this same list, so removals made here appear after
     * notifyDataSetChanged, and the picker gets it so earlier choices open already selected.
     */
    private val listData = ArrayList<LocalMedia>()
    lateinit var adapter: FeedBackImageListAdapter
    /**
     * Dialog shown when permissions are denied; it is built on first use and reused afterwards.
     */
    internal var dialog: IAlertDialog? = null
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("意见反馈")
        right_text.text = "完成"
        right_text.visibility = View.VISIBLE
        addOnClickListeners(R.id.right_bar, R.id.left_bar)
        adapter = FeedBackImageListAdapter(R.layout.item_feedback_image, listData)
        val manager = LinearLayoutManager(this@FeedBackActivity)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = manager
        recyclerView.adapter = adapter
        // The footer reuses the item layout with the image part hidden and only the add button
        // shown, so it always sits after the selected images.
        val footView = LayoutInflater.from(this).inflate(R.layout.item_feedback_image, null, false)
        val iv: View = footView.findViewById<View>(R.id.feedback_imagelayout)
        iv.visibility = View.GONE
        val iv_add: View = footView.findViewById<View>(R.id.feedback_add)
        iv_add.visibility = View.VISIBLE
        footView.findViewById<View>(R.id.feedback_add).setOnClickListener {
            requestPermissions()
        }
        adapter.setFooterView(footView)
        // Any child-view click removes the image at that position. With no header, adapter
        // positions match listData indices.
        adapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { baseQuickAdapter, view, position ->

            val url: LocalMedia = listData[position]
            listData.remove(url)
            baseQuickAdapter.notifyDataSetChanged()
        }
    }

    override fun getNetWorkData() {
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view!!.id) {
            R.id.right_bar -> uploadFeedBack()
            R.id.left_bar -> {

                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
                // Hides the keyboard from the focused view's window before closing, but only when
                // some view has focus and a window token.
                if (imm.isActive && currentFocus != null) {
                    if (currentFocus.windowToken != null) {
                        imm.hideSoftInputFromWindow(
                            currentFocus.windowToken,
                            0
                        )
                    }
                }
                finish()
            }
        }
    }

    private fun uploadFeedBack() {
        // TextUtils.isEmpty checks only length, so a field holding only spaces still passes.
        if (TextUtils.isEmpty(feed_back_title.text.toString())) {
            ToastUtils.showToast("请输入关键字")
            return
        }
        if (TextUtils.isEmpty(feed_back_feedback.text.toString())) {
            ToastUtils.showToast("输入意见具体描述")
            return
        }
        // Changing the text and disabling it stops repeat taps while the request runs.
        right_text.text = "提交中"
        right_text.isEnabled = false;
        val fileList: ArrayList<File> = java.util.ArrayList()

        for (i in listData) {

            // Uses the compressed copy, since the picker runs with compress(true). Whether the
            // file exists is only logged, and a missing file is still added.
            val file: File = File(i.compressPath)
            OkLogger.e("意见反馈图片上传是否存在：" + file.exists())
            fileList.add(file)
        }
        OkLogger.d("多张图片上传：   " + listData.size)
        val map = HashMap<String, String>()
        map["title"] = feed_back_title.text.toString()
        map["content"] = feed_back_feedback.text.toString()
        // Both text fields go as form parameters and every image file goes under the "images" key.
        postDataWithFiles("/menu/suggest",
            map,
            "images",
            fileList,
            object : DialogCallback<ResponseBean<SMSResultBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<SMSResultBean>>) {
                    // Shows the server's message, then closes the screen.
                    ToastUtils.showToast(response.body().msg)
                    finish()
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }


    /**
     * 打开相册
     * 结果在onActivityResult中以PictureConfig.CHOOSE_REQUEST返回
     */
    fun openGallery() {
        App.initApp()
        // Allows up to three images with the camera allowed, and compresses results to the temp
        // cache directory.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(3)
            .isCamera(true)
            .compress(true)
            .minimumCompressSize(100)
            .compressSavePath(Constants.IMAGE_CACHE_DIR_TEMP)
            .selectionMode(PictureConfig.MULTIPLE)
            .selectionMedia(listData)
            .forResult(PictureConfig.CHOOSE_REQUEST)//结果回调onActivityResult code
    }

    /***
     * 处理回调
     * request Code为PictureConfig.CHOOSE_REQUEST
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick leaves the current list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST ->//图片选择结果回调
                {
                    // The result is the full selection, preselected images included, so clearing
                    // and replacing instead of appending keeps the list at three or fewer.
                    var list: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                    listData.clear()
                    listData.addAll(list);
                    showChooseImage()
                }
            }
        }
    }

    /**
     * 显示图集数据
     */
    private fun showChooseImage() {
        // Re-sets the same list instance, then marks loading as ended because there are no further
        // pages.
        adapter!!.setNewData(listData)
        adapter!!.notifyDataSetChanged()
        adapter!!.loadMoreComplete()
        adapter!!.loadMoreEnd()
    }

    private fun requestPermissions() {
        RxPermissions(this)
            .request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            .subscribe { aBoolean -> if (aBoolean!!) openGallery() else requestPerFailed() }
    }

    private fun requestPerFailed() {
        if (dialog == null) {
            dialog = IAlertDialog(
                this,
                IAlertDialog.LayoutStyle.THEME_WHITE_TITLE_SINGLEBUTTON,
                Gravity.CENTER
            )
            dialog!!.setMessage(this.resources.getString(R.string.app_name) + "需要相册权限，请到设置开启权限允许")
            dialog!!.setPositiveMsg("确定")
        }
        dialog!!.show()
    }
}
