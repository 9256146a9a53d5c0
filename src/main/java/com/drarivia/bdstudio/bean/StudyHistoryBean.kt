/*
 * Holds one peak's study history: id, name, icon, a count and its Point list.
 */
package com.drarivia.bdstudio.bean

data class StudyHistoryBean(
    val icon: String,
    val id: String,
    val num: Int,
    val peak_id: String,
    val peak_name: String,
    val point: List<Point>
)
