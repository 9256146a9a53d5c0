/*
 * Binds each HonorItemBean to an item_honor_child cell: Glide loads url into iv_honorMedal, and
 * glory_name fills tv_medalName.
 */
package com.drarivia.bdstudio.adapter

import android.widget.ImageView
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.HonorItemBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class HonorItemAdapter(data: MutableList<HonorItemBean>) : BaseQuickAdapter<HonorItemBean, BaseViewHolder>(R.layout.item_honor_child, data) {
    override fun convert(helper: BaseViewHolder?, item: HonorItemBean?) {
        // helper is forced non-null here, which lets the next line call setText without safe
        // calls.
        Glide.with(GLOBAL_CONTEXT).load(item?.url).into(helper!!.getView<ImageView>(R.id.iv_honorMedal))
        helper.setText(R.id.tv_medalName,item?.glory_name)
    }

}
