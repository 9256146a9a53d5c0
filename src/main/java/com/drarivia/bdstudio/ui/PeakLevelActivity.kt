/*
 * Shows one peak's levels in a horizontal list and routes taps on them to a level screen or a
 * purchase flow. Each onResume asks ProjectPresenter for the level list, and onGetLevelListSuccess
 * refills the shared list and recomputes allowClickPointNum. A tap first plays that level's guide
 * dialog, and only when the dialog ends does clickPoint check the charge/is_buy fields and then
 * allowClickPointNum before opening LevelDetailActivity. A "REFRESH_POINT_LOCK" RxBus event
 * carrying this collegeId marks every level as bought, and the subscription is removed in
 * onDestroy.
 */
package com.drarivia.bdstudio.ui

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.adapter.LevelAdapter
import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.bean.GuideBean
import com.drarivia.bdstudio.bean.LevelBean
import com.drarivia.bdstudio.event.DialogDismissListener
import com.drarivia.bdstudio.event.OnEventListener
import com.drarivia.bdstudio.presenter.ProjectPresenter
import com.drarivia.bdstudio.presenter.ProjectView
import com.drarivia.bdstudio.ui.dialog.CertificationDialog
import com.drarivia.bdstudio.ui.dialog.GuideDialog
import com.drarivia.bdstudio.util.isNeedShowGuideLevelSelect
import com.drarivia.bdstudio.util.setGuideShowedLevelSelect
import com.drarivia.bdstudio.util.ToastUtil
import com.blankj.rxbus.RxBus
import com.bumptech.glide.Glide
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.interfaces.OnConfirmListener
import kotlinx.android.synthetic.main.activity_peak_level.*

class PeakLevelActivity : BaseActivity(), ProjectView {

    private var peakId: String? = null
    private var peakName: String? = null
    private var peakVoice: String? = null
    private var icon: String? = null
    // The adapter is built on this same instance, so it must be changed in place with
    // clear/addAll; assigning a new list would leave the adapter showing stale rows.
    var list: ArrayList<LevelBean> = arrayListOf()
    private var adapter: LevelAdapter? = null
    private var peakDes: String = ""
    private var projectPresenter: ProjectPresenter? = null
    var collegeId: String? = null
    // Only the value "2" selects the RABBIT guide type; any other value, including a missing
    // extra, selects ELEPHANT.
    var gender: String = "1"

    override fun setView(): Int = R.layout.activity_peak_level

    override fun init() {
        peakId = intent.extras?.get("peakId")?.toString()
        peakName = intent.extras?.get("peakName")?.toString()
        icon = intent.extras?.get("icon")?.toString()
        collegeId = intent.extras?.get("collegeId")?.toString()
        peakVoice = intent.extras?.get("url")?.toString()
        peakDes = intent.extras?.get("des").toString()
        gender = intent.extras?.get("gender").toString()
        tv_title.text = peakName
        Glide.with(GLOBAL_CONTEXT).load(icon).into(iv_peak)
        projectPresenter = ProjectPresenter(this)
        adapter = LevelAdapter(list)
        mRecyclerView.layoutManager = LinearLayoutManager(GLOBAL_CONTEXT, RecyclerView.HORIZONTAL, false)
        mRecyclerView.adapter = adapter

        iv_canyonBack.setOnClickListener {
            finish()
        }
        // Inside this lambda the local guide list shadows the field, so the level data is read
        // through this.list at adapter position i.
        adapter?.setOnItemClickListener { _, _, i ->
            val list = arrayListOf<GuideBean>()
            val bean = GuideBean(
                null,
                this.list[i].name_url,
                this.list[i].point_name,
                null,
                null,
                if (gender == "2") GuideDialog.TYPE.RABBIT else GuideDialog.TYPE.ELEPHANT
            )
            list.add(bean)
            // The dialog ignores outside touches and the back key, so a tap reaches clickPoint
            // only through the dialog's end callback.
            val xPopup = XPopup.Builder(this@PeakLevelActivity)
                .hasStatusBarShadow(false)
                .autoOpenSoftInput(false)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .asCustom(GuideDialog(this, list, object : DialogDismissListener {
                    override fun onEndListener() {
                        clickPoint(i)
                    }
                }))
            xPopup.show()
        }
        rxBusRegister()
    }

    override fun initDelay() {
        super.initDelay()
        // Plays the peak's own intro guide once the delayed init runs.
        showPeakGuide()
    }

    private fun showPeakGuide() {
        val list = arrayListOf<GuideBean>()
        val bean = GuideBean(
            null,
            peakVoice,
            peakDes,
            null,
            null,
            if (gender == "2") GuideDialog.TYPE.RABBIT else GuideDialog.TYPE.ELEPHANT
        )
        list.add(bean)
        // A second, level-select guide step is appended only while this check passes;
        // setGuideShowedLevelSelect runs when the dialog ends.
        if (isNeedShowGuideLevelSelect()) {
            val b = GuideBean(
                R.raw.point_select,
                null,
                "点击按钮，选择你要继续挑战的位置",
                null,
                null
            )
            list.add(b)
        }
        XPopup.Builder(this)
            .hasStatusBarShadow(false)
            .autoOpenSoftInput(false)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
            .asCustom(GuideDialog(this, list, object : DialogDismissListener {
                override fun onEndListener() {
                    setGuideShowedLevelSelect()
                }
            }))
            .show()
    }


    private fun rxBusRegister() {
        RxBus.getDefault().subscribe(this, "REFRESH_POINT_LOCK", object : RxBus.Callback<String>() {
            override fun onEvent(t: String?) {
                // Events for other colleges are ignored. Setting is_buy to "1" is what makes
                // clickPoint skip the purchase prompt for charged levels.
                if (t == collegeId) {
                    for (b in list) {
                        b.is_buy = "1"
                    }
                    adapter?.notifyDataSetChanged()
                }
            }
        })
    }

    // Highest list index the user may open. It starts at 0, so only the first level opens until a
    // response arrives.
    private var allowClickPointNum = 0

    fun clickPoint(i: Int) {
        // The charge check comes before the progress check, so an unbought charged level shows the
        // purchase prompt even when it is also locked by progress.
        if (list[i].charge == "1" && list[i].is_buy != "1") {
            XPopup
                .Builder(this)
                .dismissOnBackPressed(false)
                .asConfirm("提示",
                    "该课程需要购买解锁，请爸爸妈妈帮忙吧",
                    getString(R.string.cancel),
                    "去购买",
                    object : OnConfirmListener {
                        override fun onConfirm() {
                            // After the purchase confirm, CertificationDialog runs first, and only
                            // its onEvent opens the course detail page for collegeId.
                            val xPopup = XPopup.Builder(this@PeakLevelActivity)
                                .hasStatusBarShadow(false)
                                .autoOpenSoftInput(false)
                                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                                .asCustom(CertificationDialog(this@PeakLevelActivity,
                                    object : OnEventListener {
                                        override fun onEvent() {
                                            val intent = Intent(this@PeakLevelActivity, CourseDetailActivity::class.java)
                                            intent.putExtra("id", collegeId)
                                            startActivity(intent)
                                        }
                                    }))
                            xPopup.show()
                        }
                    },
                    null,
                    false
                )
                .show()
            return
        }
        // With allowClickPointNum at 2, indices 0 to 2 open and index 3 shows the toast.
        if (i > allowClickPointNum) {
            ToastUtil.showToastOne("上一关还未完成")
            return
        }
        val intent = Intent(this@PeakLevelActivity, LevelDetailActivity::class.java)
        intent.putExtra("pointId", list[i].id)
        intent.putExtra("peakId", peakId)
        intent.putExtra("url", list[i].url)
        intent.putExtra("des", list[i].des)
        intent.putExtra("gender", gender)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        val map = hashMapOf<String, Any>()
        // Because this runs on every resume, coming back from LevelDetailActivity reloads the list
        // and the unlock index.
        map["peak_id"] = peakId!!
        projectPresenter?.getLevelList(map)
    }

    override fun onGetLevelListSuccess(listData: BaseListBean<LevelBean>?) {
        super.onGetLevelListSuccess(listData)
        // A null or empty response keeps the old rows, but the unlock index below is still
        // recomputed over them.
        if (listData != null && listData.data.isNotEmpty()) {
            list.clear()
            list.addAll(listData.data)
            adapter?.notifyDataSetChanged()
        }
        // the first level not yet passed (state 3) is the furthest one that can be opened
        list.forEachIndexed { i, levelBean ->
            if (levelBean.pass_state != 3) {
                // For pass_state values 3, 3, 1, 0 this sets 2. The return leaves the whole
                // method, not just the lambda, because forEachIndexed is inline, so the assignment
                // after the loop is skipped.
                allowClickPointNum = i
                return
            }
        }
        // Reached only when every level has pass_state 3, making the last one openable. An empty
        // list gives -1.
        allowClickPointNum = list.size - 1
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the subscription made in rxBusRegister, which used this activity as its tag.
        RxBus.getDefault().unregister(this)
    }
}
