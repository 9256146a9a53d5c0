/*
 * Holds one reward's id, name and count, all kept as Strings.
 */
package com.drarivia.bdstudio.bean

data class Quality(
    val reward_id: String,
    val reward_name: String,
    val reward_num: String
)
