/*
 * Describes one game entry: name, description, icon and url, with an integer id and reward fields.
 */
package com.drarivia.bdstudio.bean

data class IExploreBean(
    val des: String,
    val game_name: String,
    val icon: String,
    val id: Int,
    val is_reward: Int,
    val reward_num: Int,
    val reward_type: Int,
    val url: String
)
