/*
 * Shows a point's questions with their replies as one flat list, plays each row's voice clip with
 * an animated icon, and passes ask and guide actions to an AskListener. onViewCreated sets up the
 * adapter and click handlers and asks ProjectPresenter for data. The reply arrives in
 * onGetAnswerListSuccess, which rebuilds the shared row list. Playback state lives in animeView
 * and lastIndex, and lifecycle callbacks forward pause, resume and release to MediaPlay.
 */
package com.drarivia.bdstudio.ui

import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.adapter.AnswerAdapter
import com.drarivia.bdstudio.bean.AnswerBean
import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.bean.ReQuestion
import com.drarivia.bdstudio.event.AskListener
import com.drarivia.bdstudio.presenter.ProjectPresenter
import com.drarivia.bdstudio.presenter.ProjectView
import com.drarivia.bdstudio.util.ToastUtil
import com.drarivia.bdstudio.util.audio.MediaPlay
import com.drarivia.bdstudio.util.isNeedShowGuideAnswer
import com.blankj.rxbus.RxBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import java.util.HashMap

class IAnswerFragment(pointId: String = "", askListener: AskListener? = null) : Fragment(), ProjectView, AskListener {
    private var pointId: String = pointId
    private var askListener: AskListener? = askListener
    private var adapter: AnswerAdapter? = null
    private var projectPresenter: ProjectPresenter? = null
    private var tempList = ArrayList<AnswerBean>()
    /**
     * The adapter keeps this same instance, so it must be changed in place with clear and add and
     * never reassigned, or the adapter would keep showing the old rows.
     */
    private var list = ArrayList<ReQuestion>()         //实际回复列表

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.layout_recyclerview, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        projectPresenter = ProjectPresenter(this)
        adapter = AnswerAdapter(list)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter
        adapter?.bindToRecyclerView(requireView().findViewById(R.id.mRecyclerView))
        // The query is asynchronous, and rows appear only when the presenter calls
        // onGetAnswerListSuccess.
        queryAnswerList()
        adapter?.setOnItemChildClickListener { adapter: BaseQuickAdapter<Any, BaseViewHolder>, childView: View, i: Int ->
            when (childView.id) {
                R.id.iv_ask -> {
                    // Playback is stopped and its icon reset before the ask dialog opens, so no
                    // clip keeps playing behind it.
                    MediaPlay.stop()
                    animeView?.setBackgroundResource(R.mipmap.icon_voice)
                    animeView = null
                    askListener?.onShowAnswerDialog(list[i].id.toString(), list[i].avatar, list[i].nickname, "")
                }
                // Type 1 animates v_animeQ and type 2 animates v_animeB.
                R.id.ll_voiceQ -> playVoice(childView, i, 1)
                R.id.ll_voiceA -> playVoice(childView, i, 2)
            }
        }
        adapter?.setOnItemLongClickListener { adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int ->
            MediaPlay.stop()
            animeView?.setBackgroundResource(R.mipmap.icon_voice)
            animeView = null
            askListener?.onShowAnswerDialog(list[i].id.toString(), list[i].avatar, list[i].nickname, "")
            true
        }
        // Each "refreshAnswer" event stops audio and reloads the list; the subscription is removed
        // in onDestroy.
        RxBus.getDefault().subscribe(this, "refreshAnswer", object : RxBus.Callback<String?>() {
            override fun onEvent(s: String?) {
                MediaPlay.stop()
                animeView?.setBackgroundResource(R.mipmap.icon_voice)
                animeView = null
                queryAnswerList()
            }
        })
    }

    private fun queryAnswerList() {
        val map = HashMap<String, Any>()
        map["point_id"] = pointId
        projectPresenter?.getAnswerList(map)
    }

    override fun onGetAnswerListSuccess(listData: BaseListBean<AnswerBean>?) {
        super.onGetAnswerListSuccess(listData)
        // When listData is null the rows already shown are kept as they are; total 0 empties them.
        if (listData != null && listData.total > 0) {
            tempList.clear()
            tempList.addAll(listData.data)
            list.clear()
            for (bean in tempList) {
                // Each AnswerBean becomes a type-1 row followed by one type-2 row per reQuestion
                // entry, and reply rows get an empty title. For example, two beans with 3 and 0
                // replies give five rows: Q, R, R, R, Q.
                val qBean = ReQuestion(bean.id, bean.avatar, bean.nickname, bean.title, bean.qtime, bean.url, "", 1)
                list.add(qBean)
                if (bean.reQuestion != null) {
                    for (re in bean.reQuestion!!) {
                        val reBean = ReQuestion(re.id, re.avatar, re.nickname, "", re.qtime, re.url, type = 2)
                        list.add(reBean)
                    }
                }
            }
            adapter?.notifyDataSetChanged()
            if (isNeedShowGuideAnswer()) {
                //获取position对应的RecyclerView子View，比如ViewHolder的itemView
                Handler().postDelayed({
                    askListener?.let {
                        val viewA = adapter!!.getViewByPosition(0, R.id.iv_ask) ?: return@let
                        it.onShowGuide(viewA.getY())
                    }
                }, 500)
            }
        } else if (listData != null) {
            list.clear()
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * animeView is the icon that is animating now, and lastIndex is the row position that was
     * tapped last, with -1 for none.
     */
    private var animeView: View? = null
    private var lastIndex = -1
    private fun playVoice(clickView: View?, position: Int, type: Int) {
        // Tapping the row that is playing stops its audio and resets its icon.
        if (animeView != null && lastIndex == position) {
            animeView?.setBackgroundResource(R.mipmap.icon_voice)
            animeView = null
            MediaPlay.stop()
            lastIndex = -1
            return
        }
        // The previous row's icon is reset before the new one starts, so only one icon animates at
        // a time.
        lastIndex = position
        if (animeView != null) {
            animeView!!.setBackgroundResource(R.mipmap.icon_voice)
            animeView = null
        }
        if (type == 1) {
            animeView = clickView!!.findViewById(R.id.v_animeQ)
        } else {
            animeView = clickView!!.findViewById(R.id.v_animeB)
        }
        animeView?.setBackgroundResource(R.drawable.voice_animation)
        // The cast needs voice_animation to inflate as an AnimationDrawable.
        val animation = animeView?.background as AnimationDrawable
        animation.start()
        ToastUtil.showToastOne("开始播放")
        // On completion only the icon is reset, and lastIndex keeps its value. Because animeView
        // is then null, tapping the same row again plays it again instead of stopping it.
        MediaPlay.playAudio(list[position].url, MediaPlayer.OnCompletionListener {
            animeView?.setBackgroundResource(R.mipmap.icon_voice)
            animeView = null
            ToastUtil.showToastOne("播放完毕")
        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the fragment is hidden, playback stops and the icon is reset, so audio does not
        // continue off-screen.
        if (hidden) {
            MediaPlay.stop()
            animeView?.setBackgroundResource(R.mipmap.icon_voice)
            animeView = null
        }
    }

    override fun onPause() {
        super.onPause()
        // MediaPlay's pause and resume follow this fragment's lifecycle.
        MediaPlay.onPause()
    }

    override fun onResume() {
        super.onResume()
        MediaPlay.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releasing the player and unregistering from RxBus here stops callbacks from reaching a
        // destroyed fragment.
        MediaPlay.onRelease()
        RxBus.getDefault().unregister(this)
    }

    private var loadingPopup: LoadingPopupView? = null

    /**
     * 显示加载动画窗口
     */
    private fun showLoadingWindow() {
        if (loadingPopup == null) {
            // The popup is built once and then reused by later calls to show.
            loadingPopup = XPopup.Builder(activity).asLoading("正在加载中").show() as LoadingPopupView
        } else {
            loadingPopup!!.show()
        }
    }

    /**
     * 移除加载动画窗口
     */
    private fun removeLoadingWindow() {
        loadingPopup?.dismiss()
    }
}
