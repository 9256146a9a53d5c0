/*
 * Binds each VideoBean to an item_ivideo row. The imovie_name fills tv_videoName, and Glide loads
 * the icon into iv_header with GLOBAL_CONTEXT.
 */
package com.drarivia.bdstudio.adapter

import android.widget.ImageView
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.VideoBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class IVideoAdapter(data: List<VideoBean>) :
    BaseQuickAdapter<VideoBean,BaseViewHolder>(R.layout.item_ivideo, data) {

    /**
     * Runs per bound row. Text goes to tv_videoName, not tv_name. If helper is null, the text is
     * skipped and the !! on getView throws.
     */
    override fun convert(helper: BaseViewHolder?, item: VideoBean?) {
        helper?.setText(R.id.tv_videoName,item?.imovie_name)
        Glide
            .with(GLOBAL_CONTEXT)
            .load(item?.icon)
            .into(helper?.getView<ImageView>(R.id.iv_header)!!)
    }

}
