/*
 * Shows a point's questions with their replies flattened into one list, plays their voice
 * recordings with an animated indicator, and lets the user push a question. queryData asks the
 * presenter for the list, and onGetQuestionListSuccess rebuilds the rows. Child clicks go either
 * to playVoice or to pushQuestion. animeView and lastIndex track which row is playing, and the
 * RxBus event, hiding and the lifecycle hooks reset them and drive the shared MediaPlay player.
 * The RxBus subscription made in onViewCreated is removed in onDestroy.
 */
package com.drarivia.bdstudio.ui

import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.adapter.QuestionAdapter
import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.bean.QuestionBean
import com.drarivia.bdstudio.bean.ReQuestion
import com.drarivia.bdstudio.presenter.ProjectPresenter
import com.drarivia.bdstudio.presenter.ProjectView
import com.drarivia.bdstudio.util.ToastUtil
import com.drarivia.bdstudio.util.audio.MediaPlay
import com.blankj.rxbus.RxBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lxj.xpopup.impl.LoadingPopupView

class IQuestionFragment constructor(private var pointId: String = ""): Fragment(),ProjectView {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_recyclerview,null)
    }

    /**
     * Flattened rows: type 1 is a question and type 2 is one of its replies.
     */
    private val list = arrayListOf<ReQuestion>()
    private val tempList = arrayListOf<QuestionBean>()
    private var questionAdapter: QuestionAdapter? = null
    private var projectPresenter: ProjectPresenter? = null
    private var loadingPopup: LoadingPopupView? = null
    /**
     * The indicator view currently animating; null when no playback is shown.
     */
    private var animeView: View? = null
    /**
     * Row position of the last playback started, or -1 after a toggle-off.
     */
    private var lastIndex = -1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        projectPresenter = ProjectPresenter(this)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(this.activity)
        questionAdapter = QuestionAdapter(list)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = questionAdapter
        queryData()
        questionAdapter?.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>?, childView: View, position: Int ->
            when (childView.id) {
                R.id.ll_voiceQ -> {
                    playVoice(childView, position, 1)
                }
                R.id.ll_voiceR -> {
                    playVoice(childView, position, 2)
                }
                R.id.iv_push -> {
                    // The row is marked as helped and redrawn right away, without waiting for
                    // onPushQuestionSuccess.
                    projectPresenter?.pushQuestion(hashMapOf(Pair("item_id", "${list[position].id}")),activity!!)
                    list[position].is_help = "1"
                    adapter?.notifyItemChanged(position)
                }
            }
        }

        // Subscribing with this as the owner is what lets unregister(this) in onDestroy remove the
        // callback.
        RxBus.getDefault().subscribe(this, "notifyQuestion", object : RxBus.Callback<String?>() {
            override fun onEvent(t: String?) {
                MediaPlay.stop()
                animeView?.setBackgroundResource(R.mipmap.icon_voice)
                animeView = null
                // Every event stops playback; only the payload refreshQuestion also reloads the
                // list.
                if (t == "refreshQuestion") queryData()
            }
        })
    }

    private fun queryData() {
        val map = HashMap<String, Any>()
        map["point_id"] = pointId
        projectPresenter?.getQuestionList(map)
    }

    override fun onPushQuestionSuccess() {
        super.onPushQuestionSuccess()
        RxBus.getDefault().post("any str", "refreshAnswer")
        ToastUtil.showToastOne("发布成功")
    }

    override fun onGetQuestionListSuccess(listData: BaseListBean<QuestionBean>?) {
        super.onGetQuestionListSuccess(listData)
        // Each question is followed by its replies, so two questions, the first with three
        // replies, give five rows: Q1, R, R, R, Q2.
        if (listData != null && listData.total > 0) {
            tempList.clear()
            tempList.addAll(listData.data)
            list.clear()
            tempList.forEach { question ->
                list.add(ReQuestion(question.id,"","","",question.qtime,question.url,question.is_help,1))
                question.reQuestion.forEach { reQuestion ->
                    list.add(ReQuestion(reQuestion.id,reQuestion.avatar,reQuestion.nickname,"",reQuestion.qtime,reQuestion.url,type = 2))
                }
            }
            questionAdapter?.notifyDataSetChanged()
        } else if (listData != null) {
            list.clear()
            questionAdapter?.notifyDataSetChanged()
        }
    }



    private fun playVoice(clickView: View, position: Int, type: Int) {
        // Tapping the row that is still animating toggles playback off instead of restarting it.
        if (animeView != null && lastIndex == position) {
            animeView?.setBackgroundResource(R.mipmap.icon_voice)
            animeView = null
            MediaPlay.stop()
            lastIndex =-1
            return
        }

        lastIndex = position

        // Starting a different row first resets the old row's icon.
        if (animeView != null) {
            animeView?.setBackgroundResource(R.mipmap.icon_voice)
            animeView = null
        }

        animeView = when (type) {
            1 -> clickView.findViewById<View>(R.id.v_animeQ)
            else -> clickView.findViewById<View>(R.id.v_animeR)
        }

        animeView?.setBackgroundResource(R.drawable.voice_animation)
        (animeView?.background as AnimationDrawable).start()
        ToastUtil.showToastOne("开始播放")
        // On completion animeView becomes null but lastIndex stays, so tapping the same row again
        // starts a new playback rather than toggling off.
        MediaPlay.playAudio(list[position].url, MediaPlayer.OnCompletionListener {
            animeView?.setBackgroundResource(R.mipmap.icon_voice)
            animeView = null
            ToastUtil.showToastOne("播放完毕")
        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Playback stops while the fragment is hidden; since animeView is cleared, the next tap on
        // any row starts fresh.
        if (hidden) {
            MediaPlay.stop()
            animeView?.setBackgroundResource(R.mipmap.icon_voice)
            animeView = null
        }
    }

    override fun onPause() {
        super.onPause()
        MediaPlay.onPause()
    }

    override fun onResume() {
        super.onResume()
        MediaPlay.onResume()
    }

     override fun onDestroy() {
         super.onDestroy()
         MediaPlay.onRelease()
         RxBus.getDefault().unregister(this)
     }

}
