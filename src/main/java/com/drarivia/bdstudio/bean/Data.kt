/*
 * Holds six required string values, among them noncestr, sign and timestamp, with no defaults.
 */
package com.drarivia.bdstudio.bean

data class Data(
    val appid:String,
    val noncestr:String,
    val partnerid:String,
    val prepayid:String,
    val sign:String,
    val timestamp:String
)
