/*
 * Holds one test question: a title and url, three options each with its own url, three qtime
 * strings, and an answer.
 */
package com.drarivia.bdstudio.bean

/**
 * Only test_answer is nullable, so a question may come without an answer; every other field must
 * be supplied.
 */
data class SubjectItemBean(
    val id: String,
    val option1: String,
    val option1_url: String,
    val option2: String,
    val option2_url: String,
    val option3: String,
    val option3_url: String,
    val qtime1: String,
    val qtime2: String,
    val qtime3: String,
    val test_answer: String?,
    val test_title: String,
    val test_url: String
)
