/*
 * Binds each IShowBean to an item_ishow row. The name goes to tv_name, and Glide loads the cover
 * image into iv_header using GLOBAL_CONTEXT.
 */
package com.drarivia.bdstudio.adapter

import android.widget.ImageView
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.IShowBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class IShowAdapter(data: List<IShowBean>) :
    BaseQuickAdapter<IShowBean,BaseViewHolder>(R.layout.item_ishow, data) {

    /**
     * Uses cover rather than icon for the image. If helper is null, setText is skipped and the !!
     * on the ImageView lookup throws.
     */
    override fun convert(helper: BaseViewHolder?, item: IShowBean?) {
        helper?.setText(R.id.tv_name,item?.name)
        Glide
            .with(GLOBAL_CONTEXT)
            .load(item?.cover)
            .into(helper?.getView<ImageView>(R.id.iv_header)!!)
    }

}
