/*
 * Lists each CourseDetailPointBean as a numbered chapter line.
 */
package com.drarivia.bdstudio.adapter

import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.CourseDetailPointBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CourseChapterAdapter(data: MutableList<CourseDetailPointBean>) : BaseQuickAdapter<CourseDetailPointBean, BaseViewHolder>(R.layout.item_course_chapter, data) {
    override fun convert(helper: BaseViewHolder?, item: CourseDetailPointBean?) {
        // The number is layoutPosition plus one, so the row at position 0 reads 第1节: followed by
        // check_point_name. Any header row added to the adapter would shift this count.
        helper?.setText(R.id.tv_name,"第${helper.layoutPosition+1}节:${item?.check_point_name}")
    }
}
