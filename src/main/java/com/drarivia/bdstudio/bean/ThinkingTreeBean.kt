/*
 * Immutable record of string fields plus the Int max_num and a list of Quality entries.
 */
package com.drarivia.bdstudio.bean

data class ThinkingTreeBean(
    val ding: String,
    val glory: String,
    val level: String,
    val nickname: String,
    val qi: String,
    val max_num:Int,
    val quality: List<Quality>,
    val xian: String,
    val zheng: String
)
