/*
 * Renders each LikeBeanData as an item_label row whose look follows its checked flag. The text
 * colour and the background image are both chosen from that same flag.
 */
package com.drarivia.bdstudio.adapter

import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.LikeBeanData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class LabelAdapter(data: List<LikeBeanData>) :
    BaseQuickAdapter<LikeBeanData, BaseViewHolder>(R.layout.item_label, data) {

    override fun convert(helper: BaseViewHolder?, item: LikeBeanData?) {
        // The text is set first, and only then is checked!! evaluated for the colour argument. A
        // null item or null checked therefore throws after the label text has been assigned.
        helper?.setText(R.id.cb_label, item?.like_name)
                ?.setTextColor(R.id.cb_label,
                        if (item?.checked!!)
                            ContextCompat.getColor(GLOBAL_CONTEXT, R.color.like_selected)
                        else
                            ContextCompat.getColor(GLOBAL_CONTEXT, R.color.like_unselected))

        val labelBg = helper?.getView<ImageView>(R.id.item_backgroud)
        // Compared with == true, so true gives the selected background and any other value gives
        // the unselected one, matching the colour branch above.
        if (item?.checked == true) {
            labelBg?.setImageResource(R.mipmap.bg_like_selected)
        } else {
            labelBg?.setImageResource(R.mipmap.bg_like_unselected)
        }
    }

}
