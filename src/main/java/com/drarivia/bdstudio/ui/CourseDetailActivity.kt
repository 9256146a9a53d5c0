/*
 * Shows one course's details, using the "id" extra from the launching intent as the college_id for
 * every request. initDelay asks CoursePresenter for the course, and onGetCourseDetailSuccess fills
 * the header, star icon, banner, reviews and a two-tab fragment area. The isBuy state drives a
 * single bottom button through refreshBuyOrAppraiseButton: it either buys the course, after
 * checking the balance and offering a recharge list from OrderPresenter when the balance is short,
 * or opens the review screen. A purchase, a star toggle or a "refreshAppraise" bus event each
 * change local state and then redraw the affected views. The bus subscription made in initEvent is
 * released in onDestroy.
 */
package com.drarivia.bdstudio.ui

import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.adapter.CourseAppraiseAdapter
import com.drarivia.bdstudio.bean.Appraise
import com.drarivia.bdstudio.bean.CourseDetailBean
import com.drarivia.bdstudio.bean.RechargeItemBean
import com.drarivia.bdstudio.event.OnEventListener
import com.drarivia.bdstudio.presenter.CoursePresenter
import com.drarivia.bdstudio.presenter.CourseView
import com.drarivia.bdstudio.presenter.OrderPresenter
import com.drarivia.bdstudio.presenter.OrderView
import com.drarivia.bdstudio.ui.dialog.RechargeDialog
import com.drarivia.bdstudio.util.ShareUtil
import com.drarivia.bdstudio.util.ToastUtil
import com.drarivia.bdstudio.util.getCoinNum
import com.blankj.rxbus.RxBus
import com.bumptech.glide.Glide
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import java.math.BigDecimal

class CourseDetailActivity : BaseActivity(), CourseView, View.OnClickListener, OrderView {

    private var presenter: CoursePresenter? = null

    // 1未购买 2已购买 3已评价
    var isBuy = 0
    /**
     * Local copy of the server's collect flag, where is_collect == 2 means collected; onClick uses
     * it to pick the requested state and onUpdateStarSuccess flips it.
     */
    private var isStar = false

    /**
     * Backing list for the review adapter; initAppraise clears and refills it before it is
     * displayed.
     */
    private var appraiseList = ArrayList<Appraise>()
    private var appraiseAdapter: CourseAppraiseAdapter? = null

    /**
     * Index 0 holds the content tab and index 1 the chapter tab; curFragmentIndex points at the
     * one currently shown.
     */
    private val fragments = ArrayList<Fragment>()
    private var curFragmentIndex = 0

    private var shareUtil: ShareUtil? = null

    /**
     * Kotlin's toString on a null String gives "null", so a missing extra is sent to requests as
     * that text.
     */
    var id: String? = null
    var orderPresenter: OrderPresenter? = null

    /**
     * Only captures the course id; views, presenters and listeners are set up in initDelay.
     */
    override fun init() {
        id = intent.extras?.getString("id")
    }

    override fun initDelay() {
        super.initDelay()

        orderPresenter = OrderPresenter(this)

        presenter = CoursePresenter(this)
        shareUtil = ShareUtil()

        val map = HashMap<String, Any>()
        map["college_id"] = id.toString()
        presenter?.getCourseDetail(map)

        initEvent()
    }

    private fun initEvent() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_star).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_share).setOnClickListener(this)


        // The subscription is keyed to this activity and the "refreshAppraise" tag; the String
        // payload is not used.
        RxBus.getDefault().subscribe(this, "refreshAppraise", object : RxBus.Callback<String>() {
            override fun onEvent(s: String) {
                // The toast is posted 100 ms later, not shown inside the bus callback.
                Handler().postDelayed({
                    ToastUtil.showToastOne("评价成功")
                }, 100)

                // State 3 hides the bottom button, so no further review can be started from this
                // screen.
                isBuy = 3
                refreshBuyOrAppraiseButton()
            }
        })

        // Opens the full review list for the same course id.
        findViewById<TextView>(R.id.tv_showMore).setOnClickListener {
            val intent = Intent(this, AppraiseListActivity::class.java)
            intent.putExtra("id", id)
            startActivity(intent)
        }
    }

    /**
     * A null result leaves the screen as it was and sets no buy-button listener.
     */
    override fun onGetCourseDetailSuccess(data: CourseDetailBean?) {
        super.onGetCourseDetailSuccess(data)
        if (data != null) {
            findViewById<TextView>(R.id.tv_courseName).text = data.course_name
            findViewById<TextView>(R.id.tv_desc).text = String.format(
                getString(R.string.course_desc),
                data.chapter_nums
            )
            findViewById<TextView>(R.id.tv_label).text = data.peak_name
            findViewById<TextView>(R.id.tv_coinBalance).text = data.coin_nums

            isStar = data.is_collect == 2
            findViewById<ImageView>(R.id.iv_star).setImageResource(
                if (isStar) {
                    R.mipmap.icon_collect_yes
                } else {
                    R.mipmap.icon_collect_no
                }
            )

            Glide.with(GLOBAL_CONTEXT)
                .load(data.url)
                .into(findViewById<ImageView>(R.id.iv_banner))

            isBuy = data.is_buy
            refreshBuyOrAppraiseButton()
            initAppraise(data)
            initFragment(data)

            // The listener is set here so it can capture data for the price check and the extras
            // of the review screen.
            findViewById<TextView>(R.id.tv_buyOrAppraise).setOnClickListener {
                if (isBuy == 1) { // 未购买，进入购买
                    // Both amounts are truncated to whole coins before comparing. For example, a
                    // balance of "9.9" becomes 9 and a price of "10" stays 10, so 9 < 10 shows the
                    // recharge prompt; a balance of "10.5" becomes 10, which is not less than 10,
                    // so the purchase prompt appears.
                    if (BigDecimal(getCoinNum()).toInt() < BigDecimal(data.coin_nums).toInt()) {
                        // 余额不足
                        XPopup.Builder(this)
                            .asConfirm("购买提示", "您的星火币不够哦，是否充值？",
                                getString(R.string.cancel), getString(R.string.confirm),
                                object : OnConfirmListener {
                                    override fun onConfirm() {
                                        val rechargeMap = HashMap<String, Any>()
                                        // Type "1" selects which recharge items to fetch; the
                                        // answer arrives in onGetRechargeItemListSuccess or
                                        // onGetRechargeItemListFailed.
                                        rechargeMap["type"] = "1"
                                        orderPresenter?.getRechargeItem(rechargeMap, this@CourseDetailActivity)
                                    }

                                }, object : OnCancelListener {
                                    override fun onCancel() {
                                    }

                                }, false)
                            .show()
                    } else {
                        XPopup.Builder(this)
                            .asConfirm("购买提示", "确定购买此课程？",
                                getString(R.string.cancel), getString(R.string.confirm),
                                object : OnConfirmListener {
                                    override fun onConfirm() {
                                        // The purchase is sent only after the user confirms, and
                                        // the result comes back through onBuyCourseSuccess.
                                        buyCourse()
                                    }

                                }, object : OnCancelListener {
                                    override fun onCancel() {
                                    }

                                }, false)
                            .show()
                    }
                } else {
                    // Every isBuy value other than 1 reaches this branch and opens the review
                    // screen with the course's display data.
                    val intent = Intent(this, AppraiseActivity::class.java)
                    intent.putExtra("id", id)
                    intent.putExtra("image", data.url)
                    intent.putExtra("courseName", data.course_name)
                    intent.putExtra("chapterNum", data.chapter_nums)
                    intent.putExtra("peakName", data.peak_name)
                    intent.putExtra("coinNum", data.coin_nums)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * A null or empty review list hides the whole review group. Otherwise a new adapter is built
     * over the refilled list each time this runs.
     */
    private fun initAppraise(data: CourseDetailBean) {
        if (data.appraise == null || data.appraise.isEmpty()) {
            findViewById<Group>(R.id.groupAppraise).visibility = View.GONE
        } else {
            findViewById<Group>(R.id.groupAppraise).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerViewAppraise).layoutManager =
                LinearLayoutManager(this)

            appraiseList.clear()
            appraiseList.addAll(data.appraise)
            appraiseAdapter = CourseAppraiseAdapter(appraiseList)
            findViewById<RecyclerView>(R.id.recyclerViewAppraise).adapter = appraiseAdapter
        }
    }

    /**
     * Flips the local flag rather than reading the server's value, which relies on the request
     * having asked for the opposite of isStar.
     */
    override fun onUpdateStarSuccess(collegeId: String) {
        super.onUpdateStarSuccess(collegeId)
        isStar = isStar.not()
        findViewById<ImageView>(R.id.iv_star).setImageResource(
            if (isStar) {
                R.mipmap.icon_collect_yes
            } else {
                R.mipmap.icon_collect_no
            }
        )
    }

    /**
     * Splits couuse_info on commas into the content tab's image list and passes point_info to the
     * chapter tab. Only fragment 0 is committed here; changeFragment adds fragment 1 when it is
     * first needed. It is meant to run once, because onClick and changeFragment only ever use
     * indexes 0 and 1.
     */
    private fun initFragment(data: CourseDetailBean?) {
        val imageList = data?.couuse_info?.split(",")
        fragments.add(CourseDetailContentFragment(imageList))
        fragments.add(CourseDetailChapterFragment(data?.point_info))
        supportFragmentManager.beginTransaction()
            .add(R.id.fl_container, fragments[0])
            .commit()

        findViewById<TextView>(R.id.tv_courseDetail).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_chapter).setOnClickListener(this)
        findViewById<View>(R.id.indicator1).setOnClickListener(this)
        findViewById<View>(R.id.indicator2).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Indicators and text colours are restyled only when the other tab was showing, so
            // clicking the active tab changes nothing visible.
            R.id.indicator1, R.id.tv_courseDetail -> {
                if (curFragmentIndex == 1) {
                    findViewById<View>(R.id.indicator1).visibility = View.VISIBLE
                    findViewById<View>(R.id.indicator2).visibility = View.INVISIBLE

                    findViewById<TextView>(R.id.tv_courseDetail).setTextColor(
                        ContextCompat.getColor(
                            GLOBAL_CONTEXT, R.color.selected
                        )
                    )
                    findViewById<TextView>(R.id.tv_chapter).setTextColor(
                        ContextCompat.getColor(
                            GLOBAL_CONTEXT, R.color.content2
                        )
                    )
                }
                changeFragment(0)
            }

            R.id.indicator2, R.id.tv_chapter -> {
                if (curFragmentIndex == 0) {
                    findViewById<View>(R.id.indicator1).visibility = View.INVISIBLE
                    findViewById<View>(R.id.indicator2).visibility = View.VISIBLE

                    findViewById<TextView>(R.id.tv_courseDetail).setTextColor(
                        ContextCompat.getColor(
                            GLOBAL_CONTEXT, R.color.content2
                        )
                    )
                    findViewById<TextView>(R.id.tv_chapter).setTextColor(
                        ContextCompat.getColor(
                            GLOBAL_CONTEXT, R.color.selected
                        )
                    )
                }
                changeFragment(1)
            }

            R.id.iv_star -> {
                val map = HashMap<String, Any>()
                map["college_id"] = id.toString()
                // Requests the opposite of the current state: "1" when collected, "2" when not.
                map["is_collect"] = if (isStar) {
                    "1"
                } else {
                    "2"
                }
                presenter?.updateCourseStar(map, this)
            }
            R.id.iv_share -> {
                // The share text includes the course id and the current text of tv_label.
                shareUtil?.showShareDialog(
                    this,
                    " http://wap.school.example/courseShare?collegeId=${id}",
                    "星火学习", "未来学院-${findViewById<TextView>(R.id.tv_label).text}"
                )
            }
        }
    }

    /**
     * Hides the current fragment, adds the target if it was never added, then shows it. For
     * example, the first switch from 0 to 1 adds the chapter fragment; later switches only hide
     * and show, so each tab keeps its fragment and state. When the position equals the current
     * index, no transaction is made.
     */
    private fun changeFragment(position: Int) {
        if (position != curFragmentIndex) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.hide(fragments[curFragmentIndex])
            if (fragments[position].isAdded == false) {
                transaction.add(R.id.fl_container, fragments[position])
            }
            transaction.show(fragments[position])
                .commit()
        }
        curFragmentIndex = position
    }

    /**
     * Any isBuy value other than 1, 2 or 3, such as the initial 0, leaves the button unchanged.
     */
    private fun refreshBuyOrAppraiseButton() {
        when (isBuy) {
            1 -> {
                findViewById<TextView>(R.id.tv_buyOrAppraise).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_buyOrAppraise).text = getString(R.string.go_buy)
                findViewById<TextView>(R.id.tv_buyOrAppraise)
                    .setTextColor(ContextCompat.getColor(this, R.color.white))
                findViewById<TextView>(R.id.tv_buyOrAppraise).setBackgroundResource(R.drawable.bg_btn_go_buy)
            }
            2 -> {
                findViewById<TextView>(R.id.tv_buyOrAppraise).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_buyOrAppraise).text = getString(R.string.go_appraise)
                findViewById<TextView>(R.id.tv_buyOrAppraise)
                    .setTextColor(ContextCompat.getColor(this, R.color.selected))
                findViewById<TextView>(R.id.tv_buyOrAppraise).setBackgroundResource(R.drawable.bg_btn_go_appraise)
            }
            3 -> {
                findViewById<TextView>(R.id.tv_buyOrAppraise).visibility = View.GONE
            }
        }
    }

    override fun setView(): Int {
        return R.layout.activity_course_detail
    }

    /**
     * Sends the purchase for this course id; success is handled in onBuyCourseSuccess.
     */
    fun buyCourse() {
        val map = HashMap<String, Any>()
        map["college_id"] = id.toString()
        presenter?.buyCourse(map, this)
    }

    override fun onBuyCourseSuccess() {
        super.onBuyCourseSuccess()
        ToastUtil.showToastOne(getString(R.string.buy_success))
        // State 2 turns the button into the review action without reloading the course.
        isBuy = 2
        refreshBuyOrAppraiseButton()
        // Tells other bus subscribers to refresh the coin balance, and unlock points for this
        // course id.
        RxBus.getDefault().post("any Str", "refreshBalance")
        RxBus.getDefault().post(id.toString(), "REFRESH_POINT_LOCK")
    }

    /**
     * A null or empty list shows a toast and opens no dialog.
     */
    override fun onGetRechargeItemListSuccess(listData: ArrayList<RechargeItemBean>?) {
        super.onGetRechargeItemListSuccess(listData)
        if (listData.isNullOrEmpty()) {
            ToastUtil.showToastOne("充值列表没有数据")
            return
        }

        // The listener overrides nothing, so this screen does not react to events from the dialog.
        val dialog = RechargeDialog(this, listData, object : OnEventListener {

        })
        XPopup.Builder(this)
            .hasStatusBarShadow(false)
            .autoOpenSoftInput(false)
            .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
            .asCustom(dialog)
            .show()
    }

    override fun onGetRechargeItemListFailed() {
        super.onGetRechargeItemListFailed()
        ToastUtil.showToastOne("获取充值列表失败")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the RxBus subscription registered in initEvent so no callbacks reach this activity
        // after it is destroyed.
        RxBus.getDefault().unregister(this)
    }
}
