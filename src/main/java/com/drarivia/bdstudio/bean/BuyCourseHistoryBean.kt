/*
 * Course purchase entry whose counts are strings; only is_buy, an Int, can be reassigned.
 */
package com.drarivia.bdstudio.bean

data class BuyCourseHistoryBean(
    val chapter_nums: String,
    val coin_num: String,
    val coin_nums: String,
    val college_id: String,
    val course_name: String,
    val id: String,
    var is_buy: Int,
    val peak_id: String,
    val peak_name: String,
    val url: String
)
