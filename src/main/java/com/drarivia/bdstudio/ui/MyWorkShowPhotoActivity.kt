/*
 * Shows one submitted picture work with its voice clip and lets the user replace the picture,
 * re-record the voice and resubmit both. A new recording or a newly taken or picked picture is
 * stored in localPath, with uploadFileType marking its kind, and then an OSS token is requested.
 * The token callback builds the remote URL into remoteAudioPath or remoteImagePath and uploads the
 * file asynchronously. Pictures first go through Luban compression into targetDir, which
 * showUploadHeaderWindow sets before the camera or gallery opens. Commit turns on only after an
 * upload succeeds while both remote paths are set, and it sends both URLs with the task and item
 * ids to TaskPresenter.
 */
package com.drarivia.bdstudio.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.database.Cursor
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.BusVarargBean
import com.drarivia.bdstudio.bean.OSSTokenBean
import com.drarivia.bdstudio.network.OSSHelper
import com.drarivia.bdstudio.presenter.OssPresenter
import com.drarivia.bdstudio.presenter.OssView
import com.drarivia.bdstudio.presenter.TaskPresenter
import com.drarivia.bdstudio.presenter.TaskView
import com.drarivia.bdstudio.util.ShareUtil
import com.drarivia.bdstudio.util.ToastUtil
import com.drarivia.bdstudio.util.audio.MediaPlay
import com.drarivia.bdstudio.util.getNickName
import com.drarivia.bdstudio.util.getUserId
import com.drarivia.bdstudio.util.goSystemPermissionSetting
import com.blankj.rxbus.RxBus
import com.bumptech.glide.Glide
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.zhy.base.fileprovider.FileProvider7

import java.io.File

import kotlinx.android.synthetic.main.activity_my_work_show_photo.*

import permissions.dispatcher.PermissionRequest

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class MyWorkShowPhotoActivity : BaseActivity(), TaskView, OssView {

    /**
     * Set from the "id" extra and sent as item_id on commit. It is also the worksId in the share
     * link and the first element of the refresh event.
     */
    private var workId: String = ""
    private var cover: String = ""
    private var task_id: String = ""
    private var animeView: View? = null
    /**
     * Remote URLs of the voice and the picture, and commit needs both to be non-null. They are
     * filled from the intent and rewritten just before each upload starts.
     */
    private var remoteAudioPath: String? = null
    private var remoteImagePath: String? = null
    private var loadingPopup: LoadingPopupView? = null
    private var ossPresenter: OssPresenter? = null
    /**
     * Path of the file the camera is told to write into. onActivityResult reads it back because
     * the camera result carries no path.
     */
    private var photoPath: String? = null
    /**
     * Cache directory for camera files and compressed images, chosen in showUploadHeaderWindow. It
     * stays null until that runs.
     */
    private var targetDir: String? = null
    /**
     * Both upload callbacks read this again, so it must still hold the kind of the running upload
     * when they fire.
     */
    private var uploadFileType = 0 //上传文件类型  0：音频 1：图片
    /**
     * File handed to the upload: the recorder output for audio, or the compressed file for a
     * picture.
     */
    private var localPath: String = ""
    private var taskPresenter: TaskPresenter? = null
    /**
     * Recording length as text. It becomes part of the audio object key and is sent as qtime.
     */
    private var qTime: String = ""

    override fun setView(): Int {
        return R.layout.activity_my_work_show_photo
    }

    override fun init() {
        // Each extra goes through toString(), so a missing extra becomes the text "null" rather
        // than null. The remote paths therefore start non-null, and one successful upload can turn
        // commit on.
        cover = intent.getStringExtra("cover").toString()
        workId = intent.getStringExtra("id").toString()
        remoteAudioPath = intent.getStringExtra("voice").toString()
        remoteImagePath = intent.getStringExtra("workUrl").toString()
        qTime = intent.getStringExtra("qTime").toString()
        task_id = intent.getStringExtra("task_id").toString()
        tv_subtitle.text = getNickName() + "-" + "作品"

        tv_timeA.text = qTime + "″"
    }
    private var shareUtil: ShareUtil? = null
    override fun initDelay() {
        super.initDelay()
        // Both presenters report back through the TaskView and OssView callbacks that this
        // activity overrides.
        ossPresenter = OssPresenter(this)
        taskPresenter = TaskPresenter(this)
        shareUtil = ShareUtil()
        // Shares a link built from the user id and workId, titled with the subtitle text.
        iv_share.setOnClickListener { shareUtil?.showShareDialog(this, " http://wap.learnhub.example/studyReport?id=" + com.drarivia.bdstudio.util.getUserId() + "&worksId=" + workId
                    , "知识乐园", tv_subtitle.text.toString()) }
        iv_Back.setOnClickListener { finish() }

        Glide.with(GLOBAL_CONTEXT).load ( cover).into(iv_image)
        // Tapping the image opens a zoomable viewer of cover, using the image loader from
        // WorksShowActivity.
        iv_image.setOnClickListener {
            val popup = XPopup.Builder(this)
                .asImageViewer(
                    iv_image,
                    cover,
                    false,
                    -1,
                    -1,
                    -1,
                    false,
                    R.color.bg_transparent2,
                    WorksShowActivity.ImageLoader()
                )
            popup.show()
        }

        // Discarding the voice clears remoteAudioPath, so commit stays off until a new recording
        // is uploaded. Playback is stopped so no animation is left running.
        iv_delete.setOnClickListener {
            iv_delete.visibility = View.GONE
            ll_voiceA.visibility = View.GONE
            iv_record.visibility = View.VISIBLE
            remoteAudioPath = null
            stopVoice()
            iv_commit.setImageResource(R.mipmap.btn_works_submit_disable)
            iv_commit.isEnabled = false
        }
        ll_voiceA.setOnClickListener { playVoice() }
        // The recorder reports its output path and duration, and toInt() drops any fraction, so a
        // fractional duration of 12.7 gives "12". Setting uploadFileType to 0 before getOssToken
        // makes the token callback treat localPath as audio.
        iv_record.setOnFinishListener { localPath, time ->
            this@MyWorkShowPhotoActivity.localPath = localPath
            qTime = time.toInt().toString()
            showLoadingWindow()
            uploadFileType = 0
            getOssToken()
        }

        iv_reSelect.setOnClickListener {
            showUploadHeaderWindowWithPermissionCheck()
        }

        // Commit can only be clicked after a successful upload with both paths set, so toString()
        // here normally yields real URLs.
        iv_commit.setOnClickListener {
            val params = HashMap<String, Any>()
            params["work_url"] = remoteImagePath.toString()
            params["voice_url"] = remoteAudioPath.toString()
            params["task_id"] = task_id
            params["item_id"] = workId
            params["qtime"] = qTime
            params["work_type"] = "1" //作品类型
            taskPresenter?.updateMyWork(params, this)
        }


    }

    /**
     * Turning commit off after success means another submit needs a new upload first. The RxBus
     * post, tagged with WorksShowActivity's simple name, carries workId and the current picture
     * URL so that screen can refresh.
     */
    override fun onUpdateMyWorkSuccess() {
        super.onUpdateMyWorkSuccess()
        removeLoadingWindow()
        iv_commit.setImageResource(R.mipmap.btn_works_submit_disable)
        iv_commit.isEnabled = false
        //需要刷新详情
        RxBus.getDefault().post(BusVarargBean(arrayOf(workId, remoteImagePath.toString())), WorksShowActivity::class.java.simpleName)
        ToastUtil.showToastOne("提交成功")

    }

    override fun onUpdateMyWorkFailed() {
        super.onUpdateMyWorkFailed()
        removeLoadingWindow()

    }

    /**
     * Sends an empty parameter map. The answer arrives in onGetOSSTokenSuccess or
     * onGetOSSTokenFailed.
     */
    private fun getOssToken() {
        val params = HashMap<String, Any>()
        ossPresenter?.getOSSToken(params)
    }


    /**
     * Last compressed picture, deleted when an upload fails.
     */
    private var tempCompressImage: File? = null
    override fun onGetOSSTokenSuccess(ossTokenBean: OSSTokenBean?) {
        super.onGetOSSTokenSuccess(ossTokenBean)
        if (ossTokenBean != null) {
            val ossService =
                OSSHelper.getOSSClient(
                    this,
                    ossTokenBean.accessKeyId,
                    ossTokenBean.accessKeySecret,
                    ossTokenBean.securityToken
                )

            // The remote URL is recorded as file_host plus the object key before the upload
            // begins, so onFailure has to clear it again.
            val objectKey: String =
                if (uploadFileType == 0) {
                    OSSHelper.getAudioObjectKey(qTime)
                        .also { remoteAudioPath = "${getString(R.string.file_host)}$it" }
                } else {
                    OSSHelper.getImageObjectKey()
                        .also { remoteImagePath = "${getString(R.string.file_host)}$it" }
                }

            // Uploads localPath under objectKey. The callbacks below run asynchronously, and UI
            // work inside them is posted with runOnUiThread.
            val put = PutObjectRequest("baidingstudy", objectKey, localPath)
            ossService.asyncPutObject(
                put,
                object : OSSCompletedCallback<PutObjectRequest?, PutObjectResult?> {
                    override fun onSuccess(
                        request: PutObjectRequest?,
                        result: PutObjectResult?
                    ) {
                        Log.d("PutObject", "UploadSuccess")
                        Log.d("ETag", result!!.eTag)
                        Log.d(
                            "RequestId",
                            result.requestId
                        )
                        // Only files inside targetDir, such as compressed pictures, are deleted
                        // after upload; files outside it are kept.
                        if (localPath.contains(targetDir.toString())) {
                            File(localPath).delete()
                        }
                        //配音成功后开启提交按钮
                        runOnUiThread {

                            // Example: after re-recording while the picture URL from the intent is
                            // still set, both paths are non-null and commit turns on. After
                            // deleting the voice and uploading only a picture, remoteAudioPath is
                            // null and commit stays off.
                            if (remoteAudioPath != null && remoteImagePath != null) {
                                //开启提交按钮
                                iv_commit.setImageResource(R.mipmap.btn_submit)
                                iv_commit.isEnabled = true
                            }
                            // For audio, the record button is hidden and the playable clip with
                            // its delete button is shown.
                            if (uploadFileType == 0) {
                                iv_record.visibility = View.INVISIBLE
                                ll_voiceA.visibility = View.VISIBLE
                                iv_delete.visibility = View.VISIBLE
                                tv_timeA.text = qTime
                            }
                            removeLoadingWindow()

                        }
                    }

                    override fun onFailure(
                        request: PutObjectRequest?,
                        clientException: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        // Clearing the path of the failed kind keeps commit from sending a URL
                        // that was never uploaded.
                        if (uploadFileType == 1) {
                            remoteImagePath = null
                        } else {
                            remoteAudioPath = null
                        }
                        tempCompressImage?.delete()
                        runOnUiThread {
                            // The path just cleared is needed to commit, so commit is turned off.
                            iv_commit.setImageResource(R.mipmap.btn_works_submit_disable)
                            iv_commit.isEnabled = false
                            removeLoadingWindow()
                            ToastUtil.showToastOne("上传图片至OSS失败")

                        }


                        clientException?.printStackTrace()
                        if (serviceException != null) {
                            Log.e(
                                "ErrorCode",
                                serviceException.errorCode
                            )
                            Log.e(
                                "RequestId",
                                serviceException.requestId
                            )
                            Log.e(
                                "HostId",
                                serviceException.hostId
                            )
                            Log.e(
                                "RawMessage",
                                serviceException.rawMessage
                            )
                        }
                    }
                })


        } else {
            removeLoadingWindow()
            ToastUtil.showToastOne("OSSToken null")
        }
    }


    override fun onGetOSSTokenFailed() {
        super.onGetOSSTokenFailed()
        removeLoadingWindow()
    }

    /**
     * 音频播放
     */
    private fun playVoice() {
        // Resets the previous view's icon and stops current playback before starting, so only one
        // clip plays and animates at a time.
        if (animeView != null) animeView?.setBackgroundResource(R.mipmap.icon_voice)
        //先清除之前的动画
        var drawable: AnimationDrawable?
        animeView = null;
        MediaPlay.stop();
        //先停止之前的播放
        if (animeView != null) {//播放前清除之前的动画
            animeView?.setBackgroundResource(R.mipmap.icon_voice)
            animeView = null
        }
        //声音播放的同时设置动画
        animeView = findViewById(R.id.v_animeA);
        animeView?.setBackgroundResource(R.drawable.voice_animation)

        // The background just set is cast to AnimationDrawable so its frame animation can start.
        drawable = animeView?.background as AnimationDrawable
        drawable.start()
        ToastUtil.showToastOne("开始播放")

        // Plays remoteAudioPath, and on completion puts the still icon back.
        MediaPlay.playAudio(remoteAudioPath, MediaPlayer.OnCompletionListener {

            if (animeView != null) animeView?.setBackgroundResource(R.mipmap.icon_voice)
            ToastUtil.showToastOne("播放完毕")

        })
    }

    /**
     * Called on delete and in onPause. It resets the animated view so playVoice later starts from
     * a clean state.
     */
    private fun stopVoice() {
        MediaPlay.stop()
        if (animeView != null) {
            animeView?.setBackgroundResource(R.mipmap.icon_voice)
            animeView = null
        }
    }

    /**
     * Creates the loading popup once and reuses it on later calls.
     */
    private fun showLoadingWindow() {
        if (loadingPopup == null) {
            loadingPopup = XPopup.Builder(this)
                .asLoading("正在加载中")
                .show() as LoadingPopupView
        } else {
            loadingPopup?.show()
        }

    }

    private fun removeLoadingWindow() {
        if (loadingPopup != null)
            if (loadingPopup != null) {
                loadingPopup?.dismiss()
            }
    }

    private var fileUri: Uri? =
        null
    private var mUri: Uri? =
        null
    /**
     * Request codes that onActivityResult uses to tell camera results from gallery results.
     */
    val REQUEST_CODE_CAMERA = 201
    val REQUEST_CODE_GALLERY = 202
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 96) {
            return
        } else if (resultCode == Activity.RESULT_OK) {
            // uploadFileType is set to 1 for any OK result, before the request code is checked, so
            // the next upload is treated as a picture.
            uploadFileType = 1  //上传图片
            if (requestCode == REQUEST_CODE_CAMERA) {
                // Both SDK branches read photoPath, which camera() set before launch. The picture
                // is shown at once from the local file while compression and upload run.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (photoPath != null) {
                        showLoadingWindow()
                        Glide.with(GLOBAL_CONTEXT).load(photoPath).into(iv_image)
                        compressImage(photoPath)
                    } else {
                        ToastUtil.showToastOne("获取本地图片失败")
                    }
                } else {
                    if (photoPath == null) {
                        ToastUtil.showToastOne("获取本地图片失败")
                        return
                    }
                    showLoadingWindow()
                    Glide.with(GLOBAL_CONTEXT).load(photoPath).into(iv_image)
                    compressImage(photoPath)
                }
            } else if (requestCode == REQUEST_CODE_GALLERY) {
                if (data?.data == null) {
                    ToastUtil.showToastOne("获取本地图片失败")
                    return
                }
                showLoadingWindow()
                // The content URI is resolved to a file path because compression works on paths.
                Glide.with(GLOBAL_CONTEXT).load(getRealPathFromURI(data.data!!))
                    .into(iv_image)
                compressImage(getRealPathFromURI(data.data!!))
            }
        }
    }

    /**
     * 压缩图片
     */
    private fun compressImage(photoPath: String?) {
        // Output goes to targetDir. On success the compressed file becomes localPath and the token
        // request starts the picture upload; on error the loading popup closes.
        Luban.with(this)
            .load(photoPath)
            .ignoreBy(100) // 100k内不压缩
            .setTargetDir(targetDir) // 缓存目录
            .filter { path -> // 过滤 不为空 和 不为 gif
                !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"))
            }
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {}
                override fun onSuccess(file: File) {
                    tempCompressImage = file
                    localPath = tempCompressImage?.path!!
                    getOssToken()
                }

                override fun onError(e: Throwable) {
                    removeLoadingWindow()
                    ToastUtil.showToastOne("获取本地图片失败")
                }
            }).launch()
    }

    private fun getRealPathFromURI(contentURI: Uri): String? {
        // Reads the DATA column of the first row, null when there is none. Without a cursor it
        // falls back to the URI's own path.
        val cursor: Cursor? =
            contentResolver.query(contentURI, null, null, null, null)
        return if (cursor == null) {
            contentURI.path
        } else {
            val found = cursor.moveToFirst()
            val idx: Int =
                cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            val path = if (found && idx != -1) cursor.getString(idx) else null
            cursor.close()
            path
        }
    }

    /**
     * Stops playback when the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        stopVoice()
    }

    override fun onDestroy() {
        super.onDestroy()
        removeLoadingWindow()
        // Releases the shared MediaPlay player when the screen is destroyed.
        MediaPlay.onRelease()

    }

    /**
     * Reached from iv_reSelect through showUploadHeaderWindowWithPermissionCheck. It uses the
     * external cache when storage is mounted, otherwise the internal cache, then offers camera,
     * gallery or cancel; any other position does nothing.
     */
    fun showUploadHeaderWindow() {
        targetDir = if (Environment.getExternalStorageState() ==
            Environment.MEDIA_MOUNTED) {
            externalCacheDir!!.path
        } else {
            cacheDir.path
        }
        XPopup.Builder(this)
            .isDarkTheme(false)
            .isDestroyOnDismiss(true)
            .asCenterList(
                "上传图片", arrayOf("拍照上传", "相册选择", "取消")
            ) { position, _ ->
                when (position) {
                    0 -> {
                        //开启拍摄流程
                        camera()
                    }
                    1 -> {
                        //相册
                        selectImg()
                    }
                    else -> {

                    }
                }
            }.show()

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Forwards the code and grant results to the two-argument onRequestPermissionsResult
        // overload.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }


    /**
     * Confirm proceeds with the pending permission request and cancel aborts it.
     */
    fun onShowRationale(request: PermissionRequest) {
        val popup = XPopup.Builder(this)
            .asConfirm(
                "提示",
                getString(R.string.needPermission),
                getString(R.string.cancel),
                getString(R.string.confirm),
                { request.proceed() },
                { request.cancel() },
                false
            )
        popup.show()
    }

    fun onPermissionDenied() {
        ToastUtil.showToastOne(getString(R.string.onPermissionDenied))
    }

    /**
     * Sends the user to system settings, because the permission prompt can no longer be shown.
     */
    fun onNeverAskAgain() {
        goSystemPermissionSetting(this)
    }
    private fun camera() {
        val file =
            File(targetDir, System.currentTimeMillis().toString() + ".jpg")
        photoPath = file.path
        if (!file.parentFile.exists()) file.parentFile.mkdirs()
        val i = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        /*区分7.0及以上和7.0以下版本*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider7.getUriForFile(this, file)
            i.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            mUri = Uri.fromFile(file)
            i.putExtra(MediaStore.EXTRA_OUTPUT, mUri)
        }
        // If no camera app is present the launch throws, and only a toast is shown.
        try {
            startActivityForResult(
                i,
                REQUEST_CODE_CAMERA
            )
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(this, "摄像头未准备好", Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Picks from external image media. The chosen URI comes back in data.data to onActivityResult.
     */
    private fun selectImg() {
        val intent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(
            intent,
            REQUEST_CODE_GALLERY
        )
    }
}
