/*
 * Wraps a single nullable reward_num String, so readers must handle null.
 */
package com.drarivia.bdstudio.bean

data class RewardBean(
    val reward_num: String?
)
