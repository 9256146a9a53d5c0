/*
 * Shows a horizontally scrolling list of explore items for the point id passed in the launching
 * intent, and opens each tapped item's url in IReadWebActivity. init creates the presenter, fires
 * the request and wires the adapter to the same list the callback fills. The presenter then
 * reports back through onGetIExploreListSuccess, which appends the items and refreshes the
 * adapter.
 */
package com.drarivia.bdstudio.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.adapter.IExploreAdapter
import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.bean.IExploreBean
import com.drarivia.bdstudio.presenter.ProjectPresenter
import com.drarivia.bdstudio.presenter.ProjectView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.rubensousa.gravitysnaphelper.GravitySnapRecyclerView

class IExploreActivity : BaseActivity(), ProjectView {
	private var presenter: ProjectPresenter? = null
	private var pointId: String? = null
	private val list = arrayListOf<IExploreBean>()
	private var adapter: IExploreAdapter? = null

	override fun setView(): Int {
		return R.layout.activity_i_explore
	}

	override fun init() {
		presenter = ProjectPresenter(this)
		pointId = intent.extras?.getString("pointId")
		// If the intent has no pointId extra, the string template sends the text null as point_id.
		presenter?.getIExplore(hashMapOf(Pair("point_id", "${pointId}")))
		// The adapter wraps this same list instance, so items added to list later show up after
		// notifyDataSetChanged.
		adapter = IExploreAdapter(list)

		findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

		findViewById<GravitySnapRecyclerView>(R.id.iExploreRecyclerView).layoutManager = LinearLayoutManager(GLOBAL_CONTEXT, LinearLayoutManager.HORIZONTAL, false)
		findViewById<GravitySnapRecyclerView>(R.id.iExploreRecyclerView).adapter = adapter

		adapter?.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View, position: Int ->
			startActivity(Intent(this, IReadWebActivity::class.java).apply {
				// position indexes list directly, which matches the adapter's rows because both
				// share one list.
				putExtra("url", list[position].url)
			})
		}
	}

	override fun onGetIExploreListSuccess(listData: BaseListBean<IExploreBean>?) {
		super.onGetIExploreListSuccess(listData)
		// A null or empty response leaves the list untouched; addAll appends, so every successful
		// callback adds its items after the existing ones.
		if (listData != null && listData.data.isNotEmpty()) {
			list.addAll(listData.data)
			adapter?.notifyDataSetChanged()
		}
	}


}
