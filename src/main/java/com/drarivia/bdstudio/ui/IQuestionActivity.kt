/*
 * Hosts two fragments for one point and switches between them with hide and show transactions,
 * keeping the visible one in curIndex and dimming the other tab label. The answer fragment and the
 * answer popup are both handed this activity, so their callbacks come back to these overrides.
 * Answering runs in a fixed order: onAnswerQuestion stores the question id, recording path and
 * length and asks for an OSS token, the token callback uploads the audio and calls addAnswer, and
 * the reward callback ends the chain.
 */
package com.drarivia.bdstudio.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.blankj.rxbus.RxBus
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.GuideBean
import com.drarivia.bdstudio.bean.OSSTokenBean
import com.drarivia.bdstudio.bean.RewardBean
import com.drarivia.bdstudio.event.AskListener
import com.drarivia.bdstudio.event.DialogDismissListener
import com.drarivia.bdstudio.network.OSSHelper
import com.drarivia.bdstudio.presenter.OssPresenter
import com.drarivia.bdstudio.presenter.OssView
import com.drarivia.bdstudio.presenter.ProjectPresenter
import com.drarivia.bdstudio.presenter.ProjectView
import com.drarivia.bdstudio.ui.dialog.AnswerDialog
import com.drarivia.bdstudio.ui.dialog.GuideDialog
import com.drarivia.bdstudio.util.setGuideShowedAnswer
import com.drarivia.bdstudio.util.showRewardDialog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation

/**
 * Questions and answers of one point ("pointId") in two tabs. Tabs are added on first selection
 * and then only hidden, so each keeps its list. A recorded answer is uploaded to OSS and sent with
 * addAnswer; the reward popup follows and both lists are told to refresh.
 */
class IQuestionActivity : BaseActivity(), AskListener, ProjectView, OssView {

    private var pointId = ""
    private val fragments = ArrayList<Fragment>()
    /**
     * Index into fragments of the tab now shown; it starts at 0 because init puts the question tab
     * in first.
     */
    private var curIndex = 0
    private var projectPresenter: ProjectPresenter? = null
    private var ossPresenter: OssPresenter? = null
    /**
     * questionId, localPath and time are overwritten by each onAnswerQuestion, and the upload
     * reads whatever they hold when the token arrives.
     */
    private var questionId: String? = null
    private var localPath = ""
    private var time = 0

    override fun setView(): Int {
        return R.layout.activity_i_question
    }

    override fun init() {
        pointId = intent.extras?.getString("pointId").toString()
        projectPresenter = ProjectPresenter(this)
        ossPresenter = OssPresenter(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        fragments.add(IQuestionFragment(pointId))
        fragments.add(IAnswerFragment(pointId, this))
        // replace: after a re-creation the tabs the system restored give way to these.
        supportFragmentManager.beginTransaction().replace(R.id.frameLayout, fragments[0]).commit()
        findViewById<TextView>(R.id.tv_tabQuestion).setOnClickListener { changeFragment(0) }
        findViewById<TextView>(R.id.tv_tabAnswer).setOnClickListener { changeFragment(1) }
        showTab()
    }

    private fun changeFragment(position: Int) {
        // Selecting the tab already shown does nothing, which also keeps it from hiding itself.
        if (position == curIndex) return
        val transaction = supportFragmentManager.beginTransaction()
        transaction.hide(fragments[curIndex])
        // A tab is added only when it is first selected; after that it is shown again, so its
        // fragment and list survive switching.
        if (fragments[position].isAdded) {
            transaction.show(fragments[position])
        } else {
            transaction.add(R.id.frameLayout, fragments[position])
        }
        transaction.commit()
        // curIndex changes only after the transaction is built, because hide above needs the old
        // index.
        curIndex = position
        showTab()
    }

    private fun showTab() {
        findViewById<TextView>(R.id.tv_tabQuestion).alpha = if (curIndex == 0) 1f else 0.5f
        findViewById<TextView>(R.id.tv_tabAnswer).alpha = if (curIndex == 1) 1f else 0.5f
    }

    override fun onShowAnswerDialog(id: String?, header: String?, askUser: String?, fromContent: String) {
        XPopup.Builder(this)
            .hasStatusBarShadow(false)
            .autoOpenSoftInput(false)
            .asCustom(AnswerDialog(this, id, header, askUser, fromContent, this))
            .show()
    }

    /** The first-time guide to the answer button; offsetY is the button's height in its row. */
    override fun onShowGuide(offsetY: Float) {
        val frame = findViewById<View>(R.id.frameLayout)
        val guide = GuideBean(R.raw.iquestion, null, "点这里，回答小朋友的问题", frame, GuideDialog.Direction.LEFT,
            offsetX = 240f - frame.width, offsetY = offsetY)
        XPopup.Builder(this)
            .hasStatusBarShadow(false)
            .autoOpenSoftInput(false)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
            .asCustom(GuideDialog(this, arrayListOf(guide), object : DialogDismissListener {
                override fun onEndListener() {
                    // The guide counts as seen only when the user ends it, since neither an
                    // outside touch nor Back dismisses it.
                    setGuideShowedAnswer()
                }
            }))
            .show()
    }

    override fun onAnswerQuestion(id: String?, path: String, time: Float) {
        questionId = id
        localPath = path
        // The length is truncated to whole units, so 3.9 becomes 3, and that value is later sent
        // as qtime.
        this.time = time.toInt()
        ossPresenter?.getOSSToken(HashMap())
    }

    override fun onGetOSSTokenSuccess(ossTokenBean: OSSTokenBean?) {
        // A null token ends the chain here: nothing is uploaded and addAnswer is not called.
        OSSHelper.uploadAudio(this, ossTokenBean ?: return, localPath, time) { url ->
            val map = hashMapOf<String, Any>("question_id" to questionId.toString(), "url" to url, "qtime" to time.toString())
            projectPresenter?.addAnswer(map, this@IQuestionActivity)
        }
    }

    override fun onGetRewardInfo(rewardBean: RewardBean?) {
        showRewardDialog(this, rewardBean)
        // The refresh goes out by RxBus tag, so any subscriber on refreshAnswer or notifyQuestion
        // hears it without this activity calling the lists.
        RxBus.getDefault().post("any str", "refreshAnswer")
        RxBus.getDefault().post("refreshQuestion", "notifyQuestion")
    }
}
