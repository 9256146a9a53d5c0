/*
 * Category holding child categories; isSelected defaults to false and stays mutable.
 */
package com.drarivia.bdstudio.bean

data class CourseCategoryBean(
    val id: Int,
    val course_type: List<CourseChildCategoryBean>,
    val name: String,
    var isSelected: Boolean = false
)
