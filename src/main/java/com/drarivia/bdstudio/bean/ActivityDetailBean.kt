/*
 * Holds one activity's full detail as String fields that are all read-only and non-null; as a data
 * class it compares by value and supports copy.
 */
package com.drarivia.bdstudio.bean

data class ActivityDetailBean(
    val activity_info: String,
    val activity_name: String,
    val activity_type: String,
    val address: String,
    val is_sign: String,
    val end_time: String,
    val name: String,
    val phone: String,
    val id: String,
    val start_time: String,
    val type: String,
    val type_name: String,
    val url: String,
    val url_code: String
)
