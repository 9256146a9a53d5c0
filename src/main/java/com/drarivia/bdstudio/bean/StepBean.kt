/*
 * Immutable data holder for one step record, linking a peak and a point to a user, with icon,
 * description, url and timestamp text.
 */
package com.drarivia.bdstudio.bean

/**
 * Only point_num and point_total are nullable and default to 0, so callers may omit them.
 */
data class StepBean(
    val ctime: String,
    val id: Int,
    val peak_id: Int,
    val peak_name: String,
    val point_id: Int,
    val point_name: String,
    val icon: String,
    val point_num: Int? = 0,
    val point_total: Int? = 0,
    val user_id: Int,
    val des: String,
    val url: String,
    val gender: String
)
