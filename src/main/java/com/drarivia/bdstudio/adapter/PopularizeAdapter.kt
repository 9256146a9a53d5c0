/*
 * Shows each ActivityItemBean as an item_activity poster, loading its url into iv_poster through
 * Glide with GLOBAL_CONTEXT.
 */
package com.drarivia.bdstudio.adapter

import android.widget.ImageView
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.ActivityItemBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class PopularizeAdapter(data: List<ActivityItemBean>) :
    BaseQuickAdapter<ActivityItemBean,BaseViewHolder>(R.layout.item_activity, data) {

    override fun convert(helper: BaseViewHolder?,item: ActivityItemBean?) {
        Glide.with(GLOBAL_CONTEXT)
                .load(item?.url)
                .into(helper!!.getView<ImageView>(R.id.iv_poster))
        // Registering iv_clickView sends taps on it to the adapter's item-child click listener,
        // not to the row click listener.
        helper.addOnClickListener(R.id.iv_clickView)
    }

}
