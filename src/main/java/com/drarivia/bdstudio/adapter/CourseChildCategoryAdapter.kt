/*
 * Styles each CourseChildCategoryBean as a selectable label with the item_course_child_category
 * layout. It works like CourseCategoryAdapter but uses the second-level labeltwo backgrounds.
 */
package com.drarivia.bdstudio.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.CourseChildCategoryBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CourseChildCategoryAdapter(data: List<CourseChildCategoryBean>) : BaseQuickAdapter<CourseChildCategoryBean, BaseViewHolder>(R.layout.item_course_child_category, data) {
    override fun convert(helper: BaseViewHolder?, item: CourseChildCategoryBean?) {
        val tvChildCategoryName = helper?.getView<TextView>(R.id.tv_childCategoryName)
        tvChildCategoryName?.text = item?.name
        // isSelected is forced non-null, so the item and its flag must be present. Selected rows
        // get the labeltwo select background with white text, and others get the unselect
        // background with content2 text.
        if(item?.isSelected!!){
            tvChildCategoryName?.setBackgroundResource(R.mipmap.bg_learnlabeltwo_select)
            tvChildCategoryName?.setTextColor(ContextCompat.getColor(GLOBAL_CONTEXT,R.color.white))
        }else{
            tvChildCategoryName?.setBackgroundResource(R.mipmap.bg_learnlabeltwo_unselect)
            tvChildCategoryName?.setTextColor(ContextCompat.getColor(GLOBAL_CONTEXT,R.color.content2))
        }
    }

}
