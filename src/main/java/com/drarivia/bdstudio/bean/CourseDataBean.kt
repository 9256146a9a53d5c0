/*
 * Holds one course entry; every field, counts included, is stored as a string.
 */
package com.drarivia.bdstudio.bean

data class CourseDataBean(
    val id:String,
    val chapter_nums:String,
    val coin_nums:String,
    val course_name:String,
    val peak_name:String,
    val url:String
)
