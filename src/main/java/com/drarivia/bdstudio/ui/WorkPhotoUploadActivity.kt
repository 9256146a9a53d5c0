/*
 * Lets the user attach a photo (camera or gallery) and a recorded voice story to a task, upload
 * each file to OSS storage, then submit both remote URLs as the task's work. Audio and image share
 * one pipeline. localPath, uploadFileType (0 audio, 1 image) and time are set first, then a token
 * is requested. onGetOSSTokenSuccess reads those fields to upload the file and store its URL in
 * remoteAudioPath or remoteImagePath. Because that state is shared, each upload should finish
 * before the next one starts. Submitting needs both URLs, and a reward dialog closes the screen
 * once the work is accepted.
 */
package com.drarivia.bdstudio.ui

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.GuideBean
import com.drarivia.bdstudio.bean.OSSTokenBean
import com.drarivia.bdstudio.bean.RewardBean
import com.drarivia.bdstudio.event.DialogDismissListener
import com.drarivia.bdstudio.network.OSSHelper
import com.drarivia.bdstudio.presenter.OssPresenter
import com.drarivia.bdstudio.presenter.OssView
import com.drarivia.bdstudio.presenter.TaskPresenter
import com.drarivia.bdstudio.presenter.TaskView
import com.drarivia.bdstudio.ui.CustomView.AudioButton
import com.drarivia.bdstudio.ui.dialog.GuideDialog
import com.drarivia.bdstudio.util.ParamUtil
import com.drarivia.bdstudio.util.ToastUtil
import com.drarivia.bdstudio.util.audio.MediaPlay
import com.drarivia.bdstudio.util.goSystemPermissionSetting
import com.drarivia.bdstudio.util.showRewardDialog
import com.bumptech.glide.Glide
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.impl.LoadingPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.lxj.xpopup.interfaces.OnSelectListener
import com.zhy.base.fileprovider.FileProvider7

import java.io.File

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * PermissionsDispatcher generates showUploadHeaderWindowWithPermissionCheck and the two-argument
 * onRequestPermissionsResult from the CAMERA-annotated methods below.
 */
@RuntimePermissions
class WorkPhotoUploadActivity : BaseActivity(), TaskView, OssView {

    private var loadingPopup: LoadingPopupView? = null
    private var taskPresenter: TaskPresenter? = null
    private var ossPresenter: OssPresenter? = null
    /**
     * Set only in showUploadHeaderWindow. Camera shots and Luban output are written here, and
     * after a successful upload, files under this directory are deleted.
     */
    internal var targetDir: String? = null
    private var mUri: Uri? = null
    private var fileUri: Uri? = null
    /**
     * Set by camera() before the capture intent starts. onActivityResult reads it back because the
     * capture writes to EXTRA_OUTPUT rather than returning the image in data.
     */
    private var photoPath: String? = null

    //图片路径
    internal var remoteImagePath: String? = null
    /**
     * Filled as soon as a token arrives, and cleared on upload failure or by the delete button.
     * While null, submission is blocked. It is also the source that playVoice plays.
     */
    internal var remoteAudioPath: String? = null

    //1拍照返回，2相册选择返回
    val REQUEST_CODE_CAMERA = 201
    val REQUEST_CODE_GALLERY = 202
    private var animeView: View? = null
    /**
     * The file the next token callback uploads: a recording path or a compressed image path.
     */
    internal var localPath = ""
    internal var uploadFileType = 0//0音频，1图片
    internal var tempCompressImage: File? = null
    /**
     * Also feeds the OSS object key for both audio and image uploads.
     */
    internal var time = 0//声音时长
    private var taskId = ""
    private var des = ""
    private var url = ""
    private var gender = ""

    override fun setView(): Int {
        return R.layout.activity_work_photo_uplpad
    }

    override fun init() {
        var title = findViewById<TextView>(R.id.tv_title)
        title.text = intent.getStringExtra("title")

        // toString() on a missing extra yields the text "null", not an empty string.
        taskId = intent.getStringExtra("id").toString()
        des = intent.getStringExtra("des").toString()
        url = intent.getStringExtra("url").toString()
        gender = intent.getStringExtra("gender").toString()
    }

    override fun initDelay() {
        super.initDelay()
        findViewById<ImageView>(R.id.iv_canyonBack).setOnClickListener { finish() }
        ossPresenter = OssPresenter(this)
        taskPresenter = TaskPresenter(this)
        findViewById<ImageView>(R.id.iv_selectFile).setOnClickListener {
            showUploadHeaderWindowWithPermissionCheck()
        }
        findViewById<AudioButton>(R.id.iv_record).setOnFinishListener(object : AudioButton.onFinishListener {
            override fun finishRecord(path: String, time: Float) {
                localPath = path
                // toInt truncates the recorder's float, so 3.7 becomes 3.
                this@WorkPhotoUploadActivity.time = time.toInt()
                showLoadingWindow()
                uploadFileType = 0
                // localPath, time and uploadFileType must be set before this call, because the
                // token callback reads them to choose the key, the target field and the file.
                getOssToken()
            }
        })
        findViewById<LinearLayout>(R.id.ll_voiceA).setOnClickListener { playVoice() }
        // Only the local URL and the views are reset; no request is made to remove the uploaded
        // object.
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            remoteAudioPath = null
            findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_voiceA).visibility = View.GONE
            findViewById<AudioButton>(R.id.iv_record).visibility = View.VISIBLE
            stopVoice()
        }
        findViewById<ImageView>(R.id.iv_upload).setOnClickListener {
            // Audio is checked before the image, so with neither set the user sees the audio
            // prompt.
            if (remoteAudioPath == null) {
                ToastUtil.showToastOne("请讲述作品故事")
                return@setOnClickListener
            }
            if (remoteImagePath == null) {
                ToastUtil.showToastOne("请上传作品")
                return@setOnClickListener
            }
            val params = HashMap<String, Any>().apply {
                put("task_id", taskId)//任务id
                put("qtime", time.toString())//音频时间
                put("voice_url", remoteAudioPath.toString())//音频的路径
                put("work_type", "1")//作品类型,1表示图片
                put("work_url", remoteImagePath.toString())//作品的图片路径
            }
            taskPresenter?.putUserWork(params, this)
        }
        //弹出引导页
        showGuide()
    }

    /**
     * A global flag lets onPause know the guide is up. It is cleared only from the dialog's end
     * callback, which is why touch-outside and back dismissal are disabled below.
     */
    private fun showGuide() {
        ParamUtil.IS_GUIDE_DIALOG_SHOWING = true
        var datas = arrayListOf<GuideBean>()
        datas.add(
            GuideBean(
                null,
                url,
                des,
                null,
                null,
                if (gender == "2") GuideDialog.TYPE.RABBIT else GuideDialog.TYPE.ELEPHANT
            )
        )
        XPopup.Builder(this)
            .hasStatusBarShadow(false)
            .autoOpenSoftInput(false)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)//设置新的动画器
            .asCustom(GuideDialog(this, datas, object : DialogDismissListener {
                override fun onEndListener() {
                    super.onEndListener()
                    ParamUtil.IS_GUIDE_DIALOG_SHOWING = false
                }
            }))
            .show()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result code of 96 is dropped before any other handling.
        if (resultCode == 96) {
            return
        }
        // Set before compression starts, so the later token callback uploads this as an image and
        // fills remoteImagePath.
        if (resultCode == Activity.RESULT_OK) {
            uploadFileType = 1
            if (requestCode == REQUEST_CODE_CAMERA) {//相机返回
                // Both branches do the same thing. The SDK split only matters in camera(), where
                // the output URI is built.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (photoPath == null) {
                        ToastUtil.showToastOne("获取本地图片失败")
                    } else {
                        showLoadingWindow()
                        Glide.with(GLOBAL_CONTEXT).load(photoPath).into(findViewById<ImageView>(R.id.iv_image))
                        compressImage(photoPath)
                    }
                } else {
                    if (photoPath == null) {
                        ToastUtil.showToastOne("获取本地图片失败")
                    } else {
                        showLoadingWindow()
                        Glide.with(GLOBAL_CONTEXT).load(photoPath).into(findViewById<ImageView>(R.id.iv_image))
                        compressImage(photoPath)
                    }

                }
            } else if (requestCode == REQUEST_CODE_GALLERY) {//相册返回
                // The picker returns no URI when nothing was chosen.
                if (data?.data == null) {
                    ToastUtil.showToastOne("获取本地图片失败")
                } else {
                    showLoadingWindow()
                    Glide.with(GLOBAL_CONTEXT)
                        .load((getRealPathFromURI(data!!.data!!))).into(findViewById<ImageView>(R.id.iv_image))
                    // The URI is resolved again here, and the compressor receives that filesystem
                    // path, not the content URI.
                    compressImage(getRealPathFromURI(data!!.data!!))
                }
            }
        }
    }

    private fun compressImage(path: String?) {
        // 压缩图片大小
        Luban.with(this).load(path).ignoreBy(100).setTargetDir(targetDir).filter(
            CompressionPredicate { path ->
                //例如：如果（TextUtils.isEmpty(path)）或者（图片格式是Gif）则回调false
                !(TextUtils.isEmpty(path) || path!!.toLowerCase().endsWith(".gif"))
            })
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {}

                // Chains straight into the token request. The loading window opened in
                // onActivityResult stays up until the upload ends.
                override fun onSuccess(file: File) {
                    tempCompressImage = file
                    localPath = tempCompressImage!!.path
                    getOssToken()
                }

                // Clears the loading window, since no token request follows.
                override fun onError(e: Throwable) {
                    removeLoadingWindow()
                    ToastUtil.showToastOne("获取本地图片失败")
                }
            }).launch()
    }

    private fun getOssToken() {
        val params = HashMap<String, Any>()
        ossPresenter?.getOSSToken(params)
    }

    override fun onGetOSSTokenSuccess(ossTokenBean: OSSTokenBean?) {
        super.onGetOSSTokenSuccess(ossTokenBean)
        if (ossTokenBean != null) {
            val ossClient = OSSHelper.getOSSClient(
                this,
                ossTokenBean.accessKeyId,
                ossTokenBean.accessKeySecret,
                ossTokenBean.securityToken
            )
            // The key is derived from time for both types. An image key therefore uses the last
            // recording length, or 0 before any recording.
            val audioObjectKey = if (uploadFileType == 0) OSSHelper.getAudioObjectKey(time.toString()) else OSSHelper.getImageObjectKey(
                time.toString()
            )
            // The public URL is file_host plus the key. It is recorded before the upload
            // completes, and onFailure clears it again.
            if (uploadFileType == 0) remoteAudioPath = "${getString(R.string.file_host)}$audioObjectKey" else remoteImagePath =
                "${getString(R.string.file_host)}$audioObjectKey"
            val put = PutObjectRequest("example-bucket", audioObjectKey, localPath)
            ossClient.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult) {
                    Log.d("PutObject", "UploadSuccess")
                    Log.d("ETag", result.eTag)
                    Log.d("RequestId", result.requestId)
                    // Only files inside targetDir (camera shots and compressed copies) are
                    // deleted. Recordings and gallery originals outside it are kept.
                    if (localPath.contains(targetDir.toString())) File(localPath).delete()
                    // View changes are posted to the UI thread because this callback may arrive on
                    // another thread.
                    runOnUiThread {
                        // Only audio changes the layout here. The image was already shown by Glide
                        // before compression.
                        if (uploadFileType == 0) {
                            findViewById<AudioButton>(R.id.iv_record).visibility = View.INVISIBLE
                            findViewById<LinearLayout>(R.id.ll_voiceA).visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_timeA).text = time.toString()
                        }
                        removeLoadingWindow()
                    }
                }

                override fun onFailure(
                    request: PutObjectRequest?,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    // Clears the URL for the type that failed. The last compressed image file is
                    // deleted whichever type it was.
                    if (uploadFileType == 1) remoteImagePath = null else remoteAudioPath =
                        null
                    tempCompressImage?.delete()
                    runOnUiThread {
                        removeLoadingWindow()
                        ToastUtil.showToastOne("上传图片至OSS失败")
                    }
                    // 请求异常
                    clientException?.printStackTrace()
                    if (serviceException != null) {
                        // 服务异常
                        Log.e("ErrorCode", serviceException.errorCode)
                        Log.e("RequestId", serviceException.requestId)
                        Log.e("HostId", serviceException.hostId)
                        Log.e("RawMessage", serviceException.rawMessage)
                    }
                }
            })
        } else {
            // A null token bean ends the flow without upload, and the remote paths stay unchanged.
            removeLoadingWindow()
            ToastUtil.showToastOne("OSSToken null")
        }
    }

    override fun onGetOSSTokenFailed() {
        super.onGetOSSTokenFailed()
        // No remote path has been set at this point, so only the loading window needs removing.
        removeLoadingWindow()
    }


    override fun onPutUserWorkSuccess(rewardBean: RewardBean?) {
        super.onPutUserWorkSuccess(rewardBean)
        // The screen closes only after the reward dialog reports its end.
        showRewardDialog(this, rewardBean, object : DialogDismissListener {
            override fun onEndListener() {
                super.onEndListener()
                finish()
            }
        })
    }


    private fun camera() {
        // The file is named by the current millisecond timestamp, for example 1700000000000.jpg.
        // targetDir is already set because camera() is only reached from showUploadHeaderWindow.
        val file = File(targetDir, System.currentTimeMillis().toString() + ".jpg")
        photoPath = file.path
        if (!file.parentFile.exists()) file.parentFile.mkdirs()
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider7.getUriForFile(this, file)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            mUri = Uri.fromFile(file)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri)
        }
        try {
            startActivityForResult(intent, REQUEST_CODE_CAMERA)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "摄像头未准备好", Toast.LENGTH_SHORT).show()
        }

    }

    private fun selectImg() {
        // The URI returned from this picker is later resolved to a filesystem path by
        // getRealPathFromURI.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intent, REQUEST_CODE_GALLERY)
    }


    /**
     * Runs only once CAMERA is granted, through the generated WithPermissionCheck wrapper. It
     * picks the directory used for capture and compression output.
     */
    @NeedsPermission(CAMERA)
    fun showUploadHeaderWindow() {
        val path: String
        // The external cache is used when storage is mounted, otherwise the internal cache.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            path = externalCacheDir!!.path
        } else {
            path = cacheDir.path
        }
        targetDir = path
        XPopup.Builder(this)
            .isDarkTheme(false)
            .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
            .asCenterList("上传图片", arrayOf("拍照上传", "相册选择", "取消"), object : OnSelectListener {
                override fun onSelect(position: Int, text: String?) {
                    // Position 2 ("cancel") matches no branch, so the list simply closes.
                    when (position) {
                        0 -> camera()
                        1 -> selectImg()
                    }
                }
            }).show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the generated extension, which calls the annotated granted, denied
        // or never-ask method.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    @OnShowRationale(CAMERA)
    fun onShowRationale(request: PermissionRequest) {
        // proceed() re-issues the system request; cancel() leads to onPermissionDenied.
        XPopup.Builder(this)
            .asConfirm("提示", getString(R.string.needPermission),
                getString(R.string.cancel), getString(R.string.confirm),
                OnConfirmListener { request.proceed() },
                OnCancelListener { request.cancel() }, false
            )
            .show()
    }

    @OnPermissionDenied(CAMERA)
    fun onPermissionDenied() {
        ToastUtil.showToastOne(getString(R.string.onPermissionDenied))
    }

    @OnNeverAskAgain(CAMERA)
    fun onNeverAskAgain() {
        // After "never ask again", the system dialog cannot appear, so the user is sent to the
        // app's settings page.
        goSystemPermissionSetting(this)
    }

    /**
     * Reads the DATA column of the first row, null when there is none. If the query returns no
     * cursor, the URI's own path is used.
     */
    private fun getRealPathFromURI(contentURI: Uri): String? {
        val result: String?
        val cursor = contentResolver.query(contentURI, null, null, null, null)
        if (cursor == null) {
            result = contentURI.path
        } else {
            val found = cursor.moveToFirst()
            val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            // getColumnIndex gives -1 when the provider has no DATA column, and the result is then
            // null.
            result = if (found && idx != -1) cursor.getString(idx) else null
            cursor.close()
        }
        return result
    }

    private fun showLoadingWindow() {
        // One popup is created lazily and cached, and later calls re-show the same instance.
        if (loadingPopup == null) {
            loadingPopup = XPopup.Builder(this).asLoading("正在加载中").show() as LoadingPopupView
        } else if (loadingPopup != null) {
            loadingPopup!!.show()
        }
    }

    internal fun removeLoadingWindow() {
        if (loadingPopup != null && loadingPopup != null) {
            loadingPopup!!.dismiss()
        }
    }

    /**
     * Stops any current playback, restarts the frame animation on the single voice view, then
     * plays the remote URL. The completion listener puts the static icon back.
     */
    private fun playVoice() {
        animeView?.setBackgroundResource((R.mipmap.icon_voice));
        animeView = null
        MediaPlay.stop()
        if (animeView != null) {
            animeView?.setBackgroundResource((R.mipmap.icon_voice));
            animeView = null
        }
        animeView = findViewById(R.id.v_animeA)
        animeView?.setBackgroundResource(R.drawable.voice_animation)//通过AnimationDrawable实现帧动画。
        (animeView?.background as AnimationDrawable).start()

        ToastUtil.showToastOne("开始播放")
        MediaPlay.playAudio(remoteAudioPath, MediaPlayer.OnCompletionListener {
            animeView?.setBackgroundResource((R.mipmap.icon_voice));
        })
    }


    /**
     * Stops playback and restores the static icon. The reference is dropped so a later call does
     * not touch a stale view.
     */
    private fun stopVoice() {
        MediaPlay.stop()
        animeView?.setBackgroundResource((R.mipmap.icon_voice));
        animeView = null
    }

    override fun onPause() {
        super.onPause()
        // While the guide dialog is showing, the pause is not treated as leaving the screen, so
        // playback continues.
        if (!ParamUtil.IS_GUIDE_DIALOG_SHOWING) stopVoice()
    }

    override fun onDestroy() {
        super.onDestroy()
        removeLoadingWindow()
        // Releases the player after the loading popup is dismissed.
        MediaPlay.onRelease()
    }

}
