/*
 * Lets the user record a video on another screen, saves one frame of it as a JPEG cover, then
 * uploads both files to OSS and submits their remote URLs for the task. Pressing upload asks
 * OssPresenter for temporary credentials. The token callback stores them and starts uploadFile,
 * which puts the cover and then the video, chained through curStep. When both puts succeed,
 * TaskPresenter receives the work. Each failure callback re-enables the buttons and resets
 * curStep. The remote paths and credentials live in fields, and each step fills them in for the
 * next one.
 */
package com.drarivia.bdstudio.ui

import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Environment
import android.util.Log
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.drarivia.bdstudio.BaseActivity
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
import com.drarivia.bdstudio.ui.dialog.GuideDialog
import com.drarivia.bdstudio.util.ToastUtil
import com.drarivia.bdstudio.util.showRewardDialog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.impl.LoadingPopupView
import kotlinx.android.synthetic.main.activity_work_video_upload.*
import java.io.File
import java.io.FileOutputStream
import java.util.HashMap

/**
 * Implements TaskView and OssView, so the two presenters built in initDelay report their results
 * through the overridden callbacks below.
 */
class WorkVideoUploadActivity : BaseActivity(), TaskView, OssView {
    private var loadingPopup: LoadingPopupView? = null

    private var ossPresenter: OssPresenter? = null
    internal var taskPresenter: TaskPresenter? = null

    private var videoPath: String? = null
    private var targetDir: String? = null
    private var id = ""
    private var coverPath=""
    private var accessKeyId = ""
    private var securityToken = ""
    private var accessKeySecret = ""
    /**
     * Holds the file_host string followed by the object key, rebuilt by uploadFile each time a put
     * is issued.
     */
    internal var remoteCoverPath = ""
    internal var remoteVideoPath = ""
    private var des = ""
    private var url = ""
    private var gender = ""

    override fun init() {
        id = intent.getStringExtra("id").toString()
        des = intent.getStringExtra("des").toString()
        url = intent.getStringExtra("url").toString()
        gender = intent.getStringExtra("gender").toString()
        tv_title.text = intent.getStringExtra("title")
    }

    override fun initDelay() {
        super.initDelay()
        ossPresenter = OssPresenter(this)
        taskPresenter = TaskPresenter(this)
        iv_canyonBack.setOnClickListener {
            finish()
        }

        iv_selectFile.setOnClickListener {
            val intent = Intent(this, RecorderVideoActivity::class.java)
            startActivityForResult(intent, 1)
        }

        // Only videoPath is checked here. Both buttons are disabled until a failure or success
        // callback runs, so a second upload chain can't start while one is in flight.
        iv_upload.setOnClickListener {
            if (videoPath != null) {
                showLoadingWindow()
                iv_upload.isEnabled = false
                iv_selectFile.isEnabled = false
                getOssToken()
            } else
                ToastUtil.showToastOne("请录制视频")
        }
        showGuide()
    }

    private fun showGuide() {
        val guideBeans = arrayListOf<GuideBean>()
        // A gender of "2" picks the RABBIT guide type and any other value, including "null", picks
        // ELEPHANT.
        val bean = GuideBean(null, url, des, null, null,
            if (gender == "2") GuideDialog.TYPE.RABBIT else GuideDialog.TYPE.ELEPHANT)
        guideBeans.add(bean)
        // The guide popup can't be closed by touching outside it or by pressing back.
        XPopup.Builder(this)
            .hasStatusBarShadow(false)
            .autoOpenSoftInput(false)
            .dismissOnTouchOutside(false).dismissOnBackPressed(false)
            .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
            .asCustom(GuideDialog(this, guideBeans)).show()
    }

    override fun setView() = R.layout.activity_work_video_upload

    private fun getOssToken() {
        val params = HashMap<String, Any>()
        ossPresenter?.getOSSToken(params)
    }

    /**
     * If the bean is null, no upload starts and nothing here re-enables the buttons or hides the
     * loading popup.
     */
    override fun onGetOSSTokenSuccess(ossTokenBean: OSSTokenBean?) {
        super<OssView>.onGetOSSTokenSuccess(ossTokenBean)
        ossTokenBean?.let {
            accessKeyId = ossTokenBean.accessKeyId
            securityToken = ossTokenBean.securityToken
            accessKeySecret = ossTokenBean.accessKeySecret
            uploadFile()
        }
    }

    override fun onGetOSSTokenFailed() {
        super<OssView>.onGetOSSTokenFailed()
        iv_upload.isEnabled = true
        iv_selectFile.isEnabled = true
        removeLoadingWindow()
    }

    // 0: upload cover, 1: upload video, 2: both uploaded
    internal var curStep = 0

    /**
     * Picks the key and local file from curStep. Example: step 0 uploads coverPath under an image
     * key, and success moves curStep to 1. The UI thread then calls uploadFile again, which
     * uploads videoPath under a video key. Success moves curStep to 2, which submits both URLs.
     */
    internal fun uploadFile() {
        val oss = OSSHelper.getOSSClient(this, accessKeyId, accessKeySecret, securityToken)
        // Assigning the remote path before the put means the submitted URL matches the key
        // actually sent.
        val objectKey = if (curStep == 0) {
            val key = OSSHelper.getImageObjectKey()
            remoteCoverPath = "${getString(R.string.file_host)}$key"
            key
        } else {
            val key = OSSHelper.getVideoObjectKey()
            remoteVideoPath = "${getString(R.string.file_host)}$key"
            key
        }
        val uploadFilePath = if (curStep == 0) coverPath else videoPath
        val put = PutObjectRequest("sample-bucket", objectKey, uploadFilePath)
        oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                Log.d("PutObject", "UploadSuccess")
                Log.d("ETag", result!!.eTag)
                Log.d("RequestId", result.requestId)
                // The counter is bumped on the SDK callback thread before runOnUiThread reads it,
                // so the branch below sees the new step.
                curStep += 1
                runOnUiThread {
                    if (curStep == 2) {
                        val params = HashMap<String, Any>()
                        params["work_type"] = "2"
                        params["work_url"] = remoteVideoPath
                        params["task_id"] = id
                        params["cover"] = remoteCoverPath
                        taskPresenter?.putUserWorkVideo(params)
                    } else {
                        uploadFile()
                    }
                }
            }

            // Resetting curStep to 0 makes a retry start again from the cover and rebuild both
            // remote paths.
            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                runOnUiThread {
                    iv_upload.isEnabled = true
                    iv_selectFile.isEnabled = true
                    curStep = 0
                    removeLoadingWindow()
                    ToastUtil.showToastOne("上传至OSS失败")
                }

                clientException?.printStackTrace()

                if (serviceException != null) {
                    // 服务异常。
                    Log.e("ErrorCode", serviceException.errorCode)
                    Log.e("RequestId", serviceException.requestId)
                    Log.e("HostId", serviceException.hostId)
                    Log.e("RawMessage", serviceException.rawMessage)
                }
            }
        })
    }

    /**
     * The local video and cover are deleted only after the server accepts the work. The activity
     * closes when the reward dialog ends.
     */
    override fun onPutUserWorkSuccess(rewardBean: RewardBean?) {
        super<TaskView>.onPutUserWorkSuccess(rewardBean)
        removeLoadingWindow()
        File(videoPath).delete()
        File(coverPath).delete()
        showRewardDialog(this, rewardBean, object : DialogDismissListener {
            override fun onEndListener() {
                super.onEndListener()
                finish()
            }
        })
    }

    override fun onPutUserWorkFailed() {
        super<TaskView>.onPutUserWorkFailed()
        iv_upload.isEnabled = true
        iv_selectFile.isEnabled = true
        // Resetting curStep lets the next press upload the cover and video again from scratch.
        curStep = 0
        removeLoadingWindow()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 200 is handled, and requestCode is not checked. Upload stays disabled
        // until saveBitmapToJpg finishes and re-enables it.
        if (resultCode == 200) {
            iv_upload.isEnabled = false
            videoPath = data?.getStringExtra("videoPath").toString()

            if (videoPath != null) {
                val mmr = MediaMetadataRetriever()
                try {
                    mmr.setDataSource(videoPath)
                    // The time is in microseconds, so this asks for a frame at the very start, by
                    // default the nearest sync frame.
                    val bitmap = mmr.getFrameAtTime(1)
                    iv_image.setImageBitmap(bitmap)
                    saveBitmapToJpg(bitmap)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                } finally {
                    mmr.release()
                }
            }
        }
    }

    private fun saveBitmapToJpg(bitmap: Bitmap?) {
        // Uses the external cache directory when external storage is mounted, and the internal
        // cache otherwise.
        targetDir = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            this.externalCacheDir!!.path
        } else {
            cacheDir.path
        }
        // Naming the file by the current milliseconds gives each recording its own cover file in
        // the cache directory.
        val file = File(targetDir, System.currentTimeMillis().toString() + ".jpg")
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        val out = FileOutputStream(file)
        // coverPath is set even when bitmap is null, in which case the file is created but left
        // empty.
        coverPath=file.absolutePath
        // Quality 100 is the highest JPEG quality setting.
        bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, out)
        out.flush()
        out.close()
        iv_upload.isEnabled = true
    }

    private fun showLoadingWindow() {
        // The first call builds the loading popup and later calls reuse that same instance.
        if (loadingPopup == null) {
            loadingPopup = XPopup.Builder(this)
                .asLoading("正在上传")
                .show() as LoadingPopupView
        } else {
            loadingPopup?.show()
        }
    }

    // 在网络请求结束后移除加载窗口
    internal fun removeLoadingWindow() {
        if (loadingPopup != null) {
            loadingPopup?.dismiss()
        }
    }
}
