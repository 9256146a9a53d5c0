/*
 * Holds like entries plus total and total_page, both kept as strings.
 */
package com.drarivia.bdstudio.bean

data class LikeBean(
    val data: List<LikeBeanData>,
    val total: String,
    val total_page: String
)
