/*
 * Plays a saved video work and lets the user replace it with a new recording. onActivityResult
 * takes the recording path, saves a frame of it as a local JPEG cover, shows both locally and
 * enables commit. Commit fetches an OSS token, uploads the cover and then, only once that
 * succeeds, the video; when both are up, updateMyWork is sent with the remote URLs. On success the
 * local files are deleted and the remote pair is played and broadcast. Any failure dismisses the
 * loading popup and enables commit again so the user can retry.
 */
package com.drarivia.bdstudio.ui

import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import cn.jzvd.Jzvd
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.rxbus.RxBus
import com.bumptech.glide.Glide
import com.drarivia.bdstudio.BaseActivity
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
import com.drarivia.bdstudio.util.getNickName
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import kotlinx.android.synthetic.main.activity_my_work_show_video.*
import java.io.File

/**
 * One of the user's video works, the counterpart of MyWorkShowPhotoActivity: plays "workUrl" with
 * "cover" as poster and shares the work "id". A new recording (RecorderVideoActivity) replaces it:
 * its first frame as cover, both uploaded, then updateMyWork for task "task_id", and
 * WorksShowActivity gets the new cover and video.
 */
class MyWorkShowVideoActivity : BaseActivity(), TaskView, OssView {
    private var workId = ""
    private var taskId = ""
    private var cover = ""
    private var workUrl = ""
    /**
     * videoPath and coverPath are the local files of the pending recording; remoteCover and
     * remoteVideo are the URLs those files get, fixed before the uploads start.
     */
    private var videoPath = ""
    private var coverPath = ""
    private var remoteCover = ""
    private var remoteVideo = ""
    private var loadingPopup: LoadingPopupView? = null
    private val ossPresenter = OssPresenter(this)
    private val taskPresenter = TaskPresenter(this)

    override fun setView() = R.layout.activity_my_work_show_video

    override fun init() {
        // A missing extra becomes the text "null" through toString instead of failing here.
        workId = intent.getStringExtra("id").toString()
        taskId = intent.getStringExtra("task_id").toString()
        cover = intent.getStringExtra("cover").toString()
        workUrl = intent.getStringExtra("workUrl").toString()
        tv_title.text = getNickName() + "-作品"
        iv_back.setOnClickListener { finish() }
        iv_share.setOnClickListener {
            ShareUtil().showShareDialog(this, " http://wap.learnhub.example/studyReport?id=" + com.drarivia.bdstudio.util.getUserId() + "&worksId=" + workId,
                "知识乐园", tv_title.text.toString())
        }
        // onActivityResult decides by result code 200 and the videoPath extra, not by this request
        // code.
        iv_reSelect.setOnClickListener { startActivityForResult(Intent(this, RecorderVideoActivity::class.java), 1) }
        // Commit is on only while a new recording waits to be sent.
        iv_commit.isEnabled = false
        iv_commit.setOnClickListener {
            // Disabled at once so that a second tap cannot start a second upload; the failure
            // paths turn it back on.
            iv_commit.isEnabled = false
            loadingPopup = XPopup.Builder(this).asLoading("正在上传").show() as LoadingPopupView
            ossPresenter.getOSSToken(HashMap())
        }
        play()
    }

    private fun play() {
        jzvd.setUp(workUrl, "")
        Glide.with(this).load(cover).into(jzvd.posterImageView)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val path = data?.getStringExtra("videoPath")
        // Only result code 200 with a videoPath counts; any other result leaves the current work
        // on screen.
        if (resultCode != 200 || path == null) return
        val mmr = MediaMetadataRetriever()
        val frame = try {
            mmr.setDataSource(path)
            // The time is in microseconds, so this asks for a frame at the very start of the
            // recording to use as the cover.
            mmr.getFrameAtTime(1)
        } finally {
            // finally releases the retriever even when setDataSource throws, though the exception
            // still leaves this method.
            mmr.release()
        }
        // The name comes from the current time in milliseconds, so each recording gets a new cache
        // file.
        val file = File(cacheDir, System.currentTimeMillis().toString() + ".jpg")
        // If no frame could be read, the file is still created but nothing is written to it.
        file.outputStream().use { frame?.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        videoPath = path
        coverPath = file.path
        // The local files play at once, so the user sees the new recording before committing it.
        workUrl = path
        cover = coverPath
        play()
        iv_commit.isEnabled = true
    }

    /** Cover first, then the video, then the work is updated with both remote paths. */
    override fun onGetOSSTokenSuccess(ossTokenBean: OSSTokenBean?) {
        super<OssView>.onGetOSSTokenSuccess(ossTokenBean)
        // A null token is handled like a failed token: the popup closes and commit is enabled
        // again.
        if (ossTokenBean == null) return onGetOSSTokenFailed()
        val oss = OSSHelper.getOSSClient(this, ossTokenBean.accessKeyId, ossTokenBean.accessKeySecret, ossTokenBean.securityToken)
        val coverKey = OSSHelper.getImageObjectKey()
        val videoKey = OSSHelper.getVideoObjectKey()
        // Each remote URL is file_host plus its generated object key, built before uploading so
        // both are ready for updateMyWork and for the success step.
        remoteCover = "${getString(R.string.file_host)}$coverKey"
        remoteVideo = "${getString(R.string.file_host)}$videoKey"
        // Nesting starts the video upload only after the cover has succeeded, so a cover failure
        // stops the whole chain.
        upload(oss, coverKey, coverPath) {
            upload(oss, videoKey, videoPath) {
                val params = HashMap<String, Any>()
                params["work_url"] = remoteVideo
                params["cover"] = remoteCover
                params["task_id"] = taskId
                params["item_id"] = workId
                params["work_type"] = "2"
                taskPresenter.updateMyWork(params, this)
            }
        }
    }

    private fun upload(oss: OSS, key: String, path: String, next: () -> Unit) {
        oss.asyncPutObject(PutObjectRequest("baidingstudy", key, path), object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                // OSS callbacks may run off the main thread, so next is posted to the UI thread,
                // where it touches views and presenters.
                runOnUiThread(next)
            }

            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                runOnUiThread {
                    // An upload failure reuses the token-failure recovery and then shows a toast.
                    onGetOSSTokenFailed()
                    ToastUtil.showToastOne("上传至OSS失败")
                }
            }
        })
    }

    override fun onGetOSSTokenFailed() {
        loadingPopup?.dismiss()
        iv_commit.isEnabled = true
    }

    /**
     * A failed update gets the same recovery as a failed token or upload.
     */
    override fun onUpdateMyWorkFailed() = onGetOSSTokenFailed()

    override fun onUpdateMyWorkSuccess() {
        loadingPopup?.dismiss()
        // The local recording and cover are deleted only after the server has accepted the remote
        // copies.
        File(videoPath).delete()
        File(coverPath).delete()
        cover = remoteCover
        workUrl = remoteVideo
        play()
        // Sends the id, cover and video URL under WorksShowActivity's simple name as the tag, so a
        // subscriber on that tag can update the entry.
        RxBus.getDefault().post(BusVarargBean(arrayOf(workId, cover, workUrl)), WorksShowActivity::class.java.simpleName)
        ToastUtil.showToastOne("提交成功")
    }

    override fun onBackPressed() {
        // Back first goes to the player, and returns here only if it did not handle it.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }
}
