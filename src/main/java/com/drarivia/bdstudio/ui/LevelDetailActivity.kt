/*
 * Shows one point's task list and buttons that open its related screens, loading tasks through
 * ProjectPresenter and reacting to its callbacks. init reads the point, peak, guide url,
 * description and gender extras, binds the RecyclerView to the shared list, reports the step with
 * commitStep, sets the listeners and shows the guide dialog. onResume then fetches the tasks each
 * time the screen comes back to the foreground. In each fetched task, is_condition decides whether
 * a click opens the task, says it is done, or shows a locked guide, and model picks which task
 * screen opens. When the response marks the point finished, updateFinishState runs, and its
 * success opens a study report page.
 */
package com.drarivia.bdstudio.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.recyclerview.widget.LinearLayoutManager
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.adapter.TaskAdapter
import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.bean.GuideBean
import com.drarivia.bdstudio.bean.TaskItemBean
import com.drarivia.bdstudio.event.DialogDismissListener
import com.drarivia.bdstudio.presenter.ProjectPresenter
import com.drarivia.bdstudio.presenter.ProjectView
import com.drarivia.bdstudio.ui.dialog.GuideDialog
import com.drarivia.bdstudio.util.getHanZiNum
import com.drarivia.bdstudio.util.getUserId
import com.drarivia.bdstudio.util.isNeedShowGuideLevelMenu
import com.drarivia.bdstudio.util.setGuideShowedLevelMenu
import com.drarivia.bdstudio.util.ToastUtil
import com.blankj.rxbus.RxBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.interfaces.OnConfirmListener
import kotlinx.android.synthetic.main.activity_level_detail_acitvity.*

class LevelDetailActivity : BaseActivity(), ProjectView {
    private var uri: Uri? = null
    private var projectPresenter: ProjectPresenter? = null
    // Sent as point_id or peak_id in presenter requests, and pointId is the only extra passed to
    // the side screens; both stay null when the extra is absent.
    private var peakId: String? = null
    private var pointId: String? = null
    // Guards the two toggle buttons, so each slide animation runs only from the opposite state.
    private var isTaskHidden = false

    private var adapter: TaskAdapter? = null
    // Click handling reads list[i] with the clicked position i, so this list must hold the rows in
    // the order they are shown; it is refilled in place on each load.
    private var list: ArrayList<TaskItemBean> = ArrayList()
    private var url = ""
    private var des = ""
    // Only "2" selects the rabbit guide type; any other value, including a missing extra, selects
    // the elephant.
    private var gender = "1"

    override fun setView(): Int {
        return R.layout.activity_level_detail_acitvity
    }

    override fun init() {
        // get(...)?.toString() turns any extra type into text.
        pointId = intent.extras?.get("pointId")?.toString()
        peakId = intent.extras?.get("peakId")?.toString()
        // The trailing toString() runs on a possibly null String, so a missing extra becomes the
        // text "null" rather than null, and these three fields are never null.
        url = intent.extras?.get("url")?.toString().toString()
        des = intent.extras?.get("des")?.toString().toString()
        gender = intent.extras?.get("gender")?.toString().toString()

        // The presenter is created before commitStep, which reaches it through ?. and would do
        // nothing if it were null.
        projectPresenter = ProjectPresenter(this)
        taskRecyclerView.layoutManager = LinearLayoutManager(this)
        adapter = TaskAdapter(list)
        taskRecyclerView.adapter = adapter

        // Runs once per creation, while getTaskList runs on every onResume.
        commitStep()

        initEvent()
        showPointGuide()
    }

    private fun initEvent() {
        iv_back.setOnClickListener { finish() }

        // The registration is keyed on this activity and released by unregister in onDestroy.
        RxBus.getDefault().subscribe(this, "iMeeting", object : RxBus.Callback<String>() {
            override fun onEvent(o: String) {}
        })

        iv_iVideo.setOnClickListener {
            val intent = Intent(this, IVideoActivity::class.java)
            intent.putExtra("pointId", pointId)
            startActivity(intent)
        }

        // These two buttons only show a toast and open nothing.
        iv_iRead.setOnClickListener {
            ToastUtil.showToastOne("功能正在开发，敬请期待")
        }

        iv_iExplore.setOnClickListener {
            ToastUtil.showToastOne("功能正在开发，敬请期待")
        }

        iv_show.setOnClickListener {
            val intent = Intent(this, WorksShowActivity::class.java)
            intent.putExtra("pointId", pointId)
            startActivity(intent)
        }

        iv_iMeeting.setOnClickListener {
            val intent = Intent(this, IMeetingActivity::class.java)
            intent.putExtra("pointId", pointId)
            startActivity(intent)
        }

        iv_iQuestion.setOnClickListener {
            val intent = Intent(this, IQuestionActivity::class.java)
            intent.putExtra("pointId", pointId)
            startActivity(intent)
        }

        iv_hideTask.setOnClickListener {
            if (!isTaskHidden) {
                // Moves the list from its own position to one full width of itself to the right
                // over 500 ms. Both views are then hidden, so only iv_task can bring the list
                // back.
                val currentAnimation = TranslateAnimation(
                    Animation.RELATIVE_TO_SELF,
                    0.0f,
                    Animation.RELATIVE_TO_SELF,
                    1f,
                    Animation.RELATIVE_TO_SELF,
                    0.0f,
                    Animation.RELATIVE_TO_SELF,
                    0.0f
                )
                currentAnimation.duration = 500
                taskRecyclerView.startAnimation(currentAnimation)
                taskRecyclerView.visibility = View.GONE
                iv_hideTask.visibility = View.GONE
                isTaskHidden = true
            }
        }

        iv_task.setOnClickListener {
            if (isTaskHidden) {
                // The reverse slide starts one width to the right and ends at the list's own
                // position, and it restores the hide button.
                val currentAnimation = TranslateAnimation(
                    Animation.RELATIVE_TO_SELF,
                    1f,
                    Animation.RELATIVE_TO_SELF,
                    0.0f,
                    Animation.RELATIVE_TO_SELF,
                    0.0f,
                    Animation.RELATIVE_TO_SELF,
                    0.0f
                )
                currentAnimation.duration = 500
                taskRecyclerView.startAnimation(currentAnimation)
                taskRecyclerView.visibility = View.VISIBLE
                iv_hideTask.visibility = View.VISIBLE
                isTaskHidden = false
            }
        }


        adapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                // Only tasks with condition 2 open a task screen; a model value outside "1" to "4"
                // does nothing.
                if (list[i].is_condition == 2) {
                    when (list[i].model) {
                        "1" -> {
                            //                    拍照任务
                            val intent = Intent(this@LevelDetailActivity, WorkPhotoUploadActivity::class.java)
                            // The title uses the one-based position: the first row, i = 0, gets
                            // getHanZiNum(1).
                            intent.putExtra("title", "任务" + getHanZiNum(i + 1))
                            intent.putExtra("id", list[i].id)
                            intent.putExtra("des", list[i].des)
                            intent.putExtra("url", list[i].url)
                            intent.putExtra("gender", gender)
                            startActivity(intent)
                        }
                        "2" -> {
//                    录音任务
                            if (list[i].voice_num == null || list[i].voice_num!!.toInt() == 0 || list[i].voice_num!!.toInt() > 3) {
                                ToastUtil.showToastOne("数据异常 voice_num")
                            } else {
                                val intent = Intent(this@LevelDetailActivity, WorkShowVoiceUploadActivity::class.java)
                                intent.putExtra("title", "任务" + getHanZiNum(i + 1))
                                intent.putExtra("subtitle", list[i].des)
                                intent.putExtra("num", list[i].voice_num)
                                intent.putExtra("id", list[i].id)
                                intent.putExtra("des", list[i].des)
                                intent.putExtra("url", list[i].url)
                                intent.putExtra("gender", gender)
                                startActivity(intent)
                            }
                        }
                        "4" -> {
//                    视频任务
                            val intent = Intent(this@LevelDetailActivity, WorkVideoUploadActivity::class.java)
                            intent.putExtra("title", "任务" + getHanZiNum(i + 1))
                            intent.putExtra("id", list[i].id)
                            intent.putExtra("des", list[i].des)
                            intent.putExtra("url", list[i].url)
                            intent.putExtra("gender", gender)
                            startActivity(intent)
                        }
                        "3" -> {
//                    选择题
                            val intent = Intent(this@LevelDetailActivity, ChoiceQuestionActivity::class.java)
                            intent.putExtra("id", list[i].id)
                            startActivity(intent)
                        }
                    }
                } else if (list[i].is_condition == 3) {
                    // Condition 3 only shows a toast and opens nothing.
                    ToastUtil.showToastOne("此任务已完成")
                } else {
                    // Any other condition shows a one-entry guide built from the task's url and
                    // des. Closing it shows a confirm dialog whose confirm button opens
                    // IVideoActivity for this point.
                    val guideList = ArrayList<GuideBean>()
                    val guideBean =
                        GuideBean(null, list[i].url, list[i].des, null, null, if(gender=="2")GuideDialog.TYPE.RABBIT else GuideDialog.TYPE.ELEPHANT)
                    guideList.add(guideBean)
                    XPopup.Builder(this@LevelDetailActivity)
                        .hasStatusBarShadow(false)
                        .autoOpenSoftInput(false)
                        .dismissOnTouchOutside(false)
                        .dismissOnBackPressed(false)
                        .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                        .asCustom(GuideDialog(this@LevelDetailActivity, guideList, object : DialogDismissListener {
                            override fun onEndListener() {
                                super.onEndListener()
                                XPopup.Builder(this@LevelDetailActivity).asConfirm(
                                    "提示",
                                    "完成爱播放学习，才能解锁任务哦",
                                    getString(R.string.cancel),
                                    "去爱播放",
                                    object : OnConfirmListener {
                                        override fun onConfirm() {
                                            val intent =
                                                Intent(this@LevelDetailActivity, IVideoActivity::class.java)
                                            intent.putExtra("pointId", pointId)
                                            startActivity(intent)
                                        }

                                    }, null, false
                                ).show()
                            }
                        })).show()
                }
            }
        })
    }

    // Reloading on each resume means task states change when the user returns from a task screen.
    override fun onResume() {
        super.onResume()
        getTaskList()
    }

    // Builds the guide for this point. The point's own url and des always form the first entry.
    private fun showPointGuide() {
        val guideList = ArrayList<GuideBean>()
        val guideBean =
            GuideBean(null, url, des, null, null, if(gender=="2")GuideDialog.TYPE.RABBIT else GuideDialog.TYPE.ELEPHANT)
        guideList.add(guideBean)
        // The four menu entries are added only when this check passes: the guide has five entries
        // in that case and one otherwise.
        if (isNeedShowGuideLevelMenu()) {
            val guideBean1 =
                GuideBean(
                    voiceRes = R.raw.ivideo,
                    voiceRemotePath = null,
                    guideContent = "爱播放：看视频，看动画",
                    positionView = iv_iVideo,
                    direction = GuideDialog.Direction.LEFT,
                    offsetX = 80F
                )
            val guideBean2 =
                GuideBean(
                    voiceRes = R.raw.iquestion,
                    voiceRemotePath = null,
                    guideContent = "爱提问：记录我的好奇点",
                    positionView = iv_iQuestion,
                    direction = GuideDialog.Direction.RIGHT,
                    offsetX = 40F
                )
            val guideBean3 =
                GuideBean(
                    voiceRes = R.raw.imeeting,
                    voiceRemotePath = null,
                    guideContent = "爱切磋：与小朋友讨论问题",
                    positionView = iv_iMeeting,
                    direction = GuideDialog.Direction.LEFT,
                    offsetX = 80F
                )
            val guideBean4 =
                GuideBean(
                    voiceRes = R.raw.ishow,
                    voiceRemotePath = null,
                    guideContent = "作品秀：看看其它小朋友的作品",
                    positionView = iv_show,
                    direction = GuideDialog.Direction.RIGHT,
                    offsetX = 80F
                )
            guideList.add(guideBean1)
            guideList.add(guideBean2)
            guideList.add(guideBean3)
            guideList.add(guideBean4)
        }

        // With outside touches and Back both disabled, the dialog closes only through its own
        // flow.
        XPopup.Builder(this)
            .hasStatusBarShadow(false)
            .autoOpenSoftInput(false)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
            .asCustom(GuideDialog(this, guideList, object : DialogDismissListener {
                override fun onEndListener() {
                    super.onEndListener()
                    // Called on each dismissal, whether or not the four menu entries were
                    // included.
                    setGuideShowedLevelMenu()
                }
            }))
            .show()
    }

    private fun getTaskList() {
        val map = HashMap<String, Any>()
        // A missing pointId is sent as the text "null".
        map["point_id"] = pointId.toString()
        projectPresenter?.getTaskList(map)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onGetTaskListSuccess(listData: BaseListBean<TaskItemBean>?) {
        super.onGetTaskListSuccess(listData)
        // The list is cleared before the null test, so a null payload leaves an empty list and
        // refreshes the view as empty.
        list.clear()
        if (listData != null ) {
            // A finished point starts the report request before the rows are added; the rows are
            // still shown.
            if (listData.is_finish == 2)  updateFinishState()
        }
        if (listData != null) {
            list.addAll(listData.data)
            adapter?.notifyDataSetChanged()

            // The reminder is shown only while some task has condition 2, so each load hides it
            // first.
            iv_remind.visibility = View.GONE
            for (item in list) {
                if (item.is_condition == 2) {
                    iv_remind.visibility = View.VISIBLE
                    break
                }
            }
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    // Sends both ids; this is the only request that uses peakId.
    private fun commitStep() {
        val map = HashMap<String, Any>()
        map["point_id"] = pointId.toString()
        map["peak_id"] = peakId.toString()
        projectPresenter?.commitStep(map)
    }

    private fun updateFinishState() {
        val map = HashMap<String, Any>()
        map["point_id"] = pointId.toString()
        projectPresenter?.updateFinishState(map)
    }

    // Success of updateFinishState opens the report page. Its address carries getUserId() and
    // pointId, and pointId is also passed as point_id, with webType "1".
    override fun onUpdateFinishState() {
        super.onUpdateFinishState()

        val intent = Intent(this, OnlyWebActivity::class.java)
        intent.putExtra("url", " http://wap.school.example/afterClassStudyReport?id=" +com.drarivia.bdstudio.util.getUserId()+ "&pointId="+pointId)
        intent.putExtra("title", "学习报告")
        intent.putExtra("point_id", pointId.toString())
        intent.putExtra("webType", "1")
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the subscription made in initEvent under this activity.
        RxBus.getDefault().unregister(this)
    }
}
