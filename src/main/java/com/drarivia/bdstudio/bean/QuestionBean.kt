/*
 * Question record that carries its related ReQuestion entries; only is_help can be reassigned
 * after construction.
 */
package com.drarivia.bdstudio.bean

data class QuestionBean(
    val ctime: String,
    val id: String,
    var is_help: String,
    val point_id: String,
    val qtime: String,
    val reQuestion: List<ReQuestion>,
    val url: String,
    val user_id: String
)
