/*
 * Shows a user's growth screen with two tabs: a radar chart of five quality scores with level and
 * title text, and an honor wall of series and items. init builds the adapters around two mutable
 * lists, which the presenter callbacks later clear and refill in place, so a notify call is all
 * each refill needs. initDelay then requests the tree info, the series list and the unfiltered
 * item list. It also wires the tab, series, back and share clicks, and may jump straight to the
 * honor tab. One loading popup is reused across requests and is dismissed by the item list
 * callbacks and on destroy.
 */
package com.drarivia.bdstudio.ui

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.adapter.HonorItemAdapter
import com.drarivia.bdstudio.adapter.HonorSeriesAdapter
import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.bean.HonorItemBean
import com.drarivia.bdstudio.bean.HonorSeriesBean
import com.drarivia.bdstudio.bean.ThinkingTreeBean
import com.drarivia.bdstudio.presenter.UserPresenter
import com.drarivia.bdstudio.presenter.UserView
import com.drarivia.bdstudio.util.getNickName
import com.drarivia.bdstudio.util.getUserId
import com.drarivia.bdstudio.util.ShareUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import kotlinx.android.synthetic.main.activity_thinking_tree.*
import java.math.BigDecimal

class ThinkingTreeActivity :BaseActivity(),UserView{
    private var shareUtil: ShareUtil? = null

    private var presenter: UserPresenter?=null
    private var loadingPopup:LoadingPopupView?=null

    /**
     * 0 means the tree tab is showing and 1 the honor tab; each tab listener only acts when the
     * other value is current, so repeated taps on the active tab do nothing.
     */
    private var curFragment = 0
    /**
     * Index into seriesList of the selected series; it starts at 0 to match the all-series entry
     * that the series callback inserts already marked selected.
     */
    private var curSeries = 0

    private var showHonor = false

    private var seriesList= arrayListOf<HonorSeriesBean>()
    private var itemList= arrayListOf<HonorItemBean>()
    private var seriesAdapter : HonorSeriesAdapter?=null
    private var honorItemAdapter:HonorItemAdapter?=null

    override fun init() {
       showHonor = intent.getBooleanExtra("showHonor",false)
        polygonView.setEdgeNumber(3)
        polygonView.lineColor = Color.argb(0xFF, 0x3a, 0x72,0x68)
        polygonView.innerColor = Color.argb(0xFF, 0xa2, 0xde, 0xc2)
        recyclerviewSeries.layoutManager = LinearLayoutManager(GLOBAL_CONTEXT)
        // Honor items are laid out six per row.
        recyclerViewItem.layoutManager = GridLayoutManager(GLOBAL_CONTEXT,6)

        // The adapters hold these same list instances, so the callbacks must clear and refill the
        // lists rather than assign new ones, or the adapters would keep showing stale data.
        seriesAdapter = HonorSeriesAdapter(seriesList)
        honorItemAdapter = HonorItemAdapter(itemList)
        recyclerviewSeries.adapter = seriesAdapter
        recyclerViewItem.adapter = honorItemAdapter
    }

    override fun initDelay() {
        // Only the honor item list callbacks dismiss this popup.
        showLoadingWindow()
        shareUtil = ShareUtil()
        presenter = UserPresenter(this)
        var map= hashMapOf<String,Any>()
        presenter?.getThinkingTreeInfo(map)

        getHonorSeriesList()
        // An empty series id requests items across all series, which is the same id the inserted
        // first series entry carries.
        getHonorItemList("")


        iv_tree.setOnClickListener {
            if(curFragment==1) {
                iv_tree.setImageResource(R.mipmap.title_tree_selected)
                iv_honor.setImageResource(R.mipmap.title_honor_unselected)
                groupTree.visibility = View.VISIBLE
                group_honor.visibility = View.GONE
                iv_share.visibility =View.VISIBLE
                curFragment = 0
            }
        }
        iv_honor.setOnClickListener {
            if(curFragment==0) {
                iv_tree.setImageResource(R.mipmap.title_tree_unselected)
                iv_honor.setImageResource(R.mipmap.title_honor_selected)
                groupTree.visibility = View.GONE
                group_honor.visibility = View.VISIBLE
                iv_share.visibility =View.GONE
                curFragment = 1
            }
        }

        // Clicking the already selected row is ignored. Both the old and new rows are refreshed
        // before curSeries is overwritten, because the old index is still needed to redraw the
        // deselected row.
        seriesAdapter?.setOnItemClickListener { adapter, view, position ->
            if(position!=curSeries){
                seriesList[curSeries].isSelected = false
                seriesList[position].isSelected = true
                showLoadingWindow()
                // For the first, all-series entry the id is an empty string, so the non-null
                // assertion passes and the unfiltered list is requested again.
                getHonorItemList(seriesList[position].id!!)
                seriesAdapter?.notifyItemChanged(curSeries)
                seriesAdapter?.notifyItemChanged(position)
                curSeries = position
            }
        }
        iv_Back.setOnClickListener { finish() }
        // This runs after the honor listener above is attached; performing the click any earlier
        // would not switch tabs.
        if(showHonor){
            iv_honor.performClick()
        }

        iv_share.setOnClickListener {
            // The shared link embeds the current user id, and the title uses the user's nickname.
            shareUtil?.showShareDialog(this, " http://wap.learning-site.example/thinKingTree?id=${com.drarivia.bdstudio.util.getUserId()}",
                "乐学课堂", "${getNickName()}的思维树")
        }
    }

    override fun setView()= R.layout.activity_thinking_tree

    override fun onGetThinkingTreeInfoSuccess(data: ThinkingTreeBean?) {
        super.onGetThinkingTreeInfoSuccess(data)
        if(data!=null){
            tv_ding.text = "定${data.ding}"
            tv_xian.text="先${data.xian}"
            tv_zheng.text="正${data.zheng}"
            tv_qi.text="奇${data.qi}"
            tv_treeTitle.text = data.glory
            tv_level.text = "成长等级Lv"+data.level

            // max_num scales the radar, so each value is reward_num divided by max_num, rounded
            // half up to two decimals; for example, 37 of 50 gives 0.74 and 1 of 3 gives 0.33.
            var maxnum = data.max_num
            var arrlist = arrayListOf<Float>()
            // Radar values are taken in the order 0, 4, 3, 2, 1 to match the label positions
           if(maxnum>0&&data!!.quality!=null&&data!!.quality!!.size==5){
               arrlist.add(BigDecimal(data.quality!![0].reward_num!!)
                   .divide(BigDecimal(maxnum), 2, BigDecimal.ROUND_HALF_UP)
                   .toFloat())
               arrlist.add(BigDecimal(data.quality!![4].reward_num!!)
                   .divide(BigDecimal(maxnum), 2, BigDecimal.ROUND_HALF_UP)
                   .toFloat())
               arrlist.add(BigDecimal(data.quality!![3].reward_num!!)
                   .divide(BigDecimal(maxnum), 2, BigDecimal.ROUND_HALF_UP)
                   .toFloat())
               arrlist.add(BigDecimal(data.quality!![2].reward_num!!)
                   .divide(BigDecimal(maxnum), 2, BigDecimal.ROUND_HALF_UP)
                   .toFloat())
               arrlist.add(BigDecimal(data.quality!![1].reward_num!!)
                   .divide(BigDecimal(maxnum), 2, BigDecimal.ROUND_HALF_UP)
                   .toFloat())
               polygonView.setPolygonValues(arrlist)
           }else{
               for (i in 1..5){
                   arrlist.add(0f)
               }
               polygonView.setPolygonValues(arrlist)
           }

            // The labels follow the same 0, 4, 3, 2, 1 mapping so each name and number sits beside
            // its radar point; they are filled whenever five entries exist, even when max_num is 0
            // and the chart is flat.
            if(data!!.quality!=null&&data!!.quality!!.size==5){
                label0.setLabelName(data!!.quality!![0].reward_name)
                label0.setLabelValue(data!!.quality!![0].reward_num)
                label1.setLabelName(data!!.quality!![4].reward_name)
                label1.setLabelValue(data!!.quality!![4].reward_num)
                label2.setLabelName(data!!.quality!![3].reward_name)
                label2.setLabelValue(data!!.quality!![3].reward_num)
                label3.setLabelName(data!!.quality!![2].reward_name)
                label3.setLabelValue(data!!.quality!![2].reward_num)
                label4.setLabelName(data!!.quality!![1].reward_name)
                label4.setLabelValue(data!!.quality!![1].reward_num)
            }

        }
    }

    private fun getHonorSeriesList(){
        var map= hashMapOf<String,Any>()
        presenter?.getHonorSeriesList(map)
    }

    override fun onGetHonorSeriesListSuccess(listData: BaseListBean<HonorSeriesBean>?) {
        super.onGetHonorSeriesListSuccess(listData)
        seriesList.clear()
        // The first row is always an inserted all-series entry with an empty id and its selected
        // flag set. Server entries are appended only when total is positive.
        seriesList.add(HonorSeriesBean("","全部荣耀",true))
        if(listData!=null&&listData!!.total>0){
            seriesList.addAll(listData!!.data!!)
        }
        seriesAdapter?.notifyDataSetChanged()
    }

    private fun getHonorItemList(series_id:String){
        var map= hashMapOf<String,Any>()
        map.put("series_id",series_id)
        presenter?.getHonorItemList(map)
    }

    override fun onGetHonorItemListSuccess(listData: BaseListBean<HonorItemBean>?) {
        super.onGetHonorItemListSuccess(listData)
        // The popup is dismissed whether or not the returned list has any items.
        removeLoadingWindow()
        itemList.clear()
        if(listData!=null&&listData!!.total>0){
            itemList.addAll(listData!!.data!!)
        }
        honorItemAdapter?.notifyDataSetChanged()

    }

    /**
     * A failure only hides the popup, and the previously shown items stay in the grid.
     */
    override fun onGetHonorItemListFailed() {
        super.onGetHonorItemListFailed()
        removeLoadingWindow()
    }

    /**
     * The popup is built on the first call, and later calls show that same instance again.
     */
    private fun showLoadingWindow() {
        if (loadingPopup == null) {
            loadingPopup = XPopup.Builder(this).asLoading("正在加载中").show() as LoadingPopupView
        } else {
            loadingPopup?.show()
        }
    }

    private fun removeLoadingWindow() {
        if (loadingPopup != null) {
            loadingPopup?.dismiss()
        }
    }

    /**
     * Dismisses a popup that is still showing if the screen closes before the item request
     * returns.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeLoadingWindow()
    }

}
