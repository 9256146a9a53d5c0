package com.drarivia.bdstudio.ui

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.adapter.IVideoAdapter
import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.bean.VideoBean
import com.drarivia.bdstudio.presenter.ProjectPresenter
import com.drarivia.bdstudio.presenter.ProjectView
import com.drarivia.bdstudio.ui.CustomView.MyJzvd

/**
 * The videos of one point ("pointId"). Tapping one plays it full screen.
 */
class IVideoActivity : BaseActivity(), ProjectView {

    private var pointId: String? = null
    private var presenter: ProjectPresenter? = null
    private val list = arrayListOf<VideoBean>()
    private var adapter: IVideoAdapter? = null

    override fun setView(): Int {
        return R.layout.activity_i_video
    }

    override fun init() {
        pointId = intent.extras?.getString("pointId")
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        adapter = IVideoAdapter(list)
        val recyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(GLOBAL_CONTEXT, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
        adapter?.setOnItemClickListener { _, _, position ->
            MyJzvd.startFullscreenDirectly(this, MyJzvd::class.java, list[position].url, list[position].imovie_name, null)
        }
        presenter = ProjectPresenter(this)
        presenter?.getVideoList(hashMapOf<String, Any>("point_id" to pointId.toString()))
    }

    override fun onGetVideoListSuccess(listData: BaseListBean<VideoBean>?) {
        if (listData != null && listData.data.isNotEmpty()) {
            list.addAll(listData.data)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onBackPressed() {
        // Back first leaves the full-screen player.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }
}
