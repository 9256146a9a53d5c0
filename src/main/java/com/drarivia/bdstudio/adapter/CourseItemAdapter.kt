/*
 * Binds each CourseDataBean to an item_course card with a cover image from Glide and texts for the
 * coin count, peak name, course name and chapter count.
 */
package com.drarivia.bdstudio.adapter

import android.widget.ImageView
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.CourseDataBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CourseItemAdapter(data: MutableList<CourseDataBean>) : BaseQuickAdapter<CourseDataBean, BaseViewHolder>(R.layout.item_course, data) {
    override fun convert(helper: BaseViewHolder?, item: CourseDataBean?) {
        Glide.with(GLOBAL_CONTEXT)
            .load(item?.url)
            .into(helper?.getView<ImageView>(R.id.iv_headImg)!!)
        // Missing counts fall back to "0", so a bean with null chapter_nums shows 共0节 rather than
        // 共null节.
        val coinNums = item?.coin_nums ?: "0"
        val chapterNums = item?.chapter_nums ?: "0"
        helper?.setText(R.id.tv_coinCount, coinNums)
            ?.setText(R.id.tv_canyonName, item?.peak_name)
            ?.setText(R.id.tv_courseName, item?.course_name)
            ?.setText(R.id.tv_chapterNums, "共${chapterNums}节")
    }
}
