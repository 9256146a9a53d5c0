/*
 * Renders each HonorSeriesBean as a series label whose background and text colour follow
 * isSelected. It works like the course category adapters but uses the palace label drawables.
 */
package com.drarivia.bdstudio.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.HonorSeriesBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class HonorSeriesAdapter(data: List<HonorSeriesBean>) : BaseQuickAdapter<HonorSeriesBean, BaseViewHolder>(R.layout.item_honor_series, data) {
    override fun convert(helper: BaseViewHolder?, item: HonorSeriesBean?) {
        val tvSeriesName = helper?.getView<TextView>(R.id.tv_seriesName)
        tvSeriesName?.text = item?.series_name
        // isSelected is forced non-null, so the item and its flag must be present. Here selected
        // rows use content2 text and unselected rows use seriesText.
        if(item?.isSelected!!){
            tvSeriesName?.setBackgroundResource(R.mipmap.bg_palace_label_select)
            tvSeriesName?.setTextColor(ContextCompat.getColor(GLOBAL_CONTEXT,R.color.content2))
        }else{
            tvSeriesName?.setBackgroundResource(R.mipmap.bg_palace_label_unselect)
            tvSeriesName?.setTextColor(ContextCompat.getColor(GLOBAL_CONTEXT,R.color.seriesText))
        }
    }

}
