/*
 * Lists the user's purchased-course history in a RecyclerView and lets each row be deleted or
 * opened. onViewCreated creates the CoursePresenter, requests the history, and binds the adapter
 * to the fragment's list. The presenter answers through CourseView callbacks that refill or trim
 * that list. An RxBus "refreshAppraise" event carrying a course id sets is_buy to 3 on the
 * matching rows. A click on a row's tv_delete child asks the presenter to delete that course. Any
 * other child click opens CourseDetailActivity with the course id as the "id" extra.
 */
package com.drarivia.bdstudio.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.adapter.BuyCourseHistoryAdapter
import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.bean.BuyCourseHistoryBean
import com.drarivia.bdstudio.presenter.CoursePresenter
import com.drarivia.bdstudio.presenter.CourseView
import com.blankj.rxbus.RxBus

class HistoryFragment : Fragment(), CourseView {

    /**
     * Given to the adapter in onViewCreated. The callbacks change this list in place and then
     * notify the adapter of the rows they touched.
     */
    private var list = ArrayList<BuyCourseHistoryBean>()

    private var adapter: BuyCourseHistoryAdapter? = null
    private var presenter: CoursePresenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(
            R.layout.only_recycler_view,
            null
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = CoursePresenter(this)
        // Sent with an empty map. The reply is applied in onGetBuyCourseHistoryListBean.
        presenter?.getBuyCourseHistory(HashMap())
        adapter = BuyCourseHistoryAdapter(list)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            LinearLayoutManager(GLOBAL_CONTEXT)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter
        // RxBus is keyed by this fragment and unregistered when the view is destroyed, so each new
        // view subscribes once.
        RxBus.getDefault().subscribe(this, "refreshAppraise", object:RxBus.Callback<String>(){
            override fun onEvent(id: String) {
                // Scans every row instead of stopping at the first match, so each row with the
                // event's college_id gets is_buy 3 and is redrawn. An id that matches no row
                // changes nothing.
                for (i in list.indices) {
                    if (id == list[i].college_id) {
                        list[i].is_buy = 3
                        adapter?.notifyItemChanged(i)
                    }
                }
            }
        })
        adapter?.setOnItemChildClickListener { _, childView, position ->
            if (childView.id == R.id.tv_delete) {
                val map = HashMap<String, Any>()
                // Only the course id is sent. The row stays on screen until
                // onDeleteBuyCourseHistorySuccess reports that id back.
                map["college_id"] = list[position].college_id
                presenter?.deleteBuyCourseHistory(map, activity as Activity)
            } else {
                val intent = Intent(activity, CourseDetailActivity::class.java)
                intent.putExtra("id", list[position].college_id)
                startActivity(intent)
            }
        }
    }

    override fun onDeleteBuyCourseHistorySuccess(collegeId: String) {
        super.onDeleteBuyCourseHistorySuccess(collegeId)
        // Removes the row of the course this reply is for; a second reply for it finds it gone.
        list.indexOfFirst { it.college_id == collegeId }.takeIf { it != -1 }?.let { adapter?.remove(it) }
    }

    override fun onGetBuyCourseHistoryListBean(listData: BaseListBean<BuyCourseHistoryBean>?) {
        super.onGetBuyCourseHistoryListBean(listData)
        // A null reply or a total of 0 skips the update and leaves the rows already shown.
        // Otherwise the rows are replaced in full: for example, 3 shown rows and a reply holding 5
        // items leave 5 rows.
        if (listData != null && listData.total > 0) {
            list.clear()
            list.addAll(listData.data)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RxBus.getDefault().unregister(this)
    }
}
