/*
 * Groups a course name and info text with its list of CourseDataBean entries.
 */
package com.drarivia.bdstudio.bean

data class CourseItemBean(
    val course_name:String,
    val couuse_info:String,
    val data:List<CourseDataBean>
)
