/*
 * Runs a quiz of three-option questions for the task id passed in the intent. init requests the
 * question list, and onGetSubjectListSuccess stores it and opens question 0 through setData, which
 * fills the texts, sets the buttons and shows a GuideDialog walkthrough. Each option tap goes
 * clickOption → checkResult, which writes the score and correctness for curPosition into scoreList
 * and completeList, plays a sound and refreshes the buttons. Next only advances once the current
 * question is answered correctly. Submit sums scoreList and sends it, and onCommitGradeSuccess
 * swaps to the score view and shows the reward dialog.
 */
package com.drarivia.bdstudio.ui

import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.bean.GuideBean
import com.drarivia.bdstudio.bean.RewardBean
import com.drarivia.bdstudio.bean.SubjectItemBean
import com.drarivia.bdstudio.event.DialogDismissListener
import com.drarivia.bdstudio.presenter.TaskPresenter
import com.drarivia.bdstudio.presenter.TaskView
import com.drarivia.bdstudio.ui.dialog.GuideDialog
import com.drarivia.bdstudio.util.showRewardDialog
import com.drarivia.bdstudio.util.ToastUtil
import com.drarivia.bdstudio.util.audio.MediaPlay
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation

class ChoiceQuestionActivity : BaseActivity(), TaskView, View.OnClickListener {
    /**
     * Holds option1 to option3 in order, so index i stands for answer value i + 1 in checkResult.
     */
    private val optionList = arrayListOf<TextView>()
    private val list = arrayListOf<SubjectItemBean>()
    private lateinit var presenter: TaskPresenter
    private var taskId: String = ""
    /**
     * -1 means nothing has been tapped on this question yet. clickOption uses it to ignore a
     * repeat tap on the same option.
     */
    private var curOptionNum = -1 //当前选中的选项
    private var curPosition = 0 //当前显示在第几题
    /**
     * Counts wrong taps on the current question. setData resets it, and getScore reads it.
     */
    private var curFalseNum = 0 //当前选项答错的次数
    /**
     * Gets an entry only when a question is answered correctly. Because Next needs a correct
     * answer, entries are added in question order, and index n belongs to question n.
     */
    private val scoreList = arrayListOf<Int>() //每一小题的得分
    /**
     * Gets an entry at the first tap on a question, false after a wrong tap and true once it is
     * correct.
     */
    private val completeList = arrayListOf<Boolean>() //每一小题是否回答对了
    private var totalScore=0

    override fun init() {
        presenter= TaskPresenter(this)
        taskId = intent.getStringExtra("id").toString()
        val map = HashMap<String, Any>()
        map["task_id"] = taskId
        presenter.getSubjectList(map)

        optionList.add(findViewById<TextView>(R.id.tv_option1))
        optionList.add(findViewById<TextView>(R.id.tv_option2))
        optionList.add(findViewById<TextView>(R.id.tv_option3))
        for (option in optionList) {
            option.setOnClickListener(this)
        }
        findViewById<ImageView>(R.id.iv_nextOption).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_submit).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_canyonBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_title).text="任务"
    }

    override fun onGetSubjectListSuccess(listData: BaseListBean<SubjectItemBean>?) {
        super.onGetSubjectListSuccess(listData)
        // A null or empty result leaves the screen without a question.
        if (listData != null && listData.total > 0) {
            list.addAll(listData.data)
            setData(0)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_option1 -> {
                clickOption(0)
            }
            R.id.tv_option2 -> {
                clickOption(1)
            }
            R.id.tv_option3 -> {
                clickOption(2)
            }
            R.id.iv_nextOption -> {
                // The size check covers a question that has not been tapped yet, which has no
                // entry in completeList.
                if (completeList.size>curPosition&&completeList[curPosition]){
                    setData(curPosition + 1)
                }else{
                    ToastUtil.showToastOne("答对后才能继续答题")
                }
            }
            R.id.iv_submit ->{
                commitScore()
            }
        }
    }

    private fun commitScore(){
        // Reset so a repeated submit does not add onto the last sum. For example, three questions
        // scored 3, 2 and 1 send "6". onCommitGradeSuccess later shows this same value.
        totalScore=0
        scoreList.forEach {
            totalScore+=it
        }
        val map=HashMap<String, Any>()
        map["total_grade"]=totalScore.toString()
        map["test_id"]=taskId
        presenter.commitScore(map,this)
    }

    override fun onCommitGradeSuccess(rewardBean: RewardBean?) {
        super.onCommitGradeSuccess(rewardBean)
        // Hides the quiz and buttons and shows the score group with the totalScore that
        // commitScore computed.
        findViewById<Group>(R.id.groupTest).visibility=View.GONE
        findViewById<Group>(R.id.groupButton).visibility=View.GONE
        findViewById<Group>(R.id.groupScore).visibility=View.VISIBLE
        findViewById<TextView>(R.id.tv_score).text="${totalScore}分"
        findViewById<TextView>(R.id.tv_subjectTitle).text="评测得分"
        showRewardDialog(this, rewardBean)
    }

    private fun clickOption(optionNum: Int) {
        // Once a question is correct, further taps are ignored, so its score is fixed. Tapping the
        // same option again is also ignored, so it cannot raise curFalseNum twice.
        if (completeList.size>curPosition&&completeList[curPosition]){
            return
        }
        if (curOptionNum == optionNum) {
            return
        }
        // The reset comes first so that only the tapped option stays highlighted.
        resetView()
        setOptionSelected(optionNum)
        checkResult(optionNum)
        curOptionNum = optionNum
    }

    private fun resetView(){
        for (option in optionList) {
            option.setBackgroundResource(R.drawable.bg_option_unselected)
            option.setTextColor(ContextCompat.getColor(this, R.color.option_subject_unselected))
        }
    }

    private fun setOptionSelected(position: Int) {
        optionList[position].setTextColor(ContextCompat.getColor(this, R.color.white))
        optionList[position].setBackgroundResource(R.drawable.bg_option_selected)
    }

    private fun checkResult(optionNum: Int) {
        if (list[curPosition].test_answer != null) {
            // test_answer is 1-based. An answer of "2" matches optionNum 1, the second view.
            if (optionNum + 1 == list[curPosition].test_answer!!.toInt()) {
                if (scoreList.size<curPosition+1){
                    scoreList.add(getScore())
                }else{
                    scoreList[curPosition]=getScore()
                }
                if (completeList.size<curPosition+1){
                    completeList.add(true)
                }else{
                    completeList[curPosition]=true
                }
                playVoice(true)
            } else {
                // Each switch to a wrong option counts. For example, wrong, another wrong, then
                // right gives curFalseNum 2, and getScore returns 1.
                curFalseNum++
                playVoice(false)
                if (completeList.size<curPosition+1){
                    completeList.add(false)
                }else{
                    completeList[curPosition]=false
                }
            }
            refreshButtonShowHide(curPosition)
        } else {
            ToastUtil.showToastOne("test_answer参数异常")
        }
    }

    private fun setData(position: Int) {
        // An index past the last question does nothing, so Next on the final question has no
        // effect.
        if (position >= list.size) {
            return
        }
        // Per-question state is cleared here: the wrong count, the highlight and, further down,
        // curOptionNum.
        curFalseNum=0
        resetView()
        findViewById<TextView>(R.id.tv_subjectTitle).text = list[position].test_title
        optionList[0].text = list[position].option1
        optionList[1].text = list[position].option2
        optionList[2].text = list[position].option3
        refreshButtonShowHide(position)
        curPosition = position
        curOptionNum = -1
        showGuide(position)
    }

    private fun showGuide(position: Int) {
        val listGuide = arrayListOf<GuideBean>()

        // The first guide step shows the question text with test_url and no anchor view. The next
        // three steps point at option views 0 to 2 from the right.
        val beanFirst =
            GuideBean(null, list[position].test_url, list[position].test_title, null, null)
        val bean1 =
            GuideBean(null, list[position].option1_url, list[position].option1,
                optionList[0], GuideDialog.Direction.RIGHT, offsetX = -30f)
        val bean2 =
            GuideBean(null, list[position].option2_url, list[position].option2,
                optionList[1], GuideDialog.Direction.RIGHT, offsetX = -30f)
        val bean3 =
            GuideBean(null, list[position].option3_url, list[position].option3,
                optionList[2], GuideDialog.Direction.RIGHT, offsetX = -30f)
        listGuide.add(beanFirst)
        listGuide.add(bean1)
        listGuide.add(bean2)
        listGuide.add(bean3)
        // Outside touches and the back key do not dismiss the walkthrough, so it has to be
        // finished through its own controls.
        XPopup.Builder(this).hasStatusBarShadow(false)
            .autoOpenSoftInput(false)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
            .asCustom(
                GuideDialog(this, listGuide, object : DialogDismissListener {
                    override fun onEndListener() {
                        super.onEndListener()
                    }
                })
            ).show()
    }

    private fun getScore(): Int {
        // Zero wrong taps give 3 points, one gives 2, and two or more give 1.
        var score = 1
        when (curFalseNum) {
            0 -> {
                score = 3
            }
            1 -> {
                score = 2
            }
        }
        return score
    }

    private fun refreshButtonShowHide(position: Int) {
        // Both buttons are hidden first. Next then shows on every question but the last, even
        // before it is answered, because the click handler enforces correctness. For example, with
        // three questions, positions 0 and 1 show Next, and position 2 shows nothing until it is
        // correct, then shows Submit.
        findViewById<ImageView>(R.id.iv_submit).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_nextOption).visibility = View.INVISIBLE
        if (position < list.size - 1) {
            findViewById<ImageView>(R.id.iv_nextOption).visibility = View.VISIBLE
        }
        if (position == list.size - 1) {
            if (completeList.size>position&&completeList[position]){
                findViewById<ImageView>(R.id.iv_submit).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_nextOption).visibility = View.INVISIBLE
            }
        }
    }

    private fun playVoice(isTrue: Boolean) {
        MediaPlay.stop()
        MediaPlay.playAudio(null, MediaPlayer.OnCompletionListener {
        }, if (isTrue) R.raw.choice_true else R.raw.choice_false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the MediaPlay player that playVoice uses.
        MediaPlay.onRelease()
    }

    override fun setView(): Int = R.layout.activity_choice_question
}
