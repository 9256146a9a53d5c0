/*
 * Holds one course's details: appraise may be null, point_info must be a list, and tag accepts a
 * value of any type.
 */
package com.drarivia.bdstudio.bean

data class CourseDetailBean(
    val appraise:List<Appraise>?,
    val chapter_nums:String,
    val coin_nums:String,
    val course_name:String,
    val url:String,
    val couuse_info:String,
    val id:String,
    val peak_name:String,
    val is_buy:Int,
    val is_collect:Int,
    val point_info:List<CourseDetailPointBean>,
    val tag:Any
)
