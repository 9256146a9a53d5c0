/*
 * Loads the point's videos once into a horizontal list and plays the tapped one through MyJzvd.
 * This activity is passed as the VideoListener, so completion and recording callbacks come back
 * here. playing remembers the tapped video so that onCompletion can report its id. A recorded
 * question goes through a token, then an upload: onRecordQuestion stores the path and length, and
 * the token callback uploads the audio and calls addQuestion. The overlay's question button is
 * kept so that it can be removed on completion or on Back.
 */
package com.drarivia.bdstudio.ui

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.adapter.IVideoAdapter
import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.bean.OSSTokenBean
import com.drarivia.bdstudio.bean.RewardBean
import com.drarivia.bdstudio.bean.VideoBean
import com.drarivia.bdstudio.event.VideoListener
import com.drarivia.bdstudio.network.OSSHelper
import com.drarivia.bdstudio.presenter.OssPresenter
import com.drarivia.bdstudio.presenter.OssView
import com.drarivia.bdstudio.presenter.ProjectPresenter
import com.drarivia.bdstudio.presenter.ProjectView
import com.drarivia.bdstudio.ui.CustomView.AudioButton
import com.drarivia.bdstudio.ui.CustomView.MyJzvd
import com.drarivia.bdstudio.util.ToastUtil
import com.drarivia.bdstudio.util.showRewardDialog

/**
 * The videos of one point ("pointId"). Tapping one plays it full screen; watching it to the end is
 * reported with commitStudyInfo (which unlocks the point's tasks) and a question recorded on the
 * player is uploaded to OSS and sent with addQuestion.
 */
class IVideoActivity : BaseActivity(), ProjectView, OssView, VideoListener {

    private var pointId: String? = null
    private var presenter: ProjectPresenter? = null
    private var ossPresenter: OssPresenter? = null
    /**
     * Backs the adapter; only onGetVideoListSuccess adds to it, by appending.
     */
    private val list = arrayListOf<VideoBean>()
    private var adapter: IVideoAdapter? = null
    private var playing: VideoBean? = null
    private var localPath = ""
    private var time = 0
    /** The question button of the overlay that MyJzvd puts over the player. */
    private var questionButton: AudioButton? = null

    override fun setView(): Int {
        return R.layout.activity_i_video
    }

    override fun init() {
        pointId = intent.extras?.getString("pointId")
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        adapter = IVideoAdapter(list)
        val recyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(GLOBAL_CONTEXT, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
        adapter?.setOnItemClickListener { _, _, position ->
            playing = list[position]
            MyJzvd.startFullscreenDirectly(this, MyJzvd::class.java, list[position].url, list[position].imovie_name, this)
        }
        presenter = ProjectPresenter(this)
        ossPresenter = OssPresenter(this)
        presenter?.getVideoList(hashMapOf<String, Any>("point_id" to pointId.toString()))
    }

    override fun onGetVideoListSuccess(listData: BaseListBean<VideoBean>?) {
        // A null or empty reply leaves the list as it is; otherwise the items are appended to
        // whatever it already holds.
        if (listData != null && listData.data.isNotEmpty()) {
            list.addAll(listData.data)
            adapter?.notifyDataSetChanged()
        }
    }

    /** The player closes at the end of the video: its question overlay goes with it. */
    override fun onCompletion() {
        removeQuestionButton()
        val map = hashMapOf<String, Any>("point_id" to pointId.toString(), "video_id" to playing?.id.toString())
        presenter?.commitStudyInfo(map, this)
    }

    override fun onCommitStudyInfoSuccess(rewardBean: RewardBean?) {
        showRewardDialog(this, rewardBean)
    }

    override fun onRecordButtonShow(questionButton: AudioButton) {
        this.questionButton = questionButton
    }

    private fun removeQuestionButton() {
        (questionButton?.parent as? View)?.let { (it.parent as? ViewGroup)?.removeView(it) }
        // Cleared so that a later call finds nothing and does nothing.
        questionButton = null
    }

    override fun onRecordQuestion(path: String, time: Float) {
        localPath = path
        // The length is truncated to whole units, so 2.7 becomes 2 for qtime.
        this.time = time.toInt()
        ossPresenter?.getOSSToken(HashMap())
    }

    override fun onGetOSSTokenSuccess(ossTokenBean: OSSTokenBean?) {
        // A null token stops here, with no upload and no addQuestion.
        OSSHelper.uploadAudio(this, ossTokenBean ?: return, localPath, time) { url ->
            val map = hashMapOf<String, Any>("point_id" to pointId.toString(), "url" to url, "qtime" to time.toString())
            presenter?.addQuestion(map)
        }
    }

    override fun onAddQuestionOrWorkSuccess() {
        ToastUtil.showToastOne("提问成功")
    }

    override fun onBackPressed() {
        // Back first leaves the full-screen player, and takes its question overlay off with it.
        if (Jzvd.backPress()) {
            removeQuestionButton()
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Releasing every player on pause stops playback once the activity leaves the foreground.
        Jzvd.releaseAllVideos()
    }
}
