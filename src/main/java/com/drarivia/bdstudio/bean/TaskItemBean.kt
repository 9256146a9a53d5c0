/*
 * Immutable task record with generated equality and copy; voice_num alone may be null, and reward
 * amounts are held as strings.
 */
package com.drarivia.bdstudio.bean

data class TaskItemBean(
    val des: String,
    val id: String,
    val is_condition: Int,
    val model: String,
    val reward_num: String,
    val reward_type: String,
    val type: String,
    val url: String,
    val voice_num: String?
)
