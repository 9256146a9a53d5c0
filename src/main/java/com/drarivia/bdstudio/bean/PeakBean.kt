/*
 * Holds one peak item's price, counts, text and links as read-only values.
 */
package com.drarivia.bdstudio.bean

/**
 * Serializable, so the whole object can be passed through java.io serialization.
 */
data class PeakBean(
    val charge: Int,
    val coin: Int,
    val des: String,
    val icon: String,
    val college_id: String,
    val point_total: String,
    val url: String,
    val url_info: String,
    val gender: String,
    val id: Int,
    val point_num: Int,
    val is_buy:Int,
    val peak_name: String
) : java.io.Serializable
