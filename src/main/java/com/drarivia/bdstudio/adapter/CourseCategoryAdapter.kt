/*
 * Shows each CourseCategoryBean name in a label TextView and styles it from isSelected, so the
 * highlight matches whatever that flag holds when the row is bound.
 */
package com.drarivia.bdstudio.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.CourseCategoryBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CourseCategoryAdapter(data: List<CourseCategoryBean>) : BaseQuickAdapter<CourseCategoryBean, BaseViewHolder>(R.layout.item_course_category, data) {
    override fun convert(helper: BaseViewHolder?, item: CourseCategoryBean?) {
        val tvCategoryName = helper?.getView<TextView>(R.id.tv_categoryName)
        tvCategoryName?.text = item?.name
        // isSelected is forced non-null, so the item and its flag must both be present. A selected
        // row gets the select background with white text, and an unselected row gets the unselect
        // background with content2 text.
        if(item?.isSelected!!){
            tvCategoryName?.setBackgroundResource(R.mipmap.bg_learnlabelone_select)
            tvCategoryName?.setTextColor(ContextCompat.getColor(GLOBAL_CONTEXT,R.color.white))
        }else{
            tvCategoryName?.setBackgroundResource(R.mipmap.bg_learnlabelone_unselect)
            tvCategoryName?.setTextColor(ContextCompat.getColor(GLOBAL_CONTEXT,R.color.content2))
        }
    }

}
