/*
 * Holds one list entry's fields, all as Strings except is_buy, which is an Int.
 */
package com.drarivia.bdstudio.bean

data class StarListBean(
    val chapter_nums: String,
    val coin_nums: String,
    val college_id: String,
    val course_name: String,
    val id: String,
    val is_buy: Int,
    val peak_id: String,
    val peak_name: String,
    val url: String
)
