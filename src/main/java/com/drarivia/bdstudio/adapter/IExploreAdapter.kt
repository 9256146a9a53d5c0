/*
 * Binds each IExploreBean to an item_ireader row for a BaseQuickAdapter list. The game_name goes
 * into tv_name, and Glide loads the icon into iv_header using GLOBAL_CONTEXT rather than the row's
 * view.
 */
package com.drarivia.bdstudio.adapter

import android.widget.ImageView
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.IExploreBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class IExploreAdapter(data: List<IExploreBean>) :
    BaseQuickAdapter<IExploreBean,BaseViewHolder>(R.layout.item_ireader, data) {

    /**
     * Called by BaseQuickAdapter for each bound row. If helper is null, setText is skipped and the
     * !! on the ImageView lookup throws.
     */
    override fun convert(helper: BaseViewHolder?, item: IExploreBean?) {
        helper?.setText(R.id.tv_name,item?.game_name)
        Glide
            .with(GLOBAL_CONTEXT)
            .load(item?.icon)
            .into(helper?.getView<ImageView>(R.id.iv_header)!!)
    }

}
