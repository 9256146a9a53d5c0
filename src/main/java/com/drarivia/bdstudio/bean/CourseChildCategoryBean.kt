/*
 * Pairs an id and name with a mutable selection flag that starts false.
 */
package com.drarivia.bdstudio.bean

data class CourseChildCategoryBean(
    val id:Int,
    val name:String,
    var isSelected:Boolean=false
)
