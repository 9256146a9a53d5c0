/*
 * Labels each Point row by its position and registers tv_pointData for clicks that
 * StudyHistoryAdapter forwards.
 */
package com.drarivia.bdstudio.adapter

import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.Point
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class StudyHistoryChildAdapter(data: MutableList<Point>) :
    BaseQuickAdapter<Point, BaseViewHolder>(R.layout.item_study_history_child, data) {
    override fun convert(helper: BaseViewHolder?, item: Point?) {
        // Position 0 reads 第1关数据, position 1 reads 第2关数据.
        helper?.setText(R.id.tv_pointData, "第" + (helper.layoutPosition+1) + "关数据")
            ?.addOnClickListener(R.id.tv_pointData)
    }
}
