/*
 * Shows each HonorBean as its name above a cover image loaded by Glide into iv_headImg.
 */
package com.drarivia.bdstudio.adapter

import android.widget.ImageView
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.HonorBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class HonorAdapter(data : MutableList<HonorBean>) : BaseQuickAdapter<HonorBean,BaseViewHolder>(R.layout.item_honor,data){
    override fun convert(helper: BaseViewHolder?, item: HonorBean?) {
        helper?.setText(R.id.tv_name,item?.name)
        val headImg = helper?.getView<ImageView>(R.id.iv_headImg)
        // headImg is forced non-null, so the row layout must contain iv_headImg.
        Glide.with(GLOBAL_CONTEXT).load(item?.cover).into(headImg!!)
    }
}
