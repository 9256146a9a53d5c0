/*
 * Records short spoken answers for a task, uploads each recording to Alibaba Cloud OSS, and
 * submits the remote URLs and durations through TaskPresenter. A finished recording stores its
 * local path and duration, shows the loading popup and requests an OSS token. The token callback
 * uploads the file and, on success, appends a WorkVoiceBean to the adapter on the main thread. The
 * submit button sends all entries once their count equals voiceNum. Upload state lives in
 * localPath, time and remoteAudioPath, which are written before the asynchronous upload and read
 * in its callbacks. lastIndex and animeView track which list item is animating during playback.
 */
package com.drarivia.bdstudio.ui

import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.adapter.WorkVoiceAdapter
import com.drarivia.bdstudio.bean.GuideBean
import com.drarivia.bdstudio.bean.OSSTokenBean
import com.drarivia.bdstudio.bean.RewardBean
import com.drarivia.bdstudio.bean.WorkVoiceBean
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
import com.drarivia.bdstudio.util.showRewardDialog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.impl.LoadingPopupView
import java.io.File

/**
 * Implements TaskView and OssView so the two presenters created in initDelay can report results
 * back through the overridden callbacks below.
 */
class WorkShowVoiceUploadActivity : BaseActivity(), TaskView, OssView {
    /**
     * Duration of the last recording, truncated from the recorder's Float, so 4.8 becomes 4; it
     * becomes the object key and the qtime value.
     */
    var time = 0
    /**
     * Number of recordings the task requires, taken from the "num" extra; a missing or non-numeric
     * extra throws in init.
     */
    var voiceNum = 0
    var workVoiceAdapter: WorkVoiceAdapter? = null
    private var taskId = ""

    /**
     * Built from the file_host string plus the object key just before the upload, then copied into
     * the new list entry on success.
     */
    var remoteAudioPath = ""

    var localPath = ""
    var voiceList = ArrayList<WorkVoiceBean>()
    /**
     * -1 means no item is marked as playing; otherwise it is the adapter position of the last item
     * started.
     */
    private var lastIndex = -1
    private var animeView: View? = null
    private var taskPresenter: TaskPresenter? = null
    private var ossPresenter: OssPresenter? = null
    private var loadingPopup: LoadingPopupView? = null
    private var des = ""
    private var url = ""
    private var gender = ""
    override fun setView(): Int {
        return R.layout.activity_work_show_voice
    }

    /**
     * Reads the launch extras; calling toString() on a missing String extra yields the text "null"
     * rather than failing, except for "num", whose !! throws.
     */
    override fun init() {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = intent.getStringExtra("title")
        taskId = intent.getStringExtra("id").toString()
        voiceNum = intent.getStringExtra("num")!!.toInt()
        des = intent.getStringExtra("des").toString()
        url = intent.getStringExtra("url").toString()
        gender = intent.getStringExtra("gender").toString()
        val tvSubTitle = findViewById<TextView>(R.id.tv_subtitle)
        tvSubTitle.text = intent.getStringExtra("subtitle").toString()
        findViewById<RecyclerView>(R.id.voiceRecyclerview).layoutManager =
                LinearLayoutManager(this)
        workVoiceAdapter = WorkVoiceAdapter(voiceList)
        findViewById<RecyclerView>(R.id.voiceRecyclerview).adapter = workVoiceAdapter
    }

    /**
     * Presenters and click listeners are set up here, so presenter callbacks can only arrive after
     * this runs.
     */
    override fun initDelay() {
        super.initDelay()
        taskPresenter = TaskPresenter(this)
        ossPresenter = OssPresenter(this)

        findViewById<ImageView>(R.id.iv_canyonBack).setOnClickListener {
            finish()
        }

        // Called by AudioButton when a recording ends, with the file path and its duration.
        findViewById<AudioButton>(R.id.ab_record).setOnFinishListener(object :AudioButton.onFinishListener{
            override fun finishRecord(path: String?, time: Float) {
                // Below three entries, the recording is uploaded; otherwise the record button only
                // switches to its disabled background and the recording is not uploaded.
                if (voiceList.size < 3) {
                    localPath = path!!
                    this@WorkShowVoiceUploadActivity.time = time.toInt()
                    // The popup shown here is dismissed on every later outcome: token failure,
                    // null token, upload success and upload failure.
                    showLoadingWindow()
                    getOssToken()
                }else{
                    findViewById<AudioButton>(R.id.ab_record).setBackgroundResource(R.mipmap.btn_task_voice_disable)
                }
            }

        })

        workVoiceAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_delete -> {
                    workVoiceAdapter?.remove(position)
                    // Deleting one entry from a full list (voiceNum entries down to voiceNum - 1)
                    // undoes the full-list state: submit greys out and the record button returns
                    // in place of the grey placeholder.
                    if (voiceList.size == voiceNum - 1) {
                        findViewById<ImageView>(R.id.iv_submit).setImageResource(R.mipmap.btn_works_submit_disable)
                        findViewById<AudioButton>(R.id.ab_record).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.iv_recordGray).visibility = View.GONE
                    }
                }
            }
        }

        workVoiceAdapter?.setOnItemClickListener { adapter, view, position ->
            playVoice(view, position)
        }
        // Submits only when exactly voiceNum recordings are listed; with two entries the map holds
        // url1, qtime1, url2, qtime2 and task_id.
        findViewById<ImageView>(R.id.iv_submit).setOnClickListener {
            if (voiceList.size == voiceNum) {
                var map = hashMapOf<String, Any>()
                for (i in voiceList.indices) {
                    map["url" + (i + 1)] = voiceList[i].url
                    map["qtime" + (i + 1)] = voiceList[i].time
                }
                map["task_id"] = taskId
                taskPresenter?.putUserQuestion(map,this@WorkShowVoiceUploadActivity)
            } else {
                ToastUtil.showToastOne("请上传" + voiceNum + "段录音")
            }
        }
        showGuide()
    }

    /**
     * Sets IS_GUIDE_DIALOG_SHOWING for as long as the guide is open, so onPause leaves playback
     * alone while it is up; the flag is cleared in the dialog's end callback.
     */
    private fun showGuide() {
        ParamUtil.IS_GUIDE_DIALOG_SHOWING = true
        val data: ArrayList<GuideBean> =
            ArrayList<GuideBean>()
        data.add(
            GuideBean(
                null,
                url,
                des,
                null,
                null,
                if (gender == "2") GuideDialog.TYPE.RABBIT else GuideDialog.TYPE.ELEPHANT
            )
        )
        // The guide cannot be closed by tapping outside or by the back key, so it ends only
        // through its own dismiss path.
        XPopup.Builder(this)
            .hasStatusBarShadow(false)
            .autoOpenSoftInput(false)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
            .asCustom(GuideDialog(this,data,object :DialogDismissListener{
                override fun onEndListener() {
                    super.onEndListener()
                    ParamUtil.IS_GUIDE_DIALOG_SHOWING = false
                }
            }))
            .show()
    }

    /**
     * Dismisses the loading popup, then shows the reward dialog and closes this screen only when
     * that dialog ends.
     */
    override fun onPutUserQuestionSuccess(rewardBean: RewardBean?) {
        super.onPutUserQuestionSuccess(rewardBean)
        removeLoadingWindow()
        showRewardDialog(this,rewardBean,object :DialogDismissListener{
            override fun onEndListener() {
                super.onEndListener()
                finish()
            }
        })
    }

    override fun onPutUserQuestionFailed() {
        super.onPutUserQuestionFailed()
        removeLoadingWindow()
    }

    /**
     * Requests a token with an empty parameter map; the result arrives in onGetOSSTokenSuccess or
     * onGetOSSTokenFailed.
     */
    private fun getOssToken() {
        var map = HashMap<String, Any>()
        ossPresenter?.getOSSToken(map)
    }

    /**
     * Builds an OSS client from the temporary key, secret and security token, then uploads the
     * file at localPath.
     */
    override fun onGetOSSTokenSuccess(ossTokenBean: OSSTokenBean?) {
        super.onGetOSSTokenSuccess(ossTokenBean)
        ossTokenBean?.let { ossToken ->
            val ossClient = OSSHelper.getOSSClient(
                this,
                ossToken.accessKeyId,
                ossToken.accessKeySecret,
                ossToken.securityToken
            )
            // The object key is derived from the duration string, and remoteAudioPath is fixed
            // before the upload starts.
            val audioObjectKey = OSSHelper.getAudioObjectKey(time.toString())
            remoteAudioPath = getString(R.string.file_host) + audioObjectKey
            val put = PutObjectRequest("example-bucket", audioObjectKey, localPath)
            ossClient.asyncPutObject(
                put,
                object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    // Upload success: logs the ETag and request id, deletes the local file, then
                    // updates the list on the main thread.
                    override fun onSuccess(
                        request: PutObjectRequest?,
                        result: PutObjectResult?
                    ) {
                        Log.d("PutObject", "UploadSuccess")
                        // result!! throws if the SDK passes a null result.
                        Log.d("ETag", result!!.eTag)
                        Log.d("RequestId", result.requestId)
                        File(localPath).delete()
                        runOnUiThread {
                            var workVoiceBean = WorkVoiceBean(remoteAudioPath, time.toString())
                            workVoiceAdapter?.addData(workVoiceBean)
                            // Reaching voiceNum entries enables submit and swaps the record button
                            // for the grey placeholder, the reverse of the delete handler.
                            if (voiceList.size == voiceNum) {
                                findViewById<ImageView>(R.id.iv_submit).setImageResource(R.mipmap.btn_submit)
                                findViewById<AudioButton>(R.id.ab_record).visibility = View.INVISIBLE
                                findViewById<ImageView>(R.id.iv_recordGray).visibility = View.VISIBLE
                            }

                            removeLoadingWindow()
                        }
                    }

                    override fun onFailure(
                        request: PutObjectRequest?,
                        clientException: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        // The local file is deleted on failure too, so a retry needs a new
                        // recording.
                        File(localPath).delete()
                        runOnUiThread {
                            removeLoadingWindow()
                            ToastUtil.showToastOne("上传图片至OSS失败")
                        }
                        // Either exception may be null, so each is checked before logging.
                        if (clientException != null) {
                            clientException.printStackTrace()
                        }
                        if (serviceException != null) {
                            Log.e("ErrorCode", serviceException.errorCode)
                            Log.e("RequestId", serviceException.requestId)
                            Log.e("HostId", serviceException.hostId)
                            Log.e("RawMessage", serviceException.rawMessage)
                        }
                    }
                })
        } ?: run {
            removeLoadingWindow()
            ToastUtil.showToastOne("OSSToken null")
        }
    }

    override fun onGetOSSTokenFailed() {
        super.onGetOSSTokenFailed()
        removeLoadingWindow()
    }

    /**
     * Toggles playback for a tapped item: tapping the item that is playing stops it; tapping
     * another item resets the old icon and starts the new one.
     */
    private fun playVoice(clickView: View?, position: Int) {
        // Tapping the item that is playing stops it and resets its icon.
        if (animeView != null && lastIndex == position) {
            animeView?.setBackgroundResource(R.mipmap.icon_voice)
            animeView = null
            MediaPlay.stop()
            lastIndex = -1
            return
        }
        // Any other item still animating is reset to the static icon before the new one starts.
        lastIndex = position
        animeView?.apply {
            setBackgroundResource(R.mipmap.icon_voice)
            animeView = null
        }

        // The animation runs on the item's v_anime child; clickView!! throws if the adapter passes
        // a null view.
        animeView = clickView!!.findViewById(R.id.v_anime)
        animeView?.setBackgroundResource(R.drawable.voice_animation)
        (animeView?.background as AnimationDrawable).start()
        // On completion only the icon and animeView are reset; lastIndex keeps the position, but
        // with animeView null a new tap on that item plays it again.
        MediaPlay.playAudio(voiceList[position].url,
            MediaPlayer.OnCompletionListener {
                animeView?.setBackgroundResource(R.mipmap.icon_voice)
                animeView = null
            })
    }

    /**
     * Stops playback and resets the icon when the screen pauses, unless the guide dialog is
     * showing.
     */
    override fun onPause() {
        super.onPause()
        if (!ParamUtil.IS_GUIDE_DIALOG_SHOWING){
            MediaPlay.stop()
            animeView?.apply {
                setBackgroundResource(R.mipmap.icon_voice)
                animeView = null
            }
        }
    }

    /**
     * Creates the loading popup once and reshows the same instance on later calls.
     */
    private fun showLoadingWindow() {
        if (loadingPopup == null) {
            loadingPopup = XPopup.Builder(this)
                .asLoading("正在加载中").show() as LoadingPopupView
        } else {
            loadingPopup?.show()
        }
    }

    fun removeLoadingWindow() {
        loadingPopup?.apply {
            if (loadingPopup != null) {
                dismiss()
            }
        }
    }

    /**
     * Dismisses the loading popup so it does not outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeLoadingWindow()
    }
}
