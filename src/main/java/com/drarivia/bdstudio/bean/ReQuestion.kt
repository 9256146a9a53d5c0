/*
 * One entry in QuestionBean.reQuestion; every String may be null, and is_help may be omitted and
 * later reassigned.
 */
package com.drarivia.bdstudio.bean

data class ReQuestion(
    val id: String?,
    val avatar: String?,
    val nickname: String?,
    val title: String?,
    val qtime: String?,
    val url: String?,
    var is_help: String? = "",
    val type: Int
)
