/*
 * Binds each StarListBean to one item_star_and_history row: course name, peak name, chapter count,
 * coin text, a status label whose text and background depend on is_buy, and a Glide-loaded cover.
 * Clicks on tv_delete and cl_content are only registered here, so the host's item-child click
 * listener decides what they do.
 */
package com.drarivia.bdstudio.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.StarListBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class StarListAdapter(data: MutableList<StarListBean>) :
    BaseQuickAdapter<StarListBean, BaseViewHolder>(R.layout.item_star_and_history, data) {


    override fun convert(helper: BaseViewHolder?, item: StarListBean?) {
        helper?.setText(R.id.tv_lesson_name, item?.course_name)
            ?.setText(R.id.tv_peak_name, item?.peak_name)
            ?.setText(R.id.tv_chapter_nums, "共" + item?.chapter_nums + "节")
            ?.setText(R.id.tv_coin_nums, item?.coin_nums)

        // The text colour is set to white before the branch, so both status states share it and a
        // recycled row keeps no earlier colour.
        val textView = helper?.getView<TextView>(R.id.tv_status)
        textView?.setTextColor(ContextCompat.getColor(GLOBAL_CONTEXT, R.color.white))
        if (item?.is_buy == 1) {
            //未购买
            textView?.text = GLOBAL_CONTEXT.getString(R.string.go_buy)
            textView?.setBackgroundResource(R.drawable.bg_btn_go_buy)
        } else {
            //已购买
            textView?.text = GLOBAL_CONTEXT.getString(R.string.purchased)
            textView?.setBackgroundResource(R.drawable.bg_btn_appraise_buy_gray)
        }

        helper?.addOnClickListener(R.id.tv_delete)

        helper?.addOnClickListener(R.id.cl_content)

        Glide.with(GLOBAL_CONTEXT).load(item?.url).into(helper!!.getView<ImageView>(R.id.iv_cover))


    }
}
