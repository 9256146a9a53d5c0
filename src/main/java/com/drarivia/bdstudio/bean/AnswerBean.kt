/*
 * Answer record whose fields are all nullable, so callers must handle missing values, including
 * the reQuestion list.
 */
package com.drarivia.bdstudio.bean

data class AnswerBean(
    val avatar: String?,
    val ctime: String?,
    val id: String?,
    val nickname: String?,
    val title: String?,
    val qtime: String?,
    val reQuestion: List<ReQuestion>?,
    val url: String?,
    val user_id: Int?
)
