/*
 * Binds each IReadBean to an item_ireader row. The book_name fills tv_name, and Glide loads the
 * icon into iv_header with GLOBAL_CONTEXT.
 */
package com.drarivia.bdstudio.adapter

import android.widget.ImageView
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.IReadBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class IReaderAdapter(data: List<IReadBean>) :
    BaseQuickAdapter<IReadBean,BaseViewHolder>(R.layout.item_ireader, data) {

    /**
     * Runs per bound row. If helper is null, the text call is skipped through ?. and the !! on
     * getView then throws a NullPointerException.
     */
    override fun convert(helper: BaseViewHolder?, item: IReadBean?) {
        helper?.setText(R.id.tv_name,item?.book_name)
        Glide
            .with(GLOBAL_CONTEXT)
            .load(item?.icon)
            .into(helper?.getView<ImageView>(R.id.iv_header)!!)
    }

}
