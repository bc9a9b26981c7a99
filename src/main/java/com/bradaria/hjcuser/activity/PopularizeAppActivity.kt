/*
 * Shows a promotion page with the user's nickname, avatar and a QR code for a per-user share
 * address, and lets the user share it to QQ, Qzone, WeChat chat or WeChat Moments, or save it to
 * the gallery. initView builds webpageUrl, creates the QQ and WeChat clients, asks for storage
 * permission and starts getShareInfo. A /menu/share response with code 0 fills shareBean, draws
 * the QR code and loads the share image into tempImage. The share button snapshots share_layout
 * into the gallery and opens a bottom dialog whose buttons call the share methods. Every social
 * share waits for shareBean; saving does not.
 */
package com.bradaria.hjcuser.activity

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bradaria.hjcuser.App
import com.bradaria.hjcuser.R
import com.bradaria.hjcuser.bean.ShareResultBean
import com.bradaria.hjcuser.bean.ShareResultBeanData
import com.bradaria.hjcuser.utils.BitmapUtils
import com.bradaria.hjcuser.utils.IAlertDialog
import com.bradaria.hjcuser.utils.SdcardUtils
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.ralrarel.Constants
import com.ralrarel.base.BaseActivity
import com.ralrarel.utils.SpUtils
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.OkLogger
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import io.reactivex.functions.Consumer

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Hashtable

class PopularizeAppActivity : BaseActivity() {


    /**
     * Null until /menu/share answers with code 0. The share methods read it with !!, so each of
     * them checks shareInfoLoaded first.
     */
    var shareBean: ShareResultBeanData? = null
    /**
     * Created and registered in initView; the WeChat share methods dereference it with !!, so they
     * rely on initView having run.
     */
    var wxapi: IWXAPI? = null
    /**
     * Replaced in initView by the per-user address built from user_id. The QR code encodes the
     * same address, and all four social shares send it as the link target.
     */
    var webpageUrl: String? = ""

    /**
     * Holds the most recent permission-failure dialog; each failure replaces it with a new one.
     */
    private var iAlertBaseDialog: IAlertDialog? = null
    protected override fun getLayoutId(): Int = R.layout.activity_popularize

    /**
     * mTencent and wxapi must be created here before any share button can be pressed, because
     * shareQQ and the WeChat methods dereference them with !!.
     */
    protected override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("推广活动")
        val textViewRight = findViewById<TextView>(R.id.right_text)
        textViewRight.visibility = View.GONE
        val ivRight = findViewById<ImageView>(R.id.right_img)
        ivRight.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.right_img).setImageResource(R.drawable.icon_white_share)
        addOnClickListeners(R.id.right_img)

        //初始化qq分享
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", applicationContext)

        //初始化微信分享
        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        wxapi?.registerApp("YOUR_WECHAT_APP_ID")

        // The as String cast throws if the stored value under this key is not a String.
        findViewById<TextView>(R.id.qq_nickname).text = SpUtils.getInstance().get("nickname","") as String
        val head = SpUtils.getInstance().get("head","") as String
        // An empty avatar only hides the view; displayImage below is still called for it.
        if (head.isNullOrEmpty()){
            val viewById = findViewById<QMUIRadiusImageView>(R.id.image_login_openqq)
            viewById.visibility = View.GONE
        }

        val userId = SpUtils.getInstance().get("user_id","") as String
        webpageUrl = "http://android.share.example/user/share/" + userId
        displayImage(head,R.drawable.icon_bind_qq,findViewById(R.id.image_login_openqq))
        ToastUtils.showLongToast("正在生成您的专属二维码")

        // Permission results only matter on denial, which opens a dialog; the share-info request
        // starts at the same time and does not wait for them.
        requestPhotoPermissions()
        getShareInfo()

        App.initApp()
    }

    private fun getShareInfo(){
        // The request body is an empty map, so the server picks the share info by itself.
        postData("/menu/share", HashMap<String,Any>(),object :StringCallback(){
            override fun onSuccess(response: Response<String>?) {
                OkLogger.e("------------:${response!!.body()}")
                try{
                    // A parse failure shows the code without share info. With a non-zero code,
                    // shareBean stays null and the loading view is never hidden.
                    val bean = Gson().fromJson<ShareResultBean>(response!!.body(),ShareResultBean::class.java)
                    if (bean.code == 0){
                        shareBean = bean.data

                        // Posting on a view runs showECode on the UI thread 200 ms later, after
                        // the share image load below has started.
                        findViewById<QMUIRadiusImageView>(R.id.image_login_openqq).postDelayed(object :Runnable{
                            override fun run() {
                                showECode()
                            }

                        },200)

                        // tempImage's drawn content is later snapshotted as the WeChat thumbnail,
                        // so a share before this image has loaded sends whatever the view shows at
                        // that moment.
                        displayImage(shareBean!!.share_image,findViewById(R.id.tempImage))


                    }
                }catch (e:Exception){
                    // A parse failure still draws the QR code, so the page stays usable for saving
                    // even without share info.
                    showECode()
                    ToastUtils.showToast("获取分享信息失败")
                }

            }
        })
    }

    /**
     * Rebuilds the address from user_id rather than reading webpageUrl; both give the same string
     * while user_id is unchanged. Create2DCode returns null on any encoding error, and
     * setImageBitmap(null) leaves the view empty, yet the loading indicator is hidden in both
     * cases.
     */
    fun showECode(){
        val userId = SpUtils.getInstance().get("user_id","") as String
        val bitmap = Create2DCode("http://android.share.example/user/share/" + userId, 240, 240)
        findViewById<ImageView>(R.id.share_ecode).setImageBitmap(bitmap)


        findViewById<ImageView>(R.id.share_ecode_loading).visibility = View.GONE

    }

    override fun getNetWorkData() {
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Only the title-bar image is handled here; other ids fall through to the base class call
        // above.
        when(v!!.id){
            R.id.right_img ->{
                showSharePanel()
            }
        }
    }


    /**
     * Snapshots share_layout (QR code, nickname, avatar) and saves it to the gallery before the
     * dialog opens; with no SD card it toasts and returns without showing the dialog. Each call
     * builds a new dialog and a new timestamped path.
     */
    private fun showSharePanel() {
        val bitmap = QMUIDrawableHelper.createBitmapFromView(findViewById<FrameLayout>(R.id.share_layout))
        val timeStamp = System.currentTimeMillis().toString()
        // 首先保存图片
        if (SdcardUtils.existSdcard()) {
            SdcardUtils.saveImageToGallery(this, bitmap)
        } else {
            Toast.makeText(this, "未检测到SD卡,分享失败！", Toast.LENGTH_SHORT).show()
            return
        }

        // Built from the millisecond timestamp, e.g. IMAGE_CACHE_DIR followed by "/" and the
        // timestamp plus ".jpg"; shareQZONE passes this path as the local image.
        val mediaStorageDir = File(Constants.IMAGE_CACHE_DIR + "" + "/" + timeStamp + ".jpg")

        // The snapshot is recycled right after saveImageToGallery returns, so that call must be
        // done with the bitmap by then.
        BitmapUtils.recycleBitmap(bitmap)
        val shareDialog = IAlertDialog(this, IAlertDialog.LayoutStyle.SHARE_CHOOSE, Gravity.BOTTOM)
        val btnClose = shareDialog.findViewById<ImageView>(R.id.share_bottom_panel_close)
        btnClose.setOnClickListener(View.OnClickListener { shareDialog.dismiss() })

        shareDialog.findViewById<ImageView>(R.id.image_share_qq).setOnClickListener(View.OnClickListener {
            shareQQ(mediaStorageDir.absolutePath)

        })

        shareDialog.findViewById<ImageView>(R.id.image_share_qzone).setOnClickListener(View.OnClickListener {

            shareQZONE(mediaStorageDir.absolutePath)

        })

        shareDialog.findViewById<ImageView>(R.id.image_share_wx).setOnClickListener(View.OnClickListener {

            shareWechat(mediaStorageDir.absolutePath)

        })
        shareDialog.findViewById<ImageView>(R.id.image_share_wxpyq).setOnClickListener(View.OnClickListener {

            shareWechatPYQ(mediaStorageDir.absolutePath)

        })

        shareDialog.findViewById<ImageView>(R.id.image_share_down).setOnClickListener(View.OnClickListener {

            shareWechatSave(mediaStorageDir.absolutePath)

        })

        // The positive button does nothing; the dialog is closed with the close icon.
        shareDialog.setPositiveOnClickListener(object: DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface?, i: Int) {

            }
        })
        shareDialog.show()
    }

    /*********************** QQ分享 */
    private var mTencent: Tencent? = null
    /**
     * Checks QQ first, then share info, so a missing QQ is reported even before the info arrives.
     * The image sent is the remote share_image URL.
     */
    private fun shareQQ(path: String) {
        if (!mTencent!!.isQQInstalled(this@PopularizeAppActivity)) {
            ToastUtils.showToast("未安装QQ.分享失败..")
            return
        }
        if (!shareInfoLoaded()) return
        ToastUtils.showToast("正在分享...")
        val params = Bundle()
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
        params.putString(QQShare.SHARE_TO_QQ_TITLE, shareBean!!.share_title) //分享的标题
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareBean!!.share_desc) //分享的摘要
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, webpageUrl) //详情地址
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, shareBean!!.share_image) //分享的图片URL
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, resources.getString(R.string.app_name)) //应用名称

        // The outcome reaches QQShareListener through onActivityResult below.
        mTencent?.shareToQQ(this,params, QQShareListener)
    }

    /**
     * Unlike shareQQ there is no install check here. It sends the local image path list and a list
     * holding the remote share_image.
     */
    private fun shareQZONE(path: String) {
        if (!shareInfoLoaded()) return
        ToastUtils.showToast("正在分享...")
        val params = Bundle()
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
        params.putString(QQShare.SHARE_TO_QQ_TITLE, shareBean!!.share_title) //分享的标题
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareBean!!.share_desc) //分享的摘要
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, webpageUrl) //详情地址
        params.putStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, arrayListOf(path)) //分享的本地图片路劲
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, resources.getString(R.string.app_name)) //应用名称
        params.putStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_URL, arrayListOf(shareBean!!.share_image))

        mTencent?.shareToQzone(this, params, QQShareListener)
    }

    // qq空间和qq 回调
    internal var QQShareListener: IUiListener = object : IUiListener {
        override fun onComplete(o: Any) {
            ToastUtils.showToast("分享成功")
        }

        override fun onCancel() {
            ToastUtils.showToast("取消分享")
        }

        override fun onError(uiError: UiError) {

        }
    }

    /**
     * Forwarding to Tencent before super lets the SDK route the QQ or Qzone result to
     * QQShareListener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (mTencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, QQShareListener)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /***********************  微信分享  */
    private fun shareWechat(path: String) {
        if (!wxapi!!.isWXAppInstalled) {
            ToastUtils.showToast("你未安装微信.分享失败.")
            return
        }
        if (!shareInfoLoaded()) return
        // The bitmap and JPEG work runs off the UI thread. shareBean is non-null only after
        // /menu/share returned code 0, so the share is refused above until that has
        // happened.
        Thread(object : Runnable {
            override fun run() {
                // The thumbnail is taken from what tempImage currently draws, i.e. the share image
                // loaded in getShareInfo.
                val bmp = QMUIDrawableHelper.createBitmapFromView(findViewById<ImageView>(R.id.tempImage))
                val webpage = WXWebpageObject()
                webpage.webpageUrl = webpageUrl
                val msg = WXMediaMessage(webpage)
                msg.title = shareBean!!.share_title
                msg.description = shareBean!!.share_desc
                // The result is a square, low-quality JPEG; needRecycle false keeps the view
                // snapshot's bitmap.
                val bitmap = bmpToByteArray(bmp, false)
                msg.thumbData = bitmap
                val req = SendMessageToWX.Req()
                // Prefixes "img" to the current millisecond time so each request gets its own
                // transaction id.
                req.transaction = buildTransaction("img")
                req.message = msg
                // WXSceneSession sends to a chat; shareWechatPYQ is the same flow with
                // WXSceneTimeline.
                req.scene = SendMessageToWX.Req.WXSceneSession
                wxapi?.sendReq(req)
            }
        }).start()
    }

    /***********************  微信朋友圈分享  */
    private fun shareWechatPYQ(path: String) {
        // Here share info is checked before the WeChat install check, the reverse of shareWechat's
        // order.
        if (!shareInfoLoaded()) return
        if (!wxapi!!.isWXAppInstalled) {
            ToastUtils.showToast("你未安装微信.分享失败.")
            return
        }
        Thread(object : Runnable {
            override fun run() {
                val bmp = QMUIDrawableHelper.createBitmapFromView(findViewById<ImageView>(R.id.tempImage))
                val webpage = WXWebpageObject()
                webpage.webpageUrl = webpageUrl
                val msg = WXMediaMessage(webpage)
                msg.title = shareBean!!.share_title
                msg.description = shareBean!!.share_desc
                val bitmap = bmpToByteArray(bmp, false)
                msg.thumbData = bitmap
                val req = SendMessageToWX.Req()
                req.transaction = buildTransaction("img")
                req.message = msg
                req.scene = SendMessageToWX.Req.WXSceneTimeline
                wxapi?.sendReq(req)
            }
        }).start()
    }

    // Every share needs the share info; until it has come, a share only says so.
    private fun shareInfoLoaded(): Boolean {
        // The toast only appears when the info is missing; the return value is what gates the
        // share.
        if (shareBean == null) ToastUtils.showToast("分享信息加载中,请稍后再试")
        return shareBean != null
    }

    /***********************  微信保存  */
    private fun shareWechatSave(path: String) {
        // A fresh snapshot of share_layout is written with the timestamp as its name. No shareBean
        // check is made, so saving works before the share info arrives.
        val bitmap = QMUIDrawableHelper.createBitmapFromView(findViewById<FrameLayout>(R.id.share_layout))
        val timeStamp = System.currentTimeMillis().toString()
        var bmpPath = Environment.getExternalStorageDirectory().toString() + "/"
        if (bmpPath.isNotEmpty()) {
            SdcardUtils.saveBitmap2SD(bitmap, "/", "" + timeStamp)
            // The toast path is external storage root plus timestamp plus ".jpg", e.g.
            // "/storage/emulated/0/" + "1234" + ".jpg".
            ToastUtils.showToast("已保存到系统相册：" + bmpPath + "" + timeStamp + ".jpg")
            OkLogger.e("-----------:"+ bmpPath + "" + timeStamp + ".jpg")
        } else {
            Toast.makeText(this, "没有保存到相册的权限", Toast.LENGTH_SHORT).show()
        }


        BitmapUtils.recycleBitmap(bitmap)
    }

    /**
     * The result is the type followed by the current millisecond time.
     */
    fun buildTransaction(type: String): String {
        return type + System.currentTimeMillis().toString()
    }


    /**
     * Crops the shorter side into a square from the bitmap's top-left corner, drops alpha by
     * drawing into RGB_565, then JPEG-compresses at quality 30. The result is read from the stream
     * before close, and the method returns it on the first pass.
     */
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        // For a 300×500 bitmap the side is 300, so the square is 300×300, copied from the region
        // with x in 0..299 and y in 0..299.
        var bmpSize = if(bmp.height>bmp.width) { Pair(bmp.width,bmp.width) }else{ Pair(bmp.height,bmp.height) }
        val bmpResize = Bitmap.createBitmap(bmpSize.first, bmpSize.second, Bitmap.Config.RGB_565)
        val canvas = Canvas(bmpResize)

        while (true) {
            canvas.drawBitmap(
                bmp,
                Rect(0, 0, bmpSize.first, bmpSize.second),
                Rect(0, 0, bmpSize.first, bmpSize.second),
                null
            )

            // Both callers pass false, so the source bitmap is not recycled here.
            if (needRecycle) {
                bmp.recycle()
            }

            val output = ByteArrayOutputStream()
            bmpResize.compress(Bitmap.CompressFormat.JPEG, 30, output)
            // bmpResize is recycled once its bytes are in the stream; only the byte array leaves
            // the method.
            bmpResize.recycle()

            val result = output.toByteArray()
            try {
                output.close()
                return result
            } catch (e: Exception) {
                bmpSize = Pair(bmp.height, bmp.height)
            }
        }
    }
    /**申请存储权限**/
    fun requestPhotoPermissions() {
        // requestEach emits once per permission, so two denials open two dialogs, each replacing
        // iAlertBaseDialog.
        RxPermissions(this)
            .requestEach(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(object : Consumer<Permission> {
                override fun accept(permission: Permission) {
                    if (!permission.granted) {
                        val permissionName = resources.getString(R.string.app_name)
                        requestPerFailed(permissionName+"需要存储权限，请到设置开启权限允许")
                    }
                }
            })
    }

    /**申请读取手机状态权限**/
    fun requestPhoneStatePermissions() {
        // Uses the same failure message text as the storage request.
        RxPermissions(this)
            .requestEach(Manifest.permission.READ_PHONE_STATE)
            .subscribe(object : Consumer<Permission> {
                override fun accept(permission: Permission) {
                    if (!permission.granted) {
                        val permissionName = resources.getString(R.string.app_name)
                        requestPerFailed(permissionName+"需要存储权限，请到设置开启权限允许")
                    }
                }
            })
    }


    /**
     * Builds a single-button dialog each call; the button only closes it.
     */
    fun requestPerFailed(msg:String){
        //提示用户到设置开启权限
        iAlertBaseDialog = IAlertDialog(this, IAlertDialog.LayoutStyle.THEME_WHITE_TITLE_SINGLEBUTTON, Gravity.CENTER)
        iAlertBaseDialog!!.setMessage(msg)
        iAlertBaseDialog!!.setPositiveMsg("确定")
        iAlertBaseDialog!!.show()
    }


    /**
     * Encodes at the requested size with UTF-8, error-correction level H and margin 1, then
     * deleteWhite trims the outer white, so the bitmap is usually smaller than width×height. Any
     * exception, including one thrown in deleteWhite, makes it return null.
     */
    fun Create2DCode(str: String, width: Int, height: Int): Bitmap? {
        try {
            // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,以防模糊导致识别失败
            val hints = Hashtable<EncodeHintType, Any>()
            //确保生成二维码图片被解码器读取
            hints[EncodeHintType.CHARACTER_SET] = "utf-8"
            //设置QR二维码的纠错级别
            hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
            //设置编码方式
            hints[EncodeHintType.MARGIN] = 1

            val writer = QRCodeWriter()
            val matrix = writer.encode(str, BarcodeFormat.QR_CODE, width, height)
            val matrixAfterDelete = deleteWhite(matrix)
            // These shadow the parameters, so the loops below use the trimmed matrix size.
            val width = matrixAfterDelete.width
            val height = matrixAfterDelete.height
            // 二维矩阵转为一维像素数组,也就是一直横着排了
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    if (matrixAfterDelete.get(x, y)) {
                        // Pixels are stored row by row: with width 200, x=5 and y=2 land at index
                        // 405. The two values are opaque black and opaque white in ARGB.
                        pixels[y * width + x] = -0x1000000 //black
                    } else {
                        pixels[y * width + x] = -0x1 //white
                    }
                }
            }

            // ARGB_8888 matches the full ARGB ints written into pixels.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            return bitmap
        } catch (e: Exception) {
            return null
        }

    }

    /**
     * ZXing's enclosingRectangle gives left, top, width and height of the set bits. The copy is
     * one cell larger than that width and height, and cell (i, j) is read from (i+left, j+top) of
     * the source.
     */
    private fun deleteWhite(matrix: BitMatrix): BitMatrix {
        val rec = matrix.enclosingRectangle
        val resWidth = rec[2] + 1
        val resHeight = rec[3] + 1
        val resMatrix = BitMatrix(resWidth, resHeight)
        // BitMatrix starts all-clear, so this call changes nothing before the copy.
        resMatrix.clear()
        for (i in 0 until resWidth) {
            for (j in 0 until resHeight) {
                if (matrix.get(i + rec[0], j + rec[1])) {
                    resMatrix.set(i, j)
                }
            }
        }
        // Only cells set in the source are set here; the rest stay white.
        return resMatrix
    }
}
