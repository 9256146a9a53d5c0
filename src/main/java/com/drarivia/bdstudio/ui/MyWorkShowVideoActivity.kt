package com.drarivia.bdstudio.ui

import android.widget.ImageView
import cn.jzvd.Jzvd
import com.bumptech.glide.Glide
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.ui.CustomView.MyJzvd

/**
 * One of the user's video works: the "cover" image until the "workUrl" video is played.
 * WorksShowActivity also passes the work's "id" and "task_id".
 */
class MyWorkShowVideoActivity : BaseActivity() {

    override fun setView(): Int {
        return R.layout.activity_my_work_show_video
    }

    override fun init() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val player = findViewById<MyJzvd>(R.id.jzvd)
        player.setUp(intent.extras?.getString("workUrl"), "")
        Glide.with(this).load(intent.extras?.getString("cover")).into(player.posterImageView)
    }

    override fun onBackPressed() {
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
