/*
 * Binds each StepBean to an item_step row with a shortened peak name, a current/total point
 * counter and a Glide-loaded icon, and registers iv_select for item-child clicks.
 */
package com.drarivia.bdstudio.adapter

import android.widget.ImageView
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.StepBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class StepAdapter(data: MutableList<StepBean>) :
    BaseQuickAdapter<StepBean, BaseViewHolder>(R.layout.item_step, data) {
    override fun convert(helper: BaseViewHolder?, item: StepBean?) {
        var tempName = item?.peak_name
        // Names longer than four characters keep their first four plus "..", so a six-character
        // name shows four characters and two dots; item and peak_name must be non-null here.
        if (item?.peak_name?.length!! > 4) {
            tempName = item.peak_name.substring(0, 4) + ".."
        }
        helper?.setText(R.id.tv_title, tempName)
            ?.addOnClickListener(R.id.iv_select)
            ?.setText(
                R.id.tv_curNum, if (item.point_num != null) {
                    item.point_num.toInt().toString()
                } else "0"
            )
            ?.setText(R.id.tv_maxNum, "/" + item.point_total)

        Glide.with(GLOBAL_CONTEXT).load(item.icon).into(helper!!.getView<ImageView>(R.id.imageView2))

    }
}
