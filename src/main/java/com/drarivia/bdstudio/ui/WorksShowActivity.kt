/*
 * Shows two three-column grids of works for one point id, everyone's works and the user's own
 * works, and two title images switch between them. init builds the layouts and adapters over two
 * lists that stay the same instances for the life of the screen. initDelay then asks the presenter
 * for both lists, and the success callbacks refill those lists in place. Tapping a shared work
 * opens an image viewer or a fullscreen player, while tapping an own work opens a detail screen.
 * An RxBus event can later update an own work's cover and URL.
 */
package com.drarivia.bdstudio.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager

import cn.jzvd.Jzvd

import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.adapter.MyWorksShowAdapter
import com.drarivia.bdstudio.adapter.WorksShowAdapter
import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.bean.BusVarargBean
import com.drarivia.bdstudio.bean.WorksShowBean
import com.drarivia.bdstudio.presenter.ProjectPresenter
import com.drarivia.bdstudio.presenter.ProjectView
import com.drarivia.bdstudio.ui.CustomView.MyJzvd
import com.blankj.rxbus.RxBus
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.XPopupImageLoader

import kotlinx.android.synthetic.main.activity_works_show.*

import java.io.File

class WorksShowActivity : BaseActivity(), ProjectView {
    private var presenter: ProjectPresenter? = null
    /**
     * Holds 0 while the shared grid is visible and 1 while the own-works grid is visible; each tab
     * handler acts only when switching away from the other value.
     */
    private var curIndex = 0
    /**
     * The adapters keep references to these two lists, so updates must clear and refill them
     * rather than assign new lists.
     */
    private val worksList: ArrayList<WorksShowBean> = arrayListOf()
    private val myWorksList: ArrayList<WorksShowBean> = arrayListOf()
    private var pointId: String = ""
    private var worksAdapter: WorksShowAdapter? = null
    private var myWorksShowAdapter: MyWorksShowAdapter? = null
    override fun onBackPressed() {
        // If the player handles the press, such as leaving fullscreen, the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun init() {
        // A missing extra becomes the text "null" through Kotlin's nullable toString, and that
        // text is what gets sent as point_id.
        pointId = intent.getStringExtra("pointId").toString()
        presenter = ProjectPresenter(this)
        worksShowRecyclerView.layoutManager = GridLayoutManager(GLOBAL_CONTEXT, 3)
        myWorksRecyclerView.layoutManager = GridLayoutManager(GLOBAL_CONTEXT, 3)
        worksAdapter = WorksShowAdapter(worksList)
        myWorksShowAdapter = MyWorksShowAdapter(myWorksList)
        worksShowRecyclerView.adapter = worksAdapter
        myWorksRecyclerView.adapter = myWorksShowAdapter
    }

    override fun initDelay() {
        super.initDelay()
        iv_Back.setOnClickListener { finish() }
        val map: HashMap<String, Any> = HashMap()
        map["point_id"] = pointId
        // Both requests share the one map, so each carries the same point_id.
        presenter?.getWorksShowList(map)
        presenter?.getMyWorksList(map)
        worksAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tv_like) {
                // Only a work not yet liked sends a request. The local copy is updated at once,
                // without waiting for a reply, so praises 4 becomes 5 and a second tap on the same
                // item does nothing.
                if (worksList[position].is_praise != 1) {
                    val map: HashMap<String, Any> = HashMap()
                    map["item_id"] = worksList[position].id.toString()
                    presenter?.setWorkLike(map)
                    worksList[position].is_praise = 1
                    worksList[position].praises += 1
                    adapter.notifyItemChanged(position)
                }
            }
        }
        worksAdapter?.setOnItemClickListener { adapter, view, position ->
            if (worksList[position].work_type == "1") {
                // The tapped cell's photoView is passed to the viewer as its source view, with the
                // single work_url, a transparent background and the Glide loader below.
                XPopup.Builder(this@WorksShowActivity)
                    .asImageViewer(
                        view.findViewById(R.id.photoView),
                        worksList[position].work_url,
                        false,
                        -1,
                        -1,
                        -1,
                        false,
                        R.color.bg_transparent2,
                        ImageLoader()
                    )
                    .show()
            } else {
                // Plays in a fullscreen MyJzvd, titled with the author's nickname plus a fixed
                // suffix.
                MyJzvd.startFullscreenDirectly(
                    this@WorksShowActivity,
                    MyJzvd::class.java,
                    worksList[position].work_url,
                    worksList[position].nickname + "-作品",
                    null
                )
            }
        }
        myWorksShowAdapter?.setOnItemClickListener { _, _, position ->
            if (myWorksList[position].work_type == "1") {
                // For the image type, the voice url and qtime are passed as extras along with the
                // fields the video branch also sends.
                val intent = Intent(this@WorksShowActivity, MyWorkShowPhotoActivity::class.java)
                intent.putExtra("cover", myWorksList[position].cover)
                intent.putExtra("id", myWorksList[position].id)
                intent.putExtra("voice", myWorksList[position].url)
                intent.putExtra("qTime", myWorksList[position].qtime)
                intent.putExtra("task_id", myWorksList[position].task_id)
                intent.putExtra("workUrl", myWorksList[position].work_url)
                startActivity(intent)
            } else {
                val intent = Intent(this@WorksShowActivity, MyWorkShowVideoActivity::class.java)
                intent.putExtra("cover", myWorksList[position].cover)
                intent.putExtra("id", myWorksList[position].id)
                intent.putExtra("task_id", myWorksList[position].task_id)
                intent.putExtra("workUrl", myWorksList[position].work_url)
                startActivity(intent)
            }
        }
        // Swaps both title images and the grid visibility back to the shared works tab.
        iv_works.setOnClickListener {
            if (curIndex == 1) {
                iv_works.setImageResource(R.mipmap.title_shows_selected)
                iv_myWorks.setImageResource(R.mipmap.title_myshow_unselected)
                myWorksRecyclerView.visibility = View.GONE
                worksShowRecyclerView.visibility = View.VISIBLE
                curIndex = 0
            }
        }
        iv_myWorks.setOnClickListener {
            if (curIndex == 0) {
                iv_works.setImageResource(R.mipmap.title_works_unselect)
                iv_myWorks.setImageResource(R.mipmap.title_myworks_select)
                worksShowRecyclerView.visibility = View.GONE
                myWorksRecyclerView.visibility = View.VISIBLE
                curIndex = 1
            }
        }
        // Subscribes under this class's simple name. args[0] is matched against each own work's
        // id, args[1] replaces the cover, and args[2] replaces work_url only when work_type is
        // "2". Every matching entry is refreshed, not just the first.
        RxBus.getDefault().subscribe(this, javaClass.simpleName, object : RxBus.Callback<BusVarargBean>() {
            override fun onEvent(vararg: BusVarargBean?) {
                for (i in 0 until myWorksList.size) {
                    if (myWorksList[i].id == vararg?.args!![0]) {
                        myWorksList[i].cover = vararg?.args[1]
                        if (myWorksList[i].work_type == "2")
                            myWorksList[i].work_url = vararg?.args[2]
                        myWorksShowAdapter?.notifyItemChanged(i)
                    }
                }
            }
        })
    }

    override fun setView(): Int {
        return R.layout.activity_works_show
    }

    override fun onGetWorksShowListSuccess(listData: BaseListBean<WorksShowBean>?) {
        super.onGetWorksShowListSuccess(listData)
        // A null result or a total of 0 leaves the grid showing whatever it held before.
        if (listData != null && listData.total > 0) {
            worksList.clear()
            worksList.addAll(listData.data)
            worksAdapter?.notifyDataSetChanged()
        }
    }

    override fun onGetMyWorksListSuccess(listData: BaseListBean<WorksShowBean>?) {
        super.onGetMyWorksListSuccess(listData)
        // Follows the same rule as the shared list: the own-works list is replaced only when the
        // server reports at least one item.
        if (listData != null && listData.total > 0) {
            myWorksList.clear()
            myWorksList.addAll(listData.data)
            myWorksShowAdapter?.notifyDataSetChanged()
        }
    }


    /**
     * Loads images for the XPopup viewer through Glide. loadImage requests the original size, and
     * getImageFile blocks until the download finishes, returning null after printing the stack
     * trace if it fails.
     */
    class ImageLoader : XPopupImageLoader {
        override fun loadImage(position: Int, url: Any, imageView: ImageView) {
            Glide.with(imageView).load(url)
                .apply(RequestOptions().override(Target.SIZE_ORIGINAL)).into(imageView)
        }

        override fun getImageFile(context: Context, uri: Any): File? {
            var file: File? = null
            try {
                file = Glide.with(context).downloadOnly().load(uri).submit().get()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return file
        }
    }

    override fun onResume() {
        super.onResume()
        // These are static fields shared by every Jzvd player, so they are set again on each
        // resume, making both fullscreen and normal modes landscape.
        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    override fun onPause() {
        super.onPause()
        // Stops any playing video when the screen leaves the foreground.
        Jzvd.releaseAllVideos()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the subscription made in initDelay, so events stop reaching this destroyed
        // activity.
        RxBus.getDefault().unregister(this)
    }

}
