/*
 * Immutable appraisal record, except appraise_text, which can be reassigned after construction.
 */
package com.drarivia.bdstudio.bean

data class Appraise(
    var appraise_text: String,
    val avatar: String,
    val ctime: String,
    val id: String,
    val appraise: String,
    val user_id: String,
    val user_name: String
)
