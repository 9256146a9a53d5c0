/*
 * Shows a horizontal list of reading items for the point whose id arrives in the launching intent,
 * and opens a web page for a tapped item. The presenter fetches the list and reports back through
 * onGetIReadListSuccess, which fills the list that was given to the adapter.
 */
package com.drarivia.bdstudio.ui

import android.content.Intent
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.adapter.IReaderAdapter
import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.bean.IReadBean
import com.drarivia.bdstudio.presenter.ProjectPresenter
import com.drarivia.bdstudio.presenter.ProjectView
import com.github.rubensousa.gravitysnaphelper.GravitySnapRecyclerView

class IReaderActivity : BaseActivity(), ProjectView {

    private var pointId: String? = null
    private var presenter: ProjectPresenter? = null
    /**
     * Given to the adapter at construction and filled only by the success callback.
     */
    private val list = arrayListOf<IReadBean>()
    private var adapter: IReaderAdapter? = null

    override fun setView(): Int {
        return R.layout.activity_i_reader
    }

    override fun init() {
        presenter = ProjectPresenter(this)
        pointId = intent.extras?.getString("pointId")
        // A missing pointId extra is sent as the text "null".
        presenter?.getIReadList(hashMapOf("point_id" to pointId.toString()))

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        adapter = IReaderAdapter(list)
        val iReadRecyclerView = findViewById<GravitySnapRecyclerView>(R.id.iReadRecyclerView)
        iReadRecyclerView.layoutManager = LinearLayoutManager(GLOBAL_CONTEXT, LinearLayoutManager.HORIZONTAL, false)
        iReadRecyclerView.adapter = adapter

        adapter?.setOnItemClickListener { baseQuickAdapter, view, i ->
            val intent = Intent(this, IReadWebActivity::class.java)
            // Position i indexes the same list the adapter was built from.
            intent.putExtra("url", list[i].url)
            intent.putExtra("id", list[i].id.toString())
            intent.putExtra("pointId", pointId)
            startActivity(intent)
        }
    }

    override fun onGetIReadListSuccess(listData: BaseListBean<IReadBean>?) {
        if (listData != null) {
            // Null or empty results leave the list unchanged, and each new result is appended to
            // what is already there rather than replacing it.
            if (!listData.data.isEmpty()) {
                list.addAll(listData.data)
                adapter?.notifyDataSetChanged()
            }
        }
    }
}
