/*
 * Holds one recharge option, with every field a String, even coin_nums, which is an Int in
 * RechargeHistoryBean.
 */
package com.drarivia.bdstudio.bean

data class RechargeItemBean(
    val coin_nums: String,
    val id: String,
    val get_coin: String,
    val item_price: String,
    val item_title: String,
    val reappearance: String,
    val url: String
)
