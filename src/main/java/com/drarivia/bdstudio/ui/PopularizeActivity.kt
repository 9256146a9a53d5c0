/*
 * Shows a horizontally scrolling list of activities fetched through PopularizePresenter, and opens
 * PopularizeDetailActivity when an item's click view is tapped. The adapter wraps the same list
 * instance that onGetPopularizeListSuccess refills, so the callback changes that list in place and
 * then notifies the adapter instead of building a new one. A tap passes the item's id as the
 * "activity_id" extra, which is the key the detail screen reads.
 */
package com.drarivia.bdstudio.ui

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.adapter.PopularizeAdapter
import com.drarivia.bdstudio.bean.ActivityItemBean
import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.presenter.PopularizePresenter
import com.drarivia.bdstudio.presenter.PopularizeView
import com.drarivia.bdstudio.util.ToastUtil
import com.github.rubensousa.gravitysnaphelper.GravitySnapRecyclerView

class PopularizeActivity : BaseActivity(), PopularizeView {

    /**
     * Shared with PopularizeAdapter by reference, so it has to be changed in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    private var list = ArrayList<ActivityItemBean>()
    private var adapter: PopularizeAdapter? = null
    private var presenter: PopularizePresenter? = null

    override fun setView() = R.layout.activity_popularize

    override fun init() {
        findViewById<TextView>(R.id.tv_title).text = "活动中心"
        findViewById<GravitySnapRecyclerView>(R.id.mGravitySnapRecyclerView).apply {
            layoutManager = LinearLayoutManager(GLOBAL_CONTEXT, LinearLayoutManager.HORIZONTAL, false)
            // The activity's own field is set through also, because inside apply the bare name
            // adapter means the RecyclerView's property.
            adapter = PopularizeAdapter(list).also { this@PopularizeActivity.adapter = it }
        }
    }

    override fun initDelay() {
        super.initDelay()
        presenter = PopularizePresenter(this)
        presenter?.getPopularizeList(HashMap<String, Any>())
        findViewById<ImageView>(R.id.iv_bgBack).setOnClickListener { finish() }

        // position indexes list directly, which matches what the adapter shows only as long as
        // every change to list is followed by notifyDataSetChanged.
        adapter?.setOnItemChildClickListener { _, view, position ->
            if (view?.id == R.id.iv_clickView) {
                startActivity(Intent(this, PopularizeDetailActivity::class.java).apply {
                    putExtra("activity_id", list[position].id)
                })
            }
        }
    }

    override fun onGetPopularizeListSuccess(listData: BaseListBean<ActivityItemBean>?) {
        super.onGetPopularizeListSuccess(listData)
        list.clear()
        // A null result or a total of zero leaves the list empty, because it was cleared first,
        // and shows a toast instead.
        if (listData != null && listData.total > 0){
            list.addAll(listData.data)
        }else{
            ToastUtil.showToastOne("当前暂无活动")
        }
        adapter?.notifyDataSetChanged()
    }


}
