/*
 * Shows the user's study history as a vertical list and opens a report page for a tapped point.
 * init sets the title and binds the adapter to the shared list. initDelay wires the back button,
 * creates the presenter and requests the history. The success callback refills the list in place.
 * A child click builds a report address from the user id and that item's point id.
 */
package com.drarivia.bdstudio.ui

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.adapter.StudyHistoryAdapter
import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.bean.StudyHistoryBean
import com.drarivia.bdstudio.event.ChildItemListener
import com.drarivia.bdstudio.presenter.UserPresenter
import com.drarivia.bdstudio.presenter.UserView
import com.drarivia.bdstudio.util.getUserId
import com.github.rubensousa.gravitysnaphelper.GravitySnapRecyclerView

class StudyHistoryActivity : BaseActivity(), UserView, ChildItemListener {
    private var userPresenter: UserPresenter? = null
    /**
     * The list is passed to the adapter once in init, and afterwards only cleared and refilled,
     * never reassigned.
     */
    private val list: MutableList<StudyHistoryBean> = arrayListOf()
    private var adapter: StudyHistoryAdapter? = null

    override fun init() {
        findViewById<TextView>(R.id.tv_title).text = "学习记录"
        findViewById<GravitySnapRecyclerView>(R.id.mGravitySnapRecyclerView).layoutManager = LinearLayoutManager(this)
        adapter = StudyHistoryAdapter(list, this)
        findViewById<GravitySnapRecyclerView>(R.id.mGravitySnapRecyclerView).adapter = adapter
    }

    override fun onGetStudyHistorySuccess(listData: BaseListBean<StudyHistoryBean>?) {
        super.onGetStudyHistorySuccess(listData)
        list.clear()
        // Null data or a total of zero leaves the list empty, so such a response clears the rows
        // already shown.
        if (listData != null && listData.total > 0) {
            list.addAll(listData.data)

        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * position picks the history item and childPosition picks the entry in that item's point list.
     */
    override fun onChildItemClickListener(position: Int, childPosition: Int) {
        //学习报告
        val intent = Intent(this, OnlyWebActivity::class.java)
        intent.putExtra("url", " http://wap.school.example/afterClassStudyReport?id=" + com.drarivia.bdstudio.util.getUserId() + "&pointId=" + list[position].point[childPosition].point_id)
        intent.putExtra("title", "学习报告")
        intent.putExtra("point_id", list[position].point[childPosition].point_id)
        intent.putExtra("webType", "1")
        startActivity(intent)
    }

    override fun setView(): Int {
        return R.layout.activity_study_history
    }

    override fun initDelay() {
        super.initDelay()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        userPresenter = UserPresenter(this)
        // The request is sent with an empty parameter map.
        val params: HashMap<String, Any> = hashMapOf()
        userPresenter?.getStudyHistory(params)
    }

}
