/*
 * Binds each BuyCourseHistoryBean to an item_star_and_history row with course texts, a status
 * button, clickable delete and content areas, and a head image loaded by Glide. The status text is
 * set to white before the branch, so both states share that colour and only the label and
 * background differ.
 */
package com.drarivia.bdstudio.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.BuyCourseHistoryBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class BuyCourseHistoryAdapter(data: MutableList<BuyCourseHistoryBean>) : BaseQuickAdapter<BuyCourseHistoryBean, BaseViewHolder>(R.layout.item_star_and_history, data) {
    override fun convert(helper: BaseViewHolder?, item: BuyCourseHistoryBean?) {
        helper?.setText(R.id.tv_courseName, item?.course_name)
            ?.setText(R.id.tv_canyonName, item?.peak_name)
            ?.setText(R.id.tv_chapterCount, "共${item?.chapter_nums}节")
            ?.setText(R.id.tv_coinCount, item?.coin_nums)
        val tvAppraise = helper?.getView<TextView>(R.id.tv_status)
        tvAppraise?.setTextColor(ContextCompat.getColor(GLOBAL_CONTEXT,R.color.white))
        // Only is_buy equal to 2 gets the go_appraise label with the buy background; any other
        // value, or a null item, gets the appraised label in gray.
        if(item?.is_buy == 2){  //去评价
            tvAppraise?.text = GLOBAL_CONTEXT.getString(R.string.go_appraise)
            tvAppraise?.setBackgroundResource(R.drawable.bg_btn_go_buy)
        }else{  //已评价
            tvAppraise?.text = GLOBAL_CONTEXT.getString(R.string.appraised)
            tvAppraise?.setBackgroundResource(R.drawable.bg_btn_appraise_buy_gray)
        }
        // tv_delete and cl_content are registered as child clicks for the screen to handle.
        helper?.addOnClickListener(R.id.tv_delete)
            ?.addOnClickListener(R.id.cl_content)
        Glide.with(GLOBAL_CONTEXT).load(item?.url).into(helper!!.getView<ImageView>(R.id.iv_headImg))
    }

}
