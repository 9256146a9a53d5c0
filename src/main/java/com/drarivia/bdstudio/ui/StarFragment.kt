/*
 * Shows the user's starred courses in a vertical list, loaded through CoursePresenter, which
 * reports back through the CourseView callbacks. onViewCreated builds the adapter over the list
 * field and asks for the data; onGetStarListBean fills the list, and onUpdateStarSuccess drops a
 * row after an unstar request. One map object serves both the first load request and every later
 * star update, so the keys a click writes stay in it.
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
import com.drarivia.bdstudio.adapter.StarListAdapter
import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.bean.StarListBean
import com.drarivia.bdstudio.presenter.CoursePresenter
import com.drarivia.bdstudio.presenter.CourseView

class StarFragment : Fragment(), CourseView {

    /**
     * The adapter is built over this same list, and click handlers read rows from it by position.
     */
    private val list: ArrayList<StarListBean> = ArrayList()
    private var presenter: CoursePresenter? = null
    private var adapter: StarListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.only_recycler_view, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = CoursePresenter(this)
        adapter = StarListAdapter(list)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(GLOBAL_CONTEXT)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter

        // Sent empty for the first load; the click handler below writes into this same instance
        // afterwards.
        val map = HashMap<String, Any>()
        presenter?.getStarList(map)

        adapter?.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.cl_content) {   //去往详情页
                val intent = Intent(activity, CourseDetailActivity::class.java)
                intent.putExtra("id", list[position].college_id)
                startActivity(intent)
            } else {                            //收藏或取消收藏
                // Each click overwrites these two keys, so the map carries only the latest
                // course's values.
                map["college_id"] = list[position].college_id
                map["is_collect"] = "1"
                presenter?.updateCourseStar(map, activity as Activity)
            }
        }
    }

    /**
     * The row is found by course id, not by the clicked position, so the right course is removed
     * even if rows moved after the click.
     */
    override fun onUpdateStarSuccess(collegeId: String) {
        super.onUpdateStarSuccess(collegeId)
        // Removes the row of the course this reply is for; a second reply for it finds it gone.
        list.indexOfFirst { it.college_id == collegeId }.takeIf { it != -1 }?.let { adapter?.remove(it) }
    }

    override fun onGetStarListBean(listData: BaseListBean<StarListBean>?) {
        super.onGetStarListBean(listData)
        // A null reply or a total of 0 skips the update, so rows already shown stay as they were.
        if (listData != null && listData.total > 0) {
            // Clearing first replaces the whole list, so a second load does not duplicate rows.
            list.clear()
            list.addAll(listData.data)
            adapter?.notifyDataSetChanged()
        }
    }
}
