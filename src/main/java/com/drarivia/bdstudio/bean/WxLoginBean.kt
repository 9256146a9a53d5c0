/*
 * Login result fields; only user_id has a default, so it may be omitted.
 */
package com.drarivia.bdstudio.bean

data class WxLoginBean(
        val openid: String,
        val unionid: String,
        val token: String,
        val type: Int,
        val user_id: String="",
        val isbind:Int
)
