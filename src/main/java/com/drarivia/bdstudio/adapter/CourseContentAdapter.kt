/*
 * Shows a list of image strings, one per item_only_image row, each loaded by Glide into
 * iv_courseImg.
 */
package com.drarivia.bdstudio.adapter

import android.widget.ImageView
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CourseContentAdapter(data: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_only_image, data) {
    override fun convert(helper: BaseViewHolder?, item: String?) {
        // Glide ties the request to the view, so when a row is recycled its earlier image request
        // is replaced by this one.
        Glide.with(GLOBAL_CONTEXT).load(item).into(helper!!.getView<ImageView>(R.id.iv_courseImg))
    }
}
