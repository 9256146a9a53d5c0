/*
 * Immutable record of one recharge entry, with coin_nums as Int and every other field as a String.
 */
package com.drarivia.bdstudio.bean

data class RechargeHistoryBean(
    val coin_nums: Int,
    val id: String,
    val item_price: String,
    val item_title: String,
    val pay_type: String,
    val ctime: String,
    val tade_no: String
)
