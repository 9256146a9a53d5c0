/*
 * Shows the appraisal list for the college whose id arrives in the launching intent's "id" extra.
 * init starts the CoursePresenter request and binds the RecyclerView to an adapter over the
 * activity's own list. When the presenter calls onGetAppraiseListSuccess, that same list is
 * refilled in place and the adapter is notified.
 */
package com.drarivia.bdstudio.ui

import androidx.recyclerview.widget.LinearLayoutManager
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.adapter.AppraiseListAdapter
import com.drarivia.bdstudio.bean.Appraise
import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.presenter.CoursePresenter
import com.drarivia.bdstudio.presenter.CourseView
import kotlinx.android.synthetic.main.activity_appraise_list.*

class AppraiseListActivity : BaseActivity(), CourseView {
    private var collegeId: String? = null
    private var presenter: CoursePresenter? = null
    // The adapter holds this exact instance, so it must be cleared and refilled, never reassigned.
    private var list = ArrayList<Appraise>()
    private var adapter: AppraiseListAdapter? = null
    override fun setView(): Int {
        return R.layout.activity_appraise_list
    }

    override fun init() {
        collegeId = intent?.extras?.getString("id")
        presenter = CoursePresenter(this)
        val map = HashMap<String, Any>()
        // With no "id" extra, toString() on the null gives the text "null", which is then sent as
        // college_id.
        map["college_id"] = collegeId.toString()
        presenter?.getAppraiseList(map)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        adapter = AppraiseListAdapter(list)
        mRecyclerView.adapter = adapter
        iv_back.setOnClickListener { finish() }
    }

    override fun onGetAppraiseListSuccess(listData: BaseListBean<Appraise>?) {
        super.onGetAppraiseListSuccess(listData)
        listData?.let {
            // A total of zero leaves the rows already shown unchanged rather than clearing them.
            if (it.total > 0) {
                list.clear()
                list.addAll(it.data)
                adapter?.notifyDataSetChanged()
            }
        }
    }
}
