/*
 * Shows a two-level course category browser above a horizontal course list, along with the coin
 * balance and a way to recharge it. Category data arrives from CoursePresenter in
 * onGetCourseCategoryListSuccess, which selects the first category and its first child and calls
 * queryCourseList; the courses it returns arrive in onGetCourseListSuccess. Each of the three
 * adapters is built over one of the activity's own ArrayLists, so the code changes those lists in
 * place and then notifies the adapter. curCategoryIndex and curChildIndex hold the selected row at
 * each level, with -1 meaning none, and must match the beans' isSelected flags. Balance changes
 * arrive over RxBus under "getBalance", which initEvent subscribes to and onDestroy unregisters.
 */
package com.drarivia.bdstudio.ui

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.adapter.CourseCategoryAdapter
import com.drarivia.bdstudio.adapter.CourseChildCategoryAdapter
import com.drarivia.bdstudio.adapter.CourseItemAdapter
import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.bean.CourseCategoryBean
import com.drarivia.bdstudio.bean.CourseChildCategoryBean
import com.drarivia.bdstudio.bean.CourseDataBean
import com.drarivia.bdstudio.bean.CourseItemBean
import com.drarivia.bdstudio.bean.RechargeItemBean
import com.drarivia.bdstudio.event.OnEventListener
import com.drarivia.bdstudio.presenter.CoursePresenter
import com.drarivia.bdstudio.presenter.CourseView
import com.drarivia.bdstudio.presenter.OrderPresenter
import com.drarivia.bdstudio.presenter.OrderView
import com.drarivia.bdstudio.ui.dialog.RechargeDialog
import com.drarivia.bdstudio.util.ToastUtil
import com.drarivia.bdstudio.util.getCoinNum
import com.blankj.rxbus.RxBus
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import kotlinx.android.synthetic.main.activity_study_center.*

class StudyCenterActivity : BaseActivity(), CourseView, OrderView {
    private var presenter: CoursePresenter? = null
    // Backs categoryAdapter, so it is cleared and refilled rather than reassigned.
    private var list: ArrayList<CourseCategoryBean> = ArrayList()
    private var categoryAdapter: CourseCategoryAdapter? = null
    private var orderPresenter: OrderPresenter? = null
    private var childList: ArrayList<CourseChildCategoryBean> = ArrayList()
    private var categoryChildAdapter: CourseChildCategoryAdapter? = null
    private var courseItemList: ArrayList<CourseDataBean> = ArrayList()
    private var courseItemAdapter: CourseItemAdapter? = null
    // Stays -1 until a category list with at least one entry has been loaded.
    private var curCategoryIndex: Int = -1
    private var curChildIndex: Int = -1


    override fun setView(): Int {
        return R.layout.activity_study_center
    }

    override fun init() {
        presenter = CoursePresenter(this)
        orderPresenter = OrderPresenter(this)

        presenter?.getCourseCategoryList(hashMapOf<String, Any>())
        // The adapters share the field lists by reference, which is why later clear and addAll
        // calls become visible after a notify call.
        categoryAdapter = CourseCategoryAdapter(list)
        categoryChildAdapter = CourseChildCategoryAdapter(childList)
        courseItemAdapter = CourseItemAdapter(courseItemList)

        // This is only the starting value; the RxBus subscription in initEvent updates it later.
        tv_coinBalance.text = getCoinNum()
        recyclerViewMenu1.layoutManager = LinearLayoutManager(GLOBAL_CONTEXT)
        recyclerViewMenu2.layoutManager =
            LinearLayoutManager(GLOBAL_CONTEXT, LinearLayoutManager.HORIZONTAL, false)
        recyclerViewCourse.layoutManager =
            LinearLayoutManager(GLOBAL_CONTEXT, LinearLayoutManager.HORIZONTAL, false)
        recyclerViewMenu1.adapter = categoryAdapter
        recyclerViewMenu2.adapter = categoryChildAdapter
        recyclerViewCourse.adapter = courseItemAdapter
        initEvent()
    }

    private fun initEvent() {
        iv_back.setOnClickListener {
            finish()
        }
        iv_star.setOnClickListener {
            // Both buttons open the same activity and differ only by the curIndex extra, 0 here
            // and 1 below.
            val intent = Intent(this, StarAndHistoryActivity::class.java)
            intent.putExtra("curIndex", 0)
            startActivity(intent)
        }
        iv_buyHistory.setOnClickListener {
            val intent = Intent(this, StarAndHistoryActivity::class.java)
            intent.putExtra("curIndex", 1)
            startActivity(intent)
        }
        cl_balance.setOnClickListener {
            recharge()
        }
        iv_buyCoin.setOnClickListener {
            recharge()
        }
        // Clicking the category that is already selected does nothing. Otherwise the isSelected
        // flag moves and only the two affected rows are redrawn. For example, moving from category
        // 0 to category 2, whose course_type has three entries, selects child 0 and queries
        // courses for category 2, child 0.
        categoryAdapter?.setOnItemClickListener { _, _, position ->
            if (position != curCategoryIndex) {
                list[curCategoryIndex].isSelected = false
                categoryAdapter?.notifyItemChanged(curCategoryIndex)
                list[position].isSelected = true
                categoryAdapter?.notifyItemChanged(position)
                curCategoryIndex = position

                // childList holds the same bean references as the previous category's course_type,
                // so the flag must be cleared first; otherwise that child would still show as
                // selected when the user returns to that category.
                if (curChildIndex != -1) {
                    childList[curChildIndex].isSelected = false
                }
                childList.clear()
                // no child category is selected until the new list has one
                curChildIndex = -1
                childList.addAll(list[position].course_type)
                if (childList.size > 0) {
                    childList[0].isSelected = true
                    curChildIndex = 0
                    queryCourseList()
                } else {
                    // Nothing to query, so the previous category's courses are taken off.
                    courseItemList.clear()
                    courseItemAdapter?.notifyDataSetChanged()
                }
                // Runs in both branches, so the child row always shows the new category's
                // children, even when there are none.
                categoryChildAdapter?.notifyDataSetChanged()
            }
        }
        // Uses the same flag-swap pattern as category clicks, and each new child selection
        // requests courses for the current category paired with that child.
        categoryChildAdapter?.setOnItemClickListener { _, _, position ->
            if (position != curChildIndex) {
                if (curChildIndex != -1) {
                    childList[curChildIndex].isSelected = false
                }
                categoryChildAdapter?.notifyItemChanged(curChildIndex)
                childList[position].isSelected = true
                categoryChildAdapter?.notifyItemChanged(position)
                curChildIndex = position
                queryCourseList()
            }
        }
        courseItemAdapter?.setOnItemClickListener { _, _, position ->
            val intent = Intent(this, CourseDetailActivity::class.java)
            // The detail screen receives only the clicked course's id.
            intent.putExtra("id", courseItemList[position].id)
            startActivity(intent)
        }

        // The subscription is keyed to this activity, and the message text is written straight
        // into the balance label.
        RxBus.getDefault().subscribe(this, "getBalance", object : RxBus.Callback<String>() {
            override fun onEvent(msg: String) {
                tv_coinBalance.text = msg
            }
        })
    }

    private fun recharge() {
        // Only fetches the options; the dialog is opened later in onGetRechargeItemListSuccess.
        orderPresenter?.getRechargeItem(hashMapOf<String, Any>("type" to "1"), this)
    }

    // Precondition: curCategoryIndex and curChildIndex must both index valid entries in list and childList,
    // so callers only invoke this after setting both.
    private fun queryCourseList() {
        presenter?.getCourseList(hashMapOf(
            "smart_id" to list[curCategoryIndex].id.toString(),
            "smart_type" to childList[curChildIndex].id.toString()
        ), this)
    }

    // Replaces the whole category list and selects its first entry. If that category has no
    // children, no course request is sent.
    override fun onGetCourseCategoryListSuccess(listData: BaseListBean<CourseCategoryBean>?) {
        super.onGetCourseCategoryListSuccess(listData)
        list.clear()
        if (listData != null) {
            list.addAll(listData.data)
            childList.clear()
            if (list.size > 0) {
                curCategoryIndex = 0
                list[0].isSelected = true
                childList.addAll(list[0].course_type)
                if (childList.size > 0) {
                    curChildIndex = 0
                    childList[0].isSelected = true
                    queryCourseList()
                }
            }
            categoryChildAdapter?.notifyDataSetChanged()
        }
        // Runs even when listData is null, so the category row is shown empty because list was
        // already cleared.
        categoryAdapter?.notifyDataSetChanged()
    }

    override fun onGetCourseListSuccess(data: CourseItemBean?) {
        super.onGetCourseListSuccess(data)
        // A null result leaves the course row empty instead of keeping the old courses.
        courseItemList.clear()
        if (data != null) {
            courseItemList.addAll(data.data)
        }
        courseItemAdapter?.notifyDataSetChanged()
    }

    override fun onGetRechargeItemListSuccess(listData: ArrayList<RechargeItemBean>?) {
        super.onGetRechargeItemListSuccess(listData)
        // A null or empty option list shows a toast instead of the dialog. The dialog gets a
        // listener that overrides nothing.
        if (!listData.isNullOrEmpty()) {
            XPopup.Builder(this)
                .hasStatusBarShadow(false)
                .isDestroyOnDismiss(true)
                .autoOpenSoftInput(false)
                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .asCustom(RechargeDialog(this, listData, object : OnEventListener{}))
                .show()
        } else {
            ToastUtil.showToastOne("充值列表没有数据")
        }
    }

    override fun onGetRechargeItemListFailed() {
        super.onGetRechargeItemListFailed()
        // A failure only shows a toast and changes no state.
        ToastUtil.showToastOne("获取充值列表失败")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the "getBalance" subscription so its callback no longer writes to this activity's
        // views after it is destroyed.
        RxBus.getDefault().unregister(this)
    }


}
